/*
 * Shows the user agreement from its layout, with no data loaded and no result returned; the back
 * row finishes the activity and returns to the screen that opened it.
 */
package com.renvovel.graceconsultant.player.register;

import android.os.Bundle;
import android.view.View;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;

/**
 * 用户协议（静态文本）
 */
public class RegisterContractActivity extends BaseActivity {

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_contract);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

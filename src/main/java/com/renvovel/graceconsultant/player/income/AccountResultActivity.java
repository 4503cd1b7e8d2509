package com.renvovel.graceconsultant.player.income;

import android.os.Bundle;
import android.view.View;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;

/**
 * 提现申请已提交的结果页。AlipayCashActivity starts it without expecting a result and reloads
 * itself on resume, so closing is all this page does.
 */
public class AccountResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_result);
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.btn_account_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

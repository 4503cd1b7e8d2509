package com.renvovel.graceconsultant.player.consultant;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;

/**
 * 全屏查看聊天图片，extra "image" 为 file:// 或 http(s) 地址，点击关闭
 */
public class EnlargeImageActivity extends BaseActivity {

    @Override
    public boolean isSetSteepStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_image);
        ImageView iv_enlarge_image = (ImageView) findViewById(R.id.iv_enlarge_image);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), iv_enlarge_image);
        iv_enlarge_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IMActivity treats any other result code as a picture to send, so this must stay
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

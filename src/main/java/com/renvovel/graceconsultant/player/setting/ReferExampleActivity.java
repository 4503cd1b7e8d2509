/*
 * Shows the fixed sample profile text from its layout for reference; the back row finishes the
 * activity and nothing is returned to the screen that opened it.
 */
package com.renvovel.graceconsultant.player.setting;

import android.os.Bundle;
import android.view.View;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;

/**
 * 个人简介参考示例：按编辑页的四部分（学历资质、擅长领域、心理教育经历、人生格言）给出的只读样例
 */
public class ReferExampleActivity extends BaseActivity {

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_example);
		findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

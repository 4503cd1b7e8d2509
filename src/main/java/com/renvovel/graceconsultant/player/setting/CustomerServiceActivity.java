/*
 * Shows the customer service notes from its layout; no data is loaded, and the back row finishes
 * the activity without returning a result.
 */
package com.renvovel.graceconsultant.player.setting;

import android.os.Bundle;
import android.view.View;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;

/**
 * 联系客服（静态说明）
 */
public class CustomerServiceActivity extends BaseActivity {

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

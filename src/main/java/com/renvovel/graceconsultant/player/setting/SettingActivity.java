/*
 * Shows the settings menu and sends each entry to its own screen, hiding the tariff entry when the
 * stored channel value is "2". The back control broadcasts a refresh action and then closes the
 * screen. Logout first asks for confirmation in a dialog. It then sends a status request to the
 * server, broadcasts a finish action, clears the stored token and opens the login screen.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout userInformation = null;
	private LinearLayout tariffSetting = null;
	private LinearLayout customerService = null;
	private LinearLayout scheduleSetting = null;
	private Button btn_logout = null;
	private LinearLayout backImage = null;
	private final String mPageName = "SettingActivity";
	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// This check runs after initView because tariffSetting is null until initView assigns it.
		if ("2".equals(FileUtils.getShareString("channel"))) {
			tariffSetting.setVisibility(View.GONE);
		}
	}
	private void initView() {
		userInformation = (LinearLayout) findViewById(R.id.userInformation);
		userInformation.setOnClickListener(this);
		tariffSetting = (LinearLayout) findViewById(R.id.tariffSetting);
		tariffSetting.setOnClickListener(this);
		scheduleSetting = (LinearLayout) findViewById(R.id.scheduleSetting);//日程设置
		scheduleSetting.setOnClickListener(this);
		customerService = (LinearLayout) findViewById(R.id.customerService);
		customerService.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		backImage = (LinearLayout) findViewById(R.id.backImage);
		backImage.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			Intent intentMain = new Intent("com.gracepay.action.refresh_main");
			sendBroadcast(intentMain);
			finish();		
			break;
		case R.id.userInformation:
			information();
			break;
		case R.id.tariffSetting:
			startActivity(new Intent(this, TariffSettingActivity.class));
			break;
		case R.id.scheduleSetting:
			startActivity(new Intent(this, ScheduleSettingActivity.class));
			break;
		case R.id.customerService:
			startActivity(new Intent(this, CustomerServiceActivity.class));
			break;
		// Nothing is logged out until the dialog answers: confirm calls logout, while cancel only
		// dismisses the dialog.
		case R.id.btn_logout:
			final CommonDialog logoutDialog = new CommonDialog(this);
			logoutDialog.setContent("是否退出当前账号?");
			logoutDialog.setCallBack(new CommonDialog.CallBack() {	
				@Override
				public void confirm() {
					logout();
				}
				
				@Override
				public void cancel() {
					logoutDialog.dismiss();
				}
			});
			logoutDialog.show();
			break;

		default:
			break;
		}
	}

	private void logout() {
		// The request address is built while the token is still stored, so the request carries the
		// token that is removed a few steps below. Its reply is not checked, and logout goes on
		// whatever the request returns.
		HttpUtil.http("https://api.example/v1/usercenter/status?status=0&access-token="+FileUtils.getShareString("token"), null, new ResHandler<>());
		// Broadcast before the login screen starts, with both the logout and isCancel extras set
		// to true.
		Intent intent1 = new Intent("com.renvovel.graceconsultant.finish_main");
		intent1.putExtra("logout", true);
		intent1.putExtra("isCancel", true);
		sendBroadcast(intent1);
		FileUtils.removeShareString("token");
		ViewUtils.showMiddleToast("退出成功");
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Hands RESULT_CANCELED back to any caller that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void information() {
		// Passes on the "level" extra this screen was started with; getStringExtra gives null when
		// that extra is absent.
		Intent intent = new Intent(this, UserSettingActivity.class);
		intent.putExtra("level", getIntent().getStringExtra("level"));
		startActivity(intent);
	}
}

/*
 * Shows the outcome of an identity review, chosen by the "type" and "level" intent extras. Type 1
 * shows the in-review panel and type 2 the success panel. Any other type, including a missing
 * extra, shows the failure panel and requests the failure reasons. The level (1 to 3) picks the
 * string resource shown in the success or failure panel. Clicks open re-review, tariff settings or
 * schedule settings, while the back button and back key pick an exit path from boolean extras that
 * record where the screen was opened from.
 */
package com.renvovel.graceconsultant.player.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.HttpCommonModule;
import com.renvovel.graceconsultant.player.setting.ScheduleSettingActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamineResultActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private LinearLayout backImage = null;

	private RelativeLayout rl_examine_success = null;
	private RelativeLayout ll_examine_ing = null;
	private RelativeLayout rl_examine_fail = null;

	private TextView tv_reexamine = null;
	private RelativeLayout rl_examine_tariff_setting = null;

	private TextView tv_examine_success = null;
	private TextView tv_examine_fail = null;
	private TextView tv_examine_reason1 = null;
	private TextView tv_examine_reason2 = null;

	/**
	 * Forwarded unchanged to ExamineActivity on re-review; a value other than 1, 2 or 3 leaves the
	 * panel text as the layout defines it.
	 */
	private int level = -1;
	/**
	 * Both fields stay -1 when the extra is absent, and a type of -1 falls into the failure branch
	 * of initView.
	 */
	private int type = -1;

	private RelativeLayout rl_schedule_setting = null;

	/**
	 * Page name reported to MobclickAgent when the page starts and ends, so it must match across
	 * onResume and onPause.
	 */
	private final String mPageName = "ExamineResultActivity";

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	private CustomWaitDialog customWaitDialog = null;
	private TextView tv_examine_show = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine_result);

		type = getIntent().getIntExtra("type", -1);// 审核状态2成功1审核中
		level = getIntent().getIntExtra("level", -1);
		// Must be created before initView, because the failure branch there calls getFailData,
		// which shows this dialog at once.
		customWaitDialog = new CustomWaitDialog(this);
		initView();
		initEvent();
		// Assigned after initView; it is only read in onResume and onPause, which run after
		// onCreate returns.
		mContext = this;
	}

	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);

		rl_examine_success = (RelativeLayout) findViewById(R.id.rl_examine_success);
		ll_examine_ing = (RelativeLayout) findViewById(R.id.ll_examine_ing);
		rl_examine_fail = (RelativeLayout) findViewById(R.id.rl_examine_fail);
		tv_reexamine = (TextView) findViewById(R.id.tv_reexamine);
		rl_examine_tariff_setting = (RelativeLayout) findViewById(R.id.rl_examine_tariff_setting);
		rl_schedule_setting = (RelativeLayout) findViewById(R.id.rl_schedule_setting);

		tv_examine_success = (TextView) findViewById(R.id.tv_examine_success);
		tv_examine_fail = (TextView) findViewById(R.id.tv_examine_fail);
		tv_examine_reason1 = (TextView) findViewById(R.id.tv_examine_reason1);
		tv_examine_reason2 = (TextView) findViewById(R.id.tv_examine_reason2);
		tv_examine_show = (TextView) findViewById(R.id.tv_examine_show);

		if (type == 1) {
			ll_examine_ing.setVisibility(View.VISIBLE);
			rl_examine_success.setVisibility(View.GONE);
			rl_examine_fail.setVisibility(View.GONE);
			tv_examine_show.setText("审核中");
		} else if (type == 2) {
			ll_examine_ing.setVisibility(View.GONE);
			rl_examine_success.setVisibility(View.VISIBLE);
			rl_examine_fail.setVisibility(View.GONE);
			// Level 1 also hides the re-review link with INVISIBLE, so the link keeps its space in
			// the layout.
			if (level == 1) {
				tv_examine_success.setText(R.string.level1);
				tv_reexamine.setVisibility(View.INVISIBLE);
			}
			if (level == 2) {
				tv_examine_success.setText(R.string.examine1);
			}
			if (level == 3) {
				tv_examine_success.setText(R.string.level3);
			}
			tv_examine_show.setText("审核成功");
		} else {
			ll_examine_ing.setVisibility(View.GONE);
			rl_examine_success.setVisibility(View.GONE);
			rl_examine_fail.setVisibility(View.VISIBLE);
			if (level == 1) {
				tv_examine_fail.setText(R.string.level1);
			}
			if (level == 2) {
				tv_examine_fail.setText(R.string.examine1);
			}
			if (level == 3) {
				tv_examine_fail.setText(R.string.level3);
			}
			tv_examine_show.setText("审核失败");
			getFailData();
		}

	}

	private void initEvent() {
		backImage.setOnClickListener(this);
		tv_reexamine.setOnClickListener(this);
		rl_examine_tariff_setting.setOnClickListener(this);
		rl_schedule_setting.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Requests the failure reasons, passing the saved token as the access-token query parameter.
	 * The success, error and failure callbacks each dismiss the wait dialog shown here.
	 */
	private void getFailData() {
		customWaitDialog.show();
		HttpUtil.httpGet("https://api.example/v1/usercenter/get-fail-info?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<ExamineFailModule>() {
			@Override
			public void success(ExamineFailModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Code 0 is the only accepted result; any other code, a null body or empty content
				// leaves both reason views as laid out.
				if (data != null && data.getCode() == 0) {
					if (data.getData() != null && data.getData().getContent() != null && !data.getData().getContent().isEmpty()) {
						// With one usable reason, the retake-and-upload suffix goes on the first
						// view; with two, only the second view gets it. For example, ["A"] or
						// ["A", ""] sets reason1 to "A，请重新拍照并上传", while ["A", "B"] sets reason1 to
						// "A" and reason2 to "B，请重新拍照并上传". Entries after the second are ignored.
						if (data.getData().getContent().size() < 2 || data.getData().getContent().get(1) == null || TextUtils.isEmpty(data.getData().getContent().get(1))) {
							tv_examine_reason1.setText(data.getData().getContent().get(0) + "，请重新拍照并上传");
						} else {
							tv_examine_reason1.setText(data.getData().getContent().get(0));
							tv_examine_reason2.setText(data.getData().getContent().get(1) + "，请重新拍照并上传");
						}
					}
				}
			}

			@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				customWaitDialog.dismiss();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			back();
			break;
		case R.id.tv_reexamine:// 重新认证
			Intent intent = new Intent(ExamineResultActivity.this, ExamineActivity.class);
			// Reopens the submission screen, flagged as a repeat and carrying the current level.
			intent.putExtra("isReexamine", true);
			intent.putExtra("level", level);
			startActivity(intent);
			break;
		case R.id.rl_examine_tariff_setting:
			// 费率设置
			startActivity(new Intent(ExamineResultActivity.this, TariffSettingActivity.class));
			break;
		case R.id.rl_schedule_setting:
			// 作息设置
			startActivity(new Intent(ExamineResultActivity.this, ScheduleSettingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first matching origin flag acts, checked in the order login, register, init, then
	 * the default refresh broadcast. finish runs afterwards on every path.
	 */
	private void back() {
		if (getIntent().getBooleanExtra("isFromLogin", false)) {
			finish();
		} else if (getIntent().getBooleanExtra("isFromRegister", false)) {
			Intent intentClear = new Intent("com.gracepay.action.clearExamine");

			sendBroadcast(intentClear);
		} else if (getIntent().getBooleanExtra("isFromInit", false)) {
			// For the init origin, this opens login and removes the saved token.
			startActivity(new Intent(ExamineResultActivity.this, LoginActivity.class));
			FileUtils.removeShareString("token");
		} else {
			Intent intentMain = new Intent(
					"com.gracepay.action.refresh_main");
			sendBroadcast(intentMain);
		}

		finish();
	}

	/* 捕获back键处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// These checks are not exclusive, unlike in back(): several flags can act on one press,
		// and the refresh_main broadcast is sent on every back key press. The event then still
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra("isFromLogin", false) || getIntent().getBooleanExtra("isFromMain", false)) {
				finish();
			}

			if (getIntent().getBooleanExtra("isFromRegister", false)) {
				/* 如果是注册填写部分信息界面，发送广播通知需要退出 */
				Intent intentClear = new Intent("com.gracepay.action.clearExamine");

				sendBroadcast(intentClear);
				finish();
			}

			if (getIntent().getBooleanExtra("isFromInit", false)) {
				startActivity(new Intent(ExamineResultActivity.this, LoginActivity.class));
				FileUtils.removeShareString("token");
				finish();
			}
			Intent intentMain = new Intent("com.gracepay.action.refresh_main");
			sendBroadcast(intentMain);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Response model for the fail-info request: the status code comes from HttpCommonModule, and
	 * data carries the reasons read in getFailData.
	 */
	private class ExamineFailModule extends HttpCommonModule {
		private ExamineFailInfo data;

		public ExamineFailInfo getData() {
			return data;
		}

		public void setData(ExamineFailInfo data) {
			this.data = data;
		}

	}

	private class ExamineFailInfo {

		private int level;
		/**
		 * Starts as an empty list, so getContent returns non-null unless setContent is given null.
		 */
		private List<String> content = new ArrayList<String>();

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public List<String> getContent() {
			return content;
		}

		public void setContent(List<String> content) {
			this.content = content;
		}

	}
}

/*
 * Edits the user's profile introduction: four text fields are merged into one labelled intro
 * string and posted to a save endpoint together with the real name. The isFirstExamine extra
 * selects a first-time flow. In it, the real-name field may appear, saving needs no confirmation,
 * and after success a dialog lets the user pick a display name, which is sent before MainActivity
 * opens. Otherwise saving first asks whether to replace the existing intro and then returns
 * RESULT_OK. A receiver registered in onCreate and removed in onDestroy closes the screen on the
 * clearSetting broadcast. The back key is routed through the back image's click handling.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CurrentNameDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.SaveIntroModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

public class CompileInformationActivity extends BaseActivity implements View.OnClickListener {
	private ContainsEmojiEditText real_name, education_aptitudes, psychological_education_experience, life_motto, field_training;
	private TextView user_name;
	/**
	 * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
	 */
	private Receive receive = new Receive();
	private CustomWaitDialog customWaitDialog = null;

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compile_information);
		customWaitDialog = new CustomWaitDialog(this);
		real_name = (ContainsEmojiEditText) findViewById(R.id.real_name);
		education_aptitudes = (ContainsEmojiEditText) findViewById(R.id.education_aptitudes);
		field_training = (ContainsEmojiEditText) findViewById(R.id.field_training);
		psychological_education_experience = (ContainsEmojiEditText) findViewById(R.id.psychological_education_experience);
		life_motto = (ContainsEmojiEditText) findViewById(R.id.life_motto);
		user_name = (TextView) findViewById(R.id.user_name);
		// Length caps are passed to the custom edit text for the four intro fields; real_name gets
		// none here.
		education_aptitudes.setMaxLen(30);
		field_training.setMaxLen(150);
		psychological_education_experience.setMaxLen(100);
		life_motto.setMaxLen(20);
		// Both name views start with the stored realname, so saveInfo sends that name even when
		// the editable field stays hidden.
		real_name.setText(FileUtils.getShareString("realname"));
		user_name.setText(FileUtils.getShareString("realname"));
		education_aptitudes.requestFocus();
		// In the first-time flow, channel "2" makes the real name editable and clears the
		// read-only label in its favour. Outside that flow, only the preview button is hidden.
		if (getIntent().getBooleanExtra("isFirstExamine", false)) {
			if ("2".equals(FileUtils.getShareString("channel"))){
				real_name.setVisibility(View.VISIBLE);
				user_name.setText("");
				real_name.requestFocus();
				((TextView)findViewById(R.id.prompt_name)).setText("请填写您的真实姓名，提交后不能更改");
			}
		} else {
			findViewById(R.id.tv_preview).setVisibility(View.GONE);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gracepay.action.clearSetting");
		registerReceiver(receive, intentFilter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backImage:
				// Only the four intro fields are checked, so text typed into real_name alone does
				// not trigger the discard prompt. In the first-time flow, leaving also opens login
				// and removes the token.
				if (TextUtils.isEmpty(education_aptitudes.getText()) && TextUtils.isEmpty(field_training.getText()) && TextUtils.isEmpty(psychological_education_experience.getText()) && TextUtils.isEmpty(life_motto.getText())) {
					if (getIntent().getBooleanExtra("isFirstExamine", false)) {
						startActivity(new Intent(this, LoginActivity.class));
						FileUtils.removeShareString("token");
					}
					finish();
				} else {
					CommonDialog commonDialog = new CommonDialog(this);
					commonDialog.setContent("现在返回，已填写的内容无法保存，\n您是否要继续");
					commonDialog.setCallBack(new CommonDialog.CallBack() {
						@Override
						public void confirm() {
							// This path checks the isFromInit extra, not isFirstExamine, before
							// sending the user to login and dropping the token.
							if (getIntent().getBooleanExtra("isFromInit", false)) {
								startActivity(new Intent(CompileInformationActivity.this, LoginActivity.class));
								FileUtils.removeShareString("token");
							}
							finish();
						}

						@Override
						public void cancel() {

						}
					});
					commonDialog.show();
				}
				break;
			case R.id.tv_preview:
				// Retargets this activity's own intent, so all its extras reach the preview
				// screen.
				startActivity(getIntent().setClass(this, CustomUserInformationActivity.class));
				break;
			case R.id.tv_save:
				// getData returns null after showing a validation toast, so nothing is sent in
				// that case.
				final String intro = getData();
				if (!TextUtils.isEmpty(intro)) {
					if (getIntent().getBooleanExtra("isFirstExamine", false)) {
						saveInfo(intro);
					} else {
						CommonDialog saveDialog = new CommonDialog(this);
						saveDialog.setContent("是否要替换之前的个人简介");
						saveDialog.setCallBack(new CommonDialog.CallBack() {
							@Override
							public void confirm() {
								saveInfo(intro);
							}

							@Override
							public void cancel() {

							}
						});
						saveDialog.show();
					}
				}
				break;
			case R.id.refer_example:
				startActivity(new Intent(this, ReferExampleActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receive);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes through the back image's click handling, including its discard
		// prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			findViewById(R.id.backImage).performClick();
		}
		// Returns true for every key code, so other keys are consumed here as well.
		return true;
	}

	private void saveInfo(String intro) {
		Map<String, Object> map = new HashMap<>();
		map.put("intro", intro);
		map.put("realname", real_name.getText().toString().trim());
		customWaitDialog.show();
		HttpUtil.http("https://server.example/v2/config/save-intros?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<SaveIntroModule>() {
			@Override
			public void success(SaveIntroModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// Only code 0 counts as success; any other code just closes the wait dialog.
				if (data != null && data.getCode() == 0) {
					ViewUtils.showMiddleToast("简介保存成功");
					if (getIntent().getBooleanExtra("isFirstExamine", false)) {
						CurrentNameDialog currentNameDialog = new CurrentNameDialog(CompileInformationActivity.this);
						currentNameDialog.setNick_name(data.getData().getCombination_name());
						currentNameDialog.setReal_name(data.getData().getRealname());
						currentNameDialog.show();
						currentNameDialog.setCallBack(new CurrentNameDialog.CallBack() {
							@Override
							public void confirm(int check) {
								setCurrentName(check);
							}
						});
					} else {
						// RESULT_OK tells the caller that the intro was replaced.
						setResult(RESULT_OK);
						finish();
					}
				}
			}

			@Override
			public void error(String msg, HttpResponse response) {
				super.error(msg, response);
				customWaitDialog.dismiss();
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
			}
		});
	}

	private String getData() {
		String intro = null;
		// Checks run in order: the real name first, when that field is shown, and then that at
		// least one of the four intro fields is filled.
		if (real_name.getVisibility() == View.VISIBLE && TextUtils.isEmpty(real_name.getText())) {
			ViewUtils.showMiddleToast("请填写真实姓名");
		} else if (TextUtils.isEmpty(education_aptitudes.getText()) && TextUtils.isEmpty(field_training.getText()) && TextUtils.isEmpty(psychological_education_experience.getText()) && TextUtils.isEmpty(life_motto.getText())) {
			if (getIntent().getBooleanExtra("isFirstExamine", false)) {
				ViewUtils.showMiddleToast("请简单介绍下自己");
			} else {
				ViewUtils.showMiddleToast("至少填写一项");
			}
		} else {
			// Nonempty fields are joined in a fixed order, each line ending in a newline, and only
			// the first has no label. For example, education "A" and motto "B" give "A\n人生格言：B\n".
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(education_aptitudes.getText())) {
				sb.append(education_aptitudes.getText());
				sb.append("\n");
			}
			if (!TextUtils.isEmpty(field_training.getText())) {
				sb.append("擅长领域：");
				sb.append(field_training.getText());
				sb.append("\n");
			}
			if (!TextUtils.isEmpty(psychological_education_experience.getText())) {
				sb.append("心理教育经历：");
				sb.append(psychological_education_experience.getText());
				sb.append("\n");
			}
			if (!TextUtils.isEmpty(life_motto.getText())) {
				sb.append("人生格言：");
				sb.append(life_motto.getText());
				sb.append("\n");
			}
			intro = sb.toString();
		}
		return intro;
	}

	/**
	 * 设置用户默认展示的名称
	 *
	 * @param check 所选名称
	 */
	private void setCurrentName(int check) {
		HashMap<String, String> hashMap = new HashMap<>();
		// The chosen index from CurrentNameDialog is sent as a decimal string.
		hashMap.put("selected", String.valueOf(check));
		HttpUtil.http("https://server.example/v2/config/set-default-name?access-token=" + FileUtils.getShareString("token"), hashMap, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				if (data.getCode() == 0) {
					ViewUtils.showMiddleToast("保存成功");
				} else {
					ViewUtils.showMiddleToast(data.getMsg());
				}
			}

			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				ViewUtils.showMiddleToast("保存失败");
			}

			@Override
			public void complete() {
				super.complete();
				// The broadcast also reaches this activity's own receiver and any other registered
				// screen, finishing them before MainActivity opens.
				sendBroadcast(new Intent("com.gracepay.action.clearSetting"));
				startActivity(new Intent(CompileInformationActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/**
	 * Closes this screen when the clearSetting action arrives.
	 */
	class Receive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.gracepay.action.clearSetting")) {
				finish();
			}
		}
	}
}

/*
 * Lets the user edit a personal introduction, prefilled from the "info" extra and capped at 320
 * characters with a live count, then posts it with the "realname" extra to the save-intros
 * endpoint. Blank text is refused; unless "isFirstExamine" is true, a dialog first asks whether to
 * replace the earlier introduction. On code 0 the first-examine path shows a name-choice dialog,
 * posts the choice to set-default-name, broadcasts a clear-settings action and opens MainActivity.
 * The other path opens UserSettingActivity. Both paths finish this activity.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.SaveIntroModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置简介的模板页面
 */
public class TemplateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown just before the save request starts and dismissed in each of its success, error and
	 * failure callbacks, so the user cannot start a second save while one is running.
	 */
	private CustomWaitDialog customWaitDialog = null;
	private ContainsEmojiEditText introduction_edittext = null;//设置简介的EditText
	private String info;//获取到个人简介的信息
	private TextView text_number;//显示字符数量

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);

		customWaitDialog = new CustomWaitDialog(this);
		introduction_edittext = findViewById(R.id.introduction_edittext);
		text_number = findViewById(R.id.text_number);

		// The 320 here must stay in step with the clamp in onTextChanged below, or the counter and
		// the real limit will disagree.
		introduction_edittext.setMaxLen(320);
		introduction_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clamps the counter, so text that somehow reached 325 characters would still show
				// "320".
				if (s.length() > 320) {
					text_number.setText("320");
				} else {
					text_number.setText(String.valueOf(s.length()));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// An absent extra gives null, which leaves the editor empty.
		info = this.getIntent().getStringExtra("info");
		introduction_edittext.setText(info);
		introduction_edittext.requestFocus();
	}

	@Override
	public void onClick(View view) {
		// Handles only the back image and the save button; any other id falls through and does
		// nothing.
		switch (view.getId()) {
			case R.id.backImage:
				onBackPressed();
				break;

			case R.id.save:
				// Captured as final so that the dialog callback saves the text as it was when save
				// was pressed, even if the field changes later.
				final String content = introduction_edittext.getText().toString();
				// Trims only for the check, so "   " is rejected, but accepted text is sent
				// untrimmed.
				if (TextUtils.isEmpty(content.trim())) {
					ViewUtils.showMiddleToast("个人简介不能为空");
					return;
				}
				// The extra defaults to false, so a caller that omits it always gets the replace
				// confirmation.
				if (!getIntent().getBooleanExtra("isFirstExamine", false)) {
					CommonDialog commonDialog = new CommonDialog(TemplateActivity.this);
					commonDialog.setContent("是否要替换之前的个人简介");
					commonDialog.setCallBack(new CommonDialog.CallBack() {
						@Override
						public void confirm() {
							saveInfo(content);
						}

						// Cancelling sends nothing and leaves the user on the editor.
						@Override
						public void cancel() {

						}
					});
					commonDialog.show();
				} else {
					saveInfo(content);
				}
				break;
		}
	}

	/**
	 * 保存个人简介
	 */
	private void saveInfo(final String introduce) {
		// The body pairs the new text with the real name passed in by the caller; that name may be
		// null if the extra is absent.
		Map<String, Object> map = new HashMap<>();
		map.put("intro", introduce);
		map.put("realname", getIntent().getStringExtra("realname"));
		customWaitDialog.show();
		HttpUtil.http("https://consultapi.example/v2/config/save-intros?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<SaveIntroModule>() {
			@Override
			public void success(final SaveIntroModule data) {
				super.success(data);
				customWaitDialog.dismiss();

				// Only a non-null response with code 0 shows a toast or moves on; any other code
				// just closes the wait dialog and keeps this page open.
				if (data != null) {
					if (data.getCode() == 0) {
						ViewUtils.showMiddleToast("简介保存成功");
						if (getIntent().getBooleanExtra("isFirstExamine", false)) {
							final CurrentNameDialog currentNameDialog = new CurrentNameDialog(TemplateActivity.this);
							// Assumes the response carries a data object; both names shown come
							// from the server, not from the intent.
							currentNameDialog.setNick_name(data.getData().getCombination_name());
							currentNameDialog.setReal_name(data.getData().getRealname());
							currentNameDialog.show();
							currentNameDialog.setCallBack(new CurrentNameDialog.CallBack() {
								@Override
								public void confirm(int check) {
									// The index the user picked is passed through unchanged as the
									// "selected" value.
									setCurrentName(check);
								}
							});
						} else {
							// The non-first path returns to the settings screen and removes this
							// editor from the back stack.
							startActivity(new Intent(TemplateActivity.this, UserSettingActivity.class));
							finish();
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

	/**
	 * Posts the chosen name index as a string, then always leaves for MainActivity from complete.
	 */
	private void setCurrentName(int check) {
		HashMap<String, String> map = new HashMap<>();
		map.put("selected", String.valueOf(check));
		HttpUtil.http("https://consultapi.example/v2/config/set-default-name?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				super.success(data);
				// Code 0 shows a fixed success toast; any other code shows the server's own
				// message.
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
				// Broadcasts the clear-settings action, then opens MainActivity and finishes; none
				// of these steps look at the result code.
				sendBroadcast(new Intent("com.gracepay.action.clearSetting"));
				startActivity(new Intent(TemplateActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}

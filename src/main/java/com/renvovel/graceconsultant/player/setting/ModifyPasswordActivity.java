/*
 * Resets the account password with an SMS code. The screen shows the stored username as a masked
 * phone number, requests a code, and runs a countdown on the send button, then validates the three
 * fields before posting the reset. A Timer thread ticks once per second and posts messages to
 * myHandler, which updates the button on the UI thread. PasswordTextWatcher is attached to each of
 * the three inputs. It moves focus forward once six code characters are entered, shows or hides
 * the clear icons, and strips characters that are not letters or digits.
 */
package com.renvovel.graceconsultant.player.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backImage = null;
	private TextView phone_num;
	private TextView registerGetCode;
	private Context mContext;
	/**
	 * Seconds left in the countdown; the timer thread decrements it and resets it to 60 when the
	 * countdown ends.
	 */
	private int initTime = 60;
	/**
	 * Message codes for myHandler: one countdown tick, and the end of the countdown.
	 */
	private final static int TIME_DECLINE = 0;
	private final static int TIME_OVER = 1;
	private EditText et_security_code = null;
	/**
	 * Despite its name, this icon clears the SMS code field.
	 */
	private ImageView iv_old_password_clear = null;
	private EditText et_new_password = null;
	private ImageView iv_new_password_clear = null;
	private CheckBox new_password_show = null;
	private EditText et_confirm_password = null;
	private ImageView iv_confirm_password_clear = null;
	private CheckBox confirm_password_show = null;
	private Button btn_modify_password = null;
	private final String mPageName = "ModifyPasswordActivity";
	private CustomWaitDialog customWaitDialog = null;

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		customWaitDialog = new CustomWaitDialog(this);
		initView();
		initEvent();
		// Assigned before onResume runs, so the analytics calls there receive a non-null context.
		mContext = this;
		if(!TextUtils.isEmpty(FileUtils.getShareString("username"))){
			// Masks the middle four of eleven digits, so "13812345678" becomes "138****5678"; text
			// that does not match is shown unchanged.
			phone_num.setText(FileUtils.getShareString("username").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		}
	}

	private void initView() {
		backImage = (LinearLayout) findViewById(R.id.backImage);
		phone_num = (TextView) findViewById(R.id.phone_num);
		registerGetCode = (TextView) findViewById(R.id.registerGetCode);
		iv_old_password_clear = (ImageView) findViewById(R.id.iv_old_password_clear);
		et_security_code = (EditText) findViewById(R.id.et_security_code);
		iv_new_password_clear = (ImageView) findViewById(R.id.iv_new_password_clear);
		new_password_show = (CheckBox) findViewById(R.id.new_password_show);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		iv_confirm_password_clear = (ImageView) findViewById(R.id.iv_confirm_password_clear);
		confirm_password_show = (CheckBox) findViewById(R.id.confirm_password_show);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		btn_modify_password = (Button) findViewById(R.id.btn_modify_password);
	}

	private void initEvent() {
		backImage.setOnClickListener(this);
		registerGetCode.setOnClickListener(this);
		iv_old_password_clear.setOnClickListener(this);
		et_security_code.addTextChangedListener(new PasswordTextWatcher(et_security_code));
		iv_new_password_clear.setOnClickListener(this);
		et_new_password.addTextChangedListener(new PasswordTextWatcher(et_new_password));
		iv_confirm_password_clear.setOnClickListener(this);
		et_confirm_password.addTextChangedListener(new PasswordTextWatcher(et_confirm_password));
		btn_modify_password.setOnClickListener(this);
		new_password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordShow(et_new_password, isChecked);
			}
		});
		confirm_password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordShow(et_confirm_password, isChecked);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImage:
			finish();
			break;
		case R.id.registerGetCode:
			getCode();
			break;
		case R.id.iv_old_password_clear:
			et_security_code.setText(null);
			break;
		case R.id.iv_new_password_clear:
			et_new_password.setText(null);
			break;
		case R.id.iv_confirm_password_clear:
			et_confirm_password.setText(null);
			break;
		case R.id.btn_modify_password:
			confirm();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		String url = "https://api.consult.example/v1/user/sendsms";
		Map<String, String> data = new HashMap<>();
		data.put("tel", FileUtils.getShareString("username"));
		data.put("secretKey", "YOUR_SECRET_KEY");
		HttpUtil.http(url, data, new ResHandler<PostModule>() {
			@Override
			public void success(PostModule data) {
				// A send counts as successful only when data is the string "1"; any other value
				// shows the server's message and keeps the button enabled.
				if ("1".equals(data.getData())) {
					ViewUtils.showMiddleToast("验证码发送成功");
					// Stays disabled until the TIME_OVER message, which blocks repeated sends
					// during the countdown.
					registerGetCode.setEnabled(false);
					requestCursor(et_security_code);
					Timer timer = new Timer();
					// Counts down once per second, then re-enables the send button
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = myHandler.obtainMessage();

							// The value is sent before the decrement, so the label runs from 60S
							// down to 0S (61 ticks). After that TIME_OVER fires and initTime is
							// reset to 60 so the next send starts a full countdown. timer.cancel()
							// also ends the timer's thread.
							message.what = TIME_DECLINE;
							message.obj = initTime;
							myHandler.sendMessage(message);
							initTime--;
							if (initTime < 0) {
								Message overMessage = myHandler.obtainMessage();
								overMessage.what = TIME_OVER;
								myHandler.sendMessage(overMessage);
								initTime = 60;
								timer.cancel();
							}

						}
					};
					// A delay of 0 with a 1000 ms period makes the first tick, showing "60S",
					// appear at once.
					timer.schedule(timerTask, 0, 1000);
				} else {
					ViewUtils.showMiddleToast(data.getMsg());
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread; the
	 * timer thread passes values here instead of touching views itself.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_DECLINE:
				// Unboxes the Integer that the timer thread stored in obj.
				int currentTime = (int) msg.obj;
				registerGetCode.setText(currentTime + "S");
				break;
			case TIME_OVER:
				registerGetCode.setText("重新发送");
				registerGetCode.setEnabled(true);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void confirm() {
		String security_code = et_security_code.getText().toString().trim();
		String newPassword = et_new_password.getText().toString().trim();
		String confirmPassword = et_confirm_password.getText().toString().trim();
		// Checks run in order and only the first failure is reported. Lengths from 8 to 16 pass,
		// so a 7-character password is rejected and a 16-character one is accepted.
		if (TextUtils.isEmpty(security_code)) {
			ViewUtils.showMiddleToast("验证码非空");
		} else if (newPassword.length() < 8 || newPassword.length() > 16) {
			ViewUtils.showMiddleToast("新密码格式不正确，请输入8-16位数字或字母");
		} else if (confirmPassword.length() < 8 || confirmPassword.length() > 16) {
			ViewUtils.showMiddleToast("确认密码格式不正确，请输入8-16位数字或字母");
		} else if (!newPassword.equals(confirmPassword)) {
			ViewUtils.showMiddleToast("新密码和确认密码不一致");
		} else {
			modify(security_code, newPassword, confirmPassword);
		}
	}

	private void modify(String security_code, String password, String confirmPassword) {
		customWaitDialog.show();
		// The phone comes from the stored username, and the token goes in the query string rather
		// than the body.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", FileUtils.getShareString("username"));
		map.put("verify", security_code);
		map.put("pwd", password);
		map.put("repwd", confirmPassword);
		HttpUtil.http("https://api.consult.example/v2/user/reset-password?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
					@Override
					public void success(PostModule data) {
						super.success(data);
						customWaitDialog.dismiss();
						// Code 0 closes the screen; any other code shows the server's message and
						// keeps the entered values.
						if (data.getCode() == 0) {
							ViewUtils.showMiddleToast("密码修改成功");
							finish();
						} else {
							ViewUtils.showMiddleToast(data.getMsg());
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

	private class PasswordTextWatcher implements TextWatcher {
		private EditText editText;

		public PasswordTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (editText.getId()) {
			case R.id.et_security_code:
				// Exactly six trimmed characters moves focus and the soft keyboard to the
				// new-password field.
				if (s.toString().trim().length() == 6) {
					requestCursor(et_new_password);
				}
				break;
			case R.id.et_new_password:
				// Each clear icon is visible only while its field holds non-blank text.
				if (s.toString().trim().length() > 0) {
					iv_new_password_clear.setVisibility(View.VISIBLE);
				} else {
					iv_new_password_clear.setVisibility(View.GONE);
				}
				break;
			case R.id.et_confirm_password:
				if (s.toString().trim().length() > 0) {
					iv_confirm_password_clear.setVisibility(View.VISIBLE);
				} else {
					iv_confirm_password_clear.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the whole text fails the check, the last character is deleted. The deletion
			// fires this watcher again, so deletion repeats until the text matches or is empty:
			// "abc!" becomes "abc", and "a!bc" becomes "a".
			if (s.toString().length() != 0) {
				if (!isPassword(s.toString())) {
					s.delete(s.length() - 1, s.length()); // 删除最后一个输入的字符
				}
			}
		}
	}

	private void passwordShow(EditText editText, boolean show) {
		if (show) {
			// HideReturnsTransformationMethod shows the text in plain form; the password method
			// masks it again.
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Changing the transformation method can move the cursor, so it is put back at the end of
		// the text.
		Editable etable = editText.getText();
		Selection.setSelection(etable, etable.length());
	}

	/**
	 * 判断是否是密码
	 */
	public boolean isPassword(String password) {
		// One or more ASCII letters or digits. An empty string does not match, which is why
		// afterTextChanged skips empty text.
		String reg = "^[A-Za-z0-9]+$";
		return password.matches(reg);
	}

	// 获取光标焦点
	private void requestCursor(final EditText editText) {
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus alone may not open the keyboard, so it is requested explicitly for this field.
		inputMethodManager.showSoftInput(editText, 0);
	}

}

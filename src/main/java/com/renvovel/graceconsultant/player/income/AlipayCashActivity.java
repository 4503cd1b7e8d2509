/*
 * Screen for withdrawing money to the user's bound Alipay account. Each resume reloads the account
 * and the number of withdrawals left, and the balance passed in by the caller is shown as a hint.
 * Tapping the button checks the account, the amount and the count in that order, then asks for
 * confirmation in a dialog. Confirming posts the amount, and on success the result screen opens.
 * Analytics page tracking starts in onResume and ends in onPause, under the same page name.
 */
package com.renvovel.graceconsultant.player.income;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.HttpCommonModule;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AlipayCashActivity extends BaseActivity implements
		View.OnClickListener {
	private CommonDialog commonDialog;
	private TextView tv_alipay_account = null;
	private EditText et_alipay_money = null;
	private TextView tv_alipay_count = null;
	/**
	 * Withdrawals left as reported by the server's number field. It starts at 0, so alipay()
	 * refuses until an account load has succeeded.
	 */
	private int count = 0;
	/**
	 * Read once from the "balance" extra (0 if absent) and used only in the hint text.
	 */
	private double balance = 0;

	/**
	 * Passed to both onPageStart and onPageEnd, which must use the same name to pair up.
	 */
	private final String mPageName = "AlipayCashActivity";

	@Override
	public boolean isSetSteepStatusBar() {
		return true;
	}

	private CustomWaitDialog customWaitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_cash);

		customWaitDialog = new CustomWaitDialog(this);
		initView();
	}

	private void initView() {
		tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
		et_alipay_money = (EditText) findViewById(R.id.et_alipay_money);
		// A double is concatenated as-is, so an extra of 100 shows as "100.0" in the hint, and a
		// missing extra shows "0.0".
		balance = getIntent().getDoubleExtra("balance", 0);
		et_alipay_money.setHint("本次最多可转出" + balance + "元");
		tv_alipay_count = (TextView) findViewById(R.id.tv_alipay_count);
		et_alipay_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

				// arg0 is the whole current text. Empty text, meaning only the hint is showing,
				// gets 14sp regular; any typed text gets 15sp fake bold.
				if (arg0.length() == 0) {
					et_alipay_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					et_alipay_money.getPaint().setFakeBoldText(false);
				} else {
					et_alipay_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					et_alipay_money.getPaint().setFakeBoldText(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the account and the count after the user comes back
		// from another screen, such as the result screen.
		getData();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Code 0 with data fills in the account text and sets count; any other response toasts the
	 * server message. Error and failure only dismiss the dialog, leaving the earlier account text
	 * and count in place.
	 */
	private void getData() {
		customWaitDialog.show();
		HttpUtil.httpGet("https://api.service.example/v1/usercenter/get-alipay-account?access-token="
				+ FileUtils.getShareString("token"), null,
				new ResHandler<AccountModule>() {
					public void success(AccountModule param) {
						super.success(param);
						customWaitDialog.dismiss();
						if (param.getCode() == 0 && param.getData() != null) {
							tv_alipay_account.setText(param.getData()
									.getAccount());
							tv_alipay_count.setText(param.getData().getNumber()
									+ "");
							count = param.getData().getNumber();
						} else {
							ViewUtils.showMiddleToast(param.getMsg());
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
	 * The amount is sent exactly as typed in the "amount" form field. It is not parsed or compared
	 * with the balance here, so limits are left to the server's reply code.
	 */
	private void cash() {
		customWaitDialog.show();
		String amount = et_alipay_money.getText().toString();

		Map<String, String> map = new HashMap<String, String>();
		map.put("amount", amount);
		HttpUtil.http("https://api.service.example/v1/usercenter/withdrawal?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
			public void success(PostModule param) {
				super.success(param);
				customWaitDialog.dismiss();
				if (param.getCode() == 0) {
					Intent intent = new Intent(AlipayCashActivity.this,
							AccountResultActivity.class);
					startActivity(intent);
					// Result code 1 is set only on a successful withdrawal. This activity is not
					// finished here, so it stays under the result screen.
					setResult(1);
				} else {
					ViewUtils.showMiddleToast(param.getMsg());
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
				finish();
				break;
			case R.id.alipayButton:
				alipay();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failing one shows its toast and stops: an empty
	 * account text (nothing loaded or bound), then an empty amount, then no withdrawals left.
	 */
	private void alipay() {
		if (TextUtils.isEmpty(tv_alipay_account.getText().toString().trim())) {
			ViewUtils.showMiddleToast("您还没有绑定支付宝账号");
			return;
		}
		if (TextUtils.isEmpty(et_alipay_money.getText().toString().trim())) {
			ViewUtils.showMiddleToast("提现金额不能为空");
			return;
		}
		if (count <= 0) {
			ViewUtils.showMiddleToast("今日提现已达上限");
			return;
		}

		// The dialog is built once and then reused. Its account text is set on each show, so it
		// follows the account reloaded on resume.
		if (commonDialog == null) {
			commonDialog = new CommonDialog(AlipayCashActivity.this);
			commonDialog.setCallBack(new CommonDialog.CallBack() {
				@Override
				public void confirm() {
					cash();
				}

				@Override
				public void cancel() {
				}
			});
		}
		commonDialog.setContent("请确认是否提现至该支付宝账号\n"
				+ tv_alipay_account.getText().toString().trim());
		commonDialog.show();
	}

	/**
	 * Shape of the account response: the inherited code and message read through getCode/getMsg,
	 * plus the data object.
	 */
	private class AccountModule extends HttpCommonModule {
		private AccountInfo data;

		public AccountInfo getData() {
			return data;
		}

		public void setData(AccountInfo data) {
			this.data = data;
		}
	}

	/**
	 * account is the text shown as the bound Alipay account; number is the remaining withdrawal
	 * count copied into count.
	 */
	private class AccountInfo {
		private String account;
		private int number;

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

	}


}

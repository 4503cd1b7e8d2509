/*
 * Collects a payment account twice, checks that both entries agree, and posts it to the binding
 * endpoint behind a wait dialog. Intent extras steer the flow: isFromLogin hides the back arrow
 * and the examine button, and the presence of isPassExamine makes back ask before leaving.
 * isFromInit makes a confirmed exit drop the stored token and open login. isPassExamine and
 * isFromRegister together pick where a successful bind goes next. Both the examine text and the
 * examine button open the examine screen for a result.
 */
package com.renvovel.graceconsultant.player.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backImage = null;
    private LinearLayout ll_bind_alipay = null;
    private Button bindButton = null;
    private EditText et_bind_alipay = null;
    private EditText et_bind_alipay_again = null;
    private LinearLayout ll_bind_success = null;
    private Button toHomeButton = null;
    private Button toExamineButton = null;
    private ImageView iv_delete_alipay = null;
    private ImageView iv_delete_alipay_again = null;
    private TextView tv_pass_bindalipay = null;
    private Context mContext;
    /**
     * Page label for the paired analytics start and end calls in onResume and onPause.
     */
    private final String mPageName = "BindAlipayActivity";
    private CustomWaitDialog customWaitDialog = null;
    /**
     * The builder is kept rather than a built dialog, so each show() call creates and shows a new
     * dialog from it.
     */
    private AlertDialog.Builder alertDialog = null;
    
    /**
     * 设置是否需要沉浸色彩的通知栏
     */
    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindalipay);
        customWaitDialog = new CustomWaitDialog(this);
        initView();
        initEvent();
        mContext = this;
    }
    /**
     * 初始化视图
     */
    private void initView() {
        backImage = (LinearLayout) findViewById(R.id.backImage);
        ll_bind_alipay = (LinearLayout) findViewById(R.id.ll_bind_alipay);
        bindButton = (Button) findViewById(R.id.bindButton);
        et_bind_alipay = (EditText) findViewById(R.id.et_bind_alipay);
        et_bind_alipay_again = (EditText) findViewById(R.id.et_bind_alipay_again);
        tv_pass_bindalipay = (TextView) findViewById(R.id.tv_pass_bindalipay);
        ll_bind_success = (LinearLayout) findViewById(R.id.ll_bind_success);
        toHomeButton = (Button) findViewById(R.id.toHomeButton);
        toExamineButton = (Button) findViewById(R.id.toExamineButton);
        iv_delete_alipay = (ImageView) findViewById(R.id.iv_delete_alipay);
        iv_delete_alipay_again = (ImageView) findViewById(R.id.iv_delete_alipay_again);
        // Coming from login, the back arrow keeps its space but is hidden, and the examine button
        // is removed from the layout entirely.
        if (getIntent().getBooleanExtra("isFromLogin", false)){
        	backImage.setVisibility(View.INVISIBLE);
        	toExamineButton.setVisibility(View.GONE);
        }
        alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setMessage("是否退出？");
		alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Only a start from init makes a confirmed exit clear the saved token and
						// open login; in every case the screen then finishes.
						if (getIntent().getBooleanExtra("isFromInit", false)) {
							FileUtils
							.removeShareString("token");
					Intent intent=new Intent(
							BindAlipayActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
						finish();

					}
				});

		// Cancel has no action of its own, so the dialog just closes and the screen stays.
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        backImage.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        tv_pass_bindalipay.setOnClickListener(this);
        toHomeButton.setOnClickListener(this);
        toExamineButton.setOnClickListener(this);
        iv_delete_alipay.setOnClickListener(this);
        iv_delete_alipay_again.setOnClickListener(this);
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
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the presence of isPassExamine matters here, not its value, unlike the check
			// after a successful bind.
			if (getIntent().getStringExtra("isPassExamine") != null) {
		    	alertDialog.show();
			} else {
				finish();
			}
			// Consumed, so the default back handling doesn't close the screen under the prompt
			return true;
		}
    	// Other keys keep the default handling.
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
            	// Same rule as the hardware back key, so the arrow and the key behave alike.
            	if (getIntent().getStringExtra("isPassExamine") != null) {
		        	alertDialog.show();
				} else {
					finish();
				}
                break;
            case R.id.tv_pass_bindalipay:
            // Both views fall through to the same launch, which passes isFromLogin true and waits
            // for a result under request code 1.
            case R.id.toExamineButton:
            		Intent intent=new Intent(this,ExamineActivity.class);
        	    	intent.putExtra("isFromLogin", true);
        	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    	startActivityForResult(intent,1);
                break;
            case R.id.iv_delete_alipay:
                // Setting null empties the field.
                et_bind_alipay.setText(null);
                break;
            case R.id.iv_delete_alipay_again:
                et_bind_alipay_again.setText(null);
                break;
            case R.id.bindButton:
                bindClick();
                break;
            case R.id.toHomeButton:
                Intent intentHome=new Intent(this,MainActivity.class);
                // CLEAR_TOP returns to a main screen already in the task and closes what sits
                // above it; this screen then finishes too.
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                finish();
                break;
        }
    }

    private void bindClick() {
        // Both entries are trimmed first, so "abc " and "abc" count as the same account.
        String alipay = et_bind_alipay.getText().toString().trim();
        String alipay_again = et_bind_alipay_again.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty account, empty confirmation,
        // then mismatch. For "abc" and "abd" only the mismatch toast appears.
        if (TextUtils.isEmpty(alipay)) {
			ViewUtils.showMiddleToast("账号不能为空");
        	return;
		} else if (TextUtils.isEmpty(alipay_again)) {
			ViewUtils.showMiddleToast("确认账号不能为空");
        	return;
		} else if (!alipay.equals(alipay_again)) {
			ViewUtils.showMiddleToast("两次输入的账号不一致");
        	return;
		}
        bind(alipay);
    }

    private void bind(String alipay) {
    	customWaitDialog.show();
    	// The account is the only field in the body; the token goes in the query string.
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("account", alipay);
    	HttpUtil.http("https://api.example/v1/config/binding-alipay?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
					@Override
					public void success(PostModule data) {
						super.success(data);
						customWaitDialog.dismiss();
						// Only code 0 is a successful submission; a refusal shows the server's
						// message, and a reply that parses to nothing only closes the wait dialog.
						if (data != null && data.getCode() == 0) {
							ViewUtils.showMiddleToast("提交成功！请耐心等待～");
							// The main-screen branch needs isPassExamine equal to "1" and
							// isFromRegister false; an absent value, "0", or a start from register
							// goes to the result screen instead. This branch broadcasts clearLogin
							// and does not finish the screen.
							if (getIntent().getStringExtra("isPassExamine") != null && getIntent().getStringExtra("isPassExamine").equals("1") && !getIntent().getBooleanExtra("isFromRegister", false)) {
								startActivity(new Intent(BindAlipayActivity.this, MainActivity.class));
								Intent intentClear = new Intent("com.gracepay.action.clearLogin");
								sendBroadcast(intentClear);
							} else {
								Intent intentToResult = new Intent(BindAlipayActivity.this, ExamineResultActivity.class);
								// The result screen always gets type 1 and isFromRegister true
								// here, whatever extras this screen was started with.
								intentToResult.putExtra("type", 1);
								intentToResult.putExtra("isFromRegister", true);
								startActivity(intentToResult);
								finish();
							}
						} else if (data != null) {
							ViewUtils.showMiddleToast(data.getMsg());
						}
					}
					@Override
					public void error(String message, HttpResponse response) {
						super.error(message, response);
						// On both failure paths the wait dialog closes and the typed account stays
						// in place, so the user can submit again.
						customWaitDialog.dismiss();
					}
					@Override
					public void failure(NetworkError error) {
						super.failure(error);
						customWaitDialog.dismiss();
					}
				});
	}

}

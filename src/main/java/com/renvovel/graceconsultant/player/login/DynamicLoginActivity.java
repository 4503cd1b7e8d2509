/*
 * A sign-in screen that logs a user in with a mobile number and an SMS verification code. A valid
 * number enables the get-code button. Tapping it first asks check-mobile whether the account
 * exists, and only then does getCode request the SMS and start a 60-second countdown. The
 * countdown runs on a Timer thread and hands each tick to myHandler, which updates the button. The
 * commit button posts the number and code to dynamic-login. On success it stores the session
 * values, clears the local database and opens one of several setup screens based on the account's
 * certification and step fields. The shared wait dialog is shown before each request and dismissed
 * in that request's callbacks.
 */
package com.renvovel.graceconsultant.player.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.UserLoginModule;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.register.RegisterContractActivity;
import com.renvovel.graceconsultant.player.setting.CompileInformationActivity;
import com.renvovel.graceconsultant.player.setting.GoodTypeActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_register_number, et_register_code;
    private TextView tv_registerGetCode;
    private CustomWaitDialog customWaitDialog;
    /**
     * Seconds left in the countdown. It is read and decremented on the Timer thread and reset to
     * 60 once it drops below zero, so the next countdown starts from 60 again.
     */
    private int initTime = 60;
    /**
     * Message codes for myHandler: TIME_DECLINE carries the seconds to show, and TIME_OVER ends
     * the countdown.
     */
    private static final int TIME_DECLINE = 0;
    private static final int TIME_OVER = 1;
    /**
     * The "schedule" preferences file, which receives the dateSet written after a successful
     * login.
     */
    private SharedPreferences sp;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_password_login);
        sp = getSharedPreferences("schedule", MODE_PRIVATE);
        customWaitDialog = new CustomWaitDialog(this);
        initView();
    }

    private void initView() {
        et_register_number = (EditText) findViewById(R.id.et_register_number);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        tv_registerGetCode = (TextView) findViewById(R.id.tv_registerGetCode);
        // Every edit re-checks the whole number with Utils.isMobile, so the get-code button is
        // enabled only while the field holds a number that check accepts.
        et_register_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && Utils.isMobile(s.toString())) {
                    tv_registerGetCode.setEnabled(true);
                } else {
                    tv_registerGetCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 倒计时处理
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the thread that creates the activity, so Timer
            // ticks posted here change the TextView on the UI thread instead of the timer thread.
            switch (msg.what) {
                case TIME_DECLINE:
                    // obj holds the boxed value of initTime taken before it was decremented, so a
                    // value of 60 displays as "60S".
                    int currentTime = ((Integer) msg.obj).intValue();
                    tv_registerGetCode.setText(currentTime + "S");
                    break;
                case TIME_OVER:
                    // Puts back the resend label and re-enables the button so another code can be
                    // requested.
                    tv_registerGetCode.setText("重新发送");
                    tv_registerGetCode.setEnabled(true);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.tv_registerGetCode:
                sendCode();
                break;
            case R.id.commitButton:
                // Only the code field is checked for emptiness here; the number is passed on
                // trimmed but is not validated again.
                if (!TextUtils.isEmpty(et_register_code.getText().toString().trim())) {
                    commit(et_register_number.getText().toString().trim());
                } else {
                    ViewUtils.showMiddleToast("验证码不能为空");
                }
                break;
            case R.id.ll_contract:
                startActivity(new Intent(this, RegisterContractActivity.class));
                break;
        }
    }

    /**
     * name is the trimmed mobile number. It is sent as the request's mobile field and is later
     * saved as both jpush_tag and username.
     */
    private void commit(final String name) {
        customWaitDialog.show();
        Map<String, String> data = new HashMap<>();
        data.put("mobile", name);
        data.put("verify", et_register_code.getText().toString().trim());
        HttpUtil.http("https://api.example/v2/user/dynamic-login", data, new ResHandler<UserLoginModule>() {
            @Override
            public void success(UserLoginModule data) {
                customWaitDialog.dismiss();
                // Code 0 is the only success case; any other code shows the server's msg and
                // stores nothing.
                if (data.getCode() == 0) {
                    ViewUtils.showMiddleToast("登录成功");
                    FileUtils.setShareString("token", data.getData().getToken());
                    FileUtils.setShareBoolean("isLogin", true);
                    FileUtils.setShareString("realname", data.getData().getRealname());

                    DBManager dbManager = new DBManager(DynamicLoginActivity.this);
                    // Local database rows are deleted before the new account's values are saved.
                    dbManager.deleteAll();
                    // The four id keys and unreadSnsId are written only when sns_id is non-empty.
                    // Both sns_id and local_id are parsed as longs, and each is also copied into
                    // its original_ key.
                    if (!TextUtils.isEmpty(data.getData().getSns_id())) {
                        FileUtils.setShareLong("sns_id", Long.parseLong(data.getData().getSns_id()));
                        FileUtils.setShareLong("original_sns_id", Long.parseLong(data.getData().getSns_id()));
                        FileUtils.setShareLong("local_id", Long.parseLong(data.getData().getLocal_id()));
                        FileUtils.setShareLong("original_local_id", Long.parseLong(data.getData().getLocal_id()));
                        FileUtils.setShareString("unreadSnsId", data.getData().getUnreadSnsId());
                    }
                    FileUtils.setShareString("jpush_tag", name);
                    Set<String> set;
                    // The keys of the timing map become dateSet. A missing map stores an empty
                    // set, so an earlier account's dates are overwritten either way.
                    if (data.getData().getTiming() != null && data.getData().getTiming().keySet() != null) {
                        set = data.getData().getTiming().keySet();
                    } else {
                        set = new HashSet<>();
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putStringSet("dateSet", set);
                    // commit() writes the preferences synchronously before navigation begins.
                    editor.commit();
                    // Only the first matching branch runs. For example, is_cert "0" with check 0
                    // goes to ExamineActivity, not BindAlipayActivity, because is_cert is tested
                    // first. Only the final MainActivity branch calls finish(), so the other
                    // screens are opened with this one still on the back stack.
                    if ("0".equals(data.getData().getIs_cert())) {
                        //未提交实名认证过的
                        Intent intentToExamine = new Intent(DynamicLoginActivity.this, ExamineActivity.class);
                        intentToExamine.putExtra("isFromRegister", true);
                        intentToExamine.putExtra("isNeedDialog", true);
                        startActivity(intentToExamine);
                    } else if (data.getData().getCheck() == 0) {
                        Intent intentBind = new Intent(DynamicLoginActivity.this, BindAlipayActivity.class);
                        intentBind.putExtra("isPassExamine", data.getData().getIs_cert());
                        startActivity(intentBind);
                    } else if ("2".equals(data.getData().getIs_cert())) {
                        //来自登录，并该手机号此前提交过实名认证，审核失败
                        Intent intentToResult = new Intent(DynamicLoginActivity.this, ExamineResultActivity.class);
                        intentToResult.putExtra("type", 1); // 1:审核失败
                        intentToResult.putExtra("isFromLogin", true);
                        startActivity(intentToResult);
                    } else if ("0".equals(data.getData().getStep())) {
                        //来自登录，并该手机号此前提交过实名认证，审核通过
                        Intent intentTarrif = new Intent(DynamicLoginActivity.this, TariffSettingActivity.class);
                        intentTarrif.putExtra("isFirstExamine", true); //首次申请实名认证
                        intentTarrif.putExtra("isFromLogin", true);
                        startActivity(intentTarrif);
                    } else if ("1".equals(data.getData().getStep())) {
                        //商品类型
                        Intent intentType = new Intent(DynamicLoginActivity.this, GoodTypeActivity.class);
                        intentType.putExtra("isFirstExamine", true);
                        intentType.putExtra("isFromLogin", true);
                        startActivity(intentType);
                    } else if ("2".equals(data.getData().getStep())) {
                        Intent intentIntro = new Intent(DynamicLoginActivity.this, CompileInformationActivity.class);
                        intentIntro.putExtra("isFirstExamine", true);
                        intentIntro.putExtra("isFromLogin", true);
                        startActivity(intentIntro);
                    } else {
                        Intent intent = new Intent(DynamicLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // username and channel are saved after every successful login, whichever
                    // screen was opened.
                    FileUtils.setShareString("username", name);
                    FileUtils.setShareString("channel", data.getData().getChannel());
                } else {
                    ViewUtils.showMiddleToast(data.getMsg());
                }
            }

            @Override
            public void complete() {
                super.complete();
                customWaitDialog.dismiss();
            }
        });
    }

    /**
     * The number is not re-validated here. This relies on the watcher enabling the button only for
     * a valid number.
     */
    private void sendCode() {
        String phone = et_register_number.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        customWaitDialog.show();
        HttpUtil.http("https://api.example/v1/user/check-mobile", map, new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                super.success(data);
                // A non-zero code from check-mobile means the number is already registered. In
                // that case the dialog stays open, and getCode's callbacks dismiss it.
                if (data.getCode() != 0) {
                    //账户已注册，发送获取短信指令
                    getCode();
                } else {
                    customWaitDialog.dismiss();
                    ViewUtils.showMiddleToast("该账户未注册");
                }
            }

            // error and failure dismiss the dialog themselves because getCode, which would
            // otherwise dismiss it, is never reached.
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

    private void getCode() {
        String url = "https://api.example/v1/user/sendsms";
        Map<String, String> data = new HashMap<>();
        // The SMS request uses the parameter name tel, not the mobile name used by the other two
        // requests.
        data.put("tel", et_register_number.getText().toString().trim());
        data.put("secretKey", "YOUR_SECRET_KEY");

        HttpUtil.http(url, data, new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                customWaitDialog.dismiss();
                if (0 == data.getCode()) {
                    ViewUtils.showMiddleToast("验证码发送成功");
                    // Moves focus to the code field and opens the keyboard so the user can type
                    // the SMS code straight away.
                    requestCursor(et_register_code);
                    // Disabled while counting down; TIME_OVER re-enables it.
                    tv_registerGetCode.setEnabled(false);

                    final Timer timer = new Timer();
                    // Runs with no initial delay and a 1000 ms period. The ticks post 60, 59, … 0.
                    // After posting 0, initTime becomes -1, so the same tick also posts TIME_OVER,
                    // resets initTime to 60 and cancels the timer. That gives 61 ticks over about
                    // 60 seconds.
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = myHandler.obtainMessage();
                                    message.what = TIME_DECLINE;
                                    // The int is autoboxed to an Integer here, which matches the
                                    // cast in handleMessage.
                                    message.obj = initTime;

                                    myHandler.sendMessage(message);
                                    initTime--;

                                    if (initTime < 0) {
                                        Message messageOVer = myHandler.obtainMessage();
                                        messageOVer.what = TIME_OVER;
                                        myHandler.sendMessage(messageOVer);

                                        initTime = 60;
                                        // This ends the countdown and the timer's thread.
                                        timer.cancel();
                                    }
                                }
                            }, 0, 1000);
                } else {
                    ViewUtils.showMiddleToast(data.getMsg());
                }
            }

            @Override
            public void complete() {
                super.complete();
                customWaitDialog.dismiss();
            }
        });
    }

    /**
     * Focuses the given field and asks the input method to show the soft keyboard for it. The flag
     * value 0 requests no special show behaviour.
     */
    private void requestCursor(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 显示软键盘
        imm.showSoftInput(editText, 0);
    }
}

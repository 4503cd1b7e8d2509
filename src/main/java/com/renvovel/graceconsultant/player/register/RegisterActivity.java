/*
 * Drives a screen that either registers a new account by phone or binds a phone to a third-party
 * login, chosen by whether the "uid" extra is non-empty. Text watchers enable the get-code button
 * only for a valid mobile number and strip non-alphanumeric input. code() leads to an SMS request
 * in getCode(), whose success starts a background Timer that posts countdown messages to
 * myHandler, which updates the button on the UI thread. commit() checks the number and the
 * password length, then registe() posts the form, saves the returned token and username, sets
 * result 2 and opens the next screen. customWaitDialog is shown before requests and dismissed in
 * each response callback.
 */
package com.renvovel.graceconsultant.player.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.TokenModule;
import com.renvovel.graceconsultant.player.setting.GoodTypeActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:注册页面
 * @see BaseActivity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private Button commitButton = null;
    private ContainsEmojiEditText telNumber = null;
    private LinearLayout backImage = null;
    private ImageView telNumberClear = null;
    private ContainsEmojiEditText et_register_code = null;
    private ImageView iv_register_code_clear = null;
    private TextView tv_registerGetCode = null;
    private ContainsEmojiEditText et_register_password = null;
    private CheckBox register_password_show;
    private ImageView iv_register_password_clear = null;
    private ContainsEmojiEditText et_again_password = null;
    private CheckBox again_password_show;
    private ImageView iv_again_password_clear = null;

    /**
     * A non-empty value puts the screen in binding mode: a changed title, button text and hidden
     * agreement row, an SMS request without the mobile check, and GoodTypeActivity on success.
     */
    private String uid;// 是否为第三方登录注册
    /**
     * Read from the "type" extra with default 0, and only consulted after a successful binding: 1
     * selects the 绑定成功 toast, any other value 设置成功.
     */
    private int pageType;// 页面类型：绑定手机号还是设置密码

    /**
     * 计时器
     */
    private int initTime = 60;
    /**
     * Message codes for myHandler: TIME_DECLINE carries the remaining seconds in obj, and
     * TIME_OVER resets the get-code button.
     */
    private static final int TIME_DECLINE = 0;
    private static final int TIME_OVER = 1;


    /**
     * Shown by code() and registe(), and dismissed in each success, error and failure callback of
     * the requests.
     */
    private CustomWaitDialog customWaitDialog = null;// 等待框

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_main);

        customWaitDialog = new CustomWaitDialog(this);

        // initView must run before initEvent, because initEvent attaches listeners to the fields
        // that initView assigns.
        initView();
        initEvent();

        pageType = getIntent().getIntExtra("type",0);
        uid = getIntent().getStringExtra("uid");

        // Binding mode only changes the visible labels here; the rest of the branching happens in
        // code() and registe().
        if(!TextUtils.isEmpty(uid)){
            findViewById(R.id.bindTitle).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.pageTitle)).setText("绑定手机号");
            commitButton.setText("确 定");
            findViewById(R.id.ll_user_agreement).setVisibility(View.GONE);
        }
    }

    private void initView(){
        commitButton = (Button)findViewById(R.id.commitButton);
        telNumber = (ContainsEmojiEditText)findViewById(R.id.et_register_number);
        backImage = (LinearLayout)findViewById(R.id.backImage);
        telNumberClear = (ImageView)findViewById(R.id.iv_register_number_clear);
        et_register_code = (ContainsEmojiEditText)findViewById(R.id.et_register_code);
        iv_register_code_clear = (ImageView)findViewById(R.id.iv_register_code_clear);
        tv_registerGetCode = (TextView)findViewById(R.id.iv_registerGetCode);
        et_register_password = (ContainsEmojiEditText)findViewById(R.id.et_register_password);
        iv_register_password_clear = (ImageView)findViewById(R.id.iv_register_password_clear);
        register_password_show = (CheckBox) findViewById(R.id.register_password_show);
        et_again_password = (ContainsEmojiEditText)findViewById(R.id.et_again_password);
        again_password_show = (CheckBox) findViewById(R.id.again_password_show);
        iv_again_password_clear = (ImageView)findViewById(R.id.iv_again_password_clear);
    }

    private void initEvent(){
        findViewById(R.id.ll_contract).setOnClickListener(this);

        commitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        telNumber.addTextChangedListener(new MyTextWatcher(telNumber));
        telNumberClear.setOnClickListener(this);
        et_register_code.addTextChangedListener(new MyTextWatcher(et_register_code));
        iv_register_code_clear.setOnClickListener(this);
        tv_registerGetCode.setOnClickListener(this);
        et_register_password.addTextChangedListener(new MyTextWatcher(et_register_password));
        iv_register_password_clear.setOnClickListener(this);
        et_again_password.addTextChangedListener(new MyTextWatcher(et_again_password));

        // Each checkbox toggles masking for its own password field through passwordShow.
        register_password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordShow(et_register_password, isChecked);
            }
        });
        again_password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordShow(et_again_password, isChecked);
            }
        });
    }

    /**
     * 友盟统计页面开始
     */
    private final String mPageName = "RegisterActivity";
    @Override
    public void onResume() {
        super.onResume();
        // The page start and resume calls here pair with the end and pause calls in onPause, under
        // the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计页面结束
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v){
        // A single listener serves every clickable view, dispatched by view id.
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.iv_register_number_clear:
                telNumber.setText(null);
                break;
            case R.id.iv_register_code_clear:
                et_register_code.setText(null);
                break;
            case R.id.commitButton:
                commit();
                break;
            case R.id.ll_contract:
                startActivity(new Intent(this, RegisterContractActivity.class));
                break;
            case R.id.iv_registerGetCode:
                code();
                break;
            case R.id.iv_register_password_clear:
                et_register_password.setText(null);
                break;
            case R.id.iv_again_password_clear:
                et_again_password.setText(null);
                break;
        }
    }

    /**
     * Checks run in order: an empty number gives one toast, a badly formatted number another, and
     * only a valid number shows the wait dialog and sends a request.
     */
    private void code() {
        if (TextUtils.isEmpty(telNumber.getText().toString())) {
            ViewUtils.showMiddleToast("请输入手机号");
        } else {
            if (Utils.isMobile(telNumber.getText().toString())) {
                customWaitDialog.show();
                // In binding mode the mobile check is skipped and the focus moves to the code
                // field at once, before the SMS result is known.
                if(!TextUtils.isEmpty(uid)){
                    getCode();
                    requestCursor(et_register_code);
                }else{
                    sendCode();
                }
            } else {
                ViewUtils.showMiddleToast("手机格式不正确");
            }
        }
    }

    /**
     * A checked box shows plain text and an unchecked box masks it, and the cursor is then placed
     * at the end of the text.
     */
    private void passwordShow(EditText editText, boolean flag){
        if(flag){
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().length());
    }

    /**
     *  提交
     */
    private void commit(){
        // Only the phone is trimmed; the password length is counted untrimmed with both bounds
        // inclusive, so 7 characters are rejected and 8 or 16 are accepted. The code and repeat
        // password are not checked here and are only sent by registe().
        String stringTelNumber = telNumber.getText().toString().trim();

        if(!Utils.isMobile(stringTelNumber)){
            ViewUtils.showMiddleToast("手机号格式不正确");
        }else if((et_register_password.getText().length() < 8) || (et_register_password.getText().length() > 16 )){
            ViewUtils.showMiddleToast("密码格式不正确，请输入8-16位数字或字母");
        }else{
            registe();
        }
    }

    /**
     * 校验手机号，通过后发送验证码
     */
    private void sendCode() {
        // A response code of 0 from the mobile check leads to getCode(), and any other code shows
        // the server message. The dialog is dismissed before getCode() runs, so it is not visible
        // during the SMS request on this path.
        String phone = telNumber.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);

        HttpUtil.http("https://api.service.example/v1/user/check-mobile", map, new ResHandler<PostModule>() {
            @Override
            public void success(PostModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                if (data.getCode() == 0) {
                    getCode();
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

    /**
     * 注册请求
     */
    private void registe(){
        customWaitDialog.show();
        // uid is put as it is, so it is null or empty for a plain registration; the repeat
        // password is sent untrimmed next to the password.
        Map<String, String> param = new HashMap<>();
        String phone = telNumber.getText().toString().trim();
        param.put("mobile", phone);
        param.put("verify", et_register_code.getText().toString().trim());
        param.put("pwd", et_register_password.getText().toString());
        param.put("repwd", et_again_password.getText().toString());
        param.put("uid",uid);

        HttpUtil.http("https://api.service.example/v2/user/register-or-binding", param, new ResHandler<TokenModule>() {
            @Override
            public void success(TokenModule data) {
                super.success(data);
                customWaitDialog.dismiss();
                // On code 0 the next screen is started first, then the token and phone are saved,
                // result 2 is set and this activity finishes; any other code only shows the server
                // message.
                if(data.getCode() == 0){
                    if(!TextUtils.isEmpty(uid)){
                        if(pageType ==1){
                            ViewUtils.showMiddleToast("绑定成功");
                        }else{
                            ViewUtils.showMiddleToast("设置成功");
                        }
                        Intent intentType = new Intent(RegisterActivity.this, GoodTypeActivity.class);
                        intentType.putExtra("isFirstExamine",true);
                        intentType.putExtra("isFromLogin",true);
                        startActivity(intentType);
                    }else{
                        ViewUtils.showMiddleToast("注册成功");
                        Intent intentToExamine = new Intent(RegisterActivity.this, ExamineActivity.class);
                        intentToExamine.putExtra("isFromRegister", true);
                        startActivity(intentToExamine);
                    }
                    // Stored under the "token" and "username" keys through FileUtils.
                    FileUtils.setShareString("token", data.getData().getToken());
                    FileUtils.setShareString("username", phone);
                    setResult(2);
                    finish();
                }else{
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

    private void getCode(){
        // The send counts as successful only when data equals the string "1". Null data or any
        // other value shows the server message, and the button and countdown stay untouched.
        String url = "https://api.service.example/v1/user/sendsms";
        Map<String, String> data = new HashMap<>();
        data.put("tel", telNumber.getText().toString().trim());
        data.put("secretKey", "YOUR_SECRET_KEY");
        HttpUtil.http(url,data,new ResHandler<PostModule>(){
            @Override
            public void success(PostModule data) {
                customWaitDialog.dismiss();
                if(data.getData()==null){
                    ViewUtils.showMiddleToast(data.getMsg());
                }else {
                    if (("1").equals(data.getData())) {
                        ViewUtils.showMiddleToast("验证码发送成功");
                        // Disabled so no further codes can be requested while the countdown runs;
                        // TIME_OVER enables it again.
                        tv_registerGetCode.setEnabled(false);
                        requestCursor(et_register_code);

                        // The task runs on the Timer's own thread with no delay and a 1000 ms
                        // period. Tick 1 posts 60 and leaves 59, and tick 61 posts 0 and drops
                        // initTime to -1, which sends TIME_OVER about 60 seconds after the start.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                Message message = myHandler.obtainMessage();
                                message.what = TIME_DECLINE;
                                // The value is captured and boxed before the decrement, so the
                                // handler shows the number current at this tick.
                                message.obj = initTime;
                                myHandler.sendMessage(message);
                                initTime--;
                                if (initTime < 0) {
                                    Message overMessage = myHandler.obtainMessage();
                                    overMessage.what = TIME_OVER;
                                    myHandler.sendMessage(overMessage);

                                    // Reset so the next countdown starts again from 60.
                                    initTime = 60;

                                    // Ends the timer's thread with the countdown
                                    timer.cancel();
                                }
                            }
                        }, 0, 1000);
                    } else {
                        ViewUtils.showMiddleToast(data.getMsg());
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
     * Created in a field initializer while the activity is built on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage may update views that the
     * timer thread can't touch.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_DECLINE:
                    // A message with obj 45 sets the text to "45S".
                    int currentTime = (Integer) msg.obj;
                    tv_registerGetCode.setText(currentTime + "S");
                    break;
                case TIME_OVER:
                    // Restores the resend label and re-enables the button that getCode() disabled.
                    tv_registerGetCode.setText("重新发送");
                    tv_registerGetCode.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 密码判断
     */
    private boolean isPassword(String edit) {
        // Matches one or more ASCII letters or digits only, so an empty string fails;
        // afterTextChanged skips empty text before calling this.
        String reg = "^[A-Za-z0-9]+$";
        return edit.matches(reg);
    }

    /**
     * 获取焦点并弹出软键盘
     */
    private void requestCursor(EditText editText) {
        editText.requestFocus();
        // Focus is requested first so the soft keyboard opens for this field; flag 0 asks for a
        // plain show.
        InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        methodManager.showSoftInput(editText, 0);
    }

    /**
     * One instance per input field; the wrapped field's id picks the branch, so each field updates
     * only its own clear icon and related state.
     */
    private class MyTextWatcher implements TextWatcher {
        private EditText editText = null;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            switch (editText.getId()) {
                case R.id.et_register_number:
                    // The clear icon follows whether the trimmed text is empty, and the get-code
                    // button is enabled only while Utils.isMobile accepts the trimmed number.
                    if(s.toString().trim().length()>0){
                        telNumberClear.setVisibility(View.VISIBLE);
                        if (Utils.isMobile(s.toString().trim())) {
                            tv_registerGetCode.setEnabled(true);
                        } else {
                            tv_registerGetCode.setEnabled(false);
                        }
                    }else{
                        telNumberClear.setVisibility(View.GONE);
                        tv_registerGetCode.setEnabled(false);
                    }

                    break;
                case R.id.et_register_code:
                    if(s.toString().trim().length()>0){
                        iv_register_code_clear.setVisibility(View.VISIBLE);
                        // 输满6位验证码后跳到密码输入框
                        if (s.toString().trim().length() == 6) {
                            // Exactly 6 trimmed characters move the focus and keyboard to the
                            // password field.
                            requestCursor(et_register_password);
                        }
                    }else{
                        iv_register_code_clear.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_password:
                    // The password and repeat fields show their clear icons only while the trimmed
                    // text is non-empty.
                    if(s.toString().trim().length()>0){
                        iv_register_password_clear.setVisibility(View.VISIBLE);
                    }else{
                        iv_register_password_clear.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_again_password:
                    if(s.toString().trim().length()>0){
                        iv_again_password_clear.setVisibility(View.VISIBLE);
                    }else{
                        iv_again_password_clear.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 只允许输入字母和数字，否则删掉最后输入的字符
            if (s.toString().length() != 0) {
                if (!isPassword(s.toString())) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        }
    }
}

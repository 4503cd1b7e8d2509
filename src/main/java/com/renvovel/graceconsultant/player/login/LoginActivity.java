/*
 * Runs the login screen: it posts the trimmed username and password to a login endpoint, stores
 * the returned token, names and ids in shared storage, clears the local database, and opens one
 * follow-up screen chosen from the account's certification and setup state. onCreate wires the
 * views and listeners and registers a receiver that closes the screen on either of two clear
 * actions, and onDestroy unregisters it. Each onResume refills the username from storage, drops
 * the stored channel and empties the password. One text watcher class serves both fields, toggling
 * their clear icons and, when the username looks like a mobile number, removing trailing
 * characters until the edited field is alphanumeric.
 */
package com.renvovel.graceconsultant.player.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renvovel.graceconsultant.player.module.UserLoginModule;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.register.RegisterActivity;
import com.renvovel.graceconsultant.player.setting.CompileInformationActivity;
import com.renvovel.graceconsultant.player.setting.GoodTypeActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.Utils;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    public boolean isSetSteepStatusBar() {
        return false;
    }

    private ContainsEmojiEditText username = null;
    private EditText password = null;
    private ImageView usernameTipImage = null;
    private ImageView passwordTipImage = null;
    private ImageView usernameClear = null;
    private ImageView passwordClear = null;
    private TextView tv_register = null;
    private Button loginButton = null;
    private CustomWaitDialog customWaitDialog = null;

    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause, so
     * both calls use the same key.
     */
    private final String mPageName = "LoginActivity";

    private CheckBox password_show;


    /**
     * Preferences file "schedule", opened in onCreate; login writes the key set of the returned
     * timing map into it as "dateSet".
     */
    private SharedPreferences sp = null;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy; the two
     * calls must stay paired or unregister throws.
     */
    private ClearReceiver clearReceiver = new ClearReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = getSharedPreferences( "schedule", MODE_PRIVATE);

        customWaitDialog = new CustomWaitDialog(this);

        initView();
        initEvent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gracepay.action.clearLogin");
        intentFilter.addAction("com.gracepay.action.clearSetting");

        registerReceiver(clearReceiver,intentFilter);

        // 未保存 local_id 时，将各 id 置为 0
        if (FileUtils.getShareLong("local_id") == -1) {
            // A stored local_id of -1 is read as never set; these zeros stay in place until a
            // login returns a non-empty sns_id and overwrites all four.
            FileUtils.setShareLong("original_local_id", 0);
            FileUtils.setShareLong("local_id", 0);
            FileUtils.setShareLong("sns_id", 0);
            FileUtils.setShareLong("original_sns_id", 0);
        }

    }

    private void initView()
    {

        initStatusBar();
        username = (ContainsEmojiEditText) findViewById(R.id.et_login_username);
        password = (EditText) findViewById(R.id.et_login_password);
        usernameTipImage = (ImageView) findViewById(R.id.iv_login_username);
        passwordTipImage = (ImageView) findViewById(R.id.iv_login_password);
        usernameClear = (ImageView) findViewById(R.id.iv_login_username_clear);
        passwordClear = (ImageView) findViewById(R.id.iv_login_password_clear);
        password_show = (CheckBox)findViewById(R.id.password_show);
        loginButton = (Button) findViewById(R.id.loginButton);
        tv_register = (TextView) findViewById(R.id.tv_register);

        // Runs before initEvent attaches the watchers, so the clear icon's first state has to be
        // set by hand here; later changes go through MyTextWatcher.
        if (!TextUtils.isEmpty(username.getText().toString().trim())) {
            usernameClear.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent()
    {
        // The tip image passed in is only used by its id, which tells the shared watcher which
        // clear icon to toggle.
        username.addTextChangedListener(new MyTextWatcher(usernameTipImage));
        password.addTextChangedListener(new MyTextWatcher(passwordTipImage));

        usernameClear.setOnClickListener(this);
        passwordClear.setOnClickListener(this);

        tv_register.setOnClickListener(this);

        loginButton.setOnClickListener(this);

        // Checking the box shows the password as plain text; unchecking masks it again.
        password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backImage:
                finish();
                break;
            case R.id.iv_login_username_clear: // 清除用户名
                username.setText(null);
                break;
            case R.id.iv_login_password_clear: // 清除密码
                password.setText(null);
                break;
            case R.id.loginButton: // 点击登录
                loginClick();
                break;
            case R.id.tv_forgetpassword: // 忘记密码
                startActivity(new Intent(this, DynamicLoginActivity.class));
                break;
            case R.id.tv_register: // 注册
                Intent intent = new Intent(this, RegisterActivity.class);
                // Request code 1 is what onActivityResult matches to react to the register
                // screen's result.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Only the password is checked; an empty username is sent as is. Both values are trimmed, so a
     * password of "  ab " is sent as "ab", and one of only spaces is rejected. The wait dialog
     * shown here is dismissed by each of the three request callbacks.
     */
    private void loginClick() {
        String usernametext = username.getText().toString().trim();
        String passwordtext = password.getText().toString().trim();
        if (TextUtils.isEmpty(passwordtext))
        {
            ViewUtils.showMiddleToast("密码非空");
        }
        else
        {
            customWaitDialog.show();

            login(usernametext, passwordtext);
        }
    }

    private void showPassword(boolean showPasswordFlag) {
        // 明文显示HideReturnsTransformationMethod.getInstance()
        if (showPasswordFlag) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // 密文显示 PasswordTransformationMethod.getInstance()
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method moves the cursor, so it is put back at the end of the
        // text.
        password.setSelection(password.getText().length());
    }

    /**
     * 登录操作
     */
    private void login(final String name, String pass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", name);
        params.put("password", pass);

        // Every callback path (success, error, failure) dismisses the wait dialog shown in
        // loginClick, so none may be removed without moving the dismiss.
        HttpUtil.http("https://api.example/v2/user/login", params, new ResHandler<UserLoginModule>() {
            @Override
            public void success(UserLoginModule data)
            {
                customWaitDialog.dismiss();

                // A code of 0 means the login succeeded; any other code shows the server's message
                // and stores nothing.
                if (data.getCode() == 0)
                {
                    ViewUtils.showMiddleToast("登录成功");
                    FileUtils.setShareString("token",data.getData().getToken());
                    FileUtils.setShareBoolean("isLogin",true);
                    FileUtils.setShareString("realname",data.getData().getRealname());

                    // 清空数据库
                    DBManager dbManager = new DBManager(LoginActivity.this);
                    // All local database rows are deleted on each successful login, so nothing
                    // kept from an earlier session survives into the new one.
                    dbManager.deleteAll();

                    // The four ids are written only when sns_id is non-empty; otherwise earlier
                    // values stay. Long.parseLong throws NumberFormatException if sns_id or
                    // local_id is not a plain number, ending this callback before any screen is
                    // opened.
                    if(!TextUtils.isEmpty(data.getData().getSns_id())){
                        FileUtils.setShareLong("sns_id",Long.parseLong(data.getData().getSns_id()));
                        FileUtils.setShareLong("original_sns_id",Long.parseLong(data.getData().getSns_id()));
                        FileUtils.setShareLong("local_id",Long.parseLong(data.getData().getLocal_id()));
                        FileUtils.setShareLong("original_local_id",Long.parseLong(data.getData().getLocal_id()));
                        FileUtils.setShareString("unreadSnsId",data.getData().getUnreadSnsId());
                    }

                    //JPush
                    FileUtils.setShareString("jpush_tag",name);

                    // Starts as an empty set, so "dateSet" is written on every login, replacing
                    // any older set even when the response has no timing map.
                    Set<String>   set = new HashSet<>();
                    if(data.getData().getTiming() != null && data.getData().getTiming().keySet() != null){

                        set = data.getData().getTiming().keySet();

                    }

                  SharedPreferences.Editor editor = sp.edit();
                  editor.putStringSet("dateSet" , set);
                  // commit writes synchronously, so the set is saved before the next screen
                  // starts.
                  editor.commit();

                    // Branch order decides the screen: not certified wins first, then an unbound
                    // Alipay account (check 0) even for a failed review, then a failed review,
                    // then setup step 0, 1 or 2. For example is_cert "1", check 1 and step "3"
                    // fall through to MainActivity. Only that last branch finishes this activity;
                    // the others leave it on the back stack.
                    if ("0".equals(data.getData().getIs_cert())) { // 未认证
                        Intent intent = new Intent(LoginActivity.this, ExamineActivity.class);
                        intent.putExtra("isFromRegister", true);
                        intent.putExtra("isNeedDialog", true);
                        startActivity(intent);
                    } else if (data.getData().getCheck() == 0) { // 未绑定支付宝
                        Intent intent = new Intent(LoginActivity.this, BindAlipayActivity.class);
                        intent.putExtra("isPassExamine", data.getData().getIs_cert());
                        startActivity(intent);
                    } else if ("2".equals(data.getData().getIs_cert())) { // 审核失败
                        Intent intent = new Intent(LoginActivity.this, ExamineResultActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                    } else if ("0".equals(data.getData().getStep())) { // 登录成功，没有价格
                        Intent intent = new Intent(LoginActivity.this, TariffSettingActivity.class);
                        intent.putExtra("isFirstExamine", true);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                    } else if ("1".equals(data.getData().getStep())) { // 登录成功，没有类型
                        Intent intent = new Intent(LoginActivity.this, GoodTypeActivity.class);
                        intent.putExtra("isFirstExamine", true);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                    } else if ("2".equals(data.getData().getStep())) { // 登录成功，没有完善介绍等
                        Intent intent = new Intent(LoginActivity.this, CompileInformationActivity.class);
                        intent.putExtra("isFirstExamine", true);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish(); // 关闭该 Activity
                    }
                    // Saved after the next screen is started; onResume reads "username" back into
                    // the field when the user returns here, and removes "channel" again.
                    FileUtils.setShareString("username", name);
                    FileUtils.setShareString("channel",data.getData().getChannel());
                } else {
                    ViewUtils.showMiddleToast(data.getMsg());
                }
            }

            @Override
            public void error(String message, HttpResponse response) {
                // The base handler runs first, then the dialog is closed.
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
     * 注册后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the register screen (request code 1) sends a status request with the
        // stored token, ignores its response, and closes this screen.
        if (requestCode == 1 && resultCode == 2) {
            HttpUtil.http("https://api.example/v1/usercenter/status?status=0&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<>());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);

        // Setting the text fires the username watcher, so the clear icon follows whether a saved
        // name exists.
        username.setText(FileUtils.getShareString("username"));
        // The channel stored at login is dropped each time this screen comes back to the front,
        // and the password field is emptied right after.
        FileUtils.removeShareString("channel");
        // 清除密码
        password.getText().clear();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(clearReceiver);
    }

    /**
     * One instance is attached to each field; the tip image it holds only identifies which field
     * it serves.
     */
    private class MyTextWatcher implements TextWatcher
    {
        private ImageView imageView = null;

        public MyTextWatcher(ImageView imageView)
        {
            this.imageView = imageView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The username watcher holds the username tip image; any other image is treated as the
            // password field.
            if (imageView.getId() == R.id.iv_login_username)
            {
                // Whitespace alone counts as empty, so a field holding only spaces hides its clear
                // icon.
                if (s.toString().trim().length() > 0)
                {
                    usernameClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    usernameClear.setVisibility(View.GONE);
                }
            }
            else
            {
                if (s.toString().trim().length() > 0)
                {
                    passwordClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    passwordClear.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The check runs only while the username passes Utils.isMobile, and applies to
            // whichever field this watcher serves. Deleting the last character fires the watcher
            // again, so it repeats until the text matches: "a!b" becomes "a!", then "a".
            if (Utils.isMobile(username.getText().toString().trim()))
            {
                if (s.toString().length() != 0 && !isPassword(s.toString()))
                {
                    s.delete(s.length() - 1, s.length());
                }
            }
        }
    }

    /**
     * 是否合法密码
     */
    private boolean isPassword(String password)
    {
        // Matches one or more ASCII letters or digits; an empty string fails, which is why
        // afterTextChanged tests the length first.
        return password.matches("^[A-Za-z0-9]+$");
    }

    /**
     * Inner class so it can finish the enclosing activity; either clear action closes the login
     * screen.
     */
    class ClearReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.gracepay.action.clearLogin".equals(intent.getAction()) || "com.gracepay.action.clearSetting".equals(intent.getAction())){
                LoginActivity.this.finish();
            }
        }
    }
    private void initStatusBar() {
        // On Android 5.0 and later the layout extends under a transparent status bar with a black
        // navigation bar; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
    }

}

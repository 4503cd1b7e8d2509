/*
 * Drives the account screens end to end under Robolectric against the harness's in-process
 * backend, checking which screen each start, login, registration or Alipay binding opens and what
 * it leaves in shared preferences. One seeded account, looked up by MOBILE, serves every routing
 * case: state() rewrites its is_cert, check and step fields before each run. Screens the app opens
 * are captured as intents by started() and compared by class and exact extras in assertStarted.
 * They are built into activities (bindScreen, next, buildActivity) only when a test has to act on
 * them. startWithToken marks the guide as seen and stores a token before launching, so the start
 * goes through the token check instead of the guide.
 */
package com.renvovel.graceconsultant.player.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.normetix.utils.PreferencesProviderWrapper;
import com.renvovel.graceconsultant.player.AppHarness;
import com.renvovel.graceconsultant.player.InitActivity;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.PlayApplication;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.register.RegisterActivity;
import com.renvovel.graceconsultant.player.register.RegisterContractActivity;
import com.renvovel.graceconsultant.player.setting.CompileInformationActivity;
import com.renvovel.graceconsultant.player.setting.GoodTypeActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.SPutil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.AccountApi;
import backend.Backend;
import backend.Reply;

/** Jobs 1-7: process start, guide, token check, password and SMS login, register, Alipay binding. */
public class AccountJobsTest extends AppHarness {
    /**
     * This is the seeded account's token until a login replaces it. The failed-login test checks
     * that it is still the backend's token afterwards, and the successful-login test checks that a
     * different one was issued.
     */
    private static final String TOKEN = "seed-token-" + MOBILE;
    /**
     * A number with no account, so registration can use it; the failing-registration test asserts
     * that no account exists for it afterwards.
     */
    private static final String NEW_MOBILE = "13900000002";

    @Test
    public void processStartSetsUpTheSipStackAndThePhoneBrand() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PlayApplication);
        // getNextStartedService consumes the queued intent, so this must be the first service the
        // application started.
        Intent sip = shadowOf(app).getNextStartedService();
        assertEquals("com.normetix.service.SipService", sip.getAction());
        assertEquals(app.getPackageName(), sip.getPackage());
        assertEquals(new ComponentName(app, PlayApplication.class), sip.getParcelableExtra("outgoing_activity"));
        PreferencesProviderWrapper sipPrefs = new PreferencesProviderWrapper(app);
        assertTrue(sipPrefs.getPreferenceBooleanValue("has_already_setup", false));
        // Each of the four network flags must be true; the false default makes an unset key fail
        // with the key as its message.
        for (String key : new String[]{"use_3g_in", "use_wifi_out", "use_other_in", "lock_wifi"}) {
            assertTrue(key, sipPrefs.getPreferenceBooleanValue(key, false));
        }
        assertEquals(Build.MANUFACTURER.toLowerCase(), SPutil.getString(app, "PHONE_BRAND"));
        // The flag must read false after start even though the getter's name suggests a true
        // default.
        assertFalse(SPutil.getBoolean_true(app, "IS_FIRST_ONLINE"));
        // Zero tolerance means any font scaling left on the resources fails the check.
        assertEquals(app.getResources().getDisplayMetrics().density, app.getResources().getDisplayMetrics().scaledDensity, 0f);
    }

    @Test
    public void guideShowsOnFirstInstallOnlyAndGoesOnFromItsLastPage() {
        InitActivity init = launch();
        ViewPager pager = init.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Before the guide is passed, a tap on this view must not start any screen.
        click(init, R.id.view);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        passGuide(init);
        assertEquals(12, Constant.VERSIONCODE);

        // A second launch skips the guide: the pager gets no adapter, login is started and the
        // init screen finishes.
        InitActivity again = launch();
        assertStarted(started(), LoginActivity.class);
        assertNull(((ViewPager) again.findViewById(R.id.view_pager)).getAdapter());
        assertTrue(again.isFinishing());
    }

    @Test
    public void tokenCheckAtStartRoutesByTheAccountsState() {
        // Each row holds is_cert, check, step, the expected screen, then key/value pairs of the
        // exact extras. For example, "1","1","0" must open TariffSettingActivity with
        // isFirstExamine, isFromInit and sex "2". Because assertStarted compares whole maps, a
        // missing or extra extra fails the row.
        Object[][] cases = {
                {"1", "0", "3", BindAlipayActivity.class, "isPassExamine", "1", "isFromInit", true},
                {"2", "1", "3", ExamineResultActivity.class, "isFromInit", true, "type", 1},
                {"1", "1", "0", TariffSettingActivity.class, "isFirstExamine", true, "isFromInit", true, "sex", "2"},
                {"1", "1", "1", GoodTypeActivity.class, "isFirstExamine", true, "isFromInit", true},
                {"1", "1", "2", CompileInformationActivity.class, "isFirstExamine", true, "isFromInit", true},
                {"1", "1", "3", MainActivity.class},
                {"0", "1", "0", ExamineActivity.class, "isBind", true, "isFromInit", true, "isNeedDialog", true},
                {"0", "0", "0", ExamineActivity.class, "isNeedDialog", true},
        };
        for (Object[] c : cases) {
            state((String) c[0], (String) c[1], (String) c[2]);
            assertStarted(startWithToken(TOKEN), (Class<?>) c[3], Arrays.copyOfRange(c, 4, c.length));
            // Every successful route keeps the saved token.
            assertEquals(TOKEN, FileUtils.getShareString("token"));
        }
    }

    @Test
    public void tokenCheckSendsAStaleOrNonConsultantTokenToLogin() {
        // A token the backend does not know sends the start to login with the expired-login
        // message.
        assertStarted(startWithToken("stale-token"), LoginActivity.class);
        toast("登录已失效,请重新登录");

        // The account's type is set to "1"; its valid token then still goes to login and is
        // removed from preferences.
        seeded().addProperty("type", "1");
        assertStarted(startWithToken(TOKEN), LoginActivity.class);
        assertNull(FileUtils.getShareString("token"));
    }

    @Test
    public void tokenCheckWithoutNetworkGoesOnToLoginAndKeepsTheToken() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the token check skip the backend. It shows the no-connection
        // message and keeps the token, so a later start can retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertStarted(startWithToken(TOKEN), LoginActivity.class);
        toast("网络不能连接");
        assertEquals(TOKEN, FileUtils.getShareString("token"));
    }

    @Test
    public void passwordLoginSavesTheSessionAndOpensHome() {
        JsonObject account = seeded();
        // These seeded values must come back as preferences: sns_id and local_id as longs 15 and
        // 7, and the timing key as the single entry of the schedule date set.
        account.addProperty("sns_id", "15");
        account.addProperty("local_id", "7");
        JsonObject timing = new JsonObject();
        timing.addProperty("a1-9", "1");
        account.add("timing", timing);
        LoginActivity login = passGuide(launch());
        submit(login, MOBILE, PASSWORD);
        toast("登录成功");
        assertStarted(started(), MainActivity.class);
        assertTrue(login.isFinishing());

        // The login stored a fresh token on the account, and that new token is what must be saved.
        String token = seeded().get("token").getAsString();
        assertNotEquals(TOKEN, token);
        assertEquals(token, FileUtils.getShareString("token"));
        assertTrue(FileUtils.getShareBoolean("isLogin"));
        assertEquals("王倾听", FileUtils.getShareString("realname"));
        assertEquals(MOBILE, FileUtils.getShareString("username"));
        assertEquals(MOBILE, FileUtils.getShareString("jpush_tag"));
        assertEquals("1", FileUtils.getShareString("channel"));
        assertEquals(15, FileUtils.getShareLong("sns_id"));
        assertEquals(7, FileUtils.getShareLong("local_id"));
        assertEquals(Collections.singleton("a1-9"), login.getSharedPreferences("schedule", 0).getStringSet("dateSet", null));
    }

    @Test
    public void passwordLoginRoutesByTheAccountsState() {
        // Same columns as the token-check table. Here the extras carry isFromLogin instead of
        // isFromInit, and Alipay binding gets only isPassExamine. The all-qualified home case is
        // covered by the previous test.
        Object[][] cases = {
                {"0", "1", "3", ExamineActivity.class, "isFromRegister", true, "isNeedDialog", true},
                {"1", "0", "3", BindAlipayActivity.class, "isPassExamine", "1"},
                {"2", "1", "3", ExamineResultActivity.class, "type", 1, "isFromLogin", true},
                {"1", "1", "0", TariffSettingActivity.class, "isFirstExamine", true, "isFromLogin", true},
                {"1", "1", "1", GoodTypeActivity.class, "isFirstExamine", true, "isFromLogin", true},
                {"1", "1", "2", CompileInformationActivity.class, "isFirstExamine", true, "isFromLogin", true},
        };
        // One login screen serves every row, since none of these routes finishes it.
        LoginActivity login = passGuide(launch());
        for (Object[] c : cases) {
            state((String) c[0], (String) c[1], (String) c[2]);
            submit(login, MOBILE, PASSWORD);
            assertStarted(started(), (Class<?>) c[3], Arrays.copyOfRange(c, 4, c.length));
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void passwordLoginMistakesShowTheirMessages() {
        LoginActivity login = passGuide(launch());
        // Three failures in order: empty password, wrong password, then an unregistered number.
        // Each shows its own message, stores no token, leaves the backend's token unchanged and
        // opens nothing.
        submit(login, MOBILE, "");
        toast("密码非空");
        submit(login, MOBILE, "wrong2024");
        toast("密码错误");
        submit(login, "13900000009", PASSWORD);
        toast("该账户未注册");
        assertNull(FileUtils.getShareString("token"));
        assertEquals(TOKEN, seeded().get("token").getAsString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() {
        DynamicLoginActivity sms = smsLogin();
        View getCode = sms.findViewById(R.id.tv_registerGetCode);
        // The get-code button stays disabled until a number is typed, and is disabled again while
        // the countdown runs.
        assertFalse(getCode.isEnabled());
        type(sms, R.id.et_register_number, MOBILE);
        assertTrue(getCode.isEnabled());
        click(sms, R.id.tv_registerGetCode);
        toast("验证码发送成功");
        // Shortly after sending, the countdown must show 59 seconds left.
        waitUntil(() -> "59S".equals(text(sms, R.id.tv_registerGetCode)));
        assertFalse(getCode.isEnabled());

        // AccountApi.smsCode reads the code the backend issued for this number.
        type(sms, R.id.et_register_code, AccountApi.smsCode(backend, MOBILE));
        click(sms, R.id.commitButton);
        toast("登录成功");
        assertStarted(started(), MainActivity.class);
        assertTrue(sms.isFinishing());
        assertEquals(seeded().get("token").getAsString(), FileUtils.getShareString("token"));
        assertEquals(MOBILE, FileUtils.getShareString("username"));
    }

    @Test
    public void smsLoginMistakesShowTheirMessages() {
        DynamicLoginActivity sms = smsLogin();
        type(sms, R.id.et_register_number, "13900000009");
        click(sms, R.id.tv_registerGetCode);
        toast("该账户未注册");
        // An unregistered number must not get a code issued at all.
        assertNull(AccountApi.smsCode(backend, "13900000009"));

        type(sms, R.id.et_register_number, MOBILE);
        // With no code the commit shows the empty-code message. With a code nobody issued it shows
        // the wrong-code message, and the screen stays open.
        click(sms, R.id.commitButton);
        toast("验证码不能为空");
        type(sms, R.id.et_register_code, "123456");
        click(sms, R.id.commitButton);
        toast("验证码错误");
        assertNull(FileUtils.getShareString("token"));
        assertFalse(sms.isFinishing());
    }

    @Test
    public void registerANewNumberThenItStartsNotYetQualified() {
        LoginActivity login = passGuide(launch());
        click(login, R.id.tv_register);
        Intent toRegister = started();
        // The register screen is built from the captured intent so that its result can be fed back
        // to login below.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // The contract screen opens from registration and closes with its back image.
        click(register, R.id.ll_contract);
        RegisterContractActivity contract = next(RegisterContractActivity.class);
        click(contract, R.id.backImage);
        assertTrue(contract.isFinishing());

        type(register, R.id.et_register_number, NEW_MOBILE);
        assertTrue(register.findViewById(R.id.iv_registerGetCode).isEnabled());
        click(register, R.id.iv_registerGetCode);
        toast("验证码发送成功");
        type(register, R.id.et_register_code, AccountApi.smsCode(backend, NEW_MOBILE));
        type(register, R.id.et_register_password, "abcd1234");
        type(register, R.id.et_again_password, "abcd1234");
        click(register, R.id.commitButton);
        toast("注册成功");
        assertStarted(started(), ExamineActivity.class, "isFromRegister", true);
        assertTrue(register.isFinishing());
        JsonObject account = backend.find("accounts", "mobile", NEW_MOBILE);
        assertEquals("abcd1234", account.get("password").getAsString());
        assertEquals(account.get("token").getAsString(), FileUtils.getShareString("token"));
        assertEquals(NEW_MOBILE, FileUtils.getShareString("username"));
        // Delivering the register screen's result to login must make login finish.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());

        // The token saved by registration routes the next launch to ExamineActivity with only
        // isNeedDialog, the same extras as the all-zero row of the token table.
        launch();
        assertStarted(started(), ExamineActivity.class, "isNeedDialog", true);
    }

    @Test
    public void registerMistakesShowTheirMessagesAndMakeNoAccount() {
        LoginActivity login = passGuide(launch());
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_register_number, MOBILE);
        click(register, R.id.iv_registerGetCode);
        // An already registered number gets the duplicate message and no code.
        toast("该手机号已注册");
        assertNull(AccountApi.smsCode(backend, MOBILE));

        type(register, R.id.et_register_number, NEW_MOBILE);
        click(register, R.id.iv_registerGetCode);
        toast("验证码发送成功");
        String code = AccountApi.smsCode(backend, NEW_MOBILE);
        type(register, R.id.et_register_code, code);
        // A seven-character password fails the 8-16 format check before the passwords are
        // compared.
        type(register, R.id.et_register_password, "abc1234");
        type(register, R.id.et_again_password, "abc1234");
        click(register, R.id.commitButton);
        toast("密码格式不正确，请输入8-16位数字或字母");
        type(register, R.id.et_register_password, "abcd1234");
        click(register, R.id.commitButton);
        toast("两次输入的密码不一致");
        type(register, R.id.et_again_password, "abcd1234");
        // Adding one modulo 1000000 and zero-padding always gives a different six-digit code:
        // "012345" becomes "012346" and "999999" becomes "000000".
        type(register, R.id.et_register_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(register, R.id.commitButton);
        toast("验证码错误");
        // None of the failed commits created an account or closed the screen.
        assertNull(backend.find("accounts", "mobile", NEW_MOBILE));
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindAlipayAfterLoginOpensHomeAndTheNextStartReadsIt() {
        state("1", "0", "3");
        // Removing alipay makes the binding screen start from an unbound account.
        seeded().remove("alipay");
        LoginActivity login = passGuide(launch());
        submit(login, MOBILE, PASSWORD);
        BindAlipayActivity bind = bindScreen(started(), "isPassExamine", "1");
        type(bind, R.id.et_bind_alipay, "wang@example.com");
        click(bind, R.id.bindButton);
        // With only the first field filled in, the empty-confirmation message shows. A different
        // confirmation then shows the mismatch message, and nothing is saved.
        toast("确认账号不能为空");
        type(bind, R.id.et_bind_alipay_again, "wang@example.org");
        click(bind, R.id.bindButton);
        toast("两次输入的账号不一致");
        assertFalse(seeded().has("alipay"));

        // Surrounding spaces in the confirmation are accepted, and the backend stores the value
        // without them.
        type(bind, R.id.et_bind_alipay_again, " wang@example.com ");
        click(bind, R.id.bindButton);
        toast("提交成功！请耐心等待～");
        assertStarted(started(), MainActivity.class);
        assertEquals("wang@example.com", seeded().get("alipay").getAsString());
        // Login finishes after the binding completes, not at once, so the test polls.
        waitUntil(login::isFinishing);

        // With the account now bound, a fresh start goes straight home.
        launch();
        assertStarted(started(), MainActivity.class);
    }

    @Test
    public void bindAlipayWhileUnderReviewOpensTheReviewResult() {
        state("2", "0", "3");
        BindAlipayActivity bind = bindScreen(startWithToken(TOKEN), "isPassExamine", "2", "isFromInit", true);
        type(bind, R.id.et_bind_alipay, "wang@example.com");
        type(bind, R.id.et_bind_alipay_again, "wang@example.com");
        click(bind, R.id.bindButton);
        toast("提交成功！请耐心等待～");
        // Binding while under review opens the review result with isFromRegister, and the
        // account's check becomes "1".
        assertStarted(started(), ExamineResultActivity.class, "type", 1, "isFromRegister", true);
        assertTrue(bind.isFinishing());
        assertEquals("1", seeded().get("check").getAsString());
    }

    @Test
    public void bindAlipayRefusedOrUnansweredStaysForAnotherTryAndBackAsksFirst() {
        state("1", "0", "3");
        seeded().remove("alipay");
        BindAlipayActivity bind = bindScreen(startWithToken(TOKEN), "isPassExamine", "1", "isFromInit", true);
        type(bind, R.id.et_bind_alipay, "wang@example.com");
        type(bind, R.id.et_bind_alipay_again, "wang@example.com");
        // The handler returned here is put back in the finally block, so a failed assertion cannot
        // leave the stub routes in place for other tests.
        Backend.Route binding = backend.route("/v1/config/binding-alipay", null);
        try {
            // An error reply with code 105 shows its message as a toast.
            backend.route("/v1/config/binding-alipay", request -> Reply.fail(105, "该支付宝账号不可用"));
            click(bind, R.id.bindButton);
            toast("该支付宝账号不可用");
            // A 200 reply with an empty body shows nothing; the test only waits for the progress
            // dialog to close.
            backend.route("/v1/config/binding-alipay", request -> new Reply(200, "application/json", new byte[0]));
            click(bind, R.id.bindButton);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.route("/v1/config/binding-alipay", binding);
        }
        // Neither reply opened a screen, so the user can try again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A full back press (down then up) opens a confirmation dialog instead of finishing.
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(bind.isFinishing());
        // The negative button keeps the screen open and leaves the saved token in place.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(bind.isFinishing());
        assertEquals(TOKEN, FileUtils.getShareString("token"));
    }

    /**
     * Edits to the returned object change what the backend serves afterwards; state() and the
     * login tests depend on that.
     */
    private static JsonObject seeded() {
        return backend.find("accounts", "mobile", MOBILE);
    }

    /**
     * All three fields are stored as strings, matching the values the routing tables use.
     */
    private static void state(String isCert, String check, String step) {
        seeded().addProperty("is_cert", isCert);
        seeded().addProperty("check", check);
        seeded().addProperty("step", step);
    }

    /** A start after the guide was seen, with a saved token: the intent the token check starts. */
    private static Intent startWithToken(String token) {
        // The launched activity is ignored; only the intent the token check starts matters.
        FileUtils.setShareBoolean("isFirstInstall", true);
        FileUtils.setShareString("token", token);
        launch();
        return started();
    }

    private static void submit(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_login_username, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.loginButton);
    }

    private static DynamicLoginActivity smsLogin() {
        // The forgot-password link opens the SMS login screen.
        click(passGuide(launch()), R.id.tv_forgetpassword);
        return next(DynamicLoginActivity.class);
    }

    private static BindAlipayActivity bindScreen(Intent intent, Object... extras) {
        // The extras are checked before building, so a wrong route fails on the intent rather than
        // inside the activity.
        assertStarted(intent, BindAlipayActivity.class, extras);
        return Robolectric.buildActivity(BindAlipayActivity.class, intent).setup().get();
    }

    /** The next screen the app started, without opening it (those screens are other areas'). */
    private static Intent started() {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity consumes
        // each intent, so consecutive calls return consecutive starts.
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static void assertStarted(Intent intent, Class<?> type, Object... extras) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Map<String, Object> expected = new HashMap<>();
        // Extras come in key/value pairs; an odd count makes extras[i + 1] fall out of range.
        for (int i = 0; i < extras.length; i += 2) {
            expected.put((String) extras[i], extras[i + 1]);
        }
        Map<String, Object> actual = new HashMap<>();
        Bundle bundle = intent.getExtras();
        // An intent with no extras compares as an empty map, which matches a call that passes no
        // pairs.
        for (String key : bundle == null ? Collections.<String>emptySet() : bundle.keySet()) {
            actual.put(key, bundle.get(key));
        }
        // Values are compared with equals, so types must match: "type", 1 expects an int extra,
        // not the string "1".
        assertEquals(type.getSimpleName(), expected, actual);
    }
}

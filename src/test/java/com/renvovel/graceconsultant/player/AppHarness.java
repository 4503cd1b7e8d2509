package com.renvovel.graceconsultant.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.Dispatcher;

/**
 * Runs the app as Robolectric starts it (PlayApplication from the manifest, InitActivity from the launcher)
 * against the backend stand-in, and follows the screens a user passes.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves the backend stand-in and the app alike
public abstract class AppHarness {
    protected static final String MOBILE = "13800000001";
    protected static final String PASSWORD = "listen2024";
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Before
    public void resetBackend() {
        backend.reset();
    }

    /** Lets the requests still in flight answer within this test, not in the next one. */
    @After
    public void settleRequests() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dispatcher zhy = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        Dispatcher lzy = com.lzy.okhttputils.OkHttpUtils.getOkHttpClient().dispatcher();
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && zhy.runningCallsCount() == 0 && lzy.runningCallsCount() == 0);
        // a timer task that was running when its screen ended posts its last update now, within this test
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; requests and timers run on other threads meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, for countdowns and delayed posts. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen the app started last (waiting for it), as the system would. */
    protected static Activity nextActivity() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent intent = started[0];
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T next(Class<T> type) {
        Activity activity = nextActivity();
        assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    /** The app's start from the launcher. */
    protected static InitActivity launch() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    /** A first install: the three guide pages, then a tap on the last one opens the login screen. */
    protected static LoginActivity passGuide(InitActivity init) {
        ViewPager pager = init.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        click(init, R.id.view);
        return next(LoginActivity.class);
    }

    /** Starts the app, passes the guide and logs in through the login screen; returns the screen it lands on. */
    protected static Activity login(String mobile, String password) {
        LoginActivity login = passGuide(launch());
        type(login, R.id.et_login_username, mobile);
        type(login, R.id.et_login_password, password);
        click(login, R.id.loginButton);
        return nextActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with the given text. */
    protected static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

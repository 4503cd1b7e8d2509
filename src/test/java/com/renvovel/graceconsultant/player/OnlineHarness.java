package com.renvovel.graceconsultant.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.normetix.api.SipProfile;
import com.normetix.service.SipService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The consultant's phone with the SIP stack running (the SIP network's side is played through SipService's
 * start intents) and OnlineService ready to be bound and started when the app goes online.
 */
public abstract class OnlineHarness extends AppHarness {
    protected Application app;
    protected ServiceController<SipService> sip;
    protected ServiceController<OnlineService> online;
    private boolean onlineCreated;

    @Before
    public void startSipStack() {
        app = RuntimeEnvironment.getApplication();
        sip = Robolectric.buildService(SipService.class);
        online = Robolectric.buildService(OnlineService.class);
        // bindings first: a call ended in the previous test may still go online late, and binds as it does
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
                new ComponentName(app, SipService.class), sip.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OnlineService.class),
                new ComponentName(app, OnlineService.class), online.get().onBind(null));
        sip.create();
    }

    @After
    public void stopServices() {
        if (onlineCreated) {
            online.destroy();
        }
        sip.destroy();
    }

    /** Logs in through the login screen and waits for the home screen's data. */
    protected MainActivity home() {
        MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
        waitUntil(() -> !text(main, R.id.tv_name).isEmpty());
        return main;
    }

    /** Taps the status while offline and waits until online; the system then creates OnlineService, as the app asked. */
    protected void goOnline(MainActivity main) {
        ShadowToast.reset();
        click(main, R.id.changeStatus);
        toast("上线成功");
        startOnlineService();
    }

    protected void startOnlineService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !OnlineService.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        if (intent != null) {
            createOnlineService();
        }
    }

    /** OnlineService is started (and created the first time). */
    protected void createOnlineService() {
        if (!onlineCreated) {
            online.create();
        }
        onlineCreated = true;
        online.startCommand(0, 1);
    }

    protected static boolean isOnline(MainActivity main) {
        RelativeLayout status = main.findViewById(R.id.changeStatus);
        return status.getChildAt(1).getVisibility() == View.VISIBLE && status.getChildAt(0).getVisibility() != View.VISIBLE;
    }

    protected static JsonObject account() {
        return backend.find("accounts", "mobile", MOBILE);
    }

    protected static String serverStatus() {
        synchronized (backend) {
            return account().get("status").getAsString();
        }
    }

    /** The SIP account row's column, or null when the app has no SIP account. */
    protected String sipAccount(String column) {
        try (Cursor c = app.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /** The next screen the app started, without opening it. */
    protected Intent started(Class<?> type) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Taps the shown view with this text under the root. */
    protected static boolean clickText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

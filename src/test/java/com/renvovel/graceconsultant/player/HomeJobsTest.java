/*
 * Drives the home screen against the backend's JSON state: its counters and entry points, the
 * rules for going online (network, review state, a first-time guide on some brands), the online
 * service's heartbeat and schedule, and the ways a session ends. Each test seeds the backend or
 * shared preferences, acts through taps, broadcasts or by creating the online service, and then
 * checks the server status, the saved status, the SIP account and notification 50. tenOClock moves
 * the default time zone so that schedule keys can be built for the current hour, and restoreZone
 * puts the zone back after each test. Backend routes swapped for counting wrappers are restored in
 * finally blocks.
 */
package com.renvovel.graceconsultant.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvovel.graceconsultant.player.consultant.ConsultantActivity;
import com.renvovel.graceconsultant.player.consultant.EarlyWarningActivity;
import com.renvovel.graceconsultant.player.consultant.IMListActivity;
import com.renvovel.graceconsultant.player.dialog.CustomViewpagerDialog;
import com.renvovel.graceconsultant.player.evaluation.EvaluationActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.income.IncomeActivity;
import com.renvovel.graceconsultant.player.live.LiveRoomActivtiy;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.msg.MsgActivity;
import com.renvovel.graceconsultant.player.schedule.MyScheduleActivity;
import com.renvovel.graceconsultant.player.setting.SettingActivity;
import com.renvovel.graceconsultant.player.setting.UserSettingActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.SPutil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Reply;
import cn.jpush.android.api.JPushInterface;

/** Jobs 8-11: the home dashboard, going online and offline, keeping online, the end of a session. */
public class HomeJobsTest extends OnlineHarness {
    /**
     * Read when the test instance is created, before tenOClock can move the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** A phone of a brand the app shows the first-online guide on. */
    public static class HuaweiPhone extends PlayApplication {
        @Override
        public void onCreate() {
            // The manufacturer is set before super.onCreate so the app's own start already sees
            // it. The class comes into use through @Config(application = HuaweiPhone.class).
            ShadowBuild.setManufacturer("HUAWEI");
            super.onCreate();
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds items from flat triples of mobile, value and age in days. created_at is now in
     * seconds minus age times 86400, so age 0 is the present moment and age 8 is eight days back.
     * An argument count that is not a multiple of three fails with an index error.
     */
    private static JsonArray items(String field, Object... mobileValueAge) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < mobileValueAge.length; i += 3) {
            JsonObject item = new JsonObject();
            item.addProperty("mobile", (String) mobileValueAge[i]);
            item.addProperty(field, (Number) mobileValueAge[i + 1]);
            item.addProperty("created_at", System.currentTimeMillis() / 1000 - (Integer) mobileValueAge[i + 2] * 86400);
            items.add(item);
        }
        return items;
    }

    @Test
    public void homeShowsTheCountersFromTheServerAndOpensEachArea() {
        // Expected numbers follow from the seeded data. Records for this mobile are one today and
        // one eight days old, giving 1 today and 2 in all, while the other mobile's record counts
        // for neither. Trades give 120 today, income 120+300 = 420 without the -200, and a balance
        // of 120+300-200 = 220.
        backend.state.add("records", items("record_id", MOBILE, 1, 0, MOBILE, 2, 8, "13800000002", 3, 0));
        backend.state.add("trades", items("amount", MOBILE, 120, 0, MOBILE, 300, 3, MOBILE, -200, 1));
        // One notice with status 0 lights the red dot on the message entry.
        backend.state.add("notices", items("status", MOBILE, 0, 0));
        MainActivity main = home();
        assertEquals("王老师", text(main, R.id.tv_name));
        assertEquals("1", text(main, R.id.tv_today_consultantcount));
        assertEquals("2", text(main, R.id.tv_consultantcount));
        assertEquals("120.00", text(main, R.id.tv_today_income));
        assertEquals("420.00", text(main, R.id.tv_income));
        assertEquals("220.00", text(main, R.id.tv_money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_main_msg_red).getVisibility());

        // entries and screens are parallel arrays: a tap on entries[i] must start screens[i]. Only
        // the settings screen is checked for its level extra of 3.
        int[] entries = {R.id.home_information, R.id.iv_avatar, R.id.home_consultantcount, R.id.income, R.id.home_im,
                R.id.home_live, R.id.home_evaluation, R.id.home_schedule, R.id.home_setting};
        Class<?>[] screens = {MsgActivity.class, UserSettingActivity.class, ConsultantActivity.class, IncomeActivity.class,
                IMListActivity.class, LiveRoomActivtiy.class, EvaluationActivity.class, MyScheduleActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            Intent intent = started(screens[i]);
            if (screens[i] == SettingActivity.class) {
                assertEquals(3, intent.getIntExtra("level", 0));
            }
        }
    }

    @Test
    public void homeWithoutNicknameMasksTheMobileAndPromptsForAPendingWarning() {
        // With an empty nickname, the name view shows the mobile with its middle four digits
        // masked and its first three and last four kept.
        account().addProperty("nickname", "");
        JsonObject client = backend.find("clients", "user_id", "2002");
        // A pending warning (1) set by this consultant makes home open a prompt. The prompt's
        // button, found by its text, opens the warning screen for that client.
        client.addProperty("warning", "1");
        client.addProperty("warning_by", MOBILE);
        MainActivity main = home();
        assertEquals("138****0001", text(main, R.id.tv_name));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(clickText(prompt.getWindow().getDecorView(), "前去处理"));
        assertEquals("2002", started(EarlyWarningActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void goesOnlineAndOfflineTwice() {
        MainActivity main = home();
        // Two full rounds show that the cycle repeats. Each online state is checked on the server,
        // in shared preferences, in the SIP account, in notification 50, and by the absence of the
        // guide dialog.
        for (int i = 0; i < 2; i++) {
            goOnline(main);
            assertTrue(isOnline(main));
            assertEquals("1", serverStatus());
            assertEquals(1, FileUtils.getShareInt("status"));
            assertEquals("<sip:8001@sip.stand-in>", sipAccount("acc_id"));
            assertEquals("等待倾听中", shadowOf(shadowOf(notifications()).getNotification(50)).getContentText());
            assertFalse(ShadowDialog.getLatestDialog() instanceof CustomViewpagerDialog);
            if (i == 0) {
                // The heartbeat is awaited only on the first pass; it stays on the account after
                // that.
                waitUntil(() -> account().has("heartbeat")); // the first pass of OnlineService beats at once
            }

            click(main, R.id.changeStatus);
            waitUntil(() -> !isOnline(main));
            assertEquals("0", serverStatus());
            assertEquals(0, FileUtils.getShareInt("status"));
            assertNull(sipAccount("acc_id"));
            assertNull(shadowOf(notifications()).getNotification(50));
            // Going offline makes the online service stop itself.
            assertTrue(shadowOf(online.get()).isStoppedBySelf());
        }
    }

    @Test
    @Config(application = HuaweiPhone.class)
    public void firstGoingOnlineOnTheNamedBrandsShowsTheGuideOnce() {
        MainActivity main = home();
        click(main, R.id.changeStatus);
        // On this brand the first tap opens the guide instead of going online. No SIP account
        // exists yet, and IS_FIRST_ONLINE is already cleared, so the guide will not come back.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof CustomViewpagerDialog);
        assertNull(sipAccount("acc_id"));
        assertFalse(SPutil.getBoolean_true(app, "IS_FIRST_ONLINE"));
        ((ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(2, false);
        assertTrue(clickText(guide.getWindow().getDecorView(), "我知道了"));
        toast("上线成功");
        assertEquals("1", serverStatus());
        // The test starts the online service itself once the status on the server is 1.
        startOnlineService();

        click(main, R.id.changeStatus);
        waitUntil(() -> !isOnline(main));
        goOnline(main);
        // The latest guide dialog among all those shown is still the first one, so going online
        // the second time showed no new guide.
        assertEquals(guide, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomViewpagerDialog).reduce((a, b) -> b).get());
    }

    @Test
    public void goingOnlineNeedsWifiOr4GAndAPassedReview() {
        MainActivity main = home();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tap is refused with a toast and nothing goes online. The
        // saved network is restored for the next step.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, R.id.changeStatus);
        toast("只有在wifi或4G状态下才能上线哦!");
        assertNull(sipAccount("acc_id"));
        assertFalse(isOnline(main));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // is_cert 2 on the server plus the refresh broadcast make home reload the account. The
        // next tap then shows a dialog with btn_to_examine while the status stays 0, and that
        // button opens the review result with type 1 and level 3.
        account().addProperty("is_cert", "2"); // a certificate upgrade is under review
        app.sendBroadcast(new Intent("com.gracepay.action.refresh_main"));
        click(main, R.id.changeStatus);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_examine) != null);
        assertFalse(isOnline(main));
        assertEquals("0", serverStatus());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_examine).performClick();
        Intent result = started(ExamineResultActivity.class);
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals(3, result.getIntExtra("level", 0));
    }

    @Test
    public void heartbeatRefusedByTheServerTakesTheConsultantOffline() {
        MainActivity main = home();
        click(main, R.id.changeStatus);
        toast("上线成功");
        // The server drops the status to 0 after the consultant went online. The next pass of the
        // online service sees this and takes the app offline, clearing the saved status,
        // notification 50 and the SIP account.
        account().addProperty("status", "0"); // the server has dropped the consultant meanwhile
        startOnlineService();
        waitUntil(() -> !isOnline(main));
        assertEquals(0, FileUtils.getShareInt("status"));
        assertNull(shadowOf(notifications()).getNotification(50));
        assertNull(sipAccount("acc_id"));
    }

    @Test
    public void openedAgainFromTheNotificationWithNoScheduleSavedTheHomeScreenStaysOnlineAndGoesOffline() {
        MainActivity main = home();
        // With the schedule preferences empty, the notification's content intent reopens home as a
        // new activity. That activity must show online, and going offline from it stops
        // OnlineService.
        app.getSharedPreferences("schedule", Context.MODE_PRIVATE).edit().clear().commit(); // as after registering on this phone
        click(main, R.id.changeStatus);
        toast("上线成功");
        // The PendingIntent's saved intent is what a tap on the notification would start.
        Intent tapped = shadowOf(shadowOf(notifications()).getNotification(50).contentIntent).getSavedIntent();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        startOnlineService();
        waitUntil(() -> account().has("heartbeat") && isOnline(again));
        click(again, R.id.changeStatus);
        waitUntil(() -> !isOnline(again));
        assertEquals("0", serverStatus());
        assertEquals(OnlineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void receiveReplyWithoutAMessageListChangesNothing() {
        // Counts requests to the receive route, which answers with an empty object. Two are
        // expected: one from the login and one from the push with code 10002. The wait also
        // requires the AsyncTask pool to be idle, and the later clock advance runs any delayed
        // post, so a change to the chat dot would have shown by the check.
        AtomicInteger asked = new AtomicInteger();
        Backend.Route receive = backend.route("/v2/usercenter/receive", null);
        backend.route("/v2/usercenter/receive", request -> {
            asked.incrementAndGet();
            return Reply.ok(new JsonObject()); // nothing new, and no list
        });
        try {
            MainActivity main = home(); // the login pulls the unread messages
            Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
            push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"code\":\"10002\"}");
            app.sendBroadcast(push);
            waitUntil(() -> asked.get() == 2 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            advance(100);
            assertEquals(View.GONE, main.findViewById(R.id.iv_im_main).getVisibility());
        } finally {
            backend.route("/v2/usercenter/receive", receive);
        }
    }

    /** Moves the clock's zone so that it is now 10:00 (and some seconds); returns the schedule key of the hour h. */
    private static String tenOClock(int hour) {
        // The offset is 10 h + 2 s minus the current UTC time of day, so local time becomes
        // 10:00:02. For example, at 03:00 UTC the offset is 36000000+2000-10800000 = 25202000 ms,
        // or 7:00:02, which gives 10:00:02. The offset may be negative.
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) (10 * 3600000L + 2000 - now % 86400000L), "test"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Days map Monday to 0 through Saturday to 5, since Calendar.MONDAY is 2, and Sunday to 6;
        // for example, a Wednesday at hour 10 gives "a2-10".
        return "a" + (day == Calendar.SUNDAY ? 6 : day - 2) + "-" + hour;
    }

    private void schedule(String... keys) {
        // commit writes synchronously, so the keys are saved before the online service is created.
        app.getSharedPreferences("schedule", Context.MODE_PRIVATE).edit().putStringSet("dateSet", new HashSet<>(Arrays.asList(keys))).commit();
    }

    @Test
    public void scheduledHourTakesTheConsultantOnline() {
        MainActivity main = home();
        schedule(tenOClock(10));
        // Hour 10 is in the schedule, so the newly created service takes the consultant online by
        // itself.
        createOnlineService(); // the system restarts the sticky service
        waitUntil(() -> isOnline(main));
        assertEquals("1", serverStatus());
        assertEquals(1, FileUtils.getShareInt("status"));
        assertEquals("<sip:8001@sip.stand-in>", sipAccount("acc_id"));
    }

    @Test
    public void endOfTheScheduledBlockTakesTheConsultantOffline() {
        MainActivity main = home();
        // Only hours 8 and 9 are scheduled, so at 10:00 the block has ended, and going online is
        // followed by going offline again.
        schedule(tenOClock(8), tenOClock(9));
        goOnline(main);
        waitUntil(() -> !isOnline(main));
        assertEquals("0", serverStatus());
        assertNull(shadowOf(notifications()).getNotification(50));
        assertNull(sipAccount("acc_id"));
    }

    @Test
    public void logoutInTheSettingsEndsTheSession() {
        MainActivity main = home();
        goOnline(main);
        click(main, R.id.home_setting);
        Activity settings = next(SettingActivity.class);
        click(settings, R.id.btn_logout);
        // Confirming the logout leads to the login screen and ends the session: the server status
        // returns to 0, and the saved status, token, SIP account and notification are all cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        next(LoginActivity.class);
        waitUntil(main::isFinishing);
        waitUntil(() -> "0".equals(serverStatus()));
        assertEquals(0, FileUtils.getShareInt("status"));
        assertNull(FileUtils.getShareString("token"));
        assertNull(sipAccount("acc_id"));
        assertNull(shadowOf(notifications()).getNotification(50));
    }

    @Test
    public void requestRefusedWithHttp401LeadsToTheLoginScreen() {
        MainActivity main = home();
        // The server's token no longer matches the app's, so the tap's request is refused. The app
        // shows the toast and opens the login screen without going online.
        account().addProperty("token", "token-of-another-phone");
        click(main, R.id.changeStatus);
        toast("此账号在其他手机上登录过,请重新登录!");
        next(LoginActivity.class);
        assertFalse(isOnline(main));
    }

    @Test
    public void oldInstallWithoutChatIdsIsLoggedOut() {
        // Preferences are seeded as an older install that is already logged in, with an online
        // status on the server. Launching reaches home, which shows the toast and logs out: the
        // token is cleared and the server status returns to 0.
        FileUtils.setShareBoolean("isFirstInstall", true);
        FileUtils.setShareString("token", "seed-token-13800000001");
        FileUtils.setShareString("jpush_tag", MOBILE);
        account().addProperty("status", "1");
        launch();
        next(MainActivity.class);
        waitUntil(() -> ShadowToast.showedToast("需要退出完成聊天功能初始化"));
        next(LoginActivity.class);
        assertNull(FileUtils.getShareString("token"));
        waitUntil(() -> "0".equals(serverStatus()));
    }
}

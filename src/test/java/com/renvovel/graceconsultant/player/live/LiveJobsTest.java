/*
 * Drives the live-lecture screens of a Robolectric app against the in-process backend of
 * OnlineHarness, with the tests acting as the camera, crop app, album, viewers, network and share
 * targets. Each screen the app starts is picked up from its start intent by open, built with an
 * ActivityController and kept in opened, so the @After method can take every one through pause,
 * stop and destroy; the @Before method shifts the default time zone so the clock sits inside a day
 * and a month, and the @After method restores it. liveRoom logs in once and reuses the home screen
 * in main, and startLive and publishNotice chain liveRoom, the rules dialog, the cover flow and
 * the form into one call. The picker helpers turn WheelView items with raw touch events sized from
 * the wheel's item height.
 */
package com.renvovel.graceconsultant.player.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovel.graceconsultant.player.MainActivity;
import com.renvovel.graceconsultant.player.OnlineHarness;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.schedule.MyScheduleActivity;
import com.renvovel.graceconsultant.player.timepicker.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Reply;
import cn.jpush.im.android.api.JMessageClient;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Jobs 39-46: the live room, covers, starting, notices, sharing, broadcasting, ending, the schedule. */
public class LiveJobsTest extends OnlineHarness {
    /**
     * Controllers of every screen opened in the test, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Home screen reached by the first liveRoom call and reused after it; a test may set it
     * beforehand, as the online test does with its own home screen.
     */
    private Activity main;
    private final TimeZone zone = TimeZone.getDefault();

    /** The phone's zone makes its clock read 6:00-20:59 on a day that isn't the month's last, so tomorrow and the
     *  next hours stay in this month, as the app's pickers need. */
    @Before
    public void clockWithinTheMonth() {
        // Offsets run 0, +1, -1, +2, -2, +3 and so on: from 0 the else branch gives 1 - 0 = 1,
        // from 1 the first branch gives -1, from -1 the else branch gives 2.
        for (int hours = 0; ; hours = hours > 0 ? -hours : 1 - hours) {
            // For example an offset of -2 formats as "GMT-02:00".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // Hours 6 to 20 leave room for the next hours and for a time half an hour ahead on the
            // same day; a day before the month's last keeps tomorrow in this month.
            if (hour >= 6 && hour <= 20 && now.get(Calendar.DAY_OF_MONTH) < now.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return;
            }
        }
    }

    @After
    public void closeScreens() {
        TimeZone.setDefault(zone);
        // as the system would: the screens end (the live screen's timer and ping stop with it)
        for (ActivityController<?> c : opened) {
            // Destroying each screen stops its timers and pings, which would otherwise go on into
            // the next test.
            c.pause().stop().destroy();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextIntent() {
        Intent[] started = new Intent[1];
        // The one-slot array carries the intent out of the lambda; getNextStartedActivity hands
        // each started intent out once, so a later call sees only newer starts.
        waitUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen the app started, kept to be closed after the test. */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = nextIntent();
        // Fails early when the app started some other screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through creation to a resumed, visible state, with the app's own
        // intent and extras.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private LiveRoomActivtiy liveRoom() {
        // Only the first call logs in; later calls open the live room again from the same home
        // screen.
        if (main == null) {
            main = login(MOBILE, PASSWORD);
        }
        click(main, R.id.home_live);
        return open(LiveRoomActivtiy.class);
    }

    private static void agreeRulesIfAsked() {
        Dialog rules = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds the agree button is the rules dialog; once the rules
        // are accepted the room no longer asks, so this does nothing.
        if (rules != null && rules.isShowing() && rules.findViewById(R.id.tv_dialog_live_agreee) != null) {
            clickIn(rules, R.id.tv_dialog_live_agreee);
        }
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test reads the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the camera or crop app: a picture of the size written to the file the intent names. */
    private static void writePicture(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank w by h picture, JPEG at quality 90, stands where the other app would write
            // its file.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static File output(Intent intent) {
        // The app names the file it wants filled in the EXTRA_OUTPUT Uri; its path is used as a
        // local file.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Picks the cover: the camera (or an album picture), then the crop app's 16:9 cut. */
    private static void cover(Activity room, int coverButton, boolean camera) throws Exception {
        click(room, coverButton);
        // The chooser dialog offers the camera or the local album.
        clickIn(ShadowDialog.getLatestDialog(), camera ? R.id.camera : R.id.local);
        Intent pick = nextIntent();
        Intent result = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            // The camera answers with no data: the app reads the file it named, here 1600 by 1200.
            writePicture(output(pick), 1600, 1200);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File photo = new File(app().getCacheDir(), "album.jpg");
            writePicture(photo, 1200, 900);
            // The album answers with the picture's Uri as the result data.
            result = new Intent().setData(Uri.fromFile(photo));
        }
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, result);
        Intent crop = nextIntent();
        // Either source leads to the crop app, asked for a 16:9 cut.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        assertEquals(9, crop.getIntExtra("aspectY", 0));
        // The cut is written at the output size the app asked for, 800 by 450 as the cover test
        // shows.
        writePicture(output(crop), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private LiveActivity startLive(String title, String intro, int shareIcon) throws Exception {
        // With storage mounted the camera opens; without it the app refuses, as the cover test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        agreeRulesIfAsked();
        cover(room, R.id.iv_lr_l_cover, true);
        type(room, R.id.eet_lr_l_title, title);
        type(room, R.id.ceet_lr_l_intro, intro);
        // Zero picks no share platform.
        if (shareIcon != 0) {
            click(room, shareIcon);
        }
        click(room, R.id.btn_lr_l_start);
        return open(LiveActivity.class);
    }

    private static JsonObject lastLive() {
        // The record just added is the last in the backend's list of lives.
        return backend.list("lives").get(backend.list("lives").size() - 1).getAsJsonObject();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, made the active one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name is set to match the type number, so both read the same kind of network.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The camera's preview surface comes up: the recorder prepares and pushes, the clock starts. */
    private static void surfaceReady(LiveActivity live) {
        SurfaceView surface = live.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each callback the live screen registered gets the preview surface's creation and then
        // its size, 720 by 1280.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }
        // The clock leaving 00:00:00 shows that the push has started.
        waitUntil(() -> !"00:00:00".equals(text(live, R.id.countdownText)));
    }

    private static List<String> chatLines(LiveActivity live) {
        ListView list = live.findViewById(R.id.listView);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh by the adapter and only its message text is kept.
            lines.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_list_live_msg)).getText().toString());
        }
        return lines;
    }

    private static boolean broadcastSent(String action) {
        // Looks through every broadcast the app sent during the test, not only the last one.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole page the URL serves as UTF-8 text.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> extras(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Arguments go key, value, key, value; an odd count would make pairs[i + 1] run off the
        // end.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    // ---- the date and time pickers ----

    private static View picker(Activity room) {
        ViewGroup content = room.findViewById(android.R.id.content);
        // The picker is the last view added to the screen's content frame, on top of the form.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** A finger turns the wheel to the item (drag, release). */
    private static void turn(Activity room, int wheelId, int item) {
        WheelView wheel = picker(room).findViewById(wheelId);
        // One item's height is taken as 16 sp in pixels times 2.2; at a scale of 1 that is 35.2
        // px.
        float step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 2.2f;
        // Dragging up moves to later items: from item 3 to item 5 at 35.2 px the finger goes from
        // 1000 to 1000 - 2 * 35.2 = 929.6.
        float to = 1000 - (item - wheel.getCurrentItem()) * step;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
        // The 500 ms let the wheel settle on the item before the next step.
        advance(500);
    }

    private static void submit(Activity room) {
        picker(room).findViewById(R.id.btnSubmit).performClick();
        // The 1000 ms let the picker close before the next click.
        advance(1000);
    }

    /** Chooses the day of the notice (in this month: the wheels check each turn on its own). */
    private static void noticeDay(Activity room, Calendar when) {
        click(room, R.id.tv_lr_n_time_date);
        // The day wheel lists the month's days from 1, so the item is the day minus one; when the
        // notice falls on today the wheel already stands there and is left alone.
        if (when.get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            turn(room, R.id.day, when.get(Calendar.DAY_OF_MONTH) - 1);
        }
        submit(room);
    }

    /** Chooses the day and then the time of the notice. */
    private static void noticeTime(Activity room, Calendar when) {
        noticeDay(room, when);
        click(room, R.id.tv_lr_n_time_time);
        // The hour wheel's items are hours 0 to 23, turned only when the hour differs from now;
        // the minute wheel is always turned.
        if (when.get(Calendar.HOUR_OF_DAY) != Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            turn(room, R.id.hour, when.get(Calendar.HOUR_OF_DAY));
        }
        turn(room, R.id.min, when.get(Calendar.MINUTE));
        submit(room);
    }

    private LiveRoomActivtiy publishNotice(String title, Calendar when, int shareIcon) throws Exception {
        // Storage must be mounted for the cover flow, as in startLive.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        agreeRulesIfAsked();
        click(room, R.id.tv_lr_publish);
        // The notice cover comes from the album, the live cover in startLive from the camera.
        cover(room, R.id.iv_lr_n_cover, false);
        noticeTime(room, when);
        type(room, R.id.et_lr_n_title, title);
        type(room, R.id.ceet_lr_n_intro, "周末一起聊聊睡眠");
        if (shareIcon != 0) {
            click(room, shareIcon);
        }
        click(room, R.id.btn_lr_n_publish);
        return room;
    }

    // ---- the jobs ----

    @Test
    public void liveRoomAsksForTheRulesUntilAccepted() throws Exception {
        LiveRoomActivtiy room = liveRoom();
        // The go-live tab is the one chosen when the room opens.
        assertTrue(room.findViewById(R.id.tv_lr_golive).isSelected());
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // The rules come as a web page in the dialog; the page at the loaded URL is fetched to
        // check its text.
        String page = shadowOf((WebView) rules.findViewById(R.id.wb_live)).getLastLoadedUrl();
        assertTrue(fetch(page).contains("直播规则"));
        clickIn(rules, R.id.tv_dialog_live_disagreee);
        // Refusing the rules closes the room.
        assertTrue(room.isFinishing());

        room = liveRoom();
        // The rules were refused, so the reopened room asks again.
        rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        clickIn(rules, R.id.tv_dialog_live_agreee);
        assertFalse(rules.isShowing());
        click(room, R.id.tv_lr_publish);
        // Switching to the notice tab shows the notice form with its publish button.
        assertTrue(room.findViewById(R.id.tv_lr_publish).isSelected());
        assertFalse(room.findViewById(R.id.tv_lr_golive).isSelected());
        assertNotNull(room.findViewById(R.id.btn_lr_n_publish));
        click(room, R.id.backImage);
        assertTrue(room.isFinishing());

        // Once the rules are accepted, reopening the room shows no further dialog: the count of
        // shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        room = liveRoom();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNotNull(room.findViewById(R.id.btn_lr_l_start));
    }

    @Test
    public void coverIsTakenOrPickedThenCroppedToSixteenByNine() throws Exception {
        LiveRoomActivtiy room = liveRoom();
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_live_agreee);
        type(room, R.id.eet_lr_l_title, "情绪管理入门课");
        // A title alone isn't enough: the cover is checked first.
        click(room, R.id.btn_lr_l_start);
        toast("课堂封面不能为空");
        // With storage removed the camera choice is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(room, R.id.iv_lr_l_cover);
        clickIn(ShadowDialog.getLatestDialog(), R.id.camera);
        toast("请插入存储卡");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cover(room, R.id.iv_lr_l_cover, true);
        Bitmap shown = ((BitmapDrawable) ((ImageView) room.findViewById(R.id.eiv_lr_l_cover)).getDrawable()).getBitmap();
        // The shown cover is the crop's 800 by 450.
        assertEquals(800, shown.getWidth());
        assertEquals(450, shown.getHeight());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // The cropped cover is also saved under live/live.jpeg in external storage.
        BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/live/live.jpeg", size);
        assertEquals(800, size.outWidth);

        click(room, R.id.tv_lr_publish);
        cover(room, R.id.iv_lr_n_cover, false);
        // The album path reaches the notice form's cover too; the picture arrives asynchronously,
        // hence the wait.
        waitUntil(() -> ((ImageView) room.findViewById(R.id.eiv_lr_n_cover)).getDrawable() != null);
    }

    @Test
    public void liveStartsWithTitleAndIntro() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_live_agreee);
        cover(room, R.id.iv_lr_l_cover, true);
        click(room, R.id.btn_lr_l_start);
        // Empty title is refused first.
        toast("课堂标题不能为空");
        type(room, R.id.eet_lr_l_title, "情绪课");
        click(room, R.id.btn_lr_l_start);
        // A three-character title is under the 5 to 20 allowed, so nothing is sent: no live record
        // exists.
        toast("课堂标题为5～20字");
        assertEquals(0, backend.list("lives").size());

        type(room, R.id.eet_lr_l_title, "情绪管理入门课");
        type(room, R.id.ceet_lr_l_intro, "聊聊焦虑与放松");
        click(room, R.id.btn_lr_l_start);
        LiveActivity live = open(LiveActivity.class);
        // Starting the live closes the room screen.
        assertTrue(room.isFinishing());
        JsonObject saved = lastLive();
        assertEquals("情绪管理入门课", saved.get("title").getAsString());
        assertEquals("聊聊焦虑与放松", saved.get("intro").getAsString());
        assertEquals("live", saved.get("status").getAsString());
        // The cover was uploaded: the backend holds a non-empty file under the banner name.
        assertTrue(backend.files.get(saved.get("banner").getAsString()).length > 0);
        for (String extra : new String[]{"rtmp", "group_id", "username", "password", "live_id"}) {
            // Each connection value the live screen needs comes from the backend's record through
            // the start intent.
            assertEquals(saved.get(extra).getAsString(), live.getIntent().getStringExtra(extra));
        }
        assertTrue(broadcastSent("com.renvovel.graceconsultant.player.MESSAGE_LIVE_START"));
    }

    @Test
    public void unreadableCoverIsNotTaken() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        agreeRulesIfAsked();
        click(room, R.id.iv_lr_l_cover);
        clickIn(ShadowDialog.getLatestDialog(), R.id.camera);
        Intent pick = nextIntent();
        // The camera step succeeds as in cover.
        writePicture(output(pick), 1600, 1200);
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, null);
        // the crop app fails and leaves no picture
        Intent crop = nextIntent();
        // Deleting the crop's output plays a crop app that fails yet still answers OK.
        assertTrue(output(crop).delete());
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, null);
        type(room, R.id.eet_lr_l_title, "情绪管理入门课");
        click(room, R.id.btn_lr_l_start);
        toast("课堂封面不能为空");
        // The missing picture leaves the cover empty, so no live is created.
        assertEquals(0, backend.list("lives").size());

        // the album answers without a picture: the wait ends
        click(room, R.id.tv_lr_publish);
        click(room, R.id.iv_lr_n_cover);
        clickIn(ShadowDialog.getLatestDialog(), R.id.local);
        // An empty Intent as result: OK, but no picture Uri.
        shadowOf(room).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof CustomWaitDialog);
        // The wait dialog the album path opens must close even without a picture.
        waitUntil(() -> !wait.isShowing());
    }

    @Test
    public void refusedLiveLeavesTheRoomUsable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        agreeRulesIfAsked();
        cover(room, R.id.iv_lr_l_cover, true);
        type(room, R.id.eet_lr_l_title, "情绪管理入门课");
        // The add-live request is refused with a server code and message; the original route is
        // kept to restore.
        Backend.Route addLive = backend.route("/v2/live/add-live", request -> Reply.fail(303, "讲课资格审核中"));
        try {
            click(room, R.id.btn_lr_l_start);
            // The server's own message is shown.
            toast("讲课资格审核中");
            Dialog wait = ShadowDialog.getLatestDialog();
            waitUntil(() -> !wait.isShowing());
        } finally {
            backend.route("/v2/live/add-live", addLive);
        }
        // The refusal leaves the room open for another try.
        assertFalse(room.isFinishing());

        // logged in on another phone meanwhile
        backend.find("accounts", "mobile", MOBILE).addProperty("token", "token-of-the-other-phone");
        // The next start is sent with this phone's token, which no longer matches the backend
        // record.
        click(room, R.id.btn_lr_l_start);
        toast("此账号在其他手机上登录过,请重新登录!");
        // The app asks for a new login through a broadcast, and still no live is stored.
        assertTrue(broadcastSent("com.gracepay.action.login"));
        assertEquals(0, backend.list("lives").size());
    }

    @Test
    public void noticeForTomorrowIsPublished() throws Exception {
        // Tomorrow at 10:30:00.000; zeroing seconds and milliseconds makes the stored seconds
        // comparable exactly.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveRoomActivtiy room = liveRoom();
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_live_agreee);
        click(room, R.id.tv_lr_publish);
        // With nothing chosen the time is missing first.
        click(room, R.id.btn_lr_n_publish);
        toast("时间为空");
        click(room, R.id.tv_lr_n_time_time);
        // The time picker needs a date first.
        toast("请先选择日期!");
        click(room, R.id.tv_lr_n_time_date);
        // released on today, the wheel's first value: taken without a word
        turn(room, R.id.day, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals("请先选择日期!", ShadowToast.getTextOfLatestToast());
        // Year items count from 1990, so this is next year, beyond the 10 days allowed.
        turn(room, R.id.year, Calendar.getInstance().get(Calendar.YEAR) + 1 - 1990);
        toast("时间必须在10天以内");
        submit(room);
        // The refused year leaves today chosen.
        assertEquals("今天", text(room, R.id.tv_lr_n_time_date));
        click(room, R.id.tv_lr_n_time_time);
        // The @Before clock reads 6:00 or later, so hour 0 today is already past and refused.
        turn(room, R.id.hour, 0);
        toast("不要穿越回到过去哦~");
        submit(room);

        cover(room, R.id.iv_lr_n_cover, true);
        // Cover and time are set, the title is checked next.
        click(room, R.id.btn_lr_n_publish);
        toast("标题不能为空");
        type(room, R.id.et_lr_n_title, "睡眠改善预告课");
        // Only the day is chosen this time.
        noticeDay(room, tomorrow);
        assertEquals("明天", text(room, R.id.tv_lr_n_time_date));
        click(room, R.id.btn_lr_n_publish);
        // The hour was refused earlier, so no time is set yet.
        toast("预告时间不能为空");
        noticeTime(room, tomorrow);
        assertEquals("10:30", text(room, R.id.tv_lr_n_time_time));
        click(room, R.id.btn_lr_n_publish);
        toast("发布预告成功");
        assertTrue(room.isFinishing());
        JsonObject notice = lastLive();
        assertEquals("notice", notice.get("status").getAsString());
        // Stored in seconds: the chosen time in milliseconds over 1000.
        assertEquals(tomorrow.getTimeInMillis() / 1000, notice.get("notice_time").getAsLong());
        // The reminder is 900 s, 15 minutes, before the start.
        assertEquals(tomorrow.getTimeInMillis() / 1000 - 900, notice.get("remind_time").getAsLong());
        // Publishing a notice opens no live screen.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void liveAndNoticeAreSharedToTheChosenPlatform() throws Exception {
        // The share icon picked in the form shares the live once it starts.
        LiveActivity live = startLive("情绪管理入门课", "聊聊焦虑与放松", R.id.iv_lr_l_login_qq);
        toast("分享成功");
        JsonObject saved = lastLive();
        // ShareSDK keeps the last parameters shared to each platform.
        Map<String, Object> shared = ShareSDK.getPlatform("QQ").getLastShareParams().toMap();
        assertEquals("情绪管理入门课", shared.get("title"));
        assertEquals("聊聊焦虑与放松", shared.get("text"));
        assertEquals(Environment.getExternalStorageDirectory() + "/live/live.jpeg", shared.get("imagePath"));
        // The share link is built from the live's id and used as both url and titleUrl.
        String link = "https://live-service.example/v1/show/share-live?live_id=" + saved.get("live_id").getAsString();
        assertEquals(link, shared.get("url"));
        assertEquals(link, shared.get("titleUrl"));
        // The linked page shows the live's title.
        assertTrue(fetch(link).contains("情绪管理入门课"));
        assertNotNull(live);

        Calendar later = Calendar.getInstance();
        // Thirty minutes ahead stays on today, since the @Before clock reads 20:59 at the latest.
        later.add(Calendar.MINUTE, 30);
        Platform wechat = ShareSDK.getPlatform("Wechat");
        publishNotice("睡眠改善预告课", later, R.id.iv_lr_n_login_wx);
        toast("发布预告成功");
        assertEquals("睡眠改善预告课", wechat.getLastShareParams().toMap().get("title"));
        // The shared notice page shows its start time label.
        assertTrue(fetch((String) wechat.getLastShareParams().toMap().get("url")).contains("开课时间"));
    }

    @Test
    public void broadcastShowsChatGiftsAudienceAndPings() throws Exception {
        // Wi-Fi from the start, so no data-charge prompt comes up before the later switch.
        network(ConnectivityManager.TYPE_WIFI);
        LiveActivity live = startLive("情绪管理入门课", "聊聊焦虑与放松", 0);
        JsonObject saved = lastLive();
        long group = Long.parseLong(saved.get("group_id").getAsString());
        surfaceReady(live);
        toast("开始讲课");

        JMessageClient.joinGroup(group, "viewer1", "小明");
        JMessageClient.joinGroup(group, "viewer2", "小红");
        // Two viewers joined the live's chat group.
        waitUntil(() -> "2人".equals(text(live, R.id.audience_num)));
        JMessageClient.leaveGroup(group, "viewer2");
        // A leaving viewer lowers the count but adds no chat line.
        waitUntil(() -> "1人".equals(text(live, R.id.audience_num)));
        JMessageClient.receiveGroupMessage(group, "viewer1", "小明", "老师好", null);
        JMessageClient.receiveGroupMessage(group, "viewer1", "小明", "最近总是失眠怎么办", null);
        // A message with an empty text and gift extras counts as a gift.
        JMessageClient.receiveGroupMessage(group, "viewer1", "小明", "", extras("title", "鲜花", "username", "小明",
                "avatar", "", "img", "https://cdn.example/gift/flower"));
        waitUntil(() -> "1".equals(text(live, R.id.gift_num)));
        ViewGroup slots = live.findViewById(R.id.gift_show_container);
        // The newest gift is shown in the last slot.
        View slot = slots.getChildAt(slots.getChildCount() - 1);
        assertEquals("送了一个鲜花", ((TextView) slot.findViewById(R.id.gift_name)).getText().toString());
        assertEquals("小明", ((TextView) slot.findViewById(R.id.user_name)).getText().toString());

        click(live, R.id.ib_send_comment);
        // Sending an empty text is refused.
        click(live, R.id.send_button);
        toast("发送消息不能为空");
        type(live, R.id.send_edit, "欢迎大家");
        click(live, R.id.send_button);
        // The sent text is the newest message in the group.
        assertEquals("欢迎大家", ((cn.jpush.im.android.api.content.TextContent) JMessageClient.getGroupMessages(group)
                .get(JMessageClient.getGroupMessages(group).size() - 1).getContent()).getText());
        // Joins and texts make chat lines in order, own lines under the consultant's mobile; gifts
        // and leaves make none.
        assertEquals(java.util.Arrays.asList("小明  来到课堂", "小红  来到课堂", "小明:  老师好", "小明:  最近总是失眠怎么办",
                MOBILE + ":  欢迎大家"), chatLines(live));

        network(ConnectivityManager.TYPE_MOBILE);
        // Switching to mobile data and sending the connectivity broadcast plays a network change.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt warns of data charges; confirming goes on with the broadcast.
        assertEquals("您正在使用非wifi网络，\n继续将产生流量费用", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        clickIn(prompt, R.id.confirm);
        assertFalse(prompt.isShowing());

        // the live tells the backend it is still on, every 5 s
        waitUntil(() -> saved.get("pings").getAsInt() >= 2);
        assertFalse(live.isFinishing());
    }

    @Test
    public void endingTheLiveShowsItsSummary() throws Exception {
        LiveActivity live = startLive("情绪管理入门课", "聊聊焦虑与放松", 0);
        JsonObject saved = lastLive();
        long group = Long.parseLong(saved.get("group_id").getAsString());
        surfaceReady(live);
        JMessageClient.joinGroup(group, "viewer1", "小明");
        JMessageClient.receiveGroupMessage(group, "viewer1", "小明", "", extras("title", "鲜花", "username", "小明",
                "avatar", "", "img", ""));
        // One gift and one viewer, so the summary has values other than zero.
        waitUntil(() -> "1".equals(text(live, R.id.gift_num)) && "1人".equals(text(live, R.id.audience_num)));

        click(live, R.id.finish_button);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("是否退出此次讲课？", ((TextView) exit.findViewById(R.id.content)).getText().toString());
        // The clock at the moment of ending is the time the summary must show.
        String time = text(live, R.id.countdownText);
        // the server answers the end after the summary is up, as over a real network
        CountDownLatch summaryShown = new CountDownLatch(1);
        Backend.Route endLive = backend.route("/v2/live/end-live", null);
        // The end request waits until the summary has been checked, at most 10 s, so the summary
        // must not depend on the server's answer.
        backend.route("/v2/live/end-live", request -> {
            summaryShown.await(10, TimeUnit.SECONDS);
            return endLive.handle(request);
        });
        try {
            clickIn(exit, R.id.confirm);
            // The summary shows at once, before the end request is answered.
            assertEquals(time, text(live, R.id.tv_endlive_view_time));
            assertEquals("1", text(live, R.id.tv_endlive_view_giftNum));
            assertEquals("1人", text(live, R.id.tv_endlive_view_audienceNum));
            summaryShown.countDown();
            waitUntil(() -> "ended".equals(saved.get("status").getAsString()));
        } finally {
            // Released again in case an assertion failed first, so the waiting request doesn't
            // hold on.
            summaryShown.countDown();
            backend.route("/v2/live/end-live", endLive);
        }
        assertTrue(broadcastSent("com.renvovel.graceconsultant.player.MESSAGE_LIVE_END"));
        // to the home screen and back while the summary shows (the preview surface comes back): the live stays ended
        opened.get(opened.size() - 1).pause().stop().restart().start().resume();
        // The preview surface comes back, yet the summary and its time stay as they were.
        surfaceReady(live);
        assertEquals(time, text(live, R.id.tv_endlive_view_time));
        click(live, R.id.btn_enlive_view);
        // The summary's button closes the live screen.
        assertTrue(live.isFinishing());
    }

    @Test
    public void liveTakesTheConsultantOfflineAndBackOnline() throws Exception {
        MainActivity home = home();
        main = home;
        // The consultant goes online from the home screen of OnlineHarness, which liveRoom then
        // reuses as main.
        goOnline(home);
        LiveActivity live = startLive("情绪管理入门课", "聊聊焦虑与放松", 0);
        waitUntil(() -> !isOnline(home));
        // Going live sets the consultant offline, on screen and at the server.
        assertEquals("0", serverStatus());
        surfaceReady(live);
        click(live, R.id.finish_button);
        clickIn(ShadowDialog.getLatestDialog(), R.id.confirm);
        waitUntil(() -> isOnline(home));
        // Ending the live sets both back to online.
        assertEquals("1", serverStatus());
    }

    @Test
    public void loggingInOnAnotherPhoneStopsTheLive() throws Exception {
        LiveActivity live = startLive("情绪管理入门课", "聊聊焦虑与放松", 0);
        // After one ping the live is known to be running.
        waitUntil(() -> lastLive().get("pings").getAsInt() >= 1);
        // A new token on the backend makes the next ping fail, which ends the live with a toast.
        backend.find("accounts", "mobile", MOBILE).addProperty("token", "token-of-the-other-phone");
        toast("该账号已被其他用户登录,请重新登录");
        assertTrue(live.isFinishing());
    }

    @Test
    public void scheduledLiveIsStartedFromTheSchedule() throws Exception {
        Calendar soon = Calendar.getInstance();
        // Five minutes ahead, close enough that its start button is enabled.
        soon.add(Calendar.MINUTE, 5);
        publishNotice("睡眠改善预告课", soon, 0);
        toast("发布预告成功");
        JsonObject notice = lastLive();

        click(main, R.id.home_schedule);
        MyScheduleActivity schedule = open(MyScheduleActivity.class);
        ListView list = ((ViewGroup) schedule.findViewById(R.id.listView)).findViewById(android.R.id.list);
        // The single notice published is the only row.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("睡眠改善预告课", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // (the "今天" prefix comes from the framework's clock, which Robolectric keeps at its own epoch)
        assertTrue(((TextView) row.findViewById(R.id.created_at_time)).getText().toString()
                .endsWith(" " + new SimpleDateFormat("HH:mm").format(soon.getTime())));
        // The notice is near enough to be started.
        assertTrue(row.findViewById(R.id.btn_start).isEnabled());
        // the first try meets an error page instead of the server's answer
        Backend.Route startLive = backend.route("/v2/live/start-live",
                request -> new Reply(502, "text/html", "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
        try {
            row.findViewById(R.id.btn_start).performClick();
            // An answer that isn't the server's format is reported as a network error, and the
            // wait dialog closes.
            toast("网络异常");
            Dialog wait = ShadowDialog.getLatestDialog();
            waitUntil(() -> !wait.isShowing());
        } finally {
            backend.route("/v2/live/start-live", startLive);
        }
        // The second try reaches the original route and opens the live.
        row.findViewById(R.id.btn_start).performClick();
        LiveActivity live = open(LiveActivity.class);
        // Starting turns the notice's record into a live one.
        assertEquals("live", notice.get("status").getAsString());
        for (String extra : new String[]{"rtmp", "group_id", "username", "password", "live_id"}) {
            assertEquals(notice.get(extra).getAsString(), live.getIntent().getStringExtra(extra));
        }
        // The started live pings the backend like one started from the room.
        waitUntil(() -> notice.get("pings").getAsInt() >= 1);
    }

    private static void pullUp(ViewGroup pull) {
        // Down at 400 px, a small move to 350, a long move to 0 and the release, all at one time,
        // make a quick pull up at x = 100.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_MOVE, 0},
                {MotionEvent.ACTION_UP, 0}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
    }

    @Test
    public void scheduleLoadsTheNextPageOnPullUp() {
        // Tomorrow, in seconds.
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        for (int i = 1; i <= 12; i++) {
            // notices the consultant published earlier
            JsonObject notice = new JsonObject();
            notice.addProperty("live_id", "n" + i);
            notice.addProperty("mobile", MOBILE);
            notice.addProperty("title", "预告课" + i);
            // Ten minutes apart from tomorrow on, so notice 12 is the latest.
            notice.addProperty("notice_time", tomorrow + i * 600);
            notice.addProperty("status", "notice");
            backend.list("lives").add(notice);
        }
        main = login(MOBILE, PASSWORD);
        click(main, R.id.home_schedule);
        MyScheduleActivity schedule = open(MyScheduleActivity.class);
        ViewGroup pull = schedule.findViewById(R.id.listView);
        ListView list = pull.findViewById(android.R.id.list);
        // The first page holds ten of the twelve.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Notices from tomorrow on can't be started yet.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_start).isEnabled());
        // Selecting row 9 brings the list to its end, where a pull up loads more.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // the first pull-up meets no network; the next one still brings page 2
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        pullUp(pull);
        toast("网络不能连接");
        // One second passes before the network comes back.
        advance(1000);
        network(ConnectivityManager.TYPE_WIFI);
        pullUp(pull);
        // The second pull loads page 2, the last two notices.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        // The last row is notice 12, the latest in time.
        assertEquals("预告课12", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.title)).getText().toString());
    }
}

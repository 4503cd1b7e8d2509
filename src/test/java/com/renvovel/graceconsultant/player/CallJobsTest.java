/*
 * Drives the order and call flow by feeding intents straight into the SIP service's
 * onStartCommand: offers, rings and remote hangups each arrive as an intent extra. The screens the
 * app then starts are built by hand from those intents. The controller of the call screen is kept
 * in a field, so each test's call screen is taken down afterwards unless the test did that itself.
 * Assertions read the backend's JSON state (records, orders, clients) and the server status.
 * Because caller details, panels and call states appear later, the tests wait on the main looper
 * for them rather than checking at once.
 */
package com.renvovel.graceconsultant.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.utils.Ringer;
import com.renvovel.graceconsultant.player.consultant.EarlyWarningActivity;
import com.renvovel.graceconsultant.player.consultant.GenerateReportActivity;
import com.renvovel.graceconsultant.player.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.HomeApi;

/** Jobs 12-15: an order offered and grabbed, the incoming call, the warning flag during it, the wrap-up after it. */
public class CallJobsTest extends OnlineHarness {
    /**
     * Holds the controller built by ring, so the call screen can be paused, stopped and destroyed
     * after the test. It is null when no call was rung or when the test already took the screen
     * down.
     */
    private ActivityController<CallingActivity> calling;

    @Before
    public void noRecordsYet() {
        backend.state.add("records", new JsonArray());
    }

    @After
    public void closeCallScreen() {
        if (calling != null) {
            calling.pause().stop().destroy();
        }
    }

    /** The SIP network offers an order with that many seconds to grab it. */
    private void offer(int seconds) {
        // The offer is a JSON extra that holds only the countdown; offer(1), for instance, leaves
        // one second to grab. Flags 0 and start id 1 mimic a plain start of the service.
        sip.get().onStartCommand(new Intent().putExtra("offer", "{\"time_remaining\":" + seconds + "}"), 0, 1);
    }

    /** The SIP network rings the phone with a call from that SIP user; the stack opens the call screen. */
    private CallingActivity ring(String voip) {
        // The extra carries the SIP user that HomeApi.call returns for the calling client.
        sip.get().onStartCommand(new Intent().putExtra("incoming_call", voip), 0, 1);
        Intent[] intent = new Intent[1];
        // The stack starts the call screen through an intent. The loop picks that intent up, the
        // action check proves it is the in-call intent, and the call screen is then built from it
        // so it gets the intent's extras.
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.normetix.phone.action.INCALL", intent[0].getAction());
        calling = Robolectric.buildActivity(CallingActivity.class, intent[0]).setup();
        return calling.get();
    }

    private void remoteHangup() {
        sip.get().onStartCommand(new Intent().putExtra("remote_hangup", -1), 0, 1);
    }

    private int callState() {
        try {
            // Binding with a null intent yields the ISipService binder. The state of the first
            // call in its list is read, so a call must already exist. The binder's RemoteException
            // becomes a test failure.
            return ((ISipService) sip.get().onBind(null)).getCalls()[0].getCallState();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shown(CallingActivity call, int id) {
        // Only VISIBLE counts as shown; a view that is INVISIBLE or GONE does not.
        return call.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static JsonObject record() {
        // Finds the record saved for the consultant's mobile. A record a test seeds for another
        // mobile is never matched here.
        return backend.find("records", "mobile", MOBILE);
    }

    /** Answers the ringing call from client 2001 and returns the call screen, in the call. */
    private CallingActivity answeredCall() {
        goOnline(home());
        CallingActivity call = ring(HomeApi.call(backend, "2001", MOBILE));
        // The caller's nickname appears only once the caller's details have loaded, so the answer
        // waits for it. The ll_calling panel then marks the answered call.
        waitUntil(() -> "小雨".equals(text(call, R.id.tv_usercall_name)));
        click(call, R.id.getCall);
        waitUntil(() -> shown(call, R.id.ll_calling));
        return call;
    }

    @Test
    public void grabbedOrderRingsAndIsAnsweredAtOnceWhenTheClientCalls() throws Exception {
        MainActivity main = home();
        goOnline(main);
        String order = HomeApi.placeOrder(backend, "2001");
        // The grab bell as the resource URI the media player is given. Registering media info for
        // it (1000 ms long, no preparation delay) lets the shadow media player accept that source.
        String bell = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.grab_bill).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        offer(30);
        GrabBillActivity grab = next(GrabBillActivity.class);
        // The grab screen's ringer is read by reflection: it must sound while the offer is open
        // and stop once the grab succeeds.
        Field ringer = GrabBillActivity.class.getDeclaredField("ringer");
        ringer.setAccessible(true);
        assertTrue(((Ringer) ringer.get(grab)).isRinging());

        click(grab, R.id.tv_begin_grab);
        waitUntil(() -> grab.findViewById(R.id.ll_grab_success).getVisibility() == View.VISIBLE);
        assertFalse(((Ringer) ringer.get(grab)).isRinging());
        assertEquals("小雨", text(grab, R.id.tv_grab_success_name));
        // A successful grab sets isFromGrab to 1 in shared preferences and puts this consultant's
        // mobile on the order on the server.
        assertEquals(1, FileUtils.getShareInt("isFromGrab"));
        assertEquals(MOBILE, backend.find("orders", "order_sn", order).get("mobile").getAsString());
        // The server status becomes 2 after the grab and is still 2 during the call.
        waitUntil(() -> "2".equals(serverStatus()));

        // Because the order was grabbed, the call screen opens straight into the call panel, and
        // the call reaches CONFIRMED with no tap on the answer button; the grab screen then
        // closes.
        CallingActivity call = ring(HomeApi.call(backend, "2001", MOBILE));
        assertTrue(shown(call, R.id.ll_calling));
        waitUntil(() -> callState() == SipCallSession.InvState.CONFIRMED);
        waitUntil(grab::isFinishing);
        assertEquals("2", serverStatus());
        remoteHangup();
        // The report opened on hangup carries the grabbed order's number.
        assertEquals(order, started(GenerateReportActivity.class).getStringExtra("order_sn"));
    }

    @Test
    public void offerIsIgnoredOfflineClosesWhenTheCountdownEndsAndCanBeLostToAnotherConsultant() {
        MainActivity main = home();
        HomeApi.placeOrder(backend, "2002");
        // While offline the offer starts no screen. Moving the looper's clock on by 100 ms runs
        // any delayed post before the check.
        offer(30);
        advance(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        goOnline(main);
        // With a one-second countdown, the grab screen closes by itself once the time is up.
        offer(1);
        GrabBillActivity missed = next(GrabBillActivity.class);
        waitUntil(missed::isFinishing);

        offer(30);
        GrabBillActivity lost = next(GrabBillActivity.class);
        // Another mobile takes the order on the server before this consultant taps, so the tap
        // ends on the fail panel.
        assertTrue(HomeApi.grab(backend, "13800000002") != null); // another consultant is quicker
        click(lost, R.id.tv_begin_grab);
        waitUntil(() -> lost.findViewById(R.id.ll_grab_fail).getVisibility() == View.VISIBLE);
        // A lost grab leaves isFromGrab at 0. The screen closes itself and the server status goes
        // back to 1, the status of an online consultant who is not in a call.
        assertEquals(0, FileUtils.getShareInt("isFromGrab"));
        waitUntil(lost::isFinishing);
        assertEquals("1", serverStatus());
    }

    @Test
    public void incomingCallShowsTheCallerIsAnsweredAndHungUpThenTheReportOpens() {
        // An earlier record for client 2001, saved under another mobile. Its fields fill the
        // caller panel: the latest access time, the label for level 2, the advice, the description
        // and one type tag, which makes one flow-layout child.
        JsonObject earlier = JsonParser.parseString("{mobile:'13800000002',user_id:'2001',created_at:1767571200,accesstime:'2026-01-05',"
                + "content:'建议每天规律作息',description:'近期情绪低落',type:['失眠'],level:[2]}").getAsJsonObject();
        backend.list("records").add(earlier);
        goOnline(home());
        CallingActivity call = ring(HomeApi.call(backend, "2001", MOBILE));
        // ll_user_calls is the ringing panel that is shown before the answer.
        assertTrue(shown(call, R.id.ll_user_calls));
        waitUntil(() -> "小雨".equals(text(call, R.id.tv_usercall_name)));
        assertEquals("最新记录: 2026-01-05", text(call, R.id.tv_new_time));
        assertEquals("轻度", text(call, R.id.tv_usercalling_problem1));
        assertEquals("建议每天规律作息", text(call, R.id.tv_usercalling_suggest));
        assertEquals("近期情绪低落", text(call, R.id.tv_usercalling_describe));
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.xcFlowlayout)).getChildCount());
        // This client has no warning sent, so the checkbox for setting one is offered and the bell
        // stays hidden; the sent-warning case checks the reverse.
        assertTrue(shown(call, R.id.early_warning_checkbox));
        assertFalse(shown(call, R.id.warn_bell));
        waitUntil(() -> "2".equals(serverStatus()));

        click(call, R.id.getCall);
        waitUntil(() -> shown(call, R.id.ll_calling));
        // Each tap on the speaker flips both its label and AudioManager's speakerphone state, so
        // two taps bring both back to where they started.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        click(call, R.id.tv_speaker);
        assertEquals("关闭扬声", text(call, R.id.tv_speaker));
        assertTrue(audio.isSpeakerphoneOn());
        click(call, R.id.tv_speaker);
        assertEquals("打开扬声", text(call, R.id.tv_speaker));
        assertFalse(audio.isSpeakerphoneOn());
        click(call, R.id.ll_showinfo_calling);
        assertTrue(shown(call, R.id.ll_calling_info));
        click(call, R.id.iv_hideinfo);
        assertFalse(shown(call, R.id.ll_calling_info));

        // The SIP password changes on the server during the call; after the hangup, the app's
        // stored SIP account data must come to hold the new value.
        account().addProperty("voip_pass", "sip8001-renewed"); // the server renews the SIP password meanwhile
        click(call, R.id.stopCall);
        waitUntil(() -> shown(call, R.id.ll_callend));
        JsonObject record = record();
        int duration = record.get("duration").getAsInt();
        // The call-end time is built from the record's duration in seconds as 00:mm:ss. For 75
        // seconds, 75/60 = 1 and 75%60 = 15, which gives 00:01:15.
        assertEquals(String.format("00:%02d:%02d", duration / 60, duration % 60), text(call, R.id.tv_callend_time));
        // The report's extras must match the saved record and the caller: ids, order, duration,
        // number of calls, age, access time and show_warning.
        Intent report = started(GenerateReportActivity.class);
        assertTrue(report.getBooleanExtra("isFromCalling", false));
        assertEquals(record.get("record_id").getAsString(), report.getStringExtra("record_id"));
        assertEquals(record.get("order_sn").getAsString(), report.getStringExtra("order_sn"));
        assertEquals(duration, report.getIntExtra("duration", -1));
        assertEquals("2001", report.getStringExtra("user_id"));
        assertEquals("小雨", report.getStringExtra("nickname"));
        assertEquals("1次", report.getStringExtra("total"));
        assertEquals("26", report.getStringExtra("age"));
        assertEquals(record.get("accesstime").getAsString(), report.getStringExtra("accesstime"));
        assertTrue(report.getBooleanExtra("show_warning", false));
        waitUntil(() -> "sip8001-renewed".equals(sipAccount("data")));
        waitUntil(call::isFinishing);

        // The test takes the call screen down itself and clears the field, so closeCallScreen does
        // not destroy it a second time. After that, notification 50 shows its waiting text again.
        calling.pause().stop().destroy();
        calling = null;
        assertEquals("等待倾听中", shadowOf(shadowOf(notifications()).getNotification(50)).getContentText());
    }

    @Test
    public void warningBoxTickedDuringTheCallIsSetAndLeadsToTheWarningScreen() {
        CallingActivity call = answeredCall();
        // The backend's client object is read after each tap, and it shows the changes the app's
        // requests made.
        JsonObject client = backend.find("clients", "user_id", "2001");
        click(call, R.id.early_warning_checkbox);
        // Ticking the box sets warning to 1 and records who set it; unticking puts warning back to
        // 0.
        toast("预警设置成功");
        assertEquals("1", client.get("warning").getAsString());
        assertEquals(MOBILE, client.get("warning_by").getAsString());
        click(call, R.id.early_warning_checkbox);
        toast("预警解除成功");
        assertEquals("0", client.get("warning").getAsString());
        // Clears the recorded toasts, so the next wait can pass only on a toast from the third
        // tick.
        ShadowToast.reset();
        click(call, R.id.early_warning_checkbox);
        toast("预警设置成功");

        // With a warning set, the client's hangup opens the warning screen instead of the report,
        // with isSkipReport and the id of the saved record.
        remoteHangup(); // the client hangs up
        Intent warning = started(EarlyWarningActivity.class);
        assertTrue(warning.getBooleanExtra("isSkipReport", false));
        assertEquals(record().get("record_id").getAsString(), warning.getStringExtra("record_id"));
        assertEquals("2001", warning.getStringExtra("user_id"));
        assertTrue(warning.getBooleanExtra("show_warning", false));
    }

    @Test
    public void callerWithASentWarningShowsTheBellAndHangsUpBeforeTheAnswer() {
        JsonObject client = backend.find("clients", "user_id", "2002");
        // Warning 2, with two tags joined by ';', must give two tags in the flow layout and its
        // description in the describe view. The bell shows and the checkbox is hidden.
        client.addProperty("warning", "2");
        client.addProperty("warning_tag", "自伤倾向;失眠");
        client.addProperty("warning_description", "多次提到轻生");
        goOnline(home());
        CallingActivity call = ring(HomeApi.call(backend, "2002", MOBILE));
        waitUntil(() -> "阿杰".equals(text(call, R.id.tv_usercall_name)));
        assertTrue(shown(call, R.id.warn_bell));
        assertEquals(2, ((ViewGroup) call.findViewById(R.id.xcFlowlayout)).getChildCount());
        assertEquals("多次提到轻生", text(call, R.id.tv_usercalling_describe));
        assertFalse(shown(call, R.id.early_warning_checkbox));
        waitUntil(() -> "2".equals(serverStatus()));

        // Hanging up before the answer closes the screen, returns the status to 1 and saves no
        // record.
        remoteHangup();
        waitUntil(call::isFinishing);
        waitUntil(() -> "1".equals(serverStatus()));
        assertEquals(0, backend.list("records").size());
    }

    @Test
    public void screenTurnedOffAndOnWhileItRingsLeavesOneWrapUpAndNoLitScreen() {
        // The get-time route is wrapped to count its requests. Since route returns the route it
        // replaces, the original is kept, delegated to, and put back in finally even when an
        // assertion fails.
        AtomicInteger asked = new AtomicInteger();
        Backend.Route getTime = backend.route("/v1/usercenter/get-time", null);
        backend.route("/v1/usercenter/get-time", request -> {
            asked.incrementAndGet();
            return getTime.handle(request);
        });
        try {
            goOnline(home());
            CallingActivity call = ring(HomeApi.call(backend, "2001", MOBILE));
            waitUntil(() -> "小雨".equals(text(call, R.id.tv_usercall_name)));
            // The wake lock taken while the phone rings must be held now and released once the
            // call is over.
            PowerManager.WakeLock ringing = ShadowPowerManager.getLatestWakeLock();
            assertTrue(ringing.isHeld());
            // A pause and resume, as when the screen goes off and on. The count check below then
            // requires that the whole call still made only one get-time request.
            calling.pause().resume(); // the screen goes off and on again
            click(call, R.id.getCall);
            waitUntil(() -> shown(call, R.id.ll_calling));
            click(call, R.id.stopCall);
            started(GenerateReportActivity.class);
            waitUntil(call::isFinishing);
            assertEquals(1, asked.get());
            assertFalse(ringing.isHeld());
        } finally {
            backend.route("/v1/usercenter/get-time", getTime);
        }
    }

    @Test
    public void anonymousCallIsAnsweredWithoutARecord() {
        goOnline(home());
        // Client 2003 is shown under the anonymous name and without the info toggle. The call is
        // answered and ended, leaves no record, and the status returns from 2 to 1.
        CallingActivity call = ring(HomeApi.call(backend, "2003", MOBILE));
        waitUntil(() -> "匿名用户".equals(text(call, R.id.tv_usercall_name)));
        assertFalse(shown(call, R.id.ll_showinfo_calling));
        waitUntil(() -> "2".equals(serverStatus()));
        click(call, R.id.getCall);
        waitUntil(() -> shown(call, R.id.ll_calling));
        click(call, R.id.stopCall);
        waitUntil(call::isFinishing);
        waitUntil(() -> "1".equals(serverStatus()));
        assertEquals(0, backend.list("records").size());
    }
}

// Stand-in for the SIP stack: the background service holding the SIP account and the calls, with no network.
package com.normetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.db.DBProvider;
import com.normetix.utils.Log;

import java.util.ArrayList;

/**
 * Registers the account named by "com.normetix.service.ACCOUNT_CHANGED" (success when its row exists in
 * DBProvider) and keeps the calls that the bound ISipService controls.
 * <p>
 * The SIP network's side is played by whoever runs the app (a test, the start command), through intents
 * to this service (startService with an explicit component or action "com.normetix.service.SipService"):
 * <ul>
 * <li>String extra "offer" = JSON order offer, e.g. {"time_remaining":30}: broadcasts
 * "com.normetix.service.MESSAGE_RECEIVED" with String extra "body" = that JSON.</li>
 * <li>String extra "incoming_call" = the caller's SIP user name: a new call in state INCOMING with remote
 * contact "&lt;sip:USER@sip.stand-in&gt;", broadcasts "com.normetix.service.CALL_CHANGED" and starts
 * action "com.normetix.phone.action.INCALL" in this package with Parcelable extra "call_info".</li>
 * <li>int extra "remote_hangup" = call id, or -1 for the current call: the caller hangs up, the call
 * becomes DISCONNECTED and "com.normetix.service.CALL_CHANGED" is broadcast.</li>
 * </ul>
 * Ended calls stay in getCalls() until the next incoming call.
 */
public class SipService extends Service {
    private static final String THIS_FILE = "SipService";
    private static final String CALL_CHANGED = "com.normetix.service.CALL_CHANGED";
    private static final String MEDIA_CHANGED = "com.normetix.service.MEDIA_CHANGED";

    private static Class<?> outgoingClass;
    private static Context appContext;

    private final ArrayList<SipCallSession> calls = new ArrayList<SipCallSession>();
    private int nextCallId = 1;
    private SipProfile account;
    private boolean microphoneMute;
    private boolean bluetoothOn;

    /** The activity the stack opens for the app. */
    public static void setClass(Class<?> activityClass) {
        outgoingClass = activityClass;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.normetix.service.ACCOUNT_CHANGED".equals(intent.getAction())) {
                SipProfile p = SipProfile.getProfileFromDbId(SipService.this,
                        intent.getLongExtra(SipProfile.FIELD_ID, SipProfile.INVALID_ID), DBProvider.ACCOUNT_FULL_PROJECTION);
                if (p.id != SipProfile.INVALID_ID) {
                    account = p;
                    Log.d(THIS_FILE, "registered " + p.acc_id);
                    sendBroadcast(new Intent("com.normetix.phone.action.ACCOUNT_REGISTER_SUCCESS"));
                }
            } else {
                account = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.normetix.service.ACCOUNT_CHANGED");
        filter.addAction("com.normetix.service.ACCOUNT_DELETED");
        registerReceiver(accountReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("offer")) {
            sendBroadcast(new Intent("com.normetix.service.MESSAGE_RECEIVED").putExtra("body", intent.getStringExtra("offer")));
        }
        if (intent != null && intent.hasExtra("incoming_call")) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).isAfterEnded()) {
                    calls.remove(i);
                }
            }
            SipCallSession call = new SipCallSession(nextCallId++, "<sip:" + intent.getStringExtra("incoming_call") + "@sip.stand-in>");
            calls.add(call);
            sendBroadcast(new Intent(CALL_CHANGED));
            startActivity(new Intent("com.normetix.phone.action.INCALL").setPackage(getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("call_info", new SipCallSession(call)));
        }
        if (intent != null && intent.hasExtra("remote_hangup")) {
            int callId = intent.getIntExtra("remote_hangup", SipCallSession.INVALID_CALL_ID);
            for (SipCallSession c : calls) {
                if (callId == SipCallSession.INVALID_CALL_ID && !c.isAfterEnded()) {
                    callId = c.getCallId();
                }
            }
            setState(callId, SipCallSession.InvState.DISCONNECTED);
        }
        return START_STICKY;
    }

    private SipCallSession find(int callId) {
        for (SipCallSession c : calls) {
            if (c.getCallId() == callId) {
                return c;
            }
        }
        return null;
    }

    private void setState(int callId, int state) {
        SipCallSession c = find(callId);
        if (c != null && !c.isAfterEnded()) {
            c.setCallState(state);
            if (state == SipCallSession.InvState.CONFIRMED) {
                c.setCallStart(System.currentTimeMillis());
                c.setMediaStatus(SipCallSession.MediaState.ACTIVE);
            }
            sendBroadcast(new Intent(CALL_CHANGED));
        }
    }

    private void setMediaStatus(int callId, int mediaStatus) {
        SipCallSession c = find(callId);
        if (c != null) {
            c.setMediaStatus(mediaStatus);
            sendBroadcast(new Intent(CALL_CHANGED));
        }
    }

    private final ISipService.Stub binder = new ISipService.Stub() {
        @Override
        public SipCallSession[] getCalls() {
            SipCallSession[] result = new SipCallSession[calls.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new SipCallSession(calls.get(i));
            }
            return result;
        }

        @Override
        public void answer(int callId, int sipCode) {
            setState(callId, SipCallSession.InvState.CONFIRMED);
        }

        @Override
        public void hangup(int callId, int sipCode) {
            setState(callId, SipCallSession.InvState.DISCONNECTED);
        }

        @Override
        public void hold(int callId) {
            setMediaStatus(callId, SipCallSession.MediaState.LOCAL_HOLD);
        }

        @Override
        public void reinvite(int callId, boolean unhold) {
            if (unhold) {
                setMediaStatus(callId, SipCallSession.MediaState.ACTIVE);
            }
        }

        @Override
        public void xferReplace(int callId, int otherCallId, int options) {
        }

        @Override
        public void setMicrophoneMute(boolean on) {
            microphoneMute = on;
            sendBroadcast(new Intent(MEDIA_CHANGED));
        }

        @Override
        public void setBluetoothOn(boolean on) {
            bluetoothOn = on;
            sendBroadcast(new Intent(MEDIA_CHANGED));
        }

        @Override
        public void startRecording(int callId, int way) {
        }

        @Override
        public void stopRecording(int callId) {
        }

        @Override
        public void updateCallOptions(int callId, Bundle options) {
        }

        @Override
        public void zrtpSASVerified(int callId) {
        }

        @Override
        public void zrtpSASRevoke(int callId) {
        }

        @Override
        public MediaState getCurrentMediaState() {
            return new MediaState(microphoneMute, bluetoothOn);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

/*
 * Runs the in-call screen for one incoming SIP call: it binds to the SIP service, answers, hangs
 * up or changes audio routing through onTrigger, and redraws itself each time the service
 * broadcasts a call change. UpdateUIFromCallRunnable picks a main call from callsInfo and moves
 * the screen through three stages: ringing, where the caller is looked up over HTTP; connected,
 * where a one-second timer runs; and ended, where delayedQuit runs. The end-of-call work in
 * delayedQuit runs once. It posts a status request, opens a report or warning screen or just
 * finishes, and on most paths rebuilds the SIP account from the user's home data. callsInfo is
 * shared by the binder callback, the broadcast receiver and the UI runnable under callMutex.
 * netThread and callStateReceiver share isConnected and netCount, so the call is hung up after 15
 * offline seconds.
 */
package com.renvovel.graceconsultant.player;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.db.DBProvider;
import com.normetix.service.SipService;
import com.normetix.utils.Log;
import com.renvovel.graceconsultant.player.consultant.EarlyWarningActivity;
import com.renvovel.graceconsultant.player.consultant.GenerateReportActivity;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.HttpCommonModule;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.calling.CallingGetTimeModule;
import com.renvovel.graceconsultant.player.module.usercenter.HomeModule;
import com.renvovel.graceconsultant.player.module.usercenter.VoipInfoModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.IOnCallActionTrigger;
import com.renvovel.graceconsultant.player.util.NetUtils;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.XCFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Buttons, the headset key and the network watchdog all route into onTrigger as numeric action
 * codes; this class is also the single click listener for every view wired in initEvent.
 */
public class CallingActivity extends BaseActivity implements IOnCallActionTrigger, View.OnClickListener {
    private static final String THIS_FILE = "CallingActivity";
    /**
     * Milliseconds. It is the wait before finishing on the type "2" path, the delay before opening
     * the report screen, and the window isValidCallForAdapter uses to keep showing an ended call.
     */
    private static final int QUIT_DELAY = 3000;
    /**
     * Set to the result of getcall() each time a ringing update arrives in
     * UpdateUIFromCallRunnable.
     */
    SipCallSession call;
    /**
     * Binder proxy to the SIP service. It is null until onServiceConnected and again after
     * onDestroy, which is why every onTrigger branch checks it before use.
     */
    ISipService service;
    private TextView time = null;
    private Context mContext;
    /**
     * Snapshot of all calls from service.getCalls(), replaced on each call-changed broadcast;
     * callMutex guards the replacement and the loops that read it.
     */
    SipCallSession[] callsInfo = null;
    private Object callMutex = new Object();
    private PowerManager.WakeLock wakeLock;
    /**
     * In isValidCallForAdapter, true makes calls that are not locally held eligible and false
     * makes held calls eligible; it starts true.
     */
    private boolean mActiveCalls = true;
    /**
     * Maps a call id to the last time, in ms, that the call was seen not ended;
     * isValidCallForAdapter reads it to decide whether an ended call is still returned.
     */
    private SparseArray<Long> seenConnected = new SparseArray<Long>();
    private MediaState lastMediaState;

    ImageView headerImage;
    TextView nickname;
    ImageView headerImageing;
    TextView nicknameing;
    ImageView headerImagend;
    TextView nicknamend;
    TextView tv_callend_time;
    /**
     * Elapsed call time is kept in this Calendar, advanced one second per timer tick and rendered
     * with format. Both are created when the call is confirmed and are null before that.
     */
    private Calendar calendar = null;
    private SimpleDateFormat format = null;
    /**
     * Set on the first CONFIRMED update, so the panel switch and the timer start happen once, not
     * on every later call-changed broadcast.
     */
    private boolean flag = false;
    private Timer timer = null;
    private TextView getCall;
    private TextView stopCall;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views while the Timer thread only advances the calendar. Calendar.HOUR is the 12-hour field:
     * once it turns nonzero the pattern switches to HH:mm:ss and stays that way. While the pattern
     * is mm:ss the text has one colon, so "00:" is prefixed; at 65 seconds mm:ss gives 01:05 and
     * the view shows 00:01:05.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (calendar.get(Calendar.HOUR) != 0) {
                format.applyPattern("HH:mm:ss");
            }
            if( format.format(calendar.getTime()).indexOf(':') == format.format(calendar.getTime()).lastIndexOf(':')) {
                time.setText("00:"+format.format(calendar.getTime()));
            } else {
                time.setText(format.format(calendar.getTime()));
            }
        }
    };
    private DisplayImageOptions options = null;
    /**
     * The call passed in the starting intent as call_info. Accepting, by tap or by auto-answer,
     * always targets this session rather than one picked from callsInfo.
     */
    private SipCallSession initialSession;
    private TextView tv_speaker;
    private RelativeLayout ll_user_calls = null;
    private RelativeLayout ll_calling = null;
    private LinearLayout ll_callend = null;
    private final String mPageName = "CallingActivity";
    private String voipnumber;
    private String voip_add;
    private String voip_pass;
    private String comeVoipNumber = null;
    /**
     * True once the call was answered, by tap or by auto-answer. The headset key uses it to choose
     * hang-up over answer, and delayedQuit uses it to choose the answered-call flow.
     */
    private boolean isCall = false;
    /**
     * Channel type from the caller lookup. "2" selects the placeholder display and the
     * delayed-thread quit path in delayedQuit; the field stays null until a lookup succeeds.
     */
    private String type = null;
    private View ll_showinfo_calling = null;
    private LinearLayout ll_calling_info = null;
    private TextView tv_usercalling_problem1 = null;
    private TextView tv_usercalling_suggest = null;
    private ImageView iv_hideinfo = null;
    private boolean isShowInfo = false;
    private CheckBox early_warning_checkbox;
    /**
     * Caller id from the lookup in UpdateUIFromCallRunnable. It is sent with the warning requests
     * and to EarlyWarningActivity, and it is still null if no lookup has succeeded.
     */
    private String user_id;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // If the intent lacks this extra, accepting passes a null call to onTrigger, which then
        // finishes the screen.
        initialSession = getIntent().getParcelableExtra("call_info");
        initView();
        initEvent();
        // Avatars use the default drawable while loading, for an empty URI and on failure. They
        // are rounded by RoundedBitmapDisplayer(360) and cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_avatar)
            .showImageForEmptyUri(R.drawable.common_default_avatar).showImageOnFail(R.drawable.common_default_avatar).cacheInMemory(true)
            .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360)).build();
        // Sends a status value of 2 with the user token when the screen opens; the end paths send
        // 1. The empty handler ignores the response.
        HttpUtil.http("https://service.example/v1/usercenter/status?status=2&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
        mContext = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the ongoing notification that showNotify posts under the same id 50 when this
        // screen is destroyed.
        notificationManager.cancel(50);
        // netThread is built with the activity; starting it here begins the offline watchdog,
        // which runs until onDestroy interrupts it.
        netThread.start();
    }

    private void initView() {
        time = (TextView) findViewById(R.id.time);
        getCall = (TextView) findViewById(R.id.getCall);
        stopCall = (TextView) findViewById(R.id.stopCall);
        tv_speaker = (TextView) findViewById(R.id.tv_speaker);

        ll_user_calls = (RelativeLayout) findViewById(R.id.ll_user_calls);
        ll_calling = (RelativeLayout) findViewById(R.id.ll_calling);
        ll_callend = (LinearLayout) findViewById(R.id.ll_callend);
        // isFromGrab equal to 1 means onServiceConnected will answer without a tap, so the ringing
        // panel is skipped and the in-call panel shows at once.
        if (FileUtils.getShareInt("isFromGrab") == 1) {
            ll_user_calls.setVisibility(View.GONE);
            ll_calling.setVisibility(View.VISIBLE);
        } else {
            ll_user_calls.setVisibility(View.VISIBLE);
            ll_calling.setVisibility(View.GONE);
        }
        headerImage = (ImageView) findViewById(R.id.iv_usercall_avatar);
        nickname = (TextView) findViewById(R.id.tv_usercall_name);
        nicknameing = (TextView) findViewById(R.id.tv_calling_name);
        headerImageing = (ImageView) findViewById(R.id.iv_calling_avatar);
        headerImagend = (ImageView) findViewById(R.id.iv_callend_avatar);
        nicknamend = (TextView) findViewById(R.id.tv_callend_name);
        tv_callend_time = (TextView) findViewById(R.id.tv_callend_time);
        ll_showinfo_calling = findViewById(R.id.ll_showinfo_calling);
        ll_calling_info = (LinearLayout) findViewById(R.id.ll_calling_info);
        tv_usercalling_problem1 = (TextView) findViewById(R.id.tv_usercalling_problem1);
        tv_usercalling_suggest = (TextView) findViewById(R.id.tv_usercalling_suggest);
        iv_hideinfo = (ImageView) findViewById(R.id.iv_hideinfo);
        early_warning_checkbox = (CheckBox) findViewById(R.id.early_warning_checkbox);
    }

    private void initEvent() {
        // Every listener is this activity; onClick dispatches on the view id.
        getCall.setOnClickListener(this);
        stopCall.setOnClickListener(this);
        tv_speaker.setOnClickListener(this);
        ll_showinfo_calling.setOnClickListener(this);
        iv_hideinfo.setOnClickListener(this);
        ll_calling.setOnClickListener(this);
        early_warning_checkbox.setOnClickListener(this);
    }

    /**
     * Service connector
     */
    private ServiceConnection connection = new ServiceConnection() {
        // Runs on the main thread, so the runnable passed to runOnUiThread executes immediately
        // with the fresh callsInfo. When isFromGrab is 1, initialSession is answered here and
        // isCall is set, so the end flow treats the call as answered.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISipService.Stub.asInterface(binder);
            try {
                callsInfo = service.getCalls();
                runOnUiThread(new UpdateUIFromCallRunnable());
                if (FileUtils.getShareInt("isFromGrab") == 1) {
                    isCall = true;
                    // accept the incoming call
                    onTrigger(2, initialSession);
                }
            } catch (RemoteException e) {
                // Ignore for now
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With no snapshot, getcall() returns null, so any later onTrigger action that needs a
            // call finishes the screen.
            callsInfo = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again on every resume; the connection callback then refreshes the call list and
        // may auto-answer.
        bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. ON_AFTER_RELEASE keeps
        // it lit for a short time after release. A later resume keeps the lock, which may be held.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "com.normetix.onIncomingCall");
        }
        // Not reference counted, so one release frees the lock however many times it was acquired;
        // UpdateUIFromCallRunnable still acquires only when isHeld() is false.
        wakeLock.setReferenceCounted(false);
        // One receiver serves three actions and onReceive dispatches on the action string. The
        // single unregisterReceiver in onDestroy removes all filters registered for it.
        registerReceiver(callStateReceiver, new IntentFilter("com.normetix.service.CALL_CHANGED"));
        registerReceiver(callStateReceiver, new IntentFilter("com.normetix.service.MEDIA_CHANGED"));
        // 注册网络连接监听器
        registerReceiver(callStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * Back is consumed, so the screen is left only through the call-end paths. The headset hook or
     * play/pause key performs the same click as the on-screen button: hang up once answered,
     * otherwise answer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isCall) {
                    stopCall.performClick();
                } else {
                    getCall.performClick();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Action codes are plain ints named by the case comments. Codes in this first list act on a
     * call, so a null call or one with INVALID_CALL_ID finishes the screen instead. Codes 5 to 10
     * and 13 are not in the list and do not use the call.
     */
    @Override
    public void onTrigger(int whichAction, SipCallSession call) {
        // Actions that need a valid call close the screen when there is none
        if (whichAction == 2 || whichAction == 4
            || whichAction == 3 || whichAction == 1
            || whichAction == 11 || whichAction == 12
            || whichAction == 17 || whichAction == 18
            || whichAction == 19 || whichAction == 15
            || whichAction == 16 || whichAction == 20 || whichAction == 21) {
            if (call == null) {
                finish();
                return;
            }
            if (call.getCallId() == SipCallSession.INVALID_CALL_ID) {
                finish();
                return;
            }
        }

        // Service methods throw RemoteException; the single catch at the end drops it, so a failed
        // service call leaves the screen as it was.
        try {
            switch (whichAction) {
                // accept
                case 2: {
                    if (service != null) {
                        boolean shouldHoldOthers = false;
                        // A call that is not yet confirmed is being answered fresh. After
                        // answering it, every other confirmed call that is not already locally
                        // held is put on hold.
                        if (call.isBeforeConfirmed()) {
                            shouldHoldOthers = true;
                        }
                        // 200 is the SIP OK status that accepts the invitation.
                        service.answer(call.getCallId(), 200);
                        if (shouldHoldOthers && callsInfo != null) {
                            // Hold others
                            for (SipCallSession secondAcc : callsInfo) {
                                if (SipCallSession.InvState.CONFIRMED == secondAcc.getCallState() && !secondAcc.isLocalHeld()
                                    && secondAcc.getCallId() != call.getCallId()) {
                                    service.hold(secondAcc.getCallId());
                                }
                            }
                        }
                    }
                    break;
                }
                // hang up
                case 1:
                case 4: {
                    if (service != null) {
                        service.hangup(call.getCallId(), 0);
                    }
                    break;
                }
                // reject as busy
                case 3: {
                    if (service != null) {
                        // 486 is the SIP Busy Here status. Passing it instead of 0 is the only
                        // difference from the plain hang-up of cases 1 and 4.
                        service.hangup(call.getCallId(), 486);
                    }
                    break;
                }
                // toggle hold
                case 12: {
                    if (service != null) {
                        // A locally held call, or one with no media, is resumed by a re-INVITE;
                        // any other media state is put on hold, so repeated triggers alternate.
                        if (call.getMediaStatus() == SipCallSession.MediaState.LOCAL_HOLD || call.getMediaStatus() == SipCallSession.MediaState.NONE) {
                            service.reinvite(call.getCallId(), true);
                        } else {
                            service.hold(call.getCallId());
                        }
                    }
                    break;
                }
                // transfer to another ongoing call
                case 16: {
                    // Candidates are the other calls that are still ongoing. With none, no dialog
                    // is shown and the action does nothing.
                    ArrayList<SipCallSession> potentialRelay = new ArrayList<SipCallSession>();
                    if (callsInfo != null) {
                        for (SipCallSession c : callsInfo) {
                            if (c.getCallId() != call.getCallId() && c.isOngoing()) {
                                potentialRelay.add(c);
                            }
                        }
                    }
                    if (potentialRelay.size() > 0) {
                        final ArrayList<SipCallSession> dest = potentialRelay;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        CharSequence[] items = new String[potentialRelay.size()];
                        for (int i = 0; i < potentialRelay.size(); i++) {
                            // Labels are built in potentialRelay order, so the tapped index
                            // selects the matching call in dest.
                            items[i] = potentialRelay.get(i).getRemoteContact();
                        }
                        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (service != null) {
                                    try {
                                        // Transfers call onto the chosen ongoing call; the dialog
                                        // is dismissed whether or not the service call succeeds.
                                        service.xferReplace(call.getCallId(), dest.get(which).getCallId(), 1);
                                    } catch (RemoteException e) {
                                        Log.e(THIS_FILE, "Was not able to call service method", e);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setCancelable(true)

                            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                    }
                    break;
                }
                // microphone mute on / off
                case 5:
                case 6: {
                    if (service != null) {
                        // Code 5 mutes the microphone and code 6 unmutes it.
                        service.setMicrophoneMute(whichAction == 5);
                    }
                    break;
                }
                // bluetooth on / off
                case 7:
                case 8: {
                    if (service != null) {
                        service.setBluetoothOn(whichAction == 7);
                    }
                    break;
                }
                // speaker on / off
                case 9:
                case 10:
                    if (service != null) {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        // The audio mode is set to MODE_IN_CALL before routing. Code 9 then turns
                        // the speakerphone on and code 10 turns it off; service is only checked
                        // for null here.
                        audioManager.setMode(AudioManager.MODE_IN_CALL);

                        audioManager.setSpeakerphoneOn(whichAction == 9);
                    }
                    break;
                // media settings
                case 13: {
                    // Opens InCallMediaControl as its own screen; neither the call nor the service
                    // is needed.
                    Intent media = new Intent(this, InCallMediaControl.class);
                    startActivity(media);
                    break;
                }
                // start recording both directions
                case 17: {
                    if (service != null) {
                        service.startRecording(call.getCallId(), 3);
                    }
                    break;
                }
                case 18: {
                    if (service != null) {
                        service.stopRecording(call.getCallId());
                    }
                    break;
                }
                // video on / off
                case 20:
                case 21: {
                    if (service != null) {
                        Bundle b = new Bundle();
                        // opt_call_video is true for code 20 and false for code 21.
                        b.putBoolean("opt_call_video", whichAction == 20);
                        service.updateCallOptions(call.getCallId(), b);
                    }
                    break;
                }
                case 22: {
                    if (service != null) {
                        // Marks the ZRTP short authentication string as verified; case 23 revokes
                        // that mark.
                        service.zrtpSASVerified(call.getCallId());
                    }
                    break;
                }
                case 23: {
                    if (service != null) {
                        service.zrtpSASRevoke(call.getCallId());
                    }
                    break;
                }
                default: {
                    break;
                }

            }
        } catch (RemoteException e) {
            // Ignore
        }

    }

    /**
     * Empty body, so the call made from UpdateUIFromCallRunnable when the call ends has no effect.
     */
    @Override
    public void onDisplayVideo(boolean isActivated) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCall:
                // isCall is set before accepting so that the headset key and delayedQuit both
                // treat the call as answered from now on.
                isCall = true;
                onTrigger(2, initialSession);
                break;
            case R.id.stopCall:
                // Hang-up targets the call from getcall(), not initialSession; if no call
                // qualifies, onTrigger finishes the screen.
                onTrigger(1, getcall());
                break;
            case R.id.tv_speaker:
                // The hint stores the speaker state. A hint of "1" means off, so the tap turns the
                // speaker on and stores "2"; any other hint turns it off and stores "1". The label
                // follows the same toggle.
                if (tv_speaker.getHint().equals("1")) {
                    onTrigger(9, getcall());
                    tv_speaker.setText("关闭扬声");
                    tv_speaker.setHint("2");
                } else {
                    onTrigger(10, getcall());
                    tv_speaker.setHint("1");
                    tv_speaker.setText("打开扬声");
                }
                break;
            case R.id.ll_showinfo_calling:
                // INVISIBLE keeps the toggle's space in the layout while the info panel shows;
                // iv_hideinfo below hides the panel with GONE.
                ll_showinfo_calling.setVisibility(View.INVISIBLE);
                ll_calling_info.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_hideinfo:
                ll_showinfo_calling.setVisibility(View.VISIBLE);
                ll_calling_info.setVisibility(View.GONE);
                break;
            case R.id.early_warning_checkbox:
                // user_id comes from the caller lookup; if that lookup has not succeeded it is
                // still null when it goes into the map.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", user_id);
                if (early_warning_checkbox.isChecked()) {
                    // The checkbox has already changed state when onClick runs, so checked means
                    // "set the warning"; a null or nonzero response unchecks it again.
                    HttpUtil.http("https://service.example/v2/usercenter/set-warning?access-token="+FileUtils.getShareString("token"), map, new ResHandler<HttpCommonModule>() {

                        @Override
                        public void success(HttpCommonModule data) {
                            super.success(data);
                            if (data == null || data.getCode() != 0) {
                                ViewUtils.showMiddleToast("预警设置失败");
                                early_warning_checkbox.setChecked(false);
                            }  else {
                                ViewUtils.showMiddleToast("预警设置成功");
                            }
                        }
                    });
                } else {
                    // Unchecking clears the warning with type 0. A failure only shows a toast and
                    // the box stays unchecked.
                    map.put("type", "0");
                    HttpUtil.http("https://service.example/v2/usercenter/warning?access-token="+FileUtils.getShareString("token"), map, new ResHandler<HttpCommonModule>() {

                        @Override
                        public void success(HttpCommonModule data) {
                            super.success(data);
                            if (data == null || data.getCode() != 0) {
                                ViewUtils.showMiddleToast("预警解除失败");
                            } else {
                                ViewUtils.showMiddleToast("预警解除成功");
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Maps level codes "0" to "3" to labels. Every other code, including unknown ones, gets the
     * last label. code must not be null.
     */
    private String getLevel(String code) {
        if (code.equals("0")) {
            return "未出结果";
        } else if (code.equals("1")) {
            return "正常";
        } else if (code.equals("2")) {
            return "轻度";
        } else if (code.equals("3")) {
            return "中度";
        } else {
            return "重度";
        }
    }

    /**
     * UI update
     */
    private class UpdateUIFromCallRunnable implements Runnable {
        /**
         * Rebuilds the screen from the current snapshot; it is posted by onServiceConnected and by
         * each call-changed broadcast.
         */
        @Override
        public void run() {
            // Counts calls that have not ended, split by local hold; when both counts are zero the
            // screen quits at the end of run().
            int mainsCalls = 0;
            int heldsCalls = 0;
            SipCallSession mainCallInfo = null;

            // The receiver posts this runnable while holding callMutex. On the main thread it runs
            // at once, inside that lock, and entering callMutex again here works because Java
            // monitors are reentrant.
            synchronized (callMutex) {
                if (callsInfo != null) {
                    for (SipCallSession callInfo : callsInfo) {

                        if (!callInfo.isAfterEnded()) {
                            if (callInfo.isLocalHeld()) {
                                heldsCalls++;
                            } else {
                                mainsCalls++;
                            }
                        }

                        // Every call, ended ones included, is folded through getPrioritaryCall
                        // into one main call.
                        mainCallInfo = getPrioritaryCall(callInfo, mainCallInfo);
                    }
                }
            }

            if (mainCallInfo != null) {
                // The wake lock is only taken while the call is being set up
                boolean acquireWakeLock = true;
                int state = mainCallInfo.getCallState();
                switch (state) {
                    // The empty statements make CALLING and INCOMING fall through into the EARLY
                    // block.
                    case SipCallSession.InvState.CALLING: ;
                    case SipCallSession.InvState.INCOMING: ;
                    case SipCallSession.InvState.EARLY: {
                        // Broadcasts the clearGrab action with isAutoClose set to false on every
                        // ringing update.
                        Intent intent = new Intent("com.gracepay.action.clearGrab");
                        intent.putExtra("isAutoClose", false);
                        sendBroadcast(intent);
                        call = getcall();
                        String comeVoip = call.getRemoteContact();
                        // The caller number is the text between the first ':' and the first '@' of
                        // the remote contact: "<sip:1001@h>" gives 1001. Each ringing update
                        // repeats this parse and the lookup request below.
                        comeVoipNumber = comeVoip.substring(comeVoip.indexOf(":")+1, comeVoip.indexOf("@"));
                        HttpUtil.http("https://service.example/v1/usercenter/get-who-call?uservoip=" + comeVoipNumber + "&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<VoipInfoModule>() {

                            @Override
                            public void success(VoipInfoModule data) {
                                // A null body or nonzero code leaves the ringing screen without
                                // caller details.
                                if (data == null || data.getCode() != 0) {
                                    return;
                                }
                                user_id = data.getData().getUser_id();
                                type = data.getData().getChannel_type();
                                // Type "2" puts a fixed placeholder name and the default avatar on
                                // all three panels and keeps the info toggle hidden.
                                if (type.equals("2")) {
                                    nickname.setText("匿名用户");
                                    nicknameing.setText("匿名用户");
                                    nicknamend.setText("匿名用户");
                                    headerImage.setImageResource(R.drawable.common_default_avatar);
                                    headerImageing.setImageResource(R.drawable.common_default_avatar);
                                    headerImagend.setImageResource(R.drawable.common_default_avatar);
                                    ll_showinfo_calling.setVisibility(View.INVISIBLE);
                                } else {
                                    nickname.setText(data.getData().getNickname());
                                    nicknameing.setText(data.getData().getNickname());
                                    nicknamend.setText(data.getData().getNickname());
                                    ImageLoader.getInstance().displayImage(data.getData().getAvatar(), headerImage, options);
                                    ImageLoader.getInstance().displayImage(data.getData().getAvatar(), headerImageing, options);
                                    ImageLoader.getInstance().displayImage(data.getData().getAvatar(), headerImagend, options);
                                    // The info toggle appears when at least one of the last
                                    // suggestion, description, tag or suggest description is
                                    // non-empty, or the type list has an entry.
                                    if (TextUtils.isEmpty(data.getData().getLastSuggest()) && TextUtils.isEmpty(data.getData().getDescription())
                                            && TextUtils.isEmpty(data.getData().getTag()) && TextUtils.isEmpty(data.getData().getSuggest_description())
                                            && data.getData().getType().size() == 0) {
                                        ll_showinfo_calling.setVisibility(View.INVISIBLE);
                                    } else {
                                        ll_showinfo_calling.setVisibility(View.VISIBLE);
                                    }
                                    if (!TextUtils.isEmpty(data.getData().getFormat_time())) {
                                        ((TextView) findViewById(R.id.tv_new_time)).setText("最新记录: " + data.getData().getFormat_time());
                                    }
                                    // The bell shows only when there is a tag or a description.
                                    if(TextUtils.isEmpty(data.getData().getTag()) && TextUtils.isEmpty(data.getData().getDescription())) {
                                        findViewById(R.id.warn_bell).setVisibility(View.INVISIBLE);
                                    } else {
                                        findViewById(R.id.warn_bell).setVisibility(View.VISIBLE);
                                    }
                                    // 流式布局显示问题点
                                    XCFlowLayout xcFlowlayout = (XCFlowLayout) findViewById(R.id.xcFlowlayout);
                                    android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.rightMargin = ViewUtils.Dp2Px(10);
                                    params.bottomMargin = ViewUtils.Dp2Px(6);
                                    // Old chips are removed first, so a repeated lookup for the
                                    // same call does not add them twice.
                                    xcFlowlayout.removeAllViews();
                                    // Tags from the ';'-separated tag string and the type list
                                    // merge in a HashSet, so duplicates collapse and chip order is
                                    // not fixed. Tag "a;b" with types [b, c] gives three chips a,
                                    // b, c in hash order.
                                    Set<String> set = new HashSet<>();
                                    if (!TextUtils.isEmpty(data.getData().getTag())) {
                                        String[] tags = data.getData().getTag().split(";");
                                        set.addAll(Arrays.asList(tags));
                                    }
                                    set.addAll(data.getData().getType());
                                    Iterator<String> it = set.iterator();
                                    while (it.hasNext()) {
                                        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.item_problems, null);
                                        ((TextView)ll.getChildAt(0)).setText(it.next().toString());
                                        // Only the text child of each chip is shown; the second
                                        // child is hidden.
                                        ll.getChildAt(1).setVisibility(View.INVISIBLE);
                                        xcFlowlayout.addView(ll, params);
                                    }
                                    // 第一个测评描述
                                    if (data.getData().getLevel().size() > 0) {
                                        // Only the first level entry is shown, mapped to a label
                                        // by getLevel.
                                        tv_usercalling_problem1.setText(getLevel(data.getData().getLevel().get(0)));
                                    }
                                    // 测评描述
                                    TextView tv_usercalling_describe = (TextView) findViewById(R.id.tv_usercalling_describe);
                                    // suggest_description wins whenever it is non-empty.
                                    // description is used only when suggest_description is empty,
                                    // and with both empty the view keeps its current text.
                                    if (!TextUtils.isEmpty(data.getData().getDescription()) && TextUtils.isEmpty(data.getData().getSuggest_description())) {
                                        tv_usercalling_describe.setText(data.getData().getDescription());
                                    } else if (!TextUtils.isEmpty(data.getData().getSuggest_description())) {
                                        tv_usercalling_describe.setText(data.getData().getSuggest_description());
                                    }
                                    if (!TextUtils.isEmpty(data.getData().getLastSuggest()))
                                        tv_usercalling_suggest.setText(data.getData().getLastSuggest());
                                    // 预警按钮
                                    String warning_button = data.getData().getWarning_button();
                                    // The comparison is written as "1".equals, so a null
                                    // warning_button hides the checkbox instead of throwing.
                                    if ("1".equals(warning_button)) {
                                        early_warning_checkbox.setVisibility(View.VISIBLE);
                                    }  else {
                                        early_warning_checkbox.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case SipCallSession.InvState.CONNECTING:
                        break;
                    case SipCallSession.InvState.CONFIRMED: {
                        // flag makes this block run once per screen, on the first confirmed
                        // update.
                        if (!flag) {
                            // 通话中
                            ll_calling.setVisibility(View.VISIBLE);
                            ll_user_calls.setVisibility(View.GONE);
                            ll_callend.setVisibility(View.GONE);
                            // Update time
                            calendar = Calendar.getInstance();
                            format = new SimpleDateFormat("mm:ss");
                            // The seconds field of -1 rolls the clock to one second before
                            // midnight. The first tick runs immediately and adds a second, so the
                            // first display is 00:00:00.
                            calendar.set(0, 0, 0, 0, 0, -1);
                            time.setVisibility(View.VISIBLE);

                            timer = new Timer();
                            // Delay 0 and period 1000 ms. Each tick advances the calendar on the
                            // Timer thread and sends myHandler a message to redraw.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 1);
                                    Message message = myHandler.obtainMessage();
                                    myHandler.sendMessage(message); // 每秒发送消息给handler
                                }
                            }, 0, 1000);
                            flag = true;
                            if (isShowInfo) {
                                ll_calling_info.setVisibility(View.VISIBLE);
                                headerImageing.setVisibility(View.GONE);
                                ll_showinfo_calling.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // This line follows the CONFIRMED block and still belongs to that case, so a
                    // connected call does not take the wake lock.
                    acquireWakeLock = false;
                    break;
                    case SipCallSession.InvState.NULL:
                    case SipCallSession.InvState.DISCONNECTED: {
                        // The timer exists only if the call was confirmed, hence the null check.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // End of call
                        onDisplayVideo(false);
                        delayedQuit();
                        // Returns early, skipping the wake-lock step and the call-count check
                        // below.
                        return;
                    }
                    default:
                        acquireWakeLock = false;
                        break;
                }

                // The isHeld() check avoids acquiring again on every ringing update.
                if (acquireWakeLock && wakeLock != null) {
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                }
            }
            // Also covers an empty or missing call list, where mainCallInfo stays null.
            if (heldsCalls + mainsCalls == 0) {
                delayedQuit();
            }
        }
    }

    /**
     * Returns the first call in callsInfo that isValidCallForAdapter accepts, or null when none
     * qualifies or there is no snapshot yet. The check also updates seenConnected as a side
     * effect.
     */
    public SipCallSession getcall() {
        if (callsInfo != null) {
            for (SipCallSession c : callsInfo) {
                if (isValidCallForAdapter(c)) {
                    return c;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * A live call matches on hold state alone and records the current time in seenConnected. An
     * ended call matches only if no call is still active and its recorded time t satisfies t < now
     * + QUIT_DELAY; for example t = 10,000 and now = 12,000 gives 10,000 < 15,000. An unrecorded
     * call gets the default now + 2*QUIT_DELAY, fails the test, and is deleted and rejected.
     */
    private boolean isValidCallForAdapter(SipCallSession call) {
        boolean match = false;
        if (mActiveCalls) {
            if (!call.isLocalHeld()) {
                match = true;
            }
        } else {
            if (call.isLocalHeld()) {
                match = true;
            }
        }

        if (match) {
            long currentTime = System.currentTimeMillis();
            if (call.isAfterEnded()) {
                if (hasNoMoreActiveCall() && seenConnected.get(call.getCallId(), Long.valueOf(currentTime + 2 * QUIT_DELAY)) < currentTime + QUIT_DELAY) {
                    // Show a disconnected call since one active or some more
                    match = true;
                } else {
                    // If more active call we'll clear all disconnected
                    seenConnected.delete(call.getCallId());
                    match = false;
                }
            } else {
                seenConnected.put(call.getCallId(), currentTime);
            }
        }

        return match;
    }

    /**
     * Takes callMutex itself, and callers already holding it re-enter. A null snapshot counts as
     * no active call.
     */
    private boolean hasNoMoreActiveCall() {
        synchronized (callMutex) {
            if (callsInfo != null) {
                for (SipCallSession callInfo : callsInfo) {
                    if (!callInfo.isAfterEnded()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Chooses between a new call (first) and the current pick (second). A not-ended call beats an
     * ended one, then a not-held call beats a held one, then the earlier getCallStart wins, with
     * ties going to first. Two live, unheld calls starting at 100 and 50 keep the one at 50. When
     * both are ended, or both are held, the current pick stays.
     */
    private SipCallSession getPrioritaryCall(SipCallSession first, SipCallSession second) {
        if (first != null) {
            if (second == null) {
                second = first;
            } else if (first.isAfterEnded()) {
                // Nothing to do
            } else if (second.isAfterEnded()) {
                second = first;
            } else if (first.isLocalHeld()) {
                // Nothing to do
            } else if (second.isLocalHeld()) {
                second = first;
            } else if (first.getCallStart() > second.getCallStart()) {
                // Nothing to do
            } else {
                second = first;
            }
        }
        return second;
    }


    /**
     * Releases the wake lock and leaves the call screen once the call is over
     */
    private synchronized void delayedQuit() {
        // synchronized on the activity, so two quit triggers cannot both pass the isQuit check.
        // The wake lock is released on every call, even after quitting has started.
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d(THIS_FILE, "Releasing wake up lock");
            wakeLock.release();
        }
        // The call ends once; later call-changed broadcasts find the screen already leaving.
        if (isQuit) {
            return;
        }
        isQuit = true;
        // There are three endings. An answered call of type "2" waits QUIT_DELAY on a thread and
        // finishes. Any other answered call fetches the call record and moves on to a report or
        // warning screen. An unanswered call posts status and finishes at once. Only the last two
        // reach register() below.
        if (isCall) {
            if ("2".equals(type)) { // 秘密通话
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Sleeps on its own thread so the main thread is not blocked; finish()
                            // is then called from this thread.
                            sleep(QUIT_DELAY);
                            // Only the thread that reads count as 1 posts the status and
                            // finishes.
                            count++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (count == 1) {
                            HttpUtil.http("https://service.example/v1/usercenter/status?status=1&access-token="+FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
                            CallingActivity.this.finish();
                        }
                    }
                }.start();
                return;
            } else {
                final HashMap<String,String> map = new HashMap<>();
                // The record is requested by the caller number parsed when the call rang.
                map.put("uservoip", comeVoipNumber);
                HttpUtil.http("https://service.example/v1/usercenter/get-time?access-token=" + FileUtils.getShareString("token"), map, new ResHandler<CallingGetTimeModule>() {

                    @Override
                    public void success(final CallingGetTimeModule data) {
                        super.success(data);
                        if (data != null && data.getCode() == 0 && data.getData() != null) {
                            // A record switches to the ended panel with the server's duration
                            // formatted by getTime; QUIT_DELAY later the next screen opens and
                            // this one finishes.
                            ll_callend.setVisibility(View.VISIBLE);
                            ll_calling.setVisibility(View.GONE);
                            ll_user_calls.setVisibility(View.GONE);
                            tv_callend_time.setText(getTime(data.getData().getDuration()));
                            new Timer().schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    Intent intent;
                                    // A checked warning box leads to EarlyWarningActivity with
                                    // isSkipReport set; otherwise GenerateReportActivity opens.
                                    // Both receive the same record extras.
                                    if (early_warning_checkbox.isChecked()) {
                                        intent = new Intent(CallingActivity.this, EarlyWarningActivity.class);
                                        intent.putExtra("isSkipReport", true);
                                    } else {
                                        intent = new Intent(CallingActivity.this, GenerateReportActivity.class);
                                    }
                                    intent.putExtra("isFromCalling", true);
                                    intent.putExtra("record_id", data.getData().getRecord_id());
                                    intent.putExtra("user_id", data.getData().getUser_id());
                                    intent.putExtra("duration", data.getData().getDuration());
                                    intent.putExtra("total", data.getData().getTotal());
                                    intent.putExtra("nickname", data.getData().getNickname());
                                    intent.putExtra("sex", data.getData().getSex());
                                    intent.putExtra("age", data.getData().getAge());
                                    intent.putExtra("avatar", data.getData().getAvatar());
                                    intent.putExtra("accesstime", data.getData().getAccesstime());
                                    intent.putExtra("order_sn", data.getData().getOrder_sn());
                                    // show_warning passes whether the warning checkbox was visible
                                    // on this screen.
                                    intent.putExtra("show_warning", early_warning_checkbox.getVisibility() == View.VISIBLE);
                                    startActivity(intent);
                                    finish(); // 延时关闭
                                }

                            }, QUIT_DELAY);
                        } else {
                            // Without a usable record (null body, nonzero code or no data) the
                            // call counts as cancelled. A toast shows, status is posted, the
                            // warning screen opens if the box is checked, and this screen closes.
                            showToast("已取消通话");
                            HttpUtil.http("https://service.example/v1/usercenter/status?status=1&access-token="+FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
                            if (early_warning_checkbox.isChecked()) {
                                // 预警
                                Intent intent = new Intent(CallingActivity.this, EarlyWarningActivity.class);
                                // Record ids are taken from the response when it has data;
                                // otherwise only the user_id from the caller lookup is passed.
                                if (data != null && data.getData() != null) {
                                    intent.putExtra("user_id", data.getData().getUser_id());
                                    intent.putExtra("record_id", data.getData().getRecord_id());
                                } else {
                                    intent.putExtra("user_id", user_id);
                                }
                                startActivity(intent);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void failure(NetworkError error) {
                        // A network failure ends like a missing record but without the toast, and
                        // finish() is called before the status request is sent.
                        CallingActivity.this.finish();
                        HttpUtil.http("https://service.example/v1/usercenter/status?status=1&access-token="+FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
                        if (early_warning_checkbox.isChecked()) {
                            // 预警
                            Intent intent = new Intent(CallingActivity.this, EarlyWarningActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void error(String msg, HttpResponse resp) {
                        CallingActivity.this.finish();
                        HttpUtil.http("https://service.example/v1/usercenter/status?status=1&access-token="+FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
                        if (early_warning_checkbox.isChecked()) {
                            // 预警
                            Intent intent = new Intent(CallingActivity.this, EarlyWarningActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            // 通话未接通
            HttpUtil.http("https://service.example/v1/usercenter/status?status=1&access-token="+FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {});
            // The warning screen still opens for an unanswered call when the box is checked.
            if (early_warning_checkbox.isChecked()) {
                // 预警
                Intent intent = new Intent(this, EarlyWarningActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }
            finish();
        }

        // Runs as soon as the request above is sent, not after its response, so re-registration
        // overlaps the end flow.
        register();
    }

    /**
     * Fetches the home data for the current token and stores the VoIP number, host and password
     * before rebuilding the SIP account. A nonzero code or missing data leaves the account
     * untouched.
     */
    public void register() {
        HttpUtil.httpGet("https://service.example/v1/usercenter/home?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<HomeModule>() {

            @Override
            public void success(HomeModule data) {
                if (data.getCode() != 0 || data.getData() == null) {
                    return;
                }
                voipnumber = data.getData().getVoipnumber();
                voip_add = data.getData().getVoip_add();
                voip_pass = data.getData().getVoip_pass();

                registerVoip();

            }
        });
    }

    /**
     * Counts stored accounts. With none it goes straight to addAccount; with exactly one it
     * deletes the active rows and adds the account again; with two or more it does nothing. A
     * failed count query is logged and treated as zero.
     */
    public void registerVoip() {
        Cursor c = PlayApplication.getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
        int accountCount = 0;
        if (c != null) {
            try {
                accountCount = c.getCount();
            } catch (Exception e) {
                Log.e("error", "Something went wrong while retrieving the account", e);
            } finally {
                c.close();
            }
        }
        if (accountCount == 0) {
            addAccount();
        } else if (accountCount == 1) {
            // Deletes only rows with active equal to 1; addAccount then inserts the account with
            // the fixed id 1.
            PlayApplication.getContext().getContentResolver().delete(SipProfile.ACCOUNT_URI, "active=?", new String[]{"1"});
            Log.d("jdoe", "delete one account");
            addAccount();
        }
    }

    /**
     * Builds the account from the fields register() filled in: number 1001 and host h give acc_id
     * "<sip:1001@h>", and the registrar and the single proxy are both "sip:h". After the insert,
     * the first id read back is broadcast with ACCOUNT_CHANGED.
     */
    public void addAccount() {
        SipProfile account = SipProfile.getProfileFromDbId(this, SipProfile.INVALID_ID, DBProvider.ACCOUNT_FULL_PROJECTION);
        account.id = 1;
        account.display_name = voipnumber;
        account.acc_id = "<sip:" + SipUri.encodeUser(voipnumber) + "@" + voip_add + ">";
        String regUri = "sip:" + voip_add;
        account.reg_uri = regUri;
        account.proxies = new String[]{regUri};
        account.realm = "*";
        // username stays unset when voipnumber is null, while display_name and acc_id use the
        // value as it is.
        if (voipnumber != null)
            account.username = voipnumber.trim();
        account.data = voip_pass;
        account.scheme = "Digest";
        account.datatype = SipProfile.PASSWORD_CLEARTEXT;
        account.transport = 2;
        PlayApplication.getContext().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
        Log.d("jdoe", "add one account");
        Cursor c = PlayApplication.getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
        // moveToFirst is false for an empty result, so no broadcast is sent then.
        if (c.moveToFirst()) {
            Long id = c.getLong(0);
            Intent intent = new Intent("com.normetix.service.ACCOUNT_CHANGED");
            intent.putExtra(SipProfile.FIELD_ID, id);
            sendBroadcast(intent);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Incremented only by the delayed-quit thread and never reset, so the status post and finish
     * in that thread run at most once.
     */
    private int count;
    /**
     * Set by the first delayedQuit; later calls only release the wake lock.
     */
    private boolean isQuit = false;

    /**
     * Registered in onResume for call changes, media changes and connectivity changes; onReceive
     * runs on the main thread.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A call change replaces the snapshot and redraws; while no service is bound the
            // broadcast is ignored.
            if (action.equals("com.normetix.service.CALL_CHANGED")) {
                if (service != null) {
                    try {
                        synchronized (callMutex) {
                            callsInfo = service.getCalls();
                            runOnUiThread(new UpdateUIFromCallRunnable());
                        }
                    } catch (RemoteException e) {
                        // Ignore
                    }
                }
            } else if (action.equals("com.normetix.service.MEDIA_CHANGED")) {
                if (service != null) {
                    try {
                        MediaState mediaState = service.getCurrentMediaState();
                        synchronized (callMutex) {
                            // Only the latest media state is kept; no other code here reads it.
                            if (!mediaState.equals(lastMediaState)) {
                                lastMediaState = mediaState;
                            }
                        }
                    } catch (RemoteException e) {
                        // Ignore
                    }
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Offline means neither NetUtils check reports a connection; the watchdog then
                // counts seconds. Coming back online resets netCount, so only an unbroken run of
                // offline seconds reaches the hang-up.
                if (!(NetUtils.isWifiConnected(CallingActivity.this) || NetUtils.is4GConnected(CallingActivity.this))) {
                    // 无网
                    isConnected = false;
                    if (netThread != null && netThread.isInterrupted()) {
                        netThread.start();
                    }
                } else {
                    // 有网
                    netCount = 0;
                    isConnected = true;
                }
            }
        }
    };

    /**
     * Splits a duration in seconds into hours, minutes and seconds and pads each part to two
     * digits. 3725 gives h 1, remainder 125, m 2, s 5, so "01:02:05"; 125 gives "00:02:05". Hours
     * are split out only above 3600.
     */
    private String getTime(int seconds) {

        int h = 0;
        int m = 0;
        int s = 0;
        int temp = seconds % 3600;
        StringBuffer formatted = new StringBuffer();
        if (seconds > 3600) {
            h = seconds / 3600;
            if (temp != 0) {
                if (temp > 60) {
                    m = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            m = seconds / 60;
            if (seconds % 60 != 0) {
                s = seconds % 60;
            }
        }


        if (h < 10) {
            formatted.append("0" + h + ":");
        } else {
            formatted.append(h + ":");
        }

        if (m < 10) {
            formatted.append("0" + m + ":");
        } else {
            formatted.append(m + ":");
        }

        if (s < 10) {
            formatted.append("0" + s);
        } else {
            formatted.append(s);
        }

        return formatted.toString();

    }

    /**
     * Stops the watchdog, broadcasts refresh_main, unbinds, releases the wake lock and unregisters
     * the receiver, then posts the ongoing notification that onCreate cancels when this screen
     * opens again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        netCount = 0;
        // interrupt() ends the watchdog loop, either through the loop test or by making sleep
        // throw InterruptedException, which the catch absorbs.
        netThread.interrupt();
        netThread = null;
        Intent intent = new Intent("com.gracepay.action.refresh_main");
        sendBroadcast(intent);
        try {
            // unbindService throws when the connection is not bound; that exception is swallowed
            // here.
            unbindService(connection);
        } catch (Exception e) {
            // Just ignore that
        }
        service = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        try {
            unregisterReceiver(callStateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver may not have been registered
        }
        //创建一个通知栏
        showNotify();
    }

    // 显示通知栏通话的通知
    private NotificationManager notificationManager = null;

    /**
     * The built notification has its flags overwritten with FLAG_ONGOING_EVENT, replacing any set
     * by the builder, and default vibration enabled. It is posted under id 50, the same id
     * cancelled in onCreate.
     */
    public void showNotify() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        PendingIntent pendingIntent = getDefalutIntent(Notification.FLAG_AUTO_CANCEL);
        builder.setSmallIcon(R.drawable.app_logo).setTicker("来自知音咨询师的通知").setContentTitle("知音咨询师端").setContentText("等待倾听中")
            .setContentIntent(pendingIntent);
        Notification n = builder.build();
        n.icon = R.drawable.app_logo;
        n.flags = Notification.FLAG_ONGOING_EVENT; // 设置为一直显示
        n.defaults = Notification.DEFAULT_VIBRATE; // 设置震动
        n.tickerText = "来自知音咨询师的通知";
        n.when = System.currentTimeMillis();
        notificationManager.notify(50, n);
    }

    /**
     * The argument is passed straight through as the PendingIntent flags, with request code 1. The
     * intent opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 1, intent, flags);
    }


    // Hangs up after 15 seconds without a network connection
    private Thread netThread = new Thread() {
        // Polls isConnected. While offline it sleeps one second per count and, at the 15th, hangs
        // up the call from getcall(); if none qualifies, onTrigger finishes the screen. While
        // online the loop only rechecks the flag.
        @Override
        public void run() {
            super.run();
            try {
                while (!isInterrupted()) {
                    if(!isConnected) {
                        netCount++;
                        sleep(1000);
                        // The equality test fires once per outage: later counts pass 15 until a
                        // reconnection resets netCount.
                        if (netCount == 15) {
                            onTrigger(1, getcall());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Offline seconds counted by netThread; reset by the receiver on reconnection and in
     * onDestroy.
     */
    private int netCount = 0;

    /**
     * Written by the connectivity receiver and read by netThread. It starts true, so counting
     * begins only after an offline broadcast.
     */
    private boolean isConnected = true;

}

/*
 * Runs the consultant's home screen. It loads the profile and earnings from the home endpoint on
 * every resume and switches the consultant between online and offline. Going online is a chain: a
 * tap or a live-session end calls go2FirstOnLineSetting, which registers a SIP account through the
 * account content provider. When an ACCOUNT_REGISTER_SUCCESS broadcast arrives, onLine asks the
 * server for status 1 and, on success, starts OnlineService and the SIP service and posts an
 * ongoing notification; offLine reverses each of these steps. The visibility of changeStatus's two
 * children is the visible online state that several handlers read, while shared preferences hold
 * the token, status, JPush tag and chat counters, and one BroadcastReceiver routes app, SIP and
 * Wi-Fi broadcasts into these paths.
 */
package com.renvovel.graceconsultant.player;

import android.app.ActivityManager;
import android.app.Dialog;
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
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.db.DBProvider;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.renvovel.graceconsultant.player.appeal.AppealActivity;
import com.renvovel.graceconsultant.player.consultant.ConsultantActivity;
import com.renvovel.graceconsultant.player.consultant.EarlyWarningActivity;
import com.renvovel.graceconsultant.player.consultant.IMListActivity;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomViewpagerDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.evaluation.EvaluationActivity;
import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.income.IncomeActivity;
import com.renvovel.graceconsultant.player.live.LiveRoomActivtiy;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.module.ChatInfoMoudle;
import com.renvovel.graceconsultant.player.module.MessageReceiveInfo;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.CounselorStatusModule;
import com.renvovel.graceconsultant.player.module.usercenter.HomeModule;
import com.renvovel.graceconsultant.player.msg.MsgActivity;
import com.renvovel.graceconsultant.player.schedule.MyScheduleActivity;
import com.renvovel.graceconsultant.player.setting.SettingActivity;
import com.renvovel.graceconsultant.player.setting.UserSettingActivity;
import com.renvovel.graceconsultant.player.util.CheckAudioPermission;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.JpushUtils;
import com.renvovel.graceconsultant.player.util.NetUtils;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.SPutil;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds to wait before the next unread-message retry. It is static, so it is shared by every
     * instance. getMessage doubles it on each failure and resets it to 1 on a code-0 reply, so
     * three failures in a row give waits of 2, 4 and 8 seconds.
     */
    private static int receive_delay = 1;
    /**
     * Set to true when a getMessage attempt fails. handler only re-runs getMessage while it is
     * true, and a code-0 reply clears it, which drops any retry still pending.
     */
    private static boolean receive_delay_stop = false;
    private final String mPageName = "MainActivity";
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast rather than exiting.
     */
    private long mExitTime = 0;
    /**
     * Set to 1 when a live-start broadcast took the consultant offline, so the live-end broadcast
     * knows to bring them back online; 0 otherwise.
     */
    private int prelive_status = 0;
    private ImageView iv_avatar = null;
    private ImageView home_information = null;
    private RelativeLayout home_setting = null;
    private RelativeLayout home_evaluation = null;
    private LinearLayout home_consultantcount = null;
    private RelativeLayout changeStatus = null;
    private LinearLayout home_income = null;
    private RelativeLayout home_im = null;
    private RelativeLayout home_live = null;
    private RelativeLayout mHome_schedule;
    private TextView tv_name = null;
    private TextView tv_consultantcount = null;
    private TextView tv_income = null;
    private TextView tv_money = null;
    private TextView tv_today_consultantcount = null;
    private TextView tv_today_income = null;
    private ImageView iv_im_main = null;
    private ImageView iv_msg_main = null;
    private ImageView mIv_main_msg_red = null;
    private Handler jpushHandler;
    private Tracker mTracker;
    /**
     * Set by the receiver when a finish_main broadcast arrives, just before this screen finishes.
     */
    boolean logout;
    /**
     * Registered in initBroadcast and unregistered in onDestroy; every broadcast-driven reaction
     * of this screen goes through it.
     */
    MainReceive mainReceive = new MainReceive();
    private CustomWaitDialog mCustomWaitDialog = null;
    /**
     * Built once in init and reused. getData dismisses it before each request and shows it again
     * only when the reply flags a warning.
     */
    private CommonDialog earlWarningDialog;
    /**
     * The exam-prompt dialog built by showDialog. It is null when no dialog has been built or
     * after one was closed, so onClick and toExamine check it before dismissing.
     */
    private Dialog dialog = null;
    /**
     * Exam type from the home reply. It stays -1 until a home reply succeeds, and toExamine treats
     * -1 like 0.
     */
    private int type = -1;
    private int level = 0;
    private String mUsername = null;
    /**
     * notifyId is used for the ongoing online notice and notifyGrabId for the grab notice. The two
     * ids differ, so posting one never replaces the other.
     */
    private int notifyId = 50;
    private int notifyGrabId = 60;
    /**
     * True only between an online tap in statusClick and the next successful onLine reply. It
     * gates the success toast and the ongoing notification, so a re-registration after a Wi-Fi
     * reconnect goes online silently.
     */
    private boolean isMainClick = false;
    private NotificationManager notificationManager;
    private DBManager dbManager = null;
    /**
     * SIP credentials taken from the home reply. addAccount builds the SIP profile from them, and
     * unregisterVOIP deletes account rows by voip_pass.
     */
    private String voipnumber;
    private String voip_add;
    private String voip_pass;
    /**
     * Passed to the settings screen as its status extra.
     */
    private int status = 0;
    private DisplayImageOptions options = null;
    /**
     * Retry loop for unread messages. After a failure, getMessage posts a message here with the
     * activity as obj. Only messages carrying a Context are acted on, and only while
     * receive_delay_stop is still set.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof Context) {
                if (receive_delay_stop) {
                    getMessage(FileUtils.getShareString("unreadSnsId"));
                }
            }
        }

    };
    /**
     * The binding is made in initService. onlineService stays null until the service connects, and
     * each use of it checks for null.
     */
    public ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the running OnlineService instance, which offLine stops and the
            // finish_main handler updates.
            onlineService = ((OnlineService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onlineService = null;
        }
    };

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    /**
     * Order matters here. The layout must be set before init looks up views, and init runs on
     * every path before the tag check, so the receiver is registered by the time onDestroy
     * unregisters it. Without a stored JPush tag, the token is dropped and the login screen
     * replaces this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get tracker.
        PlayApplication application = (PlayApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Channel "2" selects the alternate layout, and getData also skips masking the username
        // for it. Both layouts must provide every view id that initView looks up.
        if ("2".equals(FileUtils.getShareString("channel"))) {
            setContentView(R.layout.activity_main_cloud);
        } else {
            setContentView(R.layout.activity_main);
        }
        // A stored local_id of -1 sends the user through logout, whose toast asks for a re-login
        // to finish chat setup; getMessage numbers stored chats from this counter.
        if (FileUtils.getShareLong("local_id") == -1) {
            logout();
        }
        // isLogin is consumed here: the unread fetch runs once after a login, and the flag is
        // cleared so later recreations of this screen don't fetch again.
        if (FileUtils.getShareBoolean("isLogin")) {
            getMessage(FileUtils.getShareString("unreadSnsId"));
            FileUtils.setShareBoolean("isLogin", false);
        }
        init();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Avatar display options used by getData. The default avatar covers both loading and empty
        // URIs, and the rounded displayer clips the loaded image.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_avatar) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.common_default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                .build(); // 创建配置过得DisplayImageOption对象
        // Resets the isFromGrab marker to 0 whenever the home screen is created.
        FileUtils.setShareInt("isFromGrab", 0);
        if (FileUtils.getShareString("jpush_tag") == null) {
            Intent intentLogin = new Intent(this, LoginActivity.class);
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            FileUtils.removeShareString("token");
            startActivity(intentLogin);
            finish();
        } else {
            // Created only when a tag is stored. setTag's 6002 branch posts to it, and each
            // message it handles applies the stored tag again.
            jpushHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    setTag(FileUtils.getShareString("jpush_tag"));
                }
            };
            //检测是否有audio权限
            checkPermissonsForAudio();
        }
    }

    /**
     * Views must be found before initEvent attaches listeners, and initData registers the
     * receiver, whose handlers touch those views. The warning dialog gets its fixed title, text
     * and button here; getData only sets its callback and shows it.
     */
    private void init() {
        initView();
        initData();
        initEvent();
        earlWarningDialog = new CommonDialog(this);
        earlWarningDialog.setTitleStr("预警");
        earlWarningDialog.setSingleDialog("有触发的预警未处理");
        earlWarningDialog.setSingleButton("前去处理");
    }

    /**
     * 数据
     */
    private void initData() {
        initCameraPermission();       //检查camera权限
        // Used for onResume's unread count and the receiver's deleteAll calls; getMessage opens
        // its own DBManager.
        dbManager = new DBManager(this);
        initBroadcast();
    }

    /**
     * 界面
     */
    private void initView() {
        // The wait dialog is shown by getData, statusClick and go2FirstOnLineSetting and dismissed
        // in the request callbacks.
        mCustomWaitDialog = new CustomWaitDialog(this);
        mHome_schedule = (RelativeLayout) findViewById(R.id.home_schedule);
        home_information = (ImageView) findViewById(R.id.home_information);
        home_setting = (RelativeLayout) findViewById(R.id.home_setting);
        home_evaluation = (RelativeLayout) findViewById(R.id.home_evaluation);
        home_consultantcount = (LinearLayout) findViewById(R.id.home_consultantcount);
        // changeStatus holds two children that serve as the status indicator. Child 0 visible
        // means offline; child 1 visible shows either the online image or the network-error image.
        // statusClick, the receiver and onResume all read or set these visibilities, so the layout
        // must keep this child order.
        changeStatus = (RelativeLayout) findViewById(R.id.changeStatus);
        home_income = (LinearLayout) findViewById(R.id.income);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_consultantcount = (TextView) findViewById(R.id.tv_consultantcount);

        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_today_consultantcount = (TextView) findViewById(R.id.tv_today_consultantcount);

        tv_today_income = (TextView) findViewById(R.id.tv_today_income);
        home_im = (RelativeLayout) findViewById(R.id.home_im);
        // Unread-chat marker. It is shown after new chats are stored or a MESSAGE_REFRESH arrives,
        // and onResume recomputes it from the database.
        iv_im_main = (ImageView) findViewById(R.id.iv_im_main);
        iv_msg_main = (ImageView) findViewById(R.id.iv_msg_main);
        home_live = (RelativeLayout) findViewById(R.id.home_live);
        // Red dot on the message entry, driven by is_message in the home reply.
        mIv_main_msg_red = (ImageView) findViewById(R.id.iv_main_msg_red);
    }

    /**
     * 初始化Broadcast
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvovel.graceconsultant.push_voip");
        intentFilter.addAction("com.renvovel.graceconsultant.finish_main");
        intentFilter.addAction("com.renvovel.graceconsultant.list_tag");
        intentFilter.addAction("com.gracepay.action.refresh_main");
        intentFilter.addAction("com.gracepay.action.line");
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        // This is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, which the receiver checks
        // in order to register SIP again after a reconnect.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("com.gracepay.action.password");
        intentFilter.addAction("com.normetix.service.MESSAGE_RECEIVED");
        intentFilter.addAction("com.normetix.phone.action.ACCOUNT_REGISTER_SUCCESS");
        intentFilter.addAction("com.gracepay.action.login");
        intentFilter.addAction("com.renvovel.graceconsultant.player.MESSAGE_REFRESH");
        intentFilter.addAction("com.renvovel.graceconsultant.player.MESSAGE_LIVE_START");
        intentFilter.addAction("com.renvovel.graceconsultant.player.MESSAGE_LIVE_END");
        // Not exported: only this app's own broadcasts (and the system's) reach it; before Android 13
        // the sender must hold this app's signature permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mainReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceive, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Every listener points to onClick, which dispatches by view id. The exam dialog's buttons
        // are wired separately in showDialog each time it builds the dialog.
        home_information.setOnClickListener(this);// 消息
        home_setting.setOnClickListener(this);// 设置
        home_evaluation.setOnClickListener(this);// 积分
        home_consultantcount.setOnClickListener(this);// 咨询记录
        changeStatus.setOnClickListener(this);// 变状态
        home_income.setOnClickListener(this);// 收益
        iv_avatar.setOnClickListener(this);// 头像
        home_im.setOnClickListener(this);// IM
        home_live.setOnClickListener(this);
        mHome_schedule.setOnClickListener(this);
    }

    /**
     * Asks the server for status 0 without acting on the reply. It then broadcasts finish_main
     * with isCancel, so a registered MainReceive finishes this screen and clears the notification,
     * database, stored status and SIP account. The token is removed before the login screen
     * starts, so requests built afterwards from the stored token don't carry it.
     */
    private void logout() {
        HttpUtil.http("https://api.service.example/v1/usercenter/status?status=0&access-token="
                        + FileUtils.getShareString("token"), null,
                new ResHandler<PostModule>());
        Intent logoutIntent = new Intent("com.renvovel.graceconsultant.finish_main");
        logoutIntent.putExtra("logout", true);
        logoutIntent.putExtra("isCancel", true);
        sendBroadcast(logoutIntent);
        FileUtils.removeShareString("token");
        ViewUtils.showMiddleToast("需要退出完成聊天功能初始化");
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        setResult(RESULT_CANCELED);
    }

    /**
     * 网络请求
     *
     * @param unreadSnsId
     */
    public void getMessage(String unreadSnsId) {
        // Fetches chats received since unreadSnsId and stores them in the local database as read.
        // A non-zero code or a network failure doubles receive_delay and posts a retry to handler
        // after that many seconds. A code-0 reply resets the delay and ends the loop. Each retry
        // re-reads unreadSnsId from preferences instead of reusing the argument.
        HttpUtil.httpGet("https://api.service.example/v2/usercenter/receive?sns_id=" + unreadSnsId + "&access-token="
                        + FileUtils.getShareString("token"), null,
                new ResHandler<ChatInfoMoudle>() {
                    @Override
                    public void success(ChatInfoMoudle data) {
                        if (data.getCode() == 0) {
                            // a reply with no new messages may carry no list
                            List<ChatInfo> chatInfos = data.getData().getList() != null ? data.getData().getList() : new ArrayList<ChatInfo>();
                            DBManager dbManager = new DBManager(MainActivity.this);
                            // Each chat takes the next local id from the stored counter, which
                            // advances by one per chat. With a stored local_id of 10 and three
                            // chats, the chats get 10, 11 and 12 and the counter ends at 13.
                            // sns_id is overwritten for every chat, so the last chat's id is the
                            // one that stays stored.
                            for (final ChatInfo chat : chatInfos) {
                                chat.setStatus("1");
                                chat.setIsread(1);
                                chat.setLocal_id(FileUtils.getShareLong("local_id"));
                                FileUtils.setShareLong("local_id", chat.getLocal_id() + 1);
                                FileUtils.setShareLong("sns_id", chat.getSns_id());
                                dbManager.insertChatInfo(chat);
                            }
                            // The marker is only switched on here; onResume hides it again when
                            // the database holds no unread rows.
                            if (chatInfos.size() > 0) {
                                iv_im_main.setVisibility(View.VISIBLE);
                            }
                            receive_delay = 1;
                            receive_delay_stop = false;
                        } else {
                            ViewUtils.showMiddleToast(data.getMsg());
                            receive_delay_stop = true;
                            // The delay doubles before the retry is scheduled, so the first retry
                            // waits 2 seconds, not 1.
                            receive_delay = receive_delay * 2;
                            Message msg = handler.obtainMessage();
                            msg.obj = MainActivity.this;
                            handler.sendMessageDelayed(msg, receive_delay * 1000);
                        }
                    }

                    // Applies the stored JPush tag again after the request.
                    public void complete() {
                        setTag(FileUtils.getShareString("jpush_tag"));
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);

                        // Same backoff as the error-code branch, but without a toast.
                        receive_delay = receive_delay * 2;
                        receive_delay_stop = true;
                        Message msg = handler.obtainMessage();
                        msg.obj = MainActivity.this;
                        handler.sendMessageDelayed(msg, receive_delay * 1000);
                    }
                });
    }

    /**
     * Binds to OnlineService so that onlineService gets set, and also starts it, so it keeps
     * running after this screen unbinds; offLine stops it explicitly. The SIP service is started
     * by action, restricted to this app's package because newer Android releases reject implicit
     * service intents, and is given MainActivity as its outgoing activity.
     */
    public void initService() {
        Intent intent = new Intent(this, OnlineService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        Intent intentService = new Intent(this, OnlineService.class);
        startService(intentService);
        final Intent sipService = new Intent("com.normetix.service.SipService");
        sipService.setPackage(getPackageName());
        sipService.putExtra("outgoing_activity", new ComponentName(this, MainActivity.class));
        startService(sipService);
    }

    /**
     * Builds a new exam-prompt dialog on each call; it appears when a status change is answered
     * with code 157. Its close and exam buttons go to onClick, which dismisses the dialog and
     * clears the field. The window attributes force the dialog to the full screen width.
     */
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_main, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.btn_to_examine).setOnClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Ends the Umeng page and session tracking started in onResume; these calls must stay paired
     * with the ones there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Reloads the home data on every return to this screen. When OnlineService is bound, the
     * server status decides the indicator: "1" or "2" shows online and stores status 1, and any
     * other value shows offline and cancels the ongoing notice. A network failure shows the error
     * image, and a server error shows offline. Without a bound service the indicator is left
     * unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mPageName);
        // Resumes JPush, which onDestroy stops.
        JPushInterface.resumePush(getApplicationContext());
        if (onlineService != null) {
            HttpUtil.httpGet("https://api.service.example/v1/usercenter/get-counselor-status?access-token="
                            + FileUtils.getShareString("token"), null,
                    new ResHandler<CounselorStatusModule>() {
                        @Override
                        public void success(CounselorStatusModule data) {
                            super.success(data);
                            ((ImageView) changeStatus.getChildAt(1))
                                    .setImageResource(R.drawable.home_online_2);

                            // "1" and "2" both count as online here, whereas onLine only proceeds
                            // from "0" or "1".
                            if ("1".equals(data.getData().getStatus())
                                    || "2".equals(data.getData().getStatus())) {
                                changeStatus.getChildAt(0).setVisibility(View.GONE);
                                changeStatus.getChildAt(1).setVisibility(View.VISIBLE);
                                FileUtils.setShareInt("status", 1);
                            } else {
                                changeStatus.getChildAt(0).setVisibility(View.VISIBLE);
                                changeStatus.getChildAt(1).setVisibility(View.GONE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(notifyId);
                                }
                            }
                        }

                        @Override
                        public void failure(NetworkError error) {
                            super.failure(error);
                            changeStatus.getChildAt(0).setVisibility(View.GONE);
                            changeStatus.getChildAt(1).setVisibility(View.VISIBLE);
                            ((ImageView) changeStatus.getChildAt(1))
                                    .setImageResource(R.drawable.home_neterror);
                        }

                        @Override
                        public void error(String message, HttpResponse response) {
                            super.error(message, response);
                            changeStatus.getChildAt(0).setVisibility(View.VISIBLE);
                            changeStatus.getChildAt(1).setVisibility(View.GONE);
                        }
                    });
        }
        if (dbManager.getCountUnreadMsg(null).size() < 1) {
            iv_im_main.setVisibility(View.GONE);
        } else {
            iv_im_main.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back takes two presses within 2000 ms to exit. A press at 10 000 ms shows the toast and
     * records that time. A second press at 11 500 ms (1 500 ms later) cancels the online notice
     * and exits the application, while one at 12 500 ms would only show the toast again. Back is
     * always consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast("再按一次退出");
                mExitTime = System.currentTimeMillis();
            } else {
                notificationManager.cancel(notifyId);
                finish();
                PlayApplication.getApplication().exit();
            }
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Replaces the device's JPush tags with a set holding only jpush_tag. Only results 0 and 6002
     * are handled. A 6002 retry goes through jpushHandler, which calls setTag again with the
     * stored tag, so retries repeat for as long as 6002 keeps returning on a connected network.
     */
    public void setTag(String jpush_tag) {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add(jpush_tag);
        Log.d("devA", "jpushTag:" + jpush_tag);

        JPushInterface.setTags(getApplicationContext(),tagSet,new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.d("devA", "code:" + code);
                String logs;
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        Log.d("devA", "setTags:" + logs);
                        break;
                    case 6002:
                        // retry after 10s while the network is available
                        if (JpushUtils.isConnected(MainActivity.this.getApplicationContext())) {
                            jpushHandler.sendMessageDelayed(jpushHandler.obtainMessage(0), 1000 * 10);
                        }
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                }
            }
        });
    }

    /**
     * Passing an empty set clears every JPush tag for this device. Unlike setTag, a 6002 result
     * here is only logged and not retried.
     */
    public void cancelTag() {
        JPushInterface.setTags(getApplicationContext(), new HashSet<String>(), new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "cancel tag and alias success";
                        com.normetix.utils.Log.d("devA", logs);
                        break;
                    case 6002:
                        logs = "Failed to cancel alias and tags due to timeout. Try again after 10s.";
                        com.normetix.utils.Log.d("devA", logs);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                }
            }
        });
    }

    /**
     * 网络请求
     */
    private void getData() {
        // Loads the home summary. The warning dialog is dismissed before the request, so it is on
        // screen only if this reply flags a warning. On code 0 it fills in the avatar, name and
        // counters and stores type, level and the SIP credentials. On any other code every counter
        // reads 0. The wait dialog is dismissed in each callback.
        mCustomWaitDialog.show();
        earlWarningDialog.dismiss();
        HttpUtil.httpGet("https://api.service.example/v1/usercenter/home?access-token="
                        + FileUtils.getShareString("token"), null,
                new ResHandler<HomeModule>() {
                    @Override
                    public void success(final HomeModule data) {
                        super.success(data);
                        mCustomWaitDialog.dismiss();
                        if (data != null && data.getCode() == 0) {
                            // The avatar URL is also stored under useravatar, which the login
                            // broadcast removes.
                            ImageLoader.getInstance().displayImage(data.getData().getAvatar(), iv_avatar, options);
                            FileUtils.setShareString("useravatar", data.getData().getAvatar());
                            // Without a nickname, the username is shown with the characters at
                            // positions 3 to 6 masked. For 12345678901, substring(3, 7) is 4567
                            // and the result is 123****8901. replace swaps every occurrence of
                            // that run, and substring needs the username to have at least seven
                            // characters. Channel "2" shows the username unmasked.
                            if (TextUtils.isEmpty(data.getData().getNickname())) {
                                if (!"2".equals(FileUtils.getShareString("channel"))) {
                                    mUsername = data
                                            .getData()
                                            .getUsername()
                                            .replace(
                                                    data.getData().getUsername()
                                                            .substring(3, 7), "****");
                                } else {
                                    mUsername = data.getData().getUsername();
                                }

                            } else {
                                mUsername = data.getData().getNickname();
                            }
                            tv_name.setText(mUsername);
                            FileUtils.setShareString("mUsername", mUsername);

                            // Each counter falls back to "0" when its field is null or empty.
                            if (data.getData().getTodayRecordsCount() != null
                                    && !TextUtils.isEmpty(data.getData().getTodayRecordsCount())) {
                                tv_today_consultantcount.setText(data.getData().getTodayRecordsCount());
                            } else {
                                tv_today_consultantcount.setText("0");
                            }
                            if (data.getData().getTodayIncome() != null
                                    && !TextUtils.isEmpty(data.getData().getTodayIncome())) {
                                tv_today_income.setText(data.getData().getTodayIncome());
                            } else {
                                tv_today_income.setText("0");
                            }
                            if (data.getData().getRecord() != null
                                    && !TextUtils.isEmpty((data.getData().getRecord()))) {
                                tv_consultantcount.setText(data.getData().getRecord());
                            } else {
                                tv_consultantcount.setText("0");
                            }
                            if (data.getData().getTotal_money() != null
                                    && !TextUtils.isEmpty(data.getData().getTotal_money())) {
                                tv_income.setText(data.getData().getTotal_money());
                            } else {
                                tv_income.setText("0");
                            }
                            if (data.getData().getUser_money() != null
                                    && !TextUtils.isEmpty(data.getData().getUser_money())) {
                                tv_money.setText(data.getData().getUser_money());
                            } else {
                                tv_money.setText("0");
                            }
                            if ("1".equals(data.getData().getIs_message())) {
                                mIv_main_msg_red.setVisibility(View.VISIBLE);
                            } else {
                                mIv_main_msg_red.setVisibility(View.GONE);
                            }
                            // When is_warning is "1", the dialog is shown. Its confirm button
                            // opens the warning screen for this user, and its key listener returns
                            // true for every key, so the back key doesn't close it.
                            if ("1".equals(data.getData().getIs_warning())) {
                                earlWarningDialog.setCallBack(new CommonDialog.CallBack() {
                                    @Override
                                    public void confirm() {
                                        Intent intent = new Intent(MainActivity.this, EarlyWarningActivity.class);
                                        intent.putExtra("user_id", data.getData().getUser_id());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                                earlWarningDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return true;
                                    }
                                });
                                earlWarningDialog.show();
                            } else {
                                earlWarningDialog.dismiss();
                            }
                            // Kept for later use: type and level drive toExamine and the settings
                            // screen, and the SIP fields are read by addAccount and
                            // unregisterVOIP.
                            type = data.getData().getType();
                            level = data.getData().getLevel();
                            voipnumber = data.getData().getVoipnumber();
                            FileUtils.setShareString("voipnumber", voipnumber);
                            voip_add = data.getData().getVoip_add();
                            voip_pass = data.getData().getVoip_pass();
                        } else {
                            // A non-zero code resets the visible counters and shows the
                            // placeholder name, but keeps type, level and the SIP fields from the
                            // last good reply.
                            ViewUtils.showMiddleToast(data.getMsg());
                            tv_money.setText("0");
                            tv_income.setText("0");
                            tv_consultantcount.setText("0");
                            tv_today_income.setText("0");
                            tv_today_consultantcount.setText("0");
                            tv_name.setText("未添加姓名");
                        }
                    }

                    @Override
                    public void error(String message, HttpResponse response) {
                        super.error(message, response);
                        mCustomWaitDialog.dismiss();

                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        mCustomWaitDialog.dismiss();

                    }

                    @Override
                    public void complete() {
                        super.complete();
                        mCustomWaitDialog.dismiss();

                    }
                });
    }

    /**
     * Second half of going online; the receiver calls it when a SIP registration success broadcast
     * arrives. It reads the current server status and continues only for "0" or "1", then asks the
     * server for status 1. Code 157 opens the exam dialog, other non-zero codes show the server
     * message, and code 0 with data "1" goes online only on Wi-Fi or 4G.
     */
    private void onLine() {
        HttpUtil.httpGet("https://api.service.example/v1/usercenter/get-counselor-status?access-token="
                        + FileUtils.getShareString("token"), null,
                new ResHandler<CounselorStatusModule>() {
                    @Override
                    public void success(CounselorStatusModule data) {
                        super.success(data);
                        if (data != null && data.getData() != null && ("0".equals(data.getData().getStatus()) || "1".equals(data.getData().getStatus()))) {
                            HttpUtil.http("https://api.service.example/v1/usercenter/status?status=1&access-token="
                                            + FileUtils.getShareString("token"), null,
                                    new ResHandler<PostModule>() {
                                        @Override
                                        public void success(PostModule data) {
                                            super.success(data);
                                            mCustomWaitDialog.dismiss();

                                            if (data.getCode() == 157) {
                                                showDialog();
                                            } else if (data.getCode() != 0) {
                                                ViewUtils.showMiddleToast(data.getMsg());
                                            } else if (data != null && data.getData() != null
                                                    && data.getData().equals("1")) {
                                                // The server has already accepted status 1 at this
                                                // point; the network check only decides whether the
                                                // local services start and the indicator changes.
                                                if (!NetUtils.isWifiConnected(MainActivity.this) && !NetUtils.is4GConnected(MainActivity.this)) {
                                                    ViewUtils.showMiddleToast("必须在wifi或4G状态下才能上线");
                                                } else {
                                                    initService();
                                                    changeStatus.getChildAt(0).setVisibility(View.GONE);
                                                    changeStatus.getChildAt(1).setVisibility(View.VISIBLE);
                                                    ((ImageView) changeStatus.getChildAt(1))
                                                            .setImageResource(R.drawable.home_online_2);

                                                    // Mirrors the online state: set to true here and
                                                    // cleared by offLine.
                                                    flag = true;
                                                    FileUtils.setShareInt("status", 1);
                                                    // Only an online change started by a tap gets the
                                                    // toast and the ongoing notice. isMainClick is
                                                    // cleared so later automatic re-registrations stay
                                                    // silent.
                                                    if (isMainClick) {
                                                        ViewUtils.showMiddleToast("上线成功");
                                                        isMainClick = false;
                                                        showNotify();
                                                    }
                                                }
                                            }
                                        }


                                        @Override
                                        public void error(String message, HttpResponse response) {
                                            super.error(message, response);
                                            mCustomWaitDialog.dismiss();
                                        }

                                        @Override
                                        public void failure(NetworkError error) {
                                            super.failure(error);
                                            mCustomWaitDialog.dismiss();
                                        }

                                        @Override
                                        public void complete() {
                                            mCustomWaitDialog.dismiss();
                                        }
                                    });
                        }
                    }


                });
    }

    /**
     * True after a successful onLine and false after a successful offLine.
     */
    private boolean flag = false;


    /**
     * Asks the server for status 0. Only code 0 with data "1" changes local state: the indicator
     * shows offline, the SIP account is removed, the ongoing notice is cancelled, status 0 is
     * stored and OnlineService is stopped. Code 157 opens the exam dialog, as in onLine.
     * statusClick shows the wait dialog before calling, and each callback dismisses it.
     */
    private void offLine() {
        HttpUtil.httpGet("https://api.service.example/v1/usercenter/status?status=0&access-token="
                        + FileUtils.getShareString("token"),
                null, new ResHandler<PostModule>() {
                    @Override
                    public void success(PostModule data) {
                        super.success(data);
                        mCustomWaitDialog.dismiss();
                        status = status;
                        if (data.getCode() == 157) {
                            showDialog();
                        } else if (data.getCode() != 0) {
                            ViewUtils.showMiddleToast(data.getMsg());
                        } else if (data != null && data.getData() != null
                                && data.getData().equals("1")) {
                            // The image is reset to the normal online picture, so an earlier error
                            // image doesn't reappear the next time child 1 is shown.
                            changeStatus.getChildAt(0).setVisibility(View.VISIBLE);
                            changeStatus.getChildAt(1).setVisibility(View.GONE);
                            ((ImageView) changeStatus.getChildAt(1))
                                    .setImageResource(R.drawable.home_online_2);
                            flag = false;
                            unregisterVOIP();
                            isMainClick = false;
                            notificationManager.cancel(notifyId);
                            FileUtils.setShareInt("status", 0);
                            if (onlineService != null) {
                                // stopForeground(true) also removes the service's foreground
                                // notification before the service stops itself.
                                onlineService.stopForeground(true);
                                onlineService.stopSelf();
                            } else {
                                // this screen was opened anew while online: the service runs unbound
                                stopService(new Intent(MainActivity.this, OnlineService.class));
                            }
                        }
                    }


                    @Override
                    public void error(String message, HttpResponse response) {
                        super.error(message, response);
                        mCustomWaitDialog.dismiss();
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        mCustomWaitDialog.dismiss();
                    }

                    @Override
                    public void complete() {
                        mCustomWaitDialog.dismiss();
                    }
                });
    }

    /**
     * Counts the stored SIP accounts. With none, it adds one; with exactly one, it first deletes
     * rows whose active column is 1 and then adds one. With two or more, neither branch runs and
     * nothing is added. A null cursor counts as zero accounts.
     */
    public void registerVoip() {
        Cursor c = this.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{
                "id"}, null, null, null);
        int accountCount = 0;
        if (c != null) {
            // The cursor is closed in finally even if getCount throws; the count then stays 0,
            // which leads to addAccount.
            try {
                accountCount = c.getCount();
            } catch (Exception e) {
                com.normetix.utils.Log.e("error",
                        "Something went wrong while retrieving the account", e);
            } finally {
                c.close();
            }
        }
        if (accountCount == 0) {
            addAccount();
        } else if (accountCount == 1) {
            getContentResolver().delete(SipProfile.ACCOUNT_URI,
                    "active=?",
                    new String[]{"1"});
            com.normetix.utils.Log.d("devB", "delete one account");
            addAccount();
        }
    }

    /**
     * Sends an ACCOUNT_DELETED broadcast with the id of the first stored account, then deletes
     * every account whose data column equals voip_pass, the column where addAccount stores the
     * password. This needs voip_pass to still hold the value used when the account was added.
     */
    public void unregisterVOIP() {
        Cursor c = this.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{
                "id"}, null, null, null);
        if (c.moveToFirst()) {
            Long id = c.getLong(0);
            Intent intent = new Intent("com.normetix.service.ACCOUNT_DELETED");
            intent.putExtra("id", id);
            sendBroadcast(intent);
        }
        getContentResolver().delete(SipProfile.ACCOUNT_URI,
                "data=?",
                new String[]{voip_pass});
        c.close();
    }


    /**
     * Builds a SIP profile with id 1 from the last home reply's credentials and inserts it through
     * the content provider. For voipnumber 1001 and voip_add h, acc_id is <sip:1001@h>, with the
     * user part passed through SipUri.encodeUser, and the registrar and single proxy are both
     * sip:h. The password goes into data as cleartext with Digest authentication.
     */
    public void addAccount() {
        SipProfile acc = SipProfile.getProfileFromDbId(this, SipProfile.INVALID_ID, DBProvider.ACCOUNT_FULL_PROJECTION);
        acc.id = 1;
        acc.display_name = voipnumber;
        acc.acc_id = "<sip:" + SipUri.encodeUser(voipnumber) + "@" + voip_add + ">";

        String regUri = "sip:" + voip_add;
        acc.reg_uri = regUri;
        acc.proxies = new String[]{regUri};
        acc.realm = "*";

        // Username is set only when the number is non-null, and it is trimmed of surrounding
        // spaces; display_name and acc_id use the number untrimmed.
        if (voipnumber != null) {
            acc.username = voipnumber.trim();
        }
        acc.data = voip_pass;
        acc.scheme = "Digest";
        acc.datatype = SipProfile.PASSWORD_CLEARTEXT;
        acc.transport = 2;
        // getDbContentValues turns the profile into the row the account provider stores.
        this.getContentResolver().insert(SipProfile.ACCOUNT_URI, acc.getDbContentValues());
        com.normetix.utils.Log.d("devB", "add one account");
        Cursor c = this.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{
                "id"}, null, null, null);
        // Only the first row's id is broadcast with ACCOUNT_CHANGED; when one account exists, that
        // is the row just inserted.
        if (c.moveToFirst()) {
            Long id = c.getLong(0);
            Intent intent = new Intent("com.normetix.service.ACCOUNT_CHANGED");
            intent.putExtra("id", id);
            sendBroadcast(intent);
        }
        if (c != null) c.close();
    }

    /**
     * Stops JPush, which onResume resumes, and unregisters the receiver registered in
     * initBroadcast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JPushInterface.stopPush(getApplicationContext());
        unregisterReceiver(mainReceive);
    }

    /**
     * Set and cleared by conn; null whenever the service isn't bound to this screen.
     */
    OnlineService onlineService;

    /**
     * Checks each registered action in turn; because the action names are distinct, only one
     * branch does work for a given broadcast.
     */
    class MainReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renvovel.graceconsultant.push_voip".equals(intent.getAction())) {
            }
            // finish_main closes this screen. With isCancel set, as logout sends it, it also tears
            // down the online state: the notice, the service's flag, the chat database, the stored
            // status and the SIP account.
            if ("com.renvovel.graceconsultant.finish_main".equals(intent.getAction())) {
                MainActivity.this.logout = true;
                MainActivity.this.finish();
                if (intent.getBooleanExtra("isCancel", false)) {
                    if (notificationManager != null) {
                        notificationManager.cancel(notifyId);
                    }
                    if (onlineService != null) {
                        onlineService.updateFlag(false);
                    }
                    dbManager.deleteAll();
                    FileUtils.setShareInt("status", 0);
                    unregisterVOIP();
                }
            }
            if ("com.renvovel.graceconsultant.list_tag".equals(intent.getAction())) {
            }
            // refresh_main reloads the home data.
            if ("com.gracepay.action.refresh_main".equals(intent.getAction())) {
                getData();
            }
            // action.line redraws the indicator from the network and the stored status. Without
            // Wi-Fi or 4G it shows the error image; otherwise stored status 0 shows offline and 1
            // shows online.
            if ("com.gracepay.action.line".equals(intent.getAction())) {
                if (!NetUtils.isWifiConnected(MainActivity.this) && !NetUtils.is4GConnected(MainActivity.this)) {
                    ((ImageView) changeStatus.getChildAt(1))
                            .setImageResource(R.drawable.home_neterror);
                    changeStatus.getChildAt(0).setVisibility(View.GONE);
                    changeStatus.getChildAt(1).setVisibility(View.VISIBLE);
                } else {
                    if (FileUtils.getShareInt("status") == 0) {
                        changeStatus.getChildAt(0).setVisibility(View.VISIBLE);
                        changeStatus.getChildAt(1).setVisibility(View.GONE);
                    } else {
                        changeStatus.getChildAt(0).setVisibility(View.GONE);
                        changeStatus.getChildAt(1).setVisibility(View.VISIBLE);
                        ((ImageView) changeStatus.getChildAt(1))
                                .setImageResource(R.drawable.home_online_2);
                    }
                }
            }
            // On a Wi-Fi reconnect while the stored status is 1, the SIP account is registered
            // again. When the registration success broadcast follows, onLine confirms status 1
            // with the server.
            if (intent.getAction()
                    .equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // info comes from the network-info extra that this Wi-Fi action carries.
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.getConnectionInfo();
                    if (FileUtils.getShareInt("status") == 1) {
                        registerVoip();
                    }

                }
            }
            // After a password change, the server status is set to 0 without acting on the reply,
            // and the stored status and the ongoing notice are cleared; the indicator isn't
            // changed here.
            if (intent.getAction().equals("com.gracepay.action.password")) {
                HttpUtil.http("https://api.service.example/v1/usercenter/status?status=0&access-token="
                                + FileUtils.getShareString("token"), null,
                        new ResHandler<PostModule>() {
                        });
                FileUtils.setShareInt("status", 0);
                if (notificationManager != null) {
                    notificationManager.cancel(notifyId);
                }
            }
            // An incoming order is ignored while offline (child 0 visible). Otherwise its JSON
            // body opens the grab screen with the remaining time. If the app is not in the
            // foreground, an ongoing grab notice is posted as well.
            if (intent.getAction().equals("com.normetix.service.MESSAGE_RECEIVED")) {
                if (changeStatus.getChildAt(0).getVisibility() == View.VISIBLE) {
                    return;
                }
                Gson gson = new Gson();
                MessageReceiveInfo message =
                        gson.fromJson(intent.getStringExtra("body"), MessageReceiveInfo.class);

                Intent intentMessage = new Intent(MainActivity.this, GrabBillActivity.class);
                intentMessage.putExtra("time_remaining", message.getTime_remaining());
                startActivity(intentMessage);
                // Build.VERSION.SDK is the API level as a string; above 5, the custom transition
                // animations are applied.
                if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 5) {
                    overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
                }
                if (!isAppOnForeground()) {
                    showGrabNotify();
                }
            }
            // SIP registration has finished, so the server side of going online runs next.
            if (intent.getAction().equals("com.normetix.phone.action.ACCOUNT_REGISTER_SUCCESS")) {
                onLine();
            }
            // action.login wipes the local chats and the stored profile data and opens the login
            // screen.
            if (intent.getAction().equals("com.gracepay.action.login")) {
                dbManager.deleteAll();
                FileUtils.setShareBoolean("isAgreeLive", false);
                FileUtils.removeShareString("useravatar");
                FileUtils.removeShareString("mUsername");
                Intent intent_login = new Intent(MainActivity.this, LoginActivity.class);
                intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(intent_login);
            }
            if (intent.getAction().equals("com.renvovel.graceconsultant.player.MESSAGE_REFRESH")) {
                iv_im_main.setVisibility(View.VISIBLE);
            }
            // A live session starting while child 1 is visible (online or error image) takes the
            // consultant offline and records this in prelive_status.
            if ("com.renvovel.graceconsultant.player.MESSAGE_LIVE_START".equals(intent.getAction())) {
                if (changeStatus.getChildAt(1).getVisibility() == View.VISIBLE) {
                    prelive_status = 1;
                    offLine();
                }
            }
            // When that live session ends, the online flow runs again. isMainClick stays false, so
            // no toast or notice follows.
            if ("com.renvovel.graceconsultant.player.MESSAGE_LIVE_END".equals(intent.getAction()) && prelive_status == 1) {
                prelive_status = 0;
                go2FirstOnLineSetting();
            }
        }
    }

    /**
     * Routes taps by view id. The settings screen gets level from the last home reply, plus the
     * status field. The dialog buttons come from showDialog's layout; both dismiss the dialog and
     * clear the field, so the next showDialog builds a new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_information:// 消息
                startActivity(new Intent(MainActivity.this, MsgActivity.class));
                break;
            case R.id.iv_avatar:// 头像
                Intent user_intent = new Intent(this, UserSettingActivity.class);
                startActivity(user_intent);
                break;
            case R.id.changeStatus:// 状态变换
                statusClick();
                break;
            case R.id.home_consultantcount:// 咨询记录
                Intent intent = new Intent(MainActivity.this, ConsultantActivity.class);
                startActivity(intent);
                break;
            case R.id.income:// 收益
                startActivity(new Intent(MainActivity.this, IncomeActivity.class));
                break;
            case R.id.home_im:// IM
                startActivity(new Intent(MainActivity.this, IMListActivity.class));
                break;
            case R.id.home_live:// 视频
                startActivity(new Intent(MainActivity.this, LiveRoomActivtiy.class));
                break;
            case R.id.home_evaluation:// 积分
                startActivity(new Intent(MainActivity.this, EvaluationActivity.class));
                break;
            case R.id.home_schedule:// 排班
                startActivity(new Intent(MainActivity.this, MyScheduleActivity.class));
                break;
            case R.id.home_setting:// 设置
                Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                settingIntent.putExtra("level", level);
                settingIntent.putExtra("status", status);
                startActivity(settingIntent);
                break;
            case R.id.home_payback:
                startActivity(new Intent(MainActivity.this, AppealActivity.class));
                break;
            case R.id.dialog_close:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                break;
            case R.id.btn_to_examine:// 考试结果
                toExamine();
                break;
        }
    }

    /**
     * A visible child 0 means offline, so the tap goes online, but only on Wi-Fi or 4G, and sets
     * isMainClick so the final success is announced. Otherwise the tap shows the wait dialog and
     * goes offline. Each direction sends a Google Analytics event.
     */
    private void statusClick() {
        if (changeStatus.getChildAt(0).getVisibility() == View.VISIBLE) {
            if (!NetUtils.isWifiConnected(MainActivity.this) && !NetUtils.is4GConnected(MainActivity.this)) {
                ViewUtils.showMiddleToast("只有在wifi或4G状态下才能上线哦!");
            } else {
                isMainClick = true;
                go2FirstOnLineSetting();
                mTracker.send(
                        new HitBuilders.EventBuilder()
                                .setCategory("StatusClick")
                                .setAction("OnLine")
                                .build());
            }

        } else {
            mCustomWaitDialog.show();
            offLine();
            mTracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory("StatusClick")
                            .setAction("OffLine")
                            .build());
        }
    }

    /**
     * The first online attempt shows the guide dialog and registers SIP only when the user
     * dismisses it. The flag is cleared before the dialog is shown, so later attempts register at
     * once behind the wait dialog.
     */
    private void go2FirstOnLineSetting() {
        boolean is_first_time = SPutil.getBoolean_true(getApplicationContext(), "IS_FIRST_ONLINE");
        if (!is_first_time) {
            mCustomWaitDialog.show();
            registerVoip();
        } else {
            SPutil.saveBoolean(getApplicationContext(), "IS_FIRST_ONLINE", false);
            CustomViewpagerDialog customViewpagerDialog = new CustomViewpagerDialog(this);
            customViewpagerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    registerVoip();
                }
            });
            customViewpagerDialog.show();
        }
    }

    /**
     * Closes the exam dialog, then picks a screen from type: -1 (no home data yet) and 0 open the
     * exam, and any other type opens the result screen with type and level.
     */
    private void toExamine() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (type != -1) {
            if (type == 0) {
                startActivity(new Intent(MainActivity.this, ExamineActivity.class));
            } else {
                Intent intent = new Intent(MainActivity.this, ExamineResultActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("level", level);
                startActivity(intent);
            }
        } else {
            startActivity(new Intent(MainActivity.this, ExamineActivity.class));
        }
    }

    /**
     * Posts the online notice under notifyId, which offLine, the back-key exit, onResume's offline
     * branch and the finish_main and password handlers cancel. FLAG_ONGOING_EVENT replaces the
     * builder's flags, so the notice can't be swiped away; tapping it returns to this screen.
     */
    public void showNotify() {
        PendingIntent mPendingIntent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mPendingIntent = getDefalutIntent(Notification.FLAG_AUTO_CANCEL);
        builder.setSmallIcon(R.drawable.app_logo)
                .setTicker("来自星辰咨询师的通知")
                .setContentTitle("星辰咨询师端")
                .setContentText("等待倾听中").setContentIntent(mPendingIntent);
        Notification notification = builder.build();
        notification.icon = R.drawable.app_logo;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.tickerText = "来自星辰咨询师的通知";
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Request code 1 keeps this PendingIntent apart from the grab one, which uses 2. CLEAR_TOP
     * clears screens above an existing MainActivity instead of stacking another.
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 1,
                intent, flags);
    }

    /**
     * Built the same way as showNotify, but posted under notifyGrabId and opening the grab screen.
     */
    public void showGrabNotify() {
        PendingIntent mPendingIntent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mPendingIntent = getGrabIntent(Notification.FLAG_AUTO_CANCEL);
        builder.setSmallIcon(R.drawable.app_logo)
                .setTicker("来自星辰咨询师的通知")
                .setContentTitle("星辰咨询师端")
                .setContentText("正在抢单").setContentIntent(mPendingIntent);
        Notification notification = builder.build();
        notification.icon = R.drawable.app_logo;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.tickerText = "来自星辰咨询师的通知";
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notifyGrabId, notification);
    }

    public PendingIntent getGrabIntent(int flags) {
        Intent intent = new Intent(this, GrabBillActivity.class);
        return PendingIntent.getActivity(this, 2,
                intent, flags);
    }

    /**
     * Returns true only when a running process named after this package has foreground importance.
     * A null process list counts as background, so the grab notice is posted.
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }

    /**
     * Probes camera access by opening the default camera. An exception, such as denied access or a
     * busy camera, or a null result when there is no back camera, leaves isCanUse false and shows
     * the toast. An opened camera is released at once so other screens can open it.
     */
    private void initCameraPermission() {
        boolean isCanUse = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            if (mCamera != null) {
                isCanUse = true;
            }
        } catch (Exception e) {
        }

        if (isCanUse) {
            mCamera.release();
        } else {
            showToast("请打开录像权限");
        }
        // The result is stored whether or not the probe succeeded, so isCamersOpen always holds
        // the outcome of the last check.
        SPutil.saveBoolean(getApplicationContext(), "isCamersOpen", isCanUse);
    }

    /**
     * A record state of -2 from CheckAudioPermission shows the toast; any other value shows
     * nothing.
     */
    private void checkPermissonsForAudio() {
        if (CheckAudioPermission.getRecordState() == -2) {
            showToast("请打开录音权限");
        }
    }
}

/*
 * Runs the broadcaster side of a live session: it pushes camera video to the URL from the "rtmp"
 * extra through AlivcMediaRecorder, mirrors a JMessage group chat into a comment list, gift
 * banners and an audience count, and shows an elapsed-time clock. onCreate reads the stream and
 * chat parameters from the Intent, starts the recorder and puts three kinds of work on one shared
 * Timer: a relogin task, a 5-second ping to the live API, and later the one-second clock task. The
 * surface callbacks, onResume and onPause prepare, start and stop pushing according to
 * isRecording. The exit dialog clears isRecording and cancels the Timer before swapping in the
 * end-of-live fragment, and a switch to mobile data raises a dialog that can lead to the same exit
 * path.
 */
package com.renvovel.graceconsultant.player.live;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.AlivcRecordReporter;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.normetix.utils.Log;
import com.duanqu.qupai.logger.DataStatistics;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CommonDialog;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.module.live.GiftInfo;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.SPutil;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Stays null until the IM login in handler case 2 succeeds; until then the send button leaves
     * the typed text in place and sends nothing.
     */
    private Conversation conversation;
    private LinearLayout gift_show_container;
    /**
     * FIFO of gifts waiting for a free banner slot; showGift always takes index 0 and removes it
     * once it is displayed.
     */
    private List<GiftInfo> sendGiftList = new ArrayList<GiftInfo>();
    /**
     * Gift slot views in the same order as the children of gift_show_container, so index i here is
     * child i there.
     */
    private List<View> viewList = new ArrayList<View>();
    private ImageButton finish_button = null;// 退出按钮
    private ImageButton camera_button = null;// 切换摄像头
    private ImageButton screen_clear_button = null;// 清屏
    private ImageButton ib_send_comment = null;// 发表评论
    private LinearLayout ll_bottom = null;// 发表评论按钮和视频清屏按钮
    private ImageButton sound_button = null;// 开关声音
    private boolean isOn = true;
    private ImageView head_image_view = null;// 头像控件
    private DisplayImageOptions options = null;
    private DisplayImageOptions normal_options = null;
    private TextView anchor_name = null;// 主播名称
    private TextView audience_num = null;// 观众数量
    private TextView gift_num_view = null;// 礼物个数
    private Button send_button = null;// 发送消息
    private EditText send_edit = null;
    private SurfaceView surfaceView = null;
    private AlivcMediaRecorder mediaRecorder = null;
    private AlivcRecordReporter recordReporter = null;
    /**
     * Calls mReportListener periodically between start() in onCreate and stop() in onDestroy.
     */
    private DataStatistics mDataStatistics = new DataStatistics(1 * 1000);
    /**
     * Options passed to prepare() in surfaceCreated and onResume; camera-facing is rewritten on
     * every switch, so a later prepare keeps the camera the user picked.
     */
    private Map<String, Object> mConfigure = new HashMap<String, Object>();
    private android.view.Surface mPreviewSurface;
    /**
     * Both stay 0 until surfaceChanged runs, and tap-to-focus is skipped while either is 0.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * True from onCreate until the exit dialog is confirmed; onResume and onSessionAttach restart
     * pushing only while it is true.
     */
    private boolean isRecording = false;
    private String pushUrl = null;// 推流地址
    /**
     * -1 until the first switch, then whatever switchCamera() returned.
     */
    private int camera = -1;
    private int gift_nums = 0;// 礼物个数
    private String group_id = null;
    private String username = null;
    private String password = null;
    private ListView listView = null;// 评论内容显示控件
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDetector;
    private final String mPageName = "LiveActivity";
    private ScrollView sv_live = null;
    private CustomWaitDialog waitDialog = null;//等待框
    private List<Object> msgs = new ArrayList<>();
    private MsgAdapter msgAdapter = null;
    /**
     * Elapsed live seconds, incremented by handler case 0 and never reset, so the clock resumes
     * from its last value after a reconnect.
     */
    private int time;

    /**
     * Consecutive ping failures; any HTTP response resets it to 0.
     */
    private int pingNum = 0;
    private TextView countdownText;
    /**
     * Shared by reLogin, the ping task and the clock task, so cancelling it in the exit dialog or
     * onDestroy stops all three.
     */
    private Timer timer = new Timer();
    /**
     * The clock task currently scheduled; replaced in handler case 1 and cancelled while
     * connecting or after an error.
     */
    private TimerTask timerTask;
    private NetworkStatusReceiver mNetworkStatusReceiver = null;
    private String live_id;
    /**
     * Set once the end fragment is shown; after that Back finishes the activity instead of asking
     * again.
     */
    private boolean mIsShowFragment = false;
    private CommonDialog mExitLiveDialog = null;//退出直播操作dialog
    private LiveActivity mContext = null;
    private CommonDialog mNewworkStatusDialog = null;
    /**
     * Usernames added on join events and removed on exit and removal events.
     */
    private Set<String> userInfos = new HashSet<>();

    @Override
    public boolean isSetSteepStatusBar() {
        return false;////返回false代表不需要透明状态栏
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initStatusBar();
        mContext = this;
        // The wait dialog is shown before the camera check because initCamersStatus dismisses it
        // when it shows its own dialog; otherwise it stays up until connection status 2.
        waitDialog = new CustomWaitDialog(this);
        waitDialog.show();
        initCamersStatus();

        // Rounded options are used for the host avatar and the gift senders' avatars;
        // normal_options for the gift picture itself.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        normal_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_default_avatar)
                .showImageForEmptyUri(R.drawable.common_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // getStringExtra returns null for an absent extra; a missing group_id later makes
        // Long.parseLong throw in onEvent and handler case 2.
        pushUrl = getIntent().getStringExtra("rtmp");
        group_id = getIntent().getStringExtra("group_id");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        live_id = getIntent().getStringExtra("live_id");

        // Runs at once and then every 5 s; each run only posts message 2, so the IM login happens
        // on the main thread and repeats until a conversation exists.
        timer.schedule(reLogin, 0, 5000);

        JMessageClient.setNotificationMode(0);
        initView();
        initEvent();

        // Host avatar and name come from values stored in shared preferences, not from the Intent.
        ImageLoader.getInstance().displayImage(FileUtils.getShareString("useravatar"), head_image_view, options);
        anchor_name.setText(FileUtils.getShareString("mUsername"));

        // The callback must be attached before the surface is created, because surfaceCreated is
        // where the recorder gets prepared with mConfigure.
        surfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        surfaceView.setOnTouchListener(mOnTouchListener);

//         强制surfaceview全屏显示
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Sizing to the full screen keeps the preview from shrinking to whatever size the layout
        // would give it.
        layoutParams.height = ViewUtils.getScreenHeight(this);
        layoutParams.width = ViewUtils.getScreenWidth(this);
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);

        // Both detectors are fed by mOnTouchListener: taps drive focusing and pinches drive zoom.
        mDetector = new GestureDetector(surfaceView.getContext(), mGestureListener);
        mScaleDetector = new ScaleGestureDetector(surfaceView.getContext(), mScaleGestureListener);

        //=== mediaRecorder初始化，可以传入context ===
        mediaRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        // init() has to run before the listeners are set and before any start or prepare call
        // below.
        mediaRecorder.init(this);
        //=== 日志上报功能 ===
        mDataStatistics.setReportListener(mReportListener);
        // Read by mLoggerReportRunnable on each statistics report.
        recordReporter = mediaRecorder.getRecordReporter();
        mDataStatistics.start();
        //=== 设置mediaRecorder的各种监听回调 ===
        mediaRecorder.setOnRecordStatusListener(mRecordStatusListener);
        mediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mediaRecorder.setOnRecordErrorListener(mOnErrorListener);
        //=== 相机相关设置 ====
        mConfigure.put("camera-facing", 1);
        mConfigure.put("max-zoom-level", 3);
        mConfigure.put("output-resolution", 1);
        //=== 视频相关配置      ===
        mConfigure.put("max-video-bitrate", 800 * 1000);
        mConfigure.put("display-rotation", 0);
        mConfigure.put("exposure-compensation", 20);

        // Called before any surface exists, and any exception is swallowed; the push really starts
        // again in onSessionAttach because isRecording is set true right after.
        try {
            mediaRecorder.startRecord(pushUrl);//开始推流
        } catch (Exception ignored) {
        }
        isRecording = true;

        // Ping task: fires at once and then every 5000 ms on the Timer thread, and its callbacks
        // run on OkHttp's threads, not the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OkHttpClient mOkHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://live-api.example/v2/live/live-ping?access-token="+FileUtils.getShareString("token")+"&live_id="+live_id)
                        .build();
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The count is checked before the increment, so failures 1 to 4 only count
                        // up and the fifth consecutive failure is the first that finishes: 0, 1, 2
                        // and 3 fail the > 3 test, 4 passes it.
                        if (pingNum > 3) {
                            finish();
                        }
                        pingNum++;
                        Log.d("dev+onFailure",e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A 401 whose status message is exactly "Unauthorized" shows a toast,
                        // broadcasts the login action and finishes; pingNum is still reset below.
                        if (401 == response.code() && TextUtils.equals(response.message(), "Unauthorized")) {
                            showToast("该账号已被其他用户登录,请重新登录");
                            sendBroadcast(new Intent("com.gracepay.action.login"));
                            finish();
                        }
                        pingNum = 0;
                        // 请求地址中带有 access-token，只记录状态码
                        Log.d("dev+onResponse", String.valueOf(response.code()));
                        response.close();
                    }
                });
            }
        }, 0, 5000);

        // 注册网络监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStatusReceiver = new NetworkStatusReceiver();
        registerReceiver(mNetworkStatusReceiver, intentFilter);

        sendBroadcast(new Intent("com.renvovel.graceconsultant.player.MESSAGE_LIVE_START"));// 发送直播开始的广播
    }

    /**
     * When the stored "isCamersOpen" flag is not true, dismisses the wait dialog and shows a
     * single-button dialog whose confirm finishes the activity. onCreate keeps running after this
     * returns, so the recorder and timers still start.
     */
    private void initCamersStatus() {
        // 查看应用是否具备摄像头的使用权限
        if (SPutil.getBoolean_false(getApplicationContext(),"isCamersOpen")) {
        } else {
            if (waitDialog.isShowing()) waitDialog.dismiss();
            CommonDialog noCameraDialog = new CommonDialog(this);
            noCameraDialog.setSingleDialog("请在权限设置中开启对摄像头的访问");
            noCameraDialog.setCallBack(new CommonDialog.CallBack() {
                @Override
                public void confirm() {
                    finish();
                }

                @Override
                public void cancel() {
                }
            });
            noCameraDialog.show();
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Event notifications update membership and the audience count; other group messages
        // become gifts, share notices or chat lines. All view changes go through runOnUiThread, so
        // they run on the main thread whichever thread delivered the event.
        final cn.jpush.im.android.api.model.Message message = event.getMessage();
        if (message.getContentType() == ContentType.eventNotification) {
            // Every event notification is treated as a group event here; its target info is cast
            // to GroupInfo without a type check.
            GroupInfo groupInfo = (GroupInfo) message.getTargetInfo();
            long groupId = groupInfo.getGroupID();
            EventNotificationContent.EventNotificationType type = ((EventNotificationContent) message.getContent()).getEventNotificationType();
            // Join and leave handling applies only to this live's group.
            if (groupId == Long.parseLong(group_id)) {
                switch (type) {
                    case group_member_added:
                        // 群成员加群事件。
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first matching joined user is announced, because return
                                // ends run(): if users a and b join in one event and both are in
                                // the member list, only a is shown.
                                List<String> userNames = ((EventNotificationContent) message.getContent()).getUserNames();
                                userInfos.addAll(userNames);
                                List<UserInfo> groupMembers = ((GroupInfo) message.getTargetInfo()).getGroupMembers();
                                for (String u : userNames) {
                                    for (UserInfo info : groupMembers) {
                                        // A joined name matches a member by username or nickname,
                                        // and the line shows the nickname when it is non-empty,
                                        // else the raw name.
                                        if (u.equals(info.getUserName()) || u.equals(info.getNickname())) {
                                            if (!TextUtils.isEmpty(info.getNickname())) {
                                                msgs.add(info.getNickname());
                                                msgAdapter.notifyDataSetChanged();
                                                listView.setSelection(msgs.size() - 1);
                                            } else {
                                                msgs.add(u);
                                                msgAdapter.notifyDataSetChanged();
                                                listView.setSelection(msgs.size() - 1);
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    case group_member_exit:
                    case group_member_removed:
                        // 群成员退群事件。
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> userNames = ((EventNotificationContent) message.getContent()).getUserNames();
                                userInfos.removeAll(userNames);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // This count refresh sits outside the group check, so any group's event notification
            // sets the audience text to that group's member count.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audience_num.setText(((GroupInfo) message.getTargetInfo()).getGroupMembers().size() + "人");
                }
            });
        } else if (message.getTargetType() == ConversationType.group) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long groupId = ((GroupInfo) message.getTargetInfo()).getGroupID();
                    if (groupId == Long.parseLong(group_id)) {
                        // Non-empty string extras mark a gift or a share; plain chat messages
                        // carry none.
                        if (!message.getContent().getStringExtras().isEmpty()) {
                            // 设置礼物显示
                            ++gift_nums;
                            gift_num_view.setText(String.valueOf(gift_nums));

                            GiftInfo giftInfo = new GiftInfo();
                            Map<String, String> map = message.getContent().getStringExtras();
                            if (map.containsKey("type") && "2".equals(map.get("type"))) {
                                // The "@分享" suffix is how MsgAdapter tells a share notice from a
                                // join notice.
                                msgs.add(map.get("username") + "@分享");
                                msgAdapter.notifyDataSetChanged();
                                listView.setSelection(msgs.size() - 1);
                            } else {
                                // Gift fields are copied from the extras, queued, and showGift
                                // puts the gift in a free slot if there is one.
                                giftInfo.setTitle(map.get("title"));
                                giftInfo.setUser_name(map.get("username"));
                                giftInfo.setUser_avatar(map.get("avatar"));
                                giftInfo.setImg(map.get("img"));
                                sendGiftList.add(giftInfo);
                                showGift();
                            }

                        } else {
                            // Duplicates are dropped only against the last list entry: a message
                            // with the same id as the newest Message is skipped, and a repeat of
                            // any older one would still be added.
                            if (msgs.size() == 0) {
                                msgs.add(message);
                                msgAdapter.notifyDataSetChanged();
                                listView.setSelection(msgs.size() - 1);
                            } else {
                                Object o = msgs.get(msgs.size() - 1);
                                if (o instanceof cn.jpush.im.android.api.model.Message) {
                                    cn.jpush.im.android.api.model.Message mes = (cn.jpush.im.android.api.model.Message) o;
                                    if (mes.getId() != message.getId()) {
                                        msgs.add(message);
                                        msgAdapter.notifyDataSetChanged();
                                        listView.setSelection(msgs.size() - 1);
                                    }
                                } else {
                                    msgs.add(message);
                                    msgAdapter.notifyDataSetChanged();
                                    listView.setSelection(msgs.size() - 1);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        finish_button = (ImageButton) findViewById(R.id.finish_button);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        camera_button = (ImageButton) findViewById(R.id.camera_button);
        screen_clear_button = (ImageButton) findViewById(R.id.screen_clear_button);
        ib_send_comment = (ImageButton) findViewById(R.id.ib_send_comment);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        sound_button = (ImageButton) findViewById(R.id.sound_button);
        listView = (ListView) findViewById(R.id.listView);
        msgAdapter = new MsgAdapter();
        listView.setAdapter(msgAdapter);
        sv_live = (ScrollView) findViewById(R.id.sv_live);

        gift_show_container = (LinearLayout) findViewById(R.id.gift_show_container);

        head_image_view = (ImageView) findViewById(R.id.head_image_view);
        anchor_name = (TextView) findViewById(R.id.anchor_name);
        audience_num = (TextView) findViewById(R.id.audience_num);
        gift_num_view = (TextView) findViewById(R.id.gift_num);
        countdownText=(TextView)findViewById(R.id.countdownText);
        send_button = (Button) findViewById(R.id.send_button);
        send_edit = (EditText) findViewById(R.id.send_edit);

        // Each gift slot gets a holder as its tag, and viewList mirrors the child order that
        // showGift's index loop relies on.
        for (int i = 0; i < gift_show_container.getChildCount(); i++) {
            View view = gift_show_container.getChildAt(i);
            viewList.add(view);
            MyViewHolder viewHolder = new MyViewHolder();
            viewHolder.gift_avatar = (ImageView) view.findViewById(R.id.gift_avatar);
            viewHolder.gift_image = (ImageView) view.findViewById(R.id.gift_image);
            viewHolder.gift_name = (TextView) view.findViewById(R.id.gift_name);
            viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
            view.setTag(viewHolder);
        }
    }

    private void initEvent() {
        finish_button.setOnClickListener(this);
        camera_button.setOnClickListener(this);
        screen_clear_button.setOnClickListener(this);
        ib_send_comment.setOnClickListener(this);
        sound_button.setOnClickListener(this);
        // Returning true consumes every touch, so the scroll view never scrolls or passes touches
        // to its children.
        sv_live.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        send_button.setOnClickListener(this);
    }

    /**
     * 依次在空闲的礼物栏中播放待显示的礼物
     */
    public void showGift() {
        // Scans the slots from the last child to the first and fills the first INVISIBLE one with
        // the head of the queue. When its animation ends the slot is hidden again and showGift
        // recurses, so the queue drains one gift per finished animation. Example: with two slots
        // both busy, a third gift waits in sendGiftList until one of the two animations ends.
        Log.d("giftlog", "sendGiftList.size():" + sendGiftList.size());
        if (sendGiftList.size() == 0) return;
        for (int i = gift_show_container.getChildCount() - 1; i > -1; i--) {
            if (viewList.get(i).getVisibility() == View.INVISIBLE) {
                MyViewHolder holder = (MyViewHolder) viewList.get(i).getTag();
                holder.user_name.setText(sendGiftList.get(0).getUser_name());
                holder.gift_name.setText("送了一个" + sendGiftList.get(0).getTitle());
                ImageLoader.getInstance().displayImage(sendGiftList.get(0).getUser_avatar(), holder.gift_avatar, options);
                // The stored image value is used with ".png" appended as the URI to load.
                ImageLoader.getInstance().displayImage(sendGiftList.get(0).getImg() + ".png", holder.gift_image, normal_options);
                Log.d("giftlog", "img:" + sendGiftList.get(0).getImg());
                sendGiftList.remove(0);
                viewList.get(i).setVisibility(View.VISIBLE);
                // Copied to a final local so the listener can hide exactly this slot when its
                // animation ends.
                final int position = i;
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.gift_show_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewList.get(position).setVisibility(View.INVISIBLE);

                        showGift();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                viewList.get(i).startAnimation(animation);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_button://摄像头的切换
                // switchCamera() returns the new facing; storing it in mConfigure makes the next
                // prepare in surfaceCreated or onResume use that camera.
                camera = mediaRecorder.switchCamera();
                if (camera == 1) {
                    mediaRecorder.addFlag(0);
                }
                mConfigure.put("camera-facing", camera);
                break;
            case R.id.screen_clear_button://清除listView
                // Toggles the comment list between VISIBLE and INVISIBLE and swaps the button icon
                // to match.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.INVISIBLE);
                    screen_clear_button.setImageResource(R.mipmap.live_icon_screen_pops);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    screen_clear_button.setImageResource(R.mipmap.live_icon_clear_screen);
                }
                break;
            case R.id.ib_send_comment:
                if (ll_bottom.getVisibility() == View.GONE) {
                    ll_bottom.setVisibility(View.VISIBLE);
                } else {
                    ll_bottom.setVisibility(View.GONE);
                }
                break;
            case R.id.send_button:// 发送评论消息
                // Whitespace-only input is treated as empty and only shows a toast.
                if (TextUtils.isEmpty(send_edit.getText().toString().trim())) {
                    ViewUtils.showMiddleToast("发送消息不能为空");
                } else {
                    TextContent content = new TextContent(send_edit.getText().toString().trim());
                    if (conversation != null) {
                        final cn.jpush.im.android.api.model.Message message = conversation.createSendMessage(content);
                        // The local nickname is set from preferences so MsgAdapter shows that name
                        // for the host's own line.
                        message.getFromUser().setNickname(FileUtils.getShareString("username"));
                        JMessageClient.sendMessage(message);
                        // The sent message goes straight into the list without waiting for a send
                        // result, and the box is cleared.
                        msgs.add(message);
                        msgAdapter.notifyDataSetChanged();
                        send_edit.setText(null);
                    }
                }
                break;
            case R.id.finish_button:
                // Both the finish button and Back before the end fragment appears lead to the same
                // confirmation dialog.
                endLiveDialog();
                break;
            default:
                break;
        }
    }

    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the screen on while the preview surface exists.
            holder.setKeepScreenOn(true);
            mPreviewSurface = holder.getSurface();
            // prepare() needs both the options and a live surface, which is why it runs here and
            // not in onCreate.
            mediaRecorder.prepare(mConfigure, mPreviewSurface);
            // The cast works because camera-facing is always stored as an Integer, first in
            // onCreate and then from switchCamera().
            if ((Integer)mConfigure.get("camera-facing") == 1) {
                mediaRecorder.addFlag(1);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The stored size is the divisor tap-to-focus uses to normalise coordinates.
            mediaRecorder.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // isRecording is left as it is, so while the live runs the next surfaceCreated and
            // onSessionAttach start pushing again.
            mPreviewSurface = null;
            mediaRecorder.stopRecord();
            mediaRecorder.reset();
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to both detectors, and returning true keeps the rest of each
            // gesture coming to this listener.
            mDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap position is normalised to 0..1 of the preview: a tap at (540, 960) on a
            // 1080x1920 preview focuses at (0.5, 0.5).
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                float x = e.getX() / mPreviewWidth;
                float y = e.getY() / mPreviewHeight;
                mediaRecorder.focusing(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The per-step scale factor from the detector is passed straight to the recorder on
            // every scale event.
            mediaRecorder.setZoom(detector.getScaleFactor(), null);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    private Runnable mLoggerReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder != null) {
                Log.d("checkRecorder", recordReporter.getInt(1) + "");
            }
        }
    };

    /**
     * Statistics reports arrive off the main thread; the log runnable is posted to the UI thread.
     */
    DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {
        @Override
        public void onInfoReport() {
            runOnUiThread(mLoggerReportRunnable);
        }
    };

    private OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {

        @Override
        public void onSessionAttach() {
            // Once the recorder reports the session attached, pushing restarts only while the live
            // is still on and a push URL exists; focus is then reset to the centre.
            if (isRecording && !TextUtils.isEmpty(pushUrl)) {
                mediaRecorder.startRecord(pushUrl);
            }
            mediaRecorder.focusing(0.5f, 0.5f);
        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onIllegalOutputResolution() {
            ViewUtils.showMiddleToast("selected illegal output resolution");
        }

        @Override
        public void onDeviceAttachFailed(int i) {

        }
    };

    /**
     * 通过 NetworkStatusListener 获取直播当前的网络状态。
     */
    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkBusy() {
            // Top-centred toast; its message TextView is re-centred so multi-line text stays
            // centred.
            Toast toast = Toast.makeText(LiveActivity.this, "当前网络状态极差，已无法正常流畅教学，确认要继续教学吗？", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            toast.show();
        }

        @Override
        public void onNetworkFree() {
        }

        @Override
        public void onConnectionStatusChange(int status) {
            // Status 1 pauses the clock; status 2 restarts it through handler message 1 and closes
            // the wait dialog. Because time is never reset, a clock at 125 when the connection
            // drops shows 126 on the first tick after status 2.
            switch (status) {
                case 1:// 连接中
                    ViewUtils.showMiddleToast("连接中...");
                    if (timerTask != null) {
                        timerTask.cancel();
                        timer.purge();
                    }
                    break;
                case 2:// 已连接，开始计时
                    // The text shown depends on whether the active network is Wi-Fi; the clock
                    // restarts either way.
                    if (checkNewWorkStatus()) {
                        ViewUtils.showMiddleToast("开始讲课");
                    } else {
                        ViewUtils.showMiddleToast("连接中...");
                    }
                    handle.sendEmptyMessage(1);
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
                case 4:
                    mediaRecorder.stopRecord();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onNetworkReconnect() {
            // Returning true is the answer given to every reconnect query.
            return true;
        }
    };

    private OnLiveRecordErrorListener mOnErrorListener = new OnLiveRecordErrorListener() {

        @Override
        public void onError(int errorCode) {
            // Every error stops the clock first, so elapsed time does not grow while the stream is
            // down.
            if (timerTask != null) {
                timerTask.cancel();
                timer.purge();
            }
            switch (errorCode) {
                case -1313558101:// 鉴权失败，需要新的 auth key
                    Log.i("LiveRecord", "==== live auth failed, need new auth key ====");
                    ViewUtils.showMiddleToast("live auth failed, need new auth key");
                    break;
                default:
                    // Other errors bring the wait dialog back; it is dismissed again only when
                    // status 2 arrives.
                    waitDialog.show();
                    Log.i("LiveRecord", "=== Live stream connection error-->" + errorCode + " ===");
                    ViewUtils.showMiddleToast("连接中...");
                    break;
            }
        }
    };

    /**
     * 0：直播计时刷新；1：开始计时；2：登录 IM 并创建群会话
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: time 3725 gives hour 1 ("01"), minute (3725 - 3600) / 60 = 2 ("02")
                    // and second 5 ("05"), so the clock shows 01:02:05. Padding prepends "0" and
                    // keeps the last two characters, so 12 becomes "012" and then "12". From 86400
                    // seconds on the text stays 00:00:00.
                    time++;
                    if (time < 60 * 60 * 24) {
                        long hourc = (time / 3600);
                        String hour = "0" + hourc;
                        hour = hour.substring(hour.length() - 2, hour.length());

                        long minuec = (time - hourc * 60 * 60) / 60;
                        String minue = "0" + minuec;
                        minue = minue.substring(minue.length() - 2, minue.length());

                        long secc = (time - hourc * 60 * 60 - minuec * 60) % 60;
                        String sec = "0" + secc;
                        sec = sec.substring(sec.length() - 2, sec.length());
                        String timeCount = hour + ":" + minue + ":" + sec;
                        countdownText.setText(timeCount);
                    } else {
                        countdownText.setText("00:00:00");
                    }
                    break;
                case 1:
                    // The old clock task is cancelled before a new one is made, so two tasks never
                    // tick together and double the count.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timer.purge();
                    }
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            handle.sendEmptyMessage(0);
                        }
                    };
                    // Zero delay makes the first tick happen at once, then one every second.
                    timer.schedule(timerTask, 0, 1000);
                    break;
                case 2:
                    // Once a conversation exists the reLogin task is cancelled for good (a
                    // cancelled TimerTask cannot be scheduled again). Until then each tick starts
                    // another login, and only a response code of 0 creates the group conversation.
                    if (conversation != null) {
                        reLogin.cancel();
                        timer.purge();
                    } else {
                        JMessageClient.login(username, password, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    conversation = Conversation.createGroupConversation(Long.parseLong(group_id));
                                }
                            }
                        });
                    }
            }
        }
    };

    /**
     * Field-initialised, so it exists before onCreate schedules it; it only posts message 2 for
     * the handler.
     */
    TimerTask reLogin = new TimerTask() {
        @Override
        public void run() {
            handle.sendEmptyMessage(2);
        }
    };

    /**
     * 列表的适配器
     */
    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int i) {
            return msgs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows reuse convertView and keep their TextView in a LiveItem tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LiveItem liveItem = null;
            if (convertView == null) {
                liveItem = new LiveItem();
                convertView = View.inflate(LiveActivity.this, R.layout.listitem_live, null);
                liveItem.tv_list_live_msg = (TextView) convertView.findViewById(R.id.tv_list_live_msg);
                convertView.setTag(liveItem);
            } else {
                liveItem = (LiveItem) convertView.getTag();
            }
            SpannableString spanableInfo = null;
            String name = null;
            Object o = msgs.get(position);
            if (o instanceof cn.jpush.im.android.api.model.Message) {
                cn.jpush.im.android.api.model.Message liveMsg = (cn.jpush.im.android.api.model.Message) o;
                // A chat line is labelled with the sender's nickname, or with the username when
                // the nickname is empty.
                if (TextUtils.isEmpty(liveMsg.getFromUser().getNickname())) {
                    name = liveMsg.getFromUser().getUserName();
                } else {
                    name = liveMsg.getFromUser().getNickname();
                }

                // Non-text message types show only the sender label.
                if (liveMsg.getContentType() == ContentType.text) {
                    spanableInfo = new SpannableString(name + ":  " + ((TextContent) liveMsg.getContent()).getText());
                } else {
                    spanableInfo = new SpannableString(name + ":  ");
                }
            } else if (o instanceof String) {
                name = (String) o;
                // The share marker is dropped by cutting the last three characters: "amy@分享"
                // becomes "amy".
                if (name.contains("@分享")) {
                    name = name.substring(0,name.length() - 3);
                    spanableInfo = new SpannableString(name + "  分享了主播，亲朋好友都来了");
                } else {
                    spanableInfo = new SpannableString(name + "  来到课堂");
                }
            }

            // Only the name part is coloured; name is set for both row kinds, since msgs holds
            // only Message and String entries.
            spanableInfo.setSpan(new ForegroundColorSpan(Color.argb(255, 0xff, 0xad, 0x4c)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            liveItem.tv_list_live_msg.setText(spanableInfo);
            return convertView;
        }

        private class LiveItem {
            TextView tv_list_live_msg;
        }
    }

    /**
     * Holder kept as the tag of each gift slot view; built in initView and read in showGift.
     */
    class MyViewHolder {
        ImageView gift_avatar;
        ImageView gift_image;
        TextView gift_name;
        TextView user_name;
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Prepare runs only while a surface exists; surfaceDestroyed nulls it, so after that the
        // next surfaceCreated does the prepare.
        if (mPreviewSurface != null) {
            mediaRecorder.prepare(mConfigure, mPreviewSurface);

            Log.d("AlivcMediaRecorder", " onResume==== isRecording =" + isRecording + "=====");
            if (isRecording) {
                mediaRecorder.startRecord(pushUrl);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Pushing stops only while the live is on, but reset() always runs, which is why onResume
        // has to prepare again.
        if (isRecording) {
            mediaRecorder.stopRecord();
        }
        mediaRecorder.reset();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out of IM, stops statistics and releases the recorder; cancelling the Timer ends
        // reLogin, the ping and the clock.
        JMessageClient.logout();
        mDataStatistics.stop();
        mediaRecorder.release();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceiver(mNetworkStatusReceiver);
    }

    @Override
    public void onBackPressed() {
        // After the end fragment is shown Back closes the screen; before that it asks for
        // confirmation.
        if (mIsShowFragment) {
            finish();
        } else {
            endLiveDialog();
        }
    }

    /**
     * 获取当前wifi状态
     */
    private boolean checkNewWorkStatus() {
        // True only when an active, connected network reports the type name "WIFI"; a null
        // manager, no network or mobile data give false.
        boolean isWIFI = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (TextUtils.equals("WIFI", activeNetworkInfo.getTypeName())) {
                    isWIFI = true;
                }
            }
        } else {
            android.util.Log.d("dev+onReceive", "-->>>获取网络连接错误<<<--");
        }
        return isWIFI;
    }

    /**
     * 弹出退出讲课的确认框，确认后结束直播并显示结束页面
     */
    private void endLiveDialog() {
        // The wait dialog is dismissed first so the exit dialog is not hidden behind it.
        if (waitDialog.isShowing()) waitDialog.dismiss();
        mExitLiveDialog = new CommonDialog(this);
        mExitLiveDialog.setContent("是否退出此次讲课？");
        mExitLiveDialog.setCallBack(new CommonDialog.CallBack() {
            @Override
            public void confirm() {
                // Cancelling the Timer stops the ping and freezes the clock, so the time copied
                // into the bundle below is the final one.
                timer.cancel();
                mediaRecorder.stopRecord();// 停止推流
                // The live is over, so onResume and onSessionAttach must not start pushing again.
                isRecording = false;
                FragmentManager fragmentManager = getFragmentManager();
                EndLiveFragment endLiveFragment = new EndLiveFragment();
                final Bundle endLiveBundle = new Bundle();

                // The end-live request carries live_id and the stored token as query parameters,
                // and runs asynchronously while the fragment is committed below.
                OkHttpUtils
                        .get("https://live-api.example/v2/live/end-live?live_id=" + live_id + "&access-token=" + FileUtils.getShareString("token"))
                        .cacheMode(CacheMode.DEFAULT)
                        .connTimeOut(70000)
                        .writeTimeOut(70000)
                        .readTimeOut(70000)
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                                if (response != null) {
                                    endLiveBundle.putString("audienceNum", s);
                                }
                            }
                        });
                // Time, gift count and audience text are copied from the on-screen views into the
                // fragment's arguments.
                endLiveBundle.putString("live_time", (String) countdownText.getText());
                endLiveBundle.putString("live_giftNum", (String) gift_num_view.getText());
                endLiveBundle.putString("audienceNum", (String) audience_num.getText());

                endLiveFragment.setArguments(endLiveBundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The end fragment replaces the content of fr_liveactivity, and Back from then on
                // finishes the activity.
                fragmentTransaction.replace(R.id.fr_liveactivity, endLiveFragment);
                fragmentTransaction.commit();
                mIsShowFragment = true;
            }

            @Override
            public void cancel() {
            }
        });
        mExitLiveDialog.show();
    }

    /**
     * 监听网络切换
     */
    public class NetworkStatusReceiver extends BroadcastReceiver {
        /**
         * This receiver keeps its own dialog, apart from the activity's field of the same name; it
         * is created on the first connected broadcast and reused afterwards.
         */
        private CommonDialog mNewworkStatusDialog = null;


        @Override
        public void onReceive(Context context, Intent intent) {
            liveNetworkChange(context, intent);
        }

        /**
         * 只有在讲课时出现网络切换非wifi时才需要弹出提示框
         */
        private void liveNetworkChange(Context context, Intent intent) {
            // Only connectivity broadcasts that report a connected active network are acted on;
            // disconnects are ignored.
            String action = intent.getAction();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (action != null) {
                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            android.util.Log.d("dev+onReceive", "-->>>网络已经连接<<<--");
                            String typeName = activeNetworkInfo.getTypeName();
                            if (mNewworkStatusDialog == null) {
                                mNewworkStatusDialog = new CommonDialog(context);
                            }
                            // On mobile data a dialog is shown unless one is already showing:
                            // "continue" only closes it, and cancel closes it and opens the exit
                            // dialog.
                            if (TextUtils.equals("MOBILE", typeName) && !mNewworkStatusDialog.isShowing()) {
                                android.util.Log.d("dev+liveNetworkChange", "-->>您正在使用非wifi网络，继续将产生流量费用<<--");
                                mNewworkStatusDialog.setContent("您正在使用非wifi网络，\n继续将产生流量费用");
                                mNewworkStatusDialog.setConfirmText("继续");
                                mNewworkStatusDialog.setCallBack(new CommonDialog.CallBack() {
                                    @Override
                                    public void confirm() {
                                        mNewworkStatusDialog.dismiss();
                                    }

                                    @Override
                                    public void cancel() {
                                        mNewworkStatusDialog.dismiss();
                                        endLiveDialog();
                                    }
                                });
                                mNewworkStatusDialog.show();
                            } else if (TextUtils.equals("WIFI", typeName)) {
                                if (mNewworkStatusDialog.isShowing()) {
                                    mNewworkStatusDialog.dismiss();
                                }
                            } else {
                                android.util.Log.d("dev+liveNetworkChange", typeName+"-->>typeName---当前网络<<--");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 透明状态栏
     */
    private void initStatusBar() {
        // On Lollipop and later the content is drawn under a transparent status bar with a black
        // navigation bar; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
    }
}

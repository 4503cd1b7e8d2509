/*
 * Hosts the live-creation screen, which has two tabs: a live form and a notice form, swapped into
 * fl_lr_root. The forms send a LiveShareEvent through EventBus, and the activity registers for it
 * in onStart. The first event, while mLiveID is still null, uploads the form as a multipart post.
 * On success the response's live id is stored, share flags are copied onto the event and it is
 * posted again. When the event comes back it either shares to one chosen platform or goes straight
 * to handler code 4. The Handler carries every result to the main thread. Code 4 dismisses the
 * wait dialog, starts LiveActivity when the intent flags were 0 or toasts for a notice, and then
 * finishes the activity.
 */
package com.renvovel.graceconsultant.player.live;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.eventbus.LiveShareEvent;
import com.renvovel.graceconsultant.player.module.live.AddLiveModule;
import com.renvovel.graceconsultant.player.onekeyshare.OnekeyShare;
import com.renvovel.graceconsultant.player.onekeyshare.OnekeyShareTheme;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.SPutil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomActivtiy extends BaseActivity {
    /**
     * Replaced by each event received, and refilled with share flags and posted again after a
     * successful add.
     */
    private LiveShareEvent mLiveShareEvent = new LiveShareEvent();
    private String mTopicTitle;
    private String mIntroText;
    /**
     * Intent flags used as a mode switch: 0 means go live now, and any other value means publish a
     * notice. Set in startLiveOrNotice and read by handler code 4.
     */
    private int mLiveIntentFlags;
    /**
     * Null until the server returns an id. onMessageEventBus checks for null to decide between
     * creating the live and sharing it.
     */
    private String mLiveID;
    private String mLivelNoticeTimeText;
    private String mRemindTimeText;
    private Intent mLiveIntent;
    private File mCoverFile;
    private Map<String, String> mContentMaps = new HashMap<>();
    private boolean mIsShare2WX;
    private boolean mIsShare2QQ;
    private boolean mIsShare2WB;

    @Bind(R.id.tv_lr_golive)
    TextView mTvLrGolive = null;

    @Bind(R.id.tv_lr_publish)
    TextView mTvLrPublish = null;

    @Bind(R.id.fl_lr_root)
    FrameLayout mFl_Lr_Root = null;

    @Bind(R.id.ll_lr_root)
    LinearLayout mLl_Lr_Root = null;

    @Bind(R.id.backImage)
    LinearLayout mBackImage = null;

    /**
     * Created lazily by the first event. Handler codes 1, 3 and 4 dismiss it and expect it to
     * exist by then.
     */
    private CustomWaitDialog mWaitDialog = null;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveroom);
		// Binds after setContentView so that the views exist; init then relies on the bound
		// fields.
		ButterKnife.bind(this);
        init();
    }

    private void init() {
        initWindow();
        initData();
        initEvent();
    }

    /*
    * 初始化界面
    * */
    private void initWindow() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_bg));
        tintManager.setStatusBarTintEnabled(true);
        // nextInt(3) returns 0, 1 or 2, so each creation picks one of the three backgrounds at
        // random.
        switch (new Random().nextInt(3)) {
            case 0:
                this.mLl_Lr_Root.setBackgroundResource(R.mipmap.bj_01);
                break;
            case 1:
                this.mLl_Lr_Root.setBackgroundResource(R.mipmap.bj_02);
                break;
            case 2:
                this.mLl_Lr_Root.setBackgroundResource(R.mipmap.bj_03);
                break;
        }
    }

    /*
    * 初始化数据
    * */
    private void initData() {
        // The share SDK is initialized here, before any share2Platform call.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
    }

    /*
    * 初始化事件监听
    * */
    private void initEvent() {
        // Opens on the live tab.
        changeFragAndTitle(new ReleaseLiveFragment(), mTvLrGolive);
    }

    @OnClick({R.id.backImage, R.id.tv_lr_golive, R.id.tv_lr_publish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImage:
                finish();
                break;

            case R.id.tv_lr_golive:
                changeFragAndTitle(new ReleaseLiveFragment(), mTvLrGolive);
                break;

            case R.id.tv_lr_publish:
                changeFragAndTitle(new ReleaseNoticeFragment(), mTvLrPublish);
                break;
        }
    }

    /*
        * 切换Fragment以及Title（修改Title）
        * */
    public void changeFragAndTitle(Fragment changeFrag, View changeTileView) {
        // Only the golive id selects the first tab. Any other view, publish included, selects the
        // second.
        if (changeTileView.getId() == R.id.tv_lr_golive) {
            mTvLrGolive.setSelected(true);
            mTvLrPublish.setSelected(false);
        } else {
            mTvLrGolive.setSelected(false);
            mTvLrPublish.setSelected(true);
        }
        // The fragment is always a new instance, so switching tabs rebuilds that form.
        changeFragment(changeFrag, R.id.fl_lr_root);
    }

    private void startLiveOrNotice(final Intent intent) {
        /*封面，标题，简介，直播时间，提醒时间*/
        mTopicTitle = intent.getStringExtra("title");
        mIntroText = intent.getStringExtra("intro");
        mCoverFile = (File) intent.getSerializableExtra("cover");
        // With flags 0 both times are sent as "0". Otherwise the notice and remind times come from
        // extras and may be null if those are absent.
        mLiveIntentFlags = intent.getFlags();
        if (mLiveIntentFlags == 0) {
            mLivelNoticeTimeText = "0";
            mRemindTimeText = "0";
        } else {
            mLivelNoticeTimeText = intent.getStringExtra("notice_time");
            mRemindTimeText = intent.getStringExtra("remind_time");
        }
        Map<String, String> map = new HashMap<>();
        // The token read through FileUtils.getShareString is appended to the query string.
        String url = "https://live-service.example/v2/live/add-live?access-token=" + FileUtils.getShareString("token");
        map.put("title", mTopicTitle);
        map.put("intro", mIntroText);
        map.put("notice_time", mLivelNoticeTimeText);
        map.put("remind_time", mRemindTimeText);
        // Multipart post with four text fields and the cover under "banner". The file name is the
        // current time in milliseconds, for example 1500000000000.jpeg.
        OkHttpUtils.post()
                .url(url)
                .params(map)
                .addFile("banner", new Date().getTime() + ".jpeg", mCoverFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An HTTP error status comes here, its code ending the message (e.g. "...: 401").
                        if (String.valueOf(e.getMessage()).endsWith(": 401")) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = "此账号在其他手机上登录过,请重新登录!";
                            mHandler.sendMessage(message);
                            sendBroadcast(new Intent("com.gracepay.action.login"));
                        } else {
                            showToast("网络出错");
                        }
                        // Sent after either branch, so the wait dialog is always dismissed on
                        // error.
                        LiveRoomActivtiy.this.mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null body is reported through code 3 and the wait dialog closes.
                        if (response == null) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = "网络异常";
                            mHandler.sendMessage(message);
                        } else {
                            Gson gson = new Gson();
                            AddLiveModule addLiveModule = gson.fromJson(response, AddLiveModule.class);
                            // Code 0 means success. Any other code shows the server's msg through
                            // code 3, or a default text if msg is null.
                            if (addLiveModule.getCode() == 0) {
                                // The LiveActivity intent, carrying the stream URL and chat
                                // credentials, is built only in live mode. Handler code 4 starts
                                // it under the same flags check.
                                if (intent.getFlags() == 0) {
                                    mLiveIntent = new Intent(LiveRoomActivtiy.this, LiveActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mLiveIntent.putExtra("rtmp", addLiveModule.getData().getRtmp());
                                    mLiveIntent.putExtra("group_id", addLiveModule.getData().getGroup_id());
                                    mLiveIntent.putExtra("username", addLiveModule.getData().getUsername());
                                    mLiveIntent.putExtra("password", addLiveModule.getData().getPassword());
                                    mLiveIntent.putExtra("live_id", addLiveModule.getData().getLive_id());
                                }
                                mLiveID = addLiveModule.getData().getLive_id();
                                // Saved under "live_id_now" and kept in mLiveID, so the event
                                // posted below takes the share branch when it comes back.
                                SPutil.saveString(getApplicationContext(), "live_id_now", mLiveID);
                                // The share choices come from the original intent extras and
                                // default to false.
                                boolean getShare2QQ = intent.getBooleanExtra("getShare2QQ", false);
                                boolean getShare2WX = intent.getBooleanExtra("getShare2WX", false);
                                boolean getShare2WB = intent.getBooleanExtra("getShare2WB", false);
                                mLiveShareEvent.setIsShare2QQ(getShare2QQ);
                                mLiveShareEvent.setIsShare2WB(getShare2WB);
                                mLiveShareEvent.setIsShare2WX(getShare2WX);
                                //此处发送编辑完成后的LiveShareEvent对象
                                EventBus.getDefault().post(mLiveShareEvent);
                            } else {
                                Message message = new Message();
                                message.what = 3;
                                message.obj = addLiveModule.getMsg();
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, so the dialog can be shown here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventBus(LiveShareEvent liveShareEvent) {
        mLiveShareEvent = liveShareEvent;
        if (mWaitDialog == null) {
            mWaitDialog = new CustomWaitDialog(LiveRoomActivtiy.this);
        }
        // The check avoids calling show again when the dialog is already open from the first pass.
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        mIsShare2QQ = liveShareEvent.isShare2QQ();
        mIsShare2WB = liveShareEvent.isShare2WB();
        mIsShare2WX = liveShareEvent.isShare2WX();
        View share2QQ = liveShareEvent.getShare2QQ();
        View share2WB = liveShareEvent.getShare2WB();
        View share2WX = liveShareEvent.getShare2WX();
        // First pass: no id yet, so the event's intent starts the server call. The success path
        // reposts the event, and this method runs a second time.
        if (mLiveID == null) {
            Intent intent = liveShareEvent.getIntent();
            startLiveOrNotice(intent);
        } else {
            // Only one platform is shared, in the order QQ, then WB, then WX. For example, if QQ
            // and WX are both true, only QQ is shared.
            if (mIsShare2QQ) {
                Object tag = share2QQ.getTag();
                if (tag != null) {
                    // The view's tag holds the Platform whose name selects the share target.
                    Platform platform = (Platform) tag;
                    share2Platform(LiveRoomActivtiy.this, platform.getName(), false, mContentMaps);
                }
            } else if (mIsShare2WB) {
                Object tag = share2WB.getTag();
                if (tag != null) {
                    Platform platform = (Platform) tag;
                    share2Platform(LiveRoomActivtiy.this, platform.getName(), false, mContentMaps);
                }
            } else if (mIsShare2WX) {
                Object tag = share2WX.getTag();
                if (tag != null) {
                    Platform platform = (Platform) tag;
                    share2Platform(LiveRoomActivtiy.this, platform.getName(), false, mContentMaps);
                }
            } else {
                // No platform chosen, so code 4 ends the flow at once.
                Message msg = Message.obtain();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        }
    }

    public void share2Platform(Context context, String platToShare, boolean showContentEdit, Map<String, String> contentMaps) {
        OnekeyShare oks = new OnekeyShare();
        // Callers here pass false, so the share runs silently without the editing page.
        oks.setSilent(!showContentEdit);
        if (platToShare != null) {
            oks.setPlatform(platToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(mTopicTitle);
        // Both links are built from mLiveID, so sharing is only meaningful once the server has
        // returned an id.
        oks.setTitleUrl("https://live-service.example/v1/show/share-live?live_id=" + mLiveID);
        oks.setText(mIntroText);
        // The image comes from a fixed path on external storage, not from mCoverFile.
        oks.setImagePath(Environment.getExternalStorageDirectory() + "/live/live.jpeg");
        oks.setUrl("https://live-service.example/v1/show/share-live?live_id=" + mLiveID);
        oks.setVenueName("小冤家咨询师");
        oks.setVenueDescription("您的移动咨询专家");
        oks.setLatitude(23.169f);
        oks.setLongitude(112.908f);
        // Success, failure and cancel all go through shareOver, so the flow finishes whatever the
        // share outcome.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                shareOver("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                shareOver("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                shareOver("分享取消");
            }
        });
        oks.show(context);
    }

    /**
     * Shows the outcome, then hands off to code 4, which leaves the screen.
     */
    private void shareOver(String reason) {
        showToast(reason);
        Message msg = Message.obtain();
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * Message codes: 1 dismisses the dialog; 2 shows an image-read toast; 3 dismisses the dialog and
     * shows msg.obj, or a default text when it is null; 4 ends the flow and finishes the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created during activity construction on the main thread, so these
            // cases run there.
            switch (msg.what) {
                case 1:
                    mWaitDialog.dismiss();
                    break;
                case 2:
                    showToast("图片信息读取失败，请换张图片");
                    break;
                case 3:
                    mWaitDialog.dismiss();
                    if (msg != null && msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast("创建失败");
                    }
                    break;
                case 4:
                    mWaitDialog.dismiss();
                    // Only live mode starts LiveActivity; the intent was built in onResponse under
                    // the same condition.
                    if (mLiveIntentFlags == 0) {
                        startActivity(mLiveIntent);
                    } else {
                        showToast("发布预告成功");
                    }
                    // deleteOnExit only schedules deletion for when the VM exits; the file stays
                    // in place for now.
                    mCoverFile.deleteOnExit();
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, and EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //!!!解绑
		ButterKnife.unbind(this);
        // Paired with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page name reported to the analytics agent.
     */
    private final String mPageName = "LiveRoomActivtiy";

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}

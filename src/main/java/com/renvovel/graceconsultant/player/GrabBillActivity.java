/*
 * Shows an incoming grab-order prompt with a ringtone and a countdown, and lets the user claim the
 * order through a server call. onCreate reads the starting countdown from the intent, wires the
 * views, starts a background thread that lowers time_remaining once a second and finishes the
 * screen when it reaches zero, then registers a receiver and starts ringing. Tapping the grab
 * text, or pressing a headset media key, calls crab(). Its response swaps the start panel for a
 * success or failure panel and resets time_remaining, which the countdown thread keeps reading.
 * The receiver can extend the countdown or close the screen, and onDestroy stops the ringer, may
 * report status 1, and unregisters the receiver.
 */
package com.renvovel.graceconsultant.player;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.utils.Ringer;
import com.google.gson.Gson;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.module.MessageReceiveInfo;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.calling.GrabBillModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.renvovel.graceconsultant.player.view.CircleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class GrabBillActivity extends BaseActivity implements View.OnClickListener{
    /**抢单倒计时*/
    private int time_remaining=0;
    /**是否抢单*/
    private boolean isGrab=false;
    /**
     * Built in onCreate: the default avatar is shown while loading, for an empty URI and on
     * failure, and the image is drawn with a corner radius of 360.
     */
    private DisplayImageOptions options = null;

    private ImageView iv_begin_grab_close=null;
    private RelativeLayout rl_begin_grab=null;
    private TextView tv_begin_grab=null;
    private LinearLayout ll_grab_success=null;
    private CircleView cv_grab=null;
    private TextView tv_grab_success=null;
    private ImageView iv_grab_success_avatar=null;
    private TextView tv_grab_success_name=null;
    private RelativeLayout ll_grab_fail=null;
    private TextView tv_grab_fail=null;
    private ImageView iv_fail_grab_close=null;

    /**抢单成功未通话，即直接点close,自动把状态改成可抢*/
    private boolean isAutoClose=true;
    /**
     * Id of the notification that onCreate cancels when this screen opens.
     */
    private int notifyGrabId=60;
    private NotificationManager notificationManager;
    private Ringer ringer=null;
    /**
     * android.resource URI of the raw grab_bill sound, kept so the receiver can ring it again.
     */
    private String ringtone;
    /**
     * Set after a failed grab. The receiver then restarts the ringing, because crab() already
     * stopped it.
     */
    private boolean isFail=false;
    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_bill);
        // A missing extra gives -1. The first pass of the countdown lowers it to -2 and finishes
        // the activity at once.
        time_remaining=getIntent().getIntExtra("time_remaining",-1);
        initView();
        initEvent();
        timeQuit();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_avatar)//设置图片加载期间显示的图片
                .showImageForEmptyUri(R.drawable.common_default_avatar)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.common_default_avatar)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(360))//设置成圆角图片
                .build();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.normetix.service.MESSAGE_RECEIVED");
        intentFilter.addAction("com.gracepay.action.clearGrab");
        registerReceiver(broadcastReceiver, intentFilter);
        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyGrabId);
        ringtone = Uri.parse("android.resource://"
                + getPackageName() + "/" + R.raw.grab_bill).toString();
        ringer=new Ringer(this);
        // Ringing starts here, and crab() or onDestroy stops it.
        ringer.ring("1",ringtone);
    }
    private void initView(){
        iv_begin_grab_close=(ImageView)findViewById(R.id.iv_begin_grab_close);
        rl_begin_grab=(RelativeLayout)findViewById(R.id.rl_begin_grab);
        tv_begin_grab=(TextView)findViewById(R.id.tv_begin_grab);

        ll_grab_success=(LinearLayout)findViewById(R.id.ll_grab_success);
        cv_grab=(CircleView)findViewById(R.id.cv_grab);
        tv_grab_success=(TextView)findViewById(R.id.tv_grab_success);
        iv_grab_success_avatar=(ImageView)findViewById(R.id.iv_grab_success_avatar);
        tv_grab_success_name=(TextView)findViewById(R.id.tv_grab_success_name);

        ll_grab_fail=(RelativeLayout)findViewById(R.id.ll_grab_fail);
        tv_grab_fail=(TextView)findViewById(R.id.tv_grab_fail);
        iv_fail_grab_close=(ImageView)findViewById(R.id.iv_fail_grab_close);

    }
    private void initEvent(){
        iv_begin_grab_close.setOnClickListener(this);
        tv_begin_grab.setOnClickListener(this);
        tv_grab_fail.setOnClickListener(this);
        iv_fail_grab_close.setOnClickListener(this);
    }
    /**
     * On each pass the loop lowers time_remaining and calls finish() once the value is at or below
     * zero; otherwise it sleeps one second. For example, starting at 3 it sleeps twice (3 to 2, 2
     * to 1) and finishes on the third pass, about two seconds later.
     */
    private void timeQuit(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (true) {
                    time_remaining--;
                    if (time_remaining <= 0) {
                        finish();
                        break;
                    } else {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
    @Override
    public void onClick(View v) {
        // Both close icons and the failure text end the screen. Zeroing time_remaining first makes
        // the countdown thread exit on its next pass.
        switch (v.getId()){
            case R.id.iv_begin_grab_close:
            case R.id.iv_fail_grab_close:
            case R.id.tv_grab_fail:
                time_remaining=0;
                finish();
                break;
            case R.id.tv_begin_grab:
                crab();
                break;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!isGrab){
            cv_grab.setIvX(tv_grab_success.getX());
            cv_grab.setIvY(tv_grab_success.getY());
            cv_grab.setColor(getResources().getColor(R.color.grab));
            cv_grab.setIvHeight(tv_grab_success.getMeasuredHeight());
            cv_grab.setIvWidth(tv_grab_success.getMeasuredWidth());
            rl_begin_grab.setVisibility(View.VISIBLE);
            ll_grab_success.setVisibility(View.GONE);
        }
    }
    /**
     * Stops the ringtone, then sends the grab request with the stored token. Code 0 with a
     * nickname shows the success panel, allows 30 more seconds, sets isFromGrab to 1 and reports
     * status 2. Code 0 with no data or no nickname changes nothing. Code 181 shows the failure
     * panel and closes after 3 seconds. Any other code shows the server message as a toast and
     * leaves the start panel up.
     */
    private void crab(){
        ringer.stopRing();
        HttpUtil.http("https://api.service.example/v2/usercenter/grab-call?access-token=" + FileUtils.getShareString("token"),
                null, new ResHandler<GrabBillModule>() {

                    @Override
                    public void success(GrabBillModule data) {
                        super.success(data);
                        if(data.getCode()==0
                                &&data!=null
                                &&data.getData()!=null
                                )
                        {
                            if(data.getData().getNickname()!=null){//抢单成功
                                rl_begin_grab.setVisibility(View.GONE);
                                ll_grab_success.setVisibility(View.VISIBLE);
                                isGrab=true;
                                ImageLoader.getInstance().displayImage(data.getData().getAvatar(), iv_grab_success_avatar, options);
                                tv_grab_success_name.setText(data.getData().getNickname());
                                time_remaining=30;
                                FileUtils.setShareInt("isFromGrab",1);
                                //切换成正忙
                                HttpUtil.http("https://api.service.example/v1/usercenter/status?status=2&access-token=" + FileUtils.getShareString("token"),
                                        null, new ResHandler<PostModule>() {

                                        });
                            }
                        }else if(data.getCode()==181){//抢单失败
                            isFail=true;
                            time_remaining=3;
                            rl_begin_grab.setVisibility(View.GONE);
                            ll_grab_fail.setVisibility(View.VISIBLE);

                        }else{
                            ViewUtils.showMiddleToast(data.getMsg());
                        }
                    }
                    @Override
                    public void error(String message, HttpResponse response) {
                        super.error(message, response);
                        // Transport errors only show a toast, so the countdown keeps running and
                        // the start panel stays up.
                        ViewUtils.showMiddleToast(message);
                    }

                });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                tv_begin_grab.performClick();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(!isGrab){
                    time_remaining=0;
                    break;
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ringer.isRinging()){
            ringer.stopRing();
        }
        if(isAutoClose&&isGrab){
            //切换成可抢单
            HttpUtil.http("https://api.service.example/v1/usercenter/status?status=1&access-token=" + FileUtils.getShareString("token"),
                    null, new ResHandler<PostModule>() {

                    });
        }
        unregisterReceiver(broadcastReceiver);
        FileUtils.setShareInt("isFromGrab",0);
    }
    /**
     * 信令广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.normetix.service.MESSAGE_RECEIVED")) {// 抢单，通知栏的消息
                // Once an order is grabbed, further grab messages are ignored.
                if(isGrab){
                    return;
                }
                Gson gson = new Gson();
                // The body extra is parsed from JSON. Its time_remaining can only lengthen the
                // countdown: with 5 left, a value of 20 gives 20, but with 20 left, a value of 5
                // keeps 20.
                MessageReceiveInfo info = gson.fromJson(intent.getStringExtra("body"), MessageReceiveInfo.class);
                if(time_remaining<info.getTime_remaining()){
                    time_remaining=info.getTime_remaining();
                }
                // Brings back the start panel and hides the failure panel, so a user who just lost
                // a grab can try the new one.
                rl_begin_grab.setVisibility(View.VISIBLE);
                ll_grab_fail.setVisibility(View.GONE);
                if(isFail){
                    ringer.ring("1",ringtone);
                }
            }else if(intent.getAction().equals("com.gracepay.action.clearGrab")){
                // The sender can pass false to skip the status-1 call in onDestroy. Zeroing the
                // countdown stops the thread.
                isAutoClose=intent.getBooleanExtra("isAutoClose",true);
                time_remaining=0;
                finish();
            }
        }
    };
}

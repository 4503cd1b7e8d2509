/*
 * Acts as the launch screen: after a 700 ms timer it either shows a three-page guide or routes the
 * user onward. The guide appears while the isFirstInstall preference has not been set true.
 * Routing checks the stored token: with none it opens login; otherwise the server validates the
 * token, and the returned type, certification, binding and setup-step fields choose the next
 * screen. The timer callback runs off the main thread, so the guide and the token check go through
 * a main-thread Handler as messages 2 and 1. The no-token branch starts login straight from the
 * timer thread. onCreate also stores the app version code and resets the status preference, and
 * onResume/onPause report page timing to analytics.
 */
package com.renvovel.graceconsultant.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.im.android.api.event.MessageEvent;

import com.renvovel.graceconsultant.player.examine.ExamineActivity;
import com.renvovel.graceconsultant.player.examine.ExamineResultActivity;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.login.LoginActivity;
import com.renvovel.graceconsultant.player.module.CheckTokenModule;
import com.renvovel.graceconsultant.player.register.BindAlipayActivity;
import com.renvovel.graceconsultant.player.setting.CompileInformationActivity;
import com.renvovel.graceconsultant.player.setting.GoodTypeActivity;
import com.renvovel.graceconsultant.player.setting.TariffSettingActivity;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends BaseActivity {
    /**
     * Page name passed to the analytics page start and end calls.
     */
    private final String mPageName = "InitActivity";
    private ViewPager view_pager;// 用来放置界面切换
    /**
     * Guide images in page order. The array length sets the page count and the last page index
     * that unlocks routing.
     */
    private int[] imageId = { //item的图片
            R.mipmap.guide_pages_content01, R.mipmap.guide_pages_content02,
            R.mipmap.guide_pages_content03};
    private ImageView[] mImageViews;
    private View view;
    private Context mContext;

    @Override
    public void onEvent(MessageEvent event) {
        super.onEvent(event);
    }

    @Override
    public boolean isSetSteepStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        initVersion();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // initViewPager is the only place that sets isFirstInstall true, so later launches
                // skip the guide and route directly.
                if(!FileUtils.getShareBoolean("isFirstInstall")){
                    handler.sendEmptyMessage(2);
                }else{
                    pageDeal();
                }
            }
        }, 700);
        // Assigned after the timer is scheduled. This is still in time for onResume, which uses it
        // and runs only after onCreate returns.
        mContext = this;
        // Automatic activity duration tracking is switched off here. Page timing comes from the
        // onPageStart/onPageEnd calls in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        FileUtils.setShareInt("status", 0);
    }

    /**
     * Called from the timer thread on later launches and from a tap on the last guide page.
     * TextUtils.isEmpty treats both null and "" as no token, which opens login and closes this
     * screen.
     */
    private void pageDeal() {
        String token = FileUtils.getShareString("token");
        Intent intent = null;
        if (TextUtils.isEmpty(token)) {
            intent = new Intent(InitActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there.
     * Code 1 checks the token, code 2 shows the guide, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Prepared up front for the fallback paths: an account type other than "0", a
                // non-zero code, and a network failure.
                final Intent intentLogin = new Intent(InitActivity.this, LoginActivity.class);
                HttpUtil.httpGet("https://api.service.example/v2/user/check-token?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<CheckTokenModule>() {
                    @Override
                    public void success(CheckTokenModule data) {
                        super.success(data);
                        if (data.getCode() == 0) {
                            // Only type "0" continues routing. Its returned token replaces the
                            // stored one before any screen is chosen.
                            if ("0".equals(data.getData().getType())) {
                                FileUtils.setShareString("token", data.getData().getToken());
                                // A certified or pending user who has not bound an account (check
                                // "0") goes to the binding screen with is_cert passed along.
                                // Otherwise a pending user goes to the result screen with type 1,
                                // and a certified user continues by setup step.
                                if ("1".equals(data.getData().getIs_cert()) || "2".equals(data.getData().getIs_cert())) {//0代表未过资格审查，1代表已通过，2待审核
                                    if ("0".equals(data.getData().getCheck())) {//未绑定支付宝
                                        Intent intent = new Intent(InitActivity.this, BindAlipayActivity.class);
                                        intent.putExtra("isPassExamine", data.getData().getIs_cert());
                                        intent.putExtra("isFromInit", true);
                                        startActivity(intent);
                                    } else {//绑定了支付宝
                                        if ("2".equals(data.getData().getIs_cert())) {//审核中
                                            Intent intent = new Intent(InitActivity.this, ExamineResultActivity.class);
                                            intent.putExtra("isFromInit", true);
                                            intent.putExtra("type", 1);
                                            startActivity(intent);
                                        } else {
                                            // Steps "0", "1" and "2" resume first-time setup in
                                            // TariffSettingActivity, GoodTypeActivity or
                                            // CompileInformationActivity, and the tariff screen
                                            // also receives sex. Any other step, including null
                                            // since "0".equals(null) is false, opens MainActivity.
                                            if ("0".equals(data.getData().getStep())) {//跳到打赏设置
                                                Intent intent = new Intent(InitActivity.this, TariffSettingActivity.class);
                                                intent.putExtra("isFirstExamine", true);
                                                intent.putExtra("isFromInit", true);
                                                intent.putExtra("sex", data.getData().getSex());
                                                startActivity(intent);
                                            } else if ("1".equals(data.getData().getStep())) {//擅长分类
                                                Intent intent = new Intent(InitActivity.this, GoodTypeActivity.class);
                                                intent.putExtra("isFirstExamine", true);
                                                intent.putExtra("isFromInit", true);
                                                startActivity(intent);
                                            } else if ("2".equals(data.getData().getStep())) {//编辑简介
                                                Intent intent = new Intent(InitActivity.this, CompileInformationActivity.class);
                                                intent.putExtra("isFirstExamine", true);
                                                intent.putExtra("isFromInit", true);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(InitActivity.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                } else {
                                    // Any is_cert other than "1" or "2" lands here. isBind and
                                    // isFromInit are only added when check is "1", while
                                    // isNeedDialog is always set.
                                    Intent intent = new Intent(InitActivity.this, ExamineActivity.class);
                                    if ("1".equals(data.getData().getCheck())) {
                                        intent.putExtra("isBind", true);
                                        intent.putExtra("isFromInit", true);
                                    }
                                    intent.putExtra("isNeedDialog", true);
                                    startActivity(intent);
                                }
                                // Every type-"0" branch reaches this line, so this screen closes
                                // whichever target was started.
                                finish();
                            } else {
                                // For any other type, the stored token is discarded before
                                // returning to login.
                                FileUtils.removeShareString("token");
                                startActivity(intentLogin);
                                finish();
                            }
                        } else {
                            // For a non-zero code, the server message is shown and the user goes
                            // to login without clearing the token.
                            ViewUtils.showMiddleToast(data.getMsg());
                            startActivity(intentLogin);
                            finish();
                        }
                    }

                    @Override
                    public void failure(NetworkError error) {
                        super.failure(error);
                        startActivity(intentLogin);
                        finish();
                    }
                });
            } else if (msg.what == 2) {
                initViewPager();
            }
        }
    };
    /**
     * Hides the rl_shade overlay and marks the guide as seen. It then builds one full-screen
     * FIT_XY ImageView per entry in imageId, and these views are reused for the pager's whole
     * lifetime.
     */
    private void initViewPager() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.rl_shade).setVisibility(View.GONE);
        view = findViewById(R.id.view);

        FileUtils.setShareBoolean("isFirstInstall",true);

        mImageViews = new ImageView[imageId.length];/* 将图片装载到数组中 */
        for (int i = 0; i < imageId.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            iv.setImageResource(imageId[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = iv;
        }
        /* 设置Adapter */
        view_pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mImageViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so comparing by
                // identity is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(mImageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt view at index 0 of the container and removes the same instance
                // in destroyItem.
                container.addView(mImageViews[position], 0);
                return mImageViews[position];
            }

        });
         view.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // With three images the last index is 2. Taps on earlier pages do nothing, and a
                 // tap on the last page runs the same routing as a later launch.
                 if (view_pager.getCurrentItem() == mImageViews.length - 1) {
                     pageDeal();
                 }
             }
         });
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * If the package lookup fails, the stack trace is printed and Constant.VERSIONCODE keeps its
     * previous value.
     */
    private void initVersion() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            Constant.VERSIONCODE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

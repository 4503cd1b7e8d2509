/*
 * Sets up process-wide services once at startup: the image loader, Google Analytics, the SIP
 * service, two OkHttp-based HTTP helpers, JMessage, and native media libraries. Other code reaches
 * the application through static accessors (getApplication, getContext, sAppContext, sHandler),
 * which return null until onCreate has assigned them. initVoip writes first-run SIP network
 * preferences and then starts the SIP service. initPhoneBrand stores the lower-cased manufacturer
 * and derives the IS_FIRST_ONLINE flag from it. Screen width and height are cached both in int
 * fields and in the map returned by getMap.
 */
package com.renvovel.graceconsultant.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.jpush.im.android.api.JMessageClient;

import com.normetix.api.SipConfigManager;
import com.normetix.service.SipService;
import com.normetix.utils.PreferencesProviderWrapper;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renvovel.graceconsultant.player.util.AuthImageDownloader;
import com.renvovel.graceconsultant.player.util.SPutil;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PlayApplication extends Application {
    enum Profile {
        UNKOWN,
        ALWAYS,
        WIFI,
        NEVER
    }

    /**
     * Assigned in onCreate, so getApplication and getContext return null before that point.
     */
    private static PlayApplication playApplication;
    /**
     * Filled in onCreate under the keys "screenWidth" and "screenHeight". getMap hands out this
     * same map, so any caller's writes are seen by every other caller.
     */
    private Map<String, Object> map = new HashMap<>();
    int screenWidth, screenHeight;

    public static PlayApplication getApplication() {
        return playApplication;
    }

    private PreferencesProviderWrapper prefProviderWrapper;

    /**
     * sHandler is created in onCreate, which runs on the main thread, so work posted to it runs on
     * the main looper.
     */
    public static Context sAppContext = null;
    public static Handler sHandler = null;

    //Google Analytics
    private Tracker mTracker;

    /**
     * Builds the tracker lazily from the R.xml.analystics config on first use. The method is
     * synchronized, so concurrent first calls still share a single instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analystics);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        sAppContext = this;

        // Images load on 3 threads, newest request first (LIFO), and downloads go through
        // AuthImageDownloader. Disk cache files are named by the MD5 of the image URI, and the
        // cache is capped at 50*1024*1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new AuthImageDownloader(this))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        sHandler = new Handler();
        // Must be set before initVoip: its postStartSipService calls getContext(), which returns
        // null while playApplication is unset.
        playApplication = this;
        SipService.setClass(MainActivity.class);
        SipService.setContext(playApplication);
        map.put("screenWidth", ViewUtils.getScreenWidthNew());
        map.put("screenHeight", ViewUtils.getScreenHeightNew());
        screenWidth = ViewUtils.getScreenWidthNew();
        screenHeight = ViewUtils.getScreenHeightNew();

        initVoip();
        super.onCreate();

        //这里让系统字体变为 适配 （同时也放大了系统字体）
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Making scaledDensity equal to density turns sp into dp, so text sizes ignore the user's
        // system font-size setting.
        dm.scaledDensity = dm.density;

        OkHttpUtils.init(this);

        JMessageClient.init(this);
        // System.loadLibrary throws UnsatisfiedLinkError if a library is absent from the APK,
        // which aborts startup before ApplicationGlue.initialize runs.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qupai-media-thirdparty");
        System.loadLibrary("alivc-media-jni");
        ApplicationGlue.initialize(this);

        //OKHttpClient
        initNetWork();
        initPhoneBrand();

    }

    /**
     * 获取手机品牌
     */
    private void initPhoneBrand() {

        //获取手机品牌
        String PHONE_BRAND = Build.MANUFACTURER.toLowerCase();
        // For example, a Build.MANUFACTURER of "Xiaomi" is stored as "xiaomi"; toLowerCase uses
        // the default locale.
        SPutil.saveString(getApplicationContext(), "PHONE_BRAND", PHONE_BRAND);
        initShowFirstOnline();

    }

    /**
     * 根据手机品牌设置 IS_FIRST_ONLINE
     */
    private void initShowFirstOnline() {
        String Brand = SPutil.getString(getApplicationContext(), "PHONE_BRAND");
        // Only "huawei" and "xiaomi" leave IS_FIRST_ONLINE as it was; every other brand has it
        // forced to false on each application start.
        switch (Brand) {
            case "huawei":
            case "xiaomi":
                break;
            default:
                SPutil.saveBoolean(getApplicationContext(), "IS_FIRST_ONLINE", false);
                break;
        }
    }

    /**
     * 初始化网络框架
     */
    private void initNetWork() {
        // Connect and read timeouts are both 10 s. This client goes to the com.zhy OkHttpUtils, a
        // separate helper from the com.lzy OkHttpUtils initialised earlier in onCreate.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        com.zhy.http.okhttp.OkHttpUtils.initClient(client);
    }

    /**
     * 获取数据
     *
     * @return
     */
    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * 获取Context
     *
     * @return Context
     */
    public static Context getContext() {
        return playApplication != null ? playApplication.getApplicationContext() : null;
    }


    /**
     * postStartSipService runs first, so first-run defaults are written before the service is
     * asked to start. The intent is bound to this package by setPackage, and it names
     * PlayApplication in the "outgoing_activity" extra.
     */
    public void initVoip() {
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        postStartSipService();
        // Start the main service from here
        Intent serviceIntent = new Intent("com.normetix.service.SipService");
        serviceIntent.setPackage(getPackageName());
        serviceIntent.putExtra("outgoing_activity",
                new ComponentName(this, PlayApplication.class));
        startService(serviceIntent);
    }

    private void postStartSipService() {
        boolean doFirstParams = false;
        // Do first start if never started
        if (!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false)) {
            doFirstParams = true;
        }
        if (doFirstParams) {
            prefProviderWrapper.resetAllDefaultValues();
            prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);

            Profile use = Profile.ALWAYS;

            // Enables incoming and outgoing SIP traffic on 3G, GPRS, EDGE, Wi-Fi and other
            // networks, and turns on lock_wifi. The first call passes getContext() and the rest
            // pass this; both refer to the same application object.
            SipConfigManager.setPreferenceBooleanValue(getContext(),
                    "use_3g_in", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_3g_out", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_gprs_in", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_gprs_out", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_edge_in", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_edge_out", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_wifi_in", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_wifi_out", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_other_in", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "use_other_out", true);
            SipConfigManager.setPreferenceBooleanValue(this,
                    "lock_wifi", true);
        }
    }

    public void exit() {
        // Ends the whole process at once with status 0, without running activity lifecycle
        // callbacks.
        System.exit(0);
    }
}

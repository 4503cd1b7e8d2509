/*
 * Holds shared preference keys, server base addresses, request codes and broadcast action names
 * used across the app, plus two mutable static values. HttpUtil reads VERSIONCODE into request
 * query strings and ResHandler sends BROADCAST_LOGIN, so senders and receivers depend on these
 * exact strings matching.
 */
package com.renvovel.graceconsultant.player.util;

public class Constant {


    public static final String PHONE_BRAND = "PHONE_BRAND";
    public static final String SHARE_NAME = "GREACE";
    public static final String IS_FIRST_ONLINE = "IS_FIRST_ONLINE";
    /**
     * Not final, so any code can reassign it; being static, it is shared process-wide and starts
     * at 0.
     */
    public static long PREVIOUSTIME = 0;
    /**
     * Defaults to 0 until assigned; HttpUtil appends it as the version query parameter, so
     * requests made before it is set send version=0.
     */
    public static int VERSIONCODE;


    public static final int TYPE_ZERO=0;   //手机号键盘
    public static final int TYPE_ONE=1;   //数字键盘


    public static final String SERVERHOST = "https://api.service.example/v1/";
    public static final String SERVERHOSTV2 = "https://api.service.example/v2/";

    public static final String IMGSERVERHOST="https://cdn.service.example/";


    public static final String IMAGE_SERVERHOST = "http://img.other.example";
    public static final String SERVERHOST_IP = "203.0.113.10:8728";




    /**
     * Request codes for the picture source; the three values are distinct so the code that
     * receives a result can tell them apart.
     */
    public static final int PIC_FROM_CAMERA = 1;
    public static final int PIC_FROM_LOCALPHOTO = 2;
    public static final int PIC_FROM_CROP = 3;

    public static final String IMAGE_SAVE_PATH = "xiaoyuanjia/image/userSaveImage";

    public static final String BROADCAST_REFRESH_MAIN = "com.gracepay.action.refresh_main";


    public static final String BROADCAST_CLEARGRAB = "com.gracepay.action.clearGrab";
    public static final String BROADCAST_CLEARSETTING = "com.gracepay.action.clearSetting";
    public static final String BROADCAST_CLEARLOGIN = "com.gracepay.action.clearLogin";
    public static final String BROADCAST_CLEAREXAMINE = "com.gracepay.action.clearExamine";

    public static final String BROADCAST_FINISH_MAIN = "com.renvovel.graceconsultant.finish_main";

    public static final String BROADCAST_LINE = "com.gracepay.action.line";
    public static final String BROADCAST_PASSWORD = "com.gracepay.action.password";
    /**
     * ResHandler broadcasts this action when a response reports status 401.
     */
    public static final String BROADCAST_LOGIN = "com.gracepay.action.login";

    public static final String BROADCAST_LIST_TAG = "com.renvovel.graceconsultant.list_tag";
    public static final String BROADCAST_PUSH_VOIP = "com.renvovel.graceconsultant.push_voip";


    //发送消息刷新视频回放消息界面
    public static final String BROADCAST_ACTION_REFRESH_MESSAGE = "com.renvovel.graceconsultant.player.MESSAGE_REFRESH";

    //发送未读消息刷新视频回放未读消息界面
    public static final String BROADCAST_ACTION_REFRESH_UNREAD_MESSAGE = "com.renvovel.graceconsultant.player.MESSAGE_UNREAD_REFRESH";
    //直播消息刷新
    public static final String BROADCAST_ACTION_LIVE_START = "com.renvovel.graceconsultant.player.MESSAGE_LIVE_START";
    public static final String BROADCAST_ACTION_LIVE_END = "com.renvovel.graceconsultant.player.MESSAGE_LIVE_END";
    public static final String BROADCAST_ACTION_IS_CHAT_REFRESH = "com.renvovel.graceconsultant.player.IS_CHAT_REFRESH";

    public static final String LIVE = "live/";
    /**
     * SERVERHOST ends in a slash, so the path joins without a doubled or missing separator;
     * callers append a live id after the trailing equals sign.
     */
    public static final String SHARE_URL = Constant.SERVERHOST +"show/share-live?live_id=";



}

// Stand-in for the JPush SDK (not served by any registry): no push channel here. A push arrives as a
// broadcast with the actions and extras below, sent by whoever runs the app; tags are kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static boolean stopped;
    private static Set<String> tags = new LinkedHashSet<>();

    public static void init(Context context) {
        stopped = false;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Replaces the device's tags (an empty set clears them) and answers code 0 on the caller's looper. */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        tags = new LinkedHashSet<>(newTags);
        final Set<String> result = new LinkedHashSet<>(tags);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.gotResult(0, null, result);
            }
        });
    }
}

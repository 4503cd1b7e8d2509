/*
 * Static helpers for toasts, dp-to-pixel conversion and screen size. The no-argument methods read
 * from the application context returned by PlayApplication.getContext(), and the Screen*New
 * variants pass that context to the Context-taking variants.
 */
package com.renvovel.graceconsultant.player.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.renvovel.graceconsultant.player.PlayApplication;

/**
 * 界面相关工具类
 */
public class ViewUtils {

    /**
     * 屏幕中间显示提示，可在任意线程调用；内容为空时不显示
     */
    public static void showMiddleToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Posting to a Handler on the main looper lets callers on any thread show the toast,
        // because the Toast is built and shown on the main thread. It therefore appears after the
        // current main-thread work, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(PlayApplication.getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * dp转px
     */
    public static int Dp2Px(float dp) {
        // Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * PlayApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // Pixel size of the display as reported by this context's resources, so it follows the
        // orientation those resources were created for.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthNew() {
        return getScreenWidth(PlayApplication.getContext());
    }

    public static int getScreenHeightNew() {
        return getScreenHeight(PlayApplication.getContext());
    }
}

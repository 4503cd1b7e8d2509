/*
 * Gives each subclass screen a tinted status bar when the subclass asks for one, a chat-event
 * subscription that lasts from onCreate to onDestroy, and shared helpers for toasts and swapping
 * fragments. Subclasses answer isSetSteepStatusBar, and they override onEvent if they want
 * incoming chat messages.
 */
package com.renvovel.graceconsultant.player;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvovel.graceconsultant.player.util.ViewUtils;

/**
 * 所有Activity的基类：沉浸式状态栏、聊天消息事件、提示
 */
public abstract class BaseActivity extends Activity {

    /**
     * 返回true代表需要透明状态栏(着色)，false代表不需要
     */
    public abstract boolean isSetSteepStatusBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tint depends on FLAG_TRANSLUCENT_STATUS, which exists only from KitKat on. Older
        // devices keep the default bar even when the subclass returns true.
        if (isSetSteepStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg);
            // 内容留出状态栏的高度，不被状态栏盖住
            findViewById(android.R.id.content).setFitsSystemWindows(true);
        }
        // From here until onDestroy, the client delivers message events to onEvent. The unregister
        // call in onDestroy must stay paired with this call.
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unregisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * 接收聊天消息事件，需要处理的子类重写
     */
    public void onEvent(MessageEvent event) {
    }

    public void showToast(String msg) {
        ViewUtils.showMiddleToast(msg);
    }

    /**
     * 用fragment替换containerViewId中的内容
     */
    public void changeFragment(Fragment fragment, int containerViewId) {
        // The replace takes effect when the transaction runs, not when this returns. Commit must
        // be called before the activity saves its state.
        getFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
    }
}

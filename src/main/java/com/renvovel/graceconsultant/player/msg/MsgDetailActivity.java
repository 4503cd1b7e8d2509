/*
 * Shows one message passed in through intent extras, marks it read on the server as soon as the
 * screen is created, and lets the user delete it. The trash icon opens a dialog whose confirm and
 * cancel buttons report to the same onClick as the screen's own views. Confirming dismisses that
 * dialog and posts the delete request, with a wait dialog up until a callback arrives. A
 * successful delete finishes the screen, and onDestroy sends a refresh broadcast however the
 * screen is left.
 */
package com.renvovel.graceconsultant.player.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.dialog.CustomWaitDialog;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout backImage = null;
    private ImageView iv_msg_detail_trash = null;
    private TextView tv_msg_detail_type = null;
    private TextView tv_msg_detail_time = null;
    private TextView tv_msg_detail_content = null;
    private String type = null;
    private String time = null;
    private String content = null;
    private String id = null;
    /**
     * Confirmation dialog built by showDialog and kept here so the button handlers can dismiss it;
     * it is set back to null once dismissed.
     */
    private Dialog dialog = null;
    private Context mContext;
    /**
     * Page label for the analytics start and end calls in onResume and onPause, so both calls of a
     * pair name the same page.
     */
    private final String mPageName = "MsgDetailActivity";
    
    private CustomWaitDialog customWaitDialog = null;
    /**
     * 设置是否需要沉浸色彩的通知栏
     */
    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        customWaitDialog = new CustomWaitDialog(this);
        // All four extras are read before initView, which formats type and time from them, and
        // before markRead, which sends id.
        type = getIntent().getStringExtra("type");
        time = getIntent().getStringExtra("time");
        content = getIntent().getStringExtra("content");
        id = getIntent().getStringExtra("id");
        initView();
        initEvent();
        // The read mark goes out on every creation, before the user does anything on the screen.
        markRead();
        mContext = this;
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        backImage = (LinearLayout) findViewById(R.id.backImage);
        iv_msg_detail_trash = (ImageView) findViewById(R.id.iv_msg_detail_trash);
        
        tv_msg_detail_type = (TextView) findViewById(R.id.tv_msg_detail_type);
        // Type "1" gets the system-message label; any other value gets the transaction label.
        if(type.equals("1")){
        	tv_msg_detail_type.setText("【系统信息】");
        }else{
        	tv_msg_detail_type.setText("【交易信息】");
        }
        tv_msg_detail_time = (TextView) findViewById(R.id.tv_msg_detail_time);
        // time holds seconds, so it is scaled to milliseconds before building the Date; a value of
        // 90 becomes 90000 ms, shown to the minute in the device's default time zone.
        tv_msg_detail_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(Long.parseLong(time) * 1000)));
        tv_msg_detail_content = (TextView) findViewById(R.id.tv_msg_detail_content);
        tv_msg_detail_content.setText(content);
    }
    
    /**
     * 初始化监听事件
     */
    private void initEvent() {
        backImage.setOnClickListener(this);
        iv_msg_detail_trash.setOnClickListener(this);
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
    

    @Override
    public void onClick(View v) {
        // Handles both the screen's own views and the dialog buttons, since showDialog registers
        // this activity as the buttons' listener too.
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.iv_msg_detail_trash:
                showDialog();
                break;
            case R.id.btn_msg_confirm:
            	// The dialog is closed first, so it is gone by the time deleteMsg shows the wait
            	// dialog.
            	if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                deleteMsg();
                break;
            case R.id.btn_msg_concle:
            	if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
        }
    }
    
    /**
     * 标记已读
     */
    private void markRead() {
    	// message_id is sent here as the plain id string, unlike deleteMsg, which wraps it in a
    	// list.
    	Map<String, String> map=new HashMap<>();
		map.put("message_id", id);
    	// The token from shared storage travels in the query string; the handler overrides
    	// nothing, so this screen does nothing with the reply.
    	HttpUtil.http("https://api.example/v1/usercenter/mark-read?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {});
	}


    private void deleteMsg() {
    	customWaitDialog.show();
    	// Typed with Object values so message_id can hold a list; here the list always holds
    	// exactly one id.
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	List<String> list = new ArrayList<String>();
    	list.add(id);
    	map.put("message_id", list);
    	HttpUtil.http("https://api.example/v1/usercenter/delete-message?access-token="
				+ FileUtils.getShareString("token"), map, new ResHandler<PostModule>() {
    		@Override
			public void success(PostModule data) {
				super.success(data);
				customWaitDialog.dismiss();
				// A delete counts as done only when code is 0 and data equals "1"; any other reply
				// shows the server's message, or passes null when no reply was parsed.
				if (data != null && data.getCode() == 0&&"1".equals(data.getData())) {
					ViewUtils.showMiddleToast("删除成功");
					finish();
				} else {
					ViewUtils.showMiddleToast(data == null ? null : data.getMsg());
				}
			}
    		@Override
			public void error(String message, HttpResponse response) {
				super.error(message, response);
				// Each of the three callbacks closes the wait dialog, so it does not stay up after
				// an HTTP error or a network failure.
				customWaitDialog.dismiss();
			}
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				customWaitDialog.dismiss();
			}
		});
	}
    
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_msg, null);
		// A new dialog is built on each trash tap and stored in the field so onClick can dismiss
		// it.
		dialog = new Dialog(this, R.style.CustomDialog);
		// Full width, with the height wrapped to the inflated layout.
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.btn_msg_confirm).setOnClickListener(this);
		view.findViewById(R.id.btn_msg_concle).setOnClickListener(this);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Vertical offset is set to the full display height, with no horizontal offset.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Pushes the edited attributes to the window; they were changed in place on the object
		// returned by getAttributes.
		dialog.onWindowAttributesChanged(wl);
		// Tapping outside closes the dialog without deleting, the same result as the cancel
		// button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intentBroad = new Intent("com.gracepay.action.refresh_main");
		// Sent on every destroy, whether or not anything was deleted, so a receiver for this
		// action can update after the screen closes.
		sendBroadcast(intentBroad);
	}
}

/*
 * Reacts to push notifications by pulling new chat messages from the server, storing them locally
 * and broadcasting refresh intents to the chat screens. onReceive filters received notifications
 * by the code in their extra JSON, cancels the previously kept one while no chat list or chat
 * screen is on top, and starts getMessage unless a fetch is already running. getMessage asks for
 * messages after the highest stored sns_id, writes each one through DBManager and, on a server
 * refusal or network failure, schedules itself again through handler with a doubling delay. The
 * static fields carry this backoff and the one-fetch gate across calls and receiver instances.
 */
package com.renvovel.graceconsultant.player;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.renvovel.graceconsultant.player.consultant.IMListActivity;
import com.renvovel.graceconsultant.player.db.DBManager;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.ChatInfo;
import com.renvovel.graceconsultant.player.module.ChatInfoMoudle;
import com.renvovel.graceconsultant.player.util.Constant;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.ResHandler;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	
	/**
	 * Id of the last notification left on screen, so the next one can cancel it; -1 means none is
	 * kept yet.
	 */
	private static int mNotifactionId = -1;
	/**
	 * Retry delay in seconds; each failed fetch doubles it before scheduling, e.g. 1 becomes 2 for
	 * a retry after 2000 ms, then 4 for 4000 ms, and a successful fetch or a new notification sets
	 * it back to 1.
	 */
	private static int receive_delay = 1;
	/**
	 * True while a delayed retry is pending; the handler drops a retry message that arrives after
	 * this has been cleared.
	 */
	private static boolean receive_delay_stop = false;
	/**
	 * Gate that lets only one notification-triggered fetch run: onReceive clears it before calling
	 * getMessage and the request's complete callback sets it again.
	 */
	private static boolean isPull = true;
	
	/**
	 * Runs the delayed retries posted by getMessage; the message object is the Context to fetch
	 * with.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj instanceof Context) {
				if (receive_delay_stop) {
					getMessage((Context)msg.obj);
				}
			}
		}
		
		
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			try {
				// A missing or non-JSON extra, or one without a code field, throws and the
				// notification is ignored, as is any code other than the one checked below.
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				String code = json.getString("code");
				if (!code.equals("10002")) {
					return;
				}
			} catch( Exception e) {
				return;
			}
				
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// A notification while the backoff has grown removes the queued retry (messages with
			// what 0 and this context) and resets the delay, since this notification may start a
			// fresh fetch below.
			if (receive_delay > 1) {
				receive_delay = 1;
				receive_delay_stop = false;
				handler.removeMessages(0, context);
			}
			
			
			// With the chat list or a chat screen on top the notification is removed at once;
			// otherwise the previous notification is cancelled and this one's id kept, so only the
			// newest stays.
			if (isForeground(context, "com.renvovel.graceconsultant.player.consultant.IMListActivity") || isForeground(context, "com.renvovel.graceconsultant.player.consultant.IMActivity")) {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notifactionId);
			} else {	
				if(mNotifactionId != -1) {
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(mNotifactionId);
				}
				
				mNotifactionId = notifactionId;
			}
			
			if (isPull) {
				isPull = false;
				getMessage(context);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// NEW_TASK is needed because a receiver context has no activity task, and CLEAR_TOP
			// with SINGLE_TOP reuses an existing chat list instead of stacking another.
			Intent i = new Intent(context, IMListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}	  
	}
	
	
	/**
	 * Compares against the top activity of the most recent task only; a null context or empty
	 * class name gives false.
	 */
	private boolean isForeground(Context context, String className) {
	    if (context == null || TextUtils.isEmpty(className))
	        return false;

	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
	    if (list != null && list.size() > 0) {
	        ComponentName cpn = list.get(0).topActivity;
	        if (className.equals(cpn.getClassName()))
	            return true;
	    }

	    return false;
	}
	
	/**
	 * Fetches messages newer than the highest stored sns_id, scoped to the saved user's rows when
	 * a user_id is stored, and writes them to the database.
	 */
	public void getMessage(final Context context) {
		final DBManager dbManager = new DBManager(context);
		long sns_id = dbManager.getMaxSnsId();
		if (FileUtils.getShareString("user_id") != null) {
			sns_id = dbManager.getMaxSnsIdFrom(FileUtils.getShareString("user_id"));
		}
		
		String url = "https://api.consult.example/v2/usercenter/receive?" + "sns_id=" + sns_id + "&access-token=" + FileUtils.getShareString("token");
		HttpUtil.httpGet(url, null, new ResHandler<ChatInfoMoudle>() {
			@Override
			public void success(ChatInfoMoudle data) {
				if (data.getCode() == 0) {
					// a reply with no new messages may carry no list
					final List<ChatInfo> chatInfos = data.getData().getList() != null ? data.getData().getList() : new ArrayList<ChatInfo>();
					
					String user_id = FileUtils.getShareString("user_id");
					ArrayList<String> snsIdList = new ArrayList<String>();
					//判断是否显示时间戳
					if (Constant.PREVIOUSTIME != 0 && System.currentTimeMillis() - Constant.PREVIOUSTIME > 15 * 1000) {
						if (chatInfos != null && chatInfos.size() > 0) {
							if (chatInfos.get(0) != null) {
								chatInfos.get(0).setIsShowTime(true);
							}
						}
					}
					
					Constant.PREVIOUSTIME = System.currentTimeMillis();
					
					// Messages are stored in list order: the saved sns_id ends as the last one's,
					// and each gets the current local_id counter value, which is advanced by one
					// per message.
					for(int i = 0; i < chatInfos.size(); i++) {
						ChatInfo chat = chatInfos.get(i);
						FileUtils.setShareLong("sns_id", chat.getSns_id());
						
						//增加本地写入数据记录
						chat.setLocal_id(FileUtils.getShareLong("local_id"));
						chat.setIsread(1);
						FileUtils.setShareLong("local_id", chat.getLocal_id() + 1);
						
						// Messages whose user_id matches the saved user are stored unread and
						// their ids collected for the one-to-one chat refresh; all others are
						// stored as read.
						if (user_id != null) {
							if (chat.getUser_id().equals(user_id)) {
								//设置未读
								snsIdList.add(chat.getSns_id() + "");
								chat.setIsread(0);
							}
						}
						
						dbManager.insertChatInfo(chat);
					}
					
					//是否刷新1v1消息界面
					if (snsIdList != null && snsIdList.size() != 0) {
						Intent refresh_intent = new Intent("com.renvovel.graceconsultant.player.IS_CHAT_REFRESH");
						refresh_intent.putStringArrayListExtra("snsIdList", snsIdList);
						context.sendBroadcast(refresh_intent);
					}
					
					//判断是否刷新消息界面
					if (snsIdList.size() != chatInfos.size()) {
						Intent intent = new Intent("com.renvovel.graceconsultant.player.MESSAGE_REFRESH");
						context.sendBroadcast(intent);
					}
					
					//重置重试延时
					receive_delay = 1;
					receive_delay_stop = false;
				} else {
					ViewUtils.showMiddleToast(data.getMsg());
					receive_delay_stop = true;
					// The server refused the request: its message is shown and a retry is queued
					// after the doubled delay, the same backoff as a network failure.
					receive_delay = receive_delay * 2;
					
					Message message = handler.obtainMessage();
					message.obj = context;
					handler.sendMessageDelayed(message, receive_delay * 1000);
				}
			}
			
			@Override
			public void complete() {
				// Reopens the gate checked in onReceive, so the next notification can start a
				// fetch.
				isPull = true;
			}
			
			@Override
			public void failure(NetworkError error) {
				super.failure(error);
				receive_delay = receive_delay * 2;
				receive_delay_stop = true;
				
				Message message = handler.obtainMessage();
				message.obj = context;
				handler.sendMessageDelayed(message, receive_delay * 1000);
			}
		});
	}
}

/*
 * Keeps the app's online state and its SIP account in step with a weekly schedule while running as
 * a foreground service with a partial wake lock. onlineThread wakes every 30 s: with Wi‑Fi or 4G
 * it registers the SIP account at the start of a scheduled hour, takes the user offline through
 * the server when a scheduled block has just ended, and sends a heartbeat while the saved status
 * is 1, broadcasting a line-state intent after each heartbeat result. registerThread reloads the
 * SIP domain, password and number from the server every 5 minutes while online and re-registers.
 * The SIP account lives in a content provider; registerVoip, addAccount and unregisterVOIP replace
 * or remove its rows and announce changes by broadcast.
 */
package com.renvovel.graceconsultant.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.db.DBProvider;
import com.normetix.utils.Log;
import com.renvovel.graceconsultant.player.http.HttpResponse;
import com.renvovel.graceconsultant.player.http.NetworkError;
import com.renvovel.graceconsultant.player.module.PostModule;
import com.renvovel.graceconsultant.player.module.usercenter.HomeModule;
import com.renvovel.graceconsultant.player.util.FileUtils;
import com.renvovel.graceconsultant.player.util.HttpUtil;
import com.renvovel.graceconsultant.player.util.NetUtils;
import com.renvovel.graceconsultant.player.util.ResHandler;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class OnlineService extends Service{
	private String TAG = "OnlineService";
	MyBinder myBinder = new MyBinder();
	/**
	 * Schedule entries reread from preferences each pass, each in the form "a<day>-<hour>", with
	 * day 0 to 5 for Monday to Saturday and 6 for Sunday.
	 */
	private Set<String> set = null;
	private Calendar c = null;
	/**
	 * SIP domain, password and number from the home endpoint; addAccount builds the account from
	 * them, and registerVoip fetches them first while the password is null.
	 */
	private String voip_add = null, voip_pass = null, voipnumber = null;
	/**
	 * Set from the starting intent's isBoot extra; while true, each online pass re-registers the
	 * SIP account if the saved status is 1.
	 */
	private boolean isBoot = false;
	/**
	 * A pass that fails is printed and the next one comes 30 s later; the loop ends when
	 * onDestroy interrupts the thread.
	 */
	Thread onlineThread = new Thread(){
		public void run() {
			while (true) {
				try {
					if (NetUtils.isWifiConnected(PlayApplication.getContext()) || NetUtils.is4GConnected(PlayApplication.getContext())) {

						c = Calendar.getInstance();
						set = PlayApplication.getContext().getSharedPreferences("schedule", Context.MODE_PRIVATE).getStringSet("dateSet", new HashSet<String>());
						int count = set.size();
						for (String str : set) {
							// E.g. "a2-15" gives day 2 and hour 15, which matches Wednesday
							// (DAY_OF_WEEK 4) at 15:00; count ends as the number of entries that
							// triggered registration in this pass.
							int day = Integer.parseInt(str.substring(1, 2));
							int time = Integer.parseInt(str.substring(str.indexOf("-") + 1));
							// Day 6 is handled apart because Sunday is DAY_OF_WEEK 1, not 8.
							if(day != 6){
								if (c.get(Calendar.DAY_OF_WEEK) == day + 2) {

									if (c.get(Calendar.HOUR_OF_DAY) == time && !TextUtils.isEmpty(FileUtils.getShareString("token")) && c.get(Calendar.MINUTE) == 0){
										registerVoip();
									} else {
										count--;
									}
								} else {
									count--;
								}
							} else {
								if (c.get(Calendar.DAY_OF_WEEK) == 1) {
									if (c.get(Calendar.HOUR_OF_DAY) == time && !TextUtils.isEmpty(FileUtils.getShareString("token")) && c.get(Calendar.MINUTE) == 0){
										registerVoip();
									} else {
										count--;
									}
								} else {
									count--;
								}
							}
						}
						// date1 and date2 name the two hours before now on the same day; e.g.
						// Wednesday 15:xx gives "a2-14" and "a2-13", and Sunday 10:xx gives "a6-9"
						// and "a6-8".
						String date1 = null, date2 = null;
						if (c.get(Calendar.DAY_OF_WEEK) != 1) {
							date1 = "a" + (c.get(Calendar.DAY_OF_WEEK) - 2) + "-" + (c.get(Calendar.HOUR_OF_DAY) - 1);
						} else {
							date1 = "a" + 6 + "-" + (c.get(Calendar.HOUR_OF_DAY) - 1);
						}
						if (c.get(Calendar.DAY_OF_WEEK) != 1) {
							date2 = "a" + (c.get(Calendar.DAY_OF_WEEK) - 2) + "-" + (c.get(Calendar.HOUR_OF_DAY) - 2);
						} else {
							date2 = "a" + 6 + "-" + (c.get(Calendar.HOUR_OF_DAY) - 2);
						}
						// When no entry matches this hour but both previous hours were scheduled,
						// a scheduled block has just ended, so at minute 0 the user is set offline
						// on the server if the home data says online ("1"), then the SIP account
						// is removed and status saved as 0.
						if (count == 0 && c.get(Calendar.MINUTE) == 0 && !TextUtils.isEmpty(FileUtils.getShareString("token")) && set.contains(date1) && set.contains(date2)) {
							HttpUtil.httpGet("https://api.consult.example/v1/usercenter/home" + "?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<HomeModule>() {
								@Override
								public void success(HomeModule data) {
									super.success(data);
									if(data.getCode() == 0){
										if ("1".equals(data.getData().getOnline())) {
											HttpUtil.httpGet("https://api.consult.example/v1/usercenter/status" + "?status=0&access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {
												@Override
												public void success(PostModule data) {
													super.success(data);
													flag = false;
													unregisterVOIP();
													notificationManager.cancel(50);
													FileUtils.setShareInt("status", 0);
													send();
												}
											});
										}
									}
								}
							});
						}
						// Heartbeat while status is 1: the error callback ends the online state
						// locally and removes the SIP account, while the failure callback only
						// rebroadcasts the line state and keeps status 1.
						if (FileUtils.getShareInt("status") == 1) {
							HttpUtil.httpGet("https://api.consult.example/v1/config/check-heart-online" + "?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<PostModule>() {
								@Override
								public void success(PostModule data) {
									send();
								}

								@Override
								public void error(String message, HttpResponse response) {
									super.error(message, response);
									if (notificationManager != null) {
										notificationManager.cancel(50);
									}
									FileUtils.setShareInt("status", 0);
									send();
									unregisterVOIP();
								}

								@Override
								public void failure(NetworkError error) {
									send();
								}
							});
						}
					} else {
						// Without Wi‑Fi or 4G only the line state is broadcast, and the pass skips
						// the boot re-registration below.
						send();
						Thread.sleep(1000 * 30);
						continue;
					}
					if (isBoot) {
						if (FileUtils.getShareInt("status") == 1) {
							registerVoip();
						}
					}
					Thread.sleep(1000 * 30);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000 * 30);
					} catch (InterruptedException interrupted) {
						return;
					}
				}
			}
		}
	};
	/**
	 * Checks every 5 minutes, the first 5 minutes after start, while status is 1 and Wi‑Fi or 4G
	 * is up; any exception, including the interrupt from onDestroy, ends the loop.
	 */
	Thread registerThread = new Thread(){
		@Override
		public void run() {
			super.run();
			try {
				while (true) {
					Thread.sleep(1000 * 60 * 5);
					if (FileUtils.getShareInt("status") == 1 && (NetUtils.isWifiConnected(PlayApplication.getContext()) || NetUtils.is4GConnected(PlayApplication.getContext()))) {
						HttpUtil.httpGet("https://api.consult.example/v1/usercenter/home" + "?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<HomeModule>() {
							@Override
							public void success(HomeModule data) {
								super.success(data);
								if (data.getCode() == 0) {
									voip_add = data.getData().getVoip_add();
									voip_pass = data.getData().getVoip_pass();
									voipnumber = data.getData().getVoipnumber();
									registerVoip();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Broadcasts the line-state action with no extras, after every heartbeat result, scheduled
	 * offline switch and pass without network.
	 */
	private void send(){
		Intent intentLine = new Intent("com.gracepay.action.line");
		sendBroadcast(intentLine);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onlineThread.start();
		acquireWakeLock();
		notificationManager = (NotificationManager) PlayApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		registerThread.start();
	}

	/**
	 * Lets a bound client reach this service instance directly, e.g. to call registerVoip or the
	 * flag accessors.
	 */
	public class MyBinder extends Binder{
		public OnlineService getService(){
			return OnlineService.this;
		}
		
	}
	
	/**
	 * Set by bound clients through updateFlag and cleared when a scheduled block ends and the user
	 * is taken offline.
	 */
	boolean flag;
	public void updateFlag(boolean flag){
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (onlineThread != null && onlineThread.isInterrupted()) {
			onlineThread.run();
		}
		// A null intent leaves isBoot unchanged.
		if (intent != null) {
			isBoot = intent.getBooleanExtra("isBoot", false);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(PlayApplication.getContext());
		PendingIntent pendingintent = PendingIntent.getActivity(PlayApplication.getContext(), 0, new Intent(PlayApplication.getContext(), MainActivity.class), 0);
		notification = builder.build();
		notification.setLatestEventInfo(this, "uploadservice", "请保持程序在后台运行", pendingintent);
		// Running in the foreground under notification id 100 makes the system far less likely to
		// stop the service; the note asks the user to keep the app running in the background.
		startForeground(100, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onlineThread.interrupt();
		registerThread.interrupt();
		releaseWakeLock();
	}

	PowerManager.WakeLock mWakeLock;

	/**
	 * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	 */
	private void acquireWakeLock() {
		// Acquired once per wake-lock object; releaseWakeLock clears the field so a later call
		// would create a new one.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) PlayApplication.getContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}

	/**
	 * 释放设备电源锁
	 *
	 */
	private void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * 注册账号
	 */
	public void registerVoip() {
		// Until the 5-minute refresh has fetched the SIP fields, they are fetched first
		if (voip_pass == null) {
			HttpUtil.httpGet("https://api.consult.example/v1/usercenter/home" + "?access-token=" + FileUtils.getShareString("token"), null, new ResHandler<HomeModule>() {
				@Override
				public void success(HomeModule data) {
					super.success(data);
					if (data.getCode() == 0 && data.getData().getVoip_pass() != null) {
						voip_add = data.getData().getVoip_add();
						voip_pass = data.getData().getVoip_pass();
						voipnumber = data.getData().getVoipnumber();
						registerVoip();
					}
				}
			});
			return;
		}
		// The account count decides the action: none adds one, exactly one has the active rows
		// deleted and an account re-added with the current fields, and two or more are left alone.
		Cursor c = PlayApplication.getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
		int accountNb = 0;
		// A failing count is logged and treated as zero accounts, which adds one.
		if (c != null) {
			try {
				accountNb = c.getCount();
			} catch (Exception e) {

				Log.e("error", "Something went wrong while retrieving the account", e);
			} finally {
				c.close();
			}
		}
		if (accountNb == 0) {
			addAccount();
		} else if (accountNb == 1) {
			PlayApplication.getContext().getContentResolver().delete(SipProfile.ACCOUNT_URI, "active=?", new String[]{String.valueOf(1)});
			Log.d("voip_log", "delete one account");
			addAccount();
		}
	}

	/**
	 * 删除账号
	 */
	public void unregisterVOIP() {
		Cursor c = PlayApplication.getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
		if (c.moveToFirst()) {
			Long id = c.getLong(0);
			Intent intent = new Intent("com.normetix.service.ACCOUNT_DELETED");
			intent.putExtra("id", id);
			sendBroadcast(intent);
		}
		// Removes the account rows, whether or not voip_pass has been fetched yet. The broadcast
		// above carries only the first row's id.
		PlayApplication.getContext().getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
		c.close();
	}

	private Notification notification = null;
	private NotificationManager notificationManager;

	/**
	 * 添加账号
	 */
	public void addAccount() {
		// Starts from the provider's default profile for an unsaved account, then fixes the id to
		// 1, matching the single account registerVoip keeps.
		SipProfile account = SipProfile.getProfileFromDbId(OnlineService.this, SipProfile.INVALID_ID, DBProvider.ACCOUNT_FULL_PROJECTION);
		account.id = 1;
		account.display_name = voipnumber;
		// The account id takes the form "<sip:NUMBER@DOMAIN>", and the registrar and sole proxy
		// are "sip:DOMAIN"; realm "*" lets the credentials answer any realm.
		account.acc_id = "<sip:" + SipUri.encodeUser(voipnumber) + "@" + voip_add + ">";
		String regUri = "sip:" + voip_add;

		account.reg_uri = regUri;
		account.proxies = new String[]{regUri};

		account.realm = "*";
		if (voipnumber != null) {
			account.username = voipnumber.trim();
		}
		// The password is stored in clear text and sent through Digest authentication.
		account.data = voip_pass;

		account.scheme = "Digest";
		account.datatype = SipProfile.PASSWORD_CLEARTEXT;
		account.transport = 2;

		PlayApplication.getContext().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
		Log.d("voip_log", "add one account");
		// 更新account
		Cursor c = PlayApplication.getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
		if (c.moveToFirst()) {
			Long id = c.getLong(0);
			Intent intent = new Intent("com.normetix.service.ACCOUNT_CHANGED");
			intent.putExtra("id", id);
			sendBroadcast(intent);
		}
		if (c != null) {
			c.close();
		}
	}

}

/*
 * Runs a service that, every ten minutes while the app is not in front, asks the server for the
 * latest activity notice and shows it as a system notification. onCreate posts a runnable that
 * reschedules itself before it requests the notice. The HTTP callback stores the notice in
 * instance fields. notification later reads those fields to build the tap intent's extras, the
 * texts and the icon. When the notice image is not cached, a background thread downloads it and
 * then messages the handler, which posts the notification. Otherwise the notification is posted at
 * once. onDestroy removes the runnable to end the cycle.
 */
package com.valrorio.baitu.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.imageload.ImageCache;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.HttpUtils;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.stat.StatMid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知服务
 *
 */
public class NotificationService extends Service {

	private NotificationManager manager;

	public static final String package_name = "com.valrorio.baitu";

	/** 时间为10分钟 */
	private static final int TIME = 1000 * 60 * 10;

	/**
	 * Notice id from the server: it picks the tap target when the app is running, 0 for the web
	 * page and otherwise IndexActivity, and it is also the notification id, so a later notice with
	 * the same rid replaces the shown one.
	 */
	private int rid = 0;

	/**
	 * Image URL of the notice; when it is empty or not cached, the bundled large icon is used
	 * instead.
	 */
	private String img = "";

	/**
	 * Sent to the opened activity as the "link" extra, with ac_url_title as "title".
	 */
	private String ac_url = "";

	private String ac_url_title = "";

	/**
	 * Ticker text; c_title and c_content become the notification's title and body.
	 */
	private String title = "";

	private String c_title = "";

	private String c_content = "";

	private static final int MESSAGE_START_NOTIFICATION = 0;

	private MyHandler handler = new MyHandler();

	/**
	 * Receives the message sent after an image download, so notification runs on this handler's
	 * thread rather than on the download thread.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_NOTIFICATION:
				notification();
				break;
			default:
				break;
			}
		}
	}
	
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	try {
				// Rescheduling before the work keeps the ten-minute cycle alive even when the
				// request below throws.
				handler.postDelayed(this, TIME);
				// The foreground check is repeated at every tick, so no request is made while the
				// app is in front.
				if(!isTopActivity(package_name)){
					requestPushInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
        }
    };

    @Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("oncreate()");
		super.onCreate();
		// The first request comes ten minutes after creation, not at once.
		handler.postDelayed(runnable, TIME);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void notification() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence contentTitle = this.c_title;
		CharSequence contentText = this.c_content;
		Intent notificationIntent = null;
		// A running app opens the target activity directly; otherwise the tap goes through the
		// splash activity as a launcher intent that still carries the extras.
		if (this.isRunningApp(this.getPackageName())) {
			if (this.rid == 0) {
				notificationIntent = new Intent(this, OpenUrlWebActivity.class);
			} else {
				notificationIntent = new Intent(this, IndexActivity.class);
			}
		} else {
			notificationIntent = new Intent(this, GuideSplashActivity.class);
			notificationIntent.setAction("android.intent.action.MAIN");
			notificationIntent.addCategory("android.intent.category.LAUNCHER");
		}
		notificationIntent.putExtra("rid", this.rid);
		notificationIntent.putExtra("img", this.img);
		notificationIntent.putExtra("link", this.ac_url);
		notificationIntent.putExtra("title", this.ac_url_title);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notice share one PendingIntent,
		// whose extras are replaced by the latest notice's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		BitmapDrawable drawable = null;
		if (this.img != null && !this.img.isEmpty()) {
			String url = this.img;
			// Looks the image up in the cache; a null result falls back to the bundled icon below.
			drawable = ImageCache.getDrawable(this.img);
		}
		if (drawable == null) {
			drawable = (BitmapDrawable) getResources().getDrawable(
					R.drawable.notification_big_icon);
		}
		// setDefaults(-1) turns on all default sound, vibration and lights, and auto-cancel clears
		// the notification when it is tapped.
		mBuilder.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).setTicker(this.title)
				.setWhen(System.currentTimeMillis()).setPriority(0)
				.setAutoCancel(true).setOngoing(false).setDefaults(-1)
				.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(drawable.getBitmap());
		// Posting with the same rid replaces the earlier notification instead of adding a new one.
		manager.notify(this.rid, mBuilder.build());
	}

	/** 请求最新活动 */
	private void requestPushInfo() {
		// Without network nothing is requested, and the next tick tries again.
		if (NetworkUtils.isNetWorkAvailable(this)) {
			SharedPreferences shared_preference = getSharedPreferences(
					"com.valrorio.baitu_preferences", MODE_MULTI_PROCESS);
			int muid = shared_preference.getInt("baitu_login_user_uid", 0);
			String mInterfaceHost = shared_preference.getString(
					"interface_domain", "http://mobile.interface.example");
			String url = mInterfaceHost + "/?c=mobile&a=notice";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", muid);
			// Besides the uid, the request sends the stat library's device id, the version code
			// and the channel from the manifest metadata.
			params.put("mid", StatMid.getMid(this));
			params.put("v", OtherUtils.getVersionCode(this));
			params.put("channel", OtherUtils.getAppMetaData(this, "UMENG_CHANNEL"));
			// Overridden so that this background request shows no progress dialog.
			final HttpTask httpTask = new HttpTask(this, url, params) {
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}
			};
			httpTask.execute(new Runnable[] {
					new Runnable() {
						@Override
						public void run() {
							try {
								// An empty result posts nothing; a missing key makes getInt or
								// getString throw, and the catch drops the notice, leaving any
								// fields already assigned overwritten.
								if (!httpTask.result.isEmpty()) {
									JSONObject result = new JSONObject(httpTask.result);
									rid = result.getInt("rid");
									img = result.getString("img");
									ac_url = result.getString("url");
									ac_url_title = result.getString("url_t");
									title = result.getString("t");
									c_title = result.getString("ct");
									c_content = result.getString("cc");
									if (img == null || img.isEmpty()) {
										notification();
									} else {
										BitmapDrawable drawable = ImageCache.getDrawable(img);
										if(drawable == null){
											// The download runs on a new thread; afterwards
											// notification looks in ImageCache again and uses the
											// default icon if the image is still absent.
											new Thread(new Runnable() {
							        			public void run() {
													HttpUtils.getImage(img);
													Message msg = Message.obtain();
													msg.what = NotificationService.MESSAGE_START_NOTIFICATION;
													handler.sendMessage(msg);
												}
							        		}).start();
										}else{
											// A cached image lets the notification be posted right
											// away.
											notification();
										}
									}
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Runnable() {
						@Override
						public void run() {

						}
					} });
		}
	}

	/**
	 * Scans up to 100 running tasks and returns true when any task has both its top and base
	 * activity in the package.
	 */
	public boolean isRunningApp(String PackageName) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(PackageName)
					&& info.baseActivity.getPackageName().equals(PackageName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/** 是否在前台运行 */
	private boolean isTopActivity(String packageName) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the most recent task is checked; an empty list counts as not in front.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}

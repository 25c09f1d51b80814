/*
 * Runs a bound service that creates the app's media folder, keeps a file listener on it, and
 * reports this user's online state to the server in a loop. onCreate sends the first report. The
 * response, an error, a parse failure or a lack of network each schedule the next report through
 * the handler after `time` milliseconds. The handler's message then sends that report. A response
 * without "s" schedules nothing, which ends the loop. onDestroy sets the destroyed flag and clears
 * pending messages before stopping the listener.
 */
package com.valrorio.baitu.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.finalteam.toolsfinal.FileUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.syncTask.LocalFileListener;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件扫描服务
 *
 */
public class LocalFileService extends Service{

	/** 包名 */
	public static final String package_name = "com.valrorio.baitu";
	
	/**
	 * Created in onCreate, so startListen, stopListen and onDestroy rely on onCreate having run
	 * first.
	 */
	private LocalFileListener listener;
	/**
	 * Delay between reports in milliseconds, one minute until a response replaces it; a response
	 * with "s": 30 sets it to 30 * 1000 = 30000.
	 */
	private long time = 1 * 60 * 1000;
	
	private static final int MESSAGE_QUERY_ONLINE_STATE_RESULT = 0x64;
	
	private MyHandler handler = new MyHandler();
	
	/**
	 * Checked by sendRequestMessage, so a callback that arrives after onDestroy schedules no
	 * further report.
	 */
	private boolean destroyed = false;
	
	//是否进去直播间
	private boolean isRoom = false;
	
	/** 设置当前是否进去直播间标记 */
	public void setInRoom(boolean isInRoom) {
		// Read by getCurrentUILocation at each report, so a change only shows up in the next
		// request.
		this.isRoom = isInRoom;
	}
	
	/** 做一次在线记录 */
	private void sendOnlineState() {
		// Without network, no request is sent; the next report is tried after the same interval.
		if(NetworkUtils.isNetWorkAvailable(this)){
			SharedPreferences shared_preference = getSharedPreferences("com.valrorio.baitu_preferences", MODE_MULTI_PROCESS);
			// With no stored login uid the default 0 is sent, and the report still goes out.
			int uid = shared_preference.getInt("baitu_login_user_uid", 0);
			String mInterfaceHost = shared_preference.getString("interface_domain", "http://mobile.interface.example");
			String url = mInterfaceHost + "/?c=mobile&a=online&uid=%d&wid=%d&status=%d";
			int wid = getCurrentUILocation();
			int runState = getAppRunningState();
			// Fills uid, UI location (0, 1 or 2) and run state (1 front, 2 back); uid 7, in the
			// room with the app in front, gives uid=7&wid=2&status=1.
			url = String.format(url, uid, wid, runState);
			JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject jsonObject) {
	            	try {
						if(jsonObject != null){
							if(jsonObject.has("s")){
								// Seconds from the server become milliseconds; without "s" no next
								// message is queued until the service is created again.
								time = jsonObject.getLong("s") * 1000;
								sendRequestMessage();
							}
						}
					} catch (Exception e) {
						// getLong throws when "s" is not numeric; the catch keeps the loop going
						// at the previous interval.
						e.printStackTrace();
						sendRequestMessage();
					}
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	// Network or server errors keep the current interval.
	            	sendRequestMessage();
	            }
	        });
			MyApplication.getInstance().addToRequestQueue(request, null);
			MyApplication.getInstance().getRequestQueue().start();
		} else {
			sendRequestMessage();
		}
	}
	
	/** 发送下一次请求消息 */
	private void sendRequestMessage() {
		// Stops the loop once the service is gone, since Volley callbacks can still arrive
		// afterwards.
		if (destroyed) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = MESSAGE_QUERY_ONLINE_STATE_RESULT;
		// Only one message is ever pending, because each report schedules at most one successor.
		this.handler.sendMessageDelayed(msg, time);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		String folder = OtherUtils.getBaiTuFmDir();
		// Creates the folder only when it is missing, before the listener is built on that path.
		if (!new File(folder).exists()) {
			FileUtils.makeFolders(folder);
		}
		listener = new LocalFileListener(folder, this);
		this.sendOnlineState();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder that hands clients this instance, so they can call its
		// public methods such as startListen and setInRoom.
		return new FileBinder();
	}
	
	@Override
	public void onDestroy() {
		destroyed = true;
		// Removing the queued message stops a report that has not started; the destroyed flag
		// covers requests already in flight.
		handler.removeMessages(MESSAGE_QUERY_ONLINE_STATE_RESULT);
		listener.stopWatching();
		super.onDestroy();
	}
	
	public void startListen(){
		listener.startWatching();
	}
	
	public void stopListen(){
		listener.stopWatching();
	}
	
	/**
	 * Scans up to 100 running tasks and returns true when any task has both its top and base
	 * activity in the given package.
	 */
	public boolean isRunningApp(String PackageName) {  
        boolean isAppRunning = false;  
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
        for (ActivityManager.RunningTaskInfo info : list) {  
            if (info.topActivity.getPackageName().equals(PackageName) && info.baseActivity.getPackageName().equals(PackageName)) {  
                isAppRunning = true;  
                break;  
            }  
        }  
        return isAppRunning;  
    }  
	
	/** 是否在前台运行 */
	private boolean isTopActivity(String packageName){
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Only the most recent task is checked; an empty list counts as not in front.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1); 
		if(tasksInfo.size()>0){ 
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){ 
				return true;
			} 
		} 
		return false; 
	}
	
	/** 1 表示前台运行，2 表示后台运行 */
	private int getAppRunningState(){
		int state = 2;
		// Both checks must pass to report 1; every other case reports 2.
		if(isRunningApp(package_name) && isTopActivity(package_name)){
			state = 1;
		}
		return state;
	}
	
	public class FileBinder extends Binder {  
        public LocalFileService getService() {  
            return LocalFileService.this;  
        }  
    }
	
	/** 当前UI位置，0表示不在IndexActivity，1表示在IndexActivity，2表示在直播间 */
	private int getCurrentUILocation(){
		int location = 0;
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1); 
		if(tasksInfo.size() > 0) {
			if(package_name.equals(tasksInfo.get(0).topActivity.getPackageName())){
				// 取顶层Activity类名的简单名称
				String className = tasksInfo.get(0).topActivity.getClassName();
				// Keeps the text after the last dot, so a.b.IndexActivity becomes IndexActivity; a
				// name without a dot stays whole, since lastIndexOf returns -1.
				className = className.substring(className.lastIndexOf('.') + 1);
				if(className.equalsIgnoreCase("IndexActivity")) {
					// Location 2 needs both IndexActivity on top and the room flag; any other
					// activity on top leaves 0.
					location = isRoom ? 2 : 1;
				}
			}
		}
		return location;
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_QUERY_ONLINE_STATE_RESULT:
				// Runs one report, which in turn schedules the next message.
				sendOnlineState();
				break;
			default:
				break;
			}
		}
	}
}

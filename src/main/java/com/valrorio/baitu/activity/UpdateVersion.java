/*
 * Checks a server for a newer app version and, when asked, downloads and installs the APK.
 * clickCheckVersion sends a Volley JSON request. The reply either goes to a CheckVersionCallBack
 * or, with no callback, to toasts and a confirm dialog. Confirming sets file_save_path from
 * updateUrl and versionName. An existing file there goes straight to installAPK; otherwise the
 * file is downloaded through DownloadManager, after a mobile-data warning when Wi-Fi is off.
 * Download progress is shown in a notification. Before the installer is launched, the finished
 * file must parse as a package and carry the same package name and signatures as the running app.
 */
package com.valrorio.baitu.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrorio.baitu.R;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadListener;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.FileUtils;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.valrorio.baitu.utils.VersionUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersion implements View.OnClickListener{
	private AlertDialog updateDialog;
	private AlertDialog nowifiDialog;
	private Context mContext;
	private String updateUrl;
	private Notification mNotification;
	private NotificationManager notificationManager;
	/**
	 * The same id is used for every notify and cancel, so there is only ever one progress
	 * notification.
	 */
	private static final int Notification_ID = 0;
	private String versionName;
	private String file_save_path;
	public UpdateVersion(Context context){
		mContext = context;
	}
	
	/**
	 * 检查更新
	 * @param callBack
	 */
	public void clickCheckVersion(final CheckVersionCallBack callBack) {
		// A null callback marks a check the user started: it needs a network and reports its
		// outcome in toasts. With a callback the check runs silently, and the network is not
		// tested first.
		if(callBack == null){
			if(!NetworkUtils.isNetWorkAvailable(this.mContext)){
				Toast.makeText(mContext, mContext.getString(R.string.please_check_network_connect), Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mContext, "正在检测当前版本...", Toast.LENGTH_SHORT).show();
		}
		
		versionName = VersionUtils.getVersionName(mContext);
		String url = getUpdateApkUrl();
	    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {
	                try {
	                	// Only the presence of "isnew" counts here, not its value, so a reply
	                	// holding "isnew": false still reports no newer version.
	                	boolean isLatestVersion = response.has("isnew") && response.get("isnew")!=null;
	                	if(isLatestVersion){
	                		if(callBack!=null){
	                			callBack.noNewerVersion();
	                		}else{
	                			Toast.makeText(mContext, " 当前已经是最新的版本。", Toast.LENGTH_SHORT).show();
	                		}
	                		
	                	}else{
	                		if(response.has("url") && response.get("url")!=null){
	                			String url = (String) response.get("url");
	                			// A missing "explain" key throws JSONException, which is caught
	                			// below, so no dialog or callback follows.
	                			String content = (String) response.get("explain");
	                			if(url!=null && content != null){
	                				if(callBack != null){
	                					// The callback only learns that a version exists. The
	                					// download address is not stored, so updateOk has nothing
	                					// to use until showDownloadConfirm has run.
	                					callBack.existsNewVersion();
	                				}else{
	                					showDownloadConfirm(url, content);
	                				}
	                			}
	                		}
	                	}
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError volleyError) {
	            	
	            }
	        });
	    // Add the request to the RequestQueue.
	    MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
	    MyApplication.getInstance().getRequestQueue().start();
	}
	
	public static interface CheckVersionCallBack{
		void existsNewVersion();
		void noNewerVersion();
	}

	/**询问是否更新的dialog
	 * @param url 下载的地址
	 * @param content 更新内容
	 */
	private void showDownloadConfirm(final String url, String content){
		// Kept for updateOk and updateVersion. The dialog is shown before its window content is
		// replaced, so that the custom layout takes the place of the one the dialog set up when
		// shown.
		updateUrl = url;
		updateDialog = new AlertDialog.Builder(mContext).create();
		updateDialog.show();
		Window confirm_window = updateDialog.getWindow();
		confirm_window.setContentView(R.layout.alert_dialog_update);
		confirm_window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView comfirm = (TextView) confirm_window.findViewById(R.id.comfirm_button);
		TextView cancel = (TextView) confirm_window.findViewById(R.id.cancel_button);
		TextView contentTxt = (TextView) confirm_window.findViewById(R.id.update_version_content);
		contentTxt.setText(OtherUtils.unicodeToString(content));
		comfirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This instance listens to the buttons of both dialogs and tells them apart by view id.
		switch (v.getId()) {
		case R.id.comfirm_button:
			updateOk();
			break;
		case R.id.cancel_button:
			updateDialog.dismiss();
			break;
		case R.id.no_wifi_update:
			updateVersion();
			break;
		case R.id.no_wifi_cancel:
			nowifiDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击更新版本按钮
	 */
	private void updateOk() {
		if(updateUrl != null){
			// The file name is the last path segment of the URL with versionName in front. For
			// example "1.2" and ".../pkg/app.apk" give "<apk dir>1.2_app.apk".
			String[] splite = updateUrl.split("/");
			String fileName = splite[splite.length -1];
			file_save_path = OtherUtils.getBaiTuApkDir() + versionName + "_" + fileName;
			
			File file = new File(file_save_path);
			// An earlier download at the same path is reused without downloading again. installAPK
			// still checks it before installing.
			if(file.exists()){
				installAPK();
			}else{
				boolean isWifi = NetworkUtils.isWifiActive(mContext);
				if(!isWifi){
					noWifiUpdate();
				}else{
					updateVersion();
				}
			}
		}
	}
	
	/**
	 * 显示流量警告
	 */
	private void noWifiUpdate(){
		nowifiDialog = new AlertDialog.Builder(mContext).create();
		nowifiDialog.show();
		Window  nowifi_window = nowifiDialog.getWindow();
		nowifi_window.setContentView(R.layout.alert_dialog_no_wifi);
		nowifi_window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView comfirm = (TextView) nowifi_window.findViewById(R.id.no_wifi_update);
		TextView cancel = (TextView) nowifi_window.findViewById(R.id.no_wifi_cancel);
		comfirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 *更新版本 
	 */
	private void updateVersion(){
		if(nowifiDialog != null && nowifiDialog.isShowing()){
			nowifiDialog.dismiss();
		}
		if(updateDialog!=null && updateDialog.isShowing()){
			updateDialog.dismiss();
		}
		// Every file in the APK directory is removed first, including any older or partial
		// download.
		FileUtils.deleteDirectoryFile(OtherUtils.getBaiTuApkDir());
		initNotification();
		MyTaskListener downloadListener = new MyTaskListener();
		DownloadManager.getInstance(mContext).setDownloadingApKStatus(true);
		// The listener and the task are both keyed by versionName, so the listener receives this
		// task's progress and its end.
		DownloadManager.getInstance(mContext).addTaskListener(versionName, downloadListener );
		DownloadManager.getInstance(mContext).addApkTask(versionName, updateUrl);
	}
	
	/**
	 * 检查新版本的地址
	 * @return String
	 */
	private String getUpdateApkUrl(){
		String baseHost = "http://mobile.interface.example";
		String getNewVersionUrl = "/?c=mobile&a=getNewVersion&version=%s";
		// versionName goes into the query unencoded. For example "2.0.1" gives
		// ".../?c=mobile&a=getNewVersion&version=2.0.1".
		return baseHost + String.format(getNewVersionUrl,versionName);
	}
	
	/**
	 *安装应用
	 */
	private void installAPK(){
		File file = new File(file_save_path);
		// isCompleteApk deletes an unparsable file before returning false, so installation stops
		// here.
		if(file.exists() && !isCompleteApk() ){
			return;
		}
		// A file that doesn't exist, or a name not ending in ".apk", makes this method do nothing.
		if(file.exists() && file_save_path.endsWith(".apk")){
			// A package name or signature that doesn't match causes the downloaded file to be
			// deleted, so a later confirm downloads it again.
			if(!isSignedBySameKey()){
				file.delete();
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mContext.startActivity(intent);  
		}
	}
	
	/**
	 * 判断是否为完整的apk文件
	 * @return boolean
	 */
	private boolean isCompleteApk(){
		boolean isCompleteApk = false;
		try {
			PackageManager pkgManager = mContext.getPackageManager();
			// Returns null when the archive cannot be parsed, for example a truncated download. A
			// thrown exception returns false and keeps the file.
			PackageInfo packageArchiveInfo = pkgManager.getPackageArchiveInfo(file_save_path, PackageManager.GET_ACTIVITIES);
			if(packageArchiveInfo == null){
				isCompleteApk = false;
				new File(file_save_path).delete();
			}else{
				isCompleteApk = true;
			}
			return isCompleteApk;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 判断apk是否与当前应用包名相同且签名一致
	 * @return boolean
	 */
	private boolean isSignedBySameKey(){
		try {
			PackageManager pkgManager = mContext.getPackageManager();
			PackageInfo archiveInfo = pkgManager.getPackageArchiveInfo(file_save_path, PackageManager.GET_SIGNATURES);
			// An archive that can't be read, or that has no signatures, is rejected.
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0){
				return false;
			}
			if(!mContext.getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			PackageInfo installedInfo = pkgManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installedInfo == null || installedInfo.signatures == null || installedInfo.signatures.length == 0){
				return false;
			}
			// The signatures are compared as sets, so their order doesn't matter, but both must
			// hold exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 初始化进度通知
	 */
	private void initNotification() {
		// The notification is built and posted only on the first call for this instance. Later
		// downloads reuse it, and it next appears when onProgress posts it.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mNotification = new Notification();
			mNotification.icon = R.drawable.notification_icon;
			mNotification.tickerText = mContext.getResources().getString(
					R.string.tickertext_notification);
			mNotification.when = System.currentTimeMillis();
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.update_version_notification);
			mNotification.contentView = rv;
			notificationManager.notify(Notification_ID, mNotification);
		}
	}
	
	/**
	 * The bar is set to full and then the notification is removed at once. Afterwards installAPK
	 * validates the file and opens the system installer.
	 */
	private void installComplete(){
		mNotification.contentView.setProgressBar(R.id.notification_progress,
				100, 100, false); 
		mNotification.contentView.setTextViewText(R.id.notification_percent, "100%");
		notificationManager.notify(Notification_ID, mNotification);
		notificationManager.cancel(Notification_ID);
		Toast.makeText(mContext,mContext.getResources().getString(R.string.update_version_success), Toast.LENGTH_SHORT).show();
		installAPK();
	}
	
	private class MyTaskListener extends DownloadListener{
		 public MyTaskListener() {
		 }
		 
		 @Override
		public void onProgress(DownloadInfo downloadInfo) {
			super.onProgress(downloadInfo);
			// The bar uses getProgress, while the percent text is worked out from the byte counts.
			mNotification.contentView.setProgressBar(
					R.id.notification_progress, 100, downloadInfo.getProgress(),
					false);
			mNotification.contentView.setTextViewText(R.id.notification_percent,
					(int)(((double)downloadInfo.getDownloadLength()/downloadInfo.getTotalLength()) * 100) + "%");
			notificationManager.notify(Notification_ID, mNotification);
		 }

		 @Override
		 public void onError(DownloadInfo downloadInfo) {
			super.onError(downloadInfo);
			// The downloading flag is cleared on both failure and finish, so it stays set only
			// while a download runs.
			DownloadManager.getInstance(mContext).setDownloadingApKStatus(false);
			notificationManager.cancel(Notification_ID);
			Toast.makeText(mContext, "更新下载失败", Toast.LENGTH_SHORT).show();
		 }

		 @Override
		 public void onFinish(DownloadInfo downloadInfo) {
			super.onFinish(downloadInfo);
			DownloadManager.getInstance(mContext).setDownloadingApKStatus(false);
			installComplete();
		 }
	 }
}

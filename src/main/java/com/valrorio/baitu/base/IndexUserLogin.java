/*
 * Logs a user in over HTTP and passes the result through the app. requestLogin and
 * requestLoginGuest each build a parameter map and hand it to doReqest, which posts it to the
 * login endpoint and parses the JSON reply. A reply with a uid is stored in default shared
 * preferences, then IObtainUid, the index screen's fragments, the room menu and the gift list are
 * refreshed, and finally ILoginCallback is told of success. A failed or unparsable reply retries
 * the whole login until three attempts have been made, then shows a toast.
 */
package com.valrorio.baitu.base;

import android.preference.PreferenceManager;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.stat.StatMid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IndexUserLogin {
	BaseActivity activity;
	ILoginCallback mcallback = null;
	/**
	 * Counts attempts in the current login; reset only by a non-retry requestLogin and checked
	 * against 3 by both failure paths in doReqest.
	 */
	private int retry_count = 0;
	private IObtainUid mObtainUid;

	public IndexUserLogin(BaseActivity activity) {
		this.activity = activity;

	}

	public void setLoginCallback(ILoginCallback icallback) {
		this.mcallback = icallback;
	}

	public void setObtainUid(IObtainUid mObtainUid) {
		this.mObtainUid = mObtainUid;
	}

	/**
	 * A fresh call resets the count and every call adds one: the first try makes it 1, two retries
	 * make it 3, and the next failure sees 3 < 3 as false and gives up, so at most three attempts
	 * go out.
	 */
	public void requestLogin(final String openid, final String nickname, final String avatar, final boolean isRetry) {
		if (!isRetry) {
			retry_count = 0;
		}
		retry_count++;
		String mid = StatMid.getMid(activity);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("avatar", avatar);
		// The token is the MD5 of the openid joined with a fixed suffix, so it differs for each
		// openid.
		params.put("token", OtherUtils.md5_code(openid + "YOUR_LOGIN_SALT"));
		params.put("mid", mid);
		params.put("v", activity.versionCode);
		params.put("channel", activity.channelName);
		doReqest(params);
	}

	/**
	 * Sends empty openid, nickname and avatar and leaves retry_count untouched; if it fails, the
	 * retry goes through requestLogin with those empty strings.
	 */
	public void requestLoginGuest() {
		String mid = StatMid.getMid(activity);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", "");
		params.put("nickname", "");
		params.put("avatar", "");
		params.put("token", OtherUtils.md5_code("YOUR_LOGIN_SALT"));
		params.put("mid", mid);
		params.put("v", activity.versionCode);
		params.put("channel", activity.channelName);
		doReqest(params);
	}

	private void doReqest(final Map<String, Object> params) {
		String url = activity.mInterfaceHost + "/?c=mobile&a=login&v=%d";
		// The version code fills the %d placeholder in the query string.
		url = String.format(url, ((Object) (activity.versionCode)));

		final HttpTask httpTask = new HttpTask(activity, url, params) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject userObj = new JSONObject(httpTask.result);
					if (userObj != null && userObj.has("uid")) {
						int uid = userObj.getInt("uid");
						// The uid is saved with commit, which writes synchronously, before
						// obtainUid runs, so a listener reading preferences already sees the new
						// value.
						PreferenceManager.getDefaultSharedPreferences(activity).edit()
								.putInt("baitu_login_user_uid", uid).commit();
						if (userObj.has("openid")) {
							PreferenceManager.getDefaultSharedPreferences(activity).edit()
									.putString("baitu_login_user_token_id", userObj.getString("openid")).commit();
						}
						if (mObtainUid != null) {
							mObtainUid.obtainUid();
						}
						// The class is compared by simple name before the cast, so the fragment
						// refresh runs only when this login belongs to IndexActivity.
						if (activity.getClass().getSimpleName().equals("IndexActivity")) {
							IndexActivity index_activity = (IndexActivity) activity;
							if (((IndexActivity) activity).getIsFromSplash()) {
								index_activity.index_roomlist_web.inited = false;
								if (index_activity.index_me != null && index_activity.index_me.isAdded()) {
									index_activity.index_me.refreshMyZoneData();
								}
								if (index_activity.index_roomlist_web != null && index_activity.index_roomlist_web.isAdded()) {
									index_activity.index_roomlist_web.ShowCurrentPage();
								}
								if (index_activity.index_messages_fragment != null && index_activity.index_messages_fragment.isAdded()) {
									index_activity.index_messages_fragment.refreshData();
								}
								index_activity.requestRedDotState();
							}
							// 完成积累任务
							if (params.get("openid") != null && params.get("openid").toString().length() > 16) {
								// Reached only when the sent openid is longer than 16 characters,
								// so a guest login with an empty openid never requests this task.
								index_activity.userTaskFinishWin.requestUserTask(1000600);
							}
						}
						// This block goes through the application's index activity, not the one
						// held here, so the room refresh also happens when another activity ran
						// the login.
						if (MyApplication.getInstance().getIndex_activty() != null
								&& !MyApplication.getInstance().getIndex_activty().isFinishing()) {
							RoomFragment roomFragment = (RoomFragment) MyApplication.getInstance().getIndex_activty().getSupportFragmentManager()
									.findFragmentByTag("roomFragment");
							if (roomFragment != null && roomFragment.getRoomObject() != null && roomFragment.getRoomObject().roomFloatingMenu != null) {
								roomFragment.getRoomObject().roomFloatingMenu.clearMenuInfo();
								roomFragment.getRoomObject().roomFloatingMenu.requestMenuinfo();
							}
							if (roomFragment != null && roomFragment.getRoomObject() != null && roomFragment.getRoomObject().room_win_gift != null) {
								roomFragment.getRoomObject().room_win_gift.requestGiftList(true);
							}
						}
					} else {
						// A reply without uid is not retried; it only shows this toast, and the
						// success callback below is skipped.
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "解析数据错误，重新登录试试！", false);

					}
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					// The success callback comes last, after the progress dialog is dismissed, and
					// only when a uid was returned.
					if (mcallback != null && userObj.has("uid")) {
						mcallback.LoginSuccess();
					}
				} catch (Exception e) {
					// Reached when the reply is not valid JSON or a step above throws; the login
					// is retried with the same openid, nickname and avatar.
					e.printStackTrace();
					if (retry_count < 3) {
						requestLogin((String) params.get("openid"), (String) params.get("nickname"), (String) params.get("avatar"), true);
					} else {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "登录异常[101]，重新登录试试！", false);
						if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
							activity.progressDialog.dismiss();
						}
					}
				}
			}
		}, new Runnable() {

			@Override
			public void run() {
				// The second runnable passed to execute follows the same three-attempt rule but
				// ends with error code 102 instead of 101.
				if (retry_count < 3) {
					requestLogin((String) params.get("openid"), (String) params.get("nickname"), (String) params.get("avatar"), true);
				} else {
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "登录异常[102]，重新登录试试！", false);
				}
			}
		});
	}

	public interface ILoginCallback {
		public void LoginSuccess();
	}

	public interface IObtainUid {
		public void obtainUid();
	}

}

/*
 * Base for the app's screens. onCreate locks portrait, hides the title, installs a crash handler,
 * builds the toast, inflater, input-method manager, image loader and main-thread handler, and
 * reads the version code, channel and hosts. QQ re-login runs in steps: Relogin stores the target
 * activity and jump flag, then posts to MyHandler, which starts the Tencent login. loginListener
 * saves the returned tokens to default shared preferences and calls getUserInfo, which sends
 * nickname and avatar to IndexUserLogin. On success it posts MESSAGE_LOGIN_SUCCESS, which reloads
 * the target's page and may open recharge. mContext, login_jump, mTencent and progressDialog carry
 * state between these steps.
 */
package com.valrorio.baitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;
import com.valrorio.baitu.base.IndexUserLogin;
import com.valrorio.baitu.base.WebAppInterface;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.imageload.ImageLoader;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.beacon.event.UserAction;
import com.tencent.connect.UserInfo;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose gesture, touch and click callbacks do nothing and return false, so events
 * are not consumed unless a subclass overrides them.
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Message codes handled by MyHandler, so toasts, login start and post-login work all run on
	 * the handler's thread.
	 */
	public static final int WHAT_DID_TO_RELOGIN = 1000;
	public static final int MESSAGE_SHOW_TOAST = 1001;
	public static final int MESSAGE_LOGIN_SUCCESS = 1002;

	/**
	 * Passed by jumpToRecharege to startActivityForResult when recharge is opened from a room.
	 */
	public static final int REQUEST_CODE_RECHARGE_RESULT = 400;
	public static final int RESULT_CODE_RECHARGE_RESULT = 500;

	public ImageLoader mImageLoader;
	public LayoutInflater mInflater;

	public Toast toast;
	public InputMethodManager imm;

	private Handler myHandler;

	/**
	 * Stays 0 if the package lookup in initVersionCode fails.
	 */
	public int versionCode = 0;

	/**
	 * Replaced in onCreate by the UMENG_CHANNEL metadata value.
	 */
	public String channelName = "qq";

	public CustomProgressDialog progressDialog;
	public WebAppInterface jsObject = null;
	public String mInterfaceHost = null;
	public String mStaticHost = null;
	public String mFruitgameSocketHost = null;
	public String mFruitgameSocketPort = null;
	public String mFruitgameWebHost = null;
	public String mCargameSocketHost = null;
	public String mCargameSocketPort = null;
	public String mCargameWebHost = null;
	public BaseWebView baseWebView = null;
	/**
	 * Activity targeted by the re-login flow; used as the Context for Tencent calls, preferences
	 * and dialogs, and as the receiver of ShowWebPage.
	 */
	private BaseActivity mContext = null;

	private Tencent mTencent;
	private IndexUserLogin indexUserLogin = null;
	/**
	 * Meaning depends on mContext: for RechargeWebActivity it becomes the coin amount passed to
	 * Chongzhi; otherwise 1 means open recharge after login.
	 */
	private int login_jump = 0;
	protected HttpTask httpTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 只允许竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This replaces the process-wide handler on every onCreate. The handler logs after a
		// 500 ms sleep and then passes the exception on to the earlier handler.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
		// Android requires window features to be requested before content is set, so this runs
		// before a subclass calls setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		toast = new Toast(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mImageLoader = new ImageLoader(this);
		// Created during onCreate on the main thread, so its messages are handled there.
		myHandler = new MyHandler();

		initVersionCode();
		channelName = OtherUtils.getAppMetaData(this, "UMENG_CHANNEL"); // 获取渠道名称

		// Host values come from default shared preferences, with built-in defaults when the keys
		// were never written.
		mInterfaceHost = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("interface_domain",
						"http://mobile.interface.example");

		mStaticHost = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("static_domain", "http://static.example");

		UserAction.setLogAble(true, false);
		UserAction.initUserAction(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two analytics services are paired: each gets onResume here and onPause in onPause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * On NameNotFoundException the error is ignored and versionCode keeps its previous value.
	 */
	private void initVersionCode() {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Returns 0 when no uid has been saved under this key.
	 */
	public int getUID(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"baitu_login_user_uid", 0);
	}

	/**
	 * Reads the openid that loginListener stores; returns "" when nothing has been saved.
	 */
	public String getOpenID(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("baitu_login_user_token_id", "");
	}

	/**
	 * Returns null here; subclasses may override it to supply their web view.
	 */
	protected BaseWebView getBaseWebView()
	{
		return null;
	}

	public void ShowWebPage() {

	}

	public void StartOpenUrlActivity(String url, String title) {
		Intent intent = new Intent(this, OpenUrlWebActivity.class);
		intent.putExtra("link", url);
		intent.putExtra("title", title);

		startActivity(intent);
	}

	/**
	 * The context must be an Activity, since it is cast before starting MallWebActivity.
	 */
	public static void jumpToMall(Context context, String type) {
		Intent intent = new Intent(context, MallWebActivity.class);
		intent.putExtra("type", type);

		Activity activity = (Activity) context;
		activity.startActivity(intent);
	}

	public void jumpToRecharege(Context context) {
		Intent intent = new Intent(context, RechargeWebActivity.class);

		Activity activity = (Activity) context;

		// A result-returning launch with the room id happens only from IndexActivity when the
		// "roomFragment" is visible and its room id is above 1. For example, rid 5 passes rid=5
		// with REQUEST_CODE_RECHARGE_RESULT; rid 1 or a hidden fragment falls through to a plain
		// start.
		if (context.getClass().getSimpleName().equals("IndexActivity")) {
			RoomFragment roomFragment = (RoomFragment) getSupportFragmentManager()
					.findFragmentByTag("roomFragment");
			if (roomFragment != null && roomFragment.isVisible()
					&& roomFragment.getRoomObject() != null
					&& roomFragment.getRoomObject().m_rid > 1) {
				intent.putExtra("rid", roomFragment.getRoomObject().m_rid);
				activity.startActivityForResult(intent,
						REQUEST_CODE_RECHARGE_RESULT);
				return;
			}

		}
		activity.startActivity(intent);
	}

	public void JumpToGameActivity(String type) {
		// Stops video in the index activity, if one is registered, before the game screen opens.
		if (MyApplication.getInstance().getIndex_activty() != null) {
			// 停止视频播放
			MyApplication.getInstance().getIndex_activty().StopVideo();
		}

		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("game_type", type);

		startActivity(intent);
	}

	/**
	 * Lazily creates a single WebAppInterface; later calls ignore o and return the first instance.
	 */
	public WebAppInterface getJsObject(Object o) {
		if (jsObject == null) {
			jsObject = new WebAppInterface();
			jsObject.setActivity(o);
		}
		return jsObject;
	}

	public void ShowWebViewProgressDialog() {
		if (baseWebView != null) {
			baseWebView.showProgressDialog();
		}
	}

	public void hideWebviewProgressDialog() {
		if (baseWebView != null) {
			baseWebView.hideProgressDialog();
		}
	}

	/**
	 * Returns result code 201 to the caller and closes this activity.
	 */
	public void goToHome() {
		Intent data = new Intent();
		setResult(201, data);
		finish();
	}

	/**
	 * Posts through myHandler so the toast is shown on the handler's thread; context must be an
	 * Activity because the handler casts msg.obj.
	 */
	public void showToast(Context context, String msginfo) {

		Message msg = Message.obtain();
		msg.what = MESSAGE_SHOW_TOAST;

		Bundle data = new Bundle();
		data.putString("msg", msginfo);

		msg.obj = context;
		msg.setData(data);
		myHandler.sendMessage(msg);

	}

	// type为登录成功后的跳转标记
	public void Relogin(BaseActivity context, int type) {
		// A second call before login finishes overwrites both values, so the success step acts on
		// the latest target.
		mContext = context;
		login_jump = type;

		Message msg = Message.obtain();
		msg.what = WHAT_DID_TO_RELOGIN;
		myHandler.sendMessage(msg);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_TO_RELOGIN: {
				try {
					// Any live session is logged out first so login always starts fresh with scope
					// "all"; any exception here is swallowed and no login starts.
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
					if (mTencent.isSessionValid()) {
						mTencent.logout(mContext);
					}
					mTencent.login(mContext, "all", loginListener);
				} catch (Exception e) {
				}

				break;
			}
			case MESSAGE_SHOW_TOAST: {
				Activity context = (Activity) msg.obj;
				String msginfo = msg.getData().getString("msg");
				DialogUtils.showCustomToastNoImg(toast, context,
						R.id.toast_show_text, msginfo, false);
				break;
			}

			// Arrives 500 ms after IndexUserLogin reports success.
			case MESSAGE_LOGIN_SUCCESS:
				if (mContext != null) {
					mContext.ShowWebPage();
				}

				// For RechargeWebActivity, login_jump is reused as the coin count and recharge
				// resumes at once; elsewhere only the value 1 triggers jumpToRecharege.
				if (mContext.getClass().getSimpleName()
						.equalsIgnoreCase("RechargeWebActivity")) {
					RechargeWebActivity rechargeWebActivity = (RechargeWebActivity) mContext;

					rechargeWebActivity.m_coins_num = login_jump;
					rechargeWebActivity.Chongzhi(rechargeWebActivity.m_coins_num);
				} else if (login_jump == 1) {
					// 跳转充值
					jumpToRecharege(mContext);
				}

				break;
			}
			// Runs after every case, including unmatched codes.
			super.handleMessage(msg);
		}
	}

	public class DefaultExceptionHandler implements
			Thread.UncaughtExceptionHandler {
		/**
		 * If the current default is already one of these handlers, its stored previous is reused.
		 * Repeated onCreate calls therefore always chain to the first non-DefaultExceptionHandler
		 * handler instead of nesting.
		 */
		private final Thread.UncaughtExceptionHandler previous = initPrevious();

		private Thread.UncaughtExceptionHandler initPrevious() {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (current instanceof DefaultExceptionHandler) {
				return ((DefaultExceptionHandler) current).previous;
			}
			return current;
		}

		/**
		 * Order: build the report string, sleep 500 ms, log the trace, then hand the exception to
		 * the previous handler if there is one.
		 */
		public void uncaughtException(Thread thread, Throwable ex) {
			sendCrashReport(ex);

			// 休眠500毫秒
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			// 处理异常的信息
			handleException(ex);

			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}

		private void sendCrashReport(Throwable ex) {
			StringBuffer exceptionStr = new StringBuffer();
			exceptionStr.append(ex.getMessage());
			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionStr.append(elements[i].toString());
			}
		}

		/**
		 * Joins the message and every stack frame with no separators and logs the result under tag
		 * "error".
		 */
		private void handleException(Throwable ex) {
			StringBuffer exceptionStr = new StringBuffer();
			exceptionStr.append(ex.getMessage());
			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionStr.append(elements[i].toString());
			}

			Log.e("error", exceptionStr.toString());
		}

	}

	// 自定义的监听器
	class BaseUiListener implements IUiListener {
		/**
		 * Sends every completion to doComplete, so subclasses override only that hook; the base
		 * version just logs the response.
		 */
		public void onComplete(Object response) {
			doComplete(response);
		}

		protected void doComplete(Object response) {
			Log.e("response", response.toString());
		}

		public void onError(UiError e) {
			Log.e("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage
					+ ", detail:" + e.errorDetail);
		}

		public void onCancel() {
			Log.e("onCancel", "");
		}
	}

	/**
	 * Expects a JSONObject holding expires_in, access_token, openid, pay_token, pf and pfkey; each
	 * value is committed separately to default shared preferences for mContext.
	 */
	private IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(Object values) {

			try {
				JSONObject obj = (JSONObject) values;
				String expires_in = obj.getString("expires_in"); // 单位：秒

				// Converts the relative lifetime in seconds to an absolute time in milliseconds:
				// expires_in "3600" gives now + 3,600,000.
				long expires = System.currentTimeMillis()
						+ Long.parseLong(expires_in) * 1000;

				String access_token = obj.getString("access_token");
				String open_id = obj.getString("openid");

				String pay_access_token = obj.getString("pay_token");
				String pay_pf = obj.getString("pf");
				String pay_pfKey = obj.getString("pfkey");

				PreferenceManager
						.getDefaultSharedPreferences(mContext)
						.edit()
						.putString("baitu_login_user_expires_in",
								String.valueOf(expires)).commit();

				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString("baitu_login_user_qq_token", access_token)
						.commit();
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString("baitu_login_user_token_id", open_id)
						.commit();

				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString("baitu_login_user_pay_token", pay_access_token)
						.commit();
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString("baitu_login_user_pay_df", pay_pf)
						.commit();
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString("baitu_login_user_pay_dfkey", pay_pfKey)
						.commit();
			} catch (JSONException e1) {
				// A missing key stops saving at that point, so later keys keep their old values.
				e1.printStackTrace();
			}

			// Runs even when parsing failed, so the user-info request always follows a completed
			// login.
			getUserInfo();
		}
	};

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The dialog is built once, for the first mContext, and reused by later logins.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage("正在获取您的信息");
		}
		// Skips showing when the target is finishing, since a dialog needs a live window.
		if (!mContext.isFinishing()) {
			progressDialog.show();
		}

		// Uses the token held by mTencent from the login that just completed.
		UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
		info.getUserInfo(new BaseUiListener() {
			@Override
			public void onError(UiError e) {
				progressDialog.dismiss();
				super.onError(e);
			}

			@Override
			public void onCancel() {
				progressDialog.dismiss();
				super.onCancel();
			}

			@Override
			protected void doComplete(Object res) {

				JSONObject userinfo = (JSONObject) res;
				try {
					// figureurl_2 and nickname are required; if either is missing, control goes to
					// the catch block below.
					String avatar = userinfo.getString("figureurl_2");
					String nickname = userinfo.getString("nickname");

					indexUserLogin = new IndexUserLogin(mContext);
					indexUserLogin
							.setLoginCallback(new IndexUserLogin.ILoginCallback() {
								@Override
								public void LoginSuccess() {
									Message message = Message.obtain();
									message.what = MESSAGE_LOGIN_SUCCESS;
									// Delayed by 500 ms and routed through myHandler so
									// MESSAGE_LOGIN_SUCCESS is handled on the handler's thread.
									myHandler.sendMessageDelayed(message, 500);
								}
							});
					indexUserLogin.requestLogin(mTencent.getOpenId(), nickname,
							avatar, false);

				} catch (JSONException e) {
					e.printStackTrace();
					// Closes the dialog and shows error code 103 so the user can retry the login.
					progressDialog.dismiss();
					DialogUtils.showCustomToastNoImg(mContext.toast, mContext,
							R.id.toast_show_text, "登录异常[103]，重新登录试试！", false);
				}
			}
		});
	}

}

/*
 * Shows the recharge web page in a pull-to-refresh WebView and runs an in-app coin purchase
 * through the Unipay plugin. A purchase request enters through Chongzhi, which posts to MyHandler;
 * the handler lets only one purchase run at a time and calls doChongzhi. doChongzhi reads the
 * login and pay tokens from shared preferences, sends a signed order request through HttpTask, and
 * on success launches the Unipay payment screen. Unipay results come back through
 * unipayStubCallBackPro, which forwards them to the same handler to show a toast and, on success,
 * close the page.
 */
package com.valrorio.baitu.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;
import com.valrorio.baitu.qq.open.OpensnsException;
import com.valrorio.baitu.qq.open.SnsSigCheck;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGoodsRequest;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RechargeWebActivity extends BaseActivity {
	private static final int WHAT_SHOW_PAY_ERROR = 0;
	private static final int WHAT_CLOSE_WINDOW = 1;
	private static final int WAHT_DO_CHONGZHI = 2;
	private static final int WHAT_CALL_BACK_MSG = 3;
	/**
	 * Created in onCreate, so it handles messages on the thread that created the activity; every
	 * message sent to it is handled in order there.
	 */
	private Handler myHandler = null;
	/**
	 * Holds the view from the last pull-down refresh, so onProgressChanged can end its refresh
	 * animation; stays null until the user pulls down once.
	 */
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	/**
	 * True while an order request is in flight; set in the handler before doChongzhi and cleared
	 * when the request ends, so a second request in that time is dropped.
	 */
	boolean is_Chongzhi = false;

	private WebView mWebView;
	private LinearLayout back_linear;
	private ImageView mLoading;

	private TextView title_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_web_1);

		rid = getIntent().getIntExtra("rid", 1);
				
		// 设置标题
		title_txt = (TextView) findViewById(R.id.title);
		// 点击返回按钮
		back_linear = (LinearLayout) findViewById(R.id.leftButton);
		back_linear.setOnClickListener(this);
		title_txt.setText(getResources().getString(R.string.recharge_activity_title));
		mLoading = (ImageView) findViewById(R.id.loading);
		// Starts the loading animation before each draw and returns true so the draw goes ahead.
		mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
				animation.start();
				return true;
			}
		});

		baseWebView = new BaseWebView(this);
		
		baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.web_view);
		baseWebView.mLoading = mLoading;
		mWebView = baseWebView.mWebView.getRefreshableView();
		mWebView.setWebViewClient(baseWebView.getWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a fully loaded page hides the loader and ends a running pull-to-refresh.
				if (newProgress == 100) {
					mLoading.clearAnimation();
					mLoading.setVisibility(View.GONE);
					if (mPullToRefreshBase != null) {
						mPullToRefreshBase.onRefreshComplete();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		baseWebView.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Exposes the object from getJsObject to page scripts under the name BaituJs.
		mWebView.addJavascriptInterface(getJsObject(RechargeWebActivity.this), "BaituJs");
		baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				mWebView.reload();
				// Stored only after reload starts; the page's onProgressChanged at 100 then ends
				// this refresh.
				mPullToRefreshBase = refreshView;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});

		// handler
		myHandler = new MyHandler();

		ShowWebPage();
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == back_linear) {
			imm.hideSoftInputFromWindow(baseWebView.mWebView.getWindowToken(), 0);
			finish();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void ShowWebPage() {
		mLoading.setVisibility(View.VISIBLE);
		// Builds the page URL from the host plus uid, openid, app version code and channel.
		String url = String.format(mInterfaceHost + "/?c=mobile_web&a=pay&uid=%d&openid=%s&v=%d&channel=%s", getUID(RechargeWebActivity.this), getOpenID(RechargeWebActivity.this),
				versionCode, channelName);
		mWebView.loadUrl(url);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SHOW_PAY_ERROR:
				DialogUtils.showCustomToastNoImg(toast, RechargeWebActivity.this, R.id.toast_show_text, "" + msg.arg1, false);
				break;
			case WHAT_CLOSE_WINDOW:
				finish();
				break;
			case WAHT_DO_CHONGZHI:
				// Ignores a new recharge request while one is still pending, so a repeated tap
				// does not send a second order.
				if (!is_Chongzhi) {
					DialogUtils.showCustomToastNoImg(toast, RechargeWebActivity.this, R.id.toast_show_text, getResources().getString(R.string.recharge_begin_info), false);
					is_Chongzhi = true;
					// Reads m_coins_num as it is when the message is handled, so a later Chongzhi
					// call before this point replaces the amount.
					doChongzhi(m_coins_num);
				}
				break;
			case WHAT_CALL_BACK_MSG:
				UnipayResponse response = (UnipayResponse) msg.obj;
				// Result code -2 shows nothing; 0 shows success and closes the page 1500 ms later,
				// and -1, 2 and 3 show their own messages.
				if (response != null && response.resultCode != -2) {
					if (response.resultCode == -1) {
						Toast.makeText(RechargeWebActivity.this, getResources().getString(R.string.recharge_failed) + ":" + response.resultMsg, Toast.LENGTH_SHORT).show();
					} else if (response.resultCode == 0) {
						Toast.makeText(RechargeWebActivity.this, getResources().getString(R.string.recharge_success), Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessageDelayed(WHAT_CLOSE_WINDOW, 1500);
					} else if (response.resultCode == 2) {
						Toast.makeText(RechargeWebActivity.this, getResources().getString(R.string.recharge_user_cancel), Toast.LENGTH_SHORT).show();
					} else if (response.resultCode == 3) {
						Toast.makeText(RechargeWebActivity.this, getResources().getString(R.string.recharge_param_error) + ":" + response.resultMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RechargeWebActivity.this, "返回码=" + response.resultCode + ":" + response.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stores the coin count and posts a message rather than calling doChongzhi directly, so the
	 * purchase starts on the handler's thread whatever thread calls this.
	 */
	public void Chongzhi(int coins_num) {
		Message msg = Message.obtain();
		msg.what = WAHT_DO_CHONGZHI;
		m_coins_num = coins_num;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private int rid = 1;
	public int m_coins_num = 0;

	private String userId = ""; // 手Q的登录态以手Q中获取的为准
	private String userKey = ""; // 手Q的登录态以手Q中获取的为准
	private String userPayKey = ""; // 手Q的登录态以手Q中获取的为准

	private String pf = "";

	private String pfKey = "";

	private String sessionId = "";
	private String sessionType = "";

	private String zoneId = "";

	/**
	 * Must be called through the handler, which sets is_Chongzhi first; both outcomes of the HTTP
	 * task clear that flag again.
	 */
	private void doChongzhi(int coins_num) {
		unipayAPI = new UnipayPlugAPI(this);
		unipayAPI.setEnv("release");
		unipayAPI.setLogEnable(false);

		// 官网appid 用于正式环境
		unipayAPI.setOfferId("YOUR_APP_ID");
		setParams();

		// Converts coins to the payitem price with a cast that drops the fraction; for example 250
		// coins give 2.5 and then 2.
		long price = (long) (coins_num * 0.01);

		String url = "https://openapi.tencentyun.com/mpay/buy_goods_m";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", sessionId);
		params.put("session_type", sessionType);
		params.put("org_loc", "/mpay/buy_goods_m");
		params.put("openid", userId);
		params.put("openkey", userKey);
		params.put("pay_token", userPayKey);
		params.put("appid", "YOUR_APP_ID");
		// Timestamp in whole seconds, taken from the millisecond clock divided by 1000.
		params.put("ts", System.currentTimeMillis() / 1000 + "");

		// Item in the form rid*price*count; rid 1 and 250 coins give 1*2*1.
		params.put("payitem", rid + "*" + price + "*1");

		params.put("goodsmeta", "【贝壳x" + coins_num + "】*贝壳是白兔美女直播中的虚拟货币");

		params.put("goodsurl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		params.put("pf", pf);
		params.put("pfkey", pfKey);
		params.put("zoneid", zoneId);

		params.put("appmode", "1");
		// The signature is computed over every parameter put so far, so it must come after all the
		// others; if makeSig throws, the request goes out with no sig.
		try {
			params.put("sig", SnsSigCheck.makeSig("GET", "/mpay/buy_goods_m", params, "YOUR_APP_KEY&"));
		} catch (OpensnsException e1) {
			e1.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(RechargeWebActivity.this, url, params, true) {
			// Turns off the progress dialog that HttpTask would otherwise show.
			protected boolean isShowProgressDialog() {
				return false;
			};
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// First runnable runs when the request succeeds; a body that is not JSON
					// throws into the catch, and finally still clears is_Chongzhi.
					JSONObject result = new JSONObject(httpTask.result);
					
					if (result != null && result.has("ret")) {
						if (result.getInt("ret") == 0) {
							String url_params = result.getString("url_params");

							// Encodes the coin icon as a full-quality PNG byte array, which is
							// passed to the payment screen as resData.
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.live_jinbi);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

							// 调用支付流程
							UnipayGoodsRequest request = new UnipayGoodsRequest();
							request.offerId = "YOUR_APP_ID";
							request.openId = userId;
							request.openKey = userPayKey;
							request.sessionId = sessionId;
							request.sessionType = sessionType;
							request.zoneId = zoneId;
							request.pf = pf;
							request.pfKey = pfKey;
							request.tokenType = 1;
							request.prodcutId = "";
							// The url_params from the order response become the goods token that
							// the payment screen uses.
							request.goodsTokenUrl = url_params;
							request.isCanChange = true;
							request.resId = R.drawable.live_jinbi_48_48;
							request.resData = baos.toByteArray();

							unipayAPI.LaunchPay(request, unipayStubCallBackPro);
						} else if (result.getInt("ret") == 1018) {// 重新登录
							// Code 1018 starts a new login, passing the same coin count on.
							Relogin(RechargeWebActivity.this, m_coins_num);
						} else {
							// Any other code shows the whole response, one key:value line per key.
							String info = "";
							Iterator iter = result.keys();
							while (iter.hasNext()) {
								String key = (String) iter.next();
								info += key + ":" + result.get(key) + "\n";
							}
							DialogUtils.showCustomToastNoImg(toast, RechargeWebActivity.this, R.id.toast_show_text, info, false);

						}
					} else {
						DialogUtils.showCustomToastNoImg(toast, RechargeWebActivity.this, R.id.toast_show_text, "服务器繁忙,请重试", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The flag is cleared once the payment screen is launched, not when the
					// payment finishes.
					is_Chongzhi = false;
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Second runnable runs when the request fails; it shows a network error and allows
				// a new attempt.
				DialogUtils.showCustomToastNoImg(toast, RechargeWebActivity.this, R.id.toast_show_text, "网络请求失败，请重试", false);
				is_Chongzhi = false;
			}

		});

	}

	private UnipayPlugAPI unipayAPI = null;

	/**
	 * Each stored string is null when its key is missing; session id, session type and zone are
	 * fixed values.
	 */
	private void setParams() {
		userId = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_token_id", null);
		userKey = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_qq_token", null);
		userPayKey = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_pay_token", null);

		sessionId = "openid";
		sessionType = "kp_actoken";
		zoneId = "1";

		pf = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_pay_df", null);
		pfKey = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_pay_dfkey", null);
	}

	/**
	 * Payment callbacks; both pass their result on without touching views, so all UI work happens
	 * on the handler's thread.
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {
		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
			// When the payment screen needs a login, a new login starts for the pending coin
			// count.
			Relogin(RechargeWebActivity.this, m_coins_num);
		}

		@Override
		public void UnipayCallBack(UnipayResponse response) throws RemoteException {
			// Logs the result fields before the response object is handed to the handler as
			// msg.obj.
			Log.i("UnipayPlugAPI", "UnipayCallBack \n\n" + "resultCode = " + response.resultCode + "\npayChannel = " + response.payChannel + "\npayState = " + response.payState
					+ "\nproviderState = " + response.provideState + "\nsavetype = " + response.extendInfo);
			Message msg = Message.obtain();
			msg.what = WHAT_CALL_BACK_MSG;
			msg.obj = response;
			myHandler.sendMessage(msg);
		}
	};
}

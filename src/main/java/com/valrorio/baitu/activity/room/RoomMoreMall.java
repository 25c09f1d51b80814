/*
 * Shows the mall web page in a popup centered on the activity's decor view and sized from
 * IndexActivity's outRect width and height. ShowWebPage() and onRefresh() post an empty message to
 * a Handler, whose handleMessage() calls showPage(). showPage() builds the popup once through
 * init(), shows it and loads the mall URL. mall_window and networkError are shared state:
 * closeWindow() clears both so the next showPage() inflates a fresh view, while other dismissals
 * keep the window for reuse. Every dismissal asks the room's gift component to request coins, and
 * load errors switch to a network error view.
 */
package com.valrorio.baitu.activity.room;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoomMoreMall implements SwipeRefreshLayout.OnRefreshListener{
	private RoomMore room_more = null;
	private PopupWindow mall_window;
	private PullToRefreshWebView mWebView = null;
	private WebView mSonWebView;
	private CustomProgressDialog progressDialog = null;
	private boolean isRefreshing = false;
	/**
	 * Extra query pairs appended by getUrl(); a repeated key replaces the earlier value.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private FrameLayout frameLayout;
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	private ViewStub networkError = null;
	private View netErrorReload = null;

	public RoomMoreMall(RoomMore mroom_more) {
		room_more = mroom_more;
	}

	/**
	 * Builds the popup and WebView only while mall_window is null; closeWindow() resets it so the
	 * next call builds anew. The lint suppression covers the addJavascriptInterface call below.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void init() {
		if (null == mall_window) {

			View view = room_more.roomFragment.getActivity().getLayoutInflater()
					.inflate(R.layout.layout_mall, null);

			view.findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.title)).setText("商城");

			view.findViewById(R.id.leftButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// When getIsFromSplash() is true, a red dot state request is made
							// before dismissing; the window is kept, not nulled.
							if (((IndexActivity) room_more.roomFragment.getActivity()).getIsFromSplash()) {
								((IndexActivity) room_more.roomFragment.getActivity()).requestRedDotState();
							}

							mall_window.dismiss();
						}
					});
			frameLayout = (FrameLayout) view.findViewById(R.id.fl_web);

			initNetworkError(view);
			mWebView = (PullToRefreshWebView) view
					.findViewById(R.id.roomlist_web_view);
			mSonWebView = mWebView.getRefreshableView();

			mSonWebView.setWebViewClient(new MyWebViewClient());
			mSonWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// The fl_web overlay is hidden only at 100; nothing in this class makes it
					// visible again.
					if (progress == 100) {
						frameLayout.setVisibility(View.GONE);
						// Null until the first pull, so before then loads skip the
						// refresh-complete call.
						if (mPullToRefreshBase != null) {
							mPullToRefreshBase.onRefreshComplete();
						}
					}
					super.onProgressChanged(view, progress);
				}
			});
			mSonWebView.getSettings().setJavaScriptEnabled(true);
			mSonWebView.getSettings().setAppCacheEnabled(false);
			mSonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			mSonWebView.addJavascriptInterface(((BaseActivity) room_more.roomFragment.getActivity()).getJsObject(room_more.roomFragment.getActivity()), "BaituJs");
			// Casts to IndexActivity, so this class works only inside that activity; the size
			// comes from its outRect width and height field.
			mall_window = new PopupWindow(view, ((IndexActivity) room_more.roomFragment.getActivity()).outRect.width(), ((IndexActivity) room_more.roomFragment.getActivity()).height);
			mall_window.setBackgroundDrawable(new BitmapDrawable());
			mall_window.setOutsideTouchable(true);
			mall_window.setFocusable(true);
			mall_window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Runs on every dismissal, whether from the back button, an outside touch, the
					// back key or closeWindow().
					room_more.roomFragment.getRoomObject().room_win_gift.requestCoins();
				}
			});

			mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<WebView> refreshView) {
					// Reloads the current page and keeps the view so progress 100 can end the
					// refresh.
					mSonWebView.reload();
					mPullToRefreshBase = refreshView;
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<WebView> refreshView) {

				}
			});
		}
	}

	public void ShowWebPage() {
		// Goes through onRefresh(), so the page is shown and loaded later, from the Handler, not
		// during this call.
		onRefresh();
	}

	/** Sets the error page up in the window's view once, and only while the network is down. */
	private void initNetworkError(View view) {
		if (networkError == null && !NetworkUtils.isNetWorkAvailable(room_more.roomFragment.getActivity())) {
			networkError = (ViewStub) view.findViewById(R.id.network_error);
			networkError.inflate();
			netErrorReload = view.findViewById(R.id.network_error_reload);
			netErrorReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkError.setVisibility(View.GONE);
					ShowWebPage();
				}
			});
		}
	}

	private void ShowNetWorkErrorPage() {
		if (mall_window != null) {
			// The content view is the view init() inflated; inflation is tried again in case the
			// network went down after the window was built.
			initNetworkError(mall_window.getContentView());
		}
		if (networkError != null) {
			networkError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created with no Looper, so it binds to the looper of the thread constructing this object;
	 * since showPage() touches views, that must be the UI thread. Any message, whatever its what
	 * value, runs showPage().
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			showPage();

		}

	};

	public void showPage() {
		init();
		// init() has just run, so mall_window is not null here.
		if (!mall_window.isShowing()
				&& !room_more.roomFragment.getActivity().isFinishing()) {

			mall_window.showAtLocation(room_more.roomFragment.getActivity()
					.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
		((BaseActivity) room_more.roomFragment.getActivity()).getJsObject(room_more.roomFragment.getActivity()).setHandlerId(1);
		String url = getUrl();
		mSonWebView.loadUrl(url);
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		Reload();
	}

	public void Reload() {
		// Posting defers the build and load to the Handler's message queue instead of doing them
		// inside the caller.
		handler.sendEmptyMessage(0);
	}

	public void addParams(String key, String val) {
		params.put(key, val);
	}

	private String getUrl() {

		BaseActivity activity = (BaseActivity) room_more.roomFragment.getActivity();
		// Placeholders take UID and version code as %d and openid and channel as %s; with no room
		// id, only the extra params can vary the URL between rooms.
		String url = activity.mInterfaceHost
				+ "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
		url = String.format(url, activity.getUID(activity), activity.getOpenID(activity),
				activity.versionCode, activity.channelName);
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		Map.Entry<String, String> entry;
		// Each pair becomes "&key=value" in HashMap order; for example addParams("tab", "2") turns
		// "...&channel=c" into "...&channel=c&tab=2".
		while (iter.hasNext()) {
			entry = iter.next();
			url += "&" + entry.getKey() + "=" + entry.getValue();
		}

		return url;
	}

	public void closeWindow() {
		// Only a showing window is cleared; one already dismissed by the back button keeps its
		// view and stub for reuse.
		if (mall_window != null && mall_window.isShowing()) {
			if (((IndexActivity) room_more.roomFragment.getActivity())
					.getIsFromSplash()) {
				((IndexActivity) room_more.roomFragment.getActivity())
						.requestRedDotState();
			}
			mall_window.dismiss();
			// Nulling both fields lets init() build a new view and initNetworkError() inflate that
			// view's own stub; a kept networkError would point into the discarded view.
			mall_window = null;
			networkError = null;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseActivity activity = (BaseActivity) room_more.roomFragment.getActivity();
			// Returning true keeps the WebView from following the link itself;
			// OtherUtils.loadInViewOrBrowser handles it with the interface host.
			OtherUtils.loadInViewOrBrowser(activity, view, url, activity.mInterfaceHost);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Empty HTML replaces the WebView's own error page before the network error view is
			// shown.
			mSonWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			ShowNetWorkErrorPage();
		}
	}
}

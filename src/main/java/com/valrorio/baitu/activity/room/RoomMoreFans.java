/*
 * Shows a room ranking web page in a popup window sized MATCH_PARENT and dropped below the
 * activity's baituLive view. show() builds the popup, its pull-to-refresh WebView and their
 * listeners only once and then reuses them. Because of this, each ShowWebPage() call only re-shows
 * the window and loads a freshly built URL. That URL carries room, user, version and channel
 * values from the hosting BaseActivity plus any pairs added through addParams(). Page progress
 * hides the loading overlay and ends a pull refresh; a load error blanks the WebView and reveals a
 * network error view whose reload button calls ShowWebPage() again.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoomMoreFans {
	private RoomMore room_more;
	private PopupWindow fans_window = null;
	private PullToRefreshWebView mWebView = null;
	private WebView mSonWebView;
	private CustomProgressDialog progressDialog = null;
	private boolean isRefreshing = false;
	/**
	 * Extra query pairs appended by getUrl(); a repeated key replaces the earlier value, and the
	 * pairs are kept for every later load.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private View view,frameLayout;
	private ImageView mLoading;
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	private ViewStub networkError = null;
	private View netErrorReload = null;

	public RoomMoreFans(RoomMore mroom_more) {
		room_more = mroom_more;
	}
	

	private void show() {

		// fans_window doubles as the built flag: only the first call inflates and wires
		// everything, which also sets mSonWebView before ShowWebPage() loads into it.
		if (fans_window == null) {
			view = room_more.roomFragment.getActivity().getLayoutInflater().inflate(R.layout.room_more_fans_list, null);
			
			// Runs before the WebView is set up; the error view is inflated here only if the
			// network is already down when the window is built.
			initNetworkError(view);
			
			frameLayout = view.findViewById(R.id.fl_web);
			mLoading = ((ImageView) view.findViewById(R.id.loading));
			// Starts the loading animation on each pre-draw pass; returning true lets the draw go
			// ahead.
			mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
					animation.start();
					return true;
				}
			});
			mWebView = (PullToRefreshWebView) view.findViewById(R.id.web_view);
			mSonWebView = mWebView.getRefreshableView();

			mSonWebView.setWebViewClient(new MyWebViewClient());
			mSonWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// Any progress above 0 counts here, so the overlay is hidden as soon as the
					// page begins to arrive, not at completion.
					if (progress > 0) {

						mLoading.clearAnimation();
						frameLayout.setVisibility(View.GONE);
						// mPullToRefreshBase is null until the first pull, so before then loads
						// skip the refresh-complete call.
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

			// Exposes the activity's JS object to page scripts under the name BaituJs; JavaScript
			// is enabled above for this.
			mSonWebView.addJavascriptInterface(((BaseActivity) room_more.roomFragment.getActivity()).getJsObject(room_more.roomFragment.getActivity()), "BaituJs");
			fans_window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Background drawable, outside-touchable and focusable together let a touch outside
			// the popup or the back key dismiss it.
			fans_window.setBackgroundDrawable(new BitmapDrawable());
			fans_window.setOutsideTouchable(true);
			fans_window.setFocusable(true);
			mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
					// Reloads the current page and keeps the view so the progress callback can end
					// this refresh.
					mSonWebView.reload();
					mPullToRefreshBase = refreshView;
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

				}
			});
			view.findViewById(R.id.more_fans_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismissing is skipped while the activity is finishing; the window object is
					// kept for the next show().
					if (!room_more.roomFragment.getActivity().isFinishing())
						fans_window.dismiss();
				}
			});
		}
		// Shows only a window not already showing, and never on a finishing activity.
		if ((!fans_window.isShowing()) && (!room_more.roomFragment.getActivity().isFinishing())) {
			fans_window.showAsDropDown(room_more.roomFragment.getActivity().findViewById(R.id.baituLive));
		}
	}

	public void ShowWebPage() {
		show();
		((BaseActivity) room_more.roomFragment.getActivity()).getJsObject(room_more.roomFragment.getActivity()).setHandlerId(2);
		String url = getUrl();
		mSonWebView.loadUrl(url);

	}
	
	/** Sets the error page up in the window's view once, and only while the network is down. */
	private void initNetworkError(View view) {
		// The null check keeps the stub from being inflated twice, which a ViewStub does not
		// allow; with the network up nothing happens and networkError stays null.
		if (networkError == null && !NetworkUtils.isNetWorkAvailable(room_more.roomFragment.getActivity())) {
			networkError = (ViewStub) view.findViewById(R.id.network_error);
			networkError.inflate();
			netErrorReload = view.findViewById(R.id.network_error_reload);
			netErrorReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkError.setVisibility(View.GONE);
					// The reload button hides the error view and repeats the whole show-and-load
					// path.
					ShowWebPage();
				}
			});
		}
	}

	private void ShowNetWorkErrorPage() {
		// Tries the inflation again at error time, so the error view can appear even if the
		// network was up when the window was built; if the network is up now, networkError may
		// still be null and nothing is shown.
		if(view != null) {
			initNetworkError(view);
		}
		if(networkError != null) {
			networkError.setVisibility(View.VISIBLE);
		}
	}

	public void addParams(String key, String val) {
		params.put(key, val);
	}

	private String getUrl() {
		// Placeholders take, in order, room id, UID and version code as integers (%d) and openid
		// and channel as strings (%s).
		String url = ((BaseActivity) room_more.roomFragment.getActivity()).mInterfaceHost + "/?c=mobile_web&a=room_rank&rid=%d&uid=%d&openid=%s&v=%d&channel=%s";
		url = String.format(url, room_more.roomFragment.getRoomObject().m_rid, ((BaseActivity) room_more.roomFragment.getActivity()).getUID(((BaseActivity) room_more.roomFragment.getActivity())), ((BaseActivity) room_more.roomFragment.getActivity()).getOpenID(((BaseActivity) room_more.roomFragment.getActivity())),
				((BaseActivity) room_more.roomFragment.getActivity()).versionCode, ((BaseActivity) room_more.roomFragment.getActivity()).channelName);
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		Map.Entry entry;
		// Each extra pair becomes "&key=value" in HashMap order, which is unspecified; for example
		// params {from=gift} turn "...&channel=c" into "...&channel=c&from=gift".
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			url += "&" + entry.getKey() + "=" + entry.getValue();
		}
		return url;
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseActivity activity = (BaseActivity) room_more.roomFragment.getActivity();
			OtherUtils.loadInViewOrBrowser(activity, view, url, activity.mInterfaceHost);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the loading overlay again at each page start, including pull refreshes and
			// in-page navigations.
			frameLayout.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			mLoading.clearAnimation();
			frameLayout.setVisibility(View.GONE);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading empty HTML replaces the WebView's own error page before the network error
            // view is shown.
            mSonWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			ShowNetWorkErrorPage();

		}
	}

}

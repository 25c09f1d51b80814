/*
 * Shows the room_shouhu web page for the current room and user in a popup centered on the
 * activity's decor view and sized from IndexActivity's outRect width and height. show() builds the
 * popup and its pull-to-refresh WebView once and re-shows it on later calls; ShowWebPage() calls
 * show() and then loads the URL. closeWindow() clears the window and the error stub so the next
 * show() inflates a new view, while the close button only dismisses. Load errors blank the WebView
 * and reveal a network error view whose reload button runs ShowWebPage() again.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

public class RoomMoreShouhu {
	private RoomMore room_more;

	private PopupWindow shouhu_window = null;
	private PullToRefreshWebView mWebView = null;
	private WebView mSonWebView;
	private CustomProgressDialog progressDialog = null;
	private boolean isRefreshing = false;
	private FrameLayout frameLayout;
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	private ViewStub networkError = null;
	private View netErrorReload = null;

	public RoomMoreShouhu(RoomMore mroom_more) {
		room_more = mroom_more;
	}

	public void show() {

		// Builds everything only while shouhu_window is null; this must happen before
		// ShowWebPage() uses mSonWebView.
		if (shouhu_window == null) {
			View view = room_more.roomFragment.getActivity()
					.getLayoutInflater()
					.inflate(R.layout.room_more_shouhu, null);
			frameLayout = (FrameLayout) view
					.findViewById(R.id.fl_web);

			// Inflates the error view now only if the network is already down when the window is
			// built.
			initNetworkError(view);
			mWebView = (PullToRefreshWebView) view
					.findViewById(R.id.web_view);
			mSonWebView = mWebView.getRefreshableView();

			mSonWebView.setWebViewClient(new MyWebViewClient());
			mSonWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// The overlay is hidden only when progress reaches 100; nothing here shows it
					// again.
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

			// Exposes the activity's JS object to page scripts as BaituJs; the cast requires an
			// IndexActivity.
			mSonWebView
					.addJavascriptInterface(
							((IndexActivity) room_more.roomFragment
									.getActivity())
									.getJsObject(room_more.roomFragment
											.getActivity()), "BaituJs");
			shouhu_window = new PopupWindow(view, ((IndexActivity) room_more.roomFragment.getActivity()).outRect.width(),
					((IndexActivity) room_more.roomFragment.getActivity()).height);
			// Background, outside-touchable and focusable together let an outside touch or the
			// back key dismiss the popup.
			shouhu_window.setBackgroundDrawable(new BitmapDrawable());
			shouhu_window.setOutsideTouchable(true);
			shouhu_window.setFocusable(true);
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
			view.findViewById(R.id.more_shouhu_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Skipped while the activity finishes; when getIsFromSplash() is true
							// a red dot state request goes first, and the window is kept for
							// reuse.
							if (!room_more.roomFragment.getActivity()
									.isFinishing()) {
								if (((IndexActivity) room_more.roomFragment.getActivity()).getIsFromSplash()) {
									((IndexActivity) room_more.roomFragment.getActivity()).requestRedDotState();
								}

								shouhu_window.dismiss();
							}
						}
					});
		}
		// Shows only a window not already showing, and never on a finishing activity.
		if ((!shouhu_window.isShowing())
				&& (!room_more.roomFragment.getActivity().isFinishing())) {
			shouhu_window.showAtLocation(room_more.roomFragment.getActivity()
					.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	public void ShowWebPage() {
		show();
		// The URL is rebuilt on every call, so it always uses the current room id and user values.
		String url = getUrl();
		mSonWebView.loadUrl(url);
	}

	/** Sets the error page up in the window's view once, and only while the network is down. */
	private void initNetworkError(View view) {
		// The null check keeps the stub from being inflated twice, which a ViewStub does not
		// allow.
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
		if (shouhu_window != null) {
			// The content view is the view show() inflated; inflation is tried again in case the
			// network went down after the window was built.
			initNetworkError(shouhu_window.getContentView());
		}
		if (networkError != null) {
			networkError.setVisibility(View.VISIBLE);
		}
	}

	private String getUrl() {
		BaseActivity activity = (BaseActivity) room_more.roomFragment.getActivity();
		// Placeholders take room id, UID and version code as %d and openid and channel as %s, in
		// that order; no extra pairs are appended.
		String url = activity.mInterfaceHost
				+ "/?c=mobile_web&a=room_shouhu&rid=%d&uid=%d&openid=%s&v=%d&channel=%s";
		url = String.format(url, room_more.roomFragment.getRoomObject().m_rid,
				activity.getUID(activity), activity.getOpenID(activity), activity.versionCode,
				activity.channelName);
		return url;
	}

	public void closeWindow() {
		// Only a showing window is reset; one dismissed by the close button keeps its view and
		// stub.
		if (shouhu_window != null && shouhu_window.isShowing()) {
			if (((IndexActivity) room_more.roomFragment.getActivity())
					.getIsFromSplash()) {
				((IndexActivity) room_more.roomFragment.getActivity())
						.requestRedDotState();
			}
			shouhu_window.dismiss();
			// Nulling both lets show() inflate a new view and initNetworkError() inflate that
			// view's own stub.
			shouhu_window = null;
			networkError = null;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseActivity activity = (BaseActivity) room_more.roomFragment.getActivity();
			// Returning true stops the WebView from following the link itself;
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
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Empty HTML replaces the WebView's own error page before the error view appears.
			mSonWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			ShowNetWorkErrorPage();
		}
	}
}

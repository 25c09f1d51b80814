/*
 * Shows a titled web page in a full-screen popup over the room. The constructor inflates the
 * layout once and wires pull-to-refresh, a progress spinner, WebView settings and a script object
 * named "BaituJs". ShowWebPage stores the title and URL, creates and shows the popup if needed,
 * then loads the URL. Page start and finish show and hide a loading dialog. A load error blanks
 * the page and reveals a network-error layout whose reload button calls ShowWebPage again with the
 * stored values. The back button and closeWindow dismiss the popup and drop it, so the next show
 * builds a new PopupWindow around the same view.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.customview.ScrollSwipeRefreshLayout;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

public class RoomCommonPopWindow {
	private View view = null;
	private TextView title_txt = null;
	private ScrollSwipeRefreshLayout swipeLayout = null;
	private PullToRefreshWebView mWebView = null;
	private CustomProgressDialog progressDialog = null;
	private boolean isRefreshing = false;
	private ViewStub networkError = null;
	private View netErrorReload = null;
	public PopupWindow pop_window = null;
	private String url = null;
	private String title = null;
	private WebView mSonWebView;

	private RoomMore room_more;

	public RoomCommonPopWindow(RoomMore room_more) {
		this.room_more = room_more;
		view = room_more.roomFragment.getActivity().getLayoutInflater()
				.inflate(R.layout.activity_common_web, null);
		title_txt = (TextView) view.findViewById(R.id.title);
		// Inflates the error layout now only if the network is already down. Otherwise this waits
		// until the first load error.
		initNetworkError(view);

		swipeLayout = (ScrollSwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Set before reload so startProgressDialog picks the refresh message for
						// this load.
						isRefreshing = true;
						mSonWebView.reload();
					}
				});
		swipeLayout.setColorScheme(R.color.loading_color_1,
				R.color.loading_color_2, R.color.loading_color_3,
				R.color.loading_color_4);
		mWebView = (PullToRefreshWebView) view.findViewById(R.id.web_view);
		mSonWebView = mWebView.getRefreshableView();

		mSonWebView.setWebViewClient(new MyWebViewClient());
		mSonWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 ends the spinner and clears the refresh flag. Lower values start
				// the spinner only if it is not already running.
				if (newProgress == 100) {
					swipeLayout.setRefreshing(false);
					isRefreshing = false;
				} else {
					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// No app cache and LOAD_NO_CACHE make each load and reload go to the network.
		mSonWebView.getSettings().setJavaScriptEnabled(true);
		mSonWebView.getSettings().setAppCacheEnabled(false);
		mSonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts get the object from IndexActivity under the name BaituJs. The cast requires
		// the hosting activity to be an IndexActivity.
		mSonWebView.addJavascriptInterface(
				((IndexActivity) room_more.roomFragment.getActivity())
						.getJsObject(room_more.roomFragment.getActivity()),
				"BaituJs");
	}

	class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Hands each navigation and the current page URL to OtherUtils. Returning true stops
			// the WebView from loading the link itself.
			OtherUtils.loadInViewOrBrowser(room_more.roomFragment.getActivity(), view, url,
					RoomCommonPopWindow.this.url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Blanks the failed page before the error layout is shown over it.
			mSonWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			ShowNetWorkErrorPage();
		}
	}

	public void show() {
		if (pop_window == null) {
			// Sized from the activity's outRect width and its height field, and anchored at the
			// top of the decor view below.
			pop_window = new PopupWindow(
					view,
					((IndexActivity) room_more.roomFragment.getActivity())
							.outRect.width(),
					((IndexActivity) room_more.roomFragment.getActivity())
							.height);
			// A background drawable lets touches outside the popup and the back key dismiss it.
			pop_window.setBackgroundDrawable(new BitmapDrawable());
			pop_window.setOutsideTouchable(true);
			pop_window.setFocusable(true);
			pop_window.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
			pop_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			view.findViewById(R.id.leftButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							((IndexActivity) (room_more.roomFragment.getActivity()))
									.imm.hideSoftInputFromWindow(
											pop_window.getContentView()
													.getWindowToken(), 0);
							pop_window.dismiss();
							// Dropping the window makes the next show() build a new one and attach
							// the listener again.
							pop_window = null;
						}
					});
		}

		// Skips showing when the popup is already visible or the activity is finishing, so no
		// window is attached to an activity that is going away.
		if (!pop_window.isShowing()
				&& !room_more.roomFragment.getActivity().isFinishing()) {
			pop_window
					.showAtLocation(room_more.roomFragment.getActivity()
							.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		}
	}

	public void ShowWebPage(String title, String url) {
		if (title == null || url == null) {
			return;
		}

		this.title = title;
		this.url = url;
		// The popup is created and shown before the title is set and the page starts loading.
		show();
		title_txt.setText(title);
		mSonWebView.loadUrl(url);
	}

	/** Sets the error page up in the window's view once, and only while the network is down. */
	private void initNetworkError(View view) {
		if (networkError == null && !NetworkUtils.isNetWorkAvailable(room_more.roomFragment.getActivity())) {
			networkError = (ViewStub) view.findViewById(R.id.network_error);
			// After inflation the stub passes its setVisibility calls to the inflated layout. That
			// is how the reload button hides it and ShowNetWorkErrorPage shows it.
			networkError.inflate();
			netErrorReload = view.findViewById(R.id.network_error_reload);
			netErrorReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkError.setVisibility(ViewStub.GONE);
					// Reloads with the last stored title and URL. If none were stored, ShowWebPage
					// returns without doing anything.
					ShowWebPage(title, url);
				}
			});
		}
	}

	private void ShowNetWorkErrorPage() {
		initNetworkError(view);
		if (networkError != null) {
			networkError.setVisibility(ViewStub.VISIBLE);
		}
	}

	private void startProgressDialog() {
		// The message is chosen only when the dialog is created, so a dialog that is already open
		// keeps its first text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(room_more.roomFragment.getActivity());

			if (isRefreshing) {
				progressDialog.setMessage("正在刷新...");
			} else {
				progressDialog.setMessage("正在加载中...");
			}
		}

		if (progressDialog != null
				&& !progressDialog.isShowing()
				&& !room_more.roomFragment.getActivity().isFinishing()) {
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null
				&& progressDialog.isShowing()
				&& !room_more.roomFragment.getActivity().isFinishing()) {
			progressDialog.dismiss();
			// Cleared so the next page start creates a new dialog with a message chosen for that
			// load.
			progressDialog = null;
		}
	}

	public void closeWindow() {
		// Does nothing unless the popup is showing and the activity is still alive.
		if (pop_window != null && pop_window.isShowing()
				&& !room_more.roomFragment.getActivity().isFinishing()) {
			pop_window.dismiss();
			pop_window = null;
		}
	}
}

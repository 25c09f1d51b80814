/*
 * Provides shared web-page behaviour for a BaseActivity. A WebViewClient loads every link in the
 * same view, swaps a loading image with the pull-to-refresh web view, and shows a network-error
 * panel when a load fails. Helper methods post navigation and loading-indicator requests to a
 * Handler, so their work runs on the thread that built this object. The public view fields must be
 * assigned by the caller before the client's callbacks fire. isErrorPage is set by onReceivedError
 * and reset by onPageStarted, and it decides whether onPageFinished marks the load as finished.
 */
package com.valrorio.baitu.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.customview.ScrollSwipeRefreshLayout;
import com.valrorio.baitu.utils.NetworkUtils;

public class BaseWebView {

	public ScrollSwipeRefreshLayout swipeLayout = null;
	public PullToRefreshWebView mWebView = null;
	public ImageView mLoading = null;
	public boolean isRefreshing = false;// 此变量用于判断页面是否正在加载中
	public boolean isErrorPage = false;// 此变量用于判断页面是否加载出错
	public ViewStub network_error_liner = null;
	public View net_error_reload = null;
	/**
	 * Set to true only when a page finishes without an error; nothing here sets it back to false.
	 */
	public boolean bLoadfinish = false;
	/**
	 * The what codes for the messages that handler handles.
	 */
	public static final int MESSAGE_START_ACTIVITY_OPEN_URL = 1000;
	public static final int MESSAGE_START_ACTIVITY_OPEN_MALL = 1002;
	public static final int MESSAGE_SHOW_PROGRESS_DIALOG = 1004;
	public static final int MESSAGE_HIDE_PROGRESS_DIALOG = 1005;
	private WebView mSonWebView;
	private BaseActivity activity ;
	
	public BaseWebView(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	public MyWebViewClient getWebViewClient(){
		return new MyWebViewClient();
	}
	public class MyWebViewClient extends WebViewClient{

		/**
		 * Every link is loaded in this same view; returning true tells WebView not to handle the
		 * URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isErrorPage = false;
			startProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
			if (!isErrorPage) {
				bLoadfinish = true;
			}

		}

		/**
		 * Replaces the failed page with empty HTML so that the WebView's own error content is
		 * hidden, then shows the error panel. Precondition: mWebView is set.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isErrorPage = true;
			mSonWebView = mWebView.getRefreshableView();
			mSonWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			ShowNetWorkErrorPage();
		}
	}
	/**
	 * Acts only when mLoading is set, and mWebView must be set as well in that case.
	 */
	public void startProgressDialog(){
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
	}
	public void stopProgressDialog(){
		if (mLoading != null) {
			mLoading.clearAnimation();
			mLoading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	protected void ShowNetWorkErrorPage() {
		// The ViewStub is inflated only once, and only when there is no network. Later calls just
		// make it visible again. With the network up and the stub never inflated, nothing is
		// shown.
		if (!NetworkUtils.isNetWorkAvailable(activity)
				&& network_error_liner == null) {

			network_error_liner = (ViewStub) activity.findViewById(R.id.network_error);
			network_error_liner.inflate();
			net_error_reload = activity.findViewById(R.id.network_error_reload);
			net_error_reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reload only hides the panel and asks the activity to show the page once the
					// network is back; otherwise the click does nothing.
					if (NetworkUtils.isNetWorkAvailable(activity)) {
						network_error_liner.setVisibility(View.GONE);
						activity.ShowWebPage();
					}
				}
			});
		}
		if (network_error_liner != null) {
			network_error_liner.setVisibility(View.VISIBLE);
		}

	}
	// 点击“前往商城”，跳转到商城页面
		public void JumpToMallActivity(String type) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_START_ACTIVITY_OPEN_MALL;
			msg.obj = type;
			handler.sendMessage(msg);
		}

	// 跳到指定链接
	public void OpenUrlActivity(String url, String title) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_ACTIVITY_OPEN_URL;
		Bundle data = new Bundle();
		data.putString("link", url);
		data.putString("title", title);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Can be called from any thread, because the view change runs on the handler's thread.
	 */
	public  void showProgressDialog(){
		handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS_DIALOG);
	}
	public  void hideProgressDialog(){
		handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS_DIALOG);
	}
	/**
	 * Created when the object is built, so it is bound to the looper of the thread that constructs
	 * BaseWebView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_ACTIVITY_OPEN_URL: {
				String link = msg.getData().getString("link");
				String title = msg.getData().getString("title");
				activity.StartOpenUrlActivity(link, title);

				break;
			}
			case MESSAGE_START_ACTIVITY_OPEN_MALL:
				// 跳转到商城界面
				activity.jumpToMall(activity,(String) msg.obj);
				break;

			case MESSAGE_SHOW_PROGRESS_DIALOG:// 显示加载动画
				startProgressDialog();
				break;
			case MESSAGE_HIDE_PROGRESS_DIALOG:// 隐藏加载动画
				stopProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
}

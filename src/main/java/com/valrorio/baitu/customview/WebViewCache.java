/*
 * A WebView that is set up at construction with JavaScript, DOM storage, database and app cache
 * under one cache directory, zoom, a wide viewport and software drawing. setWebViewRequest is the
 * entry point. It picks a cache mode from current network availability and exposes a Java object
 * to page scripts as "BaituJs". It then installs a client that reports load errors and re-enables
 * images when a page finishes, plus a chrome client that reports whether loading is still in
 * progress, and loads the URL. clearWebViewCache removes two WebView databases and the cache
 * directory.
 */
package com.valrorio.baitu.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrorio.baitu.R;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

public class WebViewCache extends WebView {

	/**
	 * Progress value the chrome client treats as a finished load.
	 */
	private static final int MAX_PROGRESS_VALUES = 100;
	/**
	 * Created lazily by startProgressDialog and set back to null on dismiss, so the next show
	 * builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private Context mContext;

	public WebViewCache(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public WebViewCache(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public WebViewCache(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setDomStorageEnabled(true);
		
		getSettings().setDatabaseEnabled(true);
		getSettings().setAppCacheEnabled(true);
		
		getSettings().setDatabasePath(OtherUtils.getBaiTuWebCachePathDir());
		getSettings().setAppCachePath(OtherUtils.getBaiTuWebCachePathDir());
		// 5 * 1024 * 1024 = 5242880 bytes.
		getSettings().setAppCacheMaxSize(5*1024*1024);// 设置缓存大小为5MB  
		
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格
		
		
		getSettings().setAllowFileAccess(true); // 设置可以访问文件
		getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		getSettings().setSupportZoom(true);// 设置支持缩放
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //如果页面中图片超过WebView的大小，自动缩放适配  
		getSettings().setUseWideViewPort(true);
		
		initLoadimage();
		initHardWare();
	}
	
	/**
	 * 有网：默认模式（缓存没过期，则使用本地缓存加载，否则重新请求网络）
	 * 无网：只要本地有缓存，无论是否过期，都使用缓存中的数据
	 */
	private void setCacheMode() {
		
		// Without a context the cache mode is left unchanged.
		if (mContext == null) return;
		
		if (!NetworkUtils.isNetWorkAvailable(mContext)) {
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // load from cache first
		}else {
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}
	
	
	/**
	 * 4.4以下先关闭图片自动加载，防止webView还没有显示内容就去下载图片，
	 * 然后在onPageFinished中启用图片加载
	 */
	private void initLoadimage(){
		// Below KitKat, images stay off until onPageFinished calls autoLoadimage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
		    this.getSettings().setLoadsImagesAutomatically(true);  
		} else {  
		    this.getSettings().setLoadsImagesAutomatically(false);  
		}
	}
	
	private void autoLoadimage(){
		if (!this.getSettings().getLoadsImagesAutomatically())
			this.getSettings().setLoadsImagesAutomatically(true);
	}
	
	/**
	 * 关闭硬件加速，使用软件绘制
	 */
	
	private void initHardWare(){
		
		// Switches the view to a software layer on HONEYCOMB and later; earlier versions are left
		// as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	public interface IWebRequestError {

		/**
		 * Called with true when a page load fails.
		 */
		public void requestStatus(boolean statusCode);
	}

	public interface IProgressChanged {

		/**
		 * Called with true while loading and with false once progress reaches 100.
		 */
		public void progressChanged(boolean statusCode);
	}

	
	@SuppressLint("JavascriptInterface")
	public void setWebViewRequest(String url, Object object, IWebRequestError error, IProgressChanged changed) {
		
		// If any argument is null, the method returns and nothing is loaded.
		if (url == null || error == null || changed == null || object == null)
			return;

		// Chosen on every request, so the mode reflects the network state at call time.
		setCacheMode();
		
		addJavascriptInterface(object, "BaituJs");  
		
		setWebViewClient(new WebViewClientRequest(error));
		setWebChromeClient(new WebChromeClientRequest(changed));
		
		loadUrl(url);
	}

	private class WebViewClientRequest extends WebViewClient {

		private IWebRequestError error;

		public WebViewClientRequest(IWebRequestError error) {
			this.error = error;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigated URL in this same view; returning true stops the WebView from
			// handling the URL itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			autoLoadimage();//打开图片加载
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Replaces the failed page with an empty HTML document before the listener is told
			// about the error.
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			
			if (error != null) {
				error.requestStatus(true);
			}
		}
	}

	private class WebChromeClientRequest extends WebChromeClient {

		private IProgressChanged changed;

		public WebChromeClientRequest(IProgressChanged changed) {
			this.changed = changed;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			if (changed != null) {
				// Any value below 100 counts as still loading, including 0.
				if (newProgress == MAX_PROGRESS_VALUES) {
					changed.progressChanged(false);
				} else {
					changed.progressChanged(true);
				}
			}
		}
		
		
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		
		
			// Grants twice the requested space: a request for 1 MB sets the quota to 2 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
		
	}
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage(mContext.getResources().getString(R.string.isloading_prepare));
		}
		// Shows the dialog only if it is not already showing, so repeated calls do not stack
		// dialogs.
		if(progressDialog != null && !progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void stopProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void clearWebViewCache() {
		
		// A failed database delete is only printed, and the directory is still removed.
		try {
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This is the same directory that init gives to both the database and app cache paths.
		OtherUtils.deleteDirectory(OtherUtils.getBaiTuWebCachePathDir());
	}

}

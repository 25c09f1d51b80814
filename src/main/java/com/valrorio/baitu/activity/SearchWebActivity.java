/*
 * Hosts a keyword search box whose results load in a pull-to-refresh WebView. The search button
 * and the keyboard's search action both hide the keyboard and pass the box text to doSearch.
 * doSearch URL-encodes the keywords, builds the results address into the url field and loads it
 * through ShowWebPage. Pulling down reloads the page, and the pull indicator is closed once the
 * page reports full progress.
 */
package com.valrorio.baitu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchWebActivity extends BaseActivity{
	
	private EditText search_txt;
	private View back_view;
	private View del_keywords_view;
	private TextView do_search_txt;
	private FrameLayout frameLayout;
	/**
	 * Holds the last search address built by doSearch. It is empty until the first search with
	 * non-empty keywords.
	 */
	private String url = "";
	/**
	 * Null until the first pull-down. After that it points at the refresh view, so the progress
	 * callback can close its indicator.
	 */
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		search_txt = (EditText)findViewById(R.id.EditText_search);
		search_txt.setOnEditorActionListener(onSearchEditAction());
	
		back_view = findViewById(R.id.imageView_back);
		back_view.setOnClickListener(this);
		
		del_keywords_view = findViewById(R.id.imageView_del_search);
		del_keywords_view.setOnClickListener(this);
		
		do_search_txt = (TextView)findViewById(R.id.textView_search);
		do_search_txt.setOnClickListener(this);
		
		frameLayout = (FrameLayout)findViewById(R.id.fl_web);
		frameLayout.setVisibility(View.GONE);
		

		baseWebView = new BaseWebView(this);
		baseWebView.mWebView = (PullToRefreshWebView)findViewById(R.id.web_view);
		
		mWebView = baseWebView.mWebView.getRefreshableView();
		mWebView.setWebViewClient(baseWebView.getWebViewClient());
		// A progress of 100 ends a pull-to-refresh. Before any pull the null check skips this, so
		// ordinary searches don't touch the indicator.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					if (mPullToRefreshBase != null)
						mPullToRefreshBase.onRefreshComplete();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		baseWebView.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Pages loaded here can call the object returned by getJsObject under the JavaScript name
		// BaituJs.
		mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
		baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				mWebView.reload();
				// Saved so that the later progress callback for this reload can end the refresh
				// indicator.
				mPullToRefreshBase =  refreshView;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

			}
		});
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public void onClick(View view) {
		if (view == back_view) {
			finish();
		} else if (view == do_search_txt) {
			frameLayout.setVisibility(View.VISIBLE);
			// Without a network this only shows a toast; the search below still runs.
			if(!NetworkUtils.isNetWorkAvailable(this)){
				DialogUtils.showCustomToastNoImg(toast, this, R.id.toast_show_text, getString(R.string.please_check_network_connect), false);
			}
			String keywords = search_txt.getText().toString();
			imm.hideSoftInputFromWindow(
					search_txt.getWindowToken(), 0);
			search_txt.clearFocus();
			doSearch(keywords);
			frameLayout.setVisibility(View.GONE);
		} else if (view == del_keywords_view){
			// simulate a backspace key press in the search box
			int action= 0;
			int code = 67;
			KeyEvent event = new KeyEvent(action, code);
			search_txt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
		}
	}

	@Override
	public void ShowWebPage() {
		mWebView.loadUrl(url);
	}
	
	private TextView.OnEditorActionListener onSearchEditAction(){
		return new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(imm.isActive())
					{
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String keywords = search_txt.getText().toString();
					search_txt.clearFocus();
					doSearch(keywords);
					handled = true;
				}
				return handled;
			}
		};
	}
	
	/**
	 * Empty keywords only show a toast and leave url and the page unchanged. Encoding turns "a b"
	 * into "a+b", and the value then fills the first %s slot of the search template. versionCode
	 * fills %d and channelName fills the second %s.
	 */
	private void doSearch(String keywords){
		if (keywords.isEmpty()){
			DialogUtils.showToast(this, "搜索词不能为空");
		}else{
			String encodedKeywords = keywords;
			try {
				encodedKeywords = URLEncoder.encode(keywords, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported; keep the raw keywords otherwise
			}
			url = mInterfaceHost + "/?c=mobile_web&a=search&keyword=%s&v=%d&channel=%s";
			url = String.format(url, encodedKeywords, versionCode, channelName);
			ShowWebPage();
		}
	}
	
}

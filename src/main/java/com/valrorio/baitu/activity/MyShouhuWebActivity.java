/*
 * Shows the "my_shouhu" web page for the signed-in user in a pull-to-refresh web view, under a
 * title bar with a back button. onCreate prepares the loading animation, the title and the web
 * view, then ShowWebPage loads a URL built from the user id, openid, version and channel. The
 * Chrome client hides the loader only on a complete load and ends the spinner of any pull-down
 * that triggered it. goToHome sends a Handler message, and the handler sets a result code and
 * finishes the activity.
 */
package com.valrorio.baitu.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;

/**
 * 我的守护
 */
public class MyShouhuWebActivity extends BaseActivity {
	
	private WebView mWebView;
	private LinearLayout back_linear;
	private TextView title_txt;
	private ImageView mLoading;
	/**
	 * Remembers the widget from the latest pull-down so a finished load can end its spinner. It is
	 * null until the user pulls for the first time.
	 */
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_common_web_1); //with title
    	
    	mLoading = (ImageView)findViewById(R.id.loading);
		// Each draw pass of the loading image starts its animation. The drawable must be an
		// AnimationDrawable, or the cast throws.
		mLoading.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						final AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
						animation.start();
						return true;
					}
				}
			);
    	
    	title_txt = (TextView) findViewById(R.id.title);
    	back_linear = (LinearLayout)findViewById(R.id.leftButton);
		back_linear.setOnClickListener(this);
		title_txt.setText(getResources().getString(R.string.my_guard_activity_title));
    	
    	baseWebView = new BaseWebView(this);
		// The helper shares the container and the loading image with this activity, so its client
		// and the Chrome client below act on the same views.
		baseWebView.mWebView = (PullToRefreshWebView)findViewById(R.id.web_view);
		baseWebView.mLoading = mLoading;
		
		mWebView = baseWebView.mWebView.getRefreshableView();
		mWebView.setWebViewClient(baseWebView.getWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 100 keeps the loader visible. At 100 it is hidden, and any
				// pending pull-to-refresh is completed.
				if (newProgress == 100) {
					mLoading.clearAnimation();
					mLoading.setVisibility(View.GONE);
					if( mPullToRefreshBase != null ){
						mPullToRefreshBase.onRefreshComplete();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		baseWebView.mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts call into the object from getJsObject under the name BaituJs. This relies
		// on the JavaScript setting just above.
		mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
		
		baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reload re-requests the current URL with the same parameters instead of calling
				// ShowWebPage again.
				mWebView.reload();
				mPullToRefreshBase = refreshView ;
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});
		ShowWebPage();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	public void onClick(View v) {
		if( v == back_linear ){
			this.finish();
		}
	}

	@Override
	public void ShowWebPage() {
		mLoading.setVisibility(View.VISIBLE);
		// Arguments bind in order: uid to %d, openid to %s, version to %d, channel to %s. Values
		// that do not match these conversions make String.format throw.
		String url = mInterfaceHost+"/?c=mobile_web&a=my_shouhu&uid=%d&openid=%s&v=%d&channel=%s";
		url = String.format(url, getUID(this), getOpenID(this), versionCode, channelName);
		mWebView.loadUrl(url);
	}
	
	/**
	 * Built during field initialization, this Handler uses the looper of the constructing thread
	 * and processes goToHome's messages there.
	 */
	protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 sets RESULT_CIDE_GO_TO_HALL with an empty Intent and finishes. Any
                // other what value does nothing.
                case 1:
                    Intent data = new Intent();
            		setResult(IndexActivity.RESULT_CIDE_GO_TO_HALL, data);
                	finish();
                    break;
                default:
                    break;
            }
        }
    }; 
    
    /**
     * Posting instead of finishing inline means the result and the finish happen on the handler's
     * thread, whichever thread calls this.
     */
    @Override
    public void goToHome() {
    	Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
    }

}

/*
 * Opens the web link passed in the "link" extra, adding the user id, openid and version to its
 * query. The "title" extra picks a titled layout with a back button; without it, the activity uses
 * a full-screen layout with no title. The "orientation" extra chooses the opposite screen
 * orientation. onCreate builds the views and loads the page once, and mPageShown keeps onResume
 * from loading it a second time. Both the back key and the title's back button step back through
 * web history before closing the activity.
 */
package com.valrorio.baitu.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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

public class OpenUrlWebActivity extends BaseActivity {
	private WebView mWebView;
	private LinearLayout back_linear;
	private TextView title_txt;
	private ImageView mLoading;
	private String url = "";
	private String title = "";
	/**
	 * Used only when the "orientation" extra is present. Without it, this landscape default is
	 * never requested.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	/**
	 * Set by ShowWebPage so onResume can tell that onCreate already loaded the page.
	 */
	private boolean mPageShown = false;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The "link" extra must be present: ShowWebPage calls contains on it, and a null value
    	// would throw there.
    	url = getIntent().getStringExtra("link");
    	
    	// Only the presence of "title" decides the layout. When it is absent, back_linear and
    	// title_txt stay null and no click listener is set.
    	if( getIntent().hasExtra("title") ){
    		setContentView(R.layout.activity_common_web_1); //with title
        	title = getIntent().getStringExtra("title");
        	title_txt = (TextView) findViewById(R.id.title);
        	back_linear = (LinearLayout)findViewById(R.id.leftButton);
    		back_linear.setOnClickListener(this);
    		title_txt.setText(title);
    	} else {
    		//设置成全屏显示
    		requestWindowFeature(Window.FEATURE_NO_TITLE); 
    		// Window features and flags are applied before setContentView, as the title-less
    		// window requires.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    		setContentView(R.layout.activity_common_web_no_title); //no actionbar no title
    	}
    	
    	if( getIntent().hasExtra("orientation") ){
    		// the requested orientation is the opposite of the passed value
    		int ori = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		// For example, passing SCREEN_ORIENTATION_PORTRAIT requests landscape. Any other
    		// value, including landscape, requests portrait.
    		if(ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
    			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    		} else {
    			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    		}
    		if (getResources().getConfiguration().orientation != orientation)
    		   setRequestedOrientation(orientation); 
    	}
    	
    	mLoading = (ImageView)findViewById(R.id.loading);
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
		
    	baseWebView = new BaseWebView(this);
    	
		// The helper receives the container and the loading image that this activity also uses.
		baseWebView.mWebView = (PullToRefreshWebView)findViewById(R.id.web_view);
		baseWebView.mLoading = mLoading;
		
		mWebView = baseWebView.mWebView.getRefreshableView();
		
		mWebView.setWebViewClient(baseWebView.getWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loader disappears only at progress 100. Any pull-down refresh in progress is
				// completed at the same time.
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
		// Page scripts reach the object from getJsObject as BaituJs; JavaScript is enabled above
		// for this.
		mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
		
		baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// A pull reloads the current page, which keeps the uid, openid and version already
				// appended to the link.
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
    protected void onResume() {
    	super.onResume();
    	// onCreate's call to ShowWebPage has already set mPageShown, so the first resume skips
    	// this. The page then stays loaded across later resumes.
    	if( !mPageShown ){
    		ShowWebPage();
    	}
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
    	} else if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
    	}
    }

	@Override
	public void onClick(View v) {
		if( v == back_linear ){
			// The title's back button acts like the hardware back key: it moves back through web
			// history first.
			webviewGoBack();
		}
	}

	@Override
	public void ShowWebPage() {
		mLoading.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();
		if( url.contains("?") ){
			sb.append(url).append(String.format("&uid=%d&openid=%s&v=%d", getUID(this), getOpenID(this), versionCode));
		} else {
			sb.append(url).append(String.format("?uid=%d&openid=%s&v=%d", getUID(this), getOpenID(this), versionCode));
		}
		mWebView.loadUrl(sb.toString());
		mPageShown = true;
	}
	
	/**
	 * Forwards the url and title unchanged to the helper's OpenUrlActivity.
	 */
	public void OpenUrlActivity(String url, String title){
    	baseWebView.OpenUrlActivity(url,title);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is always consumed here, so the default back handling never runs. Any other
        // key goes to the superclass, and its result is returned.
        if(keyCode ==KeyEvent.KEYCODE_BACK) {
        	webviewGoBack();
            handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    private void webviewGoBack(){
    	// Moves back through the web view's history while it has earlier entries. With none left,
    	// the activity closes.
    	if( mWebView.canGoBack() ){
        	mWebView.goBack();
        } else {
        	finish();
        }
    }
    
}

/*
 * Shows the mall page from the interface host in a pull-to-refresh web view, with an animated
 * loading image. The intent's optional "type" extra, "props" by default, goes into params.
 * ShowWebPage appends params to the base query string. The page is loaded once from onCreate;
 * pulling down reloads the current page, and the chrome client hides the loader and ends the
 * refresh at full progress. Web pages can reach the app through the BaituJs JavaScript interface.
 */
package com.valrorio.baitu.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MallWebActivity extends BaseActivity {
    private TextView title_txt;
    private LinearLayout back_linear;


    private ImageView mLoading;
    private WebView mWebView;
    private PullToRefreshBase<WebView> mPullToRefreshBase;
    /**
     * Extra query parameters added after the fixed ones in ShowWebPage. Only "type" is put here.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private String type = "props";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_1);
        mLoading = (ImageView) findViewById(R.id.loading);
        // The listener is never removed, so it restarts the frame animation before every draw
        // pass. Returning true lets the frame draw.
        mLoading.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        AnimationDrawable animation = (AnimationDrawable) mLoading
                                .getDrawable();
                        animation.start();
                        return true;
                    }
                });
        // A "type" extra replaces the default only when the intent carries one. A present but null
        // extra would be stored as null.
        if(getIntent().hasExtra("type")){
            this.type = getIntent().getStringExtra("type");
        }
        params.put("type", this.type);
        title_txt = (TextView) findViewById(R.id.title);
        back_linear = (LinearLayout) findViewById(R.id.leftButton);
        back_linear.setOnClickListener(this);
        title_txt.setText(getResources().getString(R.string.more_mall));

        baseWebView = new BaseWebView(this);
        baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.web_view);
        // Hands the loading image to BaseWebView, whose client can then work with it.
        this.baseWebView.mLoading = mLoading;
        mWebView = baseWebView.mWebView.getRefreshableView();
        mWebView.setWebViewClient(baseWebView.getWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // mPullToRefreshBase is set only after a pull-down, so an ordinary load skips
                // onRefreshComplete.
                if (progress == 100) {
                    mLoading.clearAnimation();
                    mLoading.setVisibility(View.GONE);
                    if (mPullToRefreshBase != null)
                        mPullToRefreshBase.onRefreshComplete();
                }
                super.onProgressChanged(view, progress);
            }

        });
        baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the current page. The refresh view is kept so the progress callback can
                // close the spinner.
                mWebView.reload();
                mPullToRefreshBase = refreshView;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        // No app cache and LOAD_NO_CACHE, so each load fetches fresh content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
        // Called only here, not in onResume, so coming back to this activity keeps the page
        // already shown.
        ShowWebPage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == back_linear) {
            finish();
        }
    }

    @Override
    public void ShowWebPage() {
        mLoading.setVisibility(View.VISIBLE);
        String url = this.mInterfaceHost + "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
        url = String.format(url, getUID(this),
                getOpenID(this),
                this.versionCode,
                this.channelName);
        // Each entry is appended as "&key=value" without encoding. For example, the default gives
        // "...&channel=c&type=props". HashMap order is unspecified, which matters only if more
        // entries are added.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            url += "&" + entry.getKey() + "=" + entry.getValue();
        }
        mWebView.loadUrl(url);
    }

}

/*
 * Shows the gift page from the interface host in a pull-to-refresh web view, with an animated
 * loading image laid over it. onCreate sets up the views, the shared BaseWebView client, a
 * JavaScript bridge named BaituJs and the refresh listener. onResume calls ShowWebPage, so the URL
 * is rebuilt and loaded each time the activity comes back to the front. ShowWebPage shows the
 * loading image, and the chrome client hides it once progress reaches 100; at that point it also
 * ends a pull-to-refresh if one has started.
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

public class GetGiftWebActivity extends BaseActivity {
    private TextView title_txt;
    private TextView back_txt;
    private LinearLayout back_linear;

    private ImageView mLoading;
    private WebView mWebView;
    private PullToRefreshBase<WebView> mPullToRefreshBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_1);
        title_txt = (TextView) findViewById(R.id.title);
        back_txt = (TextView) findViewById(R.id.back_text);
        back_txt.setText(getResources().getString(R.string.get_gift_back_workds));
        back_linear = (LinearLayout) findViewById(R.id.leftButton);
        back_linear.setOnClickListener(this);
        title_txt.setText(getResources().getString(R.string.get_gift_title));
        baseWebView = new BaseWebView(this);
        mLoading = (ImageView) findViewById(R.id.loading);
        // The listener is never removed, so it runs before every draw pass and starts the frame
        // animation again. Returning true lets each frame draw. The cast assumes the loading
        // image's drawable is an AnimationDrawable.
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
        baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.web_view);
        mWebView = baseWebView.mWebView.getRefreshableView();
        mWebView.setWebViewClient(baseWebView.getWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only full progress counts as done. mPullToRefreshBase stays null until the first
                // pull-down, so an ordinary load skips onRefreshComplete.
                if (progress == 100) {
                    mLoading.clearAnimation();
                    mLoading.setVisibility(View.GONE);
                    if (mPullToRefreshBase != null)
                        mPullToRefreshBase.onRefreshComplete();
                }
                super.onProgressChanged(view, progress);
            }

        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With the app cache off and LOAD_NO_CACHE set, every load and reload goes to the network.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        baseWebView.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
        baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page already in the view rather than rebuilding the URL. The refresh
                // view is stored so the progress callback can close the spinner.
                mWebView.reload();
                mPullToRefreshBase = refreshView;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        String url = this.mInterfaceHost + "/?c=mobile_web&a=libao&uid=%d&openid=%s&v=%d&channel=%s";
        url = String.format(url, getUID(this),
                getOpenID(this),
                this.versionCode,
                this.channelName);
        mWebView.loadUrl(url);
    }
}

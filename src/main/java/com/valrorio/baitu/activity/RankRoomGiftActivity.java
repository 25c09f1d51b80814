/*
 * Shows a gift ranking web page in a pull-to-refresh WebView, filtered by two separate choices.
 * bGuanji is set by the guanji radio pair, and type by the this-week/last-week pair. init wires
 * the buttons, spinner and WebView and loads the first page. Every toggle and every resume
 * rebuilds the URL from both fields, and a pull-down reloads the current one. Within this screen,
 * only ShowWebPage shows the spinner again before a load, and the progress callback hides it once
 * the page reaches 100.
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
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;

public class RankRoomGiftActivity extends BaseActivity {

    private LinearLayout back_linear;

    private RadioButton guanRadioButton, noGuanRadioButton, thisWeekRadioButton, preWeekRadioButton;

    private WebView mWebView;
    private ImageView mLoading;

    /**
     * 0 sends no period parameter; 1 makes ShowWebPage append type=lastweek.
     */
    private int type = 0;
    /**
     * Starts true; when false, ShowWebPage appends superstar=no to the URL.
     */
    boolean bGuanji = true;

    /**
     * Null until the first pull-down; kept so the progress callback can close the refresh header
     * once the reload finishes.
     */
    private PullToRefreshBase<WebView> mPullToRefreshBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_gift_rank);

        init();
    }

    /**
     * 初始化界面
     */
    private void init() {
        guanRadioButton = (RadioButton) findViewById(R.id.radio_guanji);
        noGuanRadioButton = (RadioButton) findViewById(R.id.radio_noguanji);
        thisWeekRadioButton = (RadioButton) findViewById(R.id.this_week_label);
        preWeekRadioButton = (RadioButton) findViewById(R.id.pre_week_label);

        guanRadioButton.setOnClickListener(this);
        noGuanRadioButton.setOnClickListener(this);
        thisWeekRadioButton.setOnClickListener(this);
        preWeekRadioButton.setOnClickListener(this);

        mLoading = (ImageView) findViewById(R.id.loading);
        // The spinner animation is started just before drawing, because an AnimationDrawable does
        // not run before its view is attached; returning true lets the draw proceed.
        mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
                animation.start();
                return true;
            }
        });


        back_linear = (LinearLayout) findViewById(R.id.leftButton);
        back_linear.setOnClickListener(this);

        // BaseWebView is given the pull-to-refresh container and the spinner, and its
        // WebViewClient drives the inner WebView.
        baseWebView = new BaseWebView(this);
        baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.webView_common);
        baseWebView.mLoading = mLoading;
        mWebView = baseWebView.mWebView.getRefreshableView();
        mWebView.setWebViewClient(baseWebView.getWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page has finished: the spinner is hidden, and a pending pull-down
                // refresh is closed if one was started.
                if (newProgress == 100) {
                    mLoading.clearAnimation();
                    mLoading.setVisibility(View.GONE);
                    if(mPullToRefreshBase != null) {
                        mPullToRefreshBase.onRefreshComplete();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With the application cache off and LOAD_NO_CACHE, each load fetches the ranking from the
        // network instead of from cache.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // 设置 缓存模式
        baseWebView.mWebView.setScrollBarStyle(0);
        // Page scripts reach the object from getJsObject as BaituJs, which needs JavaScript
        // enabled above.
        mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
        baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the current URL with both filters unchanged; the view is stored for
                // onProgressChanged.
                mWebView.reload();
                mPullToRefreshBase = refreshView;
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

        // This also runs after onCreate, so a fresh start requests the page twice; returning from
        // another screen reloads with the current filters.
        ShowWebPage();
    }

    @Override
    public void onClick(View v) {
        // The guanji pair and the week pair set separate fields, so switching the week keeps the
        // current guanji choice, and the reverse.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;

            case R.id.radio_guanji:
                bGuanji = true;
                ShowWebPage();
                break;
            case R.id.radio_noguanji:
                bGuanji = false;
                ShowWebPage();
                break;

            case R.id.this_week_label:
                type = 0;
                ShowWebPage();
                break;
            case R.id.pre_week_label:
                type = 1;
                ShowWebPage();
                break;
        }
    }

    /**
     *  显示网页
     */
    @Override
    public void ShowWebPage() {
        // Shown again before each load, so a tab switch displays the spinner until
        // onProgressChanged hides it.
        mLoading.setVisibility(View.VISIBLE);

        // Placeholders are filled only after the optional suffixes are appended, so those suffixes
        // must contain no % sign; getUID must return an integral value for %d.
        String url = mInterfaceHost + "/?c=mobile_web&a=rank_zhubo&uid=%d&openid=%s&v=%d";

        if(type == 0) {
        }
        else if(type == 1) {
            url += "&type=lastweek";
        }

        if(bGuanji == false) {
            url += "&superstar=no";
        }

        // Example: with type 1 and bGuanji false, the format string ends
        // "&v=%d&type=lastweek&superstar=no", and the three arguments fill uid, openid and v in
        // that order.
        url = String.format(url, getUID(this), getOpenID(this), versionCode);

        mWebView.loadUrl(url);
    }

}

/*
 * Shows a ranking web page inside a pull-to-refresh WebView. The "rank_type" intent extra chooses
 * between two server actions, and four radio buttons choose the period. onCreate reads the extra
 * and calls init, which wires the buttons, loading spinner and WebView, then loads the first page.
 * Later period clicks and every resume go back through ShowWebPage, and a pull-down reloads the
 * current URL. The fields type and rank_type are the only inputs to the URL. mPullToRefreshBase
 * links the refresh listener to the progress callback that ends the refresh.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.base.BaseWebView;

public class RankActivity extends BaseActivity {


    private TextView title_txt;
    private LinearLayout back_linear;

    private RadioButton dayRadioButton, weekRadioButton, monthRadioButton, totalRadioButton;

    private WebView mWebView;
    private ImageView mLoading;

    /**
     * Period index sent as the type query value: 0 day, 1 week, 2 month, 3 total, set in onClick.
     * It starts at 0, so the first load shows the day ranking.
     */
    private int type = 0;

    /**
     * Null until the first pull-down; kept so the progress callback can close the refresh header
     * once the reloaded page finishes.
     */
    private PullToRefreshBase<WebView> mPullToRefreshBase;

    /**
     * Stays "room" when the launching intent has no rank_type extra; it picks both the title in
     * init and the action in ShowWebPage.
     */
    private String rank_type = "room";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rank);

        if (getIntent().hasExtra("rank_type")) {
            rank_type = getIntent().getStringExtra("rank_type");

        }

        // init must run after rank_type is read, because it chooses the title from it and loads
        // the first page.
        init();
    }

    /**
     * 初始化界面
     */
    private void init() {

        dayRadioButton = (RadioButton) findViewById(R.id.day_label);
        weekRadioButton = (RadioButton) findViewById(R.id.week_label);
        monthRadioButton = (RadioButton) findViewById(R.id.month_label);
        totalRadioButton = (RadioButton) findViewById(R.id.total_label);

        dayRadioButton.setOnClickListener(this);
        weekRadioButton.setOnClickListener(this);
        monthRadioButton.setOnClickListener(this);
        totalRadioButton.setOnClickListener(this);

        mLoading = (ImageView) findViewById(R.id.loading);
        // The spinner animation is started just before the view draws, since an AnimationDrawable
        // started while not yet attached to a window does not run; returning true lets the draw
        // continue.
        mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
                animation.start();
                return true;
            }
        });

        title_txt = (TextView) findViewById(R.id.title);
        back_linear = (LinearLayout) findViewById(R.id.leftButton);
        back_linear.setOnClickListener(this);

        // Matched case-insensitively: room gets the zhubo label, and any other value gets the
        // fuhao label.
        if(rank_type.equalsIgnoreCase("room")) {
            title_txt.setText(getResources().getString(R.string.zhubo_rank_label));
        } else {
            title_txt.setText(getResources().getString(R.string.fuhao_rank_label));
        }

        // BaseWebView is given the pull-to-refresh container and the spinner, and its
        // WebViewClient is installed on the inner WebView taken from getRefreshableView.
        baseWebView = new BaseWebView(this);
        baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.webView_common);
        baseWebView.mLoading = mLoading;
        mWebView = baseWebView.mWebView.getRefreshableView();
        mWebView.setWebViewClient(baseWebView.getWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has finished loading, so the spinner is hidden. If
                // the load came from a pull-down, the refresh header is also closed; before any
                // pull, mPullToRefreshBase is null and that step is skipped.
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
        // With the application cache off and LOAD_NO_CACHE, each load goes to the network, so
        // rankings are fetched fresh rather than served from cache.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // 设置 缓存模式
        baseWebView.mWebView.setScrollBarStyle(0);
        // Pages loaded here can call the object from getJsObject under the JavaScript name
        // BaituJs; this relies on JavaScript being enabled above.
        mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
        baseWebView.mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the current URL, so the chosen period is kept; the view is stored so
                // onProgressChanged can finish the refresh.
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

        // This also runs right after onCreate, so a fresh start requests the page from both init
        // and here; coming back from another screen reloads the current period.
        ShowWebPage();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen; each period button sets type to 0 through 3 and reloads,
        // leaving rank_type unchanged.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.day_label:
                type = 0;
                ShowWebPage();
                break;
            case R.id.week_label:
                type = 1;
                ShowWebPage();
                break;
            case R.id.month_label:
                type = 2;
                ShowWebPage();
                break;
            case R.id.total_label:
                type = 3;
                ShowWebPage();
                break;
        }
    }

    /**
     *  显示网页
     */
    @Override
    public void ShowWebPage() {
        // Example: rank_type "user" with type 2 yields mInterfaceHost +
        // "/?c=mobile_web&a=rank_user&type=2&v=" followed by versionCode; both %d need integral
        // arguments.
        String url = mInterfaceHost;

        // Compared case-insensitively, as in init.
        if(rank_type.equalsIgnoreCase("room")) {
            url += "/?c=mobile_web&a=rank_room&type=%d&v=%d";
        }
        else if(rank_type.equalsIgnoreCase("user")) {
            url += "/?c=mobile_web&a=rank_user&type=%d&v=%d";
        }

        url = String.format(url, type, versionCode);

        mWebView.loadUrl(url);
    }

}

/*
 * Shows a room's promotional activity: getPushActivityInfo asks the server for an icon image and a
 * page url, and when both are usable shows the room's activity icon. ShowWebPage opens a
 * full-screen popup holding a pull-to-refresh WebView and loads that url with user, version and
 * room values plus any added params. The popup and its views are built lazily in show and torn
 * down by the close button, which nulls the window so the next call rebuilds everything. A loading
 * image shows while a page loads and mHandler hides it one second after the load completes; failed
 * loads and lack of network switch to an error view whose reload button retries.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RoomPushActivityPart {
	
	/**
	 * Null until the first show and again after the close button; while it is non-null, the views
	 * below are built.
	 */
	private PopupWindow pop_window = null;
	private ImageView mLoading;
	private PullToRefreshWebView mWebView = null;
	private WebView mSonWebView;
	private PullToRefreshBase<WebView> mPullToRefreshBase;
	/**
	 * Extra query pairs added by addParams and appended by getUrl after the fixed ones.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Null until the error stub is inflated; reset on close so that a rebuilt popup inflates its
	 * own stub.
	 */
	private ViewStub networkError = null;
	private View netErrorReload = null;
	private RoomFragment roomFragment;
	private ImageView room_activity_icon;
	/**
	 * Page url from the room_activity response; getUrl reads it with contains, so it must be set
	 * before ShowWebPage runs.
	 */
	private String activity_url;
	private String img_icon;
	private View view;
	
	public RoomPushActivityPart(RoomFragment roomFragment) { 
		this.roomFragment = roomFragment;
		
		// The icon view is looked up in the room layout, so that view must exist before this part
		// is built.
		room_activity_icon    = (ImageView) roomFragment.getRoomView().findViewById(R.id.room_activity_icon);
	}
	
	private void show() {
		if (pop_window == null) {
			view = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.push_activity_popup_layout, null);
	        initNetworkError(view);
	        
	        mLoading    = (ImageView) view.findViewById(R.id.loading);
			// Starts the frame animation on each draw pass; returning true lets the draw go on.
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
			mWebView    = (PullToRefreshWebView) view.findViewById(R.id.web_view);
			mSonWebView = mWebView.getRefreshableView();
			mSonWebView.setWebViewClient(new MyWebViewClient());
			mSonWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// Full progress hides the loader after the handler's one-second delay and ends
					// a pull-down refresh if one started this load.
					if (newProgress == 100) {
						mLoading.clearAnimation();
						mHandler.sendEmptyMessageDelayed(0, 1000);
						if (mPullToRefreshBase != null) {							  
							  mPullToRefreshBase.onRefreshComplete();
						}
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			WebSettings settings = mSonWebView.getSettings();  
			settings.setJavaScriptEnabled(true);  
			settings.setAppCacheEnabled(false); 
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// Exposes the activity's JS object to page scripts under the name BaituJs.
			mSonWebView.addJavascriptInterface(((BaseActivity)roomFragment.getActivity()).getJsObject(roomFragment.getActivity()), "BaituJs");
			
	        pop_window = new PopupWindow(view,  
	                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        // A background drawable lets outside taps and the back key dismiss the window. An
	        // outside dismiss leaves pop_window set, so the next show reuses this window and web
	        // view.
	        pop_window.setBackgroundDrawable(new BitmapDrawable());
	        pop_window.setOutsideTouchable(true);
	        pop_window.setFocusable(true);
	        
	        mWebView.setOnRefreshListener(new OnRefreshListener2<WebView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
					mSonWebView.reload();
					// Keeps the refresh view so onProgressChanged can call onRefreshComplete when
					// the reload reaches 100.
					mPullToRefreshBase = refreshView;
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				}
			});
			
			view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tears down only while the activity is alive; the web view is destroyed here,
					// which is why a nulled window forces a full rebuild.
					if (!roomFragment.getActivity().isFinishing()) {
						pop_window.dismiss();
						pop_window = null;
						networkError = null;
						mSonWebView.destroy();
					}
				}
			});
	        
		}
		
		// Skips showing when the window is already visible, so repeated ShowWebPage calls only
		// reload the url.
		if (!pop_window.isShowing() && !roomFragment.getActivity().isFinishing()) {
			pop_window.showAsDropDown(roomFragment.getActivity().findViewById(R.id.baituLive));
		}
		mLoading.setVisibility(View.VISIBLE);
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself; OtherUtils gets the
			// link and the activity url instead.
			OtherUtils.loadInViewOrBrowser(roomFragment.getActivity(), view, url, activity_url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mLoading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			mLoading.clearAnimation();
			mHandler.sendEmptyMessageDelayed(0, 1000);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with an empty document before the error view is shown over
			// it.
			mSonWebView.loadDataWithBaseURL(null,"" , "text/html", "utf-8", null);
			ShowNetWorkErrorPage();
		}
		
	}
	
	// Hides the loading indicator once a page has finished loading
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only case; both load-finish paths post it with a 1000 ms delay.
			switch (msg.what) {
			case 0:
				mLoading.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	public void ShowWebPage() {
	  show();
	  ((IndexActivity)roomFragment.getActivity()).getJsObject(roomFragment.getActivity()).setHandlerId(3);
	  String url = getUrl();
	  mSonWebView.loadUrl(url);
	}
	
	/** Sets the error page up in the window's view once, and only while the network is down. */
	private void initNetworkError(View view) {
		// The stub is inflated only when the network is down at that moment, so a popup first
		// built online gets its error view later through ShowNetWorkErrorPage.
		if (networkError == null && !NetworkUtils.isNetWorkAvailable(roomFragment.getActivity())) {
			networkError = (ViewStub) view.findViewById(R.id.network_error);
			networkError.inflate();
			netErrorReload = view.findViewById(R.id.network_error_reload);
			netErrorReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkError.setVisibility(View.GONE);
					// Retrying reuses the existing window if there is one and loads the page url
					// again.
					ShowWebPage();
				}
			});
		}
	}

	private void ShowNetWorkErrorPage() {
		// view is null before the first show, so until then only an already inflated stub can be
		// shown.
		if (view != null) {
			initNetworkError(view);
		}
		if (networkError != null) {
			networkError.setVisibility(View.VISIBLE);
		}
	}
	
	public void addParams(String key, String val) {
		params.put(key, val);
	}
	
	private String getUrl() {
		String url = activity_url;
		
		StringBuffer buffer = new StringBuffer();
		BaseActivity activity = (BaseActivity)roomFragment.getActivity();
		// Picks the separator so the fixed pairs extend any existing query: for activity_url
		// "a?x=1" the result starts "a?x=1&uid=", for "a" it starts "a?uid=".
		if (url.contains("?")) {
			buffer.append(url).append(String.format("&uid=%d&openid=%s&v=%d&rid=%d", activity.getUID(activity), 
					activity.getOpenID(activity), activity.versionCode, roomFragment.getRoomObject().m_rid));
		} else {
			buffer.append(url).append(String.format("?uid=%d&openid=%s&v=%d&rid=%d", activity.getUID(activity), 
					activity.getOpenID(activity), activity.versionCode, roomFragment.getRoomObject().m_rid));
		}
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
		 Map.Entry entry = (Map.Entry) iter.next();
		 // Pairs are appended as given, without encoding, in the map's iteration order.
		 buffer.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		
		return buffer.toString();
	}
	
	public void getPushActivityInfo() {
		
		// Without network only the error view is shown, which takes effect only once show has
		// built a popup view.
		if (!NetworkUtils.isNetWorkAvailable(roomFragment.getActivity())) {
			ShowNetWorkErrorPage();
		} else {
			// The %d takes the app version code.
			String url = ((BaseActivity) roomFragment.getActivity()).mInterfaceHost + "/?c=mobile&a=room_activity&v=%d";
			url = String.format(url, ((BaseActivity) roomFragment.getActivity()).versionCode);
	
			JsonObjectRequest request = new JsonObjectRequest(url, null, 
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								if (jsonObject.has("img")) {
									img_icon = jsonObject.getString("img");
								}
								
								if (jsonObject.has("url")) {
									activity_url = jsonObject.getString("url");
								}
								
								// The icon appears only when both fields are present, non-blank
								// and not the text "null"; otherwise it is hidden. Keys missing
								// from a response keep the values from an earlier one.
								if (!img_icon.trim().isEmpty() && !activity_url.trim().isEmpty() && 
									!img_icon.trim().equalsIgnoreCase("null") && !activity_url.trim().equalsIgnoreCase("null")) {
									room_activity_icon.setVisibility(View.VISIBLE);
									
									ImageLoader.getInstance().displayImage(img_icon, room_activity_icon);
									// Clicks go to the room object's listener rather than straight
									// to ShowWebPage.
									room_activity_icon.setOnClickListener(roomFragment.getRoomObject().OnRoomViewClicked());
								} else {
									room_activity_icon.setVisibility(View.GONE);
								}
								
							} catch (Exception e) {
								// Parsing or display exceptions are printed and otherwise ignored.
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
			// 5000 ms timeout with up to 3 retries; Volley adds the timeout times the multiplier
			// on each retry, so 5000 becomes 10000, then 20000.
			request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
			MyApplication.getInstance().addToRequestQueue(request, null);
			MyApplication.getInstance().getRequestQueue().start();
		}
	}
}

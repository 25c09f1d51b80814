/*
 * Shows the server's game list page in a pull-to-refresh WebView with a JavaScript bridge named
 * BaituJs, and opens a ranking popup or a game from it. gameRank and openGame only post messages
 * to a Handler. MyHandler then either clears old ranking data and calls showRank, or opens the
 * game URL in OpenUrlWebActivity. showRank builds the popup once, shows it and calls getRank,
 * whose Volley response fills the day or month list and the adapter. Before a game screen starts,
 * the room video of the index activity's room fragment is cleaned up; game_type and rank_type are
 * shared by the popup, the request and the handler.
 */
package com.valrorio.baitu.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.index.adapter.GameRankAdapter;
import com.valrorio.baitu.base.BaseWebView;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.GameRankListEntry;

public class GameListActivity extends BaseActivity {
	
	/**
	 * What codes understood by MyHandler.
	 */
	private static final int MESSAGE_WHAT_SHOW_RANK = 0;
	private static final int MESSAGE_WHAT_OPEN_GAME = 1;
	
	private TextView title_txt;
	private LinearLayout back_linear;
	private ImageView mLoading;
	private WebView mWebView;
	private PullToRefreshBase<WebView> mPullToRefreshBase;

	private PopupWindow popupWindow = null;
	private TextView rankTitle = null;
	private ListView rankListView = null;
	private View buttonBack = null;
	private View buttonEnter = null;
	private RadioButton  radioButtonDay = null;
	private RadioButton  radioButtonMonth = null;
	/**
	 * Game codes, also sent as the game parameter of the ranking request.
	 */
	private final int _GAME_TYPE_FRUIT_ = 1;	//水果机游戏
	private final int _GAME_TYPE_CAR_ = 2;	//飞车游戏
	private int game_type = 1;
	/**
	 * Ranking period: 1 for day, 2 for month. It is sent as the type parameter and picks which
	 * cached list the adapter shows.
	 */
	private int rank_type = 1;
	/**
	 * Last fetched day and month rankings; each is null until its first response arrives.
	 */
	private GameRankListEntry dayRankList = null;
	private GameRankListEntry monthRankList = null;
	private GameRankAdapter rankAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_1);
		mLoading = (ImageView)this.findViewById(R.id.loading);

		// The spinner animation is started from a pre-draw listener. The drawable is cast to
		// AnimationDrawable, so the loading image in the layout must hold one.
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

		title_txt = (TextView) this.findViewById(R.id.title);
		back_linear = (LinearLayout) this.findViewById(R.id.leftButton);
		back_linear.setOnClickListener(this);
		
		title_txt.setText("游戏");
		baseWebView = new BaseWebView(this);
		baseWebView.mWebView = (PullToRefreshWebView) findViewById(R.id.web_view);

		baseWebView.mLoading = mLoading;

		mWebView = baseWebView.mWebView.getRefreshableView();
		mWebView.setWebViewClient(baseWebView.getWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// At 100 percent the spinner is hidden. If a pull-down started this load, its
				// indicator is also stopped; mPullToRefreshBase stays null until the first
				// pull-down.
				if (progress == 100) {
					mLoading.clearAnimation();
					mLoading.setVisibility(View.GONE);
					if (mPullToRefreshBase != null) {
						mPullToRefreshBase.onRefreshComplete();
					}
				}
				super.onProgressChanged(view, progress);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		baseWebView.mWebView.setScrollBarStyle(0);

		// 设置webview的js回调接口名称为BaituJs
		mWebView.addJavascriptInterface(getJsObject(this), "BaituJs");
		// Pull-down reloads the page and remembers the refreshing view so onProgressChanged can
		// end the refresh.
		baseWebView.mWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						mWebView.reload();
						mPullToRefreshBase = refreshView;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {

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
		// Loads the page again on every resume, including right after onCreate.
		ShowWebPage();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.radioButton_rank_day:
			rank_type = 1;
			showRank();
			break;
		case R.id.radioButton_rank_month:
			rank_type = 2;
			showRank();
			break;
		case R.id.textView_Back:
			// Dismissing also drops the popup reference, so the next showRank inflates a fresh
			// layout.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		case R.id.textView_Enter:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			if (game_type == _GAME_TYPE_FRUIT_) {
					// First, the room video is cleaned up if the index activity holds a
					// roomFragment with a room object. Then GameActivity starts with "fruit" or
					// "car" according to game_type.
					IndexActivity indexActivity = MyApplication.getInstance().getIndex_activty();		
					RoomFragment roomFragment = (RoomFragment) indexActivity
					.getSupportFragmentManager().findFragmentByTag(
							"roomFragment");
					if (roomFragment != null && roomFragment.getRoomObject() != null)
						roomFragment.getRoomObject().room_video.doCleanUp();	
					Intent intent = new Intent(this, GameActivity.class);
					intent.putExtra("game_type","fruit");
					startActivity(intent);	
			} else if (game_type == _GAME_TYPE_CAR_) {
				
					IndexActivity indexActivity = MyApplication.getInstance().getIndex_activty();		
					RoomFragment roomFragment = (RoomFragment) indexActivity
					.getSupportFragmentManager().findFragmentByTag(
							"roomFragment");
					if (roomFragment != null && roomFragment.getRoomObject() != null)
						roomFragment.getRoomObject().room_video.doCleanUp();
					Intent intent = new Intent(this, GameActivity.class);
					intent.putExtra("game_type","car");
					startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void ShowWebPage() {
		String url = mInterfaceHost + "/?c=mobile_web&a=game_list&uid=%s&openid=%s&v=%d";
		url = String.format(url, getUID(GameListActivity.this),
				getOpenID(GameListActivity.this), versionCode);
		// The spinner stays visible until onProgressChanged reports 100 percent.
		mLoading.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	public void OpenUrlActivity(String url, String title) {
		baseWebView.OpenUrlActivity(url, title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the ranking popup and consumes the key; normal back handling runs
			// only when no popup is showing.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void showRank() {
		
		// On first use, the popup layout is inflated and both radio buttons and both text buttons
		// get this activity as click listener. The adapter is kept across popups, and the list is
		// filled only later by getRank's response.
		if(popupWindow == null) {
			
			View popview = mInflater.inflate(R.layout.game_rank_layout, null);
			radioButtonDay = (RadioButton)popview.findViewById(R.id.radioButton_rank_day);
			radioButtonMonth = (RadioButton)popview.findViewById(R.id.radioButton_rank_month);
			buttonBack = popview.findViewById(R.id.textView_Back);
			buttonEnter = popview.findViewById(R.id.textView_Enter);
			buttonBack.setOnClickListener(this);
			buttonEnter.setOnClickListener(this);
			radioButtonDay.setOnClickListener(this);
			radioButtonMonth.setOnClickListener(this);
			rankListView = (ListView)popview.findViewById(R.id.listview_rank);
			rankTitle = (TextView)popview.findViewById(R.id.rank_title);
			if(rankAdapter == null)
				rankAdapter = new GameRankAdapter(this);
			rankListView.setAdapter(rankAdapter);
			popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		else {
			// When the popup already exists, the adapter at once shows the cached list for the
			// selected period, which may be empty or old until the new response arrives.
			if(rank_type == 1)
				rankAdapter.setdata(dayRankList);
			else
				rankAdapter.setdata(monthRankList);
			rankAdapter.notifyDataSetChanged();
		}

		// Shows the popup centred over the window unless it is already up or the activity is
		// finishing.
		if (!popupWindow.isShowing()  && !this.isFinishing())
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
					0, 0);
		if(_GAME_TYPE_FRUIT_ == game_type)
			rankTitle.setText(R.string.rank_title_fruit);
		else if(_GAME_TYPE_CAR_ == game_type)
			rankTitle.setText(R.string.rank_title_car);
		
		// Each call fetches the ranking again, even when a cached list exists.
		getRank();
	}
	
	
	/**
	 * Selects the game and resets to the day ranking, then hands the popup work to the handler
	 * instead of doing it on the caller's thread. A name other than fruit or car leaves game_type
	 * unchanged.
	 */
	public void gameRank(String gameRank) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_WHAT_SHOW_RANK;
		rank_type = 1;
		if(gameRank.equalsIgnoreCase("fruit"))
			game_type = _GAME_TYPE_FRUIT_;
		else if(gameRank.equalsIgnoreCase("car"))
			game_type = _GAME_TYPE_CAR_;	
		handler.sendMessage(msg);	
	}
	
	/**
	 * Posts the URL, with the orientation in arg1, to the handler, which opens OpenUrlWebActivity
	 * with them.
	 */
	public void openGame(String url, int orientation) {
		Log.e("openGame", url);
		Message msg = Message.obtain();
		msg.what = MESSAGE_WHAT_OPEN_GAME;
		msg.arg1 = orientation;
		msg.obj = url;
		handler.sendMessage(msg);
	}
	
	private void getRank() {
		String url = null;
		url = mInterfaceHost + "/?c=mobile&a=game_rank&game=%d&v=%d&type=%d";
	    url  = String.format(url, game_type, versionCode, rank_type);
	    // The period is captured now because the user may switch between day and month before the
	    // response arrives.
	    final int requestType = rank_type;

	    GsonRequest<GameRankListEntry> rankList = new GsonRequest<GameRankListEntry>(url, GameRankListEntry.class,new Response.Listener<GameRankListEntry>(){
	    	
	    	
			@Override
			public void onResponse(GameRankListEntry gameRankListEntry) {
				// The result is filed by the rank_type it was requested for, and shown only if that type is still selected.
				if(requestType == 1) {
					dayRankList = gameRankListEntry;
					if(rank_type == requestType)
						rankAdapter.setdata(dayRankList);
				}
				else {
					monthRankList = gameRankListEntry;
					if(rank_type == requestType)
						rankAdapter.setdata(monthRankList);
				}
				rankAdapter.notifyDataSetChanged();
			}}, new Response.ErrorListener() {
	        	@Override
	            public void onErrorResponse(VolleyError volleyError) {
	        		volleyError.printStackTrace();
	        	}
	        });
	    MyApplication.getInstance().addToRequestQueue(rankList,"rankList");
	    MyApplication.getInstance().getRequestQueue().start();
		
	}
	
	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * main thread; this is how the bridge methods reach the UI.
	 */
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MESSAGE_WHAT_SHOW_RANK:
					// Old rows are cleared before showing, so a popup for one game doesn't display
					// the other game's cached ranking while the new one loads.
					if(dayRankList != null && dayRankList.getRankList() != null)
						dayRankList.getRankList().clear();
					if(monthRankList != null && monthRankList.getRankList() != null)
						monthRankList.getRankList().clear();
					showRank();
					break;
				case MESSAGE_WHAT_OPEN_GAME:
					String url = (String)msg.obj;
					// A null URL is ignored. Otherwise the room video is cleaned up before
					// OpenUrlWebActivity opens the link with the orientation taken from arg1.
					if(url != null) {
						IndexActivity indexActivity = MyApplication.getInstance().getIndex_activty();
						RoomFragment roomFragment = (RoomFragment) indexActivity
								.getSupportFragmentManager().findFragmentByTag(
								"roomFragment");
						if (roomFragment != null && roomFragment.getRoomObject() != null) {
							roomFragment.getRoomObject().room_video.doCleanUp();

						}
						Intent intent = new Intent(GameListActivity.this, OpenUrlWebActivity.class);
						intent.putExtra("link", url);
						intent.putExtra("orientation", msg.arg1);
						startActivity(intent);
					}
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	private MyHandler handler = new MyHandler();
	
}

/*
 * Runs a landscape betting-game screen for a "car" or a fruit variant, chosen by the launching
 * intent, and talks to a game server through length-prefixed JSON strings written with writeUTF
 * and read with readUTF. onCreate builds the helpers (handler, Game, GameChat, GameMusic,
 * adapters, keepalive). The first window-focus event calls showLoadingWindow, whose HTTP reply
 * supplies gameUin, and a valid uin triggers gameConnect. gameConnect's background thread logs in,
 * sends the opening queries, then loops on server messages. Each message becomes a GameHandler
 * message, a direct call on Game or GameChat, or a field update (game_userinfo,
 * awardHistoryListArr, award_list, gameRoundNum, prizeName) that UI methods read later. Popups for
 * loading, connection error, money exchange and awards are built on first use and reused, and
 * money exchange runs through web endpoints that need game_userinfo from the socket.
 */
package com.valrorio.baitu.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.game.Game;
import com.valrorio.baitu.activity.game.GameAwardListAdapter;
import com.valrorio.baitu.activity.game.GameChat;
import com.valrorio.baitu.activity.game.GameHandler;
import com.valrorio.baitu.activity.game.GameHistoryAdapter;
import com.valrorio.baitu.activity.game.GameKeepalive;
import com.valrorio.baitu.activity.game.GameMusic;
import com.valrorio.baitu.activity.game.GameUserlistAdapter;
import com.valrorio.baitu.customview.HorizontalListView;
import com.valrorio.baitu.entrys.GameBossUserinfoEntry;
import com.valrorio.baitu.entrys.GameUserinfoEntry;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click and touch listener for its own views. mInflater, imm, toast, mImageLoader,
 * getUID, versionCode, channelName and the host fields are not declared here, so they come from
 * BaseActivity.
 */
public class GameActivity extends BaseActivity {
	/**
	 * Carries results from the socket and HTTP threads to the UI thread. It is created in
	 * onCreate, before gameConnect can start the thread that posts to it.
	 */
	public GameHandler myhandler = null;
	
	public GameMusic game_music = null;
	public GameChat game_chat = null;
	public Game game = null;
	/**
	 * Holds the current game connection. Each gameConnect replaces it, and the read loop compares
	 * it by reference to notice that it has been replaced.
	 */
	public Socket socket = null;
	/**
	 * Set from command 201. Handlers for 208, 402 and 405/406 write money fields into it directly,
	 * and the exchange window will not open until it and its usernum are present.
	 */
	public GameUserinfoEntry game_userinfo = null;
	public GameHistoryAdapter awardHistoryAdapter = null;
	public GameUserlistAdapter user_list_adapter = null;		// userlist数据
	public ArrayList<GameUserinfoEntry> userlistArr = new ArrayList<GameUserinfoEntry>();
	/**
	 * Replaced by a new map on each 211 message. Keys are positions in the server's history array,
	 * and it holds at most 30 values.
	 */
	public SparseArray<Integer> awardHistoryListArr = new SparseArray<Integer>();
	public PopupWindow money_exchange_window = null;
	/**
	 * Set by showMoneyExchangeWindow: 1 while the popup is labelled for moving money in, 2 for
	 * moving money out.
	 */
	public int exchangeWindowType = 0;
	/**
	 * 0 means no uin yet. It is parsed from the get_userinfo reply and then sent with every socket
	 * command.
	 */
	public int gameUin = 0;
	public GameKeepalive keepalive = null;
	private PopupWindow connectErrorWindow = null;
	private ImageView music_power_img = null;
	public ImageView right_game_selected = null;
	/**
	 * True until showLoadingWindow runs. onWindowFocusChanged starts loading only while it is
	 * true, and onNewIntent sets it back so the next focus change loads again.
	 */
	private boolean firstIn = true;
	/**
	 * Taken from roundnum in message 403, and read by showAwardListWindow for showTvMsg.
	 */
	public int gameRoundNum = 0;
	/**
	 * Taken from roundresult in message 402, and passed to showTvMsg with the round number.
	 */
	public int prizeName = 0;
	private PopupWindow loadingWindow = null;
	/**
	 * Counts failed uin fetches in one retry chain. The third failure shows the connection error
	 * window instead of retrying.
	 */
	private int getUinRetry = 0;
	private ListView userlist = null;
	private GameAwardListAdapter awardListViewAdapter = null;
	private PopupWindow award_list_window = null;
	/**
	 * Rebuilt and sorted by message 403 on the socket thread, then read by showAwardListWindow.
	 */
	public ArrayList<HashMap<String, String>> award_list = null;
	/**
	 * Read with game_type.equals in every branch, so the intent must supply it. Any value other
	 * than "car" selects the fruit hosts and drawables.
	 */
	public String game_type;								// 当前游戏是水果or赛车
	private HorizontalListView awardHistoryListView = null;

	/**
	 * Time of the back press that showed the exit toast. A second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, which is why these calls run
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
               WindowManager.LayoutParams.FLAG_FULLSCREEN); //宽度全屏
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity);
		
		this.game_type = getIntent().getStringExtra("game_type");
		
		// Landscape is forced here and again in onConfigurationChanged.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// Each server endpoint is read from default shared preferences and falls back to a
		// built-in default. Ports stay as strings until gameConnect parses them.
		mFruitgameSocketHost = PreferenceManager.getDefaultSharedPreferences(this).getString("_FRUIT_GAME_SOCKET_HOST_", "fruitgame.example");
		mFruitgameSocketPort = PreferenceManager.getDefaultSharedPreferences(this).getString("_FRUIT_GAME_SOCKET_PORT_", String.valueOf(7711));
		mFruitgameWebHost = PreferenceManager.getDefaultSharedPreferences(this).getString("_FRUIT_GAME_WEB_HOST_", "http://fruitgameweb.example");
		mCargameSocketHost = PreferenceManager.getDefaultSharedPreferences(this).getString("_CAR_GAME_SOCKET_HOST_", "cargame.example");
		mCargameSocketPort = PreferenceManager.getDefaultSharedPreferences(this).getString("_CAR_GAME_SOCKET_PORT_", String.valueOf(7712));
		mCargameWebHost = PreferenceManager.getDefaultSharedPreferences(this).getString("_CAR_GAME_WEB_HOST_", "http://cargameweb.example");
		
		
		findViewById(R.id.baitu_game).setKeepScreenOn(true);
		// The helpers are created before any listener is attached, because the click and touch
		// handlers call into game, game_chat and game_music.
		myhandler=new GameHandler(this);
		game = new Game(this);
		game_chat = new GameChat(this);
		game_music = new GameMusic(this);
		user_list_adapter = new GameUserlistAdapter(this);
		this.userlist = (ListView) findViewById(R.id.userlist);
		userlist.setAdapter(user_list_adapter);
		
		awardHistoryAdapter = new GameHistoryAdapter(this);
	    awardHistoryListView = (HorizontalListView)findViewById(R.id.historyList);
	    awardHistoryListView.setAdapter(awardHistoryAdapter);
		
	    this.music_power_img = (ImageView) findViewById(R.id.music_power_img);
	    this.right_game_selected = (ImageView) findViewById(R.id.right_game_selected);
	    
		// All of these route to onClick, which switches on the view id.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.money_in).setOnClickListener(this);
		findViewById(R.id.money_out).setOnClickListener(this);
		findViewById(R.id.music_power).setOnClickListener(this);
		findViewById(R.id.game_samedo).setOnClickListener(this);
		
		findViewById(R.id.money_1w).setOnClickListener(this);
		findViewById(R.id.money_5w).setOnClickListener(this);
		findViewById(R.id.money_10w).setOnClickListener(this);
		findViewById(R.id.money_50w).setOnClickListener(this);
		findViewById(R.id.money_100w).setOnClickListener(this);
		
		findViewById(R.id.chat_face).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		
		findViewById(R.id.history_left_linearlayout).setOnClickListener(this);
	    findViewById(R.id.history_right_linearlayout).setOnClickListener(this);
		
		// The eight bet areas use touch rather than click so that press and release can drive
		// startAutoDo and stopAutoDo for indexes 0 to 7.
		findViewById(R.id.dogame0).setOnTouchListener(this);
		findViewById(R.id.dogame1).setOnTouchListener(this);
		findViewById(R.id.dogame2).setOnTouchListener(this);
		findViewById(R.id.dogame3).setOnTouchListener(this);
		findViewById(R.id.dogame4).setOnTouchListener(this);
		findViewById(R.id.dogame5).setOnTouchListener(this);
		findViewById(R.id.dogame6).setOnTouchListener(this);
		findViewById(R.id.dogame7).setOnTouchListener(this);
		
		// Runs asynchronously and only sets the header avatar image.
		showAvatar();
		
		setGameStyle();
		
		this.awardListViewAdapter = new GameAwardListAdapter(this);
		// keepalive must exist before gameConnect calls keepalive.init(). gameConnect only runs
		// after the first focus change, so creating it last is enough.
		keepalive = new GameKeepalive(this);
	}
	
	// 设置不同游戏道具
	private void setGameStyle() {
		// Swaps the background and logo drawables. Called from onCreate and again from onNewIntent
		// when the game type changes.
		if(game_type.equals("car")){
			((ImageView)findViewById(R.id.game_bg)).setBackgroundDrawable(getResources().getDrawable(R.drawable.kuche_zhuanpan_bg));
			((ImageView)findViewById(R.id.top_img)).setImageResource(R.drawable.kuche_logo);
		} else {
			((ImageView)findViewById(R.id.game_bg)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shuiguo_zhuanpan_bg));
			((ImageView)findViewById(R.id.top_img)).setImageResource(R.drawable.shuiguo_logo);
		}
	}

	@Override
	public void onClick(View v){
		// The chip buttons pass 1, 5, 10, 50 and 100 to doGameSelectMoney. The
		// exchange_win_money_select ids live in the exchange popup, which registers this activity
		// as their listener, and they pass positions 1 to 5 to selectExchangeMoney.
		switch(v.getId())
		{
		case R.id.back:
			gameExit();
			break;
		case R.id.chat_send:
			this.game_chat.send();
			break;
		case R.id.music_power:
			// The icon is picked from musicIsClose() before closeMusic() runs, so it is chosen
			// from the state read before that call.
			this.music_power_img.setImageResource(this.game_music.musicIsClose() ? R.drawable.shuiguo_vol_on : R.drawable.shuiguo_vol_off);
			this.game_music.closeMusic();
			break;
		case R.id.chat_face:// 表情picker
			// Hides the soft keyboard of the chat field before the face picker opens over it.
			imm.hideSoftInputFromWindow(this.game_chat.chat_edit_txt.getWindowToken(), 0);
			this.game_chat.showFaceWindow();
			break;
		case R.id.history_left_linearlayout://查看左边
			this.awardHistoryListView.setSelection(0);
			break;
		case R.id.history_right_linearlayout://查看右边
			this.awardHistoryListView.setSelection(this.awardHistoryListView.getBottom());
			break;
		case R.id.game_samedo://押上次分数
			game.preDoGame();
			break;
		case R.id.money_in://充值
			showMoneyExchangeWindow(1);
			break;
		case R.id.money_out://提现
			showMoneyExchangeWindow(2);
			break;
		case R.id.money_1w:
			game.doGameSelectMoney(1);
			break;
		case R.id.money_5w:
			game.doGameSelectMoney(5);
			break;
		case R.id.money_10w:
			game.doGameSelectMoney(10);
			break;
		case R.id.money_50w:
			game.doGameSelectMoney(50);
			break;
		case R.id.money_100w:
			game.doGameSelectMoney(100);
			break;
		case R.id.exchange_win_money_select1:
			game.selectExchangeMoney(1);
			break;
		case R.id.exchange_win_money_select2:
			game.selectExchangeMoney(2);
			break;
		case R.id.exchange_win_money_select3:
			game.selectExchangeMoney(3);
			break;
		case R.id.exchange_win_money_select4:
			game.selectExchangeMoney(4);
			break;
		case R.id.exchange_win_money_select5:
			game.selectExchangeMoney(5);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:// 按下的效果
            	 switch (v.getId()){
             	case R.id.dogame0: 
             		this.game.startAutoDo(0); 
             		break; 
             	case R.id.dogame1: 
             		this.game.startAutoDo(1);
             		break; 
             	case R.id.dogame2: 
             		this.game.startAutoDo(2);
             		break; 
             	case R.id.dogame3: 
             		this.game.startAutoDo(3);
             		break; 
             	case R.id.dogame4: 
             		this.game.startAutoDo(4);
             		break; 
             	case R.id.dogame5: 
             		this.game.startAutoDo(5);
             		break; 
             	case R.id.dogame6: 
             		this.game.startAutoDo(6);
             		break; 
              	case R.id.dogame7: 
             		this.game.startAutoDo(7);
             		break; 
            	 }
            	 break;
             case MotionEvent.ACTION_UP:// 松开的效果
            	 switch (v.getId()){
 	            	case R.id.dogame0: 
 	            		this.game.stopAutoDo(0); 
 	            		break; 
 	            	case R.id.dogame1: 
 	            		this.game.stopAutoDo(1); 
 	            		break; 
 	            	case R.id.dogame2: 
 	            		this.game.stopAutoDo(2); 
 	            		break; 
 	            	case R.id.dogame3: 
 	            		this.game.stopAutoDo(3); 
 	            		break;
 	            	case R.id.dogame4: 
 	            		this.game.stopAutoDo(4); 
 	            		break; 
 	    	     	case R.id.dogame5: 
 	    	     		this.game.stopAutoDo(5); 
 	    	     		break; 
 	    	     	case R.id.dogame6: 
 	    	     		this.game.stopAutoDo(6); 
 	    	     		break; 
             	 	case R.id.dogame7: 
	            		this.game.stopAutoDo(7); 
	            		break; 
	            	}
            	 break;
             default:
                 break;
         }
		
		return true;
	}
	
	/**
	 * Shows the full-screen loading popup and asks the web host for the game uin. Passing false
	 * resets getUinRetry; passing true continues the count. Example: three bad replies in a row
	 * give counts 1 and 2, which call this again with true, and count 3 hides loading and shows
	 * the error window.
	 */
	private void showLoadingWindow(boolean isAutoRetry) {
		// Cleared here so that later focus changes do not start another fetch.
		this.firstIn = false;
		
		if(!isAutoRetry){
			this.getUinRetry = 0;
		}
		if (loadingWindow == null) {
			View view = mInflater.inflate(R.layout.game_loading_window, null);
			loadingWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			loadingWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// Skipped while the activity is finishing, because attaching a popup to a closing window
		// fails.
		if (!loadingWindow.isShowing() && !this.isFinishing()) {
			loadingWindow.showAtLocation((View) findViewById(R.id.right_game),
					Gravity.CENTER, 0, 0);
		}
		
		// The fruit host is used for any game_type other than "car".
		String url = (this.game_type.equals("car") ? mCargameWebHost : mFruitgameWebHost) + "/api/get_userinfo";
		
		long timeStamp = OtherUtils.getTimeStamp();
		int uid = getUID(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + uid);
		// Both uid and uin carry the same local uid.
		params.put("uin", "" + uid);
		// The token is an MD5 digest of the client id, uid and timestamp joined by '&' with a
		// secret suffix. The timestamp is sent as well.
		params.put("token", OtherUtils.md5_code("CLIENT_ID&" + uid + "&" + timeStamp + "&CLIENT_SECRET"));
		params.put("is_mobile", "1");
		params.put("client_id", "CLIENT_ID");
		params.put("timestamp", String.valueOf(timeStamp));
		params.put("v", "" + versionCode);
		params.put("channel", channelName);
		
		final HttpTask httpTask = new HttpTask(this, url, params, false, true){
			@Override
			protected boolean isShowProgressDialog(){
				return false;
			}
		};
		// The first Runnable handles a reply; the second handles a failed request and only
		// advances the retry chain.
		httpTask.execute(new Runnable(){
			@Override
			public void run(){
				try {
					// Non-numeric text becomes 0, and so does a null result, since
					// Integer.parseInt(null) throws NumberFormatException.
					gameUin = Integer.parseInt(httpTask.result);
				} catch (NumberFormatException e) {
					gameUin = 0;
				}
				// A positive uin connects and hides the loading popup. Zero or a negative value
				// counts as a failed attempt.
				if (gameUin > 0) {
					gameConnect();
					hideLoadingWindow();
				} else {
					getUinRetry ++;
					if (getUinRetry < 3) {
						showLoadingWindow(true);
					} else {
						hideLoadingWindow();
						showConnectErrorWindow();
					}
				}
			}
		},  new Runnable(){
			@Override
			public void run(){
				getUinRetry ++;
				if (getUinRetry < 3) {
					showLoadingWindow(true);
				} else {
					hideLoadingWindow();
					showConnectErrorWindow();
				}
			}
		});
	}
	
	/**
	 * The socket thread asks for this through myhandler with _WHAT_SHOW_CONNECT_ERROR_WINDOW. The
	 * popup is built once, and its retry button hides it and starts a fresh uin fetch with the
	 * count reset.
	 */
	public void showConnectErrorWindow(){
		if (connectErrorWindow == null) {
			View view = mInflater.inflate(R.layout.game_connect_error_window,
					null);
			connectErrorWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			connectErrorWindow.setBackgroundDrawable(new BitmapDrawable());
			
			view.findViewById(R.id.game_connect_retry_botton).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					hideConnectErrorWindow();
					showLoadingWindow(false);
				}
			});
		}
		
		if (!connectErrorWindow.isShowing() && !this.isFinishing()) {
			connectErrorWindow.showAtLocation((View) findViewById(R.id.right_game),
					Gravity.CENTER, 0, 0);
		}
	}

	private void hideLoadingWindow(){
		if (loadingWindow != null && loadingWindow.isShowing()) {
			loadingWindow.dismiss();
		}
	}
	
	private void hideConnectErrorWindow(){
		if (connectErrorWindow != null && connectErrorWindow.isShowing()) {
			connectErrorWindow.dismiss();
		}
	}
	
	private void showAvatar(){
		// Uses the general interface host, not the game web hosts. The token is an MD5 digest of
		// the uid, the method name and a salt.
		String url = mInterfaceHost + "/?c=mobile&a=get_userinfo";
		int uid = getUID(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("token", OtherUtils.md5_code(uid + "get_userinfo" + "API_SALT"));
		params.put("v", versionCode);
		params.put("channel", channelName);
		
		final HttpTask httpTask = new HttpTask(this, url, params){
			@Override
			protected boolean isShowProgressDialog(){
				return false;
			}
		};
		
		// Only a reply that parses as JSON and has an avatar key changes the image. No failure
		// callback is given.
		httpTask.execute(new Runnable(){
			@Override
			public void run(){
				try {
					JSONObject userinfo = new JSONObject(httpTask.result);
					if (userinfo != null && userinfo.has("avatar")) {
						mImageLoader.DisplayImage(userinfo.getString("avatar"), (ImageView)findViewById(R.id.userinfo_avatar), null, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},  null);
	}
	
	/**
	 * Sends the disconnect command and closes the socket on a worker thread, then stops the music
	 * and all eight bet indexes and finishes. The thread is not joined, so finish() can run before
	 * the socket is closed.
	 */
	private void gameExit(){
		// Socket writes may not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameDisconnect();
				try {
					if(socket!=null&&socket.isConnected()){
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		game_music.stopAll();
		System.gc();
		
		// Stopping every index ends any auto-betting started by a press whose ACTION_UP has not
		// arrived.
		this.game.stopAutoDo(0);
		this.game.stopAutoDo(1);
		this.game.stopAutoDo(2);
		this.game.stopAutoDo(3);
		this.game.stopAutoDo(4);
		this.game.stopAutoDo(5);
		this.game.stopAutoDo(6);
		this.game.stopAutoDo(7);
		
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);
        // Requests landscape again whenever the configuration reports any other orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				DialogUtils.showCustomToastNoImg(toast, this, R.id.toast_show_text, "再按一次退出游戏", false);
				exitTime = System.currentTimeMillis();
				return true;
			}
			gameExit();
	    }

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy(){
		if (loadingWindow != null && loadingWindow.isShowing()) {
			loadingWindow.dismiss();
		}
		if (connectErrorWindow != null && connectErrorWindow.isShowing()) {
			connectErrorWindow.dismiss();
		}
		if(money_exchange_window != null && money_exchange_window.isShowing()){
			money_exchange_window.dismiss();
		}
		if(award_list_window != null && award_list_window.isShowing()){
			award_list_window.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent){
		this.firstIn = true;
		
		this.game_type = intent.getStringExtra("game_type");
		setGameStyle();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		int margin_top = 0;
		int margin_left = 0;
		View right_game = findViewById(R.id.right_game);
		
		int right_game_h = right_game.getHeight();
        margin_top = (int)(right_game_h * 0.13);
        findViewById(R.id.game_start_time_linearlayout).setPadding(0, margin_top, 0, 0);
        
        int right_game_w = right_game.getWidth();
        margin_left = (int)(right_game_w * 0.1363);
        margin_top = (int)(right_game_h * 0.1971);
        findViewById(R.id.game_money_show).setPadding(margin_left, margin_top, margin_left, margin_top);
        
        // Loading starts only on the first focus event after creation or after a new intent.
        if(firstIn) showLoadingWindow(false);
	}
	
	/**
	 * Writes command 102 with uin, sid 0, token and timestamp over the current socket, and does
	 * nothing when no socket is connected. Both callers, gameExit and gameConnect, run it on
	 * worker threads.
	 */
	private void gameDisconnect(){
		if(this.socket!=null&&this.socket.isConnected()){
        	try {
        		long timeStamp = OtherUtils.getTimeStamp();
				JSONObject cmd = new JSONObject();
				cmd.put("cmd", 102);
				cmd.put("uin", this.gameUin);
				cmd.put("sid", 0);
				// The socket token is an MD5 digest of the game client id, the secret, the uin and
				// the timestamp joined with no separator. Command 101 uses the same form.
				cmd.put("token", OtherUtils.md5_code("GAME_CLIENT_ID" + "GAME_SECRET" + String.valueOf(this.gameUin) + String.valueOf(timeStamp)));
				cmd.put("timestamp", String.valueOf(timeStamp));
				// writeUTF sends a two-byte length prefix and modified UTF-8, so the server must
				// read the same framing. Text over 65535 encoded bytes throws
				// UTFDataFormatException, which is an IOException and is only logged here.
				DataOutputStream ou = new DataOutputStream(this.socket.getOutputStream());
				ou.writeUTF(cmd.toString());
				ou.flush();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts a thread that sends 102 on any previous connection and closes it, then opens a socket
	 * to the host and port for game_type. It sends login and the opening queries, then reads
	 * messages until this socket is replaced or closed or keepalive reports that the server
	 * closed.
	 */
	public void gameConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject cmd;
				// The connection this thread reads; a later connect gets its own thread.
				Socket ownSocket = null;
				try {
					// The old socket gets its disconnect command before it is closed, in that
					// order.
					gameDisconnect();
					if (socket != null) {
						socket.close();
					}
					
					String gameHost = game_type.equals("car") ? mCargameSocketHost : mFruitgameSocketHost;
					// Port strings from preferences are parsed here, on the worker thread.
					int gamePort = Integer.parseInt(game_type.equals("car") ? mCargameSocketPort : mFruitgameSocketPort);
					
					// Assigning both lets the read loop below detect, by reference, a newer
					// connection made by a later call.
					socket = ownSocket = new Socket(gameHost,gamePort);
					// keepalive is initialised for each new socket before any command is written.
					keepalive.init();
					DataOutputStream ou = new DataOutputStream(socket.getOutputStream());
					long timeStamp = OtherUtils.getTimeStamp();
					cmd = new JSONObject();
					cmd.put("cmd", 101);
					cmd.put("uin", GameActivity.this.gameUin);
					cmd.put("sid", 0);
					cmd.put("token", OtherUtils.md5_code("GAME_CLIENT_ID" + "GAME_SECRET" + String.valueOf(GameActivity.this.gameUin) + String.valueOf(timeStamp)));
					cmd.put("timestamp", String.valueOf(timeStamp));
					
					// The Socket(host, port) constructor returns only after connecting, so this
					// check holds unless the socket was closed in between.
					if (socket.isConnected()) {
						ou.writeUTF(cmd.toString());
						ou.flush();
						
						// The same JSONObject is reused. Each put overwrites cmd and sid, while
						// uin, token and timestamp carry over from the login command.
						cmd.put("cmd", 103);	//获取用户列表
						cmd.put("sid", System.currentTimeMillis());
						ou.writeUTF(cmd.toString());
						ou.flush();
						
						cmd.put("cmd", 104);	//获取获取庄家
						cmd.put("sid", timeStamp);
						ou.writeUTF(cmd.toString());
						ou.flush();
						
						cmd.put("cmd", 105);	//用户获取游戏信息(大概是订阅信息)
						cmd.put("sid", timeStamp);
						ou.writeUTF(cmd.toString());
						ou.flush();
						
						cmd.put("cmd", 110);	// 获取用户投注信息
						cmd.put("sid", timeStamp);
						ou.writeUTF(cmd.toString());
						ou.flush();
						
						cmd.put("cmd", 111);	// 获取历史记录
						cmd.put("sid", System.currentTimeMillis());
						ou.writeUTF(cmd.toString());
						ou.flush();
					}
				} catch (JSONException e) {
					// ConnectException and SocketTimeoutException are IOException subclasses, so
					// they have to be caught before IOException. They post the error window; other
					// failures are only logged. In every failure case the loop below ends at once,
					// because socket is then null, a different object or closed.
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (ConnectException e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Rechecked before each message. socket == ownSocket ends this loop as soon as
				// another gameConnect assigns its own socket.
				while(socket == ownSocket && socket != null && socket.isConnected() && !socket.isInputShutdown() && !socket.isClosed() && !keepalive.isServerClose()){
					// Blocks until one whole message arrives. A null return (an IO error) skips
					// the body, and the loop condition decides whether to keep going.
					String content = readInputStream();
					if (content != null) {
						try {
							// A fresh stream wrapper and reply object are built for each message.
							// Only the 402 and 407 branches write anything back.
							DataOutputStream ou = new DataOutputStream(socket.getOutputStream());
							cmd = new JSONObject();

							JSONObject data = new JSONObject(content);
							
							// Messages without cmd, or with a cmd not listed below, are ignored.
							if (data != null && data.has("cmd")) {
								switch (data.getInt("cmd"))
								{
								case 201:
									//自己的用户信息
									game_userinfo = GameUserinfoEntry.getUserinfo(data);
									// The field is assigned whatever getUserinfo returns. The UI
									// is told only when that value is non-null.
									if (game_userinfo != null) {
										Message msg = new Message();
										msg.obj = game_userinfo;
										msg.what = GameHandler._WHAT_REFRESH_USERINFO;
										myhandler.sendMessage(msg);
									}
									break;
								// A missing or empty userlist leaves the displayed list untouched.
								// Otherwise the whole list is rebuilt on this thread and handed to
								// the UI in a single message.
								case 204:
									//用户链表
									if(data.has("userlist") && data.getJSONArray("userlist") != null && data.getJSONArray("userlist").length() > 0){
										JSONArray userlistJsonArr = data.getJSONArray("userlist");
										ArrayList<GameUserinfoEntry> userlistArrTmp = new ArrayList<GameUserinfoEntry>();
										for(int i = 0; i < userlistJsonArr.length(); i ++){
											userlistArrTmp.add(GameUserinfoEntry.getUserinfo(userlistJsonArr.getJSONObject(i)));
										}
										
										Message set_usetlist_msg = new Message();
										set_usetlist_msg.what = GameHandler._WHAT_SET_USERLIST;
										set_usetlist_msg.obj = userlistArrTmp;
										myhandler.sendMessage(set_usetlist_msg);
									}
									break;
								case 205:
									//庄家的用户信息
									 
									 if(data.has("bankerlist") && data.getJSONArray("bankerlist") != null && data.getJSONArray("bankerlist").length() > 0){
										 // Only the first bankerlist entry is shown.
										 GameBossUserinfoEntry game_boss_userinfo = GameBossUserinfoEntry.getUserinfo(data.getJSONArray("bankerlist").getJSONObject(0));
										 Message msg = new Message();
										 msg.obj = game_boss_userinfo;
										 msg.what = GameHandler._WHAT_REFRESH_BOSSLIST;
										 myhandler.sendMessage(msg);
									 }
									 break;
								// An absent errorcode, or errorcode 1, counts as success. Any
								// other code puts errormsg into the chat as a system line.
								case 208:
									//开始转盘, 开始转盘完成后需要更新用户信息
									if(data.has("errorcode") && data.getInt("errorcode") != 1){
										//发生错误
										game_chat.addSysMsg(data.getString("errormsg"));
									} else {
										//没有错误
										if(data.has("leftmoney")){
											// Updates the shared entry in place, then asks the
											// handler to redraw from it.
											game_userinfo.money = data.getInt("leftmoney");
											myhandler.sendEmptyMessage(GameHandler._WHAT_REFRESH_USERINFO);
										}
										
										if(data.has("betsinfo")){
											JSONArray betsinfoArr = data.getJSONArray("betsinfo");
											for(int i = 0; i < betsinfoArr.length(); i ++){
												JSONObject betsinfo = betsinfoArr.getJSONObject(i);
												Message myMoneyMsg = new Message();
												// arg1 holds this user's total on the bet item and
												// arg2 the id of that item's text view. An item
												// outside 0 to 7 leaves arg2 at 0.
												myMoneyMsg.arg1 = betsinfo.getInt("mybettotalmoney");
												myMoneyMsg.what = GameHandler._WHAT_SET_BETS_MONEY;
												
												switch(betsinfo.getInt("betitem")){
				                            	case 0: 
				                            		myMoneyMsg.arg2 = R.id.dogame0_txt_my;
				                            		break; 
				                            	case 1: 
				                            		myMoneyMsg.arg2 = R.id.dogame1_txt_my;
				                            		break; 
				                            	case 2: 
				                            		myMoneyMsg.arg2 = R.id.dogame2_txt_my;
				                            		break; 
				                            	case 3: 
				                            		myMoneyMsg.arg2 = R.id.dogame3_txt_my;
				                            		break; 
				                            	case 4: 
				                            		myMoneyMsg.arg2 = R.id.dogame4_txt_my;
				                            		break; 
				                    	     	case 5: 
				                    	     		myMoneyMsg.arg2 = R.id.dogame5_txt_my;
				                    	     		break; 
				                            	case 6: 
				                            		myMoneyMsg.arg2 = R.id.dogame6_txt_my;
				                            		break; 
				                            	case 7: 
				                            		myMoneyMsg.arg2 = R.id.dogame7_txt_my;
				                            		break;
												}
												
												myhandler.sendMessage(myMoneyMsg);
											}
										}
									}
									
									break;
								case 211://领奖历史
									// A new map replaces the old one rather than being cleared.
									// Values that are not ints are skipped but keep their index,
									// and the loop stops once 30 values are stored. Example: a
									// history of 40 ints gives keys 0 to 29.
									awardHistoryListArr = new SparseArray<Integer>();
									if(data.has("history")){
										JSONArray historytmp = data.getJSONArray("history");
										
										for(int i = 0; i < historytmp.length(); i ++){
											try{
												awardHistoryListArr.put(i, historytmp.getInt(i));
											}catch(JSONException e){
												e.printStackTrace();
											}
											
											if(awardHistoryListArr.size() >= 30) break;
										}
									}
									break;
								// Another player came online; the parsed entry goes to the handler
								// for the user list.
								case 301:
									// 有其他人进入，需要更新user_list
									Message login_msg = new Message();
									login_msg.what = GameHandler._WHAT_USERLIST_ONLINE;
									login_msg.obj = GameUserinfoEntry.getUserinfo(data);
									myhandler.sendMessage(login_msg);
									break;
								// Another player left; only their uin is passed on, in arg1.
								case 302:
									// 有其他人退出，需要更新user_list
									Message logout_msg = new Message();
									logout_msg.what = GameHandler._WHAT_USERLIST_OFFLINE;
									logout_msg.arg1 = data.getInt("logoutuin");
									myhandler.sendMessage(logout_msg);
									break;
								case 308:
									//其他人下注
									JSONArray betinfo = data.getJSONArray("betsinfo");
									// Each bets array holds one count per chip slot, and slots 0
									// to 4 map to chip values 1, 5, 10, 50 and 100, as the chip
									// buttons do. Example: bets [2,0,1] on item 3 calls
									// showChouma(type, 3, 1, 2, total) and then showChouma(type,
									// 3, 10, 1, total). Slots with a count of 0 are skipped.
									int type = data.getInt("type");
									if(betinfo != null && betinfo.length() > 0){
										for(int i = 0; i < betinfo.length(); i ++){
											JSONObject betinfoItem = betinfo.getJSONObject(i);
											
											int chouma = 0;
											int betItem = betinfoItem.getInt("betitem");
											int totalMoney = betinfoItem.getInt("bettotalmoney");
											JSONArray betsChouma = betinfoItem.getJSONArray("bets");
											if(betsChouma != null && betsChouma.length() > 0){
												for(int j = 0; j < betsChouma.length(); j ++){
													int choumaNum = betsChouma.getInt(j);
													if(choumaNum > 0){
														switch(j){
														case 0:
															chouma = 1;
															break;
														case 1:
															chouma = 5;
															break;
														case 2:
															chouma = 10;
															break;
														case 3:
															chouma = 50;
															break;
														case 4:
															chouma = 100;
															break;
														}
														game.showChouma(type, betItem, chouma, choumaNum, totalMoney);
													}
												}
											}
										}
									}                            	
                                    break;
								case 309:
									//聊天信息
									game_chat.showChat(data.getString("nick"), data.getString("txt"), 0);
									break;
								// status goes into arg1 and the remaining time into arg2 for the
								// handler.
								case 401:
									// 游戏消息
									Message gameinfo_msg = new Message();
									gameinfo_msg.what = GameHandler._WHAT_SET_GAMEINFO;
									gameinfo_msg.arg1 = data.getInt("status");
									gameinfo_msg.arg2 = data.getInt("lefttime");
									myhandler.sendMessage(gameinfo_msg);
									break;
								// Shows the result position and stores the remaining money and
								// round score on the shared entry. It then writes a request on
								// this socket whose later put replaces cmd 101, so only cmd 111
								// goes out, with uin and sid 0. prizeName keeps roundresult for
								// showAwardListWindow.
								case 402:
									// 转盘转完显示当前选项一段时间
									game.showresult(data.getInt("position"));
									game_userinfo.money = data.getInt("myleftmoney");
									game_userinfo.last_score_money = data.getInt("myscore");
									
									cmd.put("cmd", 101);
									cmd.put("uin", gameUin);
									cmd.put("sid", 0);
									cmd.put("cmd", 111);
									ou.writeUTF(cmd.toString());
									ou.flush();
									
									prizeName = data.getInt("roundresult");

									break;
								// Rebuilds award_list from winnerlist with every value kept as a
								// string. It sorts by type ascending and, within one type, by
								// score descending. Example: (type 1, 500), (type 0, 20), (type 1,
								// 900) sort to (0, 20), (1, 900), (1, 500).
								case 403:
									//显示得分名单
									JSONArray awardList = data.getJSONArray("winnerlist");
									award_list = new ArrayList<HashMap<String, String>>();
									if(awardList != null && awardList.length() > 0){
										for(int i = 0; i < awardList.length(); i ++){
											HashMap<String, String> awardInfo = new HashMap<String, String>();
											awardInfo.put("uin", awardList.getJSONObject(i).getString("useruin"));
											awardInfo.put("nick", awardList.getJSONObject(i).getString("nick"));
											awardInfo.put("money", awardList.getJSONObject(i).getString("score"));
											awardInfo.put("type", awardList.getJSONObject(i).getString("type"));

				                            award_list.add(awardInfo);
										}
									}
									
									Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() { 
                						@Override
                					    	public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {
							    					if(!s1.get("type").equals(s2.get("type"))){
							    						return Integer.parseInt(s1.get("type")) - Integer.parseInt(s2.get("type"));
							    					} else {
							    						return Integer.parseInt(s2.get("money")) - Integer.parseInt(s1.get("money"));
							    					}
							    				}
							    			};
							    			
							    			Collections.sort(award_list, comparator);

									gameRoundNum = data.getInt("roundnum");
									break;
								// Both codes read leftmoney as a long into the shared entry,
								// refresh the exchange display and echo errormsg into the chat.
								case 405:
								case 406:
									game_userinfo.money = data.getLong("leftmoney");
									myhandler.sendEmptyMessage(GameHandler._WHAT_EXCHANGE_GAME_MONEY_REFRESH);
									game_chat.addSysMsg(data.getString("errormsg"));
									break;
								// Only the last put of each key counts, so the message sent is cmd
								// 105 with uin and the current timestamp as sid.
								case 407:
									cmd.put("cmd", 101);
									cmd.put("uin", gameUin);
									cmd.put("sid", 0);
									cmd.put("cmd", 111);
									cmd.put("cmd", 105);
									cmd.put("sid", OtherUtils.getTimeStamp());
									ou.writeUTF(cmd.toString());
									ou.flush();
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (ConnectException e) {
							e.printStackTrace();
							myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
							myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 读取Socket服务器发送过来的消息
	 */
	public String readInputStream() {
        // Blocks in readUTF until one whole length-prefixed string arrives. Any IOException,
        // including end of stream, is logged and null is returned.
        InputStream ins;
        String s = null;
		try {
			if(socket != null && !socket.isClosed()){
				ins = socket.getInputStream();
				// Socket.getInputStream returns a stream or throws, so this branch runs whenever
				// the socket is open.
				if (ins != null || keepalive.isServerClose()){
					DataInputStream bis = new DataInputStream(ins);
					s = bis.readUTF();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		 
		return s;
	}
	
	/**
	 * A toast refuses the request until the socket has delivered game_userinfo with a usernum,
	 * because the balance and exchange requests send usernum. After that it builds the popup once,
	 * posts placeholder text, labels the popup for the direction, fetches the balance and rebinds
	 * the confirm button.
	 */
	public void showMoneyExchangeWindow(int type){//1是充值，2是体现
		if(this.game_userinfo == null || this.game_userinfo.usernum == null) {
			DialogUtils.showCustomToastNoImg(toast, this, R.id.toast_show_text, "正在获取数据，请稍候...", false);
			return;
		}
		
		if (this.money_exchange_window == null) {
			View view = mInflater.inflate(R.layout.game_money_exchange_window,
					null);
			this.money_exchange_window = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.money_exchange_window.setBackgroundDrawable(new BitmapDrawable());
			this.money_exchange_window.setOutsideTouchable(true);
			this.money_exchange_window.setFocusable(true);

			// Tapping the outer layout closes the popup.
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_layout).setOnClickListener(new OnClickListener(){
				   @Override
				   public void onClick(View v) {//做点击关闭处理
					   closeExchangeWindow();
				   }
			});
			
			// The five amount buttons inside the popup go to this activity's onClick.
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_select1).setOnClickListener(this);
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_select2).setOnClickListener(this);
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_select3).setOnClickListener(this);
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_select4).setOnClickListener(this);
			this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_select5).setOnClickListener(this);
		}
		
		// Placeholders are posted before the balance request, so old figures are replaced while it
		// is in flight.
		myhandler.sendEmptyMessage(GameHandler._WHAT_EXCHANGE_GAME_MONEY_REFRESH);
		Message msg = new Message();
		msg.what = GameHandler._WHAT_EXCHANGE_MONEY_IN_REFRESH;
		msg.obj = "加载中...";
		myhandler.sendMessage(msg);
		
		Message msg2 = new Message();
		msg2.what = GameHandler._WHAT_EXCHANGE_MONEY;
		msg2.obj = "加载中...";
		myhandler.sendMessage(msg2);
		
		switch(type){
		case 1:
			this.exchangeWindowType = 1;
			if(this.money_exchange_window != null){
				((ImageView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_title)).setImageResource(R.drawable.shuiguo_tips_title_huaru);
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_desc)).setText("将贝壳划入游戏内即可参与游戏。");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_desc_2)).setText("1w贝壳=100w游戏币");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_moneyshow)).setText("划入金额:");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_moneyshow_type)).setText("贝壳");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_btntxt)).setText("划入资金");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt1)).setText("1W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt2)).setText("10W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt3)).setText("50W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt4)).setText("100W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt5)).setText("200W");
				// The type is passed on so the reply fills the right fields for moving money in.
				getBeike(1);
				
				// The confirm listener is replaced on every open, so it always matches the current
				// direction. The popup closes right away while the request runs.
				this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_btn).setOnClickListener(new OnClickListener(){
					 @Override
					 public void onClick(View v) {
						 exchangeIn();
						 closeExchangeWindow();
					 }
				});
			}
			break;
		case 2:
			this.exchangeWindowType = 2;
			if(this.money_exchange_window != null){
				((ImageView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_title)).setImageResource(R.drawable.shuiguo_tips_title_huachu);
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_desc)).setText("为了保证您的正常游戏，只有在等待时间才能划出资金。");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_desc_2)).setText("100w游戏币=1w贝壳");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_moneyshow)).setText("划出金额:");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_moneyshow_type)).setText("游戏币");
				((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_btntxt)).setText("划出资金");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt1)).setText("100W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt2)).setText("1000W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt3)).setText("5000W");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt4)).setText("1亿");
				((TextView) this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_money_selecttxt5)).setText("2亿");
				// The type is passed on so the reply fills the right fields for moving money out.
				getBeike(2);
				
				this.money_exchange_window.getContentView().findViewById(R.id.exchange_win_btn).setOnClickListener(new OnClickListener(){
					 @Override
					 public void onClick(View v) {
						 exchangeOut();
						 closeExchangeWindow();
					 }
				});
			}
			break;
		}
		
		this.money_exchange_window.showAtLocation((View) findViewById(R.id.right_game), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * _WHAT_EXCHANGE_MONEY_IN_REFRESH always gets the balance in arg1. For type 1,
	 * _WHAT_EXCHANGE_MONEY gets it too; for type 2 it gets an empty message, whose arg1 is 0. A
	 * null, unparseable or keyless reply posts 0. The failure callback does nothing, so the
	 * placeholders stay.
	 */
	private void getBeike(final int type){
		String url = (this.game_type.equals("car") ? mCargameWebHost : mFruitgameWebHost) + "/api/getMoneyBalance";
		
		String timeStamp = String.valueOf(OtherUtils.getTimeStamp());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usernum", this.game_userinfo.usernum);
		params.put("uin", String.valueOf(this.gameUin));
		// Unlike the uin fetch, this token and those of the exchange calls are built from gameUin,
		// not the local uid.
		params.put("token", OtherUtils.md5_code("CLIENT_ID&" + gameUin + "&" + timeStamp + "&CLIENT_SECRET"));
		params.put("is_mobile", "1");
		params.put("client_id", "CLIENT_ID");
		params.put("timestamp", timeStamp);
		params.put("v", "" + versionCode);
		params.put("channel", channelName);
		
		final HttpTask httpTask = new HttpTask(this, url, params, false, true){
			@Override
			protected boolean isShowProgressDialog(){
				return false;
			}
		};
		
		httpTask.execute(new Runnable(){
			@Override
			public void run(){
				int money = 0;
				if(httpTask.result != null){
					try {
						JSONObject res = new JSONObject(httpTask.result);
						if(res != null && res.has("ktv_balance")){
							money = res.getInt("ktv_balance");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				//重新设置贝壳和账户
				Message msg = new Message();
				msg.what = GameHandler._WHAT_EXCHANGE_MONEY_IN_REFRESH;
				msg.arg1 = money;
				myhandler.sendMessage(msg);
				
				if(type == 1){
					Message msg2 = new Message();
					msg2.what = GameHandler._WHAT_EXCHANGE_MONEY;
					msg2.arg1 = money;
					myhandler.sendMessage(msg2);
				} else {
					myhandler.sendEmptyMessage(GameHandler._WHAT_EXCHANGE_MONEY);
				}
			}
		},  new Runnable(){
			@Override
			public void run(){
				
			}
		});
	}
	
	/**
	 * Reads the chosen amount from the popup text and strips commas, so "1,000,000" becomes
	 * "1000000", then sends it as ktv_money. result_code 100 counts as success. Any other code
	 * with a non-empty error_msg goes to the chat, and both callbacks close the window.
	 */
	private void exchangeIn(){
		if(this.money_exchange_window == null || this.game_userinfo == null || this.game_userinfo.usernum == null) return;
		
		String selectMoney = (String) ((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).getText();
		String zen = new String(",");
		String tihuan = new String("");
		selectMoney = selectMoney.replaceAll(zen, tihuan);
		
		String url = (this.game_type.equals("car") ? mCargameWebHost : mFruitgameWebHost) + "/api/changeMoneyToGame";
		
		String timeStamp = String.valueOf(OtherUtils.getTimeStamp());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usernum", this.game_userinfo.usernum);
		params.put("uin", String.valueOf(this.gameUin));
		params.put("token", OtherUtils.md5_code("CLIENT_ID&" + gameUin + "&" + timeStamp + "&CLIENT_SECRET"));
		params.put("is_mobile", "1");
		params.put("ktv_money", selectMoney);
		params.put("client_id", "CLIENT_ID");
		params.put("timestamp", timeStamp);
		params.put("v", "" + versionCode);
		params.put("channel", channelName);
		
		final HttpTask httpTask = new HttpTask(this, url, params, false, true){
			@Override
			protected boolean isShowProgressDialog(){
				return false;
			}
		};
		
		httpTask.execute(new Runnable(){
			@Override
			public void run(){
				if(httpTask.result != null){
					try {
						JSONObject res = new JSONObject(httpTask.result);
						if(res != null && res.has("result_code") && res.getInt("result_code") != 100){
							String err_msg = res.getString("error_msg");
							if(err_msg != null && err_msg.length() > 0){
								game_chat.addSysMsg(err_msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				closeExchangeWindow();
			}
		},  new Runnable(){
			@Override
			public void run(){
				closeExchangeWindow();
			}
		});
	}
	
	/**
	 * Mirrors exchangeIn but sends game_money to the from-game endpoint. It guards on the popup
	 * alone; game_userinfo is read below, and the popup only opens once that is set.
	 */
	private void exchangeOut(){
		if(this.money_exchange_window == null) return;
		
		String selectMoney = (String) ((TextView)this.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).getText();
		String zen = new String(",");
		String tihuan = new String("");
		selectMoney = selectMoney.replaceAll(zen, tihuan);
		
		String url = (this.game_type.equals("car") ? mCargameWebHost : mFruitgameWebHost) + "/api/changeMoneyFromGame";
		
		String timeStamp = String.valueOf(OtherUtils.getTimeStamp());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usernum", this.game_userinfo.usernum);
		params.put("uin", String.valueOf(this.gameUin));
		params.put("token", OtherUtils.md5_code("CLIENT_ID&" + gameUin + "&" + timeStamp + "&CLIENT_SECRET"));
		params.put("is_mobile", "1");
		params.put("game_money", selectMoney);
		params.put("client_id", "CLIENT_ID");
		params.put("timestamp", timeStamp);
		params.put("v", "" + versionCode);
		params.put("channel", channelName);
		
		final HttpTask httpTask = new HttpTask(this, url, params, false, true){
			@Override
			protected boolean isShowProgressDialog(){
				return false;
			}
		};
		
		httpTask.execute(new Runnable(){
			@Override
			public void run(){
				if(httpTask.result != null){
					try {
						JSONObject res = new JSONObject(httpTask.result);
						if(res != null && res.has("result_code") && res.getInt("result_code") != 100){
							String err_msg = res.getString("error_msg");
							if(err_msg != null && err_msg.length() > 0){
								game_chat.addSysMsg(err_msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				closeExchangeWindow();
			}
		},  new Runnable(){
			@Override
			public void run(){
				closeExchangeWindow();
			}
		});
	}
	
	/**
	 * Builds the popup once; its content is refreshed only when it is not already showing. For
	 * each award_list entry whose uin equals gameUin, it shows the TV message and picks a sound by
	 * score: above 100000000 sound 5, above 50000000 sound 6, above 0 sound 7. Example: a score of
	 * 60000000 plays sound 6.
	 */
	public void showAwardListWindow() {
		if (this.award_list_window == null) {
			View view = mInflater.inflate(R.layout.game_award_window, null);
			this.award_list_window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.award_list_window.setBackgroundDrawable(new BitmapDrawable());
			this.award_list_window.setFocusable(true);
			this.award_list_window.setOutsideTouchable(false);
			
			ListView award_listView = (ListView) this.award_list_window.getContentView().findViewById(R.id.award_list);
			award_listView.setAdapter(this.awardListViewAdapter);
			
			this.award_list_window.getContentView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	closeAwardWindow();
                }
            });
		}
		
		if (this.award_list_window != null && !this.award_list_window.isShowing() && !this.isFinishing()) {
			if(this.award_list != null && this.award_list.size() != 0){
				for(int i = 0; i < this.award_list.size(); i ++ ){
					HashMap<String, String> awardInfo = this.award_list.get(i);
					if(awardInfo.get("uin") != null && Integer.parseInt(awardInfo.get("uin")) == this.gameUin){
						this.game.showTvMsg(this.gameRoundNum, this.prizeName, awardInfo.get("money"));
						if(Integer.parseInt(awardInfo.get("money")) > 100000000){
							this.game_music.start(5);//大奖
						} else if(Integer.parseInt(awardInfo.get("money")) > 50000000){
							this.game_music.start(6);//比较大的奖
						} else if(Integer.parseInt(awardInfo.get("money")) > 0){
							this.game_music.start(7);//一般大小的奖
						}
					}
				}
				// Sound 8 depends only on the negative round score stored by message 402, apart
				// from the loop above, and it needs game_userinfo to be set.
				if(this.game_userinfo.last_score_money < 0){
					this.game_music.start(8);// 没中奖
				}
				this.award_list_window.getContentView().findViewById(R.id.award_list).setVisibility(View.VISIBLE);
				this.award_list_window.getContentView().findViewById(R.id.award_nobody).setVisibility(View.GONE);
				this.awardListViewAdapter.notifyDataSetChanged();
			} else {
				// With no winners the list is hidden and the placeholder view is shown instead.
				this.award_list_window.getContentView().findViewById(R.id.award_list).setVisibility(View.GONE);
				this.award_list_window.getContentView().findViewById(R.id.award_nobody).setVisibility(View.VISIBLE);
			}
			
			this.award_list_window.showAtLocation((View) findViewById(R.id.right_game), Gravity.CENTER, 0, 0);
		}
	}
	
	public void showHistoryWindow() {
		// Shows the inline history strip and refreshes its adapter.
		findViewById(R.id.historyLinearLayout).setVisibility(View.VISIBLE);
		this.awardHistoryAdapter.notifyDataSetChanged();
	}
	public void closeHistoryWindow() {
		findViewById(R.id.historyLinearLayout).setVisibility(View.GONE);
	}
	
	private void closeExchangeWindow() {
		// Dismisses only when the popup is showing and the activity is not finishing, so the
		// repeat call from the exchange buttons and their HTTP callbacks does nothing.
		if(this.money_exchange_window != null && this.money_exchange_window.isShowing()  && !this.isFinishing()){
    		this.money_exchange_window.dismiss();
    	}
	}
	
	public void closeAwardWindow() {
		// Dismisses only when the popup is showing and the activity is not finishing.
		if(this.award_list_window != null && this.award_list_window.isShowing()  && !this.isFinishing()){
    		this.award_list_window.dismiss();
    	}
	}

}

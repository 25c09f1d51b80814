/*
 * Runs the app's main screen in one of two modes, chosen in onCreate by whether the launch intent
 * says it came from the splash screen. In hall mode a bottom bar switches among four tab
 * fragments, a random-room poster carousel cycles images, and network replies drive red-dot
 * badges; in the other mode only the room layout is loaded. Either mode can overlay a RoomFragment
 * found by FRAGMENT_TAG_ROOM, and it opens on a room id, a URL page, or the login and sign-in
 * prompts, depending on the intent extras. Work that may start on other threads reaches the UI
 * through MyHandler. The field index holds the current tab and is read by onResume,
 * requestRedDotState and onWindowFocusChanged.
 */
package com.valrorio.baitu.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.index.IndexFindFragment;
import com.valrorio.baitu.activity.index.IndexMeFragment;
import com.valrorio.baitu.activity.index.IndexMessageFragment;
import com.valrorio.baitu.activity.index.IndexRoomListFragment;
import com.valrorio.baitu.base.IndexUserLogin;
import com.valrorio.baitu.base.ResourceHelper;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.common.aliwx.ConversationSampleHelper;
import com.valrorio.baitu.customview.BackHandledFragment;
import com.valrorio.baitu.customview.BackHandledInterface;
import com.valrorio.baitu.customview.BadgeView;
import com.valrorio.baitu.customview.CircularImageView;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.dialog.ExitDialog;
import com.valrorio.baitu.dialog.LoginDialog;
import com.valrorio.baitu.entrys.IndexNoticeInfo;
import com.valrorio.baitu.entrys.MessageLiveEntry;
import com.valrorio.baitu.entrys.RandRoomsEntry;
import com.valrorio.baitu.service.LocalFileService;
import com.valrorio.baitu.syncTask.DbTask;
import com.valrorio.baitu.usertask.UserTaskFinishWin;
import com.valrorio.baitu.usertask.UserTaskFirstPay;
import com.valrorio.baitu.usertask.UserTaskList;
import com.valrorio.baitu.usertask.UserTaskQiandao;
import com.valrorio.baitu.usertask.UserTaskWelcome;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.beacon.event.UserAction;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

/**
 * Fragments that want the back key call setSelectedFragment; dispatchKeyEvent asks that fragment
 * before it opens the exit dialog. The tab layouts use this activity as their click listener, so
 * onClick near the end switches tabs.
 */
public class IndexActivity extends SDLActivity implements BackHandledInterface{
	
	/**
	 * These tab numbers are both values of index and positions in indexFragmentList, so the list
	 * must keep this order: live, messages, find, me.
	 */
	public static final int FRAGMENT_INDEX_LIVE = 0;
	public static final int FRAGMENT_INDEX_MESSAGES = 1;
	public static final int FRAGMENT_INDEX_FIND = 2;
	public static final int FRAGMENT_INDEX_ME = 3;
	/**
	 * Filled only in hall mode; traversalFragmentList hides entries by their position in this
	 * list.
	 */
	private List<Fragment> indexFragmentList;
	public IndexRoomListFragment index_roomlist_web;
	public IndexMessageFragment index_messages_fragment;
	public IndexFindFragment index_find_fragment;
	public IndexMeFragment index_me;
	private RelativeLayout roomlistLayout,messagesLayout,meLayout,findLayout;
	private ImageView roomlistImage,messagesImage,meImage,findImage;
	private TextView roomlistTextview,messagesTextview,meTextview,findTextview;
	/**
	 * The three badges sit on the message, find and me tab layouts, and are shown or hidden by the
	 * reply handlers and by tab clicks.
	 */
	private BadgeView message_badge, me_badge, find_badge; 
    /**
     * Rebuilt on every focus change from the drawing rect of the content view.
     */
    public Rect outRect;
    
  //需要用到的变量
    private CircularImageView mRandRoomImg,mRandRoomImg2;
    /**
     * Always set together with mRandRid and used as the room image when randRoomListener falls
     * back to that room.
     */
    private String mRandImgURL;
    private View randRoom;
    
    /** 数据库文件服务 */
	private LocalFileService localFileService;
	private ConversationSampleHelper conversationSampleHelper;
	private IYWConversationUnreadChangeListener unreadChangeListener;

    private MessageLiveEntry mAllActivityEntry;
    private MessageLiveEntry mAllSystemEntry;
    private IndexNoticeInfo mNoticeInfo;
	
    /**
     * Zero means no fallback room is stored; setRandRoomImg with display false fills it only while
     * it is still zero.
     */
    private int mRandRid=0;
    /**
     * Makes the automatic gift-pack popup from requestRedDotState fire at most once for each
     * activity instance.
     */
    private boolean has_noticed_tasklist=false;
	/**
	 * Request and result codes that onActivityResult checks; the result codes are tested on their
	 * own, whatever the request code was.
	 */
	public static final int REQUEST_CODE_WHETHER_GO_TO_HALL = 200;
	public static final int RESULT_CIDE_GO_TO_HALL = 201;
	public static final int RESULT_REFRESH_NICKNAME = 202;
	public static final int RESULT_REFRESH_ROOM = 204;
	private Handler myHandler;
	public Tencent mTencent;
	/**
	 * Current tab, one of the FRAGMENT_INDEX constants; it stays 0 in room-only mode because no
	 * tab can be clicked there.
	 */
	public int index = 0;
	public UserTaskWelcome userTaskWelcome;
    public UserTaskFinishWin userTaskFinishWin;
    public UserTaskQiandao userTaskQiandao;
    public UserTaskList userTasklist;
    public UserTaskFirstPay userTaskFirstPay;
    private IndexUserLogin indexUserLogin=null;
    private PopupWindow wifi_confirm_window=null;
    public PowerManager.WakeLock mWakeLock;
    /**
     * Taken once, the first time the window gains focus while it is still 0.
     */
    public int height = 0;
    /**
     * Set when the launch intent carries a positive rid, just before the first jump to that room.
     */
    public boolean firstIntoRoom=false;
    private ResourceHelper resource_helper=null;
	public static final String FRAGMENT_TAG_ROOM = "roomFragment";
	private BackHandledFragment mBackHandedFragment;
	/**
	 * Message codes that MyHandler switches on; each sender stores its payload in arg1, obj or the
	 * data bundle.
	 */
	public static final int WHAT_DID_JUMP_TO_ROOM = 4;
	public static final int WHAT_DID_SHOW_GIFT_PACK_STATE = 5;
	public static final int WHAT_DID_JUMP_TO_URL_ACTIVITY = 7;
	public static final int WHAT_DID_TO_RELOGIN = 8;
	
	/**
	 * One timestamp for both cached message entries: updating either one refreshes the age of
	 * both.
	 */
	private long message_time=0;
	/**
	 * Callback that showSign or showLogin installs and that backObtainSign runs once requestDays
	 * knows whether today is signed.
	 */
	private interface IObtainSign{
		public void obtainSign(boolean isSign);
	}
	/**
	 * 5 * 60 * 1000 = 300000 ms, the age past which the getters below return null.
	 */
	private final int  EXPIRE_TIME = 5 * 60 * 1000 ;
	/**
	 * Chooses hall mode or room-only mode; onResume, onDestroy, showRoomView and hideRoomView
	 * check it as well.
	 */
	private boolean isFromSplash=false;
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}
	
	/**
	 * Alternates two image views: message 0 fades in mRandRoomImg and message 1 fades in
	 * mRandRoomImg2. The listener in startAnimation queues the other message 4500 ms later, so the
	 * two views take turns until isStopAnimation or ToPauseAnimation halts the chain.
	 */
	class RandRoomHandler extends Handler{
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					Log.e("handleMessage","0");
					if(!isStopAnimation)
					{
						startAnimation(mRandRoomImg);
						// A null poster slot means the entry had no usable image, so the default
						// channel picture is shown.
						if(posterImage.get(imagePosition)!=null)
							imageLoader.displayImage(posterImage.get(imagePosition), mRandRoomImg);
						else
							mRandRoomImg.setImageResource(R.drawable.channel_default_pic);
					}
					
					break;
				case 1:
					Log.e("handleMessage","1");
					if(!isStopAnimation)
					{
						startAnimation(mRandRoomImg2);
						if(posterImage.get(imagePosition)!=null)
							imageLoader.displayImage(posterImage.get(imagePosition), mRandRoomImg2);
						else
							mRandRoomImg2.setImageResource(R.drawable.channel_default_pic);
					}
					
					
					break;
			}
			
		
		}
		
	}
	/**
	 * Returns the carousel handler, which stays null until setRandRoomImgData runs for the first
	 * time.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	private Handler mHandler;
	/**
	 * posterImage is kept parallel to this list, one slot per entry at the same index, so a poster
	 * index can be used to look up its room.
	 */
	List<RandRoomsEntry> randRoomsEntryList;
	LinkedList<String> posterImage = new LinkedList<String>();
	private boolean isDisplayRandRoomImg =true;
	//是否第一次初始化
	private boolean isFirstInit=true;
	//用来记录动画播放的位置
	private int imagePosition=0;
	//是否停止动画
	private boolean isStopAnimation=false;
	//暂停动画
	private boolean ToPauseAnimation=false;
	//动画是否暂停过
	private boolean PausedAnimation=false;
	
	public Intent intent;
	
    /**
     * Counts obtainUid callbacks so the login or sign prompt in LoginSign is shown only on the
     * first one.
     */
    private int showLoginDialog;  
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle icicle) {
		
		// Dropping the saved fragment state has to happen before super.onCreate, which is where
		// the support fragment manager reads that key back.
		if(icicle != null)
			//将这个fragments置成空，终止fragment的恢复
			icicle.putParcelable("android:support:fragments", null);

		intent = getIntent();
		
		// 来自启动页或者APP热启动
		if (intent != null && intent.hasExtra("coming") && intent.getStringExtra("coming").equalsIgnoreCase("fromsplash")) {
			isFromSplash = true;
		}
		// Hall mode. The "coming" extra is compared with equalsIgnoreCase, so any letter case of
		// "fromsplash" selects it.
		if (isFromSplash ) {
			super.onCreate(icicle);
			setContentView(R.layout.index_activity);
			roomlistLayout = (RelativeLayout) findViewById(R.id.roomlist_layout);
			messagesLayout = (RelativeLayout) findViewById(R.id.message_layout);
			findLayout = (RelativeLayout) findViewById(R.id.find_layout);
			meLayout = (RelativeLayout) findViewById(R.id.me_layout);
			roomlistImage = (ImageView) findViewById(R.id.roomlist_imageview);
			messagesImage = (ImageView) findViewById(R.id.message_imageview);
			findImage = (ImageView) findViewById(R.id.find_imageview);
			meImage = (ImageView) findViewById(R.id.me_imageview);
			roomlistTextview = (TextView) findViewById(R.id.roomlist_tv);
			messagesTextview = (TextView) findViewById(R.id.message_tv);
			findTextview = (TextView) findViewById(R.id.find_tv);
			meTextview = (TextView) findViewById(R.id.me_tv);
			message_badge = new BadgeView(this,messagesLayout,false);
			message_badge.setBadgePosition(2);
			message_badge.setBadgeMargin(0, 0);
			// Only the message badge shows a count, so only it gets a smaller text size; the me
			// badge is shifted 20 dp sideways.
			message_badge.setTextSize(8);

			find_badge = new BadgeView(this,findLayout,true);
			find_badge.setBadgePosition(2);
			find_badge.setBadgeMargin(0, 0);
			
			me_badge = new BadgeView(this,meLayout,true);
			me_badge.setBadgePosition(2);
			me_badge.setBadgeMargin(OtherUtils.dpToPx(20), 0);
			
			roomlistLayout.setOnClickListener(this);
			messagesLayout.setOnClickListener(this);
			findLayout.setOnClickListener(this);
			meLayout.setOnClickListener(this);
			
			// The handler is created on the main thread, so the messages it handles run there.
			myHandler = new MyHandler();
			
			// Lets the update check run on any network rather than only on Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		    UmengUpdateAgent.update(this);
		    UmengUpdateAgent.setDeltaUpdate(false);  
		  	    

		    //用户签到
		    userTaskQiandao = new UserTaskQiandao(this);
			indexUserLogin = new  IndexUserLogin(IndexActivity.this);
			// Any failure here is swallowed and leaves mTencent null; onActivityResult creates it
			// again if it is still null.
			try{
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			}catch(Exception e){
				
			}
		   
			// Add order has to match the FRAGMENT_INDEX constants.
			indexFragmentList = new ArrayList<>();
			index_roomlist_web = new IndexRoomListFragment();
			index_messages_fragment = new IndexMessageFragment();
			index_me = new IndexMeFragment();
			index_find_fragment = new IndexFindFragment();
			indexFragmentList.add(index_roomlist_web);
			indexFragmentList.add(index_messages_fragment);
			indexFragmentList.add(index_find_fragment);
			indexFragmentList.add(index_me);
			showFragment(index_roomlist_web, 0,false);
			
			/** 启动数据库事务服务 */
			Intent db_intent = new Intent(this, DbTask.class);
			startService(db_intent);
			
			/** 绑定文件服务 */
			Intent fileIntent = new Intent(this, LocalFileService.class);
			// localFileService arrives later in onServiceConnected, so every user checks it for
			// null first.
			bindService(fileIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			
			mRandRoomImg = (CircularImageView) findViewById(R.id.rand_room_img);
			mRandRoomImg2 = (CircularImageView) findViewById(R.id.rand_room_img1);
			randRoom =  findViewById(R.id.rand_view);

			// isDisplayRandRoomImg starts true, so this background is set on each hall launch.
			if(isDisplayRandRoomImg)
				randRoom.setBackgroundResource(R.drawable.channel_home_bottom_zhuanpan_suibiankankan);
				
					
			// The click listener is attached only when the view is visible right now; a view that
			// becomes visible later gets none.
			if(mRandRoomImg.getVisibility()==View.VISIBLE)
				mRandRoomImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtils.isNetWorkAvailable(IndexActivity.this)) {
							// 防止双击随机进房
							if(mRandRoomImg2.getVisibility()==View.VISIBLE)
									mRandRoomImg2.setVisibility(View.INVISIBLE);
							randRoomListener();
						}
					}
						
					});
			
			if(mRandRoomImg2.getVisibility()==View.VISIBLE)
				mRandRoomImg2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(NetworkUtils.isNetWorkAvailable(IndexActivity.this)){
							// Hiding the second image first stops a second tap from starting
							// another jump.
							mRandRoomImg2.setVisibility(View.INVISIBLE);
							randRoomListener();	
						}
					}
				});	
			
			//判断是否提示
			PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putBoolean("has_warned_wifi_unused", false).commit();
			
			//packageIntent 非网络请求 
			intent = getIntent();
			if(intent != null)
			{
				// Routing order: a positive rid wins, then a non-empty link together with a
				// non-empty title, and otherwise the login and sign flow. Example: rid 0, link
				// "x", title "" ends in LoginSign.
				int rid =intent.getIntExtra("rid", 0);
				String url = intent.getStringExtra("link");
				String title =intent.getStringExtra("title");
				if(rid > 0 )
				{
					firstIntoRoom =true;
					JumpToRoomActivity(rid);
				}
				else if(url != null && !url.isEmpty() && title != null && !title.isEmpty())
					StartOpenUrlActivity(url, title);
				else
					LoginSign();
			}
			
			userTaskFinishWin = new UserTaskFinishWin(this);
			userTasklist = new UserTaskList(this);
			userTaskFirstPay = new UserTaskFirstPay(this);
			userTaskWelcome = new UserTaskWelcome(this);
			
			resource_helper = ResourceHelper.getInstance();
			// Room views may need downloaded resource files, so the check starts here.
			resource_helper.checkDownloadResourceFile(this);
			
			// Registers this activity with the application object.
			MyApplication.getInstance().setIndexActivity(IndexActivity.this);

	        conversationSampleHelper = new ConversationSampleHelper();
	        // Every total-unread change refreshes the feedback badge; onDestroy removes this
	        // listener again.
	        unreadChangeListener = new IYWConversationUnreadChangeListener() {
				@Override
				public void onUnreadChange() {
					requestUnreadCount();
				}
			};
	        conversationSampleHelper.getConversationService().addTotalUnreadChangeListener(unreadChangeListener);
	        
	        
	        // If a RoomFragment is already registered under the room tag at this point, it is
	        // removed so hall mode begins on the tab view.
	        FragmentManager fmanager =  getSupportFragmentManager();
			RoomFragment roomFragment = (RoomFragment) fmanager.findFragmentByTag(FRAGMENT_TAG_ROOM);
			if(roomFragment!=null){
				FragmentTransaction fTransaction = fmanager
						.beginTransaction();
				fTransaction.remove(roomFragment);
				fTransaction.commit();
			}
		}else {		//直接进入房间
			
			// Room-only mode loads only activity_room, so the tab views, badges and fragment list
			// stay null; the isFromSplash checks elsewhere keep code away from them.
			super.onCreate(icicle);
			setContentView(R.layout.activity_room);
			myHandler = new MyHandler();
		    //用户签到
			userTaskQiandao = new UserTaskQiandao(this);
			indexUserLogin = new  IndexUserLogin(IndexActivity.this);
			try{
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			}catch(Exception e){
				
			}
			userTaskFinishWin = new UserTaskFinishWin(this);
			userTasklist = new UserTaskList(this);
			userTaskFirstPay = new UserTaskFirstPay(this);
			userTaskWelcome = new UserTaskWelcome(this);
				
			intent = getIntent();
			if(intent != null){
				int rid =intent.getIntExtra("rid", 0);
				String url = intent.getStringExtra("link");
				String title =intent.getStringExtra("title");
				if(rid > 0 ){
					firstIntoRoom =true;
					JumpToRoomActivity(rid);
				}else if(url != null && !url.isEmpty() && title != null && !title.isEmpty())
					StartOpenUrlActivity(url, title);
				else
					LoginSign();
			}
			
			showRoomView();
		}
		
	}
	
	/** 文件服务连接 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound service returns its own FileBinder, and getService hands back the instance
			// used by onResume, onPause and onDestroy.
			LocalFileService.FileBinder binder = (LocalFileService.FileBinder)service;
			localFileService = binder.getService();
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	//请求是否展示通告
	public void requestRedDotState(){
		// Both uid and versionCode go into %d slots.
		String url = mInterfaceHost + "/?c=mobile&a=index_notice&uid=%d&v=%d";
		url = String.format(url, getUID(this), versionCode);
		
		GsonRequest<IndexNoticeInfo> gsonRequest = new GsonRequest<IndexNoticeInfo>(
				url,
				IndexNoticeInfo.class, 
				new Response.Listener<IndexNoticeInfo>() 
				{
							
					   @Override
					   public void onResponse(IndexNoticeInfo response) {
						   mNoticeInfo=response;
						   // The msg field is parsed as an integer count. Example: msg "3" while
						   // on the live tab shows a badge reading "3", and while on the messages
						   // tab it refreshes that fragment instead.
						   if(Integer.valueOf(mNoticeInfo.getMsg())>0) {
							   if(curPage()!=1){
								   message_badge.setText(mNoticeInfo.getMsg());
								   message_badge.show();
							   }else{
								   index_messages_fragment.refreshData();
							   }
						   }
						   // The find badge is skipped on the find tab itself, but the fragment's
						   // own red dot is refreshed in both cases whenever it has been added.
						   if(mNoticeInfo.getFind(IndexActivity.this)){
							   if(curPage()!=2){
								   find_badge.show();
							   }
							   if(index_find_fragment!=null && index_find_fragment.isAdded())
								   index_find_fragment.setRedDotState();
						   }
						   // The gift pack pops up only on the live tab, only when the task count
						   // is at least 1, and only the first time; the task badge below is
						   // refreshed on every reply.
						   if (!has_noticed_tasklist && mNoticeInfo.getTask() >=1 && index == 0 && index_roomlist_web != null) {
							   index_roomlist_web.showGiftPack(true);
							   has_noticed_tasklist = true;
						   }
						   if(index == 0 && index_roomlist_web != null)
							   index_roomlist_web.showTaskListBadge(mNoticeInfo.getTask());
						   
					   }
				   }, new Response.ErrorListener() {
					   @Override
					   public void onErrorResponse(VolleyError volleyError) {
						   volleyError.printStackTrace();
					   }
				   });
		
		// Volley's DefaultRetryPolicy with a 2000 ms timeout, 3 retries and multiplier 1.0 doubles
		// the timeout on each retry: 2000, 4000, 8000, then 16000 ms.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, 1.0f));
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "requestRedDotState");
		// Adds the request under the tag "requestRedDotState" and then starts the shared queue.
		MyApplication.getInstance().getRequestQueue().start();
	}
	
	public void requestUnreadCount() {
		try {
			// The feedback user id comes from the "ywPrefsTools" preferences under "annoy_uid",
			// with an empty string when it is not stored.
			SharedPreferences preferences = getSharedPreferences("ywPrefsTools", 0);
			String uid = preferences.getString("annoy_uid", "");
			FeedbackAPI.getFeedbackUnreadCount(uid, new IWxCallback() {
				@Override
				public void onError(int i, String s) {

				}

				@Override
				public void onProgress(int i) {

				}

				@Override
				public void onSuccess(final Object... result) {
					// Only a single Integer result is accepted; any other shape leaves the badges
					// as they are.
					if (result != null && result.length == 1 && result[0] instanceof Integer) {
						// Posted through myHandler so the badge and fragment changes run on the
						// main thread.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								int count = (Integer)result[0];
								if (count > 0) {
									me_badge.show();
								} else {
									me_badge.hide();
								}
								// The me fragment is updated only while it is both added and
								// resumed.
								if (index_me != null && index_me.isAdded() && index_me.isResumed()) {
									index_me.setFeedBackBadgeVisible(count > 0);
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IndexNoticeInfo getIndexNoticeInfo(){
		return mNoticeInfo;
	}

	@SuppressLint("NewApi") 
	private void showFragment(Fragment fragment, int position, boolean refresh) {
		if (fragment != null) {
			FragmentManager fmanager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fmanager.beginTransaction();
			if (!fragment.isAdded()) {
				traversalFragmentList(fTransaction,position);
				fTransaction.add(R.id.layout_fragment_containor,
						fragment);
			}else{
				traversalFragmentList(fTransaction,position);
				if(refresh && position == 1 ){
					((IndexMessageFragment)fragment).refreshData();
				}else if(refresh && position == 3){
					((IndexMeFragment)fragment).refreshMyZoneData();
				}
				
				fTransaction.show(fragment);
			}
			fTransaction.commit();
		}
	}
	
	/**
	 * Hides, within the given transaction, every fragment in the list that has been added and is
	 * not at position.
	 */
	private void traversalFragmentList(FragmentTransaction fTransaction,int position){
		if(fTransaction!=null){
			for (int i = 0; i < indexFragmentList.size(); i++) {
				if(i!=position && indexFragmentList.get(i).isAdded()){
					fTransaction.hide(indexFragmentList.get(i));
				}
			}
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		this.intent = intent;
		int rid = intent.getIntExtra("rid", 0);
		if(rid > 0 ){
			JumpToRoomActivity(rid);
		}
	}
	
	/**
	 * Returns true only when a stored QQ session can be reused. The stored expiry is an absolute
	 * time in milliseconds and is turned into seconds left; example: stored now+7200000 gives
	 * 7200. A missing openid or a uid of 0 or less starts a guest login and returns false; a short
	 * openid, no token or expired time returns false with no login started.
	 */
	public boolean Login()
	{
		
		String token_str = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_qq_token", null);
		
		String expires_in = PreferenceManager.getDefaultSharedPreferences(this).getString("baitu_login_user_expires_in", "0");
		
		long expires = (Long.parseLong(expires_in) - System.currentTimeMillis())/1000;
		
		String openid = getOpenID(this);
		int uid = getUID(this);
		if(openid == null || uid <= 0 ) 
			indexUserLogin.requestLoginGuest();
		else if(openid.length()<=16 || token_str == null || expires <= 0 )
			return false;
		else {
			mTencent.setOpenId(openid);
			mTencent.setAccessToken(token_str, String.valueOf(expires));			
			return true;
		}
		
		return false;
	}

	/**
	 * Logs out any valid session first so that every call starts a fresh login with scope "all".
	 */
	public void doQQLogin()
	{
		if (mTencent.isSessionValid())
		{
			mTencent.logout(this);
		}
		
		mTencent.login(this, "all", loginListener);
	}
	
	/**
	 * Keeps the login reply in preferences. expires_in arrives in seconds and is stored as an
	 * absolute millisecond time for Login to read back; example: "7776000" becomes now +
	 * 7776000000. getUserInfo runs even when parsing fails.
	 */
	public IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(Object values) {
			try {
				JSONObject obj = (JSONObject) values;
				
				// 存起来
				String expires_in = obj.getString("expires_in");
				long expires = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
				String access_token = obj.getString("access_token");
				String open_id = obj.getString("openid");
				String pay_access_token = obj.getString("pay_token");
				String pay_pf = obj.getString("pf");
				String pay_pfKey = obj.getString("pfkey");
				
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_expires_in", String.valueOf(expires)).commit();
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_qq_token", access_token).commit();
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_token_id", open_id).commit();
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_pay_token", pay_access_token).commit();
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_pay_df", pay_pf).commit();
				PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putString("baitu_login_user_pay_dfkey", pay_pfKey).commit();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getUserInfo();
		}

	};
	
	public Object object = "";
	/**
	 * onComplete passes the reply to doComplete, which subclasses override; the default only logs
	 * it.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete(response);
		}

		protected void doComplete(Object values) {
			Log.e("response", values.toString());
		}

		@Override
		public void onError(UiError e) {
			Log.e("onError:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.e("onCancel", "");			
		}

	}
	
	/**
	 * Asks QQ for the profile of the current token. figureurl_2 is optional and falls back to an
	 * empty avatar, but a missing nickname raises JSONException and shows the error toast instead
	 * of logging in.
	 */
	private void getUserInfo()
	{
		if(progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在获取您的信息");
		}
		
		UserInfo info = new UserInfo(this, mTencent.getQQToken());
		info.getUserInfo(new BaseUiListener(){
			@Override
			protected void doComplete(Object values){
				JSONObject userinfo=(JSONObject) values;
				try {
					String avatar ="";
					if(userinfo.has("figureurl_2"))
						avatar = userinfo.getString("figureurl_2");
					String nickname = userinfo.getString("nickname");
					indexUserLogin.requestLogin(mTencent.getOpenId(), nickname, avatar, false);
				}
				catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showCustomToastNoImg(toast, IndexActivity.this, R.id.toast_show_text, "登录异常[104]，重新登录试试！", false);
				}
			}
		});
	} 

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		if(isFromSplash){			
			if(index == 3){
				index_me.show();
			}else if(index == 0)
			{
				index_roomlist_web.ShowCurrentPage();
				index_roomlist_web.RefreshGiftPack();
			}else if (index == 1) {
				
			} else if (index == 2) {
				
			}
			// The me fragment is shown here again whenever it has been added, including when index
			// is 3 and it was already shown above.
			if(index_me != null && index_me.isAdded())
				index_me.show();
		
			requestRedDotState();
			// The file service listens only while the activity is paused; onPause starts it again.
			if(localFileService!=null)
				localFileService.stopListen();
			//开始播放动画
			ToPauseAnimation=false;
			if(!isStopAnimation&&PausedAnimation && getmHandler()!=null)
				getmHandler().sendEmptyMessage(0);
			
			requestUnreadCount();

		}
	} 
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unbinding happens whenever the service was bound in hall mode.
		if(localFileService!=null){
			localFileService.stopListen();
		}
		// Unbinding only in hall mode matches onCreate, which binds the file service only there.
		if(isFromSplash)
			unbindService(serviceConnection);
		if(conversationSampleHelper!=null && unreadChangeListener!=null)
			conversationSampleHelper.getConversationService().removeTotalUnreadChangeListener(unreadChangeListener);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = true;
		if ( event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			if(index_roomlist_web != null && index_roomlist_web.tips_window != null && 
					index_roomlist_web.tips_window.isShowing() )
			{
				UserAction.onUserAction("tips_backKey", true, -1, -1, null, false);
				index_roomlist_web.tips_window.dismiss();
				PreferenceManager.getDefaultSharedPreferences(this).edit().
				putBoolean("b_welcome_index_roomlist", true).commit();
				ret = true;
			}
			// There is a floating fragment.
			else if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()){
				ret = true;
			}else 
			{
				new ExitDialog(this,this);
				ret = true;
			}
		} else
			ret = super.dispatchKeyEvent(event);
		
		return ret;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus)
		{
			//判断当前的网络 并进行提示
			boolean wifi_judged = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("has_warned_wifi_unused", false);
			
			if(!wifi_judged && NetworkUtils.isNetWorkAvailable(this))
				getWifiState();
			// Only hall mode on the live tab has a room-list fragment to notify.
			if(isFromSplash && index == 0)
				index_roomlist_web.onWindowFocusChanged();
			userTaskFirstPay.onWindowFocusChanged();
		}
		
		outRect = new Rect();
		getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);

		// Only the first focused measurement is kept, as long as height is still 0.
		if(hasFocus && height==  0)
			height = outRect.height();
		
		// Welcome hints are considered only while the room fragment exists and is visible.
		if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM)!=null && 
				getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM).isVisible())
		{
			// The preference key is built from the returned value; example: 1000300 gives
			// "b_welcome_task_1000300", and that case checks "b_welcome_task_1000300btn".
			String key = String.format("b_welcome_task_%s", userTasklist.showRoomWelcome());
			switch(userTasklist.showRoomWelcome())
			{
			case 1000300:
				if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key+"btn", false))
				{
					userTaskWelcome.show(4);
				}
				break;
			case 1000500:
				if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false))
				{
					userTaskWelcome.show(8);
				}
				break;
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A QQ login result can arrive after mTencent failed to be created in onCreate, so it is
		// created again here.
		if(mTencent==null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// QQ 登录回调
		if (requestCode == 10100)  {
			if(resultCode == 10101){
				mTencent.handleLoginData(data, loginListener);
			}
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		
		// These checks are separate ifs, so one result can trigger more than one of them.
		if(requestCode==REQUEST_CODE_WHETHER_GO_TO_HALL&&resultCode==RESULT_CIDE_GO_TO_HALL)
		{
			index = FRAGMENT_INDEX_LIVE;
			radioBtnSelector(0);
			showFragment(index_roomlist_web, 0, false);
			index_roomlist_web.ShowCurrentPage();
			index_roomlist_web.JumpToHall();
		}
		if(resultCode == RESULT_REFRESH_NICKNAME)
		{
			// This result must come with a data intent; a task_id extra, if present, is parsed as
			// an int and shows the task-finished popup.
			index_me.setNickname(data.getStringExtra("nickname"));
			if(data.getStringExtra("task_id") != null)
			{
				int task_id = Integer.parseInt(data.getStringExtra("task_id"));
				userTaskFinishWin.show(task_id);
			}
		}
		if(resultCode == RESULT_REFRESH_ROOM)
		{
			index_roomlist_web.onRefresh();
		}
    	// After a recharge the visible room fragment reloads its web data.
    	if(requestCode==REQUEST_CODE_RECHARGE_RESULT){
			RoomFragment roomFragment = (RoomFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM);
			if(roomFragment != null && roomFragment.isVisible()){
				roomFragment.ShowWebData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	public int curPage()
	{
		return index;
	}
	
	/**
	 * Sets the pause flag that the carousel listener checks on its next start, and resets
	 * isFirstInit so the next run starts with a fade-out only.
	 */
	private void stopAll()
	{
		Log.e("onPause", "stopAll");
		ToPauseAnimation=true;
		isFirstInit=true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
        stopAll();
        // Starts the file service's listening while the activity is in the background; onResume
        // stops it.
        if(localFileService!=null)
        	localFileService.startListen();
	}
	
	/**
	 * Returns at once on Wi-Fi. The popup is built once and reused; only the OK button sets the
	 * flag, while touching outside just dismisses it.
	 */
	private void getWifiState() {
		if (NetworkUtils.isWifiActive(IndexActivity.this))
			return;
		if (wifi_confirm_window == null) {
			View layout = mInflater.inflate(R.layout.confirm_no_wifi, null);
			View ok = layout.findViewById(R.id.LinearLayout_OK);

			wifi_confirm_window = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// PopupWindow dismisses on outside touch only when it has a background drawable, so an
			// empty BitmapDrawable is set.
			wifi_confirm_window.setBackgroundDrawable(new BitmapDrawable());
			wifi_confirm_window.setOutsideTouchable(true);

			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PreferenceManager.getDefaultSharedPreferences(IndexActivity.this).edit().putBoolean("has_warned_wifi_unused", true).commit();
					wifi_confirm_window.dismiss();
				}
			});
		}
		wifi_confirm_window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public void JumpToRoomActivity(int rid)
	{
		// Passes a null room image to jumpToRoom.
		jumpToRoom(rid, null);
		
	}
	
	/**
	 * Reuses the tagged RoomFragment when there is one and tells its room object to switch to rid;
	 * otherwise it adds a new one to R.id.index under FRAGMENT_TAG_ROOM and gives it the rid
	 * before the commit.
	 */
	public void jumpToRoom(int rid ,String room_img){
		
		FragmentManager fmanager =  getSupportFragmentManager();
		RoomFragment roomFragment = (RoomFragment) fmanager.findFragmentByTag(FRAGMENT_TAG_ROOM);
		
		FragmentTransaction fTransaction = fmanager.beginTransaction();
		
		if(roomFragment==null){
			roomFragment = new RoomFragment();
			fTransaction.add(R.id.index, roomFragment, FRAGMENT_TAG_ROOM);
			roomFragment.setCurrentRoomRid(rid,room_img);
			fTransaction.show(roomFragment);
		}else{
			fTransaction.show(roomFragment);
			roomFragment.getRoomObject().jumpToRoom(rid,room_img);
		}
		fTransaction.commit();
	}
	
	private void jumpToUrlActiity(String url ,String title)
	{
		Message msg = Message.obtain();
		msg.what = WHAT_DID_JUMP_TO_URL_ACTIVITY;
		Bundle bundleData = new Bundle();
		bundleData.putString("link", url);
		bundleData.putString("title", title);
		msg.setData(bundleData);
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Any case of "true" sends arg1 1 and any other string sends 0; sending a message lets the
	 * handler apply it on the main thread.
	 */
	public void notifyGiftPack(String bool)
	{
		Message msg = Message.obtain();
		msg.what = WHAT_DID_SHOW_GIFT_PACK_STATE;
		if(bool.equalsIgnoreCase("true"))
		msg.arg1 = 1;
		else 
		msg.arg1 = 0;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Sends the type through the handler, which calls the two-argument Relogin and not this one.
	 */
	public void Relogin(int type)
	{
		Message msg = Message.obtain();
		msg.what = WHAT_DID_TO_RELOGIN;
		msg.arg1 = type ;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Handles the WHAT_DID codes on the main thread, in the order they were sent.
	 */
	class MyHandler extends Handler
	{
		public MyHandler()
		{
			
		}	
		
		public void handleMessage(Message msg)  
		{	
			switch(msg.what)
			{
			case WHAT_DID_JUMP_TO_ROOM		:
				RoomFragment roomFragment = (RoomFragment) getSupportFragmentManager()
						.findFragmentByTag(FRAGMENT_TAG_ROOM);
				if(roomFragment!=null)
					roomFragment.jumpToRoom(msg.arg1,(String)msg.obj);
				break;
			case WHAT_DID_SHOW_GIFT_PACK_STATE : 
				index_roomlist_web.showGiftPack(msg.arg1 == 1 ? true:false);
				break ;
			case WHAT_DID_JUMP_TO_URL_ACTIVITY : 
				jumpToUrlActiity(msg.getData().getString("link"), msg.getData().getString("title"));
				break;
			case WHAT_DID_TO_RELOGIN : 
				// Clears index_roomlist_web.inited before the two-argument Relogin runs.
				if(index_roomlist_web != null)
					index_roomlist_web.inited = false;
				Relogin(IndexActivity.this, msg.arg1);
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Rebuilds posterImage with one slot per entry, taking the first non-empty of roomimgstyle,
	 * roomimg and avatar, or null; example: empty roomimgstyle and roomimg "a.jpg" give "a.jpg".
	 * Both positions reset to 0. Only the first call creates the handler and starts the carousel;
	 * later calls replace the data the running chain reads.
	 */
	public void setRandRoomImgData(List<RandRoomsEntry> entry) 
	{
		randRoomsEntryList = entry;
		posterImage.clear();
		imagePosition=0;
		nowDispalyPosition=0;
		
         if(randRoomsEntryList.size()>0)
           for(int i = 0; i <randRoomsEntryList.size(); i ++ )
	          {
        	  Log.e("setRandRoomImgData", "---randRoomsEntryList---"+randRoomsEntryList.get(i).getRoomimgstyle()+"<>"+randRoomsEntryList.get(i).getRoomimg()+"<>"+randRoomsEntryList.get(i).getAvatar());
				 if(!randRoomsEntryList.get(i).getRoomimgstyle().isEmpty())
					 posterImage.add(randRoomsEntryList.get(i).getRoomimgstyle());
				 else if(!randRoomsEntryList.get(i).getRoomimg().isEmpty())
					 posterImage.add(randRoomsEntryList.get(i).getRoomimg());
				 else if(!randRoomsEntryList.get(i).getAvatar().isEmpty())
					 posterImage.add(randRoomsEntryList.get(i).getAvatar());
				 else
					 posterImage.add(null);
	          }
			if(mHandler==null)
			{
				mHandler = new RandRoomHandler();
				isFirstInit=true;
				getmHandler().sendEmptyMessage(0);
			}
	}
	/**
	 * 隐藏随机房间并停止动画
	 */
	public void updateRandRoomImg()
	{
		randRoom.setVisibility(View.INVISIBLE);
		isStopAnimation=true;
		isDisplayRandRoomImg=false;
	}
	/**
	 * Decodes the drawable, inserts it into the MediaStore images table, and returns the Uri of
	 * that new entry.
	 */
	public Uri getUri(int drawableId) {     
        Resources resources = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
 
        Uri uri = 
            Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
        return uri;
	}
	
	//用来记录当前显示的第几张海报
	private int nowDispalyPosition;

	/**
	 * The first run only fades out, since the image is already visible; later runs fade in over
	 * 500 ms and fade out from 5000 to 6000 ms. Because the other view is queued 4500 ms after
	 * this one starts, it fades in from 4500 to 5000 ms, before this view begins to fade.
	 */
	private void startAnimation(final CircularImageView view)
	{
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0,1);
		alphaAnimation1.setDuration(500);
		
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
		alphaAnimation2.setStartOffset(5000);
		alphaAnimation2.setDuration(1000);
		if(isFirstInit)
		{
			animationSet.addAnimation(alphaAnimation2);
			isFirstInit=false;
		}
		else
	    {
			animationSet.addAnimation(alphaAnimation1);
			animationSet.addAnimation(alphaAnimation2);
	    }
		// fillAfter keeps each view transparent after its fade-out until its next turn.
		animationSet.setFillAfter(true);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.e("startAnimation","onAnimationStart");
				// A start while paused marks PausedAnimation and queues nothing, which ends the
				// chain until onResume sends message 0.
				if(ToPauseAnimation)
				{
					PausedAnimation=true;
				}
				else
				{				
					nowDispalyPosition=imagePosition;
					imagePosition++;
					
					// Wraps around the poster list; example: with 3 posters the order is 0, 1, 2,
					// 0.
					if(imagePosition==posterImage.size())
							imagePosition=0;
					
					PausedAnimation=false;
					
					if(view==mRandRoomImg)
						getmHandler().sendEmptyMessageDelayed(1, 4500);
					else if(view ==mRandRoomImg2)
						getmHandler().sendEmptyMessageDelayed(0, 4500);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("startAnimation","onAnimationEnd");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e("startAnimation","onAnimationRepeat");
		
			}
				
			});		
		
		view.startAnimation(animationSet);  
	}

	/**
	 * Stops the carousel, then jumps to the room whose poster is on screen, passing that poster as
	 * the room image. If the carousel is no longer shown, it uses the stored mRandRid instead. A
	 * carousel with no posters does nothing, and a rid of 0 skips the jump.
	 */
	private void randRoomListener()
	{
		UserAction.onUserAction("click_rand_room", true, -1, -1, null, false);
		
		isStopAnimation=true;
		if(isDisplayRandRoomImg)
		{
			if(posterImage.size()>0)
			{
				randRoom.setVisibility(View.INVISIBLE);
				isDisplayRandRoomImg=false;
				
				int rid = Integer.parseInt(randRoomsEntryList.get(nowDispalyPosition).getRid());
				
				String url = posterImage.get(nowDispalyPosition);
				
				Log.e("randRoomListener","----mRandRoomImg.setOnClickListener------"+rid+"<>"+url+"<>"+nowDispalyPosition);
				if(rid!=0)
				{
					jumpToRoom(rid,url);
				}
			}
		}
		else
		if(mRandRid != 0)
		{
			if(randRoom.getVisibility() == View.VISIBLE)
				randRoom.setVisibility(View.INVISIBLE);
			if(mRandRoomImg2.getVisibility() == View.VISIBLE)
				mRandRoomImg2.setVisibility(View.GONE);
			
			jumpToRoom(mRandRid,mRandImgURL);
		}
		
	}
	
	/**
	 * With display false the first rid stored wins and later ones are ignored; with display true
	 * the rid and image are always replaced and the image is loaded into mRandRoomImg.
	 */
	public void setRandRoomImg(int rid, String room_img, boolean display)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(!display)
		{
			if(mRandRid == 0)
			{
				mRandRid = rid;
				mRandImgURL = room_img;
			}
		}
		else
		{
			//更新的前提就是当前存在随机切换频道的控件显示
	    	 if(mRandRoomImg != null && display)
	    	 {
				 mRandRid =rid;
				 mRandImgURL =room_img ;
	 			 Log.e("setRandRoomImg","---setRandRoomImg---mRandImgURL---mRandRid----"+mRandImgURL+"<>"+mRandRid);
				 imageLoader.displayImage(mRandImgURL,mRandRoomImg);
	    	 }
		}
	}
	
	//设置随机房间按钮是否旋转
	public void setRotateRandRoomImg(boolean rotate){
    	 // Clears any running animation first, so a carousel fade on this view is replaced by the
    	 // endless rotation.
    	 if(mRandRoomImg != null){
    		 if(rotate){
    			 mRandRoomImg.clearAnimation();
    			 Animation ani = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
        		 mRandRoomImg.startAnimation(ani);
    		 }else{
    			 mRandRoomImg.clearAnimation();
    		 }
    	 }
    }	
	public IndexUserLogin getIndexUserLogin(){
		return indexUserLogin;
	}
	    
    public void getNetWorkErrorOrSuccess(){
    	// Shows the room list's error page only when no network is available; nothing happens
    	// otherwise.
    	if(!NetworkUtils.isNetWorkAvailable(this))
			index_roomlist_web.ShowNetWorkErrorPage();
    }
	
    /**
     * Picks the prompt from Login: false shows LoginDialog after the sign check, true shows the
     * sign popup only when today is unsigned. With a stored uid the sign check starts at once;
     * otherwise it waits for IndexUserLogin to obtain a uid, and the counter lets only the first
     * callback act.
     */
    private void LoginSign(){
    	if(!Login()) {
			 if(PreferenceManager.getDefaultSharedPreferences(IndexActivity.this)
			  			.getInt("baitu_login_user_uid", 0)!=0){
				 showLogin();
				 requestDays();
			 }else{ // There is no user loged in.
				 indexUserLogin.setObtainUid(new IndexUserLogin.IObtainUid() {
					@Override
					public void obtainUid() { // It's ok now.
						showLoginDialog++;
						if(showLoginDialog==1)
						{
							showLogin();
							requestDays();
						}
					}
				});
			 }
		}else{
			if(PreferenceManager.getDefaultSharedPreferences(IndexActivity.this)
		  			.getInt("baitu_login_user_uid", 0)!=0){
				 showSign();
				 requestDays();
			}else{ // There is no user loged in.
				indexUserLogin.setObtainUid(new IndexUserLogin.IObtainUid() {
					@Override
					public void obtainUid() { // It's ok now.
						showLoginDialog++;
						if(showLoginDialog!=1)
							return;
						showSign();
						requestDays();
					}
				});
			}
		}
    }
    
    /**
     * Replaced on each showSign or showLogin call and run by backObtainSign.
     */
    private IObtainSign mObtainSign;
	private void showSign(){
		mObtainSign = new IObtainSign() {
			@Override
			public void obtainSign(boolean isSign) {
				if(!isSign && userTaskQiandao != null){
					userTaskQiandao.show(false);
				}
			}
		};
	}
	private void showLogin(){
		mObtainSign = new IObtainSign() {
			@Override
			public void obtainSign(boolean isSign) {
				new LoginDialog(IndexActivity.this,IndexActivity.this,isSign);
			}
		};
	}

	/**
	 * Today counts as signed only when an entry's "show" equals today's day of the month without a
	 * leading zero (for example "7" on the 7th) and its status is 1. Any other reply without
	 * "error", even a JSON failure, reports unsigned; a reply with "error" shows a toast and does
	 * not run the callback, and a null reply does nothing.
	 */
	private void requestDays() {
		String url = String.format(mInterfaceHost + "/?c=mobile&a=get_qiandao_info&uid=%d&openid=%s&v=%d&channel=%s", 
							getUID(this),
							getOpenID(IndexActivity.this),
							versionCode,
							channelName);
		 MyApplication.getInstance().DownLoad(url, new MyApplication.CallBackDownLoad() {
			@Override
			public void downLoad(JSONObject jsonObject) {
				if (jsonObject != null) {
					if (!jsonObject.has("error")) {
						try {
							if(jsonObject != null && jsonObject.has("days")){
								JSONArray days = jsonObject.getJSONArray("days");
								SimpleDateFormat sdf = new SimpleDateFormat("d");
								if(days != null && days.length() > 0 ){
									for(int i =0 ; i < days.length() ; i++){
										if(days.getJSONObject(i).getString("show").equals(sdf.format(new Date())) && days.getJSONObject(i).getInt("status") == 1){ // It's signed today.
											backObtainSign(true);
											return;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						backObtainSign(false);
					}else{
						Toast.makeText(IndexActivity.this, IndexActivity.this.getResources().getString(R.string.refresh_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Does nothing when neither showSign nor showLogin has installed a callback.
	 */
	private void backObtainSign(boolean isSign) {
		if(mObtainSign != null){
			mObtainSign.obtainSign(isSign);
		}
	}

	/**
	 * Both getters use the shared timestamp. Example: system updated at time t and activity at t
	 * minus 4 minutes, then at t plus 2 minutes the 6-minute-old activity entry is still returned.
	 */
	public MessageLiveEntry getAllActivityEntry() {
		return (System.currentTimeMillis() - message_time > EXPIRE_TIME)?null:mAllActivityEntry;
	}
	
	public MessageLiveEntry getAllSystemEntry() {
		return (System.currentTimeMillis() - message_time > EXPIRE_TIME)?null:mAllSystemEntry;
	}

	public void UpdateActivityCacheData(MessageLiveEntry mAllActivityEntry) {
		this.message_time = System.currentTimeMillis();
		this.mAllActivityEntry = mAllActivityEntry;
	}

	public void UpdateSystemCacheData(MessageLiveEntry mAllSystemEntry) {
		this.message_time = System.currentTimeMillis();
		this.mAllSystemEntry = mAllSystemEntry;
	}
    
	public boolean getIsFromSplash() {
		return isFromSplash;
	}
	public LocalFileService getLocalFileService() {
		return localFileService;
	}

	/**
	 * The messages tab refreshes only when its badge was showing before being hidden; the me tab
	 * always refreshes, and the live and find tabs never do.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.roomlist_layout:
			index = FRAGMENT_INDEX_LIVE;
			radioBtnSelector(index);
			showFragment(index_roomlist_web, 0,false);
			break;
		case R.id.message_layout:
			index = FRAGMENT_INDEX_MESSAGES;
			radioBtnSelector(index);
			showFragment(index_messages_fragment, FRAGMENT_INDEX_MESSAGES,message_badge.isShown()?true:false);
			message_badge.hide();
			break;
		case R.id.find_layout:
			index = FRAGMENT_INDEX_FIND;
			radioBtnSelector(index);
			showFragment(index_find_fragment, FRAGMENT_INDEX_FIND,false);
			find_badge.hide();
			Log.d("Test", "发现");
			break;
		case R.id.me_layout:
			index = FRAGMENT_INDEX_ME;
			radioBtnSelector(index);
			showFragment(index_me, FRAGMENT_INDEX_ME,true);
			Log.d("Test", "wo");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The parameter shadows the field index, and each tab is drawn as selected exactly when its
	 * number equals the argument.
	 */
	private void radioBtnSelector(int index) {
		roomlistImage.setImageResource(index == 0 ? R.drawable.public_bottom_icon_live_cur : R.drawable.public_bottom_icon_live);
		messagesImage.setImageResource(index == 1 ? R.drawable.public_bottom_icon_xiaoxi_cur : R.drawable.public_bottom_icon_xiaoxi);
		findImage.setImageResource(index == 2 ? R.drawable.public_bottom_icon_faxian_cur : R.drawable.public_bottom_icon_faxian);
		meImage.setImageResource(index == 3 ? R.drawable.public_bottom_icon_ucenter_cur : R.drawable.public_bottom_icon_ucenter);
		
		roomlistTextview.setTextColor(getResources().getColor(index == 0 ? R.color.global_color : R.color.index_bottom_txt_color));
		messagesTextview.setTextColor(getResources().getColor(index == 1 ? R.color.global_color : R.color.index_bottom_txt_color));
		findTextview.setTextColor(getResources().getColor(index == 2 ? R.color.global_color : R.color.index_bottom_txt_color));
		meTextview.setTextColor(getResources().getColor(index == 3 ? R.color.global_color : R.color.index_bottom_txt_color));
	}
	
	/**
	 * In hall mode the footer, random view and tab container are hidden so the room fragment has
	 * the screen; the fragment is shown only when it already exists.
	 */
	public void showRoomView(){
		if(isFromSplash){
			findViewById(R.id.live_hall_footer_linear).setVisibility(View.GONE);
			findViewById(R.id.live_hall_random_view).setVisibility(View.GONE);
			findViewById(R.id.layout_fragment_containor).setVisibility(View.GONE);
		}
		FragmentManager fmanager =  getSupportFragmentManager();
		RoomFragment roomFragment = (RoomFragment) fmanager.findFragmentByTag(FRAGMENT_TAG_ROOM);
		if(roomFragment!=null){
			FragmentTransaction fTransaction = fmanager.beginTransaction();
			fTransaction.show(roomFragment);
			fTransaction.commit();
		}
	}
	
	/**
	 * Restores the hall views and removes the room fragment instead of hiding it, so the next
	 * jumpToRoom creates a new one.
	 */
	public void hideRoomView(){
		if(isFromSplash){
			findViewById(R.id.live_hall_footer_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.live_hall_random_view).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_fragment_containor).setVisibility(View.VISIBLE);
		}
		FragmentManager fmanager =  getSupportFragmentManager();
		RoomFragment roomFragment = (RoomFragment) fmanager.findFragmentByTag(FRAGMENT_TAG_ROOM);
		if(roomFragment!=null && roomFragment.isAdded()){
			FragmentTransaction fTransaction = fmanager.beginTransaction();
			fTransaction.remove(roomFragment);
			fTransaction.commit();
		}
	}

	/**
	 * Changes the badge only when its shown state differs from the request, and does nothing when
	 * the badge was never created.
	 */
	public void setMeBadgeVisible(boolean visible){
		if(me_badge != null){
			if(visible && !me_badge.isShown()){
				me_badge.show();
			}else if(!visible && me_badge.isShown()){
				me_badge.hide();
			}
		}
	}
}

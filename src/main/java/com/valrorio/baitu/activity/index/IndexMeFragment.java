/*
 * Shows the signed-in user's profile page: nickname, avatar, ID, coin balance, wealth-level
 * progress, and links to the VIP, followed, guard, car, recharge, feedback, version and login
 * screens. init must run first, because it captures the host IndexActivity, binds every view and
 * creates myHandler, all of which the later steps use. refreshMyZoneData posts
 * WHAT_DID_REFRESH_MY_DATA to the handler, which calls show and then requestUserInfo. The HTTP
 * success callback parses the JSON into the m* fields and posts WHAT_DID_LOAD_USER_INFO, and the
 * handler then copies those fields into the views. onResume separately asks the feedback API for
 * an unread count and mirrors it on this page's badge and on the host activity's badge.
 */
package com.valrorio.baitu.activity.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MyCarWebActivity;
import com.valrorio.baitu.activity.MyFavWebActivity;
import com.valrorio.baitu.activity.MyShouhuWebActivity;
import com.valrorio.baitu.activity.MyVipWebActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.UpdateVersion;
import com.valrorio.baitu.activity.UpdateVersion.CheckVersionCallBack;
import com.valrorio.baitu.base.DrawableLevelResource;
import com.valrorio.baitu.customview.BadgeView;
import com.valrorio.baitu.customview.CircleImageView;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.valrorio.baitu.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The handler subclass is an inner class and holds a reference to this fragment; the lint
 * annotation suppresses the warning about that.
 */
@SuppressLint("HandlerLeak")
public class IndexMeFragment extends Fragment {
	
	/**
	 * Message codes for MyHandler. Only WHAT_DID_LOAD_USER_INFO and WHAT_DID_REFRESH_MY_DATA do
	 * anything there; the VIP, car and change-name codes fall through to a plain break.
	 */
	public static final int WHAT_DID_LOAD_USER_INFO = 0;
	public static final int WHAT_DID_LOAD_VIP_INFO = 1;
	public static final int WHAT_DID_LOAD_MY_CAR_INFO = 6;
	public static final int WHAT_DID_LOAD_CHANGE_USER_NAME = 7;
	public static final int WHAT_DID_REFRESH_MY_DATA = 8;
	
	/**
	 * Stays null until init finds no network and inflates the stub. requestUserInfo checks it
	 * before hiding the error layout.
	 */
	public ViewStub network_error = null;
	/**
	 * Created in init on the thread that runs onCreateView, so it is bound to that thread's
	 * looper. Callbacks post UI work through it.
	 */
	private Handler myHandler;

	private View my_data_view;
	private IndexActivity activity;
	private boolean firstIn = true;
	private CircleImageView my_head_portrait;
	private Button vip_liner,concern_linear,guard_linear,car_linear;
	private TextView my_name_txt,my_id_text;
	private ImageView my_name_change_img;
	private ImageView mloading;
	private TextView money_account_txt,money_need_txt;
	private ImageView user_level_from_img,user_level_to_img;
	private ProgressBar level_progress_bar;
	private TextView zaiwei_time_txt;
	private LinearLayout qqLoginBtn;
	private LinearLayout quit_linear;
	private TextView currentVersion;
	private BadgeView feedback_badge;
	private View feedback_linear; //意见反馈
	/**
	 * Built lazily on the first avatar tap and reused for every later tap.
	 */
	private PopupWindow change_head_confirm = null;//修改头像的确认框
	
	private UpdateVersion updateVersion;
	
	public String mUserName;
	private String mUserImg;
	public long mUserWealth;
	private String mUserNum;
	private long mCurWealLevel;
	private long mRemainMoney;
	private long mWealthPercent;
	private int mJianghuTime;
	/**
	 * Counts attempts in the current requestUserInfo chain. A success resets it to 0, and so does
	 * the third failure.
	 */
	int retry = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init runs before the first refresh, so myHandler already exists when refreshMyZoneData
		// sends its message.
		View v = inflater.inflate(R.layout.layout_me, null);
		init(v);
		if (NetworkUtils.isNetWorkAvailable(activity)) {
			refreshMyZoneData();
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The user key for the unread-count query comes from the "ywPrefsTools" preferences
			// and defaults to an empty string when absent.
			String annoyUid = getActivity().getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE).getString("annoy_uid","");
			FeedbackAPI.getFeedbackUnreadCount(annoyUid,new IWxCallback(){
	            @Override
	            public void onSuccess(final Object... result) {
	                // Only a single Integer result is acted on; any other shape leaves the badge
	                // as it is.
	                if (result != null && result.length == 1 && result[0] instanceof Integer) {
	                	// The result may arrive off the UI thread, so the badge update is posted
	                	// to myHandler, which runs it on the looper the views belong to.
	                	myHandler.post(new Runnable() {
	        				@Override
	        				public void run() {
	        					int count = (Integer) result[0];
	                            if (count > 0) {
	                            	feedback_badge.show();
	                            } else {
	                            	feedback_badge.hide();
	                            }
	                            // The activity may be gone or finishing by the time the posted
	                            // runnable runs, so the host badge is updated only when it is
	                            // still alive.
	                            if(getActivity()!=null&&!getActivity().isFinishing()){
	                            	((IndexActivity)getActivity()).setMeBadgeVisible(count>0?true:false);
	                            }
	        				}
	                	});
	                }
	            }
	            @Override
	            public void onError(int code, String info) {
	            }
				@Override
				public void onProgress(int progress) {
				}
        });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds views and click listeners, starts the version check and builds the feedback badge. It
	 * must run before show, requestUserInfo or setNickname, because those use the fields it sets.
	 */
	public void init(View v){
		activity = (IndexActivity) getActivity();
		my_data_view = v.findViewById(R.id.LinearLayout_has_login);
		my_head_portrait = (CircleImageView) v.findViewById(R.id.circleImageView_my_img);
		my_name_txt = (TextView) v.findViewById(R.id.textView_my_name);
		my_name_change_img = (ImageView) v.findViewById(R.id.imageView_change_name);
		my_id_text = (TextView)v.findViewById(R.id.textView_my_id);
		my_name_change_img.setOnClickListener(onChangeNameClicked());
		my_head_portrait.setOnClickListener(onChangeHeadImgClicked());
		vip_liner = (Button) v.findViewById(R.id.my_vip_linear);
		concern_linear = (Button) v.findViewById(R.id.my_concern_linear);
		guard_linear = (Button) v.findViewById(R.id.my_guard_linear);
		car_linear = (Button) v.findViewById(R.id.my_car_linear);
		vip_liner.setOnClickListener(onMyVipClicked());
		concern_linear.setOnClickListener(onMyConcernClicked());
		guard_linear.setOnClickListener(onMyGuardClicked());
		car_linear.setOnClickListener(onMyCarClicked());
		
		mloading = (ImageView)v.findViewById(R.id.loading);
		// The loading animation is started from the pre-draw callback, once the view is attached
		// and about to draw. Returning true lets the frame draw.
		mloading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				AnimationDrawable animation = (AnimationDrawable)mloading.getDrawable();
				animation.start();
				return true;
			}
		});
		money_account_txt = (TextView) v.findViewById(R.id.textView_account_money);
		
		currentVersion = (TextView) v.findViewById(R.id.current_version);
		currentVersion.setText(String.format(getResources().getString(R.string.current_version),VersionUtils.getVersionName(getActivity())));
		v.findViewById(R.id.account_money_linear).setOnClickListener(onGoToBuyClicked());
		user_level_from_img = (ImageView) v.findViewById(R.id.imageView_level_from);
		user_level_to_img = (ImageView) v.findViewById(R.id.imageView_level_to);
		level_progress_bar = (ProgressBar) v.findViewById(R.id.progressBar_level);
		money_need_txt = (TextView) v.findViewById(R.id.textView_lack_money);
		zaiwei_time_txt = (TextView) v.findViewById(R.id.zaiwei_logo);
		feedback_linear = v.findViewById(R.id.feed_back_linear);
		feedback_linear.setOnClickListener(onFeedBack());
		v.findViewById(R.id.update_version_linear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While an APK download is in progress, a manual version check is refused and a
				// notice toast is shown instead.
				if (DownloadManager.getInstance(getActivity()).getDownloadingApKStatus()) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.tickertext_notification),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(updateVersion==null){
					updateVersion = new UpdateVersion(getActivity());
				}
				// A null callback is passed here, unlike the automatic check at the end of init,
				// so the version label is not changed by this path.
				updateVersion.clickCheckVersion(null);
			}
		});
		
		quit_linear =(LinearLayout)v.findViewById(R.id.quit_linear);
		qqLoginBtn = (LinearLayout)v.findViewById(R.id.qqLoginBtn);
		quit_linear.setOnClickListener(onQuite());
		// Both the quit row and the login row start the same activity login flow. The user-info
		// handler decides which row is visible.
		qqLoginBtn.setOnClickListener(onQuite());
		
		myHandler = new MyHandler();
		
		// Offline, the loader and profile block are hidden and the error layout is inflated. Its
		// reload button retries through requestUserInfo.
		if(!NetworkUtils.isNetWorkAvailable(activity)){
			mloading.setVisibility(View.GONE);
			my_data_view.setVisibility(View.GONE);
			//没有网络就显示网络错误提醒
			if( network_error == null ){
				//初始化网络错误提醒的操作
				network_error = (ViewStub) v.findViewById(R.id.network_error);
				network_error.inflate();
				DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text,activity.getString(R.string.please_check_network_connect), false);
				v.findViewById(R.id.network_error_reload).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						requestUserInfo();
					}
				});
			}
		} 
		if(updateVersion==null){
			updateVersion = new UpdateVersion(getActivity());
		}
		// Runs on every init. If a newer version exists, the version label is replaced with the
		// "new version" text.
		updateVersion.clickCheckVersion(new CheckVersionCallBack() {
			@Override
			public void noNewerVersion() {}
			@Override
			public void existsNewVersion() {
				currentVersion.setText(activity.getResources().getString(R.string.exist_new_version));
			}
		});
		// The badge is anchored to the feedback row. The margins are converted from dp so they
		// scale with screen density.
		feedback_badge = new BadgeView(getActivity(), feedback_linear,true);
		feedback_badge.setBadgePosition(2);
		feedback_badge.setBadgeMargin(OtherUtils.dpToPx(40), OtherUtils.dpToPx(18));
	}
	/**
	 * Public entry point for reloading; the handler calls it for WHAT_DID_REFRESH_MY_DATA.
	 */
	public void show() {
		requestUserInfo();
	}
	private android.view.View.OnClickListener onMyVipClicked(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent VipIntent = new Intent(activity,MyVipWebActivity.class);
				activity.startActivity(VipIntent);
			}
		};
	}
	private android.view.View.OnClickListener onMyConcernClicked(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MyFavWebActivity.class);
				// Started for a result with the host's REQUEST_CODE_WHETHER_GO_TO_HALL code, so
				// the host activity handles what comes back. The guard screen below does the same.
				activity.startActivityForResult(intent,IndexActivity.REQUEST_CODE_WHETHER_GO_TO_HALL);
			}
		};
	}
	private android.view.View.OnClickListener onMyGuardClicked(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MyShouhuWebActivity.class);
				activity.startActivityForResult(intent,IndexActivity.REQUEST_CODE_WHETHER_GO_TO_HALL);
			}
		};
	}
	private android.view.View.OnClickListener onMyCarClicked(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MyCarWebActivity.class);
				activity.startActivity(intent);
			}
		};
	}
	private android.view.View.OnClickListener onGoToBuyClicked(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				//跳购买页面
				if(activity.getOpenID(activity).length()<=16){
					activity.Relogin(activity,1);
				}else{
					Intent intent = new Intent(activity,RechargeWebActivity.class);
					intent.putExtra("nickname", mUserName);
					// The current nickname and coin count from the last successful user-info load
					// are passed along; before any load they are null and 0.
					intent.putExtra("coins", mUserWealth);
					activity.startActivity(intent);					
				}
			}
		};
	}
	private android.view.View.OnClickListener onQuite(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) { 
				activity.doQQLogin();
			}
		};
	}
	private android.view.View.OnClickListener onFeedBack(){
		return new OnClickListener(){
			@Override
			public void onClick(View view) {
				// The feedback screen is opened only if the API returns an intent. Either way,
				// both badges are cleared, since opening feedback counts as reading it.
				Intent intent = FeedbackAPI.getFeedbackActivityIntent();
				if(intent != null){
				    startActivity(intent);
				}
				/**
				 * 隐藏头标
				 */
				if(feedback_badge!=null&&feedback_badge.isShown()){
					feedback_badge.hide();
				}
				if(getActivity()!=null&&!getActivity().isFinishing()){
                	((IndexActivity)getActivity()).setMeBadgeVisible(false);
                }
			}
		};
	}
	private android.view.View.OnClickListener onChangeNameClicked(){
		return new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The URL carries four format slots, for uid, open ID, version code and channel,
				// plus a token slot. The token is the MD5 of the uid followed by a fixed suffix.
				String url = activity.mInterfaceHost + "/?c=mobile&a=nickname&uid=%d&openid=%s&v=%d&channel=%s&token=%s";
				String token = activity.getUID(activity) + "edit_nickname<TOKEN_SALT>";
				url = String.format(
						url,
						activity.getUID(activity),activity.getOpenID(activity),
						activity.versionCode,
						activity.channelName,
						OtherUtils.md5_code(token));
				activity.StartOpenUrlActivity(url, activity.getResources().getString(R.string.change_name_activity_title));
			}
		};
	}
	private android.view.View.OnClickListener onChangeHeadImgClicked(){
		return new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(change_head_confirm==null){
					View layout = activity.getLayoutInflater().inflate(R.layout.confirm_change_head_img, null);
					View ok = layout.findViewById(R.id.LinearLayout_OK);
					// A full-screen popup. It is given a background drawable and made
					// outside-touchable and focusable, so touches outside it and the back key can
					// dismiss it as well as the OK button.
					change_head_confirm = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					change_head_confirm.setBackgroundDrawable(new BitmapDrawable());
					change_head_confirm.setOutsideTouchable(true);
					change_head_confirm.setFocusable(true);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							change_head_confirm.dismiss();
						}
					});
				}
				change_head_confirm.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		};
	}
	
	/**
	 * Fetches the profile. The loader stays visible and the profile block hidden until the handler
	 * fills the views. Failures re-enter this method, giving at most three attempts. For example,
	 * fail, fail, fail moves retry through 1, 2, 3; the third error callback sees 3, hides the
	 * loader, shows the network toast and resets retry to 0.
	 */
	private void requestUserInfo() {
		if(!NetworkUtils.isNetWorkAvailable(activity)){
			mloading.setVisibility(View.INVISIBLE);
			DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text,activity.getString(R.string.please_check_network_connect), false);
		}else{
			if( network_error != null ){
				network_error.setVisibility(View.GONE);
			}
			mloading.setVisibility(View.VISIBLE);
			my_data_view.setVisibility(View.GONE);
			String url = activity.mInterfaceHost + "/?c=mobile&a=get_userinfo";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", activity.getUID(activity));
			// The request token is the MD5 of the uid plus a fixed suffix, the same scheme as the
			// change-name URL.
			params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "get_userinfo<TOKEN_SALT>"));
			params.put("v", activity.versionCode);
			params.put("channel", activity.channelName);
			final HttpTask httpTask = new HttpTask(activity,url,params) {
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}
			};
			//请求3次，3次失败后提示用户网络失败
			retry++;
			if(retry<=3){
				httpTask.execute(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject dataObj = new JSONObject(httpTask.result);
							mUserName = dataObj.getString("nickname");
							mUserImg = dataObj.getString("avatar");
							mUserWealth = dataObj.getLong("usercoins");
							mUserNum = dataObj.getString("usernum");
							mCurWealLevel = dataObj.getLong("wealth_level");
							// remain_wealth and wealth_percent are optional and default to 0. A 0
							// remainder later selects the top-level layout in the handler.
							mRemainMoney = (dataObj.has("remain_wealth"))?dataObj.getLong("remain_wealth"):0;
							mWealthPercent = (dataObj.has("wealth_percent"))?dataObj.getLong("wealth_percent"):0;
							
							// jh_time is read only at level 26, so mJianghuTime keeps its old
							// value, or 0, at any other level.
							if (mCurWealLevel == 26) {
								//(只有等于最高级别26级时才显示姜戎几年能升级)
								mJianghuTime = (dataObj.has("jh_time"))?dataObj.getInt("jh_time"):0;
							}
							// Parsing happens in the callback, but the views are updated through
							// the handler so that all view work happens on the handler's thread.
							Message msg = new Message();
							msg.what = WHAT_DID_LOAD_USER_INFO;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text,"获取用户数据出错！", false);
						}
						// Runs after both a successful parse and a parse error, so a bad response
						// still ends the retry chain.
						retry = 0;
					}
				},new Runnable(){
					@Override
					public void run() {
						if(retry>=3){
							mloading.setVisibility(View.GONE);
							DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, activity.getString(R.string.please_check_network_connect), false);
							retry = 0;
						}else{
							requestUserInfo();
						}
					}
				});
			}
		}
	}
	/**
	 * Lets other code update the displayed nickname directly without reloading the profile.
	 */
	public void setNickname(String nickname){
		my_name_txt.setText(nickname);
	}
	
	/**
	 * Applies loaded data to the views. Every case ends by passing the message to the base
	 * Handler.
	 */
	class MyHandler extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_CHANGE_USER_NAME:
				break;
			case WHAT_DID_LOAD_VIP_INFO:
				break;
			case WHAT_DID_LOAD_USER_INFO:
				my_name_txt.setText(mUserName);
				activity.mImageLoader.DisplayImage(mUserImg,my_head_portrait,null,false);
				money_account_txt.setText(OtherUtils.outputdollars(mUserWealth)+"贝壳");
				my_id_text.setText("ID:" + mUserNum);
				// The current level picks its badge image from DrawableLevelResource, and the next
				// level's badge uses level + 1.
				user_level_from_img.setBackgroundDrawable(activity.getResources().getDrawable(DrawableLevelResource.getWealthLevelDrawableResourceID((int) mCurWealLevel)));
				
				// A remainder of 0 is treated as the top level. The progress bar, shortfall text
				// and next-level badge are hidden, and the tenure text is filled from jh_time.
				// Otherwise, a remainder of 1200 at level 5 would show the 1200 shortfall, set the
				// bar to wealth_percent and show the level-6 badge.
				if(mRemainMoney == 0){//已经是最高级
					zaiwei_time_txt.setVisibility(View.VISIBLE);
					money_need_txt.setVisibility(View.INVISIBLE);
					level_progress_bar.setVisibility(View.INVISIBLE);
					user_level_to_img.setVisibility(View.INVISIBLE);
					zaiwei_time_txt.setText(String.format(activity.getString(R.string.zaiwei_time), mJianghuTime));
				}else{
					zaiwei_time_txt.setVisibility(View.GONE);
					money_need_txt.setText("还差"+OtherUtils.outputdollars(mRemainMoney)+"贝壳");
					level_progress_bar.setProgress((int) mWealthPercent);
					user_level_to_img.setBackgroundDrawable(activity.getResources().getDrawable(DrawableLevelResource.getWealthLevelDrawableResourceID((int)(mCurWealLevel+1))));
					money_need_txt.setVisibility(View.VISIBLE);
					level_progress_bar.setVisibility(View.VISIBLE);
					user_level_to_img.setVisibility(View.VISIBLE);
				}
				if(activity.getOpenID(activity).length()<=16){
					qqLoginBtn.setVisibility(View.VISIBLE);
					quit_linear.setVisibility(View.GONE);
				}else{
					qqLoginBtn.setVisibility(View.GONE);
					quit_linear.setVisibility(View.VISIBLE);
				}
				// The loader is hidden and the profile block shown only after every field has been
				// set, so partial data is never visible.
				mloading.clearAnimation();
				mloading.setVisibility(View.GONE);
				my_data_view.setVisibility(View.VISIBLE);
				break;
			case WHAT_DID_LOAD_MY_CAR_INFO:
				break;
			case WHAT_DID_REFRESH_MY_DATA:
				show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Safe to call from outside only after init has created myHandler. The reload runs later, on
	 * the handler's thread.
	 */
	public void refreshMyZoneData() {
		Message msg = new Message();
		msg.what = WHAT_DID_REFRESH_MY_DATA;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Does nothing before init builds the badge, and toggles it only when its visibility actually
	 * needs to change.
	 */
	public void setFeedBackBadgeVisible(boolean visible){
		if(feedback_badge!=null){
			if(visible&&!feedback_badge.isShown()){
				feedback_badge.show();
			}else if(!visible&&feedback_badge.isShown()){
				feedback_badge.hide();
			}
		}
	}
}

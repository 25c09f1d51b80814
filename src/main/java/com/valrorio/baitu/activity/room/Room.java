/*
 * Drives one live room screen inside an IndexActivity's room fragment. init() binds the views and
 * creates the helper parts: video, gift window, chat input, user list, laba, more-windows, paodao
 * and floating menu. jumpToRoom() then points all of them at one room id. Many actions are posted
 * as MESSAGE_* codes to MyHandler, which holds the Room weakly and does the window, activity and
 * view work on the thread the handler is bound to. Header data, favorite state, paodao content and
 * the game switch come from HTTP requests whose callbacks fill the views, and the chat tab is a
 * WebView loaded from the interface host with two JavaScript bridges. m_rid is shared by every
 * request and page URL, so it has to be set before they run, and CloseThisRoom() undoes what
 * jumpToRoom() set up.
 */
package com.valrorio.baitu.activity.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAniView;
import com.valrorio.baitu.base.DrawableLevelResource;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.BadgeNumView;
import com.valrorio.baitu.customview.CircleImageView;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.customview.ResizeRelativeLayout;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.beacon.event.UserAction;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Room {

	/**
	 * Message codes read by MyHandler.handleMessage; callers post them through handler so the
	 * matching UI work runs on the handler's thread rather than the caller's.
	 */
	public static final int MESSAGE_START_WINDOW_OPEN_RECHARGE = 0x00;
	public static final int MESSAGE_START_ACTIVITY_GAME = 0x01;
	public static final int MESSAGE_START_WINDOW_FANSLIST = 0x02;
	public static final int MESSAGE_START_WINDOW_SHOUHU = 0x03;
	public static final int MESSAGE_START_WINDOW_MALL = 0x04;
	public static final int MESSAGE_SET_OPEN_STATIC = 0x05;
	public static final int MESSAGE_SET_BACK_KEY_ENABLE = 0x06;
	public static final int MESSAGE_START_WINDOW_COMMON = 0x07;
	public static final int MESSAGE_CLOSE_WINDOW_COMMON = 0x08;
	public static final int MESSAGE_CLOSE_ROOM = 0x0a;
	public static final int MESSAGE_START_NEW_ROOM_ACTIVITY = 0x0c;
	public static final int MESSAGE_CLOSE_SHOUHU_WINDOW = 0x0d;
	public static final int MESSAGE_CLOSE_MALL_WINDOW = 0x0e;
	public static final int MESSAGE_SET_CHAT_TARGET = 0x0f;
	public static final int MESSAGE_HIDE_MULTI_GIFT = 0x10;
	public static final int MESSAGE_REMOVE_MULTI_GIFT = 0x11;
	public static final int MESSAGE_REMOVE_FLYSCREEN_VIEW = 0x12;
	public static final int MESSAGE_REMOVE_LABA_VIEW = 0x13;
	public static final int MESSAGE_HIDE_PAODAO_VIEW = 0x14;
	public static final int MESSAGE_REMOVE_ALL_FLYSCREEN = 0x15;
	public static final int MESSAGE_REFRESH_USERLIST = 0x16;
	public static final int MESSAGE_CLEAR_USERLIST = 0x17;
	public static final int MESSAGE_REMOVE_ALL_GIFT_EFFECT = 0x18;

	/**
	 * Id of the room currently shown; read when building the chat page URL and the room-info and
	 * favorite requests.
	 */
	public int m_rid;
	public SurfaceView baituLive;
	public LuxuryPaodaoView paodaoSurfaceView = null;
	public BadgeNumView badgenumView;
	public RoomVideo room_video;
	private View flower_view;
	private View head_view;
	private View info_view;
	private View back_view;
	public FrameLayout roomVideo;
	private RelativeLayout vedio_top_view;
	private TextView m_flower_txt_num;
	private TextView m_flower_txt_rank;
	private TextView room_name;
	private TextView open_static_txt;
	public LinearLayout paodao_view;
	public RoomLaba room_laba;
	public RoomUserlist room_userlist;
	public RoomLibao room_libao;

	private ImageView level_from_img;
	private ImageView level_to_img;
	private CircleImageView room_img;
	private ProgressBar wealth_progress_bar;
	private TextView wealth_txt;

	private int video_height = 0;
	private int video_width = 0;
	public RoomWebWinGift room_win_gift;
	public RoomWebWinChatInput room_win_chat_input;

	public int liveLevel = 0;
	public int shouhu = 0;

	/**
	 * Inflates the network-error stub once, and only while the device is offline. The stub
	 * reference is kept, so later setVisibility calls on it act on the inflated view. The reload
	 * button reloads the chat page only once the network is back.
	 */
	public void setNetworkError() {
		if (!NetworkUtils.isNetWorkAvailable(activity) && null == network_error) {
			network_error = (ViewStub) getmRoomFragment().getRoomView()
					.findViewById(R.id.network_error);
			network_error.inflate();
			net_error_reload = getmRoomFragment().getRoomView().findViewById(
					R.id.network_error_reload);
			net_error_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetWorkAvailable(activity)) {
						ShowWebPage();
					}
				}
			});
		}
	}

	/**
	 * When the gift window is open, a tap on the video area only closes it. Otherwise the tap
	 * toggles between the overlay (flower button, activity icon, paodao strip) and the room header
	 * and info panel, and it refreshes room info each time the info panel is opened.
	 */
	private void OnVideoTopClicked() {
		if (room_win_gift.isVisible()) {
			room_win_gift.hide();
			return;
		}
		if (flower_view.getVisibility() == View.VISIBLE) {
			requestRoomInfo();
			flower_view.setVisibility(View.GONE);
			room_activity_img.setVisibility(View.GONE);
			paodao_view.setVisibility(View.GONE);
			head_view.setVisibility(View.VISIBLE);
			info_view.setVisibility(View.VISIBLE);
		} else {
			flower_view.setVisibility(View.VISIBLE);
			room_activity_img.setVisibility(View.VISIBLE);
			paodao_view.setVisibility(View.VISIBLE);
			head_view.setVisibility(View.GONE);
			info_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a scrolling fly-screen text over the video. This happens only when the top activity is
	 * unknown or is IndexActivity or OpenUrlWebActivity, and only while the live SurfaceView is
	 * visible, enabled and focusable; otherwise the text is dropped.
	 */
	public void showFlyScreen(String text) {
		String top_activity = OtherUtils.getTopActivity(getActivity());
		if (null == top_activity
				|| top_activity
						.equalsIgnoreCase("com.valrorio.baitu.activity.IndexActivity")
				|| top_activity
						.equalsIgnoreCase("com.valrorio.baitu.activity.OpenUrlWebActivity")) {
			boolean isVisiable = false;
			boolean isEnabled = baituLive.isEnabled();
			boolean isFocusable = baituLive.isFocusable();
			if (baituLive.getVisibility() == View.VISIBLE && isEnabled
					&& isFocusable) {
				isVisiable = true;
			}
			if (isVisiable) {
				FlyScreenSurfaceView v = new FlyScreenSurfaceView(this, true);
				v.setContent(text);
				v.setFontColor("#fc6419");
				int laba_pos = room_laba.getLabaPos();
				Random random = new Random();
				// Picks a random top edge in [getHeightStart(), getHeightStart() +
				// getmIntervalHeight()) for the 30dp-high row.
				int dest_y = random.nextInt(v.getmIntervalHeight())
						+ v.getHeightStart();
				// Keeps the row out of the laba band. At density 3 with laba_pos 300, 40dp is
				// 120px and 30dp is 90px. A dest_y of 350 lies 50px below the laba, so it moves to
				// 420. A dest_y of 250 lies 50px above it, so it moves to 210 and the 30dp row
				// ends at the laba's top.
				if (dest_y > laba_pos && dest_y - laba_pos < OtherUtils.dpToPx(40)) {
					dest_y = laba_pos + OtherUtils.dpToPx(40);
				} else if (dest_y < laba_pos
						&& laba_pos - dest_y < OtherUtils.dpToPx(30)) {
					dest_y = laba_pos - OtherUtils.dpToPx(30);
				}
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT,
						OtherUtils.dpToPx(30), 0, dest_y);
				AbsoluteLayout feiping = (AbsoluteLayout) getActivity().findViewById(R.id.feiping);
				feiping.addView(v, layoutParams);
			}
		}
	}

	/**
	 * Holds the Room through a WeakReference, so queued messages do not keep the room and its
	 * activity reachable. Because it is built without a Looper argument, it is bound to the Looper
	 * of the thread that creates the Room.
	 */
	static class MyHandler extends Handler {
		WeakReference<Room> mRoom;

		MyHandler(Room room) {
			mRoom = new WeakReference<Room>(room);
		}

		public void handleMessage(Message message) {
			Room room = mRoom.get();
			switch (message.what) {
			case MESSAGE_START_WINDOW_OPEN_RECHARGE:
				if (room.room_more != null) {
					room.room_more.showRechargeWindow();
				}
				break;
			case MESSAGE_START_ACTIVITY_GAME:
				// obj chooses the target: a String opens GameActivity with it as "game_type",
				// after stopping the index video, and a null obj opens the game list.
				if (message.obj != null) {
					String type = (String) message.obj;
					if (MyApplication.getInstance().getIndex_activty() != null) {
						MyApplication.getInstance().getIndex_activty().StopVideo();
					}
					Intent intent = new Intent(room.activity, GameActivity.class);
					intent.putExtra("game_type", type);
					room.activity.startActivity(intent);
				} else {
					Intent intent = new Intent(room.activity, GameListActivity.class);
					room.activity.startActivity(intent);
				}
				break;
			case MESSAGE_START_WINDOW_FANSLIST:
				room.room_more.showFansListWindow();
				break;
			case MESSAGE_START_WINDOW_SHOUHU:
				room.room_more.showBuyShouhuWindow();
				break;
			case MESSAGE_START_WINDOW_MALL:
				room.room_more.showMallWindow();
				break;
			case MESSAGE_SET_OPEN_STATIC:
				String openState = (String) message.obj;
				// Any value other than "false" (case ignored) counts as open. Playback starts only
				// when is_FirstIn was still false, and the flag is then set so later open messages
				// do not restart the video.
				if (openState.equalsIgnoreCase("false")) {
					room.openStatus = false;
					room.baituLive.setBackgroundResource(R.drawable.live_video_xiuxi);
				} else {
					room.openStatus = true;
					if (!room.room_video.is_FirstIn) {
						room.room_video.is_FirstIn = true;
						room.room_video.playVideo();
					}
				}
				break;
			case MESSAGE_SET_BACK_KEY_ENABLE:
				// arg1 == 1 sets bHasBack; every other value clears it.
				if (message.arg1 == 1) {
					room.bHasBack = true;
				} else {
					room.bHasBack = false;
				}
				break;
			case MESSAGE_START_WINDOW_COMMON:
				Bundle data = message.getData();
				String title = data.getString("title");
				String url = data.getString("url");
				room.room_more.showPopWindow(title, url);
				break;
			case MESSAGE_CLOSE_WINDOW_COMMON:
				room.room_more.closePopWindow();
				break;
			case MESSAGE_CLOSE_ROOM:
				room.CloseThisRoom();
				break;
			// Switches to the room id in arg1 without going back through jumpToRoom(): it shows
			// the loading background, reloads the chat page for the new m_rid and restarts video.
			// Header info, favorite state and tabs are not refreshed here.
			case MESSAGE_START_NEW_ROOM_ACTIVITY:
				room.m_rid = message.arg1;
				room.room_video.is_FirstIn = true;
				room.baituLive.setBackgroundResource(R.drawable.live_loading);
				room.ShowWebPage();
				room.room_video.playVideo();
				break;
			case MESSAGE_CLOSE_SHOUHU_WINDOW:
				room.room_more.closeBuyShouhuWindow();
				break;
			case MESSAGE_CLOSE_MALL_WINDOW:
				room.room_more.closeMallWindow();
				break;
			// arg1 == 1, sent when the keyboard is judged open, expands the chat input with its
			// target picker and shows the private-chat state label if private chat is checked.
			// arg1 0 collapses it, except while the face pane is open, so the pane is not
			// dismissed by the resize it causes.
			case MESSAGE_SET_CHAT_TARGET:
				if (message.arg1 == 1) {
					room.room_win_chat_input.showBigChatWin();
					room.room_win_chat_input.showChatTarget();
					room.room_win_chat_input.hideFacePain();
					if (room.room_win_chat_input.isSiLiaoChecked) {
						room.siLiaoChatState_view.setVisibility(View.VISIBLE);
					}
				} else {
					if (room.room_win_chat_input.facePainIsShow()) {
					} else {
						room.room_win_chat_input.showSmallChatWin();
						room.room_win_chat_input.hideChatTarget();
						room.room_win_chat_input.inputEditText.clearFocus();
						room.siLiaoChatState_view.setVisibility(View.GONE);
					}
				}
				break;
			case MESSAGE_HIDE_MULTI_GIFT:
				final int tag = message.arg1;
				Animation ani = AnimationUtils.loadAnimation(room.activity, R.anim.multi_gift_hide_out);
				ani.setDuration(1000);
				FrameLayout img_layout = (FrameLayout) room.activity.findViewById(R.id.widget_frameAnimView);
				// Gift layers are tagged with an Integer; findViewWithTag compares tags with
				// equals, so the autoboxed arg1 must carry the same value. The 1000 ms fade then
				// posts MESSAGE_REMOVE_MULTI_GIFT with the same tag, which detaches the layer.
				final RelativeLayout layer = (RelativeLayout) img_layout.findViewWithTag(tag);
				if (layer != null) {
					ani.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Message msg = Message.obtain();
							msg.what = MESSAGE_REMOVE_MULTI_GIFT;
							msg.arg1 = tag;
							room.handler.sendMessage(msg);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					layer.startAnimation(ani);
				}
				break;
			// Clears the tagged layer's children and animation before removing it from the gift
			// frame; a tag that is no longer present is ignored.
			case MESSAGE_REMOVE_MULTI_GIFT:
				int tag1 = message.arg1;
				FrameLayout img_layout1 = (FrameLayout) room.activity.findViewById(R.id.widget_frameAnimView);
				RelativeLayout layer1 = (RelativeLayout) img_layout1.findViewWithTag(tag1);
				if (layer1 != null) {
					layer1.removeAllViewsInLayout();
					layer1.clearAnimation();
					img_layout1.removeView(layer1);
				}
				break;
			// obj must be the fly-screen view that was added to the feiping layout; removing a
			// view that is not a child does nothing.
			case MESSAGE_REMOVE_FLYSCREEN_VIEW:
				if (room.activity != null
						&& room.activity.findViewById(R.id.feiping) != null) {
					AbsoluteLayout feiping = (AbsoluteLayout) room.activity.findViewById(R.id.feiping);
					feiping.removeView((View) message.obj);
				}
				break;
			case MESSAGE_REMOVE_LABA_VIEW:
				if (room.room_laba != null) {
					room.room_laba.CloseLaba();
				}
				break;
			case MESSAGE_HIDE_PAODAO_VIEW:
				room.paodao_view.setVisibility(View.GONE);
				break;
			case MESSAGE_REMOVE_ALL_FLYSCREEN:
				if (room.activity != null
						&& room.activity.findViewById(R.id.feiping) != null) {
					AbsoluteLayout feiping = (AbsoluteLayout) room.activity.findViewById(R.id.feiping);
					feiping.removeAllViews();
				}
				break;
			case MESSAGE_REFRESH_USERLIST:
				room.room_userlist.updateList();
				break;
			case MESSAGE_CLEAR_USERLIST:
				room.room_userlist.clearUserlist();
				break;
			// Stops every running frame animation in the gift-effect view, if that view exists in
			// the current layout.
			case MESSAGE_REMOVE_ALL_GIFT_EFFECT:
				FrameAniView frameAniView = (FrameAniView) room.activity
						.findViewById(R.id.widget_frameAnimView);
				if (frameAniView != null) {
					frameAniView.Stop();
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	MyHandler handler = new MyHandler(this);
	public boolean bHasBack = false;
	public TextView siLiaoChatState_view;

	public int height = 0;

	public RoomMore room_more = null;

	public RoomMusic room_music = null;

	private ViewStub network_error = null;
	private View net_error_reload = null;

	/**
	 * Set from MESSAGE_SET_OPEN_STATIC: false after "false" is received, true for any other value.
	 */
	public boolean openStatus = false;
	/**
	 * Time in milliseconds stamped in jumpToRoom(); zero means no entry has been recorded, and
	 * sendLeaveRoomStatistic() then sends nothing.
	 */
	private long enter_time = 0;

	private View room_activity_img = null;

	private RoomGiftEffect gift_effect = null;

	public RoomFloatingMenu roomFloatingMenu = null;

	public RoomPushActivityPart room_activity_part = null;

	private RelativeLayout roomTab1;
	private RelativeLayout roomTab2;
	private RelativeLayout roomTab3;
	private ResizeRelativeLayout roomTab4;

	public TextView roomTab1Txt;
	public TextView roomTab2Txt;
	public TextView roomTab3Txt;
	public TextView roomTab4Txt;

	public View roomTab1Line;
	public View roomTab2Line;
	public View roomTab3Line;
	public View roomTab4Line;

	public RoomWebView roomChatWebView;

	private LinearLayout roomMoreContent;
	private LinearLayout roomMoreFans;
	private LinearLayout roomMoreShouhu;
	private LinearLayout roomMoreMall;
	private LinearLayout roomMorePay;
	private LinearLayout roomMoreGame;

	public RelativeLayout roomUserlistLinearLayout;
	public LinearLayout userlistLinearLayout;
	public LinearLayout userlistShouhuLinearLayout;
	public TextView userlistTxt;
	public TextView userlistShouhuTxt;

	public RelativeLayout roomFavBtn;
	public TextView roomGiftBtn;
	public TextView roomSendChatBtn;

	/**
	 * keyboardHeight is the first shrink measured while it is still zero or below. mWindowHeight
	 * is the height after the first shrink and serves as the "keyboard still up" limit in the
	 * resize listener.
	 */
	public int keyboardHeight;
	public boolean mIsKeyboardOpened;
	private int mWindowHeight;

	/**
	 * Whether the game entry may be shown. It stays false until the game_power response arrives,
	 * so tab switches before then hide the entry.
	 */
	private boolean isdisplay = false;

	private RoomFragment mRoomFragment;
	private IndexActivity activity;
	private RoomRedFlower redFlower;
	
	public RoomFragment getmRoomFragment() {
		return mRoomFragment;
	}

	/**
	 * The fragment must be hosted by an IndexActivity, because the cast fails otherwise. init()
	 * still has to be called once the fragment's room view exists, since almost every other method
	 * uses views bound there.
	 */
	public Room(RoomFragment roomfragment) {
		mRoomFragment = roomfragment;
		activity = (IndexActivity) roomfragment.getActivity();
		activity.initComponent(activity);
		redFlower = new RoomRedFlower(mRoomFragment);
	}

	public IndexActivity getActivity() {
		return activity;
	}

	public void init() {
		flower_view = getmRoomFragment().getRoomView().findViewById(R.id.get_flower);
		room_activity_img = getmRoomFragment().getRoomView().findViewById(R.id.room_activity_icon);
		head_view = getmRoomFragment().getRoomView().findViewById(R.id.back_title);
		paodao_view = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.haohua_linear);
		info_view = getmRoomFragment().getRoomView().findViewById(R.id.room_info_view);
		roomVideo = (FrameLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomVideo);
		baituLive = (SurfaceView) getmRoomFragment().getRoomView().findViewById(R.id.baituLive);
		vedio_top_view = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.vedio_top_view);
		vedio_top_view.setOnClickListener(OnRoomViewClicked());
		WindowManager wm = getActivity().getWindowManager();
		// Sizes the video box to the display width with a 4:3 height; for example, a width of 1080
		// gives 810.
		video_width = wm.getDefaultDisplay().getWidth();
		video_height = (int) (video_width*0.75);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) roomVideo.getLayoutParams();
		params1.width = video_width;
		params1.height = video_height;
		roomVideo.setLayoutParams(params1);
		android.widget.FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams) baituLive.getLayoutParams();
		params2.width = video_width;
		params2.height = video_height;
		baituLive.setLayoutParams(params2);
		setNetworkError();
		getmRoomFragment().getRoomView().setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {

			@Override
			public void OnResizeRelative(int w, int h, int oldw, int oldh) {
				mIsKeyboardOpened = false;
				// Keyboard detection from layout size changes. With oldh 1000 and h 600, the first
				// shrink records mWindowHeight 600 and keyboardHeight 400 and marks the keyboard
				// open. Growing back to 1000 fails both h < oldh and h <= 600, so it reads as
				// closed.
				if (h < oldh && oldh > 0 && mWindowHeight == 0) {
					mWindowHeight = h;
				}
				if (h < oldh) {
					mIsKeyboardOpened = true;
					if (keyboardHeight <= 0)
						keyboardHeight = oldh - h;
				} else if (h <= mWindowHeight && mWindowHeight != 0) {
					mIsKeyboardOpened = true;
				}
				if (room_more != null && room_more.common_window != null && room_more.common_window.pop_window != null) {
					if (room_more.common_window.pop_window.isShowing()) {
						room_more.common_window.pop_window.update(w, h);
					}
				}
				// A change smaller than room_edittext_high is treated as the input bar itself
				// resizing, not as the keyboard, and forces the closed state.
				if (Math.abs(h - oldh) < getActivity().getResources().getDimension(R.dimen.room_edittext_high)) {
					mIsKeyboardOpened = false;
				}
				// Every resize posts MESSAGE_SET_CHAT_TARGET, so the chat input is expanded or
				// collapsed after the current layout pass rather than during it.
				if (mIsKeyboardOpened) {
					Message m = new Message();
					m.what = MESSAGE_SET_CHAT_TARGET;
					m.arg1 = 1;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = MESSAGE_SET_CHAT_TARGET;
					m.arg1 = 0;
					handler.sendMessage(m);
				}

			}
		});

		// Helper parts are created after the resize listener is registered; the listener checks
		// room_more and its window for null, so an early resize before this point does nothing.
		room_more = new RoomMore(mRoomFragment);

		room_music = new RoomMusic(mRoomFragment.getActivity());


		room_video = new RoomVideo(mRoomFragment);

		room_win_gift = new RoomWebWinGift(mRoomFragment);

		room_win_chat_input = new RoomWebWinChatInput(mRoomFragment);

		room_userlist = new RoomUserlist(getActivity(), this);

		room_libao = new RoomLibao(mRoomFragment);

		roomTab1 = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomTab1);
		roomTab1Txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomTab1Txt);
		roomTab1Line = getmRoomFragment().getRoomView().findViewById(R.id.roomTab1Line);

		roomTab2 = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomTab2);
		roomTab2Txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomTab2Txt);
		roomTab2Line = getmRoomFragment().getRoomView().findViewById(R.id.roomTab2Line);

		roomTab3 = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomTab3);
		roomTab3Txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomTab3Txt);
		roomTab3Line = getmRoomFragment().getRoomView().findViewById(R.id.roomTab3Line);

		roomTab4 = (ResizeRelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomTab4);
		roomTab4Txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomTab4Txt);
		roomTab4Line = getmRoomFragment().getRoomView().findViewById(R.id.roomTab4Line);

		roomFavBtn = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomFavBtn);

		roomTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick(1);
			}
		});
		roomTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick(2);
			}
		});
		roomTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick(3);
			}
		});
		roomTab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick(4);
			}
		});
		roomFavBtn.setOnClickListener(OnRoomViewClicked());
		// 更多页面
		roomMoreContent = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMoreContent);
		roomMoreFans = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMoreFans);
		roomMoreShouhu = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMoreShouhu);
		roomMoreMall = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMoreMall);
		roomMorePay = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMorePay);
		roomMoreGame = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomMoreGame);

		roomMoreFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				room_more.showFansListWindow();
			}
		});
		roomMoreShouhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				room_more.showBuyShouhuWindow();
			}
		});
		roomMoreMall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				room_more.showMallWindow();
			}
		});
		roomMorePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				room_more.showRechargeWindow();
			}
		});
		roomMoreGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GameListActivity.class);
				activity.startActivity(intent);
				// Opening the game list from the "more" panel also reports a user task to
				// userTaskFinishWin.
				activity.userTaskFinishWin.requestUserTask(1000500);
			}
		});

		// 私聊数量提示
		badgenumView = new BadgeNumView(activity);
		badgenumView.setTargetView(roomTab2);
		badgenumView.setBadgeCount(0);
		badgenumView.setVisibility(View.GONE);

		roomSendChatBtn = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomSendChatBtn);
		roomGiftBtn = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.roomGiftBtn);

		roomGiftBtn.setOnClickListener(OnRoomViewClicked());
		roomSendChatBtn.setOnClickListener(OnRoomViewClicked());

		// WebView
		roomChatWebView = (RoomWebView) getmRoomFragment().getRoomView().findViewById(R.id.roomChatWebView);
		roomChatWebView.setActivity(this);
		roomChatWebView.getSettings().setJavaScriptEnabled(true);
		roomChatWebView.getSettings().setAppCacheEnabled(false);
		roomChatWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		roomChatWebView.setBackgroundColor(Color.parseColor("#82f6f6f6"));
		roomChatWebView.getBackground().setAlpha(130);
		roomChatWebView.setVerticalScrollBarEnabled(true);
		roomChatWebView.setVerticalScrollbarOverlay(false);
		// Page scripts reach the app through "BaituJs" and "BaituRoomJs". Caching is off, so every
		// load of the chat page goes to the network, apart from the js and css files that
		// MyWebViewClient serves from assets.
		roomChatWebView.addJavascriptInterface(activity.getJsObject(activity), "BaituJs");
		roomChatWebView.addJavascriptInterface(new RoomWebJsInterface(mRoomFragment), "BaituRoomJs");
		roomChatWebView.setWebViewClient(new MyWebViewClient());

		siLiaoChatState_view = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.siliao_state_txt);

		// 底部用户列表
		roomUserlistLinearLayout = (RelativeLayout) getmRoomFragment().getRoomView().findViewById(R.id.roomUserlistLinearLayout);
		userlistLinearLayout = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.userlistLinearLayout);
		userlistShouhuLinearLayout = (LinearLayout) getmRoomFragment().getRoomView().findViewById(R.id.userlistShouhuLinearLayout);
		userlistTxt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.userlistTxt);
		userlistShouhuTxt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.userlistShouhuTxt);
		// The first user-list tab selects index 1 and the guard tab index 3; see showUserlist().
		userlistLinearLayout.setOnClickListener(userlistTabClick(1));
		userlistShouhuLinearLayout.setOnClickListener(userlistTabClick(3));
		userlistLinearLayout.setSelected(true);
		userlistTxt.setTextColor(Color.parseColor("#bb4012"));

		m_flower_txt_num = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.room_flower_txt_num);
		m_flower_txt_rank = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.room_flower_txt_rank);
		level_from_img = (ImageView) getmRoomFragment().getRoomView().findViewById(R.id.room_level_from);
		level_to_img = (ImageView) getmRoomFragment().getRoomView().findViewById(R.id.room_level_to);
		wealth_progress_bar = (ProgressBar) getmRoomFragment().getRoomView().findViewById(R.id.progressBar_room_level);
		room_img = (CircleImageView) getmRoomFragment().getRoomView().findViewById(R.id.room_image);
		wealth_txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.room_level_txt);

		back_view = getmRoomFragment().getRoomView().findViewById(R.id.leftButton);
		// The back button closes the room, then sends the stay-time statistic and tells the local
		// file service the user has left the room.
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseThisRoom();
				sendLeaveRoomStatistic();
				if (getActivity().getLocalFileService() != null) {
					getActivity().getLocalFileService().setInRoom(false);
				}
			}
		});
		room_name = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.title);
		open_static_txt = (TextView) getmRoomFragment().getRoomView().findViewById(R.id.open_state);
		redFlower.init();

		// The laba part is created only once per Room, so a second init() keeps the existing one.
		if (room_laba == null) {
			room_laba = new RoomLaba(this);
			room_laba.init();
		}
		// The paodao view fills the width of the paodao strip with a 30dp height.
		paodaoSurfaceView = new LuxuryPaodaoView(this);
		paodao_view.addView(paodaoSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(30)));

		room_activity_part = new RoomPushActivityPart(mRoomFragment);
		isDisplayGameItem();
	}

	/**
	 * Index 1 highlights the viewer tab and any other index highlights neither; index 3 highlights
	 * the guard tab. The user list gets mode 1 for index 1 and mode 2 otherwise, so
	 * showUserlist(3) calls setShow(2).
	 */
	private void showUserlist(final int index) {
		userlistTxt.setTextColor(index == 1 ? Color.parseColor("#bb4012") : Color.parseColor("#444444"));
		userlistShouhuTxt.setTextColor(index == 3 ? Color.parseColor("#bb4012") : Color.parseColor("#444444"));
		userlistLinearLayout.setSelected(index == 1 ? true : false);
		userlistShouhuLinearLayout.setSelected(index == 3 ? true : false);
		room_userlist.setShow(index == 1 ? 1 : 2);
	}

	/**
	 * A tab click first undoes overlays: an open gift window is only closed, and when the info
	 * panel is showing (flower button hidden) the video overlay is restored. The tab switches only
	 * when neither applies. Tabs are 1 public chat, 2 private chat, 3 user list and 4 more.
	 */
	public void tabClick(int index) {
		if (room_win_gift.isVisible()) {
			room_win_gift.hide();
		} else if (flower_view.getVisibility() != View.VISIBLE) {
			flower_view.setVisibility(View.VISIBLE);
			room_activity_img.setVisibility(View.VISIBLE);
			paodao_view.setVisibility(View.VISIBLE);
			head_view.setVisibility(View.GONE);
			info_view.setVisibility(View.GONE);
		} else {
			if (roomFloatingMenu != null) {
				roomFloatingMenu.show(index == 1);
			}

			roomTab1Txt.setTextColor(index == 1 ? Color.parseColor("#ff4c89") : Color.parseColor("#000000"));
			roomTab2Txt.setTextColor(index == 2 ? Color.parseColor("#ff4c89") : Color.parseColor("#000000"));
			roomTab3Txt.setTextColor(index == 3 ? Color.parseColor("#ff4c89") : Color.parseColor("#000000"));
			roomTab4Txt.setTextColor(index == 4 ? Color.parseColor("#ff4c89") : Color.parseColor("#000000"));

			roomTab1Line.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
			roomTab2Line.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
			roomTab3Line.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
			roomTab4Line.setVisibility(index == 4 ? View.VISIBLE : View.GONE);

			// Tabs 1 and 2 share one chat WebView and tell the page which view to show through a
			// JavaScript call; tabs 3 and 4 hide the WebView.
			if (index == 1 || index == 2) {
				if (index == 1) {
					roomChatWebView.loadUrl("javascript:showGongliao()");
				}
				if (index == 2) {
					roomChatWebView.loadUrl("javascript:showSiliao()");
				}
				roomChatWebView.setVisibility(View.VISIBLE);
			} else {
				roomChatWebView.setVisibility(View.GONE);
			}

			roomUserlistLinearLayout.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
			roomMoreContent.setVisibility(index == 4 ? View.VISIBLE : View.GONE);

			// Keeps the game entry hidden until isDisplayGameItem() has reported that it may be
			// shown.
			if(!isdisplay){
				roomMoreGame.setVisibility(View.INVISIBLE);
			}

			// The laba overlay belongs to the public chat, so it is shown only on tab 1.
			if (index != 1) {
				if (room_laba != null) {
					room_laba.hide();
				}
			} else {
				if (room_laba != null) {
					room_laba.setVisible();
				}
			}
			if (index == 2) {
				badgenumView.setBadgeCount(0);
				badgenumView.setVisibility(View.GONE);
			}
			// Tabs 3 and 4 collapse the chat input and hide its bottom bar. Tab 3 also restores
			// the selected list mode and queues a list refresh from a separate thread; the refresh
			// itself runs later on the handler's thread.
			if (index == 3 || index == 4) {
				room_win_chat_input.showSmallChatWin();
				room_win_chat_input.hideFacePain();
				room_win_chat_input.hideChatTarget();
				room_win_chat_input.hideMorePain();
				room_win_chat_input.roomChatBottom.setVisibility(View.GONE);
				if (index == 3) {
					room_userlist.setShow(userlistLinearLayout.isSelected() ? 1 : 2);
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(MESSAGE_REFRESH_USERLIST);
						}
					}).start();
				}
			} else {
				room_win_chat_input.roomChatBottom.setVisibility(View.VISIBLE);
			}
		}
	}

	private View.OnClickListener userlistTabClick(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserlist(index);
			}
		};
	}

	/**
	 * Closes the chat input's more and face panes if either is open.
	 */
	public void onClick(View v) {
		if (room_win_chat_input.morePainIsShow()) {
			room_win_chat_input.hideMorePain();
		}
		if (room_win_chat_input.facePainIsShow()) {
			room_win_chat_input.hideFacePain();
		}
	}

	/**
	 * Loads room rid into the screen. m_rid is set before video playback, the chat page, room info
	 * and the favorite check, because all of them read it. room_img, when not null, becomes the
	 * activity's room image.
	 */
	public void jumpToRoom(int rid, String room_img) {
		activity.setRotateRandRoomImg(false);
		if (room_img != null) {
			activity.setRandRoomImg(rid, room_img, true);
		}

		if (room_activity_part != null) {
			room_activity_part.getPushActivityInfo();
		}

		m_rid = rid;
		activity.showRoomView();

		room_video.playVideo();
		redFlower.queryCanGetFreeFlowers();

		showUserlist(1);

		ShowWebPage();
		// Goes through tabClick()'s guards, so an open gift window is closed instead of switching
		// tabs; the overlay views are then forced visible directly below.
		tabClick(1);
		room_win_gift.requestGiftList(false);
		flower_view.setVisibility(View.VISIBLE);
		paodao_view.setVisibility(View.VISIBLE);

		head_view.setVisibility(View.GONE);
		info_view.setVisibility(View.GONE);
		requestRoomInfo();

		// Resets the chat target to the all-users entry with id 0, clears private chat, the gift
		// recipient list and the badge, and sets the viewer count label to an unknown value until
		// fresh data arrives.
		room_win_chat_input.chatTargetListData.clear();
		room_win_chat_input.AddChatTargetUser(0, "大家");
		room_win_chat_input.isSiLiaoChecked = false;
		room_win_chat_input.roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank);
		room_win_chat_input.roomChatShowNick.setText("大家");
		room_win_chat_input.chatToUserId = 0;
		room_userlist.shouhuList_txt.setText("守护");
		room_userlist.userList_txt.setText("观众");
		badgenumView.setBadgeCount(0);
		badgenumView.setVisibility(View.GONE);
		room_win_gift.gift_send_to_uid = 0;
		room_win_gift.targetArr.clear();
		room_win_gift.roomGiftShowNum.setText(String.valueOf(1));
		roomTab3Txt.setText("观众(-)");

		requestIsFav();

		if (roomFloatingMenu == null) {
			roomFloatingMenu = new RoomFloatingMenu(activity);
		}
		roomFloatingMenu.requestMenuinfo();

		requestPaodaoInfo();

		// Keeps the screen bright while in the room; a failure to get or acquire the wake lock is
		// ignored and entry continues. CloseThisRoom() releases it.
		try {
			PowerManager pManager = (PowerManager) activity.getSystemService(activity.POWER_SERVICE);
			activity.mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "baituLive");
			activity.mWakeLock.acquire();
		} catch (Throwable t) {
		}

		UserAction.onUserAction("enter_room", true, -1L, -1L, null, false);
		// Start time used by sendLeaveRoomStatistic() to compute the stay time.
		enter_time = System.currentTimeMillis();
		if (getActivity().getLocalFileService() != null) {
			getActivity().getLocalFileService().setInRoom(true);
		}
	}

	/**
	 * Posts a game launch with no type, so the handler opens the game list.
	 */
	public void JumpToGameActivity() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_ACTIVITY_GAME;
		msg.arg1 = Integer.valueOf(m_rid);
		handler.sendMessage(msg);
	}

	public void JumpToGameActivity(String type) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_ACTIVITY_GAME;
		msg.arg1 = Integer.valueOf(m_rid);
		msg.obj = type;
		handler.sendMessage(msg);
	}

	/**
	 * Builds the chat page URL from the interface host with version, room id, user id, open id and
	 * channel, and loads it only while online. It also shows the WebView again if tab 1 is active,
	 * because a load error hides it.
	 */
	public void ShowWebPage() {
		if (network_error == null) {
			setNetworkError();
		}
		if (NetworkUtils.isNetWorkAvailable(activity)) {
			if (network_error != null) {
				network_error.setVisibility(View.GONE);
			}
			if (roomTab1Line.getVisibility() == View.VISIBLE) {
				roomChatWebView.setVisibility(View.VISIBLE);
			}
			if (roomTab3Line.getVisibility() == View.VISIBLE) {
				room_userlist.setShow(userlistLinearLayout.isSelected() ? 1 : 2);
			}
			String url = String.format(
					activity.mInterfaceHost + "/?c=mobile_web&a=roomwin_chat&v=%d&rid=%d&uid=%d&openid=%s&channel=%s",
					activity.versionCode, m_rid, activity.getUID(activity), activity.getOpenID(activity), activity.channelName);
			roomChatWebView.loadUrl(url);
		}
	}

	/**
	 * Replaces the chat page with empty HTML so the previous room's page stops running.
	 */
	private void closeWebPage() {
		roomChatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}

	/**
	 * openStatic is forwarded unchanged; the handler treats only "false" as closed.
	 */
	public void setOpenStatic(String openStatic) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_SET_OPEN_STATIC;
		msg.obj = openStatic;
		handler.sendMessage(msg);
	}

	public void OpenFansList() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_WINDOW_FANSLIST;
		handler.sendMessage(msg);
	}

	public void OpenBuyShouhu() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_WINDOW_SHOUHU;
		handler.sendMessage(msg);
	}

	public void OpenMall() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_WINDOW_MALL;
		handler.sendMessage(msg);
	}

	public void refreshUserInfo() {
		roomChatWebView.loadUrl("javascript:refreshUserinfo()");
	}

	public void closeShouhuWindow() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_CLOSE_SHOUHU_WINDOW;
		handler.sendMessage(msg);
	}

	public void setMessageCloseMallWindow() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_CLOSE_MALL_WINDOW;
		handler.sendMessage(msg);
	}

	/**
	 * URLs under the interface host stay in the WebView and every other URL is handed to the
	 * system as ACTION_VIEW, with a failure to start that activity only logged. Returning true
	 * means the WebView never follows a link on its own.
	 */
	public class MyEmptyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith(activity.mInterfaceHost + "/")) {
				view.loadUrl(url);
			} else {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (url.contains("/haha/web/js")) {
				try {
					return new WebResourceResponse("text/javascript", "UTF-8",
							activity.getAssets().open(url.replaceAll("http://.+?/haha/", "")));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (url.contains("/haha/web/css")) {
				try {
					return new WebResourceResponse("text/css", "UTF-8",
							activity.getAssets().open(url.replaceAll("http://.+?/haha/", "")));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return super.shouldInterceptRequest(view, url);
		}

	}

	/**
	 * After a load error the chat page is blanked and hidden. The network-error view appears only
	 * when the stub has been inflated and the device is offline; ShowWebPage() makes the WebView
	 * visible again.
	 */
	class MyWebViewClient extends MyEmptyWebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			view.setVisibility(View.GONE);
			if (network_error != null && !NetworkUtils.isNetWorkAvailable(activity)) {
				network_error.setVisibility(View.VISIBLE);
			}
		}
	}

	public void closeRoom() {
		Message msg = Message.obtain();
		msg.what = MESSAGE_CLOSE_ROOM;
		handler.sendMessage(msg);
	}

	/**
	 * Reports the stay time in whole minutes. For example, 125000 ms gives 2. Values over 1440 or
	 * below zero are dropped, and nothing is sent when no entry time was recorded.
	 */
	public void sendLeaveRoomStatistic() {
		if (enter_time != 0) {
			try {
				long mins = (System.currentTimeMillis() - enter_time) / (1000 * 60);
				if (mins > 1440 || mins < 0) {
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("stay_time", "" + mins);
				UserAction.onUserAction("elapsed_time", true, -1L, -1L, map, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Tears the room down. When the activity came from the splash path, it restores the index
	 * state and hides the room view; otherwise it finishes the activity.
	 */
	public void CloseThisRoom() {
		if (getActivity().getIsFromSplash()) {
			activity.toast.cancel();
			if (activity.firstIntoRoom) {
				activity.firstIntoRoom = false;
				activity.index_roomlist_web.inited = false;
				activity.index_roomlist_web.ShowCurrentPage();
			}
			activity.setRotateRandRoomImg(true);
			if (activity.index == 3) {
				activity.index_me.show();
			}
		}
		room_win_chat_input.inputEditText.setText("");
		baituLive.setBackgroundResource(R.drawable.live_loading);

		room_userlist.clearUserlistInfo();
		// The page's exitRoom() call is issued before the page is blanked, so the page gets the
		// chance to run it.
		roomChatWebView.loadUrl("javascript:exitRoom()");
		closeWebPage();
		paodaoSurfaceView.clearContent();
		// These removals are queued, so they run after this method returns, on the handler's
		// thread.
		handler.sendEmptyMessage(MESSAGE_REMOVE_ALL_FLYSCREEN);
		handler.sendEmptyMessage(MESSAGE_REMOVE_LABA_VIEW);
		handler.sendEmptyMessage(MESSAGE_REMOVE_ALL_GIFT_EFFECT);
		handler.sendEmptyMessage(MESSAGE_CLEAR_USERLIST);
		room_video.doCleanUp();
		if (activity.mWakeLock != null)
			try {
				activity.mWakeLock.release();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		// room_music is set to null here and is not recreated by jumpToRoom().
		if (room_music != null) {
			room_music.stopAll();
			room_music = null;
		}
		if (!getActivity().getIsFromSplash()) {
			activity.finish();
		} else {
			activity.hideRoomView();
		}
		System.gc();
	}

	// 查询游戏入口是否关闭
	private void isDisplayGameItem(){
		final String signurl = activity.mInterfaceHost + "/?c=mobile&a=game_power&v=%d";
		String url = String.format(signurl, activity.versionCode);
		GsonRequest<String> gsonRequest = new GsonRequest<String>(url, String.class,
			   new Response.Listener<String>() {
				   @Override
				   public void onResponse(String str) {
					   // Any response other than "close", including null, allows the game entry.
					   // On a request error isdisplay becomes true, but the entry's visibility is
					   // not changed until a later tab switch.
					   if(str!=null && str.equals("close")){
						   isdisplay = false;
					   }else{
						   isdisplay = true;
					   }
					   setGamePower(isdisplay);
				   }
			   }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				isdisplay = true;
			}
		});
		MyApplication.getInstance().addToRequestQueue(gsonRequest,"isDisplayGameItem");
		MyApplication.getInstance().getRequestQueue().start();
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the hidden game entry still takes up its place in the
	 * "more" panel.
	 */
	public void setGamePower(boolean on){
		if(on){
			roomMoreGame.setVisibility(View.VISIBLE);
		}else{
			roomMoreGame.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The progress dialog is stored on the activity and created lazily. It is not shown while the
	 * activity is finishing or while it is already showing.
	 */
	public void startProgressDialog() {
		if (activity.progressDialog == null) {
			activity.progressDialog = CustomProgressDialog.createDialog(activity);
			activity.progressDialog.setMessage("正在加载中...");
		}
		if (activity.progressDialog != null && !activity.progressDialog.isShowing() && !activity.isFinishing()) {
			activity.progressDialog.show();
		}
	}

	/**
	 * Dismissing also drops the dialog, so the next startProgressDialog() builds a new one.
	 */
	public void stopProgressDialog() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	/**
	 * The first Runnable handles the body in httpTask.result and the second does nothing. A body
	 * ending in "yes" hides the follow button; any other body shows it.
	 */
	private void requestIsFav() {
		final String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=is_fav&uid=%s&rid=%s&v=%d&channel=%s",
				activity.getUID(activity), m_rid, activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[] {

		new Runnable() {
			@Override
			public void run() {
				if (httpTask.result.endsWith("yes")) {
					roomFavBtn.setVisibility(View.GONE);
				} else {
					roomFavBtn.setVisibility(View.VISIBLE);
					// The welcome dialog is shown at most once per task id, tracked by the boolean
					// key "b_welcome_task_<id>" in the default shared preferences, and only when
					// showRoomWelcome() returns 1000100.
					String key = String.format("b_welcome_task_%s", activity.userTasklist.showRoomWelcome());
					if (activity.userTasklist.showRoomWelcome() == 1000100
							&& !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false)) {
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, true).commit();
						activity.userTaskWelcome.show(3);
					}
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		} });
	}

	public void requestFav() {
		final String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=set_fav&uid=%s&rid=%s&flag=1&v=%d&channel=%s",
				activity.getUID(activity), m_rid, activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[] {

		new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject res = new JSONObject(httpTask.result);
					if (res != null && res.has("result")) {
						// Result 0 hides the follow button, confirms with a toast and shows the
						// task-finished window when task_id is present. Every other value shows
						// the failure toast. A body without "result" does nothing, and a body that
						// is not JSON is only logged.
						switch (res.getInt("result")) {
						case 0:
							roomFavBtn.setVisibility(View.GONE);
							DialogUtils.showToast(activity, "关注成功");
							if (res.has("task_id")) {
								activity.userTaskFinishWin.show(res.getInt("task_id"));
							}
							break;
						case 1:
						case 2:
						default:
							DialogUtils.showToast(activity, "关注失败，请重试");
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		} });
	}

	/**
	 * Selects the effect from the gift id and count and returns whether a fly-screen should also
	 * be shown. gid 5 with count 10 gives the common effect and false; count 66 gives the shape
	 * effect and true. Ids above 10000 take the luxurious effect, except 100076, which is handled
	 * like a low id.
	 */
	public boolean ShowGiftInfo(int gid, int count, String from_who) {
		boolean show_flyscreen = true;
		if (gift_effect == null) {
			gift_effect = new RoomGiftEffect(this);
		}
		if (gid > 10000 && gid != 100076) {
			gift_effect.showLuxriousGiftEffect(gid, count, from_who);
		} else if (count < 50) {
			gift_effect.showCommonGiftEffect(gid, count);
			show_flyscreen = false;
		} else {
			gift_effect.showShapeGiftEffect(gid, count);
		}
		return show_flyscreen;
	}

	/**
	 * Creates the effect helper on first use, like ShowGiftInfo().
	 */
	public void showAwardInfo(int id, int count, String from_who) {
		if (gift_effect == null) {
			gift_effect = new RoomGiftEffect(this);
		}
		gift_effect.showAwardEffect(id, count, from_who);
	}

	/**
	 * Fetches the room header data and fills the name, open state, flower count and rank, avatar
	 * and level bar. Every field except remain_credit, live_percent and the image URLs is read
	 * with getString or getInt, which throw when the key is missing; such an exception is caught
	 * and ends the update partway.
	 */
	public void requestRoomInfo() {
		final String url = activity.mInterfaceHost + "/?c=mobile&a=fetch_room_info";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rid", m_rid);
		params.put("v", getActivity().versionCode);
		params.put("channel", getActivity().channelName);
		final HttpTask httpTask = new HttpTask(activity, url, params) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[] {

		new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject roomInfo = new JSONObject(httpTask.result);
					// An empty JSON object leaves the header unchanged.
					if (roomInfo.length() == 0) {
					} else {
						String room_nickname = roomInfo.getString("nickname");
						String room_Image = roomInfo.getString("avatar");
						int open_static = roomInfo.getInt("openstatic");
						int open_time = roomInfo.getInt("opentime");
						int flower_count = roomInfo.getInt("flower_sum");
						int flower_ranking = roomInfo.getInt("flower_order");
						int live_level = roomInfo.getInt("live_level");
						int remain = 0;
						if (roomInfo.has("remain_credit")) {
							remain = roomInfo.getInt("remain_credit");
						}
						int progress = 0;
						if (roomInfo.has("live_percent")) {
							progress = roomInfo.getInt("live_percent");
						}
						String room_img_style_url = roomInfo.getString("roomimgstyle");
						String room_img_url = roomInfo.getString("roomimg");

						// The room image prefers roomimgstyle, then roomimg, then the avatar,
						// taking the first that is not empty. When all three are empty, null is
						// passed on.
						String rand_img = null;
						if (room_img_style_url != null && !room_img_style_url.isEmpty()) {
							rand_img = room_img_style_url;
						} else if (room_img_url != null && !room_img_url.isEmpty()) {
							rand_img = room_img_url;
						} else if (room_Image != null && !room_Image.isEmpty()) {
							rand_img = room_Image;
						}
						activity.setRandRoomImg(m_rid, rand_img, true);

						room_name.setText(room_nickname);
						if (open_static == 1) {
							SimpleDateFormat sdf = new SimpleDateFormat("开播：HH:mm");
							// opentime is in seconds; multiplying by 1000L widens to long before
							// the multiplication, so a value such as 1700000000 does not overflow
							// int.
							String time = sdf.format(new Date(open_time * 1000L));
							open_static_txt.setText(time);
						} else {
							open_static_txt.setText("(休息中)");
						}
						m_flower_txt_num.setText(flower_count + "朵");
						m_flower_txt_rank.setText("排名" + flower_ranking);
						if (!room_Image.isEmpty()) {
							// 使用图片缓存
							activity.mImageLoader.DisplayImage(room_Image, room_img, null, false);
						}
						level_from_img.setImageDrawable(getActivity().getResources().getDrawable(
								DrawableLevelResource.getZhuboLevelDrawableResourceID(live_level)));
						// A remain_credit of zero, or a missing one, is treated as the top level:
						// a full bar and no next-level icon. Otherwise the bar shows live_percent,
						// and the icon shows level live_level + 1.
						if (remain == 0) {
							wealth_txt.setText("主播已是最高等级");
							wealth_progress_bar.setProgress(100);
							level_to_img.setVisibility(View.INVISIBLE);
						} else {
							level_to_img.setVisibility(View.VISIBLE);
							wealth_progress_bar.setProgress(progress);
							wealth_txt.setText("升级还差" + remain + "经验");
							level_to_img.setImageDrawable(getActivity().getResources().getDrawable(
									DrawableLevelResource.getZhuboLevelDrawableResourceID(live_level + 1)));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		} });
	}

	/**
	 * Loads the latest paodao entry into the paodao view; a missing field or a body that is not
	 * JSON leaves the view unchanged and is only logged.
	 */
	private void requestPaodaoInfo() {
		final String url = activity.mInterfaceHost + "/?c=mobile&a=room_paodao";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("v", activity.versionCode);
		params.put("channel", activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url, params) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[] {

		new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(httpTask.result);
					String time = obj.getString("time");
					String nick_name = obj.getString("nickname");
					String tnick_name = obj.getString("tnickname");
					String img = obj.getString("img");
					String giftname = obj.getString("giftname");
					int giftnum = obj.getInt("giftnum");
					paodaoSurfaceView.setContent(time, nick_name, tnick_name, giftname, giftnum, img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		} });
	}

	/**
	 * Nothing is shown before init() has created the laba part.
	 */
	public void ShowLaba(int rid, String content) {
		if (room_laba != null) {
			room_laba.showLaba(rid, content);
		}
	}

	/**
	 * One shared listener for several room views, dispatched on the view id. Any id other than
	 * power_shrink first collapses the floating menu, and ids without a case do nothing beyond
	 * that.
	 */
	public View.OnClickListener OnRoomViewClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() != R.id.power_shrink && roomFloatingMenu != null) {
					roomFloatingMenu.showLinearMenus(false);
				}
				switch (v.getId()) {
				case R.id.vedio_top_view:
					OnVideoTopClicked();
					break;
				case R.id.get_flower:
					redFlower.clickGetRedFlower();
					break;
				case R.id.room_activity_icon:
					room_activity_part.ShowWebPage();
					break;

				case R.id.roomFavBtn:
					requestFav();
					break;
				case R.id.roomChatFaceBtn:
					room_win_chat_input.clickRoomChatFaceBtn();
					break;
				case R.id.roomChatMoreBtn:
					room_win_chat_input.clickRoomChatMoreBtn();
					break;
				case R.id.roomSendChatBtn:
					room_win_chat_input.sendMessage();
					break;
				case R.id.roomGiftBtn:
					room_win_gift.show();
					break;

				default:
					break;
				}
			}
		};
	}
}

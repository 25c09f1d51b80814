/*
 * Hosts the live room screen and passes lifecycle and back-key events to a Room object that it
 * creates lazily on first use. A room jump either goes through MyHandler at once or is stored by
 * setCurrentRoomRid and carried out on the next resume. Back presses close open panels first; two
 * presses within 2000 ms then leave the room.
 */
package com.valrorio.baitu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAniView;
import com.valrorio.baitu.customview.BackHandledFragment;
import com.valrorio.baitu.customview.ResizeRelativeLayout;
import com.valrorio.baitu.utils.DialogUtils;

public class RoomFragment extends BackHandledFragment {
	public static final int MESSAGE_WHAT_JUMP_TO_ROOM = 0;

	private ResizeRelativeLayout mroomView;
	private Room mroom;
	private MyHandler myHandler;
	/**
	 * Pending room id from setCurrentRoomRid; 0 means no jump is waiting.
	 */
	private int rid = 0;
	private String room_img = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_room, null);
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			// getRoomObject creates and inits the Room if needed, so the room exists from here on.
			if (getRoomObject() != null) {
				if (getRoomObject().roomFloatingMenu != null) {
					getRoomObject().roomFloatingMenu.clearMenuInfo();
					getRoomObject().roomFloatingMenu.requestMenuinfo();
				}
			}
			if (rid != 0) {
				// Clears the pending rid after the jump so the next resume does not jump again.
				getRoomObject().jumpToRoom(rid, room_img);
				rid = 0;
			} else {
				if (mroomView != null && mroomView.getVisibility() == View.VISIBLE) {
					// With no jump pending, resumes the video only while the room view is showing.
					mroom.room_video.playVideo();
				}
			}
			if (mroomView != null && mroomView.getVisibility() == View.VISIBLE) {
				if (mroom.roomChatWebView != null) {
					mroom.refreshUserInfo();
				}
				FrameAniView frameAniView = (FrameAniView) mroomView.findViewById(R.id.widget_frameAnimView);
				if (frameAniView != null) {
					frameAniView.Stop();
				}
			}

		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Video and music are cleaned up only while the room view is showing.
		if (mroomView != null && mroomView.getVisibility() == View.VISIBLE) {
			mroom.room_video.doCleanUp();
			if (mroom.room_music != null) {
				mroom.room_music.stopAll();
				mroom.room_music = null;
			}
		}
	}

	private void initView(View view) {
		mroomView = (ResizeRelativeLayout) view.findViewById(R.id.room_root_resize_relative);
		myHandler = new MyHandler();
	}

	public ResizeRelativeLayout getRoomView() {
		return mroomView;
	}

	/**
	 * Creates and inits the Room on first call only and returns the same instance after that.
	 */
	public Room getRoomObject() {
		if (mroom == null) {
			mroom = new Room(this);
			mroom.init();
		}
		return mroom;
	}

	private long exitTime = 0;

	@Override
	public boolean onBackPressed() {
		// Returning false from here lets the host activity handle the back key.
		if (isAdded() && isResumed() && isVisible()) {
			if (mroom != null) {
				// Closes one layer per press: face panel, then the more panel, then the gift
				// window, then page back handling through the chat web page's script.
				if (mroom.room_win_chat_input.facePainIsShow()) {
					mroom.room_win_chat_input.hideFacePain();
					mroom.room_win_chat_input.showSmallChatWin();
					mroom.room_win_chat_input.hideChatTarget();
					return true;
				} else if (mroom.room_win_chat_input.morePainIsShow()) {
					mroom.room_win_chat_input.hideMorePain();
					return true;
				} else if (mroom.room_win_gift.isVisible()) {
					mroom.room_win_gift.hide();
					return true;
				} else if (mroom.bHasBack) {
					mroom.roomChatWebView.loadUrl("javascript:setDoBack()");
					return true;
				}
			}
			if (mroomView != null && mroomView.getVisibility() == View.VISIBLE) {
				// Because exitTime starts at 0, the first press always shows the toast; for
				// example a press at 10000 ms and another at 11500 ms gives 1500, which is 2000 or
				// less, so the room closes.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					DialogUtils.showCustomToastNoImg(((BaseActivity) getActivity()).toast, getActivity(), R.id.toast_show_text, getString(R.string.please_again_click_exit_room), false);
					exitTime = System.currentTimeMillis();
				} else {
					mroom.CloseThisRoom();
					mroom.sendLeaveRoomStatistic();
					if (getActivity() instanceof IndexActivity) {
						if (((IndexActivity) getActivity()).getLocalFileService() != null) {
							((IndexActivity) getActivity()).getLocalFileService().setInRoom(false);
						}
					}
					// Reset so the next press after leaving again needs two presses.
					exitTime = 0;
				}
				return true;
			}
		}
		return false;
	}

	public void ShowWebData() {
		// Only a room that already exists and a visible fragment reload the page; this call does
		// not create the room.
		if (mroom != null && this.isVisible())
			mroom.ShowWebPage();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_WHAT_JUMP_TO_ROOM:
				getRoomObject().jumpToRoom(msg.arg1, (String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the jump, passing the room id in arg1 and the image in obj, so the handler does it on
	 * its own thread.
	 */
	public void jumpToRoom(int rid, String roomImg) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_WHAT_JUMP_TO_ROOM;
		msg.arg1 = rid;
		msg.obj = roomImg;
		myHandler.sendMessage(msg);
	}

	public void setCurrentRoomRid(int rid, String roomImg) {
		this.rid = rid;
		this.room_img = roomImg;
	}
}

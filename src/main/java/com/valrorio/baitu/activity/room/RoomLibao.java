/*
 * Shows two popup windows over the room view, one listing VIP pack contents and one listing three
 * shouhu pack rows, and lets the user claim what the server reports as available. showLibaoVipWin
 * and showLibaoShouhuWin create their popup once, post a loading message, start a status request
 * and show the popup centred. The request callbacks parse the server reply and post WHAT_*
 * messages to handler, which changes the popup's views on the handler's looper thread. Claim
 * buttons call the two claim methods, which send a libao_get request; on "ok" they refresh the
 * gift list and coins, then either close the VIP popup or re-query shouhu status.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import org.json.JSONObject;

/**
 * 礼包
 */
public class RoomLibao {
	
	/**
	 * These are final fields with constant initializers, so they count as compile-time constants.
	 * That is what lets handler's switch use them as case labels, and each value must stay
	 * distinct or the switch won't compile.
	 */
	public final int WHAT_SHOW_VIP_LOADING = 1;
	public final int WHAT_SHOW_VIP1_YES = 2;
	public final int WHAT_SHOW_VIP2_YES = 22;
	public final int WHAT_SHOW_VIP_NO = 3;
	public final int WHAT_SHOW_SHOUHU_LOADING = 4;
	public final int WHAT_SHOW_SHOUHU1_YES = 51;
	public final int WHAT_SHOW_SHOUHU2_YES = 52;
	public final int WHAT_SHOW_SHOUHU3_YES = 53;
	public final int WHAT_SHOW_SHOUHU_NO = 6;
	public final int WHAT_SHOW_SHOUHU1_NO = 61;
	public final int WHAT_SHOW_SHOUHU2_NO = 62;
	public final int WHAT_SHOW_SHOUHU3_NO = 63;
	public final int WHAT_SHOW_VIP_CLOSE = 7;
	public final int WHAT_SHOW_SHOUHU_CLOSE = 8;
	
	/**
	 * Each popup is created on its first show and reused after that. Every handler case checks for
	 * null, so a message for a popup that was never created is ignored.
	 */
	private RoomFragment roomFragment;
	private PopupWindow libaoVipWin;
	private PopupWindow libaoShouhuWin;

	public RoomLibao(RoomFragment roomFragment) {
		this.roomFragment = roomFragment;
	}

	/**
	 * All view changes go through this handler, which is bound to the looper of the thread that
	 * constructs RoomLibao. Status callbacks, claim callbacks and button clicks only post message
	 * codes here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// INVISIBLE rather than GONE keeps the content's layout space, so the popup does not
			// change size while the spinner shows.
			case WHAT_SHOW_VIP_LOADING:
				if(libaoVipWin!=null) {
					libaoVipWin.getContentView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
				}
				break;
			// msg.obj holds the server's "is_get" string. This case shows the "yes" panel, hides
			// the "no" panel and fills every text with the level-1 pack contents.
			case WHAT_SHOW_VIP1_YES:
				if(libaoVipWin!=null) {
					libaoVipWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoVipWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.yes).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.no).setVisibility(View.GONE);
					((TextView)libaoVipWin.getContentView().findViewById(R.id.title)).setText("普通VIP");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.coins)).setText("10000贝壳（价值300元）");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.flyScreen)).setText("房间飞屏1个");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.speaker)).setText("喇叭1个");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift1)).setText("幸运红玫瑰50支");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift2)).setText("幸运棒棒糖20支");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift3)).setText("小红花50朵");
					// Only "exists" disables the button; any other value, for example "ok", makes
					// it claimable. The popup's views are reused across showings, so the empty
					// listener is needed to replace a claim listener set during an earlier
					// showing.
					if(msg.obj.toString().equals("exists")) {//@exists 已领取过，@ok 领取成功
						((TextView)libaoVipWin.getContentView().findViewById(R.id.btn)).setText("已领取");
						libaoVipWin.getContentView().findViewById(R.id.btn).setBackgroundResource(R.drawable.room_libao_btn2);
						libaoVipWin.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
					} else {
						((TextView)libaoVipWin.getContentView().findViewById(R.id.btn)).setText("领取礼包");
						libaoVipWin.getContentView().findViewById(R.id.btn).setBackgroundResource(R.drawable.room_libao_btn);
						libaoVipWin.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends a claim for type "vip1". The result arrives through
								// requestGetVipLibao's callback, not through this handler.
								requestGetVipLibao(1);
							}
						});
					}
				}
				break;
			// Uses the same layout steps as the level-1 case, filled with the level-2 figures. Its
			// claim button sends type 2.
			case WHAT_SHOW_VIP2_YES:
				if(libaoVipWin!=null) {
					libaoVipWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoVipWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.yes).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.no).setVisibility(View.GONE);
					((TextView)libaoVipWin.getContentView().findViewById(R.id.title)).setText("高级VIP");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.coins)).setText("20000贝壳（价值600元）");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.flyScreen)).setText("房间飞屏2个");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.speaker)).setText("喇叭2个");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift1)).setText("幸运红玫瑰100支");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift2)).setText("幸运棒棒糖40支");
					((TextView)libaoVipWin.getContentView().findViewById(R.id.gift3)).setText("小红花100朵");
					if(msg.obj.toString().equals("exists")) {//@exists 已领取过，@ok 领取成功
						((TextView)libaoVipWin.getContentView().findViewById(R.id.btn)).setText("已领取");
						libaoVipWin.getContentView().findViewById(R.id.btn).setBackgroundResource(R.drawable.room_libao_btn2);
						libaoVipWin.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
					} else {
						((TextView)libaoVipWin.getContentView().findViewById(R.id.btn)).setText("领取礼包");
						libaoVipWin.getContentView().findViewById(R.id.btn).setBackgroundResource(R.drawable.room_libao_btn);
						libaoVipWin.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestGetVipLibao(2);
							}
						});
					}
				}
				break;
			// Posted when the status reply has type 0 or below. It shows the "no" panel, and the
			// button leads to the mall instead of a claim.
			case WHAT_SHOW_VIP_NO:
				if(libaoVipWin!=null) {
					libaoVipWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoVipWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					libaoVipWin.getContentView().findViewById(R.id.yes).setVisibility(View.GONE);
					libaoVipWin.getContentView().findViewById(R.id.no).setVisibility(View.VISIBLE);
					((TextView)libaoVipWin.getContentView().findViewById(R.id.btn)).setText("升级VIP");
					libaoVipWin.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The "type"="vip" parameter must be added before showMallWindow is
							// called, so the mall opens with it. The popup is dismissed only while
							// it is showing and the activity is not finishing.
							roomFragment.getRoomObject().room_more.room_more_mall.addParams("type", "vip");
							roomFragment.getRoomObject().room_more.showMallWindow();
							if (libaoVipWin!=null && libaoVipWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
								libaoVipWin.dismiss();
							}
						}
					});
				}
				break;
			// Starts the same loading state as the VIP window, applied to the shouhu popup.
			case WHAT_SHOW_SHOUHU_LOADING:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
				}
				break;
			case WHAT_SHOW_SHOUHU_NO:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
				}
				break;
			// Posted when shouhu1's "get" field reads "true". msg.arg1 is its "num" value, or 0
			// when that key is absent; for example, num 3 gives the text "（X3份）". Hiding
			// btn_kaitong means the open button disappears if any one row is claimable.
			case WHAT_SHOW_SHOUHU1_YES:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn)).setText("领取");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn).setBackgroundResource(R.drawable.room_libao_btn);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestGetShouhuLibao(1);
						}
					});
				}
				break;
			// Same as the row-1 case, applied to row 2. Its claim button sends type "shouhu2".
			case WHAT_SHOW_SHOUHU2_YES:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn)).setText("领取");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn).setBackgroundResource(R.drawable.room_libao_btn);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestGetShouhuLibao(2);
						}
					});
				}
				break;
			// Same as the row-1 case, applied to row 3. Its claim button sends type "shouhu3".
			case WHAT_SHOW_SHOUHU3_YES:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn)).setText("领取");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn).setBackgroundResource(R.drawable.room_libao_btn);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestGetShouhuLibao(3);
						}
					});
				}
				break;
			// msg.obj is null when shouhu1 had no "get" field, and the null check covers that
			// case. An "exists" value hides btn_kaitong and labels the row as already claimed. Any
			// other value, such as "false", labels it as not opened. The empty listener replaces a
			// claim listener left over from an earlier YES message.
			case WHAT_SHOW_SHOUHU1_NO:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					if(msg.obj!=null && msg.obj.toString().equals("exists")) {
						libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					}
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn)).setText((msg.obj!=null && msg.obj.toString().equals("exists"))?"已领取":"未开通");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn).setBackgroundResource(R.drawable.room_libao_btn2);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu1_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				break;
			// Row-2 version of the case above, with the same rules for the obj value and the
			// button.
			case WHAT_SHOW_SHOUHU2_NO:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					if(msg.obj!=null && msg.obj.toString().equals("exists")) {
						libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					}
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn)).setText((msg.obj!=null && msg.obj.toString().equals("exists"))?"已领取":"未开通");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn).setBackgroundResource(R.drawable.room_libao_btn2);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu2_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				break;
			// Row-3 version of the case above, with the same rules for the obj value and the
			// button.
			case WHAT_SHOW_SHOUHU3_NO:
				if(libaoShouhuWin!=null) {
					libaoShouhuWin.getContentView().findViewById(R.id.loading).setVisibility(View.GONE);
					libaoShouhuWin.getContentView().findViewById(R.id.content).setVisibility(View.VISIBLE);
					if(msg.obj!=null && msg.obj.toString().equals("exists")) {
						libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setVisibility(View.GONE);
					}
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn)).setText((msg.obj!=null && msg.obj.toString().equals("exists"))?"已领取":"未开通");
					((TextView)libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_num)).setText("（X"+msg.arg1+"份）");
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn).setBackgroundResource(R.drawable.room_libao_btn2);
					libaoShouhuWin.getContentView().findViewById(R.id.shouhu3_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				break;
			// Dismisses only when the popup exists, is showing and its activity is not finishing,
			// so no popup is dismissed during teardown.
			case WHAT_SHOW_VIP_CLOSE:
				if (libaoVipWin!=null && libaoVipWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
					libaoVipWin.dismiss();
				}
				break;
			// Uses the same guard as the VIP close case, applied to the shouhu popup.
			case WHAT_SHOW_SHOUHU_CLOSE:
				if (libaoShouhuWin!=null && libaoShouhuWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
					libaoShouhuWin.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * The popup is created only once. The BitmapDrawable background, together with
	 * outside-touchable and focusable, lets a touch outside the popup or the back key dismiss it.
	 * The loading message is queued before the request starts, so the handler processes it before
	 * any result message posted later to the same queue.
	 */
	public void showLibaoVipWin() {
		if (libaoVipWin == null) {
			View rootView = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_libaovip_win, null);
			libaoVipWin = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			libaoVipWin.setBackgroundDrawable(new BitmapDrawable());
			libaoVipWin.setOutsideTouchable(true);
			libaoVipWin.setFocusable(true);
		}
		handler.sendEmptyMessage(WHAT_SHOW_VIP_LOADING);
		requestVipStatus();
		libaoVipWin.showAtLocation(roomFragment.getRoomView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * The btn_kaitong listener is set only here at creation, because that button's behaviour never
	 * changes. Opening the buy window posts a close for this popup.
	 */
	public void showLibaoShouhuWin() {
		if(libaoShouhuWin==null) {
			View rootView = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_libaoshouhu_win, null);
			libaoShouhuWin = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			libaoShouhuWin.setBackgroundDrawable(new BitmapDrawable());
			libaoShouhuWin.setOutsideTouchable(true);
			libaoShouhuWin.setFocusable(true);
			libaoShouhuWin.getContentView().findViewById(R.id.btn_kaitong).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					roomFragment.getRoomObject().room_more.showBuyShouhuWindow();
					handler.sendEmptyMessage(WHAT_SHOW_SHOUHU_CLOSE);
				}
			});
		}
		// Loading is queued before the status request for the same ordering reason as the VIP
		// window.
		handler.sendEmptyMessage(WHAT_SHOW_SHOUHU_LOADING);
		requestShouhuStatus();
		libaoShouhuWin.showAtLocation(roomFragment.getRoomView(), Gravity.CENTER, 0, 0);
	}
	
	//VIP礼包
	private void requestVipStatus() {
		// The URL carries uid, versionCode and channelName; %d requires versionCode to be an
		// integer type.
		final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
		String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=get_vip_status&uid=%s&v=%d&channel=%s", activity.getUID(activity),
				activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(httpTask.result);
					// A reply without "type" sends no message, and a positive type other than 1 or
					// 2 matches no case. In both cases the popup keeps its loading state.
					if (jsonObject != null && jsonObject.has("type") && jsonObject.get("type") != null) {
						int vip_type = jsonObject.getInt("type");// 0为非VIP; 1为普通VIP；2为高级VIP
						if(vip_type>0) {//是VIP
							Message msg = new Message();
							switch(vip_type) {
							case 1:
								// getString throws when "is_get" is missing, and that sends
								// control to the catch block, which closes the popup.
								msg.obj = jsonObject.getString("is_get");
								msg.what = WHAT_SHOW_VIP1_YES;
								handler.sendMessage(msg);
								break;
							case 2:
								msg.obj = jsonObject.getString("is_get");
								msg.what = WHAT_SHOW_VIP2_YES;
								handler.sendMessage(msg);
								break;
							}
						}else {//非VIP
							handler.sendEmptyMessage(WHAT_SHOW_VIP_NO);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "加载失败，请重试", false);
					handler.sendEmptyMessage(WHAT_SHOW_VIP_CLOSE);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "加载失败，请重试", false);
				handler.sendEmptyMessage(WHAT_SHOW_VIP_CLOSE);
				
			}
		});
	}
	
	//守护礼包
	private void requestShouhuStatus() {
		// token is the md5_code digest of uid, the action name "libao_can_get" and a fixed suffix,
		// concatenated in that order.
		final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
		String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=libao_can_get&uid=%s&token=%s&v=%d&channel=%s", activity.getUID(activity),
				OtherUtils.md5_code(activity.getUID(activity) + "libao_can_get" + "MD5_SALT_PLACEHOLDER"),
				activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(httpTask.result);
					// Rows are built only when all three keys are present. If any is missing, no
					// row message is sent and the loading state stays.
					if (jsonObject != null && jsonObject.has("shouhu1") && jsonObject.get("shouhu1") != null 
							&& jsonObject.has("shouhu2") && jsonObject.get("shouhu2") != null
							&& jsonObject.has("shouhu3") && jsonObject.get("shouhu3") != null) {
						// getJSONObject throws when a value is not a JSON object; the catch then
						// closes the popup with a toast.
						JSONObject shouhu1JsonObject = jsonObject.getJSONObject("shouhu1");
						JSONObject shouhu2JsonObject = jsonObject.getJSONObject("shouhu2");
						JSONObject shouhu3JsonObject = jsonObject.getJSONObject("shouhu3");
						
						if (shouhu1JsonObject != null) {
							// The message defaults to NO with arg1 0 and obj null. For example,
							// {"get":true,"num":2} gives "true" and becomes SHOUHU1_YES with arg1
							// 2. {"get":"exists","num":1} stays NO and shows as already claimed.
							Message msg = new Message();
							msg.what = WHAT_SHOW_SHOUHU1_NO;
							if (shouhu1JsonObject.has("get") && shouhu1JsonObject.get("get") != null) {
								msg.arg1 = shouhu1JsonObject.has("num") ? shouhu1JsonObject.getInt("num") : 0;
								msg.obj = shouhu1JsonObject.get("get").toString();
								if(shouhu1JsonObject.get("get").toString().equals("true")) {
									msg.what = WHAT_SHOW_SHOUHU1_YES;
								}
							}
							handler.sendMessage(msg);
						}
						// Same decoding as row 1, applied to shouhu2. Each row posts its own
						// message, so the three rows update independently.
						if (shouhu2JsonObject != null) {
							Message msg = new Message();
							msg.what = WHAT_SHOW_SHOUHU2_NO;
							if (shouhu2JsonObject.has("get") && shouhu2JsonObject.get("get") != null) {
								msg.arg1 = shouhu2JsonObject.has("num") ? shouhu2JsonObject.getInt("num") : 0;
								msg.obj = shouhu2JsonObject.get("get").toString();
								if(shouhu2JsonObject.get("get").toString().equals("true")) {
									msg.what = WHAT_SHOW_SHOUHU2_YES;
								}
							}
							handler.sendMessage(msg);
						}
						// Same decoding as row 1, applied to shouhu3.
						if (shouhu3JsonObject != null) {
							Message msg = new Message();
							msg.what = WHAT_SHOW_SHOUHU3_NO;
							if (shouhu3JsonObject.has("get") && shouhu3JsonObject.get("get") != null) {
								msg.arg1 = shouhu3JsonObject.has("num") ? shouhu3JsonObject.getInt("num") : 0;
								msg.obj = shouhu3JsonObject.get("get").toString();
								if(shouhu3JsonObject.get("get").toString().equals("true")) {
									msg.what = WHAT_SHOW_SHOUHU3_YES;
								}
							}
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "加载失败，请重试", false);
					handler.sendEmptyMessage(WHAT_SHOW_SHOUHU_CLOSE);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "加载失败，请重试", false);
				handler.sendEmptyMessage(WHAT_SHOW_SHOUHU_CLOSE);
				
			}
		});
	}
	
	//领取VIP礼包
	private void requestGetVipLibao(int type) {//type：1普通VIP，2高级VIP
		// type 1 or 2 becomes "vip1" or "vip2" in the URL. Unlike the status requests, this
		// HttpTask is built from the URL alone.
		final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
		String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=libao_get&uid=%s&openid=%s&type=%s&v=%d&channel=%s", activity.getUID(activity), activity.getOpenID(activity), "vip"+String.valueOf(type), 
				activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply is compared as a raw string, not JSON. "exists" and "ok" both
					// close the popup. Any other reply only shows a failure toast and leaves the
					// popup open, so the user can try again.
					if(httpTask.result.equals("exists")) {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "今天已经领取过该礼包", false);
						handler.sendEmptyMessage(WHAT_SHOW_VIP_CLOSE);
					} else if(httpTask.result.equals("ok")) {
						// After a successful claim, the gift list and coin count in the room's
						// gift panel are refreshed so they reflect the new items.
						roomFragment.getRoomObject().room_win_gift.requestGiftList(true);
						roomFragment.getRoomObject().room_win_gift.requestCoins();
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "成功领取礼包", false);
						handler.sendEmptyMessage(WHAT_SHOW_VIP_CLOSE);
					} else {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "领取失败，请重试", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	//领取守护礼包
	private void requestGetShouhuLibao(int type) {//type：1~3
		// type 1 to 3 becomes "shouhu1" to "shouhu3" in the URL.
		final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
		String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=libao_get&uid=%s&openid=%s&type=%s&v=%d&channel=%s", activity.getUID(activity), activity.getOpenID(activity), "shouhu"+String.valueOf(type), 
				activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike the VIP claim, no branch closes the popup. The result shows only as a
					// toast.
					if(httpTask.result.equals("exists")) {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "今天已经领取过该礼包", false);
					} else if(httpTask.result.equals("ok")) {
						roomFragment.getRoomObject().room_win_gift.requestGiftList(true);
						roomFragment.getRoomObject().room_win_gift.requestCoins();
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "成功领取礼包", false);
					} else {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "领取失败，请重试", false);
					}
					// The status is re-queried after every reply, whatever the outcome, so row
					// labels and buttons reflect the new server state. No loading message is
					// posted first, so the rows update in place.
					requestShouhuStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
}

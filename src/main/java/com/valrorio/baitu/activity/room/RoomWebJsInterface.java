/*
 * Bridges JavaScript running in the room's web views to the native room UI. Each
 * @JavascriptInterface method packs its string arguments into an android.os.Message and posts it
 * to the shared handler: numbers are parsed into arg1 or arg2, and strings or HashMaps go in obj.
 * handleMessage then switches on what and updates the RoomFragment's room object, such as the gift
 * window, chat input, badge, user list, favourite button, fly screen and floating menu. goToGame
 * is the exception and calls the room object directly on the calling thread. Numeric strings are
 * parsed before posting, so a non-numeric value throws inside the JS call and nothing is posted.
 */
package com.valrorio.baitu.activity.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomWebJsInterface{
	/**
	 * Every handler case and goToGame reach the room UI through this fragment's getRoomObject().
	 */
	RoomFragment roomFragment;
	public RoomWebJsInterface(RoomFragment roomFragment) {
		super();
		this.roomFragment = roomFragment;
	}
	public class MyHandler extends Handler{
		/**
		 * Codes carried in Message.what. handleMessage dispatches on this value alone, so each
		 * must stay unique, and a code with no case falls to default and is dropped.
		 */
		public static final int MESSAGE_SHOW_WIN_GIFT = 1;
		public static final int MESSAGE_SHOW_ACTION_PAIN_TO_LIVE = 2;
		public static final int MESSAGE_SHOW_ACTION_PAIN_USER_TO_USER = 3;
		public static final int MESSAGE_SHOW_ACTION_PAIN_MANAGER_TO_USER = 4;
		public static final int MESSAGE_SYNC_DATA_TO_CHAT_AT = 5;
		public static final int MESSAGE_UPDATE_USER_NUM = 10;
		public static final int MESSAGE_SET_LIVER_INFO = 12;
		public static final int MESSAGE_RESET_CHAT_INPUT = 13;
		public static final int MESSAGE_WEBVIEW_JS = 17;
		public static final int MESSAGE_CLOSE_GIFT_WIN = 18;
		public static final int MESSAGE_ACTION_GIFT = 19;
		public static final int MESSAGE_ACTION_GONGLIAO = 20;
		public static final int MESSAGE_ACTION_SILIAOLIAO = 21;
		public static final int MESSAGE_UPDATE_COINS = 22;
		public static final int MESSAGE_UPDATE_PACKAGE = 23;
		public static final int MESSAGE_ADD_PACKAGE = 24;
		public static final int MESSAGE_REFRESH_ROOM_FLOATING_MENU = 32;
		
		
		public static final int MESSAGE_USERLIST_SETLIST = 25;
		public static final int MESSAGE_USERLIST_SETONLINE = 26;
		public static final int MESSAGE_USERLIST_SETOFFLINE = 27;
		public static final int MESSAGE_USERLIST_UPDATEUSERINFO = 28;
		public static final int MESSAGE_USERLIST_RESET = 29;
		public static final int MESSAGE_FNISH_NEWER_CHAT_TASK = 30;
		
		
		public static final int MESSAGE_SHOW_FAV = 15;
		public static final int MESSAGE_HIDE_FAV = 16;
		
		
		public static final int MESSAGE_SHOW_LABA_CONTENT = 31;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW_WIN_GIFT:
				roomFragment.getRoomObject().room_win_gift.show();
				break;
			case MESSAGE_SHOW_ACTION_PAIN_TO_LIVE:
				// A live target is always opened with mode 0, the live flag true, a to_user_id of
				// 0 and a final false. The user_id and nickname come from the map built in
				// showActionPainToLive.
				int to_user_id = 0;
				roomFragment.getRoomObject().room_win_chat_input.showActionWin(((HashMap<String, String>)msg.obj).get("user_id"), ((HashMap<String, String>)msg.obj).get("nickname"), 0, true, to_user_id, false);
				break;
			case MESSAGE_SHOW_ACTION_PAIN_USER_TO_USER:
				// arg1 holds the parsed toUserShouhuStr, and arg2 holds to_user_can_sendmessage,
				// which becomes true only when it is above 0. Both default to 0 when the JS value
				// was null.
				roomFragment.getRoomObject().room_win_chat_input.showActionWin(((HashMap<String, String>)msg.obj).get("user_id"), ((HashMap<String, String>)msg.obj).get("nickname"), 0, false, msg.arg1, msg.arg2 > 0);
				break;
			case MESSAGE_SHOW_ACTION_PAIN_MANAGER_TO_USER:
				// Identical to the user-to-user case except that mode 3 is passed instead of 0.
				// showActionPainToLive picks this case when the viewer's shouhu is 3.
				roomFragment.getRoomObject().room_win_chat_input.showActionWin(((HashMap<String, String>)msg.obj).get("user_id"), ((HashMap<String, String>)msg.obj).get("nickname"), 3, false, msg.arg1, msg.arg2 > 0);
				break;
			case MESSAGE_SYNC_DATA_TO_CHAT_AT:
				// The count starts from the current badge only if the badge is showing, so a
				// hidden badge restarts at 1. It is capped at 99: 5 becomes 6, 98 becomes 99, and
				// 99 stays 99.
				int newMsgNum = 0;
				if(roomFragment.getRoomObject().badgenumView.isShown()){
					newMsgNum = roomFragment.getRoomObject().badgenumView.getBadgeCount();
				}
				if(newMsgNum < 99){
					newMsgNum++;
				}
				roomFragment.getRoomObject().badgenumView.setBadgeCount(newMsgNum > 99 ? 99 : newMsgNum);
				roomFragment.getRoomObject().badgenumView.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_UPDATE_USER_NUM:
				// A null count leaves the label unchanged. Otherwise, for example, "25" renders as
				// 观众(25).
				if(msg.obj != null){
					roomFragment.getRoomObject().roomTab3Txt.setText("观众("+msg.obj.toString()+")");
				}
				break;
			case MESSAGE_SET_LIVER_INFO:
				// Only a positive id is handled. A linear scan over chatTargetListData by user_id
				// stops a repeated setLiverNick from adding the same target twice. The gift
				// window's recipient is set only when the user is newly added.
				if(msg.arg1 > 0){
					boolean exists = false;
					for (int i = 0; i < roomFragment.getRoomObject().room_win_chat_input.chatTargetListData.size(); i++) {
						if(roomFragment.getRoomObject().room_win_chat_input.chatTargetListData.get(i).user_id == msg.arg1){
							exists = true;
							break;
						}
					}
					if(!exists){
						roomFragment.getRoomObject().room_win_chat_input.AddChatTargetUser(msg.arg1, msg.obj.toString());
						roomFragment.getRoomObject().room_win_gift.setToUserinfo(String.valueOf(msg.arg1), msg.obj.toString());
					}
				}
				break;
			case MESSAGE_RESET_CHAT_INPUT:
					roomFragment.getRoomObject().room_win_chat_input.inputEditText.setText("");
				break;
				
			case MESSAGE_WEBVIEW_JS:
				// The map comes from js(). Any of its three values may be null, and only a null
				// webView or jsMethod skips the whole case.
				HashMap<String, String> webViewJs = (HashMap<String, String>)msg.obj;
				String webView = webViewJs.get("webView");
				String jsMethod = webViewJs.get("jsMethod");
				String params = webViewJs.get("params");
				if(webView != null && jsMethod != null){
					if(webView.equals("video")){
						if(jsMethod.equals("videoShowRichGift")){
							try {
								// All six keys are required. A missing key or unparsable params
								// throws, the exception is caught and printed, and nothing is
								// shown.
								JSONObject data = new JSONObject(params);
								String time = data.getString("time");
								String nick_name= data.getString("nickname");
								String tnick_name= data.getString("tnickname");
								String img= data.getString("img");
								String giftname= data.getString("giftname");
								int giftnum= data.getInt("giftnum");
								roomFragment.getRoomObject().paodaoSurfaceView.setContent(time,nick_name,tnick_name,giftname,giftnum,img);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if(webView.equals("chat")){
						// Calls jsMethod in the chat web view with params as a single-quoted
						// string literal, escaped by parseStr. For example, jsMethod f with params
						// it's loads javascript:f('it\'s').
						roomFragment.getRoomObject().roomChatWebView.loadUrl("javascript:"+jsMethod+"('"+parseStr(params)+"')");
					}else if(webView.equals("gift_show")){
						// The first three gift_show names are matched ignoring case; the later
						// ones must match exactly.
						if(jsMethod.equalsIgnoreCase("showGiftFireworksEffects")){
							roomFragment.getRoomObject().ShowGiftInfo(100071, 1, "");
						}else if(jsMethod.equalsIgnoreCase("showGiftLipaoEffects")){
							roomFragment.getRoomObject().ShowGiftInfo(100075, 1, params);
						}else if(jsMethod.equalsIgnoreCase("showGiftFromServer")){
							try {
								String nickname = null;
								
								// user_data is optional. gift_info, when present, must contain
								// integer count and gid, or the JSONException is caught and no
								// gift is shown.
								JSONObject params_json = new JSONObject(params);
								if(params_json.has("user_data")){
									JSONObject user_data = params_json.getJSONObject("user_data");
									if(user_data.has("nickname")){
										nickname = user_data.getString("nickname");
									}
								}
								
								if(params_json.has("gift_info")){
									JSONObject gift_info = params_json.getJSONObject("gift_info");
									int count = gift_info.getInt("count");
									int gid = gift_info.getInt("gid");
									roomFragment.getRoomObject().ShowGiftInfo(gid, count, "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(jsMethod.equals("showAwardMessageFromServer")){
							try {
								// Null or empty params are skipped without parsing. Otherwise i,
								// award_data and user_data.nickname are all required, and any
								// failure is caught.
								if(params != null && !params.isEmpty()){
									JSONObject awardData = new JSONObject(params);
									int i = awardData.getInt("i");
									int award_data = awardData.getInt("award_data");
									JSONObject user_data = awardData.getJSONObject("user_data");
									String from_who = user_data.getString("nickname");
									roomFragment.getRoomObject().showAwardInfo(i, award_data, from_who);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(jsMethod.equals("showFlyScreenFromServer")||jsMethod.equals("showSystemFlyScreenFromServer")){
							// content defaults to the raw params. The system variant always shows
							// them as-is.
							String content = params;
							if(jsMethod.equals("showFlyScreenFromServer")){
								JSONObject json;
								try {
									// When parsing succeeds and content is present, the text
									// becomes the sender's nickname followed by 说： and the
									// content. user_data.nickname is then required. On a parse
									// failure the raw params are still shown.
									json = new JSONObject(params);
									if(json != null && json.has("content")){
										JSONObject user_data=json.getJSONObject("user_data");
										String from_who = user_data.getString("nickname");
										content = from_who + "说：" + json.getString("content");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							roomFragment.getRoomObject().showFlyScreen(content);
						}
					}
				}
				break;
			case MESSAGE_CLOSE_GIFT_WIN:
				roomFragment.getRoomObject().room_win_gift.hide();
				break;
			case MESSAGE_ACTION_GIFT:
				roomFragment.getRoomObject().room_win_gift.show();
				roomFragment.getRoomObject().room_win_gift.setToUserinfo(((HashMap<String, String>)msg.obj).get("user_id"),((HashMap<String, String>)msg.obj).get("nickname"));
				break;
			case MESSAGE_ACTION_GONGLIAO:
				// The Activity is needed for getSystemService below. Without this check a detached
				// fragment would throw a NullPointerException.
				if(roomFragment.getActivity() == null){
					break;
				}
				roomFragment.getRoomObject().tabClick(1);
				roomFragment.getRoomObject().room_win_chat_input.showChatTarget();
				roomFragment.getRoomObject().room_win_chat_input.inputEditText.requestFocus();

				InputMethodManager manager = (InputMethodManager) roomFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state rather than forcing it open.
				manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				// Public chat clears the private flag and sets the unchecked checkbox icon. The
				// private case below sets the flag and uses the other icon.
				roomFragment.getRoomObject().room_win_chat_input.isSiLiaoChecked = false;
				roomFragment.getRoomObject().room_win_chat_input.roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank);
				
				// A fresh Message is needed because msg is recycled once handleMessage returns.
				// The same user map is forwarded to the chat input's own handler, which adds the
				// target later in the queue, after the tab switch and focus above.
				Message msg1 = new Message();
				msg1.obj = msg.obj;
				msg1.what = RoomWebWinChatInput.MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
				roomFragment.getRoomObject().room_win_chat_input.handler.sendMessage(msg1);
				break;
			case MESSAGE_ACTION_SILIAOLIAO:
				if(roomFragment.getActivity() == null){
					break;
				}
				// The same sequence as public chat, but it opens tab 2 and marks the message as
				// private.
				roomFragment.getRoomObject().tabClick(2);
				roomFragment.getRoomObject().room_win_chat_input.showChatTarget();
				roomFragment.getRoomObject().room_win_chat_input.inputEditText.requestFocus();
				
				InputMethodManager manager1 = (InputMethodManager) roomFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager1.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				roomFragment.getRoomObject().room_win_chat_input.isSiLiaoChecked = true;
				roomFragment.getRoomObject().room_win_chat_input.roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank2);
				
				Message msg2 = new Message();
				msg2.obj = msg.obj;
				msg2.what = RoomWebWinChatInput.MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
				roomFragment.getRoomObject().room_win_chat_input.handler.sendMessage(msg2);
				
				break;
			case MESSAGE_UPDATE_COINS:
				// obj is the Long boxed by updateCoins, so toString and parseLong round-trip it.
				// arg2 is the parsed is_add value.
				roomFragment.getRoomObject().room_win_gift.updateCoins(Long.parseLong(msg.obj.toString()),msg.arg2); 
				break;
			case MESSAGE_UPDATE_PACKAGE:
				// updatePackage and addPackage share the same arguments: gid in arg1, num in arg2
				// and the gift name in obj. Only the final flag differs, false here and true for
				// MESSAGE_ADD_PACKAGE.
				roomFragment.getRoomObject().room_win_gift.updatePackage(String.valueOf(msg.arg1), msg.arg2, msg.obj.toString(), false); 
				break;
			case MESSAGE_ADD_PACKAGE:
				roomFragment.getRoomObject().room_win_gift.updatePackage(String.valueOf(msg.arg1), msg.arg2, msg.obj.toString(),true); 
				break;
			case MESSAGE_SHOW_FAV:
				roomFragment.getRoomObject().roomFavBtn.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_HIDE_FAV:
				roomFragment.getRoomObject().roomFavBtn.setVisibility(View.GONE);
				break;
			case MESSAGE_SHOW_LABA_CONTENT:
				// arg1 is the parsed rid, and obj is the "nick:content" string built in showLaba.
				roomFragment.getRoomObject().ShowLaba(msg.arg1, (String)msg.obj);
				break;
			case MESSAGE_REFRESH_ROOM_FLOATING_MENU:
				// Both the Activity and the menu are checked because this message arrives a second
				// after refeshRoomMenuInfo, by which time either may be gone. The menu is cleared
				// before it is requested again.
				if(roomFragment.getActivity() != null && roomFragment.getRoomObject().roomFloatingMenu != null){
					roomFragment.getRoomObject().roomFloatingMenu.clearMenuInfo();
					roomFragment.getRoomObject().roomFloatingMenu.requestMenuinfo();
				}
				break;	
			case MESSAGE_USERLIST_SETLIST:
				// arg1 above 0 becomes the boolean live status, and arg2 passes live_level through
				// unchanged.
				roomFragment.getRoomObject().room_userlist.setList(msg.obj.toString(), msg.arg1 > 0,msg.arg2);
				break;
			case MESSAGE_USERLIST_SETONLINE:
				roomFragment.getRoomObject().room_userlist.setOnline(msg.obj.toString());
				break;
			case MESSAGE_USERLIST_SETOFFLINE:
				roomFragment.getRoomObject().room_userlist.setOffline(msg.obj.toString());
				break;
			case MESSAGE_USERLIST_UPDATEUSERINFO:
				roomFragment.getRoomObject().room_userlist.updateUserinfo(msg.obj.toString());
				break;
			case MESSAGE_USERLIST_RESET:
				roomFragment.getRoomObject().room_userlist.updateList();
				break;
			case MESSAGE_FNISH_NEWER_CHAT_TASK:
				// Assumes the hosting Activity is an IndexActivity; any other host would throw
				// ClassCastException.
				if(roomFragment.getActivity() != null)
					((IndexActivity)roomFragment.getActivity()).userTaskFinishWin.show(1000200);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * object. All queued work therefore runs there, not on the thread that invokes the JS methods.
	 */
	public Handler handler = new MyHandler();
	
	//-------js call app begin-------
	@JavascriptInterface
	public void showGiftWin(){
		handler.sendEmptyMessage(MyHandler.MESSAGE_SHOW_WIN_GIFT);
	}
	@JavascriptInterface
	public void showActionPainToLive(String to_user_id,String to_user_nickname,String to_user_is_live,String toUserShouhuStr,String to_user_can_sendmessage){
		HashMap<String,String> userinfo = new HashMap<String, String>();
		userinfo.put("user_id", to_user_id);
		userinfo.put("nickname", to_user_nickname);
		// A non-numeric to_user_is_live throws NumberFormatException before any message is built.
		// A null value or a value of 0 or less takes the non-live branches.
		if(to_user_is_live != null && Integer.parseInt(to_user_is_live) > 0){
			Message m = new Message();
			m.obj = userinfo;
			m.what = MyHandler.MESSAGE_SHOW_ACTION_PAIN_TO_LIVE;
			handler.sendMessage(m);
		}else{
			// Reads the viewer's shouhu directly on the calling thread. The value 3 selects the
			// manager variant, which passes mode 3.
			if(roomFragment.getRoomObject().shouhu == 3){
				Message m = new Message();
				m.obj = userinfo;
				m.arg1 = toUserShouhuStr != null ? Integer.parseInt(toUserShouhuStr) : 0;
				m.arg2 = to_user_can_sendmessage != null ? Integer.parseInt(to_user_can_sendmessage) : 0;
				m.what = MyHandler.MESSAGE_SHOW_ACTION_PAIN_MANAGER_TO_USER;
				handler.sendMessage(m);
			}else{
				Message m = new Message();
				m.obj = userinfo;
				m.arg1 = toUserShouhuStr != null ? Integer.parseInt(toUserShouhuStr) : 0;
				m.arg2 = to_user_can_sendmessage != null ? Integer.parseInt(to_user_can_sendmessage) : 0;
				m.what = MyHandler.MESSAGE_SHOW_ACTION_PAIN_USER_TO_USER;
				handler.sendMessage(m);
			}
		}
	}
	@JavascriptInterface
	public void atShowMsg(){
		handler.sendEmptyMessage(MyHandler.MESSAGE_SYNC_DATA_TO_CHAT_AT);
	}
	@JavascriptInterface
	public void updateUserNum(String data){
		Message m = new Message();
		m.obj = data;
		m.what = MyHandler.MESSAGE_UPDATE_USER_NUM;
		handler.sendMessage(m);
	}
	@JavascriptInterface
	public void setLiverNick(String user_id,String nickname){
		Message m = new Message();
		m.obj = nickname;
		// user_id must parse as an int here, or the call throws. Values of 0 or below are later
		// ignored by the handler.
		m.arg1 = Integer.parseInt(user_id);
		m.what = MyHandler.MESSAGE_SET_LIVER_INFO;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void resetInput(){
		Message m = new Message();
		m.what = MyHandler.MESSAGE_RESET_CHAT_INPUT;
		handler.sendMessage(m);
	}
	
	@JavascriptInterface
	public void showFavBtn(){
		handler.sendEmptyMessage(MyHandler.MESSAGE_SHOW_FAV);
	}
	
	@JavascriptInterface
	public void hideFavBtn(){
		handler.sendEmptyMessage(MyHandler.MESSAGE_HIDE_FAV);
	}
	@JavascriptInterface
	public void js(String webView,String jsMethod,String params){
		HashMap<String, String> data = new HashMap<String, String>();
		// All three strings are stored even when null. The handler decides what to do with missing
		// values.
		data.put("webView", webView);
		data.put("jsMethod", jsMethod);
		data.put("params", params);
		
		Message m = new Message();
		m.obj = data;
		m.what = MyHandler.MESSAGE_WEBVIEW_JS;
		handler.sendMessage(m);
	}
	@JavascriptInterface
	public void goToGame(String type){
		if(roomFragment.getActivity() != null){
			// Unlike the other entry points this is not posted to the handler, so
			// JumpToGameActivity runs on the calling thread.
			roomFragment.getRoomObject().JumpToGameActivity(type);
		}
	}
	
	@JavascriptInterface
	public void closeGiftWin(){
		handler.sendEmptyMessage(MyHandler.MESSAGE_CLOSE_GIFT_WIN);
	}
	@JavascriptInterface
	public void actionGift(String user_id,String nickname){
		HashMap<String,String> userinfo = new HashMap<String, String>();
		userinfo.put("user_id", user_id);
		userinfo.put("nickname", nickname);
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_ACTION_GIFT;
		msg.obj = userinfo;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void actionGongliao(String user_id,String nickname){
		
		HashMap<String,String> userinfo = new HashMap<String, String>();
		userinfo.put("user_id", user_id);
		userinfo.put("nickname", nickname);
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_ACTION_GONGLIAO;
		msg.obj = userinfo;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void actionSiliao(String user_id,String nickname){
		
		HashMap<String,String> userinfo = new HashMap<String, String>();
		userinfo.put("user_id", user_id);
		userinfo.put("nickname", nickname);
		
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_ACTION_SILIAOLIAO;
		msg.obj = userinfo;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void updateCoins(String coins,String is_add){
		// Both values are parsed eagerly. coins is boxed into obj as a Long because it may exceed
		// the int range of arg1 and arg2.
		long coins1 = Long.parseLong(coins);
		int is_add1 = Integer.parseInt(is_add);
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_UPDATE_COINS;
		msg.obj = coins1;
		msg.arg2 = is_add1;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void updatePackage(String gid,String num,String giftname){
		// gid and num must be int strings. The gift name may be null here, but the handler calls
		// toString on it.
		int gid1 = Integer.parseInt(gid);
		int num1 = Integer.parseInt(num);
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_UPDATE_PACKAGE;
		msg.arg1 = gid1;
		msg.arg2 = num1;
		msg.obj = giftname;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void addPackage(String gid,String num,String giftname){
		int gid1 = Integer.parseInt(gid);
		int num1 = Integer.parseInt(num);
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_ADD_PACKAGE;
		msg.arg1 = gid1;
		msg.arg2 = num1;
		msg.obj = giftname;
		handler.sendMessage(msg);
	}
	
	
	@JavascriptInterface
	public void setUserlist(String str,String liveStatus,String live_level){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_USERLIST_SETLIST;
		msg.obj = str;
		// Both status strings must be numeric. A null or malformed value throws before posting.
		msg.arg1 = Integer.parseInt(liveStatus);
		msg.arg2 = Integer.parseInt(live_level);
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void setUserOnline(String str){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_USERLIST_SETONLINE;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void updateUserinfo(String str){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_USERLIST_UPDATEUSERINFO;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void resetUserlist(){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_USERLIST_RESET;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void setUserOffline(String str){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_USERLIST_SETOFFLINE;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	@JavascriptInterface
	public void newerChatTask(){
		Message msg = new Message();
		msg.what = MyHandler.MESSAGE_FNISH_NEWER_CHAT_TASK;
		handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void showLaba(String rid,String nick_name,String content){
		// Message.obtain reuses a pooled message. This differs from the other entry points but
		// behaves the same once posted.
		Message msg = Message.obtain();
		msg.what = MyHandler.MESSAGE_SHOW_LABA_CONTENT;
		// Integer.valueOf throws NumberFormatException for a non-numeric rid. The result is
		// unboxed into arg1.
		msg.arg1 = Integer.valueOf(rid);
		msg.obj = nick_name+":"+content;
		handler.sendMessage(msg);
		
	}
	
	/*删除字符串里面转义的\r \n \t，并转义反斜杠和单引号，以便放进js调用的参数里*/
	private String parseStr(String str){
		// Null or empty input is returned unchanged.
		if(str != null && str.length() > 0){
			// Each pattern matches two literal backslashes followed by r, n or t and deletes the
			// whole sequence, so a\\nb becomes ab.
			str = str.replaceAll("\\\\\\\\r","");
			str = str.replaceAll("\\\\\\\\n","");
			str = str.replaceAll("\\\\\\\\t","");
			// Backslashes are doubled before quotes are escaped, so the backslash added in front
			// of each quote is not doubled again. For example, x\y' becomes x\\y\'.
			str = str.replaceAll("\\\\","\\\\\\\\");
			str = str.replaceAll("'","\\\\\'");
		}
		return str;
	}
	@JavascriptInterface 
	public void refeshRoomMenuInfo(){
		Message msg = Message.obtain();
		msg.what = MyHandler.MESSAGE_REFRESH_ROOM_FLOATING_MENU;
		// Delayed by 1000 ms. The handler re-checks the Activity and the menu when the message is
		// finally handled.
		handler.sendMessageDelayed(msg, 1000);
	}
	//end-------js call app end----------

}

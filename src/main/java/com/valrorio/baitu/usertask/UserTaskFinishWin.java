/*
 * Reports a finished user task to the server and shows its reward in a full-screen popup.
 * requestUserTask sends do_task, and a positive integer reply is taken as a task id and passed to
 * show, which builds the popup once and calls requestTaskAward. That request's JSON reply is
 * turned into a map of title, coins, gift list and car list, which is posted to the handler; the
 * handler builds the popup rows and shows the window. The popup's button calls close, which
 * refreshes the task list and the room's gift list.
 */
package com.valrorio.baitu.usertask;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.activity.room.RoomWebWinChatInput;
import com.valrorio.baitu.syncTask.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskFinishWin {

	private PopupWindow win;

	private IndexActivity activity;

	public UserTaskFinishWin(IndexActivity activity) {
		this.activity = activity;
	}

	public void show(int task_id) {
		
		// The popup and its button listener are built only on the first call; later calls reuse
		// the same window and only refresh its content.
		if(win == null)
		{
			View view = activity.mInflater.inflate(R.layout.activity_task_finish_win, null);
			win = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			win.setBackgroundDrawable(new BitmapDrawable());
			win.setOutsideTouchable(false);
			win.setFocusable(false);
			
			win.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					close();
				}
			});
		}
		requestTaskAward(task_id);
	}

	public void close()
	{
		// Only when the window is actually showing does close also reload the task list and, if a
		// room fragment with a room object exists, force-reload its gift list.
		if(this.win != null && this.win.isShowing() && !this.activity.isFinishing())
		{
			this.win.dismiss();
			this.activity.userTasklist.requestTaskList();
			RoomFragment roomFragment = (RoomFragment) activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
			if(roomFragment!=null && roomFragment.getRoomObject() !=null){
				roomFragment.getRoomObject().room_win_gift.requestGiftList(true);
			}
		}
	}

	/**
	 * Message code telling the handler that an award map is ready to display.
	 */
	private final int SHOW_FINISH_WIN = 1;
	private void requestTaskAward(int task_id)
	{
		RoomFragment roomFragment =  (RoomFragment) activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
		// rid stays 0 unless a room fragment with both a room object and a room view is present,
		// and that 0 is what gets sent.
		int rid = 0;
		if(roomFragment!=null && roomFragment.getRoomObject() !=null && roomFragment.getRoomView()!= null){
			rid = roomFragment.getRoomObject().m_rid;
		}
		
		// The host is joined to the format string before formatting; for example task_id 7 with no
		// room gives a query containing task_id=7 and rid=0.
		String url = String.format(activity.mInterfaceHost+"/?c=mobile&a=get_task_award&task_id=%d&uid=%d&openid=%s&rid=%d&v=%d&channel=%s",
				task_id,activity.getUID(activity),activity.getOpenID(activity),rid,activity.versionCode,activity.channelName);
		
		final HttpTask httpTask = new HttpTask(activity,url){
        	@Override
    		protected boolean isShowProgressDialog() {
    			return false;
    		}
        };
		httpTask.execute(new Runnable(){
			@Override
			public void run() { 
				try{ 
					// An empty reply never reaches here, because HttpTask runs the empty error
					// callback instead. A literal "null" reply is ignored here, so neither case
					// shows a popup.
					if(httpTask.result!= null && !httpTask.result.isEmpty() && !httpTask.result.equalsIgnoreCase("null"))
					{
						JSONObject res  = new JSONObject(httpTask.result); 
						if(res !=null && res.length() > 0){ 
							
							HashMap<String,Object> awardInfo = new HashMap<String,Object>(); 
							// getString throws JSONException when title is missing; that is caught
							// below, so no popup appears. Coins, gift and car are optional.
							awardInfo.put("title", res.getString("title"));
							if(res.has("coins")){
								awardInfo.put("coins",res.getString("coins")); 
							}
							// A gift value that is JSON null is skipped. Otherwise it must be an
							// array of objects, each with name, gid and num, and it is stored as a
							// list of string maps.
							if(res.has("gift") && !res.get("gift").toString().equals("null")){
								 
								JSONArray giftJson=res.getJSONArray("gift");
								if(giftJson!=null && giftJson.length()>0){ 
									ArrayList<HashMap<String,String>> giftArr = new  ArrayList<HashMap<String,String>>();
								    								    
									for(int i=0; i<giftJson.length();i++){
										
										HashMap<String,String> gift = new  HashMap<String,String>();
										gift.put("name", giftJson.getJSONObject(i).getString("name"));
										gift.put("gid",giftJson.getJSONObject(i).getString("gid")); 
										gift.put("num", giftJson.getJSONObject(i).getString("num")); 
										giftArr.add(gift);
									}
									awardInfo.put("gift",giftArr);
								}
							}
							
							// car is a single object, wrapped here in a one-element list that the
							// handler iterates the same way as the gift list.
							if(res.has("car") && !res.get("car").toString().equals("null")){
								 
								JSONObject carJson=res.getJSONObject("car");
								if(carJson!=null && carJson.length()>0){ 
									ArrayList<HashMap<String,String>> carArr = new  ArrayList<HashMap<String,String>>();
									 
									HashMap<String,String> car = new  HashMap<String,String>();
									car.put("name", carJson.getString("name"));
									car.put("id",carJson.getString("id")); 
									car.put("day", carJson.getString("day")); 
									carArr.add(car); 
								    
									awardInfo.put("car",carArr);
								}
							}
							
							if(roomFragment!=null && roomFragment.getRoomView()!=null &&
									   roomFragment.getRoomView().isShown()) {
								roomFragment.getRoomObject().room_win_gift.requestCoins();
							}
							
							Message msg = new Message();
		  					msg.what = SHOW_FINISH_WIN;
		  					msg.obj =awardInfo;
		  					// The map goes through the handler, so building and showing the popup
		  					// happen when the handler processes the message on its looper.
		  					handler.sendMessage(msg);
		  		}
					}
			 
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}}, new Runnable(){
				@Override
				public void run() {
				}							
			});
	}

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * this object.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_FINISH_WIN:{
					HashMap<String,Object> awardInfo = (HashMap<String,Object>) msg.obj;
					if(win!=null){
						TextView title =  (TextView) win.getContentView().findViewById(R.id.title); 
						title.setText(awardInfo.get("title").toString());
						LinearLayout awardList = (LinearLayout) win.getContentView().findViewById(R.id.awardList);
						awardList.removeAllViews();
						
						// Coins are shown only when present, not the text "null", and parsing to a
						// positive integer; for example "20" gives one row reading 贝壳X20.
						if(awardInfo.get("coins")!=null && !awardInfo.get("coins").toString().equals("null") &&
								Integer.parseInt(awardInfo.get("coins").toString())>0){
							
							LinearLayout coinsView =(LinearLayout) activity.mInflater.inflate(R.layout.activity_task_finish_ward_item,null);
							 
							ImageView img = (ImageView) coinsView.findViewById(R.id.img);
							img.setImageResource(R.drawable.gift_renwu_jinbi);
							
							TextView txt = (TextView) coinsView.findViewById(R.id.txt);
							txt.setText("贝壳X"+awardInfo.get("coins").toString());
							awardList.addView(coinsView);
						
						}
						
					
						if(awardInfo.get("gift")!=null){
							ArrayList<HashMap<String,String>> giftArr = (ArrayList<HashMap<String,String>>)awardInfo.get("gift");
							if(giftArr.size()>0){
								for(int i=0; i<giftArr.size(); i++)
								{
									LinearLayout giftView =(LinearLayout) activity.mInflater.inflate(R.layout.activity_task_finish_ward_item,null);
									
									ImageView img = (ImageView) giftView.findViewById(R.id.img); 
									// Each gift's icon URL is built from its gid, and its row
									// reads name, X, num.
									activity.mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png",giftArr.get(i).get("gid")), img, null, false);
									
									TextView txt = (TextView) giftView.findViewById(R.id.txt);
									txt.setText(giftArr.get(i).get("name")+"X"+giftArr.get(i).get("num"));
									awardList.addView(giftView);
								} 
							}
						}			
						
						
						
						if(awardInfo.get("car")!=null){
							ArrayList<HashMap<String,String>> carArr = (ArrayList<HashMap<String,String>>)awardInfo.get("car");
							if(carArr.size()>0){
								for(int i=0; i<carArr.size(); i++)
								{
									LinearLayout carView =(LinearLayout) activity.mInflater.inflate(R.layout.activity_task_finish_ward_item,null);
									ImageView img = (ImageView) carView.findViewById(R.id.img);
									activity.mImageLoader.DisplayImage(String.format("http://203.0.113.10/img/cars/car_%s.png",carArr.get(i).get("id")), img, null, false); 
									TextView txt = (TextView) carView.findViewById(R.id.txt);
									// Car rows read name, X, the day count and 天, with the icon
									// URL built from the car id.
									txt.setText(carArr.get(i).get("name")+"X"+carArr.get(i).get("day")+"天");
									awardList.addView(carView);
								} 
							}
						}
						
						
						RoomFragment roomFragment = (RoomFragment) activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
						// When the room view is on screen, the chat input's keyboard is hidden and
						// the small chat window is shown before the popup appears.
						if(roomFragment!=null &&  roomFragment.getRoomObject()!=null && roomFragment.getRoomView()!=null &&
								   roomFragment.getRoomView().isShown()) {
							roomFragment.getRoomObject().room_win_chat_input.handler.sendEmptyMessage(RoomWebWinChatInput.MyHandler.MESSAGE_HIDE_KEYBOARD);
							
							roomFragment.getRoomObject().room_win_chat_input.showSmallChatWin();
						}
						
						if(!activity.isFinishing()){
							win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
						
						
						
					}
				}break;
			}
		}	
	};
	
	
	public void requestUserTask( int task_id )
	{
		// The do_task reply is expected to be a plain integer. Any exception from parsing it
		// inside the callback is caught and printed by HttpTask.onPostExecute.
		String url = String.format(activity.mInterfaceHost+"/?c=mobile&a=do_task&task_id=%d&uid=%d&openid=%s&v=%d&channel=%s",
				task_id,activity.getUID(activity),activity.getOpenID(activity),activity.versionCode,activity.channelName);
		final HttpTask httpTask = new HttpTask(activity,url){
        	@Override
    		protected boolean isShowProgressDialog() {
    			return false;
    		}
        };
		httpTask.execute(new Runnable(){
			@Override
			public void run() {
				// A reply above 0 is used as the task id for the award popup, for example "12"
				// calls show(12); 0 or below shows nothing.
				if(Integer.parseInt(httpTask.result.toString())>0){
					show(Integer.parseInt(httpTask.result.toString()));
				}
			}
			}, new Runnable(){
				@Override
				public void run() {
				}							
			});
	}
	

}

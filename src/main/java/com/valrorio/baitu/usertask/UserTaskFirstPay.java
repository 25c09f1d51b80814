/*
 * Fetches the award contents of three first-recharge tiers from the server and shows them in a
 * full-screen popup with three tabs and a recharge button. show() maps the current menu value to a
 * task id and calls requestTaskAward. Its HTTP callback parses the JSON reply into a map of coins,
 * a gift list and a car list, then posts that map to the handler. The handler builds the popup
 * once, then on each reply clears and refills the award list and shows the window. Tab clicks set
 * menu and call show() again, and replies tagged with an older menu value are dropped.
 */
package com.valrorio.baitu.usertask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.syncTask.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：首次充值
 */
public class UserTaskFirstPay {

	/**
	 * Null until the first reply reaches the handler, which creates it once and reuses it after
	 * that. While it is null, close() and onWindowFocusChanged do nothing.
	 */
	private PopupWindow win;
	private IndexActivity activity;
	/**
	 * Selected tab, 1 to 3. It starts at 1, so the first show() asks for the first tier. It is
	 * also compared against each reply to discard stale ones.
	 */
	private int menu = 1;
	private final int SHOW_PAY_WIN=1;

	public UserTaskFirstPay(IndexActivity activity) {
		this.activity = activity;
	}
	/**
	 * A menu value outside 1 to 3 sends no request, so nothing is shown.
	 */
	public void show(){
		switch (menu){
			case 1:
				requestTaskAward(1000701);
				break;
			case 2:
				requestTaskAward(1000702);
				break;
			case 3:
				requestTaskAward(1000703);
				break;
		}
	}
	/**
	 * Sizes the content column to the measured width of the top image. getWidth() is 0 until
	 * layout has run, so this waits for a focus change instead of running when the window is
	 * built.
	 */
	public void onWindowFocusChanged(){
		if (win !=null && win.isShowing() && !this.activity.isFinishing()) {
			LinearLayout content = (LinearLayout) win.getContentView().findViewById(R.id.content);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) content.getLayoutParams();
			layout.width = win.getContentView().findViewById(R.id.topImg).getWidth();
			content.setLayoutParams(layout);
		}
	}
	/**
	 * Sends the task id, user id, openid, room id, version code and channel as query parameters,
	 * with no progress dialog. The second runnable passed to execute is empty, so nothing happens
	 * on that path and the popup stays as it was.
	 */
	private void requestTaskAward(final int task_id) {
		RoomFragment roomFragment = (RoomFragment) activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
		// The open room's rid goes with the request; from the hall, with no room, it is 0.
		int rid = (roomFragment != null && roomFragment.getRoomObject() != null) ? roomFragment.getRoomObject().m_rid : 0;
		// Records which tab asked. For example, if the user taps tab 2 and then tab 3 quickly, the
		// late tab-2 reply carries 2 while menu is already 3, and the handler drops it.
		final int reqMenu = menu;
		{
			String url = String.format(activity.mInterfaceHost+"/?c=mobile&a=get_task_award_info&task_id=%d&uid=%d&openid=%s&rid=%d&v=%d&channel=%s",
					task_id,activity.getUID(activity), activity.getOpenID(activity), rid,activity.versionCode,activity.channelName);
			final HttpTask httpTask = new HttpTask(activity,url){
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}
			};
			httpTask.execute(new Runnable(){
				@Override
				public void run() {
					try {
						// A body that is not a JSON object throws here and is caught below, so no
						// message is sent and the popup keeps its old contents.
						JSONObject res = new JSONObject(httpTask.result);
						// An empty object {} posts nothing.
						if (res != null && res.length() >0){
							HashMap<String,Object> awardInfo = new HashMap<>();
							// getString throws if "title" is missing, and that throw drops the
							// whole reply.
							awardInfo.put("title",res.getString("title"));
							if (res.has("coins")){
								awardInfo.put("coins",res.getString("coins"));
							}
							if (res.has("gift")){
								// optJSONArray gives null when "gift" is not an array, so such a
								// value is ignored. An empty array also leaves no "gift" key in
								// the map.
								JSONArray giftJson = res.optJSONArray("gift");
								if (giftJson != null && giftJson.length() > 0){
									ArrayList<HashMap<String,String>> giftArr = new ArrayList<>();
									for (int i=0;i<giftJson.length();i++){
										HashMap<String,String> gift = new HashMap<>();
										// Each gift needs name, gid and num. If any one of them is
										// missing, the throw discards the whole reply, not just
										// that gift.
										gift.put("name",giftJson.getJSONObject(i).getString("name"));
										gift.put("gid",giftJson.getJSONObject(i).getString("gid"));
										gift.put("num",giftJson.getJSONObject(i).getString("num"));
										giftArr.add(gift);
									}
									awardInfo.put("gift",giftArr);
								}
							}
							if (res.has("car")){
								// The car has its own try, so a malformed car is skipped while the
								// coins and gifts still get shown. The single car is wrapped in a
								// one-element list so the handler can draw cars the same way it
								// draws gifts.
								try {
									JSONObject carJson = res.getJSONObject("car");
									if (carJson != null && carJson.length() > 0){
										ArrayList<HashMap<String,String>> carArr = new ArrayList<>();

										HashMap<String,String> car = new HashMap<>();
										car.put("name",carJson.getString("name"));
										car.put("id",carJson.getString("id"));
										car.put("day",carJson.getString("day"));
										carArr.add(car);
										awardInfo.put("car",carArr);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							// arg1 carries the requesting tab for the stale check in the handler.
							Message msg = new Message();
							msg.what = SHOW_PAY_WIN;
							msg.arg1 = reqMenu;
							msg.obj = awardInfo;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Runnable(){
				@Override
				public void run() {
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PAY_WIN:
					// Ignores replies for a tab that is no longer selected.
					if (msg.arg1 != menu) break;
					// menu can only change through these tabs, which exist only after this block
					// runs. So on the first build menu is 1, and tab 1 is highlighted to match.
					if (win==null) {
						View view = activity.mInflater.inflate(R.layout.activity_task_firstpay_win, null);
						win= new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						// With a background set, an outside-touchable and focusable PopupWindow is
						// dismissed by touches outside it or by the back key.
						win.setBackgroundDrawable(new BitmapDrawable());
				        win.setOutsideTouchable(true);
				        win.setFocusable(true);

				        // Opens the recharge page with the user's nickname and balance, then
				        // closes the popup.
				        win.getContentView().findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
				    		@Override
				    		public void onClick(View arg0) {
				    			Intent intent = new Intent(activity, RechargeWebActivity.class);
				    			intent.putExtra("nickname", activity.index_me.mUserName);
				    			intent.putExtra("coins", activity.index_me.mUserWealth);
				    			activity.startActivity(intent);
				    			close();
				    		}
				    	});

						final LinearLayout tab1 = (LinearLayout) win.getContentView().findViewById(R.id.tab1);
						final LinearLayout tab2 = (LinearLayout) win.getContentView().findViewById(R.id.tab2);
						final LinearLayout tab3 = (LinearLayout) win.getContentView().findViewById(R.id.tab3);
						final TextView tab1Txt = (TextView) win.getContentView().findViewById(R.id.tab1Txt);
						final TextView tab2Txt = (TextView) win.getContentView().findViewById(R.id.tab2Txt);
						final TextView tab3Txt = (TextView) win.getContentView().findViewById(R.id.tab3Txt);
						final TextView desc = (TextView) win.getContentView().findViewById(R.id.desc);
						tab1.setSelected(true);
						tab2.setSelected(false);
						tab3.setSelected(false);
						tab1Txt.setTextColor(Color.parseColor("#ffffff"));
						tab2Txt.setTextColor(Color.parseColor("#444444"));
						tab3Txt.setTextColor(Color.parseColor("#444444"));
						// Each tab click highlights its tab, swaps the description text, sets menu
						// and calls show(). The popup stays open and is refilled when that tier's
						// reply arrives.
						tab1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tab1.setSelected(true);
								tab2.setSelected(false);
								tab3.setSelected(false);
								tab1Txt.setTextColor(Color.parseColor("#ffffff"));
								tab2Txt.setTextColor(Color.parseColor("#444444"));
								tab3Txt.setTextColor(Color.parseColor("#444444"));
								desc.setText(activity.getResources().getText(R.string.user_task_xinrenwang1));
								menu = 1;
								show();
							}
						});
						tab2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tab1.setSelected(false);
								tab2.setSelected(true);
								tab3.setSelected(false);
								tab1Txt.setTextColor(Color.parseColor("#444444"));
								tab2Txt.setTextColor(Color.parseColor("#ffffff"));
								tab3Txt.setTextColor(Color.parseColor("#444444"));
								desc.setText(activity.getResources().getText(R.string.user_task_xinrenwang2));
								menu = 2;
								show();
							}
						});
						tab3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tab1.setSelected(false);
								tab2.setSelected(false);
								tab3.setSelected(true);
								tab1Txt.setTextColor(Color.parseColor("#444444"));
								tab2Txt.setTextColor(Color.parseColor("#444444"));
								tab3Txt.setTextColor(Color.parseColor("#ffffff"));
								desc.setText(activity.getResources().getText(R.string.user_task_xinrenwang3));
								menu = 3;
								show();
							}
						});
					}

					// Clearing first keeps rows from an earlier tab from piling up when tiers are
					// switched.
					LinearLayout awardList = (LinearLayout) win.getContentView().findViewById(R.id.awardList);
					awardList.removeAllViews();
					HashMap<String,Object> awardInfo = (HashMap<String,Object>)msg.obj;

					// The coins row uses a fixed coin icon, and its text is a label prefix
					// followed by the amount string.
					if (awardInfo.get("coins")!=null){
						LinearLayout coinsView = (LinearLayout) activity.mInflater.inflate(R.layout.activity_task_firstpay_award_item, null);
						ImageView img = (ImageView) coinsView.findViewById(R.id.img);
						img.setImageResource(R.drawable.live_jinbi);
						TextView txt = (TextView) coinsView.findViewById(R.id.txt);
						txt.setText("贝壳X"+awardInfo.get("coins").toString());
						awardList.addView(coinsView);
					}
					if (awardInfo.get("gift")!=null){
						ArrayList<HashMap<String,String>> giftArr = (ArrayList<HashMap<String,String>>) awardInfo.get("gift");
						if(giftArr.size()>0){
							for (int i=0;i<giftArr.size();i++){
								LinearLayout giftView = (LinearLayout) activity.mInflater.inflate(R.layout.activity_task_firstpay_award_item, null);
								ImageView img = (ImageView) giftView.findViewById(R.id.img);
								// The gift icon URL is formed by inserting the gid into a fixed
								// pattern, and the image loader fetches it asynchronously into the
								// row.
								String giftImgUrl = String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png",giftArr.get(i).get("gid"));
								activity.mImageLoader.DisplayImage(giftImgUrl, img, null, false);
								TextView txt = (TextView) giftView.findViewById(R.id.txt);
								// For example, name "Rose" and num "3" give "RoseX3".
								txt.setText(new StringBuilder().append(giftArr.get(i).get("name")).append("X").append(giftArr.get(i).get("num")).toString());
								awardList.addView(giftView);
							}
						}
					}
					if (awardInfo.get("car")!=null){
						ArrayList<HashMap<String,String>> carArr = (ArrayList<HashMap<String,String>>) awardInfo.get("car");
						if(carArr.size()>0){
							for (int i=0;i<carArr.size();i++){
								LinearLayout carView = (LinearLayout) activity.mInflater.inflate(R.layout.activity_task_firstpay_award_item, null);
								ImageView img = (ImageView) carView.findViewById(R.id.img);
								// The car icon URL is formed from the car id in the same way as
								// gift icons.
								String carImgUrl = String.format("http://203.0.113.10/img/cars/car_%s.png",carArr.get(i).get("id"));
								activity.mImageLoader.DisplayImage(carImgUrl, img, null, false);
								TextView txt = (TextView) carView.findViewById(R.id.txt);
								// For example, day "7" gives the name, then "X7", then the
								// day-unit character.
								txt.setText(new StringBuilder().append(carArr.get(i).get("name")).append("X").append(carArr.get(i).get("day")).append("天").toString());
								awardList.addView(carView);
							}
						}
					}
					// Only shows the popup while the activity is not finishing. The award rows
					// above are refilled either way.
					if(!activity.isFinishing()){
						win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					break;
			}

		}
	};
	/**
	 * Dismisses only a popup that is visible on a live activity. Otherwise it does nothing, so
	 * calling it repeatedly is harmless.
	 */
	public void close() {
		if (win != null && win.isShowing() && !activity.isFinishing() ) {
			win.dismiss();
		}
	}
}

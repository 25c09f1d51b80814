/*
 * Shows a full-screen popup that lists the user's tasks, fetched from the server, and sends a tap
 * on a task to the screen or action that completes or rewards it. show() builds the PopupWindow
 * once. On every call it then fetches the list through requestTaskList(), which parses the JSON in
 * an HttpTask callback and posts the results to the handler. The handler either swaps tastArr and
 * tells TaskListAdapter to redraw, or sets the header text. tastArr is the shared state: the
 * handler replaces it, and the adapter and the click listener read rows from it by position.
 */
package com.valrorio.baitu.usertask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskList {
	private IndexActivity activity;
	public static final int REFRESH_TASKLIST = 1;
	public static final int REFRESH_TOP_DESC = 2;
	private TaskListAdapter taskListAdapter;
	/**
	 * Each row is a string-keyed map with icon, title, desc, progress, needProgress, coins, status
	 * and id, plus optional car, gift and type. The handler replaces the whole list; the adapter
	 * only reads it.
	 */
	private ArrayList<HashMap<String,Object>> tastArr = new ArrayList<HashMap<String,Object>>();
	private ListView taskListView;
	private PopupWindow win;
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds this object; parsed results reach the views only through here.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TASKLIST:
				tastArr.clear();
				if (msg.obj != null) {
					// Copies the posted list, so tasks the parser adds to its own list later do
					// not reach the adapter until the next message. A null payload leaves the list
					// empty.
					tastArr = new ArrayList<HashMap<String,Object>>((ArrayList<HashMap<String,Object>>)msg.obj);
				}
				if (taskListAdapter != null) {
					taskListAdapter.notifyDataSetChanged();
				}
				break;
			case REFRESH_TOP_DESC:
				// A description that arrives before show() has created the window is dropped.
				if (msg.obj != null && win != null) {
					TextView txtTopTitle = (TextView)win.getContentView().findViewById(R.id.topTitle);
					txtTopTitle.setText(msg.obj.toString());
				}
				break;
			}
		}
		
	};
	
	/**
	 * Each row's "id" field is compared with these ids in the click listener. Ids with no case
	 * there, such as the three numbered first-charge variants, fall to default and do nothing.
	 */
	public static final int NEWER_ID_CHANGE_NICK = 1000000;//新手任务之改名
	public static final int NEWER_ID_ATTENTION = 1000100;//关注一个主播
	public static final int NEWER_ID_FIRST_CHAT = 1000200;//去公屏玩耍一会吧
	public static final int NEWER_ID_CLICK_MARRY = 1000300;//点左下角的娃娃机去有聊面对面看看
	public static final int NEWER_ID_FIRST_SEND_GIFT = 1000400;//给主播送点礼物
	public static final int NEWER_ID_FIRST_FRUIT_GAME = 1000500;//花果游戏
	public static final int NEWER_ID_QQ_LOGIN = 1000600;//QQ登录
	public static final int NEWER_ID_FIRST_CHARGE = 1000700;//首次充值
	public static final int NEWER_ID_FIRST_CHARGE1 = 1000701;//首次充值
	public static final int NEWER_ID_FIRST_CHARGE2 = 1000702;//首次充值
	public static final int NEWER_ID_FIRST_CHARGE3 = 1000703;//首次充值
	
	public static final int DAY_ID_QIANDAO = 2000000;//每日签到
	public static final int DAY_ID_FETCH_FLOWER = 2000100;//必看直播间领花
	public static final int DAY_ID_THREE_ZHUBO_TALK = 2000200;//看3个以上主播说话
	public static final int DAY_ID_INVITE_TWO_FRIEND = 2000300;//邀请2朋友
	public static final int DAY_ID_LUCK_GIFT_REWARD = 2000400;//幸运礼物打赏
	public static final int DAY_ID_FLUIT_GAME_REWARD = 2000600;//花果送礼游戏打赏
	public static final int DAY_ID_SEND_SPEAK = 2000700;//发言
	public static final int DAY_ID_DAY_TOP = 2000800;//每日登榜
	public static final int DAY_ID_CHARGE = 2000500;//充值成功
	
	public UserTaskList(IndexActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 请求任务列表
	 */
	public void requestTaskList(){
		// The query carries uid, openid, version code and channel, all taken from the activity.
		String url = String.format(activity.mInterfaceHost+"/?c=mobile&a=task&uid=%d&openid=%s&v=%d&channel=%s",activity.getUID(activity),activity.getOpenID(activity),activity.versionCode,activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url){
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
							// Created once, outside the category loop, so each per-category
							// message carries every task parsed so far. For example, with two
							// categories the first message holds the first category's tasks and
							// the second holds both.
							ArrayList<HashMap<String,Object>> taskList = new ArrayList<HashMap<String,Object>>();
							// Expected shape: a top-level object whose "desc" key holds the header
							// text and whose every other key holds an array of task objects. A
							// value of any other type under those keys throws and ends the parse.
							JSONObject taskCatArr = new JSONObject(httpTask.result);
							if (taskCatArr!=null) {
								for (@SuppressWarnings("rawtypes")
								Iterator itCat = taskCatArr.keys(); itCat.hasNext();) {
									String keyCat = (String) itCat.next();
									if (keyCat.equals("desc")) {
										Message msg = new Message();;
										msg.what = REFRESH_TOP_DESC;
										msg.obj = taskCatArr.getString(keyCat);
										handler.sendMessage(msg);
										continue;
									}
									JSONArray taskArr = taskCatArr.getJSONArray(keyCat);
									if (taskArr!=null && taskArr.length()>0) {
										for (int i = 0; i < taskArr.length(); i++) {
											JSONObject taskInfo = taskArr.getJSONObject(i);
											// Empty task objects are skipped. Every required field
											// is read with getString, so a missing one throws
											// JSONException and abandons the rest of the response;
											// messages already posted still apply.
											if (taskInfo != null && taskInfo.length() > 0) {
												HashMap<String,Object> taskHash = new HashMap<String,Object>();
												taskHash.put("icon", taskInfo.getString("icon"));
												taskHash.put("title", taskInfo.getString("title"));
												taskHash.put("desc", taskInfo.getString("desc"));
												taskHash.put("progress", taskInfo.getString("progress"));
												taskHash.put("needProgress", taskInfo.getString("needProgress"));
												taskHash.put("coins", taskInfo.getString("coins"));
												taskHash.put("status", taskInfo.getString("status"));
												//任务ID,点击跳转的时候要用到
												taskHash.put("id", taskInfo.getString("id"));
												//车载奖励
												if (taskInfo.has("car")) {
													JSONObject carJSON = taskInfo.getJSONObject("car");
													// A car award is kept only when name, id and day are
													// all present.
													if (carJSON!=null && carJSON.has("name") && carJSON.has("id") && carJSON.has("day")) {
														HashMap<String,String> carAward = new HashMap<String,String>();
														carAward.put("name", carJSON.getString("name"));
														carAward.put("id", carJSON.getString("id"));
														carAward.put("day", carJSON.getString("day"));
														//装车
														taskHash.put("car", carAward);
													}
												}
												//礼物奖励
												if (taskInfo.has("gift")) {
													// Each gift entry must have gid, num and name, or
													// the whole parse stops.
													JSONArray giftJSON = taskInfo.getJSONArray("gift");
													if (giftJSON!=null && giftJSON.length()>0) {
														ArrayList<HashMap<String,String>> giftAwardArr = new ArrayList<HashMap<String,String>>();
														for (int g = 0; g < giftJSON.length(); g++) {
															HashMap<String,String> giftAward = new HashMap<String,String>();
															giftAward.put("gid", giftJSON.getJSONObject(g).getString("gid"));
															giftAward.put("num", giftJSON.getJSONObject(g).getString("num"));
															giftAward.put("name", giftJSON.getJSONObject(g).getString("name"));
															//礼物数组
															giftAwardArr.add(giftAward);
														}
														//装礼物
														taskHash.put("gift", giftAwardArr);
													}
												}
												// Only the first task of each category gets a "type"
												// label, and the adapter draws a category header
												// just for rows that have one, so each group shows a
												// single heading. "newer" selects the novice
												// heading; any other type selects the daily one.
												if (i==0) {
													if (taskInfo.getString("type").equals("newer")) {
														taskHash.put("type", "新手任务");
													}else{
														taskHash.put("type", "日常任务");
													}
												}
												taskList.add(taskHash);
											}
										}
										// Sent once per non-empty category, after that category's
										// tasks have been appended.
										Message msg = new Message();
										msg.obj = taskList;
										msg.what = REFRESH_TASKLIST;
										handler.sendMessage(msg);
									}
								}
							}
						} catch (JSONException e) {
							// A parse error is only logged; the list keeps whatever the last
							// posted message set.
							e.printStackTrace();
						}
					};
				}, new Runnable() {
					@Override
					public void run() {

					}
				} });
	}
	
	public void show(){
		// The window, listeners and adapter are built on the first call only; later calls reuse
		// them and just refresh the data and re-show.
		if (win == null) {
			View view = activity.mInflater.inflate(R.layout.activity_task_list, null);
			
			win = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// The background drawable together with outside-touchable lets a tap outside close the
			// popup; focusable lets it receive keys such as back.
			win.setBackgroundDrawable(new BitmapDrawable());
			win.setOutsideTouchable(true);
			win.setFocusable(true);
			
			win.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Every dismissal, whether by touch, back or winClose(), asks the activity to
					// refresh its red-dot state.
					activity.requestRedDotState();
				}
			});
			
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.channel_renwu_topbg);
			
			RelativeLayout content = (RelativeLayout)win.getContentView().findViewById(R.id.content);
			LinearLayout.LayoutParams layout = (android.widget.LinearLayout.LayoutParams) content.getLayoutParams();
			
			// Sizes the content panel to the pixel width of the top background bitmap, so the
			// header image and the list share one width.
			layout.width = bitmap.getWidth();

			content.setLayoutParams(layout);
			
			taskListAdapter = new TaskListAdapter();
			
			taskListView = (ListView)view.findViewById(R.id.taskListView);
			taskListView.setAdapter(taskListAdapter);
			taskListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// The row is read by position from tastArr; "id" must parse as an int or
					// parseInt throws.
					final int taskId = Integer.parseInt(tastArr.get(position).get("id").toString());
					// Status "1" (finished, reward unclaimed) opens the reward window and skips
					// routing. Status "2" (claimed) stops here except for daily sign-in; for
					// example, status "2" with id 2000000 still reaches the DAY_ID_QIANDAO case.
					// Any other status, such as "0", is routed below.
					if (tastArr.get(position).get("status").toString().equals("1")) {
						activity.userTaskFinishWin.show(taskId);
						return;
					}else if (tastArr.get(position).get("status").toString().equals("2")) {
						if (taskId != DAY_ID_QIANDAO) return;//只能签了继续签吧，别的不能再做了
					}
					switch (taskId) {
					case NEWER_ID_CLICK_MARRY:
					case NEWER_ID_FIRST_CHAT:
					case NEWER_ID_ATTENTION:
					case NEWER_ID_FIRST_SEND_GIFT:
					case NEWER_ID_FIRST_FRUIT_GAME:
					case DAY_ID_FETCH_FLOWER:
					case DAY_ID_THREE_ZHUBO_TALK:
					case DAY_ID_INVITE_TWO_FRIEND:
					case DAY_ID_LUCK_GIFT_REWARD:
					case DAY_ID_SEND_SPEAK:
					case DAY_ID_DAY_TOP:
						// These tasks are all done inside a live room; jumpToAOnlineRoom closes
						// the popup itself once a room is opened or already showing.
						jumpToAOnlineRoom(taskId);
						break;
					case NEWER_ID_CHANGE_NICK:
						String url = activity.mInterfaceHost + "/?c=mobile&a=nickname&uid=%d&openid=%s&v=%d&channel=%s&token=%s";
						// The token is the uid followed by "edit_nickname" and a fixed suffix,
						// digested by OtherUtils.md5_code. For example, uid 42 gives a string
						// starting "42edit_nickname".
						String token = activity.getUID(activity)+"edit_"+"nickname"+"SECRET_SALT";
						url = String.format(url,activity.getUID(activity),activity.getOpenID(activity),activity.versionCode,activity.channelName,OtherUtils.md5_code(token));
						activity.StartOpenUrlActivity(url,activity.getResources().getString(R.string.change_name_activity_title));
						winClose();
						break;
					case NEWER_ID_QQ_LOGIN:
						// A valid session is logged out first, so login always starts a fresh
						// authorization with the same listener.
						if(!activity.mTencent.isSessionValid()){
							activity.mTencent.login(activity, "all", activity.loginListener);
						}
						else{
							activity.mTencent.logout(activity);
							activity.mTencent.login(activity, "all", activity.loginListener);
						}
						winClose();
						break;
					case NEWER_ID_FIRST_CHARGE:
						activity.userTaskFirstPay.show();
						winClose();
						break;
					case DAY_ID_QIANDAO:
						activity.userTaskQiandao.show(true);
						winClose();
						break;
					case DAY_ID_CHARGE:
					    Intent intent_recharge=new Intent(activity,RechargeWebActivity.class);
				        // Passes the current user name and wealth from index_me as extras.
				        intent_recharge.putExtra("nickname", activity.index_me.mUserName);
				        intent_recharge.putExtra("coins", activity.index_me.mUserWealth);
				        activity.startActivity(intent_recharge);
				        winClose();
						break;
					case DAY_ID_FLUIT_GAME_REWARD:
					    Intent game_list=new Intent(activity,GameListActivity.class);
				        activity.startActivity(game_list);
				        winClose();
						break;
					default:
						break;
					}
				}
			});
		}
		// The list is fetched again on every show, so a reopened popup reflects server-side
		// progress; until the reply arrives, the previous rows stay visible.
		requestTaskList();
		
		win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	/**
	 * 关闭任务列表窗口
	 * @return 是否关闭了窗口
	 */
	public boolean winClose(){
		boolean result = false;
		// Skips dismissing while the activity is finishing. Returns false in that case and when
		// already hidden, and true only when it dismissed.
		if (win!= null && win.isShowing() && !activity.isFinishing()) {
			 win.dismiss();
			 result = true;
		}
		return result;
	}
	
	/**
	 * 随机跳转到一个在线房间
	 */
	private void jumpToAOnlineRoom(int taskId){
		// Set before either branch, so the id is updated even when no room is found. It is static,
		// so it is shared by all instances and read back through showRoomWelcome().
		roomShowWelcomeId = taskId;
		RoomFragment fragment = (RoomFragment) this.activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
		// A visible room fragment means the user is already in a room, so the popup is only
		// closed.
		if (fragment!=null && fragment.isAdded() && fragment.isVisible()){
			winClose();//直接关闭
		}else{
			String mUrl = String.format(activity.mInterfaceHost+"/?c=mobile&a=get_rand_online_rid&uid=%d&openid=%s&v=%d&channel=%s",activity.getUID(activity),activity.getOpenID(activity),activity.versionCode,activity.channelName);
			final HttpTask httpTask = new HttpTask(activity, mUrl){
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}
			};
			httpTask.execute(new Runnable[] { 
					new Runnable() {
						@Override
						public void run() {
							// The response body is a room id. A null or empty body is ignored, and
							// non-numeric text throws NumberFormatException. Zero or a negative id
							// means no room is online, and the popup stays open.
							if (httpTask.result!=null && !httpTask.result.isEmpty()) {
								int rid = Integer.parseInt(httpTask.result.toString());
								if (rid > 0) {
									activity.JumpToRoomActivity(Integer.parseInt(httpTask.result.toString()));
									winClose();
								}//不在线就算了
							}
						};
					}, new Runnable() {
						@Override
						public void run() {

						}
					} });
		}
	}
	
	//是否显示欢迎语的任务ID
	private static int roomShowWelcomeId = 0;
	/**
	 * Returns the last task id that sent the user toward a room, or 0 if none has yet; nothing in
	 * this class resets it.
	 */
	public int showRoomWelcome(){
		return roomShowWelcomeId;
	}

	/**
	 * Reads tastArr directly, so after notifyDataSetChanged it shows whatever list the handler
	 * last installed.
	 */
	class TaskListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tastArr.size();
		}

		@Override
		public Object getItem(int position) {
			return tastArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are recycled: child views are looked up once and kept in a ViewHolder stored as
			// the tag. Each branch below must set every view it touches, because a recycled row
			// keeps the previous row's values.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = activity.mInflater.inflate(R.layout.activity_task_list_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.desc = (TextView)convertView.findViewById(R.id.desc);
				holder.awardImg = (ImageView)convertView.findViewById(R.id.awardImg);
				holder.awardName = (TextView)convertView.findViewById(R.id.awardName);
				holder.awardNum = (TextView)convertView.findViewById(R.id.awardNum);
				holder.finishStatus = (TextView)convertView.findViewById(R.id.finishStatus);
				holder.btn = (ImageView)convertView.findViewById(R.id.btn);
				holder.btnFinished = (TextView)convertView.findViewById(R.id.btnFinished);
				holder.catTitle = (LinearLayout)convertView.findViewById(R.id.catTitle);
				holder.catTitleTxt = (TextView)convertView.findViewById(R.id.catTitleTxt);
				holder.catTitleLine = convertView.findViewById(R.id.catTitleLine);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Only the first row of each category has "type", so only it shows the header and
			// divider.
			if (tastArr.get(position).get("type") != null ) {
				holder.catTitle.setVisibility(View.VISIBLE);
				holder.catTitleTxt.setText(tastArr.get(position).get("type").toString());
				holder.catTitleLine.setVisibility(View.VISIBLE);
			}else{
				holder.catTitle.setVisibility(View.GONE);
				holder.catTitleLine.setVisibility(View.GONE);
			}
			
			activity.mImageLoader.DisplayImage(tastArr.get(position).get("icon").toString(), holder.icon, null,false);
			
			// A positive coin reward takes precedence over gifts. Each pass of the gift loop
			// writes into the same three views, so with several gifts the last one is what
			// appears.
			if (tastArr.get(position).get("coins") != null && Integer.parseInt(tastArr.get(position).get("coins").toString())>0) {
				holder.awardImg.setImageResource(R.drawable.gift_renwu_jinbi);
				holder.awardName.setText("贝壳");
				holder.awardNum.setText(tastArr.get(position).get("coins").toString());
			}else{
				ArrayList<HashMap<String, String>> giftInfo = (ArrayList<HashMap<String, String>>) tastArr.get(position).get("gift");
				if (giftInfo != null && giftInfo.size() > 0) {
					for (int i = 0; i < giftInfo.size(); i++) {
						// The gift image URL is built by inserting the gift's gid into a fixed
						// path pattern.
						activity.mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", giftInfo.get(i).get("gid")), holder.awardImg, null,false);
						holder.awardName.setText(giftInfo.get(i).get("name").toString());
						holder.awardNum.setText(giftInfo.get(i).get("num").toString());
					}
				}
			}
			holder.title.setText(tastArr.get(position).get("title").toString());
			holder.desc.setText(tastArr.get(position).get("desc").toString());
			
			// Status 0 is unfinished, 1 is finished but unclaimed, and 2 is claimed; a non-numeric
			// status throws.
			switch (Integer.parseInt(tastArr.get(position).get("status").toString())) {
			case 0://未完成
				// For example, progress 1 with needProgress 3 shows "1/3", while needProgress 0
				// shows the plain unfinished text.
				if (Integer.parseInt(tastArr.get(position).get("needProgress").toString()) > 0) {
					holder.finishStatus.setText(tastArr.get(position).get("progress").toString() + "/" + tastArr.get(position).get("needProgress").toString());
				}else{
					holder.finishStatus.setText("未完成");
				}
				holder.btnFinished.setVisibility(View.GONE);
				holder.finishStatus.setTextColor(Color.parseColor("#fe0000"));
				holder.btn.setImageResource(R.drawable.channel_renwu_qianwang);
				holder.btn.setVisibility(View.VISIBLE);
				break;
			case 1://完成
				holder.btnFinished.setVisibility(View.GONE);
				holder.finishStatus.setText("已完成");
				holder.finishStatus.setTextColor(Color.parseColor("#767676"));
				holder.btn.setImageResource(R.drawable.channel_renwu_lingqu);
				holder.btn.setVisibility(View.VISIBLE);
				break;
			case 2://已领取
				// Claimed rows hide the action button and show btnFinished in its place.
				holder.btnFinished.setVisibility(View.VISIBLE);
				holder.finishStatus.setText("已完成");
				holder.finishStatus.setTextColor(Color.parseColor("#767676"));
				holder.btn.setVisibility(View.GONE);//隐藏按钮，显示btnFinished
				break;
			}
			return convertView;
		}
		
		 /**
		  * Holds one row's child views so getView does not search the layout again on reuse.
		  */
		 class ViewHolder{
			public ImageView icon;
			public TextView title;
			public TextView desc;
			public ImageView awardImg;
			public TextView awardName;
			public TextView awardNum;
			public TextView finishStatus;
			public ImageView btn;
			public TextView btnFinished;
			public LinearLayout catTitle;
			public TextView catTitleTxt;
			public View catTitleLine;
		}
	}
}

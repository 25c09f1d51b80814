/*
 * Runs the timing and betting of a betting game screen for GameActivity. A background thread ticks
 * once a second through a shared round/time map. It cycles round 1 (wait, 15 s), round 3 (bet, 20
 * s) and round 4 (draw, 12 s), and posts label, digit and chip-availability updates to
 * activity.myhandler. setTime overwrites the round and its remaining seconds under the same lock,
 * so the next tick counts on from that value. Bets go out as JSON written with writeUTF to
 * activity.socket, once through doGame or repeatedly from per-area auto-bet threads. The other
 * methods turn chip choices and results into handler messages or direct view changes.
 */
package com.valrorio.baitu.activity.game;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些游戏玩法逻辑实现
 */
public class Game {
	private GameActivity activity;
	/**
	 * 应用一个同步的key->value,保证什么时间对应哪个操作
	 * 999 表示当前是第几轮
	 * 其余的key为轮次,对应该轮的剩余时间
	 */
	private SparseArray<Integer> time = new SparseArray<>();
	/**
	 * Set once and never cleared, so each Game starts at most one countdown thread. That thread
	 * loops until the activity is finishing.
	 */
	private boolean dotimeRunning = false;
	/**
	 * Chosen chip code: 0 means none chosen, and 1, 5, 10, 50 or 100 each stand for code × 10000
	 * in betmoney. doGame refuses to send while this is 0.
	 */
	public int select_money = 0;
	/**
	 * Maps each bet area (0–7) to whether its auto-bet loop should keep running. Every read and
	 * write synchronizes on this map.
	 */
	private SparseArray<Boolean> autoDoThread =new SparseArray<>();
	/**
	 * One flag shared by all auto-bet loops. It is volatile so a loop thread sees the value set by
	 * startAutoDo.
	 */
	private volatile boolean firstDoGame = false; //是否第一次下注

	/**
	 * The countdown thread starts here and reads activity.myhandler and views on its first tick,
	 * so the activity must have them ready by then.
	 */
	public Game(GameActivity activity){
		this.activity = activity;
		doTime();//启动自开奖  中间的逻辑是在 setTime中的
	}

	/**
	 * 显示开奖动画
	 * @param roundnum 第几轮
	 */
	public void showresult(int roundnum){
		Message msg = new Message();
		// The wheel has 32 stops, so the round number wraps into 0–31. For example, round 70 stops
		// at position 6.
		msg.arg1 = roundnum%32;//转到的位置 0~31
		msg.what = GameHandler._WHAT_REFRESH_GAME;
		activity.myhandler.sendMessage(msg);//转动动画
	}

	/**
	 * 初始化定时器.定时器
	 */
	private void doTime() {
		// The flag is checked and set on the calling thread without a lock, so the guard only
		// holds when doTime is called from a single thread.
		if(!dotimeRunning){
			dotimeRunning = true;
			new Thread(new Runnable(){
				public void run() {
					// Checked once per tick, so the thread stops within about a second after the
					// activity starts finishing.
					while(!activity.isFinishing()){
						// setTime locks the same map, so a change it makes never lands halfway
						// through a tick.
						synchronized (time) {//进入线程锁
							// With no round stored yet, status and t both default to 0, and no
							// case below matches round 0.
							int status = time.get(999)==null?0:time.get(999);	//游戏当前轮
							int t = time.get(status)==null?0:time.get(status);	//对应轮的当前时间

							// A round ends on the tick where t is already 0. That same tick shows
							// the next round's full time instead of a 0.
							if(t==0){//当前时间过完了,开始新的一轮
								switch(status) {
									case 1://当前是第一轮,开启第3轮(下注)
										// _WHAT_SET_TIME carries the target view in obj and the
										// drawable id in arg1.
										Message statu3msg = new Message();
										statu3msg.obj = (ImageView)activity.findViewById(R.id.timeLinearLayout);
										statu3msg.arg1 = R.drawable.shuiguo_time_xiazhu;
										statu3msg.what = GameHandler._WHAT_SET_TIME;
										activity.myhandler.sendMessage(statu3msg);
										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_AVAILABLE);//隐藏开奖内容
										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_UNAVAILABLE);
										// Assigning to status as well as the map makes the checks
										// and digit updates later in this tick use the new round.
										time.put(999, status = 3);	//游戏现在是第3轮
										t = 20;//设置第三轮的时间
										time.put(status, t);//设置第三轮时间
										break;
									case 3://当前是第三轮,开启第4轮,并开始马车转动
										Message statu4msg = new Message();
										statu4msg.obj = (ImageView)activity.findViewById(R.id.timeLinearLayout);
										statu4msg.arg1 = R.drawable.shuiguo_time_kaijiang;
										statu4msg.what = GameHandler._WHAT_SET_TIME;
										activity.myhandler.sendMessage(statu4msg);

										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_UNAVAILABLE);//显示开奖内容
										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_UNAVAILABLE);

										time.put(999, status = 4);	//游戏现在是第4轮
										t = 12;//设置第4轮的时间
										time.put(status, t);//设置第4轮时间
										break;
									case 4://当前是第4轮,回到第一轮(等待)
										Message statu1msg = new Message();
										statu1msg.obj = (ImageView)activity.findViewById(R.id.timeLinearLayout);
										statu1msg.arg1 = R.drawable.shuiguo_time_dengdai;
										statu1msg.what = GameHandler._WHAT_SET_TIME;
										activity.myhandler.sendMessage(statu1msg);
										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_UNAVAILABLE);//显示开奖内容

										activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_AVAILABLE);//显示开奖结果

										time.put(999, status = 1);
										t = 15;
										time.put(status, t);
										break;
								}
							}
							// During the betting round this plays sound 1 on each of the ticks
							// with t from 5 down to 1.
							if(status==3&&t<6) {
								activity.game_music.start(1);
							}
							// Tens digit: below 10 a leading zero is shown. For example, t=7
							// displays as 0 and 7.
							if(t<10){
								Message msg1 = new Message();
								msg1.obj = (ImageView)activity.findViewById(R.id.game_start_time1);
								msg1.arg1 = getTimeImage(0);
								msg1.what = GameHandler._WHAT_SET_TIME;
								activity.myhandler.sendMessage(msg1);
							}else{
								Message msg2 = new Message();
								msg2.obj = (ImageView)activity.findViewById(R.id.game_start_time1);
								// t/10 is already integer division, so floor does not change it.
								// For example, t=15 gives tens image 1 and units image 5.
								msg2.arg1 = getTimeImage((int) Math.floor(t/10));
								msg2.what = GameHandler._WHAT_SET_TIME;
								activity.myhandler.sendMessage(msg2);
							}
							Message msg3 = new Message();
							msg3.obj = (ImageView)activity.findViewById(R.id.game_start_time2);
							msg3.arg1 = getTimeImage(t%10);
							msg3.what = GameHandler._WHAT_SET_TIME;
							activity.myhandler.sendMessage(msg3);
							// The decrement comes after the display, so a round set to 20 shows 20
							// first and reaches 0 twenty ticks later.
							t--;
							time.put(status, t);
						}
						try {
							// The thread sleeps outside the synchronized block, so setTime can
							// take the lock between ticks.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	/**
	 * 设置每一轮时间
	 * @param status time 表示第几轮,2为等待时间(等快过去了显示动画过渡一下)
	 */
	public void setTime(int status,int time){
		// Writes both the current round and its remaining seconds, so the countdown thread
		// continues from this time on its next tick.
		synchronized (this.time) {
			this.time.put(999, status);
			this.time.put(status, time);
			switch(status) {
				case 1:
					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_UNAVAILABLE);//显示开奖内容
					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_AVAILABLE);//显示开奖结果
					((ImageView)activity.findViewById(R.id.timeLinearLayout)).setImageResource(R.drawable.shuiguo_time_dengdai);
					activity.closeAwardWindow();
					break;
				// Round 2 only changes the label. The countdown thread's switch has no transition
				// for round 2.
				case 2:

					((ImageView)activity.findViewById(R.id.timeLinearLayout)).setImageResource(R.drawable.shuiguo_time_dengdai);
					break;
				case 3:

					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_AVAILABLE);//隐藏开奖内容
					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_UNAVAILABLE);
					((ImageView)activity.findViewById(R.id.timeLinearLayout)).setImageResource(R.drawable.shuiguo_time_xiazhu);
					activity.closeAwardWindow();
					break;
				case 4:
					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_CHOUMA_UNAVAILABLE);//显示开奖内容
					activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SET_EXCHANGEOUT_UNAVAILABLE);
					activity.closeHistoryWindow();
					((ImageView)activity.findViewById(R.id.timeLinearLayout)).setImageResource(R.drawable.shuiguo_time_kaijiang);
					break;
			}
		}
	}

	/**
	 * 获取时间数字对应的数字图片
	 * @param time 0-9
	 */
	private int getTimeImage(int time){
		// Maps one decimal digit to its red number drawable. Any value outside 0–9 returns 0.
		switch(time){
			case 0:
				return R.drawable.shuiguo_time_red_namber_0;
			case 1:
				return R.drawable.shuiguo_time_red_namber_1;
			case 2:
				return R.drawable.shuiguo_time_red_namber_2;
			case 3:
				return R.drawable.shuiguo_time_red_namber_3;
			case 4:
				return R.drawable.shuiguo_time_red_namber_4;
			case 5:
				return R.drawable.shuiguo_time_red_namber_5;
			case 6:
				return R.drawable.shuiguo_time_red_namber_6;
			case 7:
				return R.drawable.shuiguo_time_red_namber_7;
			case 8:
				return R.drawable.shuiguo_time_red_namber_8;
			case 9:
				return R.drawable.shuiguo_time_red_namber_9;
		}
		return 0;
	}

	/**
	 * 预先请求一个sid
	 */
	public  void preDoGame(){
		// Sends the game command 0x006c with type 2, sid 0 and zero bet money and item. Network
		// and JSON errors are only printed.
		try {
			OtherUtils.getTimeStamp();
			JSONObject cmd = new JSONObject();
			cmd.put("uin",activity.gameUin);
			cmd.put("sid", 0);
			cmd.put("cmd", 0x006c);
			cmd.put("type",2);
			cmd.put("betmoney",  0);
			cmd.put("betitem",  0);
			// A new DataOutputStream wraps the socket stream on each call. writeUTF sends a 2-byte
			// length followed by modified UTF-8, and flush pushes it out at once.
			DataOutputStream output = new DataOutputStream(activity.socket.getOutputStream());
			output.writeUTF(cmd.toString());
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始游戏(下注)
	 */
	public void doGame(int what){

		try {
			// This timestamp becomes the sid and replaces the 0 put two lines below.
			long timeStamp =OtherUtils.getTimeStamp();
				JSONObject cmd = new JSONObject();
				cmd.put("uin",activity.gameUin);
				cmd.put("sid", 0);
				cmd.put("cmd", 0x006c);
				cmd.put("sid",timeStamp);

				cmd.put("type",1);
				// The chip code becomes betmoney = code × 10000. For example, chip 50 gives
				// 500000. With no chip chosen, a toast is shown and nothing is sent.
				switch (select_money) {
					case 1:
						cmd.put("betmoney", 10000);
						break;
					case 5:
						cmd.put("betmoney", 50000);
						break;
					case 10:
						cmd.put("betmoney", 100000);
						break;
					case 50:
						cmd.put("betmoney", 500000);
						break;
					case 100:
						cmd.put("betmoney", 1000000);
						break;
					default:
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "请先选择筹码", false);
						return;
				}
				// Bet areas 0–7 are sent as the same betitem number. Any other what leaves betitem
				// out of the command.
				switch (what) {
					case 0:
						cmd.put("betitem", 0);
						break;
					case 1:
						cmd.put("betitem", 1);
						break;
					case 2:
						cmd.put("betitem", 2);
						break;
					case 3:
						cmd.put("betitem", 3);
						break;
					case 4:
						cmd.put("betitem", 4);
						break;
					case 5:
						cmd.put("betitem", 5);
						break;
					case 6:
						cmd.put("betitem", 6);
						break;
					case 7:
						cmd.put("betitem", 7);
						break;
					default:
						break;
				}

				DataOutputStream output = new DataOutputStream(activity.socket.getOutputStream());
				output.writeUTF(cmd.toString());
				output.flush();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示注码
	 * @param type 为2时播放另一种筹码音效
	 */
	public void showChouma(int type,int what,int chouma,int choumaNum, int totalMoney) {
		//添加筹码音效
		if(type == 2) {
			activity.game_music.start(11);
		} else {
			activity.game_music.start(12);
		}

		Message totalMoneyMsg = new Message();
		totalMoneyMsg.what = GameHandler._WHAT_SET_BETS_MONEY;
		totalMoneyMsg.arg1 = totalMoney; //金额
		// At most 10 chip images are drawn however many chips there are. For example, choumaNum 25
		// draws 10.
		if(choumaNum > 0) {
			for(int i = 0;i<choumaNum&&i<10;i++){//最多显示10个筹码图形
				ImageView choumaImgView = new ImageView(activity);
				switch(chouma){
					case 1://筹码,10000
						choumaImgView.setImageResource(R.drawable.shuiguo_chouma_1w);
						break;
					case 5://筹码,50000
						choumaImgView.setImageResource(R.drawable.shuiguo_chouma_5w);
						break;
					case 10://筹码,100000
						choumaImgView.setImageResource(R.drawable.shuiguo_chouma_10w);
						break;
					case 50://筹码,500000
						choumaImgView.setImageResource(R.drawable.shuiguo_chouma_50w);
						break;
					case 100://筹码,1000000
						choumaImgView.setImageResource(R.drawable.shuiguo_chouma_100w);
						break;
					default:
						// An unknown chip code returns from the whole method, so the total-money
						// message below is not sent either.
						return;
				}
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(OtherUtils.dpToPx(30), OtherUtils.dpToPx(30));
				// Random margins of 0–49 px on each side scatter the chips around the centre of
				// the area, so stacked chips stay visible.
				int chouma_margin_l = new Random().nextInt(50);
				int chouma_margin_t = new Random().nextInt(50);
				int chouma_margin_r = new Random().nextInt(50);
				int chouma_margin_b = new Random().nextInt(50);
				layout.setMargins(chouma_margin_l, chouma_margin_t, chouma_margin_r, chouma_margin_b);
				layout.gravity = Gravity.CENTER;
				choumaImgView.setLayoutParams(layout);

				Message msg = new Message();
				msg.obj = choumaImgView;
				// The label id for the total is set inside this loop only, so when choumaNum is 0
				// the total message goes out with arg2 still 0.
				switch(what) {//显示注额到对应的注区内
					case 0:
						msg.arg1 = R.id.do_game_show_chouma_0;
						totalMoneyMsg.arg2 = R.id.dogame0_txt_big;
						break;
					case 1:
						msg.arg1 = R.id.do_game_show_chouma_1;
						totalMoneyMsg.arg2 = R.id.dogame1_txt_big;
						break;
					case 2:
						msg.arg1 = R.id.do_game_show_chouma_2;
						totalMoneyMsg.arg2 = R.id.dogame2_txt_big;

						break;
					case 3:
						msg.arg1 = R.id.do_game_show_chouma_3;
						totalMoneyMsg.arg2 = R.id.dogame3_txt_big;
						break;
					case 4:
						msg.arg1 = R.id.do_game_show_chouma_4;
						totalMoneyMsg.arg2 = R.id.dogame4_txt_big;
						break;
					case 5:
						msg.arg1 = R.id.do_game_show_chouma_5;
						totalMoneyMsg.arg2 = R.id.dogame5_txt_big;
						break;
					case 6:
						msg.arg1 = R.id.do_game_show_chouma_6;
						totalMoneyMsg.arg2 = R.id.dogame6_txt_big;
						break;
					case 7:
						msg.arg1 = R.id.do_game_show_chouma_7;
						totalMoneyMsg.arg2 = R.id.dogame7_txt_big;

						break;
				}
				msg.what = GameHandler._WHAT_SET_BETS;
				activity.myhandler.sendMessage(msg);
			}
		}
		//显示投注的全额
		activity.myhandler.sendMessage(totalMoneyMsg);

	}

	/**
	 * 选择充值的金额
	 */
	public void selectExchangeMoney(int type){
		// Tiers 1–5 map to an amount. Exchange window type 1 uses the small amounts, and any other
		// type uses 100 times more. For example, tier 3 gives 500000 or 50000000, and an unknown
		// tier gives 0.
		int money = 0;
		switch(type){
		case 1:
			if(activity.exchangeWindowType == 1){
				money = 10000;
			}else{
				money = 1000000;
			}
			break;
		case 2:
			if(activity.exchangeWindowType == 1){
				money = 100000;
			}else{
				money = 10000000;
			}
			break;
		case 3:
			if(activity.exchangeWindowType == 1){
				money = 500000;
			}else{
				money = 50000000;
			}
			break;
		case 4:
			if(activity.exchangeWindowType == 1){
				money = 1000000;
			}else{
				money = 100000000;
			}
			break;
		case 5:
			if(activity.exchangeWindowType == 1){
				money = 2000000;
			}else{
				money = 200000000;
			}
			break;
		}
		Message msg = new Message();
		msg.what = GameHandler._WHAT_EXCHANGE_SELECT_MONEY_REFRESH;
		msg.arg1 = money;
		activity.myhandler.sendMessage(msg);
	}
	
	/**
	 * 选择游戏筹码
	 * @param type
	 */
	public void doGameSelectMoney(int type) {
		// Stores the chip code for doGame and shows only the matching highlight. An unknown code
		// changes nothing.
		switch (type) {
		case 1:
			select_money = 1;
			activity.findViewById(R.id.money_1w_selected).setVisibility(View.VISIBLE);
			//取消选中
			activity.findViewById(R.id.money_5w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_10w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_50w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_100w_selected).setVisibility(View.GONE);
			break;
		case 5:
			select_money = 5;
			activity.findViewById(R.id.money_5w_selected).setVisibility(View.VISIBLE);
			//取消选中
			activity.findViewById(R.id.money_1w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_10w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_50w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_100w_selected).setVisibility(View.GONE);
			break;
		case 10:
			select_money = 10;
			activity.findViewById(R.id.money_10w_selected).setVisibility(View.VISIBLE);
			//取消选中
			activity.findViewById(R.id.money_1w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_5w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_50w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_100w_selected).setVisibility(View.GONE);
			break;
		case 50:
			select_money = 50;
			activity.findViewById(R.id.money_50w_selected).setVisibility(View.VISIBLE);
			//取消选中
			activity.findViewById(R.id.money_1w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_5w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_10w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_100w_selected).setVisibility(View.GONE);
			break;
		case 100:
			select_money = 100;
			activity.findViewById(R.id.money_100w_selected).setVisibility(View.VISIBLE);
			//取消选中
			activity.findViewById(R.id.money_1w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_5w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_10w_selected).setVisibility(View.GONE);
			activity.findViewById(R.id.money_50w_selected).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始自动下注
	 */
	public void startAutoDo(final int what) {
		// The flag is set before the thread starts, so the loop's first check sees true.
		synchronized (autoDoThread) {			
			autoDoThread.put(what, true);
		}
		// Makes the first gap after the opening bet 500 ms, with 200 ms between later bets.
		firstDoGame = true;
		new Thread(new Runnable() {
			public void run() {
				// A bet is sent on every pass until stopAutoDo clears this area's flag or the
				// activity finishes. The flag is read once per pass, so one more bet can go out
				// after a stop.
				while(isAutoDoing(what)&&!activity.isFinishing()){
					doGame(what);
					try {
						if (firstDoGame) {
							Thread.sleep(500);
							firstDoGame = false;
						} else {
							Thread.sleep(200);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private boolean isAutoDoing(int what) {
		synchronized (autoDoThread) {
			return autoDoThread.get(what);
		}
	}

	/**
	 * 停止自动下注
	 */
	public void stopAutoDo(int what) {
		// Only clears the flag. The running loop notices it on its next check after its current
		// sleep.
		synchronized(autoDoThread) {
			autoDoThread.put(what, false);	
		}
	}

	/**
	 * 打印中奖信息到滚动字幕
	 */
	public void showTvMsg(int gameRoundNum, int prizeName, String Money) {
		// The host is chosen by game type: "car" uses the car game host, and any other type uses
		// the fruit host.
		String url = (activity.game_type.equals("car")?activity.mCargameWebHost:activity.mFruitgameWebHost) + "/api/sendJackpotMsg";
		long timeStamp = OtherUtils.getTimeStamp();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("usernum", String.valueOf(activity.game_userinfo.usernum));
		params.put("uin", String.valueOf(activity.game_userinfo.usernum));
		// The token is the MD5 of client id, usernum, timestamp and client secret joined with "&".
		// It must use the same timestamp that is sent as the timestamp parameter.
		params.put("token",OtherUtils.md5_code("YOUR_CLIENT_ID"+"&" + activity.game_userinfo.usernum + "&" + timeStamp+ "&" +"YOUR_CLIENT_SECRET"));

		params.put("is_mobile", "1");
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("timestamp",String.valueOf(timeStamp));
		params.put("gamble_number", String.valueOf(gameRoundNum));
		params.put("prize_name", String.valueOf(prizeName));
		params.put("money", Money);
		
		params.put("v", activity.versionCode + "");
		params.put("channel",activity.channelName);
		new HttpTask(activity,url,params,false,true){

			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}

		}.execute(new Runnable[]{
				new Runnable(){
					public void run(){

					}
				}
				,new Runnable(){
					public void run(){

					}
				},});


	}
}

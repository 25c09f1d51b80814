/*
 * Applies messages to the GameActivity's views on this Handler's looper thread. Each what code
 * picks one case in handleMessage. That case takes its payload from arg1, arg2 or obj, reads the
 * activity's public fields and updates labels, lists, chip buttons or the money exchange window.
 * The wheel case keeps its state in the spin fields across messages. It drives the animation with
 * a Runnable that reposts itself, then calls back into the activity for the award and history
 * windows and sends this handler a user-info refresh.
 */
package com.valrorio.baitu.activity.game;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.entrys.GameBossUserinfoEntry;
import com.valrorio.baitu.entrys.GameChatEntry;
import com.valrorio.baitu.entrys.GameUserinfoEntry;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the activity for its whole life and reaches every widget through findViewById or the
 * activity's fields.
 */
public class GameHandler extends Handler{
	private GameActivity activity;
	
	/**
	 * Message what codes. Senders must use these constants, and each case below handles exactly
	 * one of them.
	 */
	public static final int _WHAT_REFRESH_USERINFO = 1;
	public static final int _WHAT_SET_USERLIST = 2;
	public static final int _WHAT_REFRESH_CHATLIST = 3;
	public static final int _WHAT_REFRESH_BOSSLIST = 4;
	public static final int _WHAT_REFRESH_GAME = 5;
	public static final int _WHAT_SHOW_CONNECT_ERROR_WINDOW = 6;
	public static final int _WHAT_SET_GAMEINFO = 9;
	public static final int _WHAT_SET_TIME = 10;
	public static final int _WHAT_EXCHANGE_MONEY_IN_REFRESH = 11;//游戏中，实时刷新平台金额
	public static final int _WHAT_EXCHANGE_SELECT_MONEY_REFRESH = 12;//划款时，刷新选择数额
	public static final int _WHAT_EXCHANGE_GAME_MONEY_REFRESH = 13;//游戏中，实时刷新用户资金
	public static final int _WHAT_EXCHANGE_MONEY = 14;//刷新选择的划款数额
	public static final int _WHAT_SET_BETS = 15;//添加下注
	public static final int _WHAT_SET_BETS_MONEY = 16;//显示下注金额
	public static final int _WHAT_SHOW_AWARD_LIST = 17;//停止转轮时，显示Dialog
	public static final int _WHAT_SET_CHOUMA_AVAILABLE = 18;//设置筹码可用
	public static final int _WHAT_SET_CHOUMA_UNAVAILABLE = 19;//设置筹码不可用
	public static final int _WHAT_SET_EXCHANGEOUT_AVAILABLE = 20;//设置划出可用
	public static final int _WHAT_SET_EXCHANGEOUT_UNAVAILABLE = 21;//设置划出不可用
	public static final int _WHAT_USERLIST_ONLINE = 23;//增加在线用户
	public static final int _WHAT_USERLIST_OFFLINE = 24;//移出下线用户
	
	/**转轮相关**/
	private int position = 1;//当前位置
	/**
	 * Delay in milliseconds between wheel steps. It is reset to 40 when each spin starts and grows
	 * once the slowdown point is reached.
	 */
	private int runtime = 50;//初始转轮速度
	/**
	 * Laps completed in the current spin, counted each time position lands on a positive multiple
	 * of 32.
	 */
	private int num = 0;//已转了多少圈
	/**
	 * Stop cell from arg1 of _WHAT_REFRESH_GAME, compared against position%32, so it is read in
	 * the range 0-31.
	 */
	private int server_position = 0;//指定转到的位置
	/**
	 * Number of lap boundaries the wheel must cross before it may stop on server_position; set to
	 * 1 or 2 per spin.
	 */
	private int runNum = 2;//至少转几圈
	
	public GameHandler(GameActivity activity){
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		
		// Any what value without a case is ignored.
		switch (msg.what) {
		
			// Also sent by the wheel's stop branch, so the balance and last score redraw after
			// each spin.
			case _WHAT_REFRESH_USERINFO:	//更新用户信息（基本信息）
				((TextView) activity.findViewById(R.id.userinfo_nickname)).setText(activity.game_userinfo.nickname + "("+ activity.game_userinfo.usernum + ")");
				((TextView) activity.findViewById(R.id.userinfo_money)).setText(OtherUtils.outputdollars(activity.game_userinfo.money));//余额
				((TextView) activity.findViewById(R.id.userinfo_lastscore_money)).setText(OtherUtils.outputdollars(activity.game_userinfo.last_score_money));
				break;
				
			case _WHAT_SET_USERLIST:	//刷新列表
				// obj must be an ArrayList<GameUserinfoEntry>; this unchecked cast is why the
				// method suppresses the warning. This list object becomes the activity's, so later
				// online and offline messages edit it in place.
				activity.userlistArr = (ArrayList<GameUserinfoEntry>) msg.obj;
				activity.user_list_adapter.notifyDataSetInvalidated();//刷新用户列表
				break;
		
			case _WHAT_REFRESH_CHATLIST://更新消息
				if(msg.obj != null){
					activity.game_chat.chat_list.add((GameChatEntry) msg.obj);
					// The check runs after the add, so at most 99 entries stay: a list of 99 grows
					// to 100 and then drops its oldest entry.
					if(activity.game_chat.chat_list.size() >= 100){ //最大100条数据，否则内存问题
						activity.game_chat.chat_list.remove(0);
					}
				}
				
				// The redraw and scroll run even when obj is null, so an empty message just
				// refreshes the chat list.
				activity.game_chat.adapter.notifyDataSetInvalidated();
				//当前滚动条自动向底部滑动
			   activity.game_chat.chatlist.setSelection(activity.game_chat.chatlist.getBottom());
				
				break;
				
			case _WHAT_REFRESH_BOSSLIST:
				
				// A null obj leaves the four boss labels showing their previous values.
				GameBossUserinfoEntry game_boss_userinfo = (GameBossUserinfoEntry) msg.obj;
				
				if(game_boss_userinfo != null){
					((TextView) activity.findViewById(R.id.game_boss_userinfo_uid)).setText(game_boss_userinfo.uid); 
					((TextView) activity.findViewById(R.id.game_boss_userinfo_nickname)).setText(game_boss_userinfo.nickname); 
					((TextView) activity.findViewById(R.id.game_boss_userinfo_num)).setText(String.valueOf(game_boss_userinfo.num));
					((TextView) activity.findViewById(R.id.game_boss_userinfo_money)).setText(OtherUtils.outputdollars(game_boss_userinfo.money));
				}
				
				break;
			case _WHAT_REFRESH_GAME://刷新游戏转轮
				
				// Spin sequence: swap the music, compute how far to travel, then step one cell at
				// a time until the target is reached.
				activity.closeHistoryWindow();
			
				//开始播放转轮音乐
				activity.game_music.stop(9);//停止开奖音频
				activity.game_music.start(10,true);
				
				// Because the stop test uses position%32, a target of 0 is the cell drawn by the
				// default branch of setGamePosition.
				server_position = msg.arg1; //接收到的最终停留的位置
				num = 0;//已转了多少圈
				
				runtime = 40;//初始转轮速度
				
				//总的格子共有32个
				position %= 32;
				
				// position carries over from the previous spin; the mod above keeps it in 0-31, so
				// the lap count and slowdown point, both measured from 0, stay consistent. The
				// test below reduces to server_position >= position. For example, position 5 and
				// target 10 give runNum 1, stopping at 42 after 37 steps. Position 20 and target
				// 10 give runNum 2, stopping at 74 after 54 steps.
				runNum = 2;
				//当前位置与指定的位置比较，至少转一圈
				if(32-position+server_position >= 32){
					runNum = 1;
				}
				
				// Absolute position where slowdown begins, 0 to 4 cells before the final stop. For
				// example, runNum 1, target 10 and random 2 give 40, so the steps after 40 and 41
				// get longer delays before the stop at 42.
				final int minus_speed_position = runNum*32+server_position - new Random().nextInt(5);//使结束前放慢
				
				// A Handler built without a looper binds to the current thread's looper, so each
				// step runs on the same thread as handleMessage and can touch views.
				final Handler mHandler = new Handler();
				mHandler.post(new Runnable()
				{
					public void run()
					{
						activity.game_music.start(13);
						// The cell is drawn before the stop test, so the stop cell is the last one
						// shown.
						setGamePosition(position%32);
						// The position > 0 test keeps a spin that starts at 0 from counting a lap
						// before moving.
						if(position > 0 && position%32 == 0){
							num ++;
						}
						//接近终点时逐步放慢速度
						if(position >= minus_speed_position){
							// Equality holds at exactly one step, so the audio switch happens
							// once, when slowdown begins.
							if(position == minus_speed_position){
								activity.game_music.start(2);//转轮响声
								activity.game_music.stop(10);//停止转轮音乐
							}
							
						   // The delay grows cumulatively, by 0-499 ms per step, for example 40,
						   // then 40+r1, then 40+r1+r2.
						   runtime = runtime+(new Random().nextInt(500));
						}
						
						//如果position转了runNum圈，且为指定地点时，停止
						if(num >= runNum && position%32 == server_position ){
							activity.game_music.start(9,true);//播放开奖音乐
							activity.showAwardListWindow();
							// Goes through this handler's queue, so the user info redraws in a
							// later message rather than inside this step.
							sendEmptyMessage(GameHandler._WHAT_REFRESH_USERINFO);//刷新用户信息
							//显示开奖历史
							activity.showHistoryWindow();
						}else{
							position ++;
							mHandler.postDelayed(this, runtime);
						}
					}
				});
				break;
		
			case _WHAT_SHOW_CONNECT_ERROR_WINDOW:
				activity.showConnectErrorWindow();
				break;
				
			// When arg1 is 1, all eight chip stacks are emptied and both the total and own bet
			// labels reset to 0W. Either way, arg1 and arg2 are then passed unchanged to
			// game.setTime.
			case _WHAT_SET_GAMEINFO://游戏时间
				
				//重新开始游戏时，清空上次下注
				if(msg.arg1 ==1){
					
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_0)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_1)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_2)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_3)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_4)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_5)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_6)).removeAllViews();
					((FrameLayout)activity.findViewById(R.id.do_game_show_chouma_7)).removeAllViews();
					
					((TextView)activity.findViewById(R.id.dogame0_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame1_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame2_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame3_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame4_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame5_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame6_txt_big)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame7_txt_big)).setText("0W");
					
					((TextView)activity.findViewById(R.id.dogame0_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame1_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame2_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame3_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame4_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame5_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame6_txt_my)).setText("0W");
					((TextView)activity.findViewById(R.id.dogame7_txt_my)).setText("0W");
					
				}
				
				activity.game.setTime(msg.arg1,msg.arg2);
				break;
				
			// arg1 is a drawable resource id and obj the ImageView that receives it; a null obj is
			// ignored.
			case _WHAT_SET_TIME: 	//给指定图片设置图片资源
				
				if(msg.obj != null){
					((ImageView)msg.obj).setImageResource(msg.arg1);
				}
				
				break;
				
			// A non-null obj is shown as a ready-made string; otherwise arg1 is formatted with
			// OtherUtils.outputdollars. Nothing happens while money_exchange_window is null.
			case _WHAT_EXCHANGE_MONEY_IN_REFRESH:
				
				//实时刷新平台资金金额
				if(null != activity.money_exchange_window){
					
					if(msg.obj != null){
						((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_win_pingtai_money)).setText((String)msg.obj);
					}else{
						((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_win_pingtai_money)).setText(OtherUtils.outputdollars(Integer.valueOf(msg.arg1)));
					}
					
				}
				
				break;
				
			// Same obj-or-arg1 rule and null-window check as above, writing the selected transfer
			// amount.
			case _WHAT_EXCHANGE_SELECT_MONEY_REFRESH:
				
				//刷新选择的划款数额
				if(null != activity.money_exchange_window){
					
					if(msg.obj != null){
						((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).setText((String)msg.obj);
					}else{
						((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).setText(OtherUtils.outputdollars(Integer.valueOf(msg.arg1)));
					}
					
				}
				
				break;
				
			case _WHAT_EXCHANGE_GAME_MONEY_REFRESH:
				
				//实时刷新用户资金金额
				if(msg.obj != null ){
					// An empty string sets the balance to 0. Any other string is parsed with
					// Long.valueOf, so it must be a decimal number. A null obj keeps the stored
					// balance and only redraws it.
					activity.game_userinfo.money = (((String)msg.obj).equals("") ? 0 : Long.valueOf(msg.obj.toString()));
				}
				((TextView)activity.findViewById(R.id.userinfo_money)).setText(OtherUtils.outputdollars(activity.game_userinfo.money));
				
				if(null != activity.money_exchange_window){
					((TextView)activity.money_exchange_window.getContentView().findViewById(
							R.id.exchange_win_game_moneytxt)).setText(OtherUtils.outputdollars(activity.game_userinfo.money));
				}
				
				break;
				
			// Writes the same field with the same obj-or-arg1 rule as
			// _WHAT_EXCHANGE_SELECT_MONEY_REFRESH. It reads money_exchange_window without a null
			// test, so it may only be sent while that window is set.
			case _WHAT_EXCHANGE_MONEY:
				
				if(msg.obj != null ){
					((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).setText((String)msg.obj);
				}else{
					((TextView)activity.money_exchange_window.getContentView().findViewById(R.id.exchange_zijin_select)).setText(OtherUtils.outputdollars(Integer.valueOf(msg.arg1)));
				}
				
				break;
			// arg1 is the view id of a FrameLayout chip stack and obj the chip ImageView to add.
			// An arg1 of 0 or less, or a null obj, adds nothing.
			case _WHAT_SET_BETS:
				if(msg.arg1 > 0 && msg.obj != null){
					((FrameLayout)activity.findViewById(msg.arg1)).addView((ImageView)msg.obj);
				}
				break;
			// arg2 is the TextView id and arg1 the amount. Integer division truncates, so 125000
			// shows 12W and 9999 shows 0W.
			case _WHAT_SET_BETS_MONEY:
				if(msg.arg2 > 0){
					((TextView)activity.findViewById(msg.arg2)).setText((msg.arg1/10000)+"W");
				}
				break;
			case _WHAT_SHOW_AWARD_LIST:
				activity.showAwardListWindow();
				break;
			case _WHAT_SET_CHOUMA_AVAILABLE:
				//筹码可用，并标出当前选中的筹码
				((ImageView)activity.findViewById(R.id.money_1w_img)).setAlpha(255);
				((ImageView)activity.findViewById(R.id.money_5w_img)).setAlpha(255);
				((ImageView)activity.findViewById(R.id.money_10w_img)).setAlpha(255);
				((ImageView)activity.findViewById(R.id.money_50w_img)).setAlpha(255);
				((ImageView)activity.findViewById(R.id.money_100w_img)).setAlpha(255);
				((FrameLayout)activity.findViewById(R.id.money_1w)).setClickable(true);
				((FrameLayout)activity.findViewById(R.id.money_5w)).setClickable(true);
				((FrameLayout)activity.findViewById(R.id.money_10w)).setClickable(true);
				((FrameLayout)activity.findViewById(R.id.money_50w)).setClickable(true);
				((FrameLayout)activity.findViewById(R.id.money_100w)).setClickable(true);
				
				((ImageView)activity.findViewById(R.id.money_1w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_5w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_10w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_50w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_100w_selected)).setVisibility(View.GONE);
				
				// All five marks were hidden first, so at most one is visible. A select_money
				// other than 1, 5, 10, 50 or 100 leaves none shown.
				switch (activity.game.select_money) {
					case 1:
						((ImageView)activity.findViewById(R.id.money_1w_selected)).setVisibility(View.VISIBLE);
						break;
					case 5:
						((ImageView)activity.findViewById(R.id.money_5w_selected)).setVisibility(View.VISIBLE);
						break;
					case 10:
						((ImageView)activity.findViewById(R.id.money_10w_selected)).setVisibility(View.VISIBLE);
						break;
					case 50:
						((ImageView)activity.findViewById(R.id.money_50w_selected)).setVisibility(View.VISIBLE);
						break;
					case 100:
						((ImageView)activity.findViewById(R.id.money_100w_selected)).setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
				break;
			// Inverse of the available case: chips dimmed to alpha 70, marks hidden and clicks
			// blocked.
			case _WHAT_SET_CHOUMA_UNAVAILABLE:
				
				//筹码变暗且不可点击
				((ImageView)activity.findViewById(R.id.money_1w_img)).setAlpha(70);
				((ImageView)activity.findViewById(R.id.money_5w_img)).setAlpha(70);
				((ImageView)activity.findViewById(R.id.money_10w_img)).setAlpha(70);
				((ImageView)activity.findViewById(R.id.money_50w_img)).setAlpha(70);
				((ImageView)activity.findViewById(R.id.money_100w_img)).setAlpha(70);
				((ImageView)activity.findViewById(R.id.money_1w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_5w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_10w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_50w_selected)).setVisibility(View.GONE);
				((ImageView)activity.findViewById(R.id.money_100w_selected)).setVisibility(View.GONE);
				((FrameLayout)activity.findViewById(R.id.money_1w)).setClickable(false);
				((FrameLayout)activity.findViewById(R.id.money_5w)).setClickable(false);
				((FrameLayout)activity.findViewById(R.id.money_10w)).setClickable(false);
				((FrameLayout)activity.findViewById(R.id.money_50w)).setClickable(false);
				((FrameLayout)activity.findViewById(R.id.money_100w)).setClickable(false);
				break;
			// Both states replace the click listener instead of disabling the view, so a tap while
			// unavailable still gets a toast. The text colour keeps its RGB and changes only the
			// alpha byte: FF here, 70 when unavailable.
			case _WHAT_SET_EXCHANGEOUT_AVAILABLE:
				
				//划出按钮可点击
				((LinearLayout)activity.findViewById(R.id.money_out)).getBackground().setAlpha(255);
				((LinearLayout)activity.findViewById(R.id.money_out)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showMoneyExchangeWindow(2);
					}
				});
				((TextView)activity.findViewById(R.id.money_out_txt)).setTextColor(Color.parseColor("#FF4FFC2E"));
				break;
			// Stays in this state until _WHAT_SET_EXCHANGEOUT_AVAILABLE is handled again.
			case _WHAT_SET_EXCHANGEOUT_UNAVAILABLE:
				
				//划出按钮不可点击
				((LinearLayout)activity.findViewById(R.id.money_out)).getBackground().setAlpha(50);
				((LinearLayout)activity.findViewById(R.id.money_out)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "只有在等待时间才能划出游戏资金", false);
					}
				});
				((TextView)activity.findViewById(R.id.money_out_txt)).setTextColor(Color.parseColor("#704FFC2E"));
				break;
			
			case _WHAT_USERLIST_ONLINE: //增加在线用户
				
				GameUserinfoEntry userinfo_online = (GameUserinfoEntry) msg.obj;
				
				if(userinfo_online != null){
					
					boolean isExist = false;
					
					// A linear scan matches by uid. A user already listed is not added again, and
					// the adapter is left untouched.
					if(activity.userlistArr != null && activity.userlistArr.size() > 0){
						for(int i=0; i<activity.userlistArr.size(); i++){
							if(activity.userlistArr.get(i).uid == userinfo_online.uid){
								isExist = true;
								break;
							}
						}
					}
					
					if(!isExist){
						activity.userlistArr.add(userinfo_online);
						activity.user_list_adapter.notifyDataSetInvalidated();
					}
					
				}
				break;
				
			case _WHAT_USERLIST_OFFLINE: //移出下线用户

				// arg1 carries the uid. A uid of 0 or less, or an empty list, skips both the
				// removal and the redraw.
				int uid = msg.arg1;
				
				if(uid > 0 && activity.userlistArr != null && activity.userlistArr.size() > 0){
					for(int i=0; i<activity.userlistArr.size(); i++){
						if(activity.userlistArr.get(i).uid == uid){
							activity.userlistArr.remove(i);
						}
					}
					
					activity.user_list_adapter.notifyDataSetInvalidated();
					
				}
				
				break;
				
		}
	}

	/**
	 * Maps cells 1-31 to their highlight drawables. Position 0, which position%32 gives on each
	 * lap boundary, and any other value fall to the default and show the 32nd drawable.
	 */
	private void setGamePosition(int position) {
		switch (position) {
		case 1:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select1);
			break;
		case 2:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select2);
			break;
		case 3:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select3);
			break;
		case 4:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select4);
			break;
		case 5:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select5);
			break;
		case 6:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select6);
			break;
		case 7:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select7);
			break;
		case 8:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select8);
			break;
		case 9:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select9);
			break;
		case 10:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select10);
			break;
		case 11:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select11);
			break;
		case 12:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select12);
			break;
		case 13:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select13);
			break;
		case 14:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select14);
			break;
		case 15:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select15);
			break;
		case 16:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select16);
			break;
		case 17:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select17);
			break;
		case 18:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select18);
			break;
		case 19:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select19);
			break;
		case 20:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select20);
			break;
		case 21:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select21);
			break;
		case 22:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select22);
			break;
		case 23:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select23);
			break;
		case 24:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select24);
			break;
		case 25:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select25);
			break;
		case 26:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select26);
			break;
		case 27:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select27);
			break;
		case 28:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select28);
			break;
		case 29:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select29);
			break;
		case 30:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select30);
			break;
		case 31:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select31);
			break;
		default:
			activity.right_game_selected.setBackgroundResource(R.drawable.shuiguo_zhuanpan_select32);
			break;
		}
	}
}

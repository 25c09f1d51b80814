/*
 * Runs the free red-flower widget in a live room. queryCanGetFreeFlowers asks the server how many
 * claims were used; below ten it shows the widget and starts a five-minute countdown that fills
 * the progress ring, and when that ends the widget switches to its claimable look.
 * clickGetRedFlower then calls the getfreeflowers endpoint, or shows a wait popup while the
 * countdown is still running. init must run first, since it binds the views and creates the timer.
 * The fields can_get_flower and has_clicked_flower decide when a claim is allowed and block a
 * second request until a reply or failure arrives.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.customview.BadgeView;
import com.valrorio.baitu.customview.RoundProgressBar;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoomRedFlower {

	/** 小红花 */
	private View red_flower_view;

	/**
	 * Filled from 0 to 100 as the wait passes; set straight to 100 when a claim is allowed and to
	 * 0 otherwise.
	 */
	private RoundProgressBar flower_progressBar;

	/**
	 * Five-minute timer ticking every two seconds; started after a query finds claims left and
	 * after each successful claim below ten.
	 */
	private CountDownTimer count_down_timer;

	/**
	 * Shows claims left as 10 minus the server count, e.g. count 3 shows 7.
	 */
	private BadgeView flower_badge;
	
	private View flower_bg;
	
	private ImageView flower_img ;
	
	private View get_flower_txt;

	/**
	 * Set only by the timer's onFinish and cleared after a successful claim.
	 */
	private boolean can_get_flower = false;

	/**
	 * Blocks a second request while one is pending; cleared in the success handler's finally block
	 * and in the failure callback.
	 */
	private boolean has_clicked_flower = false;

	/** 是否可见 */
	private boolean can_visible = false;
	
	/**
	 * Built on the first early click and reused after that.
	 */
	private 	PopupWindow free_flower_confirm = null;

	private RoomFragment mroomFragment;

	public RoomRedFlower(RoomFragment roomFragment) {
		mroomFragment = roomFragment;
	}

	public void init() {
		// Finds views on the activity, so its layout must already be set and this must run before
		// any other method here.
		red_flower_view = mroomFragment.getActivity().findViewById(R.id.get_flower);
		
		flower_progressBar = (RoundProgressBar) red_flower_view.findViewById(R.id.progressBar_flower);
		
		View badge_view = red_flower_view.findViewById(R.id.flower_badge);
		
		flower_bg = red_flower_view.findViewById(R.id.flower_bg);
		
		flower_img = (ImageView) red_flower_view.findViewById(R.id.imageView_flower);
		
		get_flower_txt = red_flower_view.findViewById(R.id.flower_txt);

		flower_badge = new BadgeView(mroomFragment.getActivity(), badge_view,false);
		flower_badge.setBadgePosition(1);
		
		flower_badge.setBadgeMargin(0, 0);

		flower_badge.setTextSize(8);

		flower_badge.show();

		red_flower_view.setOnClickListener(mroomFragment.getRoomObject().OnRoomViewClicked());

		// 创建一个300S计时器
		count_down_timer = new CountDownTimer(5 * 60 * 1000, 2000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Percent of time still left: the cast applies to millisUntilFinished before the
				// multiply. For example, 150000 ms left gives 15000000 / 300000 = 50, so the
				// progress becomes 50.
				int start = (int) millisUntilFinished * 100 / (5 * 60 * 1000);
				// Skips 0 and 100, so the first tick at 100 leaves the ring empty; the full state
				// comes from onFinish instead.
				if (start > 0 && start < 100) {
					flower_progressBar.setProgress(100 - start);
				}
			}
			@Override
			public void onFinish() {
				setFreeFlowserAvailable(true);
				can_get_flower = true;
			}
		};

	}

	/** 领取免费红花 */
	public void clickGetRedFlower() {
		// Before the timer ends, a click only shows the wait popup; after it ends, only one
		// request goes out until it completes.
		if (can_get_flower) {
			if (!has_clicked_flower) {
				has_clicked_flower = true;
				getFreeFlowers();
			}
		}else{
			showFreeFlowerConfirm() ;
		}
	}

	/** 获取免费红花 */
	private void getFreeFlowers() {
		// Base URL comes from the default shared preference interface_domain, with a built-in
		// fallback.
		String url_sn = PreferenceManager.getDefaultSharedPreferences(mroomFragment.getActivity()).getString(
				"interface_domain", "http://mobile.interface.example");
		
		String api_url = url_sn + "/?c=mobile&a=getfreeflowers";

		Map<String, Object> api_params = new HashMap<String, Object>();
		int uid = ((BaseActivity) mroomFragment.getActivity()).getUID(mroomFragment.getActivity());
		api_params.put("uid", uid);

		// The token is the MD5 of the uid followed by a fixed suffix.
		api_params.put("token", OtherUtils.md5_code(uid + "TOKEN_SALT_PLACEHOLDER"));
		api_params.put("openid", ((BaseActivity) mroomFragment.getActivity()).getOpenID(mroomFragment.getActivity()));
		api_params.put("v", ((BaseActivity) mroomFragment.getActivity()).versionCode);
		api_params.put("channel", ((BaseActivity) mroomFragment.getActivity()).channelName);

		HttpTask httpTask = new HttpTask(mroomFragment.getActivity(), api_url, api_params) {
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply must be JSON with count and result fields; a parse error or a
					// missing field falls into the catch and shows the retry toast.
					JSONObject dataObj = new JSONObject(httpTask.result);
					int count = dataObj.getInt("count");
					String msg = dataObj.getString("result");
					if (msg.equalsIgnoreCase("ok")) {
						DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast,mroomFragment.getActivity(), R.id.toast_show_text, "成功领取10朵小红花，请到包裹中查收！",false) ;
						
						setFreeFlowserAvailable(false);
						can_get_flower = false;

						// Restarts the five-minute wait only while the server count is still below
						// ten.
						if (count < 10) {
							count_down_timer.start();
						}
						mroomFragment.getRoomObject().room_win_gift.addFreeFlowser();
					} else if (msg.equalsIgnoreCase("number_limit")) {
						 red_flower_view.setVisibility(View.GONE);
						 can_visible = false ;
						DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast,mroomFragment.getActivity(), R.id.toast_show_text, "已经领取过10次限制!",false) ;

					} else if (msg.equalsIgnoreCase("time_limit")) {
						DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast,mroomFragment.getActivity(), R.id.toast_show_text, "5分钟时间限制 !",false) ;

					} else if (msg.equalsIgnoreCase("error")) {
						DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast, mroomFragment.getActivity(),R.id.toast_show_text,
								"领取失败！", false);
					}
					
					// The badge and visibility are updated from count on every parsed reply,
					// whatever the result string was.
					if(count < 10 ){
						flower_badge.setText(""+(10-count)) ;
					}
					
					if(count>=10){
						 red_flower_view.setVisibility(View.GONE);
						 can_visible = false ;
					}

				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast,mroomFragment.getActivity(), R.id.toast_show_text, "领取失败,请重试！",false) ;
				} finally {
					// In finally, so clicks are enabled again after success, an unknown result
					// string or a parse error.
					has_clicked_flower = false;
				}
			}
		}, new Runnable() {
			public void run() {
				has_clicked_flower = false;
				DialogUtils.showCustomToastNoImg(((BaseActivity)mroomFragment.getActivity()).toast,mroomFragment.getActivity(), R.id.toast_show_text, "领取失败,请重试！",false) ;
			}
		});

	}
	
	/**
	 * 查询是否可以领取免费花朵 接口
	 */
	public void queryCanGetFreeFlowers(){
		String url_sn1 = PreferenceManager.getDefaultSharedPreferences(
				mroomFragment.getActivity()).getString("interface_domain",
				"http://mobile.interface.example");
		String api_url1 = url_sn1 + "/?c=mobile&a=cangetfreeflowers";
		int uid = ((BaseActivity) mroomFragment.getActivity()).getUID(mroomFragment.getActivity());
		Map<String, Object> parameters1 = new HashMap<String, Object>();

		parameters1.put("uid", uid);
		parameters1.put("v",((BaseActivity) mroomFragment.getActivity()).versionCode);
		parameters1.put("channel",((BaseActivity) mroomFragment.getActivity()).channelName);

		HttpTask httpTask = new HttpTask(mroomFragment.getActivity(),
				api_url1, parameters1) {
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// This endpoint replies with a bare integer, not JSON; a non-numeric body
					// throws NumberFormatException, which is only logged, and the widget stays as
					// it was.
					if (!httpTask.result.isEmpty()) {

						int count = Integer.valueOf(httpTask.result);

						// At ten or more nothing changes here, so the widget keeps whatever
						// visibility it had.
						if (count < 10) {
							flower_badge.setText("" + (10-count)) ;
							can_visible = true;
							red_flower_view.setVisibility(View.VISIBLE);
							setFreeFlowserAvailable(false);
							count_down_timer.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, new Runnable() {
			// A failed query is ignored and the widget keeps its state.
			@Override
			public void run() {
			}
		});
	}
	
	/**设置小红花是否可以领取*/
	private void setFreeFlowserAvailable(boolean available){
		// Claimable: full ring, text shown, image hidden, highlighted background. Not claimable:
		// the ring is reset to 0 for a new wait and the image returns.
		if(available){
			 flower_progressBar.setProgress(100) ;
			 get_flower_txt.setVisibility(View.VISIBLE) ;
			 flower_img.setVisibility(View.GONE) ;
			 flower_bg.setBackgroundResource(R.drawable.round_global_color_bg) ;
		}else{
			 flower_progressBar.setProgress(0) ;
			 get_flower_txt.setVisibility(View.GONE) ;
			 flower_img.setVisibility(View.VISIBLE) ;
			 flower_bg.setBackgroundResource(R.drawable.round_alpha_white_bg);
		}
	}
	
	
	/**显示 免费领取小红花 5分钟之内 的提示*/
	private void showFreeFlowerConfirm(){
		if(free_flower_confirm ==null){
			View layout = ((BaseActivity)mroomFragment.getActivity()).mInflater.inflate(R.layout.confirm_get_free_flower, null);
			View ok = layout.findViewById(R.id.LinearLayout_OK) ;
			free_flower_confirm = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// A background drawable, together with setOutsideTouchable and setFocusable, lets a
			// touch outside the popup or Back close it.
			free_flower_confirm.setBackgroundDrawable(new BitmapDrawable());
			free_flower_confirm.setOutsideTouchable(true);
			free_flower_confirm.setFocusable(true) ;
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					free_flower_confirm.dismiss() ;
				}
			});
		}
		// Centered over the baituLive view each time a click comes before the timer has finished.
		free_flower_confirm.showAtLocation((View) mroomFragment.getActivity().findViewById(R.id.baituLive), Gravity.CENTER, 0, 0);
		
	}

}

/*
 * Runs the room-list area of the index screen. A top bar holds a history icon, an animated gift
 * icon and two tabs. The tabs switch between a LiveHall child fragment and a MyConcern child
 * fragment in roomlist_fragment_container, and MyConcern is created only when its tab is first
 * chosen. init wires the views once the layout is inflated, inflates a network-error stub when
 * offline, adds LiveHall and selects tab 0. The selected tab is kept in index, which onRefresh,
 * ShowCurrentPage and JumpToHall read to decide which page to refresh. Ad links go through
 * OpenAdActivity to a Handler that asks the host IndexActivity to open them.
 */
package com.valrorio.baitu.activity.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MyLastVisitedWebActivity;
import com.valrorio.baitu.activity.index.roomlist.LiveHall;
import com.valrorio.baitu.activity.index.roomlist.MyConcern;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.beacon.event.UserAction;

public class IndexRoomListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, cached in onCreateView; it is used for network checks, fragment transactions,
	 * starting activities and the task list.
	 */
	private IndexActivity activity = null;

	private ImageView top_give_gift_img, top_history_img;
	private LinearLayout top_roomlist_linear, top_my_concern_linear;
	private TextView top_roomlist_txt, top_my_concern_txt;
	/**
	 * Frame animation taken from the gift icon's drawable; the cast in init needs that drawable to
	 * be an AnimationDrawable.
	 */
	public AnimationDrawable gift_drawable;
	private TextView tasklist_badge;

	public PopupWindow tips_window = null;
	/**
	 * Step of the tips popup, 0 to 2; it picks the image, its placement and the statistics code.
	 */
	private int tip_count = 0;
	/**
	 * Selected tab: 0 is the live hall, any other value is my concern.
	 */
	private int index = 0;

	/**
	 * Set true only in ShowCurrentPage, once the error stub exists and the network is back.
	 */
	public boolean inited = false;
	/**
	 * Non-null only if init ran while offline, since that is the only place it is assigned.
	 */
	public ViewStub network_error = null;

	private View net_error_reload = null;

	public LiveHall fragment_live_hall = null;
	private MyConcern fragment_my_concern = null;

	// init and bind listeners
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_fragment_roomlist, null);
		// The activity is looked up only the first time, so later view recreations keep the same
		// reference.
		if (activity == null) {
			activity = (IndexActivity) getActivity();
		}
		init(view);
		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@SuppressLint("AddJavascriptInterface")
	public void init(View view) {
		if (view != null) {

			top_history_img = (ImageView) view
					.findViewById(R.id.imageView_Top_history);
			top_give_gift_img = (ImageView) view
					.findViewById(R.id.imageView_Top_Gift);
			gift_drawable = (AnimationDrawable) top_give_gift_img
					.getDrawable();

			top_roomlist_linear = (LinearLayout) view
					.findViewById(R.id.top_room_list__linear);
			top_my_concern_linear = (LinearLayout) view
					.findViewById(R.id.top_my_concern_linear);
			top_roomlist_txt = (TextView) view
					.findViewById(R.id.textView_roomlist);
			top_my_concern_txt = (TextView) view
					.findViewById(R.id.textView_message);

			// Each view gets its own listener instance, and the listener tells the views apart by
			// identity.
			top_history_img.setOnClickListener(OnTopClicked());
			top_give_gift_img.setOnClickListener(OnTopClicked());
			top_roomlist_linear.setOnClickListener(OnTopClicked());
			top_my_concern_linear.setOnClickListener(OnTopClicked());

			if (!NetworkUtils.isNetWorkAvailable(activity)) {
				// The stub is inflated at most once. After inflation, ViewStub.setVisibility acts
				// on the inflated layout, so later visibility calls on network_error still work.
				if (network_error == null) {
					network_error = (ViewStub) view
							.findViewById(R.id.network_error);
					network_error.inflate();
					network_error.setVisibility(View.VISIBLE);

					// The reload button lives inside the inflated error layout, so it can only be
					// found after inflate().
					net_error_reload = view
							.findViewById(R.id.network_error_reload);
					net_error_reload
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A tap only re-checks the network; while still offline it
									// does nothing.
									if (NetworkUtils
											.isNetWorkAvailable(activity)) {
										ShowCurrentPage();
									}

								}
							});
				}
			}

			tasklist_badge = (TextView) view.findViewById(R.id.tasklist_badge);

			// A new LiveHall is created on every init and added to the container.
			fragment_live_hall = new LiveHall();
			showFragment(fragment_live_hall);
			ShowLiveHallPage();
			// Selecting tab 0 also shows fragment_live_hall and removes any existing MyConcern.
			updateSelectedTopLinear(0);
		}
	}

	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// Uses the activity's fragment manager, not a child manager. Because of
			// addToBackStack, back navigation can reverse this add.
			transaction.add(R.id.roomlist_fragment_container, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	public void showGiftPack(boolean show) {
		if (show) {
			gift_drawable.start();
		} else {
			gift_drawable.stop();// 很重要，必须做的操作，否则ImageView可能会滞留在其他状态下
			gift_drawable.selectDrawable(0);// 选择第一帧，并且不展示

		}

	}

	public void showTaskListBadge(int num) {
		// For example, num 3 shows "3"; 0 or any negative count hides the badge.
		if (num > 0) {
			tasklist_badge.setText("" + num);
			tasklist_badge.setVisibility(View.VISIBLE);
		} else {
			tasklist_badge.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private android.view.View.OnClickListener OnTopClicked() {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Compares view references, so it only matches the exact views wired in init.
				if (arg0 == top_history_img) {
					Intent searchIntent = new Intent(activity,
							MyLastVisitedWebActivity.class);
					activity.startActivity(searchIntent);
				} else if (arg0 == top_give_gift_img) {

					activity.userTasklist.show();

					// 统计任务列表点击事件
					UserAction.onUserAction("click_tasklist", true, -1, -1,
							null, false);

					// Opening the task list stops the gift animation and resets it to its first
					// frame.
					showGiftPack(false);
					// The badge is refreshed here whenever notice info is present. A count of
					// 0 or less hides it.
					if (activity.getIndexNoticeInfo() != null) {
						showTaskListBadge(activity.getIndexNoticeInfo()
								.getTask());

					}

				} else if (arg0 == top_roomlist_linear) {
					updateSelectedTopLinear(0);
				} else if (arg0 == top_my_concern_linear) {
					updateSelectedTopLinear(1);

				}

			}
		};

	}

	private void updateSelectedTopLinear(int index) {
		// Stored first so onRefresh and ShowCurrentPage refresh the newly chosen tab.
		this.index = index;
		if (index == 0) {
			top_roomlist_linear
					.setBackgroundResource(R.drawable.channel_home_toptab_left_select);
			top_roomlist_txt.setTextColor(getResources().getColor(
					R.color.global_color));
			top_my_concern_linear
					.setBackgroundResource(R.drawable.channel_home_toptab_right);
			top_my_concern_txt.setTextColor(getResources().getColor(
					R.color.pure_white_color));

			// Returning to tab 0 removes MyConcern entirely, so the next switch to tab 1 builds a
			// fresh one.
			if (activity != null) {
				FragmentTransaction fragmentTransaction = activity
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.show(fragment_live_hall);
				if (fragment_my_concern != null) {
					fragmentTransaction.remove(fragment_my_concern);
					fragment_my_concern = null;
				}
				fragmentTransaction.commit();
				ShowLiveHallPage();
			}

		} else {
			top_roomlist_linear
					.setBackgroundResource(R.drawable.channel_home_toptab_left);
			top_roomlist_txt.setTextColor(getResources().getColor(
					R.color.pure_white_color));
			top_my_concern_linear
					.setBackgroundResource(R.drawable.channel_home_toptab_right_select);
			top_my_concern_txt.setTextColor(getResources().getColor(
					R.color.global_color));

			if (activity != null) {
				// LiveHall is only hidden, never removed, so its state survives tab switches. This
				// path does not trigger a my-concern refresh.
				if (fragment_my_concern == null) {
					fragment_my_concern = new MyConcern();
					FragmentTransaction fragmentTransaction = activity
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.hide(fragment_live_hall);
					fragmentTransaction.add(R.id.roomlist_fragment_container,
							fragment_my_concern);

					fragmentTransaction.commit();
				} else {
					FragmentTransaction fragmentTransaction = activity
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.hide(fragment_live_hall);
					fragmentTransaction.show(fragment_my_concern);
					fragmentTransaction.commit();
				}
			}
		}
	}


	public void onWindowFocusChanged() {
		if (network_error == null || network_error.getVisibility() == View.VISIBLE) {
			return;
		}
	}

	public String getTipsStatisticCode() {
		String code = null;
		// Steps 0, 1 and 2 map to their own event names; any other count returns null, and the
		// caller then skips the event.
		switch (tip_count) {
		case 0:
			code = "tips_click_one";
			break;
		case 1:
			code = "tips_click_two";
			break;
		case 2:
			code = "tips_click_three";
			break;
		default:
			break;
		}
		return code;
	}

	private void showWelcome() {

		// The popup is built once, and later steps reuse it by swapping the image and its
		// placement.
		if (tips_window == null) {
			View popview = activity.mInflater.inflate(R.layout.tip_window, null);
			View tip_linear = popview.findViewById(R.id.tips_root);
			tip_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event is logged for the current step before tip_count advances.
					String statistic_code = getTipsStatisticCode();
					if (statistic_code != null) {
						UserAction.onUserAction(statistic_code, true, -1, -1,
								null, false);
					}

					// At the last step the popup closes and the b_welcome_index_roomlist
					// preference is stored as true. Otherwise the step advances and showWelcome
					// re-lays out the same window.
					if (tip_count == 2) {
						tips_window.dismiss();
						PreferenceManager.getDefaultSharedPreferences(activity)
								.edit()
								.putBoolean("b_welcome_index_roomlist", true)
								.commit();
					} else {
						tip_count++;
						showWelcome();
					}

				}
			});

			// The popup covers the whole window, so a tap anywhere on tips_root advances it.
			tips_window = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

		}
		ImageView tip_view = (ImageView) tips_window.getContentView()
				.findViewById(R.id.tips_view);

		tip_view.setImageResource(getGuideResource(tip_count));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each step anchors the image near a different top-bar target. For example, step 0 sits
		// 8dp from the left and 62dp from the top, and step 2 is centered 248dp down.
		switch (tip_count) {
		case 0:
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(OtherUtils.dpToPx(8), OtherUtils.dpToPx(62), 0, 0);
			break;
		case 1:
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(0, OtherUtils.dpToPx(52), OtherUtils.dpToPx(28), 0);
			break;
		case 2:
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(0, OtherUtils.dpToPx(248), 0, 0);
			break;
		default:
			break;
		}
		tip_view.setLayoutParams(lp);
		// The popup is shown only on the first call; later calls only update its contents.
		if (!tips_window.isShowing()) {
			tips_window
					.showAtLocation(activity.getWindow().getDecorView(), 48, 0, 0);
		}
	}

	private int getGuideResource(int index) {
		int guide_resid = 0;
		// An index outside 0 to 2 returns 0, which names no drawable.
		switch (index) {
		case 0:
			guide_resid = R.drawable.index_guide_lishi;
			break;
		case 1:
			guide_resid = R.drawable.index_guide_libao;
			break;
		case 2:
			guide_resid = R.drawable.index_guide_xiala;
			break;
		default:
			break;
		}
		return guide_resid;
	}

	public void ShowNetWorkErrorPage() {
		// Does nothing if init ran while online, because the stub was then never inflated.
		if (network_error != null) {
			network_error.setVisibility(View.VISIBLE);
		}

	}

	// 展示直播厅页面视图
	private void ShowLiveHallPage() {
		// Refreshes only after the fragment is attached; before that the call is silently skipped.
		if (fragment_live_hall != null && fragment_live_hall.isAdded()) {
			fragment_live_hall.refreshLiveHallRoomlistAndAdvs();
		}
	}

	private void ShowConcernPage() {
		
		if (fragment_my_concern != null && fragment_my_concern.isAdded()) {
			// The refreshing flag is set before the page loads.
			fragment_my_concern.setIsRefreshing(true);
			// 初始化我的关注页面
			fragment_my_concern.ShowMyconcernPage();
		}

	}

	public void onRefresh() {
		if (index == 0) {
			ShowLiveHallPage();
		} else {
			ShowConcernPage();
		}
	}

	/**
	 * The what code that the handler below switches on.
	 */
	private final int MESSAGE_START_ACTIVITY_AD = 0;

	public void OpenAdActivity(String url, String title) {
		Message msg = Message.obtain();
		msg.what = MESSAGE_START_ACTIVITY_AD;
		Bundle bundleData = new Bundle();
		// The keys "link" and "title" must match the ones handleMessage reads.
		bundleData.putString("link", url);
		bundleData.putString("title", title);
		msg.setData(bundleData);
		handler.sendMessage(msg);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so
	 * messages sent from other threads are handled on that thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_START_ACTIVITY_AD:
				activity.StartOpenUrlActivity(
						msg.getData().getString("link"),
						msg.getData().getString("title"));
				break;
			default:
				break;
			}
		}

	};

	public void JumpToHall() {
		// Skips the switch when the hall is already selected, which avoids a redundant transaction
		// and refresh.
		if (index != 0) {
			updateSelectedTopLinear(0);
		}

	}

	// 展示当前页面
	public void ShowCurrentPage() {
		boolean to_refresh = false;
		// Only applies when init saw no network. Once the network is back, the error layout is
		// hidden and a refresh is forced. This repeats on every later call while online, because
		// network_error stays non-null.
		if (network_error != null && NetworkUtils.isNetWorkAvailable(activity)) {

			network_error.setVisibility(View.GONE);
			to_refresh = true;
			inited = true;
		}
		// Example: started online, network_error is null and inited stays false, so every call
		// refreshes the current tab. Started offline and still offline, inited is false, so the
		// refresh is still attempted.
		if (to_refresh || !inited) {
			if (index == 0) {
				ShowLiveHallPage();
			} else {
				ShowConcernPage();
			}
		}
	}

	public void RefreshGiftPack() {
		boolean error = false;
		if (network_error != null && network_error.getVisibility() == View.VISIBLE) {
			error = true;
		}
		if (!error && !inited) {
		}
	}

}

/*
 * Lazily shows a pull-to-refresh list of rooms from the diamond_star part of the room list reply.
 * It first tries the AllJsonEntry cached by the live hall fragment and otherwise fetches and
 * caches it. Pull-down reloads everything, and reaching the last item appends the next page. The
 * footer text doubles as an end-of-list flag: an "empty" page reply sets isloading_complete, which
 * halts page requests until any other reply restores isloading_prepare.
 */
package com.valrorio.baitu.activity.index.roomlist;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.index.adapter.RoomListViewAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.BaseLazyFragment;
import com.valrorio.baitu.entrys.AllJsonEntry;
import com.valrorio.baitu.entrys.RefreshEntry;
import com.valrorio.baitu.entrys.RoomEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 钻石房间列表
 * 
 */
public class FragmentDiamondRoomlist extends BaseLazyFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private IndexActivity activity;
	// 主列表加载动画
	private ImageView mLoading;
	// 列表控件，刷新，动画，数据适配
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RoomListViewAdapter mRoomAdapter;
	private List<RoomEntry> mDiamondList;

	/**
	 * Page type filled, with the page number, into the contants_url format to build next-page
	 * paths.
	 */
	private final static String PAGE_TYPE = "diamondstar";
	private TextView mFooterView;
	/**
	 * Starts at 1; each next-page request pre-increments it and a null or error reply undoes that,
	 * so after pages 2 and 3 load, a failed page-4 request leaves it at 3.
	 */
	private int page = 1;
	/**
	 * Set by pullUpToRefresh and cleared only when a next-page reply arrives, so scrolling again
	 * cannot start a parallel page request.
	 */
	private boolean isLoadingMore = false;// 上拉加载请求进行中
	/**
	 * True after onCreateView and again on resume once a view exists; false after onPause.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diamond_room, null);
		initView(view);
		page = 1;
		isPrepared = true;
		mHasLoadedOnce = false;
		lazyLoad();
		return view;
	}

	private void initView(View view) {
		if (view != null) {
			// The footer keeps its layout text until a first load gives it isloading_prepare, and
			// only if that text is empty.
			mFooterView = (TextView) getActivity().getLayoutInflater().inflate(
					R.layout.loading_footer, null);
			mDiamondList = new ArrayList<RoomEntry>();

			mLoading = (ImageView) view.findViewById(R.id.loading);
			mLoading.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							AnimationDrawable animation = (AnimationDrawable) mLoading
									.getDrawable();
							animation.start();// 开始动画
							mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
							return true;
						}
					});

			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_dr);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setSelector(new ColorDrawable(0));
			mListView.setDivider(null);
			mListView.setCacheColorHint(0);

			mRoomAdapter = new RoomListViewAdapter(
					(IndexActivity) getActivity(), mDiamondList);
			// Footer added before setAdapter, as older ListView versions require.
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mRoomAdapter);
			activity = (IndexActivity) getActivity();
		}
	}

	/**
	 * 获取钻石房间列表
	 */
	private void getDiamondFromWeb() {

		// Cache first: reuses diamond_star from the shared AllJsonEntry held by the live hall
		// fragment, else fetches the full room list.
		activity.getNetWorkErrorOrSuccess();

		AllJsonEntry global_data = activity.index_roomlist_web.fragment_live_hall
				.getmAllJsonEntry();
		// A cached entry whose diamond_star is null counts as a miss.
		if (global_data != null && global_data.getDiamond_star() != null) {
			// 清空列表重新赋上新的值
			mDiamondList.clear();
			// 初始化

			mDiamondList = new ArrayList<RoomEntry>(global_data
					.getDiamond_star());
			mRoomAdapter.setRoomList(mDiamondList);
			// 刷新适配器
			mRoomAdapter.notifyDataSetChanged();
			// 界面切换
			clearAnimation();
			mHasLoadedOnce = true;
			// After the first fill, an empty footer gets isloading_prepare so the paging prompt
			// appears.
			if (TextUtils.isEmpty(mFooterView.getText())) {
				mFooterView.setText(getActivity().getResources().getString(
						R.string.isloading_prepare));
			}

		} else {
			MyApplication
					.getInstance()
					.DownLoadImage(

							1,
							activity.mInterfaceHost
									+ String.format(
											"/?c=mobile&a=room_list&v=%d",
											activity.versionCode),
							new MyApplication.CallBackLoadImage() {

								@Override
								public void loadImage(String jsonString) {
									// A reply that arrives after the fragment left its activity is
									// ignored.
									if (getActivity() == null) {
										return;
									}
									// On null or "error" this hides the loading image and
									// returns without filling the list.
									if(jsonString == null || jsonString.equals("error")){
										clearAnimation();
										Toast.makeText(mLoading.getContext(), R.string.refresh_error,
												Toast.LENGTH_SHORT).show();
										return ;
									}
									Gson gson = new Gson();
									// A null diamond_star becomes an empty list; the whole parsed
									// entry is cached for later loads and for the cuican fragment.
									AllJsonEntry allJsonEntry = gson.fromJson(
											jsonString, AllJsonEntry.class);
									// 清空列表重新赋上新的值
									mDiamondList.clear();
									// 初始化

									mDiamondList = allJsonEntry.getDiamond_star() == null ? new ArrayList<RoomEntry>()
											: new ArrayList<RoomEntry>(allJsonEntry.getDiamond_star());
									mRoomAdapter.setRoomList(mDiamondList);
									// 刷新适配器
									mRoomAdapter.notifyDataSetChanged();
									// 界面切换
									clearAnimation();
									// 设置已加载一次
									mHasLoadedOnce = true;
									// 放入缓存
									activity.index_roomlist_web.fragment_live_hall
											.UpdateCacheData(allJsonEntry);
									if (TextUtils.isEmpty(mFooterView.getText())) {
										mFooterView
												.setText(getActivity()
														.getResources()
														.getString(
																R.string.isloading_prepare));
									}

								}

							});
		}
	}

	@Override
	public void onLastItemVisible() {
		// Only trigger for loading the next page.
		pullUpToRefresh();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullDownToRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	/**
	 * 获取json数据
	 * 
	 * @param constants
	 *            请求地址
	 * @param isRefresh
	 *            是否是刷新请求
	 */
	private void getInformationFromWeb(String constants,
			final boolean isRefresh) {
		// isRefresh true appends the next page; false replaces the list, resets page to 1 and
		// refreshes the cache. dropDown runs first so the pull indicator stops whatever the reply.
		activity.getNetWorkErrorOrSuccess();
		MyApplication.getInstance().DownLoadImage(1,
				activity.mInterfaceHost + constants, new MyApplication.CallBackLoadImage() {

					@Override
					public void loadImage(String jsonString) {
						// 下拉刷新完成

						dropDown();
						// Cleared before the detached check so a late reply still unblocks paging.
						if (isRefresh) {
							isLoadingMore = false;
						}
						if (getActivity() == null) {
							return;
						}
						// 如果为空，没有数据回传
						if (jsonString == null) {
							if (isRefresh) {
								page--;
							}
						} else {
							// 如果返回值为empty，则显示加载完毕
							if (jsonString.equals("empty")) {
								// An "empty" reply marks the end of the list; page stays
								// incremented and pullUpToRefresh stops asking while this text
								// shows.
								mFooterView.setText(getActivity()
										.getResources().getString(
												R.string.isloading_complete));

								mRoomAdapter.notifyDataSetChanged();
							} else {
								// Any other reply, full reload included, sets the footer back to
								// isloading_prepare. If page 5 returned "empty", a pull-down then
								// resets page to 1, and the next scroll asks for page 2.
								if (!mFooterView
										.getText()
										.equals(getActivity().getResources()
												.getString(
														R.string.isloading_prepare))) {
									mFooterView.setText(getActivity()
											.getResources().getString(
													R.string.isloading_prepare));
								}
								// 如果jsonString是error
								// 代表超时或者联网失败，则显示联网失败提示，并让page-1，即恢复刷新前的状态
								if (jsonString.equals("error")) {
									// On "error" only a next-page request rolls page back; the
									// list is left unchanged.
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.refresh_error),
											Toast.LENGTH_SHORT).show();
									if (isRefresh) {
										page--;
									}
								}
								// 其他正常数据则进行列表刷新
								else if (jsonString != null) {
									Gson gson = new Gson();
									// 如果为刷新请求
									if (isRefresh) {
										// RefreshEntry.getKey holds the page's rooms, added after
										// those already shown.
										RefreshEntry refreshEntry = gson.fromJson(jsonString, RefreshEntry.class);
										List<RoomEntry> roomList = refreshEntry.getKey();
										// 添加数据
										mDiamondList.addAll(roomList);
									}
									// 更新数据请求
									else {
										AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);
										// 清空列表重新赋上新的值
										mDiamondList.clear();
										page = 1;
										mDiamondList = allJsonEntry.getDiamond_star() == null ? new ArrayList<RoomEntry>()
												: new ArrayList<RoomEntry>(allJsonEntry.getDiamond_star());
										activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);
									}
									// Hides the loading image if the first load left it showing.
									clearAnimation();

									mRoomAdapter.setRoomList(mDiamondList);
									// 刷新适配器
									mRoomAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	private void clearAnimation() {
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.clearAnimation();
			mLoading.setVisibility(View.GONE);
		}
	}

	private void dropDown() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	private void pullDownToRefresh() {
		// Full-list request, as in the first network load, but it skips the cache.
		String constants = String.format("/?c=mobile&a=room_list&v=%d",
				activity.versionCode);

		getInformationFromWeb(constants, false);
	}

	/**
	 * 上拉刷新
	 */
	private void pullUpToRefresh() {
		if (TextUtils.equals(mFooterView.getText(), getActivity().getResources()
				.getString(R.string.isloading_complete))) {
			return;
		}
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		// page is incremented before formatting, so from page 1 this requests page 2.
		String constants = String.format(getActivity().getResources()
				.getString(R.string.contants_url), PAGE_TYPE, (++page));
		getInformationFromWeb(constants, true);
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once per view, and only while prepared (view built, not paused) and
		// visible; the loading image is shown before the fetch.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mLoading.setVisibility(View.VISIBLE);
		getDiamondFromWeb();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Blocks lazyLoad until the fragment resumes.
		isPrepared = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPrepared comes back only when a view exists, so lazyLoad never touches views initView
		// has not built.
		if (getView() != null) {
			isPrepared = true;
		}
	}
}

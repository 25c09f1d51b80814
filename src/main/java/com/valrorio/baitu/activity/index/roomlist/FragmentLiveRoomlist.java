/*
 * Shows the hot live-room list in a pull-to-refresh list, with a banner header, and fills it
 * lazily the first time the fragment is prepared and visible. lazyLoad calls
 * getInformationFromWeb(), which reuses the room data cached by the hall fragment and downloads
 * room_list only when that cache has no hot list. A fresh download also writes its reply back to
 * that cache. Pulling down reloads page one and replaces both list and banner, while reaching the
 * last item requests the next page and appends it. The footer text, page and isLoadingMore are
 * shared by these paths: once the server answers "empty", the footer reads isloading_complete and
 * paging stops until a later non-empty reply resets it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.index.adapter.RoomListViewAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.AutoScrollViewPager;
import com.valrorio.baitu.customview.BaseLazyFragment;
import com.valrorio.baitu.entrys.AllJsonEntry;
import com.valrorio.baitu.entrys.RefreshEntry;
import com.valrorio.baitu.entrys.RoomEntry;
import com.valrorio.baitu.utils.HeaderViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FragmentLiveRoomlist extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Passed as the first format argument of contants_url in pullUpToRefresh, with the page number
	 * as the second.
	 */
	private static final String PAGE_TYPE = "hot";

	private PullToRefreshListView mPullToRefreshListView;/* 下拉刷新ListView */
	private ListView mListView;/* 内部容器 */
	/**
	 * Each full load replaces this with a fresh copy, so every replacement is handed to
	 * mRoomAdapter through setRoomList.
	 */
	private List<RoomEntry> mHotList;/* 直播间列表 */
	private RoomListViewAdapter mRoomAdapter;/* 直播间适配器 */
	/**
	 * Its text doubles as the paging state: isloading_complete makes pullUpToRefresh return at
	 * once, and isloading_prepare lets it run.
	 */
	private TextView mFooterView;/* adapter的脚页 */
	private View mAdverView;/* 轮播图容器 */
	private ImageView mLoading;

	private View mHeaderView;// 顶部视图
	private AutoScrollViewPager mPosterPager; // 轮播图
	private LinkedList<ImageView> points; /* 小黑点指示器容器 */
	private LinkedList<String> posterImage; /* 轮播图的图片链接容器 */
	private int count = 0;/* 轮播图的个数 */
	private int index = 0;/* 轮播图自动滚动初始位置 */

	private int interval = 8000;/* 轮播图自动滚动最长停留时间 */
	private LinearLayout pointsLayout; /* 小黑点指示器布局 */
	private ImageLoader mImageLoader;/* 加载轮播图片的imageloader */

	private IndexActivity activity;
	/**
	 * The last page asked for by load-more: raised before each request and lowered again when that
	 * request fails, so a retry asks for the same page. Example: page 1, last item shown, page 2
	 * requested; a null reply sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Set by pullUpToRefresh and cleared when the load-more reply arrives, so reaching the end
	 * again while a request is open starts no second one.
	 */
	private boolean isLoadingMore = false;// 上拉加载请求进行中

	private boolean isPrepared = false;// 标志位，标志已经初始化完成。
	/**
	 * Once true, lazyLoad does nothing; later loads come only from pulling down or scrolling to
	 * the end.
	 */
	private boolean mHasLoadedOnce = false;// 已经加载完毕的标识

	private TextView mInterestRecommend;// 精彩推荐

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_room, null);
		initView(view);

		// A newly built view starts at page one and unloaded, so lazyLoad below may fetch even if
		// an earlier view had loaded.
		page = 1;// 初始化页面标志

		isPrepared = true;// 初始化完成

		mHasLoadedOnce = false;// 开始加载数据

		lazyLoad();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner scrolls by itself only while the fragment is resumed; onPause stops it.
		mPosterPager.startAutoScroll();
		if (getView() != null) {
			// isPrepared comes back only when a view exists, because lazyLoad uses mLoading and
			// the list views.
			isPrepared = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPosterPager.stopAutoScroll();
		// While false, lazyLoad does nothing until the fragment resumes.
		isPrepared = false;// 初始化未完成
	}

	private void initView(View view) {

		if (view != null) {
			mFooterView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.loading_footer, null);
			mHotList = new ArrayList<RoomEntry>();

			mLoading = (ImageView) view.findViewById(R.id.loading);

			// Starts the frame animation on the first pre-draw pass; the listener removes itself
			// so this runs once, and returning true lets that draw go ahead.
			mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
					animation.start();
					mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_gridvew);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setSelector(new ColorDrawable(0));
			mRoomAdapter = new RoomListViewAdapter((IndexActivity) getActivity(), mHotList);

			// Footer and header are both added before setAdapter below.
			mListView.addFooterView(mFooterView);
			mListView.setCacheColorHint(0);

			// 顶部
			mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.headview, null);
			mListView.addHeaderView(mHeaderView);

			mListView.setDivider(null);
			mListView.setAdapter(mRoomAdapter);
			// 设置轮播图管理器
			mPosterPager = (AutoScrollViewPager) mHeaderView.findViewById(R.id.auto_viewpager);
			mPosterPager.setScrollDurationFactor(3.0);
			// 设置精彩推荐
			mInterestRecommend = (TextView) mHeaderView.findViewById(R.id.interest_recommend);

			mAdverView = mHeaderView.findViewById(R.id.fl_av);
			// 设置轮播图小黑点
			points = new LinkedList<ImageView>();
			posterImage = new LinkedList<String>();

			pointsLayout = (LinearLayout) mHeaderView.findViewById(R.id.points);
			mImageLoader = ImageLoader.getInstance();

			activity = (IndexActivity) getActivity();
		}
	}

	/**
	 * 先从内存里取数据，没有则从网络获取
	 */
	public void getInformationFromWeb() {
		activity.getNetWorkErrorOrSuccess();

		// When the hall fragment's shared data already holds a hot list, no request is made.
		AllJsonEntry global_data = activity.index_roomlist_web.fragment_live_hall.getmAllJsonEntry();

		// A cached entry with a null hot list still falls through to the download, whatever else
		// it holds.
		if (global_data != null && global_data.getHotList() != null) {
			if (global_data.getFocusList() != null && global_data.getFocusList().size() > 0) {
				mAdverView.setVisibility(View.VISIBLE);
				// 整理并显示新获得的轮播图
				HeaderViewUtils utils = new HeaderViewUtils(count, getActivity(), index, interval, mImageLoader,
						posterImage, points, pointsLayout, mPosterPager, activity.getUID(getActivity()),
						activity.getOpenID(getActivity()));
				utils.putDataToHeaderView(global_data);
			} else {
				// 若轮播图为null或没数据
				mAdverView.setVisibility(View.GONE);
			}

			mHotList.clear();
			// Working on a copy keeps load-more appends out of the cached list.
			mHotList = new ArrayList<RoomEntry>(global_data.getHotList());
			mRoomAdapter.setRoomList(mHotList);
			mRoomAdapter.notifyDataSetChanged();

			clearAnimation();
			mHasLoadedOnce = true;

			mInterestRecommend.setVisibility(View.VISIBLE);

			// Sets isloading_prepare only while the footer is blank, so an isloading_complete text
			// is kept.
			if (TextUtils.isEmpty(mFooterView.getText())) {
				mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
			}

		} else {
			MyApplication.getInstance()
					.DownLoadImage(
							1,
							activity.mInterfaceHost
									+ String.format("/?c=mobile&a=room_list&v=%d", activity.versionCode),
							new MyApplication.CallBackLoadImage() {
								@Override
								public void loadImage(String jsonString) {
									// The reply can arrive after the fragment has detached; then
									// nothing is touched.
									if (getActivity() == null) {
										return;
									}
									// On null or "error" the spinner goes and mHasLoadedOnce stays
									// false, so a later lazyLoad fetches again.
									if (jsonString == null || jsonString.equals("error")) {
										clearAnimation();
										Toast.makeText(activity, R.string.refresh_error, Toast.LENGTH_SHORT).show();
									} else if (!jsonString.equals("error")) {
										Gson gson = new Gson();
										AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);

										if (allJsonEntry.getFocusList() != null && allJsonEntry.getFocusList().size() > 0) {
											mAdverView.setVisibility(View.VISIBLE);
											// 整理并显示新获得的轮播图
											HeaderViewUtils utils = new HeaderViewUtils(count, getActivity(), index,
													interval, mImageLoader, posterImage, points, pointsLayout,
													mPosterPager, activity.getUID(getActivity()), activity
															.getOpenID(getActivity()));
											utils.putDataToHeaderView(allJsonEntry);
										} else {
											// 若轮播图为null或没数据
											mAdverView.setVisibility(View.GONE);
										}

										mHotList.clear();
										// A reply without a hot list shows an empty list.
										mHotList = allJsonEntry.getHotList() == null ? new ArrayList<RoomEntry>()
												: new ArrayList<RoomEntry>(allJsonEntry.getHotList());
										mRoomAdapter.setRoomList(mHotList);
										mRoomAdapter.notifyDataSetChanged();

										clearAnimation();
										mHasLoadedOnce = true;

										// 显示精彩推荐
										mInterestRecommend.setVisibility(View.VISIBLE);

										// 更新缓存数据
										activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);

										if (TextUtils.isEmpty(mFooterView.getText())) {
											mFooterView.setText(getActivity().getResources().getString(
													R.string.isloading_prepare));
										}

									}

								}
							});
		}
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param url
	 * @param isRefresh
	 */
	private synchronized void getInformationFromWeb(String url, final boolean isRefresh) {
		// isRefresh true means a load-more page, parsed as RefreshEntry and appended; false means
		// a pull-down of the full room_list, parsed as AllJsonEntry, which replaces list, banner
		// and cache.
		activity.getNetWorkErrorOrSuccess();

		MyApplication.getInstance().DownLoadImage(1, activity.mInterfaceHost + url, new MyApplication.CallBackLoadImage() {
			@Override
			public void loadImage(String jsonString) {

				// 缓冲完毕就可以刷新数据啦！
				dropDown();
				// The pull indicator and the load-more flag are released before the detach check,
				// so every reply, failed or not, frees them.
				if (isRefresh) {
					isLoadingMore = false;
				}
				if (getActivity() == null) {
					return;
				}

				if (jsonString == null) {
					// 加载失败显示的内容
					if (isRefresh) {
						// Undoes the ++page of pullUpToRefresh, so the failed page is asked for
						// again.
						page--;
					}

				} else if (jsonString.equals("empty")) {
					// The server has no more rooms; from now on pullUpToRefresh returns early.
					mFooterView.setText(getActivity().getResources().getString(R.string.isloading_complete));
					mRoomAdapter.notifyDataSetChanged();

				} else { // 正常结果

					// Any other reply, "error" included, sets the footer back to
					// isloading_prepare, so load-more can run again after an earlier "empty".
					if (!mFooterView.getText().equals(getActivity().getResources().getString(R.string.isloading_prepare))) {
						mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
					}

					if (jsonString.equals("error")) {// 服务器更新出现问题
						Toast.makeText(getActivity(), getResources().getString(R.string.refresh_error),
								Toast.LENGTH_SHORT).show();
						if (isRefresh) {
							page--;
						}

					} else if (jsonString != null) {

						Gson gson = new Gson();
						if (isRefresh) {// 上拉加载更多数据
							RefreshEntry entry = gson.fromJson(jsonString, RefreshEntry.class);
							List<RoomEntry> list = entry.getKey();
							mHotList.addAll(list);
						} else {// 下拉刷新数据
							AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);
							if (allJsonEntry.getFocusList() != null && allJsonEntry.getFocusList().size() > 0) {
								mAdverView.setVisibility(View.VISIBLE);
								// 整理并显示新获得的轮播图
								HeaderViewUtils utils = new HeaderViewUtils(count, getActivity(), index, interval,
										mImageLoader, posterImage, points, pointsLayout, mPosterPager,
										activity.getUID(getActivity()), activity.getOpenID(getActivity()));
								utils.putDataToHeaderView(allJsonEntry);
							} else {
								// 若轮播图为null或没数据
								mAdverView.setVisibility(View.GONE);
							}
							mHotList.clear();

							/************** 保证下拉刷新必须重置页面标志 **************/
							page = 1;
							// Back to page 1, so the next load-more asks for page 2, whatever page
							// had been reached before.
							mHotList = allJsonEntry.getHotList() == null ? new ArrayList<RoomEntry>()
									: new ArrayList<RoomEntry>(allJsonEntry.getHotList());

							// 更新缓存
							activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);

						}

						clearAnimation();

						// 显示精彩推荐
						mInterestRecommend.setVisibility(View.VISIBLE);

						// Both branches end here, giving the adapter the current list and
						// redrawing.
						mRoomAdapter.setRoomList(mHotList);
						mRoomAdapter.notifyDataSetChanged();

						mHasLoadedOnce = true;
					}
				}
			}
		});
	}

	/** 清除滚轮 **/
	private void clearAnimation() {
		// Acts only while the spinner shows, so calls after the first load change nothing.
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.clearAnimation();
			mLoading.setVisibility(View.GONE);
		}
	}

	/** 缓冲完毕 **/
	private void dropDown() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/** 下拉刷新直播间 **/
	private synchronized void pullDownToRefresh() {
		// The same room_list query as the first load, so it always brings page one.
		getInformationFromWeb(String.format("/?c=mobile&a=room_list&v=%d", activity.versionCode), false);
	}

	/**
	 * 上拉加载更多主播
	 */
	private synchronized void pullUpToRefresh() {
		// The footer text is the only end-of-data flag checked here.
		if (TextUtils.equals(mFooterView.getText(), getActivity().getResources()
				.getString(R.string.isloading_complete))) {
			return;
		}
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		// page is raised before the request; a failed reply lowers it again.
		getInformationFromWeb(String.format(getActivity().getResources().getString(R.string.contants_url), PAGE_TYPE,
				++page), true);
	}

	/**
	 * 滑到底部加载更多的逻辑
	 **/
	@Override
	public void onLastItemVisible() {
		pullUpToRefresh();
	}

	/**
	 * 下拉刷新的逻辑
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullDownToRefresh();
	}

	/**
	 * Empty: more rooms are loaded by onLastItemVisible, not by the pull-up gesture.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	protected void lazyLoad() {
		// Loads only with a built, unpaused view, a visible fragment and no earlier successful
		// load.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// clearAnimation hides this spinner once data is shown or the first request fails.
		mLoading.setVisibility(View.VISIBLE);

		getInformationFromWeb();
	}
}

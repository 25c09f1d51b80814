/*
 * Shows the new-star room list in a pull-to-refresh list, filled lazily from the new_star part of
 * the room_list data that the hall fragment caches. lazyLoad calls getNewStarFromWeb(), which
 * reuses the cached data when it holds a new_star list, and otherwise downloads room_list and
 * writes the reply back to the cache. Pulling down calls getInformationFromWeb with isRefresh
 * false and replaces the list from page one. Reaching the last item requests the next newstar page
 * with isRefresh true and appends it. Once a reply is "empty", the footer reads isloading_complete
 * and load-more stops until a later non-empty reply resets it.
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

public class FragmentNewStarRoomlist extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener2,
		PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * First format argument of contants_url in pullUpToRefresh, with the page number second.
	 */
	private static final String PAGE_TYPE = "newstar";

	private PullToRefreshListView mPullToRefreshListView;/* 下拉刷新ListView */
	private ListView mListView;/* 内部容器 */
	private List<RoomEntry> mNewStarList;/* 直播间列表 */
	private RoomListViewAdapter mRoomAdapter;/* 直播间适配器 */
	private TextView mFooterView;/* adapter的脚页 */
	private ImageView mLoading;

	/**
	 * Raised before each load-more request and lowered when it fails. Example: page 1, page 2
	 * requested, a null reply sets it back to 1.
	 */
	private int page = 1;

	/**
	 * Keeps a second load-more from starting while one is still open.
	 */
	private boolean isLoadingMore = false;// 上拉加载请求进行中

	private boolean isPrepared = false;// 标志位，标志已经初始化完成。
	/**
	 * Set only by getNewStarFromWeb; pull-down and load-more leave it as it is.
	 */
	private boolean mHasLoadedOnce = false;// 已经加载完毕的标识

	private IndexActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newstar_room, null);
		initView(view);

		page = 1;// 初始化页面标志

		isPrepared = true;// 初始化完成

		// A new view must load again, even if an earlier view had loaded.
		mHasLoadedOnce = false;// 开始加载数据

		lazyLoad();

		return view;
	}

	private void initView(View view) {

		if (view != null) {
			mFooterView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.loading_footer, null);
			mNewStarList = new ArrayList<RoomEntry>();

			mLoading = (ImageView) view.findViewById(R.id.loading);
			// Starts the loading animation on the first pre-draw, then removes the listener so it
			// runs once.
			mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
					animation.start();
					mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_nsr);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);

			mListView = mPullToRefreshListView.getRefreshableView();

			mListView.setSelector(new ColorDrawable(0));

			mListView.setDivider(null);
			mListView.setCacheColorHint(0);

			mRoomAdapter = new RoomListViewAdapter((IndexActivity) getActivity(), mNewStarList);

			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mRoomAdapter);

			activity = (IndexActivity) getActivity();
		}
	}

	private void getNewStarFromWeb() {
		activity.getNetWorkErrorOrSuccess();

		// Shared room_list data kept by the hall fragment; when it has a new_star list, no request
		// is made.
		AllJsonEntry global_data = activity.index_roomlist_web.fragment_live_hall.getmAllJsonEntry();

		if (global_data != null && global_data.getNew_star() != null) {
			mNewStarList.clear();
			// Works on a copy, so load-more appends stay out of the cache.
			mNewStarList = new ArrayList<RoomEntry>(global_data.getNew_star());
			mRoomAdapter.setRoomList(mNewStarList);
			mRoomAdapter.notifyDataSetChanged();

			clearAnimation();
			
			mHasLoadedOnce = true;
			
			 // Only a blank footer is set, so an isloading_complete text is kept.
			 if (TextUtils.isEmpty(mFooterView.getText())) {
			 mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
			 }

		} else {

			MyApplication.getInstance().DownLoadImage(1,
					activity.mInterfaceHost + String.format("/?c=mobile&a=room_list&v=%d", activity.versionCode),
					new MyApplication.CallBackLoadImage() {

						@Override
						public void loadImage(String jsonString) {
							// The reply may come after detach; then nothing is changed.
							if (getActivity() == null) {
								return;
							}
							// On null or "error" the loading image goes and mHasLoadedOnce stays
							// false, so the next lazyLoad fetches again.
							if (jsonString == null || jsonString.equals("error")) {
								clearAnimation();
								Toast.makeText(activity, R.string.refresh_error, Toast.LENGTH_SHORT).show();
							} else if (!jsonString.equals("error")) {
								Gson gson = new Gson();
								AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);

								mNewStarList.clear();
								// A reply without new_star shows an empty list.
								mNewStarList = allJsonEntry.getNew_star() == null ? new ArrayList<RoomEntry>()
										: new ArrayList<RoomEntry>(allJsonEntry.getNew_star());
								mRoomAdapter.setRoomList(mNewStarList);
								mRoomAdapter.notifyDataSetChanged();

								clearAnimation();

								mHasLoadedOnce = true;
								// 更新缓存数据

								activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);

								if (TextUtils.isEmpty(mFooterView.getText())) {
									mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
								}
							}

						}
					});
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullDownToRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	/**
	 * 下拉刷新直播间
	 */
	private void pullDownToRefresh() {
		// The full room_list query, so a pull-down always replaces the list with page one.
		getInformationFromWeb(String.format("/?c=mobile&a=room_list&v=%d", activity.versionCode), false);
	}

	/**
	 * 上拉加载更多主播
	 */
	private void pullUpToRefresh() {
		// The footer text is the end-of-data flag.
		if (TextUtils.equals(mFooterView.getText(), getActivity().getResources()
				.getString(R.string.isloading_complete))) {
			return;
		}
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;

		getInformationFromWeb(String.format(getActivity().getResources().getString(R.string.contants_url), PAGE_TYPE,
				++page), true);
	}

	// 获取数据
	private void getInformationFromWeb(String url, final boolean isRefresh) {
		// isRefresh true appends a newstar page parsed as RefreshEntry; false replaces the list
		// and updates the cache.
		activity.getNetWorkErrorOrSuccess();

		MyApplication.getInstance().DownLoadImage(1, activity.mInterfaceHost + url, new MyApplication.CallBackLoadImage() {
			@Override
			public void loadImage(String jsonString) {

				// 缓冲完毕就可以刷新数据啦！
				dropDown();

				// Released before the detach check, so every reply frees the indicator and the
				// load-more flag.
				if (isRefresh) {
					isLoadingMore = false;
				}

				if (getActivity() == null) {
					return;
				}

				if (jsonString == null) {
					// 加载失败显示的内容
					if (isRefresh) {
						// Undoes the page raise, so the same page is asked for again.
						page--;
					}

				} else if (jsonString.equals("empty")) {
					// No more rooms; pullUpToRefresh now returns early.
					mFooterView.setText(getActivity().getResources().getString(R.string.isloading_complete));
					mRoomAdapter.notifyDataSetChanged();

				} else { // 正常结果

					// Any other reply, "error" included, sets the footer back, so load-more works
					// again.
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
							mNewStarList.addAll(list);
						} else {// 下拉刷新数据
							AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);

							/************** 下拉刷新重新设置页面标志 **************/
							mNewStarList.clear();
							// Resets paging, so the next load-more asks for page 2.
							page = 1;
							mNewStarList = allJsonEntry.getNew_star() == null ? new ArrayList<RoomEntry>()
									: new ArrayList<RoomEntry>(allJsonEntry.getNew_star());

							activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);

						}

						clearAnimation();

						// Both branches hand the current list to the adapter.
						mRoomAdapter.setRoomList(mNewStarList);
						mRoomAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void clearAnimation() {
		// Only acts while the loading image shows.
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

	@Override
	public void onLastItemVisible() {
		pullUpToRefresh();
	}

	@Override
	protected void lazyLoad() {
		// Needs a built, unpaused view, a visible fragment and no earlier successful first load.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		mLoading.setVisibility(View.VISIBLE);

		getNewStarFromWeb();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While false, lazyLoad does nothing until the fragment resumes.
		isPrepared = false;// 初始化未完成
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPrepared comes back only when a view exists, since lazyLoad uses mLoading.
		if (getView() != null) {
			isPrepared = true;
		}
	}
}

/*
 * Lazily shows a pull-to-refresh list of rooms taken from the king_star part of the room list
 * reply. The first load reuses the AllJsonEntry cached by the live hall fragment when it has
 * king_star data. Otherwise it fetches the full list and stores the parsed reply back in that
 * cache. Pulling down always refetches the full list and resets paging. Scrolling to the last item
 * requests the next page and appends it. isPrepared, isVisible and mHasLoadedOnce gate lazyLoad,
 * and isLoadingMore allows one page request at a time.
 */
package com.valrorio.baitu.activity.index.roomlist;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
 * 翠餐房间列表
 * 
 */
public class FragmentCuicanRoomlist extends BaseLazyFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Assigned at the end of initView; every load path reads the host, version code and shared
	 * cache through it, so loading must not start before initView has run.
	 */
	private IndexActivity activity;
	// 主列表加载动画
	private ImageView mLoading;
	// 列表控件，刷新，动画，数据适配
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RoomListViewAdapter mRoomAdapter;
	/**
	 * Handed to the adapter at construction; full loads replace it with a new ArrayList, so each
	 * replacement is followed by setRoomList to point the adapter at the new list.
	 */
	private List<RoomEntry> mCuiCanList;

	/**
	 * Filled, together with the page number, into the contants_url format string to build the
	 * next-page request path.
	 */
	private final static String PAGE_TYPE = "";
	private TextView mFooterView;
	/**
	 * Last page asked for: pre-incremented before each next-page request, rolled back on a null or
	 * error reply, and reset to 1 by a full reload; at page 1, scrolling to the end requests page
	 * 2, an error reply returns page to 1, and the next try asks for page 2 again.
	 */
	private int page = 1;
	private boolean isLoadingMore = false;// 上拉加载请求进行中
	private boolean isPrepared = false;
	/**
	 * Set after the first successful fill so lazyLoad does not fetch again; onCreateView clears it
	 * so a new view loads afresh.
	 */
	private boolean mHasLoadedOnce = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cuican_room, null);
		initView(view);
		page = 1;
		isPrepared = true;
		mHasLoadedOnce = false;
		lazyLoad();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The footer is added before setAdapter, which ListView requires on older Android versions.
	 */
	private void initView(View view) {
		if (view != null) {

			mFooterView = (TextView) getActivity().getLayoutInflater().inflate(
					R.layout.loading_footer, null);
			mCuiCanList = new ArrayList<RoomEntry>();
			mLoading = (ImageView) view.findViewById(R.id.loading);
			// One-shot pre-draw listener: starts the frame animation when the image is about to
			// draw, then removes itself; returning true lets that draw go ahead.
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
					.findViewById(R.id.pull);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setSelector(new ColorDrawable(0));
			mListView.setDivider(null);
			mListView.setCacheColorHint(0);
			mRoomAdapter = new RoomListViewAdapter(
					(IndexActivity) getActivity(), mCuiCanList);
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mRoomAdapter);
			activity = (IndexActivity) getActivity();
		}
	}

	/**
	 * 获取翠餐房间列表（优先使用缓存数据）
	 */
	private void getCuiCanFromWeb() {
		// 判断网络是否可用

		activity.getNetWorkErrorOrSuccess();
		// Cache first: uses king_star from the live hall fragment's stored AllJsonEntry when
		// present; a missing entry or a null king_star falls through to a network request for the
		// full room list.
		AllJsonEntry global_data = activity.index_roomlist_web.fragment_live_hall
				.getmAllJsonEntry();
		if (global_data != null && global_data.getKing_star() != null) {
			mCuiCanList.clear();
			// 初始化
			mCuiCanList = new ArrayList<RoomEntry>(global_data.getKing_star());
			mRoomAdapter.setRoomList(mCuiCanList);
			// 刷新适配器
			mRoomAdapter.notifyDataSetChanged();
			// 界面切换
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			clearAnimation();
			mHasLoadedOnce = true;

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
									// The reply can arrive after the fragment has left its
									// activity; then nothing is touched.
									if (getActivity() == null) {
										return;
									}
									// On null or "error" this hides the loading image and
									// returns without filling the list.
									if(jsonString == null || jsonString.equals("error")){
										clearAnimation();
										Toast.makeText(activity,
												R.string.refresh_error,
												Toast.LENGTH_SHORT).show();
										return ;
									}
									// A null king_star becomes an empty list; the parsed entry is
									// then stored as the shared cache, which lets a later lazy
									// load or the diamond fragment skip the request.
									Gson gson = new Gson();
									AllJsonEntry allJsonEntry = gson.fromJson(
											jsonString, AllJsonEntry.class);
									// 清空列表重新赋上新的值
									mCuiCanList.clear();
									// 初始化

									mCuiCanList = allJsonEntry.getKing_star() == null ? new ArrayList<RoomEntry>()
											: new ArrayList<RoomEntry>(allJsonEntry
											.getKing_star());
									mRoomAdapter.setRoomList(mCuiCanList);
									// 刷新适配器
									mRoomAdapter.notifyDataSetChanged();
									// 界面切换
									mPullToRefreshListView
											.setVisibility(View.VISIBLE);
									clearAnimation();
									// 设置已加载一次
									mHasLoadedOnce = true;
									// 放入缓存
									activity.index_roomlist_web.fragment_live_hall
											.UpdateCacheData(allJsonEntry);
								}
							});
		}

	}

	@Override
	public void onLastItemVisible() {
		// Scrolling to the last item is the only trigger for the next page, as onPullUpToRefresh
		// does nothing.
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
	private void getInformationFromWeb(String constants, final boolean isRefresh) {

		// isRefresh true means a next-page request whose rooms are appended; false means a full
		// reload that replaces the list. The reply is handled as null, "error", "empty" or JSON.
		activity.getNetWorkErrorOrSuccess();
		MyApplication.getInstance().DownLoadImage(1,
				activity.mInterfaceHost + constants, new MyApplication.CallBackLoadImage() {

					@Override
					public void loadImage(String jsonString) {
						// 下拉刷新完成

						dropDown();
						// dropDown runs first so the pull indicator stops on every outcome, and
						// isLoadingMore is cleared before the detached check so a late reply still
						// unblocks paging.
						if (isRefresh) {
							isLoadingMore = false;
						}
						if (getActivity() == null) {
							return;
						}
						// 如果为空，没有数据回传
						if (jsonString == null) {
							// A null reply to a full reload leaves the list and page as they were.
							if (isRefresh) {
								page--;
							}
						} else {
							// 如果返回值为empty，则隐藏底部加载提示
							if (jsonString.equals("empty")) {
								// An "empty" reply hides the footer and keeps the incremented
								// page.
								mFooterView.setVisibility(View.GONE);

								mRoomAdapter.notifyDataSetChanged();
							} else {
								// Only next-page replies reset the footer text to
								// isloading_prepare.
								if (!mFooterView
										.getText()
										.equals(getActivity().getResources()
												.getString(
														R.string.isloading_prepare))) {
									if (isRefresh) {
										mFooterView
												.setText(getActivity()
														.getResources()
														.getString(
																R.string.isloading_prepare));
									}
								}
								// 如果jsonString是error
								// 代表超时或者联网失败，则显示联网失败提示，并让page-1，即恢复刷新前的状态
								if (jsonString.equals("error")) {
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
										RefreshEntry refreshEntry = gson.fromJson(jsonString, RefreshEntry.class);
										List<RoomEntry> roomList = refreshEntry.getKey();
									
										// 添加数据
										mCuiCanList.addAll(roomList);
									}
									// 更新数据请求
									else {
										AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);
										// 清空列表重新赋上新的值
										mCuiCanList.clear();
										// A full reload restarts paging at 1 and refreshes the
										// shared cache with the new data.
										page = 1;
										mCuiCanList = allJsonEntry.getKing_star() == null ? new ArrayList<RoomEntry>()
												: new ArrayList<RoomEntry>(
												allJsonEntry.getKing_star());
										activity.index_roomlist_web.fragment_live_hall
												.UpdateCacheData(allJsonEntry);
									}
									clearAnimation();

									mRoomAdapter.setRoomList(mCuiCanList);
									// 刷新适配器
									mRoomAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	/**
	 * The visibility check makes repeated calls do nothing once the loading image is gone.
	 */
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
		// Same request as the first network load but without the cache check, so a pull-down
		// always fetches fresh data.
		String constants = String.format("/?c=mobile&a=room_list&v=%d",
				activity.versionCode);
		getInformationFromWeb(constants, false);
	}

	/**
	 * 上拉刷新
	 */
	private void pullUpToRefresh() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		String constants = String.format(getActivity().getResources()
				.getString(R.string.contants_url), PAGE_TYPE, (++page));
		getInformationFromWeb(constants, true);
	}

	/**
	 * Loads at most once per view, and only while prepared (view built, not paused), visible, and
	 * with no earlier success; the loading image is shown before the fetch.
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		
		mLoading.setVisibility(View.VISIBLE);
		
		getCuiCanFromWeb();

		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Blocks lazyLoad until the fragment resumes.
		isPrepared = false;
	}

	/**
	 * isPrepared is restored only when a view exists, so lazyLoad never reaches views that
	 * initView has not created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {
			isPrepared = true;
		}
	}
}

/*
 * Shows the super-star room list inside the live hall pager. It loads the first page once the
 * fragment is both created and visible, then pages further as the user scrolls. The first load
 * reuses the live hall's cached room_list response and downloads only when that cache is missing
 * or expired. A pull-down downloads page one again and refreshes that shared cache, while reaching
 * the last row downloads the next page and appends it. The page counter, mIsLoadingMore and the
 * footer text together decide whether another page may be requested.
 */
package com.valrorio.baitu.activity.index.roomlist;

import android.graphics.Color;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class FragmentSuperStarRoomlist extends BaseLazyFragment implements
		OnRefreshListener2<ListView>,OnLastItemVisibleListener {
	
	private RoomListViewAdapter mRoomAdapter;// 适配器
	private ListView mListView;
	/**
	 * Number of the last page requested: pull-up increments it before the request, a failed append
	 * rolls it back, and a pull-down resets it to 1.
	 */
	private int page = 1;
	/**
	 * Set when the last row becomes visible and cleared only in the callback of an append request,
	 * so at most one extra page is in flight.
	 */
	private boolean mIsLoadingMore=false;
	/**
	 * Backing list of the adapter; each first-page load replaces it with a fresh ArrayList copy,
	 * so later appends never change the list held by the cached response.
	 */
	private List<RoomEntry> mSuperList;
	/**
	 * Its text doubles as paging state: while it reads isloading_complete, pullUpToRefresh sends
	 * no request.
	 */
	private TextView mFooterView;
	private ImageView mLoading;
	private PullToRefreshListView mPullToRefreshListView;
	private IndexActivity activity;
	
	private static final String PAGE_TYPE="superstar";
	
	/**
	 * True only between view creation or resume and the next pause; lazyLoad does nothing while it
	 * is false.
	 */
	private boolean isPrepared=false;
	/**
	 * Set after the list is first filled, so lazyLoad fetches at most once per created view.
	 */
	private boolean mHasLoadedOnce=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_superstar_room, null);
		initView(view);
		// A recreated view starts again from page one and has to load once more.
		page=1;
	    isPrepared=true;
	    mHasLoadedOnce=false;
	    // Fetches right away only if the base class already reports the fragment as visible.
	    lazyLoad();		
		
		return view;
	}	
	
	
	private void initView(View view) {
		if(view!=null){
			mFooterView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.loading_footer, null);
			mSuperList = new ArrayList<RoomEntry>();
			mLoading = (ImageView)view.findViewById(R.id.loading);
			// The frame animation is started on the first pre-draw, when the view is attached. The
			// listener then removes itself, so this happens once.
			mLoading.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
						 AnimationDrawable animation=(AnimationDrawable)mLoading.getDrawable();
						 animation.start();
							mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
							return true;
						}
					});
			mPullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_ssr);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mListView = mPullToRefreshListView.getRefreshableView();
	        // A transparent selector and cache colour hint, plus no divider, keep rows free of the
	        // default highlight and lines.
	        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        mListView.setDivider(null);
	        mListView.setCacheColorHint(Color.TRANSPARENT);
			mRoomAdapter = new RoomListViewAdapter(
					(IndexActivity) getActivity(), mSuperList);
			// Added before setAdapter, which ListView requires on older platform versions.
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mRoomAdapter);	
			activity=(IndexActivity)getActivity();
		}		
	}

	
	/*
	 * 从web获取管理员列表
	 */
	private void getSuperListFromWeb(){
		AllJsonEntry global_data=null;
		activity.getNetWorkErrorOrSuccess();
        // LiveHall returns null here when it holds no entry or its entry is older than five
        // minutes, which leads to the download branch.
        global_data=activity.index_roomlist_web.fragment_live_hall.getmAllJsonEntry();
	    if(global_data!=null && global_data.getSuper_star()!=null ){
	    	mSuperList.clear();
	    	// Copies the cached list rather than sharing it, because appends on load-more go into
	    	// mSuperList.
	    	mSuperList=new ArrayList<RoomEntry>(global_data.getSuper_star());
	    	mRoomAdapter.setRoomList(mSuperList);
			mRoomAdapter.notifyDataSetChanged();
			clearAnimation();
			mHasLoadedOnce=true;
			// On the first fill the footer has no text yet, so it gets the "prepare" text and
			// shows up as the bottom row.
			if(TextUtils.isEmpty(mFooterView.getText())){
				mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
			}
	    }else{
	    	// On a cache miss, downloads page one of room_list for this app version; the callback
	    	// gets the body, null or "error".
	    	MyApplication.getInstance().DownLoadImage(1,
	    			activity.mInterfaceHost+String.format("/?c=mobile&a=room_list&v=%d",activity.versionCode), 
					new   MyApplication.CallBackLoadImage(){		
						@Override
						public void loadImage(String jsonString) {
							// The fragment may have been detached while the request ran; touching
							// resources then would fail.
							if(getActivity()==null) return;
							if (jsonString==null || jsonString.equals("error")) {
								clearAnimation();
								Toast.makeText(activity, R.string.refresh_error, Toast.LENGTH_SHORT).show();
							} else {
								 Gson gson=new Gson();								
								 AllJsonEntry allJsonEntry =  gson.fromJson(
										  jsonString, AllJsonEntry.class);
								// 存放普通内容
								 mSuperList.clear();
								 // A response without super_star yields an empty list rather than
								 // null, so the adapter always gets a list.
								 mSuperList = allJsonEntry.getSuper_star()==null ? new ArrayList<RoomEntry>() : new ArrayList<RoomEntry>(allJsonEntry.getSuper_star());
								 mRoomAdapter.setRoomList(mSuperList);
								 mRoomAdapter.notifyDataSetChanged();
								 clearAnimation();
								 mHasLoadedOnce=true;
								// Stores the fresh response in LiveHall so other tabs can read it
								// from the cache for the next five minutes.
								activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);
								// 再次加载，底部会出现一个空白的item "...正在加载"
								 if(TextUtils.isEmpty(mFooterView.getText())){
									 mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
								 }
							}
						} 					
			});
	    }
	}
	
	
	@Override
	public void onLastItemVisible() {
		// Ignores repeated last-row events until the pending append request answers.
		if(mIsLoadingMore) return;
		mIsLoadingMore=true;
		pullUpToRefresh();
	}

	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullDownToRefresh();
	}

	/**
	 * Left empty: paging is driven by onLastItemVisible instead.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
	

	
	/*
	 * 从web获取内容
	 */
	private void getInformationFromWeb(String constants, final boolean isRefresh ) {
		// isRefresh true appends the next page parsed as RefreshEntry; false replaces page one
		// from an AllJsonEntry and refreshes LiveHall's cache.
		activity.getNetWorkErrorOrSuccess();		
			MyApplication.getInstance().DownLoadImage(1,
					activity.mInterfaceHost+constants,
					new MyApplication.CallBackLoadImage() {
						@Override
						public void loadImage(String jsonString) {
							// Stops the pull indicator first, whatever the reply and even if the
							// fragment is gone.
							dropDown();
							// Cleared before the detach check so paging is not left blocked.
							if(isRefresh) mIsLoadingMore=false;
							if(getActivity()==null) return;
							if(jsonString==null){	
								// Undoes the increment from pullUpToRefresh. For example, page 2
								// becomes 3 for the request, and a failure puts it back to 2, so
								// the next scroll asks for page 3 again.
								if(isRefresh)
									     page--;
							}else if(jsonString.equals("empty")){						
								// "empty" means no further pages; the complete text makes
								// pullUpToRefresh stop sending requests.
								mFooterView.setText(getActivity().getResources().getString(R.string.isloading_complete));
								mRoomAdapter.notifyDataSetChanged();
							}else{					
								// Any other reply, including "error", puts the footer back to
								// "prepare", which allows paging again after a complete state.
								if(!mFooterView.getText().equals(getActivity().getResources().getString(R.string.isloading_prepare))){
									mFooterView.setText(getActivity().getResources().getString(R.string.isloading_prepare));
								}						
								if (jsonString.equals("error")) {
									Toast.makeText(getActivity(),getResources().getString(R.string.refresh_error),
											Toast.LENGTH_SHORT)
											.show();								
									// 当服务器出现问题时，不能让page+1
									if (isRefresh){
										page--;
									}
								} else {
									if (jsonString!=null) {
										Gson gson=new Gson();
										// 先更新中间列表
										if (isRefresh) {
											// 如果是刷新其他页面数据，不用刷新轮播的广告图
											RefreshEntry refreshEntry = gson.fromJson(jsonString, RefreshEntry.class);
											List<RoomEntry> list = refreshEntry.getKey();
											// Appends after the rows already shown, so pages
											// accumulate in request order.
											mSuperList.addAll(list);
										} else {
											// 刷新第一页数据，广告图也会更新
											AllJsonEntry allJsonEntry = gson.fromJson(jsonString, AllJsonEntry.class);
											mSuperList.clear();
											 //同步更新第一页的房间列表和上方的轮播广告
											page=1;
											mSuperList = allJsonEntry.getSuper_star()==null ? new ArrayList<RoomEntry>() : new ArrayList<RoomEntry>(allJsonEntry.getSuper_star());										
											activity.index_roomlist_web.fragment_live_hall.UpdateCacheData(allJsonEntry);									
										}
										// Hides the initial spinner in case this reply arrives
										// before the first load finished.
										clearAnimation();
										mRoomAdapter.setRoomList(mSuperList);
										mRoomAdapter.notifyDataSetChanged();					
									}
								}
						}	}
		  });
	}

	
	private void clearAnimation(){
		// Acting only on a visible spinner makes repeated calls harmless.
		if(mLoading.getVisibility()==View.VISIBLE){
			mLoading.clearAnimation();
			mLoading.setVisibility(View.GONE);
		}	
	}
	

	/**
	 * 抽取一方法，停止上滑的动画。
	 */
	private void dropDown() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	private void pullDownToRefresh() {
		// Page one always uses the same room_list URL as the first load, with isRefresh false.
		getInformationFromWeb(String.format("/?c=mobile&a=room_list&v=%d",activity.versionCode),false); 
	}

	/**
	 * 上滑刷新
	 */
	private void pullUpToRefresh() {
		// Does nothing once the footer says loading is complete, so no request is sent.
		if(TextUtils.equals(mFooterView.getText(),getActivity().getResources().getString(R.string.isloading_complete))) return;
		// The page is incremented before the URL is built. contants_url takes the page type and
		// this new number, so after page 1 it asks for page 2.
		getInformationFromWeb(String.format(getActivity().getResources().getString(R.string.contants_url),PAGE_TYPE,++page),true);
	}


	@Override
	protected void lazyLoad() {
		// Needs a created view, a resumed fragment and visibility, and runs only until the first
		// successful fill.
		if(isPrepared && isVisible && !mHasLoadedOnce){
			mLoading.setVisibility(View.VISIBLE);
			getSuperListFromWeb();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// With isPrepared cleared, lazyLoad does not fetch again until the fragment resumes.
		isPrepared=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getView is non-null only after onCreateView, so a resume before the view exists keeps
		// lazy loading off.
		if(getView()!=null) isPrepared=true;
	}

	
	
}

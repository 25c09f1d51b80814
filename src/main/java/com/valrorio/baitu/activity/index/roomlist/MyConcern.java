/*
 * Shows the rooms the user follows, fetched from the fav_list endpoint for the current uid and
 * openid. onCreateView builds the URL and starts the first fetch when the network is available.
 * getConcernData either shows the no-follow panel for an "empty" reply, or parses the reply with
 * doGson and installs a new adapter and the pull-to-refresh listeners. A pull-down fetches the
 * same URL again and refills the adapter.
 */
package com.valrorio.baitu.activity.index.roomlist;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.index.adapter.RoomListViewAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.common.MyApplication.CallBackLoadImage;
import com.valrorio.baitu.customview.CustomProgressDialog;
import com.valrorio.baitu.entrys.RefreshEntry;
import com.valrorio.baitu.entrys.RoomEntry;
import com.valrorio.baitu.utils.NetworkUtils;

import java.util.List;

public class MyConcern extends Fragment implements OnRefreshListener2<ListView>,OnLastItemVisibleListener{
	
	/**
	 * Holds the parsed rooms; doGson replaces it on every parse.
	 */
	private List<RoomEntry> mList;
	private RoomListViewAdapter mRoomAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private ImageView mLoading;
	private String url_guanzhu;
	private View view;
	/**
	 * Looked up only on the first "empty" reply, so it stays null until then.
	 */
	private LinearLayout ll_no_guanzhu;
	private IndexActivity activity = null;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Decides whether ShowMyconcernPage fetches again; only setIsRefreshing changes it.
	 */
	private boolean isRefreshing = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_roomlist_myconcern, null);
		init(view);
		// 处理本界面代码
		if (NetworkUtils.isNetWorkAvailable(getActivity())) {
			getConcernData();
		} 
		return view;
	}

	public void init(View view){
		activity = (IndexActivity)getActivity();		
		// The %d placeholder is left in while uid and openid are appended, then String.format
		// below fills it with versionCode.
		url_guanzhu = ((BaseActivity) getActivity()).mInterfaceHost +"/?c=mobile&a=fav_list&v=%d&uid="
				+ activity.getUID(activity)
				+ "&openid=" + activity.getOpenID(activity);
		url_guanzhu = String.format(url_guanzhu,activity.versionCode);
		
		mLoading = (ImageView)view.findViewById(R.id.loading);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.gridview_wodeguanzhu);
		
		// The spinner shows from creation until the first reply hides it.
		mLoading.setVisibility(View.VISIBLE);
		mLoading.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
						AnimationDrawable animation=(AnimationDrawable)mLoading.getDrawable();
						animation.start();
						return true;
					}
				});
	}
	
	
	private void getConcernData() {			 
		MyApplication.getInstance().DownLoadImage(1,
				url_guanzhu, new CallBackLoadImage() {						
					@Override
					public void loadImage(String jsonString) {
						// "empty" means the user follows no rooms: the list is hidden and the
						// no-follow panel is shown.
						if(jsonString.equals("empty")){
							mLoading.setVisibility(View.GONE);
							ll_no_guanzhu = (LinearLayout) view.findViewById(R.id.ll_no_guanzhu);
							mPullToRefreshListView.setVisibility(View.INVISIBLE);
							ll_no_guanzhu.setVisibility(View.VISIBLE);
						}else{
							// Each successful fetch builds a new adapter; setRoomList then gives
							// it the parsed rooms.
							mRoomAdapter = new RoomListViewAdapter(
									(IndexActivity) getActivity(), mList);
							//解析josn数据
							mRoomAdapter.setRoomList(doGson(jsonString));
							mLoading.setVisibility(View.GONE);
							// The list is INVISIBLE only after an "empty" reply, which also looked
							// up ll_no_guanzhu, so the panel is not null here.
							if(mPullToRefreshListView.getVisibility()==View.INVISIBLE){
								mPullToRefreshListView.setVisibility(View.VISIBLE);
								ll_no_guanzhu.setVisibility(View.GONE);
							}
							mPullToRefreshListView.setAdapter(mRoomAdapter);
							// Listeners are attached only here, so pull-to-refresh does nothing
							// until a non-empty reply has arrived.
							mPullToRefreshListView.setOnRefreshListener(MyConcern.this);
							mPullToRefreshListView.setOnLastItemVisibleListener(MyConcern.this);
							mListView = mPullToRefreshListView.getRefreshableView();
							mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					        mListView.setDivider(null);
						}
					}
				});
	}
		
		
	@Override
	public void onLastItemVisible() {	
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullDownToRefresh();
	}
	private void pullDownToRefresh() {
		MyApplication.getInstance().DownLoadImage(1,
				url_guanzhu, new CallBackLoadImage() {
					@Override
					public void loadImage(String jsonString) {		
						// Ends the pull animation before handling the reply.
						dropDown();
						if(jsonString.equals("empty")){
							mPullToRefreshListView.setVisibility(View.INVISIBLE);
							// A pull-down can be the first "empty" reply, in which case the panel
							// has not been looked up yet.
							if(ll_no_guanzhu==null){
								ll_no_guanzhu = (LinearLayout) view.findViewById(R.id.ll_no_guanzhu);
							}
							ll_no_guanzhu.setVisibility(View.VISIBLE);
						}else{
							mList.clear();							
							mList.addAll(doGson(jsonString));							
							mRoomAdapter.setRoomList(mList);
							mRoomAdapter.notifyDataSetChanged();
							
						}
						
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
	private void dropDown() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	// 处理json函数
	public List<RoomEntry> doGson(String jsonString) {

		// Parses the reply as a RefreshEntry and takes its key list.
		Gson gson = new Gson();
		RefreshEntry entry = gson.fromJson(jsonString,
				RefreshEntry.class);
		// Besides returning the list, stores it in mList, so the field changes as a side effect of
		// every call.
		mList = entry.getKey();

		return mList;
	}

	
	public void setIsRefreshing(boolean isRefreshing){
		this.isRefreshing = isRefreshing;		
	}
	
	public void ShowMyconcernPage() {	
		if (activity==null) {		
			activity = (IndexActivity) getActivity();
		}
		
		
		// Fetches again only after setIsRefreshing(true). The flag is not reset here, so later
		// calls keep fetching until it is set to false.
		if(isRefreshing){
			getConcernData();
		}

		
	}
	

}

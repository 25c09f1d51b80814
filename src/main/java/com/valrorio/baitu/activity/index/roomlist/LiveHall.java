/*
 * Hosts the live hall: five room-list tabs in a ViewPager, kept in step with a row of radio
 * buttons. It also keeps a five-minute cache of the parsed room_list response, which the tab
 * fragments read through getmAllJsonEntry and fill through UpdateCacheData. When a stored response
 * has no king_star rooms, hideKingStar removes the second tab and its button and sets
 * mCuicanLableBtn to null. onPageSelected and onClick then check that null field to shift between
 * pager positions and tab constants.
 */
package com.valrorio.baitu.activity.index.roomlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.entrys.AllJsonEntry;
import com.valrorio.baitu.entrys.RandRoomsEntry;

import java.util.ArrayList;
import java.util.List;

public class LiveHall extends android.support.v4.app.Fragment implements
		OnClickListener, OnPageChangeListener {

	/**
	 * These constants are tab indexes in the fragment order of initViewPager; they equal pager
	 * positions only while all five tabs exist.
	 */
	private static final int LIVE_LABLE_PAGE = 0;
	private static final int CUICAN_LABLE_PAGE = 1;
	private static final int SUPER_LABLE_PAGE = 2;
	private static final int DIAMOND_LABLE_PAGE = 3;
	private static final int NEWSTAR_LABLE_PAGE = 4;
	public static final String PAGE_EMPTY = "empty";
	
	private List<Fragment> fragmentArrayList;
	private RadioButton mLiveLableBtn;// 直播
	private RadioButton mCuicanLableBtn;// 萃璨明星
	private RadioButton mNewStarLableBtn;// 新星好评
	private RadioButton mSuperLableBtn;// 管理员
	private RadioButton mDiamondLableBtn;// 钻石明星	
	private ViewPager viewPager=null;
	
	/**
	 * Shared response cache: valid for EXPIRE_TIME (300000 ms) after the last UpdateCacheData.
	 */
	private AllJsonEntry mAllJsonEntry=null;
	private long cache_data_time =0;
	private final int EXPIRE_TIME = 5*60*1000;	//5分钟过期
	

	public LiveHall() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_roomlist_live, null);
		initView(view);
		initViewListener();
		initViewPager(view);
		return view;
	}
	
	/*
	 * 初始化View
	 */
	private void initView(View view) {
		if(view!=null){	
			mLiveLableBtn = (RadioButton) view.findViewById(R.id.live_label);
			mCuicanLableBtn = (RadioButton) view
					.findViewById(R.id.cuichan_label);
			mSuperLableBtn = (RadioButton) view
					.findViewById(R.id.super_label);
			mDiamondLableBtn = (RadioButton) view
					.findViewById(R.id.diamond_label);
			mNewStarLableBtn = (RadioButton) view
					.findViewById(R.id.newstar_label);

		}		
	}
	
	/*
	 * RadioButton监听
	 */
	private void initViewListener(){
		mLiveLableBtn.setOnClickListener(this);
		mCuicanLableBtn.setOnClickListener(this);
		mSuperLableBtn.setOnClickListener(this);
		mDiamondLableBtn.setOnClickListener(this);
		mNewStarLableBtn.setOnClickListener(this);	
	}
	
	/*
	 * 初始化viewpager
	 */
	private void initViewPager(View view){
		if(view!=null){
			viewPager = ((ViewPager)view.findViewById(R.id.viewPager_hall));
			fragmentArrayList = new ArrayList<Fragment>();
			fragmentArrayList.add(new FragmentLiveRoomlist());
			fragmentArrayList.add(new FragmentCuicanRoomlist());
			fragmentArrayList.add(new FragmentSuperStarRoomlist());
			fragmentArrayList.add(new FragmentDiamondRoomlist());
			fragmentArrayList.add(new FragmentNewStarRoomlist());
			viewPager.setAdapter(new FragmentPageAdapter(getActivity().getSupportFragmentManager(), fragmentArrayList));
			viewPager.setOnPageChangeListener(this);
			viewPager.setCurrentItem(0);
			// ViewPager treats a limit below 1 as 1, so the neighbouring pages are still created.
			viewPager.setOffscreenPageLimit(0);
		}		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		int index = 0;
		// A null button means the second tab was removed, so positions after the first map one tab
		// further on. For example, position 1 becomes index 2 (super) and position 3 becomes index
		// 4 (new star).
		if(mCuicanLableBtn==null){
			if(position>0){
				index = position+1;
			}else{
				index = position;
			}
		}else{
			index = position;
		}
		
		if (index == LIVE_LABLE_PAGE) {
			mLiveLableBtn.setChecked(true);
		} else if (index == CUICAN_LABLE_PAGE) {
			mCuicanLableBtn.setChecked(true);
		} else if (index == NEWSTAR_LABLE_PAGE) {
			mNewStarLableBtn.setChecked(true);
		} else if (index == SUPER_LABLE_PAGE) {
			mSuperLableBtn.setChecked(true);
		} else if (index == DIAMOND_LABLE_PAGE) {
			mDiamondLableBtn.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {		
	}
	
	
	@Override
	public void onClick(View v) {					
		int index = CUICAN_LABLE_PAGE;	//萃燦的viewpage的下标
		// Because the adapter reports every page as POSITION_NONE, this makes the pager rebuild
		// its pages from the current list before switching.
		viewPager.getAdapter().notifyDataSetChanged();
		switch (v.getId()) {
		case R.id.live_label:
			viewPager.setCurrentItem(LIVE_LABLE_PAGE);			
			break;
		case R.id.cuichan_label:
			viewPager.setCurrentItem(index);			
			break;
		case R.id.super_label:
			// Without the second tab, super sits at position 1; with it, at position 2. Diamond
			// and new star follow the same one-step shift.
			index = mCuicanLableBtn==null?index:index+1;
			viewPager.setCurrentItem(index);			
			break;
		case R.id.diamond_label:
			index = mCuicanLableBtn==null?index+1:index+1+1;
			viewPager.setCurrentItem(index);			
			break;
		case R.id.newstar_label:			
			index = mCuicanLableBtn==null?index+2:index+1+1+1;
			viewPager.setCurrentItem(index);			
			break;
		default:
			break;
		}		
	}

	private class FragmentPageAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragmentList;
		
		public FragmentPageAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		@Override
		public Fragment getItem(int position) {
			// An empty or null list gives no page and a count of 0.
			if(fragmentList!=null && fragmentList.size() != 0){
				return fragmentList.get(position);
			}else{
				return null;
			}
		}
		@Override
		public int getCount() {
			if(fragmentList!=null && fragmentList.size() != 0){
				return fragmentList.size();
			}else{
				return 0;
			}	
		}
		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so notifyDataSetChanged drops and re-requests all
			// pages; this is what lets removing index 1 take effect.
			return POSITION_NONE;
		}
	}
	
	
	public AllJsonEntry getmAllJsonEntry(){
		long cZ_time = System.currentTimeMillis();
		// An entry stored at time t is returned up to t+300000 ms and null after that; before the
		// first store, cache_data_time is 0, so the result is null.
		if (cZ_time - cache_data_time > EXPIRE_TIME) {			
			return null;
		}
		return mAllJsonEntry;
	}
	
	public void UpdateCacheData(AllJsonEntry mAllJsonEntry){
		cache_data_time = System.currentTimeMillis();
		this.mAllJsonEntry = mAllJsonEntry;
		
		// Needs the fragment attached to an IndexActivity and an entry whose rand_rooms list is
		// not null, because isEmpty is called on it directly.
		IndexActivity activity=(IndexActivity) getActivity(); 
		mAllJsonEntry.getRand_star();			
		List<RandRoomsEntry> mRandRoomList = mAllJsonEntry
				.getRand_rooms();	
		//1 处理随机房间数据
		if(!mRandRoomList.isEmpty()){			
			activity.setRandRoomImgData(mRandRoomList);	
		}
		
		// 2 没有萃璨明星时隐藏该标签页
		if(mAllJsonEntry.getKing_star()==null || mAllJsonEntry.getKing_star().isEmpty()){
			// Goes through the activity's reference to the live hall, which may be null while the
			// activity is still setting up.
			if(activity.index_roomlist_web!=null &&
					activity.index_roomlist_web.fragment_live_hall!=null){
				activity.index_roomlist_web.fragment_live_hall.hideKingStar();
			}			
		}
		
		
	}

	
	/**
	 * 隐藏悠燦明星列表页
	 */
	public void hideKingStar(){
		// The button is set to null below, so later calls return here and the tab is removed only
		// once.
		if(mCuicanLableBtn==null)
			return;
		mCuicanLableBtn.setVisibility(View.GONE);	
		RadioGroup radioGroup = (RadioGroup)mCuicanLableBtn.getParent();
		radioGroup.removeView(mCuicanLableBtn);
		mCuicanLableBtn = null;
		
		// Only a full five-tab list still holds the second tab at index 1.
		if(fragmentArrayList.size()==5){
			Fragment fragment = fragmentArrayList.remove(1);
			fragment.onDestroy();
			
			viewPager.getAdapter().notifyDataSetChanged();
			// Marks the fragment now at the current position as visible, since it shifted into
			// place without a page change.
			fragmentArrayList.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
		}
		

	}
	
	
	public void refreshLiveHallRoomlistAndAdvs(){
		
		if(fragmentArrayList!=null && fragmentArrayList.size()>0){
			
			// Zero makes getmAllJsonEntry report the cache as expired until the next
			// UpdateCacheData.
			cache_data_time = 0;
			// Index 0 always holds the live tab, because only index 1 is ever removed.
			FragmentLiveRoomlist fragmentLiveRoomlist = (FragmentLiveRoomlist)fragmentArrayList.get(0);
			
			if(fragmentLiveRoomlist!=null && fragmentLiveRoomlist.isAdded()){
				fragmentLiveRoomlist.getInformationFromWeb();				
			}
			
		}
		
		
	}
	

}

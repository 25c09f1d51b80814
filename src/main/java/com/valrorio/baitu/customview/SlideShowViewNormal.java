/*
 * A ViewPager that pages through a fixed set of views and keeps a row of indicator dots in step
 * with the current page. start copies the view list, installs the adapter, inflates one dot per
 * page, selects the starting dot and then moves to the starting page. On each page selection the
 * listener deselects the old dot, selects the new one and passes the position to the optional
 * callback. The adapter adds and removes the list's own View objects, so each page is one entry of
 * adViews.
 */
package com.valrorio.baitu.customview;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SlideShowViewNormal extends ViewPager {

	/**
	 * Copy of the list passed to start; page i is the View at index i.
	 */
	private ArrayList<View> adViews = null;
	private LinearLayout ovalLayout = null;  //指示器布局  
	private int ovalLayoutItemId;
	int oldIndex = 0;
	int curIndex = 0;
	Activity mActivity;
	
	public interface IPageSeletedCallback {

		public void onSelected(int index);
	}

	IPageSeletedCallback mCallback = null;
	
	public void SetPageSelectedCallback(IPageSeletedCallback call_back) {

		mCallback = call_back;
	}


	public SlideShowViewNormal(Context context) {
		super(context);
	}

	public SlideShowViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Call this before paging. mActivity and adViews are set first because setOvalLayout reads
	 * both. When ovalLayout is given, curIndex must be a valid index into imgList.
	 */
	public void start(Activity mainActivity, ArrayList<View> imgList, LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int curIndex) {
		
		mActivity = mainActivity;
		adViews = new ArrayList<View>(imgList);
		
		setAdapter(new MyPagerAdapter());// 设置适配器
		this.ovalLayout = ovalLayout;
		this.ovalLayoutItemId = ovalLayoutItemId;
		setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, curIndex);
		setCurrentItem(curIndex);
	}

	private void setOvalLayout(LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int curIndex) {
		// With a null ovalLayout no page-change listener is installed, so the callback and
		// curIndex are never updated.
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			int dot_count = adViews.size();
			for (int i = 0; i < dot_count; i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}
			// Dots are added in page order, so child i of ovalLayout is the dot for page i.
			ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setSelected(true);
			oldIndex = curIndex;
			
			setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		private boolean misScrolled = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			// misScrolled is false only while the user is dragging.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				misScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				misScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				misScrolled = true;
				break;
			}
		}

		
		@Override
		public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// getCount equals adViews.size(), so position is already in range and the modulo
			// leaves it unchanged: with 4 pages, position 3 gives 3.
			curIndex = position % adViews.size();
			ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setSelected(false);
			ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setSelected(true);
			oldIndex = curIndex;
			
			if(mCallback != null) {
				// Receives the raw pager position, not curIndex.
				mCallback.onSelected(position);
			}
		}
	}
	
	/** 
     * 填充适配器 
     *  
     */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {   
			  
            if (adViews != null && position < adViews.size() && adViews.get(position) != null) {  
              
                ((ViewPager) container).removeView(adViews.get(position));   
            }   
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			  
            // Returns the page View itself as its key, which isViewFromObject compares by
            // identity. An out-of-range or null entry adds nothing and returns null.
            if (adViews != null && position < adViews.size() && adViews.get(position) != null) {   
              ((ViewPager)container).addView(adViews.get(position));   
              return adViews.get(position);   
            }   
            return null;   
		}

        @Override  
        public void unregisterDataSetObserver(DataSetObserver observer) {  
            
            if (observer != null) {  
                super.unregisterDataSetObserver(observer);  
            }   
        }   
        
        @Override
        public int getCount() {
            return adViews != null ? adViews.size() : 0;   
        }   
        
        @Override  
        public boolean isViewFromObject(View view, Object obj) {   
            return view == obj;   
        }   
       
        @Override
        public int getItemPosition(Object object) {
        	// Makes every page be destroyed and re-instantiated whenever notifyDataSetChanged is
        	// called.
        	return POSITION_NONE;
        }
	}

	
	/**
	 * Stays 0 until the first onPageSelected, because start does not assign this field.
	 */
	public int getCurIndex() {
		return curIndex;
	}
	
	public View getView(int index) {
		return adViews.get(index);
	}
}

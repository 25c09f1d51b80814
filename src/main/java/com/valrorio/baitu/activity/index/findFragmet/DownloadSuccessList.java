/*
 * Fragment holding the list of finished downloads, with a loading image and a no-data view, both
 * hidden after init. Each onResume builds a new DownloadSuccessListAdapter and sets it on the
 * list. The adapter gets this fragment, and through setNoDataVisibility it can show the empty
 * state.
 */
package com.valrorio.baitu.activity.index.findFragmet;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.index.adapter.DownloadSuccessListAdapter;

public class DownloadSuccessList extends Fragment {

	private View view;
	private View no_data_view;
	private ListView mListView;
	/**
	 * Public so the parent download screen can reload it; it stays null until the first onResume.
	 */
	public DownloadSuccessListAdapter mDownloadSuccessListAdapter;
	private ImageView mLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_list_fragment, null);
		init(view);
		return view;
	}

	public void init(View view){
		mLoading = (ImageView) view.findViewById(R.id.loading);
		mListView = (ListView) view.findViewById(R.id.download_list);
		
		/*加载动画*/
		mLoading.setVisibility(View.VISIBLE);
		mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
				animation.start();
				// The listener removes itself, so the animation is started only on the first draw.
				mLoading.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		mLoading.setVisibility(View.GONE);
		
		no_data_view = view.findViewById(R.id.no_data_linear);
		no_data_view.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
        Context context = getActivity();
        mDownloadSuccessListAdapter  = null;
        // A new adapter on every resume rebuilds the list from the activity's current data each
        // time the page returns.
        mDownloadSuccessListAdapter = new DownloadSuccessListAdapter(context,(RadioActivity) getActivity(),this);
		mListView.setAdapter(mDownloadSuccessListAdapter);
		
	}
	
	public void setNoDataVisibility(int visibility){
		// Does nothing if called before init has found the view.
		if (no_data_view != null) {
			no_data_view.setVisibility(visibility);
		}
	}
}

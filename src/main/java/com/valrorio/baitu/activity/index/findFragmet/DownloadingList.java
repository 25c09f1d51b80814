package com.valrorio.baitu.activity.index.findFragmet;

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
import com.valrorio.baitu.activity.index.adapter.DownloadingListAdapter;

/**
 * Shows the unfinished downloads, with a fresh adapter built on every resume.
 */
public class DownloadingList extends Fragment {

	private View view;
	private View no_data_view;
	private ListView mListView;
	private DownloadingListAdapter mDownloadingListAdapter;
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
		mLoading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				AnimationDrawable animation = (AnimationDrawable) mLoading.getDrawable();
				animation.start();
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
		// A new adapter on each resume picks up tasks added or finished while paused. The adapter
		// needs the RadioActivity host as its context.
		mDownloadingListAdapter = new DownloadingListAdapter(getActivity(), this);
		mListView.setAdapter(mDownloadingListAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter of the next resume listens in its place.
		mDownloadingListAdapter.removeDownloadListeners();
	}

	public void setNoDataVisibility(int visibility){
		if (no_data_view != null) {
			no_data_view.setVisibility(visibility);
		}
	}
}

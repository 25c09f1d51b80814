/*
 * Header screen for downloads: a back button and two radio buttons switch one container between
 * the finished-downloads list and the in-progress list. Both child fragments are created once in
 * init. The finished list is shown first under the tag "download_success_list", and each checked
 * button replaces the container's content with its fragment. As a DownLoadListener, updataData has
 * the finished list's adapter reload and redraw its data.
 */
package com.valrorio.baitu.activity.index.findFragmet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.index.listener.DownLoadListener;

public class DownLoadRadioFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, DownLoadListener {
	/**
	 * Filled in onStart, which runs after onCreateView, so the back button's click handler reads
	 * it only once the fragment has started.
	 */
	private RadioActivity activity = null;
	private DownloadSuccessList fragment_download_success = null;
	private DownloadingList fragment_downloading = null;
	private RadioButton radio_download_success = null;
	private RadioButton radio_downloading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_fragment_head, null);
		init(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (activity == null) {
			activity = (RadioActivity) getActivity();
		}
	}

	public void init(View view) {
		if (view != null) {
			LinearLayout backButton = (LinearLayout) view.findViewById(R.id.left_back_Button);
			radio_download_success = (RadioButton) view.findViewById(R.id.radio_download_success);
			radio_downloading = (RadioButton) view.findViewById(R.id.radio_downloading);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.callBackFragment();
				}
			});
			// 下载成功
			fragment_download_success = new DownloadSuccessList();
			fragment_downloading = new DownloadingList();
			// The finished list is the first page shown, before either radio button reports a
			// change.
			showFragment(fragment_download_success);
			radio_download_success.setOnCheckedChangeListener(this);
			radio_downloading.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * 显示fragment
	 * 
	 * @param fragment
	 */
	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			// Uses the activity's fragment manager, not this fragment's child manager, so the
			// container must be in the activity's view tree.
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.downloadlist_container, fragment, "download_success_list");
			transaction.commit();
		}
	}

	/**
	 * 替换fragment
	 * 
	 * @param fragment
	 * @param grade
	 */
	private void exChangeFragment(Fragment fragment, String grade) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.downloadlist_container, fragment, grade);
		transaction.commit();
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param manager
	 * @param transaction
	 * @param tagName
	 */
	private void hideFragment(FragmentManager manager, FragmentTransaction transaction, String tagName) {
		// Hides every known list fragment except the one named, within the caller's transaction;
		// it does not commit, so the caller must.
		String[] tags = { "downloading_list", "download_success_list" };
		for (int i = 0; i < tags.length; i++) {
			if (!tagName.equals(tags[i])) {
				Fragment fragment = manager.findFragmentByTag(tags[i]);
				if (fragment != null && fragment.isAdded()) {
					transaction.hide(fragment);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.radio_download_success:
			// Unchecking a button also calls this method, so only the button that became checked
			// swaps the page.
			if (isChecked) {
				exChangeFragment(fragment_download_success, "download_success_list");
			}
			break;
		case R.id.radio_downloading:
			if (isChecked) {
				exChangeFragment(fragment_downloading, "downloading_list");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void updataData() {
		// The adapter exists only after the finished list has run onResume; until then a download
		// update is ignored.
		if (fragment_download_success != null && fragment_download_success.mDownloadSuccessListAdapter != null) {
			fragment_download_success.mDownloadSuccessListAdapter.updataDownLoadList();
			fragment_download_success.mDownloadSuccessListAdapter.notifyDataSetChanged();
		}
	}

}

/*
 * Lists the download tasks whose state is 3, taken from the shared DownloadManager, as rows with
 * an icon, a title and play and delete buttons. The constructor and updataDownLoadList both build
 * the list by filtering getAllTask(), and they switch the owning DownloadSuccessList's no-data
 * view. Play clicks go through the adapter's own onClick, which reads the row position from the
 * button's tag and tells the RadioActivity to open and track that item. Delete clicks remove the
 * task from the list and from the manager, then refresh the activity and its player fragment.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.index.findFragmet.DownloadSuccessList;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.CircleImageView;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadSuccessListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater mInflater;

	private RadioActivity activity;
	private DownloadSuccessList mDownloadSuccessList;
	private List<DownloadInfo> downloadList;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	public DownloadSuccessListAdapter(Context context, RadioActivity activity, DownloadSuccessList downloadSuccessList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		downloadList = new ArrayList<DownloadInfo>();
		List<DownloadInfo> listTemp = DownloadManager.getInstance(context).getAllTask();
		for (int i = 0; i < listTemp.size(); i++) {
			// Only tasks in state 3 are kept; the downloading adapter keeps every other state, so
			// the two lists split tasks on this same value.
			if (listTemp.get(i).getState() == 3) {
				downloadList.add(listTemp.get(i));
			}

		}
		this.activity = activity;
		mImageLoader= ImageLoader.getInstance();
		options = MyApplication.getInstance().getOptions();
		mDownloadSuccessList = downloadSuccessList;

		// The constructor can only show the no-data view; updataDownLoadList is what hides it
		// again once tasks appear.
		if(downloadList.size() == 0){
			mDownloadSuccessList.setNoDataVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		return downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DownloadInfo stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_success_item, null);
			mViewHolder.circle_file_icon = (CircleImageView) convertView.findViewById(R.id.file_icon);

			mViewHolder.file_title = (TextView) convertView.findViewById(R.id.tv_file_title);
			mViewHolder.singer = (TextView) convertView.findViewById(R.id.tv_singer);
			mViewHolder.play = (LinearLayout) convertView.findViewById(R.id.play_button_layout);
			mViewHolder.delete = (LinearLayout) convertView.findViewById(R.id.delete_button_layout);

			mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.down_load_view);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final DownloadInfo info = downloadList.get(position);

		mViewHolder.file_title.setText(info.getTitle());
		// The URL is kept as the icon's tag so a recycled row showing the same URL skips a reload.
		// A null URL clears the tag and shows the empty-URI image.
		if (info.getImageUrl() != null) {
			if (!info.getImageUrl().equals(mViewHolder.circle_file_icon.getTag())) {
				mViewHolder.circle_file_icon.setTag(info.getImageUrl());
				mImageLoader.displayImage(info.getImageUrl(), mViewHolder.circle_file_icon, options);
			}
		} else {
			mViewHolder.circle_file_icon.setTag(null);
			mImageLoader.displayImage(null, mViewHolder.circle_file_icon, options);
		}
		// The second line shows the same fixed text for every task.
		mViewHolder.singer.setText("薄荷");
		// The play button shares one listener, this adapter, so the row index travels in its tag.
		// It is set again on every bind because rows are recycled and would otherwise keep an old
		// index.
		mViewHolder.play.setTag(position);
		mViewHolder.play.setOnClickListener(this);
		mViewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// info is the item captured when this row was bound, so removal goes by object
				// rather than by a position that may have shifted since.
				downloadList.remove(info);
				DownloadManager.getInstance(context).deleteTask(info.getFmId());
				activity.updateDownLoadStatus();
				notifyDataSetChanged();
				if (activity.fmPlayerFragment != null) {
					activity.fmPlayerFragment.deleteFm(info.getFmId());
					// 同时更新播放界面的下载状态
					activity.fmPlayerFragment.setImageViewDL();
				}
			}
		});

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_button_layout:
			jumpToPlay(v);
			break;
		default:
			break;
		}
	}
	
	private void jumpToPlay(View v){
		// The tag holds the position from the last bind, so the third row gives 2. That index is
		// used into downloadList and is also passed to the activity.
		int position = (Integer) v.getTag();
		activity.openFmFragmentByDownLoad(downloadList.get(position).getFmId(), position);
		activity.updataCurrentFm(downloadList.get(position).getFmId());
		activity.updateDownLoadStatus();
	}

	private class ViewHolder {
		public CircleImageView circle_file_icon;
		public TextView file_title, singer;
		public LinearLayout play, delete;
		public RelativeLayout layout;
	}
	/**
	 * Refills the existing list in place and sets the no-data view either way. It does not call
	 * notifyDataSetChanged, so the caller must call it for the rows to redraw.
	 */
	public void updataDownLoadList() {

		if (downloadList != null) {
			downloadList.clear();
		} else {
			downloadList = new ArrayList<DownloadInfo>();
		}
		List<DownloadInfo> listTemp = DownloadManager.getInstance(context).getAllTask();
		for (int i = 0; i < listTemp.size(); i++) {
			if (listTemp.get(i).getState() == 3) {
				downloadList.add(listTemp.get(i));
			}

		}
		if(downloadList.size() == 0){
			mDownloadSuccessList.setNoDataVisibility(View.VISIBLE);
		}else{
			mDownloadSuccessList.setNoDataVisibility(View.GONE);
		}

	}
}

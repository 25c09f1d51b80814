/*
 * Shows the download tasks whose state is not 3, each with a progress bar, a percentage, status
 * text and an icon, and lets a tap on a row pause or restart its task. For each task bound to a
 * row, one MyDLTaskListener is registered with the shared DownloadManager and remembered by fmId
 * in mDListenerMap. Progress and error callbacks redraw the list, and finish callbacks drop the
 * task and ask the activity's downloaded-list fragment to refresh. removeDownloadListeners undoes
 * those registrations, and the owning DownloadingList's no-data view follows the list size each
 * time the count is read.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.index.findFragmet.DownloadingList;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.CircleImageView;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadListener;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	private Context context;
	private List<DownloadInfo> fileList;

	private Map<String, MyDLTaskListener> mDListenerMap;
	
	private DownloadingList mDownloadingList;

	public DownloadingListAdapter(Context context,DownloadingList downloadingList) {
		this.context = context;
		fileList = new ArrayList<DownloadInfo>();
		fileList.clear();
		List<DownloadInfo> listTemp = DownloadManager.getInstance(context).getAllTask();

		for (int i = 0; i < listTemp.size(); i++) {
			if (listTemp.get(i).getState() != 3) {
				fileList.add(listTemp.get(i));

			}
		}
		mInflater = LayoutInflater.from(context);
		mDListenerMap = new HashMap<String, DownloadingListAdapter.MyDLTaskListener>();
		mImageLoader= ImageLoader.getInstance();
		options = MyApplication.getInstance().getOptions();
		mDownloadingList = downloadingList;
		if(fileList.size() == 0){
			mDownloadingList.setNoDataVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		
		// The list view reads the count whenever it lays out, so the no-data view tracks the list
		// as finish callbacks shrink it, without a separate hook.
		if(fileList.size() == 0){
			mDownloadingList.setNoDataVisibility(View.VISIBLE);
		}else{
			mDownloadingList.setNoDataVisibility(View.GONE);
		}
		
		return fileList.size();

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.downloading_item, null);
			mViewHolder.mFmIcon = (CircleImageView) convertView.findViewById(R.id.fm_icon);
			mViewHolder.mFmTitle = (TextView) convertView.findViewById(R.id.fm_title);
			mViewHolder.mFmDownPercent = (TextView) convertView.findViewById(R.id.fm_percent);
			mViewHolder.mFmProgress = (ProgressBar) convertView.findViewById(R.id.fm_progress);
			mViewHolder.mFmDownLoadStatus = (TextView) convertView.findViewById(R.id.fm_error);
			mViewHolder.mFmDownLayout = (RelativeLayout) convertView.findViewById(R.id.fm_downing_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		DownloadInfo info = fileList.get(position);

		mViewHolder.mFmProgress.setProgress(info.getProgress());
		// The percentage is computed in double and then truncated, so 250 of 1000 bytes shows 25%
		// and 999 of 1000 shows 99%. With a total length of 0 the quotient is NaN or Infinity,
		// which cast to int gives 0 or Integer.MAX_VALUE.
		mViewHolder.mFmDownPercent.setText((int) ((double) info.getDownloadLength() / (double) info.getTotalLength() * 100) + "%");
		// For state 2 the status line separates a pause from a lost network by checking
		// connectivity at bind time. State 0 shows the waiting text, and any other state shows
		// nothing.
		if (info.getState() == 2) {
			if (NetworkUtils.isNetWorkAvailable(context)) {
				mViewHolder.mFmDownLoadStatus.setText(context.getResources().getString(R.string.download_pause));
			} else {
				mViewHolder.mFmDownLoadStatus.setText(context.getResources().getString(R.string.download_net_error));
			}
		} else if (info.getState() == 0) {
			mViewHolder.mFmDownLoadStatus.setText(context.getResources().getString(R.string.download_wait));
		} else {
			mViewHolder.mFmDownLoadStatus.setText("");
		}
		// A new click listener is made on every bind so that it carries this row's current info
		// and holder.
		mViewHolder.mFmDownLayout.setOnClickListener(new OperateButtonClickListener(info, mViewHolder));
		mViewHolder.mFmTitle.setText(info.getTitle());


		if (info.getImageUrl() != null) {
			if (!info.getImageUrl().equals(mViewHolder.mFmIcon.getTag())) {
				mViewHolder.mFmIcon.setTag(info.getImageUrl());
				mImageLoader.displayImage(info.getImageUrl(), mViewHolder.mFmIcon, options);
			}
		} else {
			mViewHolder.mFmIcon.setTag(null);
			mImageLoader.displayImage(null, mViewHolder.mFmIcon, options);
		}
		
		// This runs on every bind, but the map lookup means registration happens once per fmId for
		// the adapter's life.
		addDownloadListener(info);

		return convertView;
	}
	
	private void addDownloadListener(DownloadInfo info) {
		String id= info.getFmId();
		MyDLTaskListener dlListener= mDListenerMap.get(id);
		if(null == dlListener){
			dlListener= new MyDLTaskListener();
			mDListenerMap.put(id, dlListener);
			DownloadManager.getInstance(context).addTaskListener(info.getFmId(), dlListener);
		}
	}

	/** Takes this adapter's listeners off the manager, for a list that is no longer shown. */
	public void removeDownloadListeners() {
		for (Map.Entry<String, MyDLTaskListener> entry : mDListenerMap.entrySet()) {
			DownloadManager.getInstance(context).removeTaskListener(entry.getKey(), entry.getValue());
		}
	}

	private class OperateButtonClickListener implements View.OnClickListener {

		private DownloadInfo info;
		private ViewHolder holder;

		public OperateButtonClickListener(DownloadInfo info, ViewHolder holder) {
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {

			// 0: 等待, 1: 下载中, 2: 暂停
			switch (info.getState()) {
			case 0:
			case 1:
				DownloadManager.getInstance(context).stopTask(info.getFmId());
				break;
			case 2:
				DownloadManager.getInstance(context).restartTask(info.getFmId());
				// After a restart, a downloading count of 3 or more shows the waiting text and
				// anything lower shows the pause text; with 3 running, for example, the row reads
				// as waiting. The notifyDataSetChanged call below then rebinds the row from the
				// task's state.
				if(DownloadManager.getInstance(context).getDownloadingSize() >= 3){
					holder.mFmDownLoadStatus.setText(context.getResources().getString(R.string.download_wait));
				}else{
					holder.mFmDownLoadStatus.setText(context.getResources().getString(R.string.download_pause));
				}
				break;
			}
			notifyDataSetChanged();

		}
	}

	/**
	 * The manager calls back for the fmId this listener was registered under. Each callback ends
	 * in notifyDataSetChanged so that the rows are rebound from the shared DownloadInfo objects.
	 */
	private class MyDLTaskListener extends DownloadListener {
		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			super.onProgress(downloadInfo);
			notifyDataSetChanged();
		}

		@Override
		public void onError(DownloadInfo downloadInfo) {
			super.onError(downloadInfo);
			
			notifyDataSetChanged();
		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			super.onFinish(downloadInfo);
			// List.remove drops the first element equal to the finished task. Below, context must
			// be a RadioActivity, or the cast throws ClassCastException.
			fileList.remove(downloadInfo);
			notifyDataSetChanged();
			// 下载完成，即时刷新已下载
			if (((RadioActivity) context).downLoadRadioFragment != null) {
				((RadioActivity) context).downLoadRadioFragment.updataData();
			}
		}

	}

	private class ViewHolder {
		public CircleImageView mFmIcon;
		public TextView mFmTitle, mFmDownPercent,mFmDownLoadStatus;
		public ProgressBar mFmProgress;
		public RelativeLayout mFmDownLayout;
	}

}

/*
 * Shows a room list as a grid of two rooms per row by pairing list entries: row n shows entries 2n
 * and 2n+1. Row height comes from the screen width, worked out once in the constructor. getView
 * fills a recycled row through its ViewHolder and starts image loads through the shared
 * ImageLoader. One Listener instance, shared by every row, fades in each image URI the first time
 * it finishes loading. Clicks go back to the owning IndexActivity, which opens the room;
 * setRoomList swaps the list that all these methods read.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.RoomEntry;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RoomListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Point point;
	private List<RoomEntry> roomList;
	private ImageLoader mImageLoader;
	/**
	 * Full screen width at first; after the constructor, half of it minus a small gap, one value
	 * per column.
	 */
	private int width = 0;
	/**
	 * Row height in pixels, applied to every newly inflated row.
	 */
	private int height = 0;

	/**
	 * A single listener serves all image views, so its record of already-shown URIs spans the
	 * whole list.
	 */
	private ImageLoadingListener listener = new RoomListViewAdapter.Listener();
	private IndexActivity context;

	public RoomListViewAdapter(IndexActivity context, List<RoomEntry> roomList) {
		mInflater = LayoutInflater.from(context);
		point = new Point(0, 0);
		mImageLoader = ImageLoader.getInstance();
		this.roomList = roomList;
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// Keeps the picture ratio at 340:164 across the width left after 19dp of margins; for
		// example, a 1080 px screen where dpToPx(19) gives 57 yields (1080-57)*164/340 = 493 px
		// with integer division.
		height = (width - OtherUtils.dpToPx(19)) * 164 / 340;
		// Splits what is left after a 5dp gap between the two columns; if dpToPx(5) gives 15 on a
		// 1080 px screen, this is (1080-15)/2 = 532.
		width = (width - OtherUtils.dpToPx(5)) / 2;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count gets a last row holding one room; 5 rooms give (5+1)/2 = 3
		// rows.
		return roomList == null ? 0 : (roomList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the left entry of the row, or the bare position when there is no list.
		return roomList == null ? position : roomList.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.room_list_item, null);
			mViewHolder.left_view = convertView.findViewById(R.id.left_item);
			mViewHolder.mImageView_l = (ImageView) mViewHolder.left_view.findViewById(R.id.show_girl_view);
			mViewHolder.mShowGirlName_l = (TextView) mViewHolder.left_view.findViewById(R.id.show_girl_name);
			mViewHolder.mShowGirlAudience_l = (TextView) mViewHolder.left_view.findViewById(R.id.show_girl_audience);
			mViewHolder.mLive_l = (TextView) mViewHolder.left_view.findViewById(R.id.live_bc);
			mViewHolder.mNewOrWeekStar_l = (ImageView) mViewHolder.left_view.findViewById(R.id.new_or_week_star);

			mViewHolder.right_view = convertView.findViewById(R.id.right_item);
			mViewHolder.mImageView_r = (ImageView) mViewHolder.right_view.findViewById(R.id.show_girl_view);
			mViewHolder.mShowGirlName_r = (TextView) mViewHolder.right_view.findViewById(R.id.show_girl_name);
			mViewHolder.mShowGirlAudience_r = (TextView) mViewHolder.right_view.findViewById(R.id.show_girl_audience);
			mViewHolder.mLive_r = (TextView) mViewHolder.right_view.findViewById(R.id.live_bc);
			mViewHolder.mNewOrWeekStar_r = (ImageView) mViewHolder.right_view.findViewById(R.id.new_or_week_star);

			convertView.setTag(mViewHolder);
			// Fixes the row height to the computed ratio, whatever the layout file declares.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(param);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		/* 左边item数据 */
		RoomEntry left_entry = roomList.get(position * 2);
		String imageUrl = null;

		// A non-empty styled image URL wins over the plain room image; the click handler picks its
		// URL by the same rule.
		if (left_entry.getRoomimgstyle().isEmpty()) {
			imageUrl = left_entry.getRoomimg();
		} else {
			imageUrl = left_entry.getRoomimgstyle();
		}
		String name = OtherUtils.unicodeToString(left_entry.getNickname());
		String audience = left_entry.getRoomcount();
		if (name != null) {
			mViewHolder.mShowGirlName_l.setText(name);
		}

		// A value of 1 shows the live label; any other number hides it, and a value that is not a
		// number throws here.
		if (Integer.parseInt(left_entry.getOpenstatic()) != 1) {
			mViewHolder.mLive_l.setVisibility(View.GONE);
		} else {
			mViewHolder.mLive_l.setVisibility(View.VISIBLE);
		}

		// A null new-star flag hides the badge. True shows the new-star icon, and false falls
		// through to the week-star flag.
		if (left_entry.getNew_star() == null) {
			mViewHolder.mNewOrWeekStar_l.setVisibility(View.GONE);
		} else if (left_entry.getNew_star() == true) {
			mViewHolder.mNewOrWeekStar_l.setVisibility(View.VISIBLE);
			mViewHolder.mNewOrWeekStar_l.setImageDrawable(context.getResources().getDrawable(R.drawable.channel_list_icon_xinxiu));
		} else {
			if (left_entry.getWeek_star() == true) {
				mViewHolder.mNewOrWeekStar_l.setVisibility(View.VISIBLE);
				mViewHolder.mNewOrWeekStar_l.setImageDrawable(context.getResources().getDrawable(R.drawable.channel_list_icon_zhouxing));
			} else {
				mViewHolder.mNewOrWeekStar_l.setVisibility(View.GONE);
			}
		}

		mViewHolder.mShowGirlAudience_l.setText(audience);
		DisplayImageOptions options = MyApplication.getInstance().getOptions();
		// The URL is kept in the image view's tag, so a recycled view already showing this URL is
		// not loaded again.
		if (!imageUrl.equals(mViewHolder.mImageView_l.getTag())) {
			mViewHolder.mImageView_l.setTag(imageUrl);
			mImageLoader.displayImage(imageUrl, mViewHolder.mImageView_l, options, listener);
		}

		// With an odd count the last row has no right room; INVISIBLE rather than GONE keeps its
		// space, so the left card stays at half width.
		if (roomList.size() == position * 2 + 1) {
			// 空出一个
			mViewHolder.right_view.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.right_view.setVisibility(View.VISIBLE);
			/* 右边item数据 */
			RoomEntry right_entry = roomList.get(position * 2 + 1);
			String imageUrl_r = null;
			if (right_entry.getRoomimgstyle().isEmpty()) {
				imageUrl_r = right_entry.getRoomimg();
			} else {
				imageUrl_r = right_entry.getRoomimgstyle();
			}
			String name_r = OtherUtils.unicodeToString(right_entry.getNickname());
			String audience_r = right_entry.getRoomcount();
			if (name_r != null) {
				mViewHolder.mShowGirlName_r.setText(name_r);
			}

			if (Integer.parseInt(right_entry.getOpenstatic()) != 1) {
				mViewHolder.mLive_r.setVisibility(View.GONE);
			} else {
				mViewHolder.mLive_r.setVisibility(View.VISIBLE);
			}

			if (right_entry.getNew_star() == null) {
				mViewHolder.mNewOrWeekStar_r.setVisibility(View.GONE);
			} else if (right_entry.getNew_star() == true) {
				mViewHolder.mNewOrWeekStar_r.setVisibility(View.VISIBLE);
				mViewHolder.mNewOrWeekStar_r.setImageDrawable(context.getResources().getDrawable(R.drawable.channel_list_icon_xinxiu));
			} else {
				if (right_entry.getWeek_star() == true) {
					mViewHolder.mNewOrWeekStar_r.setVisibility(View.VISIBLE);
					mViewHolder.mNewOrWeekStar_r.setImageDrawable(context.getResources().getDrawable(R.drawable.channel_list_icon_zhouxing));
				} else {
					mViewHolder.mNewOrWeekStar_r.setVisibility(View.GONE);
				}
			}

			mViewHolder.mShowGirlAudience_r.setText(audience_r);
			if (!imageUrl_r.equals(mViewHolder.mImageView_r.getTag())) {
				mViewHolder.mImageView_r.setTag(imageUrl_r);
				mImageLoader.displayImage(imageUrl_r, mViewHolder.mImageView_r, options, listener);
			}
		}

		// Listeners are replaced on each bind, so a recycled row always reports its current
		// position.
		mViewHolder.left_view.setOnClickListener(onItemClicked(position, true));
		mViewHolder.right_view.setOnClickListener(onItemClicked(position, false));
		return convertView;
	}

	/**
	 * Maps a row and side back to a list index: position*2 for left and position*2+1 for right, so
	 * row 2's right card is entry 5.
	 */
	private View.OnClickListener onItemClicked(final int position, final boolean left) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The activity is told before the index check, so this runs even when the
					// target entry does not exist.
					context.updateRandRoomImg();
					int pos = 0;
					if (left) {
						pos = position * 2;
					} else {
						pos = position * 2 + 1;
					}
					if (roomList.size() > pos) {
						RoomEntry roomEntry = roomList.get(pos);
						if (roomEntry != null) {
							int rid = Integer.parseInt(roomEntry.getRid());
							// A room id of 0 opens nothing.
							if (rid != 0) {
								String image = null;
								if (roomEntry.getRoomimgstyle().isEmpty()) {
									image = roomEntry.getRoomimg();
								} else {
									image = roomEntry.getRoomimgstyle();
								}
								context.jumpToRoom(rid,image);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private class ViewHolder {
		public View left_view;
		public ImageView mImageView_l;
		public TextView mShowGirlName_l;
		public TextView mShowGirlAudience_l;
		public TextView mLive_l;
		public ImageView mNewOrWeekStar_l;
		public View right_view;
		public ImageView mImageView_r;
		public TextView mShowGirlName_r;
		public TextView mShowGirlAudience_r;
		public TextView mLive_r;
		public ImageView mNewOrWeekStar_r;
	}

	class Listener extends SimpleImageLoadingListener {
		/**
		 * URIs already faded in; the list only grows, so each URI gets the fade-in once per
		 * adapter.
		 */
		private List<String> list = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Later loads of the same URI, such as after scrolling back, skip the fade and the
				// explicit bitmap set here.
				boolean firstDisplay = !list.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					imageView.setImageBitmap(loadedImage);
					list.add(imageUri);
				}
			}
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	public void setRoomList(List<RoomEntry> roomList) {
		// A null list is ignored and the old one kept. Nothing here redraws the list, so the
		// caller calls notifyDataSetChanged afterwards.
		if (roomList != null) {
			this.roomList = roomList;
		}
	}
}

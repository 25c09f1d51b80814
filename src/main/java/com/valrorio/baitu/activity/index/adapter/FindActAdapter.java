/*
 * Binds a list of MessageInfoEntry items into activity rows with a title, date, description, image
 * and a running-or-ended badge. Text and image are filled only when the type given to the
 * constructor is "message_activity". A tap on a row then asks the FindActActivity to set its web
 * title and show the entry's url. setUpdataMessageList swaps in a new list without notifying the
 * view.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.FindActActivity;
import com.valrorio.baitu.entrys.MessageInfoEntry;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.Date;
import java.util.List;

/**
 * 找活动中活动列表的adapter
 * */
public class FindActAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<MessageInfoEntry> mMessageList;
	private String messageType;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private Resources rs;
	private FindActActivity mFindActActivity;

	public FindActAdapter(Context context, List<MessageInfoEntry> messageList, FindActActivity findActActivity, String type) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mFindActActivity= findActActivity;
		mMessageList = messageList;
		mImageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failed loads all show the same default picture.
		// resetViewBeforeLoading clears a recycled row's old image before the new one arrives, and
		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.message_activity_default_pic).showImageForEmptyUri(R.drawable.message_activity_default_pic).showImageOnFail(R.drawable.message_activity_default_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
		messageType = type;
		rs = mContext.getResources();

	}


	@Override
	public int getCount() {
		// A null list counts as empty here, though getView reads mMessageList without this check.
		return mMessageList==null?0:mMessageList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		// 1.初始化holder变量并声明
		ViewHolder viewHolder;
		// 2.判断convertView为null，则给其赋值，并进行findViewById操作，与此同时将赋值后的view通过setTag方法保存viewHolder
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.find_activity_item, null);
			viewHolder.Title = (TextView) view.findViewById(R.id.activity_title);
			viewHolder.SummaryTime = (TextView) view.findViewById(R.id.activity_time);
			viewHolder.activityImage = (ImageView) view.findViewById(R.id.activity_img);
			viewHolder.contractInfo = (TextView) view.findViewById(R.id.contract_info);
			viewHolder.mSpace = (TextView) view.findViewById(R.id.activity_space);
			viewHolder.mViewClick = view.findViewById(R.id.item_click);
			viewHolder.activityState=(ImageView) view.findViewById(R.id.activity_state);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The badge is set on every bind because a recycled row may still show the other state.
		if(mMessageList.get(position).getActive()){
			viewHolder.activityState.setBackgroundResource(R.drawable.huodong_zhuangtai_jinxing);
		}else{
			viewHolder.activityState.setBackgroundResource(R.drawable.huodong_zhuangtai_jieshu);
		}
		final int content_id = Integer.valueOf(mMessageList.get(position).getContent_id());
		final MessageInfoEntry messageInfoEntry = mMessageList.get(position);

		// 3.根据消息类型设置显示内容
		if (messageType.equalsIgnoreCase("message_activity")) {
			MessageInfoEntry mMessageInfo = mMessageList.get(position);
			viewHolder.Title.setText( mMessageInfo.getTitle());
			// getTime() is treated as seconds and scaled to milliseconds for Date. The 1000L
			// literal makes the product long, so a value such as 3,000,000 seconds, which would
			// overflow int once multiplied by 1000, still fits.
			viewHolder.SummaryTime.setText(OtherUtils.dateToMonth(new Date(mMessageInfo.getTime() * 1000L)));

			viewHolder.contractInfo.setVisibility(View.VISIBLE);
			viewHolder.contractInfo.setText(mMessageInfo.getDesc());

			// A null or blank URL hides the image view instead of showing the placeholder.
			if (mMessageInfo.getImg_url() != null && !mMessageInfo.getImg_url().trim().equals("")) {
				viewHolder.activityImage.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(mMessageInfo.getImg_url(), viewHolder.activityImage, options);
			} else {
				viewHolder.activityImage.setVisibility(View.GONE);
			}
		}

		// Only the last row shows the spacer below it.
		if(position ==mMessageList.size()-1){
			viewHolder.mSpace.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mSpace.setVisibility(View.GONE);
		}

		viewHolder.mViewClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 活动
				if (messageType.equals("message_activity") && messageInfoEntry.getTitle()!=null) {
					// The click uses the entry captured at bind time. It does nothing for other
					// types or when the title is null.
					mFindActActivity.changeWebTitle(messageInfoEntry.getTitle());
					mFindActActivity.showWebActivity("message_web_activity", messageInfoEntry.getUrl(),messageInfoEntry.getTitle());
				}
			}
		});

		return view;
	}

	// 修改adapter要显示的信息列表
	public void setUpdataMessageList(List<MessageInfoEntry> messageList) {
		// A null argument keeps the current list. The caller must call notifyDataSetChanged for
		// the rows to redraw.
		if (messageList != null) {
			mMessageList = messageList;
		}
	}

	// 显示消息列表的相关布局
	private class ViewHolder {

		private TextView Title, SummaryTime, detail,mSpace;
		private TextView contractInfo;
		private ImageView activityImage;
		private View mViewClick;
		private ImageView activityState;

	}
}

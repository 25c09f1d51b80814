package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.CircularImageView;
import com.valrorio.baitu.entrys.MessageLiveEntry;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.Date;
import java.util.List;

/**
 * One row per MessageLiveEntry: the message type picks the title and icon, and each row also shows
 * the time, summary and an unread badge.
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<MessageLiveEntry> mMessageList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	public MessageAdapter(Context context,List<MessageLiveEntry> mMessageList){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.mMessageList = mMessageList;
		mImageLoader = ImageLoader.getInstance();
		options = MyApplication.getInstance().getOptions();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return mMessageList == null ? 0:mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList == null ? position:mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.messge_push_list_item, null);
			viewHolder.mMessageTitle = (TextView)convertView.findViewById(R.id.message_title);
			viewHolder.mMessageTime = (TextView)convertView.findViewById(R.id.message_time);
			viewHolder.mMessageSummary = (TextView)convertView.findViewById(R.id.message_summary);
			viewHolder.mMessageCount = (TextView)convertView.findViewById(R.id.message_count);
			viewHolder.mMessageIcon = (CircularImageView)convertView.findViewById(R.id.message_icon);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		MessageLiveEntry message = mMessageList.get(position);
		if ("message_system".equals(message.getMessage_type())) {
			viewHolder.mMessageTitle.setText(mContext.getString(R.string.message_title_system));
			viewHolder.mMessageIcon.setImageResource(R.drawable.channel_xiaoxi_xitong);
		}else if ("message_activity".equals(message.getMessage_type())) {
			viewHolder.mMessageTitle.setText(mContext.getString(R.string.message_title_activity));
			viewHolder.mMessageIcon.setImageResource(R.drawable.channel_xiaoxi_huodong);
		}
		// Time is in seconds. The 1000L keeps the product in long, so 1,700,000,000 s becomes
		// 1,700,000,000,000 ms without int overflow.
		viewHolder.mMessageTime.setText(OtherUtils.dateToMonth(new Date(message.getTime()*1000L)));
		viewHolder.mMessageSummary.setText(OtherUtils.unicodeToString(message.getDesc()));
		// A blank or "0" count (after trim) hides the badge. Any other value is shown untrimmed,
		// and a null count throws here.
		if (message.getNew_mail_count().trim().equals("")||message.getNew_mail_count().trim().equals("0")) {
			viewHolder.mMessageCount.setVisibility(View.GONE);
		}else {
			viewHolder.mMessageCount.setVisibility(View.VISIBLE);
			viewHolder.mMessageCount.setText(message.getNew_mail_count());
		}
		return convertView;
	}
	
	/**
	 * A null list is ignored and the previous one stays. The given reference is stored as is, and
	 * rows change only when the list is redrawn.
	 */
	public void setMessageList(List<MessageLiveEntry> mMessageList){
		if (mMessageList == null) {
			return;
		}
		this.mMessageList = mMessageList;
	}
	
	/**
	 * This only updates the entry, so the badge changes on the next redraw. The position must be
	 * within the list.
	 */
	public void changeMessageCount(int position,String count){
		mMessageList.get(position).setNew_mail_count(count);
	}
	
	private class ViewHolder{
		private TextView mMessageTitle;
		private TextView mMessageTime;
		private TextView mMessageSummary;
		private TextView mMessageCount;
		private CircularImageView mMessageIcon;
	}
}

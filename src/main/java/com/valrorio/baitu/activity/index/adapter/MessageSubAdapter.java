/*
 * Binds a list of message entries to rows of the message_activity_info layout and wires each row's
 * click to a destination screen. When messageType is "message_activity", every row gets a plain
 * title, time and description. Otherwise content_id picks the format: guard notices (7, 19, 20),
 * VIP notices (10, 17, 18), prop notices (12, 15, 16), or a plain fallback. The click handler
 * switches on the same content_id. The list reference is shared with the caller and can be swapped
 * through setUpdataMessageList, and getView reads it at the moment each row is bound.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.MyCarWebActivity;
import com.valrorio.baitu.activity.MyShouhuWebActivity;
import com.valrorio.baitu.activity.MyVipWebActivity;
import com.valrorio.baitu.activity.index.SubMessageActivity;
import com.valrorio.baitu.entrys.MessageInfoEntry;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.Date;
import java.util.List;

public class MessageSubAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<MessageInfoEntry> mMessageList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Used only by the default click branch, and only when messageType equals "message_activity".
	 */
	private SubMessageActivity subMessageActivity;
	/**
	 * When this equals "message_activity" (case-insensitive in getView), it overrides every
	 * content_id format branch, though clicks still switch on content_id.
	 */
	private String messageType;
	private Resources rs;
	public MessageSubAdapter(Context context,List<MessageInfoEntry> mMessageList,SubMessageActivity activity,String type){
		// The context inflates rows and starts activities. The clicks for ids 16 and 18 cast it to
		// Activity, so those clicks throw ClassCastException unless an Activity is passed here.
		mInflater = LayoutInflater.from(context);
		mContext = context;
		subMessageActivity = activity;
		this.mMessageList = mMessageList;
		mImageLoader = ImageLoader.getInstance();							//初始化ImageLoad
		// One options object is built here and shared by every row, so all image loads use the
		// same placeholder, caching and decoding settings.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.message_activity_default_pic) 			//图片加载的第一张默认
			.showImageForEmptyUri(R.drawable.message_activity_default_pic) 		//当URL地址为空时显示的图片
			.showImageOnFail(R.drawable.message_activity_default_pic)   			//当图片加载失败时显示的图片
			.cacheInMemory(true)  		//是否加载一级缓存
			.cacheOnDisc(true)  				//是否加载二级缓存（硬盘缓存）
			.considerExifParams(true)  		//是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  //设置图像的缩放类型
			.bitmapConfig(Bitmap.Config.RGB_565)    				//对图片进行RGB解码
			.resetViewBeforeLoading(true)        //是否启用设置开始加载之前重置ImageView
			.build();
		messageType = type;
		rs = mContext.getResources();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return mMessageList == null ? 0:mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MessageInfoEntry, so callers of getItem get an
		// Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: the holder is stored in the view's tag, so findViewById runs only
		// once per inflated row. Every branch below must therefore reset whatever state a previous
		// row may have left.
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_activity_info, null);
			viewHolder.mMessageSubTime = (TextView)convertView.findViewById(R.id.message_sub_time);
			viewHolder.mMessageSubTitle = (TextView)convertView.findViewById(R.id.message_sub_title);
			viewHolder.mMessageSubSummaryTime = (TextView)convertView.findViewById(R.id.message_sub_summary_time);
			viewHolder.mMessageSubImage = (ImageView)convertView.findViewById(R.id.message_sub_image);
			viewHolder.mMessageSubContent = (TextView)convertView.findViewById(R.id.message_sub_content);
			viewHolder.mMessageSubDetail = (TextView)convertView.findViewById(R.id.message_sub_detail); 
			viewHolder.mMessageSubDetailLayout = (LinearLayout)convertView.findViewById(R.id.message_sub_detail_layout);
			viewHolder.mSpace = (TextView)convertView.findViewById(R.id.space);
			viewHolder.mViewClick = convertView.findViewById(R.id.message_sub_click);		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Captured as final so the click listener can read it. The listener looks the entry up
		// again at click time, so a list swapped in by setUpdataMessageList is read at this same
		// index.
		final int itemPosition = position;
		StringBuffer stringBuffer = new StringBuffer();
		// This id drives both the text format chosen below and the click target in the switch
		// further down.
		final int content_id = Integer.valueOf(mMessageList.get(position).getContent_id());
		final MessageInfoEntry messageInfoEntry = mMessageList.get(position);
		if (messageType.equalsIgnoreCase("message_activity")) {
			MessageInfoEntry messageSubInfo = mMessageList.get(position);				
			// Times are stored in seconds and converted to milliseconds for Date. The long literal
			// keeps the product long even when the seconds value is an int: 1,500,000,000 s times
			// 1000 is 1.5e12, far past the int limit of about 2.1e9.
			viewHolder.mMessageSubTime.setText(OtherUtils.dateToMonthHour(new Date(messageSubInfo.getTime()*1000L)));
			viewHolder.mMessageSubTitle.setText(messageSubInfo.getTitle());
			viewHolder.mMessageSubSummaryTime.setText(OtherUtils.dateToMonth(new Date(messageSubInfo.getTime()*1000L)));
			viewHolder.mMessageSubContent.setVisibility(View.VISIBLE);		
			viewHolder.mMessageSubContent.setText(messageSubInfo.getDesc());	
		}else if (content_id == 7||content_id==19||content_id==20) {							//守护通知
			viewHolder.mMessageSubTime.setText(OtherUtils.dateToMonthHour(new Date(messageInfoEntry.getTime()*1000L)));
			viewHolder.mMessageSubTitle.setText(messageInfoEntry.getTitle());
			viewHolder.mMessageSubSummaryTime.setText(OtherUtils.dateToMonth(new Date(messageInfoEntry.getTime()*1000L)));
			if (messageInfoEntry.getDesc()!=null&&!messageInfoEntry.getDesc().trim().isEmpty()
					&&messageInfoEntry.getShouhu_room_name()!=null&&messageInfoEntry.getShouhu_name()!=null) {
				// Order matters. "room_name" is part of "shouhu_room_name", so replacing it first
				// would leave "shouhu_" before the name. String.replace throws on a null
				// replacement, so desc shows only when both names are set.
				stringBuffer.append(messageInfoEntry.getDesc().replace("shouhu_room_name",messageInfoEntry.getShouhu_room_name()).replace("room_name",messageInfoEntry.getShouhu_room_name()).replace("shouhu_name", messageInfoEntry.getShouhu_name())+"\n");
			} 
			// Stays 0 when there is no room name, which tells the span step below to skip
			// colouring. When a room name is present, at least a newline and a label come before
			// it, so start_pos is never 0 in that case. For example, desc "Hi\n" (3 chars) plus
			// "\n" plus a 6-char label gives start_pos 10.
			int start_pos = 0;
			// Id 20 adds no room or guard-type lines, only the replaced description and the
			// jump-room action.
			if (content_id != 20) {
				if (messageInfoEntry.getShouhu_room_name() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_shouhu_name));
					start_pos = stringBuffer.length();
					stringBuffer.append(messageInfoEntry.getShouhu_room_name());				
				}
				if (messageInfoEntry.getShouhu_name() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_shouhu_type)+messageInfoEntry.getShouhu_name());
				}
			}
			if (content_id==19) {
				stringBuffer.append("\n"+rs.getString(R.string.message_shouhu_days)+messageInfoEntry.getShouhu_days()+rs.getString(R.string.message_vip_unit_day));
			}
			// All three guard ids show the action and enable the click. This has to be set
			// explicitly because a recycled row may have been hidden or disabled by ids 17, 15 or
			// 9.
			viewHolder.mMessageSubDetailLayout.setVisibility(View.VISIBLE);
			viewHolder.mViewClick.setEnabled(true);
			// Only id 7 appends the remaining days and offers the continue-guard action. Ids 19
			// and 20 offer the jump-to-room action instead.
			if (content_id==7) {
				stringBuffer.append("\n"+rs.getString(R.string.message_surplus)+messageInfoEntry.getShouhu_expire_days()+rs.getString(R.string.message_vip_unit_day));										//守护剩余天数说明
				viewHolder.mMessageSubDetail.setText(mContext.getResources().getString(R.string.message_continue_shouhu));		
			}else {
				viewHolder.mMessageSubDetail.setText(mContext.getResources().getString(R.string.message_jump_room));	
			}
			viewHolder.mMessageSubContent.setVisibility(View.VISIBLE);
			// A SpannableString is needed to colour the room name. The other branches set the
			// plain StringBuffer.
			SpannableString msp = new SpannableString(stringBuffer);
			if (start_pos != 0) {
				// The span runs from start_pos for exactly the room name's length, so it covers
				// the name and not the guard-type line that follows it.
				msp.setSpan(new ForegroundColorSpan(rs.getColor(R.color.global_color)), start_pos, start_pos+messageInfoEntry.getShouhu_room_name().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.mMessageSubContent.setText(msp);
		}else if (content_id==10||content_id==17||content_id==18) {																							//收到VIP成功通知
			viewHolder.mMessageSubTime.setText(OtherUtils.dateToMonthHour(new Date(messageInfoEntry.getTime()*1000L)));
			viewHolder.mMessageSubTitle.setText(messageInfoEntry.getTitle());
			viewHolder.mMessageSubSummaryTime.setText(OtherUtils.dateToMonth(new Date(messageInfoEntry.getTime()*1000L)));	
			if (messageInfoEntry.getDesc()!=null&&!messageInfoEntry.getDesc().trim().isEmpty()) {
				stringBuffer.append(messageInfoEntry.getDesc()+"\n");																														//VIP主要内容
			}
			// Id 17 only lists the VIP details, so it hides the action and disables the click. Ids
			// 10 and 18 keep the continue-pay action.
			if (content_id==17) {
				// A zero month count is left out rather than shown as 0.
				if (messageInfoEntry.getVip_month() != 0) {
					stringBuffer.append("\n"+rs.getString(R.string.message_opened_long)+messageInfoEntry.getVip_month()+rs.getString(R.string.message_vip_unit_month));
				}
				if (messageInfoEntry.getVip_name() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_vip_type)+messageInfoEntry.getVip_name());
				}																		
				if (messageInfoEntry.getVip_end_time() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_vip_over_time)+messageInfoEntry.getVip_end_time());
				}
				viewHolder.mMessageSubDetailLayout.setVisibility(View.GONE);
				viewHolder.mViewClick.setEnabled(false);
			}else {
				viewHolder.mViewClick.setEnabled(true);
				viewHolder.mMessageSubDetailLayout.setVisibility(View.VISIBLE);
				viewHolder.mMessageSubDetail.setText(mContext.getResources().getString(R.string.message_continue_pay));	
			}
			viewHolder.mMessageSubContent.setVisibility(View.VISIBLE);
			viewHolder.mMessageSubContent.setText(stringBuffer);
		}else if (content_id==12||content_id==15||content_id==16) {
			viewHolder.mMessageSubTime.setText(OtherUtils.dateToMonthHour(new Date(messageInfoEntry.getTime()*1000L)));
			viewHolder.mMessageSubTitle.setText(messageInfoEntry.getTitle());
			viewHolder.mMessageSubSummaryTime.setText(OtherUtils.dateToMonth(new Date(messageInfoEntry.getTime()*1000L)));
			if (messageInfoEntry.getDesc()!=null&&!messageInfoEntry.getDesc().trim().isEmpty()) {
				stringBuffer.append(messageInfoEntry.getDesc()+"\n");																														//道具消息主要内容
			}																										
			// Id 15 is informational: it shows the prop name and dates, then hides the action and
			// disables the click.
			if (content_id==15) {
				if (messageInfoEntry.getProps_name() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_car_name)+messageInfoEntry.getProps_name());
				}
				if (messageInfoEntry.getProps_start_time() != null) {
					stringBuffer.append("\n"+rs.getString(R.string.message_car_get)+messageInfoEntry.getProps_start_time()+"\n"+rs.getString(R.string.message_validity)+messageInfoEntry.getProps_end_time());
				}
				viewHolder.mMessageSubDetailLayout.setVisibility(View.GONE);
				viewHolder.mViewClick.setEnabled(false);
			}else {
				// Only id 12 lists the prop name and remaining days. Id 16 shows just the
				// description with the continue-pay action.
				if (content_id==12) {
					if (messageInfoEntry.getProps_name() != null) {
						stringBuffer.append("\n"+rs.getString(R.string.message_car_name)+messageInfoEntry.getProps_name());
					}	
					// A zero day count is left out.
					if (messageInfoEntry.getProps_expire_days() != 0L) {
						stringBuffer.append("\n"+rs.getString(R.string.message_surplus)+messageInfoEntry.getProps_expire_days()+rs.getString(R.string.message_vip_unit_day));	
					}				
				}
				viewHolder.mViewClick.setEnabled(true);
				viewHolder.mMessageSubDetailLayout.setVisibility(View.VISIBLE);
				viewHolder.mMessageSubDetail.setText(mContext.getResources().getString(R.string.message_continue_pay));	
			}
			viewHolder.mMessageSubContent.setVisibility(View.VISIBLE);
			viewHolder.mMessageSubContent.setText(stringBuffer);
		}else {
			// Id 9 gets no action: the click is disabled and the detail layout is hidden. Any
			// other id here only re-enables the click.
			if (content_id==9) {
				viewHolder.mViewClick.setEnabled(false);
				viewHolder.mMessageSubDetailLayout.setVisibility(View.GONE);
			}else {
				viewHolder.mViewClick.setEnabled(true);
			}
			MessageInfoEntry messageSubInfo = mMessageList.get(position);
			viewHolder.mMessageSubTime.setText(OtherUtils.dateToMonthHour(new Date(messageSubInfo.getTime()*1000L)));
			viewHolder.mMessageSubTitle.setText(messageSubInfo.getTitle());
			viewHolder.mMessageSubSummaryTime.setText(OtherUtils.dateToMonth(new Date(messageSubInfo.getTime()*1000L)));
			viewHolder.mMessageSubContent.setVisibility(View.VISIBLE);
			viewHolder.mMessageSubContent.setText(messageSubInfo.getDesc());
		}
		// Blank or whitespace-only URLs hide the image entirely rather than showing the
		// placeholder. This also clears an image a recycled row may still show.
		if (messageInfoEntry.getImg_url()!=null&&!messageInfoEntry.getImg_url().trim().equals("")) {
			mImageLoader.displayImage(messageInfoEntry.getImg_url(),viewHolder.mMessageSubImage,options);
			viewHolder.mMessageSubImage.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mMessageSubImage.setVisibility(View.GONE);
		}
		// Extra space is shown only under the last row. It is recomputed on every bind because the
		// view may be reused at another position.
		if (position == mMessageList.size()-1) {
			viewHolder.mSpace.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mSpace.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind and replaces the one from the row's previous
		// position. While a row is disabled above, it never fires.
		viewHolder.mViewClick.setOnClickListener(new View.OnClickListener() {							//点击跳转到对应界面
			@Override
			public void onClick(View v) {
				// Ids without a case here, such as 9, 15 and 17, fall through to default. Their
				// rows are disabled in the format branches, so default acts only for other ids.
				switch (content_id) {
				case 7:																//守护
					Intent ShouhuIntent = new Intent(mContext,MyShouhuWebActivity.class);
					mContext.startActivity(ShouhuIntent);
					break;

				case 10:																//VIP
					Intent VipIntent = new Intent(mContext,MyVipWebActivity.class);
					mContext.startActivity(VipIntent);
					break;

				case 12:																//道具
					Intent intent = new Intent(mContext,MyCarWebActivity.class);
					mContext.startActivity(intent);
					break;	
					
				// Opens the mall with the "props" type extra. Id 18 below does the same with
				// "vip".
				case 16:
					Intent intent_mall = new Intent(mContext,MallWebActivity.class);
					intent_mall.putExtra("type","props");
					((Activity)mContext).startActivity(intent_mall);
					break;
					
				case 18:
					Intent intent_mall_VIP = new Intent(mContext,MallWebActivity.class);
					intent_mall_VIP.putExtra("type","vip");
					((Activity)mContext).startActivity(intent_mall_VIP);
					break;
				// Ids 19 and 20 both open IndexActivity with the same bundle: room id, the entry's
				// image URL under "link", and its title.
				case 19:
					Intent intentShouhuSuccess = new Intent(mContext, IndexActivity.class);
					Bundle bundleShouhu = new Bundle();
					bundleShouhu.putInt("rid", mMessageList.get(itemPosition).getShouhu_rid());
					bundleShouhu.putString("link", mMessageList.get(itemPosition).getImg_url());
					bundleShouhu.putString("title", mMessageList.get(itemPosition).getTitle());
					intentShouhuSuccess.putExtras(bundleShouhu);
					mContext.startActivity(intentShouhuSuccess);
					break;
				case 20:
					Intent intentShouhu = new Intent(mContext, IndexActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("rid", mMessageList.get(itemPosition).getShouhu_rid());
					bundle.putString("link", mMessageList.get(itemPosition).getImg_url());
					bundle.putString("title", mMessageList.get(itemPosition).getTitle());
					intentShouhu.putExtras(bundle);
					mContext.startActivity(intentShouhu);
					break;
				default:
					// Unlike the case-insensitive check in getView, this comparison is
					// case-sensitive. With any other type, default does nothing.
					if (messageType.equals("message_activity")) {
						if (messageInfoEntry.getTitle() !=null) {
							// The title is set first, and only when non-null. The web view is then
							// opened with the entry's URL and title, which may be null.
							subMessageActivity.changeWebTitle(messageInfoEntry.getTitle());
						}
						subMessageActivity.showWebActivity("message_web_activity",messageInfoEntry.getUrl(),messageInfoEntry.getTitle());
					}

					break;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * A null list is ignored and the current one is kept. This method does not call
	 * notifyDataSetChanged, so the rows do not redraw until that is called.
	 */
	public void setUpdataMessageList(List<MessageInfoEntry> mMessageList){
		if (mMessageList != null) {
			this.mMessageList = mMessageList;
		}
	}
	
	/**
	 * Caches one row's child views so recycled rows skip repeated lookups.
	 */
	private class ViewHolder{
		private TextView mMessageSubTime;
		private TextView mMessageSubTitle;
		private TextView mMessageSubSummaryTime;
		private ImageView mMessageSubImage;
		private TextView mMessageSubContent;
		private TextView mMessageSubDetail;
		private LinearLayout mMessageSubDetailLayout;
		private TextView mSpace;
		private View mViewClick;
	}
}

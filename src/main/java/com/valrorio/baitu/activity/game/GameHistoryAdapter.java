/*
 * Supplies one image per entry of the activity's awardHistoryListArr to an AdapterView, choosing
 * car or fruit artwork by activity.game_type. The list is read live on every call, so changes to
 * it show only after the adapter is notified.
 */
package com.valrorio.baitu.activity.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;

public class GameHistoryAdapter extends BaseAdapter {
	
	private GameActivity activity;
	 
	public GameHistoryAdapter(GameActivity activity){
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (activity.awardHistoryListArr != null && activity.awardHistoryListArr.size() > 0 ? 
				activity.awardHistoryListArr.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Rows are rendered straight from the list by position, so getItem and getItemId carry no
		// data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// A new row looks up its ImageView once and stores it in the tag; recycled rows reuse it.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = activity.mInflater.inflate(R.layout.game_history_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An id outside 0-7 matches no case, so the row keeps whatever image it already had.
		int awardImgId = activity.awardHistoryListArr.get(position);
		
		//开奖编号0-7，分别对应车型或水果图片
		switch (awardImgId) {
			case 0:
				// A game_type equal to "car" selects the car set; any other value selects the
				// fruit set.
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_benchi : R.drawable.shuiguo_xiangjiao));
				break;
			case 1:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_baoma : R.drawable.shuiguo_chengzi));
				break;
			case 2:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_leikesasi : R.drawable.shuiguo_pingguo));
				break;
			case 3:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_dazhong : R.drawable.shuiguo_xigua));
				break;
			case 4:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_baoshijie : R.drawable.shuiguo_putao));
				break;
			case 5:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_mashaladi : R.drawable.shuiguo_caomei));
				break;
			case 6:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_lanbojini : R.drawable.shuiguo_mangguo));
				break;
			case 7:
				holder.img.setImageResource((activity.game_type.equals("car") 
						? R.drawable.kuche_falali : R.drawable.shuiguo_yingtao));
				break;
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView img;
	}
	
}

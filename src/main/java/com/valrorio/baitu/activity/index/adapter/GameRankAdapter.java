/*
 * Shows a game ranking from a GameRankListEntry given through setdata, one row per entry with a
 * rank icon, nickname and score. The list stays empty until setdata receives non-null data, and
 * setdata does not notify the view itself.
 */
package com.valrorio.baitu.activity.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.base.DrawableLevelResource;
import com.valrorio.baitu.entrys.GameRankListEntry;

public class GameRankAdapter extends BaseAdapter {
	private LayoutInflater mInflter;
	private GameRankListEntry rankListEntry;

	public GameRankAdapter(Context context) {
		
		mInflter = LayoutInflater.from(context);
	}
	
	public void setdata(GameRankListEntry gameRankListEntry){
		rankListEntry = gameRankListEntry;
	}

	@Override
	public int getCount() {
		return rankListEntry == null ? 0 : rankListEntry.getRankList().size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this reads rankListEntry without a null check, so setdata must have
		// been given data first.
		return rankListEntry.getRankList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mInflter.inflate(R.layout.game_rank_list_item, null);
			viewholder = new ViewHolder();
			viewholder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewholder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			viewholder.textView_score = (TextView) convertView.findViewById(R.id.textView_score);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Positions start at 0 but ranks start at 1, so the first row asks for the icon of rank 1.
		viewholder.imageView_icon.setImageResource(DrawableLevelResource.getGameRankDrawableResourceID(position + 1));
		viewholder.textView_name.setText(rankListEntry.getRankList().get(position).getNickname());
		viewholder.textView_score.setText(rankListEntry.getRankList().get(position).getScore());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_icon;

		TextView textView_name;

		TextView textView_score;

	}
}

/*
 * Backs the prize ranking list with activity.award_list, which is read on every call and not
 * copied. Each map gives a "nick" and a "money" string. Rows are numbered position+1, and the top
 * three ranks get their own colours. getItem and getItemId return fixed placeholders, so the list
 * relies only on getCount and getView.
 */
package com.valrorio.baitu.activity.game;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;

public class GameAwardListAdapter extends BaseAdapter{
	private  GameActivity activity;
	public GameAwardListAdapter(GameActivity activity) {
		this.activity = activity;
	}
	
	public int getCount() {
		// A null or empty list both give 0 rows.
		if (activity.award_list!=null&&activity.award_list.size()>0) {
			return activity.award_list.size();
		} else {
			return 0;
		}		
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Inflated rows keep their TextViews in a tagged ViewHolder, so a recycled row skips
		// findViewById.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = activity.mInflater.inflate(R.layout.game_award_list_item, null);
			holder.id = (TextView)convertView.findViewById(R.id.id);
			holder.nickname = (TextView)convertView.findViewById(R.id.nickname);
			holder.money = (TextView)convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		HashMap<String, String> awardInfo = activity.award_list.get(position);
		if (awardInfo!=null) {
			String nickname = awardInfo.get("nick");
			String money = awardInfo.get("money");
			holder.id.setText(String.valueOf(position+1));
			holder.nickname.setText(nickname);
			// money must be an integer string; Integer.parseInt throws NumberFormatException
			// otherwise.
			holder.money.setText(OtherUtils.outputdollars(Integer.parseInt(money)));
			switch (position) {
			case 0:
				// 第一名
				holder.id.setTextColor(Color.parseColor("#e05455"));
				holder.nickname.setTextColor(Color.parseColor("#e05455"));
				holder.money.setTextColor(Color.parseColor("#e05455"));
				break;
			case 1:
				// 第二名
				holder.id.setTextColor(Color.parseColor("#049dd9"));
				holder.nickname.setTextColor(Color.parseColor("#049dd9"));
				holder.money.setTextColor(Color.parseColor("#049dd9"));
				break;
			case 2:
				// 第三名
				holder.id.setTextColor(Color.parseColor("#daa420"));
				holder.nickname.setTextColor(Color.parseColor("#daa420"));
				holder.money.setTextColor(Color.parseColor("#daa420"));
				break;
			// Later ranks must set a colour too, because a recycled row may still carry a
			// top-three colour.
			default :
				holder.id.setTextColor(Color.parseColor("#c4ced0"));
				holder.nickname.setTextColor(Color.parseColor("#c4ced0"));
				holder.money.setTextColor(Color.parseColor("#c4ced0"));
				break;
				
			}
			
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView id;
		public TextView nickname;
		public TextView money;
	}
}

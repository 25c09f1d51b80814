/*
 * Fills a ListView with the nicknames of the users in activity.userlistArr, read anew at each
 * call, so the rows follow whichever list the activity holds when the view refreshes.
 */
package com.valrorio.baitu.activity.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.entrys.GameUserinfoEntry;

/**
 * 游戏在线用户列表，直接读取 activity.userlistArr
 */
public class GameUserlistAdapter extends BaseAdapter {
	
	private GameActivity activity;
	
	public GameUserlistAdapter(GameActivity activity){
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and the unchecked reads
		// below are not reached until the activity sets a list.
		return activity.userlistArr != null ? activity.userlistArr.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return activity.userlistArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A passed-in row is reused; only its nickname text is set again.
		if(convertView == null) {
			convertView = activity.mInflater.inflate(R.layout.game_userlist_item, null);
		}
		GameUserinfoEntry userinfo = activity.userlistArr.get(position);
		((TextView) convertView.findViewById(R.id.nickname)).setText(userinfo.nickname);
		return convertView;
	}
}

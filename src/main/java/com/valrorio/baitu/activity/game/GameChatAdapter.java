/*
 * Fills a ListView with the lines of a GameChat, reading game_chat.chat_list at every call rather
 * than keeping a copy, so a refresh of the list shows whatever that list holds at that moment.
 */
package com.valrorio.baitu.activity.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;

/**
 * 游戏聊天列表，直接读取 GameChat.chat_list
 */
public class GameChatAdapter extends BaseAdapter {
	
	private GameActivity activity;
	private GameChat game_chat;
	
	public GameChatAdapter(GameActivity activity, GameChat game_chat){
		this.activity = activity;
		this.game_chat = game_chat;
	}

	@Override
	public int getCount() {
		return game_chat.chat_list.size();
	}

	@Override
	public Object getItem(int position) {
		return game_chat.chat_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so a line's id changes when lines are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row the ListView hands back is reused and only its text is set again; a new row is
		// inflated only when none is given.
		if(convertView == null) {
			convertView = activity.mInflater.inflate(R.layout.game_chat_item, null);
		}
		((TextView) convertView.findViewById(R.id.txt)).setText(game_chat.chat_list.get(position).content);
		return convertView;
	}
}

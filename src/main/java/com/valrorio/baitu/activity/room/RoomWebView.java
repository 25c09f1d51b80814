package com.valrorio.baitu.activity.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The room's chat WebView. A touch on the chat closes the input bar's face and "more" panels
 * through Room.onClick.
 */
public class RoomWebView extends WebView {
	private Room mRoom = null;

	public RoomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Room room) {
		mRoom = room;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mRoom != null) {
			mRoom.onClick(this);
		}
		return super.onTouchEvent(event);
	}
}

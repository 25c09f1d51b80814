package com.valrorio.baitu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that hands its touch events to a listener first and tells it when the finger pulls
 * down at the top of the list or up at its bottom. Whatever the listener consumes (returns true
 * for) does not reach the list.
 */
public class ScrollOverListView extends ListView {

	public interface OnScrollOverListener {
		/** The finger moved down by delta px while the list was at its top. */
		boolean onListViewTopAndPullDown(int delta);

		/** The finger moved up while the list was at its bottom. */
		boolean onListViewBottomAndPullUp();

		boolean onMotionDown(MotionEvent ev);

		/** delta is the move since the last event in px, negative when the finger goes up. */
		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	private OnScrollOverListener listener;
	private int bottomPosition = 0;
	private float lastY;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		this.listener = listener;
	}

	/** The list counts as at its bottom once one of its last index + 1 items shows. */
	public void setBottomPosition(int index) {
		bottomPosition = Math.max(0, index);
	}

	private boolean atTop() {
		if (getChildCount() == 0)
			return true;
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	private boolean atBottom() {
		int count = getCount();
		if (count == 0 || getChildCount() == 0)
			return false;
		if (bottomPosition > 0)
			return getLastVisiblePosition() >= count - 1 - bottomPosition;
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == count - 1 && last.getBottom() <= getHeight() - getListPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				if (listener.onMotionDown(ev))
					return true;
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (ev.getRawY() - lastY);
				lastY = ev.getRawY();
				if (listener.onMotionMove(ev, delta))
					return true;
				if (delta > 0 && atTop() && listener.onListViewTopAndPullDown(delta))
					return true;
				if (delta < 0 && atBottom() && listener.onListViewBottomAndPullUp())
					return true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener.onMotionUp(ev))
					return true;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}

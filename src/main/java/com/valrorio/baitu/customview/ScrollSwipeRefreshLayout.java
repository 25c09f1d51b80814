package com.valrorio.baitu.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout whose content may hold its scrolling view deeper down (a web view inside
 * a pull-to-refresh wrapper): the pull to refresh starts only when no visible view inside can
 * still scroll up.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			if (canScrollUp(getChildAt(i)))
				return true;
		}
		return false;
	}

	private static boolean canScrollUp(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		if (view.canScrollVertically(-1))
			return true;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i)))
					return true;
			}
		}
		return false;
	}
}

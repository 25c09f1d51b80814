package com.valrorio.baitu.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A red badge drawn over a corner of a target view: a count text, or only a small dot. It starts
 * hidden; show() and hide() toggle it. A FrameLayout or RelativeLayout target holds the badge as
 * a child; any other target is wrapped, in its parent, by a FrameLayout that holds both.
 */
public class BadgeView extends TextView {

	private View target;
	private boolean dot;
	private int position = 2;
	private int marginH = 0;
	private int marginV = 0;

	public BadgeView(Context context, View target, boolean dot) {
		super(context);
		this.target = target;
		this.dot = dot;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		if (dot) {
			bg.setShape(GradientDrawable.OVAL);
			int size = dp(8);
			bg.setSize(size, size);
		} else {
			bg.setCornerRadius(dp(8));
			setTextColor(Color.WHITE);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			setGravity(Gravity.CENTER);
			setMinWidth(dp(16));
			setPadding(dp(4), 0, dp(4), 0);
		}
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		attach();
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void attach() {
		if (target instanceof FrameLayout || target instanceof RelativeLayout) {
			((ViewGroup) target).addView(this, makeParams());
		} else if (target != null && target.getParent() instanceof ViewGroup) {
			wrap(target, this, makeParams());
		}
	}

	/** Puts a FrameLayout in target's place in its parent, holding target and, over it, badge. */
	static void wrap(View target, View badge, ViewGroup.LayoutParams badgeParams) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(target.getContext());
		// The frame takes the target's place and size; the target fills it unless it wraps.
		int w = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
		int h = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
		frame.addView(target, new FrameLayout.LayoutParams(w, h));
		frame.addView(badge, badgeParams);
		if (lp != null)
			parent.addView(frame, index, lp);
		else
			parent.addView(frame, index);
	}

	private ViewGroup.LayoutParams makeParams() {
		int w = dot ? dp(8) : ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = dot ? dp(8) : dp(16);
		boolean left = position == 1;
		if (getParent() instanceof RelativeLayout || (getParent() == null && target instanceof RelativeLayout)) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(left ? marginH : 0, marginV, left ? 0 : marginH, 0);
			return lp;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT));
		lp.setMargins(left ? marginH : 0, marginV, left ? 0 : marginH, 0);
		return lp;
	}

	/** 1 puts the badge at the top left corner, anything else at the top right. */
	public void setBadgePosition(int position) {
		this.position = position;
		if (getParent() != null)
			setLayoutParams(makeParams());
	}

	/** Distance of the badge from its corner: h across, v down. */
	public void setBadgeMargin(int h, int v) {
		marginH = h;
		marginV = v;
		if (getParent() != null)
			setLayoutParams(makeParams());
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** Whether the badge itself is showing, wherever its target is. */
	@Override
	public boolean isShown() {
		return getVisibility() == View.VISIBLE;
	}
}

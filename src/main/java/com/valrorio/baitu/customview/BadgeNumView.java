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
 * A red number badge at the top right corner of a target view. A FrameLayout or RelativeLayout
 * target holds it as a child; any other target is wrapped, in its parent, by a FrameLayout.
 */
public class BadgeNumView extends TextView {

	private int count = 0;

	public BadgeNumView(Context context) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(8));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setMinWidth(dp(16));
		setPadding(dp(4), 0, dp(4), 0);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setTargetView(View target) {
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) target).addView(this, lp);
		} else if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, frameParams());
		} else if (target != null && target.getParent() instanceof ViewGroup) {
			BadgeView.wrap(target, this, frameParams());
		}
	}

	private FrameLayout.LayoutParams frameParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT);
	}

	public void setBadgeCount(int count) {
		this.count = count;
		setText(String.valueOf(count));
	}

	public int getBadgeCount() {
		return count;
	}

	/** Whether the badge itself is showing, wherever its target is. */
	@Override
	public boolean isShown() {
		return getVisibility() == View.VISIBLE;
	}
}

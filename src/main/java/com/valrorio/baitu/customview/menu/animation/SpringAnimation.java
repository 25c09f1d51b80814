package com.valrorio.baitu.customview.menu.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Opens a menu by springing each item out of the menu's end (the right edge of a row, the bottom
 * of a column: the side of the menu button) to its place, growing and fading in; closing runs
 * the other way.
 */
public class SpringAnimation extends ZoomAnimation {

	private static final int DURATION = 300;

	private SpringAnimation(Direction direction, ShapeOritention shape, View item) {
		super(direction, shape, DURATION, new View[] { item });
		setInterpolator(direction == Direction.SHOW ? new OvershootInterpolator() : new AnticipateInterpolator());
	}

	public static void startAnimations(ViewGroup wrapper, Direction direction, ShapeOritention shape, int[] screenSize) {
		if (wrapper.getWidth() == 0 || wrapper.getHeight() == 0) {
			// Not laid out yet: lay the items out within the screen to know where they go.
			wrapper.measure(View.MeasureSpec.makeMeasureSpec(screenSize[0], View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(screenSize[1], View.MeasureSpec.AT_MOST));
			wrapper.layout(0, 0, wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight());
		}
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			View item = wrapper.getChildAt(i);
			item.startAnimation(new SpringAnimation(direction, shape, item));
		}
	}

	private TranslateAnimation move(View item, boolean in) {
		View menu = (View) item.getParent();
		float dx = shape == ShapeOritention.HORIZONTAL ? menu.getWidth() - item.getRight() : 0;
		float dy = shape == ShapeOritention.VERTICAL ? menu.getHeight() - item.getBottom() : 0;
		return in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy);
	}

	@Override
	protected void addEnlargeAnimation(View[] views) {
		addAnimation(new ScaleAnimation(0, 1, 0, 1, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(0, 1));
		addAnimation(move(views[0], true));
	}

	@Override
	protected void addShrinkAnimation(View[] views) {
		addAnimation(new ScaleAnimation(1, 0, 1, 0, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1, 0));
		addAnimation(move(views[0], false));
	}
}

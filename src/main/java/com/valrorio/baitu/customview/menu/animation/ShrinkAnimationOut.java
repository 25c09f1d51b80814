/*
 * Builds a shrink-out effect on top of ZoomAnimation, passing SHOW, an UNKNOWN shape and an empty
 * view array, with an empty shrink hook.
 */
package com.valrorio.baitu.customview.menu.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

public class ShrinkAnimationOut extends ZoomAnimation {

	public ShrinkAnimationOut(int dubration) {
		super(Direction.SHOW, ShapeOritention.UNKNOWN, dubration, new View[] {});
	}

	@Override
	protected void addShrinkAnimation(View[] views) {
	}

	@Override
	protected void addEnlargeAnimation(View[] views) {
		// Scales from full size to zero around the view's center, because both pivots are half of
		// the view's own size; the fade runs from opaque to transparent.
		addAnimation(new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1, 0));
	}
}

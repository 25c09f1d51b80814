package com.valrorio.baitu.customview.menu.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * The animation of a menu that opens (SHOW) or closes (HIDE). A subclass adds the parts: the
 * constructor asks it for the enlarge parts when showing and the shrink parts when hiding, and
 * all parts run for the given duration.
 */
public abstract class ZoomAnimation extends AnimationSet {

	public enum Direction {
		SHOW, HIDE
	}

	public enum ShapeOritention {
		HORIZONTAL, VERTICAL, UNKNOWN
	}

	protected final Direction direction;
	protected final ShapeOritention shape;

	protected ZoomAnimation(Direction direction, ShapeOritention shape, int duration, View[] views) {
		super(true);
		this.direction = direction;
		this.shape = shape;
		if (direction == Direction.SHOW)
			addEnlargeAnimation(views);
		else
			addShrinkAnimation(views);
		setDuration(duration);
	}

	protected abstract void addShrinkAnimation(View[] views);

	protected abstract void addEnlargeAnimation(View[] views);
}

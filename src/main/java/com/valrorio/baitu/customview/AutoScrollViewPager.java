package com.valrorio.baitu.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page by itself every interval while auto scroll runs.
 * With slide border mode 1 it goes back to the first page after the last one; otherwise it
 * stops at the last page. The page change animation can be slowed by a factor.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private int slideBorderMode = 0;
	private double scrollDurationFactor = 1.0;
	private boolean autoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll)
				return;
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int item = getCurrentItem() + 1;
				if (item < count) {
					setCurrentItem(item, true);
				} else if (slideBorderMode == 1) {
					setCurrentItem(0, false);
				} else {
					autoScroll = false;
					return;
				}
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(next);
	}

	/** Time in ms that a page stays before the next one. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/** Page changes take factor times as long as a plain ViewPager takes. */
	public void setScrollDurationFactor(double factor) {
		scrollDurationFactor = factor;
		try {
			// ViewPager offers no setter for the scroller that times its page changes.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scrollerField.set(this, new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class FactorScroller extends Scroller {

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
		}
	}
}

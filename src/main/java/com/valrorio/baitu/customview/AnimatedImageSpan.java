package com.valrorio.baitu.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * A text span that shows an animated GIF: it draws the drawable's current frame and, once drawn,
 * steps to the next frame after that frame's delay. Each step calls the drawable's update listener,
 * which redraws the text; a span that is no longer drawn (its text gone or off screen) stops.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

	private final AnimatedGifDrawable drawable;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean stepQueued;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			stepQueued = false;
			drawable.nextFrame();
		}
	};

	public AnimatedImageSpan(AnimatedGifDrawable drawable) {
		this.drawable = drawable;
	}

	/** The frame that shows now. */
	@Override
	public Drawable getDrawable() {
		return drawable.getDrawable();
	}

	// DynamicDrawableSpan keeps the first drawable it gets; these ask for the current frame.
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		if (d == null)
			return 0;
		Rect rect = d.getBounds();
		if (fm != null) {
			fm.ascent = -rect.bottom;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		if (d == null)
			return;
		canvas.save();
		canvas.translate(x, bottom - d.getBounds().bottom);
		d.draw(canvas);
		canvas.restore();
		if (drawable.getNumberOfFrames() > 1 && !stepQueued) {
			stepQueued = true;
			handler.postDelayed(step, drawable.getFrameDuration());
		}
	}
}

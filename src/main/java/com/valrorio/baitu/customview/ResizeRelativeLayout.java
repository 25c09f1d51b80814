package com.valrorio.baitu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports each change of its size, so that a caller can tell when the
 * soft keyboard opens or closes.
 */
public class ResizeRelativeLayout extends RelativeLayout {

	public interface OnResizeRelativeListener {
		void OnResizeRelative(int w, int h, int oldw, int oldh);
	}

	private OnResizeRelativeListener listener;

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.OnResizeRelative(w, h, oldw, oldh);
		}
	}
}

package com.valrorio.baitu.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image, drawn as CircleImageView draws it.
 */
public class CircularImageView extends CircleImageView {

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

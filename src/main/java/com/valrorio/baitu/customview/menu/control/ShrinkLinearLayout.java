package com.valrorio.baitu.customview.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row or column of a floating menu that opens and closes with a ZoomAnimation.
 */
public class ShrinkLinearLayout extends LinearLayout {

	public ShrinkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.valrorio.baitu.customview.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The button of a floating menu that opens and closes its menus.
 */
public class ShrinkRelativeLayout extends RelativeLayout {

	public ShrinkRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Builds a loading dialog in code, without a layout file: a spinner followed by a message line
 * that stays hidden until setMessage gives it text. It must be made through createDialog, because
 * a dialog from the bare constructor has no content and setMessage then does nothing.
 */
package com.valrorio.baitu.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and an optional message, shown while something loads.
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Window features must be requested before setContentView, so the title is dropped first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp turned into pixels, e.g. 32 px at density 2, used around the row and between
		// spinner and text.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(context));
		dialog.messageView = new TextView(context);
		dialog.messageView.setPadding(pad, 0, 0, 0);
		dialog.messageView.setVisibility(View.GONE);
		content.addView(dialog.messageView);
		dialog.setContentView(content);
		// Touches outside do not close it; the back key still can, since a Dialog stays cancelable
		// by default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
			// A null or empty message hides the line so the spinner stands alone.
			messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		}
		return this;
	}
}

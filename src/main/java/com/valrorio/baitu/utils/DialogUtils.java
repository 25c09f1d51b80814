/*
 * Helpers for short user feedback: one fills a caller-supplied Toast with a custom layout, the
 * other shows a plain long toast.
 */
package com.valrorio.baitu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorio.baitu.R;

public class DialogUtils {
    /**
     * Does nothing when toast is null; otherwise it replaces the toast's view, gravity and
     * duration, then shows it.
     */
    public static void showCustomToastNoImg(Toast toast, Activity activity, int layoutId, String text, boolean isMiddle) {
        if (toast != null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(activity.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.custom_toast1,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root1));
            // layoutId is the id of a TextView inside the inflated layout, not a layout resource;
            // a value of 0 or less leaves its text unset.
            if (layoutId > 0) {
                TextView toastTxt = (TextView) layout.findViewById(layoutId);
                toastTxt.setText(text);
            }

            if (!isMiddle) {
                // Non-middle toasts sit at the bottom centre, 200 px up from the edge; middle
                // toasts are centred with no offset.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200);
            } else {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            // The duration is always short, whatever the passed toast had before.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * 显示一个长时间的toast
     */
    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}

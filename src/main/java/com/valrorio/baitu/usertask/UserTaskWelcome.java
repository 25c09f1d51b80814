/*
 * Shows a full-screen popup over the index activity that places a hint image next to a chosen
 * on-screen control, with one case per task constant. show(taskId) stores the id, builds the
 * PopupWindow if none exists, reads the target view's screen position and sets the image's margins
 * and gravity from it before showing. Tapping the content calls closeWin; any dismissal may write
 * a boolean to default shared preferences and then clears win, so the next show rebuilds the
 * popup. update closes the popup and shows the stored task again, and the MORE case calls it
 * whenever roomTab4 reports a resize.
 */
package com.valrorio.baitu.usertask;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.customview.ResizeRelativeLayout;
import com.valrorio.baitu.utils.OtherUtils;

public class UserTaskWelcome {
    private IndexActivity activity;
    /**
     * Null while no popup exists; show creates it, and closeWin and the dismiss listener both
     * reset it to null.
     */
    private PopupWindow win;
    /**
     * Last task passed to show; it stays 0 until show is called, and update does nothing while it
     * is 0.
     */
    private int taskId = 0;
    
    /**
     * Task ids matched by show(int); any other value can build the popup but matches no case, so
     * nothing is displayed.
     */
    public final int CHAT_MORE = 1;
    public final int LABA =2;
    public final int GUANZHU = 3;
    public final int GIFT_BTN = 4;
    public final int GIFT_CAT = 5;
    public final int GIFT = 6;
    public final int FLOWER = 7;
    public final int MORE = 8;

    public UserTaskWelcome(IndexActivity activity) {
        this.activity = activity;
    }

    /**
     * Re-shows the stored task; update calls this after closing the old popup.
     */
    private void show() {
        show(this.taskId);
    }


    public void show(final int taskId) {
        this.taskId = taskId;
        // An existing window is reused, so only the image placement below is recomputed.
        if (win == null) {
            View view = activity.mInflater.inflate(R.layout.activity_task_welcome, null);

            win = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Setting a background drawable lets a touch outside or the back key dismiss the
            // popup.
            win.setBackgroundDrawable(new BitmapDrawable());
            win.setOutsideTouchable(true);
            win.setFocusable(true);
            win.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The key and the switch both use showRoomWelcome(), not this popup's taskId:
                    // for 1000300 the flag is stored under the key plus "btn", for 1000500 under
                    // the bare key, and any other value writes nothing.
                    String key = String.format("b_welcome_task_%s", activity.userTasklist.showRoomWelcome());
                    SharedPreferences.Editor editor;
                    switch (activity.userTasklist.showRoomWelcome()) {
                        case 1000300:
                            editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putBoolean(key + "btn", true).commit();
                            break;
                        case 1000500:
                            editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putBoolean(key, true).commit();
                            break;
                    }
                    // Clearing win after every dismissal, including one from a touch outside,
                    // makes the next show inflate a fresh popup.
                    win = null;
                }
            });
            // The content fills the screen, so a tap anywhere closes the popup, which also runs
            // the dismiss listener above.
            win.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeWin();
                }
            });
        }

        // getLocationOnScreen fills this with the target view's x at index 0 and y at index 1, in
        // pixels.
        int[] location = new int[2];
        ImageView img = (ImageView) win.getContentView().findViewById(R.id.img);
        // The image sits in a LinearLayout, so its params are LinearLayout params; each case
        // changes this same object before applying it.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) img.getLayoutParams();
        switch (taskId) {
            case CHAT_MORE:
                activity.findViewById(R.id.roomChatMoreBtn).getLocationOnScreen(location);

                img.setImageResource(R.drawable.channel_renwu_tips_laba_1);

                layout.gravity = 0;
                // Offsets the image from the button's top-left corner: a button at (600, 1500)
                // gives a left margin of 578 and a top margin of 1380.
                layout.setMargins(location[0] - 22, location[1] - 120, 0, 0);
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case LABA:
                ((LinearLayout) win.getContentView().findViewById(R.id.main)).setGravity(Gravity.BOTTOM);

                // The hint appears only when roomMoreLinearLayout is visible; otherwise the window
                // is built but not displayed.
                if (activity.findViewById(R.id.roomMoreLinearLayout).getVisibility() == View.VISIBLE) {
                    activity.findViewById(R.id.roomChatMoreBtn).getLocationOnScreen(location);

                    img.setImageResource(R.drawable.channel_renwu_tips_laba_2);

                    layout.gravity = 0;
                    // The main layout is bottom-aligned, so only a left offset and a 10 px bottom
                    // margin are needed.
                    layout.setMargins(location[0] - 40, 0, 0, 10);
                    img.setLayoutParams(layout);

                    win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }

                break;
            case GUANZHU:
                activity.findViewById(R.id.roomFavBtn).getLocationOnScreen(location);

                img.setImageResource(R.drawable.channel_renwu_tips_guanzhu);

                // Right-aligned with a top margin of the button's y minus 12, so only the vertical
                // position follows the button.
                layout.setMargins(0, location[1] - 12, 0, 0);
                layout.gravity = Gravity.RIGHT;
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                break;
            case GIFT_BTN:
                ((LinearLayout) win.getContentView().findViewById(R.id.main)).setGravity(Gravity.BOTTOM);
                activity.findViewById(R.id.roomGiftBtn).getLocationOnScreen(location);
                // If the gift button reports an x of 0 or less, the position of roomSendChatBtn is
                // used instead.
                if (location[0] <= 0) {
                    activity.findViewById(R.id.roomSendChatBtn).getLocationOnScreen(location);
                }

                img.setImageResource(R.drawable.channel_renwu_tips_liwuanniu);

                layout.gravity = Gravity.LEFT;
                layout.setMargins(location[0] - 65, 0, 0, 0);
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                break;
            case GIFT_CAT:
                ((LinearLayout) win.getContentView().findViewById(R.id.main)).setGravity(Gravity.BOTTOM);
                activity.findViewById(R.id.roomwin_chat_input).getLocationOnScreen(location);

                img.setImageResource(R.drawable.channel_renwu_tips_menu);

                layout.gravity = Gravity.RIGHT;
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                break;
            case GIFT:
                ((LinearLayout) win.getContentView().findViewById(R.id.main)).setGravity(Gravity.BOTTOM);
                activity.findViewById(R.id.roomwin_chat_input).getLocationOnScreen(location);

                img.setImageResource(R.drawable.channel_renwu_tips_tedingliwu);

                layout.gravity = Gravity.RIGHT;
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                break;
            case FLOWER:
                activity.findViewById(R.id.roomFavBtn).getLocationOnScreen(location);

                img.setImageResource(R.drawable.channel_renwu_tips_guanzhu);

                // Places the image 40 px left of the button's x and OtherUtils.dpToPx(50) above
                // its top.
                layout.setMargins(location[0] - 40, location[1] - OtherUtils.dpToPx(50), 0, 0);
                layout.gravity = Gravity.RIGHT;
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                break;
            case MORE:
                int[] location2 = new int[2];
                activity.findViewById(R.id.roomTab4).getLocationOnScreen(location);
                activity.findViewById(R.id.roomTab4Txt).getLocationOnScreen(location2);
                // The bitmap is decoded only to read its width, which the margin below needs.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.channel_renwu_tips_menu);
                img.setImageResource(R.drawable.channel_renwu_tips_menu);

                layout.gravity = Gravity.NO_GRAVITY;
                // Centres the image over roomTab4Txt: a label at x 900 that is 100 wide, with an
                // image 300 wide, gives a left margin of 900 - (300 - 100) / 2 = 800; the top
                // margin is roomTab4's y.
                layout.setMargins(location2[0] - (bitmap.getWidth() - activity.findViewById(R.id.roomTab4Txt).getWidth()) / 2, location[1], 0, 0);
                img.setLayoutParams(layout);

                win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                ((ResizeRelativeLayout) activity.findViewById(R.id.roomTab4)).setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
                    @Override
                    public void OnResizeRelative(int w, int h, int oldw, int oldh) {
                        update();
                    }
                });
                break;
        }
    }

    /**
     * Dismisses only a showing popup whose activity is not finishing; the dismiss listener then
     * runs as well.
     */
    private void closeWin() {
        if (win != null && win.isShowing() && !activity.isFinishing()) {
            win.dismiss();
            win = null;
        }
    }

    /**
     * Closes the popup and shows the stored task again, which re-reads every view position; it
     * does nothing if no task was shown yet or the popup is no longer showing.
     */
    public void update() {
        if (taskId > 0) {
            if (win != null && win.isShowing() && !activity.isFinishing()) {
                closeWin();
                show();
            }
        }
    }

}

/*
 * Builds one floating-menu item view from a menu entry. The shape picks the layout to inflate, and
 * the red dot's visibility comes from comparing the entry's version with the version stored in
 * default SharedPreferences under the entry's trimmed URL. The thumbnail loads asynchronously and
 * is drawn as the image view's background when loading completes. showRedDot and isRedDotShown
 * change and read the dot afterwards.
 */
package com.valrorio.baitu.customview.menu.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrorio.baitu.R;
import com.valrorio.baitu.customview.menu.animation.ZoomAnimation;
import com.valrorio.baitu.entrys.RoomFLoatingMenuEntry;

public class MenuItemLayout {
	private View root_view;

	private ImageView imageButtonExtend;

	private View red_dot;
	
	private Activity activity;

	public MenuItemLayout(Activity ctx, RoomFLoatingMenuEntry.MenuEntry menuEntry, ZoomAnimation.ShapeOritention shape) {
		activity = ctx;
        // The shape must be HORIZONTAL or VERTICAL, since any other value leaves root_view null
        // before the findViewById calls below.
        if (shape == ZoomAnimation.ShapeOritention.HORIZONTAL)
        	root_view = ctx.getLayoutInflater().inflate(R.layout.floating_horizontal_menu_item_layout, null);
        else if (shape == ZoomAnimation.ShapeOritention.VERTICAL)
        	root_view = ctx.getLayoutInflater().inflate(R.layout.floating_vertical_menu_item_layout, null);

        imageButtonExtend = (ImageView) root_view.findViewById(R.id.imageView);
        red_dot = root_view.findViewById(R.id.red_dot);
		if(menuEntry.getbShowDot()){
			// An unseen URL reads as 0, so an entry at version 2 shows the dot until version 2 or
			// higher is stored under its URL.
			int localVersion = PreferenceManager.getDefaultSharedPreferences(activity).getInt(menuEntry.getUrl().trim(), 0);
			if(menuEntry.getVersion() > localVersion){
				red_dot.setVisibility(View.VISIBLE);
			}else{
				// The stored version has caught up, so the entry's own dot flag is cleared as well
				// as hiding the view.
				menuEntry.setShow_dot(false);
				showRedDot(false);
			}
		}else{
			red_dot.setVisibility(View.GONE);
		}
        // The call returns at once and the listener runs later, so the image can appear after the
        // view is already on screen.
        ImageLoader.getInstance().loadImage(menuEntry.getThumbnail().trim(), new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View viewimage) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View viewimage, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View viewimage, Bitmap bitmap) {
				// Only a completed load changes the view; a failed or cancelled load leaves the
				// image view's background unchanged.
				imageButtonExtend.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View viewimage) {
			}
        	
        });
	}

	public View getView() {
		return root_view;
	}

	public void showRedDot(boolean show){
		if(show){
			red_dot.setVisibility(View.VISIBLE);
		}else{
			red_dot.setVisibility(View.GONE);
		}
	}

	public boolean isRedDotShown(){
		return (red_dot.getVisibility() == View.VISIBLE);
	}
}

/*
 * Draws one gift notice on a single line: a time, the sender, " 送给 ", the recipient, a gift icon
 * and the gift name with its count, all scrolling from right to left. The first complete draw
 * starts a runnable that reposts itself every speed ms and invalidates the view. Each draw moves x
 * left by 2 px and wraps the text to the right edge once it has passed the left edge. setContent
 * loads a new notice and restarts it from the right edge. clearContent and detaching from the
 * window stop the loop. The icon comes from ImageCache and is looked up again on each frame until
 * a background load fills the cache.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.valrorio.baitu.imageload.ImageCache;
import com.valrorio.baitu.utils.OtherUtils;

public class LuxuryPaodaoView extends View {
	private long speed = 10;
	private String fontColor = "#d6d6d6";
	private int fontAlpha = 255;
	private float fontSize = OtherUtils.sp2px(15);
	private float x = 0;
	private Room mRoom = null;
	private final String to_String = " 送给 ";;
	private String time;
	private String nick_name;
	private String t_nick_name;
	private String gift_name;
	private int gift_num;
	private String gift_img;

	private BitmapDrawable img_drawable = null;

	public LuxuryPaodaoView(Room room) {
		super(room.getActivity());
		mRoom = room;
	}

	private Runnable myRunnable = null;
	public Handler handler = new Handler();

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A gift_num of 0 counts as unset, so nothing is drawn and no animation starts until all
		// six values are present.
		if (time == null || nick_name == null || t_nick_name == null
				|| gift_name == null || gift_num == 0 || gift_img == null)
			return;

		// Created once and stays non-null until it is cleared, so only one repost loop runs.
		// Calling run() posts the next tick and then invalidates.
		if (myRunnable == null) {
			myRunnable = new Runnable() {
				public void run() {
					handler.postDelayed(this, speed);
					invalidate();
				}

			};
			myRunnable.run();
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize);
		paint.setAlpha(fontAlpha);
		paint.setColor(Color.parseColor(fontColor));

		canvas.save();
		float len = 0;
		// Integer division: with a 40 px height the baseline is at 40/2+5 = 25 px.
		canvas.drawText(time, x, getHeight() / 2 + 5, paint); // 时间
		len += paint.measureText(time);
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawText(nick_name, x + len, getHeight() / 2 + 5, paint); // 用户名
		len += paint.measureText(nick_name);
		paint.setColor(Color.parseColor(fontColor));
		canvas.drawText(to_String, x + len, getHeight() / 2 + 5, paint); // 送给
		len += paint.measureText(to_String);
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawText(t_nick_name, x + len, getHeight() / 2 + 5, paint); // 被送者
		len += paint.measureText(t_nick_name);
		// The null drawable is kept across frames, so each frame retries the cache until the icon
		// arrives.
		if (img_drawable == null) {
			img_drawable = (BitmapDrawable) getDrawable(gift_img);
		}

		if (img_drawable != null) {
			// The icon is a 20 dp square at the top of the view, and len moves past it so the gift
			// text follows.
			canvas.drawBitmap(img_drawable.getBitmap(), null, new Rect(
					(int) (x + len), 0, (int) (x + len + OtherUtils
							.dpToPx(20)), OtherUtils.dpToPx(20)), paint);
			len += OtherUtils.dpToPx(20);
		}
		paint.setColor(Color.parseColor(fontColor));
		String gift_info = " " + gift_name + "x" + gift_num;
		canvas.drawText(gift_info, x + len, getHeight() / 2 + 5, paint); // 礼物信息
		len += +paint.measureText(gift_info);
		canvas.restore();

		float conlen = len; // 跑道上内容的长度
		int w = getWidth();
		// Example: a 720 px view with 400 px of content moves from 720 down by 2 per frame until x
		// < -400, then resets to 720. That is about 560 frames.
		if (x < -conlen) {
			x = w;// 文本完全越过左边界后从右边重新出现
		} else {
			x -= 2;
		}
	}

	public void setContent(String time, String nick_name, String t_nick_name,
			String gift_name, int gift_num, String gift_img) {
		// Starts just off the right edge. If the view has not been laid out, the width is 0 and
		// the text starts at the left.
		x = getWidth();
		this.time = time + "  ";
		this.nick_name = nick_name;
		// The trailing space separates the recipient from the icon. The time gets two spaces
		// before the sender.
		this.t_nick_name = t_nick_name + " ";
		this.gift_name = gift_name;
		this.gift_num = gift_num;
		this.gift_img = gift_img;
		// Forces a new cache lookup, so the previous gift's icon is not reused.
		img_drawable = null;
		invalidate();
	}

	public void clearContent() {
		this.time = null;
		this.nick_name = null;
		this.t_nick_name = null;
		this.gift_name = null;
		this.gift_num = 0;
		this.gift_img = null;
		img_drawable = null;
		// Stops the repost loop. Resetting to null lets the next complete draw create and start a
		// fresh one.
		handler.removeCallbacks(myRunnable);
		myRunnable = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(myRunnable);
		myRunnable = null;
	}

	public Drawable getDrawable(final String url) {

		BitmapDrawable drawable = ImageCache.getDrawable(url);

		// On a miss the load runs in the background and its result is not returned. It reaches the
		// view only through a later cache lookup in draw.
		if (drawable == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mRoom.getActivity().mImageLoader.getDrawable(url);

				}
			}).start();
		}
		return drawable;
	}
}

/*
 * Shows an HTML message with inline images as a single line of text for a limited time, switching
 * to a scrolling marquee after three seconds and asking the room to remove the view after sixty
 * seconds. setContent resets the timer and starts a worker thread. The worker thread sleeps in
 * steps of speed ms and hands UI work to a Handler, because only the thread that owns the view may
 * change it. Once the marquee starts, draw pads the text with non-breaking spaces to leave a gap
 * before the text repeats. The image getter shows cached images and loads missing ones in the
 * background, then re-parses the text.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.valrorio.baitu.imageload.ImageCache;
import com.valrorio.baitu.utils.OtherUtils;

public class LabaView extends TextView implements Runnable {
	private long speed = 100;
	private String fontColor="#823d00";
	private float fontSize=14;
	private final int time = 60 * 1000;
	private final int start_marqueen=3000;
	private long startTime = 0;
	private Room mRoom = null;
	private String content;
	private Thread mthread = null;
	private int oldMeasuredWidth = 0;
	private boolean startMarqueen = false;
	private final int MESSAGE_START_MARQUEEN=1;
	/**
	 * Created with the looper of the thread that constructs the view, so these messages run on
	 * that thread rather than on the worker.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_MARQUEEN:
				LabaView.this.setMarqueeRepeatLimit(-1);
				LabaView.this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				break;
			}
		};
	};

	public LabaView(Room room) {
		super(room.getActivity());
		mRoom = room;
	}

	@Override
	public void run() {
		try {
			do {
				Thread.sleep(speed);
				// Fires once per content: the flag blocks repeats until setContent clears it.
				// Example: with startTime at 10000 ms, the message goes out on the first wake
				// after 13000 ms.
				if(!startMarqueen && (SystemClock.uptimeMillis() - startTime) >start_marqueen ){
					Message msg=Message.obtain();
					msg.what=MESSAGE_START_MARQUEEN;
					handler.sendMessage(msg);
					startMarqueen=true;
				}

			} while ((SystemClock.uptimeMillis() - startTime) <= time);
			// Covers a setContent call made after the loop ended but before this post runs.
			// start() saw the old thread still alive and made no new one, so a fresh thread is
			// started here, but only if no other thread has replaced this one.
			final Thread self = Thread.currentThread();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if ((SystemClock.uptimeMillis() - startTime) <= time) {
						if (mthread == self) {
							mthread = new Thread(LabaView.this);
							mthread.start();
						}
						return;
					}
					Message msg = Message.obtain();
					msg.what = Room.MESSAGE_REMOVE_LABA_VIEW;
					msg.obj = LabaView.this;
					// dispatchMessage runs the room's handler at once, on this thread, rather than
					// queueing the message.
					mRoom.handler.dispatchMessage(msg);
				}
			});
		} catch (InterruptedException ex) {
			// An interrupted worker ends without posting removal, so the view stays until
			// setContent starts a new thread.
			Log.e("LabaSurfaceView", ex.getMessage() + "\n" + ex);
		}
	}
	
	public void setContent(String content) {
		this.content = content;
		// Zero makes the next draw record the new text's width as the padding baseline.
		oldMeasuredWidth=0;
		startTime = SystemClock.uptimeMillis();
		this.setText(Html.fromHtml(content, imageGetter, null));
		setTypeface(Typeface.SANS_SERIF);
		setTextSize(fontSize);
		setTextColor(Color.parseColor(fontColor));
		setHeight(OtherUtils.dpToPx(18));
		// The marquee stays off until the worker's three-second message turns it on again.
		startMarqueen=false;
		this.setEllipsize(null);
		this.setFocusable(false);
		this.setSingleLine(true);
		
		start();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A 0 spec is UNSPECIFIED, so the measured width is the full single-line text width, not
		// the clipped view width.
		measure(0, 0);
		
		if(oldMeasuredWidth==0){
			oldMeasuredWidth=this.getMeasuredWidth();
		}
		// Integer math: a 300 px wide view gives 300/3*2 = 200 px of padding.
		int needWidth = getWidth()/3*2;
		// Appends spaces to the stored content until the text is wider than the baseline by more
		// than needWidth. Example: a 500 px baseline in a 300 px view is padded past 700 px. Later
		// draws find the condition already false.
		while(startMarqueen &&this.getMeasuredWidth()-oldMeasuredWidth<=needWidth){
			content+="&nbsp;";
			this.setText(Html.fromHtml(content, imageGetter, null));
			measure(0,0);
		};
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
	}

	/**
	 * Keeps at most one worker. If one is alive, it picks up the new startTime on its own.
	 */
	private void start() {
		if (mthread == null || !mthread.isAlive()) {
			mthread = new Thread(this);
			mthread.start();
		}
	}

	public final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(final String url) {

			BitmapDrawable drawable = ImageCache.getDrawable(url);
			// A cache hit is sized to a 20 dp square. On a miss, null is returned and Html shows
			// its placeholder for that image.
			if (drawable != null) {
				drawable.setBounds(0, 0, OtherUtils.dpToPx(20),
						OtherUtils.dpToPx(20));
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						mRoom.getActivity().mImageLoader.getDrawable(url);
						mRoom.getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Re-parsing calls this getter again, which now hits the cache.
								// The early return stops a failed load from starting another
								// round.
								if (ImageCache.getDrawable(url) == null) {
									return;
								}
								LabaView.this.setText(Html.fromHtml(content,
										imageGetter, null));
							}
						});
					}
				}).start();
			}
			return drawable;
		}
	};
}

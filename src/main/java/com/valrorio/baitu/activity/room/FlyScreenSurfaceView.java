package com.valrorio.baitu.activity.room;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valrorio.baitu.utils.OtherUtils;

/**
 * One fly-screen message: a line of text that crosses the video from right to left on its own
 * surface. Once it has fully crossed, it hands itself back to the room's handler with
 * MESSAGE_REMOVE_FLYSCREEN_VIEW, and the room removes it from the feiping layer.
 */
public class FlyScreenSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final long FRAME_TIME = 20;
	private Room mRoom = null;
	private SurfaceHolder surfaceHolder = null;
	private String content = "";
	private String fontColor = "#ffffff";
	private float fontSize = OtherUtils.sp2px(16);
	private int step = OtherUtils.dpToPx(2);
	private int mHeightStart;
	private int mIntervalHeight;
	private boolean isActiveHolder = false;
	private Thread mthread = null;

	/**
	 * @param transparent true keeps the surface above the video with a transparent format, so only
	 *                    the text covers it.
	 */
	public FlyScreenSurfaceView(Room room, boolean transparent) {
		super(room.getActivity());
		mRoom = room;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		if (transparent) {
			setZOrderOnTop(true);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		}
		// The band for the text's top edge: below the top bar and one row above the bottom of the
		// 4:3 video.
		int videoHeight = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		mHeightStart = OtherUtils.dpToPx(30);
		mIntervalHeight = Math.max(1, videoHeight - mHeightStart - OtherUtils.dpToPx(60));
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
		start();
	}

	public void setFontColor(String color) {
		fontColor = color;
	}

	public int getmIntervalHeight() {
		return mIntervalHeight;
	}

	public int getHeightStart() {
		return mHeightStart;
	}

	private void start() {
		if (mthread == null || !mthread.isAlive()) {
			mthread = new Thread(this);
			mthread.start();
		}
	}

	@Override
	public void run() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize);
		paint.setColor(Color.parseColor(fontColor));
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		float textWidth = paint.measureText(content);
		float x = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		try {
			// The text moves on whether or not the surface exists, so it is always handed back.
			while (x > -textWidth) {
				synchronized (this) {
					if (isActiveHolder && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
						Canvas canvas = surfaceHolder.lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							canvas.drawText(content, x, (getHeight() + fontSize) / 2 - 2, paint);
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
				x -= step;
				Thread.sleep(FRAME_TIME);
			}
		} catch (InterruptedException ex) {
			Log.e("FlyScreenSurfaceView", ex.getMessage() + "\n" + ex);
		}
		Message msg = Message.obtain();
		msg.what = Room.MESSAGE_REMOVE_FLYSCREEN_VIEW;
		msg.obj = this;
		mRoom.handler.sendMessage(msg);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			isActiveHolder = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			isActiveHolder = false;
		}
	}
}

/*
 * Draws one drawable centred in the view and animates its rotation between -90 degrees and about
 * 0. setRotateDegree disables the view and starts a worker thread that steps rotateDegree and
 * posts redraw messages to handler. Handler then marks the view open and, 5000 ms later, starts a
 * second thread that turns it back and marks it closed. onDraw uses rotateDegree only after
 * setRotate(true); otherwise it always draws at -90.
 */
package com.valrorio.baitu.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.valrorio.baitu.R;

public class RoomTaskImageView extends View {

	private Drawable mTaskDrawable;

	private static final int ROTATE_ZERO = 0;
	private static final int ROTATE_NINETY = -90;
	
	private static final int HANDLE_INVALIDATE = 0;
	private static final int HANDLE_ANIMATION_CLOSE = 1;
	private static final int HANDLE_OPEN_STATUS = 2;
	private static final int HANDLE_CLOSE_STATUS = 3;
	
	private boolean isOpen;
	/**
	 * Written by the worker threads and read in onDraw. Open steps set -90 up to -1, and close
	 * steps set 0 down to -89.
	 */
	private int rotateDegree;
	/**
	 * Milliseconds slept between steps, so one run of 90 steps takes at least 90 ms.
	 */
	private static final int THREAD_SLEEP_TIME = 1;
	private boolean isRoate;

	public RoomTaskImageView(Context context) {
		this(context, null);
	}

	public RoomTaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mTaskDrawable = context.getResources().getDrawable(R.drawable.live_im_renwudating_rukou);
	}

	public RoomTaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTaskDrawable = context.getResources().getDrawable(R.drawable.live_im_renwudating_rukou);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int mPointX = getWidth() / 2;
		int mPointY = getHeight() / 2;

		canvas.save();// 图片原始位置

		int width = mTaskDrawable.getIntrinsicWidth();
		int height = mTaskDrawable.getIntrinsicHeight();
		
		if (!isRoate) {
			// The pivot is (drawable width - mPointY/2, mPointY/2). For a 100 px wide drawable in
			// an 80 px tall view, mPointY is 40, so the pivot is (80, 20).
			canvas.rotate(ROTATE_NINETY, width - mPointY / 2, mPointY / 2);// 旋转原点
		} else {
			canvas.rotate(rotateDegree, width - mPointY / 2, mPointY / 2);// 旋转原点
		}

		mTaskDrawable.setBounds(mPointX - width / 2, mPointY - height / 2, mPointX + width / 2, mPointY + height / 2);
		mTaskDrawable.draw(canvas);

		canvas.restore();// 恢复原位置
	}

	public void setRotateDegree() {
		// Acts only while closed. The view stays disabled until handler receives an open or close
		// status message.
		if (!isOpen) {
			setEnabled(false);
			startOpenThread(ROTATE_ZERO);
		}
	}
	
	public void setRotate(boolean isRoate) {
		this.isRoate = isRoate;
	}
	
	
	private void startOpenThread(final int degree) {
		new Thread() {

			@Override
			public void run() {

				super.run();
				synchronized (this) {
					for(int i = -90; i < degree; i++) {
						rotateDegree = i;
						handler.sendEmptyMessage(HANDLE_INVALIDATE);
						try {
							sleep(THREAD_SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					handler.sendEmptyMessage(HANDLE_OPEN_STATUS);
					// The close run starts 5000 ms after the open status, so the drawable holds
					// its open angle that long.
					handler.sendEmptyMessageDelayed(HANDLE_ANIMATION_CLOSE, 5000);
				}
			}
		}.start();
	}

	private void startCloseThread(final int degree) {

		new Thread() {

			@Override
			public void run() {

				super.run();
				synchronized (this) {

					for(int i = 0; i > degree; i--) {
						rotateDegree = i;
						handler.sendEmptyMessage(HANDLE_INVALIDATE);
						try {
							sleep(THREAD_SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(HANDLE_CLOSE_STATUS);
				}
			}

		}.start();

	}

	/**
	 * Built without a Looper, so it runs on the thread that constructed the view. Worker threads
	 * use it to get invalidate and setEnabled onto that thread.
	 */
	final Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {

				case HANDLE_INVALIDATE:
					invalidate();
					break;
				case HANDLE_ANIMATION_CLOSE:
					setEnabled(false);
					startCloseThread(ROTATE_NINETY);
					break;
				case HANDLE_OPEN_STATUS:
					setEnabled(true);
					isOpen = true;
					break;
				case HANDLE_CLOSE_STATUS:
					setEnabled(true);
					isOpen = false;
					break;
				default:
					break;
			}
		};
	};
	
	public boolean getViewStatus() {
		return isOpen;
	}
}

/*
 * Wraps the frames of a GIF, read with GifDecoder, into an AnimationDrawable and sizes each frame
 * to the requested width or height, keeping its aspect ratio. Playback is driven from outside and
 * not by the base class's own start. The caller calls nextFrame to step a private index, waits
 * getFrameDuration, and draws getDrawable, while the UpdateListener is told on each step.
 */
package com.valrorio.baitu.customview;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
	
	private int mCurrentIndex = 0;
	private UpdateListener mListener;
	
	public interface UpdateListener {
		void update();
	}
	
	/**
	 * A w or h of 0 means "not given". With a 100x200 frame, w=0 and h=50 give 25x50, w=60 gives
	 * 60x120, and both 0 keep 100x200.
	 */
	public AnimatedGifDrawable(final InputStream is, final UpdateListener listener, int w, int h) {
		mListener = listener;
        final GifDecoder decoder = new GifDecoder();
        decoder.read(is);

        for (int i = 0; i < decoder.getFrameCount(); i++) {
            final Bitmap bitmap = decoder.getFrame(i);
            final BitmapDrawable drawable = new BitmapDrawable(bitmap);
            int frameWidth;
            if (w == 0) {
            	if (h == 0) 
            		frameWidth = bitmap.getWidth();
            	else frameWidth = bitmap.getWidth() * h / bitmap.getHeight();
            } else frameWidth = w;
            int frameHeight;
            if (w == 0) {
            	if (h == 0)
            		frameHeight = bitmap.getHeight();
            	else frameHeight = h;
            } else frameHeight = bitmap.getHeight() * w / bitmap.getWidth();
            drawable.setBounds(0, 0, frameWidth, frameHeight);
            addFrame(drawable, decoder.getDelay(i));
            if (i == 0) drawable.setBounds(0, 0, frameWidth, frameHeight);
        }
	}
	 
	/**
	 * Does nothing when no frame was decoded, which also avoids a modulo by zero.
	 */
	public void nextFrame() {
		if (getNumberOfFrames() > 0) {
			// Wraps to frame 0 after the last frame. The listener is called on every step.
			mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
			if (mListener != null) mListener.update();
		}
	}
	
	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}
	
	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}
}

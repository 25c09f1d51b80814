package com.valrorio.baitu.imageload;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valrorio.baitu.utils.HttpUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own image loader: looks an URL up in ImageCache (memory, then the file cache) and
 * otherwise downloads it on a worker thread into that cache, then sets it on the view on the UI
 * thread. A view that was given another URL meanwhile (a recycled list row) keeps the newer one.
 */
public class ImageLoader {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	/** The URL each view was last asked to show. */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Shows the image at url in view. defaultDrawable, when not null, is shown while loading and
	 * kept when the image can't be had. asBackground sets the image as the view's background
	 * instead of its content.
	 */
	public void DisplayImage(final String url, final ImageView view, final Drawable defaultDrawable, final boolean asBackground) {
		if (view == null) {
			return;
		}
		mViews.put(view, url);
		if (url == null || url.length() == 0) {
			if (defaultDrawable != null) {
				setDrawable(view, defaultDrawable, asBackground);
			}
			return;
		}
		BitmapDrawable cached = ImageCache.getDrawable(url);
		if (cached != null) {
			setDrawable(view, wrap(cached), asBackground);
			return;
		}
		if (defaultDrawable != null) {
			setDrawable(view, defaultDrawable, asBackground);
		}
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable = getDrawable(url);
				if (drawable == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViews.get(view))) {
							setDrawable(view, drawable, asBackground);
						}
					}
				});
			}
		});
	}

	/**
	 * Blocking: the image at url from ImageCache, else downloaded and stored there; null when it
	 * can't be had. Not for the UI thread.
	 */
	public BitmapDrawable getDrawable(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		BitmapDrawable drawable = ImageCache.getDrawable(url);
		if (drawable == null) {
			drawable = HttpUtils.getImage(url);
		}
		return wrap(drawable);
	}

	/** A drawable of its own for each use, over the cached bitmap, scaled for this device. */
	private BitmapDrawable wrap(BitmapDrawable drawable) {
		if (drawable == null || drawable.getBitmap() == null) {
			return null;
		}
		return new BitmapDrawable(mContext.getResources(), drawable.getBitmap());
	}

	@SuppressWarnings("deprecation")
	private static void setDrawable(ImageView view, Drawable drawable, boolean asBackground) {
		if (asBackground) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setImageDrawable(drawable);
		}
	}
}

package com.valrorio.baitu.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in memory: three passes of a box blur across the rows and down the columns,
 * which comes close to a gaussian blur of the given radius.
 */
public class FastBlur {

	private static final int PASSES = 3;

	/**
	 * Returns the blurred bitmap: sentBitmap itself when canReuseInBitmap is true (it must then
	 * be mutable), otherwise a blurred copy. A radius below 1 leaves the image as it is.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];

		for (int pass = 0; pass < PASSES; pass++) {
			// rows: pixels -> temp, then columns: temp -> pixels
			boxBlur(pixels, temp, w, h, radius, 1, w);
			boxBlur(temp, pixels, h, w, radius, w, 1);
		}

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one direction. The image is
	 * seen as "lines" lines of "length" pixels; step is the distance between two pixels of a line
	 * and lineStep the distance between the starts of two lines. Edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				sa += (p >>> 24);
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < length; x++) {
				out[start + x * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int add = in[start + clamp(x + radius + 1, length) * step];
				int sub = in[start + clamp(x - radius, length) * step];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		if (i < 0) {
			return 0;
		}
		if (i >= length) {
			return length - 1;
		}
		return i;
	}
}

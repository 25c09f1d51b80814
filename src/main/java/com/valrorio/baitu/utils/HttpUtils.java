package com.valrorio.baitu.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.valrorio.baitu.base.MusicCache;
import com.valrorio.baitu.imageload.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking downloads of images, sounds and files into the app's caches. Run off the UI thread.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Downloads an image, stores it in ImageCache (file and memory, keyed by md5 of the URL) and
	 * returns it; null on failure.
	 */
	public static BitmapDrawable getImage(String url) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		ImageCache.saveImage(new ByteArrayInputStream(data), url);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
		ImageCache.addDrawable(OtherUtils.md5_code(url), drawable);
		return drawable;
	}

	/** Downloads a sound into MusicCache and returns the file's path; null on failure. */
	public static String downloadSound(String url) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		return MusicCache.saveSound(new ByteArrayInputStream(data), url);
	}

	/** Downloads url into the file destPath, making its folder; true on success. */
	public static boolean downloadFile(String url, String destPath) {
		HttpURLConnection conn = null;
		File dest = new File(destPath);
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8 * 1024];
				int count;
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
				os.flush();
			} finally {
				os.close();
				is.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] download(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return WebUtils.readAll(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}
}

/*
 * Stores downloaded sounds as files in the app's external directory and finds them again by URL.
 * Each file is named by the MD5 of its URL, so saveSound, getSound and getFileInputStream all
 * compute the same path for one URL. Readers treat a file as usable only while its last-modified
 * time is less than EXPIRATION ago.
 */
package com.valrorio.baitu.base;

import com.valrorio.baitu.utils.OtherUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MusicCache {

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
	 */
	private static final long EXPIRATION = 86400000L;  

	/**
	 * Writes the stream to the URL's cache file and returns its absolute path, or null when there
	 * is no SD storage or writing fails. The input stream is read to its end but left open for the
	 * caller to close.
	 */
	public static String saveSound(InputStream bis, String url) {
		String sound_path = null;
		if (OtherUtils.existSD()) {
			File basefile = new File(OtherUtils.getBaiTuPathDir());
			if (!basefile.exists() || !basefile.isDirectory()) {
				basefile.mkdirs();
			}
			File soundFile = new File(basefile + File.separator + OtherUtils.md5_code(url));
			// Any older copy is deleted first, so the new download replaces it and its modified
			// time restarts the 24-hour window.
			if (soundFile.exists()) {
				soundFile.delete();
			}
			if (!soundFile.exists()) {
				OutputStream outputStream = null;
				try {
					soundFile.createNewFile();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(bis);
					outputStream = new BufferedOutputStream(new FileOutputStream(soundFile), 1024 * 50);
					byte[] buffer = new byte[1024 * 50];
					int count;
					while ((count = bufferedInputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, count);
					}
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException ignored) {
						}
					}
					// The partly written file is removed so a later getSound cannot return it as a
					// complete sound.
					soundFile.delete();
					return sound_path;
				}

			}
			sound_path = soundFile.getAbsolutePath();
		}
		return sound_path;
	}

	/**
	 * Returns an open stream that the caller must close, or null when storage, the directory or a
	 * fresh file is missing.
	 */
	public static InputStream getFileInputStream(String url) {
		FileInputStream fileInputStream = null;
		if (OtherUtils.existSD()) {
			File basefile = new File(OtherUtils.getBaiTuPathDir());
			if (!basefile.exists() || !basefile.isDirectory()) {
				return null;
			}
			File DownloadFile = new File(basefile + File.separator + OtherUtils.md5_code(url));
			if (DownloadFile.exists() && System.currentTimeMillis() - DownloadFile.lastModified() < EXPIRATION) {// 文件有效时间暂定为24小时
				try {
					fileInputStream = new FileInputStream(DownloadFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
		return fileInputStream;
	}
	
	public static String getSound(String url) {
		String sound_path = null;
		if (OtherUtils.existSD()) {
			File basefile = new File(OtherUtils.getBaiTuPathDir());
			if (!basefile.exists() || !basefile.isDirectory()) {
				return null;
			}
			File DownloadFile = new File(basefile + File.separator + OtherUtils.md5_code(url));
			if (DownloadFile.exists() && System.currentTimeMillis() - DownloadFile.lastModified() < EXPIRATION) {// 文件有效时间暂定为24小时
				// The file is opened and closed only to check that it can be read; the path is
				// returned only if opening succeeded.
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(DownloadFile);
					sound_path = DownloadFile.getAbsolutePath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if(fileInputStream != null)
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
		return sound_path;
	}
}

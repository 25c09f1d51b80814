/*
 * Caches images in two tiers: files on external storage named by the MD5 of their URL, and a
 * static in-memory map of BitmapDrawables. saveImage writes a stream to disk. getFileInputStream
 * and getDrawable read a file back only while it is younger than EXPIRATION, and getDrawable also
 * fills the memory map. Every disk path requires OtherUtils.existSD() and yields null without it.
 * The map is a plain HashMap shared by all callers.
 */
package com.valrorio.baitu.imageload;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valrorio.baitu.utils.OtherUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ImageCache
{
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. Older files are treated as absent by both readers but
	 * are not deleted by them.
	 */
	private static final long EXPIRATION = 1 * 24 * 60 * 60 * 1000; // 1天

	private static HashMap<String, BitmapDrawable> mImageMap = new HashMap<String, BitmapDrawable>();

	/**
	 * Returns the absolute path of the written file, or null when storage is missing, the file
	 * cannot be created or writing fails. Any earlier file for the same URL is deleted first, so
	 * the new copy gets a fresh modification time. The stream is read to its end but not closed
	 * here.
	 */
	public static String saveImage(InputStream is, String local_file_url)
	{
		if (OtherUtils.existSD())
		{
			File bai_tu_path = new File(OtherUtils.getBaiTuPathDir());
			if (!bai_tu_path.exists() || !bai_tu_path.isDirectory())
			{
				bai_tu_path.mkdirs();
			}

			File image = new File(bai_tu_path + File.separator + OtherUtils.md5_code(local_file_url));
			if (image.exists())
			{
				image.delete();
			}

			if (!image.exists())
			{
				try
				{
					if (image.createNewFile())
					{
						OutputStream os = new BufferedOutputStream(new FileOutputStream(image), 4 * 1024);
						try
						{
							byte[] b = new byte[4 * 1024];
							int count = 0;
							while ((count = is.read(b)) > 0)
							{
								os.write(b, 0, count);
							}

							os.flush();
						}
						finally
						{
							os.close();
						}
					}
					else
					{
						return null;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// Removing the partly written file stops later reads from finding a truncated
					// image with a fresh timestamp.
					image.delete();
					return null;
				}
			}

			return image.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Entries with a null bitmap are skipped. The key is stored exactly as given, with no hashing
	 * here.
	 */
	public static void addDrawable(String local_file_url, BitmapDrawable bd)
	{
		if (bd != null && bd.getBitmap() != null)
		{
			mImageMap.put(local_file_url, bd);
		}
	}

	/**
	 * Returns an open stream on the cached file if it exists and is under a day old, otherwise
	 * null; the caller must close it.
	 */
	public static InputStream getFileInputStream(String loca_file_url)
	{
		InputStream is = null;
		if (OtherUtils.existSD())
		{
			File bai_tu_path = new File(OtherUtils.getBaiTuPathDir());
			if (bai_tu_path.exists() && bai_tu_path.isDirectory())
			{
				File image = new File(bai_tu_path + File.separator + OtherUtils.md5_code(loca_file_url));
				if (image.exists())
				{
					if (System.currentTimeMillis() - image.lastModified() < EXPIRATION)
					{
						try
						{
							is = new FileInputStream(image);
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		return is;
	}

	public static BitmapDrawable getDrawable(String local_file_url)
	{
		// An entry whose bitmap is null is removed, and the method falls through to reload from
		// disk.
		BitmapDrawable bitmapDraw = mImageMap.get(OtherUtils.md5_code(local_file_url));
		if (bitmapDraw != null)
		{
			if (bitmapDraw.getBitmap() != null)
				return bitmapDraw;
			else
			{
				mImageMap.remove(OtherUtils.md5_code(local_file_url));//回收了
			}
		}

		if (OtherUtils.existSD())
		{
			File bai_tu_path = new File(OtherUtils.getBaiTuPathDir());
			if (bai_tu_path.exists() && bai_tu_path.isDirectory())
			{
				String file_path = bai_tu_path + File.separator + OtherUtils.md5_code(local_file_url);
				File image = new File(file_path);
				if (image.exists())
				{
					if (System.currentTimeMillis() - image.lastModified() < EXPIRATION)
					{
						try
						{
							// A decode failure or a cast error for a non-bitmap drawable is caught
							// and printed.
							bitmapDraw = (BitmapDrawable)Drawable.createFromPath(file_path);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (bitmapDraw == null)
						{
							// A file that cannot be decoded is deleted so it is not decoded again
							// on every call.
							image.delete();
						}
						else
						{
							// Stored under the MD5 key, the same key the map lookup at the top of
							// this method uses, so the next call hits memory.
							addDrawable(OtherUtils.md5_code(local_file_url), bitmapDraw);
						}
					}
					else
					{
						bitmapDraw = null;
					}
				}
				else
				{
					bitmapDraw = null;
				}
			}
			else
			{
				bitmapDraw = null;
			}
		}
		else
		{
			bitmapDraw = null;
		}
		return bitmapDraw;
	}
}

package com.valrorio.baitu.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.json.JSONArray;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole app: the app's folders on external storage, unit and date
 * formatting, md5, and a few system queries.
 */
public class OtherUtils {

	/** Root folder of the app on external storage, without a trailing separator. */
	private static final String ROOT_DIR_NAME = "baitu";

	public static boolean existSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Image and sound cache folder; no trailing separator (callers join it with File.separator,
	 * and the splash screen appends a suffix to make a sibling name).
	 */
	public static String getBaiTuPathDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR_NAME;
	}

	/** Downloaded FM files; ends with a separator, callers append the file name directly. */
	public static String getBaiTuFmDir() {
		return getBaiTuPathDir() + File.separator + "fm" + File.separator;
	}

	/** Downloaded update APKs; ends with a separator, callers append the file name directly. */
	public static String getBaiTuApkDir() {
		return getBaiTuPathDir() + File.separator + "apk" + File.separator;
	}

	/** WebView database and application cache folder. */
	public static String getBaiTuWebCachePathDir() {
		return getBaiTuPathDir() + File.separator + "webcache";
	}

	/**
	 * File name of a downloaded FM item: the last segment of its URL, the same name the player
	 * uses when it queues a download, so both find the same file. The id is used only when the
	 * URL has no file part.
	 */
	public static String getFMFileName(String id, String url) {
		if (url != null) {
			String[] splite = url.split("/");
			if (splite.length > 0 && splite[splite.length - 1].length() > 0) {
				return splite[splite.length - 1];
			}
		}
		return id + ".mp3";
	}

	/** True when a file of that name lies in dir or in one of its sub-folders. */
	public static boolean search(File dir, String fileName) {
		if (dir == null || fileName == null) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (search(file, fileName)) {
					return true;
				}
			} else if (fileName.equals(file.getName())) {
				return true;
			}
		}
		return false;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return deleteRecursive(new File(path));
	}

	/** Deletes a folder with all it holds. */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return true;
		}
		return deleteRecursive(dir);
	}

	private static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteRecursive(child);
				}
			}
		}
		return file.delete();
	}

	/** A value of the application's manifest meta-data, or null. */
	public static String getAppMetaData(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				Object value = info.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The installed versionCode, 0 when unknown. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Unix time in seconds. */
	public static long getTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** Lower-case hex md5 of the UTF-8 bytes of str. */
	public static String md5_code(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** {width, height} of the activity's display in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** An amount with thousands grouped by ",", e.g. 1234567 gives "1,234,567". */
	public static String outputdollars(long money) {
		DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(money);
	}

	/** Month and day, e.g. "03月07日". */
	public static String dateToMonth(Date date) {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
	}

	/** Month, day and time, e.g. "03月07日 14:05". */
	public static String dateToMonthHour(Date date) {
		return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
	}

	/** Decodes "\\uXXXX" escapes in server text; other text is kept, null gives null. */
	public static String unicodeToString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 6 <= str.length() && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** n different random numbers in [min, max); empty when the range holds fewer than n. */
	public static int[] randomCommon(int min, int max, int n) {
		if (n <= 0 || max - min < n) {
			return new int[0];
		}
		int[] result = new int[n];
		Random random = new Random();
		int count = 0;
		while (count < n) {
			int num = min + random.nextInt(max - min);
			boolean flag = true;
			for (int j = 0; j < count; j++) {
				if (result[j] == num) {
					flag = false;
					break;
				}
			}
			if (flag) {
				result[count] = num;
				count++;
			}
		}
		return result;
	}

	/** Removes the element at index from the array itself. */
	public static void removeFromJsonArray(int index, JSONArray array) {
		array.remove(index);
	}

	/** Class name of the activity on top of the current task, or null. */
	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			if (top != null) {
				return top.getClassName();
			}
		}
		return null;
	}

	/** True when the app's process is known and is not in the foreground. */
	public static boolean isBkGroundRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Loads a link on the host of siteUrl in the view itself; any other link (or any link when siteUrl
	 * is null) goes to the device's browser.
	 */
	public static void loadInViewOrBrowser(Activity activity, WebView view, String url, String siteUrl) {
		String host = Uri.parse(url).getHost();
		if (host != null && siteUrl != null && host.equalsIgnoreCase(Uri.parse(siteUrl).getHost())) {
			view.loadUrl(url);
		} else {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}

/*
 * Holds the FM download tasks in a live list, saves each as Gson JSON in private preferences under
 * a key built from the OKConstants.FM_DOWNLOAD_INFO pattern, and runs each download on its own
 * thread through DownloadTask. The add, stop, restart, delete and remove calls change a task's
 * state, save it and then call schedule(), which turns waiting tasks (0) into running ones (1)
 * while fewer than three run; each kept worker calls schedule() again when it ends. A worker
 * checks the state and its own worker field before every block it writes, so a pause or a newer
 * worker stops it without interrupting the thread. Progress, finish and error reach the listener
 * registered under the task's id through the main-thread handler.
 */
package com.valrorio.baitu.okhttpfinal.jar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrorio.baitu.entrys.RadioListEntry;
import com.valrorio.baitu.okhttpfinal.OKConstants;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the FM download tasks (saved in preferences under OKConstants.FM_DOWNLOAD_INFO) and
 * downloads them over HTTP on worker threads, at most three at a time; the update APK is
 * downloaded on its own and not kept. Listener callbacks run on the main thread.
 */
public class DownloadManager {

	private static final int MAX_DOWNLOADING = 3;
	private static final String PREFS_NAME = "okhttpfinal_download";
	private static final String TEMP_SUFFIX = ".tmp";

	private static DownloadManager mInstance;

	private final SharedPreferences prefs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	/** Live list: callers replace entries in it with set(). */
	private final List<DownloadInfo> taskList = new CopyOnWriteArrayList<DownloadInfo>();
	private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<String, DownloadListener>();
	private boolean downloadingApk;
	private long lastAddTime;

	public static synchronized DownloadManager getInstance(Context context) {
		if (mInstance == null) {
			Context app = context.getApplicationContext();
			mInstance = new DownloadManager(app != null ? app : context);
		}
		return mInstance;
	}

	private DownloadManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Formatting the key pattern with an empty id gives the prefix that the scan below matches
		// task keys against.
		String prefix = String.format(OKConstants.FM_DOWNLOAD_INFO, "");
		List<DownloadInfo> saved = new ArrayList<DownloadInfo>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
				DownloadInfo info = gson.fromJson((String) entry.getValue(), DownloadInfo.class);
				if (info != null && info.getFmId() != null) {
					// A download cut off by the end of the process waits for the user to resume it.
					if (info.getState() == 0 || info.getState() == 1) {
						info.setState(2);
						// The saved length can be older than the last block written, so the temp
						// file's size is taken as the point the task resumes from.
						info.setDownloadLength(new File(info.getTargetPath() + TEMP_SUFFIX).length());
					}
					saved.add(info);
				}
			}
		}
		// The preferences map has no order, so tasks are sorted by addTime to show them in the
		// order they were added.
		Collections.sort(saved, new Comparator<DownloadInfo>() {
			@Override
			public int compare(DownloadInfo a, DownloadInfo b) {
				return a.addTime < b.addTime ? -1 : (a.addTime == b.addTime ? 0 : 1);
			}
		});
		// Starting from the largest saved time keeps new tasks sorting after the saved ones even
		// if the clock is behind.
		for (DownloadInfo info : saved) {
			lastAddTime = Math.max(lastAddTime, info.addTime);
		}
		taskList.addAll(saved);
	}

	/**
	 * The list itself is returned, so changes made by callers are what schedule() and the workers
	 * see.
	 */
	public List<DownloadInfo> getAllTask() {
		return taskList;
	}

	public boolean hasTask(String fmId) {
		for (DownloadInfo info : taskList) {
			if (info.getFmId().equals(fmId)) {
				return true;
			}
		}
		return false;
	}

	/** Number of tasks downloading right now. */
	public int getDownloadingSize() {
		int size = 0;
		for (DownloadInfo info : taskList) {
			if (info.getState() == 1) {
				size++;
			}
		}
		return size;
	}

	public void addTaskListener(String id, DownloadListener listener) {
		listeners.put(id, listener);
	}

	/** Removes the task's listener if it is still this one. */
	public void removeTaskListener(String id, DownloadListener listener) {
		listeners.remove(id, listener);
	}

	/** Records a task as given; one that is not finished joins the download queue. */
	public void addTask(DownloadInfo info) {
		synchronized (this) {
			// Keeps addTime strictly increasing: two adds in the same millisecond 1000 get 1000
			// and then max(1000, 1001) = 1001.
			lastAddTime = Math.max(System.currentTimeMillis(), lastAddTime + 1);
			info.addTime = lastAddTime;
		}
		// A finished task stays finished; any other is reset to waiting so schedule() can pick it
		// up.
		if (info.getState() != 3) {
			info.setState(0);
		}
		taskList.add(info);
		save(info);
		schedule();
	}

	/** Queues the download of an FM item into the FM folder under fileName. */
	public void addTask(String id, DownloadListener listener, RadioListEntry.RadioItemEntry entry, String fileName) {
		if (listener != null) {
			listeners.put(id, listener);
		}
		DownloadInfo info = new DownloadInfo();
		info.setFmId(id);
		info.setUrl(entry.getUrl());
		info.setTitle(entry.getTitle());
		info.setImageUrl(entry.getImg_url());
		info.setIsFv(entry.getIs_fav());
		info.setOnlineNum(entry.getView_times());
		info.setFileName(fileName);
		info.setTargetFolder(OtherUtils.getBaiTuFmDir());
		info.setTargetPath(OtherUtils.getBaiTuFmDir() + fileName);
		info.setState(0);
		addTask(info);
	}

	/** Downloads the update APK to the APK folder as versionName_lastUrlSegment. */
	public void addApkTask(String versionName, String url) {
		// The last URL segment names the file, e.g. version "2.1" and ".../app.apk" give
		// "2.1_app.apk".
		String[] splite = url.split("/");
		String fileName = versionName + "_" + splite[splite.length - 1];
		DownloadInfo info = new DownloadInfo();
		info.setFmId(versionName);
		info.setUrl(url);
		info.setFileName(fileName);
		info.setTargetFolder(OtherUtils.getBaiTuApkDir());
		info.setTargetPath(OtherUtils.getBaiTuApkDir() + fileName);
		// The APK task is not put in the list or saved, and runs with kept false, so it takes no
		// slot, is never scheduled and never calls schedule(); state and worker are set before the
		// start because the read loop needs both.
		info.setState(1);
		DownloadTask task = new DownloadTask(info, false);
		info.worker = task;
		new Thread(task).start();
	}

	public boolean getDownloadingApKStatus() {
		return downloadingApk;
	}

	public void setDownloadingApKStatus(boolean downloading) {
		downloadingApk = downloading;
	}

	/** Pauses the task; a running download stops after its current block. */
	public void stopTask(String fmId) {
		for (DownloadInfo info : taskList) {
			// Only waiting or running tasks pause; state 2 makes a running worker leave its loop
			// at the next check, and its .tmp file stays for resuming.
			if (info.getFmId().equals(fmId) && (info.getState() == 0 || info.getState() == 1)) {
				info.setState(2);
				save(info);
			}
		}
		schedule();
	}

	/** Resumes a paused task from where its file stopped. */
	public void restartTask(String fmId) {
		for (DownloadInfo info : taskList) {
			// A new worker replaces info.worker and resumes from the temp file's length; an older
			// worker still in its loop sees it is no longer the worker and writes nothing more.
			if (info.getFmId().equals(fmId) && info.getState() == 2) {
				info.setState(0);
				save(info);
			}
		}
		schedule();
	}

	/** Removes the task and deletes its file. */
	public void deleteTask(String fmId) {
		// Iteration runs over a snapshot of the copy-on-write list, so removing inside the loop is
		// allowed.
		for (DownloadInfo info : taskList) {
			if (info.getFmId().equals(fmId)) {
				taskList.remove(info);
				// Pausing the task stops a running worker, which then finds the task gone and
				// deletes the temp file once more in case it wrote after this delete.
				info.setState(2);
				new File(info.getTargetPath()).delete();
				new File(info.getTargetPath() + TEMP_SUFFIX).delete();
			}
		}
		listeners.remove(fmId);
		prefs.edit().remove(key(fmId)).apply();
		schedule();
	}

	/** Removes the task whose file is already gone. */
	public void removeTask(DownloadInfo info, String fmId) {
		// Removes this object only; if another entry has the same id, the shared key is rewritten
		// from it, otherwise the key and listener go.
		taskList.remove(info);
		if (info.getState() == 0 || info.getState() == 1) {
			info.setState(2);
		}
		if (hasTask(fmId)) {
			for (DownloadInfo other : taskList) {
				if (other.getFmId().equals(fmId)) {
					save(other);
				}
			}
		} else {
			listeners.remove(fmId);
			prefs.edit().remove(key(fmId)).apply();
		}
		schedule();
	}

	/** Saves the changed task (like state). */
	public void updateData(DownloadInfo info, Context context) {
		// Only tasks still in the list are written, so a removed task is not put back into
		// preferences.
		if (info != null && taskList.contains(info)) {
			save(info);
		}
	}

	/** Saves the changed task (audience count). */
	public void updateAudienceData(DownloadInfo info, Context context) {
		updateData(info, context);
	}

	private String key(String fmId) {
		return String.format(OKConstants.FM_DOWNLOAD_INFO, fmId);
	}

	private void save(DownloadInfo info) {
		prefs.edit().putString(key(info.getFmId()), gson.toJson(info)).apply();
	}

	/** Starts waiting tasks while fewer than MAX_DOWNLOADING are running. */
	private synchronized void schedule() {
		int running = getDownloadingSize();
		for (DownloadInfo info : taskList) {
			if (running >= MAX_DOWNLOADING) {
				break;
			}
			if (info.getState() == 0) {
				info.setState(1);
				running++;
				DownloadTask task = new DownloadTask(info, true);
				info.worker = task;
				new Thread(task).start();
			}
		}
	}

	/**
	 * what 1 means progress and 3 finish; anything else is an error. The listener is looked up on
	 * the main thread at delivery, and the event is dropped when none is registered.
	 */
	private void post(final DownloadInfo info, final int what) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener listener = listeners.get(info.getFmId());
				if (listener == null) {
					return;
				}
				if (what == 1) {
					listener.onProgress(info);
				} else if (what == 3) {
					listener.onFinish(info);
				} else {
					listener.onError(info);
				}
			}
		});
	}

	/** Downloads into targetPath + ".tmp" (resuming with a Range request) and renames at the end. */
	private class DownloadTask implements Runnable {
		private final DownloadInfo info;
		/**
		 * True for list tasks, which are saved and reschedule on exit; false for the APK download.
		 */
		private final boolean kept;

		DownloadTask(DownloadInfo info, boolean kept) {
			this.info = info;
			this.kept = kept;
		}

		@Override
		public void run() {
			File temp = new File(info.getTargetPath() + TEMP_SUFFIX);
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				new File(info.getTargetFolder()).mkdirs();
				long start;
				// Measured under the same lock as the writes, so an older worker of this task is
				// never halfway through a block while the resume point is read.
				synchronized (info) {
					start = temp.exists() ? temp.length() : 0;
				}
				conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 200 means the server sent the whole file despite the Range, so writing restarts
				// at 0 and the temp file is overwritten rather than appended; 206 continues.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				long length = -1;
				String contentLength = conn.getHeaderField("Content-Length");
				if (contentLength != null) {
					length = Long.parseLong(contentLength.trim());
				}
				// A 206 Content-Length counts only the rest, e.g. 400000 bytes on disk plus 600000
				// gives 1000000; an unknown length stores 0, so no progress is posted and the
				// total becomes the bytes done at the end.
				info.setTotalLength(length < 0 ? 0 : start + length);
				info.setDownloadLength(start);
				in = conn.getInputStream();
				out = new FileOutputStream(temp, start > 0);
				byte[] buffer = new byte[8192];
				long done = start;
				int n;
				while (info.getState() == 1 && info.worker == this && (n = in.read(buffer)) != -1) {
					synchronized (info) {
						// Checked again under the lock so no bytes land in the file after a pause
						// or after a newer worker took over.
						if (info.getState() != 1 || info.worker != this) {
							break;
						}
						out.write(buffer, 0, n);
					}
					done += n;
					info.setDownloadLength(done);
					if (info.getTotalLength() > 0) {
						// Posted only when the whole percent changes, e.g. 12345 of 1000000 is 1,
						// so there are at most about a hundred progress posts.
						int progress = (int) (done * 100 / info.getTotalLength());
						if (progress != info.getProgress()) {
							info.setProgress(progress);
							post(info, 1);
						}
					}
				}
				out.close();
				out = null;
				if (info.getState() != 1 || info.worker != this) {
					// Paused or deleted while downloading.
					if (kept && !taskList.contains(info)) {
						temp.delete();
					}
					return;
				}
				if (info.getTotalLength() <= 0) {
					info.setTotalLength(done);
				}
				File target = new File(info.getTargetPath());
				// Clears an older file of that name so it cannot make the rename fail.
				target.delete();
				if (!temp.renameTo(target)) {
					throw new IOException("rename failed: " + target);
				}
				info.setProgress(100);
				info.setState(3);
				if (kept && taskList.contains(info)) {
					save(info);
				}
				post(info, 3);
			} catch (IOException e) {
				e.printStackTrace();
				// Only a worker that still owns a running task marks it paused and reports the
				// error; a failure after a pause or takeover stays silent.
				if (info.getState() == 1 && info.worker == this) {
					info.setState(2);
					if (kept && taskList.contains(info)) {
						save(info);
					}
					post(info, 2);
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// Runs on every exit, paused, failed or finished, so the freed slot goes to the
				// next waiting task.
				if (kept) {
					schedule();
				}
			}
		}
	}
}

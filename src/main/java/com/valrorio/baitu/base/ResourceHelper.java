/*
 * Keeps gift resource packages on external storage in step with a JSON list saved in the default
 * shared preferences. A background thread turns that list into ResourceZip entries and downloads
 * them one at a time. Each finished download calls StartDownloadNextOne, which advances
 * download_index on the UI thread and starts the next one. Zips are stored in ZipResource beside a
 * shared "info" JSON file that maps each gid to its zip hash, and unpacked files go under
 * Resource/<gid> with their own "info" holding the hash that was unpacked. checkOneResourceFile
 * compares these two hashes to decide whether a gift is ready, needs unpacking again, or must be
 * downloaded first.
 */
package com.valrorio.baitu.base;

import android.preference.PreferenceManager;

import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.utils.HttpUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.valrorio.baitu.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance from getInstance; its fields are read and written by download threads and by
 * the UI thread.
 */
public class ResourceHelper {

	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static ResourceHelper helper = null;
	/**
	 * Position in resourceZips of the entry in the sequential pass; it starts at 0 because
	 * DownloadAllResourceFile downloads entry 0 itself.
	 */
	private int download_index = 0;
	/**
	 * Used as the Context for reading preferences and for posting StartDownloadNextOne to the UI
	 * thread, so checkDownloadResourceFile must set it before a download pass runs.
	 */
	private IndexActivity activity = null;
	/**
	 * Stays null until a non-empty saved list is parsed; each pass appends to it rather than
	 * replacing it.
	 */
	public ArrayList<ResourceZip> resourceZips = null;

	public static ResourceHelper getInstance() {
		if (helper == null) {
			helper = new ResourceHelper();
		}
		return helper;
	}

	// 检查并下载资源文件
	public void checkDownloadResourceFile(IndexActivity context) {
		// Stored before the thread starts because the worker reads this field, not its parameter.
		activity = context;
		DownloadAllResourceFile(context);
	}

	/**
	 * Returns true when the gift's unpacked files carry the hash recorded for its zip, unpacking
	 * first if needed. Example: local hash "" with zip hash "abc" and gid.zip present leads to an
	 * unzip, then "abc" is saved and true is returned. If nothing can be unpacked, it starts an
	 * asynchronous download of the matching entry and returns false; the listener fires when that
	 * download ends.
	 */
	public boolean checkOneResourceFile(int gid, IDownloadRes downloadResInterface) {
		String local_hash = getLocalResHash(gid);
		String zip_hash = getZipReshash(gid);
		// An empty local hash means the gift directory, its info file or the gid key is absent or
		// unreadable.
		if (local_hash.isEmpty()) {
			if (!zip_hash.isEmpty()) {
				String zip_path = getZipResPath(gid);
				File file = new File(zip_path);
				if (file.exists()) {
					try {
						ZipUtils.upZipFile(file, getExternalResourceDir());					
						saveLocalResHash(gid, zip_hash);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Looks the entry up by gid; nothing is downloaded when the saved list has no such gid
			// or has not been loaded yet.
			for (int i = 0; resourceZips != null && i < resourceZips.size(); i++) {
				if (resourceZips.get(i).gid == gid) {
					// The zip hash read above is what will be saved as the local hash after this
					// download unpacks.
					DowndloadOneResource(resourceZips.get(i), downloadResInterface, true, zip_hash);
					break;
				}
			}
			return false;
		} else {
			// Case-insensitive, so hex digests that differ only in letter case count as equal.
			if (local_hash.equalsIgnoreCase(zip_hash)) {
				return true;
			} else {
				// The hashes differ, so the zip is unpacked again over the existing files; false
				// is returned only if unpacking throws.
				String zip_path = getZipResPath(gid);
				try {
					ZipUtils.upZipFile(new File(zip_path), getExternalResourceDir());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// Saved only after a successful unpack, so a failed unpack keeps the old hash and
				// a later call tries again.
				saveLocalResHash(gid, zip_hash);
				return true;
			}
		}
	}

	private void DownloadAllResourceFile(final IndexActivity context) {
		new Thread(new Runnable() {
			public void run() {
				try {
				    
				    // Expected to be a JSON array of objects with int "gid", string "url" and
				    // string "hash"; a missing key throws and ends the pass before any download
				    // starts.
				    String gift_file_str = PreferenceManager.getDefaultSharedPreferences(activity).getString("_ROOM_GIFT_FILE_", null);
				    if(gift_file_str != null && !gift_file_str.isEmpty()){
				        JSONArray result = new JSONArray(gift_file_str);
				        for (int i = 0; i < result.length(); i++) {
	                        JSONObject obj = result.getJSONObject(i);
	                        int gid = obj.getInt("gid");
	                        String url = obj.getString("url");
	                        String hash = obj.getString("hash");
	                        ResourceZip res = new ResourceZip();
	                        res.gid = gid;
	                        res.url = url;
	                        res.md5 = hash;
	                        if (resourceZips == null) {
	                            resourceZips = new ArrayList<ResourceHelper.ResourceZip>();
	                        }
	                        resourceZips.add(res);                  
	                    }
				        // Only the first download starts here; the rest are chained through the
				        // listener's callback.
				        if (resourceZips.size() > 0) {
                            IDownloadRes in = new IDownloadRes() {

                                @Override
                                public void DownloadFinish() {
                                    // Passes this same listener on, so every later download reuses
                                    // it and the chain continues until download_index reaches the
                                    // end of the list.
                                    StartDownloadNextOne(this);
                                }
                            };
                            DowndloadOneResource(resourceZips.get(0), in, true, resourceZips.get(0).md5);
                        }
				    }
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Downloads one zip on a new thread, records its hash in ZipResource/info, optionally unpacks
	 * it and saves the local hash, then calls the listener. The network is skipped when the zip
	 * file exists and info already lists the same hash for this gid.
	 */
	private void DowndloadOneResource(final ResourceZip resourceZip, final IDownloadRes downloadInterface, final boolean unzip, final String hash) {
		new Thread(new Runnable() {
			public void run() {
				try {
                    int gid = resourceZip.gid;
                    String path = resourceZip.url;
                    String md5 = resourceZip.md5;
                    String zip_info_path = getZipResInfoPath();
                    if (new File(zip_info_path).exists() && new File(getZipResPath(gid)).exists()) {
                        try {
                            File info_file = new File(zip_info_path);
                            if (info_file.exists()) {
                                FileInputStream ins = new FileInputStream(info_file);
                                byte[] buffer = new byte[(int) info_file.length()];
                                ins.read(buffer);
                                ins.close();
                                String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                                JSONObject obj = new JSONObject(fileContent);
                                if (obj.has("" + gid)) {
                                    String s_md5 = obj.getString("" + gid);
                                    if (s_md5.equalsIgnoreCase(md5)){
                                        if (downloadInterface != null) {
                                            downloadInterface.DownloadFinish();
                                        }
                                        // The early return still calls DownloadFinish first, so a
                                        // skipped entry also moves the chain on.
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e1) {
                        }
                        
                    }
                    String zip_dir = getExternalZipResourceDir();
                    File dir = new File(zip_dir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Up to three attempts. Example: if two downloads fail and the third succeeds,
                    // retry_time is 1 at the break, and a value above zero is what the unzip check
                    // below relies on.
                    int retry_time = 3;
                    while (retry_time > 0) {
                        if (HttpUtils.downloadFile(path, zip_dir + File.separator + gid + ".zip")) {
                            String info_path = zip_dir + File.separator + "info";
                            File info_file = new File(info_path);
                            // Seeds a new info file with an empty object so that the JSON parse
                            // below has something to read.
                            if (!info_file.exists()) {
                                info_file.createNewFile();
                                OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1048576);
                                byte[] b = "{}".getBytes();
                                os.write(b, 0, b.length);
                                os.flush();
                                os.close();
                            }
                            FileInputStream ins = new FileInputStream(info_file);                            
                            byte[] buffer = new byte[(int) info_file.length()];
                            ins.read(buffer);
                            ins.close();
                            String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                            JSONObject obj = new JSONObject(fileContent);
                            // Records the entry's own md5, not the hash argument, replacing any
                            // earlier value for this gid.
                            obj.put("" + gid, md5);
                            // The whole file is rewritten with every gid entry it now holds.
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1048576);
                            byte[] b = obj.toString().getBytes();
                            os.write(b, 0, b.length);
                            os.flush();
                            os.close();
                            break;
                        } else {
                            --retry_time;
                        }
                    }
                    // When all three attempts fail, nothing is unpacked and no local hash is
                    // saved, but the listener is still called below.
                    if (unzip && retry_time > 0) {
                        String zip_path = getZipResPath(gid);
                        try {
                            File zip_file = new File(zip_path); 
                            if(zip_file.exists()){
                                ZipUtils.upZipFile(zip_file, getExternalResourceDir());        
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not the unzip threw, since only the unzip is inside the
                        // inner try.
                        saveLocalResHash(gid, hash);
                    }
                    // Reached after a success and after all retries fail; an exception thrown
                    // earlier skips it, which ends the sequential chain.
                    if (downloadInterface != null) {
                        downloadInterface.DownloadFinish();
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The post to the UI thread means download_index is only incremented there.
	 */
	private void StartDownloadNextOne(final IDownloadRes  downloadResInterface) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				download_index++;
				// Once the index passes the last entry the chain simply stops.
				if (download_index < resourceZips.size()) {
					DowndloadOneResource(resourceZips.get(download_index), downloadResInterface, true, resourceZips.get(download_index).md5);
				}
			}
		});
	}

	/**
	 * Called by a download when it ends, whether it succeeded or used up its retries.
	 */
	public interface IDownloadRes {
		public void DownloadFinish();
	}

	/**
	 * Directory <root>/ZipResource, which holds each gid.zip and the shared info file.
	 */
	public static String getExternalZipResourceDir() {
		String root_dir = OtherUtils.getBaiTuPathDir();
		StringBuffer buffer = new StringBuffer();
		buffer.append(root_dir)
			  .append(File.separator)
			  .append("ZipResource");
		return buffer.toString();
	}

	/**
	 * Directory <root>/Resource, the target every zip is unpacked into.
	 */
	public static String getExternalResourceDir() {
		String root_dir = OtherUtils.getBaiTuPathDir();
		StringBuffer buffer = new StringBuffer();
		buffer.append(root_dir)
			  .append(File.separator)
			  .append("Resource");
		return buffer.toString();
	}

	/**
	 * One info file serves every gid.
	 */
	private String getZipResInfoPath() {
		String zip_dir = getExternalZipResourceDir();
		StringBuffer buffer = new StringBuffer();
		buffer.append(zip_dir)
				  .append(File.separator)
				  .append("info");
			return buffer.toString();
	}

	/**
	 * Per-gift file Resource/<gid>/info, written by saveLocalResHash.
	 */
	private String getGiftResInfoPath(int gid) {
        String path = getBaiTuGifResDir(gid);
        StringBuffer buffer = new StringBuffer();
        buffer.append(path)
                  .append(File.separator)
                  .append("info");
            return buffer.toString();
    }	
	
	/**
	 * Example: gid 12 gives <root>/Resource/12.
	 */
	public static String getBaiTuGifResDir(int gid) {
        String swf_dir = getExternalResourceDir();
        StringBuffer buffer = new StringBuffer();
        buffer.append(swf_dir)
                  .append(File.separator)
                  .append(gid);
            return buffer.toString();
    }	
	
	/**
	 * Example: gid 12 gives <root>/ZipResource/12.zip.
	 */
	public static String getZipResPath(int gid) {
		String zip_dir = getExternalZipResourceDir();
		StringBuffer buffer = new StringBuffer();
		buffer.append(zip_dir)
			  .append(File.separator)
			  .append(gid+".zip");
		return buffer.toString();
	}

	/**
	 * Returns "" when the info file is absent, cannot be parsed, or has no key for the gid.
	 */
	private String getZipReshash(int gid) {
		String zip_info_path = getZipResInfoPath();		
		if (new File(zip_info_path).exists()) {
			try {
				File info_file = new File(zip_info_path);
				if (info_file.exists()) {
					FileInputStream ins = new FileInputStream(info_file);
					byte[] buffer = new byte[(int) info_file.length()];
					ins.read(buffer);
					ins.close();
					String fileContent = EncodingUtils.getString(buffer, "UTF-8");
					JSONObject obj = new JSONObject(fileContent);
					if (obj.has("" + gid)) {
						return obj.getString("" + gid);
					}
				}
			} catch (Exception e) {

			}
		}
		return "";
	}

	/**
	 * Reads into a fixed 1024-byte buffer and returns "" when the directory, file or key is absent
	 * or parsing throws.
	 */
	private String getLocalResHash(int gid) {
		try {
			String gift_dir = getBaiTuGifResDir(gid);
			if (new File(gift_dir).exists()) {
				String gift_info = gift_dir + File.separator + "info";
				File info_file = new File(gift_info);
				if (info_file.exists()) {
					FileInputStream ins = new FileInputStream(info_file);
					byte[] buffer = new byte[1024];
					ins.read(buffer);
					ins.close();
					String fileContent = EncodingUtils.getString(buffer, "UTF-8");
					JSONObject obj = new JSONObject(fileContent);
					if (obj.has("" + gid)) {
						return obj.getString("" + gid);
					}
				}
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Replaces the file with a one-key object mapping gid to md5; any error is ignored.
	 */
	private void saveLocalResHash(int gid, String md5) {
		try {
			String info_path = getGiftResInfoPath(gid);
			File info_file = new File(info_path);
			if (info_file.exists()) {
				info_file.delete();			
			}
			info_file.createNewFile();
			JSONObject obj = new JSONObject("{}");
			obj.put("" + gid, md5);
			OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1048576);
			byte[] b = obj.toString().getBytes();
			os.write(b, 0, b.length);
			os.flush();
			os.close();
		} catch (Exception e) {

		}
	}

	/**
	 * One entry from the saved list: the gid, its download url and its expected hash, stored as
	 * md5.
	 */
	public class ResourceZip {
		int gid;
		String url;
		String md5;
	}
}

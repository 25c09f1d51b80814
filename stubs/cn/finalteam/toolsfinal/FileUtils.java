/*
 * Replacement for the file helpers of the toolsfinal library: only what the app calls.
 */
package cn.finalteam.toolsfinal;

import java.io.File;

public class FileUtils {

	/** Makes the folder at path with any missing parents; true when it exists afterwards. */
	public static boolean makeFolders(String path) {
		if (path == null || path.length() == 0)
			return false;
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}
}

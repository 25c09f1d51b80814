package com.valrorio.baitu.utils;

import java.io.File;

/**
 * File helpers of the app.
 */
public class FileUtils {

	/** Deletes everything inside the folder dirPath and keeps the folder itself. */
	public static void deleteDirectoryFile(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			OtherUtils.deleteFile(file.getAbsolutePath());
		}
	}
}

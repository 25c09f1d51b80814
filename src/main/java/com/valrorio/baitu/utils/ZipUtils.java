/*
 * Unpacks a zip file into a folder, creating the folder and any missing parent folders. It stops
 * with an IOException on an entry whose canonical path lies outside that folder. Entries written
 * before that point stay on disk.
 */
package com.valrorio.baitu.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive helpers.
 */
public class ZipUtils {

	/** Extracts every entry of zipFile under folderPath, keeping the entries' sub-folders. */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			String rootPath = folder.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(folder, entry.getName());
				String destPath = dest.getCanonicalPath();
				// The added separator keeps a sibling such as "/data/out2" from passing for the
				// root "/data/out"; an entry named "../x" resolves outside the root and throws.
				if (!destPath.equals(rootPath) && !destPath.startsWith(rootPath + File.separator)) {
					throw new IOException("Zip entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				// A file entry may come before any entry for its folder, so its parents are
				// created here.
				File parent = dest.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
				try {
					byte[] buffer = new byte[8 * 1024];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}

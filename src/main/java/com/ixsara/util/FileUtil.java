/*
 * Walks files and folders recursively, either to add up their sizes or to delete them.
 */
package com.ixsara.util;

import java.io.File;

public class FileUtil {
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	// the size of a file or a folder in B, KB, MB or GB (sizeType 1..4)
	public static double getFileOrFilesSize(String path, int sizeType) {
		double size = getSize(new File(path));
		// Divides by 1024 once per step above bytes: sizeType 3 (MB) divides twice, so 3,145,728
		// bytes gives 3.0. A sizeType of 1 or less returns bytes.
		for (int i = SIZETYPE_B; i < sizeType; i++) {
			size /= 1024;
		}
		return size;
	}

	static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			// Null when the folder cannot be listed; its size then counts as 0.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getSize(f);
				}
			}
			return size;
		}
		// A path that does not exist gives 0 here.
		return file.length();
	}

	public static void deleteDirs(String path) {
		delete(new File(path));
	}

	static void delete(File file) {
		// Children are deleted first because a folder must be empty before it can be removed;
		// listFiles is null for a plain file.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}

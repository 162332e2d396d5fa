package com.mivibex.android;

import android.content.Context;

import java.io.File;

public class CacheFileUtils {

	/**
	 * Deletes every file and folder in the app's cache directory.
	 */
	public static void clearCache(Context context) {
		clear(context.getCacheDir());
	}

	private static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					clear(f);
				}
				f.delete();
			}
		}
	}
}

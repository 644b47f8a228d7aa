package com.ixnotro.images;

import android.content.Context;

import com.ixnotro.utils.IConstants;

import java.io.File;

/**
 * The icon cache: one file per image URL in the app's cache folder.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), IConstants.IMAGE_CACHE_DIR_NAME);
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}

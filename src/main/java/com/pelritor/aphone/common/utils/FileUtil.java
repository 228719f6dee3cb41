package com.pelritor.aphone.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its own files (recordings, photos) on external storage.
 */
public class FileUtil {

	/** The app folder on external storage, ending with a "/". */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/PelriTor/";

	private FileUtil() {
	}

	/**
	 * The app folder, created when missing; null when it cannot be created.
	 */
	public static File getDir() {
		File dir = new File(PATH);
		// mkdirs returns false when external storage is missing or not writable. Callers must
		// handle the null that follows.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}
}

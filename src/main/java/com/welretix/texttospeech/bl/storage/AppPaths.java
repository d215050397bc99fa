package com.welretix.texttospeech.bl.storage;

import com.welretix.texttospeech.MyApplication;

import java.io.File;

/**
 * Folders under the app's files dir; each path ends with a separator.
 */
public class AppPaths {
	public static String getMusicDir() {
		return dir("music");
	}

	public static String getDownloadDir() {
		return dir("download");
	}

	private static String dir(String name) {
		File dir = new File(MyApplication.getAppContext().getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}

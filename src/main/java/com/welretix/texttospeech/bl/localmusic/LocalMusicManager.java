/*
 * Scans only the top level of the public Music folder and returns the .mp3 files, sorted by path
 * and named without their extension. A missing or unreadable folder gives an empty list.
 */
package com.welretix.texttospeech.bl.localmusic;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the mp3 files of the device's music folder.
 */
public class LocalMusicManager {
	public static List<LocalMusicItem> get(Context context) {
		List<LocalMusicItem> list = new ArrayList<>();
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
		if (files == null) return list;
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && name.toLowerCase().endsWith(".mp3")) {
				LocalMusicItem item = new LocalMusicItem();
				// Cuts the four characters of the extension, matched in any letter case, so
				// Song.MP3 becomes Song.
				item.name = name.substring(0, name.length() - 4);
				item.size = file.length();
				item.path = file.getAbsolutePath();
				list.add(item);
			}
		}
		return list;
	}
}

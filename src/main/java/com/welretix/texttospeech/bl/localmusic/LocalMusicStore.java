package com.welretix.texttospeech.bl.localmusic;

import android.content.Context;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

/**
 * The user's local music as DownloadManager keeps it.
 */
public class LocalMusicStore {
	private final Context context;

	private LocalMusicStore(Context context) {
		this.context = context;
	}

	public static LocalMusicStore getInstance(Context context) {
		return new LocalMusicStore(context.getApplicationContext());
	}

	/** Drops task from the local list and its record. */
	public void remove(DownloadTask task) {
		DownloadManager manager = DownloadManager.getInstance(context);
		manager.deleteDownload(task);
		manager.deleteRecord(task);
		manager.commit();
	}
}

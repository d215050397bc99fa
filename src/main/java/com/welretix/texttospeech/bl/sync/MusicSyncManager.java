/*
 * Each call starts a SyncTask stamped with the current time on its own new thread, so sync returns
 * at once and repeated calls run side by side.
 */
package com.welretix.texttospeech.bl.sync;

import android.content.Context;

/**
 * Runs a sync now, whatever the schedule says.
 */
public class MusicSyncManager {
	private final Context context;

	private MusicSyncManager(Context context) {
		this.context = context;
	}

	public static MusicSyncManager getInstance(Context context) {
		return new MusicSyncManager(context.getApplicationContext());
	}

	public void sync() {
		new Thread(new SyncTask(context, System.currentTimeMillis())).start();
	}
}

/*
 * Starts a background SyncTask when sync is enabled and more than the configured interval has
 * passed since the stored last sync time.
 */
package com.welretix.texttospeech.bl.sync;

import android.content.Context;

import com.welretix.texttospeech.bl.config.ConfigStore;
import com.welretix.texttospeech.bl.state.SyncStateStore;

public class SyncScheduler {
	static public void startSyncIfDue(Context context) {
		if (!ConfigStore.getInstance(context).isSyncEnabled())
			return;

		long now = System.currentTimeMillis();
		long lastTime = SyncStateStore.getInstance(context).getLastSyncTime();
		// interval is configured in minutes
		long interval = ConfigStore.getInstance(context).getSyncIntervalMinutes() * 60 * 1000;
		// For a 30-minute setting the interval is 1,800,000 ms; a gap of exactly that length does
		// not sync.
		if (now - lastTime > interval)
			new Thread(new SyncTask(context, now)).start();
	}


}

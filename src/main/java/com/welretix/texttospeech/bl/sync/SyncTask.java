/*
 * Runs one sync pass on a worker thread and records the scheduler's start time as the last sync
 * time.
 */
package com.welretix.texttospeech.bl.sync;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welretix.common.log.Logger;
import com.welretix.texttospeech.DeviceInfo;
import com.welretix.texttospeech.bl.bizinterface.BizSync;
import com.welretix.texttospeech.bl.state.SyncStateStore;

class SyncTask implements Runnable {
	private final Context context;
	private final long startTime;


	SyncTask(Context context, long startTime) {
		this.context = context;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		try {
			final String deviceId = DeviceInfo.get().deviceId;
			final String subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			final String appId = BizSync.getAppId(context);
			Logger.log("ApplyManage", "enter");
			// The time is stored only after the lookups above succeed. If any of them throws,
			// nothing is recorded and the next startSyncIfDue call starts another pass.
			SyncStateStore.getInstance(context).setLastSyncTime(startTime);
		} catch (Exception e) {
			Logger.log("ApplyManage", "exception");
		}
	}
}

package com.welretix.texttospeech;

import android.app.Application;
import android.content.Context;

import com.welretix.texttospeech.bl.sync.SyncScheduler;

/**
 * The application object; its static getters hand it to code that has no Context of its own.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SyncScheduler.startSyncIfDue(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}
}

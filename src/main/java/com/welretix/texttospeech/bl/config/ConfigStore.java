/*
 * Reads two build-time settings from the app's resources: whether sync is on, and its interval in
 * minutes. Each getInstance returns a fresh wrapper around the application context.
 */
package com.welretix.texttospeech.bl.config;

import android.content.Context;

import com.my.ldnpy.R;

/**
 * Settings that ship with the app, read from res/values/config.xml.
 */
public class ConfigStore {
	private final Context context;

	private ConfigStore(Context context) {
		this.context = context;
	}

	public static ConfigStore getInstance(Context context) {
		return new ConfigStore(context.getApplicationContext());
	}

	public boolean isSyncEnabled() {
		return context.getResources().getBoolean(R.bool.sync_enabled);
	}

	public int getSyncIntervalMinutes() {
		return context.getResources().getInteger(R.integer.sync_interval_minutes);
	}
}

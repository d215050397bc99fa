/*
 * Keeps each setting under its own key in the private sync_state preferences. When nothing was
 * stored, getters give 0 for the sync time, an empty string for music and voice, and true for both
 * switches. Setters use apply, so the write reaches disk in the background while later reads in
 * the process already see the new value.
 */
package com.welretix.texttospeech.bl.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and state that last across starts: the last sync, the chosen background music and
 * voice, and whether the prompt shows.
 */
public class SyncStateStore {
	private static SyncStateStore instance;

	private final Context context;
	private final SharedPreferences prefs;

	private SyncStateStore(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("sync_state", Context.MODE_PRIVATE);
	}

	/**
	 * One store per application context; a new application context builds a fresh store over the
	 * same preferences file.
	 */
	public static synchronized SyncStateStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SyncStateStore(app);
		}
		return instance;
	}

	public long getLastSyncTime() {
		return prefs.getLong("last_sync_time", 0);
	}

	public void setLastSyncTime(long time) {
		prefs.edit().putLong("last_sync_time", time).apply();
	}

	public String getCurrentMusic() {
		return prefs.getString("current_music", "");
	}

	public void setCurrentMusic(String title) {
		prefs.edit().putString("current_music", title).apply();
	}

	public boolean isPromptEnabled() {
		return prefs.getBoolean("prompt_enabled", true);
	}

	public void setPromptEnabled(boolean enabled) {
		prefs.edit().putBoolean("prompt_enabled", enabled).apply();
	}

	public String getVoicePerson() {
		return prefs.getString("voice_person", "");
	}

	public void setVoicePerson(String name) {
		prefs.edit().putString("voice_person", name).apply();
	}

	public boolean isVoiceEnabled() {
		return prefs.getBoolean("voice_enabled", true);
	}

	public void setVoiceEnabled(boolean enabled) {
		prefs.edit().putBoolean("voice_enabled", enabled).apply();
	}
}

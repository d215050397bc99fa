/*
 * Collects device facts from the application context on the first call to get: the Android id, OS
 * release, language, display density, app version name, and maker plus model. The instance is
 * built lazily under synchronization and then shared by every caller.
 */
package com.welretix.texttospeech;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * What the backend is told about this device, read once from Android.
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	public final String deviceId;
	public final String osId;
	public final String language;
	public final String density;
	public final String appVersion;
	public final String userAgent;

	private DeviceInfo(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		osId = "Android " + Build.VERSION.RELEASE;
		language = Locale.getDefault().getLanguage();
		density = String.valueOf(context.getResources().getDisplayMetrics().density);
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup leaves the version empty rather than null.
			version = "";
		}
		appVersion = version;
		userAgent = Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static synchronized DeviceInfo get() {
		if (instance == null) {
			// Needs MyApplication.onCreate to have run, because the context comes from its static
			// instance.
			instance = new DeviceInfo(MyApplication.getAppContext());
		}
		return instance;
	}
}

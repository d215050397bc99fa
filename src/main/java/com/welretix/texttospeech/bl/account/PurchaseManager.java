/*
 * Keeps the backend account fields in a private "account" preferences file. The fields are loaded
 * once when the singleton is built and written back together on save. Purchased ids live in a
 * string set in the same file. The public fields are edited in place, so changes persist only
 * after save.
 */
package com.welretix.texttospeech.bl.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The account the backend gave this user and the ids of what was bought, kept in
 * SharedPreferences.
 */
public class PurchaseManager {
	private static PurchaseManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	public String userId;
	public String sessionId;
	public String authType;
	public String authName;
	public String authPassword;

	private PurchaseManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		userId = prefs.getString("userid", "");
		sessionId = prefs.getString("sid", "");
		authType = prefs.getString("authtype", "");
		authName = prefs.getString("authname", "");
		authPassword = prefs.getString("authpassword", "");
	}

	public static synchronized PurchaseManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the instance, which reloads every field from
		// preferences.
		if (instance == null || instance.context != app) {
			instance = new PurchaseManager(app);
		}
		return instance;
	}

	public void save() {
		prefs.edit().putString("userid", userId).putString("sid", sessionId)
				.putString("authtype", authType).putString("authname", authName)
				.putString("authpassword", authPassword).apply();
	}

	public boolean isPurchased(String id) {
		return prefs.getStringSet("purchased", new HashSet<String>()).contains(id);
	}

	public void markPurchased(String id) {
		// The set from getStringSet must not be modified, so a copy takes the new id.
		Set<String> ids = new HashSet<>(prefs.getStringSet("purchased", new HashSet<String>()));
		ids.add(id);
		// A duplicate id leaves the set unchanged; apply writes in the background.
		prefs.edit().putStringSet("purchased", ids).apply();
	}
}

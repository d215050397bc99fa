/*
 * Rebuilds the user's music from the JSON array that CacheBiz stored. It returns null when nothing
 * is stored or the text does not parse.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

import com.welretix.texttospeech.bl.bizinterface.model.UserMusicItems;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the user's music that CacheBiz cached; null when nothing was fetched yet.
 */
public class UserMusicRepository {
	public UserMusicItems fetchUserMusicItems(Context context) {
		String cached = context.getSharedPreferences(CacheBiz.PREFS, Context.MODE_PRIVATE).getString(CacheBiz.USER_MUSIC, null);
		if (cached == null) {
			return null;
		}
		try {
			UserMusicItems items = new UserMusicItems();
			// Uses the same field mapping as network replies.
			BackendRequest.addItems(new JSONArray(cached), items.items);
			return items;
		} catch (JSONException e) {
			return null;
		}
	}
}

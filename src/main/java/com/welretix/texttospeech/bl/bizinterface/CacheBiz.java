package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

import com.welretix.common.log.Logger;

import org.json.JSONObject;

/**
 * Fetches the user's music list from the backend into a local cache that UserMusicRepository
 * reads. It blocks: call it off the UI thread.
 */
public class CacheBiz {
	static final String PREFS = "cache";
	static final String USER_MUSIC = "user_music";

	public void init(Context context) {
		try {
			JSONObject result = BackendRequest.post(new MusicApi(context), "1022", "GetUserMusic", new JSONObject());
			if (result.getString("status").equals("0")) {
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
						.putString(USER_MUSIC, result.getJSONArray("items").toString()).commit();
			} else {
				Logger.log("CacheBiz", result.getString("descinfo"));
			}
		} catch (Exception e) {
			Logger.log("CacheBiz", "user music not fetched: " + e);
		}
	}
}

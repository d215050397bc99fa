/*
 * Groups three user-music calls. Adding a track runs MusicTask on a new thread, removing one
 * blocks the caller, and fetching the store's background-music groups runs on an anonymous worker
 * thread. The last two go through BackendRequest.post with a command code and name, and read
 * status and descinfo like the task classes do.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

import com.my.ldnpy.R;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicApi extends BaseApi {
	public MusicApi(Context context) {
		this.context = context;
	}

	public void addUserMusic(String name, String url, String md5, String size, MusicCallback callback) {
		new Thread(new MusicTask(this, name, url, md5, size, callback)).start();
	}


	/**
	 * Removes the user's music from the backend before it returns: call it off the UI thread.
	 */
	public void removeMusic(String musicId, MusicCallback callback) {
		try {
			JSONObject param = new JSONObject();
			param.put("id", musicId);
			JSONObject result = BackendRequest.post(this, "1021", "DelUserMusic", param);
			// The callback may be null; the post has already been made, and only its result is
			// dropped.
			if (callback == null)
				return;
			if (result.getString("status").equals("0"))
				callback.onSuccess(musicId);
			else
				callback.onError(result.getString("descinfo"));
		} catch (Exception e) {
			if (callback != null)
				callback.onError(context.getString(R.string.network_error));
		}
	}

	public void requestStoreMusic(final StoreMusicCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// MusicApi.this is needed because plain this would be the anonymous Runnable,
					// not the API whose context and base fields are used.
					JSONObject result = BackendRequest.post(MusicApi.this, "1023", "GetBgMusic", new JSONObject());
					if (!result.getString("status").equals("0")) {
						callback.onError(result.getString("descinfo"));
						return;
					}
					ArrayList<BgMusicItems> groups = new ArrayList<>();
					JSONArray list = result.getJSONArray("list");
					// Groups keep the server's order. An empty list still reaches onSuccess as an
					// empty ArrayList, while any entry lacking typename or item fails the whole
					// call.
					for (int i = 0; i < list.length(); i++) {
						BgMusicItems group = new BgMusicItems();
						group.typename = list.getJSONObject(i).getString("typename");
						BackendRequest.addItems(list.getJSONObject(i).getJSONArray("item"), group.item);
						groups.add(group);
					}
					callback.onSuccess(groups);
				} catch (Exception e) {
					callback.onError(context.getString(R.string.network_error));
				}
			}
		}).start();
	}

	public interface MusicCallback {
		void onSuccess(String musicId);
		void onError(String descInfo);
	}

	public interface StoreMusicCallback {
		void onSuccess(ArrayList<BgMusicItems> items);
		void onError(String descInfo);
	}
}

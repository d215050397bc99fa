/*
 * Sends one JSON command to the backend as an HTTP POST and parses the reply as a JSON object. It
 * also maps reply arrays into BgMusicItem lists. The query string carries the channel c, a
 * version, the device id and an app id. The body wraps cmd, the api's base parameters and param.
 */
package com.welretix.texttospeech.bl.bizinterface;

import com.welretix.common.DeviceIds;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One backend call in the same form as the *Task classes: POST {cmd, base, param}, answer parsed.
 */
class BackendRequest {
	/**
	 * Blocks on network I/O. It throws on connection failure, on an HTTP error status when the
	 * input stream is opened, or on a reply that is not a JSON object.
	 */
	static JSONObject post(BaseApi api, String c, String cmd, JSONObject param) throws Exception {
		String uri = String.format("%sapi.php?c=%s&v=%s&t=%s&a=%s", "http://api.example/tts/", c, "1.1", DeviceIds.getId(), "YOUR_APP_ID");
		JSONObject commonParams = new JSONObject();
		commonParams.put("cmd", cmd);
		commonParams.put("base", api.buildBaseParams());
		commonParams.put("param", param);

		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Charset", "UTF-8");
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(commonParams.toString().getBytes("utf8"));
		outStream.close();

		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf8"));
		StringBuilder result = new StringBuilder();
		String line;
		// readLine strips line breaks, so the reply is joined into one string before parsing.
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		reader.close();
		return new JSONObject(result.toString());
	}

	static BgMusicItem toItem(JSONObject json) {
		BgMusicItem item = new BgMusicItem();
		item.id = json.optString("id");
		item.name = json.optString("name");
		item.url = json.optString("url");
		item.size = json.optString("size");
		item.md5 = json.optString("md5");
		// Missing fields become empty strings, except score, which becomes "0".
		item.score = json.optString("score", "0");
		return item;
	}

	static void addItems(JSONArray array, List<BgMusicItem> items) {
		for (int i = 0; i < array.length(); i++) {
			items.add(toItem(array.optJSONObject(i)));
		}
	}
}

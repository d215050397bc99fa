/*
 * Posts one gift-code activation: the body joins a command name, BaseApi's base fields and the
 * code, and is sent as UTF-8 JSON. The reply's status picks which callback runs. The reader and
 * connection are closed once the whole reply is read, and the callback runs on this worker thread.
 */
package com.welretix.texttospeech.bl.bizinterface;

import com.my.ldnpy.R;
import com.welretix.common.DeviceIds;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class GiftCardTask implements Runnable {
	final GiftCardApi api;
	private final String code;
	private final GiftCardApi.GiftCardCallback callback;


	GiftCardTask(GiftCardApi api, String code, GiftCardApi.GiftCardCallback callback) {
		this.api = api;
		this.code = code;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// The c query value differs for each command in this package.
			String uri = String.format("%sapi.php?c=1012&v=%s&t=%s&a=%s", "http://api.example/tts/", "1.1", DeviceIds.getId(), "YOUR_APP_ID");
			URL url = new URL(uri);

			JSONObject commonParams= new JSONObject();
			commonParams.put("cmd", "ActivateGiftCard");
			commonParams.put("base", api.buildBaseParams());

			JSONObject param = new JSONObject();
			param.put("code", code);
			commonParams.put("param", param);


			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Charset", "UTF-8");
			String encodeString = commonParams.toString();
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(encodeString.getBytes("utf8"));
			outStream.flush();
			outStream.close();

			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			String result = "";
			// readLine drops line breaks, so a multi-line reply is joined into one string, which
			// still parses as JSON.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();
			conn.disconnect();

			JSONObject resultObject=new JSONObject(result);
    		// getInt also accepts a numeric string such as "25"; a value that is not a number
    		// throws and is reported as a network error.
    		if (resultObject.getString("status").equals("0"))
    			callback.onSuccess(resultObject.getInt("value"));
    		else
    			callback.onError(resultObject.getString("descinfo"));
		} catch (Exception e) {
			callback.onError(api.context.getString(R.string.network_error));
		}
	}
}

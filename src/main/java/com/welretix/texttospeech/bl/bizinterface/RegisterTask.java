/*
 * Posts one user registration with the auth type, name and password alongside BaseApi's base
 * fields. On status "0" it stores the returned user id and session id, plus the three auth values,
 * in the PurchaseManager singleton, and saves it before calling onSuccess. Later requests read
 * userid and sid from that same singleton in buildBaseParams, so they carry the new session.
 */
package com.welretix.texttospeech.bl.bizinterface;

import com.my.ldnpy.R;
import com.welretix.common.DeviceIds;
import com.welretix.texttospeech.bl.account.PurchaseManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class RegisterTask implements Runnable {
	final RegisterApi api;
	private final String authType;
	private final String authName;
	private final String authPassword;
	private final RegisterApi.RegisterCallback callback;

	RegisterTask(RegisterApi api, String authType, String authName, String authPassword, RegisterApi.RegisterCallback callback) {
		this.api = api;
		this.authType = authType;
		this.authName = authName;
		this.authPassword = authPassword;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			String uri = String.format("%sapi.php?c=1003&v=%s&t=%s&a=%s", "https://api.example/tts/", "1.1", DeviceIds.getId(), "YOUR_APP_ID");
			URL url = new URL(uri);

			JSONObject commonParams= new JSONObject();
			commonParams.put("cmd", "UserRegister");
			commonParams.put("base", api.buildBaseParams());

			JSONObject param = new JSONObject();
			param.put("authtype", authType);
			param.put("authname", authName);
			param.put("authpassword", authPassword);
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
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();
			conn.disconnect();

			JSONObject resultObject=new JSONObject(result);
			// The fields are written before save(), and save() runs before onSuccess, so a
			// callback that reads PurchaseManager already sees the new account.
			if (resultObject.getString("status").equals("0")) {
				PurchaseManager.getInstance(api.context).userId = resultObject.getString("userid");
				// Each getString here can throw. A throw at sid leaves userId already changed in
				// memory but unsaved, and the catch reports a network error.
				PurchaseManager.getInstance(api.context).sessionId = resultObject.getString("sid");
				PurchaseManager.getInstance(api.context).authType = authType;
				PurchaseManager.getInstance(api.context).authName = authName;
				PurchaseManager.getInstance(api.context).authPassword = authPassword;
				PurchaseManager.getInstance(api.context).save();
	    		callback.onSuccess(resultObject.getString("descinfo"));
			}
			else
				callback.onError(resultObject.getString("descinfo"));
		} catch (Exception e) {
			// Any exception, including one from save() or a missing key, yields the localized
			// network error instead of the server's text.
			callback.onError(api.context.getString(R.string.network_error));
		}
	}
}

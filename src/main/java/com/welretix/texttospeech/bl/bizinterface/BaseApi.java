/*
 * Holds the Context that each API subclass sets in its constructor, and builds the base JSON
 * object that every request body carries. That object mixes account ids from PurchaseManager with
 * device details.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

import com.welretix.texttospeech.DeviceInfo;
import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.bl.account.PurchaseManager;

import org.json.JSONObject;

public class BaseApi {
	public Context context;

	public JSONObject buildBaseParams() {
		JSONObject base= new JSONObject();
		try {
			base.put("userid", PurchaseManager.getInstance(context).userId);
			base.put("sid", PurchaseManager.getInstance(context).sessionId);
			base.put("deviceid", DeviceInfo.get().deviceId);
			base.put("osid", DeviceInfo.get().osId);
			base.put("userid", PurchaseManager.getInstance(context).userId);
			base.put("sid", PurchaseManager.getInstance(context).sessionId);
			base.put("lg", DeviceInfo.get().language);
			base.put("df", DeviceInfo.get().density);
			base.put("version", DeviceInfo.get().appVersion);
			base.put("ua", DeviceInfo.get().userAgent);
			base.put("ap", BizSync.getAppId(MyApplication.getContext()));
		}
		catch (Exception e) {}
		return base;
	}
}

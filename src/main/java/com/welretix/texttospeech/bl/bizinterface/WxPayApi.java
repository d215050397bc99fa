/*
 * Requests a payment order for a fee on its own thread; the callback gets six order fields from
 * the server or an error text.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class WxPayApi extends BaseApi {
	public WxPayApi(Context context) {
		this.context = context;
	}

	public void requestWxPay(WxPayCallback callback, double fee) {
		new Thread(new WxPayTask(this, fee, callback)).start();
	}


	public interface WxPayCallback {
		void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign);
		void onError(String descInfo);
	}

}

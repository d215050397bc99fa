/*
 * Starts a payment-order request for a fee on its own thread; the nested callback gets the
 * server's order fields or an error text.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class AliPayApi extends BaseApi {
	public AliPayApi(Context context) {
		this.context = context;
	}

	public void requestAliPayOrder(AliPayCallback callback, double fee) {
		new Thread(new AliPayTask(this, fee, callback)).start();
	}



	public interface AliPayCallback {
		void onSuccess(String partnerId, String sellerAccount, String tradeNo, String notifyUrl, String privateKey);
		void onError(String descInfo);
	}

}

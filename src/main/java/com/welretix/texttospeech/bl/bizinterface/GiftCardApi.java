/*
 * Activates a gift code on a background thread; on success the callback receives the integer value
 * from the server, else an error text.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class GiftCardApi extends BaseApi {
	public GiftCardApi(Context context) {
		this.context = context;
	}

	public void activateGiftCard(GiftCardCallback callback, String code) {
		new Thread(new GiftCardTask(this, code, callback)).start();
	}


	public interface GiftCardCallback {
		void onSuccess(int value);
		void onError(String descInfo);
	}


}

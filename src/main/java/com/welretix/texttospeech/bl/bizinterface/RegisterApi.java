/*
 * Registers an account on a background thread from an auth type, name and password; the callback
 * gets the server's descinfo text or an error message.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class RegisterApi extends BaseApi {
	public RegisterApi(Context context) {
		this.context = context;
	}

	public void registerUser(RegisterCallback callback, String authType, String authName, String authPassword) {
		new Thread(new RegisterTask(this, authType, authName, authPassword, callback)).start();
	}

	public interface RegisterCallback {
		void onSuccess(String descInfo);
		void onError(String descInfo);
	}

}

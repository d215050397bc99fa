/*
 * Answers whether a voice, given by name, has been bought, by asking PurchaseManager. Each
 * instance call builds a new object over the application context that keeps no state of its own.
 */
package com.welretix.texttospeech.bl.tts;

import android.content.Context;

import com.welretix.texttospeech.bl.account.PurchaseManager;

/**
 * Which voices the user has bought.
 */
public class VoicePersionManage {
	private final Context context;

	private VoicePersionManage(Context context) {
		this.context = context;
	}

	public static VoicePersionManage instance(Context context) {
		return new VoicePersionManage(context.getApplicationContext());
	}

	public boolean isPurchaseVoicePersion(String name) {
		return PurchaseManager.getInstance(context).isPurchased(name);
	}
}

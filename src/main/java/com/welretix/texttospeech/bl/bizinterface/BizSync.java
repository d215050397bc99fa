/*
 * Uses the package name as the app id.
 */
package com.welretix.texttospeech.bl.bizinterface;

import android.content.Context;

public class BizSync {
	public static String getAppId(Context context) {
		return context.getPackageName();
	}
}

/*
 * Records each event as a debug log line of the form "event: value".
 */
package com.welretix.texttospeech.bl.analytics;

import android.content.Context;

import com.welretix.common.log.Logger;

public class Analytics {
	public static void logEvent(Context context, String event, String value) {
		Logger.log("Analytics", event + ": " + value);
	}
}

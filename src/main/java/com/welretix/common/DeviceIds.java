/*
 * Gives the device id from the shared DeviceInfo, which is built on first use.
 */
package com.welretix.common;

import com.welretix.texttospeech.DeviceInfo;

public class DeviceIds {
	public static String getId() {
		return DeviceInfo.get().deviceId;
	}
}

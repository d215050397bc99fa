package com.welretix.common.audio;

public class AudioUtil {
	/**
	 * Seconds of mono PCM held in bytes.
	 */
	public static int getDuration(long bytes, int bits, int sampleRate) {
		return (int) (bytes * 8 / bits / sampleRate);
	}
}

/*
 * Holds a sample rate and channel count, fixed at construction and read through two getters.
 */
package com.welretix.codec;

public class AudioInfo {
	private final int sampleRate;
	private final int channels;

	public AudioInfo(int sampleRate, int channels) {
		this.sampleRate = sampleRate;
		this.channels = channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannels() {
		return channels;
	}
}

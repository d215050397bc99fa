package com.welretix.common;

public class PcmConverter {
	/**
	 * Reads length bytes of 16-bit little-endian PCM into out (as far as it holds them).
	 */
	public static short[] convert(byte[] in, int length, short[] out) {
		int n = Math.min(length / 2, out.length);
		for (int i = 0; i < n; i++)
			out[i] = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
		return out;
	}
}

/*
 * Builds the 44-byte PCM WAV header in little-endian order and writes it at the file's current
 * position.
 */
package com.welretix.codec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavHeader {
	/**
	 * Writes the 44-byte PCM WAV header at the file's current position.
	 */
	public static void write(RandomAccessFile out, int dataLength, int channels, int sampleRate, int bits) throws IOException {
		// Bytes per sample frame; for example, 2 channels at 16 bits give 4, so the byte rate at
		// 44100 Hz is 176400.
		int blockAlign = channels * bits / 8;
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * blockAlign)
				.putShort((short) blockAlign).putShort((short) bits).put("data".getBytes()).putInt(dataLength);
		out.write(b.array());
	}
}

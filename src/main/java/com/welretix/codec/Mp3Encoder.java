package com.welretix.codec;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Static front of the jump3r LAME encoder: 16-bit PCM in, MP3 out.
 */
public class Mp3Encoder {
	private static LameEncoder encoder;
	private static int channels;
	private static int bufferSize;
	private static Thread owner;

	/**
	 * @param bufferSize PCM samples per channel handed to one encodeBuffer call
	 * @param quality LAME quality, 0 best to 9 fastest
	 * @return 0 on success
	 */
	public static synchronized int init(int channels, int sampleRate, int bufferSize, int quality) {
		owner = Thread.currentThread();
		try {
			encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), LameEncoder.BITRATE_AUTO,
					channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
		} catch (RuntimeException e) {
			encoder = null;
			return -1;
		}
		Mp3Encoder.channels = channels;
		Mp3Encoder.bufferSize = bufferSize;
		return 0;
	}

	public static int getPCMBufferSize() {
		return encoder == null ? -1 : bufferSize;
	}

	/** LAME's worst case for one buffer: 1.25 x samples + 7200. */
	public static int getMP3BufferSize() {
		return encoder == null ? -1 : bufferSize * 5 / 4 + 7200;
	}

	/** @return MP3 bytes written into mp3, or < 0 on failure */
	public static synchronized int encodeBuffer(short[] left, short[] right, int samples, byte[] mp3) {
		if (encoder == null)
			return -1;
		byte[] pcm = new byte[samples * 2 * channels];
		for (int i = 0, p = 0; i < samples; i++) {
			pcm[p++] = (byte) left[i];
			pcm[p++] = (byte) (left[i] >> 8);
			if (channels == 2) {
				pcm[p++] = (byte) right[i];
				pcm[p++] = (byte) (right[i] >> 8);
			}
		}
		try {
			return encoder.encodeBuffer(pcm, 0, pcm.length, mp3);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** @return the last MP3 bytes written into mp3, or < 0 on failure */
	public static synchronized int encodeFlush(byte[] mp3) {
		return encoder == null ? -1 : encoder.encodeFinish(mp3);
	}

	/** Releases the encoder, if the calling thread is the one that set it up. */
	public static synchronized void unInit() {
		if (owner != Thread.currentThread())
			return;
		if (encoder != null)
			encoder.close();
		encoder = null;
	}
}

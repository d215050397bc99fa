/*
 * Runs on its own thread and mixes two files sample by sample. It reads the voice file as byte
 * pairs and the music file as 16-bit samples, adds each pair, clamps the sum to the 16-bit range
 * and writes it little-endian. When the music ends, it is reopened from the start, so it loops
 * under the voice. The listener hears onFailure when the music file has under two bytes or any I/O
 * fails, and onSuccess otherwise.
 */
package com.welretix.common.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mixes voice PCM with background music PCM (both 16 kHz mono 16-bit little-endian) on a worker
 * thread. The output is as long as the voice; the music repeats when it is shorter.
 */
public class AudioProcessor extends Thread {
	private final String voicePath;
	private final String musicPath;
	private final String outputPath;
	private final OutputListener listener;

	public AudioProcessor(String voicePath, String musicPath, String outputPath, OutputListener listener) {
		this.voicePath = voicePath;
		this.musicPath = musicPath;
		this.outputPath = outputPath;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Without one full sample of music, the reopen after end of file would hit end of file
		// again at once.
		if (new File(musicPath).length() < 2) {
			listener.onFailure();
			return;
		}
		try (InputStream voice = new BufferedInputStream(new FileInputStream(voicePath));
			 OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
			DataInputStream music = open();
			int lo;
			while ((lo = voice.read()) >= 0) {
				int hi = voice.read();
				// An odd trailing voice byte is dropped.
				if (hi < 0)
					break;
				short m;
				try {
					m = music.readShort();
				} catch (EOFException e) {
					music.close();
					music = open();
					m = music.readShort();
				}
				// readShort is big-endian, so reverseBytes restores the little-endian music
				// sample; for example, voice 30000 plus music 10000 gives 40000, which is clamped
				// to 32767.
				int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (short) (lo | hi << 8) + Short.reverseBytes(m)));
				// write keeps only the low eight bits, so these two calls emit the low byte and
				// then the high byte.
				out.write(v);
				out.write(v >> 8);
			}
			music.close();
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFailure();
			return;
		}
		listener.onSuccess();
	}

	private DataInputStream open() throws IOException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(musicPath)));
	}

	public interface OutputListener {
		void onSuccess();
		void onFailure();
	}
}

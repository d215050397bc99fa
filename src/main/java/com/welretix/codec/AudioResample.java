package com.welretix.codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Resamples mono 16-bit WAV files (44-byte header, data to the end of the file) to raw mono PCM.
 */
public class AudioResample {
	private static final int END = Integer.MIN_VALUE;

	/** @return 0 on success */
	public static int resampleMono(String in, int rate, String out) {
		return resample(new String[]{in}, rate, out);
	}

	/** Mixes left and right down to one channel. @return 0 on success */
	public static int resampleStereo(String left, String right, int rate, String out) {
		return resample(new String[]{left, right}, rate, out);
	}

	private static int resample(String[] paths, int rate, String out) {
		DataInputStream[] in = new DataInputStream[paths.length];
		try (OutputStream o = new BufferedOutputStream(new FileOutputStream(out))) {
			int src = 0;
			byte[] header = new byte[44];
			for (int i = 0; i < paths.length; i++) {
				in[i] = new DataInputStream(new BufferedInputStream(new FileInputStream(paths[i])));
				in[i].readFully(header);
				src = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
			}
			if (src <= 0 || rate <= 0)
				return -1;
			// Linear interpolation between input samples a (index i) and b (index i + 1).
			int a = next(in), b = next(in);
			long i = 0;
			for (long k = 0; ; k++) {
				long pos = k * src;
				for (; i < pos / rate && a != END; i++) {
					a = b;
					b = next(in);
				}
				if (a == END)
					break;
				int v = b == END ? a : a + (int) ((b - a) * (pos % rate) / rate);
				o.write(v);
				o.write(v >> 8);
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			for (DataInputStream s : in) {
				try {
					if (s != null)
						s.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static int next(DataInputStream[] in) throws IOException {
		int sum = 0;
		try {
			for (DataInputStream s : in)
				sum += Short.reverseBytes(s.readShort());
		} catch (EOFException e) {
			return END;
		}
		return sum / in.length;
	}
}

package com.welretix.texttospeech.bl.encode;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioFileIo {
	/** Makes the folder of path and removes an old file there. */
	public static void prepareOutput(String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null)
			dir.mkdirs();
		file.delete();
	}

	public static void closeStream(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException ignored) {
		}
	}

	/** Fills buffer as far as the stream allows; returns the bytes read, 0 at the end. */
	public static int readPcmChunk(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		while (total < buffer.length) {
			int n = in.read(buffer, total, buffer.length - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	public static void writeMp3Chunk(OutputStream out, byte[] buffer, int length) throws IOException {
		if (length > 0)
			out.write(buffer, 0, length);
	}
}

/*
 * Decodes an MP3 stream frame by frame with the JLayer decoder and writes each frame's samples to
 * the output as 16-bit little-endian bytes. Callers set input and output before calling transcode.
 * transcode blocks until the stream ends, an error occurs, or another thread calls stop. close
 * releases both streams afterwards.
 */
package com.welretix.codec;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 stream to 16-bit little-endian PCM, channels interleaved as in the source.
 */
public class AudioTranscoder {
	private InputStream input;
	private OutputStream output;
	/**
	 * Volatile so that a stop from another thread is seen by the decode loop at its next frame
	 * check.
	 */
	private volatile boolean stopped;

	public void setInput(InputStream in) {
		input = in;
	}

	public void setOutput(OutputStream out) {
		output = out;
	}

	/** @return 0 on success, -1 on failure or when stopped */
	public int transcode() {
		try {
			Bitstream bitstream = new Bitstream(new BufferedInputStream(input));
			Decoder decoder = new Decoder();
			Header header;
			while (!stopped && (header = bitstream.readFrame()) != null) {
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				short[] pcm = samples.getBuffer();
				// getBufferLength gives the count of shorts this frame filled, and each becomes
				// two bytes; for example, 2304 shorts make 4608 bytes.
				byte[] bytes = new byte[samples.getBufferLength() * 2];
				for (int i = 0; i < bytes.length / 2; i++) {
					bytes[2 * i] = (byte) pcm[i];
					bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				output.write(bytes);
				// Each readFrame needs a closeFrame before the next header can be read.
				bitstream.closeFrame();
			}
			output.flush();
			// A stop ends the loop early and is reported as -1, even though what was decoded was
			// written and flushed.
			return stopped ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void stop() {
		stopped = true;
	}

	/** Closes both streams; may be called again. */
	public void close() {
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		} catch (Exception ignored) {
		}
		input = null;
		output = null;
	}
}

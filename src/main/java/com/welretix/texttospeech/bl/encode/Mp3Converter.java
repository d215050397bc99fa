package com.welretix.texttospeech.bl.encode;

import com.welretix.common.PcmConverter;
import com.welretix.codec.Mp3Encoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Transforms PCM data into MP3
 */
public class Mp3Converter {
	private EncodeThread encoder;

	/**
	 * Starts encoding raw PCM data to MP3
	 * @param inputPath PCM data file
	 * @param outputPath MP3 file to write
	 * @param listener Encoding events callback
	 */
	public void encode(String inputPath, String outputPath, EncodeListener listener) {
		if (encoder != null) {
			encoder.interrupt();
			encoder = null;
		}

		encoder = new EncodeThread();
		encoder.startEncoding(inputPath, outputPath, listener);
	}
	
	/**
	 * Requests the encoding thread to stop
	 */
	public void cancel() {
		if (encoder != null)
			encoder.requestCancel();
	}




	/**
	 * Background PCM to MP3 encoder thread
	 */
	private static class EncodeThread extends Thread {
		private String inputPath;
		private String outputPath;
		private EncodeListener listener;

		private volatile boolean cancelled;


		public void startEncoding(String in, String out, EncodeListener listener) {
			this.inputPath = in;
			this.outputPath = out;
			this.listener = listener;
			cancelled = false;

			start();
		}

		public void requestCancel() {
			cancelled = true;
		}

		private void notifyError() {
			if (listener != null)
				listener.onError();
		}

		private void notifySuccess() {
			if (listener != null)
				listener.onSuccess();
		}



		@Override
		public void run() {
			final int sampleRate = 16000;
			int result = Mp3Encoder.init(1, sampleRate, 4096, 2);
			if (cancelled) {
				notifyError();
				return;
			}
			if (result != 0) {
				notifyError();
				return;
			}

			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				// Check for PCM file 
				in = new FileInputStream(inputPath);
				int toRead = in.available();
				if (toRead <= 0) {
					notifyError();
					return;
				}
				AudioFileIo.prepareOutput(outputPath);
				out = new FileOutputStream(outputPath);

				int pcmBufferSize = Mp3Encoder.getPCMBufferSize();
				int mp3BufferSize = Mp3Encoder.getMP3BufferSize();

				// Test if encoder has valid buffers
				if (pcmBufferSize < 0 || mp3BufferSize < 0 || cancelled) {
					if (!cancelled)
						notifyError();
					return;
				}

				byte[] inBuffer = new byte[pcmBufferSize * 2];
				short[] pcmBuffer = new short[pcmBufferSize];
				byte[] outBuffer = new byte[mp3BufferSize];

				int read = 0;
				int totalRead = 0;
				while (totalRead < toRead && !cancelled && !Thread.interrupted()) {
					read = AudioFileIo.readPcmChunk(in, inBuffer);
					totalRead += read;
					if (read < pcmBufferSize * 2) // file has ended
						pcmBuffer = new short[read / 2]; // truncate short buffer
					short[] samples = PcmConverter.convert(inBuffer, read, pcmBuffer);
					if (cancelled)
						break;
					
					result = Mp3Encoder.encodeBuffer(samples, samples, read / 2, outBuffer);
					if (result < 0)
						break;
					if (cancelled)
						break;

					AudioFileIo.writeMp3Chunk(out, outBuffer, result);

					if (cancelled)
						break;
				}

				if (result >= 0)
					result = Mp3Encoder.encodeFlush(outBuffer);

				if (!cancelled) {
					AudioFileIo.writeMp3Chunk(out, outBuffer, result);
					if (result < 0)
						notifyError();
					else
						notifySuccess();
				}


			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyError();
			} catch (IOException e) {
				e.printStackTrace();
				notifyError();
			} finally {
				// Every path through the try closes the streams and releases the encoder here.
				AudioFileIo.closeStream(in);
				AudioFileIo.closeStream(out);
				Mp3Encoder.unInit();
			}
		}
	}


	/**
	 * Callback interface to get encoding event results
	 */
	public static interface EncodeListener {
		void onSuccess();
		void onError();
	}
}

/*
 * Tests Mp3Converter on 16 kHz mono PCM. A three-second tone must encode to an MP3 under a quarter
 * of the PCM size, and AudioTranscoder must decode it back to about the same length. An empty
 * input must report an error. An encode started inside another encode's error callback must still
 * succeed. A cancel made right after encode starts must end in an error.
 */
package com.welretix.texttospeech.bl.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welretix.codec.AudioTranscoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Mp3ConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 16 kHz mono 16-bit PCM of a sine at hz. */
	private static byte[] tone(int hz, int samples) {
		byte[] pcm = new byte[2 * samples];
		for (int i = 0; i < samples; i++) {
			// An amplitude of 8000 keeps samples well inside the 16-bit range, and each sample is
			// stored low byte first.
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/** Puts "ok" or "error" into result. */
	private static Mp3Converter.EncodeListener into(BlockingQueue<String> result) {
		return new Mp3Converter.EncodeListener() {
			public void onSuccess() { result.add("ok"); }
			public void onError() { result.add("error"); }
		};
	}

	private String encode(File pcm, File mp3, boolean cancel) throws Exception {
		BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
		Mp3Converter converter = new Mp3Converter();
		converter.encode(pcm.getPath(), mp3.getPath(), into(result));
		if (cancel)
			converter.cancel();
		// Waits up to 20 seconds; null means no callback came.
		return result.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void encodesPcmToMp3ThatDecodesToSameLength() throws Exception {
		byte[] pcm = tone(440, 16000 * 3);
		File in = tmp.newFile("voice.pcm");
		Files.write(in.toPath(), pcm);
		File mp3 = new File(tmp.getRoot(), "out/voice.mp3");
		assertEquals("ok", encode(in, mp3, false));
		// Three seconds of tone is 96000 bytes of PCM, so the MP3 must be between 1 and 23999
		// bytes.
		assertTrue(mp3.length() > 0 && mp3.length() < pcm.length / 4);

		AudioTranscoder decoder = new AudioTranscoder();
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		decoder.setInput(new FileInputStream(mp3));
		decoder.setOutput(decoded);
		assertEquals(0, decoder.transcode());
		decoder.close();
		// The decoded length may differ from the input by up to 8000 bytes, a quarter second at
		// 32000 bytes per second.
		assertEquals(pcm.length, decoded.size(), 8000);
	}

	@Test
	public void emptyPcmFileIsAnError() throws Exception {
		assertEquals("error", encode(tmp.newFile("empty.pcm"), new File(tmp.getRoot(), "empty.mp3"), false));
	}

	@Test
	public void encodingStartedFromAFailedOnesErrorEndsInSuccess() throws Exception {
		File empty = tmp.newFile("empty.pcm");
		File tone = tmp.newFile("tone.pcm");
		Files.write(tone.toPath(), tone(262, 16000 * 4 / 5));
		BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
		// Runs eight times, and each run starts the tone encode from inside the empty file's
		// onError on a new converter.
		for (int run = 0; run < 8; run++) {
			File mp3 = new File(tmp.getRoot(), "tone" + run + ".mp3");
			new Mp3Converter().encode(empty.getPath(), new File(tmp.getRoot(), "empty.mp3").getPath(), new Mp3Converter.EncodeListener() {
				public void onSuccess() { result.add("empty file encoded"); }
				public void onError() { new Mp3Converter().encode(tone.getPath(), mp3.getPath(), into(result)); }
			});
			assertEquals("run " + run, "ok", result.poll(20, TimeUnit.SECONDS));
		}
	}

	@Test
	public void cancelBeforeAnyEncodeOrRightAfterOneStartsIsNotLost() throws Exception {
		// Cancels a converter that never encodes. The encode below is cancelled right after it
		// starts and must still end in error.
		new Mp3Converter().cancel();
		File in = tmp.newFile("voice.pcm");
		Files.write(in.toPath(), new byte[2 * 16000 * 3]);
		assertEquals("error", encode(in, new File(tmp.getRoot(), "voice.mp3"), true));
	}
}

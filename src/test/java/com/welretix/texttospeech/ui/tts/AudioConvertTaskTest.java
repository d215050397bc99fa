/*
 * Encodes short test tones to MP3 and runs the conversion task synchronously on them, capturing
 * its callback in a field. Stereo 44.1 kHz and mono 16 kHz sources must both become about two
 * seconds of 16 kHz mono PCM that keeps the tone's frequency. A wrong hash or a file that holds no
 * audio must end in error -3.
 */
package com.welretix.texttospeech.ui.tts;

import static org.junit.Assert.assertEquals;

import com.welretix.codec.Mp3Encoder;
import com.welretix.common.FileHashUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioConvertTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String result;

	/** Two seconds of a 440 Hz tone as MP3. */
	private File mp3(int rate, int channels) throws Exception {
		assertEquals(0, Mp3Encoder.init(channels, rate, 1152, 2));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[Mp3Encoder.getMP3BufferSize()];
		short[] pcm = new short[1152];
		// Steps in 1152-sample frames until at least 2 × rate samples are encoded, so 44.1 kHz
		// gives 77 frames (88704 samples). The same mono buffer is passed as both channels.
		for (int i = 0; i < 2 * rate; i += pcm.length) {
			for (int j = 0; j < pcm.length; j++)
				pcm[j] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i + j) / rate));
			out.write(buf, 0, Mp3Encoder.encodeBuffer(pcm, pcm, pcm.length, buf));
		}
		out.write(buf, 0, Mp3Encoder.encodeFlush(buf));
		Mp3Encoder.unInit();
		File file = tmp.newFile();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/**
	 * run is called directly on this thread, so the listener has fired before result is returned.
	 * Resetting result first means a run that calls no callback returns null.
	 */
	private String convert(File source, String hash, File output) {
		result = null;
		new AudioConvertTask(source.getPath(), output.getPath(), new AudioConvertTask.ProgressListener() {
			public void onProgress(int cur, int total, int taskId) {}
			public void onComplete(String outputPath, int taskId) { result = "done " + outputPath; }
			public void onError(int error, int taskId) { result = "error " + error; }
		}, hash).run();
		return result;
	}

	@Test
	public void convertsStereoAndMonoMp3To16kMonoPcm() throws Exception {
		for (File source : new File[]{mp3(44100, 2), mp3(16000, 1)}) {
			File out = new File(tmp.getRoot(), "music.pcm");
			assertEquals("done " + out.getPath(), convert(source, FileHashUtil.getFileHash(source.getPath()).toUpperCase(), out));
			byte[] pcm = Files.readAllBytes(out.toPath());
			// Two seconds × 16000 samples × 2 bytes is 64000 bytes, with a quarter second of slack
			// either way.
			assertEquals(64000, pcm.length, 8000);
			int crossings = 0;
			// Compares the high byte of each little-endian sample with the high byte of the next
			// sample, so each sign change counts as a zero crossing. A 440 Hz tone crosses twice
			// per cycle: 440 × 2 × 2 s = 1760.
			for (int i = 2; i < 64000; i += 2) {
				if ((pcm[i - 1] < 0) != (pcm[i + 1] < 0))
					crossings++;
			}
			assertEquals(1760, crossings, 100);
		}
	}

	@Test
	public void wrongHashOrNoAudioIsMinusThree() throws Exception {
		File out = new File(tmp.getRoot(), "music.pcm");
		assertEquals("error -3", convert(mp3(16000, 1), "0123", out));
		File text = tmp.newFile();
		Files.write(text.toPath(), "not a song".getBytes());
		assertEquals("error -3", convert(text, FileHashUtil.getFileHash(text.getPath()), out));
	}
}

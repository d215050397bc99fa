/*
 * Tests AudioProcessor by mixing little-endian 16-bit PCM files written to a temporary folder and
 * waiting for the listener's verdict.
 */
package com.welretix.common.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Waits up to 10 seconds for the listener; a null return means neither callback came in time.
	 */
	private String mix(String voice, String music, File out) throws Exception {
		BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
		new AudioProcessor(voice, music, out.getPath(), new AudioProcessor.OutputListener() {
			public void onSuccess() { result.add("success"); }
			public void onFailure() { result.add("failure"); }
		}).start();
		return result.poll(10, TimeUnit.SECONDS);
	}

	private String pcm(short... samples) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(samples);
		File file = tmp.newFile();
		Files.write(file.toPath(), b.array());
		return file.getPath();
	}

	@Test
	public void mixesVoiceWithLoopedMusicClipped() throws Exception {
		File out = new File(tmp.getRoot(), "mix.pcm");
		assertEquals("success", mix(pcm((short) 1000, (short) 30000, (short) -30000, (short) 5),
				pcm((short) 10, (short) 5000, (short) -5000), out));
		short[] mixed = new short[4];
		ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(mixed);
		// The voice sets the length and the three music samples loop: 1000+10, 30000+5000 clipped
		// to 32767, -30000-5000 clipped to -32768, then 5+10 from the first music sample again.
		assertArrayEquals(new short[]{1010, 32767, -32768, 15}, mixed);
		assertEquals(8, out.length());
	}

	@Test
	public void missingInputFails() throws Exception {
		String voice = pcm((short) 1);
		File out = new File(tmp.getRoot(), "mix.pcm");
		// A missing input in either position must end in failure.
		assertEquals("failure", mix(voice, tmp.getRoot() + "/none.pcm", out));
		assertEquals("failure", mix(tmp.getRoot() + "/none.pcm", voice, out));
	}
}

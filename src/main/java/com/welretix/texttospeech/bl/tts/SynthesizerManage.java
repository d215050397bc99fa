package com.welretix.texttospeech.bl.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.welretix.codec.AudioResample;

import java.io.File;

/**
 * Synthesizes text with the host's TextToSpeech engine into a WAV file, reports its events and
 * plays the file.
 */
public class SynthesizerManage extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
	private static SynthesizerManage instance;

	private final Context context;
	private final TextToSpeech tts;
	private final File srcFile;
	private final File pcmFile;
	private int initStatus = 1; // 1 until the engine answers
	private boolean pending;
	private String utteranceId;
	private String text;
	private float pitch;
	private boolean play;
	private SynthesizeListener listener;
	private MediaPlayer player;
	private int count;

	private SynthesizerManage(Context context) {
		this.context = context;
		srcFile = new File(context.getFilesDir(), "tts.wav");
		pcmFile = new File(context.getFilesDir(), "tts.pcm");
		tts = new TextToSpeech(context, this);
		tts.setOnUtteranceProgressListener(this);
	}

	public static synchronized SynthesizerManage instance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SynthesizerManage(app);
		}
		return instance;
	}

	/**
	 * Synthesizes text to the engine's file; when play is set the file is played once done.
	 * Runs as soon as the engine is ready.
	 */
	public synchronized void synthesize(String text, float pitch, boolean play, SynthesizeListener listener) {
		cancel();
		this.text = text;
		this.pitch = pitch;
		this.play = play;
		this.listener = listener;
		utteranceId = "tts" + (++count);
		pending = true;
		if (initStatus != 1) {
			onInit(initStatus);
		}
	}

	@Override
	public synchronized void onInit(int status) {
		initStatus = status;
		if (!pending) {
			return;
		}
		pending = false;
		if (status != TextToSpeech.SUCCESS) {
			fail(utteranceId, status);
			return;
		}
		tts.setPitch(pitch);
		if (tts.synthesizeToFile(text, new Bundle(), srcFile, utteranceId) != TextToSpeech.SUCCESS) {
			fail(utteranceId, TextToSpeech.ERROR);
		}
	}

	public synchronized boolean isBusy() {
		return utteranceId != null || player != null;
	}

	/**
	 * Stops the synthesis or playback under way; its later events are dropped.
	 */
	public synchronized void cancel() {
		pending = false;
		if (utteranceId != null) {
			utteranceId = null;
			tts.stop();
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public String getPcmPath() {
		return pcmFile.getPath();
	}

	/**
	 * Keeps the engine's result as 16 kHz mono PCM at getPcmPath() and deletes the engine's file.
	 */
	public void savePcmFileAndDeleteSrcFile() {
		AudioResample.resampleMono(srcFile.getPath(), 16000, pcmFile.getPath());
		srcFile.delete();
	}

	private synchronized SynthesizeListener current(String id) {
		return id.equals(utteranceId) ? listener : null;
	}

	@Override
	public void onStart(String id) {
		SynthesizeListener l = current(id);
		if (l != null) {
			l.onProgress(0);
		}
	}

	@Override
	public void onRangeStart(String id, int start, int end, int frame) {
		SynthesizeListener l = current(id);
		if (l != null) {
			l.onProgress(Math.min(100, end * 100 / Math.max(1, text.length())));
		}
	}

	@Override
	public void onDone(String id) {
		SynthesizeListener l = current(id);
		if (l == null) {
			return;
		}
		synchronized (this) {
			utteranceId = null;
		}
		l.onResult(0, null);
		if (play) {
			play(l);
		}
	}

	@Override
	public void onError(String id) {
		onError(id, TextToSpeech.ERROR);
	}

	@Override
	public void onError(String id, int errorCode) {
		fail(id, errorCode);
	}

	private void fail(String id, int errorCode) {
		SynthesizeListener l = current(id);
		if (l == null) {
			return;
		}
		synchronized (this) {
			utteranceId = null;
		}
		l.onResult(errorCode, "合成失败，错误码：" + errorCode);
	}

	private synchronized void play(final SynthesizeListener l) {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				cancel();
				l.onPlayEnd();
			}
		});
		try {
			player.setDataSource(srcFile.getPath());
			player.prepare();
			player.start();
			l.onPlayStart();
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
			l.onPlayEnd();
		}
	}

	/**
	 * Events of one synthesis; they may arrive on any thread.
	 */
	public interface SynthesizeListener {
		void onProgress(int progress);

		/** code 0 is success, else message tells the error. */
		void onResult(int code, String message);

		void onPlayStart();

		void onPlayEnd();
	}
}

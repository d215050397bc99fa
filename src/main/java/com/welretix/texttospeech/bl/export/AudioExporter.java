/*
 * Turns a saved work into something shared through the system share sheet. Card exports send the
 * work's text. File and link exports first encode its PCM into one MP3 under the app's files dir,
 * then send the file itself or its content URI as text. prepare must run before exportWithType,
 * since both read the task and cost it stores. An unpaid work over 10 seconds is charged through
 * CoinManager first, and is marked paid and exported only once the coins are consumed.
 */
package com.welretix.texttospeech.bl.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.welretix.texttospeech.bl.callback.CoinCallback;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.encode.Mp3Converter;
import com.welretix.texttospeech.bl.tts.ExportTask;

import java.io.File;

/**
 * Exports a saved work: as an MP3 file, as the file's link, or as its text. A work over 10
 * seconds costs coins once.
 */
public class AudioExporter {
	public enum ExportType { ExportFileType, ExportLinkType, ExportCardType }

	private static AudioExporter instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExportTask task;
	public int coinCost;

	private AudioExporter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps one exporter per application context; a different application context replaces it, and
	 * the old task and cost are lost with it.
	 */
	public static synchronized AudioExporter getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AudioExporter(app);
		}
		return instance;
	}

	/**
	 * One coin for every started 10 seconds.
	 */
	public void prepare(ExportTask task) {
		this.task = task;
		// Rounds up: 25 seconds gives (25+9)/10 = 3 coins, 10 seconds gives 1, and 0 seconds gives
		// 0.
		coinCost = (task.duration + 9) / 10;
	}

	public void exportWithType(final ExportType type, final CoinCallback callback) {
		// A work of exactly 10 seconds exports free here, even though prepare priced it at 1 coin.
		if (task.isPaid || task.duration <= 10) {
			export(type, callback);
			return;
		}
		CoinManager.getInstance(context).consumeCoins(coinCost, new com.welretix.texttospeech.bl.coin.CoinCallback() {
			@Override
			public void onCoinsConsumed() {
				task.isPaid = true;
				export(type, callback);
			}
		});
	}

	private void export(final ExportType type, CoinCallback callback) {
		if (type == ExportType.ExportCardType) {
			share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, task.text));
		} else {
			// Every MP3 export writes this same path, so each new export overwrites the last one.
			final File mp3 = new File(context.getFilesDir(), "export/tts.mp3");
			mp3.getParentFile().mkdirs();
			new Mp3Converter().encode(task.pcmPath, mp3.getPath(), new Mp3Converter.EncodeListener() {
				@Override
				public void onSuccess() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The authority is the package name plus .export, which must match the
							// FileProvider declared for the app.
							Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".export", mp3);
							Intent intent = new Intent(Intent.ACTION_SEND);
							if (type == ExportType.ExportFileType) {
								intent.setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);
							} else {
								intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, uri.toString());
							}
							share(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
						}
					});
				}

				@Override
				public void onError() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
		// Runs as soon as the export is started, before the encoder reports success or failure.
		callback.onRefresh();
	}

	private void share(Intent intent) {
		context.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

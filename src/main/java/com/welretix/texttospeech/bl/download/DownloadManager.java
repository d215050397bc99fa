/*
 * Persists each download task as a JSON string in the "downloads" preferences, keyed by its url,
 * and runs the tasks one by one on a single daemon worker. Queuing marks a task Waiting, saves it
 * and submits it. The worker moves the task to Downloading, streams the file to localPath, and
 * ends at Finished or Failed, unless the status changed meanwhile. Pause and delete only change
 * the status or list membership, which the worker checks after each read. Every change posts
 * message 0 to each registered Handler.
 */
package com.welretix.texttospeech.bl.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.welretix.texttospeech.bl.download.DownloadTask.SourceType;
import com.welretix.texttospeech.bl.download.DownloadTask.Status;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads music files one at a time on a worker thread. Each task is a record in
 * SharedPreferences keyed by its url; observers get an empty message on each change.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * Removals gathered by deleteRecord and written together by commit; null when nothing is
	 * pending.
	 */
	private SharedPreferences.Editor pending;
	private final ArrayList<DownloadTask> tasks = new ArrayList<>();
	private final ArrayList<Handler> observers = new ArrayList<>();
	/**
	 * A single thread means tasks download strictly in the order they were queued.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "download");
		thread.setDaemon(true);
		return thread;
	});

	private DownloadManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
		// A value that is not a string fails the cast, and the catch skips that record.
		for (Object record : prefs.getAll().values()) {
			try {
				JSONObject o = new JSONObject((String) record);
				DownloadTask t = new DownloadTask();
				t.id = o.optString("id", null);
				t.title = o.optString("title", null);
				t.url = o.getString("url");
				t.localPath = o.optString("localPath", null);
				t.md5 = o.optString("md5", null);
				t.sizeMb = o.optString("sizeMb", null);
				t.fileType = o.optString("fileType", null);
				t.coins = o.optInt("coins");
				// valueOf throws on an unknown name, so such a record is dropped.
				t.sourceType = SourceType.valueOf(o.getString("sourceType"));
				t.status = Status.valueOf(o.getString("status"));
				// No download outlives the process: an unfinished one waits for the user.
				if (t.status == Status.Waiting || t.status == Status.Downloading) {
					t.status = Status.Paused;
				}
				t.downloadedBytes = o.optLong("downloadedBytes");
				t.totalBytes = o.optLong("totalBytes");
				tasks.add(t);
			} catch (Exception e) {
				// An unreadable record is left out.
			}
		}
		// Sorted by title; a null title compares as the string "null".
		tasks.sort(Comparator.comparing(t -> String.valueOf(t.title)));
	}

	public static synchronized DownloadManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Replacing the instance reloads all tasks from preferences.
		if (instance == null || instance.context != app) {
			instance = new DownloadManager(app);
		}
		return instance;
	}

	public synchronized void addObserver(Handler handler) {
		observers.add(handler);
	}

	public synchronized void removeObserver(Handler handler) {
		observers.remove(handler);
	}

	/** Finished store tasks that cost nothing. */
	public synchronized ArrayList<DownloadTask> getBuiltinTasks() {
		ArrayList<DownloadTask> list = new ArrayList<>();
		for (DownloadTask t : tasks) {
			if (t.sourceType == SourceType.Store && t.status == Status.Finished && t.coins == 0) list.add(t);
		}
		return list;
	}

	/** Finished store tasks that still have a price. */
	public synchronized ArrayList<DownloadTask> getStoreTasks() {
		ArrayList<DownloadTask> list = new ArrayList<>();
		for (DownloadTask t : tasks) {
			if (t.sourceType == SourceType.Store && t.status == Status.Finished && t.coins > 0) list.add(t);
		}
		return list;
	}

	/** Local tasks in any state. */
	public synchronized ArrayList<DownloadTask> getLocalTasks() {
		ArrayList<DownloadTask> list = new ArrayList<>();
		for (DownloadTask t : tasks) {
			if (t.sourceType == SourceType.Local) list.add(t);
		}
		return list;
	}

	public synchronized DownloadTask getTask(String url) {
		for (DownloadTask t : tasks) {
			if (t.url.equals(url)) return t;
		}
		return null;
	}

	/** Queues task unless a task with its url is already known. */
	public synchronized void addTask(DownloadTask task) {
		// With a duplicate url, the given object is neither added nor queued.
		if (getTask(task.url) != null) return;
		tasks.add(task);
		queue(task);
	}

	/** A waiting or downloading task pauses; a paused, failed or unknown one is queued. */
	public synchronized void requestDownload(DownloadTask task) {
		if (!tasks.contains(task)) {
			// A task object not in the list goes through addTask, which still skips it when
			// another task has the same url.
			addTask(task);
		} else if (task.status == Status.Waiting || task.status == Status.Downloading) {
			pauseDownload(task);
		} else if (task.status != Status.Finished) {
			// Finished tasks stay as they are; any other status, such as Paused or Failed,
			// re-enters the queue.
			queue(task);
		}
	}

	public synchronized void pauseDownload(DownloadTask task) {
		if (task.status == Status.Waiting || task.status == Status.Downloading) {
			// The worker sees this status after its next read, saves the byte count and stops.
			task.status = Status.Paused;
			save(task);
			changed();
		}
	}

	/** Stops task and forgets it; its record stays until deleteRecord and commit. */
	public synchronized void deleteDownload(DownloadTask task) {
		// Once removed, save skips the task, so its record keeps the last saved state, and the
		// worker returns at its next check.
		if (tasks.remove(task) && (task.status == Status.Waiting || task.status == Status.Downloading)) {
			task.status = Status.Paused;
		}
		changed();
	}

	public synchronized void deleteRecord(DownloadTask task) {
		// One editor collects all removals, so they land in a single synchronous commit.
		if (pending == null) pending = prefs.edit();
		pending.remove(task.url);
	}

	public synchronized void commit() {
		if (pending != null) pending.commit();
		pending = null;
	}

	/** Saves every task, as callers change fields such as coins, and tells the observers. */
	public synchronized void refresh() {
		for (DownloadTask t : tasks) save(t);
		changed();
	}

	private void queue(DownloadTask task) {
		task.status = Status.Waiting;
		save(task);
		changed();
		// A task queued twice runs once, because the second run finds it no longer Waiting.
		worker.execute(() -> download(task));
	}

	private void download(DownloadTask task) {
		synchronized (this) {
			// Checked under the lock, so a pause or delete made before the worker reaches the task
			// is honored.
			if (task.status != Status.Waiting || !tasks.contains(task)) return;
			task.status = Status.Downloading;
			changed();
		}
		try {
			File file = new File(task.localPath);
			URLConnection conn = new URL(task.url).openConnection();
			boolean append = false;
			if (conn instanceof HttpURLConnection) {
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// Resumes only when the file on disk matches the saved count; for example, 500000
				// saved bytes and a 500000-byte file send "Range: bytes=500000-".
				if (task.downloadedBytes > 0 && file.length() == task.downloadedBytes) {
					conn.setRequestProperty("Range", "bytes=" + task.downloadedBytes + "-");
				}
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code >= 300) throw new IOException("HTTP " + code);
				// Only 206 means the range was honored; a 200 overwrites the file from byte zero.
				append = code == 206;
			}
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
				synchronized (this) {
					if (!append) task.downloadedBytes = 0;
					// An unknown length of -1 counts as 0; on resume, the remaining length is
					// added to the bytes held, for example 500000 + 1500000 = 2000000.
					task.totalBytes = task.downloadedBytes + Math.max(conn.getContentLengthLong(), 0);
				}
				byte[] buffer = new byte[32768];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					synchronized (this) {
						task.downloadedBytes += n;
						// A pause stops here after saving the bytes written so far, which a later
						// Range request resumes from.
						if (task.status != Status.Downloading) {
							save(task);
							return;
						}
						// Observers get one message per buffer read, but the count reaches
						// preferences only when the download stops.
						changed();
					}
				}
			}
			synchronized (this) {
				if (task.status != Status.Downloading) return;
				// The total is set to what was actually received, which replaces an unknown or
				// wrong content length.
				task.totalBytes = task.downloadedBytes;
				task.status = Status.Finished;
				save(task);
				changed();
			}
		} catch (Exception e) {
			synchronized (this) {
				// Only a task still Downloading becomes Failed; a task paused or deleted meanwhile
				// keeps its state.
				if (task.status == Status.Downloading) {
					task.status = Status.Failed;
					save(task);
					changed();
				}
			}
		}
	}

	private void save(DownloadTask t) {
		// Tasks removed from the list are not written, so a deleted task keeps its last record.
		if (!tasks.contains(t)) return;
		try {
			JSONObject o = new JSONObject().put("id", t.id).put("title", t.title).put("url", t.url)
					.put("localPath", t.localPath).put("md5", t.md5).put("sizeMb", t.sizeMb)
					.put("fileType", t.fileType).put("coins", t.coins).put("sourceType", t.sourceType.name())
					.put("status", t.status.name()).put("downloadedBytes", t.downloadedBytes)
					.put("totalBytes", t.totalBytes);
			// The url is the key, so each save overwrites the task's earlier record.
			prefs.edit().putString(t.url, o.toString()).apply();
		} catch (Exception e) {
			// put throws only for non-finite numbers
		}
	}

	private void changed() {
		// The message carries no detail, so observers must read any state back from the manager.
		for (Handler h : observers) h.sendEmptyMessage(0);
	}
}

/*
 * Deletes the music tasks the user selected in SelectDelMusicAdapter, on the worker thread that
 * deleteSelected starts. For each task it removes the audio file, its ".pcm" sibling, and the
 * download and record entries, and commits DownloadManager once. It then rebuilds the adapter's
 * cacheBiz and empties its selection, writing those adapter fields from this thread. Last, it
 * sends a message to the handler so the list reloads on the handler's thread.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.os.Handler;
import android.os.Message;

import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.bizinterface.MusicApi;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

class DeleteMusicTask implements Runnable {

    final SelectDelMusicAdapter adapter;

    private final Handler handler;


    DeleteMusicTask(SelectDelMusicAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    @Override
    public void run() {
        // musicApi is stored on the adapter rather than kept local, so the adapter holds the same
        // instance afterwards.
        adapter.musicApi = new MusicApi(adapter.context);
        for (int i = 0; i < adapter.selectedMusic.size(); i++) {
            DownloadTask task = adapter.selectedMusic.get(i);
            // Only local tasks whose url is longer than 10 characters and whose id is
            // shorter than 10 are also removed through musicApi. Both fields must be non-null.
            if (task.sourceType == DownloadTask.SourceType.Local &&
                    task.url.length() > 10 &&
                    task.id.length() < 10) {
                adapter.musicApi.removeMusic(task.id, null);
            }

            File file = new File(task.localPath);
            if (file.exists()) {
                file.delete();
            }

            // For a localPath such as "/music/a.mp3" this checks "/music/a.mp3.pcm".
            File pcmFile = new File(String.format("%s.pcm", task.localPath));
            if (pcmFile.exists()) {
                pcmFile.delete();
            }

            DownloadManager.getInstance(adapter.context).deleteDownload(task);
            DownloadManager.getInstance(adapter.context).deleteRecord(task);
        }
        // Runs once after the loop, so every task's deleteDownload and deleteRecord go through a
        // single commit.
        DownloadManager.getInstance(adapter.context).commit();


        adapter.cacheBiz = new CacheBiz();
        adapter.cacheBiz.init(adapter.context);
        // A new empty list replaces the selection, so the next toggleSelectAll starts from nothing
        // selected.
        adapter.selectedMusic = new ArrayList<DownloadTask>();
        Message message = new Message();
        // RefreshHandler ignores what, so any value triggers the same refresh.
        message.what = 0;
        this.handler.sendMessage(message);
    }

}

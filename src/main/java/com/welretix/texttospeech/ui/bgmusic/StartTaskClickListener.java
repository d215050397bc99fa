package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

/**
 * Bound while a task is Downloading; the same requestDownload call used for Waiting, Paused and
 * Failed rows.
 */
class StartTaskClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    private final DownloadTask task;

    StartTaskClickListener(MusicExpandableAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).requestDownload(task);
    }
}

package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

/**
 * Bound to Paused tasks; this is the same requestDownload call used for Waiting and Failed rows.
 */
class PauseTaskClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    private final DownloadTask task;

    PauseTaskClickListener(MusicExpandableAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).requestDownload(task);
    }
}

/*
 * Click handler that hands an existing download task back to the shared DownloadManager, which it
 * reaches through the adapter's context at click time.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

/**
 * Bound to Waiting tasks; the effect is whatever DownloadManager.requestDownload does for this task.
 */
class CancelTaskClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    /**
     * The task that DownloadManager.getTask returned when the row was bound; it is passed back as
     * is and not looked up again on click.
     */
    private final DownloadTask task;

    CancelTaskClickListener(MusicExpandableAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).requestDownload(task);
    }
}

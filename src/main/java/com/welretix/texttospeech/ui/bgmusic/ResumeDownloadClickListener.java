/*
 * Bound to the label shown for a Paused task. A tap calls requestDownload on the download manager,
 * the same call used to start and retry.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

class ResumeDownloadClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final DownloadTask task;

    ResumeDownloadClickListener(BgMusicAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).requestDownload(task);
    }
}

/*
 * Bound to the percentage label shown while a task downloads. A tap asks the download manager,
 * reached through the adapter's context, to pause that task.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

class PauseDownloadClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final DownloadTask task;

    PauseDownloadClickListener(BgMusicAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).pauseDownload(task);
    }
}

/*
 * Bound to the action text of a local task whose status is Waiting. A tap passes that task back to
 * the download manager's requestDownload.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

class CancelWaitingClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final DownloadTask task;

    CancelWaitingClickListener(BgMusicAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance(adapter.context).requestDownload(task);
    }
}

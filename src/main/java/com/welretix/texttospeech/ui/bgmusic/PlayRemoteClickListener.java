/*
 * Play-icon listener for local rows: it sends the task's url, not its localPath, to onItemPlay
 * together with the full adapter position. It skips the call when the adapter has no callback.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadTask;

class PlayRemoteClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final int position;
    private final DownloadTask task;

    PlayRemoteClickListener(BgMusicAdapter adapter, int position, DownloadTask task) {
        this.adapter = adapter;
        this.position = position;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onItemPlay(position, task.url);
        }
    }
}

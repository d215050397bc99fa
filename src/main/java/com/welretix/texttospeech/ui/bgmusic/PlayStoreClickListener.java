/*
 * Play-icon listener for store rows: it sends the task's localPath to onItemPlay. The position is
 * the full adapter position, not the store-list index, and nothing is sent without a callback.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadTask;

class PlayStoreClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final int position;
    private final DownloadTask task;

    PlayStoreClickListener(BgMusicAdapter adapter, int position, DownloadTask task) {
        this.adapter = adapter;
        this.position = position;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onItemPlay(position, task.localPath);
        }
    }
}

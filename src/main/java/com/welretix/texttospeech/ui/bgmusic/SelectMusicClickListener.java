/*
 * Selects a built-in track by storing its title as the current music. It then calls
 * notifyDataSetChanged so rows recompute their check icons by title, and finally reports
 * onListChanged to the adapter callback.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;

class SelectMusicClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final DownloadTask task;

    SelectMusicClickListener(BgMusicAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        SyncStateStore.getInstance(adapter.context).setCurrentMusic(task.title);
        adapter.notifyDataSetChanged();
        adapter.callback.onListChanged();
    }
}

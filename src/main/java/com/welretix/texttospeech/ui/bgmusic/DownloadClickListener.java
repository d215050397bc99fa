/*
 * Turns a tapped catalog item into a new DownloadTask and queues it with the shared
 * DownloadManager; the adapter binds it when no task exists for the item's URL and the item is not
 * a bought paid track.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.storage.AppPaths;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    private final BgMusicItem item;

    DownloadClickListener(MusicExpandableAdapter adapter, BgMusicItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        DownloadTask task = new DownloadTask();
        task.id = item.id;
        // Integer.parseInt throws NumberFormatException if score is not a whole number, and then
        // nothing is queued.
        task.coins = Integer.parseInt(item.score);
        // Only the last path segment of the name is kept, so a name like a/b.mp3 is saved as
        // b.mp3; the directory string is joined directly, with no separator added.
        task.localPath = AppPaths.getDownloadDir() + new File(item.name).getName();
        task.url = item.url;
        task.title = item.name;
        task.sizeMb = item.size;
        task.md5 = item.md5;
        DownloadManager.getInstance(adapter.context).addTask(task);
    }
}

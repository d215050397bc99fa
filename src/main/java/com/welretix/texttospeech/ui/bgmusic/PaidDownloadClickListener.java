/*
 * Queues a download for an item already bought. It builds the task the same way as
 * DownloadClickListener, except that coins is set to 0.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.storage.AppPaths;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;

import java.io.File;

class PaidDownloadClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    private final BgMusicItem item;

    PaidDownloadClickListener(MusicExpandableAdapter adapter, BgMusicItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        DownloadTask task = new DownloadTask();
        task.id = item.id;
        // Zero coins is what sets this apart from a first download; the adapter binds this
        // listener only when PurchaseManager reports the item bought and its score is above 0.
        task.coins = 0;
        task.localPath = AppPaths.getDownloadDir() + new File(item.name).getName();
        task.url = item.url;
        task.title = item.name;
        task.sizeMb = item.size;
        task.md5 = item.md5;
        DownloadManager.getInstance(adapter.context).addTask(task);
    }
}

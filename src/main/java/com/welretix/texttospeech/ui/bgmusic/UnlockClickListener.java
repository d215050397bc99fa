/*
 * Opens the unlock dialog for a store row, with the task's coin count placed in the message text.
 * UnlockDialogCallback gets this listener so it can reach the adapter: choice 0 spends the coins,
 * and choice 1 only selects the track.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.download.DownloadTask;

class UnlockClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;
    private final DownloadTask task;

    UnlockClickListener(BgMusicAdapter adapter, DownloadTask task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        String title = "背景音乐解锁后，可永久使用";
        String message = String.format("解锁(%d金币)", task.coins);
        String confirm = "试用";
        String cancel = "取消";
        Dialogs.show(adapter.context, title, message, confirm, cancel, new UnlockDialogCallback(this, task));
    }
}

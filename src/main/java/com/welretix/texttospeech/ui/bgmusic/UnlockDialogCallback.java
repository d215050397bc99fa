/*
 * Handles the unlock dialog's choice. A choice of 0 asks CoinManager to consume task.coins and
 * continues in UnlockResultCallback. A choice of 1 selects the track by title without spending,
 * rebinds the rows and calls onListChanged. Any other value is ignored. The adapter is reached
 * through the listener that opened the dialog.
 */
package com.welretix.texttospeech.ui.bgmusic;

import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;

class UnlockDialogCallback implements Dialogs.ChoiceCallback {
    final UnlockClickListener clickListener;
    private final DownloadTask task;

    UnlockDialogCallback(UnlockClickListener clickListener, DownloadTask task) {
        this.clickListener = clickListener;
        this.task = task;
    }

    @Override
    public void onChoice(int which) {
        if (which == 0) {
            CoinManager.getInstance(clickListener.adapter.context).consumeCoins(task.coins, new UnlockResultCallback(this, task));
        } else if (which == 1) {
            SyncStateStore.getInstance(clickListener.adapter.context).setCurrentMusic(task.title);
            clickListener.adapter.notifyDataSetChanged();
            clickListener.adapter.callback.onListChanged();
        }
    }
}

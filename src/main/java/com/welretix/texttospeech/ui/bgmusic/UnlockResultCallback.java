/*
 * Finishes an unlock once the coins have been spent. It marks the task free, then either records
 * the purchase and syncs for store tracks or removes local tracks from the local store. After that
 * it refreshes the download manager, logs an analytics event, selects the track and tells the
 * adapter callback that the list changed.
 */
package com.welretix.texttospeech.ui.bgmusic;

import com.welretix.texttospeech.bl.analytics.Analytics;
import com.welretix.texttospeech.bl.coin.CoinCallback;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.localmusic.LocalMusicStore;
import com.welretix.texttospeech.bl.account.PurchaseManager;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.sync.MusicSyncManager;

class UnlockResultCallback implements CoinCallback {
    final UnlockDialogCallback dialogCallback;
    private final DownloadTask task;

    UnlockResultCallback(UnlockDialogCallback dialogCallback, DownloadTask task) {
        this.dialogCallback = dialogCallback;
        this.task = task;
    }

    @Override
    public void onCoinsConsumed() {
        // Zero coins makes bindStoreItem and bindLocalItem show the unlocked label instead of a
        // price on the next bind.
        task.coins = 0;
        if (task.sourceType == DownloadTask.SourceType.Store) {
            PurchaseManager.getInstance(dialogCallback.clickListener.adapter.context).markPurchased(task.id);
            MusicSyncManager.getInstance(dialogCallback.clickListener.adapter.context).sync();
        } else if (task.sourceType == DownloadTask.SourceType.Local) {
            LocalMusicStore.getInstance(dialogCallback.clickListener.adapter.context).remove(task);
        }
        DownloadManager.getInstance(dialogCallback.clickListener.adapter.context).refresh();
        Analytics.logEvent(dialogCallback.clickListener.adapter.context, "Music_Coin_Consume", task.title);
        // Selecting by title matches how the adapter's rows decide which check icon to show.
        SyncStateStore.getInstance(dialogCallback.clickListener.adapter.context).setCurrentMusic(task.title);
        dialogCallback.clickListener.adapter.callback.onListChanged();
    }
}

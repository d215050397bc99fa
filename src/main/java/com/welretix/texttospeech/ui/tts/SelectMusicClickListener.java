/*
 * Acts on the choice from a two-item background music dialog. Item 0 spends the download task's
 * coin price through CoinManager, with a CoinConsumeCallback handling the outcome; item 1 drops
 * the prepared preview, reports setting change 2 and opens SelectMusicActivity for a result. Any
 * other position is ignored.
 */
package com.welretix.texttospeech.ui.tts;

import android.content.Intent;

import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.ui.bgmusic.SelectMusicActivity;

class SelectMusicClickListener implements Dialogs.ItemSelectListener {
    private final DownloadTask musicItem;
    final TTsSettingsActivity activity;

    SelectMusicClickListener(TTsSettingsActivity activity, DownloadTask task) {
        this.activity = activity;
        musicItem = task;
    }

    @Override
    public void onItemSelected(int position) {
        if (position == 0) {
            CoinManager.getInstance(activity)
                .consumeCoins(musicItem.coins,
                    new CoinConsumeCallback(this, musicItem));
        } else if (position == 1) {
            activity.previewReady = false;
            activity.onSettingChanged(2);
            Intent intent = new Intent(activity,
                SelectMusicActivity.class);
            // The picker's result is matched against this request code.
            activity.startActivityForResult(intent, 1000);
        }
    }
}

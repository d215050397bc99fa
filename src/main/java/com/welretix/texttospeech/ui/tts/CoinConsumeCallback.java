package com.welretix.texttospeech.ui.tts;

import com.welretix.texttospeech.bl.coin.CoinCallback;
import com.welretix.texttospeech.bl.download.DownloadTask;

/**
 * Once the music is paid for it is applied: at once when its preview is ready, else after mixing.
 */
class CoinConsumeCallback implements CoinCallback {
    private final SelectMusicClickListener listener;
    private final DownloadTask task;

    CoinConsumeCallback(SelectMusicClickListener listener, DownloadTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onCoinsConsumed() {
        TTsSettingsActivity activity = listener.activity;
        activity.musicHolder.currentMusic = task;
        if (activity.previewReady) {
            activity.mixConfig.selectedMusic = task;
            activity.applyMusic();
        } else {
            activity.shouldApplySelection = true;
            activity.mixMusic();
        }
    }
}

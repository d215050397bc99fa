/*
 * Adapts AudioProcessor's success and failure callbacks to the settings screen by passing the
 * matching runnable to runOnUiThread, so their dialog and view changes run on the UI thread.
 */
package com.welretix.texttospeech.ui.tts;

import com.welretix.common.audio.AudioProcessor;

class BackgroundMusicListener implements AudioProcessor.OutputListener {

    final TTsSettingsActivity activity;

    BackgroundMusicListener(TTsSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new BackgroundMusicSuccessRunnable(this));
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new BackgroundMusicFailureRunnable(this));
    }
}

/*
 * Handles a successful background music step: it closes the loading dialog, then either commits
 * the current track as the selected music and applies it, or marks the preview ready and plays the
 * prepared file.
 */
package com.welretix.texttospeech.ui.tts;

import com.welretix.common.audio.AudioUtil;

import java.io.File;

class BackgroundMusicSuccessRunnable implements Runnable {

    final BackgroundMusicListener owner;

    BackgroundMusicSuccessRunnable(BackgroundMusicListener backgroundMusicListener) {
        owner = backgroundMusicListener;
    }

    @Override
    public void run() {
        owner.activity.loadingDialog.dismiss();
        if (owner.activity.shouldApplySelection) {
            owner.activity.mixConfig.selectedMusic = owner.activity.musicHolder.currentMusic;
            owner.activity.applyMusic();
        } else {
            owner.activity.previewReady = true;
            // The duration is derived only from the file's byte length, with 16 and 16000 passed
            // as fixed arguments rather than read from the file.
            owner.activity.mixConfig.musicDuration = AudioUtil.getDuration(
                new File(owner.activity.mixConfig.musicPath).length(), 16, 16000);
            owner.activity.playAudio(owner.activity.mixConfig.musicPath);
        }

    }
}

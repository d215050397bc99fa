/*
 * Runs when adding background music fails: it closes the settings screen's loading dialog and
 * shows a short toast saying the background sound could not be added.
 */
package com.welretix.texttospeech.ui.tts;

import android.widget.Toast;

import com.welretix.texttospeech.MyApplication;

class BackgroundMusicFailureRunnable implements Runnable {
    final BackgroundMusicListener owner;

    BackgroundMusicFailureRunnable(BackgroundMusicListener backgroundMusicListener) {
        owner = backgroundMusicListener;
    }

    @Override
    public void run() {
        owner.activity.loadingDialog.dismiss();
        Toast.makeText(MyApplication.getContext(), "背景音添加失败", Toast.LENGTH_SHORT).show();
    }
}

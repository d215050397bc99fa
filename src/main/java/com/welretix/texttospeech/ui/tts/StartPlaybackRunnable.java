/*
 * Switches the play button to its playing state only when a play animation exists and is not
 * already running: the icon shows and starts the animation, the loading view is hidden, the text
 * changes to the pause prompt and the button background is set.
 */
package com.welretix.texttospeech.ui.tts;

import android.view.View;

import com.my.ldnpy.R;

class StartPlaybackRunnable implements Runnable {
    final TTSActivity activity;

    StartPlaybackRunnable(TTSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.playAnimation != null && !activity.playAnimation.isRunning()) {// 若判断条件非空，则播放动画
            if (activity.playAnimation != null) {
                activity.playIcon.setImageDrawable(activity.playAnimation);
                activity.playAnimation.start();
                activity.playIcon.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
                activity.playStateText.setText(R.string.click_pause);
                activity.playButton.setBackgroundResource(R.drawable.tts_play_btn_bg);
            }
        }   
    }
}

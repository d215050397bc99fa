/*
 * Resets the playback controls to their idle state when synthesis pauses: it stops the play
 * animation if one exists, shows the static voice icon and the click-to-play text, then
 * invalidates the changed views so they redraw.
 */
package com.welretix.texttospeech.ui.tts;

import com.welretix.common.log.Logger;
import com.my.ldnpy.R;

class PausePlaybackRunnable implements Runnable {

    TTSActivity activity;

    PausePlaybackRunnable(TTSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.log("TTSActivity", "onSynthesizePause");
        if (activity.playAnimation != null) {
            activity.playAnimation.stop();
        }
        activity.playIcon.setImageResource(R.drawable.voice2);
        activity.playStateText.setText(R.string.click_play);
        if (activity.playAnimation != null) {
            activity.playAnimation.invalidateDrawable(activity.playAnimation);
        }
        activity.playIcon.invalidate();
        activity.playStateText.invalidate();
    }
}

/*
 * Resets the playback controls to their idle state on any message it receives, whatever its what
 * code: it stops the animation if present, restores the static icon and click-to-play text, and
 * invalidates both views.
 */
package com.welretix.texttospeech.ui.tts;

import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.R;

class StopPlaybackHandler extends Handler {

    TTSActivity activity;

    StopPlaybackHandler(TTSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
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

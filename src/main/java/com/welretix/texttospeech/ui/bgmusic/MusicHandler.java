/*
 * Handler that, on any message, has the activity's adapter refresh its data and redraw; the
 * message's contents are ignored.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.os.Handler;
import android.os.Message;

class MusicHandler extends Handler {
    final SelectMusicActivity activity;

    MusicHandler(SelectMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.adapter.refresh();
        activity.adapter.notifyDataSetChanged();
    }
}

/*
 * Set on the action text of finished downloads; its empty onClick replaces any listener a recycled
 * row carried.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;

    NoOpClickListener(BgMusicAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}

/*
 * Forwards a tap on the list's last row, the add row, to the adapter callback's onAddRequested. It
 * does nothing when no callback is set.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final BgMusicAdapter adapter;

    FooterClickListener(BgMusicAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onAddRequested();
        }
    }
}

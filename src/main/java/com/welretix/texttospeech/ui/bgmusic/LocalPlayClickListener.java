/*
 * Forwards a tap on a local row's play icon to the adapter's listener as onPlayButtonClick, using
 * the position and item captured at bind time; without a listener nothing happens.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.localmusic.LocalMusicItem;

class LocalPlayClickListener implements View.OnClickListener {
    final LocalMusicAdapter adapter;

    private final int position;

    private final LocalMusicItem item;

    LocalPlayClickListener(LocalMusicAdapter adapter, int position, LocalMusicItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onPlayButtonClick(position, item);
        }
    }
}

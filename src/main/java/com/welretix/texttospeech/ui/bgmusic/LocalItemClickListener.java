/*
 * Forwards a tap on a whole local-music row to the adapter's OnLocalMusicActionListener, with the
 * row position and item captured at bind time; a null listener makes the tap do nothing.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.localmusic.LocalMusicItem;

class LocalItemClickListener implements View.OnClickListener {
    final LocalMusicAdapter adapter;

    private final int position;

    private final LocalMusicItem item;

    LocalItemClickListener(LocalMusicAdapter adapter,
            int position, LocalMusicItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(position, item);
        }
    }
}

/*
 * Forwards a tap on an online catalog row's play icon to the adapter's OnPlayClickListener, and
 * does nothing if none is set.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;

class ItemPlayClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    private final BgMusicItem item;

    private final int groupPosition;

    private final int childPosition;

    ItemPlayClickListener(MusicExpandableAdapter adapter, BgMusicItem item,
            int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.item = item;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // isPlaying is true when this row's group and child both match the adapter's current
            // selection, the same test getChildView uses to show the pause icon.
            adapter.listener.onPlayClick(item, adapter.selectedGroup == groupPosition
                    && adapter.selectedChild == childPosition, groupPosition, childPosition);
        }
    }
}

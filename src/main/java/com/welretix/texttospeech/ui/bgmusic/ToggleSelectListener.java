/*
 * Handles a tap on one row of SelectDelMusicAdapter. It looks up the task at the row's position
 * and, if that same instance is in the selection, removes it and shows the not-selected icon;
 * otherwise it adds the task and shows the selected icon. It changes the icon directly instead of
 * calling notifyDataSetChanged, so only this row is redrawn.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

import com.welretix.texttospeech.bl.download.DownloadTask;
import com.my.ldnpy.R;

class ToggleSelectListener implements View.OnClickListener {

    final SelectDelMusicAdapter adapter;

    private final int position;

    private final SelectDelMusicAdapter.ViewHolder holder;

    ToggleSelectListener(SelectDelMusicAdapter adapter, int position, SelectDelMusicAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        DownloadTask task = adapter.getMusicAt(position);
        boolean selected = false;
        // Only the first matching instance is removed, and the loop stops right away so the index
        // stays valid after removal.
        for (int i = 0; i < adapter.selectedMusic.size(); i++) {
            if (task == adapter.selectedMusic.get(i)) {
                selected = true;
                adapter.selectedMusic.remove(i);
                break;
            }
        }
        if (selected) {
            holder.selectIcon.setImageDrawable(
                    adapter.context.getResources().getDrawable(R.drawable.music_not_selected)
            );

        } else {
            holder.selectIcon.setImageDrawable(
                    adapter.context.getResources().getDrawable(R.drawable.music_selected));
            adapter.selectedMusic.add(task);
        }
    }
}

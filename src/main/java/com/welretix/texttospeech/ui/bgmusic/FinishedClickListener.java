/*
 * Click handler for rows whose download has finished; its onClick does nothing, so the button
 * stays inert.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

class FinishedClickListener implements View.OnClickListener {
    final MusicExpandableAdapter adapter;

    FinishedClickListener(MusicExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}

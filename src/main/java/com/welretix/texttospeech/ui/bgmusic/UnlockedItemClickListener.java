/*
 * Click listener that keeps the adapter, but its onClick does nothing, and getView replaces it
 * with a ToggleSelectListener.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.view.View;

class UnlockedItemClickListener implements View.OnClickListener{
    final SelectDelMusicAdapter adapter;

    UnlockedItemClickListener(SelectDelMusicAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {

    }
}

/*
 * Runs on the thread whose Looper it was created on and receives DeleteMusicTask's completion
 * message. It reloads the adapter's lists and counts, redraws the rows, then closes the progress
 * dialog that deleteSelected opened.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler{
    final SelectDelMusicAdapter adapter;

    RefreshHandler(SelectDelMusicAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message)
    {
        // refresh must come before notifyDataSetChanged so the redraw reads the new counts and
        // lists.
        adapter.refresh();
        adapter.notifyDataSetChanged();
        adapter.progressDialog.dismiss();
    }
}

/*
 * Marks one list item free once a dialog reports a result: the reason text is ignored, and the
 * item at the position captured at construction is flagged and its row redrawn.
 */
package com.welretix.texttospeech.ui.tts;

import com.welretix.texttospeech.base.ui.Dialogs;

class ItemFreeCallback implements Dialogs.ResultCallback {
    private final int position;
    final TTSActivity activity;

    ItemFreeCallback(TTSActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResult(String reason) {
        activity.itemList.get(position).mIsFree = true;
        activity.itemAdapter.refreshItem(position);
    }
}

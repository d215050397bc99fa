/*
 * Handles the OK button of the synthesis-result error dialog by resetting the playback controls
 * through onSynthesizePause and then cancelling synthesis via the shared SynthesizerManage
 * instance.
 */
package com.welretix.texttospeech.ui.tts;

import android.content.DialogInterface;

import com.welretix.texttospeech.bl.tts.SynthesizerManage;

class ResultDialogClickListener implements DialogInterface.OnClickListener {

    final SynthesizeResultRunnable owner;

    ResultDialogClickListener(SynthesizeResultRunnable synthesizeResultRunnable) {
        owner = synthesizeResultRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.onSynthesizePause();
        SynthesizerManage.instance(owner.activity).cancel();
    }
}

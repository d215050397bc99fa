/*
 * Receives the result of the cancel-synthesis confirm dialog: its cancel action stops the running
 * synthesis through the shared SynthesizerManage instance, while confirm does nothing and
 * synthesis continues.
 */
package com.welretix.texttospeech.ui.tts;

import com.welretix.texttospeech.base.ui.ConfirmDialog;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;

/**
 * 监听取消合成按钮
 */
class CancelSynthesisListener implements ConfirmDialog.OnActionListener {

    TTSActivity activity;

    CancelSynthesisListener(TTSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        SynthesizerManage.instance(activity).cancel();
    }

    @Override
    public void onConfirm() {
    }

}

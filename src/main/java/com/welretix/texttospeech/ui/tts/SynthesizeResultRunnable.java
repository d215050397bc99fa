/*
 * Resets the playback controls, then acts on a synthesis result code. A nonzero code shows the
 * message in an alert whose OK button cancels synthesis; a zero code with a progress dialog
 * present saves the PCM file and the result, then closes the activity. Any exception is printed
 * and swallowed.
 */
package com.welretix.texttospeech.ui.tts;

import android.app.AlertDialog;

import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;
import com.welretix.texttospeech.bl.tts.VoicePersionManage;
import com.my.ldnpy.R;

class SynthesizeResultRunnable implements Runnable {

    private final int resultCode;
    private final String message;
    final TTSActivity activity;

    SynthesizeResultRunnable(TTSActivity activity, int resultCode, String message) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            activity.onSynthesizePause();
            if (resultCode != 0) {
                new AlertDialog.Builder(activity).setTitle(null).setMessage(message)
                        .setPositiveButton(activity.getString(R.string.OK), new ResultDialogClickListener(this)).show();
            } else if (resultCode == 0 && activity.progressDialog != null) {
                SynthesizerManage.instance(activity).savePcmFileAndDeleteSrcFile();
                activity.saveResult();
                activity.finish();
            } else if (activity.progressDialog == null && resultCode == 0
                && SyncStateStore.getInstance(activity).isPromptEnabled()
                && (VoicePersionManage.instance(activity).isPurchaseVoicePersion(SyncStateStore.getInstance(activity).getVoicePerson())
                    || activity.textInput.getText().toString().length() <= 10)) {
                Dialogs.show(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Applies a synthesis progress value to the activity's progress dialog against a total of 100, and
 * does nothing when the activity holds no dialog.
 */
package com.welretix.texttospeech.ui.tts;

class ProgressUpdateRunnable implements Runnable {

    private final int progress;
    final TTSActivity activity;

    ProgressUpdateRunnable(TTSActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.setProgress(100, progress);
        }
    }
}

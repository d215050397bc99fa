/*
 * Shows a non-cancelable alert holding a horizontal progress bar as soon as it is constructed. Its
 * single negative button calls the listener's onCancel. The caller updates the bar through
 * setProgress and closes the dialog with dismiss.
 */
package com.welretix.texttospeech.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A message with a progress bar and a cancel button that the listener hears.
 */
public class ConfirmDialog {
	private final AlertDialog dialog;
	private final ProgressBar bar;

	public ConfirmDialog(Context context, String message, String cancel, final OnActionListener listener) {
		// The horizontal style attribute gives a determinate bar instead of the default spinner.
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setPadding(48, 0, 48, 0);
		// setCancelable(false) ignores back presses and outside taps, which leaves the cancel
		// button as the user's only way to close the dialog.
		dialog = new AlertDialog.Builder(context).setMessage(message).setView(bar).setCancelable(false)
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel();
					}
				}).show();
	}

	public void setProgress(int max, int progress) {
		bar.setMax(max);
		bar.setProgress(progress);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface OnActionListener {
		void onCancel();
		void onConfirm();
	}
}

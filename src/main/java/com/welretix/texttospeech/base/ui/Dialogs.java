package com.welretix.texttospeech.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretix.texttospeech.bl.state.SyncStateStore;

/**
 * The app's small dialogs.
 */
public class Dialogs {

	/**
	 * The prompt after a synthesis: saving exports the work. "不再提示" turns it off.
	 */
	public static void show(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage("合成完成，点击保存即可导出和分享音频")
				.setPositiveButton("知道了", null)
				.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SyncStateStore.getInstance(context).setPromptEnabled(false);
					}
				})
				.show();
	}

	/**
	 * Two choices under a title: 0 is message, 1 is confirm. Cancel only closes the dialog.
	 */
	public static AlertDialog show(Context context, String title, String message, String confirm, String cancel,
			final ChoiceCallback callback) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(new String[]{message, confirm}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onChoice(which);
					}
				})
				.setNegativeButton(cancel, null)
				.show();
	}

	/**
	 * A list of entries; the tapped one's position goes to listener.
	 */
	public static AlertDialog showMenu(Context context, String title, String[] entries, final ItemSelectListener listener) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(entries, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onItemSelected(which);
					}
				})
				.show();
	}

	/**
	 * A question with a confirm button; confirming hands confirm's text to callback.
	 */
	public static AlertDialog showConfirm(Context context, String message, final String confirm, final ResultCallback callback) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onResult(confirm);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * A spinner with message that the user cannot close; the caller dismisses it.
	 */
	public static AlertDialog showProgress(Context context, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(48, 48, 48, 48);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(32, 0, 0, 0);
		layout.addView(text);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
		dialog.show();
		return dialog;
	}

	public interface ChoiceCallback {
		void onChoice(int which);
	}

	public interface ResultCallback {
		void onResult(String reason);
	}

	public interface ItemSelectListener {
		void onItemSelected(int position);
	}
}

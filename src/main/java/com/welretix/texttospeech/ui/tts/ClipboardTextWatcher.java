/*
 * Mirrors the text input into the system clipboard: on every change it copies the whole trimmed
 * contents of textInput, not only the changed range, so the clipboard holds the latest text.
 */
package com.welretix.texttospeech.ui.tts;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

class ClipboardTextWatcher implements TextWatcher {

    TTSActivity activity;

    ClipboardTextWatcher(TTSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String str = activity.textInput.getText().toString().trim();
        cm.setText(str);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

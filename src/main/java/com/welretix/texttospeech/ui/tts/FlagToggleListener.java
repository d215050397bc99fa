/*
 * Stores the switch state in the settings activity's flagEnabled, invalidates any prepared preview
 * and notifies the activity with setting code 2.
 */
package com.welretix.texttospeech.ui.tts;

import android.widget.CompoundButton;

class FlagToggleListener implements CompoundButton.OnCheckedChangeListener {
    TTsSettingsActivity activity;

    FlagToggleListener(TTsSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.flagEnabled = isChecked;
        activity.previewReady = false;
        activity.onSettingChanged(2);
    }
}

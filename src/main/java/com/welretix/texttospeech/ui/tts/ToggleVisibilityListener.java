/*
 * Switches the settings screen between simple and full mode: it stores the checked state in
 * simpleMode, invalidates any preview and reports setting change 2, then hides the three option
 * views when checked and shows them when unchecked.
 */
package com.welretix.texttospeech.ui.tts;

import android.view.View;
import android.widget.CompoundButton;

class ToggleVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    TTsSettingsActivity activity;

    ToggleVisibilityListener(TTsSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.simpleMode = isChecked;
        activity.previewReady = false;
        activity.onSettingChanged(2);
        if (!isChecked) {
            activity.firstOptionView.setVisibility(View.VISIBLE);
            activity.secondOptionView.setVisibility(View.VISIBLE);
            activity.thirdOptionView.setVisibility(View.VISIBLE);

        } else {
            activity.firstOptionView.setVisibility(View.GONE);
            activity.secondOptionView.setVisibility(View.GONE);
            activity.thirdOptionView.setVisibility(View.GONE);
        }
    }

}

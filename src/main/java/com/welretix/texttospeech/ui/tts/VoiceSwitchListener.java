/*
 * Applies the voice switch: it saves the state in SyncStateStore and mirrors it to the activity's
 * voiceEnabled, invalidates the preview, reports setting change 2 and calls refreshVoice last.
 */
package com.welretix.texttospeech.ui.tts;

import android.widget.CompoundButton;

import com.welretix.texttospeech.bl.state.SyncStateStore;

class VoiceSwitchListener implements CompoundButton.OnCheckedChangeListener {
    TTsSettingsActivity activity;

    VoiceSwitchListener(TTsSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SyncStateStore.getInstance(activity).setVoiceEnabled(isChecked);
        activity.voiceEnabled = isChecked;
        activity.previewReady = false;
        activity.onSettingChanged(2);
        activity.refreshVoice();
    }
}

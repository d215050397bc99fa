package com.welretix.texttospeech.ui.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.my.ldnpy.R;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;
import com.welretix.texttospeech.ui.bgmusic.SelectMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TTsSettingsActivityTest {
    private TTsSettingsActivity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int entry) {
        click(R.id.music_row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForMix() throws InterruptedException {
        for (int i = 0; i < 100 && activity.loadingDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void switchesAndBackgroundMusic() throws Exception {
        activity = Robolectric.buildActivity(TTsSettingsActivity.class).setup().get();
        click(R.id.flag_switch);
        assertTrue(activity.flagEnabled);
        click(R.id.simple_switch);
        assertEquals(View.GONE, activity.thirdOptionView.getVisibility());
        click(R.id.simple_switch);
        assertEquals(View.VISIBLE, activity.firstOptionView.getVisibility());
        click(R.id.voice_switch);
        assertFalse(SyncStateStore.getInstance(activity).isVoiceEnabled());
        assertEquals("人声：关", ((Switch) activity.secondOptionView).getText().toString());

        // a music whose file is gone
        DownloadTask lost = new DownloadTask();
        lost.title = "丢失";
        lost.localPath = activity.getFilesDir() + "/lost.mp3";
        activity.musicHolder.currentMusic = lost;
        menu(0);
        waitForMix();
        assertEquals("背景音添加失败", ShadowToast.getTextOfLatestToast());

        menu(1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectMusicActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1000, picker.requestCode);

        // one second of saved voice, mixed with the picked builtin track
        try (FileOutputStream voice = new FileOutputStream(SynthesizerManage.instance(activity).getPcmPath())) {
            voice.write(new byte[32000]);
        }
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        SyncStateStore.getInstance(activity).setCurrentMusic("钻石");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        waitForMix();
        assertTrue(activity.previewReady);
        assertEquals(1, activity.mixConfig.musicDuration);
        assertEquals(32000, played.get());

        menu(0);
        assertEquals("背景音已添加", ShadowToast.getTextOfLatestToast());
        assertEquals("钻石", activity.mixConfig.selectedMusic.title);
    }
}

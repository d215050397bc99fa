/*
 * Exercises the voice and music settings screen with a BackendRule in place. The first test
 * toggles the switches and checks that a music file that does not exist makes mixing fail. It then
 * picks a built-in track for one second of saved voice and checks that the preview plays exactly
 * that much audio. The second test downloads a track from the online store, picks it and checks,
 * sample by sample, that the mix is voice plus music clamped to 16 bits.
 */
package com.welretix.texttospeech.ui.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;

import com.my.ldnpy.R;
import com.welretix.texttospeech.BackendRule;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;
import com.welretix.texttospeech.ui.bgmusic.OnlineMusicActivity;
import com.welretix.texttospeech.ui.bgmusic.SelectMusicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TTsSettingsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private TTsSettingsActivity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the music row's dialog and clicks an entry. In these tests entry 0 adds the current
     * music and entry 1 opens the picker.
     */
    private void menu(int entry) {
        click(R.id.music_row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart and idling the main looper, while the loading dialog
     * shows. It asserts nothing, so a mix that is still running after about five seconds shows up
     * in the next check.
     */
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
        // The path names a file this test never creates, so mixing must fail.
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
        // The picker result is delivered with null data, so the chosen track is stored here first.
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

    private static ShortBuffer samples(File file) throws Exception {
        // Reads a whole file as little-endian 16-bit samples, so the buffer's remaining count is
        // the sample count.
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    @Test
    public void storeTrackDownloadedThenPickedIsMixed() throws Exception {
        backend.addTrack("推荐/海浪.mp3", 0);
        ExpandableListView store = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get()
                .findViewById(R.id.online_music_list);
        // The store's list gets its adapter later, so this polls for up to about five seconds
        // before clicking the first track's download button.
        for (int i = 0; i < 100 && store.getExpandableListAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        store.getExpandableListAdapter().getChildView(0, 0, false, null, store)
                .findViewById(R.id.storemusic_rightbtn_title).performClick();
        DownloadManager downloads = DownloadManager.getInstance(store.getContext());
        // This loop does not idle the looper. It only waits, up to about five seconds, for the
        // download manager to list a built-in task.
        for (int i = 0; i < 100 && downloads.getBuiltinTasks().isEmpty(); i++) {
            Thread.sleep(50);
        }

        activity = Robolectric.buildActivity(TTsSettingsActivity.class).setup().get();
        short[] voice = new short[16000];
        Arrays.fill(voice, (short) 1000);
        ByteBuffer bytes = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(voice);
        Files.write(new File(SynthesizerManage.instance(activity).getPcmPath()).toPath(), bytes.array());
        // With no music chosen yet, the row click is expected to start the picker directly,
        // without the dialog.
        click(R.id.music_row);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, picker.intent).setup().get();
        ListView songs = select.findViewById(R.id.music_list);
        // Row 1 is the downloaded track, as the title check below confirms. Its click sets the
        // picker's result code, which is then passed back by hand.
        songs.getAdapter().getView(1, null, songs).performClick();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(select).getResultCode(), null);
        waitForMix();

        assertEquals("海浪.mp3", activity.musicHolder.currentMusic.title);
        assertTrue(activity.previewReady);
        ShortBuffer music = samples(new File(activity.getFilesDir(), "music.pcm"));
        ShortBuffer mixed = samples(new File(activity.mixConfig.musicPath));
        assertEquals(voice.length, mixed.remaining());
        int heard = 0;
        for (int i = 0; i < voice.length; i++) {
            // Each mixed sample must be voice plus music clamped to the 16-bit range; for example
            // 1000 + 32000 = 33000 becomes 32767.
            assertEquals(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, voice[i] + music.get(i))), mixed.get(i));
            heard += music.get(i) != 0 ? 1 : 0;
        }
        // If every music sample were zero the mix would equal the voice alone, and the check above
        // would pass without proving any mixing.
        assertTrue(heard > 0);
    }
}

/*
 * Runs the main synthesis screen against a shadowed TextToSpeech engine. Its synthesizeToFile
 * writes a fixed one-second WAV and records the utterance id. start builds the activity, fires the
 * engine's init callback and enters padded text. The tests then drive playback and saving by
 * calling the captured UtteranceProgressListener themselves with that id. They check the play
 * state text and dialogs, the save progress and hand-off to the export screen, error handling,
 * unlocking a paid voice and the navigation buttons.
 */
package com.welretix.texttospeech.ui.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.welretix.texttospeech.MyApplication;
import com.welretix.texttospeech.bl.tts.ExportTask;
import com.welretix.texttospeech.ui.exportshare.ExportActivity;
import com.welretix.texttospeech.ui.usercenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TTSActivityTest.Engine.class)
public class TTSActivityTest {
    /** The engine: keeps the utterance id, writes 1 s of 22.05 kHz mono WAV. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * The field is static so tests can read the id the activity chose; it holds the id from
         * the latest call only.
         */
        static String id;

        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) throws IOException {
            id = utteranceId;
            // The parent call still runs, then the file it was given is truncated and rewritten.
            super.synthesizeToFile(text, params, file, utteranceId);
            // Writes a 44-byte header of zeros plus 44100 bytes of silence, which is 22050
            // two-byte samples. Offset 24 is the sample-rate field of the standard WAV header, and
            // only its two low bytes are set here.
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[44 + 44100]);
                out.seek(24);
                out.write(new byte[]{0x22, 0x56});
            }
            return TextToSpeech.SUCCESS;
        }
    }

    private TTSActivity activity;
    private Engine shadow;
    private UtteranceProgressListener engine;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(TTSActivity.class).setup().get();
        shadow = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calling the stored init listener by hand tells the activity the engine is ready before
        // any test step.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        engine = shadow.getUtteranceProgressListener();
        // The spaces around the text let the later checks on the clipboard and on task.text show
        // that the text is trimmed.
        activity.textInput.setText("  你好世界 ");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView voiceRow(int position) {
        RecyclerView list = activity.findViewById(R.id.voice_list);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startsTypesPlaysAndSaves() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("点击播放", activity.playStateText.getText().toString());
        assertEquals("标准女声 ✓", voiceRow(0).getText().toString());
        assertEquals("你好世界", activity.getSystemService(ClipboardManager.class).getText().toString());

        click(R.id.play_button);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // The callbacks carry the recorded id, so they match the utterance the activity started.
        engine.onStart(Engine.id);
        engine.onDone(Engine.id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击暂停", activity.playStateText.getText().toString());
        assertTrue(activity.playAnimation.isRunning());
        assertEquals("合成完成，点击保存即可导出和分享音频",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Advancing two simulated seconds, past the one-second clip, must bring the state text
        // back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("点击播放", activity.playStateText.getText().toString());

        click(R.id.save_btn);
        // Characters 0 to 2 of the four-character trimmed text are half of it, so the progress
        // dialog must show 50.
        engine.onRangeStart(Engine.id, 0, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((ProgressBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getProgress());
        engine.onDone(Engine.id);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExportActivity.class.getName(), started.intent.getComponent().getClassName());
        ExportTask task = (ExportTask) started.intent.getSerializableExtra("key_tts_data");
        // One second of 22.05 kHz WAV becomes a 1-second task whose PCM is 32000 bytes, and the
        // WAV file must be gone afterwards.
        assertEquals(1, task.duration);
        assertEquals("你好世界", task.text);
        assertEquals(32000, new File(task.pcmPath).length());
        assertFalse(new File(activity.getFilesDir(), "tts.wav").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failsUnlocksAndOpensScreens() {
        click(R.id.play_button);
        // ERROR_SYNTHESIS has the platform value -3, and the dialog shows that value as the error
        // code.
        engine.onError(Engine.id, TextToSpeech.ERROR_SYNTHESIS);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("合成失败，错误码：-3", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shadow.isStopped());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals("点击播放", activity.playStateText.getText().toString());

        assertEquals("童声（付费）", voiceRow(2).getText().toString());
        // Clicking the paid voice asks for confirmation, and accepting it must remove the paid
        // suffix from the label.
        voiceRow(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("童声", voiceRow(2).getText().toString());

        click(R.id.settings_btn);
        assertEquals(TTsSettingsActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.usercenter_btn);
        assertEquals(UserCenterActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

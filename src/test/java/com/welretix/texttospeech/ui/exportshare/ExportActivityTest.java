/*
 * Drives the export screen under Robolectric with a task built by open, which writes a silent PCM
 * file and launches the activity with the task as an extra. The tests check the pricing line, that
 * the share buttons act only once enough coins are held, that the exported MP3 decodes at 16 kHz
 * to at least the recorded length, and that the help rows and the exit button behave. Each open
 * replaces the activity field, so later helpers act on the latest screen.
 */
package com.welretix.texttospeech.ui.exportshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.welretix.texttospeech.bl.coin.CoinManager;
import com.welretix.texttospeech.bl.tts.ExportTask;
import com.welretix.texttospeech.ui.usercenter.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
    private ExportActivity activity;

    /**
     * Builds a paid or unpaid task of the given length and returns the pricing line the screen
     * shows. The PCM is silence at 32000 bytes per second, that is 16000 two-byte samples, which
     * matches the 16 kHz rate the MP3 check expects; 11 seconds gives 352000 bytes.
     */
    private String open(boolean paid, int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExportTask task = new ExportTask();
        task.isPaid = paid;
        task.duration = seconds;
        task.text = "你好世界";
        task.pcmPath = new File(app.getFilesDir(), "tts.pcm").getPath();
        try (FileOutputStream out = new FileOutputStream(task.pcmPath)) {
            out.write(new byte[seconds * 32000]);
        }
        activity = Robolectric.buildActivity(ExportActivity.class,
            new Intent(app, ExportActivity.class).putExtra("key_tts_data", task)).setup().get();
        return ((TextView) activity.findViewById(R.id.payhelp_textview)).getText().toString();
    }

    /**
     * Clicks a share button, then polls up to 100 times, 50 ms apart and idling the main looper
     * each time, for a started chooser. It returns the share intent wrapped inside the chooser, or
     * null if nothing started within about five seconds.
     */
    private Intent share(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (chooser == null) {
                Thread.sleep(50);
            }
        }
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void helpLine() throws Exception {
        // The limit sits between 10 and 11 seconds: 10 is free, 11 costs 2 coins, and a paid task
        // is free at any length.
        assertEquals("已付费，可免费导出分享", open(true, 30));
        assertEquals("10秒以内的作品可免费导出", open(false, 10));
        assertEquals("导出本作品需要2金币", open(false, 11));
    }

    @Test
    public void sharesWithAndWithoutCoins() throws Exception {
        open(false, 11);
        CoinManager coins = CoinManager.getInstance(activity);
        // One coin is below the price of 2, so every button must show the shortage toast and start
        // nothing.
        coins.addCoins(1);
        for (int button : new int[]{R.id.sendfile_btn, R.id.sendlink_btn, R.id.sendcard_btn}) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("金币不足，需要2金币，当前1金币", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        }
        // The balance is now 3, so the export goes through; the check below that 1 is left shows
        // it cost exactly 2.
        coins.addCoins(2);
        Intent file = share(R.id.sendfile_btn);
        assertEquals(1, coins.getCoins());
        assertEquals("已付费，可免费导出分享",
            ((TextView) activity.findViewById(R.id.payhelp_textview)).getText().toString());
        assertEquals("audio/mpeg", file.getType());
        Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        int samples = 0;
        assertEquals("content://com.my.ldnpy.export/export/tts.mp3", uri.toString());
        try (InputStream in = new FileInputStream(new File(activity.getFilesDir(), "export/tts.mp3"))) {
            Bitstream mp3 = new Bitstream(in);
            Decoder decoder = new Decoder();
            // Decodes frame by frame with JLayer and sums the decoded buffer lengths. Each frame
            // must report 16 kHz, and the total must exceed 11 × 16000 = 176000 samples.
            for (Header h; (h = mp3.readFrame()) != null; mp3.closeFrame()) {
                samples += ((SampleBuffer) decoder.decodeFrame(h, mp3)).getBufferLength();
                assertEquals(16000, h.frequency());
            }
        }
        assertTrue(samples > 11 * 16000);

        // Once paid, the link and card shares do not charge again, so the balance stays at 1.
        assertEquals(uri.toString(), share(R.id.sendlink_btn).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("你好世界", share(R.id.sendcard_btn).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, coins.getCoins());
    }

    @Test
    public void exitAndHelpLinks() throws Exception {
        open(false, 5);
        int[] buttons = {R.id.export_upan_help_layout, R.id.payhelp_layout};
        String[] urls = {"http://biz.voiceapp.example/tts/app/exporthelp/index.html",
            "http://biz.voiceapp.example/tts/app/payhelp/index.html"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each help row must start the help screen, and building that screen from the same
            // intent shows which page its web view loads.
            Intent help = shadowOf(activity).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            ViewGroup content = Robolectric.buildActivity(HelpActivity.class, help).setup().get()
                .findViewById(android.R.id.content);
            WebView web = (WebView) content.getChildAt(0);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }
        activity.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}

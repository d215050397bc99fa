/*
 * Shows the synthesis options and the background-music row, with the voice switch and the current
 * track restored from SyncStateStore. Tapping the row opens a menu for the current track, or goes
 * straight to changing it when none is set. A returned pick is looked up by title and mixed at
 * once. mixMusic converts the track to PCM on a worker thread and mixes it with the synthesizer's
 * last PCM into mix.pcm. playAudio plays a PCM file through the one AudioTrack this activity
 * keeps.
 */
package com.welretix.texttospeech.ui.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.welretix.common.FileHashUtil;
import com.welretix.common.audio.AudioProcessor;
import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.welretix.texttospeech.bl.download.DownloadTask;
import com.welretix.texttospeech.bl.state.SyncStateStore;
import com.welretix.texttospeech.bl.tts.SynthesizerManage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Synthesis settings and the background music, previewed mixed with the last saved voice.
 */
public class TTsSettingsActivity extends Activity implements View.OnClickListener {
    /**
     * applyMusic clears shouldApplySelection, and so does each mix started from a returned pick.
     */
    boolean flagEnabled, previewReady, simpleMode, voiceEnabled, shouldApplySelection;
    View firstOptionView, secondOptionView, thirdOptionView;
    AlertDialog loadingDialog;
    /**
     * Holds the chosen track and the output path, which mixMusic sets before its worker starts.
     */
    MixConfig mixConfig = new MixConfig();
    /**
     * currentMusic is the track shown in the music row; it is null when the stored title matches
     * no task.
     */
    MusicHolder musicHolder = new MusicHolder();
    private Switch voiceSwitch;
    private TextView musicText;
    /**
     * Only one AudioTrack is kept: playAudio releases it before building the next, and onDestroy
     * releases the last.
     */
    private AudioTrack track;

    static class MixConfig {
        DownloadTask selectedMusic;
        int musicDuration;
        String musicPath;
    }

    static class MusicHolder {
        DownloadTask currentMusic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_settings);
        firstOptionView = findViewById(R.id.flag_switch);
        // The voice switch is also the second option view, so both fields name the same widget.
        secondOptionView = voiceSwitch = (Switch) findViewById(R.id.voice_switch);
        thirdOptionView = findViewById(R.id.music_row);
        musicText = (TextView) findViewById(R.id.music_text);
        ((Switch) firstOptionView).setOnCheckedChangeListener(new FlagToggleListener(this));
        ((Switch) findViewById(R.id.simple_switch)).setOnCheckedChangeListener(new ToggleVisibilityListener(this));
        // The stored flag is applied before the listener is attached, so restoring it does not
        // fire the listener.
        voiceEnabled = SyncStateStore.getInstance(this).isVoiceEnabled();
        voiceSwitch.setChecked(voiceEnabled);
        voiceSwitch.setOnCheckedChangeListener(new VoiceSwitchListener(this));
        refreshVoice();
        thirdOptionView.setOnClickListener(this);
        // Only the title is stored, and findMusic resolves it back to a task.
        musicHolder.currentMusic = findMusic(SyncStateStore.getInstance(this).getCurrentMusic());
        musicText.setText(musicHolder.currentMusic == null ? "无" : musicHolder.currentMusic.title);
    }

    @Override
    public void onClick(View v) {
        DownloadTask music = musicHolder.currentMusic;
        SelectMusicClickListener listener = new SelectMusicClickListener(this, music);
        // With no current track the menu is skipped and the listener gets item 1, the same path as
        // the second menu entry, which changes the track.
        if (music == null) {
            listener.onItemSelected(1);
        } else {
            // Menu item 0 uses the track at its coin price and item 1 picks another track.
            Dialogs.showMenu(this, music.title, new String[]{"使用（" + music.coins + "金币）", "更换背景音乐"}, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers to request 1000 that return RESULT_OK are handled. The chosen track is read
        // back from SyncStateStore, not from data.
        if (requestCode != 1000 || resultCode != RESULT_OK) {
            return;
        }
        DownloadTask music = findMusic(SyncStateStore.getInstance(this).getCurrentMusic());
        // When the stored title matches no task, the row keeps its old track and no mix starts.
        if (music != null) {
            musicHolder.currentMusic = music;
            musicText.setText(music.title);
            shouldApplySelection = false;
            mixMusic();
        }
    }

    /**
     * Searches builtin, then store, then local tasks and returns the first with an equal title, so
     * a title in two lists resolves to the earlier list. A title matching none gives null, except
     * 钻石, for which a new Raw task over R.raw.diamond is built on each call. title must be
     * non-null because equals is called on it.
     */
    private DownloadTask findMusic(String title) {
        DownloadManager manager = DownloadManager.getInstance(this);
        ArrayList<DownloadTask> tasks = new ArrayList<>(manager.getBuiltinTasks());
        tasks.addAll(manager.getStoreTasks());
        tasks.addAll(manager.getLocalTasks());
        for (DownloadTask task : tasks) {
            if (title.equals(task.title)) {
                return task;
            }
        }
        if (!"钻石".equals(title)) {
            return null;
        }
        DownloadTask diamond = new DownloadTask();
        diamond.title = title;
        diamond.sourceType = DownloadTask.SourceType.Raw;
        diamond.rawResId = R.raw.diamond;
        return diamond;
    }

    /**
     * Converts the current music to 16 kHz mono PCM and mixes it with the voice; the outcome goes
     * to BackgroundMusicListener.
     */
    void mixMusic() {
        // The track is captured now, so a later change to currentMusic does not affect this mix.
        final DownloadTask music = musicHolder.currentMusic;
        final String musicPcm = new File(getFilesDir(), "music.pcm").getPath();
        final String voicePcm = SynthesizerManage.instance(this).getPcmPath();
        final BackgroundMusicListener listener = new BackgroundMusicListener(this);
        // Set before the thread starts, because onComplete reads it when it builds the processor.
        mixConfig.musicPath = new File(getFilesDir(), "mix.pcm").getPath();
        loadingDialog = Dialogs.showProgress(this, "正在添加背景音…");
        new Thread() {
            @Override
            public void run() {
                String path = music.localPath;
                String md5 = music.md5;
                // A raw resource has no file path, so it is copied to builtin.mp3 first and its
                // hash is taken from that copy.
                if (music.sourceType == DownloadTask.SourceType.Raw) {
                    path = new File(getFilesDir(), "builtin.mp3").getPath();
                    try (InputStream in = getResources().openRawResource(music.rawResId);
                         FileOutputStream out = new FileOutputStream(path)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // A failed copy ends the mix here, before any conversion.
                        listener.onFailure();
                        return;
                    }
                    md5 = FileHashUtil.getFileHash(path);
                }
                // run is called directly, so conversion happens on this worker thread and the
                // processor starts only when conversion completes.
                new AudioConvertTask(path, musicPcm, new AudioConvertTask.ProgressListener() {
                    @Override
                    public void onProgress(int cur, int total, int taskId) {
                    }

                    @Override
                    public void onComplete(String outputPath, int taskId) {
                        // Voice comes first, converted music second and mix.pcm is the output. As
                        // AudioProcessorTest shows, the voice sets the output length, the music
                        // loops under it and sums are clipped to 16 bits.
                        new AudioProcessor(voicePcm, outputPath, mixConfig.musicPath, listener).start();
                    }

                    @Override
                    public void onError(int error, int taskId) {
                        listener.onFailure();
                    }
                }, md5).run();
            }
        }.start();
    }

    void onSettingChanged(int change) {
        // The change value becomes this activity's result code for its caller.
        setResult(change);
    }

    void refreshVoice() {
        voiceSwitch.setText(voiceEnabled ? "人声：开" : "人声：关");
    }

    /**
     * Requires mixConfig.selectedMusic to be set; its title is stored as the current music and
     * shown in the row.
     */
    void applyMusic() {
        shouldApplySelection = false;
        SyncStateStore.getInstance(this).setCurrentMusic(mixConfig.selectedMusic.title);
        musicText.setText(mixConfig.selectedMusic.title);
        Toast.makeText(this, "背景音已添加", Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays a 16 kHz mono PCM file.
     */
    void playAudio(String path) {
        // Releasing the earlier track first stops any sound it still plays before a new one is
        // built.
        if (track != null) {
            track.release();
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            // The whole file is read into memory, and its length is also the static buffer size.
            // For example, one second at 16 kHz 16-bit mono is 32000 bytes.
            byte[] data = new byte[(int) new File(path).length()];
            in.readFully(data);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, data.length, AudioTrack.MODE_STATIC);
            track.write(data, 0, data.length);
            track.play();
        } catch (Exception e) {
            // A missing or unreadable file is only logged, and the earlier track is already
            // released by then.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (track != null) {
            track.release();
        }
    }
}

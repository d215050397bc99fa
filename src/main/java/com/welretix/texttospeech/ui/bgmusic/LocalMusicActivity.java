/*
 * Lists the device's mp3 files so the user can preview one or add one to their music. Adding calls
 * MusicApi on a new thread with the file's name, file URI, hash and size in MB, while a progress
 * dialog shows. On success the cache is reloaded and the screen closes; on error the message is
 * toasted. Preview keeps at most one track playing through MusicPreview.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.welretix.common.FileHashUtil;
import com.welretix.texttospeech.base.ui.Dialogs;
import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.bizinterface.MusicApi;
import com.welretix.texttospeech.bl.localmusic.LocalMusicItem;
import com.my.ldnpy.R;

import java.io.File;

/**
 * The mp3 files of the device's music folder. Picking one adds it to the user's music.
 */
public class LocalMusicActivity extends Activity implements LocalMusicAdapter.OnLocalMusicActionListener {
    private LocalMusicAdapter adapter;
    private final MusicPreview preview = new MusicPreview();
    /**
     * Row of the track in preview, or -1 when none plays.
     */
    private int playing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        adapter = new LocalMusicAdapter(this, this);
        ((ListView) findViewById(R.id.music_list)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        preview.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position, LocalMusicItem item) {
        AlertDialog progress = Dialogs.showProgress(this, "添加中，请稍候");
        // Size in megabytes with one decimal: 3,670,016 bytes / 1024 / 1024 = 3.5, giving "3.5".
        String size = String.format("%.1f", item.size / 1024.0 / 1024.0);
        MusicApi.MusicCallback callback = new MusicApi.MusicCallback() {
            @Override
            public void onSuccess(String musicId) {
                // Refreshes the cache the select screen reads, so the file shows there.
                new CacheBiz().init(getApplicationContext());
                runOnUiThread(() -> {
                    progress.dismiss();
                    finish();
                });
            }

            @Override
            public void onError(String descInfo) {
                runOnUiThread(() -> {
                    progress.dismiss();
                    Toast.makeText(LocalMusicActivity.this, descInfo, Toast.LENGTH_SHORT).show();
                });
            }
        };
        // Hashing and the upload run off the UI thread; the callback posts its UI work back with
        // runOnUiThread.
        new Thread(() -> new MusicApi(this).addUserMusic(item.name, Uri.fromFile(new File(item.path)).toString(),
                FileHashUtil.getFileHash(item.path), size, callback)).start();
    }

    @Override
    public void onPlayButtonClick(int position, LocalMusicItem item) {
        // Tapping the row that is playing only stops it. Any other row stops the current preview,
        // then starts its own and is marked only if playback could start.
        boolean again = position == playing;
        stopPreview();
        if (!again && preview.play(this, item.path, mp -> stopPreview())) {
            playing = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPreview() {
        preview.stop();
        playing = -1;
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }
}

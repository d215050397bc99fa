package com.welretix.texttospeech.ui.bgmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.welretix.texttospeech.bl.bizinterface.CacheBiz;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.my.ldnpy.R;

/**
 * The background music picker: builtin, store and local tracks, a preview, and the ways to add or
 * delete music. Returns RESULT_OK once the selection changed.
 */
public class SelectMusicActivity extends Activity implements BgMusicAdapter.MusicActionCallback {
    BgMusicAdapter adapter;
    private MusicHandler handler;
    private final MusicPreview preview = new MusicPreview();
    private int playing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        adapter = new BgMusicAdapter(this, this);
        ((ListView) findViewById(R.id.music_list)).setAdapter(adapter);
        handler = new MusicHandler(this);
        findViewById(R.id.online_music_btn).setOnClickListener(
                v -> startActivity(new Intent(this, OnlineMusicActivity.class)));
        findViewById(R.id.del_music_btn).setOnClickListener(
                v -> startActivity(new Intent(this, DelMusicActivity.class)));
    }

    /**
     * Listens only while shown, as the delete screen's changes must not be read against the old
     * cache, and fetches the user's music again, as another screen may have added or deleted some.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DownloadManager.getInstance(this).addObserver(handler);
        new Thread(() -> {
            new CacheBiz().init(getApplicationContext());
            handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    protected void onStop() {
        DownloadManager.getInstance(this).removeObserver(handler);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        preview.stop();
        super.onDestroy();
    }

    @Override
    public void onItemPlay(int position, String audioUrl) {
        boolean again = position == playing;
        stopPreview();
        if (!again && preview.play(this, audioUrl, mp -> stopPreview())) {
            playing = position;
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPreview() {
        preview.stop();
        playing = -1;
        adapter.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddRequested() {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    @Override
    public void onListChanged() {
        setResult(RESULT_OK);
        adapter.refresh();
        adapter.notifyDataSetChanged();
    }
}

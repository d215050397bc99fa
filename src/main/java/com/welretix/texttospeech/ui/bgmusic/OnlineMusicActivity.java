/*
 * Loads the store catalog through MusicApi and shows it as an expandable list with every group
 * opened. Its main-thread handler is registered with DownloadManager from creation to destruction,
 * and any message to it redraws the list, which is how download changes reach the rows. Preview
 * plays a track's url through MusicPreview, one track at a time, while the adapter marks the
 * playing row.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welretix.texttospeech.bl.bizinterface.MusicApi;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItem;
import com.welretix.texttospeech.bl.bizinterface.model.BgMusicItems;
import com.welretix.texttospeech.bl.download.DownloadManager;
import com.my.ldnpy.R;

import java.util.ArrayList;

/**
 * The music store: the catalog by group, each track with its price, preview and download state.
 */
public class OnlineMusicActivity extends Activity implements MusicExpandableAdapter.OnPlayClickListener {
    private ExpandableListView listView;
    private MusicExpandableAdapter adapter;
    private final MusicPreview preview = new MusicPreview();
    /**
     * The message content is ignored; messages that come before the catalog arrives are dropped,
     * since adapter is still null then.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_music);
        listView = findViewById(R.id.online_music_list);
        DownloadManager.getInstance(this).addObserver(handler);
        new MusicApi(this).requestStoreMusic(new MusicApi.StoreMusicCallback() {
            @Override
            public void onSuccess(ArrayList<BgMusicItems> items) {
                // The catalog callback may come on another thread, so the list is built on the UI
                // thread.
                runOnUiThread(() -> showCatalog(items));
            }

            @Override
            public void onError(String descInfo) {
                runOnUiThread(() -> Toast.makeText(OnlineMusicActivity.this, descInfo, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void showCatalog(ArrayList<BgMusicItems> items) {
        adapter = new MusicExpandableAdapter(items, this, this);
        listView.setAdapter(adapter);
        for (int i = 0; i < items.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance(this).removeObserver(handler);
        preview.stop();
        super.onDestroy();
    }

    @Override
    public void onPlayClick(BgMusicItem item, boolean isPlaying, int groupPosition, int childPosition) {
        // isPlaying comes from the adapter. A tap on the playing row only stops it; a tap on
        // another row stops the current track and starts the new one.
        stopPreview();
        if (!isPlaying && preview.play(this, item.url, mp -> stopPreview())) {
            adapter.setSelectedPosition(groupPosition, childPosition);
            adapter.notifyDataSetChanged();
        }
    }

    private void stopPreview() {
        preview.stop();
        // -1, -1 clears the mark, so no row shows as playing.
        adapter.setSelectedPosition(-1, -1);
        adapter.notifyDataSetChanged();
    }
}

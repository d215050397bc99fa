/*
 * Shows the deletable tracks in a list through SelectDelMusicAdapter. The adapter does the
 * selecting and deleting; the two buttons only forward to it, one toggling every tick and the
 * other deleting what is ticked.
 */
package com.welretix.texttospeech.ui.bgmusic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.my.ldnpy.R;

/**
 * Deletes the downloaded and local tracks the user ticks.
 */
public class DelMusicActivity extends Activity {
    private SelectDelMusicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_music);
        adapter = new SelectDelMusicAdapter(this);
        ((ListView) findViewById(R.id.music_list)).setAdapter(adapter);
        findViewById(R.id.select_all_btn).setOnClickListener(v -> adapter.toggleSelectAll());
        findViewById(R.id.delete_btn).setOnClickListener(v -> adapter.deleteSelected());
    }
}

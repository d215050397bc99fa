package com.welretix.texttospeech.ui.bgmusic;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.my.ldnpy.R;

/**
 * Plays one track at a time for the music screens.
 */
class MusicPreview {
    private MediaPlayer player;

    /**
     * Plays a file path or url, or the builtin raw track when path is null; done runs when it ends
     * or fails. Returns false when it cannot start.
     */
    boolean play(Context context, String path, MediaPlayer.OnCompletionListener done) {
        stop();
        try {
            if (path == null) {
                player = MediaPlayer.create(context, R.raw.diamond);
                player.start();
            } else {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            }
            player.setOnCompletionListener(done);
            return true;
        } catch (Exception e) {
            stop();
            Toast.makeText(context, "无法播放", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

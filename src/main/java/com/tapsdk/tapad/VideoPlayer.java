/*
 * Wraps a MediaPlayer that starts preparing asynchronously as soon as it is constructed. play and
 * pause record the wish in playWhenPrepared and act on the player only after the prepared callback
 * sets prepared. Errors from setting the data source and errors during playback both reach the
 * listener.
 */
package com.tapsdk.tapad;

import android.media.MediaPlayer;

/** Plays one ad video; play before it is prepared starts it once prepared. */
public final class VideoPlayer {
    public interface Listener {
        void onError();
    }

    public final MediaPlayer mediaPlayer = new MediaPlayer();
    public boolean prepared;
    public boolean playWhenPrepared;

    public VideoPlayer(String url, Listener listener) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            listener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call its
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onError();
        }
    }

    public void play() {
        playWhenPrepared = true;
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        // Clearing prepared makes later play or pause calls skip the released player.
        prepared = false;
        mediaPlayer.release();
    }
}

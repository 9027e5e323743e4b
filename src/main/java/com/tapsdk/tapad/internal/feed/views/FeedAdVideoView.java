/*
 * Video container for a feed ad. It creates its VideoPlayer lazily on the first play and keeps its
 * playing state in a public flag. forbiddenPlay blocks every later play: it starts true for a null
 * or empty URL, and the player listener sets it when called.
 */
package com.tapsdk.tapad.internal.feed.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.VideoPlayer;

/**
 * A feed ad's video (id tapad_feedAdVideoContainerView). The loader plays the most visible one;
 * a video that failed to load is forbidden to play.
 */
public class FeedAdVideoView extends FrameLayout {
    public final String videoUrl;
    public VideoPlayer player;
    public VideoPlayer.Listener playerListener;
    public boolean forbiddenPlay;
    public boolean playing;

    public FeedAdVideoView(Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
        setId(R.id.tapad_feedAdVideoContainerView);
        setBackgroundColor(Color.BLACK);
        forbiddenPlay = videoUrl == null || videoUrl.isEmpty();
        playerListener = () -> forbiddenPlay = true;
    }

    public boolean getForbiddenPlay() {
        return forbiddenPlay;
    }

    public void play() {
        if (forbiddenPlay) {
            return;
        }
        if (player == null) {
            // The player is made once and reused by every later play call; neither pause nor stop
            // releases it.
            player = new VideoPlayer(videoUrl, playerListener);
        }
        player.play();
        playing = true;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        playing = false;
    }

    public void stop() {
        // stop only pauses: the player stays allocated, and a later play uses the same player.
        pause();
    }
}

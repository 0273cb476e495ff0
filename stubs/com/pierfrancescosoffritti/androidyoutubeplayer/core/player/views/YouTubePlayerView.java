// Stand-in for android-youtube-player 10.x (com.pierfrancescosoffritti), which no registry serves here:
// the player view. It plays nothing: it becomes ready just after it is made, takes the calls,
// keeps the video id it is told, and reports to its listeners, posted on the main looper, what a
// player would report for those calls (the video id, playing or paused).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class YouTubePlayerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private final List<YouTubePlayerCallback> waiting = new ArrayList<>();
    private final Controls controls = new Controls();
    private boolean ready;
    private boolean released;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler.post(() -> {
            if (released) return;
            ready = true;
            for (YouTubePlayerCallback callback : waiting) {
                callback.onYouTubePlayer(player);
            }
            waiting.clear();
        });
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready) {
            callback.onYouTubePlayer(player);
        } else if (!released) {
            waiting.add(callback);
        }
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return !released && player.listeners.add(listener);
    }

    public PlayerUiController getPlayerUiController() {
        return controls;
    }

    /** A released player takes no more calls and reports nothing more. */
    public void release() {
        released = true;
        ready = false;
        waiting.clear();
        player.listeners.clear();
    }

    private interface Event {
        void send(YouTubePlayerListener listener);
    }

    private class Player implements YouTubePlayer {
        private final Set<YouTubePlayerListener> listeners = new LinkedHashSet<>();
        private String videoId;

        @Override
        public void loadVideo(final String videoId, final float startSeconds) {
            if (released) return;
            // startSeconds is ignored here; the library starts the video at that second.
            this.videoId = videoId;
            report(listener -> listener.onVideoId(this, videoId));
            report(listener -> listener.onStateChange(this, PlayerConstants.PlayerState.PLAYING));
        }

        @Override
        public void play() {
            if (released || videoId == null) return;
            report(listener -> listener.onStateChange(this, PlayerConstants.PlayerState.PLAYING));
        }

        @Override
        public void pause() {
            if (released || videoId == null) return;
            report(listener -> listener.onStateChange(this, PlayerConstants.PlayerState.PAUSED));
        }

        private void report(final Event event) {
            handler.post(() -> {
                for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    event.send(listener);
                }
            });
        }
    }

    // The stand-in draws no controls, so showing or hiding one changes nothing on screen.
    private static class Controls implements PlayerUiController {
        @Override
        public PlayerUiController showBufferingProgress(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showFullscreenButton(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showPlayPauseButton(boolean show) {
            return this;
        }
    }
}

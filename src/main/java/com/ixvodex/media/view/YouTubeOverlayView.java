package com.ixvodex.media.view;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;

import core.media.ui.helper.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The floating player window: a player view over the app's video queue. Its touches go to the
 * owner, and every player state goes to the owner and, as "action_youtube_player_state_change",
 * to the event bus.
 */
public class YouTubeOverlayView extends FrameLayout {
    private final YouTubePlayerView youTubePlayerView;
    /**
     * Added as a player listener below, the tracker follows the player's state and position for
     * getYouTubePlayerTracker callers.
     */
    private final YouTubePlayerTracker tracker = new YouTubePlayerTracker();
    private OverlayTouchListener listener;

    public YouTubeOverlayView(Context context) {
        super(context);
        youTubePlayerView = new YouTubePlayerView(context);
        addView(youTubePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        youTubePlayerView.addYouTubePlayerListener(tracker);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
                // The owner may not be set yet. The bus event is posted whether or not it is.
                if (listener != null) {
                    listener.onStateChanged(state);
                }
                EventBus.getDefault().post(new PlaybackEvent("action_youtube_player_state_change", state));
            }
        });
    }

    /**
     * This one listener receives both the touches and the player state changes. Passing null stops
     * both.
     */
    public void setOnInterceptTouchEvent(OverlayTouchListener listener) {
        this.listener = listener;
    }

    /**
     * The owner sees every touch first, to drag the window; the player still gets it after.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouch(event);
        }
        // The owner's handling does not consume the event, so the player view always receives it
        // too.
        return super.dispatchTouchEvent(event);
    }

    public YouTubePlayerView getYouTubePlayerView() {
        return youTubePlayerView;
    }

    public YouTubePlayerTracker getYouTubePlayerTracker() {
        return tracker;
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        youTubePlayerView.getYouTubePlayerWhenReady(callback);
    }

    /**
     * The window fills the screen in fullscreen, and has a fixed width otherwise.
     */
    public boolean isFullscreen() {
        // Before the view is attached, its layout params are null and this returns false.
        return getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void play() {
        // The call waits until the player is ready, so play and pause made early are deferred, not
        // dropped.
        youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.play();
            }
        });
    }

    public void pause() {
        youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.pause();
            }
        });
    }

    public void playNext() {
        // At the last item this asks for an out-of-range position, and moveTo leaves everything as
        // it is.
        moveTo(App.getInstance().getCurrentPosition() + 1);
    }

    public void playPrevious() {
        moveTo(App.getInstance().getCurrentPosition() - 1);
    }

    /**
     * A position inside the queue becomes the current one, and the service starts it; a position
     * outside changes nothing.
     */
    private void moveTo(int position) {
        App app = App.getInstance();
        // This also covers an empty queue, where every position is rejected.
        if (position < 0 || position >= app.getPlayingList().size()) {
            return;
        }
        app.setCurrentPosition(position);
        // The intent carries no extras. The chosen item is recorded only in the App position set
        // just above.
        getContext().startService(new Intent(getContext(), OverlayServiceYoutube.class));
    }

    public void release() {
        youTubePlayerView.release();
    }
}

package com.ixvodex.media.view;

import android.view.MotionEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

/**
 * The owner of a floating player window: it gets the window's touches, the fullscreen requests and
 * the player's states.
 */
public interface OverlayTouchListener {
    void onTouch(MotionEvent event);

    void enterFullscreen();

    void exitFullscreen();

    /**
     * Gets the embedded YouTube player's states, such as playing, paused or ended.
     */
    void onStateChanged(PlayerState state);
}

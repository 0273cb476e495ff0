// Stand-in for android-youtube-player 10.x (com.pierfrancescosoffritti), which no registry serves here:
// the player's own controls, shown or hidden one by one.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

public interface PlayerUiController {
    PlayerUiController showBufferingProgress(boolean show);

    PlayerUiController showFullscreenButton(boolean show);

    PlayerUiController showPlayPauseButton(boolean show);
}

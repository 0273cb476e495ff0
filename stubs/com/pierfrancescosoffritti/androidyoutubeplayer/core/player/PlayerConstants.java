// Stand-in for android-youtube-player 10.x (com.pierfrancescosoffritti), which no registry serves here:
// the states a player reports.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    public enum PlayerState {
        /**
         * The library also has UNSTARTED, ENDED, BUFFERING and VIDEO_CUED states.
         */
        UNKNOWN, PLAYING, PAUSED
    }
}

// Stand-in for android-youtube-player 10.x (com.pierfrancescosoffritti), which no registry serves here:
// the player that takes the playback calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

}

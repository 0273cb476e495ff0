// Stand-in for android-youtube-player 10.x (com.pierfrancescosoffritti), which no registry serves here:
// the events of a player.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public interface YouTubePlayerListener {
    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);

    void onVideoId(YouTubePlayer youTubePlayer, String videoId);
}

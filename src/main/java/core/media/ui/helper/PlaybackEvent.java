package core.media.ui.helper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

/**
 * EventBus message naming an action of the video player, with the player state it reports.
 */
public class PlaybackEvent {
    private final String action;
    private final PlayerState state;

    /**
     * Either value is stored as given, null included, and subscribers read both through the
     * getters.
     */
    public PlaybackEvent(String action, PlayerState state) {
        this.action = action;
        this.state = state;
    }

    public String getAction() {
        return action;
    }

    public PlayerState getState() {
        return state;
    }
}

package ui.home;

/**
 * Tap on the mini player.
 */
public interface ControlPlayerListener {
    /**
     * Called on a tap; no data is passed.
     */
    void onPlayerClick();
}

package ui.home;

/**
 * Tap on the lyrics line of the lock-screen player's main page.
 */
public interface FlMainListener {
    /**
     * Called on a tap; no data is passed.
     */
    void onLyricsClick();
}

package app.media.util;

/**
 * Receives the lyrics that fetchLyrics found for a title, or "" when none were found. It may be
 * called on a background thread.
 */
public interface LyricCallback {
    /**
     * The title tells which request the lyric answers. Views must be touched only after switching
     * to the main thread.
     */
    void onLyric(String title, String lyric);
}

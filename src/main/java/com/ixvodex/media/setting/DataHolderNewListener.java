package com.ixvodex.media.setting;

/**
 * Told when DataHolderNew has finished loading the music library. It may be called on the loading
 * thread.
 */
public interface DataHolderNewListener {
    /**
     * This may run off the main thread, so views must be reached through the main thread.
     */
    void onLoaded();
}

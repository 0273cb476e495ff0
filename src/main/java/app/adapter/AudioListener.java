/*
 * Callbacks for a tap on an audio row, on its more button, or on its artist text.
 */
package app.adapter;

import com.ixvodex.media.media.AudioData;

public interface AudioListener {
    void onSongClick(AudioData songItem);
    void onSongMoreClick(AudioData songItem);
    void onArtistClick(AudioData songItem);
}

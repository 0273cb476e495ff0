/*
 * Callbacks for taps on a track row, its more icon, or its artist.
 */
package app.adapter;

import com.ixvodex.media.media.AudioData;

public interface AllSongsListener {
    void onAudioClick(AudioData audio);

    void onMoreClick(AudioData audio);

    void onArtistClick();
}

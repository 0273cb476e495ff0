/*
 * Callback that receives the track the user taps in AudioListAdapter3.
 */
package app.adapter;

import com.ixvodex.media.media.AudioData;

public interface AudioSelectListener {
    void onAudioSelected(AudioData audio);
}

package model;

import com.ixvodex.media.media.AudioData;

/**
 * One row of the now-playing queue editor: a track and whether its box is checked. The same
 * track may stand in the queue twice, each time in its own item.
 */
public class PlayingItem {
    /**
     * Fixed at construction, with only the check state changing, so a track queued twice is told
     * apart by its item.
     */
    private final AudioData audioData;
    private boolean selected;

    public PlayingItem(AudioData audioData, boolean selected) {
        this.audioData = audioData;
        this.selected = selected;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

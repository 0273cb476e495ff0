package lib.media.common.model;

import common.media.base.data.model.VideoInfo;

/**
 * A video in a pick list, with whether it is ticked.
 */
public class VideoItem {
    private VideoInfo video;
    private boolean selected;

    public VideoItem(VideoInfo video, boolean selected) {
        this.video = video;
        this.selected = selected;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * List screens change this; VideoAdapter shows the new tick only once notified.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package core.media.ui.model;

import common.media.base.data.model.VideoInfo;

/**
 * A video of the floating player's queue as a row of the queue screen, with its check mark.
 */
public class PlaylistItem {
    private VideoInfo videoInfo;
    private boolean checked;

    public PlaylistItem(VideoInfo videoInfo, boolean checked) {
        this.videoInfo = videoInfo;
        this.checked = checked;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The check mark is the only field that changes after construction, since the video has no
     * setter.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

package common.media.base.data.model;

/**
 * An online video: its id, title, description, thumbnail address and duration text. It is kept
 * as JSON in the history, playlist and search files, and it is the item of the floating player's
 * queue.
 */
public class VideoInfo {
    /**
     * These default to empty strings, so an instance made with no arguments has no null fields.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String thumbnail = "";
    private String duration = "";

    public VideoInfo() {
    }

    /**
     * This stores exactly what it is given, null included.
     */
    public VideoInfo(String id, String title, String description, String thumbnail, String duration) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }
}

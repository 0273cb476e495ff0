/*
 * A media-store video record with immutable fields, apart from a content Uri that can be set
 * afterwards. It is Serializable so it can be put into Intents.
 */
package model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A video from the media store. It travels in Intents as Serializable, so its Uri is kept as text.
 */
public class VideoItem implements Serializable {
    /**
     * A fixed version id keeps objects written earlier readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    private final long id;
    private final String path;
    private final String album;
    private final String artist;
    private final String name;
    private final long duration;
    private final long size;
    /**
     * android.net.Uri is not Serializable, so the Uri is stored as its string form.
     */
    private String uri;

    public VideoItem(long id, String path, String album, String artist, String name, long duration,
                     long size) {
        this.id = id;
        this.path = path;
        this.album = album;
        this.artist = artist;
        this.name = name;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * Null until setUri is called.
     */
    public Uri getUri() {
        // Each call parses the string again and returns a new Uri object.
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        // Passing null clears the stored Uri, so getUri returns null again.
        this.uri = uri == null ? null : uri.toString();
    }
}

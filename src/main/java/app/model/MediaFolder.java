package app.model;

import java.io.File;
import java.util.ArrayList;

import model.VideoItem;

/**
 * A folder of videos: its path, its name and the videos in it.
 */
public class MediaFolder {
    private final String path;
    private final ArrayList<VideoItem> items = new ArrayList<>();

    /**
     * path is kept as given; getName() derives the folder name from it each time.
     */
    public MediaFolder(String path) {
        this.path = path;
    }

    /**
     * Last segment of the path, e.g. "/sdcard/Movies" gives "Movies".
     */
    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the list itself, so changes made through it change this folder.
     */
    public ArrayList<VideoItem> getItems() {
        return items;
    }
}

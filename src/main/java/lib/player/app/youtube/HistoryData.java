/*
 * Holds the watched-video list that Gson reads from the history file for searches.
 */
package lib.player.app.youtube;

import common.media.base.data.model.VideoInfo;

import java.util.ArrayList;

/**
 * The watched videos kept in files/youtube/history.txt.
 */
public class HistoryData {
    /**
     * Starts empty, so a JSON file without items gives an empty list.
     */
    private ArrayList<VideoInfo> items = new ArrayList<>();

    public ArrayList<VideoInfo> getItems() {
        return items;
    }
}

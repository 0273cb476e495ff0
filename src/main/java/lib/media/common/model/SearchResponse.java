package lib.media.common.model;

import common.media.base.data.model.VideoInfo;

import java.util.ArrayList;

/**
 * The answer of the search endpoint: {"items": [video, ...]}.
 */
public class SearchResponse {
    /**
     * The list starts empty, so a reply without "items" still gives a list.
     */
    private ArrayList<VideoInfo> items = new ArrayList<>();

    public ArrayList<VideoInfo> getItems() {
        return items;
    }
}

package search;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

import app.data.HistoryItem;
import app.data.Playlist;
import model.MediaGroup;

/**
 * One titled block of search results. The kind says which list it shows: 0 songs, 1 playlists,
 * 2 albums, 3 artists (both in items), 4 histories. Collapsed, it shows at most four rows.
 */
public class SearchSection {
    private static final int COLLAPSED_ROWS = 4;

    private final String title;
    private final int kind;
    /**
     * The caller fills these public lists. Only the list that matches kind is counted and shown.
     */
    public ArrayList<AudioData> songs = new ArrayList<>();
    public ArrayList<Playlist> playlists = new ArrayList<>();
    public ArrayList<MediaGroup> items = new ArrayList<>();
    public ArrayList<HistoryItem> histories = new ArrayList<>();
    public boolean expanded = false;

    public SearchSection(String title, int kind) {
        this.title = title;
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Any kind other than 0, 1 or 4 reads items, so kinds 2, 3 and any unknown kind share it.
     */
    private ArrayList<?> getList() {
        switch (kind) {
            case 0:
                return songs;
            case 1:
                return playlists;
            case 4:
                return histories;
            default:
                return items;
        }
    }

    public int getSize() {
        return getList().size();
    }

    public int getVisibleCount() {
        // Example: with 10 results, a collapsed section shows 4 and an expanded one shows 10. With
        // 3 results it shows 3 either way.
        return expanded ? getSize() : Math.min(getSize(), COLLAPSED_ROWS);
    }

    /**
     * index counts within the list chosen by kind and runs from 0 to getSize() - 1.
     */
    public Object getItem(int index) {
        return getList().get(index);
    }
}

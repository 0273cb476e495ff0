package model;

import java.util.ArrayList;

/**
 * The recent search terms, newest first, kept with Gson in files/searchRecent.txt.
 */
public class RecentSearchList {
    /**
     * Gson fills this field when the file is read.
     */
    private ArrayList<String> items = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so changes by callers change the stored terms.
     */
    public ArrayList<String> getItems() {
        return items;
    }
}

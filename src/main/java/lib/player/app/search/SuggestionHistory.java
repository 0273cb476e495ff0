package lib.player.app.search;

import java.util.ArrayList;

/**
 * The search terms kept in files/youtube/historySuggestion.txt, newest first.
 */
public class SuggestionHistory {
    /**
     * Starts empty, so a file without items reads as no suggestions.
     */
    private ArrayList<String> items = new ArrayList<>();

    public ArrayList<String> getItems() {
        return items;
    }
}

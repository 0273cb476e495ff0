/*
 * Receives the text of the suggestion the user tapped.
 */
package lib.player.app.adapter;

public interface SuggestionClickListener {
    void onSuggestionClick(String keyword);
}

/*
 * Single callback that receives the recent search term the user tapped.
 */
package app.adapter;

public interface SearchTermListener {
    void onSearchTermSelected(String term);
}

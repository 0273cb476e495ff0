/*
 * Callbacks fired by the search results adapter: for each kind of result row, one method for a tap
 * on the row and one for its more icon. The adapter routes Playlist rows to the artist methods and
 * MediaGroup rows to the album methods, whatever the group's type.
 */
package app.adapter;

import app.data.HistoryItem;
import app.data.Playlist;
import model.MediaGroup;
import com.ixvodex.media.media.AudioData;

public interface SearchResultListener {
    void onSongClick(AudioData audioData);

    void onSongMore(AudioData audioData);

    void onArtistClick(Playlist playlist);

    void onArtistMore(Playlist playlist);

    void onAlbumClick(MediaGroup group);

    void onAlbumMore(MediaGroup group);

    void onHistoryMore(HistoryItem historyItem);

    void onHistoryClick(HistoryItem historyItem);
}

/*
 * Callbacks for a playlist row tap, or a more tap with its view.
 */
package app.adapter;

import android.view.View;

import app.data.Playlist;

public interface PlaylistListener {
    void onPlaylistClick(Playlist playlist);

    void onPlaylistMore(View v, Playlist playlist);
}

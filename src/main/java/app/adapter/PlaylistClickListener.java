/*
 * Receives the MediaFolder behind a tapped playlist row or its more button.
 */
package app.adapter;

import app.model.MediaFolder;

public interface PlaylistClickListener {
    public void onPlaylistClick(MediaFolder playlist);
    public void onPlaylistMoreClick(MediaFolder playlist);
}

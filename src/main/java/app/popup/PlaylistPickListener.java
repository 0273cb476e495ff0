/*
 * Applies a playlist choice from the dialog built by AddToPlaylistClick: it adds every song of the
 * owner's group to the picked playlist and confirms with a toast naming it.
 */
package app.popup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.data.Playlist;

class PlaylistPickListener implements DialogInterface.OnClickListener {
    final AddToPlaylistClick owner;

    PlaylistPickListener(AddToPlaylistClick owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (owner.group != null) {
            // The list is fetched again here; the size check skips a row index that no longer
            // exists, such as index 3 when only three playlists remain.
            if (Playlist.getUserPlaylists(null, owner.activity, false).size() > which) {
                Playlist playlist = Playlist.getUserPlaylists(null, owner.activity, false).get(which);
                long[] songIds = new long[owner.group.getSongs().size()];
                for (int i = 0; i < songIds.length; i++) {
                    songIds[i] = owner.group.getSongs().get(i).getId();
                }

                playlist.addSongs(songIds);

                Toast.makeText(owner.activity, owner.activity.getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + playlist.name, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Handles the add-to-playlist tap for a media group: it closes the shared popup, then shows a
 * cancelable dialog listing the user playlists from Playlist.getUserPlaylists. The tapped row goes
 * to a PlaylistPickListener, which reads activity and group back from this object.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.data.Playlist;
import model.MediaGroup;

class AddToPlaylistClick implements View.OnClickListener {
    /**
     * Package-visible, as PlaylistPickListener reads both fields directly when a row is picked.
     */
    final Activity activity;
    final MediaGroup group;

    AddToPlaylistClick(Activity activity, MediaGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        if (MediaPopups.popupWindow != null) {
            MediaPopups.popupWindow.dismiss();
        }

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setAdapter(new ArrayAdapter<>(activity,
                        R.layout.select_dialog_item_material,
                        Playlist.getUserPlaylists(null, activity, false)
                )
                , new PlaylistPickListener(this));
        builder.setCancelable(true);
        // 3. Get the AlertDialog from create()
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}

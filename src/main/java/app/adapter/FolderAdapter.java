/*
 * Lists media folders with name, song count and a favourite heart, and lets the user add a folder
 * to or remove it from the favourites playlist. The constructor loads all playlists once and keeps
 * the matching one as favoriteFolder. If no such playlist exists, every heart is blank and tapping
 * it does nothing. Binding asks favoriteFolder.hasExtItem about each folder path. The heart's
 * click handler changes the icon, calls addExtItem or removeExtItem and shows a toast. Row taps
 * and more taps go to the FolderListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import model.MediaGroup;
import app.data.Playlist;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MediaGroup> folderList = new ArrayList<>();
    private Playlist favoriteFolder = null;

    private Context context;
    private App app;
    private FolderListener listener;

    public FolderAdapter(final Context context, final ArrayList<MediaGroup> folders, final int from, final FolderListener listener) {
        this.folderList = folders;
        this.context = context;
        // The application context is cast to App to reach its database; this throws
        // ClassCastException if the application class is not App.
        this.app = (App) context.getApplicationContext();
        this.listener = listener;
        // the playlist with id -3 holds the favourite folders
        ArrayList<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), context);
        for (Playlist playlist : playlists) {
            if (playlist.getId() == -3L) {
                favoriteFolder = playlist;
                // The first match wins; any later playlist with the same id is ignored.
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderHolder = (FolderViewHolder) holder;

        MediaGroup folder = folderList.get(position);
        // The folder name is treated as a file path, and the title shows only its last segment,
        // e.g. /storage/music/Rock gives Rock; the title is set only when that path exists on
        // disk.
        if(new File(folder.getName()).exists()){
            folderHolder.titleView.setText(new File(folder.getName()).getName());
        }

        folderHolder.thumbnailView.setImageResource(R.drawable.ext_ic_song_folder);
        // The count is the size of the folder's song list followed by a localized word, e.g. 12
        // songs gives "12 " plus that string.
        folderHolder.countView.setText(folder.getSongs().size() + " " + context.getString(R.string.list_audio_playlist_items));

        // With no favourites playlist, the heart image is cleared so a recycled row shows no stale
        // heart.
        if (favoriteFolder == null) {
            folderHolder.favoriteView.setImageDrawable(null);
        } else {
            // Membership is checked by the folder path string, the same key that the heart handler
            // adds or removes.
            if (favoriteFolder.hasExtItem(context, folder.getName())) {
                folderHolder.favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
            } else {
                folderHolder.favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_folder_item, parent, false));
    }

    /**
     * Inner, not static, so the handlers can use the adapter's folderList, favoriteFolder, context
     * and listener.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView thumbnailView;
        private ImageView moreView;
        private ImageView favoriteView;


        public FolderViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 or one past the list end, or a null listener, makes the tap
                    // do nothing.
                    if (getAdapterPosition() >= 0 && folderList.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderClick(folderList.get(getAdapterPosition()));
                    }
                }
            });
            titleView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            countView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            thumbnailView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            moreView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivMore);
            favoriteView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivFavorite);

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0 && folderList.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderMore(folderList.get(getAdapterPosition()));
                    }
                }
            });

            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The heart toggle does not depend on the listener, only on a valid position
                    // and an existing favourites playlist.
                    if (getAdapterPosition() >= 0 && folderList.size() > getAdapterPosition()) {
                        String path = folderList.get(getAdapterPosition()).getName();
                        if (favoriteFolder != null) {
                            // The icon on this holder is changed directly and the adapter is not
                            // notified; the next bind reads hasExtItem again.
                            if (favoriteFolder.hasExtItem(context, path)) {
                                favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                                favoriteFolder.removeExtItem(context, path);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_remove_folder), Toast.LENGTH_SHORT).show();
                            } else {
                                favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
                                favoriteFolder.addExtItem(context, path);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_add_folder), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            });
        }
    }
}

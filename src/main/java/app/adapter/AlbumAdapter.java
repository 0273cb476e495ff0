/*
 * Shows album groups in a RecyclerView, each row with the album name, a song count, cover art and
 * a favourite heart. Cover art comes from a PNG in the app's files directory when one exists,
 * otherwise from an art-by-album map, with default art as Glide's error fallback. Favourite state
 * comes from the playlist whose id is -2, read from the database on every bind and again on every
 * heart tap, and the tap adds or removes the album name there. Row and more-button taps pass the
 * MediaGroup at the holder's current position to the FolderMenuListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;

import app.billing.ScreenSize;
import app.data.Playlist;
import model.MediaGroup;
import artwork.ArtworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's own list, so changes the caller makes to
     * that list show here once the adapter is notified.
     */
    private ArrayList<MediaGroup> albums = new ArrayList<>();
    private Context context;
    private FolderMenuListener listener;
    private App app;

    public AlbumAdapter(Context context, ArrayList<MediaGroup> albums, FolderMenuListener listener) {
        this.albums = albums;
        this.context = context;
        this.listener = listener;
        // The application context must be an App or this cast throws ClassCastException; its
        // database supplies the favourite playlist.
        this.app = (App) context.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates AlbumHolder, so this cast holds for every row.
        AlbumAdapter.AlbumHolder albumHolder = (AlbumAdapter.AlbumHolder) holder;
        MediaGroup album = albums.get(position);
        albumHolder.titleView.setText(album.getName());
        // Example: an album named Greatest Hits is looked up at <files dir>/img/ext_album_Greatest
        // Hits.png; the name goes into the path unchanged, spaces included.
        String url = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_album_" + album.getName() + ".png";

        if (new File(url).exists()) {
            // Glide skips its in-memory cache for the stored PNG, so a decoded copy from an
            // earlier bind is not reused; if the load fails, the default art for the album name is
            // shown.
            Glide.with(context).load(new File(url)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(album.getName())))
                    .into(albumHolder.thumbView);
        } else {
                // With no stored PNG, the art path comes from the map keyed by album name, and the
                // error request shows the default art when that load fails.
                Glide.with(context).load((String) DataHolderNew.getFolderArtByAlbum().get(album.getName()))
                        .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(album.getName())))
                        .into(albumHolder.thumbView);
        }

        // Example: an album with 12 songs shows "12", a space, then the items string.
        albumHolder.countView.setText(album.getSongs().size() + " " + context.getString(R.string.list_audio_playlist_items));

        // the playlist with id -2 keeps the favourite albums
        Playlist favoritePlaylist = null;
        List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), context);
        for(Playlist playlist : playlists) {
            if (playlist.getId() == -2L) {
                favoritePlaylist = playlist;
                break;
            }
        }

        // When no playlist has the favourite id, the heart is hidden so that row cannot be
        // toggled.
        if (favoritePlaylist != null) {
            albumHolder.favoriteView.setVisibility(View.VISIBLE);
            if (favoritePlaylist.hasExtItem(context, album.getName())) {
                albumHolder.favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
            } else {
                albumHolder.favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
            }
        } else {
            albumHolder.favoriteView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false));
    }

    /**
     * Non-static, so its handlers read the adapter's albums list and listener as they are at the
     * moment of the tap.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView favoriteView;
        private ImageView thumbView;
        private ImageView moreView;
        private View backgroundView;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is negative while the row has no adapter position; the size check guards
                    // against a list that shrank after binding.
                    if (getAdapterPosition() >= 0 && albums.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderClick(albums.get(getAdapterPosition()));
                    }
                }
            });

            titleView = itemView.findViewById(R.id.album_item_tvTitle);
            countView = itemView.findViewById(R.id.album_item_tvNumber);
            favoriteView = itemView.findViewById(R.id.album_item_ivFavorite);
            thumbView = itemView.findViewById(R.id.album_item_ivThumbnail);
            moreView = itemView.findViewById(R.id.album_item_ivMore);
            backgroundView = itemView.findViewById(R.id.album_item_bg);

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && albums.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderMore(albums.get(getAdapterPosition()));
                    }
                }
            });

            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler does not check the listener, because it writes the favourite
                    // playlist itself.
                    if (getAdapterPosition() >= 0 && albums.size() > getAdapterPosition()) {
                        Playlist favoritePlaylist = null;
                        // Playlists are reloaded at tap time, so the toggle starts from the stored
                        // state rather than the state seen at bind time.
                        List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), context);
                        for(Playlist playlist : playlists) {
                            if (playlist.getId() == -2L) {
                                favoritePlaylist = playlist;
                                break;
                            }
                        }

                        String albumName = albums.get(getAdapterPosition()).getName();
                        // If no favourite playlist exists the tap does nothing; otherwise the name
                        // is toggled: a stored name is removed and gets the outline icon, an
                        // absent one is added and gets the filled icon, with the icon set before
                        // the playlist is written.
                        if (favoritePlaylist != null) {
                            if (favoritePlaylist.hasExtItem(context, albumName)) {
                                favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                                favoritePlaylist.removeExtItem(context, albumName);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_remove_album), Toast.LENGTH_SHORT).show();
                            } else {
                                favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
                                favoritePlaylist.addExtItem(context, albumName);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_add_album), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                }
            });
        }
    }
}

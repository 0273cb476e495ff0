/*
 * Shows artist groups in a RecyclerView with the same row model as the album list: the name, a
 * song count, circular artwork and a favourite heart. Artwork comes from a stored PNG named after
 * the artist if present, otherwise from an art-by-artist map, and both the main and the fallback
 * image are circle-cropped. Favourite state lives in the playlist whose id is -1, read from the
 * database on each bind and again on each heart tap. Row and more-button taps pass the MediaGroup
 * at the holder's current position to the FolderMenuListener.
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

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor swaps this for the caller's list, so the adapter shows whatever that list
     * holds when it is notified.
     */
    private ArrayList<MediaGroup> artists = new ArrayList<>();
    private Context context;
    private FolderMenuListener listener;
    private App app;

    public ArtistAdapter(Context context, ArrayList<MediaGroup> artists, FolderMenuListener listener) {
        this.artists = artists;
        this.context = context;
        this.listener = listener;
        // The cast requires the application to be an App and throws ClassCastException otherwise.
        this.app = (App) context.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe because onCreateViewHolder returns only ArtistHolder.
        ArtistAdapter.ArtistHolder artistHolder = (ArtistAdapter.ArtistHolder) holder;
        MediaGroup artist = artists.get(position);

        artistHolder.titleView.setText(artist.getName());
        // Example: an artist named Blue Skies maps to <files dir>/img/ext_artist_Blue Skies.png,
        // the name inserted as is.
        String url = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_artist_" + artist.getName() + ".png";
        if (new File(url).exists()) {
            // The error request gets its own circleCropTransform, so the default art is round too;
            // without it a failed load would show a square image.
            Glide.with(context).load(new File(url))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(artist.getName()))
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()))
                    .into(artistHolder.thumbView);
        } else {
            // With no stored PNG, the art path comes from the map keyed by artist name, falling
            // back to the round default art on error.
            Glide.with(context).load((String) DataHolderNew.getFolderArtByArtist()
                    .get(artist.getName()))
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(artist.getName()))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()))
                    .into(artistHolder.thumbView);

        }
        // Example: an artist with 3 songs shows "3 " followed by the items string.
        artistHolder.countView.setText(artist.getSongs().size() + " " + context.getString(R.string.list_audio_playlist_items));

        // the playlist with id -1 keeps the favourite artists
        Playlist favoritePlaylist = null;
        // The playlists are read on every bind, so the heart follows the stored state each time a
        // row is shown.
        List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), context);
        for(Playlist playlist : playlists) {
            if (playlist.getId() == -1L) {
                favoritePlaylist = playlist;
                break;
            }
        }

        if (favoritePlaylist != null) {
            artistHolder.favoriteView.setVisibility(View.VISIBLE);
            if (favoritePlaylist.hasExtItem(context, artist.getName())) {
                artistHolder.favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
            } else {
                artistHolder.favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
            }
        } else {
            // Without a favourite playlist the heart is hidden, so a recycled row does not keep a
            // heart from an earlier bind.
            artistHolder.favoriteView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item, parent, false));
    }

    /**
     * Non-static, so its click handlers see the adapter's current artists list and listener.
     */
    class ArtistHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView favoriteView;
        private ImageView thumbView;
        private ImageView moreView;

        public ArtistHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is negative while the row has no adapter position; the size check guards
                    // against a list that shrank after binding.
                    if (getAdapterPosition() >= 0 && artists.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderClick(artists.get(getAdapterPosition()));
                    }
                }
            });

            // The artist_item layout is searched with album_item ids, so it must declare its views
            // under those ids or these lookups return null.
            titleView = itemView.findViewById(R.id.album_item_tvTitle);
            countView = itemView.findViewById(R.id.album_item_tvNumber);
            favoriteView = itemView.findViewById(R.id.album_item_ivFavorite);
            ImageView backgroundView = itemView.findViewById(R.id.artist_item_bg);
            thumbView = itemView.findViewById(R.id.album_item_ivThumbnail);
            moreView = itemView.findViewById(R.id.album_item_ivMore);

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && artists.size() > getAdapterPosition() && listener != null) {
                        listener.onFolderMore(artists.get(getAdapterPosition()));
                    }
                }
            });

            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener check here, because the tap writes the favourite playlist
                    // directly.
                    if (getAdapterPosition() >= 0 && artists.size() > getAdapterPosition()) {
                        Playlist favoritePlaylist = null;
                        // Reloaded at tap time so the toggle starts from what is stored, not from
                        // what was shown at bind time.
                        List<Playlist> playlists = Playlist.loadAllPlaylists(app.database.playlistDao(), context);
                        for(Playlist playlist : playlists) {
                            if (playlist.getId() == -1L) {
                                favoritePlaylist = playlist;
                                break;
                            }
                        }

                        String artistName = artists.get(getAdapterPosition()).getName();
                        // With no favourite playlist nothing happens; otherwise a stored name is
                        // removed and gets the outline icon, an absent one is added and gets the
                        // filled icon, and the icon is changed before the playlist is written.
                        if (favoritePlaylist != null) {
                            if (favoritePlaylist.hasExtItem(context, artistName)) {
                                favoriteView.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                                favoritePlaylist.removeExtItem(context, artistName);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_remove_artist), Toast.LENGTH_SHORT).show();
                            } else {
                                favoriteView.setImageResource(R.drawable.ic_favorite_white_48dp);
                                favoritePlaylist.addExtItem(context, artistName);
                                Toast.makeText(context, context.getString(R.string.list_item234_popup_love_msg_add_artist), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

}

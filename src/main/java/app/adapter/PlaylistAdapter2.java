/*
 * Lists playlists with name, item count and thumbnail, and reports row taps, and more-icon taps
 * together with the tapped view, to PlaylistListener. Binding picks images by id. Ids -1, -2 and
 * -3 get fixed artist, album and folder icons and are counted with getExtItemCount. Id 1 gets a
 * song icon. Other ids use their track count and artwork, tried in order: album art through Glide,
 * then the bitmap from getThumbnail, then the first song's artwork, then the song icon. A failed
 * album-art load falls back to the first song or the icon. Each holder records its bound playlist
 * so that late async callbacks can be discarded.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import artwork.ArtworkUtils;
import app.data.Playlist;
import transform.ImageTransformation;

import java.util.ArrayList;

public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Playlist> playlistList = new ArrayList<>();
    /**
     * Read at the end of every bind to show or hide the more icon; it starts as true.
     */
    private boolean showMoreButton = true;

    private Context context;
    private PlaylistListener listener;


    public PlaylistAdapter2(final Context context, final ArrayList<Playlist> playlists, final PlaylistListener listener) {
        this.playlistList = playlists;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlistList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;

        final Playlist playlist = playlistList.get(position);
        // Set before any image load starts, so the asynchronous callbacks compare against the
        // playlist this holder shows now.
        playlistHolder.boundPlaylist = playlist;
        playlistHolder.titleView.setText(playlist.getName());
        // built-in playlists are marked by special ids
        if (playlist.getId() == -1L) {
            Glide.with(context).load(R.drawable.ext_icon_artist_default).into(playlistHolder.thumbnailView);
            // Built-in ids count their entries with getExtItemCount and use a different label
            // string than the track-based playlists.
            playlistHolder.countView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.list_audio_playlist_items_item));
        } else if (playlist.getId() == -2L) {
            Glide.with(context).load(R.drawable.ext_icon_album_default).into(playlistHolder.thumbnailView);
            playlistHolder.countView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.list_audio_playlist_items_item));
        } else if (playlist.getId() == -3L) {
            Glide.with(context).load(R.drawable.ext_ic_song_folder).into(playlistHolder.thumbnailView);
            playlistHolder.countView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.list_audio_playlist_items_item));
        } else if (playlist.getId() == 1L) {
            Glide.with(context).load(R.drawable.ext_ic_song).into(playlistHolder.thumbnailView);
            // Id 1 is counted by tracks like a user playlist and differs only by its fixed icon.
            playlistHolder.countView.setText(playlist.getTracks().size() + " " + context.getString(R.string.list_audio_playlist_items));
        } else {
            playlistHolder.countView.setText(playlist.getTracks().size() + " " + context.getString(R.string.list_audio_playlist_items));
            // Null or empty album art means the playlist's own thumbnail bitmap is tried next.
            if(TextUtils.isEmpty(playlist.getAlbumArt())){
                Bitmap bitmap = playlist.getThumbnail(context);
                if(bitmap != null && !bitmap.isRecycled()){
                    Glide.with(context)
                            .load(bitmap)
                            .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                            .into(playlistHolder.thumbnailView);
                }else {
                    // Without a usable thumbnail, the first song id supplies artwork; an empty id
                    // array falls back to the default song icon.
                    if(playlist.getSongIdArray().length > 0) {
                        ArtworkUtils.loadSongArtwork(context, playlist.getSongIdArray()[0], playlistHolder.thumbnailView, true);
                    }else {
                        Glide.with(context).load(R.drawable.ext_ic_song).into(playlistHolder.thumbnailView);
                    }
                }
            }else {

                // A CustomTarget is not tied to the ImageView the way into(ImageView) is, so a
                // later request for the same view does not cancel this one; the boundPlaylist
                // checks in the callbacks cover that case.
                Glide.with(context)
                        .load(playlist.getAlbumArt())
                        .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The holder is captured by the target; if the view was rebound
                                // to another playlist before the load ends, the image is dropped.
                                if (playlistHolder.boundPlaylist != playlist) {
                                    return;
                                }
                                playlistHolder.thumbnailView.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // The same rebinding guard on failure keeps a fallback load from
                                // starting into a view that now shows another playlist.
                                if (playlistHolder.boundPlaylist != playlist) {
                                    return;
                                }
                                // The failure fallback matches the no-thumbnail case: first song's
                                // artwork, or the song icon when the playlist has no songs.
                                if(playlist.getSongIdArray().length > 0) {
                                    ArtworkUtils.loadSongArtwork(context, playlist.getSongIdArray()[0], playlistHolder.thumbnailView, true);
                                }else {
                                    Glide.with(context).load(R.drawable.ext_ic_song).into(playlistHolder.thumbnailView);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }
        // Visibility is set on every bind because holders are reused across positions.
        if (showMoreButton) {
            playlistHolder.moreView.setVisibility(View.VISIBLE);
        } else {
            playlistHolder.moreView.setVisibility(View.GONE);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_audio_file_library_item, parent, false));
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView thumbnailView;
        private ImageView moreView;
        /**
         * Compared by reference (!=) in the Glide callbacks, so only the exact Playlist object
         * bound last counts as current.
         */
        private Playlist boundPlaylist;

        public PlaylistViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 or one past the list end, or a null listener, makes the tap
                    // do nothing.
                    if (getAdapterPosition() >= 0 && playlistList.size() > getAdapterPosition() && listener != null) {
                        listener.onPlaylistClick(playlistList.get(getAdapterPosition()));
                    }
                }
            });
            titleView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            countView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            thumbnailView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            moreView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivMore);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0 && playlistList.size() > getAdapterPosition() && listener != null) {
                        // The tapped more icon itself is passed along with the playlist.
                        listener.onPlaylistMore(view, playlistList.get(getAdapterPosition()));
                    }
                }
            });

        }
    }
}

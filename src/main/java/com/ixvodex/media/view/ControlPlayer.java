/*
 * Shows a compact player bar for the current song: title, artist, round artwork, a favourite
 * heart, a next button, a play/pause toggle and a progress strip. A caller feeds it with bindAudio
 * for each song, setProgress as playback advances, and stopRotation when playback stops. When
 * bindAudio is called with autoStart, the artwork starts spinning and the toggle flips once the
 * artwork loads or fails to load. The buttons call PlaybackController directly, a tap on the bar
 * goes to the ControlPlayerListener, and the heart edits the favourite playlist through the app
 * database. currentId and cancellationSignal carry over between bindAudio calls, so a song that
 * has not changed skips the artwork reload.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ohoussein.playpause.PlayPauseView;

import java.util.Arrays;

import artwork.ArtworkUtils;
import app.data.Playlist;
import ui.home.ControlPlayerListener;
import app.media.util.PlaybackController;
import com.bumptech.glide.request.RequestOptions;
import app.billing.ScreenSize;
import com.bumptech.glide.request.target.CustomTarget;

public class ControlPlayer extends RelativeLayout {
    private View progress;
    private ImageView icon;
    private Animation rotation;
    private TextView name;
    private TextView artist;
    private ImageView favorite;
    private ImageView next;
    private App app;
    /**
     * Stays null until setControlPlayerListener is called; while it is null, a tap on the bar does
     * nothing.
     */
    private ControlPlayerListener listener;
    private PlayPauseView playPause;
    /**
     * Signal handed to the thumbnail load of the latest bindAudio; it is cancelled and replaced on
     * the next artwork reload.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Id of the song whose artwork was last requested. It starts at -1, so the first bindAudio of
     * any other id always loads artwork.
     */
    private long currentId = -1;

    /**
     * Only this two-argument constructor exists, the one used when the view is inflated from XML,
     * and it builds all child views at once.
     */
    public ControlPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();
        // The layout is inflated with no root and then added with LayoutParams(-1, -2), meaning
        // match-parent width and wrap-content height.
        View content = inflate(getContext(), R.layout.view_control_player, null);
        addView(content, new LayoutParams(-1, -2));

        progress = content.findViewById(R.id.view_control_player_process);
        icon = (ImageView) content.findViewById(R.id.view_control_player_ivIcon);
        // With fill enabled and both fill flags set, the rotated frame is kept before the
        // animation starts and after it ends.
        rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_view);
        rotation.setFillAfter(true);
        rotation.setFillBefore(true);
        rotation.setFillEnabled(true);

        name = content.findViewById(R.id.view_control_player_tvName);
        artist = content.findViewById(R.id.view_control_player_tvArtist);
        favorite = content.findViewById(R.id.view_control_player_ivFavorite);
        next = content.findViewById(R.id.view_control_player_ivNext);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next song is requested only when ArtworkUtils.isClickAllowed() returns true.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(getContext());
                }
            }
        });

        playPause = (PlayPauseView) content.findViewById(R.id.view_control_player_toogle);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips first, then the branch reads isPlaying from before the change:
                // playing leads to pause, anything else leads to play.
                playPause.toggle();

                if (PlaybackController.isPlaying()) {
                    PlaybackController.pause(getContext());
                } else {
                    PlaybackController.play(getContext());
                }
            }
        });

        // Covers taps on the bar outside the child buttons, which handle their own clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayerClick();
                }
            }
        });
    }

    private void startRotation() {
        // Posting makes this run on the UI thread after pending layout, so getWidth and getHeight
        // give real sizes for the pivot.
        post(new Runnable() {
            @Override
            public void run() {
                // The spin starts only when the icon has no animation, so repeated calls while it
                // spins do not restart it.
                if (icon != null && icon.getAnimation() == null) {
                    icon.setPivotX(getWidth() / 2f);
                    icon.setPivotY(getHeight() / 2f);

                    rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_view);
                    rotation.setFillAfter(true);
                    rotation.setFillBefore(true);
                    rotation.setFillEnabled(true);
                    icon.startAnimation(rotation);
                }

                // Sets the toggle to the opposite state of the one stopRotation sets, so the
                // button follows the spinning artwork.
                if (playPause != null) {
                    playPause.change(false, false);
                }
            }
        });
    }

    /**
     * Unlike startRotation, this is not posted: the spin and the toggle change at once.
     */
    public void stopRotation() {
        if (icon != null) {
            icon.clearAnimation();
        }

        if (playPause != null) {
            playPause.change(true, false);
        }
    }

    public void setProgress(long position, long duration) {
        // Position -1 and a duration under 1 ms are ignored, which also keeps the division below
        // from dividing by zero.
        if (progress == null || position == -1 || duration < 1) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams params = (LayoutParams) progress.getLayoutParams();
                // The strip width is position divided by duration, times ScreenSize.width.
                // Example: 30000 of 120000 ms with a width of 1080 gives 0.25 × 1080 = 270 px.
                params.width = (int) ((position / 1000f / ((duration) / 1000f)) * ScreenSize.width);
                progress.setLayoutParams(params);
            }
        });
    }

    /**
     * Title, artist and the heart are refreshed on every call with non-null data. The artwork is
     * reloaded only when ignoreId or autoStart is true or the id differs from currentId.
     */
    public void bindAudio(final AudioData data, boolean ignoreId, boolean autoStart) {
        if (data == null) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (favorite != null) {
            // Favorite ids are stored as one string joined by "¥¥"
            String favoriteIds = app.database.playlistDao().getFavoriteIds();

            if (!TextUtils.isEmpty(favoriteIds)) {
                String[] ids = favoriteIds.split("¥¥");
                // Ids are compared as strings, so the stored favoriteIds must hold the plain decimal form
                // of each id.
                if (Arrays.asList(ids).contains(data.getId() + "")) {
                    favorite.setImageResource(R.drawable.ic_favorite_white_48dp);
                } else {
                    favorite.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                }
            } else {
                favorite.setImageResource(R.drawable.ic_favorite_border_white_48dp);
            }

            // The handler reads the favourite ids again and uses app.currentAudio at click time,
            // not the data passed to bindAudio.
            favorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String favoriteIds = app.database.playlistDao().getFavoriteIds();

                        if (!TextUtils.isEmpty(favoriteIds)) {
                            String[] ids = favoriteIds.split("¥¥");

                            // The current song is already a favourite, so it is removed from the
                            // favourite playlist.
                            if (Arrays.asList(ids).contains(app.currentAudio.getId() + "")) {
                                // Only the first playlist whose name equals the favourite playlist
                                // string is changed. If no playlist matches, nothing changes, but
                                // the toast and the icon still update.
                                for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), getContext())) {
                                    if (playlist.getName().equals(getContext().getString(R.string.playlist_name_favorite))) {
                                        playlist.removeSong(app.currentAudio.getId());
                                        break;
                                    }
                                }

                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                                favorite.setImageResource(R.drawable.ic_favorite_border_white_48dp);

                            } else {
                                for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), getContext())) {
                                    if (playlist.getName().equals(getContext().getString(R.string.playlist_name_favorite))) {
                                        playlist.addSong(app.currentAudio.getId());
                                        break;
                                    }
                                }

                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                                favorite.setImageResource(R.drawable.ic_favorite_white_48dp);
                            }

                        } else {
                            // With no favourite ids stored, the song can only be added.
                            for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), getContext())) {
                                if (playlist.getName().equals(getContext().getString(R.string.playlist_name_favorite))) {
                                    playlist.addSong(app.currentAudio.getId());
                                    break;
                                }
                            }

                            Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                            favorite.setImageResource(R.drawable.ic_favorite_white_48dp);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (name != null) {
            name.setText(data.getDisplayName());
        }

        if (artist != null) {
            artist.setText(data.getArtist());
        }

        // Example: binding the same id again with ignoreId and autoStart both false only refreshes
        // the texts and the heart, and skips everything below.
        if (ignoreId || currentId != data.getId() || autoStart) {
            currentId = data.getId();

            // Cancels the signal left from the previous reload before a fresh one is made for this
            // load.
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
            cancellationSignal = new CancellationSignal();

            RequestBuilder request = null;

            // With no album-art string, API 29 and up try a ContentResolver thumbnail sized to
            // control_player_ic_size; below 29, the artwork URI from ArtworkUtils is used.
            if (TextUtils.isEmpty(data.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        Bitmap artwork = getContext().getContentResolver().loadThumbnail(Uri.parse(data.getUri()),
                                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.control_player_ic_size), getContext().getResources().getDimensionPixelSize(R.dimen.control_player_ic_size)), cancellationSignal);

                        // A null or recycled bitmap throws, so the catch below falls back to the
                        // ArtworkUtils artwork URI.
                        if (artwork != null && !artwork.isRecycled()) {
                            request = Glide.with(getContext()).load(artwork).apply(RequestOptions.circleCropTransform());
                        } else {
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        request = Glide.with(getContext()).load(ArtworkUtils.getArtworkUri(data.getId())).apply(RequestOptions.circleCropTransform());
                    }
                } else {
                    request = Glide.with(getContext()).load(ArtworkUtils.getArtworkUri(data.getId())).apply(RequestOptions.circleCropTransform());
                }
            } else {
                // An album-art string is loaded from Glide's disk cache with all strategies,
                // skipping the memory cache, and circle-cropped like the other sources.
                request = Glide.with(getContext()).load(data.getAlbumArt()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).apply(RequestOptions.circleCropTransform());
            }

            // The result goes to a CustomTarget rather than straight into the ImageView, so the
            // spin can start only after the drawable is set.
            request.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    if (icon != null) {
                        icon.setImageDrawable(resource);
                        if (autoStart) {
                            startRotation();
                        }
                    }
                }

                // Nothing holds the drawable outside the icon, so there is nothing to release
                // here.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A song without artwork keeps the plain icon, and still turns and shows its state.
                    if (icon != null && autoStart) {
                        startRotation();
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null turns bar taps into no-ops.
     */
    public void setControlPlayerListener(ControlPlayerListener listener) {
        this.listener = listener;
    }
}

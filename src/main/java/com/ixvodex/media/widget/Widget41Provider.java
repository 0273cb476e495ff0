/*
 * Runs a home-screen music widget. updateWidget builds RemoteViews for one widget instance: the
 * current track's title and artwork, its favorite state, the shuffle state and a play/pause icon,
 * all in one of four colour themes. Each button sends a broadcast with a custom action back to
 * this provider. onReceive handles it by changing playback, shuffle, theme or the favorites
 * playlist, then refreshing the widgets. State comes from the App instance (current audio,
 * repository, database), PlaybackController and PlayerSettings. updateAll refreshes every placed
 * instance and also runs on enable and on the standard update broadcast.
 */
package com.ixvodex.media.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.widget.RemoteViews;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import app.media.util.PlaybackController;

import app.data.Playlist;

import util.Logger;

import common.ActionEvent;
import artwork.ArtworkUtils;
import common.PlayerSettings;

public class Widget41Provider extends AppWidgetProvider {

    /**
     * Explicit broadcast to this provider. Every button uses request code 0, but their
     * PendingIntents stay distinct because the actions differ.
     */
    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, Widget41Provider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Finds the track in this order: the App's current audio, then the id reported by
     * PlaybackController, then the repository's current song id, each looked up in
     * DataHolderNew.listMusicById. A lookup that throws counts as a miss.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        App app = ((App) context.getApplicationContext());
        AudioData audioData = app.currentAudio;
        if (audioData == null) {
            try {
                long currentSongId = PlaybackController.getCurrentAudioId();
                audioData = DataHolderNew.listMusicById.get(currentSongId);
            } catch (Exception e) {
            }
        }
        if (audioData == null) {
            try {
                audioData = DataHolderNew.listMusicById.get(app.repository.currentSong);
            } catch (Exception e) {
            }
        }
        // If no track is found, this instance is not updated and keeps its previous views.
        if (audioData == null) return;

        // Click on the widget opens the app
        Intent activity = new Intent(context, MainActivityNew.class);
        // Tapping the widget body opens MainActivityNew.
        PendingIntent pendingActivity = PendingIntent.getActivity(context, 0, activity, 0);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_41);
        views.setOnClickPendingIntent(R.id.widget_content, pendingActivity);
        views.setOnClickPendingIntent(R.id.widget_ivTheme, createActionIntent(context, "action_widget_change_theme"));
        views.setOnClickPendingIntent(R.id.widget_shuffle, createActionIntent(context, "action_widget_change_shuffle"));
        views.setOnClickPendingIntent(R.id.widget_prev, createActionIntent(context, "action_widget_prev"));
        views.setOnClickPendingIntent(R.id.widget_playPause, createActionIntent(context, "action_widget_play_pause"));
        views.setOnClickPendingIntent(R.id.widget_next, createActionIntent(context, "action_widget_next"));
        views.setOnClickPendingIntent(R.id.widget_favorite, createActionIntent(context, "action_widget_favorite"));

        boolean blackTheme = false;
        // Themes 0 and 1 use a black title and black icons; 2 and 3 use white. The modulo wraps
        // the theme counter, so 6 gives theme 2. A negative value matches no case, which leaves
        // the layout's own background with white icons.
        switch (PlayerSettings.getInstance().getWidgetTheme() % 4) {
            case 0:
                blackTheme = true;
                views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_0);
                break;
            case 1:
                views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_1);
                blackTheme = true;
                break;
            case 2:
                views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_2);
                break;
            case 3:
                views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_3);
                break;
        }
        views.setTextViewText(R.id.widget_tvTitle, audioData.getDisplayName());
        // bitmap
        Bitmap bmp = null;
        // Artwork is tried in this order: the album-art file path; then, on API 29+, a
        // 50sdp-square content thumbnail of the track URI; then the cached file from
        // ArtworkUtils.getArtworkFile.
        if (!TextUtils.isEmpty(audioData.getAlbumArt())) {
            bmp = BitmapFactory.decodeFile(audioData.getAlbumArt());
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    bmp = context.getContentResolver().loadThumbnail(Uri.parse(audioData.getUri()), new Size(context.getResources().getDimensionPixelSize(R.dimen._50sdp), context.getResources().getDimensionPixelSize(R.dimen._50sdp)), null);
                    // A null or recycled thumbnail is turned into an exception, so it reaches the
                    // same file fallback used on older API levels.
                    if (bmp == null || bmp.isRecycled()) {
                        throw new RuntimeException("bitmap error");
                    }
                } catch (Exception e) {
                    bmp = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(audioData.getId()).getAbsolutePath());
                }
            } else {
                bmp = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(audioData.getId()).getAbsolutePath());
            }
        }
        // If no bitmap could be decoded, the thumbnail view keeps its layout default.
        if (bmp != null && !bmp.isRecycled()) {
            Bitmap bitmap = ArtworkUtils.prepareThumbnail(bmp);
            views.setImageViewBitmap(R.id.widget_ivThumbnail, bitmap);
        }
        boolean isFavorite = false;
        // Favorites are stored as one string of ids joined by a two-character separator. Ids are
        // compared as whole strings, so id 4 does not match a stored 40.
        String favoriteString = app.database.playlistDao().getFavoriteIds();
        if (!TextUtils.isEmpty(favoriteString)) {
            String []arrays = favoriteString.split("\u00a5\u00a5");
            if (Arrays.asList(arrays).contains("" + audioData.getId())) {
                isFavorite = true;
            }
        }
        // Handle widget color
        if (blackTheme) {
            views.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_black_ic_theme);
            views.setTextColor(R.id.widget_tvTitle, Color.BLACK);
            if (app.repository.shuffleMode == 0) {
                views.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_normal);
            } else {
                views.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_shuffle);
            }
            views.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_black_ic_prev);
            // If isPlaying throws, the play/pause icon is left unset for this update; the white
            // branch below does the same.
            try {
                if (PlaybackController.isPlaying()) {
                    views.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_pause);
                } else views.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_play);
            } catch (Exception e) {
            }
            views.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_black_ic_next);
            if (isFavorite) {
                // Both themes use the same filled drawable for a favorite.
                views.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else views.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_black_ic_favorite);
        } else {
            views.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_white_ic_theme);
            views.setTextColor(R.id.widget_tvTitle, Color.WHITE);
            if (app.repository.shuffleMode == 0) {
                views.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_normal);
            } else {
                views.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_shuffle);
            }
            views.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_white_ic_prev);
            try {
                if (PlaybackController.isPlaying()) {
                    views.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_pause);
                } else views.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_play);
            } catch (Exception e) {
            }
            views.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_white_ic_next);
            if (isFavorite) {
                views.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else views.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_white_ic_favorite);
        }

        // Replaces the views of this one instance only; updateAll loops over all of them.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void updateAll(Context appContext) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(appContext);
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(appContext,
                        Widget41Provider.class));
        // Gets the ids of every placed instance of this provider; with no instances, nothing is
        // built.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(AppWidgetManager.getInstance(appContext), appContext, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.info("Widget41Provider onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.info("Widget41Provider onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.info("Widget41Provider onEnabled");
        // Draws the first instance as soon as the provider is enabled.
        updateAll(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to onUpdate, onEnabled, onDeleted
        // and the other callbacks; the switch below adds the custom button actions.
        super.onReceive(context, intent);
        // Broadcasts without an action stop here, after the base class has handled them.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        Logger.debug("onReceive widgetProvider 41 " + intent.getAction());
        final App app = ((App) context.getApplicationContext());
        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                // Refreshes every instance, even when the broadcast carries no widget ids.
                updateAll(context);
                break;
            // Handle widget buttons
            case "action_widget_prev":
                // Transport buttons act only when no tap went through in the last 500 ms. Otherwise
                // the tap is dropped and no widget refresh is triggered.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playPrevious(context);
                }
                break;
            case "action_widget_play_pause":
                if (ArtworkUtils.isClickAllowed()) {
                    // Toggles on the current state: pauses when playing, otherwise plays.
                    if (PlaybackController.isPlaying()) {
                        PlaybackController.pause(context);
                    } else {
                        PlaybackController.play(context);
                    }
                }
                break;
            case "action_widget_next":
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(context);
                }
                break;
            case "action_widget_change_theme":
                // Advances the stored theme counter, which the next updateWidget reduces modulo 4.
                PlayerSettings.getInstance().nextWidgetTheme();
                app.updateWidgets();
                break;
            case "action_widget_favorite":
                // Any exception, such as a null app.currentAudio, abandons the toggle, but the
                // widgets are still refreshed below.
                try {
                    // Toggles the current track in the playlist named with the localized favorite
                    // name. The track is removed if its id is in the stored favorite string;
                    // otherwise, including when that string is empty, it is added.
                    String favoriteString = app.database.playlistDao().getFavoriteIds();
                    if (!TextUtils.isEmpty(favoriteString)) {
                        String []arrays = favoriteString.split("\u00a5\u00a5");
                        // Uses app.currentAudio only, while updateWidget may be showing a track
                        // found through its fallbacks.
                        if (Arrays.asList(arrays).contains("" + app.currentAudio.getId())) {
                            for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), context)) {
                                if (playlist.getName().equals(context.getString(R.string.playlist_name_favorite))) {
                                    playlist.removeSong(app.currentAudio.getId());
                                    break;
                                }
                            }
                        } else {
                            for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), context)) {
                                if (playlist.getName().equals(context.getString(R.string.playlist_name_favorite))) {
                                    playlist.addSong(app.currentAudio.getId());
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), context)) {
                            if (playlist.getName().equals(context.getString(R.string.playlist_name_favorite))) {
                                playlist.addSong(app.currentAudio.getId());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                app.updateWidgets();
                break;
            case "action_widget_change_shuffle":
                // Toggles between shuffle modes 0 and 1. The repository state changes even when
                // the PlaybackController call throws.
                if (app.repository.shuffleMode == 0) {
                    try {
                        PlaybackController.setShuffleMode(context, 1);
                    } catch (Exception e) {
                    }
                    app.repository.setShuffleMode(1);
                } else {
                    try {
                        PlaybackController.setShuffleMode(context, 0);
                    } catch (Exception e) {
                    }
                    app.repository.setShuffleMode(0);
                }
                app.updateWidgets();
                // Posts an ActionEvent on the default EventBus so that subscribers see shuffle
                // changes made from the widget.
                EventBus.getDefault().post(new ActionEvent("action_change_shuffle_widget"));
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Rebuilds each instance the system names, using the manager it supplied.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(appWidgetManager, context, appWidgetId);
        }
    }
}

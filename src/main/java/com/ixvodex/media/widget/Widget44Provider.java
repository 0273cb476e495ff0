/*
 * Drives a home-screen widget that shows the current track, its artwork, favorite state, shuffle
 * mode, queue position and a track list, and turns taps into playback and settings changes.
 * updateWidget builds one RemoteViews per widget id from App state, PlaybackController and the
 * favorites string in the playlist DAO; updateAllWidgets, onEnabled, onUpdate and the update
 * broadcast all end up there. Every button is wired to a broadcast back to this same provider, so
 * onReceive handles taps by action string and then repaints, directly or through
 * app.updateWidgets(). List rows come from WidgetRemoteViewsService, and row taps come back
 * through the list's template broadcast with a "position" extra.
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
import android.text.TextUtils;
import android.util.Size;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.Arrays;
import java.util.List;

import util.Logger;

import org.greenrobot.eventbus.EventBus;

import app.media.util.PlaybackController;

import app.data.Playlist;

import artwork.ArtworkUtils;
import common.ActionEvent;
import common.PlayerSettings;

public class Widget44Provider extends AppWidgetProvider {

    /**
     * Builds a broadcast aimed at this provider carrying the given action. The actions differ, so
     * the PendingIntents stay distinct even though each one uses request code 0, and onReceive
     * tells them apart by that action string.
     */
    private static PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, com.ixvodex.media.widget.Widget44Provider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Renders one widget instance. It resolves the track to show, then sets click targets, theme
     * background, title, artwork, theme-dependent icons and colors, artist, queue position and
     * list adapter. Nothing reaches the widget until the final updateAppWidget call.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, int widgetId) {
        App app = (App) context.getApplicationContext();
        AudioData audioData = app.currentAudio;
        // The track falls back from app.currentAudio to the controller's current id and then to
        // the repository's current song. Lookup failures are swallowed so that the next source is
        // tried.
        if (audioData == null) {
            try {
                long id = PlaybackController.getCurrentAudioId();
                audioData = DataHolderNew.listMusicById.get(id);
            } catch (Exception ignored) {
            }
        }
        if (audioData == null) {
            try {
                audioData = DataHolderNew.listMusicById.get(app.repository.currentSong);
            } catch (Exception ignored) {
            }
        }
        // With no track found the method returns before updateAppWidget, so the widget keeps
        // whatever it last showed.
        if (audioData == null) {
            return;
        }

        boolean darkTheme = false;
        // A tap on the widget body outside the buttons opens the main activity.
        PendingIntent intentApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivityNew.class), 0);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_44);

        rv.setOnClickPendingIntent(R.id.widget_content, intentApp);

        // Each control sends its own action to this provider; the matching handlers are the cases
        // in onReceive.
        rv.setOnClickPendingIntent(R.id.widget_ivTheme, buildActionIntent(context, "action_widget_change_theme"));
        rv.setOnClickPendingIntent(R.id.widget_shuffle, buildActionIntent(context, "action_widget_change_shuffle"));
        rv.setOnClickPendingIntent(R.id.widget_prev, buildActionIntent(context, "action_widget_prev"));
        rv.setOnClickPendingIntent(R.id.widget_playPause, buildActionIntent(context, "action_widget_play_pause"));
        rv.setOnClickPendingIntent(R.id.widget_next, buildActionIntent(context, "action_widget_next"));
        rv.setOnClickPendingIntent(R.id.widget_favorite, buildActionIntent(context, "action_widget_favorite"));

        int widgetTheme = PlayerSettings.getInstance().getWidgetTheme();
        // The stored theme index wraps modulo 4, so 6 picks case 2 and background 2. A negative
        // index gives a negative remainder (-1 % 4 is -1). It then lands in default, sets no
        // background and takes the white-icon branch.
        switch (widgetTheme % 4) {
            case 0: {
                darkTheme = true;
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_0);
                break;
            }
            case 1: {
                darkTheme = true;
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_1);
                break;
            }
            case 2: {
                darkTheme = false;
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_2);
                break;
            }
            case 3: {
                darkTheme = false;
                rv.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_3);
                break;
            }
            default: {
                darkTheme = false;
                break;
            }
        }


        rv.setTextViewText(R.id.widget_tvTitle, audioData.getDisplayName());
        Bitmap bitmap = null;
        // A non-empty album-art path is decoded directly. Otherwise API 29+ asks the content
        // resolver for a 64sdp square thumbnail of the track URI, and a null or recycled result is
        // turned into an exception so the catch falls back to the artwork file kept per track id.
        // Older releases use only that file.
        if (TextUtils.isEmpty(audioData.getAlbumArt())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audioData.getUri()), new Size(context.getResources().getDimensionPixelSize(R.dimen._64sdp), context.getResources().getDimensionPixelSize(R.dimen._64sdp)), null);
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new RuntimeException("bitmap error");
                    }
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(audioData.getId()).getAbsolutePath());
                }
            } else {
                bitmap = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(audioData.getId()).getAbsolutePath());
            }
        } else {
            bitmap = BitmapFactory.decodeFile(audioData.getAlbumArt());
        }
        // If every decode failed, the thumbnail view is not set and shows the layout's default
        // image.
        if (bitmap != null && !bitmap.isRecycled()) {
            rv.setImageViewBitmap(R.id.widget_ivThumbnail, ArtworkUtils.prepareThumbnail(bitmap));
        }

        boolean isFavorite = false;
        // Favorites are stored as one string of ids joined by "¥¥". For example "12¥¥34" splits to
        // ["12", "34"], so a track with id 34 is marked favorite. The id is compared as text, so
        // only an exact string match counts.
        String listFavoriteString = app.database.playlistDao().getFavoriteIds();
        if (!TextUtils.isEmpty(listFavoriteString)) {
            List<String> favoriteIds = Arrays.asList(listFavoriteString.split("¥¥"));
            if (favoriteIds.contains(audioData.getId() + "")) {
                isFavorite = true;
            }
        }

        // Black icons, black title text and translucent black separators and secondary text. The
        // else branch repeats the same sequence with white drawables and colors, so a new control
        // has to be added to both. Any shuffleMode other than 0 shows the shuffle icon.
        if (darkTheme) {// do cac theme 0, 1
            rv.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_black_ic_theme);
            rv.setTextColor(R.id.widget_tvTitle, Color.BLACK);
            if (app.repository.shuffleMode == 0) {
                rv.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_normal);
            } else {
                rv.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_shuffle);
            }
            rv.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_black_ic_prev);
            // If the playback state can't be read, the play/pause icon keeps the layout default.
            try {
                if (PlaybackController.isPlaying()) {
                    rv.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_pause);
                } else {
                    rv.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_play);
                }
            } catch (Exception e) {
            }
            rv.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_black_ic_next);
            // Both branches use the same widget_ic_favorite drawable for a favorite track, so that
            // icon does not change with the theme.
            if (isFavorite) {
                rv.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else {
                rv.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_black_ic_favorite);
            }

            rv.setInt(R.id.widget_line0, "setBackgroundColor", ContextCompat.getColor(context, R.color.black10));
            rv.setTextColor(R.id.widget_tvArtist, ContextCompat.getColor(context, R.color.black50));
            rv.setTextColor(R.id.widget_tvPlaylist, ContextCompat.getColor(context, R.color.black50));
            rv.setInt(R.id.widget_line1, "setBackgroundColor", ContextCompat.getColor(context, R.color.black10));

        } else {// do cac theme 2, 3

            rv.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_white_ic_theme);
            rv.setTextColor(R.id.widget_tvTitle, Color.WHITE);

            if (app.repository.shuffleMode == 0) {
                rv.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_normal);
            } else {
                rv.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_shuffle);
            }

            rv.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_white_ic_prev);

            try {
                if (PlaybackController.isPlaying()) {
                    rv.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_pause);
                } else {
                    rv.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_play);
                }
            } catch (Exception e) {
            }

            rv.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_white_ic_next);

            if (isFavorite) {
                rv.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else {
                rv.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_white_ic_favorite);
            }

            rv.setInt(R.id.widget_line0, "setBackgroundColor", ContextCompat.getColor(context, R.color.white10));
            rv.setTextColor(R.id.widget_tvArtist, ContextCompat.getColor(context, R.color.white50));
            rv.setTextColor(R.id.widget_tvPlaylist, ContextCompat.getColor(context, R.color.white50));
            rv.setInt(R.id.widget_line1, "setBackgroundColor", ContextCompat.getColor(context, R.color.white10));

        }

        rv.setTextViewText(R.id.widget_tvArtist, audioData.getArtist());
        try {
            // Shows the 1-based queue position over the queue length; index 2 in a 10-track queue
            // gives "3/10". If the controller throws, the playlist text stays unset.
            rv.setTextViewText(R.id.widget_tvPlaylist, (PlaybackController.getQueuePosition() + 1) + "/" + PlaybackController.getQueue().length);
        } catch (Exception ignored) {

        }

        // The list is backed by WidgetRemoteViewsService. Notifying the data change makes its
        // factory reload rows, and row taps go out through the template broadcast, handled in
        // onReceive as action_widget_click_item_lv.
        rv.setRemoteAdapter(R.id.widget_lv, new Intent(context, com.ixvodex.media.widget.WidgetRemoteViewsService.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_lv);
        rv.setPendingIntentTemplate(R.id.widget_lv, buildActionIntent(context, "action_widget_click_item_lv"));

        // Pushes the complete views, replacing everything this instance showed before.
        appWidgetManager.updateAppWidget(widgetId, rv);
    }

    /**
     * Repaints every placed instance of this provider, using the ids AppWidgetManager reports for
     * its component. With none placed, the loop does nothing.
     */
    public static void updateAllWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, com.ixvodex.media.widget.Widget44Provider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(AppWidgetManager.getInstance(context), context, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.log("Widget44Provider onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.log("Widget44Provider onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed and paints all instances at once.
        super.onEnabled(context);
        Logger.log("Widget44Provider onEnabled");
        updateAllWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to the callbacks below before the
        // custom actions are checked. Broadcasts without an action stop here.
        super.onReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        Logger.logEvent("onReceive widgetProvider 44 " + intent.getAction());
        App app = (App) context.getApplicationContext();
        switch (intent.getAction()) {
            case "action_widget_change_theme": {
                // Advances the stored theme index; updateWidget maps it back into 0–3 when it
                // repaints.
                PlayerSettings.getInstance().nextWidgetTheme();
                app.updateWidgets();
                break;
            }
            case "action_widget_change_shuffle": {
                // Shuffle toggles between 0 and 1, and any nonzero mode becomes 0. The repository
                // is updated even if the controller call throws. Widgets then repaint, and an
                // EventBus event tells other listeners about the change.
                if (app.repository.shuffleMode == 0) {
                    try {
                        PlaybackController.setShuffleMode(context, 1);
                    } catch (Exception ignored) {
                    }
                    app.repository.setShuffleMode(1);
                } else {
                    try {
                        PlaybackController.setShuffleMode(context, 0);
                    } catch (Exception ignored) {
                    }
                    app.repository.setShuffleMode(0);
                }
                app.updateWidgets();
                EventBus.getDefault().post(new ActionEvent("action_change_shuffle_widget"));
                break;
            }
            case "action_widget_prev": {
                // Transport actions are dropped while ArtworkUtils.isClickAllowed() returns
                // false.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playPrevious(context);
                }
                break;
            }
            case "action_widget_play_pause": {
                if (ArtworkUtils.isClickAllowed()) {
                    // Toggles based on the controller's current playing state.
                    if (PlaybackController.isPlaying()) {
                        PlaybackController.pause(context);
                    } else {
                        PlaybackController.play(context);
                    }
                }
                break;
            }
            case "action_widget_next": {
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(context);
                }
                break;
            }
            case "action_widget_favorite": {
                // Toggles the current track in the playlist whose name equals the
                // favorite-playlist string. The track is removed if its id is in the stored list,
                // otherwise added, including when the list is empty. Only the first matching
                // playlist changes, and nothing changes if none matches. Any exception, including
                // from a null app.currentAudio, is swallowed and the widgets still repaint.
                try {
                    String listFavoriteString = app.database.playlistDao().getFavoriteIds();
                    if (!TextUtils.isEmpty(listFavoriteString)) {
                        List<String> favoriteIds = Arrays.asList(listFavoriteString.split("¥¥"));
                        if (favoriteIds.contains(app.currentAudio.getId() + "")) {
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
                } catch (Exception ignored) {

                }
                app.updateWidgets();
                break;
            }
            case "action_widget_click_item_lv": {
                if (ArtworkUtils.isClickAllowed()) {
                    // The row position comes from the tapped item's intent extra; when it is
                    // absent it defaults to 0.
                    PlaybackController.playAt(context, intent.getIntExtra("position", 0));
                }
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                // super.onReceive has already called onUpdate for the broadcast's ids; this case
                // also repaints every instance of the provider.
                updateAllWidgets(context);
                break;
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Repaints each id the system passes in; an empty array does nothing.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(appWidgetManager, context, appWidgetIds[i]);
        }
    }
}

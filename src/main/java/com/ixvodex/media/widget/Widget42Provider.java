/*
 * Builds and refreshes a home-screen app widget that shows the current track with its artwork,
 * title, artist and queue position, plus theme, shuffle, previous, play/pause, next and favourite
 * buttons. updateWidget finds the track, fills a RemoteViews and pushes it for one widget id;
 * updateAllWidgets and onUpdate run it over a set of ids. Each button sends a broadcast with a
 * custom action string back to this same provider, and onReceive switches on that string to change
 * settings, playback or the favourite playlist. For the theme, shuffle and favourite actions it
 * then asks the App to redraw the widgets. State is read from the App instance (current audio,
 * repository, database), PlayerSettings, DataHolderNew and PlaybackController.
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

import util.Logger;

import app.data.Playlist;

import org.greenrobot.eventbus.EventBus;

import app.media.util.PlaybackController;

import artwork.ArtworkUtils;
import common.ActionEvent;
import common.PlayerSettings;

public class Widget42Provider extends AppWidgetProvider {

    /**
     * The explicit component makes the broadcast come back to this provider's onReceive. Every
     * button uses request code 0, but the actions differ, so each button gets its own
     * PendingIntent instead of sharing one.
     */
    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, Widget42Provider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * The track comes from the first source that gives one: app.currentAudio, then the
     * PlaybackController id looked up in DataHolderNew.listMusicById, then repository.currentSong
     * looked up the same way. If all three fail, the method returns before building anything, and
     * this widget keeps whatever it showed before.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, final Context context, int widgetId) {
        App app = (App) context.getApplicationContext();
        AudioData musicNow = app.currentAudio;
        if (musicNow == null) {
            // Any exception is swallowed so that the next fallback still runs.
            try {
                long position = PlaybackController.getCurrentAudioId();
                musicNow = DataHolderNew.listMusicById.get(position);
            } catch (Exception e) {
            }
        }
        if (musicNow == null) {
            try {
                musicNow = DataHolderNew.listMusicById.get(app.repository.currentSong);
            } catch (Exception e) {
            }
        }
        if (musicNow == null) {
            return;
        }

        // Tapping the widget body outside the buttons opens MainActivityNew.
        Intent intent = new Intent(context, MainActivityNew.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_42);
        widget.setOnClickPendingIntent(R.id.widget_content, pendingIntent);
        widget.setOnClickPendingIntent(R.id.widget_ivTheme, createActionIntent(context, "action_widget_change_theme"));
        widget.setOnClickPendingIntent(R.id.widget_shuffle, createActionIntent(context, "action_widget_change_shuffle"));
        widget.setOnClickPendingIntent(R.id.widget_prev, createActionIntent(context, "action_widget_prev"));
        widget.setOnClickPendingIntent(R.id.widget_playPause, createActionIntent(context, "action_widget_play_pause"));
        widget.setOnClickPendingIntent(R.id.widget_next, createActionIntent(context, "action_widget_next"));
        widget.setOnClickPendingIntent(R.id.widget_favorite, createActionIntent(context, "action_widget_favorite"));

        boolean isDark = false;
        // The stored theme is reduced modulo 4 to pick one of four backgrounds, and themes 0 and 1
        // set isDark. For example, a stored 6 gives 6 % 4 = 2, so widget_bg_2 is used with the
        // white icon set. A negative stored value gives a negative remainder, so no case matches
        // and isDark stays false.
        int bkg = PlayerSettings.getInstance().getWidgetTheme();
        switch (bkg % 4) {
            case 0:
                widget.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_0);
                isDark = true;
                break;
            case 1:
                widget.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_1);
                isDark = true;
                break;
            case 2:
                widget.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_2);
                isDark = false;
                break;
            case 3:
                widget.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.widget_bg_3);
                isDark = false;
                break;
        }
        widget.setTextViewText(R.id.widget_tvTitle, musicNow.getDisplayName());
        Bitmap bitmap = null;
        // A non-empty album-art path is decoded directly. Otherwise, on Android Q and later, a
        // thumbnail of the track URI at _64sdp square is tried first, with the cached artwork file
        // for the track id as the fallback. Below Q, only the cached file is used.
        if (TextUtils.isEmpty(musicNow.getAlbumArt())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    bitmap = context.getContentResolver().loadThumbnail(Uri.parse(musicNow.getUri()), new Size(
                            context.getResources().getDimensionPixelSize(R.dimen._64sdp),
                            context.getResources().getDimensionPixelSize(R.dimen._64sdp)), null);
                    if (bitmap == null || bitmap.isRecycled()) {
                        // Throwing here sends a null or recycled thumbnail into the same
                        // cached-file fallback used for load errors.
                        throw new RuntimeException("bitmap error");
                    }
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(musicNow.getId()).getAbsolutePath());
                }
            } else {
                bitmap = BitmapFactory.decodeFile(ArtworkUtils.getArtworkFile(musicNow.getId()).getAbsolutePath());
            }
        } else {
            bitmap = BitmapFactory.decodeFile(musicNow.getAlbumArt());
        }
        // decodeFile returns null when the file is missing or cannot be decoded. In that case the
        // thumbnail view keeps its layout default.
        if (bitmap != null && !bitmap.isRecycled()) {
            widget.setImageViewBitmap(R.id.widget_ivThumbnail, ArtworkUtils.prepareThumbnail(bitmap));
        }

        boolean isFavorite = false;
        // Favourite ids are stored as one string joined by a two-character separator. Membership
        // compares the track id as decimal text: for stored ids "12" and "40", track 40 matches
        // but track 4 does not.
        String ids = app.database.playlistDao().getFavoriteIds();
        if (!TextUtils.isEmpty(ids)) {
            String[] arrIds = ids.split("\u00a5\u00a5");
            if (Arrays.asList(arrIds).contains(musicNow.getId() + "")) {
                isFavorite = true;
            }
        }

        // When isDark is set, the icons use the black drawable set and the texts use black shades.
        // The else branch mirrors this with white. A favourited track shows widget_ic_favorite in
        // both branches.
        if (isDark) {
            // theme
            widget.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_black_ic_theme);
            widget.setTextColor(R.id.widget_tvTitle, Color.BLACK);
            // shuffle
            if (app.repository.shuffleMode == 0) {
                widget.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_normal);
            } else {
                widget.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_black_ic_shuffle);
            }
            // prev
            widget.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_black_ic_prev);
            // play
            try {
                if (PlaybackController.isPlaying()) {
                    widget.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_pause);
                } else {
                    widget.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_black_ic_play);
                }
            } catch (Exception e) {

            }

            // next
            widget.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_black_ic_next);

            // favorite
            if (isFavorite) {
                widget.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else {
                widget.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_black_ic_favorite);
            }
            widget.setInt(R.id.widget_line0, "setBackgroundColor", ContextCompat.getColor(context, R.color.black10));
            widget.setTextColor(R.id.widget_tvArtist, ContextCompat.getColor(context, R.color.black50));
            widget.setTextColor(R.id.widget_tvPlaylist, ContextCompat.getColor(context, R.color.black50));
        } else {
            // theme
            widget.setImageViewResource(R.id.widget_ivTheme, R.drawable.widget_white_ic_theme);
            widget.setTextColor(R.id.widget_tvTitle, Color.WHITE);
            // shuffle
            if (app.repository.shuffleMode == 0) {
                widget.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_normal);
            } else {
                widget.setImageViewResource(R.id.widget_ivShuffle, R.drawable.widget_white_ic_shuffle);
            }
            // prev
            widget.setImageViewResource(R.id.widget_ivPrev, R.drawable.widget_white_ic_prev);
            // play
            try {
                if (PlaybackController.isPlaying()) {
                    widget.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_pause);
                } else {
                    widget.setImageViewResource(R.id.widget_ivPlayPause, R.drawable.widget_white_ic_play);
                }
            } catch (Exception e) {

            }
            // next
            widget.setImageViewResource(R.id.widget_ivNext, R.drawable.widget_white_ic_next);

            // favorite
            if (isFavorite) {
                widget.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_ic_favorite);
            } else {
                widget.setImageViewResource(R.id.widget_ivFavorite, R.drawable.widget_white_ic_favorite);
            }
            widget.setInt(R.id.widget_line0, "setBackgroundColor", ContextCompat.getColor(context, R.color.white10));
            widget.setTextColor(R.id.widget_tvArtist, ContextCompat.getColor(context, R.color.white50));
            widget.setTextColor(R.id.widget_tvPlaylist, ContextCompat.getColor(context, R.color.white50));
        }
        // The artist is set after the colour branches because its text does not depend on the
        // theme.
        widget.setTextViewText(R.id.widget_tvArtist, musicNow.getArtist());
        try {
            // Shows a one-based position over the queue length: queue index 2 in a 10-item queue
            // gives "3/10". If reading the queue fails, the text is left unset.
            widget.setTextViewText(R.id.widget_tvPlaylist, (PlaybackController.getQueuePosition() + 1) + "/" + PlaybackController.getQueue().length);
        } catch (Exception e) {

        }

        // This replaces the whole previous RemoteViews for this widget id, so every view must be
        // set on every call.
        appWidgetManager.updateAppWidget(widgetId, widget);
    }

    /**
     * Looks up every widget id placed for this provider. With none placed, the loop does nothing.
     */
    public static void updateAllWidgets(Context context) {
        ComponentName widget = new ComponentName(context, Widget42Provider.class);
        int[] app_widget_ids = AppWidgetManager.getInstance(context).getAppWidgetIds(widget);
        for (int appWidgetId : app_widget_ids) {
            updateWidget(AppWidgetManager.getInstance(context), context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // super.onUpdate does nothing here; the loop below redraws each id the system asked for.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(appWidgetManager, context, appWidgetIds[i]);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts first. For
        // ACTION_APPWIDGET_UPDATE this already calls onUpdate, so the case below renders the
        // widgets a second time, this time for all ids.
        super.onReceive(context, intent);

        // Broadcasts without an action, such as the base lifecycle ones after dispatch, need no
        // further handling.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Logger.e("onReceive widgetProvider 42 " + intent.getAction());
        final App app = (App) context.getApplicationContext();
        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateAllWidgets(context);
                break;
            case "action_widget_change_theme":
                // The theme counter only advances here. The modulo in updateWidget keeps any value
                // on one of the four backgrounds.
                PlayerSettings.getInstance().nextWidgetTheme();
                app.updateWidgets();
                break;
            case "action_widget_change_shuffle":
                // The player is switched first with its errors ignored, and then the repository is
                // set. The widget icon reads shuffleMode from the repository, so it shows the new
                // mode even if the player call failed.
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
                // Posted so other screens subscribed on the default EventBus can refresh their own
                // shuffle state.
                EventBus.getDefault().post(new ActionEvent("action_change_shuffle_widget"));
                break;
            case "action_widget_prev":
                // The playback commands run only when ArtworkUtils.isClickAllowed returns true;
                // otherwise the tap has no effect.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playPrevious(context);
                }
                break;
            case "action_widget_next":
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(context);
                }
                break;
            case "action_widget_play_pause":
                if (ArtworkUtils.isClickAllowed()) {
                    // Toggles according to the current state: pause if playing, play otherwise.
                    // These three playback cases do not ask for a redraw here.
                    if (PlaybackController.isPlaying()) {
                        PlaybackController.pause(context);
                    } else {
                        PlaybackController.play(context);
                    }
                }
                break;
            case "action_widget_favorite":
                //Check if playing audio exists in favorite playlist
                try {
                    // Membership is checked the same way as in updateWidget, but only
                    // app.currentAudio is used, without the fallbacks. The favourite playlist is
                    // found by its localized name, and only the first match is changed: the song
                    // is removed if present, otherwise added. An empty id string also leads to an
                    // add.
                    String ids = app.database.playlistDao().getFavoriteIds();
                    if (!TextUtils.isEmpty(ids)) {
                        String[] arrIds = ids.split("\u00a5\u00a5");
                        if (Arrays.asList(arrIds).contains(app.currentAudio.getId() + "")) {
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

                // The redraw runs whether or not the toggle succeeded, so the favourite icon
                // always reflects the stored ids.
                app.updateWidgets();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only logs; nothing is kept per widget id, so nothing needs removing.
        super.onDeleted(context, appWidgetIds);
        Logger.log("Widget42Provider onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget of this provider is placed. The ids are already registered,
        // so updateAllWidgets draws it right away.
        super.onEnabled(context);
        Logger.log("Widget42Provider onEnabled");

        updateAllWidgets(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Only logs when the last widget is removed; no state is cleared.
        super.onDisabled(context);
        Logger.log("Widget42Provider onDisabled");
    }
}

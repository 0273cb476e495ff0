/*
 * Tests the three home-screen widgets against real playback: setUp loads the library and records
 * its song ids in sorted order, and Robolectric's AppWidgetManager shadow places each widget and
 * keeps its inflated view. tap waits 600 ms, clicks one view of the placed widget, runs the queued
 * work and returns the widget's view as it stands after the provider's update, which is where
 * assertions read titles, text colours and icon resource ids. The list widget's rows are built by
 * calling the widget's RemoteViewsService factory the way a host would, then shown in the widget's
 * ListView so a row can be clicked. The last test also restarts the process to check what the
 * widget shows from saved state.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.widget.Widget41Provider;
import com.ixvodex.media.widget.Widget42Provider;
import com.ixvodex.media.widget.Widget44Provider;
import com.ixvodex.media.widget.WidgetRemoteViewsService;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.DataTestSupport;
import app.media.util.PlaybackController;
import common.PlayerSettings;
import launch.Launcher;

/**
 * The three home-screen widgets as the launcher hosts them: placed through the AppWidgetManager,
 * their RemoteViews inflated, their buttons clicked, over the stand-in library of Alpha, Bravo and
 * Charlie.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private App app;
    private long[] songs;
    /**
     * Shadow of the AppWidgetManager; createWidget places a widget and getViewFor returns its
     * current inflated view.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = Launcher.newProcess();
        Launcher.grantPermissions(true);
        Launcher.installLibrary();
        Launcher.loadLibrary(app);
        // Copies ids in the library's sorted order, so songs[i] matches position i in the list
        // that play(i) hands to playFromList.
        songs = new long[DataHolderNew.getListMusicAllSorted().size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = DataHolderNew.getListMusicAllSorted().get(i).getId();
        }
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void play(int index) throws Exception {
        // Starts playback of the whole library from the given position and runs the queued work,
        // so the service has started before the caller asserts.
        PlaybackController.playFromList(app, songs, index);
        Launcher.run(0);
    }

    /**
     * The user taps a view of the placed widget, more than half a second after the last tap.
     */
    private View tap(int widgetId, int viewId) throws Exception {
        // Advancing 600 ms first keeps each tap more than half a second after the previous one, so
        // the widget does not drop it as a repeat.
        Launcher.run(600);
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        Launcher.run(0);
        // Fetched again after the click, so assertions read the view as it stands after the
        // provider's update.
        return widgets.getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int icon(View widget, int id) {
        // Returns the resource id that the drawable was loaded from, which lets a test compare
        // icons by resource rather than by pixels.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widget41ShowsTheSongAndItsButtonsPlayPauseAndSkip() throws Exception {
        play(0);
        // Placing the widget runs its provider; with Alpha already playing, the first view shows
        // its title and the pause icon.
        int id = widgets.createWidget(Widget41Provider.class, R.layout.widget_41);
        View widget = widgets.getViewFor(id);
        assertEquals("Alpha", text(widget, R.id.widget_tvTitle));
        // the song's art replaces the layout's placeholder
        assertNotEquals(R.drawable.ext_ic_song, icon(widget, R.id.widget_ivThumbnail));
        assertEquals(R.drawable.widget_black_ic_pause, icon(widget, R.id.widget_ivPlayPause));

        // Next goes from position 0 to 1 and previous back to 0, and the widget's title follows
        // each change.
        widget = tap(id, R.id.widget_next);
        assertEquals(songs[1], PlaybackController.getCurrentAudioId());
        assertEquals("Bravo", text(widget, R.id.widget_tvTitle));
        widget = tap(id, R.id.widget_prev);
        assertEquals("Alpha", text(widget, R.id.widget_tvTitle));

        widget = tap(id, R.id.widget_playPause);
        assertFalse(PlaybackController.isPlaying());
        assertEquals(R.drawable.widget_black_ic_play, icon(widget, R.id.widget_ivPlayPause));
        widget = tap(id, R.id.widget_playPause);
        assertTrue(PlaybackController.isPlaying());
        assertEquals(R.drawable.widget_black_ic_pause, icon(widget, R.id.widget_ivPlayPause));

        // a song started in the app shows on the widget
        PlaybackController.playAt(app, 2);
        Launcher.run(0);
        assertEquals("Charlie", text(widgets.getViewFor(id), R.id.widget_tvTitle));

        // A tap on the widget's body starts the main activity.
        tap(id, R.id.widget_content);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void widget42ShowsArtistAndPlaceAndItsButtonsSetThemeShuffleAndFavourite() throws Exception {
        play(1);
        int id = widgets.createWidget(Widget42Provider.class, R.layout.widget_42);
        View widget = widgets.getViewFor(id);
        assertEquals("Bravo", text(widget, R.id.widget_tvTitle));
        // The place reads position plus one over the song count: Bravo is at position 1 of 3
        // songs, hence "2/3".
        assertEquals("Ann", text(widget, R.id.widget_tvArtist));
        assertEquals("2/3", text(widget, R.id.widget_tvPlaylist));
        assertEquals(Color.BLACK, ((TextView) widget.findViewById(R.id.widget_tvTitle)).getCurrentTextColor());

        // skins 0 and 1 are light with black icons, 2 and 3 dark with white ones
        tap(id, R.id.widget_ivTheme);
        widget = tap(id, R.id.widget_ivTheme);
        assertEquals(2, PlayerSettings.getInstance().getWidgetTheme());
        assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.widget_tvTitle)).getCurrentTextColor());
        assertEquals(R.drawable.widget_white_ic_pause, icon(widget, R.id.widget_ivPlayPause));

        // Shuffle starts with the normal icon; one tap sets shuffleMode to 1 and shows the shuffle
        // icon.
        assertEquals(R.drawable.widget_white_ic_normal, icon(widget, R.id.widget_ivShuffle));
        widget = tap(id, R.id.widget_shuffle);
        assertEquals(1, app.repository.shuffleMode);
        assertEquals(R.drawable.widget_white_ic_shuffle, icon(widget, R.id.widget_ivShuffle));

        // the favourite playlist is written in the background; the widget shows it at its next
        // refresh, here the pause
        tap(id, R.id.widget_favorite);
        // Polls until the background write has reached the database, because the tap returns
        // before it is saved.
        DataTestSupport.await(() -> isFavourite(songs[1]));
        widget = tap(id, R.id.widget_playPause);
        assertEquals(R.drawable.widget_ic_favorite, icon(widget, R.id.widget_ivFavorite));
        tap(id, R.id.widget_favorite);
        DataTestSupport.await(() -> !isFavourite(songs[1]));
        widget = tap(id, R.id.widget_playPause);
        assertEquals(R.drawable.widget_white_ic_favorite, icon(widget, R.id.widget_ivFavorite));
    }

    private boolean isFavourite(long song) {
        // The stored favourites are one string of ids separated by "¥¥"; it is split and compared
        // with the song id written as decimal text.
        return Arrays.asList(app.database.playlistDao().getFavoriteIds().split("¥¥")).contains("" + song);
    }

    @Test
    public void widget44ListsTheQueueAndATappedRowPlays() throws Exception {
        play(0);
        int id = widgets.createWidget(Widget44Provider.class, R.layout.widget_44);
        View widget = widgets.getViewFor(id);

        // the launcher fills the list from the widget's RemoteViewsService, as its adapter does
        Intent intent = new Intent(app, WidgetRemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetRemoteViewsService.class, intent)
                .create().get().onGetViewFactory(intent);
        // onCreate and onDataSetChanged run before getCount, in the order a host calls them, so
        // the factory has loaded the queue before it is counted.
        factory.onCreate();
        factory.onDataSetChanged();
        final List<View> rows = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks the row as a child of a collection, as a host does for list rows, so that the
            // row's item click data is applied when it is inflated.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            FrameLayout frame = new FrameLayout(app);
            // Each row is inflated into its own FrameLayout parent and kept, so the adapter below
            // hands out these same views.
            frame.addView(row.apply(app, frame));
            rows.add(frame);
            titles.add(text(frame, R.id.widget_list_item_tvTitle));
        }
        assertEquals("[Alpha, Bravo, Charlie]", titles.toString());
        ListView list = widget.findViewById(R.id.widget_lv);
        // The adapter returns the rows built above; getItemId is the position, which
        // performItemClick passes on as the id.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.size();
            }

            public Object getItem(int position) {
                return rows.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return rows.get(position);
            }
        });
        // Without measuring and laying out the widget, the ListView creates no child views and
        // getChildAt(2) would be null.
        widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1000, 2000);

        Launcher.run(600);
        // A click on the third row (position 2) plays Charlie, so the title becomes "Charlie" and
        // the place "3/3".
        list.performItemClick(list.getChildAt(2), 2, 2);
        Launcher.run(0);
        assertEquals(songs[2], PlaybackController.getCurrentAudioId());
        widget = widgets.getViewFor(id);
        assertEquals("Charlie", text(widget, R.id.widget_tvTitle));
        assertEquals("3/3", text(widget, R.id.widget_tvPlaylist));
    }

    @Test
    public void widgetDropsTapsWithinHalfASecondAndShowsTheLastSongAfterARestart() throws Exception {
        // nothing played yet: the widget stays as placed, without buttons
        int id = widgets.createWidget(Widget41Provider.class, R.layout.widget_41);
        View widget = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.app_name), text(widget, R.id.widget_tvTitle));
        // Before anything has played, the play/pause button has no click handler yet.
        assertFalse(widget.findViewById(R.id.widget_playPause).hasOnClickListeners());

        play(0);
        // a second tap within half a second is dropped
        tap(id, R.id.widget_next);
        // This second click comes without the 600 ms wait, so it is dropped: playback ends on
        // songs[1], not songs[2].
        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        Launcher.run(0);
        assertEquals(songs[1], PlaybackController.getCurrentAudioId());

        // Pausing, destroying the service and starting a new process leave only saved state, from
        // which the update below must restore Bravo with the play icon.
        PlaybackController.pause(app);
        MediaPlaybackService.instance.onDestroy();
        Launcher.newProcess();
        Launcher.loadLibrary(app);
        // the home screen asks the provider to update its widget
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, Widget41Provider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        Launcher.run(0);
        widget = widgets.getViewFor(id);
        assertEquals("Bravo", text(widget, R.id.widget_tvTitle));
        assertEquals(R.drawable.widget_black_ic_play, icon(widget, R.id.widget_ivPlayPause));

        // play starts the service, which resumes the saved song
        tap(id, R.id.widget_playPause);
        assertTrue(PlaybackController.isPlaying());
        assertEquals(songs[1], PlaybackController.getCurrentAudioId());
    }
}

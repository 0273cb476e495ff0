/*
 * Drives the app's entry points that Android calls outside its screens and checks what they leave
 * behind in Robolectric's shadows. Before each test, setUp puts the App from Launcher.newProcess
 * into app and a shadow of its NotificationManager into notifications; each test reads posted
 * notifications back by id from that shadow. A test fires an entry (a PendingIntent sent, an alarm
 * fired, a service started, a broadcast sent) and then calls Launcher.run or Launcher.runUntil so
 * the queued work runs before it asserts. Tests that need playback call playLibrary first, which
 * fills songs; in the others songs stays null.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;

import com.alnolor.base.model.Settings;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;


import app.media.util.PlaybackController;
import launch.Launcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What Android starts besides the screens: the media notification's buttons, the daily quote
 * alarm, a push message, the boot broadcast and a media button.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEntriesTest {
    /**
     * 86,400,000 ms. The product is computed in int arithmetic, which it fits, and only then
     * widened to long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;
    private App app;
    private ShadowNotificationManager notifications;
    /**
     * Song ids in the library's sorted order, so songs[i] is the song at position i of the list
     * handed to playFromList.
     */
    private long[] songs;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the App that Launcher.newProcess
        // returns.
        app = Launcher.newProcess();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Plays the library of Alpha, Bravo and Charlie from its first song.
     */
    private void playLibrary() throws Exception {
        Launcher.grantPermissions(true);
        Launcher.installLibrary();
        Launcher.loadLibrary(app);
        // The sorted list is read again for each id rather than kept, so songs has exactly as many
        // entries as the list has songs.
        songs = new long[DataHolderNew.getListMusicAllSorted().size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = DataHolderNew.getListMusicAllSorted().get(i).getId();
        }
        // Starts at position 0. Launcher.run(0) then lets the queued playback work run before any
        // test looks at the notification.
        PlaybackController.playFromList(app, songs, 0);
        Launcher.run(0);
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null" rather than throwing, so a missing
        // title fails as an unequal assertion.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Sends the notification's intent as the status bar does, and returns the media notification
     * once it shows the given title.
     */
    private Notification press(PendingIntent intent, String title) throws Exception {
        intent.send();
        // Waiting for the title as well as for the notification matters: the notification from
        // before the press already exists, so only the new title shows that the service has acted
        // on the intent.
        Launcher.runUntil(() -> notifications.getNotification(22100) != null
                && title.equals(title(notifications.getNotification(22100))));
        return notifications.getNotification(22100);
    }

    private void assertOpensTheApp(PendingIntent intent) throws Exception {
        intent.send();
        // If nothing was started, started is null and the next line fails with a
        // NullPointerException instead of an assertion error.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void mediaNotificationButtonsControlPlaybackAndATapOpensTheApp() throws Exception {
        playLibrary();
        Launcher.runUntil(() -> notifications.getNotification(22100) != null);
        Notification notification = notifications.getNotification(22100);
        // In this test the actions are used in the order previous (0), play/pause (1), next (2)
        // and close (3); the play/pause label reads "Pause" while a song plays.
        assertEquals("Alpha", title(notification));
        assertEquals("Pause", notification.actions[1].title);

        // Next moves from position 0 to 1, so the title becomes "Bravo"; previous then goes back
        // to "Alpha" at position 0.
        notification = press(notification.actions[2].actionIntent, "Bravo");
        assertEquals(songs[1], PlaybackController.getCurrentAudioId());
        notification = press(notification.actions[0].actionIntent, "Alpha");
        assertEquals(songs[0], PlaybackController.getCurrentAudioId());

        // The toggle is checked through its label, which flips to "Play" once paused and back to
        // "Pause" once playing again.
        notification.actions[1].actionIntent.send();
        Launcher.runUntil(() -> "Play".equals(String.valueOf(notifications.getNotification(22100).actions[1].title)));
        assertFalse(PlaybackController.isPlaying());
        notification.actions[1].actionIntent.send();
        Launcher.runUntil(() -> "Pause".equals(String.valueOf(notifications.getNotification(22100).actions[1].title)));
        assertTrue(PlaybackController.isPlaying());

        assertOpensTheApp(notification.contentIntent);

        // Kept before the close action is sent, so that the service's shadow can still be checked
        // after the service has stopped.
        MediaPlaybackService service = MediaPlaybackService.instance;
        notification.actions[3].actionIntent.send();
        Launcher.run(0);
        assertFalse(PlaybackController.isPlaying());
        // the service leaves the foreground with its notification and stops, and Android destroys it
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDailyQuoteIsScheduledWhenTheConfigAsksAndItsNotificationOpensTheApp() throws Exception {
        // A one-element array, because the dispatcher's inner class can only capture effectively
        // final variables; assigning served[0] later changes the body of the next config response.
        final String[] served = {"{\"config_apps\":{\"local_push_notify\":0}}"};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the config path gets the JSON body; any other request receives a 404.
                return request.getPath().startsWith("/android/apps/control-new.php")
                        ? new MockResponse().setBody(served[0]) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String host = "http://" + server.getHostName() + ":" + server.getPort();
        // Both the config host and the ip-info host point at the mock server, so neither request
        // leaves the test.
        Settings.getInstance().put("pref_key_config_host", host);
        Settings.getInstance().put("pref_key_ip_info_host", host);
        Settings.getInstance().checkFirstShowPolicy();
        Launcher.grantPermissions(true);
        Launcher.installLibrary();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        ActivityController<MainActivityNew> main = Launcher.launch();
        // The log line shows that the config with local_push_notify 0 has been handled; only after
        // that does an empty alarm list prove that no alarm was set.
        Launcher.runUntil(() -> ShadowLog.getLogsForTag("MusicPlayer").stream()
                .anyMatch(log -> log.msg.contains("local notification")));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The first activity is torn down so that the second launch reads the config again, this
        // time with local_push_notify 1.
        main.pause().stop().destroy();

        served[0] = "{\"config_apps\":{\"local_push_notify\":1}}";
        // Taken before the launch; the first trigger must lie within 60,000 ms of now plus one
        // day, e.g. with now at 1,000,000 the trigger must fall strictly between 87,340,000 and
        // 87,460,000.
        long now = System.currentTimeMillis();
        Launcher.launch();
        Launcher.runUntil(() -> !alarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(DAY, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - DAY) < 60000);
        // The server is shut down before the alarm fires, so showing the quote cannot depend on
        // another config request.
        server.shutdown();

        alarms.fireAlarm(alarm);
        Launcher.run(0);
        // The quote is posted under id 2314; its title and big text must be the same non-empty
        // string, on a channel named after the app.
        Notification quote = notifications.getNotification(2314);
        assertFalse(title(quote).isEmpty());
        assertEquals(title(quote), String.valueOf(quote.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertEquals(app.getString(R.string.app_name), quote.getChannelId());
        assertOpensTheApp(quote.contentIntent);
    }

    @Test
    public void aPushMessageShowsItsTitleAndBodyAndATapOpensTheApp() throws Exception {
        // as the push service delivers it: the manifest's MESSAGING_EVENT service is started
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("gcm.n.title", "New songs").putExtra("gcm.n.body", "Listen now"));
        // Runs the started service, which posts the notification under id 0.
        Launcher.startServices();

        Notification push = notifications.getNotification(0);
        assertEquals("New songs", title(push));
        assertEquals("Listen now", String.valueOf(push.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("channelID", push.getChannelId());
        // The auto-cancel flag must be set, so a tap also dismisses the notification.
        assertTrue((push.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        push.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), started.getComponent().getClassName());
        // An exact comparison: any further flag on the started intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void bootOnlyLogsAndAMediaButtonControlsPlayback() throws Exception {
        // The broadcast is limited to the app's package, so only its own receivers get it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Launcher.run(0);
        assertTrue(ShadowLog.getLogsForTag("MusicPlayer").stream()
                .anyMatch(log -> log.msg.equals("BootBroadcastReceiver -------- ")));
        // After boot, no service may have been started and no alarm scheduled.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        playLibrary();
        // A press of next moves playback from position 0 to position 1.
        sendMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(songs[1], PlaybackController.getCurrentAudioId());
        // only the key's press acts, not its release
        sendMediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlaybackController.isPlaying());
        sendMediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlaybackController.isPlaying());
    }

    /**
     * Wraps a KeyEvent in EXTRA_KEY_EVENT of a media button broadcast limited to the app, then
     * runs the queued work so the receiver has acted before the caller asserts.
     */
    private void sendMediaButton(int action, int key) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        Launcher.run(0);
    }
}

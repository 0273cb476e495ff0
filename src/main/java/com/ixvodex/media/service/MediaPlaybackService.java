package com.ixvodex.media.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.data.EqualizerPreset;
import app.data.FavoriteEntity;
import app.data.HistoryItem;
import app.data.Playlist;
import app.data.Setting;
import app.media.util.MediaUtils2;
import app.popup.AppSettings;
import util.Logger;

/**
 * The music service: plays the queue of song ids with one MediaPlayer, keeps the foreground media
 * notification, and tells the screens and widgets through local broadcasts. Commands come as
 * intents, from PlaybackController (startService, or handleCommand while running) and from the
 * notification's global broadcasts.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * These action strings serve twice: as commands the service takes in handleCommand and, for
     * play, pause, next, previous, close and stop, as the local broadcasts it sends to the
     * screens. Renaming one changes both sides.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String PLAY_ACTION = SERVICECMD + ".play";
    public static final String PAUSE_ACTION = SERVICECMD + ".pause";
    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String NEXT_ACTION = SERVICECMD + ".next";
    public static final String PREVIOUS_ACTION = SERVICECMD + ".previous";
    public static final String CLOSE_ACTION = SERVICECMD + ".closeaction";
    public static final String STOP_ACTION = SERVICECMD + ".stop";
    public static final String OPEN_ACTION = SERVICECMD + ".open";
    public static final String QUEUE_ACTION = SERVICECMD + ".queue";
    public static final String PLAY_AT_ACTION = SERVICECMD + ".playat";
    public static final String MOVE_ACTION = SERVICECMD + ".move";
    public static final String SHUFFLE_ACTION = SERVICECMD + ".shuffle";
    public static final String REPEAT_ACTION = SERVICECMD + ".repeat";

    /**
     * Center frequencies in Hz of the seven levels an equalizer preset holds.
     */
    private static final int[] PRESET_FREQUENCIES = {60, 150, 400, 1000, 3000, 8000, 16000};

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     */
    public static MediaPlaybackService instance;

    private MediaPlayer player;
    private MediaSessionCompat mediaSession;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private final Random random = new Random();
    /**
     * Never null; empty until open, setQueue or restoreQueue gives it songs.
     */
    private long[] queue = new long[0];
    // Play order over queue indexes while shuffle is on, null while it is off.
    private int[] order;
    /**
     * -1 means no queue index is current, as after setQueue with index -1.
     */
    private int position = -1;
    /**
     * -1 when nothing is loaded or the last load failed.
     */
    private long currentAudioId = -1;
    /**
     * True only after prepare succeeded; every player call that needs a prepared player checks it
     * first.
     */
    private boolean prepared;
    /**
     * 1 means shuffle on; any other value plays in queue order.
     */
    private int shuffleMode = 0;
    /**
     * 1 repeats the current song, 2 repeats the whole order, and any other value stops at the end.
     */
    private int repeatMode = 0;

    /**
     * Notification buttons arrive as global broadcasts and go through the same handleCommand as
     * startService intents.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommand(intent);
        }
    };

    /**
     * Actions the service sends locally to ask other players (the YouTube overlay) to stop: stop
     * when music starts, close when the music player is closed.
     */
    public static class Companion {
        public static String getStopAction() {
            return STOP_ACTION;
        }

        public static String getCloseAction() {
            return CLOSE_ACTION;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The player must exist before initEffects, which attaches the effects to its audio
        // session.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        // Media buttons reach RemoteControlReceiver while the session is not active. The intent is
        // mutable because the system fills in the key event.
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(this, RemoteControlReceiver.class);
        mediaSession = new MediaSessionCompat(this, "MediaPlaybackService", new ComponentName(this, RemoteControlReceiver.class),
                PendingIntent.getBroadcast(this, 0, mediaButton, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo(pos);
            }
        });
        mediaSession.setActive(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TOGGLEPAUSE_ACTION);
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREVIOUS_ACTION);
        filter.addAction(CLOSE_ACTION);
        // From API 33 a runtime receiver must say whether other apps may reach it. Not exported
        // lets through only broadcasts from this app, such as its notification's pending intents.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

        // The modes are read before restoreQueue so that its buildOrder already uses the saved
        // shuffle mode.
        Setting setting = getSetting();
        if (setting != null) {
            shuffleMode = setting.shuffleMode;
            repeatMode = setting.repeatMode;
        }
        initEffects(setting);
        // Prepares the saved song without starting it, so play() can resume it at its saved
        // position.
        restoreQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent; then no command runs.
        if (intent != null) {
            handleCommand(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: clients send intents or use the static instance.
        return null;
    }

    @Override
    public void onDestroy() {
        // Saved before the player is released, since saveSeek reads its position.
        saveSeek();
        instance = null;
        try {
            // Throws if the receiver is not registered; that is ignored here.
            unregisterReceiver(notificationReceiver);
        } catch (Exception ignore) {
        }
        releaseEffects();
        player.release();
        prepared = false;
        mediaSession.setActive(false);
        mediaSession.release();
        MediaUtils2.releaseVisualizer();
        super.onDestroy();
    }

    /**
     * Runs one command intent; the extras are those PlaybackController puts.
     */
    public void handleCommand(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PLAY_ACTION:
                play();
                break;
            case TOGGLEPAUSE_ACTION:
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case NEXT_ACTION:
                next();
                break;
            case PREVIOUS_ACTION:
                previous();
                break;
            case CLOSE_ACTION:
                stop();
                break;
            case OPEN_ACTION:
                // A missing index plays the first song; a missing ids array is refused by open.
                open(intent.getLongArrayExtra("ids"), intent.getIntExtra("index", 0));
                break;
            case QUEUE_ACTION:
                // A missing index means the song that plays is not in the new queue.
                setQueue(intent.getLongArrayExtra("ids"), intent.getIntExtra("index", -1));
                break;
            case PLAY_AT_ACTION:
                playAt(intent.getIntExtra("index", 0));
                break;
            case MOVE_ACTION:
                moveQueueItem(intent.getIntExtra("from", 0), intent.getIntExtra("to", 0));
                break;
            case SHUFFLE_ACTION:
                setShuffleMode(intent.getIntExtra("mode", 0));
                break;
            case REPEAT_ACTION:
                // Kept only in memory here; this case does not write Setting.
                repeatMode = intent.getIntExtra("mode", 0);
                break;
        }
    }

    /**
     * Replaces the queue with ids and plays the song at index. An empty list, an index out of it,
     * or a song the library does not hold is refused and leaves playback as it was.
     */
    public void open(long[] ids, int index) {
        if (ids == null || index < 0 || index >= ids.length || DataHolderNew.listMusicById.get(ids[index]) == null) {
            Logger.warn("open refused: no playable song at " + index);
            return;
        }
        // Copied so that later changes to the caller's array leave the queue alone.
        queue = ids.clone();
        // Set before buildOrder so that the shuffled order starts at the chosen song.
        position = index;
        buildOrder();
        load(index, true);
    }

    /**
     * Replaces the queue without touching the song that plays; index is its place in the new
     * queue, -1 when it is no longer in it.
     */
    public void setQueue(long[] ids, int index) {
        if (ids == null) {
            return;
        }
        // With index -1, next() starts from the first entry of the play order.
        queue = ids.clone();
        position = index;
        buildOrder();
    }

    public void playAt(int index) {
        load(index, true);
    }

    public void moveQueueItem(int from, int to) {
        if (from < 0 || to < 0 || from >= queue.length || to >= queue.length) {
            return;
        }
        // Shifts the entries between from and to one place toward from. Example: moving 1 to 3 in
        // [a,b,c,d,e] gives [a,c,d,b,e].
        long id = queue[from];
        if (from < to) {
            System.arraycopy(queue, from + 1, queue, from, to - from);
        } else {
            System.arraycopy(queue, to, queue, to + 1, from - to);
        }
        queue[to] = id;
        // Keeps position on the same song. In the example, a current song at 2 (c) moves to 1, and
        // a current song at 1 moves to 3.
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
        // With shuffle on, a move draws a new play order that starts at the current song.
        buildOrder();
    }

    /**
     * Resumes, or starts the current song of the queue; with no queue the saved one is restored
     * first, and with none at all the call does nothing.
     */
    public void play() {
        if (!prepared) {
            if (queue.length == 0) {
                // May prepare the saved song, which the second check then resumes at its saved
                // seek instead of reloading it from the start.
                restoreQueue();
            }
            if (!prepared) {
                // With position -1 the first queue entry is loaded; if that load fails, nothing
                // plays.
                load(position < 0 ? 0 : position, true);
                return;
            }
        }
        player.start();
        onStarted();
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        // Saving on every pause lets a later start, even after the service was killed, resume
        // here.
        saveSeek();
        sendLocal(PAUSE_ACTION);
        updateNotification();
    }

    /**
     * Goes to the next song of the play order, from the last one back to the first.
     */
    public void next() {
        // Manual skips always wrap; onCompletion wraps only with repeat all.
        if (skip(1, true)) {
            sendLocal(NEXT_ACTION);
        }
    }

    public void previous() {
        if (skip(-1, true)) {
            sendLocal(PREVIOUS_ACTION);
        }
    }

    public void seekTo(long ms) {
        if (prepared) {
            // MediaPlayer takes int milliseconds; a seek sent before a song is prepared is
            // dropped.
            player.seekTo((int) ms);
        }
    }

    public void setShuffleMode(int mode) {
        // The screens send the saved mode again on each refresh; the order is only drawn anew
        // when the mode changes.
        if (mode == shuffleMode && order != null) {
            return;
        }
        shuffleMode = mode;
        buildOrder();
    }

    /**
     * Stops playback and the service; the queue and position stay saved in Setting.
     */
    public void stop() {
        // pause saves the seek first; stopForeground(true) also removes the notification.
        pause();
        sendLocal(CLOSE_ACTION);
        stopForeground(true);
        stopSelf();
    }

    /**
     * A song ended: the sleep timer's stop-after-song exits, repeat one plays it again, and at the
     * end of the order repeat all starts over while no repeat stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (AppSettings.getInstance().isStopAfterSong()) {
            App.getInstance().exitApp();
            return;
        }
        // Example with three songs, at the last one: repeat 1 reloads it, repeat 2 wraps to the
        // first, and mode 0 finds no next. When nothing loads, the screens and the notification
        // are told playback paused.
        if (!(repeatMode == 1 ? load(position, true) : skip(1, repeatMode == 2))) {
            saveSeek();
            sendLocal(PAUSE_ACTION);
            updateNotification();
        }
    }

    public boolean isPlaying() {
        // Checks prepared first so that a reset or failed player is never queried.
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentAudioId() {
        return currentAudioId;
    }

    public long[] getQueue() {
        // A copy, so callers cannot change the queue.
        return queue.clone();
    }

    public int getQueuePosition() {
        return position;
    }

    public int getAudioSessionId() {
        // The effects made in initEffects are attached to this session.
        return player.getAudioSessionId();
    }

    public AudioData getCurrentAudio() {
        return DataHolderNew.listMusicById.get(currentAudioId);
    }

    public CharSequence getNotificationTitle() {
        AudioData audio = getCurrentAudio();
        // Without a loaded song the notification shows the app name.
        return audio != null ? audio.getDisplayName() : getString(R.string.app_name);
    }

    public CharSequence getNotificationText() {
        AudioData audio = getCurrentAudio();
        return audio != null ? audio.getArtist() : "";
    }

    /**
     * Sets the equalizer from the seven preset levels in dB (60 Hz to 16 kHz): each band of the
     * device's equalizer takes the level of the preset frequency nearest to its center.
     */
    public void setBandLevels(float... levels) {
        if (equalizer == null) {
            return;
        }
        // Any failure, including fewer than seven levels, is logged; bands set before it keep
        // their new levels.
        try {
            short[] range = equalizer.getBandLevelRange();
            // The number of bands and their centers differ between devices; each band is mapped on
            // its own.
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // getCenterFreq gives milliHertz; dividing by 1000 gives Hz.
                double center = equalizer.getCenterFreq(band) / 1000.0;
                int nearest = 0;
                for (int i = 1; i < PRESET_FREQUENCIES.length; i++) {
                    // Nearest on a log scale, as in octaves. Example: a 230 Hz band is
                    // ln(230/150)=0.43 from 150 Hz and ln(400/230)=0.55 from 400 Hz, so it takes
                    // the 150 Hz level.
                    if (Math.abs(Math.log(PRESET_FREQUENCIES[i] / center)) < Math.abs(Math.log(PRESET_FREQUENCIES[nearest] / center))) {
                        nearest = i;
                    }
                }
                // Converts dB to millibels, the unit the Equalizer takes: 3.5 dB gives 350.
                int level = Math.round(levels[nearest] * 100);
                // Clamped to the device's range. With [-1500, 1500], 18 dB (1800) is set as 1500.
                equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
            }
        } catch (Exception e) {
            Logger.error("equalizer: " + e.getMessage());
        }
    }

    /**
     * Gains run from -10 to 10 as the knobs give them; the effect strength (0 to 1000) follows the
     * positive side. range is the band edge the settings keep, which these effects do not take.
     */
    public void setBassGain(int range, int gain) {
        if (bassBoost != null) {
            try {
                bassBoost.setStrength(strength(gain));
            } catch (Exception e) {
                Logger.error("bass: " + e.getMessage());
            }
        }
    }

    /**
     * The treble setting drives the virtualizer's strength.
     */
    public void setTrebleGain(int range, int gain) {
        if (virtualizer != null) {
            try {
                virtualizer.setStrength(strength(gain));
            } catch (Exception e) {
                Logger.error("treble: " + e.getMessage());
            }
        }
    }

    private static short strength(int gain) {
        // Only positive gains count: 7 gives 700, -3 gives 0, and 12 is capped at 1000.
        return (short) Math.max(0, Math.min(1000, gain * 100));
    }

    private void initEffects(Setting setting) {
        int session = player.getAudioSessionId();
        try {
            // Priority 0 on the player's session. If one constructor throws, the effects after it
            // stay null and their setters do nothing.
            equalizer = new Equalizer(0, session);
            equalizer.setEnabled(true);
            bassBoost = new BassBoost(0, session);
            bassBoost.setEnabled(true);
            virtualizer = new Virtualizer(0, session);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            Logger.error("audio effects: " + e.getMessage());
        }
        if (setting == null) {
            return;
        }
        try {
            if (setting.eqEnable) {
                List<EqualizerPreset> presets = EqualizerPreset.getPresets(App.getInstance().database.presetDao());
                // eqPreset is a position in the preset list, not a preset id; a position past the
                // end is caught below.
                EqualizerPreset preset = presets.get((int) setting.eqPreset);
                setBandLevels(preset.level60, preset.level150, preset.level400, preset.level1k, preset.level3k, preset.level8k, preset.level16k);
            }
        } catch (Exception e) {
            Logger.error("saved preset: " + e.getMessage());
        }
        // reserveField1 set to 1 is what turns the saved bass and treble gains on.
        if (setting.reserveField1 == 1) {
            setBassGain(setting.bassRange, setting.bassGain);
            setTrebleGain(setting.trebleRange, setting.trebleGain);
        }
    }

    private void releaseEffects() {
        // Released before the player in onDestroy.
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
    }

    /**
     * Prepares the song at a queue index and, with start, plays it. Returns false, with playback
     * left as it was, when there is no such song or its file can't be opened.
     */
    private boolean load(int index, boolean start) {
        AudioData audio = index >= 0 && index < queue.length ? DataHolderNew.listMusicById.get(queue[index]) : null;
        if (audio == null) {
            return false;
        }
        try {
            // prepared is cleared before the new file opens. If setDataSource or prepare throws,
            // it stays false, so nothing later starts a half-set player.
            player.reset();
            prepared = false;
            player.setDataSource(audio.getData());
            // prepare blocks the calling thread until the file is opened.
            player.prepare();
        } catch (Exception e) {
            Logger.error("open " + audio.getData() + ": " + e.getMessage());
            currentAudioId = -1;
            return false;
        }
        prepared = true;
        // position and currentAudioId change only once the file has prepared.
        position = index;
        currentAudioId = audio.getId();
        App.getInstance().currentAudio = audio;
        Setting setting = getSetting();
        if (setting != null) {
            // A new song starts at 0; restoreQueue writes its saved seek back after this.
            setting.currentSeek = 0;
            setting.setCurrentSong(currentAudioId);
        }
        if (start) {
            player.start();
            try {
                // Keyed by the song id as text. A failed insert is logged and playback goes on.
                App.getInstance().database.historyDao().insert(new HistoryItem(String.valueOf(currentAudioId), 0, System.currentTimeMillis(), audio.getData(), ""));
            } catch (Exception e) {
                Logger.error("history: " + e.getMessage());
            }
            onStarted();
        }
        return true;
    }

    private void onStarted() {
        sendLocal(PLAY_ACTION);
        // Asks the other player to stop whenever music starts.
        sendLocal(STOP_ACTION);
        updateNotification();
    }

    /**
     * Plays the song delta steps away in the play order, moving on past entries that can't be
     * loaded; false when none can.
     */
    private boolean skip(int delta, boolean wrap) {
        int index = position;
        // At most one try per queue entry, so a queue where no song loads ends the loop instead of
        // spinning. Example: three songs at position 0; next tries 1, 2, then 0 again.
        for (int i = 0; i < queue.length; i++) {
            index = step(index, delta, wrap);
            // -1 means the end of the order was passed without wrap.
            if (index < 0) {
                return false;
            }
            if (load(index, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The queue index delta steps away from from in the play order, or -1 past either end unless
     * wrap.
     */
    private int step(int from, int delta, boolean wrap) {
        int n = queue.length;
        if (n == 0) {
            return -1;
        }
        int k = from;
        // Finds from's place in the play order. A from not in it (-1) leaves k at -1, so delta 1
        // lands on the first entry.
        if (order != null) {
            k = -1;
            for (int i = 0; i < n; i++) {
                if (order[i] == from) {
                    k = i;
                }
            }
        }
        k += delta;
        if (k < 0 || k >= n) {
            if (!wrap) {
                return -1;
            }
            // Java's % keeps the sign of the dividend, hence the +n. With n 5, k -1 gives 4 and k
            // 5 gives 0.
            k = (k % n + n) % n;
        }
        return order != null ? order[k] : k;
    }

    /**
     * With shuffle on, a random play order that starts at the current song.
     */
    private void buildOrder() {
        if (shuffleMode != 1 || queue.length == 0) {
            order = null;
            return;
        }
        order = new int[queue.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Fisher-Yates shuffle: every order is equally likely.
        for (int i = order.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        // Swaps the current song to the front, so next() from it walks the rest once before
        // wrapping. With position -1 nothing is swapped.
        for (int i = 0; i < order.length; i++) {
            if (order[i] == position) {
                order[i] = order[0];
                order[0] = position;
            }
        }
    }

    /**
     * Rebuilds the queue from the source saved in Setting (type 0 playlist, "$$$" the favorites;
     * 1 folder; 2 artist; 3 album; 4 all songs) around the saved song, and loads that song at its
     * saved position without playing.
     */
    private void restoreQueue() {
        Setting setting = getSetting();
        // Without a saved song, or before the library holds it, the service starts with no queue.
        if (setting == null || DataHolderNew.listMusicById.get(setting.currentSong) == null) {
            return;
        }
        long[] ids = null;
        String key = setting.currentFolderName;
        try {
            ArrayList<AudioData> songs = null;
            if (setting.currentFolderType == 0) {
                // "$$$" marks the favorites in place of a playlist id.
                if ("$$$".equals(key)) {
                    List<FavoriteEntity> favorites = FavoriteEntity.getAll(null);
                    ids = new long[favorites.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = favorites.get(i).getAudioId();
                    }
                } else {
                    // Matched by id text. If no playlist matches, ids stays null and the fallback
                    // below applies.
                    for (Playlist playlist : Playlist.loadAllPlaylists(App.getInstance().database.playlistDao(), this)) {
                        if (String.valueOf(playlist.getId()).equals(key)) {
                            ids = playlist.getSongIdArray();
                        }
                    }
                }
            } else if (setting.currentFolderType == 1) {
                songs = DataHolderNew.listMusicByFolder.get(key);
            } else if (setting.currentFolderType == 2) {
                songs = DataHolderNew.listMusicByArtist.get(key);
            } else if (setting.currentFolderType == 3) {
                songs = DataHolderNew.listMusicByAlbum.get(key);
            } else if (setting.currentFolderType == 4) {
                songs = DataHolderNew.listMusicAllSorted;
            }
            if (songs != null) {
                ids = new long[songs.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = songs.get(i).getId();
                }
            }
        } catch (Exception e) {
            Logger.error("saved source: " + e.getMessage());
        }
        // The saved song must be in the rebuilt list. If the source is gone or no longer holds the
        // song, the queue is that song alone.
        int index = -1;
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] == setting.currentSong) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            ids = new long[]{setting.currentSong};
            index = 0;
        }
        // Read before load, which sets currentSeek back to 0; it is then written back and
        // persisted.
        long seek = setting.currentSeek;
        queue = ids;
        position = index;
        buildOrder();
        if (load(index, false) && seek > 0) {
            player.seekTo((int) seek);
            setting.currentSeek = seek;
            setting.persist();
        }
    }

    private void saveSeek() {
        Setting setting = getSetting();
        // Only while a song is prepared; otherwise the stored seek is kept.
        if (setting != null && prepared) {
            setting.currentSeek = player.getCurrentPosition();
            setting.persist();
        }
    }

    private Setting getSetting() {
        // Any failure gives null, and callers then go on without saved state.
        try {
            return Setting.getInstance(App.getInstance().database.settingDao());
        } catch (Exception e) {
            return null;
        }
    }

    private void sendLocal(String action) {
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private void updateNotification() {
        try {
            // A failure is only logged, so playback commands never throw from here.
            MediaUtils2.updateNotification(this, mediaSession);
        } catch (Exception e) {
            Logger.error("notification: " + e.getMessage());
        }
    }
}

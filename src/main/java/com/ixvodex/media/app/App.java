/*
 * Keeps the application-wide state of a music and video player and prepares it when the process
 * starts. onCreate sets the static instance, creates folders under internal storage, copies
 * bundled thumbnails and backgrounds there once, loads AppSettings, and arms the sleep and theme
 * timers. It then builds the Room database, hands its DAOs to the data classes, and registers
 * local broadcast receivers that refresh the home-screen widgets. It loads the music library only
 * when four runtime permissions are granted. Both timers share one main-looper Handler. The class
 * also holds the floating player's queue and its current position.
 */
package com.ixvodex.media.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import base.BaseApplication;

import com.alnolor.base.model.BaseConfig;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.receiver.BroadcastReceiverAlarm;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.widget.Widget41Provider;
import com.ixvodex.media.widget.Widget42Provider;
import com.ixvodex.media.widget.Widget44Provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import model.VideoItem;

import org.greenrobot.eventbus.EventBus;

import app.popup.AppSettings;

import app.media.util.PlaybackController;

import app.data.EqualizerPreset;
import app.data.FavoriteEntity;
import app.data.Playlist;
import app.data.Setting;

import common.ActionEvent;
import common.media.base.data.model.VideoInfo;
import artwork.ArtworkUtils;

import util.FileUtils;
import util.Logger;

import app.billing.ScreenSize;
import app.billing.BillingManager;
import app.ads.Ads;

public class App extends BaseApplication {

    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application is
     * created.
     */
    private static App instance;
    /**
     * Filled by the play receiver and by the fallback chain after the library loads; it stays null
     * when no song can be found.
     */
    public AudioData currentAudio = null;
    public Setting repository;
    public AppDatabase database = null;
    /**
     * Upgrades the schema from version 1 to 2 by adding the history table. onCreate passes it to
     * the database builder, because Room needs a migration path to open an existing version-1
     * database.
     */
    private Migration historyMigration = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE 'history' ('id' TEXT PRIMARY KEY NOT NULL, 'state' INTEGER NOT NULL, 'time' INTEGER NOT NULL, 'data' TEXT, 'temp' TEXT)");
        }
    };
    private ArrayList<VideoItem> entries = new ArrayList<>();
    private ArrayList<VideoInfo> playingList = new ArrayList<>();
    private int currentPosition = 0;
    public boolean youtubeOverlayRunning = false;
    /**
     * Created lazily by whichever timer setup runs first. Both runnables share it, so each
     * removeCallbacks call only cancels its own task.
     */
    private Handler handler;
    /**
     * Posted by setUpSleepTimer to run at the stored end time.
     */
    private Runnable sleepTimerTask = new Runnable() {
        @Override
        public void run() {
            // With "stop after the current song" checked, the app is not exited here; the flag is
            // set so that playback exits at the end of the song. Otherwise the app exits right away.
            if (AppSettings.getInstance().getLastOneChecked()) {
                Logger.info("----------------- đợi hết bài tắt app");
                AppSettings.getInstance().setStopAfterSong(true);
            } else {
                exitApp();
            }
        }
    };
    /**
     * Picks a random gradient index from 0 to 47, matching the 48 drawables in
     * getBackgroundGradientRes, or a random background image. It then reposts itself while the
     * option is CUSTOM, which makes the change repeat. For example, 30 minutes gives a delay of 30
     * * 60 * 1000 = 1,800,000 ms.
     */
    private Runnable themeTask = new Runnable() {
        @Override
        public void run() {
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
                AppSettings.getInstance().setThemeColor(new Random().nextInt(48));
            } else {
                AppSettings.getInstance().setCustomImagePath("");
                AppSettings.getInstance().setDefaultImagePath(ArtworkUtils.getRandomBackground());
            }
            Logger.debug("change theme");
            // Subscribers to this event are told to redraw with the new theme.
            EventBus.getDefault().post(new ActionEvent("action_change_theme"));
            if (AppSettings.getInstance().getSleepTimerOption() == AppSettings.SleepTimerOption.CUSTOM) {
                handler.postDelayed(this, AppSettings.getInstance().getSleepTimerOption().getMinutes() * 60 * 1000);
            }
        }
    };

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void setUpLocalNotification() {
        super.setUpLocalNotification();

        Logger.debug("setUpLocalNotification");
        Intent intent1 = new Intent(getApplicationContext(), BroadcastReceiverAlarm.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 2313, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent = new Intent(getApplicationContext(), BroadcastReceiverAlarm.class);
        PendingIntent alarmIntentRepeat = PendingIntent.getBroadcast(getApplicationContext(), 2313, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, alarmIntentRepeat);
    }

    /**
     * Maps theme indexes 1 to 47 to their gradients; 0, negatives and anything above 47 fall to
     * gradient 0. With nextInt(48), for example, a result of 0 picks gradient 0 and 47 picks
     * gradient 47.
     */
    public int getBackgroundGradientRes() {
        switch (AppSettings.getInstance().getThemeColor()) {
            case 1:
                return R.drawable.background_gradient_1;
            case 2:
                return R.drawable.background_gradient_2;
            case 3:
                return R.drawable.background_gradient_3;
            case 4:
                return R.drawable.background_gradient_4;
            case 5:
                return R.drawable.background_gradient_5;
            case 6:
                return R.drawable.background_gradient_6;
            case 7:
                return R.drawable.background_gradient_7;
            case 8:
                return R.drawable.background_gradient_8;
            case 9:
                return R.drawable.background_gradient_9;
            case 10:
                return R.drawable.background_gradient_10;
            case 11:
                return R.drawable.background_gradient_11;
            case 12:
                return R.drawable.background_gradient_12;
            case 13:
                return R.drawable.background_gradient_13;
            case 14:
                return R.drawable.background_gradient_14;
            case 15:
                return R.drawable.background_gradient_15;
            case 16:
                return R.drawable.background_gradient_16;
            case 17:
                return R.drawable.background_gradient_17;
            case 18:
                return R.drawable.background_gradient_18;
            case 19:
                return R.drawable.background_gradient_19;
            case 20:
                return R.drawable.background_gradient_20;
            case 21:
                return R.drawable.background_gradient_21;
            case 22:
                return R.drawable.background_gradient_22;
            case 23:
                return R.drawable.background_gradient_23;
            case 24:
                return R.drawable.background_gradient_24;
            case 25:
                return R.drawable.background_gradient_25;
            case 26:
                return R.drawable.background_gradient_26;
            case 27:
                return R.drawable.background_gradient_27;
            case 28:
                return R.drawable.background_gradient_28;
            case 29:
                return R.drawable.background_gradient_29;
            case 30:
                return R.drawable.background_gradient_30;
            case 31:
                return R.drawable.background_gradient_31;
            case 32:
                return R.drawable.background_gradient_32;
            case 33:
                return R.drawable.background_gradient_33;
            case 34:
                return R.drawable.background_gradient_34;
            case 35:
                return R.drawable.background_gradient_35;
            case 36:
                return R.drawable.background_gradient_36;
            case 37:
                return R.drawable.background_gradient_37;
            case 38:
                return R.drawable.background_gradient_38;
            case 39:
                return R.drawable.background_gradient_39;
            case 40:
                return R.drawable.background_gradient_40;
            case 41:
                return R.drawable.background_gradient_41;
            case 42:
                return R.drawable.background_gradient_42;
            case 43:
                return R.drawable.background_gradient_43;
            case 44:
                return R.drawable.background_gradient_44;
            case 45:
                return R.drawable.background_gradient_45;
            case 46:
                return R.drawable.background_gradient_46;
            case 47:
                return R.drawable.background_gradient_47;
            default:
                return R.drawable.background_gradient_0;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers are seen by the application.
     */
    public ArrayList<VideoItem> getEntries() {
        return entries;
    }

    /**
     * The sleep end is an absolute time in milliseconds, and 0 means no timer. For example, an end
     * of now + 600000 posts the task 600,000 ms ahead. An end already in the past is reset to 0
     * instead of firing. The earlier post is removed first, so calling this again leaves at most
     * one pending task.
     */
    public void setUpSleepTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(sleepTimerTask);

        if (AppSettings.getInstance().getSleepTimerEnd() != 0) {
            if (AppSettings.getInstance().getSleepTimerEnd() > System.currentTimeMillis()) {
                // The stop-after-song flag is cleared when arming, so a flag left by an earlier
                // timer cannot end playback before this timer fires.
                AppSettings.getInstance().setStopAfterSong(false);
                handler.postDelayed(sleepTimerTask, AppSettings.getInstance().getSleepTimerEnd() - System.currentTimeMillis());
            } else {
                AppSettings.getInstance().setSleepTimerEnd(0);
                AppSettings.getInstance().setStopAfterSong(false);
            }
        }
    }

    /**
     * DAILY schedules nothing. It only compares today's date with the stored one when this method
     * runs, so at most one change happens per calendar day. CUSTOM posts themeTask, which then
     * keeps rescheduling itself.
     */
    public void setUpThemeTimer() {
        Logger.debug("setUpTimerChangeTheme");

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(themeTask);

        if (AppSettings.getInstance().getSleepTimerOption() == AppSettings.SleepTimerOption.DAILY) {
            Logger.debug("daily ------ " + AppSettings.getInstance().getLastChangeDate());

            // Both sides are "yyyy-MM-dd" strings. A stored value from yesterday, or an empty one,
            // differs from today's, so a new theme is picked and today's date is saved.
            if (!FileUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(AppSettings.getInstance().getLastChangeDate())) {
                if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
                    AppSettings.getInstance().setThemeColor(new Random().nextInt(48));
                } else {
                    AppSettings.getInstance().setCustomImagePath("");
                    AppSettings.getInstance().setDefaultImagePath(ArtworkUtils.getRandomBackground());
                }
                AppSettings.getInstance().setLastChangeDate(FileUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
            }
        } else if (AppSettings.getInstance().getSleepTimerOption() == AppSettings.SleepTimerOption.CUSTOM) {
            Logger.debug("custom ------ " + AppSettings.getInstance().getSleepTimerOption().getMinutes());

            handler.postDelayed(themeTask, AppSettings.getInstance().getSleepTimerOption().getMinutes() * 60 * 1000);
        }
    }

    /**
     * Stops the overlay and playback, clears the stop-after-song flag, then brings up the home
     * screen. The overlay and playback each sit in their own try, so a failure in one still lets
     * the other stop.
     */
    public void exitApp() {
        Logger.info("----------------- tắt app");
        try {
            OverlayService overlayService = OverlayService.instance;
            if (overlayService != null) {
                overlayService.stopOverlay();
            }
        } catch (Exception e) {
        }

        try {
            PlaybackController.stop();
        } catch (Exception e) {
        }
        AppSettings.getInstance().setStopAfterSong(false);

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    public void updateWidgets() {
        Logger.debug("------------------- updateWidget application");

        Widget41Provider.updateAll(this);
        Widget42Provider.updateAllWidgets(this);
        Widget44Provider.updateAllWidgets(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug("onCreate ------- application");

        // Set before any other setup, so code reached from the steps below can use getInstance.
        instance = this;
        ScreenSize.updateScreenSize();

        // mkdirs also creates missing parent folders and does nothing when the folder exists, so
        // this is safe on every start.
        new File(getFilesDir().getPath() + "/ext/playlist/").mkdirs();
        new File(getFilesDir().getPath() + "/lyrics/").mkdirs();
        new File(getFilesDir().getPath() + "/txt/info/").mkdirs();
        new File(getFilesDir().getPath() + "/img/").mkdirs();
        new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/").mkdirs();
        new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/thumbnail/").mkdirs();
        new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/bg/").mkdirs();
        // copy bundled album thumbnails into internal storage once
        for (int i = 1; i < 21; i++) {
            File f = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + i + ".jpg");
            if (!f.exists()) {
                try {
                    InputStream in = getAssets().open("thumbnail/album_thumbnail_" + i + ".jpg");
                    OutputStream out = new FileOutputStream(f);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop; each chunk is
                    // at most the 1024-byte buffer.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } catch (IOException e) {
                    Logger.error("copy thumbnail assets", e);
                }
            }
        }
        // copy bundled background images into internal storage once
        for (int i = 1; i < 6; i++) {
            File f = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/bg/bg_" + i + ".jpg");
            if (!f.exists()) {
                try {
                    InputStream in = getAssets().open("bg/bg_" + i + ".jpg");
                    OutputStream out = new FileOutputStream(f);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } catch (IOException e) {
                    Logger.error("copy bg assets", e);
                }
            }
        }

        // Settings are loaded before the two timers are set up, because both read their options
        // from AppSettings.
        AppSettings.getInstance().load();
        setUpSleepTimer();
        setUpThemeTimer();

        // allowMainThreadQueries lets DAO calls run on the main thread, as the fallback lookups
        // after the library loads do.
        database = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "database").allowMainThreadQueries().addMigrations(historyMigration).build();
        // The repository and the static DAO setters need the built database, so they must follow
        // its creation.
        repository = Setting.getInstance(database.settingDao());
        EqualizerPreset.setDao(database.presetDao());
        FavoriteEntity.setDao(database.favoriteDao());
        Playlist.loadAllPlaylists(database.playlistDao(), this);
        BaseConfig.getInstance().loadNewConfig(null, true);
        Ads.initInstance();
        BillingManager.getInstance();

        // đổi bài
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    currentAudio = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
                } catch (Exception e) {
                }
                updateWidgets();
            }
        }, new IntentFilter("com.android.music.musicservicecommand.play"));
        // play/pause
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWidgets();
            }
        }, new IntentFilter("com.android.music.musicservicecommand.pause"));
        // next
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("com.android.music.musicservicecommand.next"));
        // back
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("com.android.music.musicservicecommand.previous"));
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("com.android.music.musicservicecommand.play"));

        // load the music library only when all required permissions are already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                == PackageManager.PERMISSION_GRANTED) {
            // After loading, currentAudio is filled by the first source that works. The first is
            // the player's current id, then the song saved in the repository, then the first song
            // of the sorted library. Each source has its own try, so a failure moves on to the
            // next. An empty library makes get(0) throw, and currentAudio then stays null.
            DataHolderNew.load(App.this, App.this.database, new DataHolderNewListener() {
                @Override
                public void onLoaded() {
                    if (currentAudio == null) {
                        try {
                            long id = PlaybackController.getCurrentAudioId();
                            currentAudio = DataHolderNew.listMusicById.get(id);
                        } catch (Exception e) {
                        }
                    }
                    if (currentAudio == null) {
                        try {
                            currentAudio = DataHolderNew.listMusicById.get(repository.currentSong);
                        } catch (Exception e) {
                        }
                    }
                    if (currentAudio == null) {
                        try {
                            currentAudio = DataHolderNew.getListMusicAllSorted().get(0);
                            // The fallback song is saved as the current song, so the repository
                            // lookup finds it on the next start.
                            repository.setCurrentSong(currentAudio.getId());
                            repository.setCurrentFolderType(4L);
                        } catch (Exception e) {
                        }
                    }
                    updateWidgets();
                }
            });
        }
    }

    /**
     * Returns the live queue, so edits made by callers change what the floating player sees.
     */
    public ArrayList<VideoInfo> getPlayingList() {
        return playingList;
    }

    /**
     * The floating player's queue becomes a copy of list, and position its current video.
     */
    public void setPlayingList(ArrayList<VideoInfo> list, int position) {
        // Copying means later changes to the caller's list do not touch the queue. The position is
        // not checked here; getCurrentVideo guards against an out-of-range value.
        playingList = new ArrayList<>(list);
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * The queue's video at the current position; null when the position is outside the queue.
     */
    public VideoInfo getCurrentVideo() {
        // For example, with a queue of 3 videos, positions 0 to 2 return a video, while 3 or -1
        // return null.
        if (currentPosition >= 0 && currentPosition < playingList.size()) {
            return playingList.get(currentPosition);
        }
        return null;
    }

    /**
     * Every background of the app (the gradients and the images under their dim overlay) is dark,
     * so screens draw light icons and text over it.
     */
    public boolean isDarkTheme() {
        return true;
    }

    /**
     * True while screens draw light text and icons, which they do over the dark backgrounds.
     */
    public boolean isLightTheme() {
        return isDarkTheme();
    }

    public int getTextColor() {
        // Because isDarkTheme returns true, this resolves to white.
        return ContextCompat.getColor(this, isDarkTheme() ? android.R.color.white : R.color.theme_dar_color);
    }

    /**
     * Calls the public method of this name on the first object of args, with the other objects as
     * its arguments; null when there is no such method or the call fails.
     */
    public Object callMethod(String name, ArrayList<Object> args) {
        // Searches the target's public methods, inherited ones included, for a matching name and
        // argument count, and invokes the first match. Overloads with the same count are chosen in
        // the order getMethods returns them. An empty args list, a type mismatch, or an exception
        // thrown inside the call is caught and gives null. A void method also gives null.
        try {
            Object target = args.get(0);
            Object[] params = args.subList(1, args.size()).toArray();
            for (java.lang.reflect.Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == params.length) {
                    return method.invoke(target, params);
                }
            }
        } catch (Exception e) {
            Logger.error("callMethod " + name + ": " + e.getMessage());
        }
        return null;
    }
}

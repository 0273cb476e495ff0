/*
 * Shows a music player screen over the device keyguard, with track info, album art, playback
 * controls, a clock and date, a sleep-timer readout and a lyrics page. onCreate builds a two-page
 * pager (main view, lyrics panel), wires the buttons to PlaybackController and syncs the shuffle
 * and repeat icons from Setting. A main-looper Handler started in onPostCreate runs tickRunnable
 * once a second until onDestroy. The tick refreshes time, progress and timer text, and dims the
 * screen after touches stop. Local play and pause broadcasts, registered between onStart and
 * onStop, swap the play icon, reload art and lyrics, and swing the tone arm. A swipe up of more
 * than a third of the screen height closes the activity.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.OffScreenDialog;
import com.ixvodex.media.view.OffScreenDialogListener;
import com.ixvodex.media.view.VPFixed;

import common.AlbumArtTransform;
import artwork.ArtworkUtils;

import app.base.ThemeActivity;

import util.FileUtils;
import util.Logger;

import app.data.Setting;

import app.billing.ScreenSize;

import app.media.util.DurationFormatter;
import app.media.util.PlaybackController;

import app.popup.AppSettings;

import ui.home.FlMainListener;
import ui.home.FlMainView;
import ui.home.LyricsPanel;

import java.util.Calendar;

public class FakeLockScreen extends ThemeActivity {
    private ImageView ivBg;

    private TextView slideText;

    private ImageView slideImage;

    private RelativeLayout moveLayout;

    private ImageView playPauseButton;

    private ImageView prevButton;

    private ImageView nextButton;

    private ImageView shuffleButton;

    private ImageView repeatButton;

    private TextView currentTimeText;

    private TextView totalTimeText;

    private SeekBar progressBar;


    /**
     * Y of the last ACTION_DOWN on the root layout; handleSlideTouch measures each drag from it.
     */
    private float touchStartY;
    private Window window;
    private App app;

    /**
     * Id of the track whose art was last requested; updateAlbumArt compares against it to skip
     * reloading the same track.
     */
    private long lastTrackId;

    private Handler tickHandler;

    /**
     * Ticks since the last touch release. Starting at 10 keeps the tick's dim check (== 4) from
     * firing until a release resets it to 0.
     */
    private int idleCounter = 10;

    /**
     * Reschedules itself every 1000 ms for as long as tickHandler is non-null, so nulling the
     * handler in onDestroy ends the loop. Each block has its own try, so one failing refresh does
     * not stop the others or the re-post.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mainView.timerView != null) {
                // A sleep-timer end of 0 means no timer. A past end shows the last-one text only
                // if that option is checked. Otherwise the remaining seconds are shown; for
                // example, an end 90 000 ms away formats 90.
                if (AppSettings.getInstance().getSleepTimerEnd() == 0) {
                    mainView.timerView.setText("");
                }else if (AppSettings.getInstance().getSleepTimerEnd() <= System.currentTimeMillis()) {
                    if (AppSettings.getInstance().getLastOneChecked()) {
                        mainView.timerView.setText(getString(R.string.alarm_last_one_timer));
                    } else {
                        mainView.timerView.setText("");
                    }
                } else {
                    mainView.timerView.setText(getString(R.string.alarm_timer) + ": "
                            + DurationFormatter.INSTANCE.formatDuration(activity, (AppSettings.getInstance().getSleepTimerEnd() - System.currentTimeMillis()) / 1000));
                }
            }


            // Dim the screen once it has been idle for a few ticks
            try {
                // After a touch release sets the counter to 0, the fourth tick (about 4 s) sets
                // brightness to 0. The == test fires once per release, and a new ACTION_DOWN
                // resets the counter to 10 and restores brightness.
                idleCounter++;
                if (idleCounter == 2 + 2) {
                    if (window == null) {
                        window = getWindow();
                    }
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.screenBrightness = 0;
                    window.setAttributes(params);
                }
            } catch (Exception ignored) {
            }

            try {
                // The kk pattern gives a 24-hour clock from 01 to 24.
                mainView.timeView.setText(FileUtils.formatDate(System.currentTimeMillis(), "kk:mm"));
                mainView.dateView.setText(getDayOfWeekText() + ", " + getMonthText() + " - " + getDayOfMonthText());
            } catch (Exception ignored) {
            }

            try {
                currentTimeText.setText(DurationFormatter.INSTANCE.formatDuration(activity, PlaybackController.getPosition() / 1000));
                totalTimeText.setText(DurationFormatter.INSTANCE.formatDuration(activity, PlaybackController.getDuration() / 1000));
                // Progress is position scaled to 0–1000. For example, 30 000 ms of a 120 000 ms
                // track gives 250. Any exception from this arithmetic is swallowed by the catch.
                progressBar.setProgress((int) (PlaybackController.getPosition() * 1000 / PlaybackController.getDuration()));
            } catch (Exception ignored) {
            }

            // Re-posting only while the handler exists means a tick already running during
            // onDestroy does not start another round.
            if (tickHandler != null) {
                tickHandler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    private FlMainView mainView;
    private LyricsPanel lyricsPanel;
    private VPFixed viewPager;

    /**
     * Swings the view held in queueIcon to 0° when playing or parks it at −45° when paused,
     * animated over 1200 ms. It returns early if that view is absent.
     */
    private void rotateAlbumArt(boolean play) {
        if (mainView.queueIcon == null) return;
        float rotation = play ? 0 : -45;
        mainView.queueIcon.animate()
                .rotation(rotation)
                .setDuration(1200)
                .start();
    }

    /**
     * Appending an empty string turns the day number into text, e.g. 7 becomes "7".
     */
    private String getDayOfMonthText() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
    }

    /**
     * Maps Calendar's day-of-week constant to a localized string resource. It returns "N/A" if
     * nothing matches or getString throws.
     */
    private String getDayOfWeekText() {
        try {
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t2);
                case Calendar.TUESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t3);
                case Calendar.WEDNESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t4);
                case Calendar.THURSDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t5);
                case Calendar.FRIDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t6);
                case Calendar.SATURDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t7);
                case Calendar.SUNDAY:
                    return getString(R.string.lock_screen_main_day_of_week_cn);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    /**
     * Maps Calendar's zero-based MONTH field to one of twelve string resources. It falls back to
     * "N/A" like the day-of-week helper.
     */
    private String getMonthText() {
        try {
            switch (Calendar.getInstance().get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return getString(R.string.lock_screen_main_month_1);
                case Calendar.FEBRUARY:
                    return getString(R.string.lock_screen_main_month_2);
                case Calendar.MARCH:
                    return getString(R.string.lock_screen_main_month_3);
                case Calendar.APRIL:
                    return getString(R.string.lock_screen_main_month_4);
                case Calendar.MAY:
                    return getString(R.string.lock_screen_main_month_5);
                case Calendar.JUNE:
                    return getString(R.string.lock_screen_main_month_6);
                case Calendar.JULY:
                    return getString(R.string.lock_screen_main_month_7);
                case Calendar.AUGUST:
                    return getString(R.string.lock_screen_main_month_8);
                case Calendar.SEPTEMBER:
                    return getString(R.string.lock_screen_main_month_9);
                case Calendar.OCTOBER:
                    return getString(R.string.lock_screen_main_month_10);
                case Calendar.NOVEMBER:
                    return getString(R.string.lock_screen_main_month_11);
                case Calendar.DECEMBER:
                    return getString(R.string.lock_screen_main_month_12);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    /**
     * Drives the upward-swipe dismissal by translating moveLayout with the finger. Returning true
     * on ACTION_DOWN makes the touch listener receive the following MOVE and UP events.
     */
    private boolean handleSlideTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                // Dragging below the start point clamps the layout at 0, so it can only move up.
                if (currentY >= touchStartY) {
                    moveLayout.setTranslationY(0);
                    break;
                }
                moveLayout.setTranslationY(currentY - touchStartY);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Dismisses when the finger ends more than a third of the screen height above its
                // start. For example, with a height of 1800 the threshold is −600, so a 500 px
                // lift snaps back over 200 ms instead of finishing.
                if (event.getY() - touchStartY < (-ScreenSize.height) / 3) {
                    finish();
                } else {
                    moveLayout.animate()
                            .translationY(0)
                            .setDuration(200)
                            .start();
                }
                break;
            }
            default:
                break;
        }

        // Returning false after DOWN leaves later events free to reach other handlers.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting 10 keeps the tick's == 4 check from dimming while a finger is down.
                idleCounter = 10;
                try {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(params);
                } catch (Exception ignored) {
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restarting the count at 0 makes the tick dim the screen about four ticks after
                // release.
                idleCounter = 0;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear over the keyguard, wake the screen and keep it on
        // while the activity is shown.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_fake_lockscreen);
        app = (App) getApplication();
        // The main view and lyrics panel must exist before the adapter is set, because
        // LockPagerAdapter.instantiateItem returns these same instances.
        mainView = new FlMainView(this);
        mainView.setFlMainListener(new FlMainListener() {
            @Override
            public void onLyricsClick() {
                try {
                    // Page 1 of LockPagerAdapter is the lyrics panel.
                    viewPager.setCurrentItem(1, true);
                } catch (Exception ignored) {

                }
            }
        });

        lyricsPanel = new LyricsPanel(this);
        lyricsPanel.setFL(true);

        viewPager = findViewById(R.id.activity_fl_vp);

        final LockPagerAdapter adapter = new LockPagerAdapter();
        viewPager.setAdapter(adapter);
        try {
            // This is the only Setting.getInstance call here that passes the DAO; every later call
            // in this file passes null.
            Setting.getInstance(app.database.settingDao());
        } catch (Exception ignored) {
        }
        ivBg = (ImageView) findViewById(R.id.fragment_player_ivBg);

        slideText = (TextView) findViewById(R.id.fake_lockscreen_tvSlide);
        slideText.setTypeface(BaseTypeface.getInstance().getMedium());

        slideImage = (ImageView) findViewById(R.id.fake_lockscreen_ivSlide);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        // start the animation
        slideImage.startAnimation(slideUpAnimation);

        moveLayout = findViewById(R.id.fake_screen_rlMove);

        playPauseButton = findViewById(R.id.btnPlayPause);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        shuffleButton = findViewById(R.id.fake_lockscreen_controller_btnShuffle);
        repeatButton = findViewById(R.id.btnRepeat);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        currentTimeText.setTypeface(BaseTypeface.getInstance().getRegular());

        progressBar = findViewById(R.id.progressBar);
        totalTimeText = findViewById(R.id.tvTotalTime);
        totalTimeText.setTypeface(BaseTypeface.getInstance().getRegular());

        // Touches on the root layout feed the swipe-to-dismiss logic.
        findViewById(R.id.fake_screen_rlAll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("onTouch rlAll " + event.getAction());
                return handleSlideTouch(event);
            }
        });

        // Opened by the floating video player when the screen turns off: it asks whether to keep
        // this screen; Cancel closes it.
        if (getIntent().getBooleanExtra("offScreenDialog", false)) {
            final OffScreenDialog offScreenDialog = findViewById(R.id.fake_lockscreen_offScreenDialog);
            offScreenDialog.setVisibility(View.VISIBLE);
            offScreenDialog.setOffScreenDialogListener(new OffScreenDialogListener() {
                @Override
                public void onOk() {
                    offScreenDialog.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        // The icon is not changed here; the play and pause broadcast receivers update it.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.isPlaying()) {
                    PlaybackController.pause(FakeLockScreen.this);
                } else {
                    PlaybackController.play(FakeLockScreen.this);
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track skips happen only when ArtworkUtils.isClickAllowed returns true.
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playPrevious(FakeLockScreen.this);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArtworkUtils.isClickAllowed()) {
                    PlaybackController.playNext(FakeLockScreen.this);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles shuffleMode between 0 and 1. It updates Setting, the playback
                    // controller and the icon in the same step, and widgets are refreshed
                    // afterwards even if this block throws.
                    if (Setting.getInstance(null).shuffleMode != 0) {
                        Setting.getInstance(null).shuffleMode = 0;
                        PlaybackController.setShuffleMode(FakeLockScreen.this, 0);
                        shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
                        Toast.makeText(activity, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT).show();

                    } else {
                        Setting.getInstance(null).shuffleMode = 1;
                        PlaybackController.setShuffleMode(FakeLockScreen.this, 1);
                        shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
                        Toast.makeText(activity, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ignored) {
                }
                app.updateWidgets();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cycles repeat mode 0 → 1 → 2 → 0. For example, a stored 2 becomes 0, which
                    // shows the no-loop icon and the repeat-off toast. The switch reads the value
                    // back from Setting after it is set.
                    int repeatMode = (Setting.getInstance(null).repeatMode + 1) % 3;
                    Setting.getInstance(null).setRepeatMode(repeatMode);

                    PlaybackController.setRepeatMode(FakeLockScreen.this, repeatMode);

                    switch (Setting.getInstance(null).repeatMode) {
                        case 1:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                            Toast.makeText(activity, getString(R.string.repeat_current_notif), Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                            Toast.makeText(activity, getString(R.string.repeat_all_notif), Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                            Toast.makeText(activity, getString(R.string.repeat_off_notif), Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception ignored) {
                }
            }
        });

        // Uses the same mode-to-icon mapping as the click handlers, so the screen opens showing
        // the stored state.
        try {
            if (Setting.getInstance(null).shuffleMode != 0) {
                shuffleButton.setImageResource(R.drawable.ext_ic_media_play_random);
            } else {
                shuffleButton.setImageResource(R.drawable.ext_ic_media_play_normal);
            }

            switch (Setting.getInstance(null).repeatMode) {
                case 1:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;

                case 2:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;

                default:
                    repeatButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
            }
        } catch (Exception ignored) {

        }

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label; tick-driven setProgress calls leave it alone.
                // A progress of 250 on a 120 000 ms track formats 30 seconds.
                if (fromUser) {
                    // If user dragged progress bar, update UI time.
                    currentTimeText.setText(DurationFormatter.INSTANCE.formatDuration(activity, progress * PlaybackController.getDuration() / 1000 / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek happens once on release, converting the 0–1000 progress back to
            // milliseconds. For example, 250 on a 120 000 ms track seeks to 30 000.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek to the touched position.
                PlaybackController.seekTo(FakeLockScreen.this, seekBar.getProgress() * PlaybackController.getDuration() / 1000);
            }
        });

        try {
            // The screen starts fully dimmed. It is brightened by the next touch and dimmed again
            // four ticks after release.
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = 0;
            window.setAttributes(params);
        } catch (Exception ignored) {
        }
        lyricsPanel.loadLyrics();

        if (app.currentAudio != null) {
            mainView.nameView.setText(app.currentAudio.getDisplayName());
            mainView.artistView.setText(app.currentAudio.getArtist());
        }

        try {
            if (PlaybackController.isPlaying()) {
                // fast = true bypasses updateAlbumArt's same-track guard, so art always loads on
                // open. The disc spins only if playback is active.
                updateAlbumArt(app.currentAudio, true, true);
                playPauseButton.setImageResource(R.drawable.ext_ic_media_pause);
            } else {
                updateAlbumArt(app.currentAudio, true, false);
                mainView.discImage.clearAnimation();

            }
        } catch (Exception ignored) {
        }
        // Runs 400 ms after creation, when the disc image has a size to measure. It scales the
        // tone-arm view in proportion to the disc. For example, a disc 394 px wide gives w = 0.5
        // and a width of 185.
        mainView.discImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainView.queueIcon == null || mainView.queueIcon.getVisibility() == View.GONE)
                    return;
                // Scale the tone arm to the disc size and park it
                try {
                    float w = mainView.discImage.getWidth() / 788f;
                    float h = mainView.discImage.getHeight() / 789f;
                    int newH = (int) (h * 336f);
                    int newW = (int) (w * 371f);
                    mainView.queueIcon.getLayoutParams().width = newW;
                    mainView.queueIcon.getLayoutParams().height = newH;
                    // The pivot sits at 76% of the width and 27% of the height, so rotateAlbumArt
                    // turns the arm around that point. It starts parked at −45° and swings to 0°
                    // only if audio is playing.
                    mainView.queueIcon.setPivotX(mainView.queueIcon.getLayoutParams().width * 76f / 100);
                    mainView.queueIcon.setPivotY(mainView.queueIcon.getLayoutParams().height * 27f / 100);
                    mainView.queueIcon.setRotation(-45f);
                    mainView.queueIcon.requestLayout();
                    mainView.queueIcon.setVisibility(View.VISIBLE);
                    if (PlaybackController.isPlaying()) {
                        rotateAlbumArt(true);
                    }
                } catch (Exception e) {
                    Logger.error("player ivAlbum set: " + e.getMessage());
                }
            }
        }, 400);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slideImage != null) {
            // Stops the repeating slide hint before the activity is gone.
            slideImage.getAnimation().cancel();
            slideImage.clearAnimation();
        }
        if (tickHandler != null) {
            // Removing every pending tick and nulling the handler ends the self-rescheduling loop
            // in tickRunnable.
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started after onCreate has found all the views that the tick writes to.
        tickHandler = new Handler(Looper.getMainLooper());
        tickHandler.post(tickRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Play and pause notices arrive through the in-process LocalBroadcastManager and are
        // received only between onStart and onStop.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The try guards against the unregister throwing.
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * On play, the receiver shows the pause icon and looks up the current track by id in
     * DataHolderNew.listMusicById. If found, it refreshes name, artist, art and lyrics. The arm
     * swings in even when the lookup fails.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ext_ic_media_pause);
            }
            try {
                AudioData audioData = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
                if (audioData != null) {
                    mainView.nameView.setText(audioData.getDisplayName());
                    mainView.artistView.setText(audioData.getArtist());
                    // Passing animate = true skips the same-track guard, so the disc restarts its
                    // spin even when the same track resumes.
                    updateAlbumArt(audioData, false, true);
                    lyricsPanel.loadLyrics();
                }

            } catch (Exception ignored) {
            }
            rotateAlbumArt(true);
        }
    };

    /**
     * On pause, the receiver shows the play icon, stops the disc animation and parks the arm at
     * −45°.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ext_ic_media_play);
            }
            mainView.discImage.clearAnimation();
            rotateAlbumArt(false);
        }
    };

    /**
     * Loads the track's art into both the disc, as a circle crop, and the background, through
     * AlbumArtTransform. It ignores a null track. It returns early only when fast and animate are
     * both false and the id matches lastTrackId.
     */
    public void updateAlbumArt(AudioData audioData, boolean fast, boolean animate) {
        if (audioData == null) return;
        try {
            if (!fast && lastTrackId == audioData.getId() && !animate) return;
            lastTrackId = audioData.getId();
            RequestBuilder<Drawable> discRequest;
            RequestBuilder<Drawable> bgRequest;
            // Source order: a non-empty album-art path is used first. Otherwise, on API 29 and
            // above, a 256×256 thumbnail from the track URI is tried. If that fails, or on older
            // versions, the artwork URI for the track id is used.
            if (TextUtils.isEmpty(audioData.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = activity.getContentResolver().loadThumbnail(
                                Uri.parse(audioData.getUri()), new Size(256, 256), null);
                        // A null or recycled bitmap is turned into an exception, so the catch
                        // falls back to the artwork URI.
                        if (bitmap == null || bitmap.isRecycled()) {
                            throw new RuntimeException("bitmap error");
                        }
                        discRequest = Glide.with(activity).load(bitmap);
                        bgRequest = Glide.with(activity).load(bitmap);
                    } catch (Exception e) {
                        discRequest = Glide.with(activity).load(ArtworkUtils.getArtworkUri(audioData.getId()));
                        bgRequest = Glide.with(activity).load(ArtworkUtils.getArtworkUri(audioData.getId()));
                    }
                } else {
                    discRequest = Glide.with(activity).load(ArtworkUtils.getArtworkUri(audioData.getId()));
                    bgRequest = Glide.with(activity).load(ArtworkUtils.getArtworkUri(audioData.getId()));
                }
            } else {
                discRequest = Glide.with(activity).load(audioData.getAlbumArt());
                bgRequest = Glide.with(activity).load(audioData.getAlbumArt());
            }
            // Both requests skip Glide's memory cache and use disk caching for all data. A
            // CustomTarget lets the disc start spinning only when animate is set.
            discRequest
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(com.bumptech.glide.request.RequestOptions
                            .circleCropTransform()
                            .placeholder(R.drawable.ic_disc))
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            if (mainView.discImage != null) {
                                mainView.discImage.setImageDrawable(resource);
                                if (animate) {
                                    mainView.discImage.startSpin();
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // a song without art turns the plain disc
                            onResourceReady(errorDrawable, null);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

            // The background target sets the result only if the view exists. A failed load leaves
            // the previous image in place.
            bgRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(com.bumptech.glide.request.RequestOptions
                            .bitmapTransform(new AlbumArtTransform())
                            .placeholder(R.drawable.ic_disc))
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            if (ivBg != null) {
                                ivBg.setImageDrawable(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            Logger.exception("setAlbumArt", e);
        }
    }

    /**
     * Two fixed pages: position 0 is the main view and position 1 is the lyrics panel. The same
     * instances are added again each time a page is created.
     */
    class LockPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = position == 0 ? mainView : lyricsPanel;
            // destroyItem removes the view from the container, so this add does not hit a view
            // that already has a parent.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Runs a floating YouTube player in a system overlay window, along with a trash target and a
 * battery-saver target that take part in dragging the player. onCreate sizes and adds the three
 * windows, posts a media-style foreground notification and registers receivers. The notification's
 * previous, play/pause, next and close buttons send broadcasts that commandReceiver routes back to
 * the player view. onStartCommand loads the app's current video and records it in history, and
 * each player state change rebuilds the notification. Dropping the player on the trash calls
 * stopOverlay, while dropping it on the battery target or turning the screen off during playback
 * opens FakeLockScreen; onDestroy removes every window and receiver that onCreate added.
 */
package com.ixvodex.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.app.App;
import app.data.HistoryItem;
import com.ixvodex.media.view.YouTubeOverlayView;
import com.ixvodex.media.view.OverlayTouchListener;
import com.ixvodex.media.view.BatteryIndicatorView;
import util.Logger;
import common.media.base.data.model.VideoInfo;
import common.ActionEvent;
import common.media.base.floating.TrashIconView;
import common.media.base.floating.TrashViewListener;

import org.greenrobot.eventbus.EventBus;

public class OverlayServiceYoutube extends Service implements OverlayTouchListener {
    public YouTubeOverlayView playerView;
    private WindowManager windowManager;
    /**
     * Holds the window position and size stored by enterFullscreen and restored by exitFullscreen.
     * The size fields start at 0.
     */
    private int savedHeight, savedWidth;
    private int savedX= 0;
    private int savedY=0;

    /**
     * Holds the offset from the finger to the window's top-left corner at ACTION_DOWN. It is added
     * to later raw finger positions so the window keeps the same offset under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Holds the window's screen position at ACTION_DOWN. Moves are measured against it for the 1
     * px and 24 px thresholds in onTouch.
     */
    private int downScreenX;
    private int downScreenY;
    private BatteryIndicatorView batteryView;
    private App app;
    /**
     * Static handle to the running service, set in onCreate and cleared again by stopOverlay and
     * onDestroy.
     */
    public static OverlayServiceYoutube instance;

    /**
     * Handles the notification button broadcasts and screen on/off. A null action makes the string
     * switch throw, and that exception, like any other thrown here, is swallowed.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getAction();
                switch (command) {
                    case "com.android.music.musicservicecommand.youtubenext":
                        if (playerView != null) {
                            playerView.playNext();
                        }

                        break;
                    case "com.android.music.musicservicecommand.youtubeprev":
                        if (playerView != null) {
                            playerView.playPrevious();
                        }
                        break;
                    case "com.android.music.musicservicecommand.youtubeplaypause":
                        if (playerView != null) {
                            // Any state other than PLAYING, such as paused, buffering or ended,
                            // resumes playback, so a single button toggles both ways.
                            if (playerView.getYouTubePlayerTracker().getState() == PlayerState.PLAYING) {
                                playerView.pause();
                            } else {
                                playerView.play();
                            }
                        }
                        break;
                    case "com.android.music.musicservicecommand.youtubeclose":
                        stopOverlay();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        Logger.info("ACTION_SCREEN_OFF");
                        handleScreenOff();

                        break;
                    // Screen on is only logged; playback paused at screen off is not resumed here.
                    case Intent.ACTION_SCREEN_ON:
                        Logger.info("ACTION_SCREEN_ON");

                        break;

                }
            } catch (Exception ignored) {

            }

        }
    };
    private TrashIconView trashView;
    private BroadcastReceiver stopActionReceiver;
    private BroadcastReceiver closeActionReceiver;

    /**
     * Khi service này được tạo ra
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        // Builds the overlay in a fixed order: the player window, the trash window, the hidden
        // battery window, then the first notification and finally the receivers. Setting
        // app.youtubeOverlayRunning lets the rest of the app see that the overlay is up.
        super.onCreate();

        instance=this;
        Logger.info( "onCreate overlayServiceYoutube");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        app = (App) this.getApplication();
        app.youtubeOverlayRunning = true;

        //------------Player View----//
        playerView = new YouTubeOverlayView(getApplicationContext());
        playerView.setOnInterceptTouchEvent(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The player takes 60% of the shorter screen side at a 16:9 ratio, whatever the
        // orientation. For a 1080 x 2340 screen the width is 1080 * 60 / 100 = 648 and the height
        // is 648 * 9 / 16 = 364 after integer truncation.
        int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        width = width * 60 / 100;
        int height = width * 9 / 16;

        WindowManager.LayoutParams params;
        // Apps on Oreo and later must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; TYPE_PHONE is the older type. FLAG_NOT_FOCUSABLE lets key input go to whatever is
        // behind the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            params = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }

        // Top-left gravity makes params.x and params.y plain screen offsets, which onTouch relies
        // on when it writes raw touch coordinates into them.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;

        windowManager.addView(playerView, params);
        //----------------trashView---------//
        trashView = new TrashIconView(getApplicationContext());
        trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
        trashView.setTrashViewListener(new TrashViewListener() {
            @Override
            public void onTrashAnimationStarted(int tag) {
            }

            @Override
            public void onTrashAnimationEnded(int tag) {
            }

            @Override
            public void onUpdateTrashIcon() {
                // Called by the trash view to enlarge its action icon by 20%.
                if (trashView != null) trashView.scaleActionTrashIcon(1.2f);
            }
        });
        windowManager.addView(trashView, trashView.getWindowLayoutParams());

        WindowManager.LayoutParams batteryParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            batteryParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // The battery target is a full-width strip pinned to the top centre. It starts GONE, and
        // onTouch shows it only during a real drag.
        batteryParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        batteryParams.x = 0;
        batteryParams.y = 0;
        batteryView = new BatteryIndicatorView(getApplicationContext());
        batteryView.setLayoutParams(batteryParams);
        windowManager.addView(batteryView, batteryView.getLayoutParams());
        batteryView.setVisibility(View.GONE);

        // The first notification uses UNKNOWN state, so it shows the Play icon. It is skipped when
        // the app has no current video, and in that case startForeground is not reached from here.
        loadThumbnailAndNotify(PlayerState.UNKNOWN);

        // Both local receivers are kept and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopOverlay();
            }
        }, new IntentFilter(MediaPlaybackService.Companion.getStopAction()));

        LocalBroadcastManager.getInstance(this).registerReceiver(closeActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopOverlay();
            }
        }, new IntentFilter(MediaPlaybackService.Companion.getCloseAction()));


        // These go through the regular context rather than LocalBroadcastManager, because both the
        // notification PendingIntents and the system screen on/off broadcasts arrive as global
        // broadcasts.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.android.music.musicservicecommand.youtubenext");
        commandFilter.addAction("com.android.music.musicservicecommand.youtubeprev");
        commandFilter.addAction("com.android.music.musicservicecommand.youtubeplaypause");
        commandFilter.addAction("com.android.music.musicservicecommand.youtubeclose");
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(commandReceiver, commandFilter);
    }

    @Override
    public void onDestroy() {
        // Cleanup mirrors onCreate. Each field is nulled after removal, so a repeated call skips
        // work already done.
        super.onDestroy();
        instance=null;
        //Remove the view on window manager
        if (windowManager == null)
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (playerView != null) {
            windowManager.removeView(playerView);
            playerView.release();
            playerView = null;
        }
        if (trashView != null) {
            windowManager.removeView(trashView);
            trashView = null;
        }
        if (batteryView != null) {
            windowManager.removeView(batteryView);
            batteryView = null;
        }
        if (stopActionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopActionReceiver);
            stopActionReceiver = null;
        }
        if (closeActionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeActionReceiver);
            closeActionReceiver = null;
        }

        // unregisterReceiver throws if the receiver is not registered; that exception is ignored
        // here.
        try {
            if (commandReceiver != null) {
                unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop_service action closes the overlay. Any other start, including one with a null
        // intent, loads the app's current video again.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
            stopOverlay();
        } else {
            try {
                if (playerView != null) {
                    // The callback runs once the embedded player is ready, which may be after this
                    // method has returned.
                    playerView.getYouTubePlayerWhenReady(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback() {
                        @Override
                        public void onYouTubePlayer(@NonNull final YouTubePlayer youTubePlayer) {
                            if (app.getCurrentVideo() != null) {
                                // Playback starts at 0 seconds. The history row stores the video
                                // id, the current time and the whole VideoInfo as JSON.
                                youTubePlayer.loadVideo(app.getCurrentVideo().getId(), 0f);
                                app.database.historyDao().insert(new HistoryItem(app.getCurrentVideo().getId(), 1, System.currentTimeMillis(), new Gson().toJson(app.getCurrentVideo()), ""));
                            }
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels notification id 1, the same id passed to startForeground, then stops the service and
     * posts action_stop_youtube_player on EventBus for other components. Windows and receivers are
     * removed later, in onDestroy.
     */
    public void stopOverlay() {
        Logger.debug("stop OverlayService Youtube");
        instance=null;
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(1);
        stopForeground(true);
        stopSelf();
        EventBus.getDefault().post(new ActionEvent("action_stop_youtube_player"));
    }

    @Override
    public void onTouch(MotionEvent event) {
        try {

            // Dragging is disabled in fullscreen, and while fullscreen the trash view receives no
            // touches either.
            if (playerView.isFullscreen()) {
                return;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getRawX();
                float y = event.getRawY();
                int locations[] = new int[2];
                playerView.getLocationOnScreen(locations);
                downScreenX = locations[0];
                downScreenY = locations[1];
                // For example, a window at (100, 200) with the finger down at (150, 230) gives an
                // offset of (-50, -30). A move to (300, 400) then places the window at (250, 370).
                touchOffsetX = downScreenX - x;
                touchOffsetY = downScreenY - y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getRawX();
                float y = event.getRawY();
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) playerView.getLayoutParams();
                int newPosition[] = new int[2];
                newPosition[0] = (int) (x + touchOffsetX);
                newPosition[1] = (int) (y + touchOffsetY);
                // Moves of under 1 px on both axes from the down position are ignored, so a still
                // finger causes no layout update.
                if (Math.abs(newPosition[0] - downScreenX) < 1 && Math.abs(newPosition[1] - downScreenY) < 1) return;
                lp.x = newPosition[0];
                lp.y = newPosition[1];
                windowManager.updateViewLayout(playerView, lp);
                // The trash icon turns red and scales up while the window's bottom edge is at or
                // below the icon.
                if (isOverTrash()) {
                    trashView.setScaleTrashIcon(true);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circle_outline_red_48dp);
                } else {
                    trashView.setScaleTrashIcon(false);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
                }
                // Only a move of at least 24 px on either axis from the down position counts as a
                // drag and shows the battery target. A smaller move leaves it hidden, so a tap
                // does not flash it.
                if (Math.abs(newPosition[0] - downScreenX) >= 24 || Math.abs(newPosition[1] - downScreenY) >= 24) {
                    if (batteryView != null) {
                        batteryView.setVisibility(View.VISIBLE);
                        if (isCollidingWithBattery()) {
                            batteryView.backgroundLayout.setBackgroundResource(R.drawable.background_battery_save_floating_select);
                        } else {
                            batteryView.backgroundLayout.setBackgroundResource(R.drawable.background_battery_save_floating);
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                trashView.setScaleTrashIcon(false);
                float x = event.getRawX();
                float y = event.getRawY();
                int newPosition[] = new int[2];
                newPosition[0] = (int) (x + touchOffsetX);
                newPosition[1] = (int) (y + touchOffsetY);
                // The same 24 px drag test is repeated on release so that a tap near the top does
                // not open the lock screen. offScreenDialog false marks a drop, as opposed to a
                // screen-off.
                if (Math.abs(newPosition[0] - downScreenX) >= 24 || Math.abs(newPosition[1] - downScreenY) >= 24) {
                    if (isCollidingWithBattery()) {
                        Intent intent = new Intent(this, FakeLockScreen.class);
                        intent.putExtra("offScreenDialog", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                if (batteryView != null) {
                    batteryView.setVisibility(View.GONE);
                }
                // Returning here skips handleTouch, since the service is stopping.
                if (isOverTrash()) {
                    stopOverlay();
                    return;
                }
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) playerView.getLayoutParams();
            // Every event that reaches here passes (lp.x + lp.width) / 2 as x and the window's top
            // as y. For example, lp.x = 250 with width 648 gives x = 449.
            trashView.handleTouch(event, (lp.x + lp.width) / 2f, lp.y);
        } catch (Exception e) {
            Logger.error("error onTouch service Youtube: " + e.getMessage());
        }
    }

    /**
     * All four actions share request code 0 and no flags. The PendingIntents still differ because
     * their actions differ, and each broadcast reaches commandReceiver.
     */
    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    /**
     * Rebuilds the whole notification on each call. Reposting it through startForeground with id 1
     * updates the existing foreground notification in place.
     */
    private void showNotification(PlayerState state, VideoInfo video, Bitmap bitmap) {
        boolean isPlaying = state == PlayerState.PLAYING;
        PendingIntent prevPendingIntent = createActionIntent("com.android.music.musicservicecommand.youtubeprev");
        PendingIntent playPendingIntent = createActionIntent("com.android.music.musicservicecommand.youtubeplaypause");
        PendingIntent nextPendingIntent = createActionIntent("com.android.music.musicservicecommand.youtubenext");
        PendingIntent closePendingIntent = createActionIntent("com.android.music.musicservicecommand.youtubeclose");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "" + getString(R.string.app_name));
        builder.setVisibility(1);
        builder.setSmallIcon(R.drawable.ext_ic_song);

        builder.addAction(R.drawable.new_notification_ic_prev, "Previous", prevPendingIntent);
        builder.addAction(isPlaying ? R.drawable.new_notification_ic_pause : R.drawable.new_notification_ic_play,
                isPlaying ? "Pause" : "Play", playPendingIntent);
        builder.addAction(R.drawable.new_notification_ic_next, "Next", nextPendingIntent);
        builder.addAction(R.drawable.new_notification_ic_close, "Close", closePendingIntent);
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // The compact view shows actions 0, 1 and 2, which are Previous, Play/Pause and Next in
        // the order they were added. Close appears only in the expanded view.
        style.setShowActionsInCompactView(0, 1, 2);
        style.setShowCancelButton(true);
        builder.setStyle(style);
        builder.setLargeIcon(bitmap);

        builder.setContentTitle(video.getTitle());
        builder.setContentText(video.getDescription());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the app name string, the same one passed to the builder above. The
            // channel's sound is off, so updates on each state change stay silent, and re-creating
            // an existing id adds no second channel.
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), name, importance);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            String description = getString(R.string.app_name);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        // This assignment replaces any flags the builder set with the ongoing flag alone, so the
        // notification cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        startForeground(1, notification);
    }

    @Override
    public void enterFullscreen() {
        try {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) playerView.getLayoutParams();
            savedX = lp.x;
            savedY = lp.y;
            savedWidth = lp.width;
            savedHeight = lp.height;
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            }
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ;
            playerView.setSystemUiVisibility(flags);
            // The View system UI flags are also written into the window's systemUiVisibility
            // field, keeping FLAG_NOT_FOCUSABLE.
            params.systemUiVisibility = flags;
            windowManager.updateViewLayout(playerView, params);
            playerView.getYouTubePlayerView().getPlayerUiController().showBufferingProgress(true);
            playerView.getYouTubePlayerView().getPlayerUiController().showPlayPauseButton(true);
            playerView.getYouTubePlayerView().getPlayerUiController().showFullscreenButton(true);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void exitFullscreen() {
        try {
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        savedWidth,
                        savedHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(
                        savedWidth,
                        savedHeight,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            }
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = savedX;
            params.y = savedY;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(playerView, params);
            playerView.getYouTubePlayerView().getPlayerUiController().showBufferingProgress(false);
            playerView.getYouTubePlayerView().getPlayerUiController().showPlayPauseButton(false);
            playerView.getYouTubePlayerView().getPlayerUiController().showFullscreenButton(false);

        } catch (Exception ignored) {

        }
    }

    private boolean isOverTrash() {
        try {
            WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) playerView.getLayoutParams();
            // True when the window's bottom edge reaches the trash icon's top. For example, y =
            // 1800 with height 364 gives 2164, which counts as over a trash icon at y = 2100. Any
            // exception counts as not over.
            return (windowLayoutParams.y + windowLayoutParams.height) >= trashView.getmTrashIconRootView().getY();
        } catch (Exception ignored) {

        }
        return false;
    }

    private boolean isCollidingWithBattery() {
        try {
            //vi tri khung
            WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) playerView.getLayoutParams();
            // True when the window's top is at or above the bottom of the battery target. For
            // example, a target at y = 0 with height 150 matches any window whose y is 150 or
            // less.
            return windowLayoutParams.y <= (batteryView.targetView.getY() + batteryView.targetView.getHeight());
        } catch (Exception e) {
            Logger.error("error isCollisionBattery: " + e.getMessage());
        }
        return false;
    }

    private void handleScreenOff() {
        // Does nothing unless the player is playing. Otherwise it plays the default notification
        // sound, pauses, and opens FakeLockScreen with offScreenDialog true. A failing ringtone is
        // logged and does not stop the pause.
        if (playerView.getYouTubePlayerTracker().getState() == PlayerState.PLAYING) {
            //play sound
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this.getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                Logger.error("error play notification ringtone: " + e.getMessage());
            }
            //pause youtube
            playerView.pause();
            //show dialog on screen lock
            Intent intent = new Intent(this, FakeLockScreen.class);
            intent.putExtra("offScreenDialog", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    @Override
    public void onStateChanged(PlayerState state) {
        loadThumbnailAndNotify(state);
    }

    public void loadThumbnailAndNotify(PlayerState state) {
        // The Glide callback captures this state, so the notification shows the state at the time
        // of the request even if the thumbnail arrives later.
        final VideoInfo video = app.getCurrentVideo();
        if (video == null) return;
        RequestBuilder<Bitmap> requestBuilder = Glide.with(OverlayServiceYoutube.this).asBitmap();
        requestBuilder.load(video.getThumbnail());
        requestBuilder.apply(RequestOptions.placeholderOf(R.drawable.ext_ic_song)).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
                //Do nothing
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A null or recycled bitmap posts nothing, while a failed load still posts, only
                // without a large icon.
                if (resource != null && !resource.isRecycled()) {
                    showNotification(state, video, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                showNotification(state, video, null);
            }
        });
    }

}

/*
 * Runs a floating, draggable video window over other apps as a foreground service. onCreate sizes
 * the video view from the screen and adds it, plus a zero-size anchor view, to the WindowManager.
 * It then wires the player callbacks and posts the ongoing notification. onStartCommand later
 * supplies the playlist index and playback time to start from. The static instance field is
 * cleared when the service stops or hands off to full screen, and onTouch moves the window by
 * rewriting its layout x and y.
 */
package com.ixvodex.media.service;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.VideoActivity;
import com.ixvodex.media.activity.VideoFullScreen;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.VideoViewExt;

import ui.home.ActionCallbacks;

public class OverlayService extends Service implements View.OnTouchListener {
    /**
     * Set in onCreate and nulled in stopOverlay, onFinish and onDestroy, so a non-null value means
     * the service was created and has not yet been stopped through those paths.
     */
    public static OverlayService instance;
    private WindowManager windowManager;
    private VideoViewExt videoView;
    private View overlayView;
    /**
     * Offset from the finger's raw screen point to the window's top-left corner, taken on
     * ACTION_DOWN, so the window keeps the same grab point while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Window's on-screen top-left at ACTION_DOWN, compared with each new position to tell a drag
     * from a tap.
     */
    private int startX;
    private int startY;
    /**
     * Becomes true on the first ACTION_MOVE that shifts the window; after that every move
     * repositions it, and ACTION_UP is consumed so no click fires.
     */
    private boolean moved;
    /**
     * Playlist index and playback offset from the last start intent; -1 means no intent has
     * arrived yet, which disables the replay in onSkip.
     */
    private int playPosition = -1;
    private int playCurrent = 0;
    private App app;

    /**
     * Cancels notification 2200, the same id passed to startForeground, then leaves the foreground
     * and stops the service; the window views are removed later in onDestroy.
     */
    public void stopOverlay() {
        instance = null;
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(2200);
        }
        stopForeground(true);
        stopSelf();
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();
        instance = this;
        app = (App) getApplication();
        windowManager = (WindowManager) getSystemService("window");
        videoView = new VideoViewExt(getApplicationContext(), true);
        videoView.setOnTouchListener(this);

        // Runs only for touches that onTouch did not turn into a drag, and shows the controller
        // that ACTION_DOWN hid.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    videoView.showController(true);
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int metricsWidth = metrics.widthPixels;
        int metricsHeight = metrics.heightPixels;

        // Width is 80% of the shorter screen side and height is 9/16 of that, with integer
        // truncation: a 1080x2340 portrait screen gives 864 by 486.
        int widthVideo = metricsWidth < metricsHeight ? metricsWidth * 80 / 100 : metricsHeight * 80 / 100;
        WindowManager.LayoutParams videoParams;

        int heightVideo = widthVideo * 9 / 16;

        // API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // FLAG_NOT_FOCUSABLE leaves key input with whatever app is underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoParams = new WindowManager.LayoutParams((int) widthVideo,
                    (int) heightVideo,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            videoParams = new WindowManager.LayoutParams((int) widthVideo,
                    (int) heightVideo, 2002, 8, -2);
        }

        // The window starts at x=0, y=0 from its gravity origin; onTouch changes these two fields
        // while dragging.
        videoParams.gravity = 51;
        videoParams.x = 0;
        videoParams.y = 0;
        windowManager.addView(videoView, videoParams);

        // Zero-size anchor view used to translate screen coordinates into window coordinates
        overlayView = new View(getApplicationContext());
        WindowManager.LayoutParams frameParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            frameParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            frameParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, 2002,
                    8, -2);
        }
        // The anchor uses the same top-left origin as the video window, so its on-screen location
        // gives the shift between layout coordinates and raw screen coordinates.
        frameParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameParams.x = 0;
        frameParams.y = 0;
        // Width and height are forced to 0 over WRAP_CONTENT, so the anchor takes no screen space;
        // only its location is read.
        frameParams.width = 0;
        frameParams.height = 0;
        windowManager.addView(overlayView, frameParams);

        videoView.setVideoViewExtListener(new ActionCallbacks() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // A stop from the player ends the whole overlay service.
                stopOverlay();
            }

            @Override
            public void onSkip() {
                // One second after a skip, the item and offset from the last start intent are
                // replayed, but only if the player is not already playing; nothing happens before
                // any intent has set playPosition.
                if (playPosition != -1) {
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!videoView.isPlaying()) {
                                videoView.playAt(playPosition, playCurrent);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinish() {
                // Returns without action when the view's position is at or past the end of the
                // app's entry list, so full screen never gets an out-of-range index.
                if (app.getEntries().size() <= videoView.getPosition()) {
                    return;
                }
                // Hands playback to the full-screen activity with the current index and time;
                // NEW_TASK is needed to start an activity from a service context.
                Intent intent = new Intent(getApplicationContext(), VideoFullScreen.class);
                intent.putExtra("position", videoView.getPosition());
                intent.putExtra("current", videoView.getCurrentDuration());
                intent.putExtra("isOverlay", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

                instance = null;
                // stopForeground(true) also removes the notification, and onDestroy then removes
                // both windows.
                stopForeground(true);
                stopSelf();
            }
        });

        Intent notificationIntent = new Intent(this, VideoActivity.class);
        // Tapping the notification opens VideoActivity in a fresh task, because CLEAR_TASK drops
        // any activities already in it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // The channel id is the app-name string, and the channel created below uses the same
        // string; on API 26 and later the two must match for the notification to show.
        Notification notification = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(getString(R.string.player_notification_title))
                .setContentText(getString(R.string.player_notification_message))
                .setPriority(0)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.player_notification_title);
            String description = getString(R.string.player_notification_message);
            // Calling createNotificationChannel again with an existing id does not add a second
            // channel.
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        startForeground(2200, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Both views were added together in onCreate, so they are removed together; nulling
        // videoView keeps a second onDestroy from removing them twice.
        if (videoView != null) {
            windowManager.removeView(videoView);
            windowManager.removeView(overlayView);
            videoView.release();
            videoView = null;
            overlayView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "stop_service" action ends the overlay, while other intents with extras carry the
        // item to play.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
            stopOverlay();
        } else {
            if (videoView != null && intent != null && intent.getExtras() != null) {
                // Bundle.getInt returns 0 for a missing key, so an intent without "position" plays
                // index 0.
                playPosition = intent.getExtras().getInt("position");
                playCurrent = intent.getExtras().getInt("current");
                // After the one-second delay playback starts only if the player is idle; a start
                // intent that arrives during playback just updates the values that onSkip will
                // use.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!videoView.isPlaying()) {
                            videoView.playAt(playPosition, playCurrent);
                        }
                    }
                }, 1000);
            }
        }
        // A restart by the system may pass a null intent, and the null checks above let that case
        // through without effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only by start intents and the static
        // instance.
        return null;
    }

    // Drags the floating video window; a touch without movement falls through to the click listener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // ACTION_DOWN records the start position and grab offset, hides the controller and
            // returns false, so click detection still sees the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float newX = event.getRawX();
                float newY = event.getRawY();
                moved = false;
                int[] location = new int[2];
                videoView.getLocationOnScreen(location);
                startX = location[0];
                startY = location[1];
                touchOffsetX = startX - newX;
                touchOffsetY = startY - newY;
                if (videoView != null) {
                    videoView.showController(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int[] location = new int[2];
                // The anchor's screen location is subtracted so the raw screen position becomes a
                // layout position.
                overlayView.getLocationOnScreen(location);

                float newX = event.getRawX();
                float newY = event.getRawY();
                WindowManager.LayoutParams videoParams = (WindowManager.LayoutParams) videoView.getLayoutParams();
                // Example: window at (100,200) and finger down at (150,260) give an offset of
                // (-50,-60); moving the finger to (170,300) puts the top-left at (120,240), and
                // with the anchor at (0,63) the layout y becomes 177.
                int x = (int) (touchOffsetX + newX);
                int y = (int) (touchOffsetY + newY);
                // Before dragging starts, a shift of under one pixel returns false so the touch
                // stays a tap.
                if ((Math.abs(x - startX) >= 1 || Math.abs(y - startY) >= 1) || moved) {
                    videoParams.x = x - location[0];
                    videoParams.y = y - location[1];
                    windowManager.updateViewLayout(videoView, videoParams);
                    moved = true;
                } else {
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && moved) {
                return true;
            }
        } catch (Exception ignored) {
        }
        // Any exception thrown above is swallowed, and the event is left unconsumed.
        return false;
    }
}

/*
 * Plays a video full screen with the screen kept on, and decides on back or playback end where
 * playback goes next. When the intent's isOverlay extra is true, leaving hands the position to
 * OverlayService, first sending the user to RequestDrawPermission if the overlay permission is
 * missing. Otherwise it returns the playback position and duration to the caller as the activity
 * result. When the view reports onSkip, playback resumes from the "position" and "current" extras
 * after a short delay.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import app.base.ThemeActivity;
import ui.home.ActionCallbacks;
import util.Logger;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;

public class VideoFullScreen extends ThemeActivity {

    private VideoViewExt videoView;
    private boolean overlay = false;

    /**
     * When the overlay cannot start because the permission screen was opened instead, the back
     * press is swallowed and this screen stays. In the normal case, "position" and "current" go
     * back to the caller with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (overlay) {
            if (!startOverlay()) return;
        } else {
            if (videoView != null) {
                Intent data = new Intent();
                data.putExtra("position", videoView.getPosition());
                data.putExtra("current", videoView.getCurrentDuration());
                setResult(RESULT_OK, data);
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns true when back may go ahead. A released (null) view lets it go ahead without
     * starting anything. Below Android M, drawing over other apps needs no runtime check, so the
     * service starts at once.
     */
    private boolean startOverlay() {
        if (videoView == null) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.log("start service overlay");
            Intent serviceIntent = new Intent(activity, OverlayService.class);
            serviceIntent.putExtra("position", videoView.getPosition());
            serviceIntent.putExtra("current", videoView.getCurrentDuration());
            startService(serviceIntent);
            return true;
        }
        if (Settings.canDrawOverlays(activity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.log("start service overlay");
            Intent serviceIntent = new Intent(activity, OverlayService.class);
            serviceIntent.putExtra("position", videoView.getPosition());
            serviceIntent.putExtra("current", videoView.getCurrentDuration());
            startService(serviceIntent);
            return true;
        } else {
            startActivity(new Intent(activity, RequestDrawPermission.class));
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen);
        try {
            // Missing extras throw and are ignored, leaving overlay false so back returns a
            // result.
            overlay = getIntent().getExtras().getBoolean("isOverlay", false);
        } catch (Exception ex) {

        }
        videoView = findViewById(R.id.activity_video_full_screen_vvExt);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.showController(true);
            }
        });

        videoView.setVideoViewExtListener(new ActionCallbacks() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSkip() {
                try {
                    // Playback restarts 400 ms later from the launching intent's "position" and
                    // "current" extras; missing keys read as 0, and any failure is ignored.
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                videoView.playAt(getIntent().getExtras().getInt("position"), getIntent().getExtras().getInt("current"));
                            } catch (Exception exception) {

                            }
                        }
                    }, 400);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                // The end of the video takes the same path as a back press, so overlay handoff or
                // the result still happens.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The view is released and set to null here, so later null checks in onBackPressed,
            // startOverlay and onPause skip it.
            videoView.release();
            videoView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses playback whenever the screen loses the foreground.
            videoView.pause();
        }
    }
}

/*
 * Plays the app's video list in an embedded player sized to a 16:9 strip across the screen width,
 * with the list below it. The player's callbacks hand playback off to a floating overlay service
 * or to a full-screen activity. The hand-off passes the current list position and playback time as
 * the "position" and "current" extras. The full-screen screen returns the same extras through
 * onActivityResult, so playback resumes here. Opening this screen stops any running overlay, and
 * an EventBus handler fades a popup backdrop in and out.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;

import app.billing.ScreenSize;

import util.Logger;

import app.base.ThemeActivity;

import app.adapter.VideoActionListener;
import app.adapter.VideoListAdapter;

import model.VideoItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.popup.MediaPopups;

import common.ActionEvent;

import ui.home.ActionCallbacks;

public class VideoActivity extends ThemeActivity {

    private VideoViewExt videoView;
    private RecyclerView videoList;
    private View popupView;
    private ProgressBar progressBar;

    private VideoListAdapter videoAdapter;
    /**
     * Index into app.getEntries() used when resuming after full screen or on skip.
     */
    private int position = 0;
    /**
     * Playback time paired with position, taken from the returned current extra.
     */
    private int currentDuration = 0;

    /**
     * Returns true when the caller may close this screen: either the player is already gone or the
     * overlay service was started. Returns false after sending the user to RequestDrawPermission,
     * because the overlay permission has not been granted yet.
     */
    private boolean startOverlay() {
        if (videoView == null) {
            return true;
        }

        // From Android 6.0, drawing over other apps needs the user-granted overlay permission.
        // Earlier versions start the service without that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                Logger.debug("start service overlay");

                Intent serviceIntent = new Intent(activity, OverlayService.class);
                serviceIntent.putExtra("position", videoView.getPosition());
                serviceIntent.putExtra("current", videoView.getCurrentDuration());

                startService(serviceIntent);

                return true;
            } else {
                Intent requestIntent = new Intent(activity, RequestDrawPermission.class);
                startActivity(requestIntent);

                return false;
            }
        } else {
            Logger.debug("start service overlay");

            Intent serviceIntent = new Intent(activity, OverlayService.class);
            serviceIntent.putExtra("position", videoView.getPosition());
            serviceIntent.putExtra("current", videoView.getCurrentDuration());

            startService(serviceIntent);

            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2216 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            this.position = data.getExtras().getInt("position");
            this.currentDuration = data.getExtras().getInt("current");

            // Skips playback when the index is past the end of the list; for example, with 5
            // entries a returned position 5 is ignored.
            if (app.getEntries().size() > this.position) {
                this.videoView.playAt(this.position, this.currentDuration);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        popupView = findViewById(R.id.activity_video_bgPopup);

        this.videoView = findViewById(R.id.activity_video_vvExt);
        this.videoView.getLayoutParams().width = ScreenSize.width;
        // The height follows a 16:9 ratio using integer division; for example, width 1080 gives
        // 607.
        this.videoView.getLayoutParams().height = ScreenSize.width * 9 / 16;

        this.progressBar = findViewById(R.id.activity_video_pb);
        this.progressBar.setVisibility(View.GONE);


        // The adapter is built on app.getEntries(), the same list the player indexes, and a row
        // click plays that entry from the start.
        videoAdapter = new VideoListAdapter(activity, app.getEntries(), new VideoActionListener() {
            @Override
            public void onVideoClick(int position) {
                videoView.playAt(position, 0);
            }

            @Override
            public void onVideoMoreClick(VideoItem item) {
                MediaPopups.showVideoPopup(VideoActivity.this, item, videoList, new MediaPopups.VideoCallback() {
                    @Override
                    public void onDeleted() {
                        // Removal errors are ignored; the list refresh runs either way.
                        try {
                            app.getEntries().remove(item);
                        } catch (Exception e) {
                        }

                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, true);

        videoList = findViewById(R.id.activity_video_rcView);
        videoList.setLayoutManager(new LinearLayoutManager(activity));
        videoList.setAdapter(videoAdapter);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.showController(true);
            }
        });

        this.videoView.setVideoViewExtListener(new ActionCallbacks() {
            @Override
            public void onStart() {
                // The screen closes only if the overlay started or the player is gone. While the
                // permission request is pending, the screen stays open.
                if (startOverlay()) {
                    onBackPressed();
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSkip() {
                // Resumes the stored position and time, which onActivityResult updates.
                if (app.getEntries().size() > position) {
                    videoView.playAt(position, currentDuration);
                }
            }

            @Override
            public void onFinish() {
                // With no entry at the current index, there is nothing to hand off.
                if (app.getEntries().size() <= videoView.getPosition()) {
                    return;
                }

                Intent i = new Intent(activity, VideoFullScreen.class);
                i.putExtra("position", videoView.getPosition());
                i.putExtra("current", videoView.getCurrentDuration());

                startActivityForResult(i, 2216);
            }
        });

        // Video now plays in this screen, so any existing floating overlay is stopped.
        if (OverlayService.instance != null) {
            OverlayService.instance.stopOverlay();
        }

        try {
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // swallowed and position stays 0. Negative values are clamped to 0.
            this.position = getIntent().getExtras().getInt("position", 0);
            if (this.position < 0) {
                this.position = 0;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after release makes startOverlay, onPause and any later onDestroy skip
        // the released player.
        if (this.videoView != null) {
            this.videoView.release();
            this.videoView = null;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        try {
            switch (event.getAction()) {
                case "action_list_file_open_popup":
                    popupView.animate().setDuration(400)
                            .alpha(1.0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The backdrop is made visible at the start so the fade-in can
                                    // be seen.
                                    popupView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).start();
                    break;
                case "action_list_file_close_popup":
                    popupView.animate().setDuration(400)
                            .alpha(0)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The backdrop is set to GONE only after the fade-out
                                    // completes, so once transparent it takes no touches or layout
                                    // space.
                                    popupView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).start();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }
}

/*
 * Hosts a video player built from a TextureView, a MediaPlayer and an inflated controller overlay,
 * and plays entries from the App's shared entry list by index. The MediaPlayer is created only
 * once the texture surface becomes available, so playAt has no effect on playback until then.
 * playAt stores the index and start offset, prepareMedia loads the item asynchronously, and
 * onPrepared sizes the view, seeks, starts playback and begins the once-per-second progress loop.
 * The play, previous, next, loop, seek and completion handlers all change the same position,
 * startPosition and repeat-mode state, and release tears down the handler tasks and the player.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import ui.home.ActionCallbacks;
import model.VideoItem;
import app.media.util.PlaybackController;
import app.billing.ScreenSize;
import app.popup.AppSettings;
import util.FileUtils;
import util.Logger;

public class VideoViewExt extends RelativeLayout {
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private TextView nameText;
    private ImageView collapseButton;
    private ImageView closeButton;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private RelativeLayout controller;
    private ImageView fullScreenButton;
    private ImageView loopButton;
    private AppCompatSeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private Handler handler;
    /**
     * Auto-hide task for the controller overlay. If the controller is showing, it is hidden and
     * the task ends. Otherwise it re-posts itself every 2.4 s until it finds the controller shown,
     * so a pending hide still fires after the overlay reappears.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            if (controller != null && controller.isShown()) {
                controller.setVisibility(GONE);
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 2400);
            }
        }
    };
    /**
     * Progress loop. Each second it copies the player position in ms to the seek bar and shows it
     * in seconds. Any exception, such as from a null player, skips the re-post and so ends the
     * loop until onPrepared posts it again.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                currentTimeText.setText(FileUtils.formatDuration((mediaPlayer.getCurrentPosition() / 1000)));
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            } catch (Exception e) {

            }
        }
    };
    /**
     * Time of the last tap on a visible controller, used by showController to detect a double tap.
     */
    private long lastTapTime = 0;
    private App app;
    private ActionCallbacks listener;
    private boolean fullScreen = false;
    private boolean compact = false;
    /**
     * Index into app.getEntries() of the current video. prev, next and completion wrap it around
     * the list.
     */
    private int position = 0;
    /**
     * Offset in ms that onPrepared seeks to after starting. prev and next reset it to 0.
     */
    private int startPosition = 0;

    /**
     * Constructor for code-created views: compact is set before initViews so that it affects
     * padding and button visibility, and fullScreen stays false.
     */
    public VideoViewExt(Context context, boolean isCompact) {
        super(context);
        compact = isCompact;
        initViews();
    }

    /**
     * XML constructor: the styled attributes are read before initViews because initViews picks the
     * full-screen icons and visibility from fullScreen.
     */
    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoViewExt);
            setAttributes(typedArray);
        }
        initViews();
    }

    /**
     * Shows the item's name, then, only if a player exists, resets it and loads the item's Uri, or
     * its path when the Uri is null. prepareAsync returns at once, and onPrepared finishes the
     * work. Any failure is only logged, which leaves the player reset and idle.
     */
    private void prepareMedia(VideoItem videoItem) {
        try {
            nameText.setText(videoItem.getName());
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                if (videoItem.getUri() != null) {
                    Logger.debug(videoItem.getUri().toString());
                    mediaPlayer.setDataSource(getContext(), videoItem.getUri());
                } else {
                    mediaPlayer.setDataSource(videoItem.getPath());
                }
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            Logger.error("error play video: " + e.getMessage());
        }
    }

    /**
     * Index 0 is the first attribute of R.styleable.VideoViewExt. It is read before initViews,
     * so the full-screen icons and visibility see it.
     */
    private void setAttributes(TypedArray typedArray) {
        if (typedArray.hasValue(0)) {
            fullScreen = typedArray.getBoolean(0, false);
        }
    }

    /**
     * Wires the controller buttons, the seek bar and the surface lifecycle. The MediaPlayer itself
     * is built lazily inside onSurfaceTextureAvailable.
     */
    private void initListeners() {
        collapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        // Each tap advances the repeat mode in the cycle all → one → none → all, saves it in
        // AppSettings and swaps the icon to match.
        loopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat modes: 0 = all, 1 = one, 2 = none
                switch (AppSettings.getInstance().getRepeatMode()) {
                    case 0:
                        AppSettings.getInstance().setRepeatMode(1);
                        loopButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                        break;
                    case 2:
                        AppSettings.getInstance().setRepeatMode(0);
                        loopButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                        break;
                    case 1:
                        AppSettings.getInstance().setRepeatMode(2);
                        loopButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                        break;
                }
            }
        });
        // Toggles playback and sets the icon to the action the next tap will perform. Only a start
        // notifies PlaybackController, and any failure there is ignored.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    mediaPlayer.start();
                    try {
                        PlaybackController.notifyPlaybackStarted(getContext());
                    } catch (Exception e) {

                    }
                }
            }
        });
        // Steps back one entry and wraps from index 0 to the last one. With an empty list the wrap
        // gives -1, the clamp turns it into 0, and playAt then returns because the list has no
        // index 0.
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    position = app.getEntries().size() - 1;
                } else {
                    position -= 1;
                }
                if (position < 0) {
                    position = 0;
                }
                startPosition = 0;
                playAt(position, startPosition);
            }
        });
        // Steps forward one entry and wraps from the last entry to 0. playAt's bounds check covers
        // the empty list.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == app.getEntries().size() - 1) {
                    position = 0;
                } else {
                    position += 1;
                }
                startPosition = 0;
                playAt(position, startPosition);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The progress loop's own setProgress calls
                // arrive with fromUser false, so they do not seek. Progress and max are both in
                // ms.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.verbose("onSurfaceTextureAvailable " + width + "x" + height + " " + fullScreen);
                Surface s = new Surface(surface);
                try {
                    // The player and its listeners are created only on the first surface. Later
                    // surfaces reuse the same player and only rebind it through setSurface below.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                try {
                                    if (what == MediaPlayer.MEDIA_ERROR_IO) {
                                        Logger.error("TextureVideoView error. File or network related operation errors.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                                        Logger.error("TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                                        Logger.error("TextureVideoView error. Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                        Logger.error("TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                                        Logger.error("TextureVideoView error. Unspecified media player error.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                                        Logger.error("TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                                        Logger.error("TextureVideoView error. The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.");
                                    } else {
                                        Logger.error("error video player: " + what + " " + extra);
                                    }
                                } catch (Exception e) {

                                }
                                // Returning false makes MediaPlayer go on to call the completion
                                // listener, so an error goes through the same stop or repeat
                                // handling as a finished video.
                                return false;
                            }
                        });
                        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When stop-after-song is set, the whole app exits. Otherwise the
                                // repeat mode decides: none leaves playback stopped with a play
                                // icon, one restarts the same video from 0, and all advances with
                                // wrap-around to the next entry.
                                if (AppSettings.getInstance().isStopAfterSong()) {
                                    ((App) getContext().getApplicationContext()).exitApp();
                                } else {
                                    if (AppSettings.getInstance().getRepeatMode() == 2) {
                                        playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                                    } else if (AppSettings.getInstance().getRepeatMode() == 1) {
                                        mediaPlayer.seekTo(0);
                                        mediaPlayer.start();
                                        try {
                                            PlaybackController.notifyPlaybackStarted(getContext());
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        if (position == app.getEntries().size() - 1) {
                                            position = 0;
                                        } else {
                                            position += 1;
                                        }
                                        playAt(position, 0);
                                    }
                                }
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Fits the video inside a target box, keeping its aspect ratio.
                                // Full screen swaps ScreenSize width and height, and otherwise the
                                // box is the screen width, or 80% of it when compact, by 16:9.
                                // Example: width 1080, not compact, gives a 1080x607 box. A
                                // 1920x1080 video has ratios 0.5625 and 0.562, the smaller wins,
                                // and the view becomes 1079x607.
                                int screenWidth = fullScreen ? ScreenSize.height : compact ? 80 * ScreenSize.width / 100 : ScreenSize.width;
                                int screenHeight = fullScreen ? ScreenSize.width : 9 * screenWidth / 16;
                                float widthRatio = (float) screenWidth / mp.getVideoWidth();
                                float heightRatio = (float) screenHeight / mp.getVideoHeight();
                                float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
                                textureView.getLayoutParams().width = (int) (mp.getVideoWidth() * ratio);
                                textureView.getLayoutParams().height = (int) (mp.getVideoHeight() * ratio);
                                Logger.info("tv layout params: " + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);
                                // Playback starts before seeking to startPosition, which is 0 for
                                // new tracks. The seek bar max is set to the duration in ms,
                                // matching the ms values the progress loop writes.
                                mp.start();
                                mp.seekTo(startPosition);
                                playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                                durationText.setText(FileUtils.formatDuration((mediaPlayer.getDuration() / 1000)));
                                seekBar.setMax(mediaPlayer.getDuration());
                                // Shows the controller and schedules its auto-hide. The progress
                                // loop is removed before it is posted, so only one instance runs
                                // per prepared video.
                                showController(false);
                                handler.removeCallbacks(progressTask);
                                handler.post(progressTask);
                                try {
                                    PlaybackController.notifyPlaybackStarted(getContext());
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    // Every new surface, including one recreated after the view returns, is
                    // attached to the player. The listener then gets onSkip once the player can
                    // render, and a failure here is only logged.
                    mediaPlayer.setSurface(s);
                    if (listener != null) {
                        listener.onSkip();
                    }
                } catch (Exception e) {
                    Logger.error("error set up mediaplayer: " + e.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.info("onSurfaceTextureSizeChanged " + width + "x" + height + " " + fullScreen);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.debug("onSurfaceTextureDestroyed  " + fullScreen);
                try {
                    // The surface is going away, so playback is paused, not stopped. The player
                    // keeps its state for the next onSurfaceTextureAvailable. Returning false
                    // means the SurfaceTexture is not released automatically by TextureView.
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } catch (Exception e) {

                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Builds the view tree. The Handler is bound to the main looper, so all posted tasks run on
     * the UI thread, and the App cast requires the application context to be an App.
     */
    private void initViews() {
        handler = new Handler(Looper.getMainLooper());
        app = (App) getContext().getApplicationContext();
        View v = RelativeLayout.inflate(getContext(), R.layout.view_video_view_ext, null);
        addView(v, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = v.findViewById(R.id.vvv_ext_tv);
        nameText = v.findViewById(R.id.vvv_ext_controller_tvName);
        nameText.setTypeface(BaseTypeface.getInstance().getRegular());
        collapseButton = v.findViewById(R.id.vvv_ext_controller_ivCollapse);
        closeButton = v.findViewById(R.id.vvv_ext_controller_ivClose);
        playButton = v.findViewById(R.id.vvv_ext_controller_ivPlay);
        prevButton = v.findViewById(R.id.vvv_ext_controller_ivPrev);
        nextButton = v.findViewById(R.id.vvv_ext_controller_ivNext);
        controller = v.findViewById(R.id.vvv_ext_controller);
        fullScreenButton = v.findViewById(R.id.vvv_ext_controller_ivFullScreen);
        loopButton = v.findViewById(R.id.vvv_ext_controller_ivLoop);
        seekBar = v.findViewById(R.id.vvv_ext_controller_sb);
        if (compact) {
            seekBar.setPadding(FileUtils.dpToPx(getContext(), 10), 0, FileUtils.dpToPx(getContext(), 10), 0);
        }
        currentTimeText = v.findViewById(R.id.vvv_ext_controller_tvCurrentDuration);
        durationText = v.findViewById(R.id.vvv_ext_controller_tvDuration);

        // Sets the loop icon from the saved repeat mode so that it matches what the loop button's
        // cycle expects next.
        switch (AppSettings.getInstance().getRepeatMode()) {
            case 0:
                loopButton.setImageResource(R.drawable.ext_ic_media_loop_all);
                break;
            case 2:
                loopButton.setImageResource(R.drawable.ext_ic_media_no_loop);
                break;
            case 1:
                loopButton.setImageResource(R.drawable.ext_ic_media_loop_one);
                break;
        }

        if (fullScreen) {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_48dp);
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_48dp);
        }
        // Full screen hides both the collapse and close buttons, compact hides only collapse, and
        // the normal view hides only close.
        if (fullScreen) {
            collapseButton.setVisibility(INVISIBLE);
            closeButton.setVisibility(INVISIBLE);
        } else if (compact) {
            collapseButton.setVisibility(INVISIBLE);
        } else {
            closeButton.setVisibility(INVISIBLE);
        }
        initListeners();
    }

    /**
     * Cancels every pending handler task, including the progress loop and auto-hide, and frees the
     * player. Because the field is nulled, a later surface callback builds a fresh player.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With hide false the controller is always shown and its 2.4 s hide timer restarts. With hide
     * true the call acts as a tap toggle: a hidden controller is shown with a fresh timer, and a
     * visible one hides only if the previous tap came within 500 ms, otherwise this tap's time is
     * recorded.
     */
    public void showController(boolean hide) {
        if (!hide) {
            controller.setVisibility(VISIBLE);
            handler.removeCallbacks(hideControllerTask);
            handler.postDelayed(hideControllerTask, 2400);
        } else if (!controller.isShown()) {
            controller.setVisibility(VISIBLE);
            handler.removeCallbacks(hideControllerTask);
            handler.postDelayed(hideControllerTask, 2400);
        } else {
            // A second tap within 500 ms hides the controller
            if (System.currentTimeMillis() - lastTapTime < 500) {
                controller.setVisibility(GONE);
                handler.removeCallbacks(hideControllerTask);
            } else {
                lastTapTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns the playback position in ms, or 0 when there is no player.
     */
    public int getCurrentDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setVideoViewExtListener(ActionCallbacks listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * The icon is set to play even when nothing was playing, so the button always matches the
     * paused state afterwards.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    /**
     * Ignores indexes outside the entry list. Otherwise it stores the index and start offset that
     * onPrepared reads, then loads the entry, which must be a VideoItem.
     */
    public void playAt(int position, int startPosition) {
        if (position < 0 || app.getEntries().size() <= position) {
            return;
        }
        this.position = position;
        this.startPosition = startPosition;
        VideoItem videoItem = (VideoItem) app.getEntries().get(position);
        prepareMedia(videoItem);
    }
}

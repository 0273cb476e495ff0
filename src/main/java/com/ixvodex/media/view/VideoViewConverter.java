/*
 * Plays one video inside a layout that holds a TextureView and an overlay with a play button, seek
 * bar, name and time labels. The MediaPlayer is created only when the TextureView's surface
 * becomes available and is released when that surface is destroyed, so setVideoItem has an effect
 * only between those two events. Once prepared, the player sizes the TextureView, fills in the
 * duration and seek range, shows the overlay and starts a once-per-second progress loop. Every
 * task runs on a main-looper Handler that is shared by the auto-hide task and the progress loop.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.billing.ScreenSize;
import ui.home.ActionCallbacks;
import model.VideoItem;
import app.media.util.PlaybackController;
import util.FileUtils;
import util.Logger;

/**
 * Meant to be inflated from XML, since its only constructor takes the Context and AttributeSet
 * pair.
 */
public class VideoViewConverter extends RelativeLayout {
    private TextureView textureView;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private ActionCallbacks extListener;
    private long lastTouchTime = 0;
    private TextView nameView;
    private int position = 0;
    private RelativeLayout controllerLayout;
    private AppCompatSeekBar seekBar;
    private TextView durationView;
    private TextView currentDurationView;

    public VideoViewConverter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views must be looked up before the listeners are attached, and initViews keeps that
        // order.
        initViews();
    }

    private void setListeners() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the surface exists, or after it was destroyed, are ignored because
                // there is no player yet.
                if (mediaPlayer == null) return;
                // The icon is set to show the next action: a play arrow while paused and a pause
                // symbol while running.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                    mediaPlayer.start();
                    // A failure in this notification is swallowed, so playback has already started
                    // either way.
                    try {
                        PlaybackController.notifyPlaybackStarted(getContext());
                    } catch (Exception ignore) {
                    }
                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. updateProgressTask's setProgress calls also reach this
                // method with fromUser false, and seeking on those would make each tick jump the
                // player to where it already is.
                if (fromUser) {
                    if (mediaPlayer != null)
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
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // A new Surface is wrapped each time a texture becomes available. The player
                // itself is built only once, while the field is still null.
                Surface s = new Surface(surfaceTexture);
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                try {
                                    // The error codes are only logged. Returning false below means
                                    // the player treats the error as unhandled and goes on to call
                                    // the completion listener, which resets the icon to play.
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
                                } catch (Exception ignore) {
                                }

                                return false;
                            }
                        });
                        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                            }
                        });

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                            }
                        });

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // fit the video into a 16:9 box as wide as the screen
                                final int screenWidth = ScreenSize.width;
                                // Integer math truncates, so a 1080-pixel width gives a box height
                                // of 9720/16 = 607.
                                final int screenHeight = screenWidth * 9 / 16;

                                float widthScale = (float) screenWidth / mediaPlayer.getVideoWidth();
                                float heightScale = (float) screenHeight / mediaPlayer.getVideoHeight();
                                // Taking the smaller factor keeps both sides inside the box. For a
                                // 720x1280 portrait clip on that 1080x607 box, widthScale is 1.5
                                // and heightScale is about 0.474, so the view becomes about
                                // 341x607.
                                float scale = widthScale < heightScale ? widthScale : heightScale;

                                textureView.getLayoutParams().width = (int) (mediaPlayer.getVideoWidth() * scale);
                                textureView.getLayoutParams().height = (int) (mediaPlayer.getVideoHeight() * scale);
                                Logger.debug("tv layout params: " + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);

                                // getDuration is in milliseconds, so a 95000 ms clip passes 95
                                // seconds to the formatter. The seek bar below uses raw
                                // milliseconds, which keeps setProgress and seekTo in the same
                                // unit.
                                durationView.setText(FileUtils.formatDuration(VideoViewConverter.this.mediaPlayer.getDuration() / 1000));
                                seekBar.setMax(VideoViewConverter.this.mediaPlayer.getDuration());

                                // Passing false always makes the overlay visible and restarts its
                                // 2400 ms auto-hide.
                                showController(false);

                                // Removing before posting keeps only one progress loop running
                                // when a new item is prepared on the same player.
                                handler.removeCallbacks(updateProgressTask);
                                handler.post(updateProgressTask);
                            }
                        });
                    }
                    mediaPlayer.setSurface(s);
                    // The external listener is called only after the player has its surface, so
                    // from then on setVideoItem can load media.
                    if (extListener != null)
                        extListener.onSkip();
                } catch (Exception e) {
                    Logger.error("error set up mediaplayer: " + e.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The progress loop is stopped first, because it reads the player that is released
                // just below.
                handler.removeCallbacks(updateProgressTask);
                try {
                    // This runs even when the player is already null, and the catch absorbs that
                    // case as well as pause errors in the wrong state.
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } catch (Exception ignore) {
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    // Nulling the field makes the next available surface build a fresh player, and
                    // it makes taps and setVideoItem ignore the view in the meantime.
                    mediaPlayer = null;
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }


    private void initViews() {
        // The main looper is used so that the hide and progress tasks touch the views on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());


        // The layout is inflated without a root, so the explicit MATCH_PARENT params added next
        // decide its size inside this RelativeLayout.
        View parentView = inflate(getContext(), R.layout.view_video_view_converter, null);
        this.addView(parentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textureView = parentView.findViewById(R.id.vvv_converter_tv);

        nameView = parentView.findViewById(R.id.vvv_converter_controller_tvName);
        nameView.setTypeface(BaseTypeface.getInstance().getRegular());

        playButton = parentView.findViewById(R.id.vvv_converter_controller_ivPlay);

        controllerLayout = parentView.findViewById(R.id.vvv_converter_controller);
        seekBar = parentView.findViewById(R.id.vvv_converter_controller_sb);
        currentDurationView = parentView.findViewById(R.id.vvv_converter_controller_tvCurrentDuration);
        durationView = parentView.findViewById(R.id.vvv_converter_controller_tvDuration);

        setListeners();
    }

    /**
     * Returns the playback position in milliseconds, or 0 when no player exists.
     */
    public int getCurrentDuration() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public int getPosition() {
        return position;
    }

    /**
     * With needShow true this behaves as a tap handler. A tap on a hidden overlay shows it. A
     * second tap within 500 ms of a recorded tap hides it at once. Any other tap on a visible
     * overlay only records its time.
     */
    public void showController(boolean needShow) {
        if (!needShow) {
            controllerLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControllerTask);
            handler.postDelayed(hideControllerTask, 2400);
        } else {
            if (!controllerLayout.isShown()) {
                controllerLayout.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideControllerTask);
                handler.postDelayed(hideControllerTask, 2400);
            } else if (System.currentTimeMillis() - lastTouchTime < 500) {
                controllerLayout.setVisibility(View.GONE);
                // Cancelling here stops a pending auto-hide from firing after the user has already
                // hidden the overlay.
                handler.removeCallbacks(hideControllerTask);
            } else lastTouchTime = System.currentTimeMillis();
        }
    }

    public void setVideoItem(VideoItem videoItem) {
        try {
            nameView.setText(videoItem.getName());
            if (mediaPlayer != null) {
                // reset returns the player to its idle state, which setDataSource requires when
                // the player was already in use for an earlier item.
                mediaPlayer.reset();
                // A content Uri is preferred, and the plain path is used only when the item has no
                // Uri.
                if (videoItem.getUri() != null)
                    mediaPlayer.setDataSource(getContext(), videoItem.getUri());
                else mediaPlayer.setDataSource(videoItem.getPath());
                // Preparation is asynchronous. Sizing, duration and the progress loop start in
                // onPrepared, and playback waits for the play button.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            Logger.error("error play video converter: " + e.getMessage());
        }
    }

    public void setVideoViewExtListener(ActionCallbacks listener) {
        extListener = listener;
    }

    // hides the controller if it is shown, otherwise checks again later
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            // The null check covers a run that comes before initViews has found the overlay.
            if (controllerLayout != null && controllerLayout.isShown()) {
                controllerLayout.setVisibility(GONE);
            } else {
                handler.removeCallbacks(this);
                // The task reposts itself every 2400 ms while the overlay is not shown, so this
                // loop keeps running until the overlay appears and is hidden here.
                handler.postDelayed(this, 2400);
            }
        }
    };

    private Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Position is shown in whole seconds here, but fed to the seek bar in milliseconds
                // to match the max set in onPrepared.
                currentDurationView.setText(FileUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // The repost is skipped when any call above throws, as it does once the player is
                // null. This ends the loop until onPrepared posts it again.
                handler.postDelayed(this, 1000);
            } catch (Exception ignore) {
            }
        }
    };
}

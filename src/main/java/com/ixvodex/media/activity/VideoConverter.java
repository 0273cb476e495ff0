/*
 * Lets the user preview a video and save its audio track as an MP3 in Music/AudioConverted, then
 * offers to open the converted-audio screen. onCreate wires the preview view and the check button,
 * which asks for an output name in a dialog and starts ConvertTask with it. ConvertTask shows the
 * progress bar, extracts the audio on a background thread, registers it with MediaStore, and on
 * success reloads data through DataHolderNew before calling showFinishDialog. The started flag,
 * set in onStart and cleared in onStop, decides whether that dialog is shown or the result is only
 * signalled by hiding the progress bar.
 */
package com.ixvodex.media.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import audio.AudioExtractor;
import app.base.ThemeActivity;
import ui.home.ActionCallbacks;
import util.Logger;
import model.VideoItem;
import app.billing.ScreenSize;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.VideoViewConverter;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoConverter extends ThemeActivity {

    private VideoViewConverter videoView;
    private ProgressBar progressBar;
    private VideoItem videoItem;
    /**
     * True only between onStart and onStop, so ConvertTask shows the finish dialog only while this
     * screen is visible.
     */
    private boolean started = false;
    private App mediaApp;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole screen, including a long conversion.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_converter);
        mediaApp = app;
        // The video to convert arrives in the launching intent under "videoItem"; without it the
        // screen leaves at once and no views are set up.
        videoItem = (VideoItem) getIntent().getExtras().get("videoItem");

        if (videoItem == null) {
            onBackPressed();
            return;
        }

        progressBar = findViewById(R.id.activity_video_converter_pb);

        ImageView ivBack = findViewById(R.id.activity_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView ivCheck = findViewById(R.id.activity_video_converter_actionbar_ivCheck);
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.out_put_file_name);
                final EditText nameInput = new EditText(activity);
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                try {
                    // The default output name is the part of the file name before the first dot,
                    // e.g. "clip.final.mp4" gives "clip"; a null name throws and falls back to
                    // "audio_" plus the current millis.
                    String name = videoItem.getName().split("\\.")[0];
                    nameInput.setText(name);
                } catch (Exception e) {
                    nameInput.setText("audio_" + System.currentTimeMillis());
                }
                builder.setView(nameInput);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The typed text is the bare file name; ConvertTask adds ".mp3" and the
                        // AudioConverted folder itself.
                        new ConvertTask(VideoConverter.this).execute(nameInput.getText().toString());
                    }
                });


                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                builder.show();
            }
        });

        videoView = findViewById(R.id.activity_video_converter_vvConverter);
        // Fills the screen width with a 16:9 box, e.g. width 1080 gives height 1080 * 9 / 16 = 607
        // by integer division.
        videoView.getLayoutParams().width = ScreenSize.width;
        videoView.getLayoutParams().height = ScreenSize.width * 9 / 16;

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
                // When the view reports a skip, the same item is loaded into it again.
                videoView.setVideoItem(videoItem);
            }

            @Override
            public void onFinish() {

            }
        });
        TextView tvTitle = findViewById(R.id.activity_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(BaseTypeface.getInstance().getMedium());
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * Built with setCancelable(false), so only the two buttons can close it; either way the
     * dismiss listener finishes the activity passed in. The negative button first opens
     * AudioConverted, then this screen closes behind it.
     */
    private void showFinishDialog(VideoConverter activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.vc_dialog_title);
        // The message resource holds the placeholder "xxxxxx", which is replaced by the
        // converted-audio title string.
        builder.setMessage(getString(R.string.vc_dialog_msg).replace("xxxxxx", getString(R.string.video_converted_title)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setNegativeButton(R.string.vc_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(VideoConverter.this.activity, AudioConverted.class));
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Non-static inner class, so doInBackground and onPreExecute read the outer fields (videoItem,
     * progressBar) directly, while onPostExecute reaches the screen through the weak reference.
     */
    class ConvertTask extends AsyncTask<String, String, Boolean> {
        private WeakReference<VideoConverter> activityRef;

        public ConvertTask(VideoConverter context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... filePath) {
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "AudioConverted" + File.separator + filePath[0] + ".mp3");

                // A name clash adds the current time in whole seconds, e.g. "song" becomes
                // "song_1234567" when currentTimeMillis is 1234567000. The clash check looks at
                // the direct file path on every API level.
                if (file.exists()) {
                    filePath[0] = filePath[0] + "_" + System.currentTimeMillis() / 1000;
                }

                // From Android Q the file is reached through MediaStore: a row is inserted first
                // with a RELATIVE_PATH, and the audio is written into the descriptor opened on the
                // returned Uri. Before Q the audio is written straight to the file path, and only
                // then is a row inserted whose DATA points at that file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.log("filePath 0 " + Environment.DIRECTORY_MUSIC + File.separator + "AudioConverted" + File.separator + filePath[0] + ".mp3");

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.Audio.Media.TITLE, filePath[0]);
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, filePath[0]);
                    values.put(MediaStore.Audio.Media.ALBUM, videoItem.getAlbum());
                    values.put(MediaStore.Audio.Media.ARTIST, videoItem.getArtist());

                    values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "AudioConverted");
                    // getDuration's value is boxed into a Long for the DURATION column.
                    values.put(MediaStore.Audio.Media.DURATION, Long.valueOf(videoItem.getDuration()));
                    Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                    // This check runs after the MediaStore row has been inserted; the exception is
                    // caught below, so the task returns false.
                    if (videoItem.getUri() == null) throw new NullPointerException("video item null uri");
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(newUri, "rw");
                    // The extractor reads from the video's content Uri and writes into the "rw"
                    // descriptor of the new audio entry.
                    AudioExtractor.extract(videoItem.getUri(), parcelFileDescriptor.getFileDescriptor(), -1, -1, true, false);
                } else {
                    String filePathMusic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "AudioConverted" + File.separator + filePath[0] + ".mp3";
                    Logger.log("filePath 1 " + filePathMusic);
                    // The legacy path reads the video by its file path, and the output file needs
                    // the AudioConverted folder that onPreExecute creates.
                    AudioExtractor.extractToFile(videoItem.getPath(), filePathMusic, -1, -1, true, false);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePathMusic);
                    values.put(MediaStore.Audio.Media.TITLE, filePath[0]);
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, filePath[0]);
                    values.put(MediaStore.Audio.Media.ALBUM, videoItem.getAlbum());
                    values.put(MediaStore.Audio.Media.ARTIST, videoItem.getArtist());
                    values.put(MediaStore.Audio.Media.DURATION, Long.valueOf(videoItem.getDuration()));
                    Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    Logger.log("mNewUri ------- " + newUri);
                }
                return true;
            } catch (Exception e) {
                Logger.logError("convert video to audio: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (activityRef == null || activityRef.get() == null) return;
            VideoConverter activity = activityRef.get();

            if (activity != null) {
                if (success) {
                    // On success, DataHolderNew is reloaded from the app database, so the new
                    // track is known before the finish dialog offers the converted-audio screen.
                    DataHolderNew.load(VideoConverter.this.activity, VideoConverter.this.mediaApp.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            // onLoaded may not run on the main thread, so the view changes are
                            // posted with runOnUiThread.
                            activity.runOnUiThread(() -> finishLoad(activity));
                        }

                        private void finishLoad(VideoConverter activity) {
                            activity.progressBar.setVisibility(View.GONE);
                            // When the screen is stopped, started is false: the progress bar is
                            // still hidden but no dialog appears, so the activity is not finished
                            // here.
                            if (started) {
                                activity.showFinishDialog(activity);
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, "Conversion Failed", Toast.LENGTH_SHORT).show();
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; mkdirs makes sure the folder exists
            // before the pre-Q path writes into it.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "AudioConverted" + File.separator).mkdirs();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

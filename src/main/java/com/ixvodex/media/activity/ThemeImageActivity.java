/*
 * Lets the user pick a background image, either from a horizontal list or from the system image
 * picker, and preview it with adjustable blur and overlay darkness before applying it. The preview
 * path is the picked custom image when that path is non-empty, otherwise the list image path. Both
 * paths and both slider values are read from and written back to the shared AppSettings singleton.
 * The done button only reveals the reload dialog. Confirming there saves everything and restarts
 * the app so the new background takes effect.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.Logger;

import java.io.File;
import java.io.FileOutputStream;

import app.adapter.ThemeImageAdapter;
import app.adapter.ThemeImageListener;

import app.popup.AppSettings;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import common.AlbumArtTransform;
import artwork.ArtworkUtils;
import util.ItemSpacingDecoration;

public class ThemeImageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ImageView bgDemoView;
    private View overlayView;
    private RelativeLayout reloadLayout;
    private CardView reloadCard, cancelCard;
    private SeekBar blurSeekBar, overlaySeekBar;
    private ThemeImageAdapter imageAdapter;

    /**
     * Path of the chosen list image; the preview uses it only while customImagePath is empty.
     */
    private String defaultImagePath = "";
    /**
     * Path of a picked and saved image; when non-empty it wins over defaultImagePath wherever the
     * preview path is chosen.
     */
    private String customImagePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345 &&
                resultCode == RESULT_OK && data != null &&
                data.getData() != null) {

            // The target name is the files directory plus /img/ plus the current milliseconds plus
            // .jpg. It is built before the asynchronous load, so customImagePath already names the
            // new file even if the save later fails.
            customImagePath = getFilesDir().getPath() + "/img/" + System.currentTimeMillis() + ".jpg";
            Glide.with(ThemeImageActivity.this)
                    .asBitmap()
                    .load(data.getData())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A recycled bitmap can no longer be compressed or drawn, so nothing
                            // is saved or shown.
                            if (resource.isRecycled()) {
                                return;
                            }
                            try {
                                FileOutputStream out = new FileOutputStream(customImagePath);
                                // Quality 100 keeps the saved copy as close to the decoded bitmap
                                // as JPEG allows. A failed write is only logged, and the preview
                                // below still tries to load the path.
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                Logger.error("save file glide " + e.getMessage());
                            }

                            // The preview reloads from the saved file rather than the in-memory
                            // bitmap, so it matches what settings will store. Blur 0 loads
                            // untransformed; any other value goes through AlbumArtTransform with
                            // the slider value.
                            if (blurSeekBar.getProgress() == 0) {
                                Glide.with(ThemeImageActivity.this)
                                        .load(customImagePath)
                                        .into(bgDemoView);
                            } else {
                                Glide.with(ThemeImageActivity.this)
                                        .load(customImagePath)
                                        .apply(RequestOptions.bitmapTransform(new AlbumArtTransform(blurSeekBar.getProgress())))
                                        .into(bgDemoView);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

            // A picked image is not one of the list items, so the list selection is cleared. This
            // runs at once, before the asynchronous load finishes.
            imageAdapter.setSelectedIndex(-1);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_image);

        bgDemoView = findViewById(R.id.activity_theme_image_bgDemo);
        overlayView = findViewById(R.id.activity_theme_image_overlay);

        reloadLayout = findViewById(R.id.activity_theme_image_reload);
        // Tapping the dimmed layout outside the cards dismisses the dialog without saving
        // anything.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLayout.setVisibility(View.GONE);
            }
        });
        reloadCard = findViewById(R.id.activity_theme_image_cvReload);
        cancelCard = findViewById(R.id.activity_theme_image_cvCancel);

        reloadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLayout.setVisibility(View.GONE);

                // Every preview value is persisted before the restart, including both slider
                // positions, so the restarted app reads the same state.
                AppSettings.getInstance().setBackgroundType(AppSettings.BackgroundType.IMAGE);
                AppSettings.getInstance().setCustomImagePath(customImagePath);
                AppSettings.getInstance().setDefaultImagePath(defaultImagePath);
                AppSettings.getInstance().setBlurLevel(blurSeekBar.getProgress());
                AppSettings.getInstance().setOverlayLevel(overlaySeekBar.getProgress());
                // Restart the app so the new background is applied everywhere
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent restartIntent = new Intent(ThemeImageActivity.this, MainActivityNew.class);
                        // An alarm at the current wall-clock time launches MainActivityNew after
                        // the process exits. FLAG_CANCEL_CURRENT replaces any earlier pending
                        // intent that uses request code 123456.
                        PendingIntent restartPendingIntent = PendingIntent.getActivity(ThemeImageActivity.this, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) ThemeImageActivity.this.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartPendingIntent);
                        // Ending the process drops every in-memory screen, so the next launch
                        // rebuilds them with the new background.
                        System.exit(0);
                    }
                }, 400);
            }
        });
        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.activity_theme_image_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_theme_image_actionbar_tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only shows the confirmation dialog; nothing is saved until the reload card
                // is pressed.
                reloadLayout.setVisibility(View.VISIBLE);

            }
        });

        overlaySeekBar = findViewById(R.id.activity_theme_image_llOverlay_sb);
        overlaySeekBar.setProgress(AppSettings.getInstance().getOverlayLevel());
        // The overlay level is a percentage mapped to alpha; for example, 40 gives 0.4.
        overlayView.setAlpha(AppSettings.getInstance().getOverlayLevel() / 100f);

        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied here, because the initial setProgress above is
                // already mirrored by the setAlpha call.
                if (fromUser) {
                    overlayView.setAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blurSeekBar = findViewById(R.id.activity_theme_image_llBlur_sb);
        blurSeekBar.setProgress(AppSettings.getInstance().getBlurLevel());

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The blur preview goes into the shared imageTarget instead of directly into the
                // view. Progress 0 skips the transform; any other value is passed to
                // AlbumArtTransform.
                if (fromUser) {
                    if (progress == 0) {
                        Glide
                                .with(ThemeImageActivity.this)
                                .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                                .into(imageTarget);
                    } else {
                        Glide
                                .with(ThemeImageActivity.this)
                                .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                                .apply(RequestOptions.bitmapTransform(new AlbumArtTransform(progress)))
                                .into(imageTarget);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        customImagePath = AppSettings.getInstance().getCustomImagePath();
        defaultImagePath = AppSettings.getInstance().getDefaultImagePath();


        // A stored custom image whose file no longer exists is forgotten both here and in
        // settings, so the preview falls back to the default path.
        if (!new File(customImagePath).exists()) {
            customImagePath = "";
            AppSettings.getInstance().setCustomImagePath(customImagePath);
        }

        recyclerView = findViewById(R.id.activity_theme_image_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));

        // onImageSelected switches to a list image and drops any custom path.
        // onDefaultThemeSelected opens the system image picker, whose result arrives in
        // onActivityResult.
        imageAdapter = new ThemeImageAdapter(this, new ThemeImageListener() {
            @Override
            public void onImageSelected(File file) {
                customImagePath = "";
                defaultImagePath = file.getPath();

                if (blurSeekBar.getProgress() == 0) {
                    Glide.with(ThemeImageActivity.this)
                            .load(defaultImagePath)
                            .into(bgDemoView);
                } else {
                    Glide.with(ThemeImageActivity.this)
                            .load(defaultImagePath)
                            .apply(RequestOptions.bitmapTransform(new AlbumArtTransform(blurSeekBar.getProgress())))
                            .into(bgDemoView);
                }
            }

            @Override
            public void onDefaultThemeSelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.theme_image_select_image));
                // Request code 12345 must match the check in onActivityResult.
                startActivityForResult(chooserIntent, 12345);
            }
        });

        // When a custom image is set, no item is selected. Otherwise the adapter selects the item
        // matching the default path.
        if (!TextUtils.isEmpty(customImagePath)) {
            imageAdapter.setSelectedIndex(-1);
        } else {
            imageAdapter.setSelectedPath(defaultImagePath);
        }

        recyclerView.setAdapter(imageAdapter);

        // The initial preview uses the same path rule and blur rule as the blur slider, but it
        // loads straight into the view.
        if (blurSeekBar.getProgress() == 0) {
            Glide
                    .with(this)
                    .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                    .into(bgDemoView);
        } else {
            Glide
                    .with(this)
                    .load(TextUtils.isEmpty(customImagePath) ? defaultImagePath : customImagePath)
                    .apply(RequestOptions.bitmapTransform(new AlbumArtTransform(blurSeekBar.getProgress())))
                    .into(bgDemoView);
        }
    }

    /**
     * Reused target for blur slider previews that hands each drawable to
     * ArtworkUtils.applyDrawable. Every load goes into this one target object, so Glide replaces
     * any earlier pending request with the newest one. As a result, the preview ends on the latest
     * slider value.
     */
    private CustomTarget<Drawable> imageTarget = new CustomTarget<Drawable>() {

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            ArtworkUtils.applyDrawable(resource, bgDemoView);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    };
}

/*
 * Sets the window background from AppSettings: a gradient resource in colour mode, otherwise a
 * picture file that Glide loads, blurred when the blur level is above zero, under a black dim
 * view. applyBackground picks the mode and path and starts the asynchronous load. It then calls
 * updateDimOverlay or removeOverlay, which share the overlay field. Between onCreate and onDestroy
 * the activity listens on the default EventBus, so a theme-change event reapplies the background
 * and a tutorial event can show a tutorial on a view a subclass supplies.
 */
package app.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;
import com.ixvodex.media.view.TutorialView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.popup.AppSettings;

import update.BaseImageActivity;

import common.AlbumArtTransform;
import common.ActionEvent;

import ui.home.TutorialCallback;

public class ThemeActivity extends BaseImageActivity {
    /**
     * Set in onCreate from getApplication; applyBackground reads it in colour mode, so the
     * background must not be applied before onCreate has run.
     */
    public App application;

    /**
     * The single dim layer kept between calls; null means none exists, and removeOverlay resets it
     * so the next image-mode call builds a fresh view.
     */
    private View overlay = null;

    // Dark layer behind the content that dims an image background
    public void updateDimOverlay() {
        try {
            // Acts only in image mode; in colour mode an existing overlay stays until
            // removeOverlay takes it away.
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.IMAGE) {
                ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                if (overlay == null) {
                    overlay = new View(activity);
                    overlay.setBackgroundColor(Color.BLACK);
                    overlay.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The overlay level is read as a percentage: 40 gives alpha 0.4, 0 leaves the
                // layer invisible and 100 makes it fully black.
                overlay.setAlpha(AppSettings.getInstance().getOverlayLevel() / 100f);
                // Adding a view that already has a parent throws, so the index check lets this
                // method run repeatedly; index 0 puts the layer beneath the other content children
                // but over the window background.
                if (contentView.indexOfChild(overlay) == -1) {
                    contentView.addView(overlay, 0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Subclasses override this to return views that applyBackground tints with the accent colour;
     * the default empty list makes that loop do nothing.
     */
    public ArrayList<IVFilterColor> getFilterColors() {
        return new ArrayList<>();
    }

    public void applyBackground() {
        for (IVFilterColor filterColor : getFilterColors()) {
            filterColor.setColorFilter(ContextCompat.getColor(activity, com.musicplayer.mp3player.media.musicplayer2020.R.color.colorAccent));
        }
        // Colour mode: the gradient replaces any picture and the dim layer is removed.
        if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
            getWindow().setBackgroundDrawableResource(application.getBackgroundGradientRes());
            removeOverlay();
        } else {
            String path = AppSettings.getInstance().getCustomImagePath();
            // Falls back to the default picture when no custom path is set or its file is gone; a
            // deleted custom file yields the default path.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                path = AppSettings.getInstance().getDefaultImagePath();
            }

            // If neither file exists nothing is loaded and the window keeps its current
            // background, yet updateDimOverlay below still runs.
            if (new File(path).exists()) {
                // Blur level 0 loads the picture unchanged; any other level hands it to
                // AlbumArtTransform as a bitmap transformation.
                if (AppSettings.getInstance().getBlurLevel() == 0) {
                    Glide.with(activity)
                            .load(path)
                            .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // Nothing.
                                }

                                @Override
                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                                    try {
                                        // A null or recycled bitmap cannot be drawn, so such a
                                        // result is dropped and the previous background stays.
                                        if (resource instanceof BitmapDrawable) {
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            if (bitmap == null || bitmap.isRecycled()) return;
                                        }
                                        // Runs when Glide delivers the result, after
                                        // applyBackground has already returned.
                                        getWindow().setBackgroundDrawable(resource);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                } else {
                    Glide.with(activity)
                            .load(path)
                            .apply(RequestOptions.bitmapTransform(
                                    new AlbumArtTransform(AppSettings.getInstance().getBlurLevel())))
                            .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // Nothing.
                                }

                                @Override
                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                                    try {
                                        if (resource instanceof BitmapDrawable) {
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            if (bitmap == null || bitmap.isRecycled()) return;
                                        }
                                        getWindow().setBackgroundDrawable(resource);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                }
            }

            // Called synchronously, so the overlay alpha changes before the new picture arrives.
            updateDimOverlay();
        }
    }

    public void removeOverlay() {
        if (overlay != null) {
            ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView.indexOfChild(overlay) != -1) {
                contentView.removeView(overlay);
            }
            overlay = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();

        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so window and view changes here are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        try {
            switch (event.getAction()) {

                case "action_change_theme":
                    applyBackground();
                    break;
                case "action_show_tutorial":
                    // Every registered activity receives this event; only one that supplies a
                    // tutorial view and whose runtime class is exactly the target's class shows
                    // it.
                    if (getTutorialView() != null
                            && event.getTarget().getClass().equals(this.getClass())) {
                        getTutorialView().showTutorial(event.getTutorialAnchor(), event.getTutorialTitle(),
                                event.getTutorialMessage(), new TutorialCallback() {
                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null by default, which turns tutorial events into no-ops; subclasses override it to return
     * their own view.
     */
    public TutorialView getTutorialView() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the subclass's onCreate has finished, so the content view exists; the
        // second updateDimOverlay only reapplies the alpha, since applyBackground already adds the
        // layer in image mode.
        applyBackground();
        updateDimOverlay();
    }
}

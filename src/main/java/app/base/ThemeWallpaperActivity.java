/*
 * Sets the window background from AppSettings: a gradient resource in colour mode, otherwise a
 * picture file that Glide loads, blurred when the blur level is above zero, under a black dim
 * view. Unlike ThemeActivity, it tints no filter views and applies the background in onCreate
 * right after application is set, leaving only the overlay refresh to onPostCreate.
 * applyBackground, updateDimOverlay and removeOverlay share the overlay field. From onCreate to
 * onDestroy the activity listens on the default EventBus for theme-change and tutorial events.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.TutorialView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.popup.AppSettings;

import update.UpdateActivity;

import common.AlbumArtTransform;
import common.ActionEvent;

import ui.home.TutorialCallback;

public class ThemeWallpaperActivity extends UpdateActivity {
    /**
     * Assigned in onCreate before applyBackground runs there, which needs it for the gradient
     * resource.
     */
    public App application;

    /**
     * One reusable dim view; null means no overlay exists, and removeOverlay sets it back to null.
     */
    private View overlay = null;

    // Dark layer behind the content that dims an image background
    public void updateDimOverlay() {
        try {
            // In colour mode this does nothing, leaving removal to removeOverlay.
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.IMAGE) {
                ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                if (overlay == null) {
                    overlay = new View(activity);
                    overlay.setBackgroundColor(Color.BLACK);
                    overlay.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Alpha is the overlay percentage over 100, e.g. level 70 gives 0.7.
                overlay.setAlpha(AppSettings.getInstance().getOverlayLevel() / 100f);
                // Prevents attaching the same view twice; position 0 keeps it behind every other
                // child of the content view.
                if (contentView.indexOfChild(overlay) == -1) {
                    contentView.addView(overlay, 0);
                }
            }
        } catch (Exception e) {

        }
    }

    public void applyBackground() {
        // Gradient mode discards the dim layer along with any picture.
        if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
            getWindow().setBackgroundDrawableResource(application.getBackgroundGradientRes());
            removeOverlay();
        } else {
            String path = AppSettings.getInstance().getCustomImagePath();
            // An empty or stale custom path switches to the default picture path.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                path = AppSettings.getInstance().getDefaultImagePath();
            }

            // With no existing file, no load starts and the previous background remains.
            if (new File(path).exists()) {
                // Zero skips the AlbumArtTransform pass; any other level blurs the bitmap before
                // display.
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
                                        // Bitmaps already recycled, or absent, cannot be drawn, so
                                        // the background is left untouched in that case.
                                        if (resource instanceof BitmapDrawable) {
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            if (bitmap == null || bitmap.isRecycled()) return;
                                        }
                                        // Applied asynchronously, once Glide finishes loading.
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

            // Runs immediately, ahead of the picture load completing.
            updateDimOverlay();
        }
    }

    public void removeOverlay() {
        if (overlay != null) {
            ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView.indexOfChild(overlay) != -1) {
                contentView.removeView(overlay);
            }
            // Clearing the field makes the next image-mode call create a new view.
            overlay = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();
        // Applied here in onCreate, before any content a subclass may set after super.onCreate;
        // the overlay itself waits for onPostCreate.
        applyBackground();
        // EventBus refuses a second registration of the same subscriber.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        try {
            // Only these two action strings are handled; other actions are ignored.
            switch (event.getAction()) {

                case "action_change_theme":
                    applyBackground();
                    break;
                case "action_show_tutorial":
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
     * Null disables tutorials unless a subclass overrides this.
     */
    public TutorialView getTutorialView() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Content exists by now, so the dim layer can be inserted beneath it.
        updateDimOverlay();
    }
}

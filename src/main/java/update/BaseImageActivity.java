/*
 * Base activity that turns an image picked in another screen into a PNG in app storage, then calls
 * the onImageSaved hook. onCreate sets the activity, handler and app fields, onPostCreate then
 * calls the onSetup hook, and onDestroy clears those fields. onActivityResult matches the request
 * codes below. It loads the image from a Uri, a base64 JPEG data URI or a plain source string
 * through Glide. It resizes the image to a square of the imageSize dimension, center-crops it and
 * writes it to img/ext_<imageName>.png under the files directory.
 */
package update;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.ads.Ads;
import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

public class BaseImageActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Request codes that onActivityResult compares against; the activity that starts the picker
     * must use the same values.
     */
    public static int requestPickImage = 13131;
    public static int requestPickBase64 = 13132;
    /**
     * Shared by every instance and read when the saved file path is built, so it must be set
     * before the result arrives; if null, the file becomes ext_null.png through string
     * concatenation.
     */
    public static String imageName;
    public static int requestCamera = 13133;
    /**
     * Bound to the main looper in onCreate; its pending callbacks and messages are removed in
     * onDestroy.
     */
    public Handler handler;
    public BaseImageActivity activity;
    public App app;

    /**
     * Hook run when result code 2211 arrives, with the Ads data; this version only logs it.
     */
    public void onPopupClosed(Object obj) {
        util.Logger.debug("onClosePopup: " + obj);
    }

    /**
     * Returns whatever showPopup2 reports, or false when no Ads instance exists.
     */
    public boolean handlePopupBack(Object obj) {
        if (Ads.getInstance() != null) {
            return Ads.getInstance().showPopup2(this, obj);
        }
        return false;
    }

    /**
     * Each branch checks its own request code, and the two image branches also require RESULT_OK,
     * so a cancelled pick saves nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2211) {
            onPopupClosed(Ads.getInstance().getData());
        }
        if (requestCode == requestPickImage && resultCode == android.app.Activity.RESULT_OK) {
            // Glide's memory cache is cleared here on the main thread, while its disk cache is
            // cleared in the background task, because Glide requires disk cache clearing off the
            // main thread.
            com.bumptech.glide.Glide.get(activity).clearMemory();
            // A null intent or a failed load throws inside the try and is only logged, with no
            // callback to the subclass.
            util.AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.get(activity).clearDiskCache();
                    try {
                        Uri data = intent.getData();
                        // Scales to a square of the imageSize dimension and center-crops, so every
                        // saved PNG has the same pixel size whatever the source's shape.
                        com.bumptech.glide.Glide.with(activity).asBitmap().load(data).override(
                                getResources().getDimensionPixelSize(R.dimen.imageSize),
                                getResources().getDimensionPixelSize(R.dimen.imageSize)
                        ).centerCrop().into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {

                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // A recycled bitmap is skipped, so nothing is written and
                                // onImageSaved is not called.
                                if (!bitmap.isRecycled()) {
                                    util.FileUtils.saveBitmap("" + getFilesDir().getPath() + "/img/ext_" + imageName + ".png", bitmap);
                                    // Called directly from the Glide callback; the other two paths
                                    // post it with runOnUiThread instead.
                                    onImageSaved();
                                }
                            }
                        });
                    } catch (Exception e2) {
                        util.Logger.error("save img file 2 " + e2.getMessage());
                    }
                }
            });
        }
        // Here the picker returns a string in the extra "value" instead of a Uri; a missing extra
        // makes contains throw, which is caught and logged.
        if (requestCode == requestPickBase64 && resultCode == android.app.Activity.RESULT_OK) {
            com.bumptech.glide.Glide.get(activity).clearMemory();
            util.AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.get(activity).clearDiskCache();
                    try {
                        // The result is either a base64 JPEG data URI or a plain source string
                        String imageSource = intent.getStringExtra("value");
                        // Only the exact JPEG data URI prefix selects decoding; any other string,
                        // including other image data URIs, goes to Glide as a source.
                        if (imageSource.contains("data:image/jpeg;base64,")) {
                            // Removes the prefix and decodes what remains with Base64.DEFAULT,
                            // then hands Glide the raw bytes.
                            byte[] jpegBytes = Base64.decode(imageSource.replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
                            com.bumptech.glide.Glide.with(activity).asBitmap().load(jpegBytes).override(
                                    getResources().getDimensionPixelSize(R.dimen.imageSize),
                                    getResources().getDimensionPixelSize(R.dimen.imageSize)
                            ).centerCrop().into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {

                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (!bitmap.isRecycled()) {
                                        util.FileUtils.saveBitmap("" + getFilesDir().getPath() + "/img/ext_" + imageName + ".png", bitmap);
                                        // Posts the hook to the UI thread so subclasses can touch
                                        // views from it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onImageSaved();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Same resize, crop and save as the decoded branch, but Glide resolves
                            // the string itself.
                            com.bumptech.glide.Glide.with(activity).asBitmap().load(imageSource).override(getResources().getDimensionPixelSize(R.dimen.imageSize), getResources().getDimensionPixelSize(R.dimen.imageSize)).centerCrop().into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable drawable) {

                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (!bitmap.isRecycled()) {
                                        util.FileUtils.saveBitmap("" + getFilesDir().getPath() + "/img/ext_" + imageName + ".png", bitmap);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onImageSaved();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } catch (Exception e2) {
                        util.Logger.error("save img file 3 " + e2.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Hook for subclasses, called after the PNG has been written; empty here.
     */
    public void onImageSaved() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        // Uses the main looper, so posted work runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        app = (App) getApplication();
    }

    /**
     * Clears pending handler work and drops the references taken in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (app != null) {
            app = null;
        }
    }

    /**
     * Runs onSetup only after onCreate has finished, so the activity, handler and app fields are
     * already set.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        onSetup();
    }

    /**
     * Hook for subclass setup; empty here.
     */
    public void onSetup() {
    }
}

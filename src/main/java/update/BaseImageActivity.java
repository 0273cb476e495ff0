package update;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import ads.Ads;
import base.App2;
import base.Dimens;

public class BaseImageActivity extends androidx.appcompat.app.AppCompatActivity {
    public static int requestPickImage = 13131;
    public static int requestPickBase64 = 13132;
    public static String imageName;
    public static int requestCamera = 13133;
    public Handler handler;
    public BaseImageActivity activity;
    public App2 app;

    public void onPopupClosed(Object obj) {
        util.Logger.debug("onClosePopup: " + obj);
    }

    public boolean handlePopupBack(Object obj) {
        if (ads.Ads.getInstance() != null) {
            return ads.Ads.getInstance().handlePopupBack(this, obj);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int i2, int i3, final Intent intent) {
        super.onActivityResult(i2, i3, intent);
        if (i2 == 2211) {
            onPopupClosed(Ads.getInstance().getPopup());
        }
        if (i2 == requestPickImage && i3 == android.app.Activity.RESULT_OK) {
            com.bumptech.glide.Glide.d(activity).c();
            util.AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.d(activity).b();
                    try {
                        Uri data = intent.getData();
                        com.bumptech.glide.Glide.v(activity).j().z0(data).V(
                                getResources().getDimensionPixelSize(Dimens.imageSize),
                                getResources().getDimensionPixelSize(Dimens.imageSize)
                        ).d().t0(new t2.c_2<Bitmap>() {
                            @Override
                            public void h(Drawable drawable) {

                            }

                            @Override
                            public void a(Bitmap bitmap, u2.b_2<? super Bitmap> transition) {
                                if (!bitmap.isRecycled()) {
                                    util.FileUtils.saveBitmap("" + getFilesDir().getPath() + "/img/ext_" + imageName + ".png", bitmap);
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
        if (i2 == requestPickBase64 && i3 == android.app.Activity.RESULT_OK) {
            com.bumptech.glide.Glide.d(activity).c();
            util.AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.d(activity).b();
                    try {
                        // The result is either a base64 JPEG data URI or a plain source string
                        String stringExtra = intent.getStringExtra("value");
                        if (stringExtra.contains("data:image/jpeg;base64,")) {
                            byte[] decode = Base64.decode(stringExtra.replace("data:image/jpeg;base64,", ""), 0);
                            com.bumptech.glide.Glide.v(activity).j().E0(decode).V(
                                    getResources().getDimensionPixelSize(Dimens.imageSize),
                                    getResources().getDimensionPixelSize(Dimens.imageSize)
                            ).d().t0(new t2.c_2<Bitmap>() {
                                @Override
                                public void h(Drawable drawable) {

                                }

                                @Override
                                public void a(Bitmap bitmap, u2.b_2<? super Bitmap> transition) {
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
                        } else {
                            com.bumptech.glide.Glide.v(activity).j().D0(stringExtra).V(getResources().getDimensionPixelSize(Dimens.imageSize), getResources().getDimensionPixelSize(Dimens.imageSize)).d().t0(new t2.c_2<Bitmap>() {
                                @Override
                                public void h(Drawable drawable) {

                                }

                                @Override
                                public void a(Bitmap bitmap, u2.b_2<? super Bitmap> transition) {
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
        handler = new Handler(Looper.getMainLooper());
        app = (App2) getApplication();
    }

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

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        onSetup();
    }

    public void onSetup() {
    }
}

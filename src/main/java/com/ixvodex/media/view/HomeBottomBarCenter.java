/*
 * Draws the round centre button of a bottom bar: circular song artwork that can spin, inside a
 * gradient track ring and an arc that grows clockwise from the top as playback advances. The arc
 * colour comes from a layout attribute, read in the constructor before initViews builds the
 * paints. bindAudio loads circle-cropped artwork the same way as ControlPlayer and starts the spin
 * when asked. setProgress turns a position into an arc angle and redraws, and setIcon swaps in a
 * plain resource image.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;

import artwork.ArtworkUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import util.FileUtils;

public class HomeBottomBarCenter extends RelativeLayout {
    private ImageView icon;
    private Animation rotation;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Arc colour; it stays white unless the layout attribute sets it.
     */
    private int ringColor = Color.WHITE;
    private CancellationSignal cancellationSignal;
    /**
     * Starts at 0, so a first bindAudio for id 0 with both flags false skips the artwork load.
     */
    private long currentId = 0;
    /**
     * Arc length in degrees, from 0 up to 360 at the end of the track.
     */
    private float sweepAngle = 0f;

    public HomeBottomBarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Reads the ring colour from the layout attributes
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.HomeBottomBarCenter);
            // This must run before initViews, which copies ringColor into progressPaint; a later
            // change to ringColor would not reach the paint.
            setAttributes(attributes);
            attributes.recycle();
        }

        initViews();
    }

    private void initViews() {
        // No colour is set here because dispatchDraw gives this paint a gradient shader on every
        // draw.
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(FileUtils.dpToPx(getContext(), 4));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ringColor);
        progressPaint.setStrokeWidth(FileUtils.dpToPx(getContext(), 4));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        View content = inflate(getContext(), R.layout.view_home_bottom_bar_center, null);
        // The content fills this view in both directions (-1 is match-parent).
        addView(content, new LayoutParams(-1, -1));

        icon = (ImageView) content.findViewById(R.id.view_home_bottom_bar_center_iv);

        rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_view);
        rotation.setFillAfter(true);
        rotation.setFillBefore(true);
        rotation.setFillEnabled(true);
    }

    private void startRotation() {
        post(new Runnable() {
            @Override
            public void run() {
                // The spin starts only when the icon has no animation, so repeated calls do not
                // restart it. The pivot is this view's centre.
                if (icon != null && icon.getAnimation() == null) {
                    icon.setPivotX(getWidth() / 2f);
                    icon.setPivotY(getHeight() / 2f);

                    rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_view);
                    rotation.setFillAfter(true);
                    rotation.setFillBefore(true);
                    rotation.setFillEnabled(true);
                    icon.startAnimation(rotation);
                }
            }
        });
    }

    private void setAttributes(TypedArray attributes) {
        // Index 0 is the first entry of R.styleable.HomeBottomBarCenter. With no value set, the ring stays
        // white.
        if (attributes.hasValue(0)) {
            ringColor = attributes.getColor(0, Color.WHITE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the ring and arc are painted over the artwork.
        super.dispatchDraw(canvas);

        // Radius is half the shorter side minus 6 dp. Example: a 200×180 px view at density 3
        // gives 90 − 18 = 72 px.
        float radius = (getWidth() < getHeight() ? getWidth() : getHeight()) / 2f - FileUtils.dpToPxFloat(getContext(), 6.0F);

        // A null positions array spreads the four colours evenly around the centre; the first and
        // last colours match, so there is no seam at the join.
        trackPaint.setShader(new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{
                Color.parseColor("#A3AEF9"),
                Color.parseColor("#A7B0FC"),
                Color.parseColor("#26EDFE"),
                Color.parseColor("#A3AEF9")
        }, null));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, trackPaint);

        // The arc starts at -90°, the top of the circle, and runs clockwise by sweepAngle over the
        // same circle as the track.
        canvas.drawArc(new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius), -90, sweepAngle, false, progressPaint);
    }

    public void stopRotation() {
        if (icon != null) {
            icon.clearAnimation();
        }
    }

    public void setProgress(long position, long duration) {
        // Negative positions and zero or negative durations are ignored, so the angle is never
        // computed from a zero duration.
        if (position < 0 || duration <= 0) {
            return;
        }

        // Example: 45000 of 180000 ms gives 45000 × 360 / 180000 = 90°, a quarter ring.
        sweepAngle = position * 360f / duration;
        invalidate();
    }

    public void setIcon(int resId) {
        // Uses the same 6 dp padding on every side that bindAudio applies before loading artwork.
        icon.setPadding(FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6));
        icon.setImageResource(resId);
    }

    public void bindAudio(AudioData data, boolean ignoreId, boolean autoStart) {
        if (data == null) {
            return;
        }

        icon.setPadding(FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6), FileUtils.dpToPx(getContext(), 6));

        if (ignoreId || currentId != data.getId() || autoStart) {
            currentId = data.getId();

            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
            cancellationSignal = new CancellationSignal();

            RequestBuilder request = null;

            if (TextUtils.isEmpty(data.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        // The thumbnail is sized to list_all_thumbnail_size; a null or recycled
                        // result falls back to the ArtworkUtils URI, as does any API below 29.
                        Bitmap artwork = getContext().getContentResolver().loadThumbnail(Uri.parse(data.getUri()),
                                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.list_all_thumbnail_size), getContext().getResources().getDimensionPixelSize(R.dimen.list_all_thumbnail_size)), cancellationSignal);

                        if (artwork != null && !artwork.isRecycled()) {
                            request = Glide.with(getContext()).load(artwork).apply(RequestOptions.circleCropTransform());
                        } else {
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        request = Glide.with(getContext()).load(ArtworkUtils.getArtworkUri(data.getId())).apply(RequestOptions.circleCropTransform());
                    }
                } else {
                    request = Glide.with(getContext()).load(ArtworkUtils.getArtworkUri(data.getId())).apply(RequestOptions.circleCropTransform());
                }
            } else {
                request = Glide.with(getContext()).load(data.getAlbumArt()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).apply(RequestOptions.circleCropTransform());
            }

            request.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    if (icon != null) {
                        // Removes any colour filter already on the icon, so the artwork shows in
                        // its own colours.
                        icon.clearColorFilter();

                        icon.setImageDrawable(resource);
                        if (autoStart) {
                            startRotation();
                        }
                    }
                }

                // There is no onLoadFailed override, so a failed load keeps the previous image and
                // does not start the spin.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
    }
}

/*
 * Paints a disc look over an image: once the image is drawn, it adds a dark outer rim, a thin
 * coloured edge, a red centre label and a light spindle dot. startSpin starts a disc-rotation
 * animation after a short delay.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;

public class ImageViewDisc extends AppCompatImageView {

    private Paint paint;
    private Animation spinAnimation;

    public ImageViewDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_disc);
        spinAnimation.setFillAfter(true);
        spinAnimation.setFillBefore(true);
        spinAnimation.setFillEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The image is drawn first, so the circles sit on top of it. All radii come from the width
        // only.
        super.dispatchDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#262527"));
        paint.setStrokeWidth(FileUtils.dpToPx(getContext(), 6));
        // A 6 dp stroke centred 3 dp inside the edge covers the band from w/2 − 6 dp out to the
        // view edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - FileUtils.dpToPx(getContext(), 3), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#571153"));
        paint.setStrokeWidth(FileUtils.dpToPx(getContext(), 2));
        // The 2 dp stroke centred 1 dp inside the edge covers the outermost 2 dp and sits on the
        // dark rim.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - FileUtils.dpToPx(getContext(), 1), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The label and dot use fixed dp radii, so they do not grow with the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, FileUtils.dpToPx(getContext(), 28), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#EAEAEA"));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, FileUtils.dpToPx(getContext(), 8), paint);
    }

    public void startSpin() {
        // The spin is scheduled only when the view is visible and has no animation at call time,
        // and it starts 400 ms later.
        if (getVisibility() == VISIBLE && getAnimation() == null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation(spinAnimation);
                }
            }, 400);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}

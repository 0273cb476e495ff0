// Stand-in for the PlayPauseView library (com.ohoussein.playpause), which no registry serves here: a
// button that draws a play triangle or two pause bars by its state, morphing from one to the other
// when it changes with animation.
package com.ohoussein.playpause;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private static final long ANIMATION_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isPlay = true;
    // 0 draws the pause bars, 1 the play triangle.
    private float progress = 1f;
    private ValueAnimator animator;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed white here; the library reads its colours from XML attributes.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void toggle() {
        change(!isPlay, true);
    }

    /** isPlay true shows the play shape, false the pause shape. */
    public void change(boolean isPlay, boolean withAnimation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        this.isPlay = isPlay;
        float target = isPlay ? 1f : 0f;
        if (withAnimation) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) * 0.5f;
        if (size <= 0) return;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        float right = left + size;
        float bottom = top + size;
        float middleX = (left + right) / 2f;
        float middleY = (top + bottom) / 2f;
        float bar = size / 3f;
        path.reset();
        // Each pause bar becomes one half of the play triangle.
        quad(left, top, left + bar, top, left + bar, bottom, left, bottom,
                left, top, middleX, top + size / 4f, middleX, bottom - size / 4f, left, bottom);
        quad(right - bar, top, right, top, right, bottom, right - bar, bottom,
                middleX, top + size / 4f, right, middleY, right, middleY, middleX, bottom - size / 4f);
        canvas.drawPath(path, paint);
    }

    // Adds the four-cornered shape between its pause corners (p) and play corners (q) at progress.
    private void quad(float p0x, float p0y, float p1x, float p1y, float p2x, float p2y, float p3x, float p3y,
                      float q0x, float q0y, float q1x, float q1y, float q2x, float q2y, float q3x, float q3y) {
        path.moveTo(mix(p0x, q0x), mix(p0y, q0y));
        path.lineTo(mix(p1x, q1x), mix(p1y, q1y));
        path.lineTo(mix(p2x, q2x), mix(p2y, q2y));
        path.lineTo(mix(p3x, q3x), mix(p3y, q3y));
        path.close();
    }

    private float mix(float from, float to) {
        return from + (to - from) * progress;
    }
}

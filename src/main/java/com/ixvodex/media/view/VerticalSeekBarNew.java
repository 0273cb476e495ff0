package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar drawn and dragged bottom to top: the bottom is 0 and the top is the maximum. The
 * listener gets the usual callbacks, with fromUser true while the user drags.
 */
public class VerticalSeekBarNew extends AppCompatSeekBar {

    /**
     * The listener is kept here because onTouchEvent calls it directly instead of using the base
     * class's touch handling.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBarNew(Context context) {
        super(context);
    }

    public VerticalSeekBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is laid out turned by 90 degrees, so width and height swap.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are measured swapped, then the result is swapped back, so a bar measured as
        // wide takes a tall box on screen.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After rotate(-90) and translate(-height, 0), a point (x, y) of the bar lands at (y,
        // height - x). The bar's start is at the bottom edge and its end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed in onSizeChanged, so it is moved again for a progress set in code.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch goes on to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This keeps ancestors such as scrolling containers from taking over the vertical
                // drag. It is released on UP and CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            // The lift point is applied before onStopTrackingTouch, so the stop callback sees the
            // final progress.
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture keeps the last tracked progress and still ends tracking.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every action is claimed while enabled, so this view receives the rest of the gesture.
        return true;
    }

    /**
     * Maps the touch height onto the range, e.g. a touch a quarter of the way up a bar of max 200
     * gives 50.
     */
    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return;
        }
        // The touch is clamped to the track, so progress stays within 0..max. A touch above the
        // top padding gives max, and one below the bottom gives 0.
        float y = Math.max(0, Math.min(available, event.getY() - getPaddingTop()));
        int progress = Math.round(getMax() * (available - y) / available);
        // The listener is told only when the value actually changes.
        if (progress != getProgress()) {
            setProgress(progress);
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress, true);
            }
        }
    }
}

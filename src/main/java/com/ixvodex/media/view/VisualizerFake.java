/*
 * Draws four thick, round-capped violet vertical bars whose heights take a random walk, imitating
 * an audio visualizer without reading any audio. onMeasure builds the Paint and the geometry, and
 * onDraw draws nothing until that has happened. setRunning(true) starts a task that invalidates
 * the view every 120 ms, so each frame moves every bar by one step.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.util.Random;

public class VisualizerFake extends View {
    private Random random;
    private Paint paint;
    /**
     * Bar heights in twelfths of the usable height. The starting values stagger the bars, and
     * onDraw keeps each one in the range 1 to 12.
     */
    private int barLevel1 = 1,barLevel2 = 3,barLevel3 = 5,barLevel4 = 7;
    private float height = 0,barWidth = 0,barOffset = 0,padding = 0;
    private boolean running = false;
    /**
     * Requests a redraw, then re-posts itself only while running is true.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            if (running){
                postDelayed(this,120);
            }
        }
    };

    public VisualizerFake(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null)
            return;
        // Random walk for one bar: at 1 it must rise and at 12 it must fall, and otherwise a coin
        // flip moves it by ±1, so the level never leaves 1..12.
        if (barLevel1 == 1) {
            barLevel1++;
        } else if (barLevel1 == 12) {
            barLevel1--;
        } else if (random.nextBoolean()) {
            barLevel1++;
        } else {
            barLevel1--;
        }
        // Each bar grows up from height - padding by (height - 2·padding)·level/12. Bars sit at
        // barOffset, +2 and +4 bar widths, and the last one mirrors the first from the right edge.
        canvas.drawLine(barOffset, height - padding, barOffset, height - padding - (height - padding*2) * barLevel1 / 12f, paint);

        if (barLevel2 == 1) {
            barLevel2++;
        } else if (barLevel2 == 12) {
            barLevel2--;
        } else if (random.nextBoolean()) {
            barLevel2++;
        } else {
            barLevel2--;
        }
        canvas.drawLine(barOffset + barWidth * 2, height - padding, barOffset + barWidth * 2, height - padding - (height - padding*2) * barLevel2 / 12f, paint);

        if (barLevel3 == 1) {
            barLevel3++;
        } else if (barLevel3 == 12) {
            barLevel3--;
        } else if (random.nextBoolean()) {
            barLevel3++;
        } else {
            barLevel3--;
        }
        canvas.drawLine(barOffset + barWidth * 4, height - padding, barOffset + barWidth * 4, height - padding - (height - padding*2) * barLevel3 / 12f, paint);

        if (barLevel4 == 1) {
            barLevel4++;
        } else if (barLevel4 == 12) {
            barLevel4--;
        } else if (random.nextBoolean()) {
            barLevel4++;
        } else {
            barLevel4--;
        }
        canvas.drawLine(getWidth() - barOffset, height - padding, getWidth() - barOffset, height - padding - (height - padding*2) * barLevel4 / 12f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size from the width spec is stored as height and drives all the geometry. Example:
        // 70 gives bar width 10, offset 5 and padding ≈5.83, so bars stand at x = 5, 25, 45 and
        // width - 5.
        height = MeasureSpec.getSize(widthMeasureSpec);

        random = new Random();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.playing_list_violet));
        barWidth = height / 7;
        barOffset = barWidth / 2;
        padding = height / 12f;
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * true posts the redraw task at once, and false removes any pending post, so the bars freeze
     * on their last frame.
     */
    public void setRunning(boolean running){
        this.running = running;
        if (running){
            post(invalidateTask);
        } else {
            removeCallbacks(invalidateTask);
        }
    }
}

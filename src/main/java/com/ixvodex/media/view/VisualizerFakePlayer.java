/*
 * Draws a 21-bar spectrum visualizer. The left bars are mirrored onto the right half, a dimmed
 * reflection hangs below the baseline, and a falling peak mark sits over each bar. While the
 * playback service exists, is playing and the view is showing, onDraw takes a level array from
 * MediaUtils2.captureFft once every eight frames and splits the move to the new heights into eight
 * interpolated frames. Otherwise it plays an eight-step fall to the baseline. Layout is worked out
 * on the first draw, and each draw schedules the next one until stop() is called.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.service.MediaPlaybackService;

import util.Logger;

import app.media.util.MediaUtils2;
import app.media.util.PlaybackController;

import java.util.Arrays;
import java.util.Random;

public class VisualizerFakePlayer extends View {

    /**
     * Latest spectrum levels, one per bar, read in reverse: index 20 drives bar 0.
     */
    private final float[] levels;
    /**
     * Supplies replacement levels in [0, 1) whenever the FFT capture throws.
     */
    private Random random;
    /**
     * Once set by stop(), onDraw still paints the current frame but schedules no further redraw.
     */
    private boolean stopped = false;
    private boolean showing = true;
    /**
     * -1 marks the layout as not yet computed, so onDraw derives it from the view size.
     */
    private float barWidth = -1;
    /**
     * x of each left-hand bar; mirrorXs holds the same bars reflected about the centre.
     */
    private float[] barXs = new float[21];
    private float[] mirrorXs = new float[21];
    /**
     * Eight interpolated bar-top y values per bar, indexed [frame][bar]. Frame 7 holds the target,
     * and frames 0 to 6 step toward it from the previous target.
     */
    private float[][] barTops;
    private float[][] reflectionTops;
    /**
     * Interpolated frame to draw next while playing, from 0 to 8; 0 triggers a new capture.
     */
    private int frameIndex = 0;
    /**
     * Fall step while not playing, from 0 to 7; 7 means the bars have collapsed to a 2-pixel stub.
     */
    private int phase = 0;
    private float baseY;
    private float reflectionBaseY;
    protected Paint paint;
    /**
     * y of each bar's peak mark. peakHold counts the frames left before that mark may start to
     * fall.
     */
    private float []peakY;
    private int []peakHold;
    /**
     * Bar i uses colour i / 2, so two neighbouring bars share a colour. The 21 bars need indices 0
     * to 10, which are exactly this array's 11 entries.
     */
    private static final int []barColors = new int[]{
            Color.parseColor("#ec407a"),
            Color.parseColor("#bc3361"),
            Color.parseColor("#ef5350"),
            Color.parseColor("#ffa726"),
            Color.parseColor("#d4e157"),
            Color.parseColor("#42bb6a"),
            Color.parseColor("#26c6da"),
            Color.parseColor("#198efa"),
            Color.parseColor("#707e8a"),
            Color.parseColor("#7e57c2"),
            Color.parseColor("#5e2db3")
    };
    /**
     * Paints each reflection a second time, over its bar colour.
     */
    private Paint overlayPaint;

    public VisualizerFakePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        levels = new float[21];
        this.random = new Random();
        this.init();
    }

    public void stop() {
        stopped = true;
    }

    protected void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        Arrays.fill(levels, 0f);
        overlayPaint = new Paint();
        overlayPaint.setColor(ContextCompat.getColor(getContext(), R.color.black50));


        // Eight frames per capture, matching the 8f divisor and the frameIndex wrap in onDraw.
        barTops = new float[8][21];
        reflectionTops = new float[8][21];

        peakY = new float[21];
        peakHold = new int[21];
        Arrays.fill(peakHold, 0);
        MediaUtils2.initVisualizer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int barNumber = 21;
        // Example: a 410-pixel-wide view gives barWidth 410 / 41 = 10. Each bar gets a 10-pixel
        // slot, and the 8-pixel stroke leaves a 2-pixel gap.
        if (barWidth == -1) {
            barWidth = getWidth() / ((float) (2 * barNumber - 1));
            paint.setStrokeWidth(barWidth - 2);
            overlayPaint.setStrokeWidth(barWidth - 2);
            for (int i = 0; i < barNumber; i++) {
                // At that width, bar 20 sits at x 205 and its mirror at 410 - 205 = 205, the same
                // x. This is why every mirror draw below skips the last bar.
                barXs[i] = (i * barWidth) + barWidth / 2f;
                mirrorXs[i] = (float) getWidth() - barXs[i];
            }
            // Bars grow up from 72% of the height, and reflections grow down from 2 pixels below
            // that.
            baseY = getHeight() * 0.72f;
            reflectionBaseY = baseY + 2;


            for (int line = 0; line < 8; line++) {
                Arrays.fill(barTops[line], baseY);
                Arrays.fill(reflectionTops[line], reflectionBaseY);
            }

            // Every peak mark rests 16 pixels above the baseline.
            Arrays.fill(peakY, baseY - 16f);
        }

        boolean refreshViewForFall = false;

        try {
            if (MediaPlaybackService.instance == null || !PlaybackController.isPlaying() || !showing) {

                // Taken before phase advances, so redraws continue up to and including phase 7,
                // then drop to the delayed poll below.
                refreshViewForFall = phase < 7;

                // On the first stopped frame, frameIndex - 1 is the frame drawn last. Frames 0 to
                // 7 are rebuilt to descend from it to baseY in eight equal steps; for example, a
                // top at 400 with baseY 720 gives steps of 40.
                if (phase == 0 && frameIndex > 0) {
                    frameIndex--;
                    for (int i = 0; i < barNumber; i++) {
                        float unit = (baseY - barTops[frameIndex][i]) / 8f;
                        barTops[0][i] = barTops[frameIndex][i] + unit;

                        for (int line = 1; line < 7; line++) {
                            barTops[line][i] = barTops[line - 1][i] + unit;
                        }

                        barTops[7][i] = baseY;

                        float unit2 = (reflectionBaseY - reflectionTops[frameIndex][i]) / 8f;
                        reflectionTops[0][i] = reflectionTops[frameIndex][i] + unit2;
                        for (int line = 1; line < 7; line++) {
                            reflectionTops[line][i] = reflectionTops[line - 1][i] + unit2;
                        }
                        reflectionTops[7][i] = reflectionBaseY;
                    }
                }
                // Reset so the next live capture starts a fresh eight-frame cycle.
                frameIndex = 0;

                for (int i = 0; i < barNumber; i++) {
                    paint.setColor(barColors[(i / 2) % barColors.length]);

                    if (phase != 7) {
                        canvas.drawLine(barXs[i], baseY, barXs[i],
                                barTops[phase][i], paint);
                        if (i < barNumber - 1) {
                            canvas.drawLine(mirrorXs[i], baseY,
                                    mirrorXs[i], barTops[phase][i], paint);
                        }

                        canvas.drawLine(barXs[i], reflectionBaseY,
                                barXs[i], reflectionTops[phase][i], paint);
                        if (i < barNumber - 1) {
                            canvas.drawLine(mirrorXs[i], reflectionBaseY,
                                    mirrorXs[i], reflectionTops[phase][i], paint);
                        }

                        //add overlay effect
                        canvas.drawLine(barXs[i], reflectionBaseY, barXs[i],
                                reflectionTops[phase][i], overlayPaint);
                        if (i < barNumber - 1) {
                            canvas.drawLine(mirrorXs[i], reflectionBaseY,
                                    mirrorXs[i], reflectionTops[phase][i], overlayPaint);
                        }

                    } else {
                        // Collapsed state: only a 2-pixel stub above the baseline.
                        canvas.drawLine(barXs[i], baseY, barXs[i], baseY - 2, paint);
                        if (i < barNumber - 1) {
                            canvas.drawLine(mirrorXs[i], baseY, mirrorXs[i], baseY - 2, paint);
                        }
                    }
                }

                if (phase < 7) {
                    phase++;
                }
            } else {
                //start animation
                refreshViewForFall = true;

                // Resetting phase makes the next pause start its fall from the first step.
                phase = 0;

                // frameIndex reaches 8 right after the last interpolated frame is drawn.
                if (frameIndex >= 8) {
                    frameIndex = 0;
                }
                if (frameIndex == 0) {
                    try {
                        MediaUtils2.captureFft(levels);

                        //heighten here a little
                        for (int i = 0; i < levels.length; i++) {
                            // Lifts near-silent bands by 0.1 so that every bar keeps some visible
                            // height.
                            if (levels[i] < 0.1f) levels[i] += 0.1f;
                        }

                    } catch (Exception e) {
                        //fake data in case failed for some reason
                        for (int i = 0; i < levels.length; i++) levels[i] = random.nextFloat();
                    }

                    for (int bar = 0; bar < barNumber; bar++) {
                        // A level of 1 reaches y 0, the top of the view, and a level of 0.5
                        // reaches baseY / 2. Interpolation starts from the previous target held in
                        // frame 7.
                        float height = baseY - levels[barNumber - 1 - bar]
                                * baseY;
                        float unit = (height - barTops[7][bar]) / 8f;
                        barTops[0][bar] = barTops[7][bar] + unit;

                        for (int line = 1; line < 7; line++) {
                            barTops[line][bar] = barTops[line - 1][bar] + unit;
                        }

                        // A level of exactly 0 would give a zero-length line, so a 2-pixel stub is
                        // kept instead.
                        if (height == baseY) {
                            barTops[7][bar] = height - 2;
                        } else {
                            barTops[7][bar] = height;
                        }

                        {
                            // The reflection length equals the bar length times (height - baseY) /
                            // baseY. Example with height 1000 and baseY 720: a full bar (top at 0)
                            // gives 1002, clipped to 1000, the bottom edge; an empty bar gives
                            // 722, zero length.
                            float reflectionHeight = Math.min(getHeight(),
                                    getHeight() - height * (getHeight() - baseY) / baseY + 2);

                            float unit2 = (reflectionHeight - reflectionTops[7][bar]) / 8f;
                            reflectionTops[0][bar] = reflectionTops[7][bar] + unit2;
                            for (int line = 1; line < 7; line++) {
                                reflectionTops[line][bar] = reflectionTops[line - 1][bar] + unit2;
                            }
                            reflectionTops[7][bar] = reflectionHeight;
                        }

                    }
                }

                for (int i = 0; i < barNumber; i++) {
                    paint.setColor(barColors[(i / 2) % barColors.length]);

                    canvas.drawLine(barXs[i], baseY, barXs[i],
                            barTops[frameIndex][i], paint);
                    if (i < barNumber - 1) {
                        canvas.drawLine(mirrorXs[i], baseY,
                                mirrorXs[i], barTops[frameIndex][i], paint);
                    }

                    //set for peak
                    if (barTops[frameIndex][i] < peakY[i]) {
                        peakY[i] = barTops[frameIndex][i];
                        // A new high mark is held for 28 frames before it starts to fall.
                        peakHold[i] = 28;
                    }

                    canvas.drawLine(barXs[i], reflectionBaseY, barXs[i],
                            reflectionTops[frameIndex][i], paint);
                    if (i < barNumber - 1) {
                        canvas.drawLine(mirrorXs[i], reflectionBaseY,
                                mirrorXs[i], reflectionTops[frameIndex][i], paint);
                    }

                    //add overlay effect
                    canvas.drawLine(barXs[i], reflectionBaseY, barXs[i],
                            reflectionTops[frameIndex][i], overlayPaint);
                    if (i < barNumber - 1) {
                        canvas.drawLine(mirrorXs[i], reflectionBaseY,
                                mirrorXs[i], reflectionTops[frameIndex][i], overlayPaint);
                    }
                }


                frameIndex++;
            }

        } catch (Exception e) {
            // Errors from capture or drawing are only logged, so the peak pass and redraw
            // scheduling below still run.
            Logger.error("draw vs " + e.getMessage());
        }

        //handle for peak
        int slowDown = 2;
        // Peaks fall 2 pixels per frame while the bars are animating and 6 once the bars have
        // settled.
        if (!refreshViewForFall) {
            slowDown = 6;
        }

        boolean havePeakNeedFall = false;
        for (int i = 0; i < barNumber; i++) {
            // The else branch snaps a peak to its rest position, for example after a 6-pixel step
            // carries it past that point.
            if (peakHold[i] <= 0) {
                if (peakY[i] < baseY - 16f) {
                    havePeakNeedFall = true;
                    peakY[i] += slowDown;
                } else {
                    peakY[i] = baseY - 16f;
                }
            } else {
                peakHold[i]--;
            }

            paint.setColor(barColors[(i / 2) % barColors.length]);
            canvas.drawLine(barXs[i], peakY[i], barXs[i], peakY[i] + 2,
                    paint);
            if (i < barNumber - 1) {
                canvas.drawLine(mirrorXs[i], peakY[i], mirrorXs[i], peakY[i] + 2,
                        paint);
            }
        }

        //in case peak not fall up yet
        if (havePeakNeedFall) {
            refreshViewForFall = true;
        }

        // When nothing moves, redraws drop to once per second; that poll is how resumed playback
        // gets noticed.
        if (!stopped) {
            if (refreshViewForFall) {
                invalidate();
            } else {
                postInvalidateDelayed(1000);
            }
        }
    }

    /**
     * Any value other than -1 makes onDraw skip computing bar positions, baseY and the initial
     * tops; -1 makes the next draw recompute them.
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * false makes onDraw run the fall animation even during playback.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

}

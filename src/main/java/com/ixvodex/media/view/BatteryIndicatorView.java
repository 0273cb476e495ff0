package com.ixvodex.media.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.musicplayer.mp3player.media.musicplayer2020.R;

/**
 * The battery-saver drop target at the top of the screen. The owner checks a dragged window
 * against targetView and swaps backgroundLayout's picture while the window is over it.
 */
public class BatteryIndicatorView extends FrameLayout {
    public FrameLayout targetView;
    public FrameLayout backgroundLayout;

    public BatteryIndicatorView(Context context) {
        super(context);
        // The target is 160 × 64 dp; at density 2.0 that is 320 × 128 px, pinned top centre.
        float density = getResources().getDisplayMetrics().density;
        targetView = new FrameLayout(context);
        addView(targetView, new LayoutParams((int) (160 * density), (int) (64 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        backgroundLayout = new FrameLayout(context);
        backgroundLayout.setBackgroundResource(R.drawable.background_battery_save_floating);
        // Fills the target, so swapping its background changes the whole target's picture.
        targetView.addView(backgroundLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

/*
 * Inflates a layout holding one ImageView and lets callers tint it with a single colour.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

public class IVFilterColor extends FrameLayout {

    private ImageView icon;

    public IVFilterColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View content = inflate(getContext(), R.layout.view_iv_filter_color, null);
        addView(content, new LayoutParams(-1, -1));

        icon = content.findViewById(R.id.ivContent);
    }

    public void setColorFilter(int color) {
        if (icon != null) {
            // SRC_IN keeps the image's alpha and replaces its colour, so the shape shows flat in
            // the given colour.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

}

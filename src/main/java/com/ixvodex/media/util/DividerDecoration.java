package com.ixvodex.media.util;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The theme's list divider between the rows of a vertical list.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context) {
        // Draws the theme's list divider as a horizontal line between rows.
        super(context, VERTICAL);
    }
}

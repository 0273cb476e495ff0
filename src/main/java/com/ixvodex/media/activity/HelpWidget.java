/*
 * Inflates the widget help layout and wires its toolbar back arrow to onBackPressed, so tapping
 * the arrow leaves the screen through the same path as the system back key.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.View;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.base.ThemeActivity;

/**
 * Explains how to put the player's widgets on the home screen.
 */
public class HelpWidget extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_widget);
        findViewById(R.id.activity_help_widget_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

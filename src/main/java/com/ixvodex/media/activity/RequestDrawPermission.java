/*
 * Explains why the app needs permission to draw over other apps and sends the user to the system
 * overlay-permission screen for this package. The close button goes back. The OK button opens
 * Settings.ACTION_MANAGE_OVERLAY_PERMISSION and then finishes, so coming back from settings does
 * not show this screen again.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ThemeActivity;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

public class RequestDrawPermission extends ThemeActivity {

    private TextView titleText;
    private TextView messageText;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_draw_permission);

        ((ImageView) findViewById(R.id.activity_request_draw_ivClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        titleText = findViewById(R.id.activity_request_draw_tvTitle);

        // set font
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());

        // ok button
        okButton = findViewById(R.id.activity_request_draw_tvOk);
        okButton.setTypeface(BaseTypeface.getInstance().getMedium());

        // msg
        messageText = findViewById(R.id.activity_request_draw_tvMsg);
        messageText.setTypeface(BaseTypeface.getInstance().getRegular());
        // The app's name takes the place of the xxxxxx token in the message.
        messageText.setText(getString(R.string.request_draw_permission_msg)
                .replace("xxxxxx", getString(R.string.app_name)));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI points the overlay settings screen at this app's own entry.
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                startActivity(myIntent);
                finish();
            }
        });
    }
}

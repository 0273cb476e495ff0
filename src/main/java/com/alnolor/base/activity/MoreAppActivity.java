/*
 * Shows a promotion screen for either an app or a game passed in the launching intent's extras.
 * Glide loads the thumbnail and icon into the layout, and the text fields are filled from the same
 * object. Tapping the background or the close view finishes the screen. The install button opens a
 * store page by package name for an app, or one of two URLs for a game, and then finishes the
 * activity.
 */
package com.alnolor.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.view.TextViewExt;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;

import com.bumptech.glide.request.RequestOptions;

public class MoreAppActivity extends AppCompatActivity {

    private ImageView thumbnail, icon;
    private TextViewExt title, description, btn_install, title_label;

    /**
     * Filled from the "more_app" and "ig_game" extras; each stays null when its extra is absent or
     * cannot be cast to its type.
     */
    private BaseConfig.more_apps more_app;
    private BaseConfig.ig_games ig_Game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_app);
        thumbnail = findViewById(R.id.thumbnail);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        btn_install = findViewById(R.id.btn_install);
        title_label = findViewById(R.id.title_label);

        // Clicks inside the content area are consumed so they do not close the screen
        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // getExtras() returns null when the intent carries no extras, and a value of another type
        // throws ClassCastException; both exceptions are swallowed so the field simply stays null.
        try {
            more_app = (BaseConfig.more_apps) getIntent().getExtras().get("more_app");
        } catch (Exception e) {
        }
        try {
            ig_Game = (BaseConfig.ig_games) getIntent().getExtras().get("ig_game");
        } catch (Exception e) {
        }
        // With nothing to show the screen closes at once, and the return keeps the blocks below
        // from dereferencing null fields.
        if (more_app == null && ig_Game == null) {
            finish();
            return;
        }
        if (more_app != null) {

            Glide.with(this).load(more_app.getThumbai()).apply(new RequestOptions().placeholder(R.drawable.placeholder_thumbnail)).into(thumbnail);
            Glide.with(this).load(more_app.getIcon()).into(icon);
            title.setText(more_app.getTitle());
            description.setText(more_app.getDescription());
            btn_install.setText(more_app.getButton_name());

            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileUtils.openStore(MoreAppActivity.this, more_app.getPackagename());
                    finish();
                }
            });
        }
        // This block runs after the app block, so if both extras are present the game's images,
        // texts and click listener replace the app's.
        if (ig_Game != null) {
            Glide.with(this).load(ig_Game.getThumbai()).apply(new RequestOptions().placeholder(R.drawable.placeholder_thumbnail)).into(thumbnail);
            Glide.with(this).load(ig_Game.getIcon()).into(icon);
            title.setText(ig_Game.getTitle());
            description.setText(ig_Game.getDescription());
            btn_install.setText(ig_Game.getButton_name());

            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app-specific URL is opened only when this package is installed on the
                    // device; otherwise the game's web URL is used.
                    if (FileUtils.isPackageInstalled(MoreAppActivity.this, "com.facebook.katana")) {
                        FileUtils.openUrl(MoreAppActivity.this, ig_Game.getUrl_fb_app());
                    } else {
                        FileUtils.openUrl(MoreAppActivity.this, ig_Game.getUrl_web());
                    }
                    finish();
                }
            });
            // Only the game path sets this label; for an app it keeps whatever text the layout
            // gives it.
            title_label.setText(ig_Game.getTitle_label());
        }
    }
}

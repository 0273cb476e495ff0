/*
 * Builds the side drawer from a layout. Each row's tap is forwarded to one SlideMenuListener
 * method. The upgrade row, the promoted-app rows and the background are then set from the purchase
 * state, the remote config and the theme. Those three refreshes are public so the owner can run
 * them again when that state changes. Each refresh swallows its own exceptions, so a failure
 * leaves that part of the drawer as it was.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import java.io.File;

import common.PlayerSettings;
import app.popup.AppSettings;

import ui.home.MoreAppItemView;
import ui.home.SlideMenuListener;

/**
 * Content of the main screen's side drawer: one row per route, the upgrade row for users who have
 * not bought the upgrade, and the promoted apps and games from the remote config.
 */
public class SlideMenu extends RelativeLayout {

    /**
     * May be null. Every click handler checks it, so taps before setSlideMenuListener are ignored.
     */
    private SlideMenuListener listener;
    private ImageView backgroundView;
    private View upgradeRow;
    private View themeRow;
    private LinearLayout moreAppsList;
    private View moreAppsTitle;
    private TutorialView tutorialView;

    /**
     * Both constructors go through initViews, so a drawer made in code and one inflated from XML
     * end up the same.
     */
    public SlideMenu(Context context) {
        super(context);
        initViews();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_slide_menu, null);
        // The layout is inflated without a parent and then added with -1 for both sides
        // (MATCH_PARENT), so it fills this view.
        addView(view, new RelativeLayout.LayoutParams(-1, -1));

        backgroundView = view.findViewById(R.id.view_slide_menu_ivBg);
        upgradeRow = view.findViewById(R.id.view_slide_menu_upgrade);
        themeRow = view.findViewById(R.id.view_slide_menu_theme);
        moreAppsList = view.findViewById(R.id.view_slide_menu_llMoreApps);
        moreAppsTitle = view.findViewById(R.id.view_slide_menu_tvMoreApps);
        tutorialView = view.findViewById(R.id.view_slide_menu_tutorial);

        // Each row below forwards only to its own listener method.
        view.findViewById(R.id.view_slide_menu_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onListVideo();
            }
        });
        view.findViewById(R.id.view_slide_menu_audio_converted).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAudioConverted();
            }
        });
        view.findViewById(R.id.view_slide_menu_artist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onArtist();
            }
        });
        view.findViewById(R.id.view_slide_menu_video_convert).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSelectVideoConvert();
            }
        });
        view.findViewById(R.id.view_slide_menu_folder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFolder();
            }
        });
        view.findViewById(R.id.view_slide_menu_drive_mode).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDriveMode();
            }
        });
        themeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onThemeSettings();
            }
        });
        view.findViewById(R.id.view_slide_menu_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onHelp();
            }
        });
        upgradeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPurchase();
            }
        });

        // Sets the first state; none of these three calls needs the listener, so they can run
        // before one is set.
        updateUpgradeButton();
        reset();
        refreshBackground();
    }

    public void setSlideMenuListener(SlideMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The upgrade row is shown only while the upgrade has not been bought.
     */
    public void updateUpgradeButton() {
        try {
            // If the check throws, the row keeps whatever visibility it already had.
            upgradeRow.setVisibility(Settings.getInstance().isPurChase("upgrade_premium") ? GONE : VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Points the tutorial at the theme row the first time the drawer opens. It is shown inside
     * the drawer, which is drawn above the screen's own tutorial layer.
     */
    public void showThemeTutorial() {
        try {
            // The same key is handed to the tutorial, which marks it shown when tapped away, so
            // the step appears only until then; no callback follows.
            if (PlayerSettings.getInstance().shouldShowTutorial("slide_menu_theme")) {
                tutorialView.show(themeRow,
                        getContext().getString(R.string.tutorial_msg_slide_menu_theme), "slide_menu_theme", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the promoted apps and games from the remote config, e.g. after it has been loaded.
     */
    public void reset() {
        try {
            // Old rows are cleared first, so calling reset again does not duplicate them.
            moreAppsList.removeAllViews();
            // Apps are added before games, so apps come first in the drawer.
            for (BaseConfig.more_apps moreApp : BaseConfig.getInstance().getMore_apps()) {
                MoreAppItemView item = new MoreAppItemView(getContext());
                item.setItem(moreApp);
                moreAppsList.addView(item);
            }
            for (BaseConfig.ig_games igGame : BaseConfig.getInstance().getList_ig_games()) {
                MoreAppItemView item = new MoreAppItemView(getContext());
                item.setItem(igGame);
                moreAppsList.addView(item);
            }
        } catch (Exception e) {
        }
        // Kept outside the try, so the title matches whatever rows were added even if the config
        // failed partway; with no rows it is hidden.
        moreAppsTitle.setVisibility(moreAppsList.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * Paints the drawer with the current theme: the gradient of a colour theme, or the chosen
     * image of an image theme.
     */
    public void refreshBackground() {
        try {
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
                // The cast needs the application object to be an App.
                backgroundView.setImageResource(((App) getContext().getApplicationContext()).getBackgroundGradientRes());
            } else {
                String path = AppSettings.getInstance().getCustomImagePath();
                // An empty or deleted custom image falls back to the default image path.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    path = AppSettings.getInstance().getDefaultImagePath();
                }
                Glide.with(getContext()).load(new File(path)).centerCrop().into(backgroundView);
            }
        } catch (Exception e) {
        }
    }
}

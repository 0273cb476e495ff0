/*
 * Lets the user pick one of 48 background gradients, indices 0 to 47, from a paged picker and save
 * it to AppSettings as a colour background. The "showBack" extra chooses the mode. With it, a top
 * bar with a back button appears, and its set button opens a confirmation panel whose reload
 * button saves and restarts the app. Without it, the action bar is hidden and a bottom set button
 * saves, returns RESULT_OK and finishes. ThemePagerAdapter reports taps through
 * ThemeSelectListener into selectedColor, and applyBackgroundGradient previews that index on
 * demoBackground.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.view.VPFixed;
import com.rd.PageIndicatorView;

import app.adapter.ThemePagerAdapter;
import app.adapter.ThemeSelectListener;

import app.popup.AppSettings;

public class ThemeColorActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView setButton;
    private TextView topSetButton;
    /**
     * False unless the intent carries "showBack" = true; it is read once in onCreate and decides
     * which buttons and bars are visible.
     */
    private boolean showBack = false;
    private View demoBackground;
    private ProgressBar progressBar;
    private RelativeLayout actionBarLayout;
    private PageIndicatorView pageIndicator;
    private VPFixed themeViewPager;
    private ThemePagerAdapter themeAdapter;
    private RelativeLayout reloadLayout;
    private CardView reloadButton;
    private CardView cancelButton;
    /**
     * Starts as the saved theme colour and follows each selection from the pager; it is written to
     * AppSettings only when a set or reload button is pressed.
     */
    private int selectedColor;

    /**
     * Maps the colour index to its gradient drawable on the preview view. Any index outside 0 to
     * 47, such as -1 or 48, falls to the default and shows gradient 0.
     */
    private void applyBackgroundGradient() {
        switch (selectedColor) {
            case 0:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_0);
                break;
            case 1:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_1);
                break;
            case 2:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_2);
                break;
            case 3:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_3);
                break;
            case 4:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_4);
                break;
            case 5:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_5);
                break;
            case 6:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_6);
                break;
            case 7:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_7);
                break;
            case 8:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_8);
                break;
            case 9:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_9);
                break;
            case 10:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_10);
                break;
            case 11:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_11);
                break;
            case 12:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_12);
                break;
            case 13:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_13);
                break;
            case 14:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_14);
                break;
            case 15:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_15);
                break;
            case 16:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_16);
                break;
            case 17:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_17);
                break;
            case 18:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_18);
                break;
            case 19:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_19);
                break;
            case 20:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_20);
                break;
            case 21:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_21);
                break;
            case 22:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_22);
                break;
            case 23:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_23);
                break;
            case 24:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_24);
                break;
            case 25:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_25);
                break;
            case 26:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_26);
                break;
            case 27:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_27);
                break;
            case 28:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_28);
                break;
            case 29:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_29);
                break;
            case 30:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_30);
                break;
            case 31:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_31);
                break;
            case 32:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_32);
                break;
            case 33:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_33);
                break;
            case 34:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_34);
                break;
            case 35:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_35);
                break;
            case 36:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_36);
                break;
            case 37:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_37);
                break;
            case 38:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_38);
                break;
            case 39:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_39);
                break;
            case 40:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_40);
                break;
            case 41:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_41);
                break;
            case 42:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_42);
                break;
            case 43:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_43);
                break;
            case 44:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_44);
                break;
            case 45:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_45);
                break;
            case 46:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_46);
                break;
            case 47:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_47);
                break;
            default:
                demoBackground.setBackgroundResource(R.drawable.background_gradient_0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppSettings.getInstance().checkFirstShowPolicy();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#27314f"));
        }
        setContentView(R.layout.activity_theme_color);
        demoBackground = findViewById(R.id.activity_theme_color_bgDemo);
        actionBarLayout = (RelativeLayout) findViewById(R.id.activity_theme_color_actionbar);
        pageIndicator = (PageIndicatorView) findViewById(R.id.activity_theme_color_indicator);
        themeViewPager = (VPFixed) findViewById(R.id.activity_theme_color_vp);
        reloadLayout = (RelativeLayout) findViewById(R.id.activity_theme_color_reload);
        // Tapping the panel layout itself dismisses the confirmation without saving.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadLayout.setVisibility(View.GONE);
            }
        });
        reloadButton = (CardView) findViewById(R.id.activity_theme_color_cvReload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the selection first, so the settings are stored before the process ends
                // one second later.
                reloadLayout.setVisibility(View.GONE);
                AppSettings.getInstance().setBackgroundType(AppSettings.BackgroundType.COLOR);
                AppSettings.getInstance().setThemeColor(selectedColor);
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Schedule the main screen to start again, then end the process
                        Intent restartIntent = new Intent(ThemeColorActivity.this, MainActivityNew.class);
                        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same
                        // request code before making this one, so only one restart is pending.
                        PendingIntent restartPendingIntent = PendingIntent.getActivity(ThemeColorActivity.this, 123456, restartIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) ThemeColorActivity.this.getSystemService(Context.ALARM_SERVICE);
                        // An RTC alarm at the current time fires at once without waking the
                        // device. Because the system holds the PendingIntent, MainActivityNew
                        // still starts after System.exit ends this process, and it starts in a new
                        // process that reads the saved colour.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartPendingIntent);
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        cancelButton = (CardView) findViewById(R.id.activity_theme_color_cvCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadLayout.setVisibility(View.GONE);
            }
        });
        // Assigned after the reload listener is set; the listener uses progressBar only when
        // tapped, after onCreate has finished.
        progressBar = (ProgressBar) findViewById(R.id.activity_theme_color_pb);
        backButton = (ImageView) findViewById(R.id.activity_theme_color_actionbar_ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setButton = (TextView) findViewById(R.id.activity_theme_color_tvSet);
        // Saves the selection and returns RESULT_OK to the caller without restarting the app.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.getInstance().setBackgroundType(AppSettings.BackgroundType.COLOR);
                AppSettings.getInstance().setThemeColor(selectedColor);
                AppSettings.getInstance().checkFirstShowPolicy();
                setResult(RESULT_OK);
                finish();
            }
        });
        topSetButton = (TextView) findViewById(R.id.activity_theme_color_actionbar_tvSet);
        topSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top set button only opens the confirmation panel; saving happens through the
                // reload button inside it.
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
        if (getIntent() != null && getIntent().getExtras() != null) {
            showBack = getIntent().getExtras().getBoolean("showBack", false);
        }
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
            setButton.setVisibility(View.GONE);
            topSetButton.setVisibility(View.VISIBLE);
            // In back-button mode the page indicator is pinned to the bottom of its parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageIndicator.setLayoutParams(layoutParams);
        } else {
            actionBarLayout.setVisibility(View.GONE);
            setButton.setVisibility(View.VISIBLE);
        }
        selectedColor = AppSettings.getInstance().getThemeColor();
        themeAdapter = new ThemePagerAdapter(this);
        themeAdapter.setThemeSelectListener(new ThemeSelectListener() {
            @Override
            public void onThemeSelected(int selected) {
                selectedColor = selected;
                applyBackgroundGradient();
            }
        });
        themeViewPager.setAdapter(themeAdapter);
        pageIndicator.setViewPager(themeViewPager);
        // Open the page that holds the current colour, twelve colours per page
        if (selectedColor <= 11) {
            // Page example: colour 30 fails the <= 11 and <= 23 tests and passes <= 35, so page 2
            // opens; 40 opens page 3, and a negative index opens page 0.
            themeViewPager.setCurrentItem(0);
        } else if (selectedColor <= 23) {
            themeViewPager.setCurrentItem(1);
        } else if (selectedColor <= 35) {
            themeViewPager.setCurrentItem(2);
        } else {
            themeViewPager.setCurrentItem(3);
        }
        // Shows the saved colour's gradient as soon as the screen opens, without waiting for a
        // selection.
        applyBackgroundGradient();
    }
}

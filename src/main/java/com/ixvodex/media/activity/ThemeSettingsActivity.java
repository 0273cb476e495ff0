/*
 * Settings screen that shows which background type is active and sets how often the theme changes:
 * never, daily, or on a custom interval chosen in a dialog. The three checkboxes behave as one
 * single-choice group. The never and daily choices are saved to AppSettings, and each is followed
 * by app.setUpThemeTimer so the app reschedules. onResume rebuilds every check mark and the custom
 * label from the saved settings, so returning from the color or image screens shows the current
 * state.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import util.FileUtils;

import app.base.ThemeActivity;

import app.popup.AlarmDialog;
import app.popup.AlarmSelectionListener;
import app.popup.AppSettings;

public class ThemeSettingsActivity extends ThemeActivity {

    private RelativeLayout colorRow, imageRow;
    private ImageView colorCheckIcon, imageCheckIcon;

    private AppCompatCheckBox noCheckBox, dailyCheckBox, customCheckBox;
    /**
     * Application object cast from getApplication; it provides setUpThemeTimer.
     */
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);

        app = (App) getApplication();

        findViewById(R.id.activity_theme_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        colorRow = findViewById(R.id.activity_theme_settings_rlColor);
        imageRow = findViewById(R.id.activity_theme_settings_rlImage);

        colorCheckIcon = findViewById(R.id.activity_theme_settings_rlColor_ivCheck);
        imageCheckIcon = findViewById(R.id.activity_theme_settings_rlImage_ivCheck);

        noCheckBox = findViewById(R.id.activity_theme_settings_change_cbNo);
        dailyCheckBox = findViewById(R.id.activity_theme_settings_change_cbDaily);
        customCheckBox = findViewById(R.id.activity_theme_settings_change_cbCustom);

        colorRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ThemeColorActivity.class);
                intent.putExtra("showBack", true);
                startActivity(intent);
            }
        });

        imageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ThemeImageActivity.class));
            }
        });

        noCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, isChecked already reflects the toggle caused by this
                // tap. Unticking the active choice is undone, so a tap cannot leave this box
                // unticked.
                if (noCheckBox.isChecked()) {
                    dailyCheckBox.setChecked(false);
                    customCheckBox.setChecked(false);
                } else {
                    noCheckBox.setChecked(true);
                }

                // The option is saved whichever way the tap toggled the box, and then the timer is
                // rebuilt from the new option.
                AppSettings.getInstance().setSleepTimerOption(AppSettings.SleepTimerOption.NO);

                app.setUpThemeTimer();
            }
        });

        dailyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyCheckBox.isChecked()) {
                    noCheckBox.setChecked(false);
                    customCheckBox.setChecked(false);
                } else {
                    dailyCheckBox.setChecked(true);

                }

                AppSettings.getInstance().setSleepTimerOption(AppSettings.SleepTimerOption.DAILY);
                // Stores the current date as yyyy-MM-dd together with the daily option, before the
                // timer is rebuilt.
                AppSettings.getInstance().setLastChangeDate(FileUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));

                app.setUpThemeTimer();
            }
        });

        customCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box stays unticked until onOptionSelected runs with a chosen interval.
                customCheckBox.setChecked(false);

                AlarmDialog.showCustomTimerPicker(activity, new AlarmSelectionListener() {
                    @Override
                    public void onOptionSelected(AppSettings.SleepTimerOption option) {
                        customCheckBox.setChecked(true);
                        noCheckBox.setChecked(false);
                        dailyCheckBox.setChecked(false);
                        // The xxx and yyy placeholders in the label template are replaced by the
                        // option's first and second values.
                        customCheckBox.setText(getString(R.string.theme_settings_change_custom_msg).replace("xxx", option.getFirstValue() + "").replace("yyy", option.getSecondValue() + ""));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // COLOR ticks the color row; every other background type ticks the image row.
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
                colorCheckIcon.setVisibility(View.VISIBLE);
                imageCheckIcon.setVisibility(View.GONE);
            } else {
                colorCheckIcon.setVisibility(View.GONE);
                imageCheckIcon.setVisibility(View.VISIBLE);
            }


            AppSettings.SleepTimerOption o = AppSettings.getInstance().getSleepTimerOption();

            if (o == AppSettings.SleepTimerOption.NO) {
                noCheckBox.setChecked(true);
                dailyCheckBox.setChecked(false);
                customCheckBox.setChecked(false);
                customCheckBox.setText(getString(R.string.theme_settings_change_custom));
            } else if (o == AppSettings.SleepTimerOption.DAILY) {
                noCheckBox.setChecked(false);
                dailyCheckBox.setChecked(true);
                customCheckBox.setChecked(false);
                customCheckBox.setText(getString(R.string.theme_settings_change_custom));
            } else {
                noCheckBox.setChecked(false);
                dailyCheckBox.setChecked(false);
                customCheckBox.setChecked(true);
                customCheckBox.setText(getString(R.string.theme_settings_change_custom_msg).replace("xxx", o.getFirstValue() + "").replace("yyy", o.getSecondValue() + ""));
            }
        } catch (Exception e) {
        }
    }
}

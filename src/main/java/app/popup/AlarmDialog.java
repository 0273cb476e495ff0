/*
 * Builds the sleep-timer dialogs: a list of fixed durations (10, 20, 30 or 60 minutes, or off)
 * with a "last one" checkbox, and an hours-and-minutes picker opened from the list's custom row.
 * When the list opens, it loads the saved option index and checkbox flag into two static fields.
 * Its row listeners change those fields, and its OK button turns the index into an absolute end
 * time in AppSettings before calling the app's setUpSleepTimer. The custom dialog writes the same
 * static checkbox flag on its OK, so a toggle made in the list before the custom row was tapped is
 * kept. A separate picker, showCustomTimerPicker, stores a CUSTOM minute count instead of an end
 * time and passes it to an optional listener.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import androidx.core.content.ContextCompat;
import util.Logger;

public class AlarmDialog {
    /**
     * Index of the highlighted duration row: 0 to 3 stand for 10, 20, 30 and 60 minutes, and 4
     * stands for off. It is reloaded from AppSettings each time showAlarmDialog runs, and the
     * list's OK button reads it to choose the end time.
     */
    private static int selectedOption;
    /**
     * Checkbox state for the "last one" row. It is toggled in the list dialog and written to
     * AppSettings only when OK is pressed in the list or the custom dialog, so Cancel discards a
     * toggle.
     */
    private static boolean lastOneChecked;

    /**
     * Opened only from the custom row of showAlarmDialog, with both pickers starting at zero. The
     * try covers building and showing the dialog; an exception thrown later inside a click
     * listener runs outside it and is not caught here.
     */
    private static void showCustomTimerDialog(Activity activity) {
        App application = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_alarm_custom, null);
            builder.setView(view);
            MaterialNumberPicker numberPickerH = view.findViewById(R.id.dialog_alarm_custom_numberPickerH);
            MaterialNumberPicker numberPickerM = view.findViewById(R.id.dialog_alarm_custom_numberPickerM);
            numberPickerH.setValue(0);
            numberPickerM.setValue(0);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Cancel only closes the dialog; no AppSettings value changes.
            view.findViewById(R.id.dialog_alarm_custom_tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_alarm_custom_tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Zero hours and zero minutes clear the end time to 0L, the same value the Off
                    // option writes in the list dialog, and no toast is shown.
                    if (numberPickerH.getValue() == 0 && numberPickerM.getValue() == 0) {
                        AppSettings.getInstance().setSleepTimerEnd(0L);
                    } else {
                        // The end time is now plus the picked span in milliseconds. For example, 1
                        // h 30 min gives now + 1 * 3600000 + 30 * 60000 = now + 5400000.
                        AppSettings.getInstance().setSleepTimerEnd(System.currentTimeMillis()
                                + numberPickerH.getValue() * 3600000 + numberPickerM.getValue() * 60000);
                        // The yyy and zzz markers in the string resource are replaced with the
                        // hour and minute counts.
                        Toast toast = Toast.makeText(application, activity.getString(R.string.alarm_done_toast_hour).
                                replace("yyy", "" + numberPickerH.getValue()).
                                replace("zzz", "" + numberPickerM.getValue()), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Written after the end time and before setUpSleepTimer, so both settings
                    // already hold their new values when the timer is set up.
                    AppSettings.getInstance().setLastOneChecked(lastOneChecked);
                    application.setUpSleepTimer();
                }
            });
        } catch (Exception e) {
            Logger.log("error custom timer: " + e.getMessage());
        }
    }

    /**
     * Reuses the custom-timer layout with a different title and stores a minute count rather than
     * an end time. Choosing 0 h 0 min only closes the dialog: nothing is saved and the listener is
     * not called. The listener may be null.
     */
    public static void showCustomTimerPicker(Activity activity, AlarmSelectionListener listener) {
        App application = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_alarm_custom, null);
            builder.setView(view);
            TextView tvTitle = view.findViewById(R.id.dialog_alarm_custom_tvTitle);
            tvTitle.setText(activity.getString(R.string.theme_settings_change_custom));
            MaterialNumberPicker numberPickerH = view.findViewById(R.id.dialog_alarm_custom_numberPickerH);
            MaterialNumberPicker numberPickerM = view.findViewById(R.id.dialog_alarm_custom_numberPickerM);
            numberPickerH.setValue(0);
            numberPickerM.setValue(0);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            view.findViewById(R.id.dialog_alarm_custom_tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_alarm_custom_tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!(numberPickerH.getValue() == 0 && numberPickerM.getValue() == 0)) {
                        // CUSTOM is an enum constant, so setMinutes changes the one shared
                        // instance, and every holder of SleepTimerOption.CUSTOM sees the new
                        // count.
                        AppSettings.SleepTimerOption result = AppSettings.SleepTimerOption.CUSTOM;
                        // Total minutes: for example, 2 h 15 min gives 2 * 60 + 15 = 135.
                        result.setMinutes(numberPickerH.getValue() * 60 + numberPickerM.getValue());
                        AppSettings.getInstance().setSleepTimerOption(result);
                        // Called after the option is saved and before the listener is notified.
                        application.setUpThemeTimer();
                        if (listener != null) {
                            listener.onOptionSelected(result);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log("error custom timer: " + e.getMessage());
        }
    }

    /**
     * Shows the fixed-duration list. Row taps only move the highlight and store the index. The end
     * time is computed only when OK is pressed, and Cancel leaves it as it was.
     */
    public static void showAlarmDialog(Activity activity) {
        App application = (App) activity.getApplication();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_alarm, null);
            builder.setView(view);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Both static fields are refreshed from AppSettings on every open, so values left by
            // an earlier dialog are replaced by the stored ones.
            lastOneChecked = AppSettings.getInstance().getLastOneChecked();
            selectedOption = AppSettings.getInstance().getSelectedOption();

            ImageView ivCb = view.findViewById(R.id.dialog_alarm_last_one_iv);
            TextView tvCb = view.findViewById(R.id.dialog_alarm_last_one_tv);
            ImageView iv10 = view.findViewById(R.id.dialog_alarm_10_iv);
            TextView tv10 = view.findViewById(R.id.dialog_alarm_10_tv);
            ImageView iv20 = view.findViewById(R.id.dialog_alarm_20_iv);
            TextView tv20 = view.findViewById(R.id.dialog_alarm_20_tv);
            ImageView iv30 = view.findViewById(R.id.dialog_alarm_30_iv);
            TextView tv30 = view.findViewById(R.id.dialog_alarm_30_tv);
            ImageView iv60 = view.findViewById(R.id.dialog_alarm_60_iv);
            TextView tv60 = view.findViewById(R.id.dialog_alarm_60_tv);
            ImageView ivOff = view.findViewById(R.id.dialog_alarm_off_iv);
            TextView tvOff = view.findViewById(R.id.dialog_alarm_off_tv);
            ImageView ivCustom = view.findViewById(R.id.dialog_alarm_custom_iv);
            TextView tvCustom = view.findViewById(R.id.dialog_alarm_custom_tv);
            // Only the unchecked look is applied here. When the flag is true, the checkbox keeps
            // the look the layout gives it until it is toggled.
            if (!lastOneChecked) {
                ivCb.setImageResource(R.drawable.alarm_ic_cb);
                tvCb.setTextColor(Color.BLACK);
            }
            // Highlights the saved row. An index outside 0 to 4 leaves every row in its layout
            // default, and the custom row is never highlighted here.
            switch (selectedOption) {
                case 0: {
                    iv10.setImageResource(R.drawable.alarm_ic_selected);
                    tv10.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    break;
                }
                case 1: {
                    iv20.setImageResource(R.drawable.alarm_ic_selected);
                    tv20.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    break;
                }
                case 2: {
                    iv30.setImageResource(R.drawable.alarm_ic_selected);
                    tv30.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    break;
                }
                case 3: {
                    iv60.setImageResource(R.drawable.alarm_ic_selected);
                    tv60.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    break;
                }
                case 4: {
                    ivOff.setImageResource(R.drawable.alarm_ic_selected);
                    tvOff.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    break;
                }
                default:
                    // do nothing.
            }
            // Each fixed-duration row highlights itself and resets the other five rows to the
            // unselected icon and black text. It stores its index in both the static field and
            // AppSettings at once, so the index stays saved even if the dialog is then cancelled.
            view.findViewById(R.id.dialog_alarm_10).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv10.setImageResource(R.drawable.alarm_ic_selected);
                    tv10.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    iv20.setImageResource(R.drawable.alarm_ic_unselect);
                    tv20.setTextColor(Color.BLACK);
                    iv30.setImageResource(R.drawable.alarm_ic_unselect);
                    tv30.setTextColor(Color.BLACK);
                    iv60.setImageResource(R.drawable.alarm_ic_unselect);
                    tv60.setTextColor(Color.BLACK);
                    ivCustom.setImageResource(R.drawable.alarm_ic_unselect);
                    tvCustom.setTextColor(Color.BLACK);
                    ivOff.setImageResource(R.drawable.alarm_ic_unselect);
                    tvOff.setTextColor(Color.BLACK);
                    selectedOption = 0;
                    AppSettings.getInstance().setSelectedOption(0);
                }
            });
            view.findViewById(R.id.dialog_alarm_20).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv20.setImageResource(R.drawable.alarm_ic_selected);
                    tv20.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    iv10.setImageResource(R.drawable.alarm_ic_unselect);
                    tv10.setTextColor(Color.BLACK);
                    iv30.setImageResource(R.drawable.alarm_ic_unselect);
                    tv30.setTextColor(Color.BLACK);
                    iv60.setImageResource(R.drawable.alarm_ic_unselect);
                    tv60.setTextColor(Color.BLACK);
                    ivCustom.setImageResource(R.drawable.alarm_ic_unselect);
                    tvCustom.setTextColor(Color.BLACK);
                    ivOff.setImageResource(R.drawable.alarm_ic_unselect);
                    tvOff.setTextColor(Color.BLACK);
                    selectedOption = 1;
                    AppSettings.getInstance().setSelectedOption(1);
                }
            });
            view.findViewById(R.id.dialog_alarm_30).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv30.setImageResource(R.drawable.alarm_ic_selected);
                    tv30.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    iv10.setImageResource(R.drawable.alarm_ic_unselect);
                    tv10.setTextColor(Color.BLACK);
                    iv20.setImageResource(R.drawable.alarm_ic_unselect);
                    tv20.setTextColor(Color.BLACK);
                    iv60.setImageResource(R.drawable.alarm_ic_unselect);
                    tv60.setTextColor(Color.BLACK);
                    ivCustom.setImageResource(R.drawable.alarm_ic_unselect);
                    tvCustom.setTextColor(Color.BLACK);
                    ivOff.setImageResource(R.drawable.alarm_ic_unselect);
                    tvOff.setTextColor(Color.BLACK);
                    selectedOption = 2;
                    AppSettings.getInstance().setSelectedOption(2);
                }
            });
            // Same pattern as the other duration rows, with index 3 for 60 minutes.
            view.findViewById(R.id.dialog_alarm_60).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv60.setImageResource(R.drawable.alarm_ic_selected);
                    tv60.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    iv10.setImageResource(R.drawable.alarm_ic_unselect);
                    tv10.setTextColor(Color.BLACK);
                    iv30.setImageResource(R.drawable.alarm_ic_unselect);
                    tv30.setTextColor(Color.BLACK);
                    iv20.setImageResource(R.drawable.alarm_ic_unselect);
                    tv20.setTextColor(Color.BLACK);
                    ivCustom.setImageResource(R.drawable.alarm_ic_unselect);
                    tvCustom.setTextColor(Color.BLACK);
                    ivOff.setImageResource(R.drawable.alarm_ic_unselect);
                    tvOff.setTextColor(Color.BLACK);
                    selectedOption = 3;
                    AppSettings.getInstance().setSelectedOption(3);
                }
            });
            // Closes this dialog and opens the custom picker, which does its own saving on OK.
            // Index 4 is written to AppSettings, but the static selectedOption keeps its current
            // value.
            view.findViewById(R.id.dialog_alarm_custom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showCustomTimerDialog(activity);
                    AppSettings.getInstance().setSelectedOption(4);
                }
            });
            // The Off row uses index 4, which the OK button turns into a cleared end time.
            view.findViewById(R.id.dialog_alarm_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivOff.setImageResource(R.drawable.alarm_ic_selected);
                    tvOff.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    iv10.setImageResource(R.drawable.alarm_ic_unselect);
                    tv10.setTextColor(Color.BLACK);
                    iv30.setImageResource(R.drawable.alarm_ic_unselect);
                    tv30.setTextColor(Color.BLACK);
                    iv20.setImageResource(R.drawable.alarm_ic_unselect);
                    tv20.setTextColor(Color.BLACK);
                    ivCustom.setImageResource(R.drawable.alarm_ic_unselect);
                    tvCustom.setTextColor(Color.BLACK);
                    iv60.setImageResource(R.drawable.alarm_ic_unselect);
                    tv60.setTextColor(Color.BLACK);
                    selectedOption = 4;
                    AppSettings.getInstance().setSelectedOption(4);
                }
            });
            // Flips the flag and swaps the checkbox drawable and text colour to match. Nothing is
            // saved until an OK button is pressed.
            view.findViewById(R.id.dialog_alarm_last_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastOneChecked = !lastOneChecked;
                    if (lastOneChecked) {
                        ivCb.setImageResource(R.drawable.alarm_ic_cb_checked);
                        tvCb.setTextColor(ContextCompat.getColor(activity, R.color.alarm_text));
                    } else {
                        ivCb.setImageResource(R.drawable.alarm_ic_cb);
                        tvCb.setTextColor(Color.BLACK);
                    }
                }
            });

            view.findViewById(R.id.dialog_alarm_tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_alarm_tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Converts the index to an end time in milliseconds from now. For index 2 this
                    // is now + 30 * 60000 = now + 1800000, and the toast replaces the xxx marker
                    // with 30.
                    switch (selectedOption) {
                        case 0: {
                            AppSettings.getInstance().setSleepTimerEnd(System.currentTimeMillis() + 10 * 60000);
                            Toast toast = Toast.makeText(application, activity.getString(R.string.alarm_done_toast_minutes).
                                    replace("xxx", "10"), Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        }
                        case 1: {
                            AppSettings.getInstance().setSleepTimerEnd(System.currentTimeMillis() + 20 * 60000);
                            Toast toast = Toast.makeText(application, activity.getString(R.string.alarm_done_toast_minutes).
                                    replace("xxx", "20"), Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        }
                        case 2: {
                            AppSettings.getInstance().setSleepTimerEnd(System.currentTimeMillis() + 30 * 60000);
                            Toast toast = Toast.makeText(application, activity.getString(R.string.alarm_done_toast_minutes).
                                    replace("xxx", "30"), Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        }
                        case 3: {
                            AppSettings.getInstance().setSleepTimerEnd(System.currentTimeMillis() + 60 * 60000);
                            Toast toast = Toast.makeText(application, activity.getString(R.string.alarm_done_toast_minutes).
                                    replace("xxx", "60"), Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        }
                        case 4: {
                            // Off clears the end time to 0L and shows no toast.
                            AppSettings.getInstance().setSleepTimerEnd(0L);
                            break;
                        }
                        // Any other index leaves the end time unchanged, but the flag is still
                        // saved and setUpSleepTimer still runs below.
                        default:
                            // do nothing.
                    }
                    // Placed after the switch so setUpSleepTimer runs with the end time and the
                    // flag both already stored.
                    AppSettings.getInstance().setLastOneChecked(lastOneChecked);
                    application.setUpSleepTimer();
                }
            });
        } catch (Exception e) {
            Logger.log("error onClick tvAlarm PlayerActivity: " + e.getMessage());
        }
    }
}

/*
 * Callback that receives the custom sleep-timer option chosen in the picker.
 */
package app.popup;

public interface AlarmSelectionListener {

    void onOptionSelected(AppSettings.SleepTimerOption result);
}

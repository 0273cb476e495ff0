/*
 * Holds the app's display, timer, sort, rating and lyrics settings in one lazily created instance
 * backed by the "app_settings" preferences file. Until load runs, the getters return the field
 * initializers, whose defaults match the fallbacks that load uses. Each setter changes one field
 * and then rewrites every key from the current fields. The custom minutes live on the
 * SleepTimerOption.CUSTOM constant rather than on this object, and load and save carry them in and
 * out.
 */
package app.popup;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnolor.base.model.Settings;
import com.ixvodex.media.app.App;

/**
 * Theme, sleep timer, sort, rate, lyrics and video settings of the app, kept in SharedPreferences.
 * load() reads them once at start-up; every setter stores its value at once.
 */
public class AppSettings {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppSettings instance;

    /**
     * Keys of the preferences file. Renaming one makes load miss the value stored under the old
     * key and fall back to its default.
     */
    private final String PREF_NAME = "app_settings";
    private final String KEY_BACKGROUND_TYPE = "pref_key_background_type";
    private final String KEY_THEME_COLOR = "pref_key_theme_color";
    private final String KEY_CUSTOM_IMAGE_PATH = "pref_key_custom_image_path";
    private final String KEY_DEFAULT_IMAGE_PATH = "pref_key_default_image_path";
    private final String KEY_BLUR_LEVEL = "pref_key_blur_level";
    private final String KEY_OVERLAY_LEVEL = "pref_key_overlay_level";
    private final String KEY_SLEEP_TIMER_OPTION = "pref_key_sleep_timer_option";
    private final String KEY_CUSTOM_MINUTES = "pref_key_custom_minutes";
    private final String KEY_LAST_CHANGE_DATE = "pref_key_last_change_date";
    private final String KEY_SLEEP_TIMER_END = "pref_key_sleep_timer_end";
    private final String KEY_LAST_ONE_CHECKED = "pref_key_last_one_checked";
    private final String KEY_STOP_AFTER_SONG = "pref_key_stop_after_song";
    private final String KEY_SELECTED_OPTION = "pref_key_selected_option";
    private final String KEY_SORT_ORDER = "pref_key_sort_order";
    private final String KEY_REPEAT_MODE = "pref_key_repeat_mode";
    private final String KEY_RATE_STATE = "pref_key_rate_state";
    private final String KEY_RATE_TIMESTAMP = "pref_key_rate_timestamp";
    private final String KEY_RATE_PROMPTED = "pref_key_rate_prompted";
    private final String KEY_FONT_SIZE = "pref_key_font_size";

    private BackgroundType backgroundType = BackgroundType.COLOR;
    // 0..47, one of the 48 gradient backgrounds (4 pages of 12)
    private int themeColor = 0;
    private String customImagePath = "";
    private String defaultImagePath = "";
    private int blurLevel = 0;
    // 0..100, alpha of the dim layer in percent
    private int overlayLevel = 0;
    // automatic theme change: none, daily or every CUSTOM.getMinutes() minutes
    private SleepTimerOption sleepTimerOption = SleepTimerOption.NO;
    private String lastChangeDate = "";
    // end of the sleep timer in ms, 0 = off
    private long sleepTimerEnd = 0;
    // "stop after the current song" checkbox of the sleep timer
    private boolean lastOneChecked = false;
    // set when the timer ran out with the checkbox on: playback exits at the end of the song
    private boolean stopAfterSong = false;
    // radio button of the sleep timer dialog: 10, 20, 30, 60 min, 4 = off
    private int selectedOption = 4;
    // 0/1 name, 2/3 duration, 4/5 date, 6/7 size, ascending/descending
    private int sortOrder = 0;
    // video player: 0 = all, 1 = one, 2 = none
    private int repeatMode = 0;
    // 0 = not asked yet, 2 and 3 = asked once and twice, 1 = done
    private int rateState = 0;
    private long rateTimestamp = 0;
    private boolean ratePrompted = false;
    // lyrics text size in sp
    private float fontSize = 18f;

    public static AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    /**
     * Looked up through App.getInstance on each call, so load and every setter need the App
     * instance to exist.
     */
    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences p = preferences();
        // valueOf needs the stored text to be a constant name of BackgroundType; any other text
        // throws IllegalArgumentException.
        backgroundType = BackgroundType.valueOf(p.getString(KEY_BACKGROUND_TYPE, BackgroundType.COLOR.name()));
        themeColor = p.getInt(KEY_THEME_COLOR, 0);
        customImagePath = p.getString(KEY_CUSTOM_IMAGE_PATH, "");
        defaultImagePath = p.getString(KEY_DEFAULT_IMAGE_PATH, "");
        blurLevel = p.getInt(KEY_BLUR_LEVEL, 0);
        overlayLevel = p.getInt(KEY_OVERLAY_LEVEL, 0);
        sleepTimerOption = SleepTimerOption.valueOf(p.getString(KEY_SLEEP_TIMER_OPTION, SleepTimerOption.NO.name()));
        // Writes onto the shared CUSTOM constant, so SleepTimerOption.CUSTOM.getMinutes returns
        // the stored value once load has run.
        SleepTimerOption.CUSTOM.setMinutes(p.getInt(KEY_CUSTOM_MINUTES, 0));
        lastChangeDate = p.getString(KEY_LAST_CHANGE_DATE, "");
        sleepTimerEnd = p.getLong(KEY_SLEEP_TIMER_END, 0L);
        lastOneChecked = p.getBoolean(KEY_LAST_ONE_CHECKED, false);
        stopAfterSong = p.getBoolean(KEY_STOP_AFTER_SONG, false);
        selectedOption = p.getInt(KEY_SELECTED_OPTION, 4);
        sortOrder = p.getInt(KEY_SORT_ORDER, 0);
        repeatMode = p.getInt(KEY_REPEAT_MODE, 0);
        rateState = p.getInt(KEY_RATE_STATE, 0);
        // The rate prompt counts its delays from the first start of the app.
        if (!p.contains(KEY_RATE_TIMESTAMP)) {
            // apply writes to disk in the background, but the in-memory map updates at once, so
            // getLong on the next line already sees this time.
            p.edit().putLong(KEY_RATE_TIMESTAMP, System.currentTimeMillis()).apply();
        }
        rateTimestamp = p.getLong(KEY_RATE_TIMESTAMP, 0L);
        ratePrompted = p.getBoolean(KEY_RATE_PROMPTED, false);
        fontSize = p.getFloat(KEY_FONT_SIZE, 18f);
    }

    private void save() {
        // Rewrites every key except the rate timestamp. That timestamp is written only by load, so
        // the first-start time is never overwritten.
        preferences().edit()
                .putString(KEY_BACKGROUND_TYPE, backgroundType.name())
                .putInt(KEY_THEME_COLOR, themeColor)
                .putString(KEY_CUSTOM_IMAGE_PATH, customImagePath)
                .putString(KEY_DEFAULT_IMAGE_PATH, defaultImagePath)
                .putInt(KEY_BLUR_LEVEL, blurLevel)
                .putInt(KEY_OVERLAY_LEVEL, overlayLevel)
                .putString(KEY_SLEEP_TIMER_OPTION, sleepTimerOption.name())
                .putInt(KEY_CUSTOM_MINUTES, SleepTimerOption.CUSTOM.getMinutes())
                .putString(KEY_LAST_CHANGE_DATE, lastChangeDate)
                .putLong(KEY_SLEEP_TIMER_END, sleepTimerEnd)
                .putBoolean(KEY_LAST_ONE_CHECKED, lastOneChecked)
                .putBoolean(KEY_STOP_AFTER_SONG, stopAfterSong)
                .putInt(KEY_SELECTED_OPTION, selectedOption)
                .putInt(KEY_SORT_ORDER, sortOrder)
                .putInt(KEY_REPEAT_MODE, repeatMode)
                .putInt(KEY_RATE_STATE, rateState)
                .putBoolean(KEY_RATE_PROMPTED, ratePrompted)
                .putFloat(KEY_FONT_SIZE, fontSize)
                .apply();
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
        save();
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        save();
    }

    public String getCustomImagePath() {
        return customImagePath;
    }

    public void setCustomImagePath(String customImagePath) {
        this.customImagePath = customImagePath;
        save();
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
        save();
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
        save();
    }

    public int getOverlayLevel() {
        return overlayLevel;
    }

    public void setOverlayLevel(int overlayLevel) {
        this.overlayLevel = overlayLevel;
        save();
    }

    public SleepTimerOption getSleepTimerOption() {
        return sleepTimerOption;
    }

    public void setSleepTimerOption(SleepTimerOption sleepTimerOption) {
        this.sleepTimerOption = sleepTimerOption;
        save();
    }

    public String getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(String lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
        save();
    }

    public long getSleepTimerEnd() {
        return sleepTimerEnd;
    }

    public void setSleepTimerEnd(long sleepTimerEnd) {
        this.sleepTimerEnd = sleepTimerEnd;
        save();
    }

    public boolean getLastOneChecked() {
        return lastOneChecked;
    }

    public void setLastOneChecked(boolean lastOneChecked) {
        this.lastOneChecked = lastOneChecked;
        save();
    }

    public boolean isStopAfterSong() {
        return stopAfterSong;
    }

    public void setStopAfterSong(boolean stopAfterSong) {
        this.stopAfterSong = stopAfterSong;
        save();
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
        save();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        save();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }

    public int getRateState() {
        return rateState;
    }

    public void setRateState(int rateState) {
        this.rateState = rateState;
        save();
    }

    public long getRateTimestamp() {
        return rateTimestamp;
    }

    public void setRatePrompted(boolean ratePrompted) {
        this.ratePrompted = ratePrompted;
        save();
    }

    public float getFontSize() {
        return fontSize;
    }

    public void increaseFontSize() {
        // Has no upper bound; each call adds 2 sp, so the default 18 becomes 20.
        fontSize += 2;
        save();
    }

    public void decreaseFontSize() {
        // 2 sp steps, never below 8 sp
        if (fontSize > 8) {
            // From the default 18, five calls reach 8, and a sixth fails the check and leaves the
            // value without saving.
            fontSize -= 2;
            save();
        }
    }

    public boolean isFirstShowPolicy() {
        // Delegates to the shared Settings object, so this flag is not stored in the app_settings
        // file.
        return Settings.getInstance().isFirstShowPolicy();
    }

    public void checkFirstShowPolicy() {
        Settings.getInstance().checkFirstShowPolicy();
    }

    public enum BackgroundType {
        /**
         * Stored by name, so renaming a constant makes load throw on values saved under the old
         * name.
         */
        COLOR, IMAGE
    }

    /**
     * Interval of the automatic theme change. CUSTOM carries the minutes that the user picked.
     */
    public enum SleepTimerOption {
        NO, DAILY, CUSTOM;

        /**
         * Enum constants exist once per process, so this value is shared by every user of CUSTOM
         * and outlives any AppSettings instance.
         */
        private int minutes = 0;

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        // hours of the interval
        public int getFirstValue() {
            // For example, 135 minutes gives 2 here and 15 from getSecondValue.
            return minutes / 60;
        }

        // minutes past the hours
        public int getSecondValue() {
            return minutes % 60;
        }
    }
}

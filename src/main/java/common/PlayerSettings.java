package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvodex.media.app.App;

/**
 * Tutorial flags and the widget theme, kept in SharedPreferences.
 */
public class PlayerSettings {
    private static final String PREFS_NAME = "player_settings";
    private static final String KEY_TUTORIAL_PREFIX = "tutorial_shown_";
    private static final String KEY_WIDGET_THEME = "widget_theme";

    /**
     * Created on first use from the App context, so App must exist before the first getInstance
     * call.
     */
    private static PlayerSettings instance;

    private final SharedPreferences preferences;

    private PlayerSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings(App.getInstance());
        }
        return instance;
    }

    /**
     * True until the tutorial with this key is recorded as shown.
     */
    public boolean shouldShowTutorial(String key) {
        // A key that was never written reads as false, so a new tutorial is shown.
        return !preferences.getBoolean(KEY_TUTORIAL_PREFIX + key, false);
    }

    public void setTutorialShown(String key) {
        // apply writes to disk in the background. A read right after already sees the new value.
        preferences.edit().putBoolean(KEY_TUTORIAL_PREFIX + key, true).apply();
    }

    /**
     * The widget theme counter; widgets take it modulo the number of backgrounds.
     */
    public int getWidgetTheme() {
        return preferences.getInt(KEY_WIDGET_THEME, 0);
    }

    public void nextWidgetTheme() {
        preferences.edit().putInt(KEY_WIDGET_THEME, getWidgetTheme() + 1).apply();
    }
}

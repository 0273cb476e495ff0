/*
 * Receives the theme index that ThemePagerAdapter combines across its pages.
 */
package app.adapter;

public interface ThemeSelectListener {
    void onThemeSelected(int index);
}

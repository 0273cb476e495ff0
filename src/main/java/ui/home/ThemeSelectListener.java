/*
 * Receives the 0 to 11 slot of the tapped swatch on one theme page.
 */
package ui.home;

public interface ThemeSelectListener {
    void onThemeSelected(int selectedIndex);
}

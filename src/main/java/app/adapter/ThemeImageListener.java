/*
 * Callbacks for choosing the leading default tile or a specific theme image file.
 */
package app.adapter;

import java.io.File;

public interface ThemeImageListener {
    void onDefaultThemeSelected();
    void onImageSelected(File f);
}

/*
 * Callbacks for a tap on a folder row or on its more icon.
 */
package app.adapter;

import model.MediaGroup;

public interface FolderListener {
    void onFolderClick(MediaGroup folder);

    void onFolderMore(MediaGroup mediaGroup);
}

/*
 * Callback fired when a media group row's selection is toggled, with the row and thumbnail
 * coordinates.
 */
package app.adapter;

import model.MediaGroup;

public interface GroupSelectListener {
    void onGroupSelected(MediaGroup group, float x, float y, float xThumb, float yThumb);
}

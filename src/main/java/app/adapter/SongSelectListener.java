package app.adapter;

import model.PlayingItem;

/**
 * Callback fired when a song row's selection is toggled, with the row and thumbnail coordinates.
 */
public interface SongSelectListener {
    void onSongSelected(PlayingItem songItem, float x, float y, float xThumb, float yThumb);
}

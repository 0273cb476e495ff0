/*
 * Callbacks for a video row tap, identified by position, and for its more button, identified by
 * item.
 */
package app.adapter;

import model.VideoItem;

public interface VideoActionListener {
    void onVideoClick(int index);
    void onVideoMoreClick(VideoItem videoItem);
}

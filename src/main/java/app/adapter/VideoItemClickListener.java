/*
 * Callbacks for a video's more action and for a video tap, both identified by list index.
 */
package app.adapter;

public interface VideoItemClickListener {
    void onVideoMoreClick(int index);
    void onVideoClick(int index);
}

package lib.media.common.adapter;

/**
 * VideoAdapter calls this only for a row with a valid adapter position.
 */
public interface OnItemClickListener {
    /**
     * x, y, w and h are the tapped row's position in its list and its size.
     */
    void onItemClick(int position, float x, float y, float w, float h);
}

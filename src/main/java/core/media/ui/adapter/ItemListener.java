package core.media.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row callbacks of the queue: tap, drag-handle press, check toggle.
 */
public interface ItemListener {
    void onItemClick(int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onCheckToggle(int position);
}

/*
 * Row callbacks: taps report adapter positions; a drag-handle press passes the row's holder.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface PlayingListListener {
    public void onItemClick(int position);
    public void onDragStart(RecyclerView.ViewHolder holder);
    public void onSelectClick(int position);
}

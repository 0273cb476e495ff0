package util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders list rows by dragging them up or down. A drag starts from the row's handle through
 * ItemTouchHelper.startDrag, not from a long press; rows are not swiped away.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Gets the adapter positions of one step of a drag, from the dragged row to the row it passed.
     */
    public interface DragListener {
        void onMove(int fromPosition, int toPosition);

        default void onSwiped(int position) {
        }

        default void onStateChanged(int state) {
        }
    }

    private final DragListener listener;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so ItemTouchHelper never swipes a row and onSwiped is not reached
        // through it.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place. The listener must move the
        // item in its data and notify the adapter, or the rows snap back.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Super runs first so ItemTouchHelper's own handling is done before the listener hears the
        // new state.
        super.onSelectedChanged(viewHolder, actionState);
        listener.onStateChanged(actionState);
    }
}

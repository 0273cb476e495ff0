/*
 * Callbacks from a history row: open or delete the entry at a list position.
 */
package lib.player.app.adapter;

public interface HistoryItemListener {
    void onOpen(int pos);

    void onDelete(int pos);
}

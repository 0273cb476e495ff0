package app.data;

public interface HistoryDao {
    /**
     * Rows come back newest first by time.
     */
    HistoryItem[] getAll();

    void clear();

    /**
     * Returns the insert result; an existing id is replaced.
     */
    long insert(HistoryItem item);

    void delete(HistoryItem item);
}

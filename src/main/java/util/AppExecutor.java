package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread and returns at once. The pool grows as needed, so a task that
 * runs for long never holds the others back.
 */
public final class AppExecutor {
    /**
     * A cached pool reuses idle threads and starts new ones when all of them are busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AppExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}

/*
 * Generic contract: execute takes a Task whose call yields T, and returns a T.
 */
package app.tasks;

public interface Executor {
    <T> T execute(Executor.Task<T> task);

    interface Task<T> {
        T call();
    }
}

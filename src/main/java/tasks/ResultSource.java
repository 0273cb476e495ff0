/*
 * Declares one asynchronous source of a string result, returned as a Task.
 */
package tasks;

import com.google.android.gms.tasks.Task;

public interface ResultSource {
    Task<String> fetchResult();
}

package app.util;

/**
 * Purpose: Consolidation utility class for common methods used while working with async tasks.
 */
public class TaskCanceller {
    public static void cancelIfRunning(BaseAsyncTask<?, ?, ?> task) {
        if (task == null)
            return;

        // Only unfinished tasks are cancelled; true allows interrupting a running task.
        if (task.getState() != BaseAsyncTask.TaskState.FINISHED) {
            task.cancel(true);
        }
    }
}

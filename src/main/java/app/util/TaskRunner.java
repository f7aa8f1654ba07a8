package app.util;

import android.os.AsyncTask;

/**
 * Runs a callback's background step on a worker thread and its result steps on the main thread.
 * Callers name the steps differently; every step has an empty default and each is called once.
 */
public class TaskRunner {
    public interface TaskCallback {
        /** Main thread, before the background step. */
        default void onRequestStart() {
        }

        default Object doInBackground() {
            return runInBackground();
        }

        default Object runInBackground() {
            return run();
        }

        default Object run() {
            return null;
        }

        default void onPostExecute(Object result) {
        }

        default void onResult(Object result) {
        }

        default void onSuccess(Object result) {
        }

        default void onTaskFinished(Object result) {
        }

        default void onFinish() {
        }

        default void onFinished() {
        }

        /** The background step threw; no result step follows. */
        default void onFailure() {
        }

        default void onCancelled() {
        }

        /** Main thread, before the background step (after onRequestStart). */
        default void onPrepare() {
        }

        default void onPreExecute() {
        }

        /** The task was cancelled (after onCancelled). */
        default void onCancel() {
        }

        default void onTaskCancelled() {
        }
    }

    public interface Task extends TaskCallback {
    }

    /** A running task; cancel() stops it and calls onCancelled instead of the result steps. */
    public static class TaskHandle extends BaseAsyncTask<Void, Void, Object> {
        private final TaskCallback callback;
        private volatile boolean failed;

        TaskHandle(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onRequestStart();
            callback.onPrepare();
            callback.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                return callback.doInBackground();
            } catch (RuntimeException e) {
                DebugLog.logError("TaskRunner", "task failed " + e);
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (failed) {
                callback.onFailure();
                return;
            }
            callback.onPostExecute(result);
            callback.onResult(result);
            callback.onSuccess(result);
            callback.onTaskFinished(result);
            callback.onFinish();
            callback.onFinished();
        }

        @Override
        protected void onCancelled() {
            callback.onCancelled();
            callback.onCancel();
            callback.onTaskCancelled();
        }
    }

    /** Must be called on the main thread. */
    public static TaskHandle execute(TaskCallback callback) {
        TaskHandle handle = new TaskHandle(callback);
        handle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return handle;
    }

    public static TaskHandle run(TaskCallback callback) {
        return execute(callback);
    }

    public static TaskHandle runAsync(TaskCallback callback) {
        return execute(callback);
    }
}

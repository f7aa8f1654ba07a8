package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a callback's background step on a worker thread and its result steps on the main thread.
 * Callers name the steps differently; every step has an empty default and each is called once.
 */
public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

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
    }

    public interface Task extends TaskCallback {
    }

    /** A running task; cancel() stops it and calls onCancelled instead of the result steps. */
    public static class TaskHandle {
        public enum State { PENDING, RUNNING, FINISHED, CANCELLED }

        private final TaskCallback callback;
        private volatile State state = State.PENDING;
        private Future<?> future;

        TaskHandle(TaskCallback callback) {
            this.callback = callback;
        }

        void start() {
            state = State.RUNNING;
            callback.onRequestStart();
            future = EXECUTOR.submit(() -> {
                final Object result;
                try {
                    result = callback.doInBackground();
                } catch (RuntimeException e) {
                    DebugLog.logError("TaskRunner", "task failed " + e);
                    MAIN.post(() -> {
                        if (state != State.CANCELLED) {
                            state = State.FINISHED;
                            callback.onFailure();
                        }
                    });
                    return;
                }
                MAIN.post(() -> {
                    if (state == State.CANCELLED) {
                        return;
                    }
                    state = State.FINISHED;
                    callback.onPostExecute(result);
                    callback.onResult(result);
                    callback.onSuccess(result);
                    callback.onTaskFinished(result);
                    callback.onFinish();
                    callback.onFinished();
                });
            });
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            if (state == State.FINISHED || state == State.CANCELLED) {
                return false;
            }
            state = State.CANCELLED;
            if (future != null) {
                future.cancel(mayInterruptIfRunning);
            }
            MAIN.post(callback::onCancelled);
            return true;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public State getState() {
            return state;
        }
    }

    /** Must be called on the main thread. */
    public static TaskHandle execute(TaskCallback callback) {
        TaskHandle handle = new TaskHandle(callback);
        handle.start();
        return handle;
    }

    public static TaskHandle run(TaskCallback callback) {
        return execute(callback);
    }

    public static TaskHandle runAsync(TaskCallback callback) {
        return execute(callback);
    }
}

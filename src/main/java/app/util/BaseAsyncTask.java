package app.util;

import android.os.AsyncTask;

/**
 * The app's AsyncTask base: background step on the shared pool, results on the main thread;
 * getState() tells whether it finished.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public enum TaskState { PENDING, RUNNING, FINISHED }

    public TaskState getState() {
        switch (getStatus()) {
            case PENDING:
                return TaskState.PENDING;
            case RUNNING:
                return TaskState.RUNNING;
            default:
                return TaskState.FINISHED;
        }
    }
}

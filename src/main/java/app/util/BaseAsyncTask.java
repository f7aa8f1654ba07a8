package app.util;

import android.os.AsyncTask;

/**
 * The app's AsyncTask base: background step on the shared pool, results on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

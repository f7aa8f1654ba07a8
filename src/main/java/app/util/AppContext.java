package app.util;

import android.content.Context;

import app.core.MainHandler;

/** The application context, for helpers that have none passed in. */
public class AppContext {
    public static Context getContext() {
        return MainHandler.getInstance();
    }
}

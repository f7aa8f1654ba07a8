package com.melritor.app.kit.ui.activity;

import android.content.Context;
import android.os.Bundle;

/** Fragment host for the in-app web pages (QADKBrowserFragment and its subclasses, named by extra_className). */
public class BrowserHostActivity extends FragmentHostActivity {
    public static void start(Context context, Bundle extras) {
        start(context, extras, BrowserHostActivity.class);
    }

    public static void launch(Context context, Bundle extras) {
        start(context, extras);
    }
}

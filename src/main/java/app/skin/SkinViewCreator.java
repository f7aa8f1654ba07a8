package app.skin;

import android.content.Context;

import androidx.appcompat.app.AppCompatViewInflater;

/** Creates the views of a skinnable layout the way AppCompat does (AppCompat widgets for the framework tags). */
public class SkinViewCreator extends AppCompatViewInflater {
    private final Context baseContext;

    public SkinViewCreator(Context baseContext) {
        this.baseContext = baseContext;
    }

    public Context getBaseContext() {
        return baseContext;
    }
}

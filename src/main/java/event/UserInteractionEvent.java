package event;

import android.app.Activity;

/** The user touched the screen of the activity. */
public class UserInteractionEvent {
    public Activity activity;
}

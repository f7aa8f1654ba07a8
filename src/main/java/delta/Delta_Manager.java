package delta;

import android.content.Context;
import android.os.Bundle;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * Opens the timer list of one device (the device JSON travels in Intents:extra_json_query), the
 * page the controller panels open for their timers.
 */
public final class Delta_Manager {
    static final String TIMER_LIST = "com.jalrolor.app.smartlink.ui.fragment.timerevent.TimerEventListFragment";

    private Delta_Manager() {
    }

    public static void start(Context context, Bundle args) {
        Bundle extras = args != null ? new Bundle(args) : new Bundle();
        extras.putString("extra_className", TIMER_LIST);
        FragmentHostActivity.start(context, extras);
    }
}

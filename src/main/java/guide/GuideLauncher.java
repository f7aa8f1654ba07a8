package guide;

import android.app.Activity;
import android.os.Bundle;

import com.jalrolor.app.smartlink.iclick.AddBLEDeviceQuickGuildFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/** Opens the guide for adding a Bluetooth module (the quick guide's "bluetooth module" entry). */
public final class GuideLauncher {
    private GuideLauncher() {
    }

    public static void launch(Activity activity, Bundle extras) {
        if (activity == null) {
            return;
        }
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putString("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity.start(activity, args);
    }
}

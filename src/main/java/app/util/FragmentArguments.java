/*
 * Returns the fragment's own arguments, or else one static Bundle shared by all callers, cleared
 * on each such call, so anything put there is lost at the next call.
 */
package app.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment 参数
 */
public class FragmentArguments {
    private static final Bundle sharedBundle = new Bundle();

    public static Bundle getArgs(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args != null) {
            return args;
        }
        sharedBundle.clear();
        return sharedBundle;
    }

}

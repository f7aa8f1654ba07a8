package com.jalrolor.app.smartlink.yzk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;

import java.util.List;

import app.device.command.DeviceKey;

/**
 * A key panel for an RF remote whose codes are generated, not learned: a new panel gets a new
 * random address, and its keys are the codes of that address. It is the panel of the remote's
 * study host, which sends a pressed key to the connected remote and saves the edited remote.
 */
public abstract class AbstractRFGenFragment extends DeviceKeyWithStudyEditModePanelFragment {

    /** Data byte of key i (the generated code is the address followed by this). */
    public static final String[] keyCodes = {
            "01", "02", "03", "04", "05", "06", "07", "08", "09",
            "0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "12"
    };

    /** Opens RF panel {@code className} in the remote's study host, with the device query of {@code arguments}. */
    public static void openPanel(Activity activity, String className, Bundle arguments) {
        Bundle bundle = arguments == null ? new Bundle() : arguments;
        bundle.putString("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME", className);
        bundle.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
        AdjustPanFragmentHostActivity.startFragment(activity, bundle);
    }

    /** The keys of a new remote of this kind. */
    protected abstract List<DeviceKey> loadKeys();

    @Override
    protected void loadKeysFromConfig() {
        // A saved remote brings its keys in its JSON; only a new one gets generated keys.
        if (allKeys.isEmpty() && android.text.TextUtils.isEmpty(deviceConfig.ykMessage)) {
            allKeys.addAll(loadKeys());
        }
        super.loadKeysFromConfig();
    }
}

/*
 * Drives the light template's in-screen steps. startContainer opens a host activity on this
 * container, and openFragment picks the next child fragment from the step config's type, replacing
 * R.id.content_frame. A type 0 step shows the device list. A type 5 step moves between the device
 * list and the per-light key screen, and the "light" category's mode decides whether that step is
 * still allowed.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.remote.DeviceCategory;
import app.remote.RemoteItem;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateConfigBaseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * Hosts the light template configuration steps in R.id.content_frame, swapping child fragments
 * according to the config type each step reports.
 */
public class LightActivityTemplateConfigContainerFragment extends AbstractActivityTemplateConfigContainerFragment {

    public static void startContainer(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A title from the caller wins; the default is set only when the bundle has none.
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.light_device_default_title));
        }
        bundle.putString("extra_className", LightActivityTemplateConfigContainerFragment.class.getName());
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    protected boolean openFragment(RemoteItem config, Fragment currentFragment, boolean isNext) {
        // Stays null when no branch matches, so nothing is committed and false tells the caller
        // the step was not handled.
        ActivityTemplateConfigBaseFragment fragment = null;
        if (config.type == 0) {
            fragment = new LightActivityTemplateDeviceConfigFragment();
        } else if (config.type == 5) {
            if (currentFragment instanceof LightActivityTemplateDeviceConfigFragment) {
                // Looked up under "light", the label both light config fragments use in
                // createConfig, so this reads the mode they write.
                DeviceCategory.LightCategory lightCategory = DeviceCategory.LightCategory.forName("light");
                if (lightCategory.mode == 10) {
                    //已经配置完成退回
                    return false;
                } else {
                    fragment = new LightActivityTemplateLightDeviceConfigFragment();
                }
            } else if (currentFragment instanceof LightActivityTemplateLightDeviceConfigFragment) {
                // Coming back from the key screen pops it instead of pushing a new fragment, and
                // true reports the step as handled.
                getChildFragmentManager().popBackStack();
                return true;
            }
        }
        if (fragment != null) {
            fragment.setListener(this);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // Only forward steps go on the back stack, so Back returns to the previous step.
            if (isNext) {
                fragmentTransaction.addToBackStack("");
            }
            fragmentTransaction.commit();
        }
        return fragment != null;
    }
}

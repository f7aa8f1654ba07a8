/*
 * Hosts the media template flow by swapping child fragments in the content frame, chosen by the
 * type of the RemoteItem passed to openFragment. Types 0, 1 and 2 map straight to the display,
 * audio and movie screens. Type 3 derives the next screen from the class of the current fragment.
 * Each new fragment gets this container as its listener.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateConfigBaseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import app.remote.DeviceCategory;
import app.remote.RemoteItem;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateConfigContainerFragment extends AbstractActivityTemplateConfigContainerFragment {
    /**
     * Follows the same launch pattern as the other screens: the default title is used only when
     * opts has none.
     */
    public static void launchConfigContainer(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_activity_template_media_scene));
        }
        opts.putString("extra_className", MediaActivityTemplateConfigContainerFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    protected boolean openFragment(RemoteItem config, Fragment currentFragment, boolean addToBackStack) {
        Fragment fragment = null;
        switch (config.type) {
            case 0:
                fragment = new MediaActivityTemplateDisplayDeviceConfigFragment();
                break;
            case 1:
                fragment = new MediaActivityTemplateAudioDeviceConfigFragment();
                break;
            case 2:
                fragment = new MediaActivityTemplateMovieDeviceConfigFragment();
                break;
            // Game is tested before Movie because the game fragment subclasses the movie fragment.
            // Testing Movie first would send a game screen to the TV step instead of the HDMI hub.
            case 3: {
                // Steps through movie -> tv -> music -> game -> HDMI hub
                if (currentFragment instanceof MediaActivityTemplateGameDeviceConfigFragment) {
                    // The HDMI hub needs the media category to have entries. Without any, a toast
                    // is shown and true is returned with no fragment switch.
                    DeviceCategory.MediaCategory mediaConfig = (DeviceCategory.MediaCategory) DeviceCategory.forType("media");
                    if (!mediaConfig.hasEntries()) {
                        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_conf_toast_0863));
                        return true;
                    }
                    fragment = new MediaActivityTemplateHdmiHubDeviceConfigFragment();
                } else if (currentFragment instanceof MediaActivityTemplateMusicDeviceConfigFragment) {
                    fragment = new MediaActivityTemplateGameDeviceConfigFragment();
                } else if (currentFragment instanceof MediaActivityTemplateTvDeviceConfigFragment) {
                    fragment = new MediaActivityTemplateMusicDeviceConfigFragment();
                } else if (currentFragment instanceof MediaActivityTemplateMovieDeviceConfigFragment) {
                    fragment = new MediaActivityTemplateTvDeviceConfigFragment();
                }
            }
            break;
        }
        // For a type outside 0 to 3, or a type 3 call from a fragment outside the chain, fragment
        // stays null. Nothing is committed and false is returned.
        if (fragment != null) {
            ((ActivityTemplateConfigBaseFragment)fragment).setListener(this);
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.content_frame, fragment);
            if (addToBackStack) {
                // With addToBackStack set, Back returns to the previous child screen rather than
                // leaving the container.
                t.addToBackStack("");
            }
            t.commit();
        }
        return fragment != null;
    }
}

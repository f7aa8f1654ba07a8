/*
 * Hosts the environment template setup flow inside this fragment's child fragment manager. Pages
 * are swapped in content_frame: the device page first, then a curtain page for whichever curtain
 * slot was picked, then back. `launch` fills in a default title only when the caller gave none,
 * and names this class in the arguments before starting the host activity.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.env;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.AbstractActivityTemplateConfigContainerFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateConfigBaseFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import app.remote.RemoteItem;

public class EnvActivityTemplateConfigContainerFragment extends AbstractActivityTemplateConfigContainerFragment {

    public static void launch(Context context, Bundle args) {
        // A null bundle is allowed, so callers can pass nothing and still get the default title.
        if (args == null) {
            args = new Bundle();
        }
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.env_device_setting_name));
        }
        args.putString("extra_className", EnvActivityTemplateConfigContainerFragment.class.getName());
        FragmentHostActivity.start(context, args);
    }

    /**
     * Picks the next page from the requested item and the page now showing, and returns false only
     * when no page was shown or popped.
     */
    @Override
    protected boolean openFragment(RemoteItem type, Fragment current, boolean canBack) {
        ActivityTemplateConfigBaseFragment newFragment = null;
        // Type 0 always opens the device page, whatever is showing now, so this test must stay
        // first.
        if (type.type == 0) {
            newFragment = new EnvActivityTemplateDeviceConfigFragment();
        } else if (current instanceof EnvActivityTemplateDeviceConfigFragment) {
            // The curtain page is told which slot to fill (1 or 2) through its arguments. The
            // device page sets that slot just before it asks for the curtain page.
            EnvActivityTemplateDeviceConfigFragment eadcf = (EnvActivityTemplateDeviceConfigFragment) current;
            EnvActivityTemplateCurtainDeviceConfigFragment eactdcf = new EnvActivityTemplateCurtainDeviceConfigFragment();
            newFragment = eactdcf;
            Bundle args = new Bundle();
            args.putInt("EnvActivityTemplateCurtainDeviceConfigFragment:extra_curtain_index", eadcf.getCurtainIndex());
            newFragment.setArguments(args);
        } else if (current instanceof EnvActivityTemplateCurtainDeviceConfigFragment) {
            //强制返回到上一层
            getChildFragmentManager().popBackStack();
            return true;
        }
        // Each new page reports back to this container. With canBack false the replaced page
        // cannot be returned to with back.
        if (newFragment != null) {
            newFragment.setListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            if (canBack) {
                transaction.addToBackStack("");
            }
            transaction.commit();
        }
        return newFragment != null;

    }
}

/*
 * Configures the HDMI-hub step of the media template. Each of four input buttons is enabled and
 * bound to entry code 1001 to 1004 only when the media category holds a device of type 1 to 4;
 * otherwise it is disabled and its text cleared. Confirm stores the checked entries in the
 * category's tertiary slot. Cancel clears them and sets that slot to null. Both paths launch the
 * Key16/Key17 settings screen when canSaveConfig or canLoadConfig, respectively, returns false.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.List;

import app.remote.DeviceCategory;
import app.remote.RemoteItem;
import app.remote.RemoteEntry;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateHdmiHubDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {

    /**
     * The default title is the general config title; a title supplied in opts takes precedence.
     */
    public static void launchHdmiHubConfig(Context context, Bundle opts) {

        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_activity_template_config));
        }
        opts.putString("extra_className", MediaActivityTemplateHdmiHubDeviceConfigFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_template_hdmi_hub_config;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(4, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        Button btn1 = (Button) view.findViewById(R.id.button_hdmi1);
        Button btn2 = (Button) view.findViewById(R.id.button_hdmi2);
        Button btn3 = (Button) view.findViewById(R.id.button_hdmi3);
        Button btn4 = (Button) view.findViewById(R.id.button_hdmi4);

        // Each HDMI input is only selectable when a device is configured for it
        DeviceCategory.MediaCategory mediaCategory = getDeviceConfig();
        // Example: if the category holds only types 1 and 3, buttons 1 and 3 are enabled and bound
        // to 1001 and 1003. Buttons 2 and 4 are disabled, blanked and not bound here.
        if (mediaCategory.findByType(1) != null) {
            btn1.setEnabled(true);
            bindButton(btn1, new RemoteEntry(1001, null));
        } else {
            btn1.setEnabled(false);
            btn1.setText("");
        }
        if (mediaCategory.findByType(2) != null) {
            btn2.setEnabled(true);
            bindButton(btn2, new RemoteEntry(1002, null));
        } else {
            btn2.setEnabled(false);
            btn2.setText("");
        }
        if (mediaCategory.findByType(3) != null) {
            btn3.setEnabled(true);
            bindButton(btn3, new RemoteEntry(1003, null));
        } else {
            btn3.setEnabled(false);
            btn3.setText("");
        }
        if (mediaCategory.findByType(4) != null) {
            btn4.setEnabled(true);
            bindButton(btn4, new RemoteEntry(1004, null));
        } else {
            btn4.setEnabled(false);
            btn4.setText("");
        }
    }

    @Override
    protected void onConfirmClick() {
        // A missing device returns at once with no toast, unlike the other screens in this
        // package.
        if (getConfig().device == null) {
            return;
        }
        List<RemoteEntry> entries = getCheckedTags();
        if (entries.size() == 0) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0ae2));
            return;
        }

        // Clear-then-add replaces any previous hub selection rather than merging with it.
        getConfig().getSubItems().clear();
        getConfig().getSubItems().addAll(entries);
        getDeviceConfig().tertiary = getConfig();    //保存配置第三层

        if (!canSaveConfig()) {
            MediaActivityTemplateKey16Key17SettingFragment.launch(getContext(), null);
        }
    }
    @Override
    protected void onCancelClick() {
        getConfig().getSubItems().clear();
        // Cancel both empties this screen's selection and detaches it from the category, so later
        // reads of tertiary see null.
        getDeviceConfig().tertiary = null;
        if (!canLoadConfig()) {
            MediaActivityTemplateKey16Key17SettingFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_activity_template_config);
    }
}

/*
 * Configures which display commands a media template sends, binding the power-on and power-off
 * buttons to entries with codes -1 and 0. Confirming needs a device and at least one checked
 * entry. It then stores the config (type 1, label "media") in the media category's secondary slot.
 * When canSaveConfig returns false, it launches the audio configuration screen.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.view.View;

import java.util.List;

import app.remote.RemoteItem;
import app.remote.RemoteEntry;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateDisplayDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {
    private View leftButton, rightButton;

    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_template_display_config;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(1, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        leftButton = view.findViewById(R.id.button_power_on);
        rightButton = view.findViewById(R.id.button_power_off);

        bindButton(leftButton, new RemoteEntry(-1, null));
        bindButton(rightButton, new RemoteEntry(0, null));
    }

    @Override
    protected void onConfirmClick() {
        // Both failure cases show a toast and leave the media category untouched.
        if (getConfig().device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0044));
        } else {
            List<RemoteEntry> entries = getCheckedTags();
            if (entries.size() == 0) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0ae2));
            } else {
                // The new selection replaces whatever sub-items the config held, so the secondary
                // slot reflects only the latest confirm.
                getConfig().getSubItems().clear();
                getConfig().getSubItems().addAll(entries);
                getDeviceConfig().secondary = getConfig();
                if (!canSaveConfig()) {
                    MediaActivityTemplateAudioDeviceConfigFragment.launchAudioConfig(getActivity(), null);
                }
            }
        }
    }
    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_activity_template_display_device_config);
    }

}

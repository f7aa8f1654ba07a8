/*
 * Lets the user choose which audio-device commands a media template uses. bindViews ties four
 * buttons to remote entries with fixed codes. onConfirmClick stores the selection in the shared
 * media category's primary slot. The config from createConfig has type 2 and label "media", so the
 * inherited getDeviceConfig resolves that category. When canSaveConfig returns false, the flow
 * continues to the movie configuration screen.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.List;

import app.remote.RemoteItem;
import app.remote.RemoteEntry;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateAudioDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {

    /**
     * Opens this fragment in a host activity. A null opts becomes an empty Bundle, and a title
     * already in opts is kept. extra_className is always overwritten with this class name so the
     * host knows what to show.
     */
    public static void launchAudioConfig(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_activity_template_audio_device_config));
        }
        opts.putString("extra_className", MediaActivityTemplateAudioDeviceConfigFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_template_audio_config;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(2, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        bindButton(view.findViewById(R.id.button_power), new RemoteEntry(2, null));
        bindButton(view.findViewById(R.id.button_vol_up), new RemoteEntry(3, null));
        bindButton(view.findViewById(R.id.button_vol_down), new RemoteEntry(4, null));
        // The power, volume up, volume down and mute buttons are bound to entry codes 2, 3, 4 and
        // 1 respectively.
        bindButton(view.findViewById(R.id.button_mute), new RemoteEntry(1, null));
    }

    @Override
    protected void onConfirmClick() {
        if (getConfig().device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0044));
        } else {
            List<RemoteEntry> entries = getCheckedTags();
            if (entries.size() == 0) {
                SmartLinkApplication.current().showToast(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0ae2));
            } else {
                // Clearing before addAll replaces the earlier selection, so a second confirm keeps
                // none of the entries from the first.
                getConfig().getSubItems().clear();
                getConfig().getSubItems().addAll(entries);
                getDeviceConfig().primary = getConfig();
                if (!canSaveConfig()) {
                    MediaActivityTemplateMovieDeviceConfigFragment.launch(getActivity(), null);
                }
            }
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_activity_template_audio_device_config);
    }
}

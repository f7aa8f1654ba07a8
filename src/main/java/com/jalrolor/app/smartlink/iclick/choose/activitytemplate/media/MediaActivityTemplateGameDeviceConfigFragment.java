/*
 * Handles the game-device step of the media template. It inherits the movie screen's layout,
 * config and buttons, and changes only the description text, title and what confirm and cancel do.
 * Confirm stores the selection in the media category under key 4 via addOrReplace. Cancel clears
 * the selection and removes the key-4 entry. Each path launches the HDMI hub configuration screen
 * when its check, canSaveConfig or canLoadConfig, returns false.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.List;

import app.remote.KeyItem;
import app.remote.RemoteEntry;
import com.jalrolor.app.smartlink.R;

public class MediaActivityTemplateGameDeviceConfigFragment extends MediaActivityTemplateMovieDeviceConfigFragment {
    /**
     * Starts this screen in a host activity with the game title, unless opts already holds a
     * title.
     */
    public static void launch(Context context, Bundle opts) {
        if (opts == null) {
            opts = new Bundle();
        }
        if (!opts.containsKey("Intents:extra_title")) {
            opts.putString("Intents:extra_title", context.getString(R.string.title_media_activity_template_game));
        }
        opts.putString("extra_className", MediaActivityTemplateGameDeviceConfigFragment.class.getName());
        FragmentHostActivity.startFragment(context, opts);
    }


    @Override
    protected void bindViews(View view) {
        // The super call runs first so the inherited views, descriptionView included, are bound
        // before its text is changed.
        super.bindViews(view);
        descriptionView.setText(R.string.iclick_media_activity_template_game_text_0aeb);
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
                getConfig().getSubItems().clear();
                getConfig().getSubItems().addAll(entries);
                // The KeyItem key 4 here must match the key 4 used for removal in onCancelClick,
                // or cancel would not remove what confirm added.
                getDeviceConfig().addOrReplace(new KeyItem(4, getConfig()));
                if (!canSaveConfig()) {
                    MediaActivityTemplateHdmiHubDeviceConfigFragment.launchHdmiHubConfig(getContext(), null);
                }
            }
        }
    }
    @Override
    protected void onCancelClick() {
        // Cancel clears sub-items too, so the config carries no stale selection if this screen is
        // shown again.
        getConfig().getSubItems().clear();
        getDeviceConfig().removeEntry(new KeyItem(4, null));
        if (!canLoadConfig()) {
            MediaActivityTemplateHdmiHubDeviceConfigFragment.launchHdmiHubConfig(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_media_activity_template_game);
    }
}

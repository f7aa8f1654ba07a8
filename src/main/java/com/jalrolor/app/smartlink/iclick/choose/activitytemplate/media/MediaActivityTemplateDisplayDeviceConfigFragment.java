package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.view.View;

import java.util.List;

import app.remote.RemoteItem;
import app.remote.RemoteEntry;

/**
 * Display step; its chosen entries are stored as the category's secondary config.
 */
public class MediaActivityTemplateDisplayDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {
    private View leftButton, rightButton;

    @Override
    protected int getLayoutId() {
        return 2131493288;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(1, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        leftButton = view.findViewById(2131296783);
        rightButton = view.findViewById(2131296782);

        // The left and right buttons carry entries -1 and 0, the two choices this step offers.
        bindButton(leftButton, new RemoteEntry(-1, null));
        bindButton(rightButton, new RemoteEntry(0, null));
    }

    @Override
    protected void onConfirmClick() {
        if (getConfig().device == null) {
            SmartLinkApplication.current().showToast(getActivity(), getString(2131886148));
        } else {
            List<RemoteEntry> entries = getCheckedTags();
            if (entries.size() == 0) {
                SmartLinkApplication.current().showToast(getActivity(), getString(2131888866));
            } else {
                getConfig().getSubItems().clear();
                getConfig().getSubItems().addAll(entries);
                getDeviceConfig().secondary = getConfig();
                // When the host cannot save, this step opens the audio step.
                if (!canSaveConfig()) {
                    MediaActivityTemplateAudioDeviceConfigFragment.launchAudioConfig(getActivity(), null);
                }
            }
        }
    }
    @Override
    protected void onViewsReady() {
        getActivity().setTitle(2131889388);
    }

}

/*
 * TV step of the media template, sitting between movie and music. Movie confirm or cancel can
 * launch it, and it can launch the music step in turn. It keeps the movie step's layout, button
 * codes and checks. It differs only in the description text, the title and the config key 2 under
 * which the checked remote entries are stored.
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

/**
 * 电视模板配置遥控器按键
 */
public class MediaActivityTemplateTvDeviceConfigFragment extends MediaActivityTemplateMovieDeviceConfigFragment {

    /**
     * Same steps as the movie launch, with the TV title as the default and this class named in
     * extra_className.
     */
    public static void launch(Context context, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(R.string.title_media_activity_template_tv));
        }
        extras.putString("extra_className", MediaActivityTemplateTvDeviceConfigFragment.class.getName());
        FragmentHostActivity.start(context, extras);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Replaces the movie text that super.bindViews just set.
        descriptionView.setText(R.string.iclick_media_activity_template_tv_d_text_0af0);
    }

    @Override
    protected void onConfirmClick() {
        if (getConfig().device == null) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0044));
            return;
        }

        List<RemoteEntry> items = getCheckedTags();
        if (items.size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0ae2));
            return;
        }

        getConfig().getSubItems().clear();
        getConfig().getSubItems().addAll(items);

        // Key 2 is the TV slot, between the movie step's 1 and the music step's 3.
        getDeviceConfig().addOrReplace(new KeyItem(2, getConfig()));

        if (!canSaveConfig()) {
            // Opens the music step only when canSaveConfig returns false.
            MediaActivityTemplateMusicDeviceConfigFragment.launch(getActivity(), null);
        }
    }

    @Override
    protected void onCancelClick() {
        getConfig().getSubItems().clear();
        // Removal passes only the key 2, with a null config.
        getDeviceConfig().removeEntry(new KeyItem(2, null));
        if (!canLoadConfig()) {
            MediaActivityTemplateMusicDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_media_activity_template_tv);
    }

}

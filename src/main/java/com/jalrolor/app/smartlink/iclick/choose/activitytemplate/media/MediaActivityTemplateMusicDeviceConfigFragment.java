/*
 * Music step of the media template, launched by the TV step. It keeps the movie step's layout,
 * button codes and two confirm checks. It changes only the description text, the title, the config
 * key (3) and the next step, which is the game step. Confirm stores the checked remote entries
 * under key 3, and confirm and cancel open the game step when canSaveConfig or canLoadConfig
 * returns false.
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
 * 音乐模板配置遥控器按键
 */
public class MediaActivityTemplateMusicDeviceConfigFragment extends MediaActivityTemplateMovieDeviceConfigFragment {

    /**
     * Same steps as the movie launch, with the music title as the default and this class named in
     * extra_className.
     */
    public static void launch(Context context, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(R.string.title_media_activity_template_music));
        }
        extras.putString("extra_className", MediaActivityTemplateMusicDeviceConfigFragment.class.getName());
        FragmentHostActivity.start(context, extras);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Runs after super.bindViews has found descriptionView and set the movie text, which this
        // replaces.
        descriptionView.setText(R.string.iclick_media_activity_template_musi_text_0aee);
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

        // Key 3 is the music slot. The movie and TV steps use 1 and 2, so each step keeps its own
        // entry in the device config.
        getDeviceConfig().addOrReplace(new KeyItem(3, getConfig()));

        if (!canSaveConfig()) {
            // The next step in the chain is the game step. It opens only when canSaveConfig
            // returns false.
            MediaActivityTemplateGameDeviceConfigFragment.launch(getActivity(), null);
        }

    }

    @Override
    protected void onCancelClick() {
        getConfig().getSubItems().clear();
        // Removal passes only the key 3, with a null config.
        getDeviceConfig().removeEntry(new KeyItem(3, null));
        if (!canLoadConfig()) {
            MediaActivityTemplateGameDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_media_activity_template_music);
    }

}

/*
 * Lets the user pick which keys of a chosen remote the movie step of the media template uses, and
 * stores them in the shared device config under key 1. bindViews ties each of the layout's nine
 * buttons to a fixed RemoteEntry code. Confirm copies the checked entries into the config's
 * sub-items, and cancel clears them. Both hand over to the TV step when the base class's
 * canSaveConfig or canLoadConfig returns false. The music and TV subclasses reuse this layout,
 * these codes and descriptionView, and change only the text, the key number and the next step.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.media;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.List;

import app.remote.KeyItem;
import app.remote.RemoteItem;
import app.remote.RemoteEntry;
import com.jalrolor.app.smartlink.R;

/**
 * 电影模板配置遥控器按键
 */
public class MediaActivityTemplateMovieDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {
    /**
     * Set in bindViews. Subclasses call super.bindViews first and then replace its text, so it
     * holds nothing before the views are bound.
     */
    protected TextView descriptionView;

    /**
     * A null extras gets a fresh Bundle. The default title is put only when the caller gave none,
     * while extra_className is always set to this class before FragmentHostActivity starts.
     */
    public static void launch(Context context, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(R.string.title_media_activity_template_movie));
        }
        extras.putString("extra_className", MediaActivityTemplateMovieDeviceConfigFragment.class.getName());
        FragmentHostActivity.start(context, extras);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.media_activity_template_movie_config;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(3, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Each button gets its own code: power is 2, and up, down, left, right, ok, menu, home and
        // back are 11 through 18 in that order.
        bindButton(view.findViewById(R.id.button_power), new RemoteEntry(2, null));
        bindButton(view.findViewById(R.id.button_up), new RemoteEntry(11, null));
        bindButton(view.findViewById(R.id.button_down), new RemoteEntry(12, null));
        bindButton(view.findViewById(R.id.button_left), new RemoteEntry(13, null));
        bindButton(view.findViewById(R.id.button_right), new RemoteEntry(14, null));
        bindButton(view.findViewById(R.id.button_ok), new RemoteEntry(15, null));
        bindButton(view.findViewById(R.id.button_menu), new RemoteEntry(16, null));
        bindButton(view.findViewById(R.id.button_home), new RemoteEntry(17, null));
        bindButton(view.findViewById(R.id.button_back), new RemoteEntry(18, null));

        // Made visible here, so the music and TV steps show it too through super.bindViews.
        view.findViewById(R.id.button_skip).setVisibility(View.VISIBLE);

        descriptionView = (TextView) view.findViewById(R.id.step_media_activity_source_type_device);
        descriptionView.setText(R.string.iclick_media_activity_template_movi_text_0aed);
    }

    @Override
    protected void onConfirmClick() {
        // Two guards run in order. No device gives one message and no checked key gives another,
        // and either one returns before the config is changed.
        if (getConfig().device == null) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0044));
            return;
        }

        List<RemoteEntry> items = getCheckedTags();
        if (items.size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.iclick_media_activity_template_tv_d_message_0ae2));
            return;
        }

        // Clearing first makes the sub-items match exactly the current selection, so confirming
        // twice does not append the same entries again.
        getConfig().getSubItems().clear();
        getConfig().getSubItems().addAll(items);

        // Key 1 is the movie slot. The TV and music steps use 2 and 3.
        getDeviceConfig().addOrReplace(new KeyItem(1, getConfig()));

        // When canSaveConfig returns false, the flow moves on to the TV step. Otherwise nothing
        // more is opened from here.
        if (!canSaveConfig()) {
            MediaActivityTemplateTvDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onCancelClick() {
        // Cancel undoes this step by emptying the sub-items and removing the key-1 entry. As on
        // confirm, the TV step follows when canLoadConfig returns false.
        getConfig().getSubItems().clear();
        getDeviceConfig().removeEntry(new KeyItem(1, getConfig()));
        if (!canLoadConfig()) {
            MediaActivityTemplateTvDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.title_media_activity_template_movie);
    }

}

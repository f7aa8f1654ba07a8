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

/**
 * 电影模板配置遥控器按键
 */
public class MediaActivityTemplateMovieDeviceConfigFragment extends MediaActivityTemplateDeviceConfigFragment {
    protected TextView descriptionView;

    /**
     * Only fills in a title when the caller did not supply one, and always overwrites
     * extra_className so the host activity builds this fragment.
     */
    public static void launch(Context context, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", context.getString(2131889476));
        }
        extras.putString("extra_className", MediaActivityTemplateMovieDeviceConfigFragment.class.getName());
        FragmentHostActivity.start(context, extras);
    }
    @Override
    protected int getLayoutId() {
        return 2131493292;
    }

    @Override
    protected RemoteItem createConfig() {
        // Each template fragment gets a fresh RemoteItem of type 3 tagged "media"; its remote
        // stays null until the user picks one, which onConfirmClick checks.
        return new RemoteItem(3, null, "media");
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Each button is tied to a fixed RemoteEntry code; getCheckedTags later returns the
        // entries of the checked buttons.
        bindButton(view.findViewById(2131296779), new RemoteEntry(2, null));
        bindButton(view.findViewById(2131296881), new RemoteEntry(11, null));
        bindButton(view.findViewById(2131296695), new RemoteEntry(12, null));
        bindButton(view.findViewById(2131296742), new RemoteEntry(13, null));
        bindButton(view.findViewById(2131296810), new RemoteEntry(14, null));
        bindButton(view.findViewById(2131296771), new RemoteEntry(15, null));
        bindButton(view.findViewById(2131296752), new RemoteEntry(16, null));
        bindButton(view.findViewById(2131296725), new RemoteEntry(17, null));
        bindButton(view.findViewById(2131296639), new RemoteEntry(18, null));

        view.findViewById(2131296836).setVisibility(View.VISIBLE);

        // Kept in a field so the music and TV subclasses can swap the description text after
        // super.bindViews.
        descriptionView = (TextView) view.findViewById(2131298575);
        descriptionView.setText(2131888877);
    }

    @Override
    protected void onConfirmClick() {
        // Confirm is refused while no remote is chosen, and again when no key is checked, so an
        // empty or remote-less config is never stored.
        if (getConfig().device == null) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(2131886148));
            return;
        }

        List<RemoteEntry> items = getCheckedTags();
        if (items.size() == 0) {
            SmartLinkApplication.current().showMessage(getActivity(), getString(2131888866));
            return;
        }

        // Clear before addAll so repeated confirms replace the key list instead of appending
        // duplicates.
        getConfig().getSubItems().clear();
        getConfig().getSubItems().addAll(items);

        getDeviceConfig().addOrReplace(new KeyItem(1, getConfig()));

        // When the config cannot be saved yet, the flow moves on to the TV template; the chain is
        // movie, TV, music, game.
        if (!canSaveConfig()) {
            MediaActivityTemplateTvDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onCancelClick() {
        // Cancel drops this template's slot (key 1) and still advances the chain like confirm
        // does.
        getConfig().getSubItems().clear();
        getDeviceConfig().removeEntry(new KeyItem(1, getConfig()));
        if (!canLoadConfig()) {
            MediaActivityTemplateTvDeviceConfigFragment.launch(getContext(), null);
        }
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(2131889476);
    }

}

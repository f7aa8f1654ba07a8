/*
 * Last step of adding a device: it shows a guide image loaded from the URL in its arguments.
 * Tapping the image opens a full-screen preview once the image is cached, and the done button
 * finishes the hosting activity. The static launch method builds the arguments and starts this
 * fragment in FragmentHostActivity.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.jalrolor.app.smartlink.R;

/**
 * iCLICK添加各种设备的时候,最后的步骤引导页面
 */
public class iCLICKAddDeviceFinishGuildFragment extends QADKFragment implements View.OnClickListener {

    private CachedAspectRatioImageView posterImage;

    @Override
    public void onClick(View v) {
        // Only the done button is routed here; the image uses its own listener.
        switch (v.getId()) {
            case R.id.button_done:
                getActivity().finishAfterTransition();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_add_device_finish_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_done).setOnClickListener(this);
        posterImage = (CachedAspectRatioImageView) view.findViewById(R.id.device_icon);
        // The URL comes from extra_show_guild_url, which launch always sets.
        posterImage.loadImage(getArguments().getString("extra_show_guild_url"));
        posterImage.setOnClickListener(v -> openFullImage(v));
    }

    private void openFullImage(View view) {
        // Before the image has been cached, tapping it does nothing.
        if (posterImage.isImageCached()) {
            SupportDownloadSingleTouchImageViewActivity.launchPreview(getActivity(), posterImage.getCachedFileUriString(), null, null, null);
        }
    }

    public static void launch(Context context, String guildImageUrl, Bundle bundle) {
        // A null bundle is replaced with an empty one. The URL and class name are always written,
        // while the default title is added only when the caller has not set a title.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_show_guild_url", guildImageUrl);
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.title_usage_guild));
        }
        bundle.putString("extra_className", iCLICKAddDeviceFinishGuildFragment.class.getName());
        FragmentHostActivity.startFragment(context, bundle);
    }
}

/*
 * Shows a setup guide image before a device is added, or skips it and goes straight to the add or
 * edit flow. openGuild either routes at once or packs the guide URL, the source, a title, the
 * device JSON and this fragment's class name into a Bundle and launches FragmentHostActivity. The
 * fragment then rebuilds the device from that JSON in onCreate and loads the image. The confirm
 * button routes by the recorded source and finishes the activity. Tapping the image opens a
 * full-screen preview once the image is cached.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import app.command.StudyCodeCodec;

import app.device.edit.ICLICKAddDeviceHelper;

public class iCLICKAddDeviceStartGuildFragment extends QADKFragment implements View.OnClickListener {

    /**
     * 显示大图长图那些
     */
    public static void openGuild(Context context, String fromSource, DeviceControllerObject deviceControllerObject, Bundle bundle) {
        // The guide page is skipped when there is no guide, when the server sent the literal text
        // "null", or when the device's protocol type is 4009; the device then goes straight to the
        // add or edit flow.
        if (TextUtils.isEmpty(deviceControllerObject.configGuide) || "null".equalsIgnoreCase(deviceControllerObject.configGuide)
                || StudyCodeCodec.getProtocolType(deviceControllerObject) == 4009) {

            // fromSource must be non-null here. "FROM_QRCODE" goes to the fast add page, while
            // "FROM_RF_LIST" and every other source open the edit page.
            if (fromSource.equals("FROM_QRCODE")) {
                //如果不需要配置，就直接添加
                ICLICKAddDeviceHelper.goToAddFragmentFast(context, deviceControllerObject, bundle);
            } else if (fromSource.equals("FROM_RF_LIST")) {
                ICLICKAddDeviceHelper.goToDeviceEditFragment(context, deviceControllerObject, bundle);
            } else {
                //默认是配置页
                ICLICKAddDeviceHelper.goToDeviceEditFragment(context, deviceControllerObject, bundle);
            }
            // Returning here means no host activity is launched and the bundle gets none of the
            // guide keys.
            return;
        }

        // A caller's bundle is filled in place, so keys it already holds travel on to the
        // fragment's arguments.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_show_guild_url", deviceControllerObject.configGuide);
        //记录来源
        bundle.putString("iCLICKAddDeviceStartGuildFragment:EXTRA_FROM", fromSource);

        // The default title is only set when absent, so a title supplied by the caller wins.
        if (!bundle.containsKey("Intents:extra_title")) {
            bundle.putString("Intents:extra_title", context.getString(R.string.guild_title));
        }
        // The device travels as JSON text, and onCreate parses it into a new object rather than
        // receiving this instance.
        bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
        // Passes this fragment's class name with the launch so the host activity shows this page.
        bundle.putString("extra_className", iCLICKAddDeviceStartGuildFragment.class.getName());
        FragmentHostActivity.launch(context, bundle);
    }
    private CachedAspectRatioImageView guildImage;
    /**
     * Set in onCreate from the JSON argument, and replaced each time the fragment is created.
     */
    public DeviceControllerObject deviceInfo = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guild_ok:

                // Reads the source stored by openGuild. A missing value defaults to empty and
                // takes the last branch.
                final String fromS = getArguments().getString("iCLICKAddDeviceStartGuildFragment:EXTRA_FROM", "");
                if (fromS.equals("FROM_QRCODE")) {
                    // Only the QR code source opens the fast add page, with no bundle. All other
                    // sources call addDevice directly.
                    ICLICKAddDeviceHelper.goToAddFragmentFast(getActivity(), deviceInfo, null);
                } else if (fromS.equals("FROM_RF_LIST")) {
                    ICLICKAddDeviceHelper.addDevice(getContext(), deviceInfo);
                } else {
                    ICLICKAddDeviceHelper.addDevice(getContext(), deviceInfo);
                }
                // Closes the hosting activity once the next step has been started.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A BrandRecord serves as the concrete device. If the argument is missing, loadFromJson
        // gets an empty string.
        deviceInfo = new BrandRecord();
        deviceInfo.loadFromJson(getArguments().getString("Intents:extra_json_query", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_add_guide, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.guild_ok).setOnClickListener(this);
        guildImage = v.findViewById(R.id.guild_image);
        // The URL is the configGuide value that openGuild put in the arguments.
        guildImage.loadUrl(getArguments().getString("extra_show_guild_url"));
        guildImage.setOnClickListener(view -> openGuildImage(view));
    }

    private void openGuildImage(View view) {
        // The preview needs the cached file URI, so taps made before the image has been cached do
        // nothing.
        if (guildImage.isCached()) {
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_title", getString(R.string.guild_title));
            extras.putBoolean("extra_ScreenMode", true);
            extras.putInt("Intents:extra_theme", R.style.Theme_Black_Fullscreen);
            SupportDownloadSingleTouchImageViewActivity.startPreviewIntent(getActivity(), guildImage.getCachedFileUriString(), extras, null, null);
        }
    }
}

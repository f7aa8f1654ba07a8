/*
 * First page of the environment setup. One main device is chosen here, and the user moves on to
 * set up either of two curtain slots. Chosen devices live on the environment category found by
 * this page's "env" label; the button captions are filled from it when the views are bound.
 * Confirm goes on to the key setting screen only once the main device and at least one curtain
 * slot are set.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.env;

import app.device.command.DeviceControllerObject;

import dialog.AlertDialogBuilder;

import app.common.toast.SmartLinkApplication;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateConfigBaseFragment;

import app.remote.DeviceCategory;
import app.remote.RemoteItem;

public class EnvActivityTemplateDeviceConfigFragment extends ActivityTemplateConfigBaseFragment {

    private Button btnFirst;
    private Button btnSecond;
    private Button btnThird;

    /**
     * Stays 0 until a curtain button is clicked. The container reads it through `getCurtainIndex`
     * to tell the curtain page which slot to fill.
     */
    private int curtainIndex = 0;

    /**
     * Kept so the help dialog is built once and reused on later clicks.
     */
    private Dialog dialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_env_device_config_layout;
    }

    @Override
    protected RemoteItem createConfig() {
        return new RemoteItem(6, null, "env");
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        btnFirst = rootView.findViewById(R.id.first);
        if (btnFirst != null) {
            btnFirst.setOnClickListener(this);
        }
        btnSecond = rootView.findViewById(R.id.title_second);
        if (btnSecond != null) {
            btnSecond.setOnClickListener(this);
        }
        btnThird = rootView.findViewById(R.id.title_third);
        if (btnThird != null) {
            btnThird.setOnClickListener(this);
        }
        // Buttons show the devices already stored on the category, so coming back to this page
        // keeps the earlier choices visible.
        if (getDeviceSetting().primary != null) {
            btnFirst.setText(getDeviceSetting().primary.device.getDisplayName());
        }
        if (getDeviceSetting().secondary != null) {
            btnSecond.setText(getDeviceSetting().secondary.device.getDisplayName());
        }
        if (getDeviceSetting().tertiary != null) {
            btnThird.setText(getDeviceSetting().tertiary.device.getDisplayName());
        }
        rootView.findViewById(R.id.help).setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        getActivity().setTitle(R.string.env_device_setting_name);
    }

    /**
     * Casts the category found for this config's label, which `createConfig` sets to "env".
     */
    protected DeviceCategory.EnvCategory getDeviceSetting() {
        return (DeviceCategory.EnvCategory) DeviceCategory.forType(getConfig().label);
    }

    public int getCurtainIndex() {
        return curtainIndex;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The main device is chosen in place. The chosen device then arrives in
            // `onDeviceSelected`.
            case R.id.first:
                //对第一个按钮进行点击
                showChooserForConfig(getConfig());
                break;
            case R.id.title_second:
                //对第二个按钮进行点击
                curtainIndex = 1;
                if (listener != null) {
                    listener.onItemChecked(getConfig(), this);
                }
                break;
            case R.id.title_third:
                //对第三个按钮进行点击
                curtainIndex = 2;
                if (listener != null) {
                    listener.onItemChecked(getConfig(), this);
                }
                break;
            case R.id.help:
                // The first click builds the dialog; every click, the first included, shows the
                // same instance.
                if (dialog == null) {
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_env_key17_help, null);
                    dialog = new AlertDialogBuilder(getContext()).setView(dialogView).setCancelable(true).create();
                    (dialog.getWindow()).setBackgroundDrawable(null);
                }
                dialog.show();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Needs a main device and at least one curtain slot. For example, a main device with only the
     * second slot set passes; a main device with neither slot set shows the hint.
     */
    @Override
    protected void onConfirmClick() {
        //读取设置，查看是否配置有效，然后进入下一步
        DeviceCategory.EnvCategory setting = getDeviceSetting();
        if (setting.primary == null || (setting.secondary == null && setting.tertiary == null)) {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.key17_hint));
            return;
        }

        EnvActivityTemplateKey16Key17SettingFragment.launch(getActivity(), null);
    }

    @Override
    protected void onDeviceSelected(DeviceControllerObject device) {
        // Only a type 6 config, as built by `createConfig`, stores the pick as the main device,
        // keeping the category's label.
        if (getConfig().type == 6) {
            getDeviceSetting().primary = new RemoteItem(6, device, getConfig().label);
            btnFirst.setText(device.getDisplayName());
        }
    }

}

/*
 * Base for a fragment that edits one segment of a scene. It inflates the subclass layout, wires
 * the optional choose, save and cancel buttons to onClick, and lazily builds the RemoteItem being
 * edited through createConfig. The choose button lists the devices of the config's DeviceCategory
 * in a dialog; a pick is stored in config.device and then passed to onDeviceSelected. Views
 * registered with bindButton carry a RemoteEntry tag; once a device is set, tapping one opens a
 * second dialog whose pick is written into that entry and shown as the button's text. Saving and
 * loading are gated by the attached ItemListener.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import callback.DeviceCallback;

import app.device.command.DeviceControllerObject;

import dialog.AlertDialogBuilder;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.List;

import app.remote.DeviceCategory;
import app.remote.ItemListener;
import app.remote.RemoteEntry;
import app.remote.RemoteItem;

import app.device.command.DeviceKey;

import app.command.StudyCodeCodec;

/***
 * 这个是配置场景中一个段落的界面基类
 */
public abstract class ActivityTemplateConfigBaseFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Edited segment; read it only through getConfig, which creates it on first use.
     */
    private RemoteItem config;
    protected ItemListener listener;
    protected View hiddenView = null;
    /**
     * Every view passed to bindButton, each held at most once; updates lock on the list itself.
     */
    protected List<View> boundViews = new ArrayList<>(50);

    public ActivityTemplateConfigBaseFragment() {
    }

    private void handleClick(View view) {
        onButtonClick(view);
    }

    /**
     * Reached from the device dialog through itemSelectedListener; the pick is recorded on the
     * config before the subclass hook runs, so onDeviceSelected already sees it in getConfig().
     */
    private void onItemPicked(DeviceControllerObject device) {
        getConfig().device = device;
        onDeviceSelected(device);
    }

    /**
     * i indexes the dialog's titles, which showDeviceChooser built in the same order as items, so
     * items.get(i) is the tapped device.
     */
    private void onDeviceDialogSelected(List<DeviceControllerObject> items, DialogInterface dialogInterface, int i) {
        DeviceControllerObject deviceControllerObject = items.get(i);
        itemSelectedListener.onDeviceSelected(deviceControllerObject);
    }

    private View.OnClickListener clickListener=this::handleClick;

    private DeviceCallback itemSelectedListener=this::onItemPicked;

    /**
     * which indexes choices as they were filled by the latest showButtonChooser call; the chosen
     * child's key is copied into the entry bound to the tapped view, and its label is refreshed.
     */
    private void onButtonDialogSelected(RemoteEntry remoteEntry, View view, DialogInterface dialogInterface, int which) {
        remoteEntry.item = choices.get(which).item;
        bindButtonLabel(view, remoteEntry);
    }

    /**
     * Looked up by the config's label on each call rather than cached.
     */
    protected DeviceCategory getConfigData() {
        return DeviceCategory.forType(getConfig().label);
    }

    protected void afterBindViews(View base) {

    }

    /**
     * Every lookup is null-checked, so a subclass layout may omit any of these views; the hidden
     * view starts as GONE.
     */
    protected void bindViews(View base) {
        View deviceButton = base.findViewById(R.id.activity_template_config_button_choose);
        if (deviceButton != null) {
            deviceButton.setOnClickListener(this);
        }
        View confirmButton = base.findViewById(R.id.activity_template_config_button_save);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        View cancelButton = base.findViewById(R.id.activity_template_config_button_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        hiddenView = base.findViewById(R.id.activity_template_config_hidden_view);
        if (hiddenView != null) {
            hiddenView.setVisibility(View.GONE);
        }
    }

    /**
     * Tests the category's device, not config.device; showDeviceChooser uses it to pick which name
     * to show.
     */
    protected boolean isConfigEmpty() {
        return getConfigData().device == null;
    }

    /**
     * Choosing a button requires a device in the config first; otherwise only a toast appears. The
     * view's tag is expected to be the RemoteEntry set by bindButton or bindButtonLabel.
     */
    protected void onButtonClick(View base) {
        base.getId();
        if (getConfig().device != null) {
            RemoteEntry remoteEntry = (RemoteEntry) base.getTag();
            showButtonChooser(base, remoteEntry);
        } else {
            SmartLinkApplication.current().showToast(getActivity(), getString(R.string.tip_not_select_object));
        }
    }

    protected void onConfirmClick() {

    }

    protected void onCancelClick() {

    }

    /**
     * Taps go to onButtonClick through clickListener; calling this again for the same view
     * replaces the tag but does not add the view to boundViews twice.
     */
    protected void bindButton(View v, RemoteEntry remoteEntry) {
        if (v != null) {
            v.setOnClickListener(clickListener);
            v.setTag(remoteEntry);
            synchronized (boundViews) {
                if (!boundViews.contains(v)) {
                    boundViews.add(v);
                }
            }
        }
    }

    /**
     * Example: while the category has no device, a device with display name Lamp that
     * StudyCodeCodec flags as special is listed as Lamp followed by the read-type string in
     * parentheses; once a device is set, alias-or-name is used instead.
     */
    protected void showDeviceChooser(final List<DeviceControllerObject> items) {
        String[] titles = new String[items.size()];
        int index = 0;
        StringBuilder aliasBuilder = new StringBuilder();
        final String nameRead = "(" + getString(R.string.string_device_type_read) + ")";

        boolean isDisplayMode = isConfigEmpty();
        for (DeviceControllerObject item : items) {
            // The builder is reused for each item and cleared here, so one title does not carry
            // over into the next.
            aliasBuilder.setLength(0);
            if (isDisplayMode) {
                aliasBuilder.append(item.getDisplayName());
            } else {
                aliasBuilder.append(item.getAliasOrName());
            }

            // 对特殊设备追加提示文字
            if (StudyCodeCodec.isSpecialDevice(item))
                aliasBuilder.append(nameRead);

            titles[index] = aliasBuilder.toString();

            index++;
        }

        // Back and outside touches do not close it, so only the cancel button or an item tap does.
        new AlertDialogBuilder(getActivity()).setTitle(R.string.string_choose_device).setCancelable(false)
                .setNegativeButton(R.string.string_cancel)
                .setItems(titles, (dialogInterface, i) -> ActivityTemplateConfigBaseFragment.this.onDeviceDialogSelected(items, dialogInterface, i))
                .show();
    }

    /**
     * Candidate devices come from the category matching the config's label, as returned for the
     * config's type.
     */
    protected void showChooserForConfig(final RemoteItem config) {
        DeviceCategory config_data = DeviceCategory.forType(config.label);
        List<DeviceControllerObject> items = config_data.getItems(config.type);
        showDeviceChooser(items);
    }

    /**
     * Options of the most recent button dialog; onButtonDialogSelected resolves which against
     * whatever this list holds at tap time.
     */
    List<RemoteEntry> choices = new ArrayList<>();

    /**
     * Children take precedence: an entry with three children offers three options. Without
     * children it offers itself if it has a key, and with neither a toast replaces the dialog.
     * Every listed entry needs a non-null item, since its name is read.
     */
    protected void showButtonChooser(final View base, final RemoteEntry entry) {
        String[] options;
        choices.clear();
        List<RemoteEntry> children = entry.children;
        if (children != null) {
            choices.addAll(children);
        } else if (entry.item != null) {
            choices.add(entry);
        }
        options = new String[choices.size()];
        int i = 0;
        for (RemoteEntry remoteEntry : choices) {
            options[i] = remoteEntry.item.name;
            i++;
        }
        if (choices.size() > 0) {
            new AlertDialogBuilder(getActivity()).setTitle(R.string.string_choose_button).setCancelable(false)
                    .setNegativeButton(R.string.string_cancel).setItems(options, (dialog, which) -> {
                        onButtonDialogSelected(entry, base, dialog, which);
                    }).show();
        } else {
            SmartLinkApplication.current().showToast(getActivity(), "No buttons available.");
        }
    }

    protected abstract int getLayoutId();

    protected abstract RemoteItem createConfig();

    protected abstract void onDeviceSelected(DeviceControllerObject device);

    protected void onViewsReady() {

    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Both checks return false when no listener is set; otherwise the listener decides for the
     * current config.
     */
    protected boolean canSaveConfig() {
        return listener != null && listener.onItemChecked(getConfig(), this);
    }

    protected boolean canLoadConfig() {
        return listener != null && listener.onItemClicked(getConfig(), this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_template_config_button_choose: {
                showChooserForConfig(getConfig());
                break;
            }
            case R.id.activity_template_config_button_save: {
                onConfirmClick();
                break;
            }
            case R.id.activity_template_config_button_cancel: {
                onCancelClick();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: bindViews wires the views before afterBindViews and onViewsReady let
        // subclasses use them.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        afterBindViews(view);
        onViewsReady();
    }

    /**
     * Only Button views get text; any other view just receives the tag. A null key shows the
     * placeholder string.
     */
    protected void bindButtonLabel(View v, RemoteEntry remoteEntry) {
        if (v != null) {
            v.setTag(remoteEntry);
            if (v instanceof Button) {
                Button button = (Button) v;
                DeviceKey key = remoteEntry.item;
                if (key != null) {
                    button.setText(key.name);
                } else {
                    button.setText(getString(R.string.string_no_button_selected));
                }
            }
        }
    }

    protected RemoteItem getConfig() {
        if (config == null) {
            config = createConfig();
        }
        return config;
    }
}

/*
 * Shows one device controller's details in a fragment hosted by FragmentHostActivity, and lets the
 * user open its linked pages, edit it or delete it. The static launchers pack the device's JSON
 * and flags into the host's extras. onCreate rebuilds deviceModel from that JSON and registers on
 * the default EventBus, and onViewCreated looks up the views and fills them through
 * bindDeviceInfo. Update events replace deviceModel and refill the views, and delete events for
 * the same id close the activity. Deleting goes through confirmDelete, a confirmation dialog and
 * DeleteDeviceConfirmListener; subclasses can hook onDeviceDeleted and setupContent.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.BrowserLauncher;
import app.util.SessionManager;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportUrlSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.alnorix.core.view.DrawableTextView;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BxkViewFragment extends QADKFragment implements View.OnClickListener {

    private TextView ownerText, versionText, deviceNameText, statusText, detailText, summaryText, locationText, modelText, serialText;
    private CachedAspectRatioImageView previewImage, photoImage, thumbnailImage;
    /**
     * Device shown by the screen; it is built from the JSON argument in onCreate and replaced by
     * update events, so click and menu handlers always read the latest copy.
     */
    protected DeviceControllerObject deviceModel;
    /**
     * Decides whether the delete menu action is added; it is read from the "extra_enable_delete"
     * argument and defaults to true when that key is absent.
     */
    protected boolean deleteEnabled = true;
    private ImageView linkImage, iconImage;
    private DrawableTextView infoButton, supportButton, manualButton, extraButton;
    /**
     * Container handed to setupContent after binding, so subclasses can place their own views in
     * it.
     */
    protected FrameLayout contentLayout;
    /**
     * Account captured in onCreate; DeleteDeviceConfirmListener and DeleteDeviceResultCallback
     * read its uid and pwd straight from this package-visible field.
     */
    Account userAccount;

    /**
     * Starts the host activity with extras naming this class. A null device leaves out the JSON,
     * and onCreate then finishes the activity. Caller options are merged last, so they can
     * override the title or class-name keys.
     */
    public static void launch(Context activity, DeviceControllerObject deviceControllerObject, Bundle options) {
        Bundle extras = new Bundle();
        extras.putString("Intents:extra_title", activity.getString(R.string.bxk_title));
        extras.putString("extra_className", BxkViewFragment.class.getName());
        if (deviceControllerObject != null) {
            extras.putString("Intents:extra_json_query", deviceControllerObject.json);
        }
        if (options != null) {
            extras.putAll(options);
        }
        FragmentHostActivity.startFragment(activity, extras);
    }

    /**
     * The flag is stored first and the options are merged after it, so an options bundle holding
     * "extra_enable_delete" wins over the deleteEnabled argument. launch then merges this whole
     * bundle over its own keys.
     */
    public static void launchWithDeleteOption(Context activity, DeviceControllerObject deviceControllerObject, Bundle options,
                                              boolean deleteEnabled) {
        Bundle extras = new Bundle();
        extras.putBoolean("extra_enable_delete", deleteEnabled);
        if (options != null) {
            extras.putAll(options);
        }
        launch(activity, deviceControllerObject, extras);
    }

    /**
     * Runs on the main thread because it touches views. An update event replaces deviceModel and
     * rebinds. Either delete event finishes the host activity when its payload has the same id as
     * the shown device. Events with null data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_update_device_controller) {
            if (event.data != null) {
                deviceModel = (DeviceControllerObject) event.data;
                DebugLog.debugPrint("BxkViewFragment", "deviceChangeEvent deviceChangeEvent model_update_device_controller " + deviceModel.getDisplayName());
                bindDeviceInfo();
            }
        } else if (event.eventId == R.id.model_delete_device_controller ||
                event.eventId == R.id.model_delete_default_device_controller) {
            if (event.data != null) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
                DebugLog.debugPrint("BxkViewFragment",
                        "deviceChangeEvent deviceChangeEvent model_delete_device_controller model_delete_default_device_controller" + deviceControllerObject.getDisplayName());
                // Only the deletion of the device on screen closes it; deletions of other devices
                // leave the screen open.
                if (deviceControllerObject.id == deviceModel.id) {
                    getActivity().finish();
                }
            }

        }
    }

    //item点击调用的方法
    @Override
    public void onClick(View view) {
        // The two guide buttons open their URL only when it starts with "http"; otherwise a
        // message says there is none. For example, an empty specification shows the
        // no_specification text.
        switch (view.getId()) {
            case R.id.specification_button:
                if (!TextUtils.isEmpty(deviceModel.specification) && deviceModel.specification.startsWith("http")) {
                    BrowserLauncher.openUrl(getActivity(), deviceModel.specification);
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.no_specification));
                }
                break;
            case R.id.support_button:
                if (!TextUtils.isEmpty(deviceModel.usageGuide) && deviceModel.usageGuide.startsWith("http")) {
                    BrowserLauncher.openUrl(getActivity(), deviceModel.usageGuide);
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.no_usageguide));
                }
                break;
            // Opens the full-screen viewer on the locally cached file, so a tap does nothing until
            // the thumbnail has been cached.
            case R.id.thumbnail_icon: {
                if (!TextUtils.isEmpty(deviceModel.importPicture)) {
                    String path = thumbnailImage.getCachedFileUriString();
                    if (!TextUtils.isEmpty(path)) {
                        SupportUrlSingleTouchImageViewActivity.start(getContext(), path, view);
                    }
                }

            }
            break;
            case R.id.venderService_btn:
                // No check is made here because bindDeviceInfo makes this button visible and
                // clickable only when venderService is non-empty.
                BrowserLauncher.openUrl(getActivity(), deviceModel.venderService);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        userAccount = AccountManager.getInstance().getCurrentAccount();
        // Paired with the unregister in onDestroy, so registration spans the fragment's whole
        // lifetime rather than only its view's.
        EventBus.getDefault().register(this);

        String jsonQuery = getArguments().getString("Intents:extra_json_query");
        deleteEnabled = getArguments().getBoolean("extra_enable_delete", true);
        if (!TextUtils.isEmpty(jsonQuery)) {
            deviceModel = new DeviceControllerObject();
            deviceModel.loadFromJson(jsonQuery);
        } else {
            DebugLog.logError("BxkViewFragment", "onCreate smartDeviceControllerObject == null, finish activity");
            // Without the device JSON there is nothing to show, so the host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (deleteEnabled) {
            // The string resource id doubles as the menu item id, which is what
            // onOptionsItemSelected matches on.
            MenuItem item = menu.add(0, R.string.action_delete, 0, R.string.action_delete);
            item.setIcon(R.drawable.ic_action_discard);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Order 1 places edit after the optional delete item, which uses order 0.
        MenuItem item = menu.add(0, R.string.device_edit, 1, R.string.device_edit);
        item.setIcon(R.drawable.ic_action_edit);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.home_bxk_layout_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Editing requires HomeManagerFragment.isHomeOwner to accept the current home. Otherwise a
        // tip dialog is shown, and the item still counts as handled.
        if (item.getItemId() == R.string.device_edit) {
            if (!HomeManagerFragment.isHomeOwner(AddressInfo.current)) {
                DialogHelper.showMessage(getActivity(), getString(R.string.permission_not_home_onwer_tip));
            } else {
                BxkEditFragment.launch(getActivity(), deviceModel, null);
            }
            return true;
        } else if (item.getItemId() == R.string.action_delete) {
            // Goes through the login check and the confirmation dialog in confirmDelete.
            confirmDelete(deviceModel);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.content_layout);
        ownerText = (TextView) view.findViewById(R.id.device_owner_text);
        linkImage = view.findViewById(R.id.venderService_btn);
        versionText = (TextView) view.findViewById(R.id.version_text);
        statusText = (TextView) view.findViewById(R.id.device_status_text);
        modelText = (TextView) view.findViewById(R.id.device_model_text);
        serialText = (TextView) view.findViewById(R.id.serial_text);
        previewImage = view.findViewById(R.id.priview_sliding_image);
        iconImage = view.findViewById(R.id.icon_image);
        deviceNameText = (TextView) view.findViewById(R.id.device_name_text);
        locationText = (TextView) view.findViewById(R.id.location_text);
        detailText = (TextView) view.findViewById(R.id.detail_text);
        detailText.setOnClickListener(this);
        summaryText = (TextView) view.findViewById(R.id.summary_text);
        photoImage = (CachedAspectRatioImageView) view.findViewById(R.id.photo_image);
        infoButton = view.findViewById(R.id.brief_button);
        supportButton = view.findViewById(R.id.support_button);
        supportButton.setOnClickListener(this);
        manualButton = view.findViewById(R.id.manual_button);
        extraButton = view.findViewById(R.id.extra_button);
        // Wired by id only, since onClick identifies this button by its id.
        view.findViewById(R.id.specification_button).setOnClickListener(this);
        thumbnailImage = view.findViewById(R.id.thumbnail_icon);
        thumbnailImage.setOnClickListener(this);
        // Every view must be found before bindDeviceInfo writes to them; setupContent runs
        // afterwards, so subclasses see the filled screen.
        bindDeviceInfo();
        setupContent(contentLayout);

    }

    //显示设备信息
    private void bindDeviceInfo() {
        // Also called after each update event, so every view it touches is set again. For example,
        // the vendor link is hidden first and is shown again only when venderService is set.
        deviceNameText.setText(deviceModel.deviceName);

        // Each line fills one format string with one field, and the field comes from the string
        // resource rather than the view's name: versionText shows the dealer and serialText the
        // company URL.
        ownerText.setText(getString(R.string.control_producer, deviceModel.producer));
        versionText.setText(getString(R.string.control_dealer, deviceModel.dealer));
        statusText.setText(getString(R.string.control_salesArea, deviceModel.salesArea));
        modelText.setText(getString(R.string.control_producingArea, deviceModel.producingArea));
        serialText.setText(getString(R.string.control_companyUrl, deviceModel.companyUrl));

        linkImage.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(deviceModel.venderService)) {
            linkImage.setVisibility(View.VISIBLE);
            linkImage.setOnClickListener(this);
        }

        locationText.setText(getString(R.string.control_location, deviceModel.bxkLabel));
        // Prefers deviceIcon over productImage; when both are empty the photo is left as it was.
        if (!TextUtils.isEmpty(deviceModel.deviceIcon)) {
            photoImage.loadImage(deviceModel.deviceIcon);
        } else if (!TextUtils.isEmpty(deviceModel.productImage)) {
            photoImage.loadImage(deviceModel.productImage);
        }

        // Hidden when there is no imported picture, which also means onClick's thumbnail case
        // never runs for such a device.
        if (TextUtils.isEmpty(deviceModel.importPicture)) {
            thumbnailImage.setVisibility(View.GONE);
        } else {
            thumbnailImage.loadImage(deviceModel.importPicture);
            thumbnailImage.setVisibility(View.VISIBLE);
        }


        // Builds one line per field: the label, two spaces, the value and a newline. For example,
        // the MAC line is the control_mac label, two spaces, the mac, then a newline.
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append(getString(R.string.control_deviceModel)).append("  ").append(deviceModel.deviceModel).append("\n");
        summaryBuilder.append(getString(R.string.control_machineCoding)).append("  ").append(deviceModel.machineCoding).append("\n");
        summaryBuilder.append(getString(R.string.control_producingDate)).append("  ").append(deviceModel.producingDate).append("\n");
        summaryBuilder.append(getString(R.string.control_buyDate)).append("  ").append(deviceModel.buyDate).append("\n");
        summaryBuilder.append(getString(R.string.control_ssid)).append("  ").append("\n");
        summaryBuilder.append(getString(R.string.control_mac)).append("  ").append(deviceModel.mac).append("\n");
        summaryBuilder.append(getString(R.string.control_modbusAddress)).append("  ").append(deviceModel.getModbusAddressText()).append("\n");
        summaryBuilder.append(getString(R.string.control_bxkNo)).append("  ").append(deviceModel.bxkNo).append("\n");
        summaryBuilder.append(getString(R.string.control_carNo)).append("  ").append("\n");

        summaryText.setText(summaryBuilder.toString());

    }

    /**
     * When no one is logged in, the login dialog is shown and nothing else happens. Otherwise a
     * confirm dialog opens, and its OK runs DeleteDeviceConfirmListener with this fragment and the
     * given device.
     */
    protected void confirmDelete(DeviceControllerObject deviceControllerObject) {
        if (!SessionManager.getInstance().isLoggedIn()) {
            SmartLinkApplication.current().createLoginDialog(getActivity()).show();
            return;
        }
        DialogHelper.showConfirm(getActivity(), null, getString(R.string.device_delete_confirm), getString(android.R.string.ok), getString(android.R.string.cancel), new DeleteDeviceConfirmListener(this, deviceControllerObject));
    }

    //只是回调方法
    protected void onDeviceDeleted(DeviceControllerObject deviceControllerObject) {
    }

    /**
     * Subclass hook for filling contentLayout; it is empty here.
     */
    protected void setupContent(FrameLayout frameLayout) {

    }
}

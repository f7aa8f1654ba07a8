/*
 * Lists BLE device types for the current category and adds the one the user picks. A type with
 * hasChild first loads its sub-devices by parent deviceType; one sub-device is added at once,
 * while any other count is offered in a picker. Adding fetches a BLE address through DeviceApi
 * and, on success, opens SuperiCLICKEditStudyCodeModeFragment in a host activity with the
 * controller object's json. Each network step shows the progress dialog and its callback dismisses
 * it.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.address.AddressInfo;
import app.common.toast.SmartLinkApplication;
import app.command.DeviceAddRouter;
import app.device.command.BleInfo;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device2.DeviceApi;
import app.device2.DeviceListSnapshot;
import app.device2.TextDeviceAdapter;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class iCLICKChooseXiaoleiListFragment_ble extends iCLICKChooseDevicePinpaiListFragment  {
    /**
     * Created in onCreate; nothing else in this class reads it.
     */
    protected BleInfo deviceHelper = null;


    /**
     * which is the tapped item's position, matching list order because the picker items were built
     * from the same list.
     */
    private void onSubDeviceSelected(List list, DialogInterface dialog, int which) {
        addDevice((BrandRecord) list.get(which));
    }

    private void onDeviceListLoaded(ApiResponse s) {
        dismissProgressDialog();
        if (s.isSuccess()) {
            Object object = s.data;
            // A successful response whose data is not a List only dismisses the progress dialog;
            // an empty list reaches the picker branch and shows a dialog with no items.
            if (object instanceof List) {
                final List<BrandRecord> list = (List<BrandRecord>) object;
                if (list.size() == 1) {
                    addDevice(list.get(0));
                } else {
                    //弹窗
                    String[] items = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        items[i] = list.get(i).deviceName;
                    }

                    new AlertDialogBuilder(getContext()).setTitle(R.string.dialog_title_ble_select_child_device_title)
                            .setItems(items, (dialog, which) -> onSubDeviceSelected(list, dialog, which))
                            .setNegativeButton(android.R.string.cancel).show();
                }
            }
        } else {
            SmartLinkApplication.current().showErrorMessage(getActivity(), s.message);
        }
    }

    /**
     * The success result is cast to DeviceControllerObject; the bundle carries type 1, the edit
     * title, its json as the query and the editor fragment's class name.
     */
    private void openBleEditor(ApiResponse s) {
        dismissProgressDialog();
        if (s.isSuccess()) {
            Bundle bundle = new Bundle();
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) s.result;
            bundle.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            bundle.putString("Intents:extra_title", getString(R.string.title_ble_control_device_edit));
            bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
            bundle.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_ble", "goAddBleDevice " + deviceControllerObject.json);
            DeviceAddRouter.launchHostActivity(getContext(), deviceControllerObject, bundle);
        } else {
            DialogHelper.show(getContext(), s.message);
        }
    }

    /**
     * Loads sub-devices asynchronously, passing the chosen record's deviceType as the "parent"
     * parameter; the response goes to onDeviceListLoaded.
     */
    private void loadSubDevices(BrandRecord device) {
        showProgress("");
        HashMap<String, String> params = new HashMap<>();
        params.put("parent", device.deviceType);
        DeviceApi.fetchDevicesAsync(null, params, this::onDeviceListLoaded);
    }

    private void addDevice(BrandRecord device) {
        showProgress("");
        DeviceApi.fetchBleAddress(getContext(), device, this::openBleEditor);

    }

    @Override
    protected Object loadInBackground() {
        // A successful device list is wrapped in a snapshot whose sequenceId is the current time
        // in milliseconds, so each load gets a new id; a failed response is returned unchanged.
        ApiResponse response = DeviceApi.fetchDevices(categoryObject.protocolType, null);
        if (response.isSuccess()) {
            DeviceListSnapshot snapshot = new DeviceListSnapshot();

            snapshot.devices = (List) response.result;
            snapshot.sequenceId = new Date().getTime();

            response.result = snapshot;
        }
        return  response;
    }

    @Override
    protected void setupRecyclerView(View fragmentView, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(fragmentView, recyclerView);
        recyclerView.initGridLayout(1,
                2,
                -1,
                8, 8, getResources().getColor(android.R.color.transparent));
        // listAdapter is reassigned after the superclass setup, so the recycler view shows this
        // TextDeviceAdapter.
        listAdapter = new TextDeviceAdapter(getContext());
        recyclerView.setAdapter(listAdapter);
        swipeRefreshLayout.setEnabled(isLoadEnabled());
        // 12dp is converted to pixels for all four sides; turning clipToPadding off lets items
        // scroll through the padded area.
        int padding = DensityUtil.dpToPx(getContext(), 12.0F);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setClipToPadding(false);


    }

    @Override
    protected void onDeviceChosen(BrandRecord device) {
        AddressInfo addressInfo = AddressInfo.current;
        // Same room check as adding: without a current address or with homeId -1, only the
        // gateway-not-bound dialog is shown.
        if (addressInfo != null && addressInfo.homeId != -1L) {
            if (device.hasChild) {
                //是组合设备类型，细分下级设备
                loadSubDevices(device);
            } else {
                addDevice(device);
            }
        } else {
            DialogHelper.show(getActivity(), getString(R.string.gateway_is_not_bounded_to_room));
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        deviceHelper = new BleInfo();
    }
}

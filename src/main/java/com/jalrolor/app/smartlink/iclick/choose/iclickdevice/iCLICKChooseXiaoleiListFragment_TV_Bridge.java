/*
 * Lists 2.4G code records fetched from the gateway and turns the chosen one into a device. A
 * record with protocol type "4005" first needs an 8-hex-digit address typed into a dialog. A valid
 * address is stored in gatewayHelper, and loadChannelList then rewrites each key's value in a
 * background task. It adds an extra key group when the address's first byte is 3 or more, lets
 * subclasses append keys through appendExtraItems, and hands the built DeviceControllerObject to
 * ICLICKAddDeviceHelper. Other records are added directly with an empty label, and every add needs
 * a current address whose homeId is not -1.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.address.AddressInfo;
import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.command.Address24g;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.edit.ICLICKAddDeviceHelper;
import app.device.edit.TwoFourGHelper;
import app.device2.DeviceItemHolder;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.TaskRunner;
import app.command.GatewayRequestHelper;

import account.AccountInfo;

import account.AccountManager;

import dialog.DialogHelper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Device2_4GAddressInputDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class iCLICKChooseXiaoleiListFragment_TV_Bridge extends iCLICKSimpleChooseXiaoleiListFragment<BrandRecord> {
    /**
     * Holds the address accepted by checkAddressInput; loadChannelList reads it on the background
     * thread, so it must be set before that call starts.
     */
    protected Address24g gatewayHelper = new Address24g();
    /**
     * Validator for the address dialog: accepts only a non-empty string of exactly 8 characters
     * that ByteUtils.hexToBytes parses without NumberFormatException, e.g. "1400A1B2". On
     * acceptance it stores the address and starts loadChannelList; otherwise it shows the format
     * toast. Returns true when the address was rejected and false when it was accepted; isMac is
     * not read.
     */
    private boolean checkAddressInput(final BrandRecord brandRecord, String address, boolean isMac) {
        boolean showAddressInputDialog = true;
        if (!TextUtils.isEmpty(address)) {
            if (address.length() == 8) {
                try {
                    // The parsed bytes are discarded; the call only checks the string, throwing
                    // for non-hex text before anything is stored.
                    ByteUtils.hexToBytes(address);
                    gatewayHelper.setAddress(address);
                    loadChannelList(brandRecord);
                    showAddressInputDialog = false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        if (showAddressInputDialog) {
            SmartLinkApplication.current().showToast(R.string.error_device_address_fomrat);
        }
        return showAddressInputDialog;
    }

    /**
     * Builds the controller object off the UI thread and adds the device when it succeeds. Any
     * exception in the build is returned instead, its message is shown, and no device is added.
     */
    private void loadChannelList(final BrandRecord brandRecord) {
        showProgress("");
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public Object run() {
                try {
                    String brandDeviceMac = gatewayHelper.getAddress();
                    // An address beginning with "14" loses its first four characters, so
                    // "1400A1B2" becomes "A1B2"; that shorter value is appended to key values and
                    // fails the length-8 test further down, so no key group is added for it.
                    if (brandDeviceMac.startsWith("14")) {
                        brandDeviceMac = brandDeviceMac.substring(4);
                    }
                    List<DeviceKey> deviceKeys = DeviceKey.parseList(new JSONArray(brandRecord.ykMessage));
                    // maxDeviceKeyIndex keeps the largest keyIndex seen but never drops below 100,
                    // so the extra group gets index 101 when every existing index is 100 or less.
                    int maxDeviceKeyIndex = 100;
                    for (DeviceKey deviceKey : deviceKeys) {
                        if (deviceKey.keyIndex > maxDeviceKeyIndex) {
                            maxDeviceKeyIndex = deviceKey.keyIndex;
                        }
                        // Only the first KeyValue of each key is read and rewritten.
                        DeviceKey.KeyValue keyValue = deviceKey.getKeyValue(0);
                        if (keyValue.value.contains("/")) {
                            String[] msgs = keyValue.value.split("/");
                            // A value in "major/minor/code" form, e.g. "2/5/AB12", sets major 2,
                            // minor 5 and value "AB12" and skips the address step; any other slash
                            // count falls through to the defaults. A non-numeric part makes
                            // Integer.valueOf throw, which ends the task with that exception.
                            if (msgs.length == 3) {
                                keyValue.major = Integer.valueOf(msgs[0]);
                                keyValue.minor = Integer.valueOf(msgs[1]);
                                keyValue.value = msgs[2];
                                continue;
                            }
                        }
                        keyValue.major = DeviceKey.MAJOR_DEFAULT;
                        keyValue.minor = DeviceKey.MINOR_DEFAULT;
                        // Other values are cut to their first 8 characters and, when an address is
                        // set, the address is appended, e.g. "0102030405" with address "A1B2C3D4"
                        // becomes "01020304A1B2C3D4".
                        if (keyValue.value.length() > 8) {
                            keyValue.value = keyValue.value.substring(0, 8);
                        }
                        if (gatewayHelper.hasAddress()) {
                            keyValue.value += brandDeviceMac;
                        }


                    }

                    //网关版本要在V3.X.Y以上
                    if (brandDeviceMac.length() == 8 && Integer.valueOf(brandDeviceMac.substring(0, 2), 16) >= 3) {
                        //添加通道打点配置
                        DeviceKey powerHelpKey = TwoFourGHelper.createKeyGroup(getContext(), brandDeviceMac, maxDeviceKeyIndex + 1);
                        // The group is only built when the address is 8 characters and its first
                        // byte read as hex is 3 or more, e.g. "03A1B2C3" gives 3; a null result
                        // adds nothing.
                        if (powerHelpKey != null) {
                            DebugLog.debugPrint("iCLICKChooseXiaoleiListFragment_TV_Bridge", "parse CONFIG_2_4G_CH_POINT_ENABLED create powerHelpKey=" + powerHelpKey);
                            deviceKeys.add(powerHelpKey);
                        }
                    }
                    // Runs after all built-in keys are rewritten and added, so overrides see the
                    // final list and anything they append is serialized below.
                    appendExtraItems(deviceKeys, brandRecord);

                    JSONArray array = new JSONArray();
                    for (DeviceKey deviceKey : deviceKeys) {
                        array.put(deviceKey.toJson());
                    }


                    DeviceControllerObject deviceControllerObject = new DeviceControllerObject();
                    // The record's own json is the base; ykmessageStr is replaced by the rewritten
                    // keys, and record_id and did are set to -1 with an empty bxk_label. Any JSON
                    // or parse failure up to here is caught and returned as the result.
                    JSONObject json = new JSONObject(brandRecord.json);
                    json.put("ykmessageStr", array.toString());
                    json.put("record_id", -1);
                    json.put("bxk_label", "");
                    json.put("did", -1);
                    
                    deviceControllerObject.loadFromJson(json);
                    return deviceControllerObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // Runs the interface's default post-execute step before this class's handling.
                TaskRunner.Task.super.onPostExecute(result);
                dismissProgressDialog();
                // A failed build closes the loading dialog and shows the error message.
                if (result instanceof DeviceControllerObject) {
                    ICLICKAddDeviceHelper.addDevice(getContext(), (DeviceControllerObject) result);
                } else if (result instanceof Exception && getActivity() != null) {
                    DialogHelper.show(getActivity(), SmartLinkApplication.current().getErrorMessage((Exception) result));
                }
            }
        });
    }

    /**
     * Created on the first "4005" click and reused; each click sets a new validator so the address
     * is checked against the record just clicked.
     */
    private Device2_4GAddressInputDialogFragment addressDialog = null;

    /**
     * Empty hook, called on the background thread inside loadChannelList; overrides run off the UI
     * thread and may add keys to the list.
     */
    protected void appendExtraItems(List<DeviceKey> deviceKeys, BrandRecord brandRecord) {

    }

    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            JSONObject postJson = new JSONObject();
            postJson.put("uid", accountInfo.uid);
            postJson.put("pwd", accountInfo.pwd);
            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("app.device.24code.data.get", postJson));
            if (apiResponse.isSuccess()) {
                apiResponse.result = DeviceBase.parseList(BrandRecord.class, apiResponse.dataArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return apiResponse;
    }

    @Override
    public void onBindItem(QADKRecyclerView.BaseViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        // Only DeviceItemHolder rows have their icon hidden; other holder types keep the
        // superclass binding unchanged.
        if (viewHolder instanceof DeviceItemHolder) {
            //隐藏图标
            ((DeviceItemHolder) viewHolder).icon.setVisibility(View.GONE);

        }
    }

    @Override
    protected QADKRecyclerView.BaseViewHolder<BrandRecord> createViewHolder(Context context, ViewGroup parent) {
        return DeviceItemHolder.createImageTextViewHolder(context, parent);
    }

    @Override
    protected void onItemClicked(final BrandRecord device) {
        AddressInfo addressInfo = AddressInfo.current;
        // No current address, or a homeId of -1, means the gateway has no room, so a dialog is
        // shown and nothing is added.
        if (addressInfo != null && addressInfo.homeId != -1L) {
            if ("4005".equals(device.protocolType)) {
                if (addressDialog == null) {
                    addressDialog = new Device2_4GAddressInputDialogFragment();
                }
                addressDialog.setValidator((address, isMac) -> checkAddressInput(device, address, isMac));
                addressDialog.show(getChildFragmentManager(), "iCLICKChooseXiaoleiListFragment_TV_Bridge:device2_4G_addressInputDialogFragment");
            } else {
                ICLICKAddDeviceHelper.addDeviceWithEmptyLabel(getContext(), device);
            }
        } else {
            DialogHelper.show(getActivity(), getString(R.string.gateway_is_not_bounded_to_room));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the options menu off after the superclass has run its own onCreate.
        setHasOptionsMenu(false);
    }
}

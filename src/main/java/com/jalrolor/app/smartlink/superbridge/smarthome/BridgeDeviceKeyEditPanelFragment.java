/*
 * Edits the key list of a bridge device controller. onCreate settles the bridge type and the
 * bridge keys from scan parameters, from arguments or from the controller's protocol index. The
 * picker button then hands the chosen key and the current deviceConfig to the study manager when
 * that manager is a BleEventDispatcher. MQTTBridge replaces this picker with the key picker
 * screen. SupportUartBridge instead collects a MAC, an RF address and serial settings, and either
 * saves one hand-built UART key to the cloud or asks the gateway to create a remote control. The
 * created record replaces deviceConfig and goes to the scan flow or the study manager.
 */
package com.jalrolor.app.smartlink.superbridge.smarthome;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import callback.BleEventDispatcher;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.BrandRecord;

import app.address.DeviceBase;

import event.ScanCodeEvent;

import keylist.KeyListHelper;

import app.command.GatewayRequestHelper;
import app.command.StudyCodeCodec;

import iclick.remote.ICLickRemoteHelper;

import account.AccountManager;

import account.AccountInfo;

import com.jalrolor.app.smartlink.superbridge.uart.AbstractUARTDeviceKeyObjectHelper;

import app.device.edit.TwoFourGHelper;

import org.greenrobot.eventbus.EventBus;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyWithStudyEditModePanelFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeDeviceKeyEditPanelFragment extends DeviceKeyWithStudyEditModePanelFragment {
    private View headerView2;
    private View bridgeMenuButton;
    private PopupMenu popupMenu2;
    /**
     * -1 means not yet known; onCreate fills it in from three sources in turn.
     */
    private int bridgeType = -1;
    /**
     * onCreate leaves this non-null, except when it finishes the activity because
     * bridge_rf_address is missing.
     */
    private List<DeviceKey> bridgeKeyList = null;

    /**
     * The picker button opens the key picker screen with a copy of this fragment's arguments plus
     * a title, in place of the base class's popup. Other clicks go to the base class.
     */
    public static class MQTTBridge extends BridgeDeviceKeyEditPanelFragment {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.picker_menu) {
                Bundle bundle = new Bundle(getArguments());
                bundle.putString("Intents:extra_title", getString(R.string.picker_brand_title));
                KeyListHelper.openKeyPicker(getContext(), bundle);
            } else {
                super.onClick(v);
            }
        }
    }
    public static class SupportUartBridge extends BridgeDeviceKeyEditPanelFragment {
        private EditText macEdit;
        private EditText rfAddressEdit;
        private Spinner  paritySpinner, baudRateSpinner;
        private String[] parityLabels = null;
        private int[] parityValues = null;
        private int[] baudRateValues = null;
        private String[] baudRateLabels = null;

        /**
         * Shared by every SupportUartBridge instance. It holds a single UART-type value at index
         * 0, and that value string is overwritten on each save to the cloud.
         */
        private static DeviceKey uartKeyTemplate = new DeviceKey();
        static {
            uartKeyTemplate.name = "SetUartParam";
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.index = 0;
            keyValue.type = DeviceKey.TYPE_UART;
            uartKeyTemplate.values.add(keyValue);
        }
        /**
         * Left empty, so this panel builds no key list from the header view.
         */
        @Override
        protected void initKeyList(View headerView) {
            // empty
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The label and value arrays are read as parallel pairs, and a spinner position
            // indexes both. Each pair of arrays must therefore keep the same length and order.
            parityLabels = getResources().getStringArray(R.array.data_parity_label_array);
            parityValues = getResources().getIntArray(R.array.data_parity_value_array);
            baudRateLabels = getResources().getStringArray(R.array.baudrate_label_array);
            baudRateValues = getResources().getIntArray(R.array.baudrate_value_array);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.bridge_com_module_edit_panel_fragment, container, false);
        }

        @Override
        protected void bindViews(View view) {
            macEdit = view.findViewById(R.id.mac_address);
            macEdit.setText(deviceConfig.mac);
            rfAddressEdit = view.findViewById(R.id.bridge_rf_address);

            baudRateSpinner = view.findViewById(R.id.baud_rate_spinner);
            paritySpinner = view.findViewById(R.id.data_parity_spinner);

            //默认9600
            int defaultSelect = 0;
            // Falls back to position 0 when no label reads exactly 9600.
            for (int i = 0; i < baudRateLabels.length; i++) {
                if (baudRateLabels[i].equals("9600")) {
                    defaultSelect = i;
                    break;
                }
            }
            baudRateSpinner.setSelection(defaultSelect);
            //默认8_N_1
            defaultSelect = 0;
            // Falls back to position 0 when no label reads exactly 8-N-1.
            for (int i = 0; i < parityLabels.length; i++) {
                if (parityLabels[i].equals("8-N-1")) {
                    defaultSelect = i;
                    break;
                }
            }
            paritySpinner.setSelection(defaultSelect);

            view.findViewById(R.id.save_to_cloud).setOnClickListener(this);
            view.findViewById(R.id.create_remote_control).setOnClickListener(this);

            TextView remoteVersionView = view.findViewById(R.id.remote_version);
            remoteVersionView.setText(TwoFourGHelper.format(requireActivity(), getString(R.string.yzk_learn_controller_j_name)));
        }

        /**
         * Every click, including ones passed on to the base class, first needs a 12-character MAC
         * and an 8-character RF address that ByteUtils.hexToBytes accepts. A bad MAC or unparsable
         * hex returns silently, while a bad RF address length shows a toast.
         */
        @Override
        public void onClick(View v) {
            String rf_address = rfAddressEdit.getText().toString().trim();
            String mac_address = macEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mac_address) || mac_address.length() != 12) {
                return;
            }
            if (TextUtils.isEmpty(rf_address) || rf_address.length() != 8) {
                SmartLinkApplication.current().showToast(requireActivity(), getString(R.string.text_rf_address_miss_tips));
                return;
            }
            try {
                ByteUtils.hexToBytes(mac_address);
                ByteUtils.hexToBytes(rf_address);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            if (v.getId() == R.id.save_to_cloud) {
                String uartParam = AbstractUARTDeviceKeyObjectHelper.buildUartParams(baudRateValues[baudRateSpinner.getSelectedItemPosition()],
                        parityValues[paritySpinner.getSelectedItemPosition()]
                );
                // The key value is hex text built in this order: the two UART header bytes, 42,
                // the packet direction, 55BB01, the last six hex characters of the MAC, the UART
                // parameters and then the RF address. For MAC 112233445566, the MAC part is
                // 445566.
                String preamble = ByteUtils.toHex((byte) DeviceKey.UART_HEADER) + ByteUtils.toHex((byte) DeviceKey.UART_HEADER_EXT);
                String packetDirection = AbstractUARTDeviceKeyObjectHelper.PACKET_DIRECTION;
                String macPart = mac_address.substring(mac_address.length() - 6);
                String data = uartParam + rf_address;
                String value = preamble + "42" + packetDirection + "55BB01" + macPart + data;
                // Writes into the shared template just before saving, so the most recent save
                // decides its value.
                uartKeyTemplate.getKeyValue(0).value = value;
                DebugLog.debugPrint("BridgeDeviceKeyEditPanelFragment", "buildDeviceKeyObject value=" + uartKeyTemplate.getKeyValue(0).value);
                saveKeyToCloud(uartKeyTemplate);
            } else if (v.getId() == R.id.create_remote_control) {
                String uartParam = AbstractUARTDeviceKeyObjectHelper.buildUartParams(baudRateValues[baudRateSpinner.getSelectedItemPosition()],
                        parityValues[paritySpinner.getSelectedItemPosition()]
                );
                requestRemoteCreate(mac_address, uartParam, rf_address);
            }  else {
                super.onClick(v);
            }
        }

        /**
         * Saves deviceConfig to the cloud with this one key as its key list, through the panel's
         * create-or-update request; the answer comes back through onSyncServerSuccess.
         */
        protected void saveKeyToCloud(DeviceKey deviceKey) {
            try {
                JSONArray keys = new JSONArray();
                keys.put(deviceKey.toJsonObject());
                configJson = keys.toString();
                submitConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends app.superbridge.bus.remote.create with the account's uid and pwd, the default
         * template id, the MAC, the RF address, the UART parameters and the controller's protocol
         * index.
         */
        protected void requestRemoteCreate(String macAddress, String uartParam, String rfAddress) {
            try {
                showProgress("");
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                JSONObject queryObject = new JSONObject();
                queryObject.put("method", "app.superbridge.bus.remote.create");
                JSONObject para = new JSONObject();
                para.put("uid", accountInfo.uid);
                para.put("pwd", accountInfo.pwd);
                para.put("template_id", ICLickRemoteHelper.getTemplateId(ICLickRemoteHelper.DEFAULT_TEMPLATE));
                para.put("device_mac", macAddress);
                para.put("com_2_4g_address", rfAddress);
                para.put("uart_param", uartParam);
                para.put("protocol_index", deviceConfig.protocolIndex);
                queryObject.put("para", para);
                DebugLog.debugPrint("BridgeDeviceKeyEditPanelFragment", "requestRemote queryObject " + queryObject.toString());
                GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                    @Override
                    public void onResult(ApiResponse apiResponse) {
                        // On success the body is parsed into a BrandRecord and stored in result,
                        // and a parse failure is only printed. onComplete acts only when result
                        // holds a BrandRecord, so otherwise it just hides the progress.
                        if (apiResponse.isSuccess()) {
                            try {
                                BrandRecord brandRecord = DeviceBase.parse(BrandRecord.class, apiResponse.body);
                                apiResponse.result = brandRecord;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete(ApiResponse apiResponse) {
                        hideLoading();
                        if (apiResponse.isSuccess() && apiResponse.result instanceof BrandRecord) {
                            // extra_scan_task_from defaults to -1, so without that argument the
                            // new record goes to studyManager.
                            int scanTaskFrom = getArguments().getInt("extra_scan_task_from", -1);
                            DeviceControllerObject newDevice = (BrandRecord) apiResponse.result;
                            // deviceConfig is replaced by the created record before it is
                            // dispatched.
                            deviceConfig = newDevice;
                            // When the panel was started from a QR code scan, the record is posted
                            // as a ScanCodeEvent and this activity closes.
                            if (scanTaskFrom == R.id.model_get_control_from_qrcode_scan) {
                                ScanCodeEvent scanCodeEvent1 = new ScanCodeEvent();
                                scanCodeEvent1.source = scanTaskFrom;
                                scanCodeEvent1.data = newDevice;
                                DebugLog.debugPrint("BridgeDeviceKeyEditPanelFragment", "requestRemote post ScanCodeEvent find device# " + newDevice.getDisplayName());
                                EventBus.getDefault().post(scanCodeEvent1);
                                getActivity().finish();
                            } else {
                                studyManager.onDeviceSelected(newDevice);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects onCreate to have set bridgeKeyList. With no bridge keys the picker button is hidden,
     * and the study-new-key control is always made visible.
     */
    @Override
    protected void bindViews(View headerView) {
        super.bindViews(headerView);
        headerView2 = headerView.findViewById(R.id.header2);
        bridgeMenuButton = headerView.findViewById(R.id.picker_menu);
        bridgeMenuButton.setOnClickListener(this);
        headerView.findViewById(R.id.study_new_key).setVisibility(View.VISIBLE);

        if (bridgeKeyList.size() == 0) {
            bridgeMenuButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSyncServerSuccess(DeviceControllerObject freeKeyCode) {
        DebugLog.debugPrint("BridgeDeviceKeyEditPanelFragment", "onSyncServerSuccess " + freeKeyCode.getDisplayName());
        super.onSyncServerSuccess(freeKeyCode);
    }

    @Override
    public void onClick(View v) {
        // The picker only works when studyManager is a BleEventDispatcher; otherwise the click is
        // ignored.
        if (v.getId() == R.id.picker_menu) {
            if (!(studyManager instanceof BleEventDispatcher)) {
                return;
            }
            final BleEventDispatcher dispatcher = (BleEventDispatcher) studyManager;
            // A single key is dispatched at once, without showing a menu.
            if (bridgeKeyList.size() == 1) {
                dispatcher.onDevicePrepared(deviceConfig, bridgeKeyList.get(0));
                return;
            }
            // The popup is built once and reused, so it shows the keys as they were at the first
            // click. Each item's order is its list index, which lets the listener map back with
            // bridgeKeyList.get(item.getOrder()). The item id is the key's keyId and is not used
            // for the lookup.
            if (popupMenu2 == null) {
                popupMenu2 = new PopupMenu(getContext(), v);
                Menu menu = popupMenu2.getMenu();
                int order = 0;
                for (DeviceKey key : bridgeKeyList) {
                    menu.add(Menu.NONE, key.keyId, order, key.name);
                    order++;
                }
                popupMenu2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        DeviceKey  deviceKey = bridgeKeyList.get(item.getOrder());
                        dispatcher.onDevicePrepared(BridgeDeviceKeyEditPanelFragment.this.deviceConfig, deviceKey);
                        return true;
                    }
                });
            }
            popupMenu2.show();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String extraScanParams = getArguments().getString("extra_scan_params", "");
        if (!TextUtils.isEmpty(extraScanParams)) {
            try {
                JSONObject jsonObject = new JSONObject(extraScanParams);
                // Scan params without bridge_rf_address end the activity and skip the rest of
                // onCreate. Malformed JSON is only printed and falls through to the defaults
                // below.
                if (jsonObject.has("bridge_rf_address")) {
                    this.bridgeType = jsonObject.optInt("bridge_type", StudyCodeCodec.toBridgeType(deviceConfig.protocolIndex));
                    // The bridge keys are built by KeyListHelper from the scanned RF address and
                    // the bridge type.
                    bridgeKeyList = KeyListHelper.createKeyList(jsonObject.getString("bridge_rf_address"), bridgeType);
                } else {
                    DebugLog.logError("BridgeDeviceKeyEditPanelFragment", "bridge_rf_address not found in extraScanParams, finish activity");
                    getActivity().finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (this.bridgeType == -1) {
            this.bridgeType = getArguments().getInt("BridgeModuleHelper:extra_bridge_type", -1);
        }

        if (this.bridgeType == -1) {
            this.bridgeType = StudyCodeCodec.toBridgeType(deviceConfig.protocolIndex);
        }

        // Keys are taken from allKeys only when no scanned key list exists.
        if (bridgeKeyList == null) {
            bridgeKeyList = createCodeList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridge_device_key_edit_panel_fragment, container, false);
    }

    /**
     * Default bridge keys are those from allKeys with keyCode of 110 or more, kept in their
     * original order.
     */
    protected List<DeviceKey> createCodeList() {
        // Returns an empty list when no key reaches 110, which makes bindViews hide the picker
        // button.
        List<DeviceKey> keys = new ArrayList<>(10);
        for (DeviceKey deviceKey : allKeys) {
            if (deviceKey.keyCode >= 110) {
                keys.add(deviceKey);
            }
        }
        return keys;
    }
}

/*
 * Builds the JSON device query and Bundle arguments for the device add, edit, learning, test and
 * RF panel screens, then launches them through FragmentHostActivity,
 * AbstractRFGenFragment.openPanel or DeviceAddRouter.launchHostActivity. Most entry points fill a
 * JSONObject with device fields (names, protocol type and index, label, home id, and a key list
 * serialized under "ykmessageStr"), store it as a string under "Intents:extra_json_query", and
 * pick the fragment class under "extra_className" from the protocol type. Several methods read the
 * static AddressInfo.current for the home id and override the label with RoomObject.instance when
 * a room is set. requestCreateOrUpdateDeviceAsync sends the device fields to the gateway and, on
 * success, puts the parsed device into ControllerManager's cache. JSONExceptions are printed and
 * swallowed, except in the request path, which passes them to the callback.
 */
package app.device.edit;

import com.jalrolor.app.smartlink.R;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;

import app.address.AddressInfo;
import app.address.DeviceBase;


import account.AccountInfo;
import account.AccountManager;

import app.command.ControllerManager;
import app.command.DeviceAddRouter;
import app.command.StudyCodeCodec;

import app.common.toast.SmartLinkApplication;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.iclick.AddRFDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.AddStudyDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKAutoStudyCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKBridgeConfigFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKDeviceScreenEditFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKStudyCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKTestCodeModeFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKZuheEditCodeModeFragment;
import com.jalrolor.app.smartlink.superbridge.uart.AddParamsUARTCustomRemoteSimplePanelFragment;
import com.jalrolor.app.smartlink.pelriro.bus.PelriRoCWPConfigFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoAutoStudyCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoStudyCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoTestCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.AbstractRFGenFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Curtain_01_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Curtain_02_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment_for2_4G;
import com.jalrolor.app.smartlink.yzk.ui.fragment.DeviceKeyEditPanelFragment_forTuYa;
import com.jalrolor.app.smartlink.yzk.ui.fragment.FanyebiRf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Liangyijia_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Light_01_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Rf315GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Security_3003_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Security_3005_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Socket_01_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Socket_02_Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Socket_04_Rf315GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static navigation and request helpers. Every method either launches one
 * screen, sends one request, or silently does nothing on a JSON error.
 */
public class ICLICKAddDeviceHelper {

    /**
     * Turns an existing controller into a new device. It parses the controller's json into a fresh
     * JSONObject and fills a fresh DeviceControllerObject, so the argument's fields are not
     * written here. A null label becomes "", and a malformed json string only prints the exception
     * and opens no screen.
     */
    public static void addDeviceWithLabel(Context context, String deviceLabel, DeviceControllerObject deviceControllerObject) {
        try {
            DeviceControllerObject copy = new DeviceControllerObject();
            // A null or malformed json string fails here, before anything is launched. Only
            // JSONException is caught, so any other exception escapes to the caller.
            JSONObject jsonObject = new JSONObject(deviceControllerObject.json);
            //强制是新建
            jsonObject.put("record_id", -1);
            jsonObject.put("bxk_label", deviceLabel == null ? "" : deviceLabel);
            jsonObject.put("did", -1);
            // The copy gets all its fields from the edited JSON. That includes the record_id and
            // did of -1 set above, which mark it as not yet saved.
            copy.readFromJson(jsonObject);
            // The boolean from addDevice is dropped. If StudyCodeCodec.needsExtraPayload rejects
            // the copy, no screen opens and the caller is not told.
            addDevice(context, copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a switch-key device (protocol_type 5005, category 4) for the controller's MAC and
     * opens it in SuperiCLICKEditStudyCodeModeFragment. The generated keys are two fixed keys,
     * four fixed on/off pairs, and one more on/off pair for each key number from 4 up to
     * keyMaxNumber - 1.
     */
    public static void goToIClickKeyEdit(Activity activity, DeviceControllerObject infoClickController, int keyMaxNumber, Bundle extras) {
        try {
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", activity.getString(R.string.iclick_switch_key_device_name));
            jsonQuery.put("device_setname", activity.getString(R.string.iclick_switch_key_device_name));
            jsonQuery.put("protocol_type", 5005);
            jsonQuery.put("device_pinpai", "");
            jsonQuery.put("device_icon", infoClickController.deviceIcon);
            jsonQuery.put("protocol_index", "");
            jsonQuery.put("device_protocol_category", 4);
            jsonQuery.put("device_protocol", 0);

            jsonQuery.put("bxk_label", infoClickController.bxkLabel);
            if (RoomObject.instance != null) {
                jsonQuery.put("bxk_label", infoClickController.bxkLabel);
            }
            // AddressInfo.current is dereferenced directly, so a current home must exist before
            // this is called, or a NullPointerException escapes the JSONException handler.
            jsonQuery.put("home_id", AddressInfo.current.homeId);
            jsonQuery.put("isStudy", false);
            jsonQuery.put("device_mac", infoClickController.mac);
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            JSONArray ykmessageArray = new JSONArray();
            // Both string arrays are indexed from 0 up to keyMaxNumber - 1, and always at least
            // 0..3. Shorter arrays throw ArrayIndexOutOfBoundsException, which is not caught here.
            String[] onNames = activity.getResources().getStringArray(R.array.iclick_switch_key_on_names);
            String[] offNames = activity.getResources().getStringArray(R.array.iclick_switch_key_off_names);
            int macEnd = 0;
            // macEnd is 0, so this keeps the MAC from its fifth character on. A 12-character MAC
            // "AABBCCDDEEFF" gives "CCDDEEFF". A MAC shorter than four characters, or a null mac,
            // throws before any screen opens.
            String macEndHex = infoClickController.mac.substring(macEnd + 4);

            // Key index 1 and key index 2 are fixed single keys. Their code values end in "FF00"
            // and "FF01", so they never clash with the per-group suffixes built below.
            DeviceKey deviceKey = new DeviceKey();
            deviceKey.keyIndex = 1;
            deviceKey.name = activity.getString(R.string.iclick_media_activity_template_key1_group_name_061f);
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.type = DeviceKey.TYPE_IR;
            keyValue.mode = DeviceKey.MODE_DEFAULT;
            // Every generated code value has the form "000000F1" + macEndHex + a two-character
            // group part + a two-character state part. The shared prefix ties all keys to this
            // controller's MAC tail.
            keyValue.value = "000000F1" + macEndHex + "FF00";
            deviceKey.values.add(keyValue);
            ykmessageArray.put(deviceKey.toJson());

            deviceKey = new DeviceKey();
            deviceKey.keyIndex = 2;
            deviceKey.name = activity.getString(R.string.iclick_media_activity_template_key1_group_name_0620);
            keyValue = new DeviceKey.KeyValue();
            keyValue.type = DeviceKey.TYPE_IR;
            keyValue.mode = DeviceKey.MODE_DEFAULT;
            keyValue.value = "000000F1" + macEndHex + "FF01";
            deviceKey.values.add(keyValue);
            ykmessageArray.put(deviceKey.toJson());


            HashMap<String, Integer> keyNameCodeMap = new HashMap<>();
            // The first four "on" keys take the fixed key indexes 7, 8, 3, 4 and the names
            // onNames[0..3]. Their matching "off" keys take indexes 9, 10, 5, 6 from offNames[0..3].
            int[] onKeyIndexes = new int[] {7, 8, 3, 4};
            int[] offKeyIndexes = new int[] {9, 10, 5, 6};
            // i and keyIndex always move together, so keyIndex equals i here. It picks both the
            // name from onNames and the group byte in the code. For i = 2: deviceKey.keyIndex = 3,
            // name = onNames[2], value = "000000F1" + macEndHex + ByteUtils.toPaddedHex2(2) +
            // "01".
            for (int i = 0, keyIndex = 0; i < 4; i++, keyIndex++) {
                int index = onKeyIndexes[i];
                deviceKey = new DeviceKey();
                deviceKey.keyIndex = index;
                deviceKey.name = onNames[keyIndex];
                keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_IR;
                keyValue.mode = DeviceKey.MODE_DEFAULT;
                // The trailing "01" marks the on key of a group. The matching off key built in the
                // next loop ends in "00" with the same group byte.
                keyValue.value = "000000F1" + macEndHex +
                        ByteUtils.toPaddedHex2(keyIndex) + "01";
                deviceKey.values.add(keyValue);
                ykmessageArray.put(deviceKey.toJson());
            }

            // This mirrors the on loop with offKeyIndexes and offNames. Group keyIndex 0 therefore
            // pairs key index 7 (on) with key index 9 (off).
            for (int i = 0, keyIndex = 0; i < 4; i++, keyIndex++) {
                int index = offKeyIndexes[i];
                deviceKey = new DeviceKey();
                deviceKey.keyIndex = index;
                deviceKey.name = offNames[keyIndex];
                keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_IR;
                keyValue.mode = DeviceKey.MODE_DEFAULT;
                keyValue.value = "000000F1" + macEndHex +
                        ByteUtils.toPaddedHex2(keyIndex) + "00";
                deviceKey.values.add(keyValue);
                ykmessageArray.put(deviceKey.toJson());
            }


            //其余按键成对生成，开键索引从100起每次加2，关键索引为开键索引加3
            for (int keyIndex = 4, index = 100; keyIndex < keyMaxNumber; keyIndex++, index += 2) {
                // Worked numbers: keyIndex 4 gives on key 100 and off key 103, and keyIndex 5
                // gives on key 102 and off key 105. On indexes are always even and off indexes
                // odd, so the pairs never take each other's index. When keyMaxNumber is 4 or less
                // this loop adds nothing.
                deviceKey = new DeviceKey();
                deviceKey.keyIndex = index;
                deviceKey.name = onNames[keyIndex];
                keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_IR;
                keyValue.mode = DeviceKey.MODE_DEFAULT;
                keyValue.value = "000000F1" + macEndHex +
                        ByteUtils.toPaddedHex2(keyIndex) + "01";
                deviceKey.values.add(keyValue);
                ykmessageArray.put(deviceKey.toJson());

                deviceKey = new DeviceKey();
                // The off key reuses the same group byte as its on key, from
                // ByteUtils.toPaddedHex2(keyIndex). Only the last two characters, "00" versus
                // "01", tell the pair apart.
                deviceKey.keyIndex = index + 3;
                deviceKey.name = offNames[keyIndex];
                keyValue = new DeviceKey.KeyValue();
                keyValue.type = DeviceKey.TYPE_IR;
                keyValue.mode = DeviceKey.MODE_DEFAULT;
                keyValue.value = "000000F1" + macEndHex +
                        ByteUtils.toPaddedHex2(keyIndex) + "00";
                deviceKey.values.add(keyValue);
                ykmessageArray.put(deviceKey.toJson());
            }
            // The key list is stored as a JSON string rather than a nested array. The opened
            // fragment reads the whole device from the serialized query string.
            jsonQuery.put("ykmessageStr", ykmessageArray.toString());
            Bundle fragmentArgs = new Bundle();
            // The caller's extras are merged after these defaults. They can replace the type,
            // title or json query, but not the fragment class, which is written after the merge.
            fragmentArgs.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            fragmentArgs.putString("Intents:extra_title", activity.getString(R.string.menu_edit));
            fragmentArgs.putString("Intents:extra_json_query", jsonQuery.toString());
            if (extras != null) {
                fragmentArgs.putAll(extras);
            }
            // Setting extra_className after putAll means the SuperiCLICKEditStudyCodeModeFragment
            // target cannot be changed through extras.
            fragmentArgs.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            FragmentHostActivity.launch(activity, fragmentArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return false 表示并没有跳转页面
     */
    public static boolean goToAddFragment(Context context, final DeviceControllerObject smartDeviceControllerObject, Bundle extras) {

        // A caller-supplied Bundle is filled in place, so the caller's instance gains these keys
        // even when the method returns false.
        if (extras == null) {
            extras = new Bundle();
        }
        // Only BrandRecord instances navigate. Any other DeviceControllerObject shows a dialog
        // message and returns false.
        if (smartDeviceControllerObject instanceof BrandRecord) {
            extras.putString("Intents:extra_json_query", smartDeviceControllerObject.json);
            extras.putString("Intents:extra_title", smartDeviceControllerObject.deviceName);
            extras.putInt("extra_AddSmartDeviceControllerObject_type", 1);

            // Routing by protocol type: 21 goes to SuperiCLICKZuheEditCodeModeFragment; 4001 and 0
            // go to DeviceKeyEditPanelFragment; 4005 and 4009 branch further on the protocol
            // index; 5500 goes to PelriRoCWPConfigFragment; 5003 opens nothing; 5001 and 5002 go
            // to DeviceKeyEditPanelFragment; anything else goes to
            // SuperiCLICKEditStudyCodeModeFragment.
            int learnProtocolType = StudyCodeCodec.getProtocolType(smartDeviceControllerObject);
            //面板类型
            if (learnProtocolType == 21) {
                extras.putString("extra_className", SuperiCLICKZuheEditCodeModeFragment.class.getName());
            } else if (learnProtocolType == 4001 || learnProtocolType == 0) {
                extras.putString("extra_className", DeviceKeyEditPanelFragment.class.getName());
            } else if (learnProtocolType == 4005) {
                // protocolIndex is compared as text, so only the exact strings "4007" and "4005"
                // match. A null or differently formatted index falls to the
                // DeviceKeyEditPanelFragment_for2_4G branch.
                if (String.valueOf(4007).equals(smartDeviceControllerObject.protocolIndex)) {
                    //进入添加添加智能桥接配置界面
                    extras.putInt("BridgeModuleHelper:extra_bridge_type", 101);
                    extras.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
                } else if (String.valueOf(4005).equals(smartDeviceControllerObject.protocolIndex)) {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                } else {
                    extras.putString("extra_className", DeviceKeyEditPanelFragment_for2_4G.class.getName());
                }
            } else if (learnProtocolType == 4009) {
                // For type 4009 the index is parsed to a number. Bridge types 0, 1 and 2 open
                // SuperiCLICKBridgeConfigFragment, and every other value opens the edit fragment.
                int bridgeType = StudyCodeCodec.parseProtocolIndexString(smartDeviceControllerObject.protocolIndex);
                DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToAddFragment bridgeType=" + bridgeType);
                if (bridgeType == 0 ||
                        bridgeType == 1 ||
                        bridgeType == 2) {
                    extras.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
                } else {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                }
            } else if (learnProtocolType == 5500) {
                extras.putString("extra_className", PelriRoCWPConfigFragment.class.getName());
            } else if (learnProtocolType == 5003) {
                // Type 5003 returns false without launching and without a message, although the
                // extras above have already been written.
                return false;
            } else if (learnProtocolType == 5001 ||
                    learnProtocolType == 5002) {
                extras.putString("extra_className", DeviceKeyEditPanelFragment.class.getName());
            } else {
                extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            }
            // This is the only launch in this method. Every branch that reaches it has set
            // extra_className, so the host always has a fragment to show.
            FragmentHostActivity.launch(context, extras);
            return true;
        } else {
            // The non-BrandRecord path shows a dialog and then falls through to return false.
            DialogHelper.showMessage(context, context.getString(R.string.iclick_choose_dalei_message_08e8));
        }
        return false;
    }


    /**
     * A shorter routing table than goToAddFragment. Only types 4005 and 4009 get special targets,
     * and every other type, including 21, 4001, 5500 and 5003, opens
     * SuperiCLICKEditStudyCodeModeFragment. A non-BrandRecord returns false with no dialog.
     */
    public static boolean goToAddFragmentFast(Context context, final DeviceControllerObject smartDeviceControllerObject, Bundle extras) {

        if (extras == null) {
            extras = new Bundle();
        }
        if (smartDeviceControllerObject instanceof BrandRecord) {
            extras.putString("Intents:extra_json_query", smartDeviceControllerObject.json);
            extras.putString("Intents:extra_title", smartDeviceControllerObject.deviceName);
            extras.putInt("extra_AddSmartDeviceControllerObject_type", 1);

            // Unlike goToAddFragment, type 4005 with index "4005" opens
            // SuperiCLICKStudyCodeModeFragment, not the edit fragment.
            int learnProtocolType = StudyCodeCodec.getProtocolType(smartDeviceControllerObject);
            //面板类型
            if (learnProtocolType == 4005) {
                if (String.valueOf(4007).equals(smartDeviceControllerObject.protocolIndex)) {
                    //进入添加添加智能桥接配置界面
                    extras.putInt("BridgeModuleHelper:extra_bridge_type", 101);
                    extras.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
                } else if (String.valueOf(4005).equals(smartDeviceControllerObject.protocolIndex)) {
                    extras.putString("extra_className", SuperiCLICKStudyCodeModeFragment.class.getName());
                } else {
                    extras.putString("extra_className", DeviceKeyEditPanelFragment_for2_4G.class.getName());
                }
            } else if (learnProtocolType == 4009) {
                // bridgeType is only logged here. Type 4009 opens SuperiCLICKBridgeConfigFragment
                // for every index value, unlike the 0/1/2 check in goToAddFragment.
                int bridgeType = StudyCodeCodec.parseProtocolIndexString(smartDeviceControllerObject.protocolIndex);
                DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToAddFragment bridgeType=" + bridgeType);
                //进入桥接配网
                extras.putString("extra_className", SuperiCLICKBridgeConfigFragment.class.getName());
            } else {
                extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            }
            FragmentHostActivity.launch(context, extras);
            return true;
        } else {
            // Returns false without showing anything and without launching, but a caller-supplied
            // Bundle has already been created or kept, with nothing written to it.
            return false;
        }
    }

    /**
     * Opens SuperiCLICKEditStudyCodeModeFragment for a new UART custom remote with protocol_type
     * 0x30 (48) and category 2. The fragment is told to host
     * AddParamsUARTCustomRemoteSimplePanelFragment as its panel. Returns true once launched and
     * false only on a JSON error.
     */
    public static boolean goToUartCustomRemoteWithBundle(Context context, Bundle extras, String appLabel, String defaultDeviceName, String jsonStr) {
        try {
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", defaultDeviceName);
            jsonQuery.put("device_setname", defaultDeviceName);
            jsonQuery.put("protocol_type", 0x30);
            jsonQuery.put("device_pinpai", "");
            jsonQuery.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(0x30));
            jsonQuery.put("pinpai_index", "");
            // record_id is the empty string here, where several other builders use -1. Code that
            // reads the query must accept both forms.
            jsonQuery.put("record_id", "");
            jsonQuery.put("protocol_index", "");
            jsonQuery.put("device_protocol_category", 2);
            jsonQuery.put("device_protocol", 0);

            jsonQuery.put("bxk_label", appLabel);
            jsonQuery.put("home_id", AddressInfo.current.homeId);
            jsonQuery.put("isStudy", false);
            jsonQuery.put("device_mac", "");
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            jsonQuery.put("ykmessageStr", jsonStr);
            // A null Bundle is replaced. A non-null one is filled in place, so the caller sees the
            // added keys.
            if (extras == null) {
                extras = new Bundle();
            }
            // The default title is used only when the caller has not set one, while the json query
            // and fragment class below always overwrite any caller value.
            if (!extras.containsKey("Intents:extra_title")) {
                extras.putString("Intents:extra_title", context.getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
            }
            extras.putString("Intents:extra_json_query", jsonQuery.toString());
            // The panel class name travels under a key scoped to
            // SuperiCLICKEditStudyCodeModeFragment. That fragment is the one launched below.
            extras.putString("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME", AddParamsUARTCustomRemoteSimplePanelFragment.class.getName());
            //面板类型
            extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
            FragmentHostActivity.launch(context, extras);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as goToUartCustomRemoteWithBundle with a fresh empty Bundle, so the default title
     * always applies.
     */
    public static boolean goToUartCustomRemote(Context context, String appLabel, String defaultDeviceName, String jsonStr) {
        return goToUartCustomRemoteWithBundle(context, new Bundle(), appLabel, defaultDeviceName, jsonStr);
    }

    /**
     * Builds a new device with protocol_type 4005 and protocol_index 4007 from the key list that
     * DeviceKeyEditPanelFragment_forTuYa loads. It then routes it through goToAddFragment, whose
     * 4005/"4007" branch selects the bridge config fragment with bridge type 101, provided
     * readFromJson stores the index as the string "4007".
     */
    public static void goToTuYa(Context context) {
        try {
            List<DeviceKey> keys = DeviceKeyEditPanelFragment_forTuYa.loadTuyaKeys(context);
            JSONArray ykmessageStr = new JSONArray();
            // sortKeys runs on the loaded list before serialization, so ykmessageStr follows the
            // order that DeviceKey.sortKeys sets, not the load order.
            DeviceKey.sortKeys(keys);
            for (DeviceKey deviceKey: keys) {
                ykmessageStr.put(deviceKey.toJson());
            }
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToAddTuYaiCLICK " + ykmessageStr.toString());
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", context.getString(R.string.tuya_default_device_name));
            jsonQuery.put("device_setname", context.getString(R.string.tuya_default_device_setname));
            jsonQuery.put("protocol_type", 4005);
            jsonQuery.put("protocol_index", 4007);
            jsonQuery.put("device_pinpai", "");
            jsonQuery.put("device_icon", ICLickRemoteHelper.buildIconUrl(4005, 4007));
            jsonQuery.put("record_id", -1);
            jsonQuery.put("device_protocol_category", 4);
            jsonQuery.put("device_protocol", 0);
            jsonQuery.put("isStudy", false);
            jsonQuery.put("device_mac", "");
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            jsonQuery.put("ykmessageStr", ykmessageStr.toString());

            // A BrandRecord is required because goToAddFragment only navigates for BrandRecord
            // instances. Any other type would show the dialog instead.
            BrandRecord brandRecord = new BrandRecord();
            brandRecord.readFromJson(jsonQuery);

            // goToAddFragment later writes brandRecord.json and brandRecord.deviceName into the
            // same json-query and title keys of this Bundle. The values in it at launch come from
            // the BrandRecord.
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", jsonQuery.toString());
            extras.putString("Intents:extra_title", context.getString(R.string.iclick_add_device_quick_guild_title_0215));
            extras.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToTuYa " + jsonQuery.toString());
            // The boolean result is ignored, so a rejected route returns silently from goToTuYa.
            goToAddFragment(context, brandRecord, extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if goToDeviceEditFragment launched a screen.
     */
    public static boolean addDevice(Context context, DeviceControllerObject iclickController) {
        return goToDeviceEditFragment(context, iclickController, null);
    }
    /**
     * Opens the edit screen for an existing device, but only when StudyCodeCodec.needsExtraPayload
     * accepts the controller. Otherwise it launches nothing, leaves extras untouched and returns
     * false.
     */
    public static boolean goToDeviceEditFragment(Context context, DeviceControllerObject iclickController, Bundle extras) {
        boolean goto_device_edit_panel = false;
        if (StudyCodeCodec.needsExtraPayload(iclickController)) {
            goto_device_edit_panel = true;
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("Intents:extra_json_query", iclickController.json);
            extras.putString("Intents:extra_title", context.getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
            // Resulting targets: type 21 opens SuperiCLICKZuheEditCodeModeFragment, 4001 opens
            // DeviceKeyEditPanelFragment, 5500 opens PelriRoCWPConfigFragment, and every other
            // type opens SuperiCLICKEditStudyCodeModeFragment.
            int learnProtocolType = StudyCodeCodec.getProtocolType(iclickController);
            //面板类型
            if (learnProtocolType == 21) {
                extras.putString("extra_className", SuperiCLICKZuheEditCodeModeFragment.class.getName());
            } else if (learnProtocolType != 4001) {
                if (learnProtocolType == 4005) {
                    if (String.valueOf(4007).equals(iclickController.protocolIndex)) {
                        extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                    } else if (String.valueOf(4005).equals(iclickController.protocolIndex)) {
                        extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                    } else {
                        extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                    }
                } else if (learnProtocolType == 4009) {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                } else if (learnProtocolType == 5500) {
                    extras.putString("extra_className", PelriRoCWPConfigFragment.class.getName());
                } else if (learnProtocolType == 5003) {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                } else if (learnProtocolType == 5001 || learnProtocolType == 5002 || learnProtocolType == 5004) {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                } else {
                    extras.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                }
            } else {
                extras.putString("extra_className", DeviceKeyEditPanelFragment.class.getName());
            }
            // Both the json query and the title are always overwritten, so values for those keys
            // in the caller's extras are lost.
            FragmentHostActivity.launch(context, extras);

        }
        return goto_device_edit_panel;
    }

    /**
     * Opens SuperiCLICKDeviceScreenEditFragment for iclickController through DeviceAddRouter. The
     * optional linked device travels as raw json under "EXTRA_iCLICK_JSON".
     */
    public static void goToMoreScreenEdit(Context context, int screenIndex, DeviceControllerObject linkDevice, DeviceControllerObject iclickController, String ykmessageStr) {
        try {
            Bundle extras = new Bundle();
            JSONObject linkDeviceJson = new JSONObject();
            // With a null linkDevice the key is simply absent, not set to null.
            if (linkDevice != null) {
                extras.putString("EXTRA_iCLICK_JSON", linkDevice.json);
            }
            // iclickController.json must be valid JSON. A parse error prints and opens nothing.
            JSONObject jsonQuery = new JSONObject(iclickController.json);
            // A null or empty ykmessageStr keeps the controller's own key list. A non-empty one
            // replaces it in the copy sent to the screen.
            if (!TextUtils.isEmpty(ykmessageStr)) {
                jsonQuery.put("ykmessageStr", ykmessageStr);
            }
            extras.putString("Intents:extra_json_query", jsonQuery.toString());
            extras.putString("Intents:extra_title", context.getString(R.string.title_iclick_screen_edit));
            extras.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToMoreScreenEdit " + linkDeviceJson.toString());
            extras.putString("extra_className", SuperiCLICKDeviceScreenEditFragment.class.getName());
            // Launches through DeviceAddRouter with the controller, not through
            // FragmentHostActivity directly as most other methods here do.
            DeviceAddRouter.launchHostActivity(context, iclickController, extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens AddRFDeviceQuickGuildFragment with its special entry hidden and the iCLICK theme. No
     * device JSON is passed.
     */
    public static void goToAddRfDeviceGuide(Context context) {
        Bundle extras = new Bundle();
        extras.putString("Intents:extra_title", context.getString(R.string.iclick_app_study_remote_navigation_title_0209));
        extras.putBoolean("AddRFDeviceQuickGuildFragment:extra_show_special_entry", false);
        extras.putString("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
        extras.putInt("Intents:extra_theme", R.style.iCLICK);
        FragmentHostActivity.launch(context, extras);
    }

    /**
     * 跳转到315指令面板
     */
    public static void goToRf315Panel(Activity activity, BrandRecord rf315BrandRecord, Bundle extras) {
        try {
            // Copies the record's fields into a new query with category 4. A current room, when
            // set, replaces the record's own bxk_label with the room's full name.
            JSONObject jsonRf315Query = new JSONObject();
            jsonRf315Query.put("device_name", rf315BrandRecord.deviceName);
            jsonRf315Query.put("device_setname", rf315BrandRecord.setName);
            jsonRf315Query.put("protocol_type", rf315BrandRecord.protocolType);
            jsonRf315Query.put("device_pinpai", rf315BrandRecord.brand);
            jsonRf315Query.put("device_icon", rf315BrandRecord.deviceIcon);
            jsonRf315Query.put("pinpai_index", rf315BrandRecord.pinpaiIndex);
            jsonRf315Query.put("record_id", rf315BrandRecord.recordId);
            jsonRf315Query.put("protocol_index", rf315BrandRecord.protocolIndex);
            jsonRf315Query.put("device_protocol_category", 4);
            jsonRf315Query.put("device_protocol", 0);

            jsonRf315Query.put("bxk_label", rf315BrandRecord.bxkLabel);
            if (RoomObject.instance != null) {
                jsonRf315Query.put("bxk_label", RoomObject.instance.getFullName());
            }
            jsonRf315Query.put("home_id", AddressInfo.current.homeId);
            jsonRf315Query.put("isStudy", false);
            jsonRf315Query.put("device_mac", "");
            jsonRf315Query.put("iclick_bt_mac", "");
            jsonRf315Query.put("device_type", "20");
            Bundle arguments = new Bundle();
            arguments.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            arguments.putString("Intents:extra_title", activity.getString(R.string.iclick_addrf_device_quick_guild_text_0565));
            arguments.putString("Intents:extra_json_query", jsonRf315Query.toString());
            // Caller extras are merged after the defaults, so they can override type, title or
            // json query before the panel opens.
            if (extras != null) {
                arguments.putAll(extras);
            }

            // The panel class is always Rf315GenPanelFragment, whatever the record's protocol
            // type.
            AbstractRFGenFragment.openPanel(activity, Rf315GenPanelFragment.class.getName(), arguments);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到RF指令面板
     */
    public static void goToRfPanel(Activity activity, BrandRecord rfBrandRecord) {
        // Convenience overload with no extra arguments, so only the default title, type and query
        // reach the panel.
        goToRf433Panel(activity, rfBrandRecord, null);
    }

    /**
     * 打开433专用面板
     */
    public static void goToRf433Panel(Activity activity, BrandRecord brandRecord, Bundle extras) {
        try {
            // Builds the same query shape as goToRf315Panel. The panel class is then chosen from
            // the record's protocol type and index, not fixed.
            JSONObject jsonRfQuery = new JSONObject();
            jsonRfQuery.put("device_name", brandRecord.deviceName);
            jsonRfQuery.put("device_setname", brandRecord.setName);
            jsonRfQuery.put("protocol_type", brandRecord.protocolType);
            jsonRfQuery.put("device_pinpai", brandRecord.brand);
            jsonRfQuery.put("device_icon", brandRecord.deviceIcon);
            jsonRfQuery.put("pinpai_index", brandRecord.pinpaiIndex);
            jsonRfQuery.put("record_id", brandRecord.recordId);
            jsonRfQuery.put("protocol_index", brandRecord.protocolIndex);
            jsonRfQuery.put("device_protocol_category", 4);
            jsonRfQuery.put("device_protocol", 0);

            jsonRfQuery.put("bxk_label", brandRecord.bxkLabel);
            if (RoomObject.instance != null) {
                jsonRfQuery.put("bxk_label", RoomObject.instance.getFullName());
            }
            // AddressInfo.current is read without a null check, so a current home must be set
            // before calling.
            jsonRfQuery.put("home_id", AddressInfo.current.homeId);
            jsonRfQuery.put("isStudy", false);
            jsonRfQuery.put("device_mac", "");
            jsonRfQuery.put("iclick_bt_mac", "");
            jsonRfQuery.put("device_type", "20");
            Bundle arguments = new Bundle();
            arguments.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            arguments.putString("Intents:extra_title", activity.getString(R.string.iclick_addrf_device_quick_guild_text_0565));
            arguments.putString("Intents:extra_json_query", jsonRfQuery.toString());
            // Merged after the defaults, so caller keys take precedence over the title, type and
            // json query set above.
            if (extras != null) {
                arguments.putAll(extras);
            }

            String openFragmentClass = null;
            // Integer.valueOf throws NumberFormatException for a null or non-numeric protocolType.
            // That is not a JSONException, so it escapes this method.
            int protocolType = Integer.valueOf(brandRecord.protocolType);
            // An empty or null protocolIndex becomes -1. That matches none of the index-specific
            // branches, so types 5, 6, 3000 and 19 then open no panel.
            int protocolIndex = !TextUtils.isEmpty(brandRecord.protocolIndex)? Integer.valueOf(brandRecord.protocolIndex): -1;
            // Type 5 needs index 1; type 6 needs 1 or 2; type 3000 needs 3003 or 3005; type 19
            // needs 1, 2 or 4; types 901, 4000 and 24 accept any index. Example: type "6" with
            // index "3" leaves openFragmentClass null and logs the error below.
            if (protocolType == 5 && protocolIndex == 1) {
                openFragmentClass = Light_01_Rf433GenPanelFragment.class.getName();
            } else if (protocolType == 6) {
                if (protocolIndex == 1) {
                    openFragmentClass = Curtain_01_Rf433GenPanelFragment.class.getName();
                } else if (protocolIndex == 2) {
                    openFragmentClass = Curtain_02_Rf433GenPanelFragment.class.getName();
                }
            } else if (protocolType == 3000) {
                if (protocolIndex == 3003) {
                    openFragmentClass = Security_3003_Rf433GenPanelFragment.class.getName();
                } else if (protocolIndex == 3005) {
                    openFragmentClass = Security_3005_Rf433GenPanelFragment.class.getName();
                }
            } else if (protocolType == 901) {
                openFragmentClass = FanyebiRf433GenPanelFragment.class.getName();
            } else if (protocolType == 4000) {
                openFragmentClass = Rf433GenPanelFragment.class.getName();
            } else if (protocolType == 24) {
                openFragmentClass = Liangyijia_Rf433GenPanelFragment.class.getName();
            } else if (protocolType == 19) {
                if (protocolIndex == 1) {
                    openFragmentClass = Socket_01_Rf433GenPanelFragment.class.getName();
                } else if (protocolIndex == 2) {
                    openFragmentClass = Socket_02_Rf433GenPanelFragment.class.getName();
                } else if (protocolIndex == 4) {
                    openFragmentClass = Socket_04_Rf315GenPanelFragment.class.getName();
                }
            }
            // An unmatched type or index opens nothing and only logs. The caller gets no return
            // value to detect this.
            if (!TextUtils.isEmpty(openFragmentClass)) {
                AbstractRFGenFragment.openPanel(activity, openFragmentClass, arguments);
            } else {
                DebugLog.logError("iCLICKAddDeviceHelper", "goToRf433Gen un-support protocol_type=" + protocolType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a code-learning flow for brandRecord. studyType sets the category and title, studyMode
     * chooses the iCLICK or PelriRo fragments, and autoStudy decides between the auto fragment and
     * the quick guide. The query has isStudy true.
     */
    public static void goToStudyCode(Context context, int studyMode, int studyType, boolean autoStudy, BrandRecord brandRecord) {
        try {
            Bundle extras = new Bundle();
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", brandRecord.deviceName);
            jsonQuery.put("device_setname", brandRecord.setName);
            if (TextUtils.isEmpty(brandRecord.protocolType)) {
                DebugLog.logMessage("iCLICKAddDeviceHelper", "goToStudyCode protocol_type is empty, reset as iCLICK_dalei_category_qita");
                // This writes back into the caller's BrandRecord, so its protocolType stays "20"
                // after the call.
                brandRecord.protocolType = String.valueOf(20);
            }
            jsonQuery.put("protocol_type", brandRecord.protocolType);
            jsonQuery.put("device_pinpai", brandRecord.brand);
            jsonQuery.put("device_icon", brandRecord.deviceIcon);
            jsonQuery.put("pinpai_index", brandRecord.pinpaiIndex);
            jsonQuery.put("record_id", brandRecord.recordId);
            jsonQuery.put("protocol_index", brandRecord.protocolIndex);
            // FIRST uses category 7 and SECOND and THIRD use category 4, each with its own title.
            // Any other studyType adds neither category nor title, but is still passed on under
            // "extra_study_type".
            if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_FIRST) {
                jsonQuery.put("device_protocol_category", 7);
                jsonQuery.put("device_protocol", 0);
                extras.putString("Intents:extra_title", context.getString(R.string.title_study_type_ir));
            } else if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_SECOND) {
                jsonQuery.put("device_protocol_category", 4);
                jsonQuery.put("device_protocol", 0);
                extras.putString("Intents:extra_title", context.getString(R.string.title_study_type_rf433));
            } else if (studyType == StudyCodeModePanelFragment.STUDY_TYPE_THIRD) {
                jsonQuery.put("device_protocol_category", 4);
                jsonQuery.put("device_protocol", 0);
                extras.putString("Intents:extra_title", context.getString(R.string.title_study_type_rf315));
            }
            extras.putInt("extra_study_type", studyType);
            jsonQuery.put("bxk_label", brandRecord.bxkLabel);
            if (RoomObject.instance != null) {
                jsonQuery.put("bxk_label", RoomObject.instance.getFullName());
            }
            // AddressInfo.current is read without a check, so a current home is a precondition
            // here too.
            jsonQuery.put("home_id", AddressInfo.current.homeId);
            jsonQuery.put("isStudy", true);
            jsonQuery.put("device_mac", "");
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            // The launched object is rebuilt from the query, so it carries isStudy true and the
            // room label rather than the caller's values.
            BrandRecord deviceControllerObject = new BrandRecord();
            deviceControllerObject.readFromJson(jsonQuery);
            extras.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            //进入学习模式
            if (studyMode == R.id.studyDevice_iCLICK) {
                if (autoStudy) {
                    extras.putString("extra_className", SuperiCLICKAutoStudyCodeModeFragment.class.getName());
                } else {
                    extras.putString("Intents:extra_redirect", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                    extras.putString("extra_className", AddStudyDeviceQuickGuildFragment.class.getName());
                }
            } else if (studyMode == R.id.studyDevice_PelriRo) {
                if (autoStudy) {
                    extras.putString("extra_className", PelriRoAutoStudyCodeModeFragment.class.getName());
                } else {
                    extras.putString("Intents:extra_redirect", PelriRoStudyCodeModeFragment.class.getName());
                    extras.putString("extra_className", AddStudyDeviceQuickGuildFragment.class.getName());
                }
            }
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goStudyCode " + jsonQuery.toString());
            // Routed through DeviceAddRouter with the rebuilt record rather than the caller's
            // brandRecord.
            DeviceAddRouter.launchHostActivity(context, deviceControllerObject, extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void goToTestCode(Activity activity, int testMenuId, BrandRecord infoClickController) {
        goToTestCodeWithBundle(activity, testMenuId, infoClickController, null);
    }
    public static void goToTestCodeWithBundle(Activity activity, int testMenuId, BrandRecord infoClickController, Bundle extras) {
        // A protocol type of "0" shows an unsupported-operation toast and returns before anything
        // is built. A null protocolType throws here.
        if (infoClickController.protocolType.equals(String.valueOf(0))) {
            SmartLinkApplication.current().showToast(R.string.msg_unsupport_operation);
            return;
        }
        try {
            Bundle arguments = new Bundle();
            // Caller extras go in first here, so the type, title and class set below override
            // them. This is the reverse of the RF panel methods.
            if (extras != null) {
                arguments.putAll(extras);
            }
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", infoClickController.deviceName);
            jsonQuery.put("device_setname", infoClickController.setName);
            jsonQuery.put("protocol_type", infoClickController.protocolType);
            jsonQuery.put("device_pinpai", infoClickController.brand);
            jsonQuery.put("device_icon", infoClickController.deviceIcon);
            jsonQuery.put("pinpai_index", infoClickController.pinpaiIndex);
            jsonQuery.put("record_id", infoClickController.recordId);
            jsonQuery.put("protocol_index", infoClickController.protocolIndex);
            // Test mode always uses category 7, whatever the record's own category.
            jsonQuery.put("device_protocol_category", 7);
            jsonQuery.put("device_protocol", 0);
            jsonQuery.put("bxk_label", infoClickController.bxkLabel);
            if (RoomObject.instance != null) {
                jsonQuery.put("bxk_label", RoomObject.instance.getFullName());
            }
            jsonQuery.put("home_id", AddressInfo.current.homeId);
            jsonQuery.put("isStudy", false);
            jsonQuery.put("device_mac", "");
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            BrandRecord deviceControllerObject = new BrandRecord();
            deviceControllerObject.readFromJson(jsonQuery);
            arguments.putInt("extra_AddSmartDeviceControllerObject_type", 1);
            //进入测试模式
            if (testMenuId == R.id.studyDevice_iCLICK) {
                // Both menu ids use the same title, alias or name plus a fixed suffix, and differ
                // only in the fragment class. Any other id leaves both title and class unset.
                arguments.putString("Intents:extra_title", deviceControllerObject.getAliasOrName() + " " + activity.getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
                arguments.putString("extra_className", SuperiCLICKTestCodeModeFragment.class.getName());
            } else if (testMenuId == R.id.studyDevice_PelriRo) {
                //测试模式
                arguments.putString("Intents:extra_title", deviceControllerObject.getAliasOrName() + " " + activity.getString(R.string.yzk_cloud_code_remote_touch_image_view_title_05df));
                arguments.putString("extra_className", PelriRoTestCodeModeFragment.class.getName());
            }
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goTestCode " + jsonQuery.toString());
            // Launched with the rebuilt record, whose bxk_label may come from the current room.
            DeviceAddRouter.launchHostActivity(activity, deviceControllerObject, arguments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SuperiCLICKZuheEditCodeModeFragment for a new device of protocol_type 21 and category
     * 0, with jsonStr as its key list. Returns true once launched and false only on a JSON error.
     */
    public static boolean goToZuheEdit(Activity activity, String defaultName, String bxkLabel, String jsonStr) {
        try {
            JSONObject jsonQuery = new JSONObject();
            jsonQuery.put("device_name", defaultName);
            jsonQuery.put("device_setname", defaultName);
            jsonQuery.put("protocol_type", 21);
            jsonQuery.put("device_pinpai", "");
            jsonQuery.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(21));
            jsonQuery.put("pinpai_index", "");
            jsonQuery.put("record_id", "");
            jsonQuery.put("protocol_index", "");
            jsonQuery.put("device_protocol_category", 0);
            jsonQuery.put("device_protocol", 0);
            jsonQuery.put("bxk_label", bxkLabel);
            jsonQuery.put("home_id", AddressInfo.current.homeId);
            jsonQuery.put("isStudy", false);
            jsonQuery.put("device_mac", "");
            jsonQuery.put("iclick_bt_mac", "");
            jsonQuery.put("device_type", "20");
            jsonQuery.put("ykmessageStr", jsonStr);
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", jsonQuery.toString());
            extras.putString("Intents:extra_title", activity.getString(R.string.iclick_choose_xiaolei_list_fragment_title_05e0));
            //面板类型
            extras.putString("extra_className", SuperiCLICKZuheEditCodeModeFragment.class.getName());
            FragmentHostActivity.launch(activity, extras);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects keys from several devices into one key list and opens it with goToZuheEdit.
     * zuheType 1 gathers keys from protocol type 5 devices, and zuheType 2 gathers keys from
     * protocol type 6 devices. Returns false when the list is null or empty or when no key
     * matched.
     */
    public static boolean goToOneKeyZuhe(Activity activity, List<DeviceControllerObject> deviceList, int zuheType, String bxkLabel) {
        List<DeviceKey> keys = new ArrayList<>(39);
        String defaultName = "";
        String jsonStr = "";
        // Any zuheType other than 1 or 2 skips both branches and calls goToZuheEdit with an empty
        // name and an empty key string.
        if (zuheType == 1) {
            if (deviceList == null || deviceList.size() == 0) {
                return false;
            }
            defaultName = activity.getString(R.string.one_key_zuhe_power_name);
            int findNum = 0;
            // Collected keys get new indexes 3, 4, 5 and so on in the order found. Three matching
            // devices with one match each give indexes 3, 4 and 5.
            int mKeyIndex = 3;
            for (DeviceControllerObject deviceControllerObject : deviceList) {
                if (StudyCodeCodec.parseProtocolType(deviceControllerObject.protocolType) != 5) {
                    continue;
                }
                // Devices with an empty ykMessage are skipped and do not count toward the limit
                // below.
                if (!TextUtils.isEmpty(deviceControllerObject.ykMessage)) {
                    //解析失败的设备不计数，继续处理下一个
                    try {
                        JSONArray oldKeyArray = new JSONArray(deviceControllerObject.ykMessage);
                        int keySize = oldKeyArray.length();
                        for (int i = 0; i < keySize; i++) {
                            DeviceKey deviceKey = DeviceKey.fromJson(oldKeyArray.getJSONObject(i));
                            // Exact match on the literal "电源". A matching key is renamed to the
                            // device's alias or name so keys from different devices can be told
                            // apart.
                            if (deviceKey.name.equals("电源")) {
                                deviceKey.name = deviceControllerObject.getAliasOrName();
                                deviceKey.keyIndex = mKeyIndex++;
                                keys.add(deviceKey);
                            }
                        }
                        // The count rises for each device whose key list parsed, even if none of
                        // its keys matched. A parse error partway through leaves the keys already
                        // added in the list, but does not count the device.
                        findNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stops after 8 counted devices. Counted devices without a matching key still use
                // up the limit.
                if (findNum == 8) {
                    break;
                }
            }
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToOneKeyZuhe zuheType_light find " + keys.size() + " light keys");

            // An empty result returns false instead of opening an editor with no keys.
            if (keys.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (DeviceKey deviceKey : keys) {
                    jsonArray.put(deviceKey.toJson());
                }
                jsonStr = jsonArray.toString();
            } else {
                return false;
            }
        } else if (zuheType == 2) {
            // Same gathering rules as type 1, but for protocol type 6 devices, with a limit of 2
            // counted devices.
            if (deviceList == null || deviceList.size() == 0) {
                return false;
            }
            defaultName = activity.getString(R.string.one_key_zuhe_open_close_name);
            int findNum = 0;
            int mKeyIndex = 3;
            for (DeviceControllerObject deviceControllerObject : deviceList) {
                if (StudyCodeCodec.parseProtocolType(deviceControllerObject.protocolType) != 6) {
                    continue;
                }

                if (!TextUtils.isEmpty(deviceControllerObject.ykMessage)) {
                    //解析失败的设备不计数，继续处理下一个
                    try {
                        JSONArray oldKeyArray = new JSONArray(deviceControllerObject.ykMessage);
                        int keySize = oldKeyArray.length();
                        for (int i = 0; i < keySize; i++) {
                            DeviceKey deviceKey = DeviceKey.fromJson(oldKeyArray.getJSONObject(i));

                            // Matches any name containing one of the three literal characters, so
                            // one device can add several keys.
                            if (deviceKey.name.contains("开")
                                    || deviceKey.name.contains("关")
                                    || deviceKey.name.contains("停") ) {
                                // Here the device name is prefixed to the original key name, not a
                                // replacement for it as in type 1.
                                deviceKey.name = deviceControllerObject.getAliasOrName() + deviceKey.name;
                                deviceKey.keyIndex = mKeyIndex++;
                                keys.add(deviceKey);
                            }
                        }
                        findNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (findNum == 2) {
                    break;
                }
            }
            DebugLog.debugPrint("iCLICKAddDeviceHelper", "goToOneKeyZuhe zuheType_curtain find " + keys.size() + " curtain keys");

            if (keys.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (DeviceKey deviceKey : keys) {
                    jsonArray.put(deviceKey.toJson());
                }
                jsonStr = jsonArray.toString();
            } else {
                return false;
            }
        }
        // For types 1 and 2 this is reached only with at least one key.
        return goToZuheEdit(activity, defaultName, bxkLabel, jsonStr);
    }

    /**
     * Sends the controller's fields and the given key list to the gateway as
     * "xygj.iclick.add.yk_v2", using the account uid and pwd. On success it caches the returned
     * device. The callback always gets a response: from onComplete, or directly when building the
     * JSON fails.
     */
    public static void requestCreateOrUpdateDeviceAsync(Context context, final DeviceControllerObject smartInfoClickController, final String ykmessage, final ApiResponse.ApiCallback callback) {
        try {
            // The account info is dereferenced without a check, so it must be non-null before this
            // is called.
            AccountInfo info = AccountManager.getInstance().getAccountInfo();
            JSONObject deviceJsonObject = new JSONObject();
            deviceJsonObject.put("uid", info.uid);
            deviceJsonObject.put("pwd", info.pwd);
            // A current home takes priority. The controller's own homeId is used only when
            // AddressInfo.current is null.
            if (AddressInfo.current != null) {
                //增加到当前的家庭
                deviceJsonObject.put("home_id", AddressInfo.current.homeId);
            } else {
                deviceJsonObject.put("home_id", smartInfoClickController.homeId);
            }
            deviceJsonObject.put("record_id", smartInfoClickController.recordId);
            deviceJsonObject.put("device_mac", smartInfoClickController.mac);
            deviceJsonObject.put("device_pinpai", smartInfoClickController.brand);
            deviceJsonObject.put("protocol_index", smartInfoClickController.protocolIndex);
            deviceJsonObject.put("isStudy", smartInfoClickController.isStudy);
            deviceJsonObject.put("device_name", smartInfoClickController.deviceName);
            deviceJsonObject.put("device_setname", smartInfoClickController.setName);
            deviceJsonObject.put("device_icon", smartInfoClickController.deviceIcon);

            // An empty or null deviceType falls back to "20", the value the screen builders in
            // this class also use.
            if (TextUtils.isEmpty(smartInfoClickController.deviceType)) {
                deviceJsonObject.put("device_type", "20");
            } else {
                deviceJsonObject.put("device_type", smartInfoClickController.deviceType);
            }

            // The label comes from getBxkLabel(), not the bxkLabel field read elsewhere in this
            // class.
            deviceJsonObject.put("bxk_label", smartInfoClickController.getBxkLabel());
            deviceJsonObject.put("iclick_bt_mac", smartInfoClickController.btMac);
            deviceJsonObject.put("ykmessageStr", ykmessage);
            deviceJsonObject.put("protocol_type", smartInfoClickController.protocolType);
            deviceJsonObject.put("keymap", smartInfoClickController.keymap);
            deviceJsonObject.put("device_protocol_category", smartInfoClickController.protocolCategory);
            deviceJsonObject.put("device_protocol", smartInfoClickController.protocol);
            deviceJsonObject.put("modbus_address", smartInfoClickController.modbusAddress);
            //增加配置引导
            deviceJsonObject.put("device_config_guild", smartInfoClickController.configGuide);
            deviceJsonObject.put("code_id", smartInfoClickController.codeId);
            deviceJsonObject.put("did", smartInfoClickController.did);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.iclick.add.yk_v2", deviceJsonObject, false), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // Hands the response to the caller. Any result or error code set in onResult
                    // is on the same ApiResponse instance.
                    callback.onResponse(apiResponse);
                }

                @Override
                public void onResult(final ApiResponse apiResponse) {
                    // Only successful responses are parsed. Failures reach the caller as the
                    // gateway returned them.
                    if (apiResponse.isSuccess()) {
                        try {
                            // The returned data is parsed into a DeviceControllerObject, and the
                            // cache in ControllerManager is then updated with it.
                            DeviceControllerObject controller = DeviceBase.fromJson(DeviceControllerObject.class, apiResponse.data);
                            DebugLog.debugPrint("iCLICKAddDeviceHelper", "requestCreateOrUpdateDeviceAsync newSmartDeviceControllerObject did =" + controller.did + ", sid=" + controller.recordId);
                            //更新缓存
                            ControllerManager.getInstance().addOrUpdateSmartDevice(controller);
                            // Exposes the parsed controller to the caller through the response's
                            // result field.
                            apiResponse.result = controller;
                        } catch (Exception e) {
                            // A parse or cache failure turns the response into a failure with code
                            // -1 and the exception's message, even though the gateway reported
                            // success.
                            apiResponse.code = -1;
                            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Building the request body failed, so no request is sent. The callback is called
            // synchronously with code 0 and the exception message.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.code = 0;
            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
            callback.onResponse(apiResponse);
        }
    }

    /**
     * Same as addDeviceWithLabel called with an empty label. The copy gets record_id and did of -1
     * and bxk_label "", and the argument's own fields are not written.
     */
    public static void addDeviceWithEmptyLabel(Context context, DeviceControllerObject smartDeviceControllerObject) {
        try {
            DeviceControllerObject copy = new DeviceControllerObject();
            JSONObject jsonObject = new JSONObject(smartDeviceControllerObject.json);
            //强制是新建
            jsonObject.put("record_id", -1);
            jsonObject.put("bxk_label", "");
            jsonObject.put("did", -1);
            // The copy's fields come from the edited JSON, so the new-device markers set above
            // apply before addDevice routes it.
            copy.readFromJson(jsonObject);
            addDevice(context, copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

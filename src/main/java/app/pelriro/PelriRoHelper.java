/*
 * Classifies controller devices by a numeric code parsed from each device's protocolIndex string,
 * and drives the pick, add and detail screens for them. getDeviceType turns that string into an
 * int, falling back to 1, and most predicates and lookups here test the result against a fixed set
 * of codes. isSupportedTypeCode instead checks the raw string against supportedTypes. The list
 * helpers read the sub-device list held by ControllerManager and keep its order. The add and
 * detail flows build a JSON description, load it into a DeviceInfo2 or a Bundle and pass it to
 * DeviceAddRouter or FragmentHostActivity, while model names come from deviceModelMap, which
 * loadModelMap fills from a string array resource and which readers and the loader share under a
 * lock on the map itself, so the name lookups return "Unknown" until it is filled.
 */
package app.pelriro;

import app.util.ByteUtils;

import callback.DeviceCallback;

import app.device.command.DeviceInfo;
import app.device.command.DeviceInfo2;
import app.device.command.DeviceControllerObject;
import app.device.command.BusCwpRule;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import dialog.AlertDialogBuilder;

import app.common.toast.SmartLinkApplication;

import app.permission.CacheContainerList;
import app.permission.LanguageManager;

import app.command.DeviceAddRouter;
import app.command.ControllerManager;

import app.transport.LocalTcpServerConfig;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.AddWiFiBlePelriRoDeviceControllerFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.AddWiredPelriRoDeviceControllerFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class PelriRoHelper {
    /**
     * Codes accepted by isSupportedType, and so by isSupportedTypeCode, isValidPelriRo,
     * listSuperRepeaters and findDeviceByMac; the list is public and mutable, so adding a code
     * here widens all of them and also changes the default branch of getTitleResId.
     */
    public static final List<Integer> supportedTypes = new ArrayList<Integer>();


    static {
        supportedTypes.add(2);
        supportedTypes.add(3);
        supportedTypes.add(4);
        supportedTypes.add(5);
        supportedTypes.add(7);
        supportedTypes.add(8);
        supportedTypes.add(9);
        supportedTypes.add(11);
    }

    /**
     * Shared across the app; within this class it is only ever cleared, by init.
     */
    public static DeviceControllerObject currentDevice;

    /** The program's start (FavorConfigImpl): no hub is picked yet. */
    public static void init(android.content.Context context) {
        currentDevice = null;
    }

    /**
     * Needs deviceType to be exactly the string "3" and protocol 64, the same values
     * buildNewDevice and startAddDevice write into new devices; a null item gives false.
     */
    public static boolean isPelriRo(DeviceControllerObject item){
        return item != null && item.deviceType.equals("3")
                && item.protocol == 64;
    }

    public static final boolean hasActiveState(DeviceControllerObject item) {
        // protocolIndex is turned into text and compared with "1" and "2", so only those two codes
        // count; a null index becomes "null" and gives false.
        String activeState = String.valueOf(item.protocolIndex);
        if (String.valueOf(1).equals(activeState) || String.valueOf(2).equals(activeState)) {
            return true;
        }
        return false;
    }


    //model 2 name table
    private final static HashMap<String/*model*/, String/*name*/> deviceModelMap = new HashMap<String, String>();
    static {
        // Registers the model map with CacheContainerList under a fixed key, passing a callback
        // that refills it from the current application context through reloadModelMap.
        CacheContainerList.addMapContainer("PelriRoHelper:deviceModelMap", 2, () -> reloadModelMap(), deviceModelMap);
    }

    private static void reloadModelMap() {
        loadModelMap(SmartLinkApplication.current());
    }

    /**
     * Forwards the context and bundle unchanged to the category fragment's start method.
     */
    public static void openCategoryPage(Context context,
                                        Bundle data) {
        PelriRoManageFragment.ChoosePelriRoCategoryFragment.start(context, data);
    }

    /*
     * 如果有多个设备由用户自行选择 *
     */
    public static void chooseDevice(Context context, String dialogTitle, final List<DeviceControllerObject> devices, final DeviceCallback callback) {
        // No devices reports null to the callback, and a single device is passed on at once
        // without a dialog; only two or more show a chooser.
        if (devices.size() == 0) {
            callback.onDeviceSelected(null);
        } else if (devices.size() == 1) {
            callback.onDeviceSelected(devices.get(0));
        } else {
            // Names are filled in list order so that the index the dialog returns maps straight
            // back into devices.
            String[] deviceNames = new String[devices.size()];
            int i = 0;
            for (DeviceControllerObject item : devices) {
                deviceNames[i] = item.getDisplayName();
                i++;
            }

            // An empty or null title falls back to the default choose-dialog string resource.
            new AlertDialogBuilder(context).setTitle(TextUtils.isEmpty(dialogTitle) ? context.getString(R.string.title_super_repeater_choose_dialog) : dialogTitle)
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_close)
                    .setItems(deviceNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // id is the tapped row, which equals the device's position in devices;
                            // tapping the third name passes devices.get(2).
                            callback.onDeviceSelected(devices.get(id));
                        }
                    })
                    .show();
        }
    }

    /**
     * True for codes 8, 9, 11, 12 and 13; a protocolIndex that does not parse counts as 1 and
     * gives false.
     */
    public static boolean isCentralHub(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType == 9 || deviceType == 8 || deviceType == 11 || deviceType == 12 || deviceType == 13;
    }

    /**
     * True for any code above 7, that is 8 upward.
     */
    public static boolean isAdvancedHub(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType > 7 || deviceType == 13;
    }

    public static boolean isMiAiHub(DeviceControllerObject item) {
        return getDeviceType(item) == 13;
    }

    /**
     * isWifiHub and isBleHub both delegate here, so they always agree: true only for codes 10 and
     * 13.
     */
    public static boolean isTypeTenOrThirteen(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType == 10 || deviceType == 13;
    }

    public static boolean isWifiHub(DeviceControllerObject item) {
        return isTypeTenOrThirteen(item);
    }

    public static boolean isBleHub(DeviceControllerObject deviceInfo) {
        return isTypeTenOrThirteen(deviceInfo);
    }

    /**
     * Codes 10, 12 and 13.
     */
    public static boolean isExtendedHub(DeviceControllerObject item) {

        int deviceType = getDeviceType(item);
        return deviceType == 10 || deviceType == 12 || deviceType == 13;
    }

    public static boolean isMiAiHubDevice(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType == 13;
    }

    /**
     * Codes 8 through 13 inclusive.
     */
    public static boolean isHubFamily(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType == 8 || deviceType == 9 || deviceType == 10 || deviceType == 11 || deviceType == 12 || deviceType == 13;
    }

    /**
     * Takes a parsed code, not a device; codes 4 and 7 select the wired add fragment in
     * startAddDevice, and isWirelessType is its complement on a device.
     */
    public static boolean isWiredProtocol(int protocolIndex) {
        return protocolIndex == 4 || protocolIndex == 7;
    }


    /**
     * True for every code except 11, including unparsable indexes read as 1.
     */
    public static boolean isNotLivingHub(DeviceControllerObject item) {
        return getDeviceType(item) != 11;
    }

    @Deprecated
    public static boolean isLegacyType(DeviceControllerObject item) {
        return getDeviceType(item) == 5;
    }

    /**
     * Codes 8, 9 and 11, the same three that get their own manual image and icon in getManualUrl
     * and getIconUrl.
     */
    public static boolean isCentralOrLivingHub(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType == 8 || deviceType == 9 || deviceType == 11;
    }

    /**
     * Compares text directly, so only the exact string "4" matches; "7", " 4" or "04" give false.
     */
    public static boolean isWiredCode(String protocolIndexString) {
        if (String.valueOf(4).equals(protocolIndexString)) {
            return true;
        }
        return false;
    }

    /**
     * True when the device passes isValidPelriRo or its code is 12, which is not in supportedTypes
     * and so fails the first test.
     */
    public static boolean isBusHub(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return isValidPelriRo(item) || deviceType == 12;
    }

    /**
     * Codes 9 to 13; startAddDevice uses it for the 5 GHz flag on types that reach its last
     * branch.
     */
    public static boolean isHubTypeRange(int deviceType) {
        return deviceType == 9 || deviceType == 10 || deviceType == 11 || deviceType == 12 || deviceType == 13;
    }

    public static boolean isHubDevice(DeviceControllerObject item) {
        return isHubTypeRange(getDeviceType(item));
    }

    /**
     * Codes 6 and 8; startAddDevice sends these to the Wi-Fi/BLE add fragment, and getHubNames
     * gives them search names.
     */
    public static boolean isAiHubType(int deviceType) {
        return deviceType == 6 || deviceType == 8;
    }

    /**
     * Everything except codes 4 and 7; an unparsable index counts as 1 and so is treated as
     * wireless.
     */
    public static boolean isWirelessType(DeviceControllerObject item) {
        int deviceType = getDeviceType(item);
        return deviceType != 4 && deviceType != 7;
    }

    /**
     * Expects at least three comma-separated integers; fewer fields throw
     * ArrayIndexOutOfBoundsException and non-numeric fields throw NumberFormatException, neither
     * caught here.
     */
    public static DeviceInfo parseDeviceModel(String deviceModel){
        String[] deviceInfos = deviceModel.split(",");

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.versionCode = Integer.valueOf(deviceInfos[2]);
        // The second field is read in tenths: "5,12,3" gives versionCode 3, versionName "V1.2",
        // model "uf5" and feature "5"; String.format uses the default locale, so the decimal
        // separator may be a comma.
        deviceInfo.versionName = String.format("V%.1f", 0.1f * Integer.valueOf(deviceInfos[1]));
        deviceInfo.model = "uf"+deviceInfos[0];
        deviceInfo.feature = deviceInfos[0];
        // Concatenates ByteUtils.toPaddedHex2 of the three fields in their original order.
        deviceInfo.info = ByteUtils.toPaddedHex2(Integer.valueOf(deviceInfos[0])) + ByteUtils.toPaddedHex2(Integer.valueOf(deviceInfos[1])) + ByteUtils.toPaddedHex2(Integer.valueOf(deviceInfos[2]));
        return deviceInfo;
    }

    /**
     * Builds the same type-3, protocol-64 description as startAddDevice plus the given MAC, taking
     * the home id from AddressInfo.current, and returns it as a DeviceInfo2.
     */
    public static DeviceControllerObject buildNewDevice(Context c, int type, String deviceMac) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_type", "3");
            jsonObject.put("device_protocol_category", 1);
            jsonObject.put("device_protocol", 64);
            jsonObject.put("device_name", c.getString(getTitleResId(type)));
            jsonObject.put("device_mac", deviceMac);
            jsonObject.put("home_id", AddressInfo.current.homeId);
            jsonObject.put("icon", getIconUrl(type));

            DeviceInfo2 deviceInfo2 = new DeviceInfo2();
            deviceInfo2.initFromJson(jsonObject);
            return deviceInfo2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a JSON put fails, so a caller gets null instead of a device.
        return null;
    }

    /**
     * Filters by protocolIndex alone. Unlike isValidPelriRo, it does not check deviceType or
     * protocol.
     */
    public static List<DeviceControllerObject> listSuperRepeaters(){
        // The capacity of 30 is only a sizing hint; the list grows past it.
        List<DeviceControllerObject> result = new ArrayList<DeviceControllerObject>(30);
        for (DeviceControllerObject item : ControllerManager.getInstance().getSubDeviceList()) {
            if (isSupportedTypeCode(item.protocolIndex)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty key or when nothing matches; the key is compared with
     * bxkLabel, while the online check below looks up each item's mac.
     */
    public static DeviceControllerObject findDeviceByMac(final String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        DeviceControllerObject deviceController = null;
        for (DeviceControllerObject item : ControllerManager.getInstance().getSubDeviceList()) {
            if (item.bxkLabel.equals(mac) && isSupportedTypeCode(item.protocolIndex)) {
                // The first match is kept as a fallback so that an offline device is still
                // returned when no match is online.
                if (deviceController == null) {
                    deviceController = item;
                }
                //优先选择在线的设备
                LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(item.mac);
                // A match with a known config that is not offline wins at once and stops the scan;
                // later matches are never examined.
                if (localTcpServerConfig != null && !localTcpServerConfig.isOffline) {
                    deviceController = item;
                    break;
                }
            }
        }
        return deviceController;
    }


    /**
     * Code 5 maps to category 2, and every other code, including an unparsable one, maps to 1.
     */
    public static int getCategoryCode(DeviceControllerObject item) {
        if (getDeviceType(item) == 5) {
            return 2;
        }
        return 1;
    }


    /**
     * Looks up "uf" plus the code, the same prefix parseDeviceModel puts on model; type 5 reads
     * key "uf5", and a missing or empty name yields "Unknown".
     */
    public static String getModelName(int type) {
        synchronized (deviceModelMap) {
            String name = deviceModelMap.get("uf"+type);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "Unknown";
    }

    /**
     * Takes the full key as stored in the map, so callers pass the prefixed form such as "uf5".
     */
    public static String getModelNameByCode(String typeString) {
        synchronized (deviceModelMap) {
            String name = deviceModelMap.get(typeString);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "Unknown";
    }

    /**
     * Each device is added at most once because the inner loop breaks on the first matching code,
     * so duplicate codes in types do no harm; result order follows the sub-device list.
     */
    public static List<DeviceControllerObject> filterDevicesByType(final List<Integer> types) {
        final List<DeviceControllerObject> list = ControllerManager.getInstance().getSubDeviceList();
        List<DeviceControllerObject> result = new ArrayList<DeviceControllerObject>(list.size());
        for (DeviceControllerObject item : list) {
            //空集合不过滤类型，意味着全部要
            if (types.isEmpty()) {
                result.add(item);
            } else {
                int typeObj = getDeviceType(item);
                for (int i : types) {
                    if (typeObj == i) {
                        result.add(item);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The order of codes here does not change the order of the result.
     */
    public static List<DeviceControllerObject> listHubDevices() {
        List<Integer> types = new ArrayList<>();
        types.add(13);
        types.add(10);
        types.add(9);
        types.add(11);
        return filterDevicesByType(types);
    }

    /**
     * Builds a type-20, category-2 description of a bus rule under controllerObject, taking MAC,
     * label and home id from the controller and index, type, icon and name from the rule.
     */
    public static void openDeviceDetail(Context context, BusCwpRule busCwpRule, DeviceControllerObject controllerObject, Bundle data) {
        try {
            // Works on a copy so the extras put below never show up in the caller's Bundle.
            data = new Bundle(data);
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("device_mac", controllerObject.mac);
            deviceJson.put("bxk_label", controllerObject.bxkLabel);
            deviceJson.put("home_id", controllerObject.homeId);
            deviceJson.put("device_type", "20");
            deviceJson.put("device_protocol_category", 2);
            deviceJson.put("device_protocol", 0);

            deviceJson.put("protocol_index", busCwpRule.protocolIndex);
            deviceJson.put("protocol_type", busCwpRule.protocolType);
            deviceJson.put("device_icon", busCwpRule.protocolIcon);
            deviceJson.put("device_name", busCwpRule.protocolName);

            // Both the JSON query and the rule's raw JSON go into the copied bundle that
            // FragmentHostActivity receives.
            data.putString("Intents:extra_json_query", deviceJson.toString());
            data.putString("extra_BusCWPObject", busCwpRule.json);

            FragmentHostActivity.start(context, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openAddDevice(Context context, int deviceType, Bundle data) {
        startAddDevice(context, deviceType, data);
    }

    /**
     * Unlike openDeviceDetail, this writes its extras straight into the caller's Bundle when one
     * is given, creating a new one only for null.
     */
    private static void startAddDevice(Context context, int type, Bundle data) {
        try {
            if (data == null) {
                data = new Bundle();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_type", "3");
            jsonObject.put("device_protocol_category", 1);
            jsonObject.put("device_protocol", 64);
            jsonObject.put("device_name", context.getString(getTitleResId(type)));
            jsonObject.put("home_id", AddressInfo.current.homeId);

            // The room label is prefilled only when exactly one room exists; with none or several
            // it is left out.
            List<RoomObject> list = ControllerManager.getInstance().getAllRoomObjectList();
            if (list.size() == 1) {
                jsonObject.put("bxk_label", list.get(0).getFullName());
            }

            jsonObject.put("device_config_guild", getManualUrl(type));
            jsonObject.put("icon", getIconUrl(type));

            DeviceInfo2 deviceInfo2 = new DeviceInfo2();
            deviceInfo2.initFromJson(jsonObject);

            data.putString("Intents:extra_title", context.getString(getTitleResId(type)));
            // The branches are tried in order: 6 and 8 get the Wi-Fi/BLE fragment and a search
            // name list, 4 and 7 get the wired fragment, and any other type leaves extra_className
            // unset and only sets the 5 GHz flag.
            if (isAiHubType(type)) {
                data.putString("extra_className", AddWiFiBlePelriRoDeviceControllerFragment.class.getName());
                data.putString("extra_search_name", getHubNames(type));
            } else if (isWiredProtocol(type)) {
                data.putString("extra_className", AddWiredPelriRoDeviceControllerFragment.class.getName());
            } else {
                // Type 2 puts false here, while type 11 puts true.
                data.putBoolean("EXTRA_support_wifi_5g_config", isHubTypeRange(type));
            }

            // DeviceAddRouter receives both the built DeviceInfo2 and the bundle holding the
            // chosen extras.
            DeviceAddRouter.routeToDeviceFragment(context, deviceInfo2, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed comma-separated name list for 6, a single name for 8 and null for any other
     * code; startAddDevice calls it only for 6 and 8, so it never stores null there.
     */
    public static String getHubNames(int type) {
        if (type == 6) {
            return "AI Hub,AI Hub 2";
        }

        if (type == 8) {
            return "Central Hub";
        }
        return null;
    }

    public static String getDeviceHubNames(DeviceControllerObject item) {
        return getHubNames(getDeviceType(item));
    }


    /**
     * The language check picks the English or the other image set; codes 8, 9, 11, 6 and 13 have
     * their own image, and any other code, including an unparsable one, gets the shared default.
     */
    public static String getManualUrl(int type) {
        if (LanguageManager.getInstance().isEnglish()) {
            switch (type) {
                case 8:
                    return "https://www.hubvendor.example/" + "yzk/manual/central_hub_en.png";
                case 9:
                    return "https://www.hubvendor.example/" + "yzk/manual/central_hub_4_en.png";
                case 11:
                    return "https://www.hubvendor.example/" + "yzk/manual/living_hub_en.png";
                case 6:
                    return "https://www.hubvendor.example/" + "yzk/manual/ai_hub2_en.png";
                case 13:
                    return "https://www.hubvendor.example/" + "yzk/manual/mi_aihub_en.png";
                default:
                    return "https://www.hubvendor.example/" + "yzk/manual/pelriro_en.png";
            }
        } else {
            switch (type) {
                case 8:
                    return "https://www.hubvendor.example/" + "yzk/manual/central_hub.png";
                case 9:
                    return "https://www.hubvendor.example/" + "yzk/manual/central_hub_4.png";
                case 11:
                    return "https://www.hubvendor.example/" + "yzk/manual/living_hub.png";
                case 6:
                    return "https://www.hubvendor.example/" + "yzk/manual/ai_hub2.png";
                case 13:
                    return "https://www.hubvendor.example/" + "yzk/manual/mi_aihub.png";
                default:
                    return "https://www.hubvendor.example/" + "yzk/manual/pelriro.png";
            }
        }
    }

    /**
     * Explicit cases win first, so 9 gives the central title even though 9 is also in
     * supportedTypes.
     */
    public static int getTitleResId(int type) {
        switch (type) {
            case 8:
            case 9:
                return R.string.hub_type_title_central;
            case -1:
                return R.string.title_my_aihub;
            case 6:
            case 10:
                return R.string.super_repeater;
            case 11:
                return R.string.text_living_room_hub;
            case 12:
                return R.string.text_mc_hub;
            case 13:
                return R.string.text_mijia_aihub;
            default:
                // Among the supported codes, only 2, 3, 4, 5 and 7 get this far, since 8, 9 and 11
                // are handled above; 4 gives hub_type_title, while 1 falls through to
                // super_repeater.
                if (isSupportedType(type)) {
                    return R.string.hub_type_title;
                }
                return R.string.super_repeater;
        }
    }

    public static int getTitleResIdOf(DeviceControllerObject item) {
        return getTitleResId(getDeviceType(item));
    }

    /**
     * Codes 2, 3, 4 and 7 share one bus icon, and 6 shares its image with every unlisted code.
     */
    public static String getIconUrl(int type) {

        switch (type) {
            case 8:
                return "https://www.hubvendor.example/" + "iclick/image/central_hub_icon.png";
            case 9:
                return "https://www.hubvendor.example/" + "iclick/image/central_hub_4_icon.png";
            case 11:
                return "https://www.hubvendor.example/" + "iclick/image/living_hub_icon.png";
            case 13:
                return "https://www.hubvendor.example/" + "iclick/image/mi_aihub_icon.png";
            case 6:
                return "https://www.hubvendor.example/" + "iclick/image/aihub_icon.png";
            case 2:
            case 4:
            case 7:
            case 3:
                return "https://www.hubvendor.example/" + "iclick/image/aihub_bus_icon.png";
            default:
                return "https://www.hubvendor.example/" + "iclick/image/aihub_icon.png";
        }
    }

    public static String getIconUrlOf(DeviceControllerObject deviceObject) {
        return getIconUrl(getDeviceType(deviceObject));
    }

    /**
     * 得到设备的类型*/
    public static int getDeviceType(DeviceControllerObject item) {
        //无法解析时默认为1
        int typeObj = 1;
        // "9" gives 9, while null, "" or "x" leave the default; negative text such as "-1" parses
        // and is returned as is.
        if (!TextUtils.isEmpty(item.protocolIndex)) {
            try {
                typeObj = Integer.valueOf(item.protocolIndex);
            } catch (NumberFormatException e) {
            }
        }
        return typeObj;
    }

    /**初始化读mode2name映射表*/
    public static void loadModelMap(Context context) {
        // Holds the same lock as the name lookups, so a reader never sees the map half cleared.
        synchronized (deviceModelMap) {
            deviceModelMap.clear();
            String[] deviceModelMapArray = context.getResources().getStringArray(R.array.pelriro_device_model_names);
            for (String item : deviceModelMapArray) {
                //格式 model:name
                String[] modelNamePair = item.split(":");
                // Splitting on ':' uses only the first two parts, so "a:b:c" stores name "b"; an
                // entry without a colon throws, and a repeated model key keeps the later name.
                deviceModelMap.put(modelNamePair[0], modelNamePair[1]);
            }
        }
    }

    /**
     * Comparing an Integer with an int unboxes the element, so values are compared, not
     * references.
     */
    public static final boolean isSupportedType(int type) {
        for (Integer item : supportedTypes) {
            if (item == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the type-3 and protocol-64 check with the supported-code check on the raw
     * protocolIndex.
     */
    public static final boolean isValidPelriRo(DeviceControllerObject item) {
        return isPelriRo(item) &&  isSupportedTypeCode(item.protocolIndex);
    }

    /**此功能只是看protocolIndex是否在支持的类型内*/
    public static final boolean isSupportedTypeCode(String protocolIndexString) {
        if (!TextUtils.isEmpty(protocolIndexString)) {
            int typeObj = 0;
            try {
                // A parse failure is printed and yields false; an empty or null string is false
                // without any parsing.
                typeObj = Integer.valueOf(protocolIndexString);
                return isSupportedType(typeObj);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Unlike isCentralHub, this also requires isPelriRo, so a device with code 8 or 9 but another
     * deviceType or protocol gives false.
     */
    public static boolean isEightOrNineHub(DeviceControllerObject deviceInfo) {
        if (isPelriRo(deviceInfo)) {
            int deviceType = getDeviceType(deviceInfo);
            return deviceType == 8 || deviceType == 9;
        }
        return false;
    }
}

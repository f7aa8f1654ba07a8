/*
 * Keeps one shared cache of the current account's devices, rooms, per-device protocol state
 * objects and LAN connection settings, filled lazily from a content provider and from
 * SharedPreferences. init(Context) must run first to supply the context, resolver and preferences;
 * later, ensureInit loads the device list, the room list and any stored state snapshots once, and
 * every lookup that reads a cache calls it or a narrower ensure method first. Command responses
 * pass through prepareReceivedNewController, which merges partial register reads into the state
 * cached under the command's sid and decides which object stays cached. Device deletion and panel
 * switches are announced on the default EventBus, and the save methods write the state and TCP
 * maps back to preferences.
 */
package app.command;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.BusCwpRule;
import app.device.command.ComProtocolManager;
import app.device.command.CommandList;
import app.device.command.ConnectionTarget;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;

import app.device.command2.ProtocolFactory;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.transport.LocalTcpServerConfig;

import app.modbus.parser.ParserFactory;

import app.heatpump.HeatPumpTempBase;

import app.heatpump.ConfigState;
import app.heatpump.FaultStatus2;
import app.heatpump.HeatPumpState2;
import app.heatpump.Copyable;
import app.heatpump.DeviceGroupController;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStateStore;
import app.heatpump.DeviceStatus;
import app.heatpump.ElectricHeatPumpStatus;
import app.heatpump.FaultStatus;
import app.heatpump.FlagListener;
import app.heatpump.FullPowerMeterState;
import app.heatpump.HeatPumpBase;
import app.heatpump.HeatPumpStatus;
import app.heatpump.HeatPumpStatus2;
import app.heatpump.HeatPumpStatus3;
import app.heatpump.HvacUnitStatus;
import app.heatpump.IndoorTempState;
import app.heatpump.InnerUnitStatus;
import app.heatpump.ModbusLevelController;
import app.heatpump.ModbusMultiModeController;
import app.heatpump.NoiseReadings;
import app.heatpump.PowerStatus;
import app.heatpump.ProbeReadings;
import app.heatpump.RangeDevice;
import app.heatpump.StandardDevice;
import app.heatpump.StatusDisplay;
import app.heatpump.StatusReadResult;
import app.heatpump.SystemSwitchState;
import app.heatpump.SystemSwitchStatus;
import app.heatpump.TempProbeStatus;
import app.heatpump.TemperatureRegister;
import app.heatpump.ValueListener;

import account.Account;
import account.AccountManager;

import account.AccountInfo;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class ControllerManager {
    /**
     * The single shared object returned by getInstance. It is built during class initialization
     * before the static block further down runs, so instance field initializers that read
     * defaultListCapacity, such as roomCache, see 0 at that moment; this only affects the starting
     * capacity of that map.
     */
    private static final ControllerManager instance = new ControllerManager();
    /**
     * Marker stored in gatewayDeviceCache for a mac that matched no gateway, so later lookups skip
     * the list scan; findSmartDeviceGatewayObject turns it back into null before returning. It is
     * compared by reference, never by field values.
     */
    private static DeviceControllerObject emptyGatewayDevice = new DeviceControllerObject();
    /**
     * Marker with the same role for wifiDeviceCache: recorded for a mac that matched no device and
     * reported to callers as null by findWiFiSmartDeviceObject. It is created in the static block,
     * not here.
     */
    private static DeviceControllerObject emptyDevice;
    /**
     * Starting capacity for room lists; the static block sets it to 30.
     */
    public static int defaultListCapacity;
    /**
     * Supplied by init(Context); reInitRoomList and addOrUpdateSmartDeviceSorted take their
     * content resolver from it, so init must run before either of them.
     */
    private Context context;
    private ContentResolver contentResolver;
    /**
     * In-memory copy of the last used device. getLatestUsedDevice fills it on demand from the id
     * stored under latestUsedControllerRecord_id, and saveLatestUsedDevice sets or clears it.
     */
    private DeviceControllerObject latestUsedDevice;
    private SharedPreferences sharedPreferences;
    /**
     * Full device list of the current account, in query order followed by devices added later.
     * getAllDevices hands out this live list, so callers that hold it see later changes made under
     * the lock.
     */
    private List<DeviceControllerObject> deviceCache = new ArrayList<>(100);
    /**
     * Id-to-device index filled by reInitDeviceObjects and addOrUpdateSmartDeviceSorted, and
     * topped up by findSmartDeviceControllerObject when a scan finds a device the index lacked.
     */
    private HashMap<Long, DeviceControllerObject> deviceIdCache = new HashMap<>(100);
    /**
     * Mac-to-gateway index. Besides real gateways it can hold emptyGatewayDevice for a mac already
     * looked up without success; clearDeviceCaches removes both kinds.
     */
    private HashMap<String, DeviceControllerObject> gatewayDeviceCache = new HashMap<>(100);
    /**
     * Mac-to-device index for direct controllers, filled lazily by findWiFiSmartDeviceObject and
     * addOrUpdateSmartDeviceSorted; it may hold emptyDevice as a remembered miss.
     */
    private HashMap<String, DeviceControllerObject> wifiDeviceCache = new HashMap<>(100);
    /**
     * Second list searched by findSmartDeviceControllerObject after deviceCache has no match for
     * an id; resetCaches empties it.
     */
    private List<DeviceControllerObject> pendingDeviceList = new ArrayList<>(100);
    /**
     * LAN connection settings keyed by device mac, restored from and saved to the
     * macLocalTcpServerConfig preference. As a LinkedHashMap it keeps insertion order, so the
     * saved JSON array follows the order in which macs were added.
     */
    public HashMap<String, LocalTcpServerConfig> macLocalTcpServerConfigMap = new LinkedHashMap<String, LocalTcpServerConfig>(1000) {
    };
    /**
     * Live protocol state per device, keyed by the device id or command sid written as a decimal
     * string. Entries are made lazily by getControllerMap, restored by loadConfigs and replaced by
     * prepareReceivedNewController; saveControllerConfig persists the fresh ones.
     */
    public HashMap<String, DeviceState> controllerConfigMap = new LinkedHashMap<String, DeviceState>() {
    };
    /**
     * Lazy-load flags: controllerInited guards ensureInit, while roomListInited and
     * deviceListInited guard the two list loads. resetCaches and clearRoomCache set them back to
     * false so the next access reloads from the content provider.
     */
    private boolean controllerInited = false;
    private boolean roomListInited = false;
    private boolean deviceListInited = false;
    /**
     * Rooms grouped by homeId text. A list is in query order after reInitRoomList and sorted by
     * pinyinSort after addOrUpdateRoomObject touches it.
     */
    public HashMap<String, List<RoomObject>> roomCache = new HashMap<>(defaultListCapacity);
    /**
     * Configs built for macs that have a static IP entry, so getLocalTcpServerConfig returns the
     * same object instead of rebuilding it. clearStaticLocalTcpServerConfigs is the method here
     * that empties it; resetCaches leaves it alone.
     */
    public HashMap<String, LocalTcpServerConfig> staticLocalTcpServerConfigCache = new LinkedHashMap<>(1000);

    static {
        // The gateway marker uses deviceType "3", the type that getNormalDevices selects, and
        // protocolCategory -1; emptyDevice below uses "0" and category 1. This class never adds
        // either marker to deviceCache, so the list filters do not meet them.
        emptyGatewayDevice.deviceType = "3";
        emptyGatewayDevice.protocol = 0;
        emptyGatewayDevice.protocolCategory = -1;
        emptyDevice = new DeviceControllerObject();
        emptyDevice.deviceType = "0";
        emptyDevice.protocol = 0;
        emptyDevice.protocolCategory = 1;
        defaultListCapacity = 30;
    }

    // Sorting of the device list is currently disabled.
    public static void sortDevices(List<DeviceControllerObject> list) {
    }

    /**
     * Sorts the given list in place with DeviceSortComparator: sortType 1 orders by ascending id,
     * any other value by descending id.
     */
    public static void sortDevicesByType(List<DeviceControllerObject> list, int sortType) {
        Collections.sort(list, new DeviceSortComparator(sortType));
    }

    /**
     * Sends data to the islan gateway endpoint with the current account's credentials and, on
     * success, hands apiCallback a LocalTcpServerConfig parsed from the reply. The call returns at
     * once; the callback runs later from the request helper.
     */
    public static void sendIslanCommand(String data, final ApiResponse.ApiCallback apiCallback) {
        try {
            // The payload carries uid, pwd and the caller's data string, read from the current
            // account at call time.
            JSONObject requestJson = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            requestJson.put("uid", accountInfo.uid);
            requestJson.put("pwd", accountInfo.pwd);
            requestJson.put("data", data);
            // The first argument to requestAsync is false; onResult is left empty, so all handling
            // happens in onComplete.
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.device.controller.islan", requestJson), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse apiResponse) {
                }

                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // On success the raw data is replaced in result by
                    // LocalTcpServerConfig.fromScanJson and code is forced to 1; a failed response
                    // goes to the callback untouched. Either way apiCallback.onResponse runs
                    // exactly once from here.
                    if (apiResponse.isSuccess()) {
                        apiResponse.result = LocalTcpServerConfig.fromScanJson(apiResponse.data);
                        apiResponse.code = 1;
                    }
                    apiCallback.onResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            // If building the payload or the request throws, the exception is only printed and
            // apiCallback is never called, so a caller waiting on it gets no reply.
            e.printStackTrace();
        }
    }

    public static ControllerManager getInstance() {
        return instance;
    }

    /**
     * Returns the devices whose getBxkLabel equals the argument exactly, case included, despite
     * the method name. It does not call ensureDeviceList, so before the list is loaded it returns
     * an empty list; the argument must be non-null whenever the cache holds devices.
     */
    public synchronized List<DeviceControllerObject> findDevicesByMac(String bxkLabel) {
        List<DeviceControllerObject> matchingDevices = new ArrayList<>(this.deviceCache.size());
        for (DeviceControllerObject deviceControllerObject : this.deviceCache) {
            if (bxkLabel.equals(deviceControllerObject.getBxkLabel())) {
                matchingDevices.add(deviceControllerObject);
            }
        }
        return matchingDevices;
    }

    /**
     * Returns a fresh list holding the same elements as getNormalDevices, so a caller can change
     * the list without touching any cache.
     */
    public synchronized List<DeviceControllerObject> getActiveDeviceList() {
        ArrayList<DeviceControllerObject> activeDevices = new ArrayList<>(20);
        for (DeviceControllerObject deviceControllerObject : getNormalDevices()) {
            activeDevices.add(deviceControllerObject);
        }
        return activeDevices;
    }

    /**
     * Loads the device list if needed and returns the live deviceCache itself, not a copy;
     * changing it changes the cache.
     */
    public synchronized List<DeviceControllerObject> getAllDevices() {
        ensureDeviceList();
        return this.deviceCache;
    }

    /**
     * Shallow copy: the list is new but the DeviceControllerObject elements are the same objects
     * held in deviceCache.
     */
    public synchronized List<DeviceControllerObject> getAllDevicesCopy() {
        List<DeviceControllerObject> allDevices = getAllDevices();
        List<DeviceControllerObject> devicesCopy = new ArrayList<>(allDevices.size());
        for (DeviceControllerObject deviceControllerObject : allDevices) {
            devicesCopy.add(deviceControllerObject);
        }
        return devicesCopy;
    }

    /**
     * Normal devices are those whose deviceType is the string "3". deviceType must be non-null for
     * every cached device or the equals call throws.
     */
    public synchronized List<DeviceControllerObject> getNormalDevices() {
        ensureDeviceList();
        ArrayList<DeviceControllerObject> normalDevices = new ArrayList<>(20);
        for (DeviceControllerObject deviceControllerObject : this.deviceCache) {
            if (deviceControllerObject.deviceType.equals("3")) {
                normalDevices.add(deviceControllerObject);
            }
        }
        return normalDevices;
    }

    /**
     * Narrows the deviceType "3" devices to those with the given protocolCategory; for example,
     * category 1 keeps only type "3" devices whose protocolCategory is 1.
     */
    public synchronized List<DeviceControllerObject> getDevicesByType(int protocolCategory) {
        List<DeviceControllerObject> normalDevices = getNormalDevices();
        List<DeviceControllerObject> matchingDevices = new ArrayList<>(30);
        for (DeviceControllerObject deviceControllerObject : normalDevices) {
            if (deviceControllerObject.protocolCategory == protocolCategory) {
                matchingDevices.add(deviceControllerObject);
            }
        }
        return matchingDevices;
    }

    /**
     * Unlike getNormalDevices, this scans every cached device and requires all three of
     * deviceType, protocolCategory and protocol to match.
     */
    public synchronized List<DeviceControllerObject> getDevicesByProtocol(String deviceType, int protocolCategory, int protocol) {
        ensureDeviceList();
        ArrayList<DeviceControllerObject> matchingDevices = new ArrayList<>(20);
        for (DeviceControllerObject deviceControllerObject : this.deviceCache) {
            if (deviceControllerObject.protocolCategory == protocolCategory && deviceControllerObject.protocol == protocol && deviceControllerObject.deviceType.equals(deviceType)) {
                matchingDevices.add(deviceControllerObject);
            }
        }
        return matchingDevices;
    }

    /**
     * One-time load of devices, rooms and stored configs; later calls only log. setControllerMap,
     * getControllerMap and the TCP config accessors all call it first.
     */
    public synchronized void ensureInit() {
        DebugLog.debugPrint("ControllerManager", "init() " + this.controllerInited);
        if (!this.controllerInited) {
            // The flag is set before loading because loadConfigs calls setControllerMap, which
            // calls ensureInit again; with the flag already true that inner call returns at once
            // instead of recursing.
            this.controllerInited = true;
            ensureDeviceList();
            ensureRoomList();
            loadConfigs();
        }
    }

    /**
     * Rebuilds macLocalTcpServerConfigMap and controllerConfigMap from the two preference strings
     * written by saveLocalTcpServerConfig and saveControllerConfig. Both maps are cleared first,
     * so anything put into them before this runs is lost.
     */
    public synchronized void loadConfigs() {
        String tcpConfigJson = this.sharedPreferences.getString("macLocalTcpServerConfig", "");
        this.macLocalTcpServerConfigMap.clear();
        // An empty or missing preference leaves the map empty; a JSON error partway through keeps
        // the entries read before it.
        if (!TextUtils.isEmpty(tcpConfigJson)) {
            try {
                JSONArray jSONArray = new JSONArray(tcpConfigJson);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    LocalTcpServerConfig fromJson = LocalTcpServerConfig.fromJson(jSONArray.getJSONObject(i));
                    // Keys are taken from each config's deviceMac as stored, without the
                    // lower-casing that setLocalTcpServerConfigByMac applies.
                    this.macLocalTcpServerConfigMap.put(fromJson.deviceMac, fromJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each stored state is rebuilt by reparsing its saved full-state hex with the parser for
        // its device_protocol, then overlaying the saved JSON fields.
        String controllerConfigJson = this.sharedPreferences.getString("macControllerConfig", "");
        this.controllerConfigMap.clear();
        if (!TextUtils.isEmpty(controllerConfigJson)) {
            try {
                JSONArray controllerConfigArray = new JSONArray(controllerConfigJson);
                int configCount = controllerConfigArray.length();
                for (int i = 0; i < configCount; i++) {
                    try {
                        JSONObject configJson = controllerConfigArray.getJSONObject(i);
                        String fullStateHex = configJson.optString("fullStateByteHexString", "");
                        configJson.optLong("lastTimeForFullStated", -1L);
                        int deviceProtocol = configJson.optInt("device_protocol", -1);
                        long sid = configJson.optLong("sid", -1L);
                        // Entries without a saved hex string cannot be reparsed and are skipped.
                        if (TextUtils.isEmpty(fullStateHex)) {
                            continue;
                        }
                        DebugLog.logMessage("ControllerManager", "initConfigMap tryInitControllerWithfullStateByteHexString sid=" + sid + ", controller 尝试解析缓存全状态数据 " + fullStateHex);
                        // The parser factory is chosen by device_protocol (default -1); when
                        // ProtocolFactory knows no builder for it the entry is dropped.
                        ParserFactory parserFactory = ProtocolFactory.findBuilderByType(deviceProtocol);
                        if (parserFactory == null) {
                            continue;
                        }
                        try {
                            // createResponse parses the hex for this sid; fromJson then restores
                            // the remaining saved fields, and the result is stored under the sid
                            // as text, e.g. sid 42 gives key "42".
                            DeviceState controller = parserFactory.createResponse(fullStateHex, sid);
                            if (controller != null) {
                                DebugLog.logMessage("ControllerManager", "initConfigMap tryInitControllerWithfullStateByteHexString sid=" + sid + ", 解析后根据缓存对象的jsonObjectString初始化一下");
                                controller.fromJson(configJson);
                                DebugLog.logMessage("ControllerManager", "initConfigMap tryInitControllerWithfullStateByteHexString key=" + sid + ", controller 全状态数据解析成功，重新设置到controllerConfigMaps中");
                                setControllerMap(String.valueOf(sid), controller);
                            }
                        } catch (Exception e) {
                            // A parse failure affects only this entry; the loop goes on with the
                            // next one and nothing is stored for this sid.
                            e.printStackTrace();
                            DebugLog.logError("ControllerManager", "tryInitControllerWithfullStateByteHexString key=" + sid + ", controller 全状态数据解析失败，重新设置isFullStated=false, fullStateByteHexString为空");
                        }
                    } catch (JSONException e) {
                        // A malformed element at index i is skipped; the others are still read.
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // If the top-level string is not a JSON array, controllerConfigMap stays empty.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the room list once for the current account; the flag is set here too, so a null
     * account still counts as loaded until clearRoomCache or resetCaches.
     */
    public synchronized void ensureRoomList() {
        if (!this.roomListInited) {
            reInitRoomList(AccountManager.getInstance().getCurrentAccount());
            this.roomListInited = true;
        }
    }

    /**
     * Loads the device list once for the current account; after that callers read the cache until
     * resetCaches turns the flag off.
     */
    public synchronized void ensureDeviceList() {
        if (!this.deviceListInited) {
            reInitDeviceObjects(AccountManager.getInstance().getCurrentAccount());
            this.deviceListInited = true;
        }
    }

    /**
     * Announces the deletion of a device on the default EventBus, using a different event id when
     * the deleted device is the last used one, so subscribers can pick a new default.
     */
    public void postDeleteController(DeviceControllerObject deviceControllerObject) {
        DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
        DebugLog.debugPrint("ControllerManager", "postDeleteController deviceChangeEvent delete " + deviceControllerObject.getDisplayName());
        DeviceBase latestUsedDevice = getInstance().getLatestUsedDevice();
        // Devices are matched by id, not by reference, so an edited copy of the last used device
        // still counts.
        if (latestUsedDevice != null && latestUsedDevice.id == deviceControllerObject.id) {
            DebugLog.debugPrint("ControllerManager", "postDeleteController deviceChangeEvent delete a default used controller");
            // Passing null clears only the in-memory field; the stored
            // latestUsedControllerRecord_id preference is left as it is.
            saveLatestUsedDevice(null);
            deviceChangeEvent.eventId = R.id.model_delete_default_device_controller;
        } else {
            deviceChangeEvent.eventId = R.id.model_delete_device_controller;
        }
        deviceChangeEvent.data = deviceControllerObject;
        EventBus.getDefault().post(deviceChangeEvent);
    }

    /**
     * Asks subscribers to show the panel for a device, but only when ProtocolFactory can create a
     * state object for its protocol. Returns false for a null device or an unsupported protocol,
     * in which case a message dialog is shown for the latter.
     */
    public boolean postSwitchControllerPanel(Context context, DeviceControllerObject deviceControllerObject) {
        if (deviceControllerObject == null) {
            DebugLog.logError("ControllerManager", "postSwitchControllerPanel deviceChangeEvent " + deviceControllerObject);
            return false;
        } else if (ProtocolFactory.createMessage(deviceControllerObject.protocol) != null) {
            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
            deviceChangeEvent.eventId = R.id.model_switch_device_controller;
            deviceChangeEvent.data = deviceControllerObject;
            EventBus.getDefault().post(deviceChangeEvent);
            return true;
        } else {
            // The dialog text is the device's display name, two dashes, then the localized
            // message.
            DialogHelper.showMessage(context, null, deviceControllerObject.getDisplayName() + "--" + context.getString(R.string.iclick_choose_dalei_message_08e8));
            return false;
        }
    }

    /**
     * Merges a received controller state into the cached one. Command id 2131297111 is the
     * full-state query (command_query_auto); partial queries link a follow-up full-state command.
     */
    public synchronized void prepareReceivedNewController(CommandList.Command command, DeviceState newState) {
        // stateToSave starts as the freshly parsed state; the protocol cases below may keep it,
        // swap in the cached object, or let it be replaced by meterState, and only the final value
        // can reach the cache.
        Object stateToSave = newState;
        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController>>>>>>>>>>>>>>>>>, tag=" + command.tag);
        // The command's sid as text is the key into controllerConfigMap, the same key
        // getControllerMap uses through getIdString.
        String sidKey = String.valueOf(command.sid);
        // getControllerByKey may create the entry: when the map lacks the key but a device with
        // that id exists, getControllerMap builds a new state for it, so controllerByKey can be a
        // fresh object rather than a stored one.
        DeviceState controllerByKey = getControllerByKey(sidKey);
        DeviceState meterState = null;
        // Query responses are merged into state; set-command responses, in the else branch, only
        // patch the cached object.
        if (!command.isSetCommand) {
            boolean hasCachedFullState;
            // hasCachedFullState is true only for a full-state query when a cached state exists whose
            // fullStateHexString is non-empty. Only then may old register fields be copied onto
            // the new object. With no cached entry, the new state is stored first and becomes the
            // cached one, so hasCachedFullState stays false.
            if (command.commandId == R.id.command_query_auto) {
                if (controllerByKey != null) {
                    hasCachedFullState = !TextUtils.isEmpty(controllerByKey.fullStateHexString);
                } else {
                    setControllerMap(sidKey, newState);
                    controllerByKey = newState;
                    hasCachedFullState = false;
                }
            } else {
                hasCachedFullState = false;
            }
            // Leaving by break keepState keeps stateToSave as it stands; leaving by break
            // takeMeterState, or falling out of the switch and the InnerUnitStatus block, sets it
            // to meterState, which only protocols 36, 65, 62 and 89 set, on full-state queries.
            // Only a non-null, stateValid result on a full-state query is then written to the
            // cache.
            keepState:
            {
                takeMeterState:
                {
                    switch (command.protocol) {
                        case 2:
                        case 9: {
                            // newState is cast without a check, so the parser for protocols 2 and
                            // 9 must return a DeviceStatus; only the cached object is tested with
                            // instanceof. The other cases below follow the same rule for their own
                            // types.
                            DeviceStatus newIndoor = (DeviceStatus) newState;
                            if (controllerByKey instanceof DeviceStatus) {
                                DeviceStatus cachedIndoor = (DeviceStatus) controllerByKey;
                                int commandId = command.commandId;
                                // A full-state response for these protocols carries no 01h or 04h
                                // register data, so those fields are taken from the cached object
                                // when it holds a full state, then the new object is kept.
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_002的新全状态对象复制已存在的全状态对象的01寄存器值result01H和01寄存器值indoorTemp");
                                    if (hasCachedFullState) {
                                        newIndoor.statusRead = cachedIndoor.statusRead;
                                        newIndoor.statusBits = cachedIndoor.statusBits;
                                        newIndoor.fullStateHex = cachedIndoor.fullStateHex;
                                        newIndoor.enabled = cachedIndoor.enabled;
                                        newIndoor.indoorTemp = cachedIndoor.indoorTemp;
                                    }
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_01h_status_for_protocol_002) {
                                    // statusRead marks a successful 01h read; the new bits are
                                    // written into the cached object, the response gets it as
                                    // parent, and a full-state query clone is linked to the
                                    // command.
                                    if (newIndoor.statusRead) {
                                        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_002的新01寄存器值result01H更新到已存在的全状态对象上");
                                        cachedIndoor.statusRead = newIndoor.statusRead;
                                        cachedIndoor.statusBits = newIndoor.statusBits;
                                        cachedIndoor.fullStateHex = newIndoor.fullStateHex;
                                        newState.parent = cachedIndoor;
                                        CommandList.Command clone = command.clone();
                                        clone.commandId = R.id.command_query_auto;
                                        command.linkedCommand = clone;
                                    }
                                } else if (commandId == R.id.command_query_04h_status_for_protocol_002 && newIndoor.enabled) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_002的新04寄存器值indoorTemp更新到已存在的全状态对象上");
                                    cachedIndoor.enabled = newIndoor.enabled;
                                    cachedIndoor.indoorTemp = newIndoor.indoorTemp;
                                    newState.parent = cachedIndoor;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                }
                            }
                            break takeMeterState;
                        }
                        case 5:
                            // Protocol 5 keeps two register groups, 32001 and 35000, each merged
                            // into the cache only when its full flag is set; a full-state query
                            // copies both groups back from a cached full state.
                            if (controllerByKey instanceof HeatPumpState2) {
                                HeatPumpState2 cachedStatus = (HeatPumpState2) controllerByKey;
                                HeatPumpState2 newStatus = (HeatPumpState2) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_32001_input_register_for_protocol_005 && newStatus.register32001Full) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController 005_Mcquay_ACHost command_query_32001_input_register");
                                    cachedStatus.copyRegister32001(newStatus);
                                    newState.parent = cachedStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_35000_input_register_for_protocol_005 && newStatus.register35000Full) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController 005_Mcquay_ACHost command_query_35000_input_register");
                                    cachedStatus.copyRegister35000(newStatus);
                                    newState.parent = cachedStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController 005_Mcquay_ACHost command_query_auto");
                                    if (hasCachedFullState) {
                                        newStatus.copyRegister32001(cachedStatus);
                                        newStatus.copyRegister35000(cachedStatus);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 16:
                            // Protocol 16 merges three partial reads separately: 01h and 02h are
                            // copied with no success check, while 04h needs enabled. A full-state
                            // query takes all three groups from a cached full state.
                            if (controllerByKey instanceof TempProbeStatus) {
                                TempProbeStatus cachedTempProbe = (TempProbeStatus) controllerByKey;
                                TempProbeStatus newTempProbe = (TempProbeStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_016的新全状态对象复制已存在的全状态对象的01寄存器值result01H和01寄存器值indoorTemp");
                                    if (hasCachedFullState) {
                                        newTempProbe.hasState1 = cachedTempProbe.hasState1;
                                        newTempProbe.state1Hex = cachedTempProbe.state1Hex;
                                        newTempProbe.state1 = cachedTempProbe.state1;
                                        newTempProbe.hasState2 = cachedTempProbe.hasState2;
                                        newTempProbe.state2 = cachedTempProbe.state2;
                                        newTempProbe.state2Hex = cachedTempProbe.state2Hex;
                                        newTempProbe.enabled = cachedTempProbe.enabled;
                                        newTempProbe.indoorTemp = cachedTempProbe.indoorTemp;
                                    }
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_01h_status) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_016的新01寄存器值result01H更新到已存在的全状态对象上");
                                    cachedTempProbe.hasState1 = newTempProbe.hasState1;
                                    cachedTempProbe.state1 = newTempProbe.state1;
                                    cachedTempProbe.state1Hex = newTempProbe.state1Hex;
                                    newState.parent = cachedTempProbe;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_04h_status) {
                                    if (newTempProbe.enabled) {
                                        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_016的新04寄存器值indoorTemp更新到已存在的全状态对象上");
                                        cachedTempProbe.enabled = newTempProbe.enabled;
                                        cachedTempProbe.indoorTemp = newTempProbe.indoorTemp;
                                        newState.parent = cachedTempProbe;
                                        CommandList.Command clone = command.clone();
                                        clone.commandId = R.id.command_query_auto;
                                        command.linkedCommand = clone;
                                    }
                                } else if (commandId == R.id.command_query_02h_status) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_016的新02寄存器值result01H更新到已存在的全状态对象上");
                                    cachedTempProbe.hasState2 = newTempProbe.hasState2;
                                    cachedTempProbe.state2 = newTempProbe.state2;
                                    cachedTempProbe.state2Hex = newTempProbe.state2Hex;
                                    newState.parent = cachedTempProbe;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                }
                            }
                            break takeMeterState;
                        case 19:
                            // Protocol 19 merges the input-register block when inputRegisterFull
                            // is set and part C when partCFull is set; a full-state query copies
                            // both from a cached full state before the new object is kept.
                            if (controllerByKey instanceof HvacUnitStatus) {
                                HvacUnitStatus cachedHvacStatus = (HvacUnitStatus) controllerByKey;
                                HvacUnitStatus newHvacStatus = (HvacUnitStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_01h_status && newHvacStatus.inputRegisterFull) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_019_Controller command_query_01_input_register copyInputRegister01");
                                    cachedHvacStatus.copyInputRegisterFrom(newHvacStatus);
                                    newState.parent = cachedHvacStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else {
                                    if (commandId == R.id.command_query_auto) {
                                        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_019_Controller command_query_auto");
                                        if (hasCachedFullState) {
                                            newHvacStatus.copyInputRegisterFrom(cachedHvacStatus);
                                            newHvacStatus.copyPartCFrom(cachedHvacStatus);
                                        }
                                        break keepState;
                                    }
                                    if (commandId == R.id.command_query_part_c_for_protocol_019 && newHvacStatus.partCFull) {
                                        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_019_Controller command_query_part_c_for_protocol_019 copyPartCData");
                                        cachedHvacStatus.copyPartCFrom(newHvacStatus);
                                        newState.parent = cachedHvacStatus;
                                        CommandList.Command clone = command.clone();
                                        clone.commandId = R.id.command_query_auto;
                                        command.linkedCommand = clone;
                                    }
                                }
                            }
                            break takeMeterState;
                        case 32:
                            // For protocol 32 the 04h read, when hasFullState is set, replaces the
                            // cached object's fields wholesale through copyFrom; a full-state
                            // query copies them back the other way.
                            if (controllerByKey instanceof HeatPumpStatus) {
                                HeatPumpStatus cachedHeatPump = (HeatPumpStatus) controllerByKey;
                                HeatPumpStatus newHeatPump = (HeatPumpStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_04h_status_for_protocol_032 && newHeatPump.hasFullState) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController 032_Mini_ICS_ACHost command_query_30001_input_register");
                                    cachedHeatPump.copyFrom(newHeatPump);
                                    newState.parent = cachedHeatPump;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController 032_Mini_ICS_ACHost command_query_auto");
                                    if (hasCachedFullState) {
                                        newHeatPump.copyFrom(cachedHeatPump);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 35:
                            // Protocol 35 merges the 0000h read only when resultRead is true;
                            // otherwise it behaves like the other full-state cases.
                            if (controllerByKey instanceof StatusReadResult) {
                                StatusReadResult cachedMeter = (StatusReadResult) controllerByKey;
                                StatusReadResult newMeter = (StatusReadResult) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_0000h_status_for_protocol_035 && newMeter.resultRead) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_036_dianbiao_Controller command_query_0164h_status_for_protocol_036");
                                    cachedMeter.copyFrom(newMeter);
                                    newState.parent = cachedMeter;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_036_dianbiao_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newMeter.copyFrom(cachedMeter);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 36:
                        case 65:
                            // Protocols 36 and 65 keep two groups, the result block and part B.
                            // The part B test is a separate if, checked after the first one. A
                            // full-state query records the new object in meterState instead of
                            // breaking out, which reaches the same cache write below.
                            if (controllerByKey instanceof PowerStatus) {
                                PowerStatus cachedPowerStatus = (PowerStatus) controllerByKey;
                                PowerStatus newPowerStatus = (PowerStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_0164h_status_for_protocol_036 && newPowerStatus.resultRead) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_036_dianbiao_Controller command_query_0164h_status_for_protocol_036");
                                    cachedPowerStatus.copyResultRead(newPowerStatus);
                                    newPowerStatus.parent = cachedPowerStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_036_dianbiao_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newPowerStatus.copyResultRead(cachedPowerStatus);
                                        newPowerStatus.copyPartB(cachedPowerStatus);
                                    }
                                    meterState = newPowerStatus;
                                }
                                if (command.commandId == R.id.command_query_part_b_for_protocol_036 && newPowerStatus.partBRead) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_036_dianbiao_Controller command_query_part_b_for_protocol_036");
                                    cachedPowerStatus.copyPartB(newPowerStatus);
                                    newPowerStatus.parent = cachedPowerStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                }
                            }
                            break takeMeterState;
                        // Protocol 39 leaves the switch with a plain break, so its handling
                        // happens in the InnerUnitStatus block after the switch.
                        case 39:
                            break;
                        case 62:
                            // A part B read with partBRead set overwrites the cached object and
                            // exits the switch; a full-state query records the new object in
                            // meterState. Both paths then pass the InnerUnitStatus check before
                            // stateToSave is taken from meterState.
                            if (controllerByKey instanceof SystemSwitchStatus) {
                                SystemSwitchStatus cachedSwitchStatus = (SystemSwitchStatus) controllerByKey;
                                SystemSwitchStatus newSwitchStatus = (SystemSwitchStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_part_b_for_protocol_062 && newSwitchStatus.partBRead) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_062_dianbiao_Controller command_query_part_b_for_protocol_062");
                                    cachedSwitchStatus.copyFrom(newSwitchStatus);
                                    newSwitchStatus.parent = cachedSwitchStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    break;
                                }
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_062_dianbiao_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newSwitchStatus.copyFrom(cachedSwitchStatus);
                                    }
                                    meterState = newSwitchStatus;
                                }
                            }
                            break;
                        case 76:
                            if (controllerByKey instanceof SystemSwitchState) {
                                SystemSwitchState systemSwitchState = (SystemSwitchState) controllerByKey;
                                SystemSwitchState newSwitchState = (SystemSwitchState) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_076_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newSwitchState.copyFrom(systemSwitchState);
                                    }
                                    break keepState;
                                }
                                // The 1001 register read is copied into the cached object with no
                                // success flag, so even an incomplete reply overwrites it.
                                if (commandId == R.id.command_query_1001_register_for_protocol_076) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_076_Controller command_query_1001_register_for_protocol_076");
                                    systemSwitchState.copyFrom(newSwitchState);
                                    newState.parent = systemSwitchState;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                }
                            }
                            break takeMeterState;
                        case 79:
                            // Protocol 79 has no partial reads. On a full-state query with a
                            // cached full state, noiseRaw becomes the running maximum and
                            // noiseLevel the mean of the new and cached noiseDaytime; e.g. new 50,
                            // cached raw 48, cached daytime 40 gives raw 50 and level 45. When the
                            // cached daytime equals Float.MIN_VALUE the level is just the new
                            // value.
                            if (controllerByKey instanceof NoiseReadings) {
                                NoiseReadings cachedNoise = (NoiseReadings) controllerByKey;
                                NoiseReadings newNoise = (NoiseReadings) newState;
                                if (command.commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_079_NoiceController command_query_auto");
                                    if (hasCachedFullState) {
                                        float current = newNoise.noiseDaytime;
                                        if (current > cachedNoise.noiseRaw) {
                                            cachedNoise.noiseRaw = current;
                                            newNoise.noiseRaw = current;
                                        }
                                        float previous = cachedNoise.noiseDaytime;
                                        if (previous != Float.MIN_VALUE) {
                                            newNoise.noiseLevel = (current + previous) / 2.0F;
                                        } else {
                                            newNoise.noiseLevel = current;
                                        }
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 81:
                            if (controllerByKey instanceof HeatPumpStatus2) {
                                HeatPumpStatus2 heatPumpStatus2 = (HeatPumpStatus2) controllerByKey;
                                HeatPumpStatus2 newHeatPumpStatus = (HeatPumpStatus2) newState;
                                int commandId = command.commandId;
                                // auto_2 is the second read for protocols 81 and 82; when the
                                // reply is fullStated its fields are copied into the cached object
                                // and a full-state query is linked; a plain full-state query
                                // copies them back.
                                if (commandId == R.id.command_query_auto_2 && newState.fullStated) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_081_achost_Controller command_query_auto_2");
                                    heatPumpStatus2.copyFrom(newHeatPumpStatus);
                                    newState.parent = heatPumpStatus2;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_081_achost_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newHeatPumpStatus.copyFrom(heatPumpStatus2);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 82:
                            if (controllerByKey instanceof ElectricHeatPumpStatus) {
                                ElectricHeatPumpStatus electricHeatPumpStatus = (ElectricHeatPumpStatus) controllerByKey;
                                ElectricHeatPumpStatus newElectricStatus = (ElectricHeatPumpStatus) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto_2 && newState.fullStated) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_082_achost_Controller command_query_auto_2");
                                    electricHeatPumpStatus.copyFrom(newElectricStatus);
                                    newState.parent = electricHeatPumpStatus;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_082_achost_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newElectricStatus.copyFrom(electricHeatPumpStatus);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 84:
                            // Protocol 84 merges the 01h read only when hasFullState is set,
                            // through copyStatusFrom, in both directions.
                            if (controllerByKey instanceof HeatPumpStatus3) {
                                HeatPumpStatus3 cachedProbe = (HeatPumpStatus3) controllerByKey;
                                HeatPumpStatus3 newProbe = (HeatPumpStatus3) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_01h_status && newProbe.hasFullState) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_084_achost_Controller command_query_01h_status");
                                    cachedProbe.copyStatusFrom(newProbe);
                                    newState.parent = cachedProbe;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_084_achost_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newProbe.copyStatusFrom(cachedProbe);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 87:
                            if (controllerByKey instanceof DeviceStateStore) {
                                DeviceStateStore cachedStore = (DeviceStateStore) controllerByKey;
                                DeviceStateStore newStore = (DeviceStateStore) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController device_protocol_87_allInOne DpfGateway_075_Controller command_query_auto");
                                    // This case tests the cached fullStated flag instead of hasCachedFullState.
                                    if (cachedStore.fullStated) {
                                        newStore.copyChildStatesFrom(cachedStore);
                                    }
                                    break keepState;
                                }
                                // For auto_2 the child states are copied into the cache only when
                                // the reply is fullStated; otherwise the first raw byte is logged.
                                // Unlike other cases, no parent is set and no follow-up command is
                                // linked here.
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController device_protocol_87_allInOne DpfGateway_075_Controller command_query_auto_2");
                                    if (newStore.fullStated) {
                                        cachedStore.copyChildStatesFrom(newStore);
                                    } else {
                                        DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController device_protocol_87_allInOne DpfGateway_075_Controller command_query_auto_2 error " + ((int) newStore.rawBytes[0]));
                                    }
                                }
                            }
                            break takeMeterState;
                        case 89:
                            // Protocol 89 mirrors 36 and 65: the full-state query sets meterState,
                            // and an auto_2 reply with fullStated is merged into the cached object
                            // and links a full-state query.
                            if (controllerByKey instanceof FullPowerMeterState) {
                                FullPowerMeterState cachedMeter = (FullPowerMeterState) controllerByKey;
                                FullPowerMeterState newMeter = (FullPowerMeterState) newState;
                                if (command.commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_089_dianbiao_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newMeter.copyFrom(cachedMeter);
                                    }
                                    meterState = newMeter;
                                }
                                if (command.commandId == R.id.command_query_auto_2 && newMeter.fullStated) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_089_dianbiao_Controller command_query_auto_2");
                                    cachedMeter.copyFrom(newMeter);
                                    newMeter.parent = cachedMeter;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                }
                            }
                            break takeMeterState;
                        case 91:
                            // Protocol 91 merges a fullStated 04h reply into the cached object
                            // through copyFrom; a full-state query copies back from a cached full
                            // state.
                            if (controllerByKey instanceof IndoorTempState) {
                                IndoorTempState cachedAc = (IndoorTempState) controllerByKey;
                                IndoorTempState newAc = (IndoorTempState) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_04h_status && newState.fullStated) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_091_ac_Controller command_query_04h_status");
                                    cachedAc.copyFrom(newAc);
                                    newState.parent = cachedAc;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                } else if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_091_ac_Controller command_query_auto");
                                    if (hasCachedFullState) {
                                        newAc.copyFrom(cachedAc);
                                    }
                                    break keepState;
                                }
                            }
                            break takeMeterState;
                        case 95:
                            if (controllerByKey instanceof StandardDevice) {
                                StandardDevice standardDevice = (StandardDevice) controllerByKey;
                                StandardDevice newStandardDevice = (StandardDevice) newState;
                                int commandId = command.commandId;
                                // Here the cached object is kept: the energy, validity, hex and
                                // update time from the reply are copied onto it and stateToSave
                                // points to it, so the map entry keeps its identity. Because
                                // stateValid is copied too, the save check below still reflects
                                // this reply.
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_dianbiao_device_protocol_95 command_query_auto");
                                    standardDevice.energy = newStandardDevice.energy;
                                    standardDevice.stateValid = newStandardDevice.stateValid;
                                    standardDevice.fullStateHexString = newStandardDevice.fullStateHexString;
                                    standardDevice.lastUpdateTime = newStandardDevice.lastUpdateTime;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newStandardDevice.parent = standardDevice;
                                    stateToSave = standardDevice;
                                    break keepState;
                                }
                                // auto_2 carries the electrical readings, copied field by field
                                // onto the cached object, which is then linked as the reply's
                                // parent.
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_dianbiao_device_protocol_95 command_query_auto_2");
                                    standardDevice.voltage = newStandardDevice.voltage;
                                    standardDevice.current = newStandardDevice.current;
                                    standardDevice.activePower = newStandardDevice.activePower;
                                    standardDevice.voltageAux = newStandardDevice.voltageAux;
                                    standardDevice.currentAux = newStandardDevice.currentAux;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newStandardDevice.parent = standardDevice;
                                }
                            }
                            break takeMeterState;
                        case 98:
                            if (controllerByKey instanceof ModbusLevelController) {
                                // Only fanSetting passes between the two queries of protocol 98: a
                                // full-state reply takes it from the cache, and an auto_2 reply
                                // stores its value into the cache.
                                HeatPumpBase cachedLevel = (ModbusLevelController) controllerByKey;
                                ModbusLevelController newLevel = (ModbusLevelController) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_098_ac_Controller command_query_auto");
                                    newLevel.fanSetting = cachedLevel.fanSetting;
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_098_ac_Controller command_query_auto_2 windSpeed " + newLevel.fanSetting);
                                    cachedLevel.fanSetting = newLevel.fanSetting;
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newState.parent = cachedLevel;
                                }
                            }
                            break takeMeterState;
                        case 100:
                            if (controllerByKey instanceof ModbusMultiModeController) {
                                ModbusMultiModeController modbusMultiModeController = (ModbusMultiModeController) controllerByKey;
                                ModbusMultiModeController newMultiMode = (ModbusMultiModeController) newState;
                                int commandId = command.commandId;
                                // For protocols 100 and 101 the full-state query copies from the
                                // cached object without checking hasCachedFullState, and auto_2
                                // copies the other way and links a full-state query.
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_100_xinfeng_AHU_Controller command_query_auto");
                                    newMultiMode.copyFrom(modbusMultiModeController);
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_100_xinfeng_AHU_Controller command_query_auto_2");
                                    modbusMultiModeController.copyFrom(newMultiMode);
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newState.parent = modbusMultiModeController;
                                }
                            }
                            break takeMeterState;
                        case 101:
                            if (controllerByKey instanceof FaultStatus2) {
                                FaultStatus2 cachedWater = (FaultStatus2) controllerByKey;
                                FaultStatus2 newWater = (FaultStatus2) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_101_shuili_Controller command_query_auto");
                                    newWater.copyFrom(cachedWater);
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_101_shuili_Controller command_query_auto_2");
                                    cachedWater.copyFrom(newWater);
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newState.parent = cachedWater;
                                }
                            }
                            break takeMeterState;
                        default:
                            // Any other protocol whose cached state is Copyable follows the same
                            // auto and auto_2 pattern through copyFrom; such protocols never reach
                            // the check below.
                            if (controllerByKey instanceof Copyable) {
                                Copyable copyable = (Copyable) controllerByKey;
                                Copyable newCopyable = (Copyable) newState;
                                int commandId = command.commandId;
                                if (commandId == R.id.command_query_auto) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController command_query_auto device_protocol=" + command.protocol);
                                    newCopyable.copyFrom(copyable);
                                    break keepState;
                                }
                                if (commandId == R.id.command_query_auto_2) {
                                    DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController command_query_auto_2 device_protocol=" + command.protocol);
                                    copyable.copyFrom(newCopyable);
                                    CommandList.Command clone = command.clone();
                                    clone.commandId = R.id.command_query_auto;
                                    command.linkedCommand = clone;
                                    newState.parent = controllerByKey;
                                }
                                break takeMeterState;
                            }
                            // A non-Copyable state is kept only for a valid full-state reply;
                            // everything else ends with stateToSave null, so nothing is written.
                            if (newState.stateValid && command.commandId == R.id.command_query_auto) {
                                break keepState;
                            }
                            break takeMeterState;
                    }
                    // Reached only by protocols 39 and 62, the two cases that leave the switch
                    // with a plain break. A part B read with partBRead set is merged into the
                    // cached object; a full-state query copies from a cached full state and keeps
                    // the new object.
                    if (controllerByKey instanceof InnerUnitStatus) {
                        InnerUnitStatus cachedInnerUnit = (InnerUnitStatus) controllerByKey;
                        InnerUnitStatus newInnerUnit = (InnerUnitStatus) newState;
                        int commandId = command.commandId;
                        if (commandId == R.id.command_query_part_b_for_protocol_039 && newInnerUnit.partBRead) {
                            DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_039_Controller command_query_part_b_for_protocol_039");
                            cachedInnerUnit.copyFrom(newInnerUnit);
                            newState.parent = cachedInnerUnit;
                            CommandList.Command clone = command.clone();
                            clone.commandId = R.id.command_query_auto;
                            command.linkedCommand = clone;
                        } else if (commandId == R.id.command_query_auto) {
                            DebugLog.debugPrint("ControllerManager", "prepareReceivedNewController Modbus485_039_Controller command_query_auto");
                            if (hasCachedFullState) {
                                newInnerUnit.copyFrom(cachedInnerUnit);
                            }
                            break keepState;
                        }
                    }
                }
                // Every path that left through takeMeterState ends here, so stateToSave is
                // meterState: null unless a meter case set it.
                stateToSave = meterState;
            }
            // Only a full-state query replaces the cache entry, and only with a valid state, so
            // partial reads and invalid replies never displace the stored object.
            if (command.commandId == R.id.command_query_auto && stateToSave != null && ((DeviceState) stateToSave).stateValid) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了全状态响应，更新缓存 " + command.tag);
                getInstance().setControllerMap(sidKey, (DeviceState) stateToSave);
            }
        } else if (controllerByKey != null) {
            // Set commands are applied only when a cached state exists; they change fields of that
            // object in place and never replace the map entry.
            int protocol = command.protocol;
            // For protocol 37 the four listed commands all return a full display state, so
            // stateIndex and both values are copied; other commands are ignored, and the method
            // returns without the generic handling below.
            if (protocol == 37) {
                int commandId = command.commandId;
                if (commandId == R.id.command_switch || commandId == R.id.command_set_temp || commandId == R.id.command_work_mode || commandId == R.id.command_system_mode) {
                    StatusDisplay statusDisplay = (StatusDisplay) controllerByKey;
                    StatusDisplay newDisplay = (StatusDisplay) newState;
                    statusDisplay.stateIndex = newDisplay.stateIndex;
                    statusDisplay.primaryValue = newDisplay.primaryValue;
                    statusDisplay.secondaryValue = newDisplay.secondaryValue;
                    DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 韦尔森-vaillon 生活热水设置后都返回了全状态 indoorSettedTemp=" + String.format("%.2f", Float.valueOf(newDisplay.primaryValue)) + ", indoorTemp= " + String.format("%.2f", Float.valueOf(newDisplay.secondaryValue)) + ", 更新缓存 " + command.tag);
                }
                return;
            }
            // Protocol 97 is a group controller: the command's result is applied to the group's
            // cached state and then pushed to each member device's state.
            if (protocol == 97) {
                int commandId = command.commandId;
                if (commandId == R.id.command_switch || commandId == R.id.command_set_temp || commandId == R.id.command_work_mode) {
                    HeatPumpBase groupState = (DeviceGroupController) controllerByKey;
                    DeviceGroupController newGroupState = (DeviceGroupController) newState;
                    if (commandId == R.id.command_switch) {
                        // A switch result goes through onValueChanged, while mode and set
                        // temperature are written straight into modelType and setTemp.
                        groupState.onValueChanged(commandId, command.resultCode);
                        DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了开关机命令，新状态是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                    } else if (commandId == R.id.command_work_mode) {
                        groupState.modelType = command.resultCode;
                        DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置模式命令，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                    } else if (commandId == R.id.command_set_temp) {
                        groupState.setTemp = command.progress;
                        DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置温度命令，新值是 " + String.format("%.2f", Float.valueOf(command.progress)) + ", 更新缓存 " + command.tag);
                    }
                    int changedCount = 0;
                    // Members are looked up by the group's mac; getControllerMap creates a state
                    // for a member that has none yet.
                    for (DeviceControllerObject deviceControllerObject : DeviceGroupController.DeviceListCache.getDevicesForGroup(command.deviceMac)) {
                        DeviceState controllerMap = getControllerMap(deviceControllerObject);
                        int memberCommandId = command.commandId;
                        if (memberCommandId == R.id.command_switch) {
                            // Members get a normalized switch value: resultCode 1 gives 1, any
                            // other value such as 2 gives 0. Members of other types are skipped
                            // and not counted.
                            if (controllerMap instanceof ModbusLevelController) {
                                ((ModbusLevelController) controllerMap).onValueChanged(memberCommandId, command.resultCode == 1 ? 1 : 0);
                            } else if (controllerMap instanceof ModbusMultiModeController) {
                                ((ModbusMultiModeController) controllerMap).onValueChanged(memberCommandId, command.resultCode == 1 ? 1 : 0);
                            } else {
                                continue;
                            }
                        } else if (memberCommandId == R.id.command_set_temp) {
                            if (!(controllerMap instanceof ModbusLevelController)) {
                                continue;
                            }
                            ((ModbusLevelController) controllerMap).setTempValue(command.progress);
                        } else if (memberCommandId == R.id.command_work_mode) {
                            if (controllerMap instanceof ModbusMultiModeController) {
                                ((ModbusMultiModeController) controllerMap).modeA = command.resultCode;
                            } else if (controllerMap instanceof HeatPumpStatus) {
                                ((HeatPumpStatus) controllerMap).modeValue = command.resultCode;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        // Counts only members whose state was changed; skipped types and unhandled
                        // commands hit continue first.
                        changedCount++;
                    }
                    DebugLog.logMessage("ControllerManager", "prepareReceivedNewController Modbus485_ESCON_097_Gateway_Controller 集中控制 更改了设备个数# " + changedCount);
                }
                return;
            }
            // Remaining protocols are handled by command type; within each branch the first
            // matching instanceof wins, so the order of the tests decides which field receives the
            // value.
            int commandId = command.commandId;
            if (commandId == R.id.command_switch) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了command_switch开关机命令，新状态是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).onValueChanged(command.commandId, command.resultCode);
                } else if (controllerByKey instanceof ValueListener) {
                    ((ValueListener) controllerByKey).onValueChanged(command.commandId, command.resultCode);
                } else if (controllerByKey instanceof DeviceStateStore) {
                    // A DeviceStateStore switch is applied only when the reply's first raw byte is
                    // 1; the per-machine code is looked up by the command's deviceType.
                    if (newState.rawBytes[0] == 1) {
                        DeviceStateStore deviceStateStore = (DeviceStateStore) controllerByKey;
                        int faultCodeValue = deviceStateStore.getStatus(command.deviceType);
                        Integer newFaultCode = null;
                        int switchResult = command.resultCode;
                        // resultCode 0 maps to 253 and 1 to 252; 2 maps 253 to 0 and 252 to 90,
                        // and leaves any other current code unmapped. For example, current 252
                        // with resultCode 2 gives 90.
                        if (switchResult == 0) {
                            newFaultCode = 253;
                        } else if (switchResult == 1) {
                            newFaultCode = 252;
                        } else if (switchResult == 2) {
                            if (faultCodeValue == 253) {
                                newFaultCode = 0;
                            } else if (faultCodeValue == 252) {
                                newFaultCode = 90;
                            }
                        }
                        // The code is written only when a mapping exists and differs from the
                        // current one, so repeated replies cause no write.
                        if (newFaultCode != null && faultCodeValue != newFaultCode) {
                            deviceStateStore.putFaultCode(command.deviceType, newFaultCode);
                            DebugLog.logMessage("ControllerManager", "prepareReceivedNewController DpfGateway_075_Controller command_switch，新值是 " + Integer.toString(newFaultCode.intValue(), 16) + ", 更新缓存 " + command.tag + ", machineNo=" + command.deviceType);
                        }
                    }
                } else if ((newState instanceof DeviceRegistry) && newState.rawBytes[0] == 1) {
                    DeviceControllerObject findSmartDeviceControllerObject = getInstance().findSmartDeviceControllerObject(command.sid);
                    if (findSmartDeviceControllerObject != null && findSmartDeviceControllerObject.isInfraredRange()) {
                        // The registry state lives on the protocol-64 sub device that shares the
                        // infrared device's mac.
                        DeviceControllerObject findSubDeviceByMac = getInstance().findSubDeviceByMac(findSmartDeviceControllerObject.mac);
                        if (findSubDeviceByMac != null) {
                            DeviceRegistry deviceRegistry = (DeviceRegistry) getInstance().getControllerMap(findSubDeviceByMac);
                            Object result = command.result;
                            if (result instanceof DeviceKey) {
                                DeviceKey.KeyValue keyValue = ((DeviceKey) result).values.get(0);
                                if (keyValue.type == DeviceKey.KEY_TYPE_RAW && keyValue.value == DeviceKey.KEY_CODE_DATA) {
                                    byte[] hexToBytes = ByteUtils.hexToBytes(keyValue.value);
                                    // Only a 10-byte key payload is used; its last byte becomes
                                    // resultCode. As a Java byte it is signed, so bytes above 0x7F
                                    // give negative values.
                                    if (hexToBytes.length == 10) {
                                        command.resultCode = hexToBytes[9];
                                        DebugLog.logMessage("ControllerManager", "prepareReceivedNewController IRAndRF433_064_Controller command_switch，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                                        // modbusAddress is parsed as hexadecimal, so "1A" gives
                                        // 26; the entry found for protocolIndex and that address
                                        // gets the new dataCode and is stored back.
                                        BusCwpRule.ProtocolQuery findDevice = deviceRegistry.findDevice(Integer.valueOf(findSmartDeviceControllerObject.protocolIndex), Integer.valueOf(findSmartDeviceControllerObject.modbusAddress, 16));
                                        findDevice.dataCode = command.resultCode;
                                        deviceRegistry.putDevice(Integer.valueOf(findSmartDeviceControllerObject.protocolIndex), Integer.valueOf(findSmartDeviceControllerObject.modbusAddress, 16), findDevice);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (commandId == R.id.command_switch_2) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了command_switch_2 开关机命令，新状态是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof ValueListener) {
                    ((ValueListener) controllerByKey).onValueChanged(command.commandId, command.resultCode);
                }
            } else if (commandId == R.id.command_set_temp) {
                // The set-temperature branches test ModbusMultiModeController and HeatPumpTempBase
                // before HeatPumpBase, so a state of those types takes the value through its own
                // field or method.
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置温度命令，新值是 " + String.format("%.2f", Float.valueOf(command.progress)) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof ModbusMultiModeController) {
                    ((ModbusMultiModeController) controllerByKey).valueC = command.progress;
                } else if (controllerByKey instanceof HeatPumpTempBase) {
                    ((HeatPumpTempBase) controllerByKey).applySetting(command);
                } else if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).applySetTemp(command);
                }
            } else if (commandId == R.id.command_work_mode) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置模式命令，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).modelType = command.resultCode;
                } else if (controllerByKey instanceof FaultStatus) {
                    // statusCode2 takes the raw result and modeCode is derived from it with
                    // ByteUtils.extractFourBits at offset 0; the wind-speed branch below writes
                    // the same statusCode2 for FaultStatus.
                    FaultStatus faultStatus = (FaultStatus) controllerByKey;
                    faultStatus.statusCode2 = command.resultCode;
                    faultStatus.modeCode = ByteUtils.extractFourBits(faultStatus.statusCode2, 0);
                } else if (controllerByKey instanceof ProbeReadings) {
                    ((ProbeReadings) controllerByKey).modeCode = command.resultCode;
                }
            } else if (commandId == R.id.command_wind_speed) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置风速命令，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).fanSetting = command.resultCode;
                } else if (controllerByKey instanceof FaultStatus) {
                    FaultStatus faultStatus = (FaultStatus) controllerByKey;
                    faultStatus.statusCode2 = command.resultCode;
                    faultStatus.modeCode = ByteUtils.extractFourBits(faultStatus.statusCode2, 0);
                }
            } else if (commandId == R.id.command_set_screen_lock) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置屏幕锁定命令，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                // For HeatPumpBase the screen-lock result is stored in runFlag; other state types
                // ignore this command.
                if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).runFlag = command.resultCode;
                }
            } else if (commandId == R.id.command_set_temp_2) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController 返回了设置温度命令command_set_temp_2，新值是 " + String.format("%.2f", Float.valueOf(command.progress)) + ", 更新缓存 " + command.tag);
                // command_set_temp_2 writes heatSetpoint for HvacUnitStatus and valueC for
                // ModbusMultiModeController, otherwise using the same helpers as command_set_temp.
                if (controllerByKey instanceof HvacUnitStatus) {
                    ((HvacUnitStatus) controllerByKey).heatSetpoint = command.progress;
                } else if (controllerByKey instanceof ModbusMultiModeController) {
                    ((ModbusMultiModeController) controllerByKey).valueC = command.progress;
                } else if (controllerByKey instanceof HeatPumpTempBase) {
                    ((HeatPumpTempBase) controllerByKey).applySetting(command);
                } else if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).applySetTemp(command);
                }
            } else if (commandId == R.id.command_set_temp_3) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_set_temp_3，新值是 " + String.format("%.2f", Float.valueOf(command.progress)) + ", 更新缓存 " + command.tag);
                // command_set_temp_3 writes recoverySetpoint for HvacUnitStatus and valueD for
                // ModbusMultiModeController.
                if (controllerByKey instanceof HvacUnitStatus) {
                    ((HvacUnitStatus) controllerByKey).recoverySetpoint = command.progress;
                } else if (controllerByKey instanceof ModbusMultiModeController) {
                    ((ModbusMultiModeController) controllerByKey).valueD = command.progress;
                } else if (controllerByKey instanceof HeatPumpTempBase) {
                    ((HeatPumpTempBase) controllerByKey).applySetting(command);
                } else if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).applySetTemp(command);
                }
            } else if (commandId == R.id.command_system_mode) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_system_mode，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof HvacUnitStatus) {
                    ((HvacUnitStatus) controllerByKey).defaultMode = command.resultCode;
                } else if (controllerByKey instanceof IndoorTempState) {
                    ((IndoorTempState) controllerByKey).defaultMode = command.resultCode;
                } else if (controllerByKey instanceof HeatPumpBase) {
                    ((HeatPumpBase) controllerByKey).defaultMode = command.resultCode;
                }
            } else if (commandId == R.id.command_reset_remind) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_reset_remind，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                // For FaultStatus all fault bits are cleared whatever the result; for
                // ProbeReadings typeIndex is reset only when resultCode is 0.
                if (controllerByKey instanceof FaultStatus) {
                    ((FaultStatus) controllerByKey).faultBits = 0;
                } else if (controllerByKey instanceof ProbeReadings) {
                    ProbeReadings probeReadings = (ProbeReadings) controllerByKey;
                    if (command.resultCode == 0) {
                        probeReadings.typeIndex = 0;
                    }
                }
            } else if (commandId == R.id.command_fault_reset) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_fault_reset，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
                if (controllerByKey instanceof FlagListener) {
                    ((FlagListener) controllerByKey).onFlagChanged(command.resultCode);
                }
            } else if (commandId == R.id.command_set_humidification) {
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_set_humidification，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag);
            } else if (commandId == R.id.command_set_angle) {
                // command_set_angle only reads the machine's status and logs; no cached field
                // changes.
                if (controllerByKey instanceof DeviceStateStore) {
                    ((DeviceStateStore) controllerByKey).getStatus(command.deviceType);
                    DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_set_angle，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag + ", machineNo=" + command.deviceType);
                }
            } else if (commandId == R.id.command_set_temp_angle) {
                if (controllerByKey instanceof DeviceStateStore) {
                    ((DeviceStateStore) controllerByKey).putFaultCode(command.deviceType, command.resultCode);
                    DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_set_temp_angle，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag + ", machineNo=" + command.deviceType);
                }
            } else if (commandId == R.id.command_set_frequency) {
                if (controllerByKey instanceof RangeDevice) {
                    ((RangeDevice) controllerByKey).setMaxValue(command.progress);
                    DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_set_frequency，新值是 " + command.progress + ", 更新缓存 " + command.tag);
                }
            } else if (commandId == R.id.command_guest_status_set && (newState instanceof DeviceStateStore) && newState.rawBytes[0] == 1) {
                ((DeviceStateStore) controllerByKey).putStatus(command.deviceType, command.resultCode);
                DebugLog.logMessage("ControllerManager", "prepareReceivedNewController command_guest_status_set，新值是 " + Integer.toString(command.resultCode, 16) + ", 更新缓存 " + command.tag + ", machineNo=" + command.deviceType);
            }
        }
    }

    /**
     * Rebuilds roomCache from the content provider for the given account, grouping rooms by
     * homeId. A null account leaves the cache empty.
     */
    public synchronized void reInitRoomList(Account account) {
        DebugLog.debugPrint("ControllerManager", "reInitRoomList() supportSingleRoom=true, isRoomListInited=" + this.roomListInited);
        this.roomCache.clear();
        if (account == null) {
            DebugLog.logMessage("ControllerManager", "initRoomList() accountObject == null");
            return;
        }
        // Rooms are queried by uid in SORT_ORDER and appended per home in that order; a list is
        // created the first time its homeId appears.
        for (RoomObject roomObject : RoomObject.queryRooms(this.context.getContentResolver(), account.uid, null, RoomObject.SORT_ORDER)) {
            List<RoomObject> list = this.roomCache.get(roomObject.homeId);
            if (list == null) {
                list = new ArrayList<>(defaultListCapacity);
                this.roomCache.put(roomObject.homeId, list);
            }
            list.add(roomObject);
        }
        this.roomListInited = true;
    }

    /**
     * Clears all device caches and reloads every device of the account from the content provider.
     * Gateways are indexed by mac here; direct controllers are indexed later on demand.
     */
    public synchronized void reInitDeviceObjects(Account account) {
        DebugLog.logMessage("ControllerManager", "reInitSmartDeviceControllerObjects(AccountObject accountObject)");
        clearDeviceCaches();
        if (account != null) {
            Cursor queryAllByUid = DeviceControllerObject.queryAllByUid(contentResolver, account.uid);
            // A null cursor leaves the list empty, but the flag below still marks it as loaded.
            if (queryAllByUid != null) {
                while (queryAllByUid.moveToNext()) {
                    DeviceControllerObject deviceControllerObject = DeviceBase.fromCursor(queryAllByUid, DeviceControllerObject.class);
                    this.deviceCache.add(deviceControllerObject);
                    this.deviceIdCache.put(deviceControllerObject.id, deviceControllerObject);
                    // Only type-3 gateways go into gatewayDeviceCache at load time;
                    // wifiDeviceCache is filled lazily by findWiFiSmartDeviceObject.
                    if (deviceControllerObject.isTypeThree()) {
                        DebugLog.debugPrint("ControllerManager", "reInitSmartDeviceControllerObjects gatewayDeviceCache add device_mac " + deviceControllerObject.mac + ", gateway is " + deviceControllerObject.getDisplayName());
                        this.gatewayDeviceCache.put(deviceControllerObject.mac, deviceControllerObject);
                    }
                }
                // The cursor is closed after the loop; an exception while reading rows would leave
                // it open.
                queryAllByUid.close();
            }
        }
        sortDevices(this.deviceCache);
        this.deviceListInited = true;
    }

    /**
     * Deletes the cached room with the same id and home as the argument from the content provider
     * and from its home list.
     */
    public synchronized void removeRoomObject(RoomObject roomObject) {
        ensureRoomList();
        List<RoomObject> list = this.roomCache.get(roomObject.homeId);
        if (list != null) {
            RoomObject roomObject2;
            int i = 0;
            Iterator<RoomObject> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    roomObject2 = null;
                    break;
                }
                roomObject2 = it.next();
                if (roomObject2.id == roomObject.id) {
                    break;
                }
                i++;
            }
            if (roomObject2 != null) {
                int delete = roomObject2.delete(this.contentResolver);
                DebugLog.debugPrint("ControllerManager", "removeRoomObject delete room " + roomObject2.getFullName() + ", deleted=" + delete);
                // The position found in the scan is removed from the list whatever delete
                // returned, so the cache drops the room even if the row was not deleted.
                list.remove(i);
            }
        }
    }

    /**
     * Deletes a device from the content provider and from every device cache. The return value
     * says whether the device was found in the cache, not whether the row was deleted.
     */
    public synchronized boolean removeSmartDeviceControllerObject(DeviceControllerObject deviceControllerObject) {
        DebugLog.debugPrint("ControllerManager", "removeSmartDeviceControllerObject deviceChangeEvent " + deviceControllerObject.getDisplayName());
        ensureInit();
        Iterator<DeviceControllerObject> it = this.deviceCache.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (it.next().id == deviceControllerObject.id) {
                break;
            }
            i++;
        }
        // Any open connection for the device's mac is dropped before the lookup, so it is dropped
        // even for a device that is not cached.
        ComProtocolManager.removeConnection(deviceControllerObject.mac, null);
        DebugLog.debugPrint("ControllerManager", "removeSmartDeviceControllerObject model_delete_device_controller model_delete_default_device_controller 删除旧的MacComProtocol" + deviceControllerObject.getDisplayName());
        if (i > -1) {
            // Caches are only changed when at least one row was deleted; the id-keyed state in
            // controllerConfigMap is removed together with them.
            if (deviceControllerObject.delete(this.contentResolver) > 0) {
                this.deviceCache.remove(i);
                this.deviceIdCache.remove(Long.valueOf(deviceControllerObject.id));
                this.controllerConfigMap.remove(deviceControllerObject.getIdString());
                if (deviceControllerObject.isTypeThree()) {
                    DebugLog.debugPrint("ControllerManager", "removeSmartDeviceControllerObject model_delete_device_controller model_delete_default_device_controller wifiDeviceCache 删除 gatewayDevice " + deviceControllerObject.getDisplayName());
                    this.gatewayDeviceCache.remove(deviceControllerObject.mac);
                } else if (deviceControllerObject.isDirectController()) {
                    DebugLog.debugPrint("ControllerManager", "removeSmartDeviceControllerObject model_delete_device_controller model_delete_default_device_controller wifiDeviceCache 删除 wifiDevice " + deviceControllerObject.getDisplayName());
                    this.wifiDeviceCache.remove(deviceControllerObject.mac);
                }
            }
            // true is returned for a cached device even if delete returned 0 and the caches were
            // left as they were.
            return true;
        }
        return false;
    }

    /**
     * Writes every fresh state with a non-empty full-state hex as JSON to the macControllerConfig
     * preference, the input loadConfigs reparses. States without hex are dropped because
     * loadConfigs could not rebuild them.
     */
    public void saveControllerConfig() {
        JSONArray jSONArray = new JSONArray();
        for (Map.Entry<String, DeviceState> entry : this.controllerConfigMap.entrySet()) {
            try {
                DeviceState value = entry.getValue();
                if (value.isFresh() && !TextUtils.isEmpty(value.fullStateHexString)) {
                    jSONArray.put(value.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // commit writes synchronously and replaces the whole stored array.
        this.sharedPreferences.edit().putString("macControllerConfig", jSONArray.toString()).commit();
        DebugLog.debugPrint("ControllerManager", "saveControllerConfig " + jSONArray.toString());
    }

    /**
     * Records the given device as the last used one and stores its id. A null argument only clears
     * the in-memory field and returns false, leaving the stored id.
     */
    public boolean saveLatestUsedDevice(DeviceControllerObject deviceControllerObject) {
        if (deviceControllerObject == null) {
            DebugLog.debugPrint("ControllerManager", "saveLatestUsedControllerObject deviceChangeEvent smartDeviceControllerObject is null");
            this.latestUsedDevice = null;
            return false;
        }
        this.latestUsedDevice = deviceControllerObject;
        boolean commit = this.sharedPreferences.edit().putLong("latestUsedControllerRecord_id", deviceControllerObject.id).commit();
        DebugLog.debugPrint("ControllerManager", "saveLatestUsedControllerObject deviceChangeEvent " + deviceControllerObject.getDisplayName() + ", saved " + commit);
        return commit;
    }

    /**
     * Persists the LAN configs except those flagged isStaticIp; that flag also covers the configs
     * getLocalTcpServerConfig builds from static IP entries and open connections, so none of those
     * are saved.
     */
    public synchronized void saveLocalTcpServerConfig() {
        JSONArray jSONArray = new JSONArray();
        for (Map.Entry<String, LocalTcpServerConfig> entry : this.macLocalTcpServerConfigMap.entrySet()) {
            LocalTcpServerConfig value = entry.getValue();
            if (!value.isStaticIp) {
                jSONArray.put(value.toJson());
            }
        }
        this.sharedPreferences.edit().putString("macLocalTcpServerConfig", jSONArray.toString()).commit();
        DebugLog.debugPrint("ControllerManager", "saveMacLocalTcpServerConfig deviceChangeEvent " + jSONArray.toString());
    }

    /**
     * Must run before any other instance method: it supplies the context, the controllerConfig
     * preferences and the resolver. resetCaches(false) empties memory without touching stored
     * data, so the next access reloads.
     */
    public void init(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("controllerConfig", Context.MODE_PRIVATE);
        this.contentResolver = context.getContentResolver();
        resetCaches(false);
    }

    /**
     * Stores a state under key, replacing any earlier one. ensureInit runs first because the first
     * initialization clears controllerConfigMap in loadConfigs; without it an entry stored before
     * init would be wiped.
     */
    public synchronized void setControllerMap(String key, DeviceState deviceState) {
        DebugLog.debugPrint("ControllerManager", "setControllerMap key=" + key + ", fullStateByteHexString=" + deviceState.fullStateHexString);
        ensureInit();
        if (this.controllerConfigMap.containsKey(key)) {
            this.controllerConfigMap.put(key, deviceState);
        } else {
            this.controllerConfigMap.put(key, deviceState);
        }
    }

    public synchronized void setLocalTcpServerConfig(LocalTcpServerConfig localTcpServerConfig) {
        // A config with an empty or null deviceMac is ignored.
        if (!TextUtils.isEmpty(localTcpServerConfig.deviceMac)) {
            setLocalTcpServerConfigByMac(localTcpServerConfig.deviceMac, localTcpServerConfig);
        }
    }

    /**
     * Keys are lower-cased, so "AA:BB" and "aa:bb" share an entry; a null config removes the
     * entry. ensureInit runs first for the same reason as in setControllerMap. mac must be
     * non-null.
     */
    public synchronized void setLocalTcpServerConfigByMac(String mac, LocalTcpServerConfig localTcpServerConfig) {
        String lowerCase = mac.toLowerCase();
        DebugLog.debugPrint("ControllerManager", "setMacLocalTcpServerConfigMap deviceChangeEvent mac=" + lowerCase + ", localTcpServerConfig=" + localTcpServerConfig);
        ensureInit();
        if (localTcpServerConfig == null) {
            this.macLocalTcpServerConfigMap.remove(lowerCase);
        } else {
            this.macLocalTcpServerConfigMap.put(lowerCase, localTcpServerConfig);
        }
    }

    /**
     * Replaces the whole map with the given entries, using their keys as given; unlike
     * setLocalTcpServerConfigByMac it neither lower-cases keys nor calls ensureInit.
     */
    public synchronized void replaceLocalTcpServerConfigMap(HashMap<String, LocalTcpServerConfig> hashMap) {
        this.macLocalTcpServerConfigMap.clear();
        this.macLocalTcpServerConfigMap.putAll(hashMap);
    }

    /**
     * Saves a room through insert, then replaces any cached room with the same id in its home list
     * and re-sorts that list. The cache is updated even when insert returns false, and that result
     * is returned.
     */
    public synchronized boolean addOrUpdateRoomObject(RoomObject roomObject) {
        RoomObject oldRoom;
        ensureRoomList();
        List<RoomObject> rooms = this.roomCache.get(roomObject.homeId);
        // A home without cached rooms gets a new list here, so the room appears in roomCache right
        // away.
        if (rooms == null) {
            rooms = new ArrayList<>(20);
            this.roomCache.put(roomObject.homeId, rooms);
        }
        Iterator<RoomObject> it = rooms.iterator();
        while (true) {
            if (!it.hasNext()) {
                oldRoom = null;
                break;
            }
            oldRoom = it.next();
            if (oldRoom.id == roomObject.id) {
                break;
            }
        }
        boolean insert = roomObject.insert(this.contentResolver, null);
        DebugLog.debugPrint("ControllerManager", "addOrUpdateRoomObject add " + roomObject.getFullName() + ", saved=" + insert);
        if (oldRoom != null) {
            DebugLog.debugPrint("ControllerManager", "addOrUpdateRoomObject delete old " + oldRoom.getFullName() + " from cache");
            rooms.remove(oldRoom);
        }
        DebugLog.debugPrint("ControllerManager", "addOrUpdateRoomObject add " + roomObject.getFullName() + " in cache");
        rooms.add(roomObject);
        // Rooms are ordered by pinyinSort with String.compareTo, so every room in the list needs a
        // non-null pinyinSort.
        Collections.sort(rooms, new Comparator<RoomObject>() {
            @Override
            public int compare(RoomObject roomObject2, RoomObject roomObject3) {
                return roomObject2.pinyinSort.compareTo(roomObject3.pinyinSort);
            }
        });
        return insert;
    }

    public synchronized boolean addOrUpdateSmartDevice(DeviceControllerObject deviceControllerObject) {
        // Same as addOrUpdateSmartDeviceSorted without the sort step.
        return addOrUpdateSmartDeviceSorted(deviceControllerObject, false);
    }

    /**
     * Saves a device and refreshes every cache entry for it: the old entry with the same id is
     * removed and the new object appended, so an edited device moves to the end of deviceCache.
     * Returns the insert result, or false when id is 0.
     */
    public synchronized boolean addOrUpdateSmartDeviceSorted(DeviceControllerObject deviceControllerObject, boolean sort) {
        ensureDeviceList();
        DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject model_add_device_controller model_update_device_controller 删除旧的MacComProtocol" + deviceControllerObject.getDisplayName());
        // The connection for the mac is dropped before the update, so any later use opens a new
        // one with the new settings.
        ComProtocolManager.removeConnection(deviceControllerObject.mac, null);
        Iterator<DeviceControllerObject> it = this.deviceCache.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (it.next().id == deviceControllerObject.id) {
                break;
            }
            i++;
        }
        if (i > -1) {
            this.deviceCache.remove(i);
        }
        // A device with id 0 is only cached, not written to the content provider, yet it is still
        // indexed under id 0 below.
        boolean insert = deviceControllerObject.id != 0 ? deviceControllerObject.insert(this.context.getContentResolver(), null) : false;
        DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject deviceChangeEvent " + deviceControllerObject.getDisplayName() + (deviceControllerObject.id != 0 ? ",saved=" + insert : ",sid==0, not need save"));
        this.deviceCache.add(deviceControllerObject);
        this.deviceIdCache.put(deviceControllerObject.id, deviceControllerObject);
        if (deviceControllerObject.isTypeThree()) {
            DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject gatewayDeviceCache add device_mac " + deviceControllerObject.mac + ", gatewayDevice is " + deviceControllerObject.getDisplayName());
            // Putting a real gateway or controller here also replaces an emptyGatewayDevice or
            // emptyDevice marker recorded for that mac.
            this.gatewayDeviceCache.put(deviceControllerObject.mac, deviceControllerObject);
        } else if (deviceControllerObject.isDirectController()) {
            DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject wifiDeviceCache add device_mac " + deviceControllerObject.mac + ", wifiDevice is " + deviceControllerObject.getDisplayName());
            this.wifiDeviceCache.put(deviceControllerObject.mac, deviceControllerObject);
        }
        if (sort) {
            DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject sortDevicesByPinyin");
            sortDevices(this.deviceCache);
        }
        // When the edited device is the last used one, the new object replaces it in memory and
        // its id is stored again.
        DeviceBase latestUsedDevice = getInstance().getLatestUsedDevice();
        if (latestUsedDevice != null && latestUsedDevice.id == deviceControllerObject.id) {
            DebugLog.debugPrint("ControllerManager", "addOrUpdateSmartDeviceControllerObject deviceChangeEvent 编辑的保修卡是默认设备，我们需要更新默认设备");
            getInstance().saveLatestUsedDevice(deviceControllerObject);
        }
        return insert;
    }

    /**
     * Replaces oldMac with newMac on matching devices in deviceCache, matching the mac exactly.
     * Only the in-memory objects change: nothing here writes to the content provider, and the
     * mac-keyed caches keep their entries.
     */
    public synchronized void changeDeviceMac(String oldMac, String newMac, boolean includeGateways) {
        int updatedCount = 0;
        for (DeviceControllerObject deviceControllerObject : this.deviceCache) {
            // Gateway devices (type "3") are changed only when includeGateways is true. The device json is
            // rewritten too, so its device_mac stays in step with the field.
            if ((!deviceControllerObject.isTypeThree() || includeGateways) && deviceControllerObject.mac.equals(oldMac)) {
                deviceControllerObject.mac = newMac;
                try {
                    // If the device json cannot be parsed, the mac field is still changed and the
                    // json keeps the old value; the device is counted either way.
                    JSONObject deviceJson = new JSONObject(deviceControllerObject.json);
                    deviceJson.put("device_mac", newMac);
                    deviceControllerObject.json = deviceJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updatedCount++;
            }
        }
        DebugLog.logMessage("ControllerManager", "changeDeviceMac() model_replace_gateway_device_controller oldDeviceMac=" + oldMac + ", newDeviceMac=" + newMac + ", update=" + updatedCount);
    }

    /**
     * Drops all in-memory state and resets the lazy-load flags so the next access reloads.
     * clearSaved also removes the two stored config strings; the stored last-used id stays, since
     * saveLatestUsedDevice(null) clears only memory.
     */
    public void resetCaches(boolean clearSaved) {
        this.pendingDeviceList.clear();
        this.controllerInited = false;
        this.deviceListInited = false;
        this.latestUsedDevice = null;
        clearDeviceCaches();
        clearLocalTcpServerConfigs();
        this.controllerConfigMap.clear();
        clearRoomCache();
        if (clearSaved) {
            this.sharedPreferences.edit().remove("macLocalTcpServerConfig").remove("macControllerConfig").commit();
            saveLatestUsedDevice(null);
        }
    }

    public synchronized void clearStaticLocalTcpServerConfigs() {
        this.staticLocalTcpServerConfigCache.clear();
    }

    public synchronized void clearLocalTcpServerConfigs() {
        this.macLocalTcpServerConfigMap.clear();
    }

    public synchronized void clearRoomCache() {
        this.roomListInited = false;
        this.roomCache.clear();
    }

    /**
     * Empties all four device indexes, including the negative gateway and wifi markers, so later
     * lookups scan again.
     */
    public synchronized void clearDeviceCaches() {
        this.deviceCache.clear();
        this.deviceIdCache.clear();
        this.gatewayDeviceCache.clear();
        this.wifiDeviceCache.clear();
    }

    /**
     * Looks up a device by id: first the id index, then a scan of deviceCache, then
     * pendingDeviceList; a hit from a scan is added to the index. An id of -1 returns null without
     * loading.
     */
    public synchronized DeviceControllerObject findSmartDeviceControllerObject(long id) {
        DebugLog.debugPrint("ControllerManager", "findSmartDeviceControllerObject sid " + id);
        if (id == -1) {
            return null;
        }
        ensureDeviceList();
        DeviceControllerObject deviceControllerObject = this.deviceIdCache.get(id);
        if (deviceControllerObject != null) {
            DebugLog.debugPrint("ControllerManager", "findSmartDeviceControllerObject from CacheHashMap " + deviceControllerObject.getDisplayName());
            return deviceControllerObject;
        }
        for (DeviceControllerObject candidate : this.deviceCache) {
            if (candidate.id == id) {
                deviceControllerObject = candidate;
                break;
            }
        }
        if (deviceControllerObject == null) {
            for (DeviceControllerObject candidate : this.pendingDeviceList) {
                if (candidate.id == id) {
                    deviceControllerObject = candidate;
                    break;
                }
            }
        }
        if (deviceControllerObject != null) {
            this.deviceIdCache.put(deviceControllerObject.id, deviceControllerObject);
            DebugLog.debugPrint("ControllerManager", "findSmartDeviceControllerObject update CacheHashMap " + deviceControllerObject.getDisplayName());
        }
        return deviceControllerObject;
    }

    /**
     * Finds the type-3 device whose mac matches, ignoring case, and caches the answer, including
     * misses as emptyGatewayDevice, so the list is scanned once per mac string. The cache key is
     * the mac as passed, so different spellings get separate entries.
     */
    public synchronized DeviceControllerObject findSmartDeviceGatewayObject(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        DeviceControllerObject deviceControllerObject = this.gatewayDeviceCache.get(mac);
        if (deviceControllerObject == null) {
            for (DeviceControllerObject candidate : getNormalDevices()) {
                if (candidate.mac.equalsIgnoreCase(mac)) {
                    DebugLog.debugPrint("ControllerManager", "findSmartDeviceGatewayObject gatewayDeviceCache gatewayDeviceCache device_mac " + mac + ", gateway is " + candidate.getDisplayName());
                    this.gatewayDeviceCache.put(mac, candidate);
                    deviceControllerObject = candidate;
                    break;
                }
            }
            if (deviceControllerObject == null) {
                this.gatewayDeviceCache.put(mac, emptyGatewayDevice);
                deviceControllerObject = emptyGatewayDevice;
            }
        }
        // The marker is translated back to null here, so callers never receive it.
        if (deviceControllerObject == emptyGatewayDevice) {
            return null;
        }
        return deviceControllerObject;
    }

    /**
     * Finds a direct controller or protocol-twenty device by exact mac and caches the result,
     * recording a miss as emptyDevice so the next call for that mac returns null without scanning.
     */
    public synchronized DeviceControllerObject findWiFiSmartDeviceObject(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        DeviceControllerObject deviceControllerObject = this.wifiDeviceCache.get(mac);
        if (deviceControllerObject != null) {
            DebugLog.debugPrint("ControllerManager", "findWiFiSmartDeviceObject device_mac " + mac + ", findWiFiDevice is emptyGatewayDevice");
            if (deviceControllerObject == emptyDevice) {
                return null;
            }
            DebugLog.debugPrint("ControllerManager", "findWiFiSmartDeviceObject wifiDeviceCacheHashMap device_mac " + mac + ", findWiFiDevice is " + deviceControllerObject.getDisplayName());
            return deviceControllerObject;
        }
        // This scan covers all devices, not only type "3", and compares macs case-sensitively,
        // unlike findSmartDeviceGatewayObject.
        for (DeviceControllerObject candidate : getAllDevices()) {
            if ((candidate.isDirectController() || candidate.isProtocolTwentyDevice()) && candidate.mac.equals(mac)) {
                deviceControllerObject = candidate;
                break;
            }
        }
        if (deviceControllerObject != null) {
            this.wifiDeviceCache.put(mac, deviceControllerObject);
            DebugLog.debugPrint("ControllerManager", "findWiFiSmartDeviceObject device_mac " + mac + ", findWiFiDevice is " + deviceControllerObject.getDisplayName());
        } else {
            DebugLog.debugPrint("ControllerManager", "findWiFiSmartDeviceObject device_mac " + mac + ", findWiFiDevice is null");
            this.wifiDeviceCache.put(mac, emptyDevice);
        }
        return deviceControllerObject;
    }

    /**
     * Returns a copy of the rooms of the home in AddressInfo.current, keyed by its homeId as text;
     * with no current address it logs and returns an empty list.
     */
    public synchronized List<RoomObject> getAllRoomObjectList() {
        if (AddressInfo.current != null) {
            ensureRoomList();
            String valueOf = String.valueOf(AddressInfo.current.homeId);
            List<RoomObject> list = new ArrayList<>(defaultListCapacity);
            List<RoomObject> homeRooms = this.roomCache.get(valueOf);
            if (homeRooms != null) {
                for (RoomObject roomObject : homeRooms) {
                    list.add(roomObject);
                }
            }
            return list;
        }
        DebugLog.logError("ControllerManager", "getAllRoomObjectList() HomeObjectBase.defaultHomeObject == null");
        return new ArrayList<>();
    }

    /**
     * Returns a copy of the rooms for the given address's homeId; addressInfo must be non-null. A
     * home with no rooms gives an empty list.
     */
    public synchronized List<RoomObject> getRoomObjectList(AddressInfo addressInfo) {
        ensureRoomList();
        String homeId = String.valueOf(addressInfo.homeId);
        List<RoomObject> rooms = new ArrayList<>(defaultListCapacity);
        List<RoomObject> list = this.roomCache.get(homeId);
        if (list != null) {
            for (RoomObject roomObject : list) {
                rooms.add(roomObject);
            }
        }
        return rooms;
    }

    /**
     * Returns the cached state for a device, creating one from its protocol on first use. The new
     * state gets the device id as sessionId and is stored under getIdString, so later calls return
     * the same object; an unsupported protocol yields null and nothing is stored.
     */
    public synchronized DeviceState getControllerMap(DeviceControllerObject deviceControllerObject) {
        if (deviceControllerObject == null) {
            DebugLog.logError("ControllerManager", "getControllerMap smartDeviceControllerObject==null");
            return null;
        }
        ensureInit();
        DeviceState deviceState = this.controllerConfigMap.get(deviceControllerObject.getIdString());
        DebugLog.debugPrint("ControllerManager", "getControllerMap key=" + deviceControllerObject.getIdString() + ", controller=" + deviceState);
        if (deviceState == null) {
            deviceState = ProtocolFactory.createMessage(deviceControllerObject.protocol);
            if (deviceState != null) {
                deviceState.sessionId = deviceControllerObject.id;
                setControllerMap(deviceControllerObject.getIdString(), deviceState);
            }
        }
        return deviceState;
    }

    /**
     * Looks a state up by key; on a miss the key is read as a device id, so it must be numeric
     * text, e.g. "42", or Long.valueOf throws. An empty key or unknown id returns null.
     */
    public synchronized DeviceState getControllerByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            ensureInit();
            DeviceState deviceState = this.controllerConfigMap.get(key);
            if (deviceState != null) {
                return deviceState;
            }
            DeviceControllerObject findSmartDeviceControllerObject = findSmartDeviceControllerObject(Long.valueOf(key));
            if (findSmartDeviceControllerObject != null) {
                return getControllerMap(findSmartDeviceControllerObject);
            }
        }
        return null;
    }

    /**
     * Among protocol-64 sub devices whose bxkLabel matches the code, ignoring case, the first one
     * with an online LAN config wins; without one the first match is returned. For example, with
     * matches A (offline) and B (online), B is returned.
     */
    public synchronized DeviceControllerObject findSmartDeviceByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        DeviceControllerObject deviceControllerObject = null;
        for (DeviceControllerObject candidate : getSubDeviceList()) {
            if (candidate.bxkLabel.equalsIgnoreCase(code)) {
                if (deviceControllerObject == null) {
                    deviceControllerObject = candidate;
                }
                LocalTcpServerConfig localTcpServerConfig = getInstance().getLocalTcpServerConfig(candidate.mac);
                if (localTcpServerConfig != null && !localTcpServerConfig.isOffline) {
                    return candidate;
                }
            }
        }
        return deviceControllerObject;
    }

    /**
     * Sub devices are the type-3 devices with protocol 64.
     */
    public synchronized List<DeviceControllerObject> getSubDeviceList() {
        List<DeviceControllerObject> normalDevices = getNormalDevices();
        List<DeviceControllerObject> matchingDevices = new ArrayList<>(30);
        for (DeviceControllerObject deviceControllerObject : normalDevices) {
            if (deviceControllerObject.protocol == 64) {
                matchingDevices.add(deviceControllerObject);
            }
        }
        return matchingDevices;
    }

    /**
     * Returns the first protocol-64 sub device whose mac equals the argument exactly, or null.
     */
    public synchronized DeviceControllerObject findSubDeviceByMac(String mac) {
        for (DeviceControllerObject deviceControllerObject : getSubDeviceList()) {
            if (deviceControllerObject.mac.equals(mac)) {
                return deviceControllerObject;
            }
        }
        return null;
    }

    /**
     * Returns the last used device, restoring it on first use from the stored id by scanning
     * deviceCache; a stored id with no matching device leaves it null.
     */
    public DeviceControllerObject getLatestUsedDevice() {
        ensureDeviceList();
        if (this.latestUsedDevice == null) {
            long savedId = this.sharedPreferences.getLong("latestUsedControllerRecord_id", -1L);
            if (savedId != -1) {
                for (DeviceControllerObject next : this.deviceCache) {
                    if (next.id == savedId) {
                        this.latestUsedDevice = next;
                        break;
                    }
                }
            }
        }
        StringBuilder append = new StringBuilder().append("getLatestUsedControllerObject deviceChangeEvent ");
        DeviceControllerObject deviceControllerObject = this.latestUsedDevice;
        DebugLog.debugPrint("ControllerManager", append.append(deviceControllerObject != null ? deviceControllerObject.getDisplayName() : "null").toString());
        return this.latestUsedDevice;
    }

    public synchronized LocalTcpServerConfig getLocalTcpServerConfigByCommand(CommandList.Command command) {
        return getLocalTcpServerConfig(command.deviceMac);
    }

    /**
     * Picks the LAN config for a mac in this order: a static IP entry, the stored config updated
     * with an open connection's port, a config built from an open connection, and for
     * protocol-twenty devices a non-LAN config. Keys are lower-cased first; empty or null mac
     * returns null.
     */
    public synchronized LocalTcpServerConfig getLocalTcpServerConfig(String mac) {
        LocalTcpServerConfig localTcpServerConfig;
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String lowerCase = mac.toLowerCase();
        ensureInit();
        LocalTcpServerConfig savedConfig = this.macLocalTcpServerConfigMap.get(lowerCase);
        ConnectionTarget connection = ComProtocolManager.findConnection(lowerCase);
        StaticIpManager.StaticIpEntry entryByMac = StaticIpManager.getInstance().getEntryByMac(lowerCase);
        // Without a static IP entry, a stored config gets its localIpPort from the open
        // connection: always for protocol 97, otherwise only when the connection id is above 0.
        if (entryByMac == null || !entryByMac.hasIp()) {
            if (savedConfig == null || connection == null) {
                localTcpServerConfig = savedConfig;
            } else {
                if (connection.device.protocol == 97) {
                    savedConfig.localIpPort = connection.id;
                } else if (connection.id > 0) {
                    savedConfig.localIpPort = connection.id;
                }
                localTcpServerConfig = savedConfig;
            }
        } else {
            // With a static IP entry, a config built earlier for this mac is reused from
            // staticLocalTcpServerConfigCache.
            LocalTcpServerConfig cachedStaticConfig = this.staticLocalTcpServerConfigCache.get(lowerCase);
            if (cachedStaticConfig != null) {
                DebugLog.debugPrint("ControllerManager", "getMacLocalTcpServerConfigMap mac=" + lowerCase + ", find cached staticLocalTcpServerConfig =" + cachedStaticConfig);
                return cachedStaticConfig;
            }
            LocalTcpServerConfig staticConfig = new LocalTcpServerConfig();
            staticConfig.isInLan = true;
            staticConfig.deviceMac = lowerCase;
            staticConfig.isStaticIp = true;
            // The 9999 port is overwritten a few lines below by the static entry's port; scan code
            // and local port are kept from a stored config when there is one.
            staticConfig.localIpPort = 9999;
            staticConfig.isOffline = false;
            if (savedConfig != null) {
                staticConfig.deviceScanCode = savedConfig.deviceScanCode;
                staticConfig.localPort = savedConfig.localPort;
            }
            staticConfig.localIp = entryByMac.ip;
            staticConfig.localIpPort = entryByMac.port;
            this.staticLocalTcpServerConfigCache.put(lowerCase, staticConfig);
            DebugLog.debugPrint("ControllerManager", "getMacLocalTcpServerConfigMap mac=" + lowerCase + ", new staticLocalTcpServerConfig=" + staticConfig);
            localTcpServerConfig = staticConfig;
        }
        // With no config yet but an open connection, one is built from the connection's name and
        // id and stored in the main map; isStaticIp keeps it out of saveLocalTcpServerConfig.
        if (connection != null && localTcpServerConfig == null) {
            LocalTcpServerConfig connectionConfig = new LocalTcpServerConfig();
            connectionConfig.isInLan = true;
            connectionConfig.deviceMac = lowerCase;
            connectionConfig.isOffline = false;
            connectionConfig.localIp = connection.name;
            connectionConfig.localIpPort = connection.id;
            connectionConfig.isStaticIp = true;
            this.macLocalTcpServerConfigMap.put(lowerCase, connectionConfig);
            localTcpServerConfig = connectionConfig;
            DebugLog.debugPrint("ControllerManager", "getMacLocalTcpServerConfigMap mac=" + lowerCase + ", modbusComProtocol localTcpServerConfig=" + connectionConfig);
        }
        DebugLog.debugPrint("ControllerManager", "getMacLocalTcpServerConfigMap mac=" + lowerCase + ", localTcpServerConfig=" + localTcpServerConfig);
        // Last fallback: a protocol-twenty device gets an online, non-LAN config, which is stored
        // so later calls find it directly.
        if (localTcpServerConfig == null) {
            DeviceControllerObject findWiFiSmartDeviceObject = getInstance().findWiFiSmartDeviceObject(lowerCase);
            if (findWiFiSmartDeviceObject != null && findWiFiSmartDeviceObject.isProtocolTwentyDevice()) {
                localTcpServerConfig = new LocalTcpServerConfig();
                localTcpServerConfig.isInLan = false;
                localTcpServerConfig.deviceMac = lowerCase;
                localTcpServerConfig.isOffline = false;
                localTcpServerConfig.isStaticIp = false;
                this.macLocalTcpServerConfigMap.put(lowerCase, localTcpServerConfig);
                DebugLog.debugPrint("ControllerManager", "getMacLocalTcpServerConfigMap mac=" + lowerCase + ", 3thdCloudDevice localTcpServerConfig=" + localTcpServerConfig);
            }
        }
        return localTcpServerConfig;
    }

    /**
     * Returns the live map, not a copy; changes made through it bypass the lower-casing in
     * setLocalTcpServerConfigByMac.
     */
    public synchronized HashMap<String, LocalTcpServerConfig> getLocalTcpServerConfigMap() {
        return this.macLocalTcpServerConfigMap;
    }

    /**
     * Returns a ConfigState for the device, parsed from its keymap. createNew gives a fresh object
     * that is not cached; otherwise the cached one is used or a new one is stored. A cached state
     * of another type gives null.
     */
    public synchronized ConfigState getRf433LightController(DeviceControllerObject deviceControllerObject, boolean createNew) {
        ConfigState configState;
        if (createNew) {
            configState = new ConfigState();
        } else {
            ensureInit();
            DeviceState deviceState = this.controllerConfigMap.get(deviceControllerObject.getIdString());
            DebugLog.debugPrint("ControllerManager", "getRf433LightController key=" + deviceControllerObject.getIdString() + ", controller=" + deviceState);
            if (deviceState == null) {
                configState = new ConfigState();
                this.controllerConfigMap.put(deviceControllerObject.getIdString(), configState);
            } else if (deviceState instanceof ConfigState) {
                configState = (ConfigState) deviceState;
            } else {
                configState = null;
            }
        }
        if (configState != null) {
            configState.parseSettings(deviceControllerObject.keymap);
        }
        return configState;
    }

    /**
     * Orders devices by id only: sortType 1 ascending, any other value descending.
     */
    public static class DeviceSortComparator implements Comparator<DeviceControllerObject> {
        private int sortType;

        public DeviceSortComparator(int sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(DeviceControllerObject deviceControllerObject, DeviceControllerObject deviceControllerObject2) {
            if (deviceControllerObject.id == deviceControllerObject2.id) {
                return 0;
            }
            if (this.sortType == 1) {
                // For ids 3 and 7, sortType 1 returns -1, so 3 comes first; with another sortType
                // it returns 1, so 7 comes first. Equal ids return 0 above.
                return deviceControllerObject.id > deviceControllerObject2.id ? 1 : -1;
            }
            return deviceControllerObject.id <= deviceControllerObject2.id ? 1 : -1;
        }
    }
}

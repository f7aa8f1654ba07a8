/*
 * Builds the text commands a remote receives over Bluetooth LE, interprets the remote's replies,
 * and classifies remotes by the device_info string kept in their keymap JSON. Each build method
 * assembles a payload of semicolon- and comma-separated fields and passes it to buildPacket.
 * buildPacket prefixes the command number, encodes the text in GB18030, adds a length header, and
 * stores the number with its top bit set in retryLimit, which clearAckFlag later strips. The
 * remote classifiers read the feature that parseDeviceInfo extracts from getDeviceInfo. Shared
 * static state is the current and previous remote, written through setCurrentRemote and read by
 * the sync builders, and a feature-text map filled from resources by init or by the cache reload
 * hook. getDeviceKeys filters a remote's keys for pickers and orders them with sortKeysByType.
 */
package iclick.remote;

import com.jalrolor.app.smartlink.R;

import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.PinyinConverter;

import app.bluetooth.BleDeviceInfo;
import app.bluetooth.BleManager;

import app.click.ClickGattUuids;

import app.device.command.RalviMex;
import app.device.command.BleInfo;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.DeviceKey;
import app.device.command.KeyConfig;
import app.device.command.QueryParams;
import app.device.command.RoomObject;

import app.address.AddressInfo;

import app.ui.holder.CardViewHolder.ParsedName;

import app.permission.CacheContainerList;
import app.permission.LanguageManager;

import app.common.toast.SmartLinkApplication;

import app.command.CodeUtils;
import app.command.ControllerManager;
import app.command.RF433Helper;

import ir.prinorix.AcIrCode;

import pinyin.DataException;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iCLICK遙控器助手类
 */
public class ICLickRemoteHelper extends CodeUtils
{
    /**
     * Group 1 captures the single character after the literal CLICK and group 2 the rest, which
     * must be at least one character; for "CLICKA12" that is "A" and "12".
     */
    public static final Pattern clickPattern = Pattern.compile("CLICK(.)(.+)");

    /**
     * This is the target remote of buildSyncCommand and buildType27SyncCommand; when it is null,
     * buildRemoteCommand falls back to a MAC lookup. Write it through setCurrentRemote so that
     * previousRemote and remoteSwitched are kept in step.
     */
    public static DeviceControllerObject currentRemote = null;
    /**
     * Holds the last remote that setCurrentRemote replaced with a different one, compared by MAC;
     * clearing the current remote with null leaves this field unchanged.
     */
    public static DeviceControllerObject previousRemote = null;

    /**
     * Every setCurrentRemote call resets this to false; no method here sets it to true.
     */
    public static boolean remoteSwitched = false;

    /** The program's start (FavorConfigImpl): no remote is picked yet; the feature words are loaded. */
    public static void init(android.content.Context context)
    {
        // Passing null clears the current remote without touching previousRemote, because
        // setCurrentRemote records a previous remote only when both the old and the new value are
        // non-null.
        setCurrentRemote(null);
        // After this load, getFeatureText can resolve feature texts; the cache registry can later
        // refill the same map through reloadTables.
        loadDeviceFeatureMap(context);
    }

    /**
     * Maps a feature key to its display text and is filled by loadDeviceFeatureMap from a string
     * array resource. The loader and getFeatureText both lock on this map, so a reader never sees
     * it cleared but not yet refilled.
     */
    private static final HashMap<String, String> deviceFeatureMap = new HashMap<String, String>();

    static
    {
        // Registers the map with the cache registry under this name, with reloadTables as the
        // refill callback; it runs once at class initialisation, before any static method such as
        // init can execute.
        CacheContainerList.addMapContainer("iCLICKHelper:deviceFeatureMap", 2, ICLickRemoteHelper::reloadTables, deviceFeatureMap);
    }

    /**
     * These patterns are used by sortKeysByType: one letter, a leading run of letters and digits
     * (no end anchor, hence the length check there), one digit, and F or f followed by digits.
     */
    private static final Pattern letterKeyPattern = Pattern.compile("^[a-zA-Z]$");
    private static final Pattern alphanumPattern = Pattern.compile("^[a-zA-Z0-9]+");
    private static final Pattern digitKeyPattern = Pattern.compile("^[0-9]$");
    private static final Pattern functionKeyPattern = Pattern.compile("^[Ff]\\d+$");

    public static boolean isFeatureDisabled()
    {
        boolean result = false;

        return result;
    }

    /**
     * A null remote is not a hub. Otherwise the result is whether the parsed feature contains
     * "hub"; for example, a device_info of "i4-hub-V1.0-3" parses to the feature "hub" and gives
     * true.
     */
    public static boolean isHubRemote(DeviceControllerObject remote)
    {
        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            return isHubKey(remoteInfo.feature);
        }

        return false;
    }

    /**
     * Replies are expected as "<commandId>;<status>", and only a reply carrying this command's own
     * number counts. "24;OK" or "24;EXECUTION..." checked with 24 gives true, while "25;OK" gives
     * false. deviceResponse must be non-null.
     */
    public static boolean isCommandSuccess(String deviceResponse, int commandId)
    {
        String symbol = Integer.toString(commandId) + ";";
        boolean result = false;

        if (deviceResponse.startsWith(symbol))
        {
            String status = deviceResponse.substring(symbol.length());
            result = status.startsWith("OK") || status.startsWith("EXECUTION");
        }

        DebugLog.debugPrint("iCLICKHelper", "isCommandSuccess result=" + deviceResponse
                + ", commandType=" + commandId + ", OK=" + result);

        return result;
    }

    /**
     * Unlike isCommandSuccess, this test can accept a reply to a different command. "24;ERROR"
     * checked with 24 is true and "24;OK" is false. "12;ERROR" checked with 24 is also true,
     * because a reply without this id's prefix is matched by contains("ERROR").
     */
    public static boolean isCommandError(String deviceResponse, int commandId)
    {
        String symbol = Integer.toString(commandId) + ";";
        boolean result = false;

        if (deviceResponse.startsWith(symbol))
        {
            result = deviceResponse.substring(symbol.length()).startsWith("ERROR");
        }
        else if (deviceResponse.contains("ERROR"))
        {
            result = true;
        }

        if (result)
        {
            DebugLog.debugPrint("iCLICKHelper", "isCommandError result=" + deviceResponse
                + ", commandType=" + commandId);
        }

        return result;
    }

    /**
     * Returns everything after "<commandId>;", so "24;NameOverData" with 24 gives "NameOverData",
     * which is the form getErrorMessage compares against. A reply carrying another prefix gives
     * "Unknown".
     */
    public static String parseCommandError(String deviceResponse, int commandId)
    {
        String symbol = Integer.toString(commandId) + ";";
        String result = "Unknown";

        if (deviceResponse.startsWith(symbol))
        {
            result = deviceResponse.substring(symbol.length());
        }

        DebugLog.debugPrint("iCLICKHelper", "isCommandError result=" + deviceResponse
                + ", commandType=" + commandId);

        return result;
    }

    /**
     * True only for this command's own reply whose status starts with UNDEFINE, as in
     * "21;UNDEFINE"; the log line is written only in that case.
     */
    public static boolean isCommandUndefined(String deviceResponse, int commandId)
    {
        String symbol = Integer.toString(commandId) + ";";
        boolean result = false;

        if (deviceResponse.startsWith(symbol))
        {
            String afterSymbol = deviceResponse.substring(symbol.length());

            if (afterSymbol.startsWith("UNDEFINE"))
            {
                result = true;
                DebugLog.debugPrint("iCLICKHelper", "isCommandUndefine result=" + deviceResponse
                        + ", commandType=" + commandId);
            }
        }

        return result;
    }

    public static void updateRemoteKeys(DeviceControllerObject remote, List<DeviceKey> keyList)
    {
    }

    /**
     * buildPacket stores the command id in retryLimit with bit 31 set, and subtracting 0x80000000
     * clears exactly that bit. For example, 0x80000022 becomes 0x22, and 34 is returned. Once the
     * bit is cleared, or if the command was never flagged, the method returns -1 and leaves
     * retryLimit unchanged, so a second call on the same command gives -1.
     */
    public static int clearAckFlag(CommandList.Command command)
    {
        int result = -1;

        if ((command.retryLimit & 0x80000000) != 0)
        {
            command.retryLimit -= 0x80000000;
            result = command.retryLimit;
        }

        return result;
    }

    /**
     * titleResId is stored in command.commandId. The numeric commandId is written into the payload
     * text as "commandId;keyInfo" and, with bit 31 set, into retryLimit. If GB18030 encoding is
     * unavailable the result is null, so callers must check for it.
     */
    public static CommandList.Command buildPacket(BluetoothDevice bluetoothDevice, int titleResId, int commandId, String keyInfo)
    {
        CommandList.Command command = new CommandList.Command();

        command.iconResId = R.id.command_type_bt;

        // The message is built for this device with the service and write characteristic UUIDs
        // from ClickGattUuids. scanMode is then set to 1, and that value also becomes the digit
        // after 55FF in the header.
        BleDeviceInfo cipher = new bridge.BridgeMessage(bluetoothDevice, ClickGattUuids.SERVICE_UUID,
                ClickGattUuids.WRITE_UUID);

        cipher.scanMode = 1;

        command.cipher = cipher;
        command.expiryOffset = 3000;
        command.commandId = titleResId;
        command.isSetCommand = true;

        // The header is "55FF", then scanMode, then "#", then the payload's byte length as four
        // hex digits. For buildPowerCommand(true) the payload text "24;1;" is 5 bytes long, giving
        // "55FF1#0005".
        String prefix = "55FF" + cipher.scanMode + "#";

        // 最高位標記為ACK，清除見clearAckFlag
        int flaggedCommandId = 0x80000000 | commandId;

        try
        {
            command.retryLimit = flaggedCommandId;

            cipher.deviceAlias = commandId + ";" + keyInfo;

            // The length is counted in GB18030 bytes, not characters, because a Chinese character
            // takes two or four bytes. The header must therefore come from the encoded array, not
            // from deviceAlias.length().
            byte[] userDataBytes = cipher.deviceAlias.getBytes("GB18030");
            cipher.serviceData = userDataBytes;

            String dataLenHex = Integer.toHexString(cipher.serviceData.length);

            // 長度補齊為4位十六進制
            if (dataLenHex.length() == 1)
            {
                dataLenHex = "000" + dataLenHex;
            }
            else if (dataLenHex.length() == 2)
            {
                dataLenHex = "00" + dataLenHex;
            }
            else if (dataLenHex.length() == 3)
            {
                dataLenHex = "0" + dataLenHex;
            }
            prefix += dataLenHex;

            cipher.advertisedData = "#".getBytes("GB18030");
            cipher.manufacturerData = prefix.getBytes("GB18030");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();

            command = null;
        }

        return command;
    }

    /**
     * Serialises a RalviMex as "2;<recordId hex>;<condition count>,<conditions>,<actions>," and
     * sends it as command 34, so the packet text begins "34;2;". Each condition is its type and
     * value passed through toPaddedHex2, followed by its code. Each action is its padded type
     * followed by its code.
     */
    public static CommandList.Command buildRalviMexCommand(BluetoothDevice bluetoothDevice, RalviMex ralviMex)
    {
        StringBuilder sb = new StringBuilder();

        String commandId = "2";
        sb.append(commandId).append(";");

        // ID
        byte[] recordIdBytes = ByteUtils.longToBytes(ralviMex.getRecordId());
        String recordIdHex = ByteUtils.bytesToHex(recordIdBytes, "");
        sb.append(recordIdHex).append(";");

        // 條件
        List<RalviMex.RalviMexCondition> conditionList = RalviMex.RalviMexCondition.listFromJson(ralviMex.conditions);

        // 條件數量
        String conditionCount = ByteUtils.toPaddedHex2(conditionList.size());
        sb.append(conditionCount).append(",");

        // 每項條件
        for (RalviMex.RalviMexCondition condition : conditionList)
        {
            String conditionType = ByteUtils.toPaddedHex2(condition.conditionType);
            sb.append(conditionType);

            String conditionValue = ByteUtils.toPaddedHex2(condition.conditionValue);
            sb.append(conditionValue);

            String conditionCode = condition.code;
            sb.append(conditionCode).append(",");
        }

        // 動作
        List<RalviMex.RalviMexAction> actionList = RalviMex.RalviMexAction.listFromJson(ralviMex.actions);

        // 每項動作
        for (RalviMex.RalviMexAction action : actionList)
        {
            // Only type-0 actions are checked for macros, and the code is read by position.
            // Character 0 is the key type, character 2 is a count, and the child codes start at
            // index 4, separated by ';'. Both single characters must be digits, otherwise
            // Integer.valueOf throws NumberFormatException.
            if (action.type == 0)
            {
                String actionCodeType = action.code.substring(0, 1);
                String actionCodeSize = action.code.substring(2, 3);

                // 如果是宏，並且數量大於0，則拆開來發送
                if (Integer.valueOf(actionCodeType) == DeviceKey.TYPE_MACRO && Integer.valueOf(actionCodeSize) > 0)
                {
                    // 子列表
                    String childList = action.code.substring(4);

                    DebugLog.debugPrint("iCLICKHelper", "buildSyncRalviMexCommand find Macro"
                            + ", code=" + action.code + ", childList=" + childList);

                    // 拆開每條子列表
                    String[] childCodes = childList.split(";");

                    for (String childCode : childCodes)
                    {
                        if (TextUtils.isEmpty(childCode))
                        {
                            DebugLog.debugPrint("iCLICKHelper", "buildSyncRalviMexCommand find Macro child"
                                    + ", ignore empty value");

                            continue;
                        }

                        DebugLog.debugPrint("iCLICKHelper", "buildSyncRalviMexCommand find Macro child " + action.type);

                        // 動作類型
                        String actionType = ByteUtils.toPaddedHex2(action.type);
                        sb.append(actionType);

                        // 發送的指令
                        sb.append(childCode).append(",");
                    }

                    // Skips the generic append below, so the macro's own code is not sent in
                    // addition to its children.
                    continue;
                }
            }

            // 動作類型
            String actionType = ByteUtils.toPaddedHex2(action.type);
            sb.append(actionType);

            // 發送的指令
            sb.append(action.code).append(",");
        }

        int commandType = 34;

        return buildPacket(bluetoothDevice, R.id.command_sync_auto_rule, commandType, sb.toString());
    }

    /**
     * The payload is "<remoteId>;<value>;," where value is the first value of the first key, and
     * it is sent as command 19. keyList and that key's value list must be non-empty, otherwise
     * get(0) throws.
     */
    public static CommandList.Command buildSceneTriggerCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject remote, List<DeviceKey> keyList)
    {
        StringBuilder sb = new StringBuilder();

        String remoteId = getRemoteId(remote);
        sb.append(remoteId).append(";");

        String on = keyList.get(0).values.get(0).value;
        sb.append(on).append(";,");

        DebugLog.debugPrint("iCLICKHelper", "buildType19Command keyInfo " + sb.toString());

        int commandType = 19;

        return buildPacket(bluetoothDevice, R.id.command_id_set_iclick_inner_device, commandType, sb.toString());
    }

    /**
     * The payload is "<padded action>;<recordId hex>;" and is sent as command 35. Without a
     * Bluetooth device the method builds nothing and returns null.
     */
    public static CommandList.Command buildRuleCommand(BluetoothDevice bluetoothDevice, RalviMex ralviMex, int action)
    {
        CommandList.Command result = null;

        if (bluetoothDevice != null)
        {
            String recordIdHex = ByteUtils.bytesToHex(ByteUtils.longToBytes(ralviMex.getRecordId()), "");
            String command = ByteUtils.toPaddedHex2(action) + ";" + recordIdHex + ";";

            int commandType = 35;

            result = buildPacket(bluetoothDevice, R.id.command_set_params, commandType, command);
        }

        return result;
    }

    /**
     * Builds "<remoteId>;[extra;]<code>,<code>,..." for the remote whose keys are sent; the
     * currentRemote parameter here shadows the static field. The optional extra part is a
     * comma-separated list holding id= and room= for non-classic targets, plus the BLE fields for
     * device type 4010.
     */
    public static StringBuilder buildKeyInfo(DeviceControllerObject currentRemote, List<DeviceKey> keyList, boolean isNonClassicKey)
    {
        StringBuilder sb = new StringBuilder();

        // 遙控器信息
        String remoteInfo = getRemoteId(currentRemote);
        sb.append(remoteInfo).append(";");

        StringBuilder extra = new StringBuilder();

        if (isNonClassicKey)
        {
            // Side effect: a negative id on the passed remote is overwritten with 0, and this
            // change stays on the caller's object.
            if (currentRemote.id < 0)
            {
                DebugLog.logError("iCLICKHelper", "buildSyncRemoteCommand sid<0 so reset as 0");

                currentRemote.id = 0;
            }

            extra.append("id=");
            extra.append(ByteUtils.bytesToHex(ByteUtils.toBytes6(currentRemote.getRecordIdOrDefault()), ""));
        }

        // 設備類型4010時加上藍牙地址信息
        if (CodeUtils.getDeviceType(currentRemote) == 4010)
        {
            BleInfo bleInfo = BleInfo.fromJson(currentRemote.keymap);

            if (bleInfo.hasAddress())
            {
                if (extra.length() > 0)
                {
                    extra.append(",");
                }

                extra.append("disconnect=");
                extra.append(bleInfo.disconnect);
                extra.append(",vendor=");
                extra.append(bleInfo.vendor);
                extra.append(",product=");
                extra.append(bleInfo.product);
                extra.append(",address=");
                extra.append(bleInfo.address);
                extra.append(",protocol=");
                extra.append(bleInfo.protocol);
            }
        }

        if (isNonClassicKey)
        {
            if (extra.length() > 0)
            {
                extra.append(",");
            }

            // BXK LABEL
            String bxkLabel = RoomObject.extractRoomName(currentRemote);

            extra.append("room=").append(bxkLabel);
        }

        // 追加的信息
        if (extra.length() > 0)
        {
            sb.append(extra.append(";").toString());
        }

        // 有效的按鍵
        for (DeviceKey deviceKey : keyList)
        {
            if (deviceKey.isValid())
            {
                String keyId = deviceKey.getCommandCode();

                sb.append(keyId).append(",");
            }
        }

        return sb;
    }

    /**
     * True only when the parsed feature is non-empty and does not contain "classic". An empty
     * feature or a null remote gives false, so the remote is treated like a classic one.
     */
    public static boolean isNonClassicRemote(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic") || remoteInfo.feature.contains("classic-tuya"));
            }
        }

        return result;
    }

    /**
     * 構建遙控器命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param syncToRemote 当前遙控器
     * @param syncFromRemote 按鍵來源遙控器
     * @param keyList 按鍵列表
     * @param commandId 命令类型
     */
    public static CommandList.Command buildRemoteCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject syncToRemote, DeviceControllerObject syncFromRemote, List<DeviceKey> keyList, int commandId)
    {
        // When no target is given, the first home remote whose mac or btMac equals the device's
        // normalised address becomes the target. If none matches, the target stays null and the
        // classic format is used. The log line is written whether or not a match was found.
        if (syncToRemote == null)
        {
            String bluetoothMac = BleManager.getNormalizedAddress(bluetoothDevice);

            // 從遙控器裡找
            for (DeviceControllerObject homeRemote : getHomeRemotes())
            {
                if (bluetoothMac.equals(homeRemote.mac) || bluetoothMac.equals(homeRemote.btMac))
                {
                    syncToRemote = homeRemote;

                    break;
                }
            }

            DebugLog.logError("iCLICKHelper", "buildSyncRemoteCommand bluetoothDeviceObject=null"
                    + ", so try to find from HomeAlliCLICKRemotesList " + syncToRemote);
        }

        // The target remote decides whether the extra fields are included, while the remote id and
        // key codes come from syncFromRemote.
        boolean isTY10Model = isNonClassicKey(syncToRemote);

        StringBuilder keyInfo = buildKeyInfo(syncFromRemote, keyList, isTY10Model);

        DebugLog.debugPrint("iCLICKHelper", "buildType1Command keyInfo " + keyInfo.toString());

        return buildPacket(bluetoothDevice, R.id.command_id_set_iclick_inner_device, commandId, keyInfo.toString());
    }

    /**
     * 构建单个按键命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param deviceKey 按键对象
     */
    public static CommandList.Command buildSingleKeyCommand(BluetoothDevice bluetoothDevice, DeviceKey deviceKey)
    {
        // Only the key's first value is sent, as "group/type:value," under command 12; for
        // example, group 0, type 0 and value X give the packet text "12;0/0:X,".
        DeviceKey.KeyValue keyValue = deviceKey.values.get(0);
        String commandCode = keyValue.group + "/" + keyValue.type + ":" + keyValue.value + ",";
        int commandType = 12;

        return buildPacket(bluetoothDevice, R.id.command_id_test_code, commandType, commandCode);
    }

    /**
     * 构建设置同步命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param syncFromRemote 按鍵來源遙控器
     * @param keyList 按键列表
     */
    public static CommandList.Command buildSyncCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject syncFromRemote, List<DeviceKey> keyList)
    {
        // The static currentRemote is the target, so setCurrentRemote must have run; otherwise
        // buildRemoteCommand falls back to its MAC lookup.
        return buildRemoteCommand(bluetoothDevice, currentRemote, syncFromRemote, keyList, 1);
    }

    public static CommandList.Command buildType27SyncCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject syncFromRemote, List<DeviceKey> keyList)
    {
        // Sends the same payload as buildSyncCommand, under command number 27 instead of 1.
        return buildRemoteCommand(bluetoothDevice, currentRemote, syncFromRemote, keyList, 27);
    }

    /**
     * 构建分配频道命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param currentRemote 目标遙控器
     * @param keyList 按键列表
     */
    public static CommandList.Command buildChannelCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject currentRemote, List<DeviceKey> keyList)
    {
        // The payload is "<remoteId>,<remoteCode>;<code>,..." and is sent as command 1. Unlike
        // buildKeyInfo, every key is written whether valid or not, and no extra section is added.
        // The currentRemote parameter shadows the static field.
        StringBuilder keyInfo = new StringBuilder();

        String remoteId = getRemoteId(currentRemote);
        keyInfo.append(remoteId).append(",");

        String newKey = getRemoteCode(currentRemote);
        keyInfo.append(newKey).append(";");

        for (DeviceKey deviceKey : keyList)
        {
            String keyId = deviceKey.getCommandCode();
            keyInfo.append(keyId).append(",");
        }

        DebugLog.debugPrint("iCLICKHelper", "buildTypeChannelCommand keyInfo " + keyInfo.toString());

        int commandId = 1;

        return buildPacket(bluetoothDevice, R.id.command_id_set_iclick_inner_device, commandId, keyInfo.toString());
    }

    /**
     * 构建查询遙控器频道命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param targetRemote 目标遙控器
     */
    public static CommandList.Command buildChannelIndexQueryCommand(BluetoothDevice bluetoothDevice, DeviceControllerObject targetRemote)
    {
        // Only the remote code followed by ';' is sent, as command 21.
        StringBuilder keyInfo = new StringBuilder();
        String remoteId = getRemoteCode(targetRemote);
        keyInfo.append(remoteId).append(";");

        DebugLog.debugPrint("iCLICKHelper", "buildTypeChannelIndexSourceQueryCommand keyInfo " + keyInfo.toString());

        int commandId = 21;

        return buildPacket(bluetoothDevice, R.id.command_id_query_iclick_inner_index_source_device, commandId, keyInfo.toString());
    }

     /**
     * 構建分頁的遙控器面板命令，每頁8個按鍵
     *
     * @param bluetoothDevice 藍牙接收端的藍牙
     * @param keyList 命名的按鍵列表
     */
    public static CommandList.Command buildPagedCommand(BluetoothDevice bluetoothDevice, List<ParsedName> keyList)
    {
        // Splits the keys into pages of eight, each written as "<len><page>/<total>:" followed by
        // "<index>/<name part>," entries, and sends the result as command 22. len is the page's
        // GB18030 byte count, padded to at least two hex digits and measured before the length
        // itself is inserted. One key with index 3 and name "1F_Living" gives "1/1:3/Liv,", which
        // is 10 bytes, so the page becomes "0a1/1:3/Liv,".
        StringBuilder keyInfo = new StringBuilder();

        // 計算總共有幾頁
        int fullPageCount = keyList.size() / 8;
        // The page count rounds up: 10 keys give one full page plus one more, so the total is 2,
        // while exactly 8 keys give 1.
        int totalPageCount = keyList.size() % 8 > 0 ? fullPageCount + 1 : fullPageCount;

        StringBuilder pageInfo = new StringBuilder();
        String pageLen = "00";

        int indexInPage = 0;
        int pageNumber = 1;
        int keyCount = 0;

        for (ParsedName parsedName : keyList)
        {
            // 每頁前加上分頁信息，如2/3:
            if (indexInPage == 0)
            {
                pageInfo.append(pageNumber);
                pageInfo.append("/");
                pageInfo.append(totalPageCount);
                pageInfo.append(":");
            }

            // Each name must contain an underscore. Only the text between the first and the second
            // underscore is used, cut to three characters, and a name with no underscore throws
            // ArrayIndexOutOfBoundsException.
            String[] keyName = parsedName.name.split("_");

            pageInfo.append(parsedName.index);
            pageInfo.append("/");
            pageInfo.append(keyName[1].length() > 3 ? keyName[1].substring(0, 3) : keyName[1]);
            pageInfo.append(",");

            keyCount++;

            // After the eighth key of a page the page is closed. pageNumber is advanced first, so
            // the header of the following page already shows the next number.
            if (indexInPage == 7)
            {
                // 加上頁數
                pageNumber++;

                try
                {
                    pageLen = Integer.toHexString(pageInfo.toString().getBytes("GB18030").length);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // A page longer than 255 bytes gives a three-digit length, which is neither padded
                // nor cut.
                if (pageLen.length() == 1)
                {
                    pageLen = "0" + pageLen;
                }

                // 加上頁長度
                pageInfo.insert(0, pageLen);

                DebugLog.debugPrint("iCLICKHelper", "buildType22Command add page " + pageInfo.toString());

                keyInfo.append(pageInfo);
                pageInfo.setLength(0);
                indexInPage = 0;
            }
            else
            {
                indexInPage++;
            }

            // The partial last page is flushed only after the last page has been opened and every
            // key consumed. With 10 keys, keys 1 to 8 close page 1 and set pageNumber to 2, and
            // the loop goes on; after key 10 both conditions hold and the two-key page is flushed.
            // A full last page is already flushed at index 7, after which pageNumber exceeds the
            // total and the loop simply ends.
            if (pageNumber != totalPageCount || keyCount != keyList.size())
            {
                continue;
            }

            if (pageInfo.length() > 0)
            {
                try
                {
                    pageLen = Integer.toHexString(pageInfo.toString().getBytes("GB18030").length);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // 加上頁長度
                pageInfo.insert(0, pageLen.length() == 1 ? "0" + pageLen : pageLen);

                DebugLog.debugPrint("iCLICKHelper", "buildType22Command add remaining page "
                        + pageInfo.toString());

                keyInfo.append(pageInfo);
                pageInfo.setLength(0);
            }

            // This break is reached only on the last key, so no key is skipped.
            break;
        }

        DebugLog.debugPrint("iCLICKHelper", "buildType22Command keyInfo " + keyInfo.toString());

        int commandType = 22;

        return buildPacket(bluetoothDevice, R.id.command_id_set_quick_query_menu, commandType, keyInfo.toString());
    }

    /**
     * Groups names of the form "<floor>_<label>" by floor and skips any name that does not split
     * into exactly two parts. Each floor is written as pages of up to eight entries headed
     * "<len><floor>:", with no page numbers unlike buildPagedCommand, and the result is sent as
     * command 22. Floors appear in HashMap iteration order, not in input order.
     */
    public static CommandList.Command buildFloorPagesCommand(BluetoothDevice bluetoothDevice, List<ParsedName> keyList)
    {
        HashMap<String, List<ParsedName>> HashMap = new HashMap<String, List<ParsedName>>(keyList.size());

        for (ParsedName parsedName : keyList)
        {
            String[] keyName = parsedName.name.split("_");

            if (keyName.length != 2)
            {
                continue;
            }

            List<ParsedName> childList = HashMap.get(keyName[0]);

            if (childList == null)
            {
                childList = new ArrayList<ParsedName>(keyList.size());
                HashMap.put(keyName[0], childList);
            }

            childList.add(parsedName);
        }

        StringBuilder keyInfo = new StringBuilder();
        StringBuilder pageInfo = new StringBuilder();

        Set<String> floorNoSet = HashMap.keySet();

        List<ParsedName> classicIrKeyList = new ArrayList<ParsedName>(20);
        List<ParsedName> radio433KeyList = new ArrayList<ParsedName>(20);
        List<ParsedName> infraredKeyList = new ArrayList<ParsedName>(20);
        List<ParsedName> macroKeyList = new ArrayList<ParsedName>(20);
        List<ParsedName> miscKeyList = new ArrayList<ParsedName>(20);
        String pageLen = "00";

        for (String floorNo : floorNoSet)
        {
            List<ParsedName> childList = HashMap.get(floorNo);

            classicIrKeyList.clear();
            radio433KeyList.clear();
            infraredKeyList.clear();
            macroKeyList.clear();
            miscKeyList.clear();

            // Within a floor, keys are reordered by getKeyType of their suffix into groups 21, 5,
            // 6 and 1, followed by every other type, and each group keeps its input order.
            for (ParsedName parsedName : childList)
            {
                int keyType = getKeyType(parsedName.suffix);

                if (keyType == 21)
                {
                    classicIrKeyList.add(parsedName);
                }
                else if (keyType == 5)
                {
                    radio433KeyList.add(parsedName);
                }
                else if (keyType == 6)
                {
                    infraredKeyList.add(parsedName);
                }
                else if (keyType == 1)
                {
                    macroKeyList.add(parsedName);
                }
                else
                {
                    miscKeyList.add(parsedName);
                }
            }

            // The lists being rewritten are the ones this method created in the map above, so the
            // caller's keyList keeps its own order.
            childList.clear();
            childList.addAll(classicIrKeyList);
            childList.addAll(radio433KeyList);
            childList.addAll(infraredKeyList);
            childList.addAll(macroKeyList);
            childList.addAll(miscKeyList);

            // 按鍵計數器，在生成keyInfo的時候是8-8-8這樣生成的
            int pageCounter = 0;
            int keyCounter = 0;

            for (ParsedName parsedName : childList)
            {
                if (pageCounter == 0)
                {
                    pageInfo.setLength(0);
                    pageInfo.append(floorNo).append(":");
                }

                String[] keyName = parsedName.name.split("_");

                pageInfo.append(parsedName.index);
                pageInfo.append("/");
                pageInfo.append(keyName[1].length() > 3 ? keyName[1].substring(0, 3) : keyName[1]);
                pageInfo.append(",");

                // A page closes after its eighth entry or at the floor's last key, so a floor with
                // 10 keys yields an 8-entry page and a 2-entry page, each with its own length and
                // floor header. Resetting pageCounter to 0 makes the next key start a fresh
                // header.
                if (pageCounter == 7 || keyCounter == childList.size() - 1)
                {
                    int lenInt = 0;

                    try
                    {
                        // As in buildPagedCommand, the length is measured before it is inserted,
                        // so it counts the floor header and entries but not itself.
                        lenInt = pageInfo.toString().getBytes("GB18030").length;
                        pageLen = Integer.toHexString(lenInt);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    if (pageLen.length() == 1)
                    {
                        pageLen = "0" + pageLen;
                    }

                    DebugLog.debugPrint("iCLICKHelper", "buildType22Command lenHex=" + pageLen
                            + ", GB2312\u5b57\u8282\u6570\u662f " + lenInt
                            + ", \u697c\u5c42\u662f " + floorNo);

                    pageInfo.insert(0, pageLen);
                    keyInfo.append(pageInfo);
                    pageCounter = 0;
                }
                else
                {
                    pageCounter++;
                }

                keyCounter++;
            }
        }

        DebugLog.debugPrint("iCLICKHelper", "buildType22Command keyInfo " + keyInfo.toString());

        int commandType = 22;

        return buildPacket(bluetoothDevice, R.id.command_id_set_quick_query_menu, commandType, keyInfo.toString());
    }

    /**
     * 构建开关命令
     *
     * @param bluetoothDevice 蓝牙设备
     * @param isA1SwitchOn 是否开启
     */
    public static CommandList.Command buildPowerCommand(BluetoothDevice bluetoothDevice, boolean isA1SwitchOn)
    {
        // The payload is "1;" or "0;" under command 24, so the packet text is "24;1;" or "24;0;".
        String state = isA1SwitchOn ? "1" + ";" : "0" + ";";
        int commandType = 24;

        return buildPacket(bluetoothDevice, R.id.command_set_params, commandType, state);
    }

    /**
     * 構建設置參數
     *
     * @param bluetoothDevice 藍牙接收端的藍牙
     * @param key 參數名
     * @param value 參數值
     */
    public static CommandList.Command buildKeyValueCommand(BluetoothDevice bluetoothDevice, String key, String value)
    {
        // The payload is "key=value;" under command 25; neither part is escaped, so any '=' or ';'
        // inside them is sent as is.
        String param = key + "=" + value + ";";
        int commandType = 25;

        return buildPacket(bluetoothDevice, R.id.command_set_params, commandType, param);
    }

    /**
     * 構建原始命令
     * @param bluetoothDevice 藍牙接收端的藍牙
     * @param command 命令參數，可以是帶分號的，也可以是不帶分號的
     */
    public static CommandList.Command buildRawCommand(BluetoothDevice bluetoothDevice, String command)
    {
        // Shares command 25 with buildKeyValueCommand and only makes sure the text ends with ';'.
        // command must be non-empty, because charAt(length - 1) on an empty string throws
        // StringIndexOutOfBoundsException.
        if (command.charAt(command.length() - 1) != ';')
        {
            command += ";";
        }

        int commandType = 25;

        return buildPacket(bluetoothDevice, R.id.command_set_params, commandType, command);
    }

    /**
     * 判断是不是非classic遙控器
     *
     * @param remote 遙控器
     */
    public static boolean isNonClassicDevice(DeviceControllerObject remote)
    {
        // Applies the same rule as isNonClassicRemote: true only for a non-empty feature that does
        // not contain "classic".
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic")
                        || remoteInfo.feature.contains("classic-tuya"));
            }
        }

        return result;
    }

    /**
     * The code is identical to isNonClassicRemote, so both return the same result for any remote.
     */
    public static boolean isNonClassicModel(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic")
                        || remoteInfo.feature.contains("classic-tuya"));
            }
        }

        return result;
    }

    /**
     * The code is identical to isNonClassicRemote, so both return the same result for any remote.
     */
    public static boolean isNonClassicHardware(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic")
                        || remoteInfo.feature.contains("classic-tuya"));
            }
        }

        return result;
    }

    /**
     * Also excludes features that contain "hub": "hub" gives false, "zs" gives true, and an empty
     * feature gives false.
     */
    public static boolean isNonClassicNonHub(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic")
                        || remoteInfo.feature.contains("classic-tuya")
                        || remoteInfo.feature.contains("hub"));
            }
        }

        return result;
    }

    /**
     * 判断是不是classic、zs、lpp、mlp以外的遙控器
     *
     * @param remote 遙控器
     */
    public static boolean isFullModernRemote(DeviceControllerObject remote)
    {
        // Additionally returns false for features containing zs, lpp or mlp; for example "hub"
        // gives true here while "zs" gives false.
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            if (!TextUtils.isEmpty(remoteInfo.feature))
            {
                result = !(remoteInfo.feature.contains("classic")
                        || remoteInfo.feature.contains("classic-tuya")
                        || remoteInfo.feature.contains("zs")
                        || remoteInfo.feature.contains("lpp")
                        || remoteInfo.feature.contains("mlp"));
            }
        }

        return result;
    }

    /**
     * The feature comes from getRemoteModel, which yields the same value parseRemoteInfo would. A
     * null remote or an empty feature gives false, so isClassicRemote and isNonClassicKey are both
     * false in that case.
     */
    public static boolean isClassicRemote(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            String remoteModel = getRemoteModel(remote);

            if (!TextUtils.isEmpty(remoteModel))
            {
                result = remoteModel.contains("classic") || remoteModel.contains("classic-tuya");
            }
        }

        return result;
    }

    /**
     * Reads the parsed feature and checks for the classic variant that parseDeviceInfo assigns to
     * a four-part underscore device_info with model code 1.0.1.0.
     */
    public static boolean isClassicTuyaRemote(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);

            result = isClassicTuyaKey(remoteInfo.feature);
        }

        return result;
    }

    /**
     * Decides whether buildRemoteCommand adds the id= and room= section. A null remote or an empty
     * feature gives false, which means the classic format.
     */
    public static boolean isNonClassicKey(DeviceControllerObject remote)
    {
        boolean result = false;

        if (remote != null)
        {
            String remoteModel = getRemoteModel(remote);

            if (!TextUtils.isEmpty(remoteModel))
            {
                result = !(remoteModel.contains("classic") || remoteModel.contains("classic-tuya"));
            }
        }

        return result;
    }

    /**
     * 获取遙控器协议等级
     *
     * @param remote 遙控器
     */
    public static int getProtocolLevel(DeviceControllerObject remote)
    {
        // Returns 15 for a remote with no feature or with a feature containing classic, lpp or
        // mlp, and 18 otherwise, including for a null remote. getRemoteLevel differs: it returns
        // 99 for a null remote and for features such as "hub", where this method gives 18.
        int result = 18;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);
            if (TextUtils.isEmpty(remoteInfo.feature)
                    || remoteInfo.feature.contains("classic")
                    || remoteInfo.feature.contains("classic-tuya")
                    || remoteInfo.feature.contains("lpp")
                    || remoteInfo.feature.contains("mlp"))
            {
                result = 15;
            }
        }

        return result;
    }

    /**
     * 获取遙控器代码
     *
     * @param remote 遙控器
     */
    public static String getRemoteCode(DeviceControllerObject remote)
    {
        return buildRemoteCode(remote, currentRemote);
    }

    /**
     * Builds "<label without dashes>_<deviceName><localised suffix>_4002"; for example, label
     * "1F-Hall" and name "TV" give "1FHall_TV" followed by the suffix and "_4002". remote and its
     * label must be non-null, since both are dereferenced.
     */
    public static String buildRemoteCode(DeviceControllerObject remote, DeviceControllerObject role)
    {
        StringBuilder sb = new StringBuilder();

        String bxkLabel = remote.getBxkLabel();
        String earlyBxkLabel = bxkLabel.replace("-", "");
        sb.append(earlyBxkLabel).append("_");

        String deviceInfo = remote.deviceName;
        sb.append(deviceInfo);

        String labelSuffix = SmartLinkApplication.current().getString(R.string.iclick_copy_device_to_remote_image_0221);
        sb.append(labelSuffix);

        sb.append("_4002");

        return sb.toString();
    }

    /**
     * Maps a device type to the code used as the icon file name. Types 5001 to 5005, 5500 and 4012
     * become "5000", and 4010 and 4011 become "4010". 4009 becomes "4009_9" only with subType 9;
     * otherwise it leaves the switch and is returned as "4009". Any other type is returned as its
     * own number.
     */
    public static String mapDeviceTypeCode(int deviceType, int subType)
    {
        switch (deviceType)
        {
            case 5001:
                return 5000 + "";
            case 5002:
                return 5000 + "";
            case 5003:
                return 5000 + "";
            case 5004:
                return 5000 + "";
            case 5005:
                return 5000 + "";
            case 4009:
                if (subType == 9)
                {
                    return "4009_9";
                }
                break;
            case 4010:
            case 4011:
                return "" + 4010;
            case 4012:
                return "" + 5000;
            case 5500:
                return 5000 + "";
        }

        return deviceType + "";
    }

    /**
     * 获取遙控器ID
     *
     * @param remote 遙控器
     */
    public static String getRemoteId(DeviceControllerObject remote)
    {
        return buildRemoteId(remote, currentRemote);
    }

    /**
     * For example, label "1F-Hall", alias "TV" and device type 4010 give "1FHall_TV_4010". Dashes
     * are removed the same way as in buildRemoteCode, so both identifiers start with the same
     * label prefix.
     */
    public static String buildRemoteId(DeviceControllerObject remote, DeviceControllerObject role)
    {
        StringBuilder sb = new StringBuilder();

        String bxkLabel = remote.getBxkLabel();
        String earlyBxkLabel = bxkLabel.replace("-", "");
        sb.append(earlyBxkLabel).append("_");

        String deviceInfo = remote.getAliasOrName();
        sb.append(deviceInfo).append("_");

        int deviceType = CodeUtils.getDeviceType(remote);
        sb.append(deviceType);

        return sb.toString();
    }

    /**
     * 获取遙控器类型
     *
     * @param remote 遙控器
     */
    public static int getRemoteCategory(DeviceControllerObject remote)
    {
        // Uses exact equality rather than contains: "classic", its variant, "lpp" and "mlp" give
        // category 1. A feature such as "lpp2" gives 2, even though getProtocolLevel assigns it
        // level 15.
        int category = 2;

        if (remote != null)
        {
            String remoteModel = getRemoteModel(remote);

            if (!TextUtils.isEmpty(remoteModel))
            {
                if (remoteModel.equals("classic")
                        || remoteModel.equals("classic-tuya")
                        || remoteModel.equals("lpp")
                        || remoteModel.equals("mlp"))
                {
                    category = 1;
                }
            }
        }

        return category;
    }

    /** The template of a remote whose model names no classic layout (getRemoteCategory's default). */
    public static final int DEFAULT_TEMPLATE = 2;

    /**
     * The cloud's template_id for a remote category of getRemoteCategory: 1 for the classic
     * layouts, DEFAULT_TEMPLATE for any other value.
     */
    public static int getTemplateId(int category)
    {
        return category == 1 ? 1 : DEFAULT_TEMPLATE;
    }

    /**
     * Returns the feature parsed from the keymap's device_info, or "" for a null remote. Unlike
     * parseRemoteInfo, it does not fill in mac, name or sid.
     */
    public static String getRemoteModel(DeviceControllerObject remote)
    {
        String result = "";

        if (remote != null)
        {
            String deviceInfo = getDeviceInfo(remote);
            DeviceInfo remoteInfo = parseDeviceInfo(deviceInfo);

            result = remoteInfo.feature;
        }

        return result;
    }

    /**
     * Starts at 99 and returns 15 for an empty feature or one containing classic, lpp or mlp. That
     * test runs before the zs test, so a feature containing both lpp and zs gets 15. A feature
     * containing zs otherwise gets 18, and every other feature keeps 99.
     */
    public static int getRemoteLevel(DeviceControllerObject remote)
    {
        int remoteLevel = 99;

        if (remote != null)
        {
            DeviceInfo remoteInfo = parseRemoteInfo(remote);
            if (TextUtils.isEmpty(remoteInfo.feature)
                    || remoteInfo.feature.contains("classic")
                    || remoteInfo.feature.contains("classic-tuya")
                    || remoteInfo.feature.contains("lpp")
                    || remoteInfo.feature.contains("mlp"))
            {
                remoteLevel = 15;
            }

            else if (remoteInfo.feature.contains("zs"))
            {
                remoteLevel = 18;
            }
        }

        return remoteLevel;
    }

    /**
     * Returns false when the BLE address byte equals the second-to-last byte of the source's MAC,
     * read as a plain hex string. For "AABBCCDDEEFF", characters 8 and 9 ("EE", 238) are compared
     * with the keymap address parsed as hex. A MAC shorter than four characters, or a non-hex
     * character such as a colon in that slot, throws. When the keymap has no address the result is
     * true.
     */
    public static boolean canSyncToIclick(DeviceControllerObject bleDevice, DeviceControllerObject sourceDevice)
    {
        boolean result = true;

        BleInfo bleInfo = BleInfo.fromJson(bleDevice.keymap);

        if (bleInfo.hasAddress())
        {
            int iclickAddressByte = Integer.valueOf(bleInfo.address, 16);

            String deviceMac = sourceDevice.mac;
            String deviceAddress = deviceMac.substring(deviceMac.length() - 4, deviceMac.length() - 2);
            int deviceAddressByte = Integer.valueOf(deviceAddress, 16);

            if (iclickAddressByte == deviceAddressByte)
            {
                result = false;

                DebugLog.logError("iCLICKHelper", "checkBleDeviceCanSyncToiCLICK"
                        + " iclickAddressByte==deviceAddressByte"
                        + ", \u5730\u5740\u51b2\u7a81"
                        + " deviceAddressByte=" + iclickAddressByte
                        + ", iclickAddress=" + deviceMac);
            }
        }

        return result;
    }

    /**
     * Returns 2 when device_info starts with "i4" and 1 otherwise, including for a null remote or
     * an empty keymap.
     */
    public static int getRemoteGeneration(DeviceControllerObject remote)
    {
        int result = 1;

        if (remote != null)
        {
            String deviceInfo = getDeviceInfo(remote);

            if (deviceInfo.startsWith("i4"))
            {
                result = 2;
            }
        }

        return result;
    }

     /**
      * Adds the remote's mac, name and sid to what parseDeviceInfo found, so callers get
      * everything in one object. remote must be non-null, because getDeviceInfo reads its keymap.
      */
     public static DeviceInfo parseRemoteInfo(DeviceControllerObject remote)
     {
         String deviceInfo = getDeviceInfo(remote);

         DeviceInfo remoteInfo = parseDeviceInfo(deviceInfo);
         remoteInfo.mac = remote.mac;
         remoteInfo.name = remote.deviceName;
         remoteInfo.sid = remote.getRecordIdOrDefault();

         return remoteInfo;
     }

    /**
     * 获取设备图标URL
     *
     * @param deviceType 设备类型
     * @return 图标URL
     */
    public static String getDeviceIconUrl(int deviceType)
    {
        return buildIconUrl(deviceType, -1);
    }

    /**
     * The file name is mapDeviceTypeCode's result plus ".png", so all types mapped to the same
     * code share one icon. getDeviceIconUrl passes subType -1, which never selects the 4009
     * variant.
     */
    public static String buildIconUrl(int deviceType, int subType)
    {
        String iconDir = "https://www.vendor.example/iclick/image/6_0/";
        String iconName = mapDeviceTypeCode(deviceType, subType) + ".png";
        StringBuilder iconUrl = new StringBuilder(iconDir);
        iconUrl.append(iconName);

        return iconUrl.toString();
    }

    public static String getIconUrl(DeviceControllerObject remote)
    {
        return buildIconUrl(CodeUtils.getDeviceType(remote), CodeUtils.getSubType(remote));
    }

    /**
     * Returns a new list of the remotes for which isCustomRemote holds, kept in
     * ControllerManager's order; getRoomEntries and getRemotesByType build on it.
     */
    public static List<DeviceControllerObject> getCustomRemotes()
    {
        List<DeviceControllerObject> allRemotes = ControllerManager.getInstance().getAllDevicesCopy();
        List<DeviceControllerObject> customRemotes = new ArrayList<DeviceControllerObject>(allRemotes.size());

        for (DeviceControllerObject remote : allRemotes)
        {
            if (isCustomRemote(remote))
            {
                customRemotes.add(remote);
            }
        }

        return customRemotes;
    }

    /**
     * Same filter as getCustomRemotes but using isHomeRemote; the MAC lookup in buildRemoteCommand
     * and getHomeRemotesByType both go through it.
     */
    public static List<DeviceControllerObject> getHomeRemotes()
    {
        List<DeviceControllerObject> allRemotes = ControllerManager.getInstance().getAllDevicesCopy();
        List<DeviceControllerObject> homeRemotes = new ArrayList<DeviceControllerObject>(allRemotes.size());

        for (DeviceControllerObject remote : allRemotes)
        {
            if (CodeUtils.isHomeRemote(remote))
            {
                homeRemotes.add(remote);
            }
        }

        return homeRemotes;
    }

    /**
     * These three substring tests call contains on the argument, so a null model string throws
     * NullPointerException.
     */
    public static boolean isClassicTuyaKey(String remoteModel)
    {
        return remoteModel.contains("classic-tuya");
    }

    public static boolean isMlpModel(String remoteModel)
    {
        return remoteModel.contains("mlp");
    }

    public static boolean isHubKey(String remoteModel)
    {
        return remoteModel.contains("hub");
    }

    public static DeviceInfo parseDeviceInfo(String deviceInfo)
    {
        DeviceInfo result = new DeviceInfo();

        if (!TextUtils.isEmpty(deviceInfo))
        {
            if (deviceInfo.contains("-"))
            {
                int firstDashIndex = deviceInfo.indexOf("-");

                // A string that starts with a dash fails this test, so "-x" is left unparsed and
                // info stays unset.
                if (firstDashIndex > 0)
                {
                    result.model = deviceInfo.substring(0, firstDashIndex);
                    result.info = deviceInfo;

                    // The first capital V anywhere is taken as the start of the version, and
                    // versionIndex - 1 drops the dash before it; a V inside the model or the
                    // feature would shift both fields.
                    int versionIndex = deviceInfo.indexOf("V");

                    if (versionIndex > 0)
                    {
                        result.feature = deviceInfo.substring(firstDashIndex + 1, versionIndex - 1);
                        int secondDashIndex = deviceInfo.indexOf("-", versionIndex);

                        if (secondDashIndex > 0)
                        {
                            result.versionName = deviceInfo.substring(versionIndex, secondDashIndex);
                            // Integer.valueOf throws NumberFormatException on a non-numeric code,
                            // and nothing in this method catches it.
                            result.versionCode = Integer.valueOf(deviceInfo.substring(secondDashIndex + 1));
                        }
                    }
                }
            }
            else if (deviceInfo.contains("_"))
            {
                String[] infoParts = deviceInfo.split("_");

                if (infoParts.length == 3)
                {
                    result.model = infoParts[0];
                    result.versionName = infoParts[1];
                    result.versionCode = Integer.valueOf(infoParts[2]);
                    result.info = deviceInfo;
                    result.feature = "classic";
                }
                else if (infoParts.length == 4)
                {
                    result.model = infoParts[0];
                    result.versionName = infoParts[1];
                    result.versionCode = Integer.valueOf(infoParts[2]);
                    result.modelCode = infoParts[3];

                    if (result.modelCode.equals("1.0.1.0"))
                    {
                        result.feature = "classic-tuya";
                    }

                    result.info = deviceInfo;
                }
            }
        }

        return result;
    }

    /**
     * Model-specific icons take priority and are tested in the order pl, zs, hub. Only when none
     * matches does deviceIcon select a colour icon, compared case-insensitively; an empty name
     * means black and an unknown name gives the "other" icon. remote must be non-null.
     */
    public static int getRemoteIconRes(DeviceControllerObject remote)
    {
        int iconRes;

        String remoteModel = getRemoteModel(remote);
        if (!TextUtils.isEmpty(remoteModel))
        {
            if (remoteModel.contains("pl"))
            {
                return R.drawable.iclick_remote_icon_pl;
            }
            else if (remoteModel.contains("zs"))
            {
                return R.drawable.iclick_remote_icon_zs;
            }
            else if (remoteModel.contains("hub"))
            {
                return R.drawable.iclick_remote_icon_hub;
            }
        }

        String iconName = remote.deviceIcon;

        if (TextUtils.isEmpty(iconName))
        {
            iconRes = R.drawable.iclick_remote_icon_black;
        }
        else if (iconName.equalsIgnoreCase("red"))
        {
            iconRes = R.drawable.iclick_remote_icon_red;
        }
        else if (iconName.equalsIgnoreCase("yellow"))
        {
            iconRes = R.drawable.iclick_remote_icon_yellow;
        }
        else if (iconName.equalsIgnoreCase("orange"))
        {
            iconRes = R.drawable.iclick_remote_icon_orange;
        }
        else if (iconName.equalsIgnoreCase("blue"))
        {
            iconRes = R.drawable.iclick_remote_icon_blue;
        }
        else if (iconName.equalsIgnoreCase("green"))
        {
            iconRes = R.drawable.iclick_remote_icon_green;
        }
        else if (iconName.equalsIgnoreCase("pink"))
        {
            iconRes = R.drawable.iclick_remote_icon_pink;
        }
        else if (iconName.equalsIgnoreCase("grey"))
        {
            iconRes = R.drawable.iclick_remote_icon_grey;
        }
        else if (iconName.equalsIgnoreCase("purple"))
        {
            iconRes = R.drawable.iclick_remote_icon_purple;
        }
        else if (iconName.equalsIgnoreCase("black"))
        {
            iconRes = R.drawable.iclick_remote_icon_black;
        }
        else if (iconName.equalsIgnoreCase("white"))
        {
            iconRes = R.drawable.iclick_remote_icon_white;
        }
        else
        {
            iconRes = R.drawable.iclick_remote_icon_other;
        }

        return iconRes;
    }

    /**
     * Only five names have their own colour, so "black" or "grey", for example, get the default.
     * colorName must be non-null.
     */
    public static int getColorRes(String colorName)
    {
        if (colorName.equalsIgnoreCase("red"))
        {
            return R.color.iclick_remote_color_red;
        }
        else if (colorName.equalsIgnoreCase("orange"))
        {
            return R.color.iclick_remote_color_orange;
        }
        else if (colorName.equalsIgnoreCase("blue"))
        {
            return R.color.iclick_remote_color_blue;
        }
        else if (colorName.equalsIgnoreCase("green"))
        {
            return R.color.iclick_remote_color_green;
        }
        else if (colorName.equalsIgnoreCase("white"))
        {
            return R.color.iclick_remote_color_white;
        }

        return R.color.iclick_remote_color_default;
    }

    /**
     * Six names, black included, get localised text; any other name returns "". colorName must be
     * non-null.
     */
    public static String getColorName(Context context, String colorName)
    {
        String result = "";

        if (colorName.equalsIgnoreCase("red"))
        {
            result = context.getString(R.string.iclick_remote_color_name_red);
        }
        else if (colorName.equalsIgnoreCase("orange"))
        {
            result = context.getString(R.string.iclick_remote_color_name_orange);
        }
        else if (colorName.equalsIgnoreCase("blue"))
        {
            result = context.getString(R.string.iclick_remote_color_name_blue);
        }
        else if (colorName.equalsIgnoreCase("green"))
        {
            result = context.getString(R.string.iclick_remote_color_name_green);
        }
        else if (colorName.equalsIgnoreCase("black"))
        {
            result = context.getString(R.string.iclick_remote_color_name_black);
        }
        else if (colorName.equalsIgnoreCase("white"))
        {
            result = context.getString(R.string.iclick_remote_color_name_white);
        }

        return result;
    }

    /**
     * Uses plain String.compareTo, so the order follows UTF-16 code units and is case-sensitive:
     * "B" sorts before "a".
     */
    private static Comparator<DeviceKey> nameComparator = new Comparator<DeviceKey>()
    {
        @Override
        public int compare(DeviceKey lhs, DeviceKey rhs)
        {
            return lhs.name.compareTo(rhs.name);
        }
    };

    /**
     * Compares the strings that PinyinConverter.toPinyin produces for the names. The result is
     * cached in the key's pinyin field on first use, so sorting modifies the keys. If conversion
     * throws DataException, the plain names are compared instead.
     */
    private static Comparator<DeviceKey> labelComparator = new Comparator<DeviceKey>()
    {
        @Override
        public int compare(DeviceKey lhs, DeviceKey rhs)
        {
            try
            {
                if (TextUtils.isEmpty(lhs.pinyin))
                {
                    lhs.pinyin = PinyinConverter.toPinyin(lhs.name);
                }

                if (TextUtils.isEmpty(rhs.pinyin))
                {
                    rhs.pinyin = PinyinConverter.toPinyin(rhs.name);
                }

                return lhs.pinyin.compareTo(rhs.pinyin);
            }
            catch (DataException e)
            {
                e.printStackTrace();
            }

            return lhs.name.compareTo(rhs.name);
        }
    };

    /**
     * Puts shorter names first and breaks ties lexically, so "F2" comes before "F10", which plain
     * compareTo would place after it.
     */
    private static Comparator<DeviceKey> lengthComparator = new Comparator<DeviceKey>()
    {
        @Override
        public int compare(DeviceKey lhs, DeviceKey rhs)
        {
            int result = lhs.name.length() - rhs.name.length();

            if (result == 0)
            {
                result = lhs.name.compareTo(rhs.name);
            }

            return result;
        }
    };

    /**
     * Sorts the list in place through five buckets, output in this order: function keys (F or f
     * plus digits, by length), single digits, single letters, all-alphanumeric names, then the
     * rest by pinyin. For example, Vol+, F10, 2, F2, a, OK become F2, F10, 2, a, OK, Vol+. Vol+
     * lands with the rest because alphanumPattern matches only its prefix, Vol.
     */
    public static void sortKeysByType(List<DeviceKey> childList)
    {
        List<DeviceKey> digitKeys = new ArrayList<DeviceKey>(childList.size());
        List<DeviceKey> letterKeys = new ArrayList<DeviceKey>(childList.size());
        List<DeviceKey> alphanumKeys = new ArrayList<DeviceKey>(childList.size());
        List<DeviceKey> otherKeys = new ArrayList<DeviceKey>(childList.size());
        List<DeviceKey> functionKeys = new ArrayList<DeviceKey>(childList.size());

        for (DeviceKey childKey : childList)
        {
            Matcher matcher = digitKeyPattern.matcher(childKey.name);

            if (matcher.find())
            {
                digitKeys.add(childKey);

                continue;
            }

            matcher = functionKeyPattern.matcher(childKey.name);

            if (matcher.find() && matcher.group().length() == childKey.name.length())
            {
                functionKeys.add(childKey);

                continue;
            }

            matcher = letterKeyPattern.matcher(childKey.name);

            if (matcher.find() && matcher.group().length() == childKey.name.length())
            {
                letterKeys.add(childKey);

                continue;
            }

            matcher = alphanumPattern.matcher(childKey.name);

            if (matcher.find() && matcher.group().length() == childKey.name.length())
            {
                alphanumKeys.add(childKey);

                continue;
            }

            otherKeys.add(childKey);
        }

        // The list is cleared only after classification, because the loop above iterates over it.
        childList.clear();
        Collections.sort(digitKeys, nameComparator);
        Collections.sort(functionKeys, lengthComparator);
        Collections.sort(letterKeys, nameComparator);
        Collections.sort(alphanumKeys, nameComparator);
        Collections.sort(otherKeys, labelComparator);

        childList.addAll(functionKeys);
        childList.addAll(digitKeys);
        childList.addAll(letterKeys);
        childList.addAll(alphanumKeys);
        childList.addAll(otherKeys);
    }

    /**
     * Returns the keys in remote.ykMessage that a picker may offer under param, sorted by
     * sortKeysByType; an empty ykMessage gives an empty list. Each valid key is judged by its
     * values in order, and the first value usually decides. Every add leaves the value loop, so a
     * key appears at most once.
     */
    public static List<DeviceKey> getDeviceKeys(Context context, DeviceControllerObject sourceRemote, DeviceControllerObject remote, QueryParams param)
    {
        List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(39);

        if (TextUtils.isEmpty(remote.ykMessage))
        {
            return deviceKeys;
        }

        try
        {
            // For device type 1 with an AcIrCode, four keys built from ac.buildCode come first.
            // The stored keys follow, minus invalid ones and those whose first value is the
            // special type in the short group.
            if (CodeUtils.getDeviceType(remote) == 1)
            {
                AcIrCode ac = AcIrCode.forDevice(remote);

                if (ac != null)
                {
                    DeviceKey powerOn = new DeviceKey();
                    powerOn.sortOrder = DeviceKey.keyIndexByName.get("one");
                    powerOn.rowIndex = -1;
                    powerOn.name = context.getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057c);

                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    keyValue.group = DeviceKey.GROUP_SHORT;
                    keyValue.type = DeviceKey.TYPE_BASIC;
                    keyValue.value = ac.buildCode("09", 27, true);

                    powerOn.values.add(keyValue);

                    deviceKeys.add(powerOn);

                    DeviceKey powerOff = new DeviceKey();
                    powerOff.sortOrder = DeviceKey.keyIndexByName.get("two");
                    powerOff.rowIndex = -1;
                    powerOff.name = context.getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057a);

                    keyValue = new DeviceKey.KeyValue();
                    keyValue.group = DeviceKey.GROUP_SHORT;
                    keyValue.type = DeviceKey.TYPE_BASIC;
                    keyValue.value = ac.buildCode("08", 26, true);

                    powerOff.values.add(keyValue);

                    deviceKeys.add(powerOff);

                    DeviceKey clean = new DeviceKey();
                    clean.sortOrder = DeviceKey.keyIndexByName.get("three");
                    clean.rowIndex = -1;
                    clean.name = context.getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_057b);

                    keyValue = new DeviceKey.KeyValue();
                    keyValue.group = DeviceKey.GROUP_SHORT;
                    keyValue.type = DeviceKey.TYPE_BASIC;
                    keyValue.value = ac.buildCode("104", 27, true);

                    clean.values.add(keyValue);

                    deviceKeys.add(clean);

                    DeviceKey catharsis = new DeviceKey();
                    // This key reuses the sortOrder of the key above it.
                    catharsis.sortOrder = DeviceKey.keyIndexByName.get("three");
                    catharsis.rowIndex = -1;
                    catharsis.name = context.getString(R.string.yzk_i_c_l_i_c_k_device_key_choose_text_0579);

                    keyValue = new DeviceKey.KeyValue();
                    keyValue.group = DeviceKey.GROUP_SHORT;
                    keyValue.type = DeviceKey.TYPE_BASIC;
                    keyValue.value = ac.buildCode("103", 26, true);

                    catharsis.values.add(keyValue);

                    deviceKeys.add(catharsis);
                }

                JSONArray json = new JSONArray(remote.ykMessage);

                List<DeviceKey> rawKeys = DeviceKey.parseKeys(json);

                for (DeviceKey deviceKey : rawKeys)
                {
                    if (!deviceKey.isValid())
                    {
                        continue;
                    }

                    DeviceKey.KeyValue keyValue = deviceKey.values.get(0);

                    if (keyValue.type == DeviceKey.TYPE_SPECIAL && keyValue.group == DeviceKey.GROUP_SHORT)
                    {
                        continue;
                    }

                    deviceKeys.add(deviceKey);
                }
            }
            else
            {
                deviceKeys = DeviceKey.parseKeys(new JSONArray(remote.ykMessage));
            }

            String fromType = "";

            // The identifier is read only for the rule editor, so every fromType test below is
            // false for other callers.
            if (param.from == R.id.auto_rule_add_edit && param.extraJson != null)
            {
                JSONObject json = param.extraJson;
                fromType = json.optString("identifier", "");
            }

            List<DeviceKey> result = new ArrayList<DeviceKey>(deviceKeys.size());

            for (DeviceKey key : deviceKeys)
            {
                // 过滤按鍵参数
                if (!key.isValid())
                {
                    continue;
                }

                valueLoop:
                for (DeviceKey.KeyValue value : key.values)
                {
                    // In study-only mode, the first value outside the study group drops the key,
                    // because break leaves the value loop without adding it.
                    if (param.includeStudyCodeOnly && value.group != DeviceKey.GROUP_STUDY)
                    {
                        break;
                    }

                    if (value.type == DeviceKey.TYPE_CHANNEL && "IR_NOT_STUDY".equals(fromType))
                    {
                        // 不允许用户选择频道按钮
                        if (value.group == DeviceKey.GROUP_STUDY)
                        {
                            break;
                        }
                    }

                    // Macro, multifunction and power keys are decided by their own include flags
                    // and never reach the type filters below.
                    if (DeviceKey.isMacro(value))
                    {
                        if (param.includeDeviceMacro)
                        {
                            result.add(key);
                        }

                        break;
                    }

                    if (DeviceKey.isMultifunction(value))
                    {
                        if (param.includeDeviceMultifunction)
                        {
                            result.add(key);
                        }

                        break;
                    }

                    if (key.isPowerKey())
                    {
                        if (param.includeDevicePowerHelp)
                        {
                            result.add(key);
                        }

                        break;
                    }

                    // 新增或修改智能動作/场景时，不支持“B_is_tuya_10”按鍵类型
                    if ((param.from == R.id.auto_rule_add_edit || param.from == R.id.model_scene)
                            && value.type == DeviceKey.TYPE_TUYA)
                    {
                        DebugLog.logMessage("iCLICKHelper", "auto_rule_add\u548cmodel_scene\u4e0d\u652f\u6301B_is_tuya_10\u6309\u952e");

                        continue;
                    }

                    // For a remote outside the infrared range, bParam decides, and scene values
                    // are refused for the rule editor and scene screens. For a remote in range,
                    // only includeBleDevice decides.
                    if (!remote.isInfraredRange())
                    {
                        if (value.type == DeviceKey.TYPE_SCENE
                                && (param.from == R.id.auto_rule_add_edit || param.from == R.id.model_scene))
                        {
                            break;
                        }

                        // In multi-select mode, extraJson must hold bParamList; if the entry is
                        // missing, getJSONArray throws JSONException and the method falls back to
                        // the unfiltered, sorted list. A channel entry in the list also accepts
                        // basic values.
                        if (param.bParam == QueryParams.unsetIntMin)
                        {
                            // 複選
                            JSONArray paramJsonArray = param.extraJson.getJSONArray("bParamList");
                            int[] paramArray = new int[paramJsonArray.length()];

                            for (int arrayIndex = 0; arrayIndex < paramArray.length; arrayIndex++)
                            {
                                paramArray[arrayIndex] = paramJsonArray.getInt(arrayIndex);
                            }

                            for (int bParam : paramArray)
                            {
                                if (bParam == DeviceKey.TYPE_CHANNEL
                                        && (value.type == bParam
                                        || value.type == DeviceKey.TYPE_BASIC))
                                {
                                    result.add(key);

                                    break valueLoop;
                                }

                                if (value.type == bParam)
                                {
                                    // 过滤掉特殊的433射频码
                                    if (value.type == DeviceKey.TYPE_RF433 || value.type == DeviceKey.TYPE_RF315)
                                    {
                                        if ("RalviMexConditionItemObject".equals(fromType))
                                        {
                                            String keyValue = value.value;
                                            KeyConfig data = RF433Helper.parseFrame(keyValue);
                                            byte[] commandBytes = data.iv;

                                            if (commandBytes != null && commandBytes.length >= 9
                                                    && (commandBytes[0] & 0xFF) == 0x55
                                                    && (commandBytes[1] & 0xFF) == 0xFF)
                                            {
                                                String logStr = "";
                                                logStr += " key_name=" + key.name;
                                                logStr += ", key_value=" + value.value;

                                                DebugLog.debugPrint("iCLICKHelper", "getDeviceKeys B_isList"
                                                        + " RalviMexConditionItemObject.identifier skip"
                                                        + " \u7279\u6b8a433\u5c04\u9891\u7801"
                                                        + logStr);

                                                break;
                                            }
                                        }
                                    }

                                    result.add(key);

                                    break valueLoop;
                                }
                            }
                        }
                        else if (param.bParam == DeviceKey.TYPE_RF433)
                        {
                            // 433码
                            if (value.type == DeviceKey.TYPE_RF433)
                            {
                                // 过滤掉特殊的433射频码
                                if ("RalviMexConditionItemObject".equals(fromType))
                                {
                                    KeyConfig keyConfig = RF433Helper.parseFrame(value.value);

                                    if (RF433Helper.isStatusFrame(keyConfig)
                                            || RF433Helper.isAltFrame(keyConfig))
                                    {
                                        String logStr = "";
                                        logStr += " key_name=" + key.name;
                                        logStr += ", key_value=" + value.value;
                                        DebugLog.debugPrint("iCLICKHelper", "getDeviceSupportChooseKeyList"
                                                + " B_isRF_433"
                                                + " RalviMexConditionItemObject.identifier skip"
                                                + " \u7279\u6b8a433\u5c04\u9891\u7801"
                                                + logStr);

                                        break;
                                    }
                                }

                                result.add(key);

                                break;
                            }
                        }
                        else if (param.bParam == DeviceKey.TYPE_RF315)
                        {
                            // 315码
                            if (value.type == DeviceKey.TYPE_RF315)
                            {
                                // 过滤掉特殊的433射频码
                                if ("RalviMexConditionItemObject".equals(fromType))
                                {
                                    String keyValue = value.value;
                                    KeyConfig data = RF433Helper.parseFrame(keyValue);
                                    byte[] bytes = data.iv;

                                    if (bytes != null && bytes.length >= 9
                                            && (bytes[0] & 0xFF) == 0x55
                                            && (bytes[1] & 0xFF) == 0xFF)
                                    {
                                        String logStr = "";
                                        logStr += " key_name=" + key.name;
                                        logStr += ", key_value=" + value.value;

                                        DebugLog.debugPrint("iCLICKHelper", "getDeviceSupportChooseKeyList"
                                                + " B_isRF_315"
                                                + " RalviMexConditionItemObject.identifier skip"
                                                + " \u7279\u6b8a433\u5c04\u9891\u7801"
                                                + logStr);

                                        break;
                                    }
                                }

                                result.add(key);

                                break;
                            }
                        }
                        else if (param.bParam == DeviceKey.TYPE_CHANNEL)
                        {
                            // 频道
                            if (value.type == DeviceKey.TYPE_CHANNEL
                                    || value.type == DeviceKey.TYPE_BASIC)
                            {
                                result.add(key);

                                break;
                            }
                        }
                        else if (param.bParam == QueryParams.unsetIntMinPlusOne)
                        {
                            // 排除
                            JSONArray paramJsonArray = param.extraJson.getJSONArray("bParamList");
                            int[] paramArray = new int[paramJsonArray.length()];

                            for (int arrayIndex = 0; arrayIndex < paramArray.length; arrayIndex++)
                            {
                                paramArray[arrayIndex] = paramJsonArray.getInt(arrayIndex);
                            }

                            for (int bParam : paramArray)
                            {
                                if (value.type == bParam)
                                {
                                    continue valueLoop;
                                }
                            }

                            result.add(key);

                            break;
                        }
                        else
                        {
                            result.add(key);

                            break;
                        }

                        // Reached when a bParam mode did not admit this value; the key's next
                        // value is tried.
                        continue;
                    }

                    if (param.includeBleDevice)
                    {
                        result.add(key);
                    }

                    break;
                }
            }

            sortKeysByType(result);

            return result;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        sortKeysByType(deviceKeys);

        return deviceKeys;
    }

    /**
     * Collects each distinct non-empty bxkLabel among the custom remotes once, compared exactly
     * and in first-seen order, and tags every room with the current home id as a string.
     */
    public static List<RoomObject> getRoomEntries()
    {
        String homeId = "" + AddressInfo.current.homeId;
        List<RoomObject> rooms = new ArrayList<RoomObject>(ControllerManager.defaultListCapacity);

        for (DeviceControllerObject remote : getCustomRemotes())
        {
            if (TextUtils.isEmpty(remote.bxkLabel))
            {
                continue;
            }

            boolean added = false;

            for (RoomObject room : rooms)
            {
                if (room.name.equals(remote.bxkLabel))
                {
                    added = true;

                    break;
                }
            }

            if (!added)
            {
                RoomObject room = new RoomObject();
                room.name = remote.bxkLabel;
                room.homeId = homeId;

                rooms.add(room);
            }
        }

        return rooms;
    }

    /**
     * Searches only devices that are already connected and returns the first whose address matches
     * remote.mac, so a remote that is not connected gives null.
     */
    public static BluetoothDevice findBluetoothDevice(DeviceControllerObject remote)
    {
        final BleManager scanManager = BleManager.getInstance();
        for (BluetoothDevice connectedDevice : scanManager.getConnectedDevices())
        {
            if (BleManager.matchesAddress(connectedDevice, remote.mac))
            {
                return connectedDevice;
            }
        }

        return null;
    }

    /**
     * Builds a remote from a fixed JSON template, replacing only device_mac, device_setname and
     * keymap; every other field keeps the template's value. keymap is stored as a JSON string
     * holding device_info, plus device_params_config when set, which getDeviceInfo and
     * parseRemoteInfo read back later.
     */
    public static DeviceControllerObject createRemoteFromInfo(DeviceInfo remoteInfo) throws JSONException
    {
        String sourceString = "{\"record_id\":62,\"protocol_type\":\"21\",\"deviceid\":\"-2\",\"device_type\":\"20\",\"device_scan_code\":\"HF-A11ASSISTHREAD\",\"device_scan_ssid\":\"ANCOOL\",\"modbus_address\":\"\",\"modbus_machineno\":\"\",\"device_buy_price\":\"\",\"uid\":\"00000000000000000000000000000000\",\"bxk_no\":\"\",\"bxk_label\":\"1F-Factory\",\"room_id\":\"\",\"contact_name\":\"\",\"contact_phone\":\"\",\"is_default\":true,\"deviceinfo_userinfo_id\":-2,\"device_protocol_category\":0,\"device\":null,\"device_config_guild\":null,\"localip\":\"\",\"ssid\":\"\",\"user_address\":\"\",\"user_fapiao\":\"\",\"buy_date\":\"\",\"seller_mobile\":\"\",\"device_protocol\":0,\"device_name\":\"\u7ec4\u5408\u9065\u63a7\u5668\",\"dealer\":null,\"sales_area\":null,\"producing_area\":null,\"company_url\":null,\"device_sn\":null,\"device_producing_date\":null,\"device_install_guild\":null,\"device_usage_guild\":\"\",\"device_vender_kefu\":null,\"device_setname\":\"\u6d4b\u8bd5\",\"device_mac\":\"\",\"buy_price\":\"\",\"ShareFrom\":\"\",\"shareFromRecordid\":\"\",\"home_id\":\"805\",\"time_start\":0,\"time_end\":0,\"product_machine_coding\":\"\",\"device_host_id\":\"\",\"controller_protocol\":null,\"device_host_linkage\":false,\"device_host_linkage_extra_data\":\"\",\"device_image\":\"\",\"host_temp_curve\":null,\"device_RFAddress\":\"\",\"compressor_number\":\"\",\"loop_number\":\"\",\"mainframe_type\":\"\",\"mainframe_series\":\"\",\"keymap\":\"\",\"bianbi\":\"\",\"device_importPicture\":\"\",\"ykmessageStr\":\"[{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":1,\\\"key_index_source\\\":-1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u5c04\u9891\\\",\\\"key_index\\\":2,\\\"key_index_source\\\":1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":1,\\\"value\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC3001884a880\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":3,\\\"key_index_source\\\":17,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":4,\\\"key_index_source\\\":18,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u5c04\u9891\\\",\\\"key_index\\\":5,\\\"key_index_source\\\":1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":1,\\\"value\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC3001884a880\\\"}]},{\\\"key_name\\\":\\\"\u5c04\u9891\\\",\\\"key_index\\\":6,\\\"key_index_source\\\":1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":1,\\\"value\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC3001884a880\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":7,\\\"key_index_source\\\":21,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":8,\\\"key_index_source\\\":16,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u5c04\u9891\\\",\\\"key_index\\\":9,\\\"key_index_source\\\":1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":1,\\\"value\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC3001884a880\\\"}]},{\\\"key_name\\\":\\\"\u5c04\u9891\\\",\\\"key_index\\\":10,\\\"key_index_source\\\":1,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":1,\\\"value\\\":\\\"55AA1d0306000119039A037B01400000000000000000010E242AC3001884a880\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":11,\\\"key_index_source\\\":11,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":12,\\\"key_index_source\\\":12,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":13,\\\"key_index_source\\\":13,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":14,\\\"key_index_source\\\":14,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":15,\\\"key_index_source\\\":15,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":16,\\\"key_index_source\\\":16,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":17,\\\"key_index_source\\\":17,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":18,\\\"key_index_source\\\":18,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":42,\\\"key_index_source\\\":42,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":45,\\\"key_index_source\\\":45,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":51,\\\"key_index_source\\\":51,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]},{\\\"key_name\\\":\\\"\u7ea2\u5916\\\",\\\"key_index\\\":56,\\\"key_index_source\\\":56,\\\"key_value\\\":[{\\\"a\\\":0,\\\"b\\\":0,\\\"value\\\":\\\"300001A199009f0000\\\"}]}]\",\"isStudy\":false,\"category_name\":\"\",\"iclick_bt_mac\":\"\",\"device_pinpai\":\"\",\"device_icon\":\"https://www.vendor.example/iclick/image/25_.png\",\"protocol_index\":\"\",\"AviableDeviceId\":\"\"}";

        DeviceInfo deviceInfo = remoteInfo;

        JSONObject json = new JSONObject(sourceString);

        json.put("device_mac", deviceInfo.mac);
        json.put("device_setname", deviceInfo.name);

        JSONObject keymap = new JSONObject();
        keymap.put("device_info", deviceInfo.info);

        if (!TextUtils.isEmpty(deviceInfo.paramsConfig))
        {
            keymap.put("device_params_config", deviceInfo.paramsConfig);
        }

        json.put("keymap", keymap.toString());

        DeviceControllerObject remote = new DeviceControllerObject();
        remote.readFromJson(json);

        return remote;
    }

    /**
     * Looks up the feature's text, then the entry keyed "xxx", then falls back to the literal
     * "Coming soon"; an empty text counts as missing at each step.
     */
    public static String getFeatureText(String feature)
    {
        synchronized (deviceFeatureMap)
        {
            String featureText = deviceFeatureMap.get(feature);

            if (TextUtils.isEmpty(featureText))
            {
                featureText = deviceFeatureMap.get("xxx");
            }

            if (TextUtils.isEmpty(featureText))
            {
                featureText = "Coming soon";
            }

            return featureText;
        }
    }

    /**
     * 获取指定房间的遙控器列表
     */
    public static List<DeviceControllerObject> getRemotesByType(String room)
    {
        // Filters the custom remotes by exact getBxkLabel match; a null or empty room returns all
        // of them in a new list.
        List<DeviceControllerObject> all = getCustomRemotes();
        List<DeviceControllerObject> result = new ArrayList<DeviceControllerObject>(all.size());

        for (DeviceControllerObject remote : all)
        {
            if (TextUtils.isEmpty(room))
            {
                result.add(remote);
            }
            else if (remote.getBxkLabel().equals(room))
            {
                result.add(remote);
            }
        }

        return result;
    }

    /**
     * 获取指定房间的家庭遙控器列表，房间为空时返回全部
     */
    public static List<DeviceControllerObject> getHomeRemotesByType(String room)
    {
        // With an empty room, the list from getHomeRemotes is returned unchanged; otherwise a new
        // list is built of remotes whose label matches exactly.
        List<DeviceControllerObject> all = getHomeRemotes();
        List<DeviceControllerObject> result = null;

        if (!TextUtils.isEmpty(room))
        {
            result = new ArrayList<DeviceControllerObject>(all.size());

            for (DeviceControllerObject remote : all)
            {
                if (remote.getBxkLabel().equals(room))
                {
                    result.add(remote);
                }
            }
        }
        else
        {
            result = all;
        }

        return result;
    }

    /**
     * previousRemote changes only when both the old and the new remote are non-null and their MACs
     * differ, ignoring case. For the sequence A, B, null, A: after B, previous is A; null clears
     * current but keeps A; choosing A again leaves previous at A because current was null.
     */
    public static void setCurrentRemote(DeviceControllerObject currentRemote)
    {
        synchronized(ICLickRemoteHelper.class)
        {
            if (ICLickRemoteHelper.currentRemote != null && currentRemote != null)
            {
                if (!currentRemote.mac.equalsIgnoreCase(ICLickRemoteHelper.currentRemote.mac))
                {
                    ICLickRemoteHelper.previousRemote = ICLickRemoteHelper.currentRemote;
                }
            }

            ICLickRemoteHelper.currentRemote = currentRemote;
            // Every call, even one that sets the same remote or null, clears remoteSwitched.
            remoteSwitched = false;
        }
    }

    /**
     * Returns a space to put between words when the language is English, and an empty string
     * otherwise.
     */
    public static String getSeparator()
    {
        return LanguageManager.getInstance().isEnglish() ? " " : "";
    }

    /**
     * Compares the whole reply case-insensitively, so it expects a bare status such as
     * parseCommandError returns. OK gives "", and TotalOverData replaces the generic failure text.
     * NameOverData, DiskMemFull, UNDEFINE and IRUNSUPPORT append ", " and a detail. Anything else,
     * including "Unknown", returns the generic text alone.
     */
    public static String getErrorMessage(Context context, String deviceResponse)
    {
        String result = context.getString(R.string.iclick_copy_device_to_remote_status_0834);

        if ("OK".equalsIgnoreCase(deviceResponse))
        {
            result = "";
        }
        else if ("NameOverData".equalsIgnoreCase(deviceResponse))
        {
            // 名称过长
            result += ", " + context.getString(R.string.iclick_copy_device_to_remote_status_03f2);
        }
        else if ("TotalOverData".equalsIgnoreCase(deviceResponse))
        {
            // 总数据过长
            result = context.getString(R.string.iclick_copy_device_to_remote_status_03f3);
        }
        else if ("DiskMemFull".equalsIgnoreCase(deviceResponse))
        {
            // 存储空间不足
            result += ", " + context.getString(R.string.iclick_copy_device_to_remote_status_03f1);
        }
        else if ("UNDEFINE".equalsIgnoreCase(deviceResponse))
        {
            // 未定义
            result += ", " + context.getString(R.string.yzk_device_key_with_study_edit_mode_panel_message_0566);
        }
        else if ("IRUNSUPPORT".equalsIgnoreCase(deviceResponse))
        {
            // 红外不支持
            result += ", " + context.getString(R.string.iclick_remote_reply_ir_unsupported);
        }

        return result;
    }

    /**
     * Returns the keymap's device_info string, or "" when the keymap is empty, lacks that key, or
     * is not valid JSON; in that case the exception is only printed. remote must be non-null.
     */
    public static final String getDeviceInfo(DeviceControllerObject remote)
    {
        String deviceInfo = "";

        if (!TextUtils.isEmpty(remote.keymap))
        {
            try
            {
                JSONObject keymapJson = new JSONObject(remote.keymap);
                deviceInfo = keymapJson.optString("device_info", deviceInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return deviceInfo;
    }

    /**
     * This is the cache registry's refill callback; it uses the application context because it
     * receives no Context.
     */
    private static void reloadTables()
    {
        loadDeviceFeatureMap(SmartLinkApplication.current());
    }

    /**
     * Each resource entry has the form "key:text" and is split on ':'. Only the first two pieces
     * are used, so "a:b:c" maps a to b, and an entry with no colon throws
     * ArrayIndexOutOfBoundsException. Clearing first makes a reload replace the map rather than
     * merge into it, and a duplicate key keeps its last text.
     */
    public static void loadDeviceFeatureMap(Context context)
    {
        synchronized (deviceFeatureMap)
        {
            DebugLog.debugPrint("iCLICKHelper", "initDeviceFeatureMap");

            deviceFeatureMap.clear();

            String[] featureDataArray = context.getResources().getStringArray(R.array.iclick_device_feature_texts);

            for (String featureData : featureDataArray)
            {
                String[] featureItem = featureData.split(":");

                deviceFeatureMap.put(featureItem[0], featureItem[1]);
            }
        }
    }
}

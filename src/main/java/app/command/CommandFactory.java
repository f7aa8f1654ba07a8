/*
 * Builds the byte frames the app sends to a gateway, and the payload blobs it stores for rules,
 * scenes, keys and serial-bus devices. Most Command builders follow one pattern: header bytes 0x55
 * 0xFF, an opcode byte, an optional payload, then one checksum byte that checksum() computes over
 * all the bytes before it. The finished frame goes into Command.rawBytes, and the builder also
 * sets the retry, timeout and flag fields. The builders that return byte[] or String produce
 * payloads only, with no header or checksum; these payloads are made of type bytes and
 * length-prefixed, hex-decoded fields. Two static streams are shared state, and only
 * buildOneKeyData uses them. BleSubSystem wraps text in the same kind of frame and decodes replies
 * as GB18030.
 */
package app.command;

import app.device.command.RalviMex;
import app.device.command.RalviMex.RalviMexAction;
import app.device.command.RalviMex.RalviMexCondition;
import app.device.command.BusCwpRule;
import app.device.command.BusCwpRule.ProtocolAction;
import app.device.command.CommandList.Command;
import app.device.command.DeviceCache;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.DeviceKey.KeyValue;
import app.device.command.KeyConfig;
import app.device.command.KeyGroup;
import app.device.command.SceneRecord;
import app.device.command.UartListenRule;
import app.device.command2.StatusCommandBuilder;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only factory. Every frame builder appends its checksum as the last byte, so anything a
 * caller adds to rawBytes afterwards is not covered by that checksum.
 */
public class CommandFactory {

    /**
     * Delegates to StatusCommandBuilder so that these frames and the status frames share one
     * checksum routine. Only the low 8 bits are kept when the result is cast to byte.
     */
    public static int checksum(byte[] data) {
        return StatusCommandBuilder.checksumByte(data);
    }

    /**
     * Reused buffers for buildOneKeyData. They are static, so every call works on the same two
     * instances; the method resets them rather than allocating new ones.
     */
    private static ByteArrayOutputStream oneKeyStream = new ByteArrayOutputStream(1024);
    private static ByteArrayOutputStream oneKeyItemStream = new ByteArrayOutputStream(1024 * 4);

    /**
     * Returns null when the key value is empty. An RF status frame becomes a short frame 55 FF 02
     * plus the 2-byte parent id. Any other key becomes 55 FF 01, then type, subType, a one-byte
     * length and the payload. For example, a non-study value "A1B2" gives 55 FF 01 type subType 02
     * A1 B2 followed by the checksum.
     */
    public static Command buildKeyCommand(KeyValue value) {
        if (TextUtils.isEmpty(value.value))
            return null;

        Command cmd = new Command();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(512);

        bos.write(0x55);
        bos.write(0xff);

        // -1 marks "no parent id found", which selects the generic 0x01 layout below.
        int parentId = -1;
        if (value.subType == DeviceKey.SUB_TYPE_RF_FRAME) {
            KeyConfig keyConfig = RF433Helper.parseFrame(value.value);
            if (RF433Helper.isStatusFrame(keyConfig)) {
                    // Reads a 16-bit id from keyConfig.iv starting at offset 3. It is used as
                    // parentId only when the frame is classed as a status frame.
                    parentId = ByteUtils.readShortBigEndian(keyConfig.iv, 3);
            }
        }

        if (parentId != -1) {
            // The parent-id form sets subDevice so the reply can be matched to that id, and it
            // allows two retries instead of one.
            cmd.retryLimit = 2;
            cmd.subDevice = String.valueOf(parentId);
            bos.write((byte) 0x2);
            // ByteArrayOutputStream.write(byte[], int, int) declares no checked exception, so no
            // try block is needed here. That differs from the single-argument write(byte[]) used
            // elsewhere.
            bos.write(ByteUtils.shortToBytes(parentId), 0, 2);
        } else {
            cmd.retryLimit = 1;
            bos.write((byte) 0x1);
            bos.write(value.type);
            bos.write(value.subType);

            // Only study keys with one of the two modulated RF subtypes go through StudyCodeCodec
            // first. Every other value is treated as plain hex.
            if (value.type == DeviceKey.TYPE_STUDY && (value.subType == DeviceKey.SUB_TYPE_RF_MODULATED || value.subType == DeviceKey.SUB_TYPE_RF_MODULATED_ALT)) {
                DebugLog.debugPrint(TAG, "build2GatewayCommand study code " + value.value);
                byte[] commandBytes = ByteUtils.hexToBytes(StudyCodeCodec.decodeStudyCodes(value.value));
                // The length prefix is a single byte, so the payload must stay under 256 bytes for
                // the prefix to match the bytes that follow.
                bos.write((byte) commandBytes.length);
                bos.write(commandBytes, 0, commandBytes.length);
            } else {
                byte[] commandBytes = ByteUtils.hexToBytes(value.value);
                bos.write((byte) commandBytes.length);
                bos.write(commandBytes, 0, commandBytes.length);
            }
        }
        byte[] result = bos.toByteArray();
        // Makes a copy one byte longer so the checksum can be appended. The checksum covers
        // header, opcode and payload but not itself.
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        cmd.rawBytes = frameWithChecksum;
        return cmd;
    }

    /**
     * Only the first KeyValue of the key is sent. An empty values list yields null, just as an
     * empty value does in buildKeyCommand.
     */
    public static Command buildSceneKeyCommand(DeviceKey key) {
        if (key.values.size() > 0) {
            return buildKeyCommand(key.values.get(0));
        }
        return null;
    }

    /**
     * Serialises a rule body: all conditions first, then all actions, with no count fields. The
     * reader therefore has to tell where conditions end by some other means. Each condition is a
     * type byte, a value byte, a 6-byte device id and a length-prefixed field. Each action is a
     * type byte followed, for the handled types, by a length-prefixed field.
     */
    public static byte[] buildRalviMexData2(RalviMex rule) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*4);
        List<RalviMexCondition> ruleConditions = RalviMexCondition.listFromJson(rule.conditions);
        for (RalviMexCondition ruleCondition : ruleConditions) {
            bos.write(ruleCondition.conditionType);
            bos.write(ruleCondition.conditionValue);
            // A deviceId of zero or less is written as the 6-byte encoding of 0, so every
            // condition has the same fixed-size id slot.
            if (ruleCondition.deviceId > 0) {
                byte[] deviceMac = ByteUtils.toBytes6(ruleCondition.deviceId);
                bos.write(deviceMac, 0, deviceMac.length);
            } else {
                byte[] deviceMac = ByteUtils.toBytes6(0);
                bos.write(deviceMac, 0, deviceMac.length);
            }
            // Type 0 is a time condition. Its text is split on '.', ':' and spaces and the parts
            // are joined. When the joined string has 12 characters, characters 2-11 are read as
            // five two-digit decimal bytes. For example, a joined "001122334455" becomes 11, 22,
            // 33, 44, 55.
            if (ruleCondition.conditionType ==0) {
                String timeStr = ruleCondition.time;
                String[] tms = timeStr.split("[\\.\\: ]");
                StringBuilder sb = new StringBuilder();
                for (String tm : tms) {
                    sb.append(tm);
                }

                byte[] time = new byte[5];
                timeStr = sb.toString();
                // If the joined string is not exactly 12 characters, the five time bytes stay zero
                // but are still written with length 5. Byte.valueOf throws on non-digits or on
                // values above 127.
                if (timeStr.length() == 12) {
                    time[0] = Byte.valueOf(timeStr.substring(2, 4));
                    time[1] = Byte.valueOf(timeStr.substring(4, 6));
                    time[2] = Byte.valueOf(timeStr.substring(6, 8));
                    time[3] = Byte.valueOf(timeStr.substring(8, 10));
                    time[4] = Byte.valueOf(timeStr.substring(10, 12));
                }
                DebugLog.debugPrint(TAG, "buildRalviMexData() time " + timeStr + " as " + ByteUtils.bytesToHex(time, ""));
                bos.write((byte) time.length);
                bos.write(time, 0, time.length);
            } else if (ruleCondition.conditionType == 1) {
                byte[] data = ByteUtils.hexToBytes(ruleCondition.code);
                bos.write((byte) data.length);
                bos.write(data, 0, data.length);
            } else if (ruleCondition.conditionType == 2) {
                // c_Modbus_485_SIGN
                DebugLog.debugPrint(TAG, "buildRalviMexData() c_Modbus_485_SIGN " + ruleCondition.code);
                byte[] data = ByteUtils.hexToBytes(ruleCondition.code);
                bos.write((byte) data.length);
                bos.write(data, 0, data.length);
            } else if (ruleCondition.conditionType == 4) {
                // c_2_4g_SIGN
                DebugLog.debugPrint(TAG, "buildRalviMexData() c_2_4g_SIGN " + ruleCondition.code);
                byte[] data = ByteUtils.hexToBytes(ruleCondition.code);
                bos.write((byte) data.length);
                bos.write(data, 0, data.length);
            } else if (ruleCondition.conditionType == 3) {
                // c_IR_SIGN
                DebugLog.debugPrint(TAG, "buildRalviMexData() c_IR_SIGN " + ruleCondition.code);
                byte[] data = ByteUtils.hexToBytes(ruleCondition.code);
                bos.write((byte) data.length);
                bos.write(data, 0, data.length);
            } else {
                // Any other condition type aborts the whole build with an unchecked exception, and
                // no partial data is returned.
                throw new RuntimeException("Unsupported Rule condition " + ruleCondition.conditionType);
            }
        }

        List<RalviMexAction> ruleActions = RalviMexAction.listFromJson(rule.actions);
        for (RalviMexAction ruleAction : ruleActions) {
            bos.write(ruleAction.type);

            // Type 1 takes a 12-character code as hex, which gives 6 bytes. Any other length is
            // parsed as a decimal long and packed through toBytes6. A non-numeric code throws
            // NumberFormatException.
            if (ruleAction.type == 1) {
                if (ruleAction.code.length() == 12) {
                    byte[] period = ByteUtils.hexToBytes(ruleAction.code);
                    bos.write((byte) period.length);
                    bos.write(period, 0, period.length);
                } else {
                    byte[] period = ByteUtils.toBytes6(Long.valueOf(ruleAction.code));
                    bos.write((byte) period.length);
                    bos.write(period, 0, period.length);
                }
            } else if (ruleAction.type == 4) {
                byte[] period = ByteUtils.hexToBytes(ruleAction.code);
                bos.write((byte) period.length);
                bos.write(period, 0, period.length);
            } else if (ruleAction.type == 0) {
                byte[] code = ByteUtils.hexToBytes(ruleAction.code);
                bos.write((byte) code.length);
                bos.write(code, 0, code.length);
            } else if (ruleAction.type == 2) {
                // An empty type-2 code is written as a single zero length byte, so the reader sees
                // an empty field rather than a missing one.
                if (TextUtils.isEmpty(ruleAction.code)) {
                    bos.write(0);
                } else {
                    byte[] code = ByteUtils.hexToBytes(ruleAction.code);
                    bos.write((byte) code.length);
                    bos.write(code, 0, code.length);
                }
            } else if (ruleAction.type == 5) {
                byte[] code = ByteUtils.hexToBytes(ruleAction.code);
                bos.write((byte) code.length);
                bos.write(code, 0, code.length);
            } else if (ruleAction.type == 6) {
                byte[] code = ByteUtils.hexToBytes(ruleAction.code);
                bos.write((byte) code.length);
                bos.write(code, 0, code.length);
            } else if (ruleAction.type == 7) {
                byte[] code = ByteUtils.hexToBytes(ruleAction.code);
                bos.write((byte) code.length);
                bos.write(code, 0, code.length);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Builds a fixed-size frame: 55 FF 09, sub-op 01, the first 6 bytes of the record id, then the
     * checksum, 11 bytes in all. The rule's own timeout is copied onto the command, and
     * isSetCommand is set.
     */
    public static Command buildRuleCommand(RalviMex rule) {
        Command cmd = new Command();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x09);

        bos.write((byte) 01);

        byte[] recId = ByteUtils.toBytes6(rule.getRecordId());
        bos.write(recId, 0, 6);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        cmd.rawBytes = frameWithChecksum;

        cmd.retryLimit = 9;
        cmd.timeout = rule.timeout;
        cmd.isSetCommand = true;

        return cmd;
    }

    /**
     * Uses the same opcode 09 as buildRuleCommand but with sub-op 02 to enable or 03 to disable.
     * Only the enable frame is flagged as broadcast.
     */
    public static Command buildRuleSwitchCommand(RalviMex rule, boolean enable) {
        Command cmd = new Command();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x09);

        if (enable)
            bos.write((byte) 0x02);
        else
            bos.write((byte) 0x03);

        byte[] recId = ByteUtils.toBytes6(rule.getRecordId());
        bos.write(recId, 0, 6);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        cmd.rawBytes = frameWithChecksum;

        cmd.retryLimit = 9;
        cmd.timeout = rule.timeout;
        cmd.isBroadcast = enable;
        cmd.isSetCommand = true;

        return cmd;
    }

    /**
     * Encodes a protocol rule: the protocol index as one byte parsed from decimal, the action
     * count, then each action. Each action is its id, the register bytes with no length prefix,
     * cmd, crc, a combined count, the from values and then the to values. All of these except the
     * index are parsed as hex.
     */
    public static byte[] buildProtocolData(BusCwpRule rule, String protocolIndex) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 4);

        // write(int) keeps only the low 8 bits, so an index above 255 wraps. The same holds for
        // the action count.
        bos.write(Integer.valueOf(protocolIndex));
        bos.write(rule.actions.size());

        for (ProtocolAction action : rule.actions) {
            bos.write(Integer.valueOf(action.actionId, 16));
            // The single-argument write(byte[]) is inherited from OutputStream and declares
            // IOException, which is why this call alone needs a try block.
            try {
                bos.write(ByteUtils.hexToBytes(action.register));
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.write(Integer.valueOf(action.cmd, 16));
            bos.write(Integer.valueOf(action.crc, 16));

            // The count covers from and to values together. Each value is one byte, so with 2 from
            // values and 3 to values this byte is 5, followed by five bytes.
            bos.write(action.fromValues.length() + action.toValues.length());
            for (int i = 0; i < action.fromValues.length(); i++) {
                try {
                    bos.write(Integer.valueOf(action.fromValues.getString(i), 16));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < action.toValues.length(); i++) {
                try {
                    bos.write(Integer.valueOf(action.toValues.getString(i), 16));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Groups devices by protocol index and writes, for each group, the index, the device count and
     * each device's modbus address with the register of that protocol's action "01". Returns null
     * when no device survives the filters or when any number fails to parse.
     */
    public static byte[] buildBusCWPDevicesData(List<DeviceControllerObject> protocolDevices) {
        Map<String, List<DeviceControllerObject>> protocolDeviceMap = new HashMap<String, List<DeviceControllerObject>>(100);

        try {
        for (DeviceControllerObject device : protocolDevices) {

            // Devices without a protocol index are skipped. They can never be grouped, because the
            // index string is the map key.
            if (TextUtils.isEmpty(device.protocolIndex)) {
                continue;
            }

            // Protocol types 5003, 5004 and 5500 are logged and skipped. A protocolType that
            // cannot be parsed throws NumberFormatException, which ends the whole method with
            // null, not just this device.
            if (Integer.valueOf(device.protocolType) == 5003) {
                DebugLog.logError(TAG, "buildBusCWPDevicesData \u4e0d\u652f\u6301\u7a7a\u8c03[5003]\u534f\u8bae\u5206\u7c7b " + device.getDisplayName());
                continue;
            }

            if (Integer.valueOf(device.protocolType) == 5004) {
                DebugLog.logError(TAG, "buildBusCWPDevicesData \u4e0d\u652f\u6301\u63d2\u5ea7/\u7535\u6e90[5004]\u534f\u8bae\u5206\u7c7b " + device.getDisplayName());
                continue;
            }

            if (Integer.valueOf(device.protocolType) == 5500) {
                DebugLog.logError(TAG, "buildBusCWPDevicesData \u4e0d\u652f\u6301\u5176\u4ed6[5500]\u534f\u8bae\u5206\u7c7b " + device.getDisplayName());
                continue;
            }

            // Resolves the rule from DeviceCache by numeric index. A device whose rule is not
            // cached is logged and left out.
            BusCwpRule tryRule = DeviceCache.getInstance().findByIndex(Integer.valueOf(device.protocolIndex));
            if (tryRule == null) {
                DebugLog.logError(TAG, "buildBusCWPDevicesData ignore, " + device.getDisplayName() + ", \u6ca1\u627e\u5230\u534f\u8bae " + device.protocolIndex);
                continue;
            }

            // 判断协议是否支持动作
            String POWER_ACTION_CODE = "";
            // Looks for the action with id "01" and keeps its register string. Devices whose rule
            // has no such action, or whose register is empty, are dropped in the check below.
            for (ProtocolAction action : tryRule.actions) {
                if (action.actionId.equals("01")) {
                    POWER_ACTION_CODE = action.register;
                    break;
                }
            }
            if (TextUtils.isEmpty(POWER_ACTION_CODE)) {
                DebugLog.logError(TAG, "buildBusCWPDevicesData ignore, " + device.getDisplayName() + ", \u534f\u8bae\u4e0d\u652f\u6301ACTION_ID_power " + device.protocolIndex);
                continue;
            }

            // Devices are grouped under the index string exactly as stored. Strings such as "7"
            // and "07" parse to the same number but land in separate groups.
            List<DeviceControllerObject> busCWPDeviceList = protocolDeviceMap.get(device.protocolIndex);
            if (busCWPDeviceList == null) {
                busCWPDeviceList = new ArrayList<DeviceControllerObject>(100);
                protocolDeviceMap.put(device.protocolIndex, busCWPDeviceList);
            }
            busCWPDeviceList.add(device);
        }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // format protocol_index 长度2字节
            // format busCWPDeviceAction 长度N字节
            // format busCWPDeviceAction modbus address 长度1字节
            // format busCWPDeviceAction modbus POWER_ACTION_CODE 长度2字节
            int protocolIndexCount = protocolDeviceMap.size();
            // An empty map falls through to the final return null, so callers get null rather than
            // an empty payload.
            if (protocolIndexCount > 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 4);

                // The group count is one byte, so more than 255 protocol indexes would wrap.
                bos.write(protocolIndexCount);
                // HashMap key order is unspecified, so groups may appear in any order. Each group
                // block is self-contained, so the reader can take them in turn.
                for (String protocolIndex : protocolDeviceMap.keySet()) {
                    // Each protocol index takes 2 bytes, matching the 2-byte field described in
                    // the comments above.
                    bos.write(ByteUtils.shortToBytes(Integer.valueOf(protocolIndex)));

                    List<DeviceControllerObject> busCWPDeviceList = protocolDeviceMap.get(protocolIndex);
                    bos.write(busCWPDeviceList.size());

                    String POWER_ACTION_CODE = "";
                    // The rule is looked up again rather than carried over from the first loop.
                    // Every key here was added only after its lookup succeeded there.
                    BusCwpRule tryRule = DeviceCache.getInstance().findByIndex(Integer.valueOf(protocolIndex));
                    for (ProtocolAction action : tryRule.actions) {
                        if (action.actionId.equals("01")) {
                            POWER_ACTION_CODE = action.register;
                            break;
                        }
                    }

                    DebugLog.debugPrint(TAG, "buildBusCWPDevicesData write protocolIndex " + protocolIndex
                            + ", protocol_name=" + tryRule.protocolName
                            + ", busCWPDeviceList.size() " + busCWPDeviceList.size());
                    for (DeviceControllerObject busCWPDevice : busCWPDeviceList) {
                        // Each device entry is 3 bytes: one address byte parsed from hex, then the
                        // 16-bit register parsed from hex. For example, address "0A" with register
                        // "0010" writes 0A followed by the two bytes of 0x0010.
                        bos.write(Integer.valueOf(busCWPDevice.modbusAddress, 16));
                        bos.write(ByteUtils.shortToBytes(Integer.valueOf(POWER_ACTION_CODE, 16)));
                    }
                }
                return bos.toByteArray();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises the listen rule's actions, which are parsed from its subtitle field. A 2-byte
     * action count comes first. Then each action is written as a length-prefixed condition, an
     * action-type byte and a length-prefixed code.
     */
    public static byte[] buildDeviceListData(UartListenRule uartListenRule) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);

        List<UartListenRule.RuleAction> ruleActions = UartListenRule.RuleAction.parseList(uartListenRule.subtitle);
        byte[] count = ByteUtils.shortToBytes(ruleActions.size());
        bos.write(count, 0, count.length);
        for (UartListenRule.RuleAction action : ruleActions) {
            byte[] condition = ByteUtils.hexToBytes(action.condition);
            bos.write((byte) condition.length);
            bos.write(condition, 0, condition.length);

            bos.write(action.actionType);
            byte[] code = ByteUtils.hexToBytes(action.code);
            bos.write((byte) code.length);
            bos.write(code, 0, code.length);
        }
        return bos.toByteArray();
    }

    /**
     * Builds the frame 55 FF 02 plus the 6-byte device id. subDevice is set from the record's id
     * field rather than from getDeviceId, so replies are matched by record id.
     */
    public static Command buildDeviceQueryCommand(SceneRecord sceneRecord) {
        Command cmd = new Command();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x02);

        byte[] recId = ByteUtils.toBytes6(sceneRecord.getDeviceId());
        bos.write(recId, 0, 6);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        cmd.rawBytes = frameWithChecksum;

        cmd.retryLimit = 2;
        cmd.subDevice = String.valueOf(sceneRecord.id);

        return cmd;
    }

    /**
     * The opcode 0x75 is stored in retryLimit first and then written from there, so the frame byte
     * and that field always carry the same value. isSetCommand is false and paused is true.
     */
    public static Command buildUartStatusCommand() {
        Command cmd = new Command();

        cmd.retryLimit = 0x75;

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) cmd.retryLimit);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamReadCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.isSetCommand = false;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Builds opcode 0x74: a 2-byte total length, then host, port, user name and password, each
     * encoded in GB2312 with its own one-byte length. Throws UnsupportedEncodingException if the
     * charset is unavailable.
     */
    public static Command buildMqttBrokerParamSetCommand(String mqttHost, String mqttPort, String mqttUsername, String mqttPassword) throws UnsupportedEncodingException {
        Command cmd = new Command();

        cmd.retryLimit = 0x74;

        ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) cmd.retryLimit);

        byte[] mqttHostBytes = mqttHost.getBytes("GB2312");
        byte[] mqttPortBytes = mqttPort.getBytes("GB2312");
        byte[] mqttUsernameBytes = mqttUsername.getBytes("GB2312");
        byte[] mqttPasswordBytes = mqttPassword.getBytes("GB2312");
        // The total adds 4 for the four length bytes. For example, host "h", port "1883", user "u"
        // and password "p" give 1+4+1+1+4 = 11.
        byte[] mqttBrokerLength = ByteUtils.shortToBytes(mqttHostBytes.length + mqttPortBytes.length + mqttUsernameBytes.length + mqttPasswordBytes.length + 4);
        bos.write(mqttBrokerLength, 0, 2);

        bos.write((byte) mqttHostBytes.length);
        bos.write(mqttHostBytes, 0, mqttHostBytes.length);
        bos.write((byte) mqttPortBytes.length);
        bos.write(mqttPortBytes, 0, mqttPortBytes.length);
        bos.write((byte) mqttUsernameBytes.length);
        bos.write(mqttUsernameBytes, 0, mqttUsernameBytes.length);
        bos.write((byte) mqttPasswordBytes.length);
        bos.write(mqttPasswordBytes, 0, mqttPasswordBytes.length);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        // the command carries the broker password, so only its length is logged
        DebugLog.debugPrint(TAG, "buildMQTTBrokerParamSetCommand result length=" + frameWithChecksum.length);

        cmd.rawBytes = frameWithChecksum;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Returns the entry as a hex string rather than bytes. It starts with type and subType. Study
     * keys and plain keys then get a length-prefixed payload. One-key scenes with a subType above
     * zero get a 2-byte total and a list of packets.
     */
    public static String buildOneKeyData(KeyValue value) {
        // Reset before use, because the stream is static and may still hold bytes from an earlier
        // call that threw before its final reset.
        oneKeyStream.reset();
        oneKeyStream.write(value.type);
        oneKeyStream.write(value.subType);

        if (value.type == DeviceKey.TYPE_STUDY) {
            DebugLog.debugPrint(TAG, "buildOneKeyData study code " + value.value);
            if (value.subType == DeviceKey.SUB_TYPE_RF_FRAME) {
                byte[] code = ByteUtils.hexToBytes(value.value);
                oneKeyStream.write((byte) code.length);
                oneKeyStream.write(code, 0, code.length);
            } else {
                // Dots are removed before StudyCodeCodec sees the value. buildKeyCommand and
                // buildSceneSetRequestData pass the value without removing them.
                byte[] code = ByteUtils.hexToBytes(StudyCodeCodec.decodeStudyCodes(value.value.replaceAll("\\.", "")));
                oneKeyStream.write((byte) code.length);
                oneKeyStream.write(code, 0, code.length);
            }
        } else if (value.type == DeviceKey.TYPE_ONE_KEY_SCENE && value.subType > 0) {
            // 一键场景分包发送
            String[] codes = value.value.split(";");
            oneKeyItemStream.reset();
            int total = 0;
            for (String code : codes) {
                // Empty items, such as the one after a trailing ';', are skipped.
                if (TextUtils.isEmpty(code)) continue;
                int packIndex = Integer.valueOf(code.substring(0, 1));
                int packTotal = Integer.valueOf(code.substring(2, 3));
                oneKeyItemStream.write(packIndex);
                oneKeyItemStream.write(packTotal);
                byte[] result = ByteUtils.hexToBytes(code.substring(4));
                oneKeyItemStream.write((byte) result.length);
                oneKeyItemStream.write(result, 0, result.length);
                // The total counts payload bytes only, not the three header bytes per packet. Two
                // 2-byte packets give a total of 4 while writing 10 item bytes.
                total += result.length;
            }
            byte[] packLength = ByteUtils.shortToBytes(total);
            oneKeyStream.write(packLength, 0, 2);

            byte[] result = oneKeyItemStream.toByteArray();
            oneKeyStream.write(result, 0, result.length);
        } else {
            byte[] result = ByteUtils.hexToBytes(value.value);
            oneKeyStream.write((byte) result.length);
            oneKeyStream.write(result, 0, result.length);
        }
        byte[] bytes = oneKeyStream.toByteArray();
        // Cleared again after copying, so the static buffer does not keep this key's bytes between
        // calls.
        oneKeyStream.reset();

        String hex = ByteUtils.bytesToHex(bytes, "");
        DebugLog.debugPrint(TAG, "buildOneKeyData " + hex);
        return hex;
    }

    /**
     * Log tag shared by every builder in this class and by BleSubSystem.
     */
    private static final String TAG = "IRAndRF433GatewaySender";

    /**
     * Builds opcode 0x79 with a single baud byte, so only the low 8 bits of baudRate are sent. The
     * same value goes into retryLimit.
     */
    public static Command buildUartParamSetCommand(int baudRate) {
        Command cmd = new Command();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x79);
        bos.write((byte) baudRate);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamSetCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x79;
        cmd.isSetCommand = false;
        cmd.paused = true;
        return cmd;
    }

    /**
     * 首选项配置设置
     * @param preferenceId 首选项ID
     * @param valueBytes 首选项数据
     */
    public static Command buildPreferenceItemSetCommand(int preferenceId, byte[] valueBytes) {
        Command cmd = new Command();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x78);

        byte[] length = ByteUtils.shortToBytes(1 + valueBytes.length);
        bos.write(length, 0, length.length);
        bos.write((byte) preferenceId);
        bos.write(valueBytes, 0, valueBytes.length);
        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildPreferenceItemSetCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x78;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Expects a JSON array of objects with an int "key_id" and a hex "key_value". Each entry
     * becomes the key byte, a length byte and the value bytes. Malformed JSON or a missing field
     * returns null, while an empty array returns an empty byte array.
     */
    public static byte[] buildKeyValueListData(String keyValueJSONArray) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 8);
        try {
            JSONArray keyValues = new JSONArray(keyValueJSONArray);
            for (int i = 0; i < keyValues.length(); i++) {
                JSONObject keyValue = keyValues.getJSONObject(i);
                int key = keyValue.getInt("key_id");
                bos.write((byte) key);
                String value = keyValue.getString("key_value");
                byte[] valueBytes = ByteUtils.hexToBytes(value);
                bos.write((byte) valueBytes.length);
                bos.write(valueBytes, 0, valueBytes.length);
            }
            return bos.toByteArray();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds opcode 0x70 with sub-op 1 and the device id for a SceneRecord, or sub-op 6 and the
     * record id for a UartListenRule. In both cases the id also becomes subDevice. A null argument
     * or any other type returns null.
     */
    public static Command buildDeviceIdCommand(Object deviceObject) {
        if (deviceObject != null) {
            Command cmd = new Command();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
            bos.write(0x55);
            bos.write(0xff);
            bos.write((byte) 0x70);
            if (deviceObject instanceof SceneRecord) {
                bos.write((byte) 1);
                SceneRecord data = (SceneRecord) deviceObject;
                cmd.subDevice = String.valueOf(data.getDeviceId());
                long deviceId = data.getDeviceId();
                byte[] deviceIdByte = ByteUtils.toBytes6(deviceId);
                bos.write(deviceIdByte, 0, 6);
            } else if (deviceObject instanceof UartListenRule) {
                bos.write((byte) 6);
                UartListenRule data = (UartListenRule) deviceObject;
                cmd.subDevice = String.valueOf(data.getRecordId());
                long recId = data.getRecordId();
                byte[] recIdByte = ByteUtils.toBytes6(recId);
                bos.write(recIdByte, 0, 6);
            } else {
                return null;
            }

            byte[] result = bos.toByteArray();
            byte[] frameWithChecksum = new byte[result.length + 1];
            System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
            frameWithChecksum[result.length] = (byte) checksum(result);

            cmd.rawBytes = frameWithChecksum;
            cmd.paused = true;
            cmd.retryLimit = 0x70;
            cmd.isSetCommand = true;

            return cmd;
        }
        return null;
    }

    /**
     * Only delegates, so both names produce the same 55 FF 07 frame.
     */
    public static Command buildClearScenesCommand() {
        return buildRequestClearScenesCommand();
    }

    public static Command buildRequestClearScenesCommand() {
        Command cmd = new Command();
        DebugLog.debugPrint(TAG, "buildRequestClearScenes2GatewayCommand()");
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x07);
        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildRequestClearScenes2GatewayCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x07;
        cmd.isSetCommand = true;
        return cmd;
    }

    /**
     * Builds opcode 0x06 with one argument byte b. The same b is stored in resultCode so that the
     * handler of the reply can see which value was requested.
     */
    public static Command buildRequestStudyCodeCommand(int b) {
        Command cmd = new Command();
        DebugLog.debugPrint(TAG, "buildRequestStudyCode2GatewayCommand b=" + b);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x06);
        bos.write((byte) b);
        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildRequestStudyCode2GatewayCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x06;
        cmd.isSetCommand = true;
        cmd.resultCode = b;
        return cmd;
    }

    /**
     * Opcode 0x76 with no payload. Unlike 0x75 in buildUartStatusCommand, this frame is flagged as
     * a set command.
     */
    public static Command buildUartInfoReadCommand() {
        Command cmd = new Command();

        cmd.retryLimit = 0x76;

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) cmd.retryLimit);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamReadCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Wraps a 2.4G key in a one-value DeviceKey of raw type. The value is the fixed hex prefix,
     * then the 12 hex digits of the 6-byte device id, then key2_4g as given.
     */
    public static DeviceKey build24GKeyObject(SceneRecord rf433Data, String key2_4g) {
        DeviceKey deviceKey = new DeviceKey();
        deviceKey.deviceType = rf433Data.deviceType;
        deviceKey.values = new ArrayList<KeyValue>(1);

        KeyValue keyValue = new KeyValue();
        String hexDeviceId = ByteUtils.bytesToHex(ByteUtils.toBytes6(rf433Data.getDeviceId()), "");
        keyValue.type = DeviceKey.TYPE_RAW;
        keyValue.subType = DeviceKey.SUB_TYPE_2_4G;
        keyValue.value = "001555FF02" + hexDeviceId + key2_4g;

        DebugLog.debugPrint(TAG, "buildScene2iCLICK2_4GKeyObject 2.4G value=" + keyValue.value);
        deviceKey.values.add(keyValue);
        return deviceKey;
    }

    /**
     * A non-empty key24G takes priority, and the RF path below is skipped entirely.
     */
    public static DeviceKey buildScene2iCLICKKeyObject2(SceneRecord rf433Data) {
        if (!TextUtils.isEmpty(rf433Data.key24G)) {
            // 只处理2.4G
            DebugLog.debugPrint(TAG, "buildScene2iCLICKKeyObject() reset DeviceKeyObject with 2.4G " + rf433Data.key24G);
            return build24GKeyObject(rf433Data, rf433Data.key24G);
        }

        DeviceKey deviceKey = new DeviceKey();
        deviceKey.deviceType = rf433Data.deviceType;
        deviceKey.values = new ArrayList<KeyValue>(1);

        KeyValue keyValue = new KeyValue();
        String hexCommandCode = ByteUtils.toHex((byte) 0x02);
        String hexDeviceId = ByteUtils.bytesToHex(ByteUtils.toBytes6(rf433Data.getDeviceId()), "");
        keyValue.type = DeviceKey.TYPE_RAW;
        keyValue.subType = DeviceKey.SUB_TYPE_RF_FRAME;
        // The hex string "55FF" plus the opcode and the device id is passed to
        // RF433Helper.buildRfFrame. Spaces are removed from the result so that the value is plain
        // hex, as hexToBytes in the other builders expects.
        String hexCode = "55FF" + hexCommandCode + hexDeviceId;
        keyValue.value = RF433Helper.buildRfFrame(hexCode, false).replaceAll(" ", "");
        DebugLog.debugPrint(TAG, "buildScene2iCLICKKeyObject value=" + keyValue.value);
        deviceKey.values.add(keyValue);
        return deviceKey;
    }

    /**
     * Writes every key of every group as type, subType and a length-prefixed payload, followed by
     * a ',' byte. The separator also follows the last entry, and a scene with no keys gives an
     * empty array.
     */
    public static byte[] buildSceneSetRequestData(SceneRecord scene) {
        List<KeyGroup> keys = scene.getItems();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 4);
        for (KeyGroup deviceKey : keys) {
            for (KeyValue value : deviceKey.keys) {
                bos.write(value.type);
                bos.write(value.subType);

                if (value.type == DeviceKey.TYPE_STUDY) {
                    DebugLog.debugPrint(TAG, "buildSceneSetRequest2GatewayCommand study code " + value.value);
                    if (value.subType == DeviceKey.SUB_TYPE_RF_FRAME) {
                        byte[] commandBytes = ByteUtils.hexToBytes(value.value);
                        bos.write((byte) commandBytes.length);
                        bos.write(commandBytes, 0, commandBytes.length);
                    } else {
                        byte[] commandBytes = ByteUtils.hexToBytes(StudyCodeCodec.decodeStudyCodes(value.value));
                        bos.write((byte) commandBytes.length);
                        bos.write(commandBytes, 0, commandBytes.length);
                    }
                } else {
                    byte[] commandBytes = ByteUtils.hexToBytes(value.value);
                    bos.write((byte) commandBytes.length);
                    bos.write(commandBytes, 0, commandBytes.length);
                }
                bos.write(',');
            }
        }
        return bos.toByteArray();
    }

    /**
     * Builds opcode 0x73 with the start address and end address in 2 bytes each, 8 bytes with the
     * checksum.
     */
    public static Command buildUartRangeSetCommand(int addressStart, int addressEnd) {
        Command cmd = new Command();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x73);

        bos.write(ByteUtils.shortToBytes(addressStart), 0, 2);
        bos.write(ByteUtils.shortToBytes(addressEnd), 0, 2);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamSetCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x73;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Builds opcode 0x60 with one mode byte, so only the low 8 bits of mode are sent.
     */
    public static Command buildUartModeReadCommand(int mode) {
        Command cmd = new Command();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x60);
        bos.write((byte) mode);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamReadCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x60;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    /**
     * Builds opcode 0x61: mode and channel as single bytes, the full byte array from
     * intToBytes(baudRate), then the parity byte. Unlike 0x79, the baud rate here is not cut to
     * one byte.
     */
    public static Command buildUartConfigSetCommand(int mode, int channel, int baudRate, int parity) {
        Command cmd = new Command();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
        bos.write(0x55);
        bos.write(0xff);
        bos.write((byte) 0x61);
        bos.write((byte) mode);
        bos.write((byte) channel);
        byte[] baudRateBytes = ByteUtils.intToBytes(baudRate);
        bos.write(baudRateBytes, 0, baudRateBytes.length);
        bos.write((byte) parity);

        byte[] result = bos.toByteArray();
        byte[] frameWithChecksum = new byte[result.length + 1];
        System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
        frameWithChecksum[result.length] = (byte) checksum(result);

        DebugLog.debugPrint(TAG, "buildUartParamSetCommand result=" + ByteUtils.bytesToHex(frameWithChecksum, ""));

        cmd.rawBytes = frameWithChecksum;
        cmd.retryLimit = 0x61;
        cmd.isSetCommand = true;
        cmd.paused = true;
        return cmd;
    }

    public static class BleSubSystem {
        /**
         * Encodes the text as GB18030 and frames it. The encoding exception is rethrown unchecked,
         * since the charset is built into the platform.
         */
        public static Command buildWrapperCommand(String cmd) {
            try {
                DebugLog.debugPrint(TAG, "BleSubSystem buildWrapperCommand cmd=" + cmd);
                return wrapCommand(cmd.getBytes("GB18030"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Builds opcode 0x84 with a 2-byte length and the raw data. The length field can describe
         * at most 65535 bytes.
         */
        public static Command wrapCommand(byte[] data) {
            Command cmd = new Command();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            bos.write(0x55);
            bos.write(0xff);
            bos.write((byte) 0x84);
            bos.write(ByteUtils.shortToBytes(data.length), 0, 2);
            bos.write(data, 0, data.length);

            byte[] result = bos.toByteArray();
            byte[] frameWithChecksum = new byte[result.length + 1];
            System.arraycopy(result, 0, frameWithChecksum, 0, result.length);
            frameWithChecksum[result.length] = (byte) checksum(result);

            cmd.rawBytes = frameWithChecksum;
            cmd.retryLimit = 0x84;
            cmd.isSetCommand = false;
            return cmd;
        }

        /**
         * Lombok's SneakyThrows lets the checked UnsupportedEncodingException from the String
         * constructor escape without a throws clause.
         */
        @SneakyThrows
        public static String decodeResult(DeviceState commandResult) {
            // Returns null when either the state or its payload is null. A payload that is not a
            // byte[] fails with ClassCastException at the cast below.
            if (commandResult != null) {
                Object payload = commandResult.payload;
                if (payload != null) {
                    String text = new String((byte[]) payload, "GB18030");
                    DebugLog.debugPrint(TAG, "BleSubSystem decodeResult=" + text);
                    return text;
                }
            }
            return null;
        }
    }

}

/*
 * Builds lists of DeviceKey entries whose single key value is a hex command string, formed by
 * joining a fixed prefix with an action code and a payload. buildCommandList picks a layout from
 * the rule's protocolType. Type 5003 yields RF433 keys, one or two per recognised action, plus two
 * more when both power actions exist. Types 5001, 5004 and 5002 yield bus keys, one per recognised
 * switch value. buildDeviceKeyObjectList2 starts from a device: infrared devices load keys from
 * their stored JSON, other protocol categories are handed to StudyCommandListBuilder, and
 * category-2 heat-pump controllers get a fixed RF433 key set built from the rule found in
 * DeviceCache. No state is kept between calls; each call returns a new list or null.
 */
package app.command;

import app.R;
import app.common.toast.SmartLinkApplication;
import app.device.command.BusCwpRule;
import app.device.command.DeviceCache;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.RoomObject;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import app.menu.ListItem;
import app.options.OptionsBuilder;
import app.util.ByteUtils;
import app.util.DebugLog;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼接红外万能转发遥控器协议 命令
 */
public class DeviceKeyListBuilder {
    /**
     * 根据协议规则 (5003 / 5001 / 5004 / 5002) 生成按键列表,
     * 其他协议类型返回 null。
     */
    public static List<DeviceKey> buildCommandList(BusCwpRule busCWPRule, int keyType, RoomObject room, int localAddr) {
        // Type 5500 returns null, as any unlisted type does at the end of the method, so callers
        // must handle a null list as well as an empty one.
        if (busCWPRule.protocolType == 5500) {
            //5500 协议不生成按键列表
            return null;
        }

        // Stays empty when localAddr is negative; each protocol branch below then puts its own
        // placeholder in that slot ("02" for 5003, "01" for the bus types).
        String localAddrHex = "";
        if (localAddr >= 0) {
            localAddrHex = ByteUtils.toPaddedHex2(localAddr);
        }

        // Used when the room has no id. A non-numeric roomId makes Integer.valueOf throw
        // NumberFormatException, and nothing in this method catches it.
        String roomIdHex = "00";
        if (!TextUtils.isEmpty(room.roomId)) {
            roomIdHex = ByteUtils.toPaddedHex2(Integer.valueOf(room.roomId));
        }

        // Each branch builds its prefix in the same slot order: command code, local address,
        // protocol index (4-digit padded), room id, then the key type passed in by the caller.
        if (busCWPRule.protocolType == 5003) {
            String localAddrCommand = localAddrHex;
            if (TextUtils.isEmpty(localAddrHex)) {
                //用于生成数据的提示
                localAddrCommand = "02";
            }

            String groupId = ByteUtils.toPaddedHex4(busCWPRule.protocolIndex);
            String key = ByteUtils.toPaddedHex2(keyType);
            // Every RF433 key of this rule starts with this prefix. The action code and its
            // payload are appended per key below, so the prefix is built once and reused.
            String commandCpp = RF433Helper.getCode(8) + localAddrCommand + groupId + roomIdHex + key;

            // The value 39 is only an initial capacity. The list grows past it, and its final size
            // depends on how many actions match.
            List<DeviceKey> ykList = new ArrayList<>(39);
            // One builder is shared by every key. Each key's text is copied out with toString
            // before the builder is cleared, so later keys never change earlier values.
            StringBuilder sb = new StringBuilder();
            boolean hasPowerOff = false;
            boolean hasPowerOn = false;
            //把要转发的协议写入缓冲区
            for (BusCwpRule.ProtocolAction action : busCWPRule.actions) {
                // Clearing here, at the top of each pass, drops the previous action's text. An
                // action with an id other than "01" to "04" is skipped and adds no key.
                sb.setLength(0);
                // Action "01" becomes keyIndex 2. Its payload is "01", then a count, then every
                // fromValues string joined in order. For example, values ["1A","2B"] give prefix +
                // "01" + padded hex of 2 + "1A2B".
                if (action.actionId.equals("01")) {
                    DeviceKey deviceKey = new DeviceKey();
                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    keyValue.type = DeviceKey.TYPE_RF433;
                    keyValue.name = DeviceKey.NAME_RF433;
                    deviceKey.values.add(keyValue);
                    sb.append(commandCpp).append("01");
                    // The count is the number of array elements, not the number of characters, so
                    // multi-byte strings in fromValues are still counted as one each.
                    int length = action.fromValues.length();
                    sb.append(ByteUtils.toPaddedHex2(action.fromValues.length()));
                    try {
                        for (int i = 0; i < length; i++) {
                            sb.append(action.fromValues.getString(i));
                        }
                        // Reached only when every element was read. If getString throws, the catch
                        // below drops this key, and nothing for this action goes into the list.
                        keyValue.value = sb.toString();
                        deviceKey.keyIndex = 2;
                        deviceKey.keyType = 2;
                        deviceKey.name = StudyCodeCodec.getKeyIndexName(2);
                        ykList.add(deviceKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (action.actionId.equals("02")) {
                    DeviceKey deviceKey = new DeviceKey();
                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    deviceKey.values.add(keyValue);
                    keyValue.type = DeviceKey.TYPE_RF433;
                    keyValue.name = DeviceKey.NAME_RF433;
                    sb.append(commandCpp).append("02");
                    int length = action.fromValues.length();
                    sb.append(ByteUtils.toPaddedHex2(action.fromValues.length()));

                    try {
                        for (int i = 0; i < length; i++) {
                            sb.append(action.fromValues.getString(i));
                        }
                        keyValue.value = sb.toString();
                        deviceKey.keyIndex = 10;
                        deviceKey.keyType = 10;
                        deviceKey.name = StudyCodeCodec.getKeyIndexName(10);
                        ykList.add(deviceKey);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the flag is set even when reading the values failed and
                    // no keyIndex 10 entry was added.
                    hasPowerOff = true;

                } else if (action.actionId.equals("03")) {

                    DeviceKey deviceKey = new DeviceKey();
                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    deviceKey.values.add(keyValue);
                    keyValue.type = DeviceKey.TYPE_RF433;
                    keyValue.name = DeviceKey.NAME_RF433;
                    sb.append(commandCpp).append("03");
                    int length = action.fromValues.length();
                    sb.append(ByteUtils.toPaddedHex2(action.fromValues.length()));

                    try {
                        for (int i = 0; i < length; i++) {
                            sb.append(action.fromValues.getString(i));
                        }
                        keyValue.value = sb.toString();
                        deviceKey.keyIndex = 9;
                        deviceKey.keyType = 9;
                        deviceKey.name = StudyCodeCodec.getKeyIndexName(9);
                        ykList.add(deviceKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (action.actionId.equals("04")) {
                    DeviceKey deviceKey = new DeviceKey();
                    DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                    deviceKey.values.add(keyValue);
                    keyValue.type = DeviceKey.TYPE_RF433;
                    keyValue.name = DeviceKey.NAME_RF433;
                    sb.append(commandCpp).append("04");
                    sb.append(ByteUtils.toHex((byte) 0x10));
                    sb.append(ByteUtils.toHex((byte) 0x1e));
                    keyValue.value = sb.toString();
                    deviceKey.keyIndex = 5;
                    deviceKey.keyType = 5;
                    deviceKey.name = StudyCodeCodec.getKeyIndexName(5);
                    ykList.add(deviceKey);

                    DeviceKey deviceKey1 = new DeviceKey();
                    DeviceKey.KeyValue keyValue1 = new DeviceKey.KeyValue();
                    deviceKey1.values.add(keyValue1);
                    keyValue1.type = DeviceKey.TYPE_RF433;
                    keyValue1.name = DeviceKey.NAME_RF433;
                    // Needed because the builder still holds the "04" text; without clearing, the
                    // "05" value would start with the whole first command.
                    sb.setLength(0);
                    sb.append(commandCpp).append("05");
                    sb.append(ByteUtils.toHex((byte) 0x10));//最低温度,默认16度
                    sb.append(ByteUtils.toHex((byte) 0x1e));//最高温度,默认30度
                    keyValue1.value = sb.toString();
                    deviceKey1.keyIndex = 6;
                    deviceKey1.keyType = 6;
                    deviceKey1.name = StudyCodeCodec.getKeyIndexName(6);
                    ykList.add(deviceKey1);

                    // Set only by "04". Together with the "02" flag, it decides whether the tail
                    // keys below are added.
                    hasPowerOn = true;
                }
            }

            // Checked after the loop, so the "06" and "07" keys always come last in the list,
            // whatever order the actions came in.
            if (hasPowerOn && hasPowerOff) {
                //同时具备 02 与 04 动作时,追加 06 / 07 两条指令
                DeviceKey deviceKey4 = new DeviceKey();
                DeviceKey.KeyValue keyValue4 = new DeviceKey.KeyValue();
                keyValue4.type = DeviceKey.TYPE_RF433;
                keyValue4.name = DeviceKey.NAME_RF433;
                sb.setLength(0);

                deviceKey4.values.add(keyValue4);
                sb.setLength(0);
                // Code "06" with the padded hex of 1 becomes keyIndex 3. Its display name is
                // looked up from keyIndex, so changing the index also changes the label.
                sb.append(commandCpp).append("06");
                sb.append(ByteUtils.toPaddedHex2(1));
                keyValue4.value = sb.toString();
                deviceKey4.keyIndex = 3;
                deviceKey4.keyType = 3;
                deviceKey4.name = StudyCodeCodec.getKeyIndexName(deviceKey4.keyIndex);
                ykList.add(deviceKey4);

                DeviceKey deviceKey5 = new DeviceKey();
                DeviceKey.KeyValue keyValue5 = new DeviceKey.KeyValue();
                keyValue5.type = DeviceKey.TYPE_RF433;
                keyValue5.name = DeviceKey.NAME_RF433;
                sb.setLength(0);
                deviceKey5.values.add(keyValue5);
                sb.setLength(0);
                // Code "07" with the padded hex of 4 becomes keyIndex 4.
                sb.append(commandCpp).append("07");
                sb.append(ByteUtils.toPaddedHex2(4));
                keyValue5.value = sb.toString();
                deviceKey5.keyIndex = 4;
                deviceKey5.keyType = 4;
                deviceKey5.name = StudyCodeCodec.getKeyIndexName(deviceKey5.keyIndex);
                ykList.add(deviceKey5);
            }

            return ykList;
        } else if (busCWPRule.protocolType == 5001) {
            final String commandType = "000000";
            String localAddrCommand = localAddrHex;
            if (TextUtils.isEmpty(localAddrHex)) {
                //用于生成数据的提示
                localAddrCommand = "01";
            }

            String protocolAddr = ByteUtils.toPaddedHex4(busCWPRule.protocolIndex);
            String key = ByteUtils.toPaddedHex2(keyType);
            String commandCpp = commandType + localAddrCommand + protocolAddr + roomIdHex + key;

            List<DeviceKey> ykList = new ArrayList<>(39);
            StringBuilder sb = new StringBuilder();
            // Unlike 5003, the builder is cleared per key inside the value loop, because a single
            // action can produce several keys.
            for (BusCwpRule.ProtocolAction action : busCWPRule.actions) {
                if (action.actionId.equals("01")) {
                    //开关属性
                    int length = action.fromValues.length();
                    try {
                        for (int i = 0; i < length; i++) {
                            // Each element is parsed as hex. 1 becomes keyIndex 3 (power off) and
                            // 0 becomes keyIndex 5 (power on). Any other value adds no key.
                            int value = ByteUtils.parseHexInt(action.fromValues.getString(i));
                            if (1 == value) {

                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;

                                deviceKey.values.add(keyValue);

                                sb.setLength(0);
                                // The payload is "01" followed by the element string exactly as
                                // stored, with no count. For example, element "01" gives prefix +
                                // "01" + "01".
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 3;
                                deviceKey.keyType = 3;
                                // Bus key names come from app string resources through
                                // SmartLinkApplication.current(), not from StudyCodeCodec as in
                                // 5003, so labels follow the device locale.
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_power_off);
                                ykList.add(deviceKey);
                            } else if (ByteUtils.parseHexInt(action.fromValues.getString(i)) == 0) {
                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;
                                deviceKey.values.add(keyValue);
                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 5;
                                deviceKey.keyType = 5;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_power_on);
                                ykList.add(deviceKey);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            return ykList;

        } else if (busCWPRule.protocolType == 5004) {
            final String commandType = "000000";
            String localAddrCommand = localAddrHex;
            if (TextUtils.isEmpty(localAddrHex)) {
                //用于生成数据的提示
                localAddrCommand = "01";
            }

            String protocolAddr = ByteUtils.toPaddedHex4(busCWPRule.protocolIndex);
            String key = ByteUtils.toPaddedHex2(keyType);
            String commandCpp = commandType + localAddrCommand + protocolAddr + roomIdHex + key;
            List<DeviceKey> ykList = new ArrayList<>(39);
            StringBuilder sb = new StringBuilder();
            for (BusCwpRule.ProtocolAction action : busCWPRule.actions) {
                if (action.actionId.equals("01")) {
                    //开关属性
                    int length = action.fromValues.length();
                    try {
                        for (int i = 0; i < length; i++) {
                            int value = ByteUtils.parseHexInt(action.fromValues.getString(i));
                            // Value 1 is stored as keyIndex 3 and value 0 as keyIndex 5, the same
                            // indexes 5001 uses.
                            if (1 == value) {

                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;

                                deviceKey.values.add(keyValue);

                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 3;
                                deviceKey.keyType = 3;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_secondary_valve_open);
                                ykList.add(deviceKey);

                            } else if (ByteUtils.parseHexInt(action.fromValues.getString(i)) == 0) {
                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;
                                deviceKey.values.add(keyValue);
                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 5;
                                deviceKey.keyType = 5;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_secondary_valve_close);
                                ykList.add(deviceKey);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            return ykList;
        } else if (busCWPRule.protocolType == 5002) {
            final String commandType = "000000";
            String localAddrCommand = localAddrHex;
            if (TextUtils.isEmpty(localAddrHex)) {
                //用于生成数据的提示
                localAddrCommand = "01";
            }

            String protocolAddr = ByteUtils.toPaddedHex4(busCWPRule.protocolIndex);
            String key = ByteUtils.toPaddedHex2(keyType);
            String commandCpp = commandType + localAddrCommand + protocolAddr + roomIdHex + key;
            List<DeviceKey> ykList = new ArrayList<>(39);
            StringBuilder sb = new StringBuilder();
            for (BusCwpRule.ProtocolAction action : busCWPRule.actions) {
                if (action.actionId.equals("01")) {
                    //开关属性
                    int length = action.fromValues.length();
                    try {
                        for (int i = 0; i < length; i++) {
                            int value = ByteUtils.parseHexInt(action.fromValues.getString(i));
                            if (1 == value) {

                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;

                                deviceKey.values.add(keyValue);

                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 3;
                                deviceKey.keyType = 3;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_fan_off);
                                ykList.add(deviceKey);

                            } else if (ByteUtils.parseHexInt(action.fromValues.getString(i)) == 0) {
                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;
                                deviceKey.values.add(keyValue);
                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 5;
                                deviceKey.keyType = 5;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_fan_on);
                                ykList.add(deviceKey);

                            } else if (2 == ByteUtils.parseHexInt(action.fromValues.getString(i))) {
                                DeviceKey deviceKey = new DeviceKey();
                                DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
                                keyValue.type = DeviceKey.TYPE_BUS;
                                keyValue.name = DeviceKey.NAME_BUS;
                                deviceKey.values.add(keyValue);
                                sb.setLength(0);
                                sb.append(commandCpp).append("01");
                                sb.append(action.fromValues.getString(i));
                                keyValue.value = sb.toString();
                                deviceKey.keyIndex = 4;
                                deviceKey.keyType = 4;
                                deviceKey.name = SmartLinkApplication.current().getString(R.string.key_fixed_temperature);
                                ykList.add(deviceKey);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            return ykList;
        }

        // Reached for every protocolType not matched above.
        return null;
    }

    /**
     * 根据设备对象构建按键列表:
     * 红外设备从 ykMessage 解析,其余按协议类别与控制器类型生成。
     */
    public static List<DeviceKey> buildDeviceKeyObjectList2(Context context, DeviceControllerObject deviceObject, RoomObject selectedRoomObject) {
        // For infrared devices the keys come only from the stored ykMessage JSON. If that gives no
        // usable key, control falls to the final return null and not into the rule-based path.
        if (deviceObject.isInfraredRange()) {
            if (!TextUtils.isEmpty(deviceObject.ykMessage)) {
                List<DeviceKey> keyList = new ArrayList<>(39);

                try {
                    // Throws if ykMessage is not a JSON array. The catch below keeps whatever keys
                    // were parsed before the failure.
                    JSONArray keyArray = new JSONArray(deviceObject.ykMessage);
                    int len = keyArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject keyObject = keyArray.getJSONObject(i);
                        DeviceKey deviceKey = DeviceKey.fromJson(keyObject);
                        // Entries without a name or without values are skipped, so the returned
                        // list never holds keys that cannot be shown or sent.
                        if (TextUtils.isEmpty(deviceKey.name)) {
                            DebugLog.debugPrint("BusCW2Rf433Builder", "buildDeviceKeyObjectList() skip key with empty key_name");
                            continue;
                        }

                        if (deviceKey.values == null || deviceKey.values.size() == 0) {
                            DebugLog.debugPrint("BusCW2Rf433Builder", "buildDeviceKeyObjectList() skip key with empty keyValueList");
                            continue;
                        }

                        keyList.add(deviceKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An array whose entries were all skipped counts as having no keys, and the method
                // returns null.
                if (keyList.size() > 0) {
                    return keyList;
                }
            }
        } else {

            // Only protocol category 2 is handled here. Every other non-infrared category gets its
            // list from StudyCommandListBuilder.
            if (deviceObject.protocolCategory != 2) {
                return StudyCommandListBuilder.buildStudyCommands(context, deviceObject);
            }

            // The rule is looked up by the device's protocol id. Without a cached rule there is no
            // protocol index for the prefix, so the method returns null.
            BusCwpRule busCWPRule = DeviceCache.getInstance().findByUid(deviceObject.protocol);
            if (busCWPRule == null) {
                return null;
            }

            DeviceState controllerObject = ControllerManager.getInstance().getControllerMap(deviceObject);
            // Only heat-pump controllers get generated keys. Any other controller state, including
            // null, takes the else branch and returns null.
            if (controllerObject instanceof HeatPumpBase) {

                // The prefix follows the slot order of the 5003 prefix in buildCommandList. The
                // command code comes first, then "02" in the local-address slot.
                String protocolItemIndex = RF433Helper.getCode(8);
                protocolItemIndex = protocolItemIndex.concat("02");

                // Despite its name, this holds the selected room's id in padded hex, or "00" when
                // the room has no id. It fills the room slot of the prefix.
                String localAddrHex = TextUtils.isEmpty(selectedRoomObject.roomId)
                        ? "" : ByteUtils.toPaddedHex2(Integer.valueOf(selectedRoomObject.roomId));
                if (TextUtils.isEmpty(localAddrHex)) {
                    localAddrHex = "00";
                }

                String groupIdHex = ByteUtils.toPaddedHex4(busCWPRule.protocolIndex);
                // The device's address description takes the slot that holds the key type in
                // buildCommandList.
                String commandPrefix = protocolItemIndex + groupIdHex + localAddrHex + deviceObject.getAddressDescription();
                List<DeviceKey> keyList = new ArrayList<DeviceKey>(39);

                StringBuilder sb = new StringBuilder();

                // Six keys are always added, in a fixed order: power on, power off, manual,
                // heating, cooling and mode. An options key may follow.
                DeviceKey powerOnDeviceKey = new DeviceKey();
                DeviceKey.KeyValue powerOnKeyValue = new DeviceKey.KeyValue();
                powerOnKeyValue.type = DeviceKey.TYPE_RF433;
                powerOnKeyValue.name = DeviceKey.NAME_RF433;

                powerOnDeviceKey.values.add(powerOnKeyValue);
                sb.setLength(0);
                // Power on uses code "01" with fixed bytes "02", "01", "00", where the 5003 branch
                // would use a count and the rule's fromValues. Stored as keyIndex 2.
                sb.append(commandPrefix).append("01");
                sb.append("02").append("01");
                sb.append("00");
                powerOnKeyValue.value = sb.toString();
                powerOnDeviceKey.keyIndex = 2;
                powerOnDeviceKey.keyType = 2;
                powerOnDeviceKey.name = StudyCodeCodec.getKeyIndexName(2);
                keyList.add(powerOnDeviceKey);



                DeviceKey powerOffDeviceKey = new DeviceKey();
                DeviceKey.KeyValue powerOffKeyValue = new DeviceKey.KeyValue();
                powerOffKeyValue.type = DeviceKey.TYPE_RF433;
                powerOffKeyValue.name = DeviceKey.NAME_RF433;

                powerOffDeviceKey.values.add(powerOffKeyValue);
                sb.setLength(0);
                // Same code "06" with padded hex of 1, and the same keyIndex 3, as the 5003 tail
                // key.
                sb.append(commandPrefix).append("06");
                sb.append(ByteUtils.toPaddedHex2(1));
                powerOffKeyValue.value = sb.toString();
                powerOffDeviceKey.keyIndex = 3;
                powerOffDeviceKey.keyType = 3;
                powerOffDeviceKey.name = StudyCodeCodec.getKeyIndexName(3);
                keyList.add(powerOffDeviceKey);



                DeviceKey manualDeviceKey = new DeviceKey();
                DeviceKey.KeyValue manualKeyValue = new DeviceKey.KeyValue();
                manualKeyValue.type = DeviceKey.TYPE_RF433;
                manualKeyValue.name = DeviceKey.NAME_RF433;

                manualDeviceKey.values.add(manualKeyValue);
                sb.setLength(0);
                // Same code "07" with padded hex of 4, and the same keyIndex 4, as the 5003 tail
                // key.
                sb.append(commandPrefix).append("07");
                sb.append(ByteUtils.toPaddedHex2(4));
                manualKeyValue.value = sb.toString();
                manualDeviceKey.keyIndex = 4;
                manualDeviceKey.keyType = 4;
                manualDeviceKey.name = StudyCodeCodec.getKeyIndexName(4);

                keyList.add(manualDeviceKey);



                DeviceKey heatingDeviceKey = new DeviceKey();
                DeviceKey.KeyValue heatingKeyValue = new DeviceKey.KeyValue();
                heatingDeviceKey.values.add(heatingKeyValue);
                heatingKeyValue.type = DeviceKey.TYPE_RF433;
                heatingKeyValue.name = DeviceKey.NAME_RF433;

                sb.setLength(0);
                // Same fixed 0x10 and 0x1e bytes that the 5003 "04" action uses, stored as
                // keyIndex 5.
                sb.append(commandPrefix).append("04");
                sb.append(ByteUtils.toHex((byte) 0x10));
                sb.append(ByteUtils.toHex((byte) 0x1e));
                heatingKeyValue.value = sb.toString();
                heatingDeviceKey.keyIndex = 5;
                heatingDeviceKey.keyType = 5;
                heatingDeviceKey.name = StudyCodeCodec.getKeyIndexName(5);

                keyList.add(heatingDeviceKey);


                DeviceKey coolingDeviceKey = new DeviceKey();
                DeviceKey.KeyValue coolingKeyValue = new DeviceKey.KeyValue();
                coolingDeviceKey.values.add(coolingKeyValue);
                coolingKeyValue.type = DeviceKey.TYPE_RF433;
                coolingKeyValue.name = DeviceKey.NAME_RF433;

                sb.setLength(0);
                // Cooling takes code "05" with the same two bytes, stored as keyIndex 6.
                sb.append(commandPrefix).append("05");
                sb.append(ByteUtils.toHex((byte) 0x10));
                sb.append(ByteUtils.toHex((byte) 0x1e));
                coolingKeyValue.value = sb.toString();
                coolingDeviceKey.keyIndex = 6;
                coolingDeviceKey.keyType = 6;
                coolingDeviceKey.name = StudyCodeCodec.getKeyIndexName(6);

                keyList.add(coolingDeviceKey);


                //模式标识
                DeviceKey modeDeviceKey = new DeviceKey();
                DeviceKey.KeyValue modeKeyValue = new DeviceKey.KeyValue();
                modeDeviceKey.values.add(modeKeyValue);
                modeKeyValue.type = DeviceKey.TYPE_RF433;
                modeKeyValue.name = DeviceKey.NAME_RF433;
                sb.setLength(0);

                // Built with its own builder, so the shared sb is not touched while the four mode
                // bytes 0 to 3 are put together.
                String modeCodes = new StringBuilder().append(ByteUtils.toHex((byte) 0))
                        .append(ByteUtils.toHex((byte) 1))
                        .append(ByteUtils.toHex((byte) 2))
                        .append(ByteUtils.toHex((byte) 3)).toString();
                sb.setLength(0);
                sb.append(commandPrefix).append("03");
                // The 0x04 byte matches the four mode codes that follow, the same
                // count-then-values layout that the options key uses.
                sb.append(ByteUtils.toHex((byte) 0x04));
                sb.append(modeCodes);
                modeKeyValue.value = sb.toString();
                modeDeviceKey.keyIndex = 9;
                modeDeviceKey.keyType = 9;
                modeDeviceKey.name = StudyCodeCodec.getKeyIndexName(9);
                keyList.add(modeDeviceKey);


                // The option items depend on the controller state and the device. If the list is
                // empty, no options key is added and the list ends with the mode key.
                List<ListItem> optionsList = OptionsBuilder.buildOptions(context, controllerObject, deviceObject);
                if (optionsList.size() > 0) {
                    StringBuilder sbDataId = new StringBuilder();
                    String action = "02";
                    // Held as a byte so it can go straight into ByteUtils.toHex(byte), the same
                    // call that writes each id.
                    byte dataIdLength = 0;
                    for (ListItem item : optionsList) {
                        // dataIdLength counts only the ids appended below, so the length byte
                        // matches the ids that follow it.
                        if (item.getType() == 1 ||
                                item.getType() == 4 ||
                                item.getType() == 3 ||
                                item.getType() == 5 ||
                                item.getType() == 6 ||
                                item.getType() == 7 ||
                                item.getType() == 11
                        ) {
                            //只收集特定类型的选项
                            dataIdLength++;
                            // The id written is the item's type number. Two items of the same type
                            // therefore add the same id twice and count twice.
                            sbDataId.append(ByteUtils.toHex((byte) item.getType()));
                        }

                    }


                    // Added whenever the options list is non-empty, even if no item has a
                    // collected type; the payload is then "02" with a zero count and no ids.
                    DeviceKey optionsDeviceKey = new DeviceKey();
                    DeviceKey.KeyValue optionsKeyValue = new DeviceKey.KeyValue();
                    optionsDeviceKey.values.add(optionsKeyValue);
                    optionsKeyValue.type = DeviceKey.TYPE_RF433;
                    optionsKeyValue.name = DeviceKey.NAME_RF433;
                    sb.setLength(0);
                    sb.append(commandPrefix).append(action).append(ByteUtils.toHex(dataIdLength)).append(sbDataId);
                    optionsKeyValue.value = sb.toString();
                    optionsDeviceKey.keyIndex = 10;
                    optionsDeviceKey.keyType = 10;
                    optionsDeviceKey.name = StudyCodeCodec.getKeyIndexName(10);
                    keyList.add(optionsDeviceKey);
                }

                // The list has seven entries when an options key was added, six otherwise.
                return keyList;
            } else {
                //非空调遥控器转发方式不生成按键列表
                return null;
            }


        }


        // Reached when an infrared device has no ykMessage or yields no usable key.
        return null;
    }
}

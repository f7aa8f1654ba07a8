/*
 * Turns a hex-encoded gateway reply into a DeviceStateStore and updates the per-device states that
 * ControllerManager already holds. createResponse looks up a controller by command id, builds an
 * automatic query command for it and passes it to createResponseFor. createResponseFor checks the
 * 0x55 0xff header and then requires the function byte at offset 2 to equal
 * commandObject.retryLimit. The function byte then selects a layout: length-prefixed multi-device
 * status, a full child-state listing, fixed 6-, 7- or 12-byte replies, or 4-byte machine records.
 * Rejected frames return null, and accepted ones return the filled store.
 */
package app.modbus.parser;

import app.device.command2.StatusCommandBuilder;

import app.device.command2.ProtocolFactory;

import app.device.command.CommandList;

import app.device.command.DeviceControllerObject;

import app.heatpump.DeviceState;

import app.heatpump.DeviceStateStore;

import app.heatpump.RangeDevice;

import app.heatpump.ModbusSwitchController;

import app.heatpump.SystemSwitchState;

import app.heatpump.Modbus485Controller;

import app.heatpump.ModbusSwitchController2;

import app.util.ByteUtils;

import app.util.DebugLog;

import app.command.ControllerManager;

import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.jalrolor.app.smartlink.R;

/**
 * Holds no fields besides the log tag. All per-reply state lives in the store that
 * ProtocolFactory.createMessage returns and in the device states fetched from ControllerManager.
 */
public class ControllerParser extends ParserFactory {

    private static final String LOG_TAG = "DpfGateway_085_ControllerParser";

    // 按设备构造查询命令, 再解析响应内容
    @Override
    public DeviceState createResponse(String handshakeContent, long commandId) {
        try {
            // When no controller is registered under commandId, the if body is skipped and the
            // method falls through to return null.
            final DeviceControllerObject findController = ControllerManager.getInstance().findSmartDeviceControllerObject(commandId);
            if (findController != null) {
                // The command is built only to carry the expected function code and the
                // controller's identity into createResponseFor. It is not sent from here.
                final CommandList.Command commandObject = new CommandList.Command();
                commandObject.commandId = R.id.command_query_auto;
                // A non-empty bianbi containing "guest" selects function 0x4B. Under 0x4B the
                // parser reads two extra bytes per alarm entry, so this choice changes how the
                // payload is walked, not only which frames are accepted.
                if (!TextUtils.isEmpty(findController.bianbi) && findController.bianbi.contains("guest")) {
                    commandObject.retryLimit = 0x4B;
                } else {
                    // Without the guest marker in bianbi, retryLimit is 0x47. That value is compared
                    // with the response function byte, so such a query expects function 0x47.
                    commandObject.retryLimit = 0x47;
                }
                // createResponseFor reads protocol, sid, deviceMac, tag and deviceType from the
                // command, so this copy from the found controller has to come before the hand-off.
                commandObject.updateFrom(findController);
                // The result of the shared parser is returned unchanged, including null when the
                // frame is rejected.
                return createResponseFor(handshakeContent, commandObject);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only ArrayIndexOutOfBoundsException is caught here. It is printed and the method
            // then returns null.
            e.printStackTrace();
        }

        return null;
    }


    // 解析网关返回的数据, 按function码分别处理
    @Override
    public DeviceState createResponseFor(String content, CommandList.Command commandObject) {
        // Logs the raw hex and the command before any validation, so rejected frames still leave a
        // trace.
        DebugLog.debugPrint(LOG_TAG, "parseResponse: content=" + content + ",\n" + "commandObject=" + commandObject);
        try {
            // The store type comes from the command's protocol. A null result means no store
            // exists for that protocol, and the reply is dropped.
            final DeviceState createdState = ProtocolFactory.createMessage(commandObject.protocol);
            if (createdState == null) {
                DebugLog.debugPrint(LOG_TAG, "parseResponse: findController == null"
                        + ", " + "忽略");
                return null;
            }

            // Every branch below writes store-specific fields such as rawBytes and putFaultCode,
            // so any other DeviceState kind is refused here.
            if (!(createdState instanceof DeviceStateStore)) {
                DebugLog.debugPrint(LOG_TAG, "parseResponse: controller not Gateway_075_Controller");
                return null;
            }

            final DeviceStateStore controller = (DeviceStateStore) createdState;

            // Every offset used below indexes this byte array, not the hex string.
            final byte[] dataBuffer = ByteUtils.hexToBytes(content);
            // Five bytes cover the header (0-1), the function byte (2) and the two bytes at 3-4
            // that the length-prefixed branches read as a data length. Shorter frames cannot be
            // classified at all.
            if (dataBuffer.length < 5) {
                DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的数据长度不符合，至少5个字节，实际上是 " + dataBuffer.length);
                return null;
            }

            // The header check passes only when byte 0 is 0x55 and byte 1 is 0xff. Byte 1 is
            // masked to its unsigned value before it is compared with 0xff.
            if (dataBuffer[0] != 0x55 || (dataBuffer[1] & 0xff) != 0xff) {
                DebugLog.debugPrint(LOG_TAG, "parseResponse: 不是55ff的协议头");
                return null;
            }

            // The function byte decides both whether the frame matches the command and which
            // layout applies.
            final byte f = dataBuffer[2];
            // retryLimit carries the expected function code, not a retry count. For example, a
            // command set up with 0x4B rejects a frame whose byte 2 is 0x47. Both are compared as
            // signed bytes, which is exact for these values below 0x80.
            if (commandObject.retryLimit != f) {
                // 返回的帧格式是一样的, 靠function码来区分不同类型
                DebugLog.logError(LOG_TAG, "parseResponse: 响应数据的function不符"
                        + "，期待" + ByteUtils.toPaddedHex2(commandObject.retryLimit)
                        + ",实际是" + ByteUtils.toPaddedHex2(f));
                return null;
            }

            final DeviceStateStore statedController = controller;
            // 根据业务类型, 分别解析返回的内容
            DebugLog.debugPrint(LOG_TAG, "parseResponse: function=" + f);
            // These three functions share one payload layout. They differ only in how many bytes
            // follow each alarm entry: 0 extra for 0x47, 2 for 0x4B and 3 for 0x4C.
            if (f == 0x47
                    || f == 0x4B
                    || f == 0x4C) {
                // A 6-byte frame whose last byte matches the checksum of the first five is treated
                // as an error reply. If the checksum does not match, the frame is not rejected
                // here but goes on through the length-prefixed path below.
                if (dataBuffer.length == 6) {
                    // The received checksum is masked to 0..255 so it compares with the int from
                    // checksumByte.
                    final int receivedError = dataBuffer[dataBuffer.length - 1] & 0xff;
                    final byte[] checkBuffer = new byte[dataBuffer.length - 1];
                    System.arraycopy(dataBuffer, 0, checkBuffer, 0, dataBuffer.length - 1);
                    if (receivedError == StatusCommandBuilder.checksumByte(checkBuffer)) {
                        // 6字节且校验通过, 按错误码处理
                        DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回6字节错误情况,"
                                + " "
                                + "状态码 " + dataBuffer[dataBuffer.length - 2]);
                        // An error reply stores only the status byte at offset 4 as a one-element
                        // rawBytes. stateValid and lastUpdateTime are left untouched, unlike in
                        // the full-payload path.
                        statedController.sessionId = commandObject.sid;
                        statedController.connected = false;
                        statedController.dirty = false;
                        statedController.rawBytes = new byte[]{dataBuffer[dataBuffer.length - 2]};
                        statedController.fullStateHexString = content;
                        return statedController;
                    }
                }

                // Bytes 3-4 hold the payload length. The payload starts at offset 5 and the
                // checksum byte sits right after it.
                final int dataLength = ByteUtils.readShortBigEndian(dataBuffer, 3);
                // Worked example: a length word of 0x000A gives a payload at offsets 5..14, the
                // checksum at 15, and a required frame size of 16 bytes.
                final int crcCheckIndex = dataLength + 5;
                final int minDataLength = crcCheckIndex + 1;
                // A frame shorter than header plus payload plus checksum is dropped, and the
                // command's markedOldAt is set to -1 before returning.
                if (minDataLength > dataBuffer.length) {
                    final int actualLength = dataBuffer.length;
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: 数据长度+crc校验位应该是 " + minDataLength + ", 而返回的数据长度是" + actualLength + " 不符合"
                            + "，忽略本次数据"
                            + ", " + "tag= " + fullTag);
                    // 忽略本次命令
                    commandObject.markedOldAt = -1;
                    return null;
                }

                // The checksum covers everything from the 0x55 header up to the last payload byte,
                // so the header, function and length bytes are all part of it.
                final byte[] checkBuffer = new byte[crcCheckIndex];
                System.arraycopy(dataBuffer, 0, checkBuffer, 0, crcCheckIndex);
                final int computeCRC = StatusCommandBuilder.checksumByte(checkBuffer);
                // The received checksum is read unsigned so that values above 0x7F compare equal
                // to the computed int.
                final int dataCRC = ByteUtils.unsignedByteAt(dataBuffer, crcCheckIndex);
                if (computeCRC != dataCRC) {
                    // 丢弃数据
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合"
                            + "，" + "errorCode_response_error"
                            + ", " + "忽略本次数据"
                            + ", " + "tag= " + fullTag);

                    // A checksum mismatch drops the frame without touching the store or the
                    // command.
                    return null;
                } else {
                    final String computeCRCHex = Integer.toHexString(computeCRC);
                    final String dataCRCHex = Integer.toHexString(dataCRC);
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex
                            + ", " + "tag= " + fullTag);
                }
                // From here on the frame is accepted. connected and dirty are cleared, and the
                // payload is copied into rawBytes, which the rest of this branch walks with a
                // running index.
                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                statedController.rawBytes = new byte[dataLength];
                statedController.hexText = content;
                // Copies exactly dataLength bytes starting after the 5-byte prefix. The checksum
                // byte is not included.
                System.arraycopy(dataBuffer, 5, statedController.rawBytes, 0, dataLength);
                // 处理数据
                int index = 0;
                // The first payload byte is the number of device records that follow. A value of 0
                // skips the loop, and the store is still marked valid.
                final int numberOfDevices = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                // Only linkage-model devices on the same gateway MAC as the command are candidates
                // for the records below.
                final List<DeviceControllerObject> allDevices = ControllerManager.getInstance().getAllDevices();
                final HashMap<Integer, DeviceControllerObject> deviceMap = new HashMap<>(20);

                for (DeviceControllerObject device : allDevices) {
                    // modbusAddress is parsed as hex, so "1A" becomes key 26 and matches a record
                    // id byte of 0x1A. A non-hex address throws NumberFormatException, which this
                    // method does not catch.
                    if (device.isLinkageModel() && device.mac.equals(commandObject.deviceMac)) {
                        // If two devices share an address, the later one in the list replaces the
                        // earlier in the map.
                        deviceMap.put(Integer.parseInt(device.modbusAddress, 16), device);
                    }
                }

                // returnDeviceInfo is reset at the start of each record. A null value after the
                // type checks therefore means the record's state type was none of the three
                // handled ones.
                DeviceState returnedDeviceState;
                // 在循环外声明, 每个器件开始时重置
                RangeDevice returnDeviceInfo = null;
                DeviceControllerObject returnedDeviceFind;
                // Each record is id (1 byte), part (1), four 16-bit words (8), alarm count (1),
                // then the alarm entries. For 0x4B with two alarms, one record spans 2+8+1+2*4 =
                // 19 bytes.
                for (int controllerIndex = 0; controllerIndex < numberOfDevices; controllerIndex++) {
                    returnDeviceInfo = null;
                    // The id byte is matched against the hex-parsed modbusAddress keys built
                    // above.
                    final int deviceId = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;   // 周边器件id(modbus 16进制)
                    // The part byte is stored as the device state's statusCode once its type is
                    // recognised.
                    final int devicePart = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                    returnedDeviceFind = deviceMap.get(deviceId);
                    if (returnedDeviceFind != null) {
                        // The existing state object for the device is fetched and modified in
                        // place, so other holders of that object see the new values.
                        returnedDeviceState = ControllerManager.getInstance().getControllerMap(returnedDeviceFind);
                        if (returnedDeviceState instanceof ModbusSwitchController) {
                            final ModbusSwitchController returnControllerInfo = (ModbusSwitchController) returnedDeviceState;
                            returnDeviceInfo = returnControllerInfo;
                            // Word 1 is the status word, and the index advances by 2 after each
                            // word read.
                            returnControllerInfo.statusWord = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            // Only the low six bits count. Status words 0x0137 and 0x0037 both
                            // give selectedValue 1, while 0x0036 gives 0.
                            returnDeviceInfo.selectedValue = (returnControllerInfo.statusWord & 0x3F) == 0x37 ? 1 : 0;
                            // Word 2 is scaled by 0.1, so a raw 235 becomes 23.5. Word 4 becomes
                            // maxValue with the same scale.
                            returnDeviceInfo.minValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            // Word 3 is kept unscaled as commandCode.
                            returnControllerInfo.commandCode = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnDeviceInfo.maxValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            ByteUtils.toPaddedHex4(returnControllerInfo.statusWord);
                            ByteUtils.toPaddedHex4((int) (returnDeviceInfo.minValue * 10));
                            ByteUtils.toPaddedHex4(returnControllerInfo.commandCode);
                            ByteUtils.toPaddedHex4((int) (returnDeviceInfo.maxValue * 10));
                        } else if (returnedDeviceState instanceof SystemSwitchState) {
                            final SystemSwitchState returnControllerInfo = (SystemSwitchState) returnedDeviceState;
                            returnDeviceInfo = returnControllerInfo;
                            // For this type the first word is read but not stored. The index still
                            // advances by 2 so the later words line up.
                            ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            // SystemSwitchState uses a 0.01 scale, so a raw 1234 becomes 12.34.
                            // Word 3 is stored as an unscaled selectedValue.
                            returnControllerInfo.minValue = 0.01f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnControllerInfo.selectedValue = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnControllerInfo.maxValue = 0.01f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            // statusRead marks that a reading has been applied, and fullStateHex
                            // holds selectedValue as padded hex.
                            returnControllerInfo.statusRead = true;
                            returnControllerInfo.fullStateHex = ByteUtils.toPaddedHex4(returnControllerInfo.selectedValue);
                            ByteUtils.toPaddedHex4((int) (returnControllerInfo.minValue * 100));
                            ByteUtils.toPaddedHex4((int) (returnControllerInfo.maxValue * 100));
                        } else if (returnedDeviceState instanceof Modbus485Controller) {
                            final Modbus485Controller returnControllerInfo = (Modbus485Controller) returnedDeviceState;
                            returnDeviceInfo = returnControllerInfo;
                            // Modbus485Controller uses the same word order and selectedValue rule
                            // as ModbusSwitchController, but stores words 1 and 3 as slaveAddress
                            // and lastCommand.
                            returnControllerInfo.slaveAddress = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnDeviceInfo.selectedValue = (returnControllerInfo.slaveAddress & 0x3F) == 0x37 ? 1 : 0;
                            returnDeviceInfo.minValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnControllerInfo.lastCommand = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            returnDeviceInfo.maxValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                            index += 2;
                            ByteUtils.toPaddedHex4(returnControllerInfo.slaveAddress);
                            ByteUtils.toPaddedHex4((int) (returnDeviceInfo.minValue * 10));
                            ByteUtils.toPaddedHex4(returnControllerInfo.lastCommand);
                            ByteUtils.toPaddedHex4((int) (returnDeviceInfo.maxValue * 10));
                        }

                        // Finalisation applies only to recognised types. The state is stamped
                        // valid with the current time and its part byte, then registered in the
                        // store under the device's own id.
                        if (returnDeviceInfo != null) {
                            returnDeviceInfo.stateValid = true;
                            returnDeviceInfo.lastUpdateTime = new Date().getTime();

                            returnDeviceInfo.statusCode = devicePart;
                            controller.putState(returnedDeviceFind.id, returnDeviceInfo);
                        } else {
                            // An unrecognised state type still has to skip its four words so that
                            // the alarm count that follows is read at the right offset.
                            index += 8;
                        }
                    } else {
                        // 完全忽略该开关指令
                        index += 8;
                    }

                    // 读取第 controllerIndex 个 周边器件的发生故障的编号
                    final int numberInAlarmGroup = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                    // Alarm entries are read for every record, including ones whose device was not
                    // found. Skipping them would misalign every following record.
                    for (int alarmIndex = 0; alarmIndex < numberInAlarmGroup; alarmIndex++) {
                        final int alarmDeviceId = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                        final int statusCode = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                        // Each alarm entry records a status code for its own device id, which may
                        // differ from the record's device id.
                        statedController.putFaultCode(alarmDeviceId, statusCode);

                        // Under 0x4B each entry carries two more bytes, stored as the entry's
                        // status and pending code.
                        if (f == 0x4B) {
                            final int parameterMachineNo = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                            final int pendingCode = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                            statedController.putStatus(alarmDeviceId, parameterMachineNo);
                            statedController.putPendingCode(alarmDeviceId, pendingCode);
                        } else if (f == 0x4C) {
                            // Under 0x4C each entry carries three more bytes. The third is stored
                            // as the error detail.
                            final int parameterMachineNo = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                            final int pendingCode = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                            final int historyCode = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                            statedController.putStatus(alarmDeviceId, parameterMachineNo);
                            statedController.putPendingCode(alarmDeviceId, pendingCode);
                            statedController.putErrorDetail(alarmDeviceId, historyCode);
                        }
                    }
                }

                TextUtils.isEmpty(statedController.getDisplayValue());

                // The whole store is marked valid and stamped even when some records matched no
                // device.
                statedController.stateValid = true;
                statedController.fullStateHexString = content;
                statedController.lastUpdateTime = new Date().getTime();
                return statedController;
            } else if (f == 0x53 /* 查询全部状态 */) {
                // For function 0x53 (full state), the same 6-byte error shortcut applies as for
                // 0x47. A 6-byte frame with a bad checksum falls through to length parsing.
                if (dataBuffer.length == 6) {
                    final int receivedError = dataBuffer[dataBuffer.length - 1] & 0xff;
                    final byte[] checkBuffer = new byte[dataBuffer.length - 1];
                    System.arraycopy(dataBuffer, 0, checkBuffer, 0, dataBuffer.length - 1);
                    if (receivedError == StatusCommandBuilder.checksumByte(checkBuffer)) {
                        // 6字节且校验通过, 按错误码处理
                        DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回6字节错误情况,"
                                + " "
                                + "状态码 " + dataBuffer[dataBuffer.length - 2]);
                        statedController.sessionId = commandObject.sid;
                        statedController.connected = false;
                        statedController.dirty = false;
                        statedController.rawBytes = new byte[]{dataBuffer[dataBuffer.length - 2]};
                        statedController.fullStateHexString = content;
                        return statedController;
                    }
                }

                // The length rules match the 0x47 branch: the payload starts at 5 and the checksum
                // sits at dataLength + 5.
                final int dataLength = ByteUtils.readShortBigEndian(dataBuffer, 3);
                final int crcCheckIndex = dataLength + 5;
                final int minDataLength = crcCheckIndex + 1;
                if (minDataLength > dataBuffer.length) {
                    final int actualLength = dataBuffer.length;
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: 数据长度+crc校验位应该是 " + minDataLength + ", 而返回的数据长度是" + actualLength + " 不符合"
                            + "，忽略本次数据"
                            + ", " + "tag= " + fullTag);
                    // 忽略本次命令
                    commandObject.markedOldAt = -1;
                    return null;
                }

                // The checksum again spans header, function, length and payload. A mismatch drops
                // the frame.
                final byte[] checkBuffer = new byte[crcCheckIndex];
                System.arraycopy(dataBuffer, 0, checkBuffer, 0, crcCheckIndex);
                final int computeCRC = StatusCommandBuilder.checksumByte(checkBuffer);
                final int dataCRC = ByteUtils.unsignedByteAt(dataBuffer, crcCheckIndex);
                if (computeCRC != dataCRC) {
                    // 丢弃数据
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合"
                            + "，" + "errorCode_response_error"
                            + ", " + "忽略本次数据"
                            + ", " + "tag= " + fullTag);

                    return null;
                } else {
                    final String computeCRCHex = Integer.toHexString(computeCRC);
                    final String dataCRCHex = Integer.toHexString(dataCRC);
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex
                            + ", " + "tag= " + fullTag);
                }

                // "查询器件全部状态"
                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                // The payload copy and the reset of connected and dirty mirror the status branch,
                // but this branch records its result in the full-state fields further down.
                statedController.rawBytes = new byte[dataLength];
                statedController.hexText = content;
                System.arraycopy(dataBuffer, 5, statedController.rawBytes, 0, dataLength);

                // The keys are strings from DeviceStateStore.buildKey and combine two numbers. An
                // id alone does not identify a device in this listing.
                final HashMap<String, DeviceControllerObject> deviceMap = new HashMap<>(20);
                // 处理数据
                int index = 0;
                // A count of zero skips the lookup and the loop, yet the store is still marked as
                // fully refreshed with zero devices.
                final int numberOfDevices = ByteUtils.unsignedByteAt(statedController.rawBytes, index++) & 0xFF;
                int returnXinFengDeviceCount = 0;
                if (numberOfDevices > 0) {
                    // 查询结果中有数据
                    DeviceState returnedDeviceState;
                    ModbusSwitchController2 switchController2;
                    DeviceControllerObject returnedDeviceFind;

                    final List<DeviceControllerObject> allDevices = ControllerManager.getInstance().getAllDevices();

                    for (DeviceControllerObject device : allDevices) {
                        // Only devices passing isTypeSix on the command's gateway MAC are keyed,
                        // by modbus address value plus machine number.
                        if (device.isTypeSix()
                                && device.mac.equals(commandObject.deviceMac)) {
                            deviceMap.put(DeviceStateStore.buildKey(
                                    device.getModbusAddressValue(),
                                    device.getMachineNoValue()), device);
                        }
                    }

                    // Each record is a skipped byte, an id byte and a 16-bit word, followed by a
                    // body whose size depends on the device's state type: 2 bytes for
                    // ModbusSwitchController2 and 9 for the other three types.
                    for (int receivedDeviceCount = 0; receivedDeviceCount < numberOfDevices; receivedDeviceCount++) {
                        // The first byte of each record is read but not used. Only the index step
                        // matters.
                        ByteUtils.unsignedByteAt(statedController.rawBytes, index);
                        index += 1;
                        final int receivedDeviceId = ByteUtils.unsignedByteAt(statedController.rawBytes, index) & 0xFF;
                        index += 1;
                        // This word is both the second half of the lookup key and the bit position
                        // used for switch states below.
                        final int receivedDeviceAddressLow = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                        index += 2;

                        // 通过机号查找器件
                        returnedDeviceFind = deviceMap.get(
                                DeviceStateStore.buildKey(receivedDeviceId, receivedDeviceAddressLow));
                        // The key is built the same way as in the map above, so receivedDeviceId
                        // must equal the modbus address value and the word must equal the machine
                        // number.
                        if (returnedDeviceFind != null) {
                            returnedDeviceState = ControllerManager.getInstance().getControllerMap(returnedDeviceFind);
                            // For this type the body is a status bitmap byte followed by one
                            // skipped byte.
                            if (returnedDeviceState instanceof ModbusSwitchController2) {
                                switchController2 = (ModbusSwitchController2) returnedDeviceState;
                                final int subSwitchStatusBitMap = (ByteUtils.unsignedByteAt(statedController.rawBytes, index) & 0xFF);
                                index += 1;
                                ByteUtils.unsignedByteAt(statedController.rawBytes, index);
                                index += 1;
                                // 重组开关状态
                                switchController2.switch1State = ByteUtils.extractBit(subSwitchStatusBitMap, receivedDeviceAddressLow);
                                switchController2.switch2State = ByteUtils.extractBit(subSwitchStatusBitMap, receivedDeviceAddressLow + 1);
                                // updateActiveState runs after both switch fields are set, so it
                                // sees the new pair.
                                switchController2.updateActiveState();
                                switchController2.stateValid = true;
                            } else if (returnedDeviceState instanceof Modbus485Controller) {
                                // The 9-byte body is four 16-bit words (0.1 scale for words 2 and
                                // 4), followed by a trailing byte that is skipped.
                                final Modbus485Controller returnControllerInfo = (Modbus485Controller) returnedDeviceState;
                                returnControllerInfo.slaveAddress = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.selectedValue = (returnControllerInfo.slaveAddress & 0x3F) == 0x37 ? 1 : 0;
                                returnControllerInfo.minValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.lastCommand = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.maxValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                ByteUtils.unsignedByteAt(statedController.rawBytes, index);
                                index += 1;
                            } else if (returnedDeviceState instanceof SystemSwitchState) {
                                // Here the first word is discarded and the 0.01 scale applies, as
                                // in the status branch, and one trailing byte is skipped.
                                final SystemSwitchState returnControllerInfo = (SystemSwitchState) returnedDeviceState;
                                ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.minValue = 0.01f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.selectedValue = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.maxValue = 0.01f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                ByteUtils.unsignedByteAt(statedController.rawBytes, index);
                                index += 1;
                                returnControllerInfo.statusRead = true;
                                returnControllerInfo.fullStateHex = ByteUtils.toPaddedHex4(returnControllerInfo.selectedValue);
                            } else if (returnedDeviceState instanceof ModbusSwitchController) {
                                // The ModbusSwitchController body uses the same 9-byte layout and
                                // 0x37 rule as Modbus485Controller.
                                final ModbusSwitchController returnControllerInfo = (ModbusSwitchController) returnedDeviceState;
                                returnControllerInfo.statusWord = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.selectedValue = (returnControllerInfo.statusWord & 0x3F) == 0x37 ? 1 : 0;
                                returnControllerInfo.minValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.commandCode = ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                returnControllerInfo.maxValue = 0.1f * ByteUtils.readShortBigEndian(statedController.rawBytes, index);
                                index += 2;
                                ByteUtils.unsignedByteAt(statedController.rawBytes, index);
                                index += 1;
                            }

                            // A null state from getControllerMap stops the walk. No body bytes
                            // were consumed for it, so later records could not be located.
                            if (returnedDeviceState == null) {
                                DebugLog.logError(LOG_TAG, "parseResponse: xinFeng find xinFengController == null");
                                break;
                            }

                            // The time stamp and validity are set on the child's own state before
                            // it is attached to the store.
                            returnedDeviceState.stateValid = true;
                            returnedDeviceState.lastUpdateTime = new Date().getTime();
                            // Children are stored under the same composite key used for the
                            // lookup, so a repeated id and word pair overwrites the earlier entry.
                            statedController.putChildState(DeviceStateStore.buildKey(receivedDeviceId, receivedDeviceAddressLow), returnedDeviceState);

                            // 统计新风机有多少个
                            returnXinFengDeviceCount++;
                        } else {
                            // An unknown id and word pair ends the walk, because the size of its
                            // body is unknown. The records already applied are kept, and the store
                            // is still returned below.
                            DebugLog.logError(LOG_TAG, "parseResponse: xinFeng find xinFengDevice == null");
                            break;
                        }
                    }
                }

                // The full-state result uses its own flags, fullStated, fullState2HexString and
                // lastRefreshTime. stateValid and fullStateHexString keep whatever the status
                // branch last wrote.
                statedController.fullStated = true;
                statedController.fullState2HexString = content;
                statedController.lastRefreshTime = new Date().getTime();
                DebugLog.logError(LOG_TAG, "parseResponse: xinFeng 查询返回全部状态"
                        + " returnXinFengDeviceCount=" + returnXinFengDeviceCount);
                return statedController;
            } else if (f == 0x40
                    || f == 0x42
                    || f == 0x43
                    || f == 0x44
                    || f == 0x48
                    || f == 0x45
                    || f == 0x50
                    || f == 0x51
                    || f == 0x55
                    || f == 0x56) {
                // These functions reply only with a fixed 6-byte frame: header, function, two data
                // bytes and a checksum. Any other length is refused.
                if (dataBuffer.length != 6) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的数据长度不符合，期待6，实际上是 " + dataBuffer.length);
                    return null;
                }

                // The checksum is the last byte and covers the five bytes before it.
                final int controllerFunctionCheckXor = dataBuffer[dataBuffer.length - 1] & 0xff;
                final byte[] controllerFunctionCheckBuffer = new byte[dataBuffer.length - 1];
                System.arraycopy(dataBuffer, 0, controllerFunctionCheckBuffer, 0, dataBuffer.length - 1);
                final int controllerFunctionCheckComputeCRC = StatusCommandBuilder.checksumByte(controllerFunctionCheckBuffer);
                if (controllerFunctionCheckXor != controllerFunctionCheckComputeCRC) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: CRC校验失败，期待 " + controllerFunctionCheckComputeCRC
                            + ", 实际是 " + controllerFunctionCheckXor);
                    return null;
                }

                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                // Byte 4 goes first as the status code and byte 3 second. For a frame 55 ff 40 02
                // 01 cs, rawBytes becomes {0x01, 0x02}.
                statedController.rawBytes = new byte[]{dataBuffer[4], dataBuffer[3]};
                statedController.fullStateHexString = content;
                DebugLog.debugPrint(LOG_TAG, "parseResponse: 操作返回状态码 "
                        + dataBuffer[4] + ", " + "附加数据 " + dataBuffer[3]);
                return statedController;
            } else if (f == 0x4A) {
                // Function 0x4A always replies with exactly 7 bytes, and there is no 6-byte error
                // form.
                if (dataBuffer.length != 7) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的数据长度不符合，期待7，实际上是 " + dataBuffer.length);
                    return null;
                }

                // Byte 3 is an address that must equal the command's deviceType. A mismatch
                // rejects the frame before its checksum is even checked.
                final int controllerFunctionCheckAddress = dataBuffer[3] & 0xff;
                if (controllerFunctionCheckAddress != commandObject.deviceType) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的地址期待 " + commandObject.deviceType
                            + "，实际是 " + controllerFunctionCheckAddress);
                    return null;
                }

                // The checksum is byte 6 and covers bytes 0..5.
                final int controllerFunctionCheckXor = dataBuffer[dataBuffer.length - 1] & 0xff;
                final byte[] controllerFunctionCheckBuffer = new byte[dataBuffer.length - 1];
                System.arraycopy(dataBuffer, 0, controllerFunctionCheckBuffer, 0, dataBuffer.length - 1);
                final int controllerFunctionCheckComputeCRC = StatusCommandBuilder.checksumByte(controllerFunctionCheckBuffer);
                if (controllerFunctionCheckXor != controllerFunctionCheckComputeCRC) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: CRC校验失败，期待 " + controllerFunctionCheckComputeCRC
                            + ", 实际是 " + controllerFunctionCheckXor);
                    return null;
                }

                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                // rawBytes is ordered status (byte 5), then address (byte 3), then byte 4.
                statedController.rawBytes = new byte[]{dataBuffer[5], dataBuffer[3], dataBuffer[4]};
                statedController.fullStateHexString = content;
                DebugLog.debugPrint(LOG_TAG, "parseResponse: 操作返回状态码 "
                        + dataBuffer[5] + ", " + "地址 " + (dataBuffer[3] & 0xff) + ", " + "待客状态 " + dataBuffer[4]);
                return statedController;
            } else if (f == 0x49) {
                // For function 0x49, the 6-byte error reply writes content into
                // fullState2HexString, whereas the other error shortcuts write fullStateHexString.
                if (dataBuffer.length == 6) {
                    final int receivedError = dataBuffer[dataBuffer.length - 1] & 0xff;
                    final byte[] checkBuffer = new byte[dataBuffer.length - 1];
                    System.arraycopy(dataBuffer, 0, checkBuffer, 0, dataBuffer.length - 1);
                    if (receivedError == StatusCommandBuilder.checksumByte(checkBuffer)) {
                        // 6字节且校验通过, 按错误码处理
                        DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回6字节错误情况,"
                                + " "
                                + "状态码 " + dataBuffer[dataBuffer.length - 2]);
                        statedController.sessionId = commandObject.sid;
                        statedController.connected = false;
                        statedController.dirty = false;
                        statedController.rawBytes = new byte[]{dataBuffer[dataBuffer.length - 2]};
                        statedController.fullState2HexString = content;
                        return statedController;
                    }
                }
                // The length and checksum rules are the same as for the other length-prefixed
                // functions.
                final int dataLength = ByteUtils.readShortBigEndian(dataBuffer, 3);
                final int crcCheckIndex = dataLength + 5;
                final int minDataLength = crcCheckIndex + 1;
                if (minDataLength > dataBuffer.length) {
                    final int actualLength = dataBuffer.length;
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: 数据长度+crc校验位应该是 " + minDataLength + ", 而返回的数据长度是" + actualLength + " 不符合"
                            + "，忽略本次数据"
                            + ", " + "tag= " + fullTag);
                    // 忽略本次命令
                    commandObject.markedOldAt = -1;
                    return null;
                }

                final byte[] checkBuffer = new byte[crcCheckIndex];
                System.arraycopy(dataBuffer, 0, checkBuffer, 0, crcCheckIndex);
                final int computeCRC = StatusCommandBuilder.checksumByte(checkBuffer);
                final int dataCRC = ByteUtils.unsignedByteAt(dataBuffer, crcCheckIndex);
                if (computeCRC != dataCRC) {
                    // 丢弃数据
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(LOG_TAG, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合"
                            + "，" + "errorCode_response_error"
                            + ", " + "忽略本次数据"
                            + ", " + "tag= " + fullTag);

                    return null;
                } else {
                    final String computeCRCHex = Integer.toHexString(computeCRC);
                    final String dataCRCHex = Integer.toHexString(dataCRC);
                    final String fullTag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex
                            + ", " + "tag= " + fullTag);
                }

                // As in the other length-prefixed branches, connected and dirty are cleared and
                // the payload is copied from offset 5 into rawBytes.
                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                statedController.rawBytes = new byte[dataLength];
                statedController.hexText = content;
                System.arraycopy(dataBuffer, 5, statedController.rawBytes, 0, dataLength);

                // The payload is a list of 4-byte records. With dataLength 8, records start at
                // offsets 0 and 4.
                for (int index = 0; index < dataLength; index += 4) {
                    final int machineNo = (ByteUtils.unsignedByteAt(statedController.rawBytes, index) & 0xFF);
                    final int status = (ByteUtils.unsignedByteAt(statedController.rawBytes, index + 1) & 0xFF);
                    final int mode = (ByteUtils.unsignedByteAt(statedController.rawBytes, index + 2) & 0xFF);
                    final int currentModbusAddress = (ByteUtils.unsignedByteAt(statedController.rawBytes, index + 3) & 0xFF);

                    // Each record is filed under its machine number: byte 1 as fault code, byte 2
                    // as status and byte 3 as pending code. A repeated machine number overwrites
                    // the earlier entry.
                    statedController.putFaultCode(machineNo, status);
                    statedController.putStatus(machineNo, mode);
                    statedController.putPendingCode(machineNo, currentModbusAddress);
                }

                // Validity and the time stamp are set even when the payload held no records.
                statedController.stateValid = true;
                statedController.fullStateHexString = content;
                statedController.lastUpdateTime = new Date().getTime();
                return statedController;
            } else if (f == 0x0B /* 11 查询器件版本编号 */) {
                // For function 0x0B, a 6-byte frame with a valid checksum is an error reply.
                // Otherwise a 7-byte version reply is expected.
                if (dataBuffer.length == 6) {
                    final int receivedError = dataBuffer[dataBuffer.length - 1] & 0xff;
                    final byte[] checkBuffer = new byte[dataBuffer.length - 1];
                    System.arraycopy(dataBuffer, 0, checkBuffer, 0, dataBuffer.length - 1);
                    if (receivedError == StatusCommandBuilder.checksumByte(checkBuffer)) {
                        // 6字节且校验通过, 按错误码处理
                        DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回6字节错误情况,"
                                + " "
                                + "状态码 " + dataBuffer[dataBuffer.length - 2]);
                        statedController.sessionId = commandObject.sid;
                        statedController.connected = false;
                        statedController.dirty = false;
                        statedController.rawBytes = new byte[]{dataBuffer[dataBuffer.length - 2]};
                        statedController.fullStateHexString = content;
                        return statedController;
                    }
                }

                DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回非6字节错误情况, 尝试解析版本信息");
                // A version reply is exactly 7 bytes: header, function, three version bytes and a
                // checksum.
                if (dataBuffer.length != 7) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的数据长度不符合，期待7，实际上是 " + dataBuffer.length);
                    return null;
                }

                // The checksum byte at offset 6 covers bytes 0..5.
                final int controllerFunctionCheckXor = dataBuffer[6] & 0xff;
                final byte[] controllerFunctionCheckBuffer = new byte[6];
                System.arraycopy(dataBuffer, 0, controllerFunctionCheckBuffer, 0, 6);
                final int controllerFunctionCheckComputeCRC = StatusCommandBuilder.checksumByte(controllerFunctionCheckBuffer);
                if (controllerFunctionCheckXor != controllerFunctionCheckComputeCRC) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: CRC校验失败，期待 " + controllerFunctionCheckComputeCRC
                            + ", 实际是 " + controllerFunctionCheckXor);
                    return null;
                }

                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                statedController.rawBytes = new byte[]{0x01};  // 正常返回值, 区别于上面的错误码
                final int byte1 = ByteUtils.unsignedByteAt(dataBuffer, 3);
                final int byte2 = ByteUtils.unsignedByteAt(dataBuffer, 4);
                final int byte3 = ByteUtils.unsignedByteAt(dataBuffer, 5);
                // The three bytes are joined as unsigned decimals with commas, so bytes 0x01 0x02
                // 0x0A give "1,2,10". The same string is stored in both extraInfo and description.
                statedController.extraInfo = statedController.description = byte1 + "," + byte2 + "," + byte3;
                DebugLog.debugPrint(LOG_TAG, "parseResponse: deviceInfo=" + statedController.description);
                return statedController;
            } else if (f == 0x4E /* 78 获取电流感应器参数 */) {
                // For function 0x4E, the error shortcut is the same 6-byte check. A successful
                // reply must then be exactly 12 bytes.
                if (dataBuffer.length == 6) {
                    final int receivedError = dataBuffer[dataBuffer.length - 1] & 0xff;
                    final byte[] checkBuffer = new byte[dataBuffer.length - 1];
                    System.arraycopy(dataBuffer, 0, checkBuffer, 0, dataBuffer.length - 1);
                    if (receivedError == StatusCommandBuilder.checksumByte(checkBuffer)) {
                        // 6字节且校验通过, 按错误码处理
                        DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回6字节错误情况,"
                                + " "
                                + "状态码 " + dataBuffer[dataBuffer.length - 2]);
                        statedController.sessionId = commandObject.sid;
                        statedController.connected = false;
                        statedController.dirty = false;
                        statedController.rawBytes = new byte[]{dataBuffer[dataBuffer.length - 2]};
                        statedController.fullStateHexString = content;
                        return statedController;
                    }
                }

                DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回非6字节错误情况, 尝试解析电流感应参数");
                // 12 bytes hold header (0-1), function (2), two bytes at 3-4 that are not read,
                // three 16-bit words at 5, 7 and 9, and a checksum at 11.
                if (dataBuffer.length != 12) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: 返回的数据长度不符合，期待 12，实际上是 " + dataBuffer.length);
                    return null;
                }

                // The checksum at offset 11 covers bytes 0..10.
                final int controllerFunctionCheckXor = dataBuffer[11] & 0xff;
                final byte[] controllerFunctionCheckBuffer = new byte[11];
                System.arraycopy(dataBuffer, 0, controllerFunctionCheckBuffer, 0, 11);
                final int controllerFunctionCheckComputeCRC = StatusCommandBuilder.checksumByte(controllerFunctionCheckBuffer);
                if (controllerFunctionCheckXor != controllerFunctionCheckComputeCRC) {
                    DebugLog.debugPrint(LOG_TAG, "parseResponse: CRC校验失败，期待 " + controllerFunctionCheckComputeCRC
                            + ", 实际是 " + controllerFunctionCheckXor);
                    return null;
                }

                statedController.sessionId = commandObject.sid;
                statedController.connected = false;
                statedController.dirty = false;
                statedController.rawBytes = new byte[]{0x01};  // 正常返回值, 区别于上面的错误码

                final DeviceStateStore.CounterSet counterSet = new DeviceStateStore.CounterSet();
                // The words are stored out of order: offset 5 to countTwo, 7 to countThree and 9
                // to countOne.
                counterSet.countTwo = ByteUtils.readShortBigEndian(dataBuffer, 5);
                counterSet.countThree = ByteUtils.readShortBigEndian(dataBuffer, 7);
                counterSet.countOne = ByteUtils.readShortBigEndian(dataBuffer, 9);

                // The counters reach the caller only through the store's tag field.
                statedController.tag = counterSet;
                DebugLog.debugPrint(LOG_TAG, "parseResponse: "
                        + "dianLiuParams" + " thresholdPercent=" + counterSet.countTwo
                        + ", thresholdDuration=" + counterSet.countThree
                        + ", staticThreshold=" + counterSet.countOne
                        + "");
                return statedController;

            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Covers reads past the end of a frame or payload, for example when a record count
            // promises more bytes than dataLength holds.
            e.printStackTrace();
        }

        // Function codes not handled by any branch, and every caught failure, end here with null.
        return null;
    }
}

package app.modbus.parser;

import app.R;
import app.command.ControllerManager;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.FaultStatus;
import app.device.command2.ProtocolFactory;
import app.util.ByteUtils;
import app.util.DebugLog;
import java.util.Date;

/**
 * Parser for the "014" frame layout: an 0xaa start byte, the modbus address, a length byte, a
 * function byte, the payload from offset 5 and 0x66 (102) as the last byte.
 */
public class Modbus485Parser014 extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState createResponse(String str, long j) {
        try {
            DeviceControllerObject findSmartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(j);
            if (findSmartDeviceControllerObject != null) {
                // A leading "00" before "aa" is dropped so that byte 0 is the 0xaa start byte and
                // the offsets below line up.
                if (str.startsWith("00aa")) {
                    str = str.substring(2);
                    DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse 00aa我们去掉前面的00, 新的数据为" + str);
                }
                byte[] hexToBytes = ByteUtils.hexToBytes(str);
                int unsignedByteAt = ByteUtils.unsignedByteAt(hexToBytes, 3);
                FaultStatus faultStatus = new FaultStatus();
                faultStatus.sessionId = j;
                faultStatus.connected = false;
                faultStatus.dirty = false;
                faultStatus.rawBytes = null;
                // Only function 2 (a full status query reply) is turned into a state here; any
                // other function, or an unknown session, gives null.
                if (2 == unsignedByteAt) {
                    int i = 3;
                    int unsignedByteAt2 = ByteUtils.unsignedByteAt(hexToBytes, 2);
                    DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseFullStatusResponse: 查询返回全部状态");
                    // The length byte counts three bytes besides the payload, so a value below 3
                    // would give a negative array size.
                    if (unsignedByteAt2 < i) {
                        DebugLog.logError("Modbus485_014_ControllerParser", "parseFullStatusResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(unsignedByteAt2));
                        return null;
                    }
                    // Example: a length byte of 0x0f gives a 12-byte payload, copied from offset 5
                    // (bytes 5..16).
                    faultStatus.rawBytes = new byte[(unsignedByteAt2 - i)];
                    System.arraycopy(hexToBytes, 5, faultStatus.rawBytes, 0, faultStatus.rawBytes.length);
                    Command command = new Command();
                    command.commandId = R.id.commandIdFullState;
                    // The shown code compares retryLimit with the function byte of a reply, so it
                    // is set to 2 to match a query reply.
                    command.retryLimit = 2;
                    command.updateFrom(findSmartDeviceControllerObject);
                    return parseFunctionData(command, faultStatus);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DeviceState createResponseFor(String str, Command command) {
        DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse: content=" + str + ",\ncommandObject=" + command);
        try {
            if (command == null) {
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            String str2 = "aa";
            if (str.startsWith("00aa")) {
                str = str.substring(2);
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse 00aa我们去掉前面的00, 新的数据为" + str);
            }
            byte[] hexToBytes = ByteUtils.hexToBytes(str);
            // Seven bytes is the smallest frame with start, address, length, function and end
            // bytes, which leaves room for a short payload.
            if (hexToBytes.length < 7) {
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            int unsignedByteAt = ByteUtils.unsignedByteAt(hexToBytes, 0);
            if (unsignedByteAt != Integer.parseInt(str2, 16)) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: fragmentStart，期待aa, 实际是" + ByteUtils.toPaddedHex2(unsignedByteAt));
                return null;
            }
            int unsignedByteAt2 = ByteUtils.unsignedByteAt(hexToBytes, 1);
            if (command.modbusAddress != unsignedByteAt2) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(command.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(unsignedByteAt2));
                return null;
            }
            int unsignedByteAt3 = ByteUtils.unsignedByteAt(hexToBytes, hexToBytes.length - 1);
            if (unsignedByteAt3 != 102) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的帧结尾不符，期待102,实际是" + ByteUtils.toPaddedHex2(unsignedByteAt3));
                return null;
            }
            int unsignedByteAt4 = ByteUtils.unsignedByteAt(hexToBytes, 2);
            int unsignedByteAt5 = ByteUtils.unsignedByteAt(hexToBytes, 3);
            int i = command.retryLimit;
            // A retryLimit of -1 accepts any function byte; any other value must equal it.
            if (i != -1 && i != unsignedByteAt5) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(i) + ",实际是" + ByteUtils.toPaddedHex2(unsignedByteAt5));
                return null;
            }
            DeviceState createMessage = ProtocolFactory.createMessage(command.protocol);
            if (createMessage == null) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }
            // Function 1 is a set reply, which is accepted only when it echoes the sent string
            // exactly, compared after the "00" prefix is removed.
            if (isSetFunction(unsignedByteAt5)) {
                if (command.isSetCommand) {
                    // On a match the payload is copied the same way as for a query reply, but it
                    // is not decoded.
                    if (command.sendString.equals(str)) {
                        int i2 = 3;
                        if (unsignedByteAt4 < i2) {
                            DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(unsignedByteAt4));
                            return null;
                        }
                        createMessage.rawBytes = new byte[(unsignedByteAt4 - i2)];
                        System.arraycopy(hexToBytes, i2 + 2, createMessage.rawBytes, 0, createMessage.rawBytes.length);
                        DebugLog.logMessage("Modbus485_014_ControllerParser", "parseResponse: 设置成功");
                        return createMessage;
                    }
                    DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到的设置反馈数据不符合，期待" + command.sendString + ",实际收到" + str);
                    return null;
                }
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                return null;
            } else if (isQueryFunction(unsignedByteAt5)) {
                if (!command.isSetCommand) {
                    int i3 = 3;
                    if (unsignedByteAt4 < i3) {
                        DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(unsignedByteAt4));
                        return null;
                    }
                    createMessage.rawBytes = new byte[(unsignedByteAt4 - i3)];
                    System.arraycopy(hexToBytes, i3 + 2, createMessage.rawBytes, 0, createMessage.rawBytes.length);
                    DeviceState parseFunctionData = parseFunctionData(command, createMessage);
                    // The raw hex and the time are stored only when decoding produced a valid
                    // state.
                    if (parseFunctionData != null && parseFunctionData.stateValid) {
                        DebugLog.logMessage("Modbus485_014_ControllerParser", "parseResponse: 查询返回全状态数据");
                        parseFunctionData.fullStateHexString = str;
                        parseFunctionData.lastUpdateTime = new Date().getTime();
                    }
                    return parseFunctionData;
                }
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到了查询function#" + Integer.toHexString(unsignedByteAt5) + "的响应数据，但命令是设置操作，不解析");
                return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public boolean isQueryFunction(int i) {
        return 2 == i;
    }

    @Override
    public boolean isSetFunction(int i) {
        return 1 == i;
    }

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState deviceState) {
        if (deviceState instanceof FaultStatus) {
            FaultStatus faultStatus = (FaultStatus) deviceState;
            byte[] bArr = faultStatus.rawBytes;
            int unsignedByteAt = ByteUtils.unsignedByteAt(bArr, 0);
            faultStatus.fanSpeed = ByteUtils.extractFourBits(unsignedByteAt, 4);
            faultStatus.faultLevel = ByteUtils.extractFourBits(unsignedByteAt, 0);
            int unsignedByteAt2 = ByteUtils.unsignedByteAt(bArr, 1);
            faultStatus.statusCode2 = unsignedByteAt2;
            faultStatus.flagState = ByteUtils.extractBit(unsignedByteAt2, 7);
            faultStatus.pendingCode = ByteUtils.extractBit(unsignedByteAt2, 6);
            faultStatus.modeCode = ByteUtils.extractFourBits(unsignedByteAt2, 0);
            faultStatus.faultBits = ByteUtils.unsignedByteAt(bArr, 2);
            // 最高位为符号位，低7位为数值
            int unsignedByteAt3 = ByteUtils.unsignedByteAt(bArr, 3);
            int extractBit = ByteUtils.extractBit(unsignedByteAt3, 7);
            int i = unsignedByteAt3 & 0x7f;
            // Example: 0x85 gives -5 and 0x05 gives 5. Because of the sign bit, 0x80 decodes as 0.
            if (extractBit == 1) {
                faultStatus.ambientTemperature = i * -1;
            } else {
                faultStatus.ambientTemperature = i;
            }
            faultStatus.relativeHumidity = ByteUtils.unsignedByteAt(bArr, 4);
            int unsignedByteAt4 = ByteUtils.unsignedByteAt(bArr, 5);
            int extractBit2 = ByteUtils.extractBit(unsignedByteAt4, 7);
            int i2 = unsignedByteAt4 & 0x7f;
            if (extractBit2 == 1) {
                faultStatus.dewTemperature = i2 * -1;
            } else {
                faultStatus.dewTemperature = i2;
            }
            // The high byte is not masked, so a byte value of 0x80 or more makes the result
            // negative. Example: bytes 6-7 of 0x34, 0x12 give 0x1234 (4660).
            faultStatus.co2Concentration = (bArr[7] << 8) | (bArr[6] & 255);
            // Example: a raw value of 200 gives 0.2.
            faultStatus.tvocConcentration = ((float) ByteUtils.unsignedByteAt(bArr, 8)) * 0.001f;
            faultStatus.pm10Concentration = (bArr[10] << 8) | (bArr[9] & 255);
            // Example: a raw value of 8 gives 0.08.
            faultStatus.formaldehydeConcentration = ((float) ByteUtils.unsignedByteAt(bArr, 11)) * 0.01f;
            faultStatus.flowRate = faultStatus.pm10Concentration;
            faultStatus.pressure = faultStatus.formaldehydeConcentration;
            faultStatus.maxSetTemp = faultStatus.formaldehydeConcentration;
            faultStatus.roomTemp = faultStatus.ambientTemperature;
            faultStatus.waterTemp = faultStatus.dewTemperature;
            faultStatus.stateValid = true;
            return faultStatus;
        }
        return null;
    }
}

/*
 * Parses framed RS-485 replies for one device protocol. createResponseFor checks each reply
 * against the Command that was sent: the frame must start with 0xaa, carry the device address at
 * byte 1 and end with 102, with a length byte at index 2 and a function byte at index 3.
 * createResponse handles full-status frames for a session by building its own Command from the
 * controller registered for that session. Both paths drop a leading "00" before "aa", cut the
 * payload from index 5 and pass query replies to parseFunctionData, which fills a FaultStatus with
 * environmental readings. Function 1 is a set acknowledgement and function 2 a query reply.
 */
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

public class Modbus485Parser014 extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState createResponse(String content, long sessionId) {
        try {
            // A frame is decoded only when a controller object is registered for this session;
            // otherwise the method falls through to null.
            DeviceControllerObject findSmartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(sessionId);
            if (findSmartDeviceControllerObject != null) {
                // Removing two hex characters drops one leading 00 byte, so the fixed offsets
                // below line up with the 0xaa byte at index 0.
                if (content.startsWith("00aa")) {
                    content = content.substring(2);
                    DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse 00aa我们去掉前面的00, 新的数据为" + content);
                }
                byte[] frame = ByteUtils.hexToBytes(content);
                int function = ByteUtils.unsignedByteAt(frame, 3);
                FaultStatus faultStatus = new FaultStatus();
                faultStatus.sessionId = sessionId;
                faultStatus.connected = false;
                faultStatus.dirty = false;
                faultStatus.rawBytes = null;
                if (2 == function) {
                    int nonPayloadLength = 3;
                    int lengthByte = ByteUtils.unsignedByteAt(frame, 2);
                    DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseFullStatusResponse: 查询返回全部状态");
                    if (lengthByte < nonPayloadLength) {
                        DebugLog.logError("Modbus485_014_ControllerParser", "parseFullStatusResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(lengthByte));
                        return null;
                    }
                    // The length byte counts three bytes beyond the payload, and the payload
                    // starts at frame index 5. For example, a length byte of 15 copies 12 bytes
                    // from indices 5 to 16. A length byte larger than the frame holds throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into null.
                    faultStatus.rawBytes = new byte[(lengthByte - nonPayloadLength)];
                    System.arraycopy(frame, 5, faultStatus.rawBytes, 0, faultStatus.rawBytes.length);
                    Command command = new Command();
                    command.commandId = R.id.commandIdFullState;
                    // createResponseFor reads retryLimit as the expected function byte, and 2 is
                    // the query function. parseFunctionData in this class does not read the
                    // command.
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
    public DeviceState createResponseFor(String content, Command command) {
        DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse: content=" + content + ",\ncommandObject=" + command);
        try {
            // The checks run in a fixed order: command, length, start byte, address, end byte,
            // function, then state object. The first one that fails logs and returns null, so
            // nothing is parsed from a short or mismatched frame.
            if (command == null) {
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            if (content.startsWith("00aa")) {
                content = content.substring(2);
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "parseResponse 00aa我们去掉前面的00, 新的数据为" + content);
            }
            byte[] frame = ByteUtils.hexToBytes(content);
            // Frames under seven bytes are rejected before any byte is read by a fixed index.
            if (frame.length < 7) {
                DebugLog.debugPrint("Modbus485_014_ControllerParser", "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            int startByte = ByteUtils.unsignedByteAt(frame, 0);
            if (startByte != Integer.parseInt("aa", 16)) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: fragmentStart，期待aa, 实际是" + ByteUtils.toPaddedHex2(startByte));
                return null;
            }
            int modbusAddress = ByteUtils.unsignedByteAt(frame, 1);
            if (command.modbusAddress != modbusAddress) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(command.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(modbusAddress));
                return null;
            }
            int endByte = ByteUtils.unsignedByteAt(frame, frame.length - 1);
            if (endByte != 102) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的帧结尾不符，期待102,实际是" + ByteUtils.toPaddedHex2(endByte));
                return null;
            }
            int lengthByte = ByteUtils.unsignedByteAt(frame, 2);
            int function = ByteUtils.unsignedByteAt(frame, 3);
            // The command's retryLimit serves as the expected function code, and -1 accepts any
            // function. For example, a command built by createResponse carries 2 and accepts only
            // query replies.
            int expectedFunction = command.retryLimit;
            if (expectedFunction != -1 && expectedFunction != function) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(expectedFunction) + ",实际是" + ByteUtils.toPaddedHex2(function));
                return null;
            }
            // The payload goes into a new state object of the command's protocol type, so
            // command.protocol decides which class parseFunctionData receives.
            DeviceState message = ProtocolFactory.createMessage(command.protocol);
            if (message == null) {
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }
            if (isSetFunction(function)) {
                if (command.isSetCommand) {
                    // A set reply is accepted only when it is an exact echo of the sent string.
                    // The comparison uses the text after the leading 00 is stripped and is
                    // case-sensitive hex text.
                    if (command.sendString.equals(content)) {
                        int nonPayloadLength = 3;
                        if (lengthByte < nonPayloadLength) {
                            DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(lengthByte));
                            return null;
                        }
                        message.rawBytes = new byte[(lengthByte - nonPayloadLength)];
                        // nonPayloadLength + 2 equals 5, the same payload start used in
                        // createResponse.
                        System.arraycopy(frame, nonPayloadLength + 2, message.rawBytes, 0, message.rawBytes.length);
                        DebugLog.logMessage("Modbus485_014_ControllerParser", "parseResponse: 设置成功");
                        return message;
                    }
                    DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到的设置反馈数据不符合，期待" + command.sendString + ",实际收到" + content);
                    return null;
                }
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                return null;
            } else if (isQueryFunction(function)) {
                if (!command.isSetCommand) {
                    int nonPayloadLength = 3;
                    if (lengthByte < nonPayloadLength) {
                        DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 响应数据的长度不符，实际是" + ByteUtils.toPaddedHex2(lengthByte));
                        return null;
                    }
                    message.rawBytes = new byte[(lengthByte - nonPayloadLength)];
                    System.arraycopy(frame, nonPayloadLength + 2, message.rawBytes, 0, message.rawBytes.length);
                    // parseFunctionData fills only FaultStatus objects and returns null for any
                    // other protocol state; that null is passed back unchanged.
                    DeviceState parsedState = parseFunctionData(command, message);
                    if (parsedState != null && parsedState.stateValid) {
                        DebugLog.logMessage("Modbus485_014_ControllerParser", "parseResponse: 查询返回全状态数据");
                        // The full hex text and a millisecond timestamp are stored only on states
                        // that parsed as valid.
                        parsedState.fullStateHexString = content;
                        parsedState.lastUpdateTime = new Date().getTime();
                    }
                    return parsedState;
                }
                DebugLog.logError("Modbus485_014_ControllerParser", "parseResponse: 收到了查询function#" + Integer.toHexString(function) + "的响应数据，但命令是设置操作，不解析");
                return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        // Function bytes other than 1 and 2 end here with null; this happens when the command's
        // expected function is -1.
        return null;
    }

    @Override
    public boolean isQueryFunction(int function) {
        return 2 == function;
    }

    @Override
    public boolean isSetFunction(int function) {
        return 1 == function;
    }

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState deviceState) {
        // The payload is read by fixed index up to byte 11, so it needs at least 12 bytes. A
        // shorter one throws ArrayIndexOutOfBoundsException, which both callers in this class
        // catch and turn into null.
        if (deviceState instanceof FaultStatus) {
            FaultStatus faultStatus = (FaultStatus) deviceState;
            byte[] data = faultStatus.rawBytes;
            int modelLevelByte = ByteUtils.unsignedByteAt(data, 0);
            // Byte 0 is split with ByteUtils.extractFourBits at shifts 4 and 0; the two fields go
            // to fanSpeed and faultLevel.
            faultStatus.fanSpeed = ByteUtils.extractFourBits(modelLevelByte, 4);
            faultStatus.faultLevel = ByteUtils.extractFourBits(modelLevelByte, 0);
            // Byte 1 is kept whole in statusCode2 and is also split into bit 7, bit 6 and the four
            // bits at shift 0.
            int statusByte = ByteUtils.unsignedByteAt(data, 1);
            faultStatus.statusCode2 = statusByte;
            faultStatus.flagState = ByteUtils.extractBit(statusByte, 7);
            faultStatus.pendingCode = ByteUtils.extractBit(statusByte, 6);
            faultStatus.modeCode = ByteUtils.extractFourBits(statusByte, 0);
            faultStatus.faultBits = ByteUtils.unsignedByteAt(data, 2);
            // 最高位为符号位，低7位为数值
            int ambientByte = ByteUtils.unsignedByteAt(data, 3);
            int ambientSign = ByteUtils.extractBit(ambientByte, 7);
            int ambientValue = ambientByte & 0x7f;
            // Example: 0x85 gives sign 1 and value 5, so -5, while 0x05 gives 5. This is sign and
            // magnitude rather than two's complement, so 0x80 reads as 0.
            if (ambientSign == 1) {
                faultStatus.ambientTemperature = ambientValue * -1;
            } else {
                faultStatus.ambientTemperature = ambientValue;
            }
            faultStatus.relativeHumidity = ByteUtils.unsignedByteAt(data, 4);
            int dewByte = ByteUtils.unsignedByteAt(data, 5);
            // The dew point in byte 5 uses the same sign-and-magnitude layout as byte 3.
            int dewSign = ByteUtils.extractBit(dewByte, 7);
            int dewValue = dewByte & 0x7f;
            if (dewSign == 1) {
                faultStatus.dewTemperature = dewValue * -1;
            } else {
                faultStatus.dewTemperature = dewValue;
            }
            // The CO2 value is little-endian, with byte 6 as the low byte and byte 7 as the high
            // byte. For example, 0x20 and 0x03 give 0x0320, which is 800.
            faultStatus.co2Concentration = (data[7] << 8) | (data[6] & 255);
            // TVOC and formaldehyde are single unsigned bytes scaled by 0.001 and 0.01, so a raw
            // 150 gives 0.15 and 1.5 respectively.
            faultStatus.tvocConcentration = ((float) ByteUtils.unsignedByteAt(data, 8)) * 0.001f;
            // PM10 uses the same little-endian pair layout, in bytes 9 and 10.
            faultStatus.pm10Concentration = (data[10] << 8) | (data[9] & 255);
            faultStatus.formaldehydeConcentration = ((float) ByteUtils.unsignedByteAt(data, 11)) * 0.01f;
            // The decoded readings are also copied into the general-purpose fields: PM10 into
            // flowRate, formaldehyde into pressure and maxSetTemp, ambient into roomTemp and dew
            // point into waterTemp.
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

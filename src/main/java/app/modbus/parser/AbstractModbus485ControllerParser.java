/*
 * Parses Modbus replies, which arrive as hex text, into DeviceState objects and leaves decoding of
 * the register payload to a subclass's parseFunctionData. createResponseFor checks a reply against
 * the command that was sent. It reshapes TCP_RTU frames into an RTU-shaped byte array, then checks
 * the slave address, exception replies and the function code. It then branches into write echoes,
 * which are accepted when the sent frame text contains the received text, or read payloads, which
 * are copied into rawBytes before parseFunctionData runs. createResponse handles a frame for a
 * session through parseFullStatusResponseImpl, which builds a default query command itself. An
 * ArrayIndexOutOfBoundsException in either path is caught and yields null.
 */
package app.modbus.parser;

import app.R;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.ComProtocolManager;
import app.device.command.ConnectionTarget;
import app.device.command.DeviceControllerObject;
import app.device.command2.BaseFrameBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.util.Date;

public abstract class AbstractModbus485ControllerParser extends ParserFactory {

    /**
     * The function code is fixed at 0x03, so this path returns a state only for frames whose
     * second byte is 0x03.
     */
    @Override
    public DeviceState createResponse(String dataStr, long sessionId) {
        return parseFullStatusResponseImpl(0x03, dataStr, sessionId);
    }

    /**
     * Returns null whenever the reply does not fit the command. On an address mismatch or a short
     * RTU read it also sets markedOldAt to -1 on the command, and the stale-marking goes no
     * further than that. An exception reply yields a bare state whose statusCode holds the Modbus
     * error code.
     */
    @Override
    public DeviceState createResponseFor(String content, CommandList.Command commandObject) {
        DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: content=" + content + ",\ncommandObject=" + commandObject);

        try {
            if (commandObject != null) {
                // Type 0 is used when no connection target is registered for the device MAC, so
                // such replies go down the RTU branch.
                int type = 0;
                ConnectionTarget t = ComProtocolManager.findTarget(commandObject.deviceMac);
                if (t != null) {
                    type = t.type;
                }
                byte[] bytes;
                int modbusAddress, newFunction;
                // Lowercased before the TCP_RTU branch replaces content, so the TCP_RTU echo
                // checks below compare against the original frame text, header included.
                String lowerContent = content.toLowerCase();

                if (type == 1) { //TCP_RTU
                    if (content.length() < 12) {
                        DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU返回的结果不是正确应答(报文长度过短<6Bytes)，可能是数据包不完整，忽略解析");
                        return null;
                    }
                    // The first 12 hex characters are a 6-byte header whose last byte gives the
                    // length of what follows. For example, a header ending in "06" requires at
                    // least 12 more hex characters.
                    int len = Integer.valueOf(content.substring(10, 12), 16);
                    String dataStr = content.substring(12);

                    if (dataStr.length() < len * 2) {
                        DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU返回的结果不是正确应答(数据长度过短<" + len + "Bytes)，可能是数据包不完整，忽略解析");
                        return null;
                    }

                    // Bytes beyond len are not trimmed. The rebuilt frame from encodeWithCrc
                    // replaces content, which is what gets stored in hexText and the full-state
                    // strings later.
                    bytes = BaseFrameBuilder.encodeWithCrc(dataStr);
                    content = ByteUtils.bytesToHex(bytes, "");
                    DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU dataStr=" + dataStr + ", re-compute content =" + content);

                } else { // RTU

                    // 10 hex characters are 5 bytes, the size of a Modbus exception reply and the
                    // shortest frame handled here.
                    if (content.length() < 10) {
                        DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: RTU返回的结果不是正确应答(数据长度过短<5Bytes)，可能是数据包不完整，忽略解析");
                        return null;
                    }

                    bytes = ByteUtils.hexToBytes(content);
                }

                modbusAddress = ByteUtils.unsignedByteAt(bytes, 0);
                if (commandObject.modbusAddress != modbusAddress) {
                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(commandObject.modbusAddress) +
                            ",实际是" + ByteUtils.toPaddedHex2(modbusAddress));
                    commandObject.markedOldAt = -1; // 过期了
                    return null;
                }

                // Checked before the function byte, so an exception reply, whose function has bit
                // 7 set, never reaches the function comparison.
                int errorCode = checkComError(commandObject, bytes);
                if (errorCode > 0) {
                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: checkComError " + errorCode);
                    DeviceState state = ProtocolFactory.createMessage(commandObject.protocol);
                    if (state != null) {
                        state.statusCode = errorCode;
                    }
                    return state;
                }

                newFunction = ByteUtils.unsignedByteAt(bytes, 1);
                // retryLimit holds the expected function code here, and a value of -1 turns the
                // check off. Both parseFullStatusResponseImpl and the gateway parser set it this
                // way.
                if (commandObject.retryLimit != -1 && commandObject.retryLimit != newFunction) {
                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(commandObject.retryLimit) +
                            ",实际是" + ByteUtils.toPaddedHex2(newFunction));
                    return null;
                }

                DeviceState state = ProtocolFactory.createMessage(commandObject.protocol);
                if (state == null) {
                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 没有找到协议状态对象Controller");
                    return null;
                }

                state.sessionId = commandObject.sid;

                // A write reply must be exactly 8 bytes. Any other length returns null without a
                // log line.
                if (isSetFunction(newFunction)) { // 设置的功能码返回
                    if (!commandObject.isSetCommand) {
                        DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                        return null;
                    } else {

                        if (type == 1) { // TCP_RTU
                            if (bytes.length == 8) {
                                // For functions 15 and 16 the reply echoes only address, function,
                                // start address and count. Only those 6 bytes, as 12 hex
                                // characters after the 6-byte TCP header, are looked up in
                                // sendString. For functions 5 and 6 the whole received text must
                                // appear in sendString, which therefore has to hold lowercase hex.
                                if (newFunction == 16 || newFunction == 15) {
                                    if (commandObject.sendString.contains(lowerContent.substring(12, 24))) { // 发送的设置报文包含接收回来的数据，表示一致，成功
                                        DeviceState resultState = buildSetSuccess(commandObject, state, bytes);
                                        resultState.sessionId = commandObject.sid;
                                        DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU 多寄存器设置成功");
                                        return resultState;
                                    }
                                } else if (commandObject.sendString.contains(lowerContent)) { // 发送的设置报文包含接收回来的数据，表示一致，成功
                                    DeviceState resultState = buildSetSuccess(commandObject, state, bytes);
                                    resultState.sessionId = commandObject.sid;
                                    DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU 设置成功");
                                    return resultState;
                                } else {
                                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: TCP_RTU 收到的设置反馈数据不符合，期待" + commandObject.sendString + ",实际收到" + content);
                                }
                            }

                            // Also reached when a multi-register echo does not match, and in that
                            // case nothing is logged.
                            return null;
                        } else { // RTU

                            if (bytes.length == 8) {
                                if (newFunction == 16 || newFunction == 15) { // 多个寄存器设置
                                    if (commandObject.sendString.contains(lowerContent.substring(0, 12))) { // 发送的设置报文包含接收回来的数据，表示一致，成功
                                        DeviceState resultState = buildSetSuccess(commandObject, state, bytes);
                                        resultState.sessionId = commandObject.sid;
                                        DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: 多寄存器设置成功");
                                        return resultState;
                                    }
                                } else if (commandObject.sendString.contains(lowerContent)) { // 发送的设置报文包含接收回来的数据，表示一致，成功
                                    DeviceState resultState = buildSetSuccess(commandObject, state, bytes);
                                    resultState.sessionId = commandObject.sid;
                                    DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: 设置成功");
                                    return resultState;
                                } else {
                                    DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 收到的设置反馈数据不符合，期待" + commandObject.sendString + ",实际收到" + content);
                                }
                            }
                            return null;
                        }
                    }
                }

                if (isQueryFunction(newFunction)) {
                    if (commandObject.isSetCommand) {
                        DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 收到了查询function#" + Integer.toHexString(newFunction) + "的响应数据，但命令是设置操作，不解析");
                        return null;
                    }
                    if (type == 1) { // TCP_RTU

                        // No length or CRC check is done on this branch. A byte count larger than
                        // the frame makes arraycopy throw, the exception is caught below, and the
                        // result is null.
                        int dataLength = ByteUtils.unsignedByteAt(bytes, 2);
                        byte[] rawBytes = state.rawBytes = new byte[dataLength];
                        state.hexText = content;
                        // 复制数据部分
                        System.arraycopy(bytes, 3, rawBytes, 0, dataLength);
                    } else {

                        int dataLength = ByteUtils.unsignedByteAt(bytes, 2);

                        // A frame is address, function, count, data and a 2-byte CRC. For a count
                        // of 4 the frame needs 9 bytes, the CRC covers the first 7, and the CRC is
                        // read at index 7. Trailing extra bytes are allowed.
                        int minReqSize = dataLength + 5;
                        if (minReqSize > bytes.length) {
                            int length = bytes.length;
                            String sk = commandObject.commandName + "#" + commandObject.sid;
                            DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: 数据长度+crc校验位应该是 " + minReqSize + ", 而返回的数据长度是" + length + " 不符合，忽略本次数据, tag= " + sk);
                            commandObject.markedOldAt = -1; // 过期了
                            return null;
                        }

                        byte[] dataBytes = new byte[minReqSize - 2];
                        System.arraycopy(bytes, 0, dataBytes, 0, minReqSize - 2);
                        int computeCRC = BaseFrameBuilder.crc16(dataBytes);
                        // The Modbus CRC is sent low byte first, hence the little-endian read.
                        int dataCRC = ByteUtils.readShortLittleEndian(bytes, minReqSize - 2);
                        if (computeCRC != dataCRC) {
                            String sk = commandObject.commandName + "#" + commandObject.sid;
                            DebugLog.logError("AbstractModbus485ControllerParser", "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合, 忽略本次数据, tag= " + sk);
                            return null;
                        }
                        String computeCRCHex = Integer.toHexString(computeCRC);
                        String dataCRCHex = Integer.toHexString(dataCRC);

                        String sk = commandObject.commandName + "#" + commandObject.sid;
                        DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex + ", tag= " + sk);

                        byte[] rawBytes = state.rawBytes = new byte[dataLength];
                        state.hexText = content;
                        // 复制数据部分
                        System.arraycopy(bytes, 3, rawBytes, 0, dataLength);
                    }

                    // 解析功能数据
                    DeviceState ret = parseFunctionData(commandObject, state);

                    // Only one of the two hex strings is stored. stateValid takes precedence over
                    // fullStated, and only the stateValid case refreshes lastUpdateTime.
                    if (ret != null) {
                        ret.sessionId = commandObject.sid;
                        if (ret.stateValid) {
                            DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: 查询返回isFullStated数据");
                            ret.fullStateHexString = content;
                            ret.lastUpdateTime = new Date().getTime();
                        } else if (ret.fullStated) {
                            DebugLog.logMessage("AbstractModbus485ControllerParser", "parseResponse: 查询返回isFullStated2数据");
                            ret.fullState2HexString = content;

                        }
                    }

                    return ret;
                }

            } else {
                DebugLog.debugPrint("AbstractModbus485ControllerParser", "parseResponse: 没有命令响应返回数据，不解析");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An exception reply is 5 bytes: address, function with bit 7 set, error code and CRC. For
     * example, 01 83 02 plus two CRC bytes returns 2. Any other frame returns -1.
     */
    public int checkComError(CommandList.Command commandObject, byte[] rawBytes) {
        if (rawBytes.length == 5) {
            if (ByteUtils.extractBit(rawBytes[1], 7) == 1) {
                return rawBytes[2]; // error code
            }
        }
        return -1;
    }

    /**
     * The read functions coils, discrete inputs, holding registers and input registers.
     */
    public boolean isQueryFunction(int function) {
        return 0x03 == function || 0x04 == function || 0x01 == function || 0x02 == function;
    }

    /**
     * The write functions single coil, single register, multiple coils and multiple registers.
     */
    public boolean isSetFunction(int function) {
        return 0x06 == function || 0x10 == function || 0x05 == function || 0x0F == function;
    }

    /**
     * Receives a state whose rawBytes holds only the data bytes after the byte count. Returning
     * null means the reply was not handled. Setting stateValid or fullStated decides which hex
     * string the caller stores.
     */
    public abstract DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState deviceState);

    /**
     * Unlike createResponseFor, this path checks neither the slave address nor the CRC, and
     * returns null when the function byte differs or no controller is registered for the session.
     * The command built here takes its remaining fields from the controller object via updateFrom.
     * With retryLimit set to the function, it matches what createResponseFor expects.
     */
    public DeviceState parseFullStatusResponseImpl(int function, String dataStr, long sessionId) {
        try {
            DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(sessionId);
            if (deviceControllerObject != null) {
                byte[] byteData = ByteUtils.hexToBytes(dataStr);
                int newFunction = ByteUtils.unsignedByteAt(byteData, 1);

                DeviceState deviceState = ProtocolFactory.createMessage(deviceControllerObject.protocol);
                deviceState.sessionId = sessionId;
                deviceState.connected = false;
                deviceState.rawBytes = null;

                if (newFunction == function) {
                    int dataLength = ByteUtils.unsignedByteAt(byteData, 2);

                    byte[] act_rawBytes = deviceState.rawBytes = new byte[dataLength];
                    // 复制数据部分
                    System.arraycopy(byteData, 3, act_rawBytes, 0, dataLength);
                    CommandList.Command commandObject = new CommandList.Command();
                    commandObject.commandId = R.string.command_query_auto;
                    commandObject.retryLimit = function; // 默认的Function
                    commandObject.updateFrom(deviceControllerObject);

                    // 解析功能数据
                    DeviceState act_deviceState = parseFunctionData(commandObject, deviceState);

                    if (act_deviceState != null && act_deviceState.stateValid) {
                        DebugLog.logMessage("AbstractModbus485ControllerParser", "parseFullStatusResponseImpl: 查询返回全状态数据 " + commandObject.commandName);
                        act_deviceState.fullStateHexString = dataStr;
                    }

                    return act_deviceState;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The one-byte rawBytes value 1 is how callers tell a confirmed write from a read result.
     */
    public DeviceState buildSetSuccess(CommandList.Command c, DeviceState state, byte[] bytes) {
        state.rawBytes = new byte[1];
        state.rawBytes[0] = 1; // 自定义：表示设置成功
        return state;
    }
}

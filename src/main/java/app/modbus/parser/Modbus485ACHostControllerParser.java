/*
 * Turns a hex-encoded Modbus RTU reply from an air-conditioning host controller into a
 * DeviceState. createResponseFor matches the reply to its pending command by slave address, error
 * reply and function code. It then either confirms a write by its echo or, for a read, checks the
 * CRC-16, copies the data area into rawBytes and hands the state to parseFunctionData.
 * parseFullStatusResponseImpl handles automatic polls: it looks up the device by session id,
 * builds a query command from that device and feeds the data area to the same parseFunctionData.
 * Both entry points catch ArrayIndexOutOfBoundsException from short frames and return null.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.BaseFrameBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatusInfo;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.util.Date;

public class Modbus485ACHostControllerParser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_080_ACHost_ControllerParser";

    /**
     * Every rejected frame gives null. A non-null result is one of three things: an error state
     * from checkComError, a write confirmation from buildSetSuccess, or whatever parseFunctionData
     * builds for a read. Write and read results get the command's sid as their sessionId.
     */
    @Override
    public DeviceState createResponseFor(String content, CommandList.Command commandObject) {
        DebugLog.debugPrint(TAG, "parseResponse: content=" + content + ",\ncommandObject=" + commandObject);

        try {

            if (commandObject == null) {
                DebugLog.debugPrint(TAG, "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }

            // 如果长度过短，不予解析:
            byte[] data = ByteUtils.hexToBytes(content);
            // Five bytes is the floor before any indexing; the branches below add their own length
            // checks, exactly 6 bytes for writes and count + 6 for reads.
            if (data.length < 5) {// 至少需要5个字节
                DebugLog.debugPrint(TAG, "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }

            // 第一个字节
            int slaveID = ByteUtils.unsignedByteAt(data, 0);
            // Byte 0 is the slave address. A reply from another slave is dropped and the command
            // gets markedOldAt = -1, the same marking used when a read's length byte overruns the
            // frame.
            if (commandObject.modbusAddress != slaveID) {
                DebugLog.logError(TAG, "parseResponse: 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(commandObject.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(slaveID));
                commandObject.markedOldAt = -1;// 数据包不对，不解析，同时，这个命令应该废弃掉
                return null;
            }

            // 判断转换错误
            int errorFunction = checkComError(commandObject, data);
            if (errorFunction > 0) {
                DeviceState subMessageResponse = ProtocolFactory.createMessage(commandObject.protocol);
                if (subMessageResponse != null) {
                    subMessageResponse.statusCode = errorFunction;
                }

                return subMessageResponse;
            }

            int functionCode = ByteUtils.unsignedByteAt(data, 1);
            // retryLimit holds the function code the command was sent with; -1 skips the
            // comparison, so a reply with any function code is accepted for that command.
            int usedFunction = commandObject.retryLimit;// 这个里面记录了查询对象的功能码
            if (usedFunction != -1) {// 排除自动查询命令的option
                if (usedFunction != functionCode) {
                    DebugLog.logError(TAG, "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(usedFunction) + ",实际是" + ByteUtils.toPaddedHex2(functionCode));
                    return null;
                }
            }

            DeviceState info = ProtocolFactory.createMessage(commandObject.protocol);
            if (info == null) {
                DebugLog.logError(TAG, "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }

            info.sessionId = commandObject.sid;

            // 根据功能码，去解析:
            if (isSetFunction(functionCode)) {// 设置功能

                // A write reply only matches a command flagged isSetCommand, and the query branch
                // below rejects replies to commands that are.
                if (!commandObject.isSetCommand) {
                    DebugLog.logError(TAG, "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                    return null;
                }

                if (data.length != 6) {// 设置的响应都是 6个字节
                    return null;
                }

                // The reply must contain the first 8 hex characters, the first 4 bytes, of the
                // sent frame; a frame sent as 01 10 00 20 ... accepts any reply containing
                // 01100020. Both this contains and the equals below are case-sensitive, so the
                // sent and received hex must use the same letter case.
                if (functionCode == 0x10 || functionCode == 0x10) {// 多寄存器
                    if (!content.contains(commandObject.sendString.substring(0, 8))) {
                        return null;// 不是作为本次的数据
                    }

                    DeviceState msg = this.buildSetSuccess(commandObject, info, data);
                    msg.sessionId = commandObject.sid;
                    DebugLog.logMessage(TAG, "parseResponse: 多寄存器设置成功");
                    return msg;
                }

                // Other write functions must echo the sent frame character for character.
                if (commandObject.sendString.equals(content)) {// 回复的数据跟发送的一致，就是成功
                    DeviceState msg = this.buildSetSuccess(commandObject, info, data);
                    msg.sessionId = commandObject.sid;
                    DebugLog.logMessage(TAG, "parseResponse: 设置成功");
                    return msg;
                }

                DebugLog.logError(TAG, "parseResponse: 收到的设置反馈数据不符合，期待" + commandObject.sendString + ",实际收到" + content);
                return null;

            } else if (isQueryFunction(functionCode)) {// 可能是查询函数功能码
                if (commandObject.isSetCommand) {
                    DebugLog.logError(TAG, "parseResponse: 收到了查询function#" + Integer.toHexString(functionCode) + "的响应数据，但命令是设置操作，不解析");
                    return null;
                }

                // Byte 2 must be zero. The data length is then read from byte 3, so the data area
                // starts at byte 4.
                int validStartAddress = 0x0000;// 起始寄存器强制为 0x00
                int start = ByteUtils.unsignedByteAt(data, 2);
                if (start != validStartAddress) {// 如果这部分不为0
                    DebugLog.logError(TAG, "parseResponse: 收到了查询function#" + Integer.toHexString(functionCode) + "的响应数据，但起始寄存器地址不是0x00，不解析");
                    return null;
                }

                // 解析有效数据
                int validContentCount = ByteUtils.unsignedByteAt(data, 3);// 数据的长度就是 字节的长度

                // With a count of 36, the data is bytes 4..39 and the CRC bytes 40..41, so the
                // frame must hold at least 42 bytes; anything after the CRC is ignored.
                int validCRCPositionStart = validContentCount + 4;
                int validCRCPositionEnd = validContentCount + 4 + 2;

                //=============动态跳动crc校验位=============
                if (validCRCPositionEnd > data.length) {
                    int length = data.length;
                    String tag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(TAG, "parseResponse: 数据长度+crc校验位应该是 " + validCRCPositionEnd + ", 而返回的数据长度是" + length + " 不符合，忽略本次数据, tag= " + tag);
                    commandObject.markedOldAt = -1;// 数据包不对，不解析，同时，这个命令应该废弃掉
                    return null;
                }
                //=============动态跳动crc校验位 end=============

                int bytesLength = validCRCPositionStart;

                // The CRC-16 covers every byte before the CRC field: bytes 0..3 and the data area.
                byte[] temp = new byte[bytesLength];
                System.arraycopy(data, 0, temp, 0, bytesLength);
                int computeCRC = BaseFrameBuilder.crc16(temp);

                //动态CRC校验位
                int dataCRC = ByteUtils.readShortLittleEndian(data, validCRCPositionStart);

                // The stored CRC is read low byte first, so bytes 0x34 0x12 match a computed
                // 0x1234. A mismatch returns null without setting markedOldAt.
                if (computeCRC != dataCRC) {// CRC错误是需要忽略掉的
                    String tag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.logError(TAG, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合, 忽略本次数据, tag= " + tag);
                    return null;
                }else {
                    String computeCRCHex = Integer.toHexString(computeCRC);
                    String dataCRCHex = Integer.toHexString(dataCRC);
                    String tag = commandObject.tag + "#" + commandObject.sid;
                    DebugLog.debugPrint(TAG, "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex + ", tag= " + tag);
                }

                // 把查询头部截取掉，剩下的就是有效数据

                byte[] bytes = new byte[validContentCount];
                // 设置下hexText，方便应用层匹配
                info.rawBytes = bytes;
                info.hexText = content;

                // This fills the array already stored in info.rawBytes, so the state sees the
                // copied data. It copies validContentCount bytes starting at byte 4.
                System.arraycopy(data, 4, bytes, 0, bytes.length);

                // 同时要解析数据区的语义代码
                DeviceState state = parseFunctionData(commandObject, info);
                // Only a state that parseFunctionData marks stateValid gets the whole reply in
                // fullStateHexString and a receive time in epoch milliseconds.
                if (state != null) {
                    state.sessionId = commandObject.sid;

                    if (state.stateValid) {
                        // 完全的，设置下这个数据:
                        DebugLog.logMessage(TAG, "parseResponse: 查询返回全状态数据");
                        state.fullStateHexString = content;
                        state.lastUpdateTime = new Date().getTime();
                    }
                }

                return state;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Reached when the function code is neither a write nor a query function, or after a short
        // frame throws.
        return null;
    }

    /**
     * responseRegisterAddress is compared with the function byte at index 1. Unlike
     * createResponseFor, this path checks no slave address and no CRC. It copies the data area
     * from byte 4 using the length in byte 3. It returns null when no device matches sid, when the
     * function byte differs, when byte 2 is non-zero, or when parseFunctionData rejects the state
     * type.
     */
    @Override
    public DeviceState parseFullStatusResponseImpl(int responseRegisterAddress, String content, long sid) {
        // 模拟自动查询的命令对象,用于自动查询:
        try {

            DeviceControllerObject deviceObject = app.command.ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
            if (deviceObject != null) {

                byte[] data = ByteUtils.hexToBytes(content);

                int functionCode = ByteUtils.unsignedByteAt(data, 1);

                // 初始化空的对象,如果解析成功,就用实际解析后的数据:
                DeviceState info = ProtocolFactory.createMessage(deviceObject.protocol);
                info.sessionId = sid;
                info.connected = false;
                info.rawBytes = null;

                // 只要 匹配的功能码就ok:
                if (functionCode == responseRegisterAddress) {

                    int validStartAddress = 0x0000;// 起始寄存器强制为 0x00
                    int start = ByteUtils.unsignedByteAt(data, 2);
                    if (start != validStartAddress) {// 如果这部分不为0
                        DebugLog.logError(TAG, "parseFullStatusResponseImpl: 收到了function#" + Integer.toHexString(functionCode) + "的响应数据，但起始寄存器地址不是0x00，不解析");
                        return null;
                    }

                    // 解析有效数据
                    int length = ByteUtils.unsignedByteAt(data, 3);// 数据的长度就是 字节的长度

                    byte[] bytes = new byte[length];

                    System.arraycopy(data, 3 + 1, bytes, 0, bytes.length);

                    info.rawBytes = bytes;

                    // 模拟一个查询完全状态的对象,用于解析:
                    CommandList.Command commandObject = new CommandList.Command();
                    commandObject.commandId = R.string.command_query_auto;
                    commandObject.retryLimit = responseRegisterAddress;// 记录下查询的功能码
                    commandObject.updateFrom(deviceObject);// 记录一些slave信息

                    info = parseFunctionData(commandObject, info);
                    if (info != null) {
                        if (info.stateValid) {
                            // 完全的，设置下这个数据:
                            DebugLog.logMessage(TAG, "parseFullStatusResponseImpl: 返回全状态数据 " + commandObject.tag);

                            // Only fullStateHexString is set here; no lastUpdateTime is stamped on
                            // this path.
                            info.fullStateHexString = content;// 完全的状态数据
                        }

                        return info;
                    }

                    return null;

                }

            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads fixed byte offsets 0-5, 27-28 and 31-35, so rawBytes must hold at least 36 bytes. Any
     * state that is not a DeviceStatusInfo yields null; a decoded one always gets stateValid,
     * which makes the callers keep the full reply.
     */
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState state) {

        if (state instanceof DeviceStatusInfo) {
            DeviceStatusInfo messageDeviceStatus = (DeviceStatusInfo) state;
            messageDeviceStatus.switchCode = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 0);
            // The on/off bit is stored in fanSpeed. When it reads 0, the set temperature is forced
            // to 10.
            int switchAttribute = ByteUtils.extractBit(messageDeviceStatus.switchCode, 0);//1 = 开，0 = 关
            messageDeviceStatus.fanSpeed = switchAttribute;//开关状态
            if (switchAttribute == 0) {
                messageDeviceStatus.setSetTemp(10);
            }
            //实际设备型号
            messageDeviceStatus.modelType = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 1);
            // The byte is widened to float without scaling, so 0x2D reads as 45.0.
            messageDeviceStatus.outletTargetTemp = 1f * ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 2);//目标出水温度
            messageDeviceStatus.sourceCode = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 3);
            messageDeviceStatus.outletCode = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 4);
            messageDeviceStatus.heatingMode = ByteUtils.extractBit(messageDeviceStatus.outletCode, 2);//0 = 制热，1 = 制冷
            messageDeviceStatus.fanSetting = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 5);

            // Both water temperatures are stored as raw unsigned bytes, 0..255, with no offset or
            // scale.
            messageDeviceStatus.entryWaterTemp = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 27);
            messageDeviceStatus.leaveWaterTemp = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 28);
            //剩下四个字节操作标识 0 无操作 其他为设置
            messageDeviceStatus.modeFlags = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 31);
            messageDeviceStatus.windFlags = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 32);
            messageDeviceStatus.tempFlags = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 33);
            messageDeviceStatus.levelFlags = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 34);
            //最后一个是故障代码
            messageDeviceStatus.faultFlags = ByteUtils.unsignedByteAt(messageDeviceStatus.rawBytes, 35);
            messageDeviceStatus.stateValid = true;

            DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态 出水温度=" + messageDeviceStatus.leaveWaterTemp + " ,进水温度=" + messageDeviceStatus.entryWaterTemp + " ,设定温度=" + messageDeviceStatus.outletTargetTemp);

            return messageDeviceStatus;
        }

        return null;
    }
}

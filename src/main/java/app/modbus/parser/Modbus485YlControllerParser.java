/*
 * Decodes replies from one Modbus controller directly from the hex string, without going through
 * parseFunctionData. createResponse builds a full-status DeviceStatus from a function 03 reply.
 * createResponseFor first checks the reply against the command that was sent: the slave address,
 * the expected function code, and whether the command reads or writes. It then decodes a read of
 * holding registers (03), coils (01) or input registers (04), or confirms a single-register write
 * (06). Mismatches, short replies and caught index overruns all end in null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import java.util.Date;

/**
 * 对009 Modbus485 Controller 的响应字符串进行解析
 */

public class Modbus485YlControllerParser extends AbstractModbus485ControllerParser {
    public Modbus485YlControllerParser() {

    }

    /**
     * 创建全部状态信息响应
     */
    @Override
    public DeviceState createResponse(String responseString, long sessionId) {
        // A reply shorter than 41 bytes returns null before any state is built. Those 41 bytes are
        // the address, the function, the byte count, the 36 data bytes that the reads up to offset
        // 34 need, and the two-byte CRC. A long enough reply whose function code is not 3 is built
        // but then dropped, which also gives null.
        try {
            byte[] responseBytes = ByteUtils.hexToBytes(responseString);
            int function = ByteUtils.unsignedByteAt(responseBytes, 1);
            if (responseBytes.length < 41) {
                DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseFullStatusResponse: 返回的结果不是正确应答(数据长度过短)，长度为" + responseBytes.length);
                return null;
            }
            // The state is created fresh for each reply, with connected and dirty cleared and no
            // raw data; fields are filled only once function 3 is confirmed.
            DeviceStatus fullStatus = new DeviceStatus(2);
            fullStatus.sessionId = sessionId;
            fullStatus.connected = false;
            fullStatus.dirty = false;
            fullStatus.rawBytes = null;
            if (function == 3) {
                // The byte count at index 2 sets how many bytes after the 3-byte header become
                // rawBytes; the reads below need it to be at least 36.
                int dataLength = ByteUtils.unsignedByteAt(responseBytes, 2);
                if (responseBytes.length >= 41) {
                    DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseFullStatusResponse: 查询03H寄存器返回全部状态");
                    fullStatus.rawBytes = new byte[dataLength];
                    System.arraycopy(responseBytes, 3, fullStatus.rawBytes, 0, dataLength);

                    //模块风机风速
                    int moduleFanSpeed = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 0);
                    fullStatus.fanSpeed = moduleFanSpeed;

                    //机组模式
                    int modelType = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 2);
                    fullStatus.modelType = modelType;

                    //风机设置
                    int fanSetting = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 4);
                    fullStatus.fanSetting = fanSetting;

                    //设置温度 * 0.1
                    int setTemp = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 6);
                    // The register holds tenths of a degree: 235 gives 23.5.
                    fullStatus.setTemp = setTemp * 0.1F;
                    //开关机状态
                    int runFlag = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 10);
                    fullStatus.runFlag = runFlag;

                    int speedLevel = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 16);
                    fullStatus.speedLevel = speedLevel;
                    //工作模式
                    int workMode = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 28);
                    fullStatus.workMode = workMode;
                    int flags = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 30);
                    fullStatus.extraFlags = flags;
                    //设置温度最大值
                    int maxSetTemp = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 32);
                    // The maximum and minimum are stored as raw register values, without the 0.1
                    // scaling applied to setTemp.
                    fullStatus.maxSetTemp = maxSetTemp;
                    //设置温度最小值
                    int minSetTemp = ByteUtils.readShortBigEndian(fullStatus.rawBytes, 34);
                    fullStatus.minSetTemp = minSetTemp;

                    // stateValid is set only on this path; every other outcome returns null.
                    fullStatus.stateValid = true;
                    return fullStatus;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            //响应字符串长度过短(数组下标越界)会抛出异常
            ex.printStackTrace();
        }
        // This is reached when the function is not 3, or after the catch swallows an index overrun
        // from a short or inconsistent reply.
        return null;
    }

    @Override
    public DeviceState createResponseFor(String responseString, CommandList.Command associateCommand) {
        // Checks run in a fixed order, each returning null on failure. A command must exist, the
        // reply's first byte must equal the command's modbusAddress, and its function must match
        // the command's retryLimit value unless that value is -1. The reply also needs at least 6
        // bytes; only then is the function dispatched.
        try {
            if (associateCommand == null) {
                DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            byte[] responseBytes = ByteUtils.hexToBytes(responseString);
            int modbusAddress = ByteUtils.unsignedByteAt(responseBytes, 0);
            if (associateCommand.modbusAddress != modbusAddress) {
                DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 响应数据的modbusAddress不符，期待" +
                        ByteUtils.toPaddedHex2(associateCommand.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(modbusAddress));
                return null;
            }
            int function = ByteUtils.unsignedByteAt(responseBytes, 1);

            // The expected function code is taken from the command's retryLimit field, so for
            // example retryLimit 3 accepts only function 3 replies.
            int requestFunction = associateCommand.retryLimit;
            // -1 表示不限定功能码
            if (requestFunction != -1 && requestFunction != function) {
                DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 响应数据的function不符，期待" +
                        ByteUtils.toPaddedHex2(requestFunction) + ",实际是" + ByteUtils.toPaddedHex2(function));
                return null;
            }

            // Six bytes is the smallest function 01 reply: address, function, byte count, one data
            // byte and the two-byte CRC.
            if (responseBytes.length < 6) {
                DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseResponse: 返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            // No sessionId is set on this state, unlike in createResponse.
            DeviceStatus singleState = new DeviceStatus(9);
            singleState.connected = false;
            singleState.dirty = false;
            singleState.rawBytes = null;
            // Function codes other than 03, 06, 01 and 04 skip every branch and end in null.
            if (function == 3 ||
                    function == 6 ||
                    function == 1 ||
                    function == 4
                    ) {
                if (function == 3) {
                    // Direction must match the command: a read reply (03, 01 or 04) for a set
                    // command, or a 06 reply for a read command, is rejected.
                    if (associateCommand.isSetCommand) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 收到了查询03H寄存器的响应数据，但命令是设置操作，不解析");
                        return null;
                    }
                    int dataLength = ByteUtils.unsignedByteAt(responseBytes, 2);
                    // This is the same 41-byte minimum as in createResponse; a shorter 03 reply
                    // falls through to null.
                    if (responseBytes.length >= 41) {
                        DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseResponse: 查询03H寄存器返回全部状态");
                        singleState.rawBytes = new byte[dataLength];
                        System.arraycopy(responseBytes, 3, singleState.rawBytes, 0, dataLength);

                        //模块风机风速
                        int moduleFanSpeed = ByteUtils.readShortBigEndian(singleState.rawBytes, 0);
                        singleState.fanSpeed = moduleFanSpeed;

                        //机组模式
                        int modelType = ByteUtils.readShortBigEndian(singleState.rawBytes, 2);
                        singleState.modelType = modelType;

                        //风机设置
                        int fanSetting = ByteUtils.readShortBigEndian(singleState.rawBytes, 4);
                        singleState.fanSetting = fanSetting;

                        //设置温度 * 0.1
                        int setTemp = ByteUtils.readShortBigEndian(singleState.rawBytes, 6);
                        // As in createResponse, this keeps the fraction: 235 gives 23.5.
                        singleState.setTemp = setTemp * 0.1F;
                        //开关机状态
                        int runFlag = ByteUtils.readShortBigEndian(singleState.rawBytes, 10);
                        singleState.runFlag = runFlag;

                        int speedLevel = ByteUtils.readShortBigEndian(singleState.rawBytes, 16);
                        singleState.speedLevel = speedLevel;
                        //工作模式
                        int workMode = ByteUtils.readShortBigEndian(singleState.rawBytes, 28);
                        singleState.workMode = workMode;
                        int flags = ByteUtils.readShortBigEndian(singleState.rawBytes, 30);
                        singleState.extraFlags = flags;
                        //设置温度最大值
                        int maxSetTemp = ByteUtils.readShortBigEndian(singleState.rawBytes, 32);
                        singleState.maxSetTemp = maxSetTemp;
                        //设置温度最小值
                        int minSetTemp = ByteUtils.readShortBigEndian(singleState.rawBytes, 34);
                        singleState.minSetTemp = minSetTemp;
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: minSetTem=" + singleState.minSetTemp + ",maxSetTem= " + singleState.maxSetTemp);

                        singleState.stateValid = true;
                        // Unlike createResponse, this path keeps the whole reply string and stamps
                        // the decode time in epoch milliseconds.
                        singleState.fullStateHexString = responseString;
                        singleState.lastUpdateTime = (new Date()).getTime();
                        return singleState;
                    }
                } else if (function == 6) {
                    if (!associateCommand.isSetCommand) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                        return null;
                    }

                    // A Modbus 06 reply echoes the 8-byte request (address, function, register,
                    // value, CRC), so success means the reply string equals sendString exactly,
                    // including the case of its hex digits.
                    if (responseBytes.length == 8 && associateCommand.sendString.equals(responseString)) {
                        singleState.label = responseString;

                        // Bytes 4 and 5 of the echo are the value written, and they are kept as
                        // rawBytes.
                        singleState.rawBytes = new byte[2];
                        System.arraycopy(responseBytes, 4, singleState.rawBytes, 0, 2);
                        DebugLog.logMessage("Modbus485_009_yl_ControllerParser", "parseResponse: 设置成功");
                        return singleState;
                    } else {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 收到的设置反馈数据不符合，期待" +
                                associateCommand.sendString + ",实际收到" + responseString);
                        return null;
                    }
                } else if (function == 1) {
                    if (associateCommand.isSetCommand) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 收到了查询01H寄存器的响应数据，但命令是设置操作，不解析");
                        return null;
                    }
                    if (responseBytes.length < 6) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 查询01H寄存器应该返回6个字节的数据");
                        return null;
                    }
                    // A byte count of 0 skips this block and ends in null.
                    int dataLength = ByteUtils.unsignedByteAt(responseBytes, 2);
                    if (dataLength > 0) {
                        // statusBits holds only the first data byte, which carries the first eight
                        // coils; the full data goes to rawBytes and, as a hex string, to
                        // fullStateHex.
                        int result01H = ByteUtils.unsignedByteAt(responseBytes, 3);
                        singleState.rawBytes = new byte[dataLength];
                        System.arraycopy(responseBytes, 3, singleState.rawBytes, 0, dataLength);
                        singleState.statusBits = result01H;
                        singleState.statusRead = true;
                        singleState.fullStateHex = ByteUtils.bytesToHex(singleState.rawBytes, "");
                        DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseResponse: 查询01H寄存器 返回result01H数据 " + singleState.statusBits);
                        return singleState;
                    }
                } else if (function == 4) {
                    if (associateCommand.isSetCommand) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 收到了查询04H寄存器的响应数据，但命令是设置操作，不解析");
                        return null;
                    }
                    if (responseBytes.length < 9) {
                        DebugLog.logError("Modbus485_009_yl_ControllerParser", "parseResponse: 查询04H寄存器应该返回9个字节的数据");
                        return null;
                    }
                    // 04H 就是返回温度的
                    int dataLength = ByteUtils.unsignedByteAt(responseBytes, 2);
                    // Only the first input register is decoded, in tenths, so 215 gives 21.5;
                    // enabled is set alongside it.
                    if (dataLength > 0) {
                        singleState.rawBytes = new byte[dataLength];
                        System.arraycopy(responseBytes, 3, singleState.rawBytes, 0, dataLength);

                        //输入量1 * 0.1
                        int indoorTemperature = ByteUtils.readShortBigEndian(singleState.rawBytes, 0);
                        singleState.indoorTemp = indoorTemperature * 0.1F;
                        singleState.enabled = true;

                        DebugLog.debugPrint("Modbus485_009_yl_ControllerParser", "parseResponse: 查询04H寄存器 返回温度数据 " + singleState.indoorTemp);
                        return singleState;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            //响应字符串长度过短(数组下标越界)会抛出异常
            ex.printStackTrace();
        }
        // This is reached for unhandled function codes, a zero byte count or a short 03 reply, or
        // after an index overrun is caught.
        return null;
    }

    /**
     * Always returns null, because every reply is decoded in createResponse or createResponseFor
     * instead.
     */
    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        return null;
    }
}

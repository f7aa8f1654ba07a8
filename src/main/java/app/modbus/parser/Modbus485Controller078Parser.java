/*
 * Parses replies from a water-quality module that uses its own 55 AA framing. createResponseFor
 * strips a doubled header, then checks the 55 AA 51 header, the FF tail, the total length in byte
 * 3 and a CRC-8. It copies the data area into rawBytes and passes it through parseFunctionData to
 * parseQueryStatus. parseFullStatusResponseImpl wraps an automatic poll in a query command and
 * reuses that path. parseQueryStatus uses the first data byte to choose between reading
 * measurements and reading a calibration value.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.BaseFrameBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.WaterQualityReadings;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.util.Date;

/**
 * Modbus协议中的 水质检测模块，原始modbus协议返回的数据是大端对齐的：16进制数
 *
 */
public class Modbus485Controller078Parser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_078_ControllerParser";


    @Override
    public DeviceState createResponseFor(String content, CommandList.Command commandObject) {
        DebugLog.debugPrint(TAG, "parseResponse: content=" + content + ",\ncommandObject=" + commandObject);

        try {
            if (commandObject == null) {
                DebugLog.debugPrint(TAG, "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }

            // A reply starting 55aa0055aa or 55aaff55aa loses its first 3 bytes, so
            // 55aa0055aa51... becomes 55aa51... and the header check sees the second header. The
            // shortened string is what later goes into fullStateHexString, and it is also what the
            // parent parser receives after an index error.
            if (content.startsWith("55aa0055aa") || content.startsWith("55aaff55aa")) {
                content = content.substring(6);// 去掉前面3个字节
            }

            byte[] data = ByteUtils.hexToBytes(content);
            // 头部:
            int protocol1 = data[0] & 0xFF;
            int protocol2 = data[1] & 0xFF;
            int protocol3 = data[2] & 0xFF;

            // The third header byte must be 0x51, not only the 55 AA pair.
            if (protocol1 != 0x55 || protocol2 != 0xAA || protocol3 != 0x51) {
                DebugLog.logError(TAG, "parseResponse: 响应数据的协议头需要55AA,\u5b9e际是" + ByteUtils.toPaddedHex2(protocol1) + ByteUtils.toPaddedHex2(protocol2));
                return null;
            }

            // 尾部是ff
            int protocol_end = data[data.length - 1] & 0xFF;
            if (protocol_end != 0xFF) {
                DebugLog.logError(TAG, "parseResponse: 响应数据的协议尾需要FF,实际是" + ByteUtils.toPaddedHex2(protocol_end));
                return null;
            }

            int responseLength = data.length;

            // Seven bytes is the smallest frame that still has a header, the length byte, the byte
            // after it, a CRC byte and the FF tail.
            int expectLength = 7;
            if (responseLength < expectLength) {
                DebugLog.debugPrint(TAG, "返回的结果不是正确应答,至少需要" + expectLength + "字节，实际" + responseLength);
                return null;
            }

            // 头部之后就是响应的数据长度, 也包含了头部和尾巴总长度
            int responseLengthLabelValue = data[3] & 0xFF;

            if (responseLengthLabelValue != responseLength) {
                DebugLog.debugPrint(TAG, "返回的结果不是正确应答,需要" + responseLengthLabelValue + "字节，实际" + responseLength);
                return null;
            }

            DeviceState info = ProtocolFactory.createMessage(commandObject.protocol);
            if (info == null) {
                DebugLog.logError(TAG, "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }

            info.sessionId = commandObject.sid;

            // 校验 crc: 除去最后的crc和尾部
            int dataLength = responseLengthLabelValue - 2;

            byte[] contentDataBytes = new byte[dataLength];
            System.arraycopy(data, 0, contentDataBytes, 0, contentDataBytes.length);
            int computeCRC = BaseFrameBuilder.crc8(contentDataBytes);

            int dataCRC = data[data.length - 2] & 0xFF;
            if (computeCRC != dataCRC) {
                String tag = commandObject.tag + "#" + commandObject.sid;
                DebugLog.logError(TAG, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合，errorCode_response_error, 忽略本次数据, tag= " + tag);
                return null;
            }

            // 去掉前面5个字节和后面的crc、尾部，剩下的就是有效数据
            int dataSize = data.length - 7;
            byte[] bytes = new byte[dataSize];
            System.arraycopy(data, 5, bytes, 0, bytes.length);

            info.rawBytes = bytes;

            // 同时要解析数据区的语义代码
            DeviceState state = parseFunctionData(commandObject, info);
            // parseQueryStatus sets stateValid only for a measurement reply. A calibration reply
            // is therefore returned without the full hex or a timestamp.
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
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Reached only after an index error, for example from a hex string shorter than 3 bytes.
        return super.createResponseFor(content, commandObject);
    }

    /**
     * All framing and CRC checks happen in createResponseFor. The method returns null when no
     * device matches sid.
     */
    @Override
    public DeviceState parseFullStatusResponseImpl(int responseRegisterAddress, String content, long sid) {
        try {
            DeviceControllerObject deviceObject = app.command.ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
            if (deviceObject != null) {
                CommandList.Command commandObject = new CommandList.Command();
                commandObject.commandId = R.string.command_query_auto;
                commandObject.retryLimit = responseRegisterAddress;// 记录下查询的功能码
                commandObject.updateFrom(deviceObject);// 记录一些slave信息
                // 用于解析:
                return this.createResponseFor(content, commandObject);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState state) {
        return parseQueryStatus(commandObject, state);
    }

    /**
     * 按照数据区第一个字节的功能码，解析全部状态或者校准状态。
     */
    public DeviceState parseQueryStatus(CommandList.Command commandObject, DeviceState state) {
        if (state instanceof WaterQualityReadings) {
            WaterQualityReadings manager = (WaterQualityReadings) state;

            int head = state.rawBytes[0] & 0xFF;
            if (head == 0xfe) {// 设备返回的功能码是 254
                // Measurements are big-endian 16-bit values scaled by 0.01 at data offsets 3, 5,
                // 11 and 13, so the area needs at least 15 bytes. Bytes 0x04 0xD2 give 1234,
                // stored as 12.34.
                manager.ironContent = ByteUtils.readShortBigEndian(manager.rawBytes, 3) * 0.01F;// TOC
                manager.leadContent = ByteUtils.readShortBigEndian(manager.rawBytes, 5) * 0.01F;// COD
                manager.waterTemp = ByteUtils.readShortBigEndian(manager.rawBytes, 5 + 6) * 0.01F;// 水温
                manager.hardness = ByteUtils.readShortBigEndian(manager.rawBytes, 5 + 8) * 0.01F;// TDS
                manager.stateValid = true;

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态" + " TOC= " + manager.formatIron(true) + ", COD=" + manager.formatLead(true) + ", waterTemp=" + manager.formatWaterTemp(true) + ", TDS=" + manager.formatHardness(true));

                return manager;
            } else if (head == 0x0b) {// 设备返回功能码是 11 校准功能了
                // rawBytes is replaced by one byte holding the low 8 bits of the value, so 0x0105
                // is kept as 0x05. stateValid is not set in this branch.
                int alibration = ByteUtils.readShortBigEndian(manager.rawBytes, 3);
                // 只要前面一个数字就ok:
                manager.rawBytes = new byte[1];
                manager.rawBytes[0] = (byte) alibration;

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 校准状态 " + String.valueOf(manager.rawBytes[0]));
                return manager;
            }

            return manager;
        }

        return null;
    }
}

/*
 * Parses replies from a gateway that frames data with a 55 FF header instead of Modbus addressing.
 * Each frame carries a function byte, and a one-byte checksum from
 * StatusCommandBuilder.checksumByte closes it. createResponse builds a default 0x41 query command
 * for the session and passes the text to createResponseFor, which validates header, function and
 * checksum. Function 0x41 carries byte pairs that are loaded into the DeviceStateStore fault
 * table, marking the state as fully valid. Functions 0x40, 0x42 and 0x43 are fixed 6-byte replies
 * whose single status byte becomes rawBytes. Every rejection, including an array overrun, returns
 * null.
 */
package app.modbus.parser;

import app.R;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.StatusCommandBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStateStore;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.util.Date;

public class Gateway075ControllerParser extends ParserFactory {
    private static final String LOG_PREFIX = "Gateway_075_ControllerParser";

    /**
     * Returns null when no controller object exists for the session. Otherwise the parse result
     * depends entirely on createResponseFor.
     */
    @Override
    public DeviceState createResponse(String dataStr, long sessionId) {
        try {
            DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(sessionId);
            if (deviceControllerObject != null) {
                CommandList.Command commandObject = new CommandList.Command();
                commandObject.commandId = R.string.command_query_auto;
                commandObject.retryLimit = 0x41; // 默认的Function
                commandObject.updateFrom(deviceControllerObject);
                return createResponseFor(dataStr, commandObject);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DeviceState createResponseFor(String content, CommandList.Command commandObject) {
        DebugLog.debugPrint(LOG_PREFIX, "parseResponse: content=" + content + ",\ncommandObject=" + commandObject);
        try {
            DeviceState deviceState = ProtocolFactory.createMessage(commandObject.protocol);
            if (deviceState == null) {
                DebugLog.debugPrint(LOG_PREFIX, "parseResponse: findController == null, 忽略");
                return null;
            }

            // Only states that are DeviceStateStore can hold the fault pairs and the dirty flag
            // set below, so other protocol states are refused up front.
            if (!(deviceState instanceof DeviceStateStore)) {
                DebugLog.debugPrint(LOG_PREFIX, "parseResponse: controller not Gateway_075_Controller");
                return null;
            }

            int receivedChecksum, computedChecksum;
            byte[] byteData = ByteUtils.hexToBytes(content);
            if (byteData.length < 5) {
                DebugLog.debugPrint(LOG_PREFIX, "parseResponse: 返回的数据长度不符合，至少5个字节，实际上是 " + byteData.length);
                return null;
            }

            // A frame is rejected when either header byte differs; byteData[1] is signed, so it
            // is masked before comparing with 0xFF (255).
            if (byteData[0] != 0x55 || (byteData[1] & 0xFF) != 0xFF) {
                DebugLog.debugPrint(LOG_PREFIX, "parseResponse: 不是55ff的协议头");
                return null;
            }

            // The signed function byte is compared with the int retryLimit. The function values
            // handled here, 0x40 to 0x43, are all positive, so the sign does not affect them.
            byte newFunction = byteData[2];
            if (commandObject.retryLimit != newFunction) {
                DebugLog.logError(LOG_PREFIX, "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(commandObject.retryLimit) +
                        ",实际是" + ByteUtils.toPaddedHex2(newFunction));
                return null;
            }

            DeviceStateStore controller = (DeviceStateStore) deviceState;
            DebugLog.debugPrint(LOG_PREFIX, "parseResponse: function=" + newFunction);
            // Layout: 55 FF, function, length, data, checksum. For a length of 4 the data sits at
            // indexes 4 to 7, the checksum is at index 8, and the frame needs at least 9 bytes.
            if (newFunction == 0x41) {
                int dataLength = ByteUtils.unsignedByteAt(byteData, 3);

                int crcIndex = dataLength + 4;
                if (5 + dataLength > byteData.length) {
                    int length = byteData.length;
                    String sk = commandObject.commandName + "#" + commandObject.sid;
                    DebugLog.logError(LOG_PREFIX, "parseResponse: 数据长度+crc校验位应该是 " + (dataLength + 6) + ", 而返回的数据长度是" + length + " 不符合，忽略本次数据, tag= " + sk);
                    commandObject.markedOldAt = -1; // 过期了
                    return null;
                }

                byte[] dataBytes = new byte[crcIndex];
                System.arraycopy(byteData, 0, dataBytes, 0, crcIndex);
                int computeCRC = StatusCommandBuilder.checksumByte(dataBytes);
                int dataCRC = ByteUtils.unsignedByteAt(byteData, crcIndex);
                if (computeCRC != dataCRC) {
                    String sk = commandObject.commandName + "#" + commandObject.sid;
                    DebugLog.logError(LOG_PREFIX, "parseResponse: computeCRC= " + computeCRC + ", dataCRC=" + dataCRC + " 不符合，errorCode_response_error, 忽略本次数据, tag= " + sk);
                    return null;
                }
                String computeCRCHex = Integer.toHexString(computeCRC);
                String dataCRCHex = Integer.toHexString(dataCRC);

                String sk = commandObject.commandName + "#" + commandObject.sid;
                DebugLog.debugPrint(LOG_PREFIX, "parseResponse: crc校验成功 computeCRC=" + computeCRCHex + ", dataCRC=" + dataCRCHex + ", tag= " + sk);

                deviceState.sessionId = commandObject.sid;
                deviceState.connected = false;
                controller.dirty = false;
                byte[] rawBytes = deviceState.rawBytes = new byte[dataLength];
                deviceState.hexText = content;
                // 复制数据部分
                System.arraycopy(byteData, 4, rawBytes, 0, dataLength);

                // The data is read as consecutive (first byte, second byte) pairs, each stored
                // through putFaultCode. Only the first pair is logged.
                for (int i = 0; i < dataLength; i+=2) {
                    int jbh = ByteUtils.unsignedByteAt(deviceState.rawBytes, i) & 0xFF;
                    int kg = ByteUtils.unsignedByteAt(deviceState.rawBytes, i + 1) & 0xFF;

                    controller.putFaultCode(jbh, kg);

                    if (i == 0) {
                        DebugLog.debugPrint(LOG_PREFIX, "parseResponse: index=" + i + ", id=" + jbh + ", angle=" + kg);
                    }
                }

                // A 0x41 reply sets both full-state flags and both hex strings, so callers that
                // check either flag see it as complete.
                deviceState.stateValid = true;
                deviceState.fullStateHexString = content;
                deviceState.fullStated = true;
                deviceState.fullState2HexString = content;
                deviceState.lastUpdateTime = new Date().getTime();

                return deviceState;
            } else if (newFunction == 0x40 || newFunction == 0x42 || newFunction == 0x43) {

                // These replies are header, function, one byte at index 3, the status byte at
                // index 4, and the checksum at index 5. The checksum covers the first five bytes.
                if (byteData.length != 6) {
                    DebugLog.debugPrint(LOG_PREFIX, "parseResponse: 返回的数据长度不符合，期待6，实际上是 " + byteData.length);
                    return null;
                }

                receivedChecksum = byteData[byteData.length - 1] & 0xFF;

                byte[] checkBuffer = new byte[byteData.length - 1];
                System.arraycopy(byteData, 0, checkBuffer, 0, byteData.length - 1);
                computedChecksum = StatusCommandBuilder.checksumByte(checkBuffer);
                if (receivedChecksum == computedChecksum) {
                    deviceState.sessionId = commandObject.sid;
                    deviceState.connected = false;
                    controller.dirty = false;

                    // Only the status byte is kept, and stateValid is left untouched on this path.
                    byte[] rawBytes = new byte[1];
                    rawBytes[0] = byteData[4];
                    deviceState.rawBytes = rawBytes;
                    deviceState.fullStateHexString = content;
                    DebugLog.debugPrint(LOG_PREFIX, "parseResponse: 操作返回状态码 " + rawBytes[0]);
                    return deviceState;
                } else {
                    DebugLog.debugPrint(LOG_PREFIX, "parseResponse: CRC校验失败，期待 " + computedChecksum + ", 实际是 " + receivedChecksum);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }
}

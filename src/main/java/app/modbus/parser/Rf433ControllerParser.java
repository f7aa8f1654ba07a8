/*
 * Handles six-byte RF control-board frames that start with 0xfd and end with 0xdf.
 * createResponseFor checks a reply against the sent Command by matching the big-endian channel in
 * bytes 1 to 2 and the value in byte 3; storeSetResponse then keeps that one value byte.
 * createResponse copies the first six bytes of a frame whose byte 1 is 3 into a ConfigState and
 * passes it to finishFullStatus. As defined here, finishFullStatus returns null, so that path
 * yields nothing in this class.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.ConfigState;
import app.heatpump.DeviceState;
import app.device.command2.ProtocolFactory;
import app.util.ByteUtils;
import app.util.DebugLog;

//RF控制板解析类
public class Rf433ControllerParser extends ParserFactory {

    //查询返回全状态
    @Override
    public DeviceState createResponse(String str, long j) {
        // Only byte 1 is tested on this path; the start and end markers and the channel are not
        // checked. A frame shorter than six bytes makes the copy throw
        // ArrayIndexOutOfBoundsException, which is caught below and gives null.
        try {
            byte[] hexToBytes = ByteUtils.hexToBytes(str);
            if (ByteUtils.unsignedByteAt(hexToBytes, 1) == 3) {
                DeviceState deviceState = new ConfigState();
                deviceState.sessionId = j;
                DebugLog.debugPrint("RF433ControllerParser", "parseFullStatusResponse: 查询返回全部状态");
                deviceState.rawBytes = new byte[6];
                System.arraycopy(hexToBytes, 0, deviceState.rawBytes, 0, deviceState.rawBytes.length);
                return finishFullStatus(null, deviceState);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DeviceState finishFullStatus(Command command, DeviceState deviceState) {
        return null;
    }

    @Override
    public DeviceState createResponseFor(String str, Command command) {
        DebugLog.debugPrint("RF433ControllerParser", "parseResponse: content=" + str + ",\ncommandObject=" + command);
        try {
            if (command == null) {
                DebugLog.debugPrint("RF433ControllerParser", "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            // The state object is created and given the session id before the frame is checked,
            // but it is returned only if every check passes.
            DeviceState createMessage = ProtocolFactory.createMessage(command.protocol);
            if (createMessage == null) {
                DebugLog.logError("RF433ControllerParser", "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }
            createMessage.sessionId = command.sid;
            byte[] hexToBytes = ByteUtils.hexToBytes(str);
            if (hexToBytes.length < 6) {
                DebugLog.debugPrint("RF433ControllerParser", "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            int unsignedByteAt = ByteUtils.unsignedByteAt(hexToBytes, 0);
            int unsignedByteAt2 = ByteUtils.unsignedByteAt(hexToBytes, 5);
            if (unsignedByteAt != Integer.valueOf("fd", 16).intValue() || unsignedByteAt2 != Integer.valueOf("df", 16).intValue()) {
                DebugLog.debugPrint("RF433ControllerParser", "返回的结果不是正确应答(数据开始和结束不匹配，必须是fd开头，df结尾)");
                return null;
            }
            // Bytes 1 and 2 form the channel as a big-endian value; for example, 00 12 gives 18,
            // and it must equal command.channel.
            int readShortBigEndian = ByteUtils.readShortBigEndian(hexToBytes, 1);
            if (command.channel != readShortBigEndian) {
                DebugLog.logError("RF433ControllerParser", "parseResponse: 响应数据的rf433Address不符，期待" + ByteUtils.toPaddedHex2(command.channel) + ",实际是" + ByteUtils.toPaddedHex2(readShortBigEndian));
                return null;
            }
            // Byte 3 must equal the command's resultCode, while byte 4 is not examined.
            int unsignedByteAt3 = ByteUtils.unsignedByteAt(hexToBytes, 3);
            if (command.resultCode != unsignedByteAt3) {
                DebugLog.logError("RF433ControllerParser", "parseResponse: 响应数据的rf433Value不符，期待" + ByteUtils.toPaddedHex2(command.resultCode) + ",实际是" + ByteUtils.toPaddedHex2(unsignedByteAt3));
                return null;
            }
            DeviceState finishOneResponse = storeSetResponse(command, createMessage, hexToBytes);
            finishOneResponse.sessionId = command.sid;
            DebugLog.logMessage("RF433ControllerParser", "parseResponse: 设置成功");
            return finishOneResponse;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps only the value byte at index 3 as a one-byte payload; createResponseFor has already
     * checked that the frame is at least six bytes long.
     */
    public DeviceState storeSetResponse(Command command, DeviceState deviceState, byte[] bArr) {
        deviceState.rawBytes = new byte[1];
        System.arraycopy(bArr, 3, deviceState.rawBytes, 0, deviceState.rawBytes.length);
        return deviceState;
    }
}

/*
 * Parses hex replies for this protocol into SystemSwitchStatus objects, and does all of its
 * decoding inside createResponseFor rather than in parseFunctionData. A reply is turned into bytes
 * and must start with four 0xFE bytes and 0x68, end with 0x16 and carry a matching one-byte CRC.
 * It is then handled as a switch set, a full-status query or a part B query, depending on the
 * Command. Query payloads are stored low byte first with 0x33 added to each byte. They are read
 * back as decimal digits and scaled. parseFullStatusResponseImpl finds the controller for a
 * session, builds a full-status query Command and sends it through createResponseFor.
 */
package app.modbus.parser;

import app.command.ControllerManager;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command2.CrcHelper;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.SystemSwitchStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import java.util.Date;
import com.jalrolor.app.smartlink.R;

public class Modbus062ControllerParser extends AbstractModbus485ControllerParser  {
    private static final String TAG = "Modbus485_062_ControllerParser";
    @Override
    public DeviceState createResponseFor(String responseContent, Command command) {
        DebugLog.debugPrint(TAG, "parseResponse: content="+ responseContent + ",\ncommandObject=" + command);
        try {
            if (command == null) {
                DebugLog.debugPrint(TAG, "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            // The protocol factory must yield a SystemSwitchStatus; null or any other DeviceState
            // type ends parsing with null.
            DeviceState resultObject = ProtocolFactory.createMessage(command.protocol);
            if (resultObject == null || !(resultObject instanceof SystemSwitchStatus)) {
                 DebugLog.logError(TAG, "parseResponse: 没有找到协议状态对象Controller");
                return null;
            }
            SystemSwitchStatus state = (SystemSwitchStatus) resultObject;
            // The session id comes from the command's sid, so the result is matched to the request
            // that produced it.
            resultObject.sessionId = command.sid;
            byte[] allResponseBytes = ByteUtils.hexToBytes(responseContent);
            // 16 bytes is the shortest frame: a 14-byte header, the CRC byte and the end byte,
            // with no data. Shorter input returns null before any fixed index is read.
            if (allResponseBytes.length < 16) {
                DebugLog.debugPrint(TAG, "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }

            int head1 = allResponseBytes[0] & 0xFF;
            int head2 = allResponseBytes[1] & 0xFF;
            int head3 = allResponseBytes[2] & 0xFF;
            int address = allResponseBytes[3] & 0xFF;
            int id = allResponseBytes[4] & 0xFF;


            // Byte 12 is the command code tested below: 0x9C for a set acknowledgement and 0x91
            // for query data. Byte 13 counts the data bytes that start at index 14.
            int commandCode = allResponseBytes[12] & 0xFF;
            int dataLength = allResponseBytes[13] & 0xFF;

            // The CRC and the end byte sit right after the data, at 14 + dataLength and 15 +
            // dataLength. For example, dataLength 31 puts the CRC at 45 and the end byte at 46. A
            // dataLength beyond the frame throws ArrayIndexOutOfBoundsException, which the catch
            // below turns into null.
            int endCode = allResponseBytes[15 + dataLength] & 0xFF;
            int crc = allResponseBytes[14 + dataLength] & 0xFF;
            // A frame without the four 0xFE bytes, 0x68 at index 4 or 0x16 at the end is not
            // parsed and falls through to return null.
            if (head1 == 0xFE && head2 == 0xFE & head3 == 0xFE && address == 0xFE && id == 0x68 && endCode == 0x16) {
                // The checksum covers indexes 4 through length - 3. For a frame of exactly 16 +
                // dataLength bytes, that runs from the 0x68 byte to the last data byte and leaves
                // out the preamble, the CRC and the end byte.
                byte[] dataToCrcBytes = new byte[allResponseBytes.length-6];
                System.arraycopy(allResponseBytes, 4, dataToCrcBytes, 0, dataToCrcBytes.length);
                int crcResult = CrcHelper.computeCrc(dataToCrcBytes);
                // The computed CRC is compared with a single received byte, so it must lie in
                // 0–255 to match; a mismatch returns null.
                if (crcResult != crc) {
                    String errorMessage = "parseResponse: 响应数据的 crc 不符，期待 " + Integer.toString(crcResult,16) + ", 实际是 " + Integer.toString(crc,16);
                    DebugLog.logError(TAG, errorMessage);
                    return null;
                }
                if (command.isSetCommand) {
                    // 设置命令
                    if (command.commandId == R.id.command_switch) {
                        // A switch set is confirmed only by code 0x9C with no data. A set command
                        // with any other command id falls through to the final return null.
                        if (commandCode == 0x9C && dataLength == 0) {
                            DebugLog.logMessage(TAG, "parseResponse: 设置成功");
                            return state;
                        } else {
                            DebugLog.logError(TAG, "parseResponse: 设置失败，收到的反馈数据不符合");
                            return null;
                        }
                    }
                } else {
                    // 全状态查询命令
                    if (command.commandId == R.id.command_query_auto) {
                        if (commandCode == 0x91) {
                            // The payload is copied from index 18, skipping the data bytes at
                            // 14–17, and runs for dataLength - 4 bytes, up to the CRC. The offsets
                            // below reach payload index 30, so the reply needs dataLength of at
                            // least 35.
                            state.rawBytes = new byte[dataLength-4];
                            System.arraycopy(allResponseBytes, 18, state.rawBytes, 0, state.rawBytes.length);
                            // Each field is decoded by reversing its bytes, subtracting 0x33 from
                            // each and parsing the hex digits as a decimal number. For example,
                            // payload 45 67 33 33 becomes 12 34 00 00, read reversed as
                            // "00003412", so value1 = 3412 * 0.01 = 34.12. Every digit must be 0–9
                            // for Integer.valueOf to accept it.
                            byte data0[] = {(byte)(state.rawBytes[3] - 0x33), (byte)(state.rawBytes[2] - 0x33), (byte)(state.rawBytes[1] - 0x33), (byte)(state.rawBytes[0] - 0x33)};
                            StringBuilder builder = new StringBuilder();
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value1 = Integer.valueOf(builder.toString(), 10) * 0.01f;

                            builder.setLength(0);
                            // The remaining fields use the same decoding at fixed offsets, each
                            // with its own scale. Offsets 16–17 scale by 0.1 and 18–20 by 0.001.
                            // Offsets 21–23 and 24–26 scale by 0.0001, 27–28 by 0.001 and 29–30 by
                            // 0.01.
                            data0 = new byte[]{(byte)(state.rawBytes[17] - 0x33), (byte)(state.rawBytes[16] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value2 = Integer.valueOf(builder.toString(), 10) * 0.1f;

                            builder.setLength(0);
                            data0 = new byte[]{(byte)(state.rawBytes[20] - 0x33),(byte)(state.rawBytes[19] - 0x33), (byte)(state.rawBytes[18] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value3 = Integer.valueOf(builder.toString(), 10) * 0.001f;

                            builder.setLength(0);
                            data0 = new byte[]{(byte)(state.rawBytes[23] - 0x33),(byte)(state.rawBytes[22] - 0x33), (byte)(state.rawBytes[21] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value4 = Integer.valueOf(builder.toString(), 10) * 0.0001f;

                            builder.setLength(0);
                            data0 = new byte[]{(byte)(state.rawBytes[26] - 0x33),(byte)(state.rawBytes[25] - 0x33), (byte)(state.rawBytes[24] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value5 = Integer.valueOf(builder.toString(), 10) * 0.0001f;

                            builder.setLength(0);
                            data0 = new byte[]{(byte)(state.rawBytes[28] - 0x33),(byte)(state.rawBytes[27] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value6 = Integer.valueOf(builder.toString(), 10) * 0.001f;

                            builder.setLength(0);
                            data0 = new byte[]{(byte)(state.rawBytes[30] - 0x33),(byte)(state.rawBytes[29] - 0x33)};
                            builder.append(ByteUtils.bytesToHex(data0, ""));
                            state.value7 = Integer.valueOf(builder.toString(), 10) * 0.01f;

                            builder.setLength(0);
                            // The full status is marked valid and stored with the raw reply hex
                            // and the current time in milliseconds.
                            state.stateValid = true;
                            state.fullStateHexString = responseContent;
                            state.lastUpdateTime = new Date().getTime();
                            DebugLog.logMessage(TAG, "parseResponse: 查询返回全状态数据");
                            return state;
                        } else {
                            // A full-status reply with any command code other than 0x91 gives
                            // null.
                            return null;
                        }
                    // part B 查询命令
                    } else if (command.commandId == R.id.command_query_part_b_for_protocol_062) {
                        if (commandCode == 0x91) {
                            // The part B reply holds one two-byte field at frame indexes 18–19,
                            // decoded the same way. For example, 66 45 becomes 33 12, read
                            // reversed as "1233", so partBValue = 1233. Only the part B fields are
                            // set here; value1–value7 and stateValid are not touched.
                            state.rawBytes = new byte[2];
                            System.arraycopy(allResponseBytes, 18, state.rawBytes, 0, state.rawBytes.length);
                            StringBuilder builder = new StringBuilder();
                            byte data0[] = {(byte)(state.rawBytes[1] - 0x33), (byte)(state.rawBytes[0] - 0x33)};
                            builder.append("" + ByteUtils.bytesToHex(data0, ""));
                            ((SystemSwitchStatus)state).partBValue = Integer.valueOf(builder.toString(), 10);
                            ((SystemSwitchStatus)state).partBRead = true;
                            ((SystemSwitchStatus)state).partBStateHex = responseContent;
                            DebugLog.logMessage(TAG, "parseResponse: 查询返回command_query_part_b_for_protocol_062 数据 part_b_stuction=" + ((SystemSwitchStatus)state).partBStateHex);
                            return state;
                        }
                    }
                }
            }
        } catch(ArrayIndexOutOfBoundsException exception) {
            // An index error from a frame shorter than its dataLength claims ends here, and the
            // method returns null.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a full-status query Command for the session's controller, fills the rest via
     * updateFrom and reparses the reply through createResponseFor. It returns that result as it
     * is, null included, and returns null when no controller is found for sessionId.
     */
    @Override
    public DeviceState parseFullStatusResponseImpl(int sendCount, String responseContent, long sessionId) {
        try {
            DeviceControllerObject controllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(sessionId);
            if (controllerObject != null) {
                DeviceState state = ProtocolFactory.createMessage(controllerObject.protocol);
                state.sessionId = sessionId;
                state.connected = false;
                state.rawBytes = null;
                Command command = new Command();
                // 全状态查询命令
                command.commandId = R.id.command_query_auto;
                command.updateFrom(controllerObject);
                DeviceState resultObject = createResponseFor(responseContent, command);
                if (resultObject != null && resultObject.stateValid) {
                    DebugLog.logMessage(TAG, "parseFullStatusResponseImpl: 查询返回全状态数据 " + command.tag);
                }
                return resultObject;
            }
        } catch(ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on every call, because this protocol's replies are decoded in
     * createResponseFor.
     */
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        return null;
    }
}

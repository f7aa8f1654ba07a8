/*
 * Parses frames from a WiFi AC controller, given as hex strings, into new TemperatureRegister
 * objects tagged with the sourceId fixed at construction. Both methods expect the same frame
 * shape: a "55ff" prefix, a type byte at offset 2 and a status byte at offset 9, where 0xff marks
 * a heartbeat. A 16-bit data length sits at offsets 10-11, and address/value items start at offset
 * 12, read by a switch that advances a cursor by each item's size. createResponse tags the state
 * with a request id; createResponseFor also checks the frame against whether the command sets or
 * reads, and stores the raw string and a timestamp. Frames that fail a check, or whose items run
 * past the end of the bytes, produce null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.TemperatureRegister;
import app.util.DebugLog;
import app.util.ByteUtils;

import java.util.Date;

/** YL WiFi AC controller parser. */
public class powerSettingDialog extends ParserFactory {
    /**
     * Passed unchanged to every TemperatureRegister this parser creates.
     */
    public int sourceId;
    ///  AC controller parser constructor
    ///
    /// @param sourceId id handed to every parsed state
    public powerSettingDialog(int sourceId){
        this.sourceId =sourceId;
    }

    /// Parses a full status response: a hex string starting with "55ff", the data length at byte 10 and the data items from byte 12 on
    /// @param hexadecimalString response as a hex string
    /// @param responseRequest stored as the session id of the parsed state
    /// @return the parsed state, or null if the response is not a full status response
    @Override
    public DeviceState createResponse(String hexadecimalString, long responseRequest) {
        //"55FF" head
        if (!hexadecimalString.startsWith("55ff")) {
            // startsWith is case-sensitive, so only lower-case hex digits in the prefix pass this
            // check.
            DebugLog.debugPrint("YlWifiACControllerParser","parseFullStatusResponse: 返回的结果不是正确应答(非55ff开头)，可能是数据包不完整，忽略解析");
            return null;
        }
        try{
            byte[] dataArray = ByteUtils.hexToBytes(hexadecimalString);
            int byteLength = dataArray.length;
            // Offsets 0-11 carry the header, including the data length, so a shorter frame has no
            // item area.
            if (byteLength < 12) {
                DebugLog.logError("YlWifiACControllerParser","parseFullStatusResponse: 返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            TemperatureRegister hvacUnitStatus = new TemperatureRegister(sourceId);
            // This flag is 1 only for a heartbeat frame; it widens the type check below to accept
            // a type byte of 0x00.
            int byte10 = 0;
            hvacUnitStatus.connected = false;
            // The caller's request id becomes the state's session id.
            hvacUnitStatus.sessionId =responseRequest;
            if(ByteUtils.unsignedByteAt(dataArray, 9) == 0xff) {
                // heartbeat packet
                hvacUnitStatus.connected =true;
                byte10 = 1;
                DebugLog.debugPrint("YlWifiACControllerParser","parseFullStatusResponse: heartbeat "+ hexadecimalString);
            }
            int byte2 = ByteUtils.unsignedByteAt(dataArray, 2);
            // A big-endian word at offsets 10-11 that bounds the item loop below.
            int cmdInt = ByteUtils.readShortBigEndian(dataArray, 10);
            // An empty data area is rejected here even for a heartbeat, unlike in
            // createResponseFor.
            if(cmdInt == 0) {
                DebugLog.debugPrint("YlWifiACControllerParser","parseFullStatusResponse: 全状态数据长度==0， 不解析");
                return null;
            }
            // The empty branch means accept. A frame passes only with type 0x11 and status 0xa0,
            // or as a heartbeat with type 0x00; status 0xa1 is rejected here.
            if ((byte2 == 0x11 && ByteUtils.unsignedByteAt(dataArray, 9) == 0xa0) || (byte10 == 1 && byte2 == 0x00)){
            } else {
                return null;
            }
            int positionIndex = 12;
            // The item area ends at offset cmdInt + 10. With a length of 8 the loop reads bytes
            // 12-17, for example two 3-byte items. The last item may step past that limit, and a
            // read beyond the array throws and ends in null.
            while (positionIndex<cmdInt+10) {
                int address = ByteUtils.readShortBigEndian(dataArray, positionIndex);
                // the value follows the two address bytes
                int valueIndex = positionIndex + 2;
                // Each case advances by the two address bytes plus its value size: 3 for one byte,
                // 4 for two, 5 for 0x5011. Addresses not listed are assumed to carry two value
                // bytes. An item sized wrongly here shifts every later address.
                switch (address){
                    case 0x1000:
                        // One-byte values come from a signed Java byte, so values 0x80 and above
                        // arrive negative.
                        hvacUnitStatus.statusA = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1001:
                        hvacUnitStatus.statusB = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1013:
                        hvacUnitStatus.statusC = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x100C:
                        hvacUnitStatus.subState = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1005:
                        hvacUnitStatus.mainState = dataArray[valueIndex];
                        positionIndex += 3;
                        break;

                    case 0x1006:
                        hvacUnitStatus.rawBits = dataArray[valueIndex];
                        positionIndex += 3;
                        break;

                    case 0x100A:
                        hvacUnitStatus.statusD = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5001:
                        hvacUnitStatus.value20481 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5004:
                        hvacUnitStatus.value20484 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5005:
                        // The two value bytes go to decodeTemperature, and the item takes 4 bytes.
                        hvacUnitStatus.tempY = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    case 0x5006:
                        hvacUnitStatus.tempZ = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    case 0x5007:
                    case 0x5008:
                    case 0x5009:
                    case 0x5010:
                        // Four addresses share this field, so the last of them in the frame wins.
                        hvacUnitStatus.value20496 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5011:
                        // This item has three value bytes, and only the third is kept.
                        hvacUnitStatus.extraBits = dataArray[valueIndex + 2];
                        positionIndex += 5;
                        break;
                    case 0x5012:
                        // Shares extraBits with 0x5011, so whichever of the two comes later in the
                        // frame wins.
                        hvacUnitStatus.extraBits = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x0370:
                    case 0x1030:
                    case 0x5002:
                    case 0x5003:
                    case 0x5013:
                        // Known one-byte items whose values are not kept.
                        positionIndex += 3;
                        break;
                    case 0xE1:
                        // The 0xE1 item holds two temperatures: sensor A from position + 2 and,
                        // after the fall-through, sensor B from position + 4.
                        hvacUnitStatus.tempSensorA = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        // Only a 0xE1 item marks the sensors valid; a lone 0xF1 item does not.
                        hvacUnitStatus.tempSensorValid = true;
                        valueIndex += 2;
                        // falls through: a second value follows
                    case 0xF1:
                        hvacUnitStatus.tempSensorB = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        // Set from valueIndex, so the step fits both entries: a lone 0xF1 at 12
                        // ends at 16, while an 0xE1 at 12 ends at 18.
                        positionIndex = valueIndex + 2;
                        break;
                    case 0x0360:
                        hvacUnitStatus.flags = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    // Skipped items of fixed size: 6 bytes for 0x71 and 8 bytes for 0x79.
                    case 0x71:
                        positionIndex += 6;
                        break;
                    case 0x79:
                        positionIndex += 8;
                        break;
                    default:
                        positionIndex += 4;
                        break;
                }
            }
            // Unlike createResponseFor, this method stores no raw hex string or update time.
            hvacUnitStatus.stateValid = true;
            return hvacUnitStatus;

        } catch (ArrayIndexOutOfBoundsException ex) {
            // Only index errors are caught; the partly filled object is dropped and null is
            // returned.
            ex.printStackTrace();
            return null;
        }
    }

    /// Parses the response to a command: a hex string starting with "55ff", the data length at byte 10 and the data items from byte 12 on
    /// @param hexadecimalString response as a hex string
    /// @param commandObject the command this response answers
    /// @return the parsed state, or null if the response does not fit the command
    @Override
    public DeviceState createResponseFor(String hexadecimalString, CommandList.Command commandObject) {
        //"55FF" head
        if (!hexadecimalString.startsWith("55ff")) {
            DebugLog.debugPrint("YlWifiACControllerParser","parseResponse: 返回的结果不是正确应答(非55ff开头)，可能是数据包不完整，忽略解析");
            return null;
        }
        try{
            // Decoding and all header checks repeat those of createResponse, apart from the
            // differences noted below.
            byte[] dataArray = ByteUtils.hexToBytes(hexadecimalString);
            int byteLength = dataArray.length;
            if (byteLength < 12) {
                DebugLog.logError("YlWifiACControllerParser","parseResponse: 返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            TemperatureRegister hvacUnitStatus = new TemperatureRegister(sourceId);
            hvacUnitStatus.connected = false;
            // The session id comes from the command rather than from a passed request id.
            hvacUnitStatus.sessionId =commandObject.sid;
            int byte10 = 0;
            if(ByteUtils.unsignedByteAt(dataArray, 9) == 0xff) {
                // heartbeat packet
                hvacUnitStatus.connected =true;
                byte10 = 1;
                DebugLog.debugPrint("YlWifiACControllerParser","parseResponse: heartbeat "+ hexadecimalString);
            }
            int byte2 = ByteUtils.unsignedByteAt(dataArray, 2);
            // Reads the same byte as the heartbeat check. Statuses 0xa0, 0xa1 and 0xff pass, so
            // 0xa1 is accepted here but not in createResponse.
            int commandStatus = ByteUtils.unsignedByteAt(dataArray, 9);
            if (commandStatus != 0xa0 && commandStatus != 0xa1 && commandStatus != 0xff){
                return null;
            }
            boolean cmdTypeSet = commandObject.isSetCommand;
            int cmdInt = ByteUtils.readShortBigEndian(dataArray, 10);
            // Type 0x11 with no data is an acknowledgement. It is returned as is, without
            // stateValid or any decoded field, and only to a set command.
            if(cmdInt == 0 && byte2 == 0x11) {
                // empty data: acknowledgement of a set command
                if(cmdTypeSet) {
                    DebugLog.logMessage("YlWifiACControllerParser","parseResponse: 设置成功 commandObject="+commandObject);
                    return hvacUnitStatus;
                } else {
                    DebugLog.logMessage("YlWifiACControllerParser", "parseResponse: 收到的设置成功的响应数据，但命令是读操作，忽略 commandObject="+commandObject);
                    return null;
                }

            } else if (byte2 == 0x11 || (byte10 == 1 && byte2 == 0x00)) {
            } else {
                // Any other type, or type 0x00 outside a heartbeat, is rejected.
                return null;
            }
            // A set command therefore accepts data only from a heartbeat frame with type 0x00; a
            // 0x11 frame carrying data is ignored.
            if(cmdTypeSet && byte2 == 0x11) {
                DebugLog.debugPrint("YlWifiACControllerParser","parse: 是设置命令，但得到的是读取命令的响应，忽略");
                return null;
            }
            int positionIndex = 12;
            // A heartbeat with zero length skips this loop and returns a valid but empty state,
            // whereas createResponse would return null.
            while (positionIndex<cmdInt+10) {
                int address = ByteUtils.readShortBigEndian(dataArray, positionIndex);
                // the value follows the two address bytes
                int valueIndex = positionIndex + 2;
                switch (address){
                    case 0x1000:
                        hvacUnitStatus.statusA = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1001:
                        hvacUnitStatus.statusB = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1013:
                        hvacUnitStatus.statusC = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x100C:
                        hvacUnitStatus.subState = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x1005:
                        hvacUnitStatus.mainState = dataArray[valueIndex];
                        positionIndex += 3;
                        break;

                    case 0x1006:
                        hvacUnitStatus.rawBits = dataArray[valueIndex];
                        positionIndex += 3;
                        break;

                    case 0x100A:
                        hvacUnitStatus.statusD = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5001:
                        hvacUnitStatus.value20481 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5004:
                        hvacUnitStatus.value20484 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5005:
                        hvacUnitStatus.tempY = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    case 0x5006:
                        hvacUnitStatus.tempZ = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    // Here 0x5007 to 0x5009 are skipped rather than stored.
                    case 0x1030:
                    case 0x5002:
                    case 0x5003:
                    case 0x5007:
                    case 0x5008:
                    case 0x5009:
                    case 0x5013:
                    case 0x0370:
                        positionIndex += 3;
                        break;
                    case 0x5010:
                        // Only 0x5010 writes value20496 in this method.
                        hvacUnitStatus.value20496 = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x5011:
                        hvacUnitStatus.extraBits = dataArray[valueIndex + 2];
                        positionIndex += 5;
                        break;
                    case 0x5012:
                        hvacUnitStatus.extraBits = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0xE1:
                        // Unlike in createResponse, 0xE1 here reads one temperature, steps 4 bytes
                        // and leaves tempSensorValid unset.
                        hvacUnitStatus.tempSensorA = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    case 0xF1:
                        hvacUnitStatus.tempSensorB = TemperatureRegister.decodeTemperature(new byte[]{dataArray[valueIndex], dataArray[valueIndex + 1]});
                        positionIndex += 4;
                        break;
                    case 0x0360:
                        hvacUnitStatus.flags = dataArray[valueIndex];
                        positionIndex += 3;
                        break;
                    case 0x71:
                        positionIndex += 6;
                        break;
                    case 0x79:
                        positionIndex += 8;
                        break;
                    default:
                        positionIndex += 4;
                        break;
                }
            }
            // Keeps the whole response string and the parse time in milliseconds since the epoch.
            hvacUnitStatus.fullStateHexString = hexadecimalString;
            hvacUnitStatus.stateValid = true;
            hvacUnitStatus.lastUpdateTime = new Date().getTime();
            return hvacUnitStatus;

        } catch (ArrayIndexOutOfBoundsException ex) {
            // Index errors end in null, as in createResponse.
            ex.printStackTrace();
            return null;
        }
    }

}

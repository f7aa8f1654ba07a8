/*
 * Turns one hex-encoded 0x55 0xAA response frame from a flow meter into a SensorReadings2 state.
 * createResponse builds a query command for a known session id and hands it to createResponseFor.
 * createResponseFor decodes the hex, checks the header, the function byte, the length and the
 * checksum, and then fills the state. Function 0x01 carries a full status with a timestamp.
 * Function 0x04 carries per-segment calibration and 24 hourly flow values for one day. Any
 * rejected frame, and any ArrayIndexOutOfBoundsException or JSONException raised while reading,
 * yields null rather than a partial state.
 */
package app.modbus.parser;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.BasicCommandBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.SensorReadings2;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class FlowMeterParser extends ParserFactory {
    /**
     * Turns a pulse count into flow as 1000000 / totalPulse / 8 in float arithmetic; for example
     * 125 gives 8000 / 8 = 1000. A zero count returns 0 instead of dividing by zero, which in
     * float would give Infinity.
     */
    public static float convertFlow(float totalPulse){
        if(totalPulse == 0){
            return 0;
        }
        return (1000000 / totalPulse) / 8;
    }
    /**
     * Returns null when no controller object is registered for sid; otherwise it parses data
     * against a command copied from that controller.
     */
    @Override
    public DeviceState createResponse(String data, long sid) {
        try {
            DeviceControllerObject findDevice = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
            CommandList.Command command;
            if(findDevice != null) {
                command = new CommandList.Command();
                command.commandId = R.id.command_query_auto;
                // createResponseFor compares retryLimit with the frame's function byte, so
                // whatever value the command holds after updateFrom decides which frames are
                // accepted.
                command.retryLimit = 0x03;
                command.updateFrom(findDevice);
                return createResponseFor(data, command);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the DeviceState built for commandObject.protocol, filled from text, or null on any
     * mismatch.
     */
    @Override
    public DeviceState createResponseFor(String text, CommandList.Command commandObject) {
        DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: content=" + text + ",\ncommandObject=" + commandObject);
        try {
            // The state object comes from the protocol factory, and only a SensorReadings2 can
            // take the flow fields written below.
            DeviceState findController = ProtocolFactory.createMessage(commandObject.protocol);
            if (findController == null) {
                DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: findController == null, 忽略");
                return null;
            }
            if (!(findController instanceof SensorReadings2)) {
                DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: controller is not instance of BaseWaterController, 忽略");
                return null;
            } else {
                byte[] bArr = ByteUtils.hexToBytes(text);
                // Six bytes is the smallest frame: two header bytes, the function byte, two length
                // bytes and one checksum byte.
                if (bArr.length < 6) {
                    DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: 返回的数据长度不符合，至少6个字节，实际上是 " + bArr.length);
                    return null;
                }
                // Frame layout is 55 AA, function, a 16-bit big-endian data length at bytes 3-4,
                // the data from byte 5, and a checksum byte at 5 + dataLength.
                if (bArr[0] == 0x55 && bArr[1] == (byte) 0xAA) {
                    byte function = bArr[2];
                    // A frame whose function differs from the command's retryLimit is rejected
                    // before any field is touched.
                    if (commandObject.retryLimit != function) {
                        DebugLog.logError("Wifi55AA_106_FlowMeter_ControllerParser",
                                "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(commandObject.retryLimit) + ",实际是" + ByteUtils.toPaddedHex2(function));
                        return null;
                    }

                    SensorReadings2 controller = (SensorReadings2) findController;

                    DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: function=" + (int) function);
                    if (function == 0x01) {
                        // A 6-byte frame with a valid checksum over its first five bytes is a
                        // device error reply. Its status byte at index 4 is kept in rawBytes, and
                        // the state is marked not connected. If the checksum fails, the frame goes
                        // on to the normal length check below.
                        if(bArr.length == 6) {
                            int dataCheckSum = (bArr[bArr.length - 1] & 0xff);//校验和
                            byte[] checkSumBytes = new byte[bArr.length - 1];
                            System.arraycopy(bArr, 0, checkSumBytes, 0, bArr.length - 1);//计算校验和
                            int requestCheckCode = BasicCommandBuilder.checksumByte(checkSumBytes);
                            if (dataCheckSum == requestCheckCode) {
                                DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: 返回6字节错误情况, 状态码 " + bArr[4]);
                                findController.sessionId = commandObject.sid;
                                findController.connected = false;
                                findController.dirty = false;
                                findController.rawBytes = new byte[]{bArr[4]};
                                findController.hexText = text;
                                return findController;
                            }
                        }

                        // Total length must be dataLength + 6; for example dataLength 22 needs a
                        // 28-byte frame with its checksum at index 27.
                        int dataLength = ByteUtils.readShortBigEndian(bArr, 3);//数据长度
                        int expectedTotalLength = dataLength + 6;
                        if (bArr.length != expectedTotalLength) {
                            DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                    "TYPE_AUTO_QUERY_living_01 parseResponse: 返回的数据长度不符合，期待 " + expectedTotalLength + "，实际上是 " + bArr.length);
                            return null;
                        }
                        // The checksum covers every byte before it, header included.
                        int dataCheckSum = bArr[5 + dataLength] & 0xff;//校验和
                        byte[] checkSumBytes = new byte[5 + dataLength];
                        System.arraycopy(bArr, 0, checkSumBytes, 0, 5 + dataLength);//计算校验和
                        int requestCheckCode = BasicCommandBuilder.checksumByte(checkSumBytes);
                        if (dataCheckSum != requestCheckCode) {
                            DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                    "TYPE_AUTO_QUERY_living_01 parseResponse: CRC校验失败，期待 " + requestCheckCode + ", 实际是 " + dataCheckSum);
                            return null;
                        }

                        // Values are rounded through String.format so they keep a fixed number of
                        // decimals. This format uses a fixed locale.
                        controller.reading6 = Float.valueOf(String.format(Locale.US, "%.2f", (float) ByteUtils.unsignedByteAt(bArr, 5) * 1F));//管径
                        // Locale.US makes the decimal separator a dot, which Float.valueOf needs;
                        // a NumberFormatException from parsing is not caught here.
                        controller.reading5 = Float.valueOf(String.format(Locale.US, "%.5f", Float.intBitsToFloat(ByteUtils.readInt(bArr, 6))));//k
                        // Bytes 10-11 hold a pulse count that convertFlow turns into the frequency
                        // value.
                        controller.reading4 = Float.valueOf(String.format(Locale.US, "%.2f", convertFlow((float) ByteUtils.readShortBigEndian(bArr, 10))));
                        // The timestamp follows the pulse count at byte 12 unless two extra floats
                        // sit in front of it.
                        int dynamicIndex = 12;
                        // With dataLength 22, bytes 12-15 and 16-19 are the floats a and b, and
                        // the timestamp moves to byte 20. It then ends at byte 26, just before the
                        // checksum at 27. payload is assigned only in this case.
                        if(dataLength == 22){
                            JSONObject flowMeterInfo = new JSONObject();
                            dynamicIndex = 20;
                            flowMeterInfo.put("a", Float.intBitsToFloat(ByteUtils.readInt(bArr, 12)));
                            flowMeterInfo.put("b", Float.intBitsToFloat(ByteUtils.readInt(bArr, 16)));
                            controller.payload = new JSONObject();
                            ((JSONObject) controller.payload).put("flowMeterInfo", flowMeterInfo);
                        }
                        int year = ByteUtils.readShortBigEndian(bArr, dynamicIndex);//时间年
                        int month = ByteUtils.unsignedByteAt(bArr, dynamicIndex + 2);//时间月
                        int day = ByteUtils.unsignedByteAt(bArr, dynamicIndex + 3);//时间日
                        int hour = ByteUtils.unsignedByteAt(bArr, dynamicIndex + 4);//时间时
                        int minute = ByteUtils.unsignedByteAt(bArr, dynamicIndex + 5);//时间分
                        int second = ByteUtils.unsignedByteAt(bArr, dynamicIndex + 6);//时间秒

                        // Calendar.getInstance starts from the current time in the default zone;
                        // year through second are overwritten, but milliseconds stay those of now.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);//处于月份从0开始的
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, second);

                        DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                "TYPE_AUTO_QUERY_living_01 parseResponse: 返回了全状态信息 "
                                        + "diameter=" + controller.reading6 + ", k=" + controller.reading5 + ", frequency=" + controller.reading4 + ","
                                        + "extraData=" + controller.payload);

                        findController.stateValid = true;
                        findController.hexText = text;
                        // The device timestamp becomes the update time, not the time of receipt.
                        findController.lastUpdateTime = calendar.getTimeInMillis();
                        return findController;
                    }else if(function == 0x04){
                        if(bArr.length == 6) {
                            int dataCheckSum = (bArr[bArr.length - 1] & 0xff);//校验和
                            byte[] checkSumBytes = new byte[bArr.length - 1];
                            System.arraycopy(bArr, 0, checkSumBytes, 0, bArr.length - 1);//计算校验和
                            int requestCheckCode = BasicCommandBuilder.checksumByte(checkSumBytes);
                            if (dataCheckSum == requestCheckCode) {
                                DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "TYPE_QUERY_day_data_04 parseResponse: 返回6字节错误情况, 状态码 " + bArr[4]);
                                findController.sessionId = commandObject.sid;
                                findController.connected = false;
                                findController.dirty = false;
                                findController.rawBytes = new byte[]{bArr[4]};
                                findController.hexText = text;
                                return findController;
                            }
                        }

                        // Same length and checksum rules as function 0x01.
                        int dataLength = ByteUtils.readShortBigEndian(bArr, 3);//数据长度
                        int expectedTotalLength = dataLength + 6;
                        if (bArr.length != expectedTotalLength) {
                            DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                    "TYPE_QUERY_day_data_04 parseResponse: 返回的数据长度不符合，期待 " + expectedTotalLength + "，实际上是 " + bArr.length);
                            return null;
                        }
                        int dataCheckSum = bArr[5 + dataLength] & 0xff;//校验和
                        byte[] checkSumBytes = new byte[5 + dataLength];
                        System.arraycopy(bArr, 0, checkSumBytes, 0, 5 + dataLength);//计算校验和
                        int requestCheckCode = BasicCommandBuilder.checksumByte(checkSumBytes);
                        if (dataCheckSum != requestCheckCode) {
                            DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                    "TYPE_QUERY_day_data_04 parseResponse: CRC校验失败，期待 " + requestCheckCode + ", 实际是 " + dataCheckSum);
                            return null;
                        }

                        controller.reading6 = Float.valueOf(String.format(Locale.US, "%.2f", (float) ByteUtils.unsignedByteAt(bArr, 5) * 1F));//管径
                        // Layout after the diameter: segment count n at byte 6, then n k floats, n
                        // b floats and n flowMax floats from byte 7. Then comes a 4-byte date and
                        // 24 two-byte hourly values. For example n = 2 puts the date at 31-34 and
                        // the hours at 35-82, so dataLength is 78 and the checksum is at 83.
                        int segmentNum = ByteUtils.unsignedByteAt(bArr, 6);//分段数
                        Float[] k = new Float[segmentNum];
                        Float[] b = new Float[segmentNum];
                        Float[] flowMax = new Float[segmentNum];
                        // start is a running cursor shared by the three loops and the date, so
                        // their order must match the frame.
                        int start = 7;
                        for(int i = 0;i < segmentNum;i++){
                            k[i] = Float.intBitsToFloat(ByteUtils.readInt(bArr, start));
                            start += 4;
                        }
                        for(int i = 0;i < segmentNum;i++){
                            b[i] = Float.intBitsToFloat(ByteUtils.readInt(bArr, start));
                            start += 4;
                        }
                        for(int i = 0;i < segmentNum;i++){
                            flowMax[i] = Float.intBitsToFloat(ByteUtils.readInt(bArr, start));
                            start += 4;
                        }
                        int year = ByteUtils.readShortBigEndian(bArr, start);//时间年
                        int month = ByteUtils.unsignedByteAt(bArr, start + 2);//时间月
                        int day = ByteUtils.unsignedByteAt(bArr, start + 3);//时间日
                        // Four bytes are consumed for the date although only year, month and day
                        // are read.
                        start += 4;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);//处于月份从0开始的
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // The day's timestamp is pinned to midnight of the reported date.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        controller.readingSeries1 = new float[24];
                        controller.readingSeries2 = new float[24];
                        // Each hour is a 16-bit pulse count, giving flow in readingSeries1 and the
                        // calibrated value in readingSeries2.
                        for(int i = 0;i < 24;i++){
                            int value = ByteUtils.readShortBigEndian(bArr, start);
                            start += 2;
                            // 65535 marks an hour with no data and is stored as Float.MIN_VALUE,
                            // the smallest positive float, in both series.
                            if(value == 65535){
                                controller.readingSeries1[i] = Float.MIN_VALUE;
                                controller.readingSeries2[i] = Float.MIN_VALUE;
                            }else{
                                float flow = convertFlow((float) value);
                                controller.readingSeries1[i] = Float.valueOf(String.format(Locale.US, "%.2f", flow));
                                // The first segment whose flowMax is at least the flow writes
                                // k*flow+b. If no segment matches, the entry keeps its initial
                                // 0.
                                for(int j = 0;j < segmentNum;j++){
                                    // For example, with flowMax {10, 50} a flow of 30 skips
                                    // segment 0 and writes k[1]*30 + b[1].
                                    if(flow <= flowMax[j]){
                                        controller.readingSeries2[i] = Float.valueOf(String.format(Locale.US, "%.5f", (k[j] * flow + b[j])));
                                        break;
                                    }
                                }
                            }
                        }

                        DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser",
                                "TYPE_QUERY_day_data_04 parseResponse: 返回了全状态信息 "
                                        + "diameter=" + controller.reading6);

                        findController.stateValid = true;
                        findController.hexText = text;
                        findController.lastUpdateTime = calendar.getTimeInMillis();
                        return findController;
                    }
                }else{
                    DebugLog.debugPrint("Wifi55AA_106_FlowMeter_ControllerParser", "parseResponse: 不是55AA的协议头");
                    return null;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (JSONException e){
            e.printStackTrace();
        }
        // Reached after a caught exception, or when a checksum-valid frame has a function other
        // than 0x01 or 0x04.
        return null;
    }
}

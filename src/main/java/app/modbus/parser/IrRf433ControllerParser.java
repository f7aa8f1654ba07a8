/*
 * Decodes replies from a controller that frames its data as 0x55 0xFF, a function code, a body and
 * a one-byte checksum, turning a hex string into a DeviceState. createResponse looks up the
 * controller for a session, builds a query Command for it and hands off to createResponseFor,
 * which does all the decoding. createResponseFor gets a result object from ProtocolFactory for the
 * command's protocol and checks the header. It then checks that the reply's function code equals
 * the one the command expects, and branches on that code to check frame length and checksum and
 * fill fields such as temperature, humidity, version text, serial settings, broker credentials or
 * a raw payload. Many branches also accept a six-byte error reply whose status byte goes into
 * rawBytes, and a null return means the frame was rejected or matched no branch.
 */
package app.modbus.parser;

import app.device.command.BusCwpRule;
import app.device.command.BusCwpRule.ProtocolQuery;
import app.device.command.CommandList.Command;
import app.device.command.Credentials;
import app.device.command.DeviceCache;
import app.device.command.DeviceControllerObject;
import app.device.command.SerialConfig;
import app.device.command.StudyFailureCodes;
import app.device.command2.ProtocolFactory;
import app.device.command2.StatusCommandBuilder;
import app.address.DeviceBase;
import app.command.ControllerManager;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.jalrolor.app.smartlink.R;

/**
 * Declares no fields of its own; both methods work from their arguments plus the ControllerManager
 * and DeviceCache singletons and the static ProtocolFactory, so the result depends on that shared
 * state as it is at call time.
 */
public class IrRf433ControllerParser extends ParserFactory {

    /**
     * Returns null when no controller is registered for sessionId, when createResponseFor rejects
     * the frame, or when an array index runs past the end during setup.
     */
    @Override
    public DeviceState createResponse(String hexData, long sessionId) {
        DeviceControllerObject deviceControllerObject;
        try {
            deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(sessionId);
            if (deviceControllerObject != null) {
                Command commandObject = new Command();
                // The command is marked as the automatic query so that downstream code treats the
                // decoded state as a status read.
                commandObject.commandId = R.id.command_query_auto;
                // createResponseFor compares the reply's function code against retryLimit, so
                // setting it to 3 here means this entry point only accepts function 0x03
                // (temperature and humidity) frames.
                commandObject.retryLimit = 3;
                // updateFrom fills the remaining command fields, such as protocol and sid, from
                // the controller; createResponseFor needs protocol to pick the result type and sid
                // to tag the result.
                commandObject.updateFrom(deviceControllerObject);

                return createResponseFor(hexData, commandObject);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Swallowing the exception makes the method fall through to the null return below
            // rather than propagate.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DeviceState createResponseFor(final String hexData, Command commandObject) {
        String logTag = "IRAndRF433_064_ControllerParser";
        DeviceRegistry reportObject;
        DeviceState baseResponse;
        DebugLog.debugPrint(logTag, "parseResponse: content=" + hexData + "\ncommandObject=" + commandObject);
        try {
            // The returned object is both the DeviceState handed back and, after the cast below,
            // the DeviceRegistry whose temperature, humidity and device map fields are written.
            baseResponse = ProtocolFactory.createMessage(commandObject.protocol);
            if (baseResponse == null) {
                DebugLog.debugPrint(logTag, "parseResponse: findController == null, 忽略");
                return null;
            }
            // Temperature, humidity, min/max and the per-device map live on DeviceRegistry, so any
            // other result type is refused before the frame is even decoded.
            if (baseResponse instanceof DeviceRegistry == false) {
                DebugLog.debugPrint(logTag, "parseResponse: controller not IRAndRF433_064_Controller");
                return null;
            }

            // Index 0 and 1 hold the header, index 2 the function code, and the last byte of every
            // accepted frame is the checksum.
            byte[] attrs = ByteUtils.hexToBytes(hexData);

            // Six bytes is the shortest frame any branch accepts, and it guarantees that indexes 0
            // to 5 can be read by the header, function and short-reply checks.
            if (attrs.length < 6) {
                DebugLog.debugPrint(logTag, "parseResponse: 返回的数据长度不符合，至少6个字节，实际上是 " + attrs.length);
                return null;
            }

            //attrs[1]为有符号字节，需转为无符号后再与0xFF比较，两个字节都必须匹配
            if (attrs[0] != 0x55 || (attrs[1] & 0xFF) != 0xFF) {
                DebugLog.debugPrint(logTag, "parseResponse: 不是55ff的协议头");
                return null;
            }

            // Masked to 0 to 255 so codes of 0x80 and above compare correctly with the int
            // constants below, e.g. 0x84 would otherwise read as -124.
            int function = attrs[2] & 0xFF;
            //作用B
            if (commandObject.retryLimit != function) {
                DebugLog.logError(logTag, "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(commandObject.retryLimit) + ",实际是" + ByteUtils.toPaddedHex2(function));
                return null;
            }
            // The cast cannot fail because the instanceof check above already returned for other
            // types.
            reportObject = (DeviceRegistry) baseResponse;

            DebugLog.debugPrint(logTag, "parseResponse: function=" + function);

            // Function 0x03 replies are either a 6-byte error reply or an 8-byte measurement
            // frame; any other length is rejected.
            if (function == 0x03) {
                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // The checksum covers every byte before it, here bytes 0 to 4. If it does not
                    // match, the frame is not taken as an error reply and falls through to the
                    // 8-byte check, which then rejects it.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        // In an error reply, byte 4 is the device's status code and is passed up
                        // as the only element of rawBytes; stateValid is left untouched.
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        baseResponse.fullStateHexString = hexData;
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "parseResponse: 返回非6字节错误情况, 尝试解析温湿度值");

                //2.检查返回数据的长度
                if (attrs.length != 8) {
                    DebugLog.debugPrint(logTag, "parseResponse: 返回的数据长度不符合，期待8，实际上是 " + attrs.length);
                    return null;
                }

                //3.进行checksum运算
                int byteCrc = attrs[7] & 0xFF;
                // The checksum is compared against one computed over bytes 0 to 6.
                byte[] src = new byte[7];
                System.arraycopy(attrs, 0, src, 0, 7);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                //4.解析需要的值
                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;
                // A single 1 in rawBytes marks a successful decode, where error replies put the
                // device status byte here instead.
                baseResponse.rawBytes = new byte[]{1};

                //转换室温两个字节
                int shidu = ByteUtils.readShortBigEndian(attrs, 3);
                reportObject.ambientTemperature = shidu * 175.0f / 65535.0f - 45.0f - 5.2f;
                //转换湿度两个字节
                int wendu = ByteUtils.readShortBigEndian(attrs, 5);
                reportObject.relativeHumidity = 5.4f + (100f * wendu / 65535.0f);

                DebugLog.debugPrint(logTag, "parseResponse: indoorShidu=" + reportObject.relativeHumidity + ", indoorTemp=" + reportObject.ambientTemperature);

                // Only measurement replies mark the state valid and stamp lastUpdateTime with the
                // current epoch milliseconds; error replies leave both as the factory set them.
                baseResponse.stateValid = true;
                baseResponse.fullStateHexString = hexData;
                baseResponse.lastUpdateTime = new Date().getTime();

                return baseResponse;
            } else if (function == 0x0B) {

                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // Same error-reply test as for 0x03: a 6-byte frame whose last byte matches
                    // the checksum of bytes 0 to 4 returns with byte 4 as status. Otherwise the
                    // frame falls through to the 7-byte version check.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        baseResponse.fullStateHexString = hexData;
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "parseResponse: 返回非6字节错误情况, 尝试解析版本信息");

                // A version reply is exactly 7 bytes: header, function, three version bytes at 3
                // to 5, and the checksum at 6.
                if (attrs.length != 7) {
                    DebugLog.debugPrint(logTag, "parseResponse: 返回的数据长度不符合，期待7，实际上是 " + attrs.length);
                    return null;
                }

                //3.进行checksum运算
                int byteCrc = attrs[6] & 0xFF;
                byte[] src = new byte[6];
                System.arraycopy(attrs, 0, src, 0, 6);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;
                baseResponse.rawBytes = new byte[]{1};

                // The three version bytes are read unsigned and joined with commas into extraInfo,
                // e.g. bytes 01 02 0A give "1,2,10".
                StringBuilder s = new StringBuilder();
                s.append(ByteUtils.unsignedByteAt(attrs, 3));
                s.append(",");
                s.append(ByteUtils.unsignedByteAt(attrs, 4));
                s.append(",");
                s.append(ByteUtils.unsignedByteAt(attrs, 5));
                baseResponse.extraInfo = s.toString();

                DebugLog.debugPrint(logTag, "parseResponse: deviceInfo=" + baseResponse.extraInfo);

                return baseResponse;
            } else if (function == 0x01
                    || function == 0x02
                    || function == 0x07
                    || function == 0x09
                    || function == 0x61
                    || function == 0x70
                    || function == 0x73
                    || function == 0x74
                    || function == 0x76
                    || function == 0x78

            ) {

                // These function codes share one 6-byte acknowledgement format. Byte 3 must be
                // 0x00, byte 4 must be 0x00 or 0x01, and byte 5 is the checksum over bytes 0 to 4.
                // Any other length or value returns null.
                if (attrs.length != 6) {
                    DebugLog.debugPrint(logTag, "parseResponse: 返回的数据长度不符合，期待6，实际上是 " + attrs.length);
                    return null;
                }

                //判断是否是操作返回状态码
                if (attrs[3] != 0x00) {//判断D码
                    return null;
                }

                // Only 0 and 1 are accepted as the result byte; this runs before the checksum
                // check, so a bad value is rejected without computing it.
                if (attrs[4] != 0x01 && attrs[4] != 0x00) {//判断E码
                    return null;
                }

                int byteCrc = attrs[attrs.length-1] & 0xFF;
                byte[] src = new byte[attrs.length-1];
                System.arraycopy(attrs, 0, src, 0, attrs.length-1);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;
                // The 0 or 1 result byte itself becomes rawBytes[0], so callers read success or
                // failure from it.
                baseResponse.rawBytes = new byte[]{attrs[4]};
                baseResponse.fullStateHexString = hexData;

                DebugLog.debugPrint(logTag, "parseResponse: 操作返回状态码 " + attrs[4]);

                return baseResponse;
            } else if (function == 0x04) {//TYPE_SCENE_PKG

                // Byte 3 is read signed, so scene ids 0x80 to 0xFF come out negative; they skip
                // this block and the method ends at the null return at the bottom.
                int sceneId = attrs[3];

                if (sceneId >= 0) {
                    DebugLog.logMessage(logTag, "TYPE_SCENE_PKG parseResponse byteAttrs.length=" + attrs.length + ", need dataLength=" + 6);
                    if (attrs.length < 6) {
                        //数据没有达到应该的长度,下一次数据到来时再继续处理
                        DebugLog.logMessage(logTag, "TYPE_SCENE_PKG parseResponse data is not enough length, wait more data and retry");
                        return null;
                    }

                    // The checksum sits at byte 5 and covers bytes 0 to 4; bytes past index 5 in a
                    // longer frame are ignored.
                    int byteCrc = attrs[5] & 0xFF;

                    byte[] src = new byte[5];
                    System.arraycopy(attrs, 0, src, 0, 5);
                    int computeCrc = StatusCommandBuilder.checksumByte(src);

                    if (byteCrc != computeCrc) {
                        DebugLog.debugPrint(logTag, "TYPE_SCENE_PKG parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                        return null;
                    }

                    baseResponse.sessionId = commandObject.sid;
                    baseResponse.connected = false;
                    baseResponse.dirty = false;
                    // rawBytes carries two values for scene replies: the unsigned status from byte
                    // 4 first, then the scene id from byte 3.
                    int byteStatus = ByteUtils.unsignedByteAt(attrs, 4);
                    baseResponse.rawBytes = new byte[]{(byte) byteStatus, (byte) sceneId};
                    baseResponse.fullStateHexString = hexData;

                    DebugLog.debugPrint(logTag, "TYPE_SCENE_PKG parseResponse: 操作返回状态码 " + byteStatus);

                    return baseResponse;
                }
            } else if (function == 0x06) {//TYPE_STUDY_MODE
                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // Study-mode error replies set only sessionId and rawBytes, leaving connected,
                    // dirty and fullStateHexString as the factory produced them.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse 学习模式失败 B码=" + (attrs[2] & 0xff));

                        DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse: 返回非6字节错误情况, 尝试解析学习码");

                //1.检查返回数据的长度
                int dataLength = (attrs[3] + 5) & 0xFF;
                if (attrs.length != dataLength) {
                    DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse: 返回的数据长度不符合，期待 " + dataLength + "，实际上是 " + attrs.length);
                    return null;
                }

                //2. 进行checksum运算
                int byteCrc = attrs[dataLength-1] & 0xFF;
                byte[] src = new byte[dataLength-1];
                System.arraycopy(attrs, 0, src, 0, dataLength-1);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                // Byte 4 is kept as the B code and returned after the success marker, so rawBytes
                // is {1, B code}.
                byte bCode = attrs[4];

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;
                baseResponse.rawBytes = new byte[]{1, bCode};

                //取学习码的16进制字符串
                baseResponse.fullStateHexString = hexData.substring(10, (dataLength*2)-2);
                DebugLog.debugPrint(logTag, "TYPE_STUDY_MODE parseResponse: B码=" + (0xFF & bCode) + ", studyCode=" + baseResponse.fullStateHexString);
                return baseResponse;
            } else if (function == 0x0E) {//TYPE_TIME_SYNC

                //1.判断是否异常应答
                //时间同步
                if (attrs.length == 10) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // Time-sync replies are accepted only as 10-byte frames with a valid checksum
                    // over bytes 0 to 8; any other length or checksum ends at the null return at
                    // the bottom.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{1};
                        baseResponse.fullStateHexString = hexData;

                        DebugLog.debugPrint(logTag, "TYPE_TIME_SYNC parseResponse: content=" + hexData);

                        return baseResponse;
                    }else{
                        // A checksum mismatch is only logged here; control then leaves the if
                        // chain and the method returns null.
                        DebugLog.debugPrint(logTag, "TYPE_TIME_SYNC parseResponse: CRC校验失败，期待 " + checkSumValidate + ", 实际是 " + checkSum);
                    }
                }
            } else if (function == 0x4F) {//室内数据自动查询

                //1.判断是否异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // A valid 6-byte frame counts as an error reply here only when byte 3 matches
                    // one of the study failure codes; any other 6-byte frame is parsed as a data
                    // reply below.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){

                        //用于判断是否是学习模式失败的功能码
                        int bCode = attrs[3] & 0xFF;

                        // When it matches, only sessionId and rawBytes (the status from byte 4)
                        // are set.
                        if (bCode == StudyFailureCodes.typeA || bCode == StudyFailureCodes.typeB || bCode == StudyFailureCodes.typeC) {

                            DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse 学习模式失败 B码=" + bCode);

                            DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                            baseResponse.sessionId = commandObject.sid;
                            baseResponse.rawBytes = new byte[]{attrs[4]};
                            return baseResponse;//返回异常错误
                        }
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: 返回非6字节错误情况, 尝试解析学习码");

                //进行解析房间设备数据的 相关信息，以及其中的寄存器数据
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);

                int byteRcvLen = dataLength + 5;
                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[dataLength+4] & 0xFF;
                byte[] src = new byte[dataLength+4];
                System.arraycopy(attrs, 0, src, 0, dataLength+4);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }
                // With an empty body, parsing is skipped, but the frame still returns below as a
                // valid state with no sessionId set.
                if (dataLength > 0) {

                    baseResponse.sessionId = commandObject.sid;
                    baseResponse.connected = false;

                    // Temperature is a signed 16-bit value at bytes 5 and 6 in hundredths, so raw
                    // 2350 gives 23.5 and a negative raw value gives a below-zero reading.
                    int shidu = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(attrs, 5));

                    reportObject.ambientTemperature = ((shidu * 1.0f) / 100.0f);

                    // Humidity at bytes 7 and 8 is read unsigned in hundredths, e.g. raw 4520
                    // gives 45.2.
                    int humi = ByteUtils.readShortBigEndian(attrs, 7);

                    reportObject.relativeHumidity = (humi * 1.0f) / 100.0f;

                    DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: indoorShidu=" + reportObject.relativeHumidity + ", indoorTemp=" + reportObject.ambientTemperature);

                    // Device groups start at byte 9, right after the header, function, length and
                    // the two readings.
                    int offset = 4+5;

                    // The lookup uses the sessionId assigned just above, so that assignment must
                    // stay before it. When no controller matches, the device groups are skipped
                    // but the state is still returned as valid.
                    DeviceControllerObject cmd = ControllerManager.getInstance().findSmartDeviceControllerObject(baseResponse.sessionId);

                    if (cmd != null) {
                        // Siblings are other controllers with the same mac and the same
                        // getBxkLabel value but a different id. The controller itself is excluded
                        // by id.
                        List<DeviceControllerObject> cmdList = ControllerManager.getInstance().getAllDevicesCopy();
                        List<DeviceControllerObject> commandObjects = new ArrayList<>(cmdList.size());
                        for (DeviceControllerObject o : cmdList) {
                            if (o.id != cmd.id
                                    && o.mac.equals(cmd.mac)
                                    && o.getBxkLabel().equals(cmd.getBxkLabel())) {
                                commandObjects.add(o);
                            }
                        }

                        // 对commandObjects 数据尽量需要读取出来
                        Map<String, DeviceControllerObject> cmdMap = new HashMap<>(commandObjects.size());
                        // The key is protocolIndex, an underscore and the hex modbusAddress string
                        // parsed to decimal. Protocol 12 at address "0A" gives "12_10", which
                        // matches a frame entry with address byte 0x0A below.
                        for (DeviceControllerObject o : commandObjects) {
                            cmdMap.put(o.protocolIndex + "_" + Integer.valueOf(o.modbusAddress, 16), o);
                        }

                        // 解析获取数据
                        while (offset < dataLength) {
                            // Each group starts with a 3-byte header: a 16-bit protocol index,
                            // then a one-byte count of 5-byte entries. The loop stops once offset
                            // reaches dataLength, not the frame length.
                            ProtocolQuery command = new ProtocolQuery();

                            command.protocolIndex = ByteUtils.readShortBigEndian(attrs, offset);

                            // The entry count is unsigned, so up to 255 entries can follow one
                            // group header.
                            int len = ByteUtils.unsignedByteAt(attrs, offset + 2);

                            // Offset moves past the group header before the entries. A group with
                            // two entries at offset 9 moves it to 12, then 17, then 22.
                            offset += 3;
                            for (int i = 0; i < len; i++) {
                                // Entry layout: a one-byte modbus address, a 16-bit data code and
                                // a 16-bit data value. Reading past the end of attrs raises
                                // ArrayIndexOutOfBoundsException, which the outer catch turns into
                                // a null return.
                                command.modbusAddress = ByteUtils.unsignedByteAt(attrs, offset);

                                command.dataCode = ByteUtils.readShortBigEndian(attrs, offset + 1);

                                command.data = ByteUtils.readShortBigEndian(attrs, offset + 3);

                                offset += 5;

                                // When the protocol index is found in the device cache, the data
                                // value is resolved through findProtocolValue and the protocol
                                // type is copied; otherwise both are left unset.
                                BusCwpRule deviceDict = DeviceCache.getInstance().findByIndex(command.protocolIndex);
                                if(deviceDict != null){
                                    command.register = deviceDict.findProtocolValue("01", command.data);
                                    command.protocolType = deviceDict.protocolType;
                                }

                                // The key built here uses the decimal address from the frame, in
                                // the same format as the map keys, so a sibling controller on that
                                // protocol and address contributes its id.
                                DeviceBase smartDeviceCommand = cmdMap.get(command.protocolIndex + "_" + command.modbusAddress);
                                if (smartDeviceCommand != null) {
                                    command.deviceSid = smartDeviceCommand.id;
                                }

                                //保存为Hash表
                                reportObject.putDevice(command.protocolIndex, command.modbusAddress, command);
                            }
                        }
                    }
                }

                // The device map is dumped to JSON only for the debug log; it does not change the
                // returned state.
                JSONArray devices = new JSONArray();
                reportObject.writeAllToJson(devices);
                DebugLog.debugPrint(logTag, "TYPE_ROOM_DATA_AUTO_QUERY_4F parseResponse: room status =" + devices.toString());

                // The 0x4F reply is marked valid and timestamped even when no device groups were
                // parsed.
                baseResponse.stateValid = true;
                baseResponse.fullStateHexString = hexData;
                baseResponse.lastUpdateTime = new Date().getTime();

                return baseResponse;
            }else if (function == 0x60) {//TYPE_READ_UART_PARAM

                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // A valid 6-byte frame returns here as an error with only sessionId and the
                    // status byte set; otherwise the serial-parameter frame is parsed below.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_READ_UART_PARAM parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_READ_UART_PARAM parseResponse: 返回非6字节错误情况, 尝试解析数据");

                // Bytes 3 and 4 give the body length, and the frame must be that plus 6 bytes,
                // with the checksum as its last byte. For example, a length of 7 needs 13 bytes
                // with the checksum at index 12.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);

                int byteRcvLen = dataLength + 6;
                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_READ_UART_PARAM parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[5+dataLength] & 0xFF;
                // The checksum covers everything from the header up to the end of the body, bytes
                // 0 to 4 + dataLength.
                byte[] src = new byte[5+dataLength];
                System.arraycopy(attrs, 0, src, 0, 5+dataLength);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_READ_UART_PARAM parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                // This branch sets neither sessionId nor connected, dirty or stateValid; the
                // result carries only the success marker and the payload.
                baseResponse.rawBytes = new byte[]{1};

                // Body layout from byte 5: parity, flow control, a 4-byte baud rate at 7 to 10
                // read by readInt, and stop bits at 11, giving the 7-byte body the length field
                // describes.
                SerialConfig rs485Config = new SerialConfig();
                rs485Config.parity = ByteUtils.unsignedByteAt(attrs, 5);
                rs485Config.flowControl = ByteUtils.unsignedByteAt(attrs, 6);
                rs485Config.baudRate = ByteUtils.readInt(attrs, 7);
                rs485Config.stopBits = ByteUtils.unsignedByteAt(attrs, 11);


                baseResponse.payload = rs485Config;
                return baseResponse;
            }else if (function == 0x72) {//TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72

                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // The error reply here also sets connected, dirty and fullStateHexString, as
                    // the 0x03 branch does.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72 parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        baseResponse.fullStateHexString = hexData;
                        return baseResponse;//返回异常错误
                    }
                }

                // Length rule as for 0x60: the body length at bytes 3 and 4 plus 6 must equal the
                // frame size, and the checksum is the last byte.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);

                int byteRcvLen = dataLength + 6;
                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72 parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[dataLength+5] & 0xFF;
                byte[] src = new byte[dataLength+5];
                System.arraycopy(attrs, 0, src, 0, dataLength+5);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72 parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                // Four signed 16-bit values in hundredths follow from byte 5: current temperature,
                // minimum temperature, humidity and maximum temperature, each 2 bytes.
                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;
                baseResponse.rawBytes = new byte[]{1};

                // Raw 2400 gives 24.0 after scaling by 0.01; toSigned16 keeps readings below zero
                // negative.
                int indoorTempBuma = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(attrs, 5));
                reportObject.ambientTemperature = ((float) indoorTempBuma * 0.01f);

                // The minimum temperature comes from bytes 7 and 8, before humidity in the frame
                // order.
                int indoorTempMinBuma = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(attrs, 7));
                reportObject.minTemp = ((float) indoorTempMinBuma * 0.01f);


                // Humidity at bytes 9 and 10 is also passed through toSigned16, so raw values
                // above 32767 come out negative.
                int indoorHumidityBuma = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(attrs, 9));
                reportObject.relativeHumidity = ((float) indoorHumidityBuma * 0.01f);

                // The maximum temperature is the last value, at bytes 11 and 12.
                int indoorTempMaxBuma = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(attrs, 11));
                reportObject.maxTemp = ((float) indoorTempMaxBuma * 0.01f);

                DebugLog.debugPrint(logTag, "TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72 parseResponse: indoorHumidityBuma=" + indoorHumidityBuma + ", indoorTempBuma=" + indoorTempBuma);

                DebugLog.debugPrint(logTag, "TYPE_WENDU_AND_SHIDU_AUTO_QUERY_72 parseResponse: indoorShidu=" + reportObject.relativeHumidity + ", indoorTemp=" + reportObject.ambientTemperature);


                // Like the other measurement replies, this one marks the state valid and stamps
                // the current time.
                baseResponse.stateValid = true;
                baseResponse.fullStateHexString = hexData;
                baseResponse.lastUpdateTime = new Date().getTime();
                return baseResponse;
            }else if(function == 0x75){//TYPE_MQTT_BROKER_READ_75
                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // The error reply sets only sessionId and rawBytes, as in the other
                    // read-parameter branches.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_MQTT_BROKER_READ_75 parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_MQTT_BROKER_READ_75 parseResponse: 返回非6字节错误情况, 尝试解析数据");

                // Same length and checksum rule as 0x60: the frame is the body length plus 6
                // bytes, with the checksum at index 5 + dataLength.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);

                int byteRcvLen = dataLength + 6;
                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_MQTT_BROKER_READ_75 parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[5+dataLength] & 0xFF;
                byte[] src = new byte[5+dataLength];
                System.arraycopy(attrs, 0, src, 0, 5+dataLength);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_MQTT_BROKER_READ_75 parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.rawBytes = new byte[]{1};
                // The body holds four length-prefixed strings in a row: username, password, ip and
                // port. Each is one unsigned length byte followed by that many bytes.
                int offset = 5;

                Credentials credentials = new Credentials();

                // For example, a length byte of 3 at offset 5 takes bytes 6 to 8 as the username,
                // and the next length byte is then read at offset 9.
                int len2 = ByteUtils.unsignedByteAt(attrs, offset);

                byte[] extra2 = new byte[len2];

                System.arraycopy(attrs, offset + 1, extra2, 0, len2);
                // Strings are decoded as GB2312. If the platform lacks that charset, the
                // UnsupportedEncodingException is caught below and the method returns null.
                String userName = new String(extra2, "GB2312");

                // Offset skips the length byte plus the string, so a zero length moves it by one
                // and yields an empty string.
                offset += (1+len2);
                int len3 = ByteUtils.unsignedByteAt(attrs, offset);
                byte[] extra3 = new byte[len3];
                System.arraycopy(attrs, offset + 1, extra3, 0, len3);
                String password = new String(extra3, "GB2312");

                offset += (1+len3);
                int len4 = ByteUtils.unsignedByteAt(attrs, offset);
                byte[] extra4 = new byte[len4];
                System.arraycopy(attrs, offset + 1, extra4, 0, len4);
                String ip = new String(extra4, "GB2312");

                offset += (1+len4);
                int len5 = ByteUtils.unsignedByteAt(attrs, offset);
                byte[] extra5 = new byte[len5];
                System.arraycopy(attrs, offset + 1, extra5, 0, len5);
                String port = new String(extra5, "GB2312");

                credentials.username = userName;
                credentials.password = password;
                credentials.ip = ip;
                credentials.port = port;

                // The result carries only the success marker and the Credentials payload, and no
                // sessionId is set.
                baseResponse.payload = credentials;

                DebugLog.debugPrint(logTag, "TYPE_MQTT_BROKER_READ_75 返回全状态数据: " + credentials.toString());
                return baseResponse;
            }else if(function == 0x77){//TYPE_DEVICE_PREFERENCE_LIST_QUERY_77

                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // A valid 6-byte frame returns as an error with the status byte; otherwise the
                    // list frame is parsed below.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        baseResponse.fullStateHexString = hexData;
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 parseResponse: 返回非6字节错误情况, 尝试解析版本信息");

                // The length rule is the body length at bytes 3 and 4 plus 6; the checksum at 5 +
                // dataLength covers all bytes before it.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);
                int byteRcvLen = dataLength + 6;

                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[5+dataLength] & 0xFF;
                byte[] src = new byte[5+dataLength];
                System.arraycopy(attrs, 0, src, 0, 5+dataLength);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;

                baseResponse.rawBytes = new byte[]{1};

                // The body starts at byte 5 with a one-byte item count. Each item is a one-byte
                // id, a one-byte value length and that many value bytes.
                int offset = 5;
                StringBuilder s = new StringBuilder();

                int len1 = ByteUtils.unsignedByteAt(attrs, offset);

                offset += 1;

                for(int i = 0; i < len1; i++){
                    // The item id is written as two hex digits by toPaddedHex2, then "=", the
                    // value in hex, and ";". Id 0x01 with value bytes AB CD gives "01=" plus the
                    // hex of those two bytes, then ";".
                    s.append(ByteUtils.toPaddedHex2(attrs[offset] & 0xFF));
                    offset += 1;

                    // Value lengths are unsigned, so one value can be up to 255 bytes.
                    int len2 = ByteUtils.unsignedByteAt(attrs, offset);

                    byte[] extra2 = new byte[len2];

                    System.arraycopy(attrs, offset + 1, extra2, 0, len2);
                    String key = ByteUtils.bytesToHex(extra2 , "");

                    // Offset skips the length byte and the value to land on the next item's id.
                    offset += (1+len2);
                    s.append("=").append(key);
                    s.append(";");
                }

                // extraInfo holds the joined list. The raw hex also goes into hexText, where other
                // branches use fullStateHexString.
                baseResponse.extraInfo = s.toString();
                baseResponse.hexText = hexData;
                baseResponse.lastUpdateTime = new Date().getTime();
                DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 parseResponse: deviceInfo=" + baseResponse.extraInfo);

                return baseResponse;
            }else if(function == 0x79){//TYPE_DEVICE_PREFERENCE_ITEM_READ_79

                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // The error-reply test is the same as in the other branches; a non-matching
                    // 6-byte frame goes on to the length check.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_ITEM_READ_79 parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                        baseResponse.sessionId = commandObject.sid;
                        baseResponse.connected = false;
                        baseResponse.dirty = false;
                        baseResponse.rawBytes = new byte[]{attrs[4]};
                        baseResponse.fullStateHexString = hexData;
                        return baseResponse;//返回异常错误
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_ITEM_READ_79 parseResponse: 返回非6字节错误情况, 尝试解析版本信息");

                // Length rule as for 0x77: body length plus 6, with the checksum last.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);
                int byteRcvLen = dataLength + 6;

                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_ITEM_READ_79 parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[5+dataLength] & 0xFF;
                byte[] src = new byte[5+dataLength];
                System.arraycopy(attrs, 0, src, 0, 5+dataLength);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_ITEM_READ_79 parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;

                baseResponse.rawBytes = new byte[]{1};

                // The body holds one item: an id byte at 5, a length byte at 6 and the value bytes
                // from 7.
                int offset = 5;

                // The id is kept as an int and later printed in decimal, unlike the two-digit hex
                // ids of the 0x77 list; id 0x0A appears as "10".
                int len1 = ByteUtils.unsignedByteAt(attrs, offset);
                offset += 1;

                int len = ByteUtils.unsignedByteAt(attrs, offset);

                byte[] extra2 = new byte[len];

                System.arraycopy(attrs, offset + 1, extra2, 0, len);

                String key = ByteUtils.bytesToHex(extra2 , "");

                // extraInfo becomes the decimal id, "=", and the value as hex.
                baseResponse.extraInfo = len1+"="+key;

                DebugLog.debugPrint(logTag, "TYPE_DEVICE_PREFERENCE_ITEM_READ_79 parseResponse: deviceInfo=" + baseResponse.extraInfo);

                return baseResponse;

            }else if(function == 0x84){//TYPE_BLE_WRAPPER_84
                //1.判断是否异常应答
                //判断是否是异常应答码
                if (attrs.length == 6) {

                    //取出校验码
                    int checkSum = attrs[attrs.length-1] & 0xFF;
                    // A valid 6-byte frame is an error reply only when its status byte is below
                    // 0x0F. Higher status values fall through and are parsed as a data frame whose
                    // length field must then match.
                    byte[] src = new byte[attrs.length-1];
                    System.arraycopy(attrs, 0, src, 0, attrs.length-1);

                    //计算出校验码
                    int checkSumValidate = StatusCommandBuilder.checksumByte(src);

                    //判断校验码是否对得上
                    if (checkSum == checkSumValidate){
                        // In a 6-byte frame, length - 2 is index 4, the same status byte later
                        // stored in rawBytes.
                        int status = attrs[attrs.length-2] & 0xFF;
                        if(status < 0x0F){
                            DebugLog.debugPrint(logTag, "TYPE_BLE_WRAPPER_84 parseResponse: 返回6字节错误情况, 状态码 " + attrs[4]);
                            baseResponse.sessionId = commandObject.sid;
                            baseResponse.connected = false;
                            baseResponse.dirty = false;
                            baseResponse.rawBytes = new byte[]{attrs[4]};
                            baseResponse.fullStateHexString = hexData;
                            return baseResponse;//返回异常错误
                        }
                    }
                }

                DebugLog.debugPrint(logTag, "TYPE_BLE_WRAPPER_84 parseResponse: 返回非6字节错误情况, 尝试解析版本信息");

                // Length rule: body length at bytes 3 and 4 plus 6 must equal the frame size, with
                // the checksum last.
                int dataLength = ByteUtils.readShortBigEndian(attrs, 3);
                int byteRcvLen = dataLength + 6;

                if (attrs.length != byteRcvLen) {
                    DebugLog.debugPrint(logTag, "TYPE_BLE_WRAPPER_84 parseResponse: 返回的数据长度不符合，期待 " + byteRcvLen + "，实际上是 " + attrs.length);
                    return null;
                }

                //校验和
                int byteCrc = attrs[5+dataLength] & 0xFF;
                byte[] src = new byte[5+dataLength];
                System.arraycopy(attrs, 0, src, 0, 5+dataLength);
                int computeCrc = StatusCommandBuilder.checksumByte(src);
                if (byteCrc != computeCrc) {
                    DebugLog.debugPrint(logTag, "TYPE_BLE_WRAPPER_84 parseResponse: CRC校验失败，期待 " + computeCrc + ", 实际是 " + byteCrc);
                    return null;
                }

                baseResponse.sessionId = commandObject.sid;
                baseResponse.connected = false;
                baseResponse.dirty = false;

                baseResponse.rawBytes = new byte[]{1};

                int offset = 5;

                // The body bytes from index 5 are copied unparsed into a new array and returned as
                // the payload; a body length of 0 gives an empty array.
                byte[] extra2 = new byte[dataLength];

                System.arraycopy(attrs, offset, extra2, 0, dataLength);

                baseResponse.payload = extra2;

                DebugLog.debugPrint(logTag, "TYPE_BLE_WRAPPER_84 返回数据 extraData.length=" + extra2.length);
                return baseResponse;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Any index past the end of attrs in the branches above lands here, and the method
            // returns null rather than a partly filled state.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            // Raised only by the GB2312 decoding in the 0x75 branch; the method then returns null.
            e.printStackTrace();
        }
        // Also reached for function codes with no branch, a negative scene id, and a 0x0E frame
        // that is not a valid 10-byte reply.
        return null;
    }
}

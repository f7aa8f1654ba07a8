/*
 * Decodes a heat pump controller's 15-byte function-03 replies into HeatPumpState. It unpacks two
 * status words into mode, fan, compressor and heater fields and reads a fault code and two water
 * temperatures. createResponse handles a reply with no pending command. createResponseFor first
 * checks the reply's slave address and function code against the command, and it also accepts a
 * function-06 echo for set commands. Both return null for anything they reject, and an
 * ArrayIndexOutOfBoundsException inside either try block is printed and also yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpState;
import app.util.ByteUtils;
import app.util.DebugLog;
import java.util.Date;

public class ModbusMiniIcs003ControllerParser extends ParserFactory {

    private static final String TAG = "Modbus485_Mini_ICS_003_ControllerParser";

    @Override
    public DeviceState createResponse(String result, long sessionId) {
        try {
            byte[] bytes = ByteUtils.hexToBytes(result);
            // 15 bytes is the 3 header bytes, 10 data bytes holding five registers at offsets 0 to
            // 9, and two more bytes; any other length is rejected before the function code is
            // looked at.
            if (bytes.length != 15) {
                DebugLog.debugPrint(TAG, "parseFullStatusResponse: 返回的结果不是正确应答(数据长度过短)，期待长度 15，实际长度 " + bytes.length);
                return null;
            }
            HeatPumpState instance;
            int dataBytesCount;
            int function = ByteUtils.unsignedByteAt(bytes, 1);

            instance = new HeatPumpState();
            instance.sessionId = sessionId;
            instance.connected = false;
            instance.dirty = false;
            instance.rawBytes = null;
            if (function == 3) {
                dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);
                // A zero byte count, or any function code but 03, returns null instead of the
                // partly built state.
                if (dataBytesCount > 0) {
                    instance.rawBytes = new byte[dataBytesCount];
                    System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);

                    DebugLog.debugPrint(TAG, "parseFullStatusResponse: 查询返回全部状态");
                    // status word X: mode bits and fan-speed bit
                    instance.statusX = ByteUtils.readShortBigEndian(instance.rawBytes, 0);
                    // A field value of 0 maps to modelType 3 and a value of 3 maps to 4; other
                    // values leave modelType unchanged at this point.
                    byte low_fan = DeviceState.extractBits(instance.statusX, 8);
                    if (low_fan == 0) {
                        instance.modelType = 3;
                    } else if (low_fan == 3) {
                        instance.modelType = 4;
                    }
                    byte fan_speed = DeviceState.extractBit(instance.statusX, 15);
                    // Bit 15 chooses fanSpeed 1 when clear and 2 when set.
                    if (fan_speed == 0) {
                        instance.fanSpeed = 1;//小风
                    } else if (fan_speed == 1) {
                        instance.fanSpeed = 2;//大风
                    }

                    // status word Y: compressor and heater bits
                    instance.statusY = ByteUtils.readShortBigEndian(instance.rawBytes, 2);
                    // Bits 8 and 9 of status word Y feed the two compressor fields and bits 4 and
                    // 5 feed the two heater fields.
                    instance.compressorOne = DeviceState.extractBit(instance.statusY, 8);
                    instance.compressorTwo = DeviceState.extractBit(instance.statusY, 9);
                    instance.heaterOne = DeviceState.extractBit(instance.statusY, 4);
                    instance.heaterTwo = DeviceState.extractBit(instance.statusY, 5);
                    instance.modelType = DeviceState.extractBit(instance.statusY, 5);

                    instance.faultCode = ByteUtils.readShortBigEndian(instance.rawBytes, 4);
                    // Water temperatures are in tenths, so a raw 452 gives 45.2; this path sets no
                    // stateValid, fullStateHexString or lastUpdateTime, unlike createResponseFor.
                    instance.leaveWaterTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 6) * 0.1f;
                    instance.entryWaterTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 8) * 0.1f;

                    return instance;
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DeviceState createResponseFor(String result, CommandList.Command command) {
        // The null-command check sits outside the try block, so it runs before any decoding.
        if (command == null) {
            DebugLog.debugPrint(TAG, "没有命令响应返回数据，不解析");
            return null;
        }
        try {
            byte[] bytes = ByteUtils.hexToBytes(result);
            int dataBytesCount;
            int address = ByteUtils.unsignedByteAt(bytes, 0);
            if (command.modbusAddress != address) {
                DebugLog.logError(TAG, "parseResponse 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(command.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(address));
                return null;
            }

            int function = ByteUtils.unsignedByteAt(bytes, 1);
            // Here command.retryLimit must equal the function code exactly; no -1 value skips the
            // check.
            if (command.retryLimit != function) {
                DebugLog.logError(TAG, "parseResponse 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(command.retryLimit) + ",实际是" + ByteUtils.toPaddedHex2(function));
                return null;
            }

            // The 7-byte floor applies to both branches; after it the 03 branch returns a result
            // only for a 15-byte frame and the 06 branch only for an 8-byte one.
            if (bytes.length < 7) {
                DebugLog.debugPrint(TAG, "返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }
            HeatPumpState instance;
            instance = new HeatPumpState();
            instance.connected = false;
            instance.dirty = false;
            instance.rawBytes = null;

            if (function == 3 || function == 6)
            {
                if (function == 3)               //查询返回
                {
                    if (command.isSetCommand) {
                        DebugLog.logError(TAG, "parse 收到了查询03H寄存器的响应数据，但命令是设置操作，不解析");
                        return null;
                    }

                    dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);
                    // rawBytes is filled whenever the byte count is positive, but a frame of any
                    // length other than 15 then falls through to null.
                    if (dataBytesCount > 0) {
                        instance.rawBytes = new byte[dataBytesCount];
                        System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);

                        if (bytes.length == 15) {
                            DebugLog.debugPrint(TAG, "parse 查询返回全部状态");

                            instance.fullStateHexString = result;
                            instance.stateValid = true;

                            // status word X: mode bits and fan-speed bit
                            instance.statusX = ByteUtils.readShortBigEndian(instance.rawBytes, 0);
                            byte low_fan = DeviceState.extractBits(instance.statusX, 8);
                            if (low_fan == 0) {
                                instance.modelType = 3;
                            } else if (low_fan == 3) {
                                instance.modelType = 4;
                            }
                            byte fan_speed = DeviceState.extractBit(instance.statusX, 15);
                            if (fan_speed == 0) {
                                instance.fanSpeed = 1;
                            } else if (fan_speed == 1) {
                                instance.fanSpeed = 2;
                            }

                            // status word Y: compressor and heater bits
                            instance.statusY = ByteUtils.readShortBigEndian(instance.rawBytes, 2);
                            instance.compressorOne = DeviceState.extractBit(instance.statusY, 8);
                            instance.compressorTwo = DeviceState.extractBit(instance.statusY, 9);
                            instance.heaterOne = DeviceState.extractBit(instance.statusY, 4);
                            instance.heaterTwo = DeviceState.extractBit(instance.statusY, 5);
                            instance.modelType = DeviceState.extractBit(instance.statusY, 5);

                            instance.faultCode = ByteUtils.readShortBigEndian(instance.rawBytes, 4);
                            instance.leaveWaterTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 6) * 0.1f;
                            instance.entryWaterTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 8) * 0.1f;

                            instance.fullStateHexString = result;
                            instance.stateValid = true;

                            // Only this path stamps lastUpdateTime, in milliseconds since the
                            // epoch, and keeps the whole reply hex.
                            instance.lastUpdateTime = new Date().getTime();
                            return instance;
                        }
                    }
                } else if (function == 6)         //设置返回
                {
                    if (!command.isSetCommand) {
                        DebugLog.logError(TAG, "parse 收到了设置反馈数据，但命令是读操作，不解析");
                        return null;
                    }

                    // A 06 reply succeeds only when it is exactly 8 bytes and its hex text equals
                    // the sent command string, so the device must echo the request unchanged;
                    // bytes 4 and 5, which hold the written value, are kept as rawBytes.
                    if (bytes.length == 8 && command.sendString.equals(result)) {
                        instance.echoedValue = result;

                        instance.rawBytes = new byte[2];
                        System.arraycopy(bytes, 4, instance.rawBytes, 0, 2);

                        DebugLog.logMessage(TAG, "parse 设置成功 " + result);
                        return instance;
                    } else {
                        DebugLog.logError(TAG, "parse 收到的设置反馈数据不符合，期待" + command.sendString + ",实际收到" + result);
                        return null;
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Turns hex-encoded Modbus replies from one controller type into DeviceStatus objects.
 * createResponse handles a reply that has no pending command and accepts only a function-03
 * full-status frame. createResponseFor first checks the reply against the command that was sent
 * (slave address, expected function code, read or write) and then decodes replies with function
 * 03, 06, 01 or 04. Read replies have their data bytes, which follow the address, function and
 * byte-count bytes, copied into rawBytes and read as big-endian registers at even offsets. Any
 * rejected reply yields null, and a caught ArrayIndexOutOfBoundsException is printed and also
 * yields null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.util.ByteUtils;
import app.util.DebugLog;
import java.util.Date;

public class Modbus002YlControllerParser extends ParserFactory {

    private static final String TAG = "Modbus485_002_yl_ControllerParser";



    /**
     * 对于没有响应数据对应的命令的情况，判断返回的是不是全部状态，是的话，解析返回
     */
    @Override
    public DeviceState createResponse(String result, long sessionId)
    {
        try
        {
            byte[] bytes = ByteUtils.hexToBytes(result);
            int function = ByteUtils.unsignedByteAt(bytes, 1);
            // 41 bytes is enough for the 3 header bytes plus the data offsets 0 to 35 read below,
            // which sit at frame bytes 3 to 38.
            if (bytes.length < 41)
            {
                DebugLog.debugPrint(TAG, "parseFullStatusResponse: 返回的结果不是正确应答(数据长度过短)，长度为" + bytes.length);
                return null;
            }

            // The status starts disconnected, clean and without raw data; only a function-03 reply
            // fills it, so any other function code discards it and returns null.
            DeviceStatus instance = new DeviceStatus();
            instance.sessionId = sessionId;
            instance.connected = false;
            instance.dirty = false;
            instance.rawBytes = null;

            if (function == 3)
            {
                int dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);
                if (bytes.length < 41)
                {
                    return null;
                }
                DebugLog.debugPrint(TAG, "parseFullStatusResponse: 查询03H寄存器返回全部状态");

                // rawBytes is sized from the byte count in frame byte 2, so rawBytes offset n is
                // frame byte n + 3; the run flag at offset 10, for example, is frame bytes 13 and
                // 14.
                instance.rawBytes = new byte[dataBytesCount];
                System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);

                // Offset 2k is register k, so offsets 28 to 34 are registers 14 to 17; offsets 8
                // to 9 and 12 to 27 are not decoded.
                instance.fanSpeed = ByteUtils.readShortBigEndian(instance.rawBytes, 0);
                instance.modelType = ByteUtils.readShortBigEndian(instance.rawBytes, 2);
                instance.fanSetting = ByteUtils.readShortBigEndian(instance.rawBytes, 4);
                // The register holds tenths: a raw 255 gives 25.5, kept as a float.
                // The command path below keeps 25.5 as a float too.
                instance.setTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 6) * 0.1f;

                instance.runFlag = ByteUtils.readShortBigEndian(instance.rawBytes, 10);
                instance.workMode = ByteUtils.readShortBigEndian(instance.rawBytes, 28);
                instance.extraFlags = ByteUtils.readShortBigEndian(instance.rawBytes, 30);
                instance.minSetTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 32);
                instance.maxSetTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 34);

                // stateValid marks the object as a decoded full status; fullStateHexString and
                // lastUpdateTime are not set on this path, unlike the matching branch of
                // createResponseFor.
                instance.stateValid = true;

                return instance;
            }

        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Only index errors are caught; the trace is printed and control falls through to the
            // null return, the same result a rejected frame gives.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Validates a reply against the command it answers before decoding: a null command, a
     * different slave address, an unexpected function code or a frame under 6 bytes each return
     * null, and the read or write kind of the command must fit the function code.
     */
    @Override
    public DeviceState createResponseFor(String result, CommandList.Command command) {

        try
        {
            if (command == null)
            {
                DebugLog.debugPrint(TAG, "parseResponse: 没有命令响应返回数据，不解析");
                return null;
            }
            byte[] bytes = ByteUtils.hexToBytes(result);
            int address = ByteUtils.unsignedByteAt(bytes, 0);
            if (command.modbusAddress != address)
            {
                DebugLog.logError(TAG, "parseResponse: 响应数据的modbusAddress不符，期待" + ByteUtils.toPaddedHex2(command.modbusAddress) + ",实际是" + ByteUtils.toPaddedHex2(address));
                return null;
            }

            int function = ByteUtils.unsignedByteAt(bytes, 1);
            int carrierType;

            // command.retryLimit holds the function code expected in the reply; a value of -1
            // skips this check, so any function code goes on to the dispatch below.
            if ((carrierType = command.retryLimit)  != -1)
            {
                if (carrierType != function)
                {
                    DebugLog.logError(TAG, "parseResponse: 响应数据的function不符，期待" + ByteUtils.toPaddedHex2(carrierType) + ",实际是" + ByteUtils.toPaddedHex2(function));
                    return null;

                }
            }

            if (bytes.length < 6)
            {
                DebugLog.debugPrint(TAG, "parseResponse: 返回的结果不是正确应答(数据长度过短)，可能是数据包不完整，忽略解析");
                return null;
            }

            {
                DeviceStatus instance = new DeviceStatus();
                instance.connected = false;
                instance.dirty = false;
                instance.rawBytes = null;


                if (function == 3 || function == 6 || function == 1   || function  == 4)
                {
                    if (function == 3)
                    {
                        // A 03 read reply to a set command is refused, as is a 06 reply to a read;
                        // the 01 and 04 branches apply the same rule.
                        if (command.isSetCommand){
                            DebugLog.logError(TAG, "parseResponse: 收到了查询03H寄存器的响应数据，但命令是设置操作，不解析");
                            return null;
                        }
                        int dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);

                        // A 03 reply shorter than 41 bytes is not decoded and falls through to
                        // null, so only full-status reads produce a result; the offsets read match
                        // those in createResponse.
                        if (bytes.length >= 41)
                        {
                            DebugLog.debugPrint(TAG, "parseResponse: 查询03H寄存器返回全部状态");

                            instance.rawBytes = new byte[dataBytesCount];
                            System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);

                            instance.fanSpeed = ByteUtils.readShortBigEndian(instance.rawBytes, 0);
                            instance.modelType = ByteUtils.readShortBigEndian(instance.rawBytes, 2);
                            instance.fanSetting = ByteUtils.readShortBigEndian(instance.rawBytes, 4);
                            instance.setTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 6)* 0.1f;

                            instance.runFlag = ByteUtils.readShortBigEndian(instance.rawBytes, 10);
                            instance.workMode = ByteUtils.readShortBigEndian(instance.rawBytes, 28);
                            instance.extraFlags = ByteUtils.readShortBigEndian(instance.rawBytes, 30);
                            instance.minSetTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 32);
                            instance.maxSetTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 34);

                            instance.stateValid = true;

                            instance.fullStateHexString = result;

                            instance.lastUpdateTime = new Date().getTime();

                            return instance;
                        }
                    }
                    else if (function == 6)
                    {
                        if (!command.isSetCommand) {
                            DebugLog.logError(TAG, "parseResponse: 收到了设置反馈数据，但命令是读操作，不解析");
                            return null;
                        }

                        // A 06 reply counts as successful only when it is exactly 8 bytes and its
                        // hex text equals the sent command string character for character, so a
                        // difference in letter case also counts as a mismatch.
                        if (bytes.length == 8 && command.sendString.equals(result)) {
                            instance.echoedValue = result;

                            // Frame bytes 4 and 5 are kept as rawBytes; in a Modbus 06 echo these
                            // hold the register value that was written.
                            instance.rawBytes = new byte[2];
                            System.arraycopy(bytes, 4, instance.rawBytes, 0, 2);

                            DebugLog.logMessage(TAG, "parseResponse: 设置成功");
                            return instance;
                        }
                        else
                        {
                            DebugLog.logError(TAG, "parseResponse: 收到的设置反馈数据不符合，期待" + command.sendString + ",实际收到" + result);
                            return null;
                        }
                    }

                    else  if (function == 1){

                        if (command.isSetCommand){
                            DebugLog.logError(TAG, "parseResponse: 收到了查询01H寄存器的响应数据，但命令是设置操作，不解析");
                            return null;
                        }
                        if (bytes.length < 6) {
                            DebugLog.logError(TAG, "parseResponse: 查询01H寄存器应该返回6个字节的数据");
                            return null;
                        }
                        // For a 01 reply statusBits takes only the first data byte, while rawBytes
                        // and fullStateHex keep every data byte; a byte count of 0 returns nothing
                        // here and ends in null.
                        int dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);
                        if (dataBytesCount > 0) {
                            int result01 = ByteUtils.unsignedByteAt(bytes, 3);
                            instance.rawBytes = new byte[dataBytesCount];
                            System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);

                            instance.statusBits = result01;
                            instance.statusRead = true;

                            instance.fullStateHex = ByteUtils.bytesToHex(instance.rawBytes, "");

                            DebugLog.debugPrint(TAG ,"parseResponse: 查询01H寄存器 返回result01H数据 " + instance.statusBits);
                            return instance;
                        }
                    }

                    else if (function == 4 ){

                        if (command.isSetCommand){
                            DebugLog.logError(TAG, "parseResponse: 收到了查询04H寄存器的响应数据，但命令是设置操作，不解析");
                            return null;
                        }
                        // A 04 reply must be at least 9 bytes; its first data register is read as
                        // tenths, so a raw 215 gives an indoorTemp of 21.5, and enabled is set
                        // true alongside it.
                        if (bytes.length < 9) {
                            DebugLog.logError(TAG, "parseResponse: 查询04H寄存器应该返回9个字节的数据");
                            return null;
                        }
                        int dataBytesCount = ByteUtils.unsignedByteAt(bytes, 2);
                        if (dataBytesCount > 0) {
                            instance.rawBytes = new byte[dataBytesCount];
                            System.arraycopy(bytes, 3, instance.rawBytes, 0, dataBytesCount);


                            instance.indoorTemp = ByteUtils.readShortBigEndian(instance.rawBytes, 0) * 0.1f;

                            instance.enabled = true;

                            DebugLog.debugPrint(TAG ,"parseResponse: 查询04H寄存器 返回温度数据 " + instance.indoorTemp);
                            return instance;
                        }
                    }


                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return null;
    }



}

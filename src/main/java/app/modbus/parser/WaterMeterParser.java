/*
 * Reads a water meter's flow into a SensorReadings2, scaled by the device ratio bianbi. It also
 * handles a five-byte reply whose function byte is 0x83. The same reply is parsed for every
 * command id.
 */
package app.modbus.parser;

import android.text.TextUtils;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.BaseFrameBuilder;
import app.heatpump.DeviceState;
import app.heatpump.SensorReadings2;
import app.util.ByteUtils;
import app.util.DebugLog;

public class WaterMeterParser extends AbstractModbus485ControllerParser {
    @Override
    public int checkComError(CommandList.Command command, byte[] data) {
        // Index 1 is read before any length check, so data must hold at least two bytes.
        int func = ByteUtils.unsignedByte(data[1]);
        // 处理83异常
        if (func == 0x83 && 5 == data.length) {
            // The CRC covers the first three bytes and is compared with the two bytes after them,
            // read low byte first. A match returns byte 2 as the error code; a mismatch or any
            // other frame falls through to the base check.
            byte[] crcBuffer = new byte[3];
            System.arraycopy(data, 0, crcBuffer, 0, 3);
            int computeCRC = BaseFrameBuilder.crc16(crcBuffer);
            int dataCRC = ByteUtils.readShortLittleEndian(data, 3);//取CRC，2个字节，低次位在前，高次位在后；
            if (computeCRC == dataCRC) {
                DebugLog.debugPrint("Modbus485_090_shuibiao_ControllerParser", "checkComError: crc校验成功 computeCRC=" + Integer.toHexString(computeCRC) + ", dataCRC=" + Integer.toHexString(dataCRC) + ", tag= " + ((command != null) ? command.tag + "#" + command.sid : ""));
                int errorCode = ByteUtils.unsignedByteAt(data, 2);
                DebugLog.debugPrint("Modbus485_090_shuibiao_ControllerParser", "checkComError: func = 83, errorCode=" + errorCode);
                return errorCode;
            }
        }
        return super.checkComError(command, data);
    }

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof SensorReadings2))
            return null;
        SensorReadings2 meterReadings = (SensorReadings2) responseState;
        // If no controller matches the sessionId, the reply is dropped. An empty bianbi keeps the
        // ratio at 1, and a non-numeric one throws NumberFormatException.
        DeviceControllerObject smartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(meterReadings.sessionId);
        if (smartDeviceControllerObject == null) {
            DebugLog.logError("Modbus485_090_shuibiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + command.tag);
            return null;
        }
        float bianbi = 1;
        if (!TextUtils.isEmpty(smartDeviceControllerObject.bianbi)) {
            bianbi = Float.valueOf(smartDeviceControllerObject.bianbi);
        }

        // The integer is scaled directly, not read as float bits: a raw 1500 with bianbi 2 gives
        // 3000.0.
        meterReadings.reading1 = ByteUtils.readInt(meterReadings.rawBytes, 0) * bianbi;   // 流量
        meterReadings.reading2 = -1f;   // 暂无数据

        DebugLog.debugPrint("Modbus485_090_shuibiao_ControllerParser", "parseQueryFunctionCommand: flow=" + String.format("%.2f", meterReadings.reading1) + ", bianbi=" + bianbi);

        meterReadings.stateValid = true;
        DebugLog.debugPrint("Modbus485_090_shuibiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
        return meterReadings;
    }
}

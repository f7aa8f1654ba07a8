/*
 * Decodes a power meter's status from the data bytes already held in a StandardDevice's rawBytes,
 * scaling each register into units and mapping a baud-rate code; any other device type yields
 * null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.StandardDevice;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus004MeterControllerParser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_004_dianbiao_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState device)
    {
        //电表控制器
        if (device instanceof StandardDevice)
        {
            StandardDevice meter = (StandardDevice) device;
            // energy is read with readInt from offset 0 in hundredths, voltage in tenths, current
            // in hundredths, and the powers and frequency in thousandths; a raw voltage of 2205
            // gives 220.5.
            meter.energy = ByteUtils.readInt(meter.rawBytes, 0) * 0.01f;
            meter.voltage = ByteUtils.readShortBigEndian(meter.rawBytes, 22) * 0.1f;
            meter.current = ByteUtils.readShortBigEndian(meter.rawBytes, 24) * 0.01f;
            meter.activePower = ByteUtils.readShortBigEndian(meter.rawBytes, 26) * 0.001f;
            meter.apparentPower = ByteUtils.readShortBigEndian(meter.rawBytes, 28) * 0.001f;
            meter.reactivePower = ByteUtils.readShortBigEndian(meter.rawBytes, 30) * 0.001f;
            meter.frequency = ByteUtils.readShortBigEndian(meter.rawBytes, 32) * 0.001f;
            int tempPowerFactor = ByteUtils.readShortBigEndian(meter.rawBytes, 34);
            // A raw 0xFFFF is replaced with -1 before scaling, giving a powerFactor of -0.001
            // rather than 65.535.
            if (tempPowerFactor == 0xFFFF){
                tempPowerFactor = -1;
            }
            meter.powerFactor = tempPowerFactor * 0.001f;
            int baudRateCode = ByteUtils.unsignedByteAt(meter.rawBytes, 43);
            // Byte 43 holds a baud code from 0 to 3; any other value leaves baudRate as it was.
            if (baudRateCode == 0)
            {
                meter.baudRate = 9600;
            }
            else if (baudRateCode == 1)
            {
                meter.baudRate = 4800;
            }
            else if (baudRateCode == 2)
            {
                meter.baudRate = 2400;
            }
            else if (baudRateCode == 3)
            {
                meter.baudRate = 1200;
            }
            meter.stateValid = true;

            DebugLog.debugPrint(TAG, "parseFullStatusResponse: 查询返回全部状态");
            return meter;
        }

        return null;

    }

}

/*
 * Decodes a meter response already held in a MeterState's rawBytes, and writes scaled readings,
 * fault and status words and a baud rate back into that same object. Five readings are each a
 * 32-bit value followed by a 16-bit unit code, and that code picks the multiplier. Two more
 * readings use a fixed hundredths scale. Any other DeviceState subtype is rejected with null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.MeterState;
import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * Modbus 485 (026) controller parser
 */

public class BleDeviceConnectEvent extends AbstractModbus485ControllerParser {

    /**
     * Works in place: it reads rawBytes of the passed state, overwrites that state's fields and
     * returns the same instance. rawBytes must therefore already hold the whole register block up
     * to the word at offset 72.
     */
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState imStateAnalytical) {
        // Null tells the caller that this parser does not handle the given state type.
        if (!(imStateAnalytical instanceof MeterState)){
            return null;
        }
        MeterState hvacUnitStatus = (MeterState)imStateAnalytical;
        // each value is followed by a unit register that selects its scale
        hvacUnitStatus.flowRate = 1.0f * (ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 0));
        // The value is in bytes 0-3 and the unit code in bytes 4-5. With unit 0xB3B a raw 2500
        // becomes 2.5; any other code keeps 2500.
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 4) == 0xB3B) {
            hvacUnitStatus.flowRate = 1.0f * hvacUnitStatus.flowRate / 1000;
        } else {
            // Multiplying by 1.0f leaves the value as read.
            hvacUnitStatus.flowRate = 1.0f * hvacUnitStatus.flowRate;
        }

        hvacUnitStatus.auxValue = 1.0f * (ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 6));
        // The value is in bytes 6-9 and the unit in bytes 10-11. With 0xB2C the raw value is
        // scaled by 10/1000, so 1234 becomes 12.34.
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 10) == 0xB2C) {
            hvacUnitStatus.auxValue = 1.0f * hvacUnitStatus.auxValue * 10 / 1000;
        } else {
            hvacUnitStatus.auxValue = 1.0f * hvacUnitStatus.auxValue;
        }

        hvacUnitStatus.volume = 1.0f * (ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 12));
        // The value is in bytes 12-15 and the unit in bytes 16-17. 0xC14 gives hundredths and
        // 0xC15 gives tenths, so a raw 5000 becomes 50.0 or 500.0.
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 16) == 0xC14) {
            hvacUnitStatus.volume = 1F * 0.01f * hvacUnitStatus.volume;
        } else if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 16) == 0xC15) {
            hvacUnitStatus.volume = 1F * 0.1f * hvacUnitStatus.volume;
        } else {
            hvacUnitStatus.volume = 1.0f * hvacUnitStatus.volume;
        }

        hvacUnitStatus.energy = 1.0f * (ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 18));
        // The value is in bytes 18-21 and the unit in bytes 22-23. 0xC06 keeps the count and 0xC07
        // multiplies it by ten, so 42 becomes 420.
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 22) == 0xC06) {
            hvacUnitStatus.energy = 1F * 1f * hvacUnitStatus.energy;
        } else if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 22) == 0xC07) {
            hvacUnitStatus.energy = 1F * 10f * hvacUnitStatus.energy;
        } else {
            hvacUnitStatus.energy = 1.0f * hvacUnitStatus.energy;
        }

        // Uses the same unit codes as energy, with the value at bytes 24-27 and the unit at bytes
        // 28-29.
        hvacUnitStatus.energyTotal = 1.0f * (ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 24));
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 28) == 0xC06) {
            hvacUnitStatus.energyTotal = 1F * 1f * hvacUnitStatus.energyTotal;
        } else if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 28) == 0xC07) {
            hvacUnitStatus.energyTotal = 1F * 10f * hvacUnitStatus.energyTotal;
        } else {
            hvacUnitStatus.energyTotal = 1.0f * hvacUnitStatus.energyTotal;
        }

        // These two readings have no unit word and are both hundredths, read from offsets 30 and
        // 34; a raw 12345 gives 123.45.
        hvacUnitStatus.baseValue = ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 30) * 1f * 0.01f;
        hvacUnitStatus.lastValue = ByteUtils.readIntWordSwapped(hvacUnitStatus.rawBytes, 34) * 1f * 0.01f;
        // Bytes 40-69 are not decoded; the next field comes from offset 70.
        hvacUnitStatus.faultBits = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 38);
        hvacUnitStatus.statusBits = ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 70);
            // baud rate code: 0 -> 9600, 2 -> 4800, 3 -> 1200
        if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 72) == 0x0) {
            hvacUnitStatus.baudRate = 9600;
        } else if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 72) == 0x2) {
            hvacUnitStatus.baudRate = 4800;
        } else if (ByteUtils.readShortBigEndian(hvacUnitStatus.rawBytes, 72) == 0x3) {
            // Any code other than 0, 2 or 3 leaves baudRate at whatever value the state already
            // held.
            hvacUnitStatus.baudRate = 1200;
        }
        // Set last, after every field above has been written.
        hvacUnitStatus.stateValid = true;
        DebugLog.debugPrint("Modbus485_026_ControllerParser","parseQueryFunctionCommand: 查询返回全部状态");
        return hvacUnitStatus;
    }
}

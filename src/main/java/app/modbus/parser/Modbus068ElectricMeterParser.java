/*
 * Decodes an electrical reading payload in ProtocolDevice.rawBytes into voltage, current, active
 * power, power factor, two auxiliary values and total energy. Each field is a big-endian word at a
 * fixed offset with a fixed scale. Energy is the exception: it is a 32-bit value at 58–61. Other
 * state types return null.
 */
package app.modbus.parser;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.ProtocolDevice;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus068ElectricMeterParser extends AbstractModbus485ControllerParser {
    private static final String TAG = "Modbus485_068_dianbiao_ControllerParser";
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState resultObject) {
        if (resultObject instanceof ProtocolDevice) {
            ProtocolDevice state = (ProtocolDevice) resultObject;
            // 电压
            int voltage = ByteUtils.readShortBigEndian(state.rawBytes, 0);
            // Voltage is in tenths, so raw 2205 gives 220.5. Current at offset 6 is in hundredths.
            state.voltage = voltage * 0.1f;

            // 电流
            int current = ByteUtils.readShortBigEndian(state.rawBytes, 6);
            state.current = current * 0.01f;

            // 有功功率
            int activePower = ByteUtils.readShortBigEndian(state.rawBytes, 14);
            // Active power, power factor and both auxiliary words are in thousandths; for example,
            // a raw power factor of 985 gives 0.985.
            state.activePower = activePower * 0.001f;

            // 功率因数
            int powerFactor = ByteUtils.readShortBigEndian(state.rawBytes, 22);
            state.powerFactor = powerFactor * 0.001f;

            int powerAux = ByteUtils.readShortBigEndian(state.rawBytes, 30);
            state.powerAux = powerAux * 0.001f;

            int voltageAux = ByteUtils.readShortBigEndian(state.rawBytes, 38);
            state.voltageAux = voltageAux * 0.001f;

            // 总电量，精度0.01
            int energy = ByteUtils.readInt(state.rawBytes, 58);
            // Energy needs rawBytes to reach byte 61; raw 123456 gives 1234.56.
            state.energy = energy * 0.01f;
            state.stateValid = true;
            DebugLog.debugPrint(TAG, "parseFullStatusResponse: 查询返回全部状态");
            return state;
        }
        return null;
    }
}

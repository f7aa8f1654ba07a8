/*
 * Decodes a three-phase meter's register block into currents, line and phase voltages, and total
 * energy. Each value is a 16-bit big-endian field scaled by a fixed factor. The currents are also
 * multiplied by the ratio text held on the device's controller object, looked up by the state's
 * session ID.
 */
package app.modbus.parser;

import android.text.TextUtils;

import app.R;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.PowerMeterState;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus485Meter104ControllerParser extends AbstractModbus485ControllerParser{
    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState deviceState) {
        if (deviceState instanceof PowerMeterState) {
            PowerMeterState meter = (PowerMeterState) deviceState;

            DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(deviceState.sessionId);
            // The base parser sets sessionId before calling here, so this lookup uses the replying
            // session. If no controller object exists, null is returned and the base parser
            // produces no state.
            if (deviceControllerObject == null) { // DeviceControllerObject没有在本地库数据表里了，要忽略掉这个命令
                DebugLog.logError("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + commandObject.commandName);
                return null;
            }

            // Defaults to 1 when the text is empty. Float.valueOf throws NumberFormatException on
            // non-numeric text, and that exception is not among those caught by the base parser.
            float bianbi = 1;
            if (!TextUtils.isEmpty(deviceControllerObject.bianbi)) {
                bianbi = Float.valueOf(deviceControllerObject.bianbi);
            }

            DebugLog.debugPrint("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand bianbi=" + bianbi);

            // Commands other than command_query_auto return null.
            if (commandObject == null || commandObject.commandId == R.string.command_query_auto) {
                // Currents are raw × ratio × 0.001. For example, a raw value of 1000 at offset 4
                // with a ratio of 1 gives 1.0.
                meter.currentA = ByteUtils.readShortBigEndian(meter.rawBytes, 4) * bianbi * 0.001f; // A相电流
                meter.currentB = ByteUtils.readShortBigEndian(meter.rawBytes, 6) * bianbi * 0.001f; // B相电流
                meter.currentC = ByteUtils.readShortBigEndian(meter.rawBytes, 8) * bianbi * 0.001f; // C相电流

                DebugLog.debugPrint("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianliuA=" + meter.currentA + ", dianliuB=" + meter.currentB + ", dianliuC=" + meter.currentC);

                // Voltages use a factor of 0.01, so a raw value of 24000 gives 240.0.
                meter.voltageAB = ByteUtils.readShortBigEndian(meter.rawBytes, 12) * 0.01f; // AB线电压
                meter.voltageCB = ByteUtils.readShortBigEndian(meter.rawBytes, 14) * 0.01f; // BC线电压
                meter.voltageAC = ByteUtils.readShortBigEndian(meter.rawBytes, 16) * 0.01f; // AC线电压

                DebugLog.debugPrint("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianyaA_B=" + meter.voltageAB + ", dianyaC_B=" + meter.voltageCB + ", dianyaA_C=" + meter.voltageAC);

                meter.voltageA = ByteUtils.readShortBigEndian(meter.rawBytes, 18) * 0.01f; // A相电压
                meter.voltageB = ByteUtils.readShortBigEndian(meter.rawBytes, 20) * 0.01f; // B相电压
                meter.voltageC = ByteUtils.readShortBigEndian(meter.rawBytes, 22) * 0.01f; // C相电压

                DebugLog.debugPrint("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianyaA=" + meter.voltageA + ", dianyaB=" + meter.voltageB + ", dianyaC=" + meter.voltageC);

                meter.currentAux = ByteUtils.readShortBigEndian(meter.rawBytes, 24) * 0.01f;

                // The energy at offset 34 means the payload needs at least 36 bytes. A shorter one
                // throws inside the reads, which the base parser catches, returning null.
                meter.energy = ByteUtils.readShortBigEndian(meter.rawBytes, 34) * 0.1f; // 正向有功总电能

                meter.stateValid = true;
                DebugLog.debugPrint("Modbus485_104_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 "
                        + deviceControllerObject.getDisplayName() + "， ImpEpDirectTotal=" + meter.getEnergyText());

                return meter;
            }
        }
        return null;
    }
}

/*
 * Decodes electric meter replies into a FullPowerMeterState, scaling readings by the per-device
 * ratio bianbi taken from the controller object found through the state's sessionId. Every value
 * is a 32-bit float read as raw bits and reinterpreted with Float.intBitsToFloat. The auto query
 * yields energy; the second query yields voltages, currents, power, power factor and frequency,
 * plus a hex copy of the payload. No controller, a wrong state type, negative energy or an unknown
 * command id all return null.
 */
package app.modbus.parser;

import android.text.TextUtils;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.FullPowerMeterState;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class ElectricMeterParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof FullPowerMeterState))
            return null;
        FullPowerMeterState meterState = (FullPowerMeterState) responseState;
        // The lookup happens before any parsing, so an unregistered session drops the reply even
        // for values that do not use bianbi.
        DeviceControllerObject smartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(meterState.sessionId);
        if (smartDeviceControllerObject == null) {
            DebugLog.logError("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + command.tag);
            return null;
        }
        float bianbi = 1;
        if (!TextUtils.isEmpty(smartDeviceControllerObject.bianbi)) {
            // An empty or null bianbi keeps the ratio at 1; a non-numeric string throws
            // NumberFormatException out of this method.
            bianbi = Float.valueOf(smartDeviceControllerObject.bianbi);
        }
        DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand bianbi=" + bianbi);

        byte[] data;
        // 无命令时按电量查询解析
        switch (command != null ? command.commandId : R.id.command_query_auto) {
            case R.id.command_query_auto:
            {
                int impEpDirectTotal = ByteUtils.readInt(meterState.rawBytes, 0);
                // The four bytes are a float's bit pattern, not an integer count: bits 0x41200000
                // give 10.0, and with bianbi 40 energy becomes 400.0.
                float impEp = Float.intBitsToFloat(impEpDirectTotal);
                meterState.energy = bianbi * impEp;
                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand ImpEpDirectTotal = " + impEpDirectTotal + ",ImpEp=" + impEp + ", energy=" + meterState.energy);
                // 当读取到负数时，返回null ，忽略解析
                if (meterState.energy < 0) {
                    DebugLog.logError("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 返回电量为负数 " + smartDeviceControllerObject.getDisplayName());
                    return null;
                }

                meterState.stateValid = true;
                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 " + smartDeviceControllerObject.getDisplayName());
                return meterState;
            }
            case R.id.command_query_auto_2: {
                data = meterState.rawBytes;
                meterState.voltageA = Float.intBitsToFloat(ByteUtils.readInt(data, 0)) * 0.1f;
                meterState.voltageB = Float.intBitsToFloat(ByteUtils.readInt(data, 4)) * 0.1f;
                meterState.voltageC = Float.intBitsToFloat(ByteUtils.readInt(data, 8)) * 0.1f;

                meterState.voltageAB = Float.intBitsToFloat(ByteUtils.readInt(data, 12)) * 0.1f;
                meterState.voltageCB = Float.intBitsToFloat(ByteUtils.readInt(data, 16)) * 0.1f;
                meterState.voltageAC = Float.intBitsToFloat(ByteUtils.readInt(data, 20)) * 0.1f;

                // Currents take bianbi and a 0.001 factor: a float of 5000 with bianbi 40 gives
                // 200.0.
                meterState.currentA = Float.intBitsToFloat(ByteUtils.readInt(data, 24)) * bianbi * 0.001f;
                meterState.currentB = Float.intBitsToFloat(ByteUtils.readInt(data, 28)) * bianbi * 0.001f;
                meterState.currentC = Float.intBitsToFloat(ByteUtils.readInt(data, 32)) * bianbi * 0.001f;

                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianliuA=" + meterState.currentA + ", dianliuB=" + meterState.currentB + ", dianliuC=" + meterState.currentC);

                // The combined factor is bianbi times 0.0001, and offsets 40 to 83 are not read.
                meterState.activePower = Float.intBitsToFloat(ByteUtils.readInt(data, 36)) * bianbi * 0.1f * 0.001f;  //有功功率

                meterState.powerFactor = Float.intBitsToFloat(ByteUtils.readInt(data, 84)) * 0.001f;   //功率因素
                // Reading at offset 136 means the payload must hold at least 140 bytes.
                meterState.frequency = Float.intBitsToFloat(ByteUtils.readInt(data, 136)) * 0.01f;   //    频率

                // This branch sets fullStated but not stateValid.
                meterState.fullStated = true;
                meterState.fullState2HexString = ByteUtils.bytesToHex(data, "");

                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回isFullStated2全部状态 active_power="
                        + meterState.activePower
                        + ",power_factor=" + meterState.powerFactor
                        + ",frequency=" + meterState.frequency);
                return meterState;
            }
            default:
                break;
        }
        return null;
    }
}

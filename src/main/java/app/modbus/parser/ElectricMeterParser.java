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

/**
 * Parses power meter replies; every energy, current and power value is scaled by the configured
 * bianbi ratio.
 */
public class ElectricMeterParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof FullPowerMeterState))
            return null;
        FullPowerMeterState imodbus484Controller = (FullPowerMeterState) responseState;
        // Without its device object the ratio is unknown, so the reply is dropped.
        DeviceControllerObject smartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(imodbus484Controller.sessionId);
        if (smartDeviceControllerObject == null) {
            DebugLog.logError("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand can't find smartDeviceControllerObject, ignore parse " + command.tag);
            return null;
        }
        float happyMultipleValue = 1;
        if (!TextUtils.isEmpty(smartDeviceControllerObject.bianbi)) {
            // A non-numeric bianbi makes Float.valueOf throw.
            happyMultipleValue = Float.valueOf(smartDeviceControllerObject.bianbi);
        }
        DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand bianbi=" + happyMultipleValue);

        byte[] data;
        // 无命令时按电量查询解析
        switch (command != null ? command.commandId : R.id.command_query_auto) {
            case R.id.command_query_auto:
            {
                int impEpDirectTotal = ByteUtils.readInt(imodbus484Controller.rawBytes, 0);
                // The four bytes are an IEEE-754 float, not an integer count.
                float impEp = Float.intBitsToFloat(impEpDirectTotal);
                imodbus484Controller.energy = happyMultipleValue * impEp;
                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand ImpEpDirectTotal = " + impEpDirectTotal + ",ImpEp=" + impEp + ", energy=" + imodbus484Controller.energy);
                // 当读取到负数时，返回null ，忽略解析
                if (imodbus484Controller.energy < 0) {
                    DebugLog.logError("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 返回电量为负数 " + smartDeviceControllerObject.getDisplayName());
                    return null;
                }

                imodbus484Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 " + smartDeviceControllerObject.getDisplayName());
                return imodbus484Controller;
            }
            case R.id.command_query_auto_2: {
                data = imodbus484Controller.rawBytes;
                imodbus484Controller.voltageA = Float.intBitsToFloat(ByteUtils.readInt(data, 0)) * 0.1f;
                imodbus484Controller.voltageB = Float.intBitsToFloat(ByteUtils.readInt(data, 4)) * 0.1f;
                imodbus484Controller.voltageC = Float.intBitsToFloat(ByteUtils.readInt(data, 8)) * 0.1f;

                imodbus484Controller.voltageAB = Float.intBitsToFloat(ByteUtils.readInt(data, 12)) * 0.1f;
                imodbus484Controller.voltageCB = Float.intBitsToFloat(ByteUtils.readInt(data, 16)) * 0.1f;
                imodbus484Controller.voltageAC = Float.intBitsToFloat(ByteUtils.readInt(data, 20)) * 0.1f;

                // Raw currents are in thousandths, then scaled: 5000 with ratio 2 gives 10.0.
                imodbus484Controller.currentA = Float.intBitsToFloat(ByteUtils.readInt(data, 24)) * happyMultipleValue * 0.001f;
                imodbus484Controller.currentB = Float.intBitsToFloat(ByteUtils.readInt(data, 28)) * happyMultipleValue * 0.001f;
                imodbus484Controller.currentC = Float.intBitsToFloat(ByteUtils.readInt(data, 32)) * happyMultipleValue * 0.001f;

                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: dianliuA=" + imodbus484Controller.currentA + ", dianliuB=" + imodbus484Controller.currentB + ", dianliuC=" + imodbus484Controller.currentC);

                // Raw power is multiplied by 0.1 and then by 0.001; raw 10000 with ratio 1 gives
                // 1.0.
                imodbus484Controller.activePower = Float.intBitsToFloat(ByteUtils.readInt(data, 36)) * happyMultipleValue * 0.1f * 0.001f;  //有功功率

                imodbus484Controller.powerFactor = Float.intBitsToFloat(ByteUtils.readInt(data, 84)) * 0.001f;   //功率因素
                // The frequency read at offset 136 needs at least 140 bytes.
                imodbus484Controller.frequency = Float.intBitsToFloat(ByteUtils.readInt(data, 136)) * 0.01f;   //    频率

                imodbus484Controller.fullStated = true;
                imodbus484Controller.fullState2HexString = ByteUtils.bytesToHex(data, "");

                DebugLog.debugPrint("Modbus485_089_dianbiao_ControllerParser", "parseQueryFunctionCommand: 查询返回isFullStated2全部状态 active_power="
                        + imodbus484Controller.activePower
                        + ",power_factor=" + imodbus484Controller.powerFactor
                        + ",frequency=" + imodbus484Controller.frequency);
                return imodbus484Controller;
            }
            default:
                break;
        }
        return null;
    }
}

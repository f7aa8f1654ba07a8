/*
 * Decodes a VRF status reply into a WaterHeaterState, first checking that the unit and gateway
 * numbers in the first two bytes match the command's displayText. It runs for every command id,
 * reading mode, switch state, set temperatures and fan value. It then reads per-mode temperature
 * limits, which overwrite the stored limits only when nonzero.
 */
package app.modbus.parser;

import android.text.TextUtils;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.WaterHeaterState;
import app.util.ByteUtils;
import app.util.DebugLog;

public class VrfStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof WaterHeaterState))
            return null;
        WaterHeaterState waterHeaterState = (WaterHeaterState) responseState;
        // Indexes 0 and 1 are read directly, so an empty or one-byte payload throws.
        int gatwary = ByteUtils.unsignedByte(waterHeaterState.rawBytes[0]);  // 网关号
        int unit = ByteUtils.unsignedByte(waterHeaterState.rawBytes[1]);  // 机组号
        StringBuilder gwBuilder = new StringBuilder();
        // The key is the unit number followed by the gateway number, each padded to two digits:
        // unit 3 and gateway 12 give 0312. Values above 99 are neither padded nor cut.
        if (unit < 10) {
            gwBuilder.append('0');
        }
        gwBuilder.append(String.valueOf(unit));
        if (gatwary < 10) {
            gwBuilder.append('0');
        }
        gwBuilder.append(String.valueOf(gatwary));

        // An empty displayText skips the check; a mismatch returns null before any field is
        // written.
        if (!TextUtils.isEmpty(command.displayText) && !(command.displayText.equals(gwBuilder.toString()))) {
            DebugLog.logError("Modbus485_088_AC_ControllerParser", "parseQueryFunctionCommand VRF地址 need" + command.displayText + ", 实际是" + gwBuilder.toString());
            return null;
        }
        waterHeaterState.modelType = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 6);  // 模式
        waterHeaterState.fanSpeed = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 8); // 机组开关机
        // Quarter-degree steps: a raw 100 gives 25.0.
        waterHeaterState.setTemp = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 10) * 1.0f * 0.25f;
        waterHeaterState.fanSetting = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 12);  // 风量
        waterHeaterState.settingTemp2 = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 14) * 1.0f * 0.25f;

        waterHeaterState.parsed = true;

        // 范围，模式1
        int tempRange = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 30) ;
        // The low byte is the maximum and the high byte the minimum: 0x1030 gives min 16 and max
        // 48. A zero byte keeps the earlier limit, so a reply that leaves a range at zero does not
        // reset it.
        int maxTemp = tempRange & 0xff;
        int minTemp = (tempRange >>> 8) & 0xff;
        if ((maxTemp > 0)) {
            waterHeaterState.maxTempMode1 = maxTemp;
        }
        if ((minTemp > 0)) {
            waterHeaterState.minTempMode1 = minTemp;
        }

        // 范围，模式4
        tempRange = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 32) ;
        maxTemp = tempRange & 0xff;
        minTemp = (tempRange >>> 8) & 0xff;
        if ((maxTemp > 0)) {
            waterHeaterState.maxTempMode4 = maxTemp;
        }
        if ((minTemp > 0)) {
            waterHeaterState.minTempMode4 = minTemp;
        }
        // 范围，模式8
        tempRange = ByteUtils.readShortBigEndian(waterHeaterState.rawBytes, 34) ;
        maxTemp = tempRange & 0xff;
        minTemp = (tempRange >>> 8) & 0xff;
        if ((maxTemp > 0)) {
            waterHeaterState.maxTempMode8 = maxTemp;
        }
        if ((minTemp > 0)) {
            waterHeaterState.minTempMode8 = minTemp;
        }

        waterHeaterState.stateValid = true;
        DebugLog.debugPrint("Modbus485_088_AC_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                + " workMode=" + waterHeaterState.modelType
                + " ,systemSwitchStatus=" + waterHeaterState.fanSpeed
                + " ,indoorSettedTemp=" + waterHeaterState.setTemp
                + ", tag=" + command.tag);
        return waterHeaterState;
    }
}

/*
 * Decodes two heat-pump replies into a HeatPumpStatus3, chosen by command id. The auto query reads
 * a long block of 16-bit values, many as signed tenths. When the unit reports mode 0, it fills
 * modelType from a stored controller's last workMode or, failing that, guesses from the set
 * temperature and writes the guess back to the stored controller. The 01H query reads packed
 * status words and keeps a hex copy of the payload. Other ids or state types return null.
 */
package app.modbus.parser;

import android.text.TextUtils;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus3;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class FullStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof HeatPumpStatus3))
            return null;
        HeatPumpStatus3 heatPumpStatus = (HeatPumpStatus3) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: //查询全部状态
            {
                heatPumpStatus.modelType = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 0);
                // A raw mode of 0 is treated as off: fanSpeed becomes 0 and modelType is set to 1,
                // and the off branch below then always replaces it. Any nonzero mode is kept, and
                // fanSpeed becomes 1.
                if (heatPumpStatus.modelType == 0) {
                    heatPumpStatus.fanSpeed = 0;
                    heatPumpStatus.modelType = 1;
                } else {
                    heatPumpStatus.fanSpeed = 1;
                }
                // This must be parsed before the off branch, which reads it. toSigned16 lets
                // negatives through: raw 0xFF9C becomes -100 and then -10.0.
                heatPumpStatus.setTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 2)) * 1.0f / 10;
                // 关机也全部状态 解析， 关机时返回系统工作模式为空恢复最后的 系统工作模式
                if (heatPumpStatus.fanSpeed == 0) {
                    // The stored controller is looked up by the command's sid as a string, and the
                    // cast requires it to be a HeatPumpStatus3; a null result is handled below.
                    HeatPumpStatus3 storedStatus = (HeatPumpStatus3) ControllerManager.getInstance().getControllerByKey(String.valueOf(command.sid));
                    // The stored mode is used only when that controller exists, has a non-empty
                    // fullStateHexString and has a workMode other than -1.
                    if (storedStatus != null && !TextUtils.isEmpty(storedStatus.fullStateHexString) && storedStatus.workMode != -1) {
                        heatPumpStatus.modelType = storedStatus.workMode;    // 不能为-1，需要获取最后一次的模式
                        DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据lastWorkMode 猜测模式为" + storedStatus.workMode);
                    } else {
                        // Fallback guess by set temperature: raw 200 gives 20.0 and mode 1, raw
                        // 205 gives 20.5 and mode 2. The guess is also written to the stored
                        // controller's workMode, so the next off reply takes the first branch if
                        // that controller has a non-empty fullStateHexString.
                        if (heatPumpStatus.setTemperature <= 20) {
                            heatPumpStatus.modelType = 1;
                            if (storedStatus != null) {
                                storedStatus.workMode = 1;
                            }
                            DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据 set_temp <=20 猜测模式为" + heatPumpStatus.modelType);
                        } else {
                            heatPumpStatus.modelType = 2;
                            if (storedStatus != null) {
                                storedStatus.workMode = 2;
                            }
                            DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据 set_temp > 20 猜测模式为" + heatPumpStatus.modelType);
                        }
                    }
                }
                // Temperatures from here on are signed tenths; faultCode at offset 12 is kept raw,
                // and offsets 14 to 21 are not read.
                heatPumpStatus.leaveWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 4)) * 1.0f / 10;
                heatPumpStatus.entryWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 6)) * 1.0f / 10;
                heatPumpStatus.indoorTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 8)) * 1.0f / 10;
                heatPumpStatus.extraTemp1 = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 10)) * 1.0f / 10;
                heatPumpStatus.faultCode = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 12);

                heatPumpStatus.waterTankTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 22)) * 1.0f / 10;  // 补水箱温度
                heatPumpStatus.exhaustTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 24)) * 1.0f / 10;  // 排气温度
                heatPumpStatus.coilTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 26)) * 1.0f / 10;  // 盘管温度
                heatPumpStatus.returnAirTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 28)) * 1.0f / 10;  // 回风温度
                heatPumpStatus.coolingCoilTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 30)) * 1.0f / 10;  // 制冷盘管温度
                heatPumpStatus.economizerOutletTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 32)) * 1.0f / 10;  // 经济器出口温度
                // Fan levels are raw values at offsets 34 and 38; offsets 36, 40 and 41 are
                // skipped.
                heatPumpStatus.fan1Level = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 34);  // 风机1级别
                heatPumpStatus.fan2Level = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 38);  // 风机2级别
                heatPumpStatus.pfcHeatsinkTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 42)) * 1.0f / 10;  // PFC散热器温度
                heatPumpStatus.ipmHeatsinkTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 44)) * 1.0f / 10;  // IPM散热器温度
                heatPumpStatus.driverAmbientTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 46)) * 1.0f / 10;  // 驱动室温度
                // The electrical readings are unsigned: currents are in tenths and voltages in
                // whole units, so a raw 2300 current gives 230.0 and a raw 230 voltage gives
                // 230.0.
                heatPumpStatus.compressorCurrent = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 48) * 1.0f / 10;  // 压缩机电流
                heatPumpStatus.mainsVoltage = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 50) * 1.0f;  // 主电压
                heatPumpStatus.supplyCurrent = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 52) * 1.0f / 10;  // 电源电流
                heatPumpStatus.supplyVoltage = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 54) * 1.0f;  // 电源电压
                heatPumpStatus.compressorModel = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 56);  // 压缩机容量
                heatPumpStatus.systemState = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 58);  // 系统状态

                // Offsets 60 to 119 and 126 to 127 are skipped; the last read, at 136, means the
                // reply needs at least 138 bytes.
                heatPumpStatus.waterTankSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 120)) * 1.0f / 10;   // 水箱设定温度
                heatPumpStatus.hotWaterSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 122)) * 1.0f / 10;   // 热水制水温度
                heatPumpStatus.returnWaterSetTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 124)) * 1.0f / 10;   // 回水制水温度
                // From here the signed values are taken as whole units, not tenths: a raw 45 gives
                // 45.0.
                heatPumpStatus.hotWaterTankSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 128)) * 1.0f;   // 热水进水设置温度

                heatPumpStatus.acHeatSetValue =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 130)) * 1.0f;   // 制热设定值
                heatPumpStatus.acCoolSetValue =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 132)) * 1.0f;   // 制冷设定值
                heatPumpStatus.hotWaterTankReturnDiff = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 134)) * 1.0f;   // 热水进回差值
                heatPumpStatus.acReturnDiff =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 136)) * 1.0f;   // 空调进回差值

                // stateValid is set only on this branch; the 01H branch marks hasFullState
                // instead.
                heatPumpStatus.stateValid = true;
                DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 "
                        + "设定温度" + heatPumpStatus.setTemperature
                        + ", 水箱设定温度" + heatPumpStatus.waterTankSetTemperature);

                return heatPumpStatus;
            }
            case R.id.command_query_01h_status: //查询01全部状态
            {
                heatPumpStatus.outputStatusHost = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 0);
                // The status words are packed without alignment: a short at 0, ints at 2, 6 and
                // 10, one byte at 14 and a short at 15, so this reply needs at least 17 bytes.
                heatPumpStatus.runningStatusHost = ByteUtils.readInt(heatPumpStatus.rawBytes, 2);
                heatPumpStatus.faultStatusHost = ByteUtils.readInt(heatPumpStatus.rawBytes, 6);
                heatPumpStatus.faultStatusDrive = ByteUtils.readInt(heatPumpStatus.rawBytes, 10);

                heatPumpStatus.runningStatusDrive = ByteUtils.unsignedByteAt(heatPumpStatus.rawBytes, 14);
                heatPumpStatus.faultStatusHost2 = ByteUtils.readShortBigEndian(heatPumpStatus.rawBytes, 15);
                heatPumpStatus.hasFullState = true;
                // The whole payload is kept as hex text with no separator.
                heatPumpStatus.fullStateHex = ByteUtils.bytesToHex(heatPumpStatus.rawBytes, "");
                DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand: 查询01返回全部状态");
                return heatPumpStatus;
            }
            default:
                break;
        }
        return null;
    }
}

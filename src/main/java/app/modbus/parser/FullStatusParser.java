package app.modbus.parser;

import android.text.TextUtils;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus3;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses the heat pump full-state replies; the command id picks which register layout rawBytes
 * follows.
 */
public class FullStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof HeatPumpStatus3))
            return null;
        HeatPumpStatus3 imodbus484Controller = (HeatPumpStatus3) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: //查询全部状态
            {
                // A mode of 0 means the unit is off; it is turned into switch status 0 and a
                // placeholder mode of 1, which is replaced below.
                imodbus484Controller.modelType = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0);
                if (imodbus484Controller.modelType == 0) {
                    imodbus484Controller.fanSpeed = 0;
                    imodbus484Controller.modelType = 1;
                } else {
                    imodbus484Controller.fanSpeed = 1;
                }
                // Signed tenths of a degree: raw 0xFF9C is -100, giving -10.0.
                imodbus484Controller.setTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 2)) * 1.0f / 10;
                // 关机也全部状态 解析， 关机时返回系统工作模式为空恢复最后的 系统工作模式
                if (imodbus484Controller.fanSpeed == 0) {
                    // The stored controller for this sid keeps the last known mode, and it is
                    // reused only if it has a full-state hex string and a mode other than -1.
                    HeatPumpStatus3 tempController = (HeatPumpStatus3) ControllerManager.getInstance().getControllerByKey(String.valueOf(command.sid));
                    if (tempController != null && !TextUtils.isEmpty(tempController.fullStateHexString) && tempController.workMode != -1) {
                        imodbus484Controller.modelType = tempController.workMode;    // 不能为-1，需要获取最后一次的模式
                        DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据lastWorkMode 猜测模式为" + tempController.workMode);
                    } else {
                        // With no usable history, a set temperature of 20.0 or below counts as
                        // mode 1 and anything above counts as mode 2. The guess is written back to
                        // the stored controller so later off replies can reuse it.
                        if (imodbus484Controller.setTemperature <= 20) {
                            imodbus484Controller.modelType = 1;
                            if (tempController != null) {
                                tempController.workMode = 1;
                            }
                            DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据 set_temp <=20 猜测模式为" + imodbus484Controller.modelType);
                        } else {
                            imodbus484Controller.modelType = 2;
                            if (tempController != null) {
                                tempController.workMode = 2;
                            }
                            DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand 已关机，根据 set_temp > 20 猜测模式为" + imodbus484Controller.modelType);
                        }
                    }
                }
                imodbus484Controller.leaveWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 4)) * 1.0f / 10;
                imodbus484Controller.entryWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 6)) * 1.0f / 10;
                imodbus484Controller.indoorTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 8)) * 1.0f / 10;
                imodbus484Controller.extraTemp1 = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 10)) * 1.0f / 10;
                // Offsets 14..21 are skipped; the reads below start again at 22.
                imodbus484Controller.faultCode = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 12);

                imodbus484Controller.waterTankTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 22)) * 1.0f / 10;  // 补水箱温度
                imodbus484Controller.exhaustTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 24)) * 1.0f / 10;  // 排气温度
                imodbus484Controller.coilTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 26)) * 1.0f / 10;  // 盘管温度
                imodbus484Controller.returnAirTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 28)) * 1.0f / 10;  // 回风温度
                imodbus484Controller.coolingCoilTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 30)) * 1.0f / 10;  // 制冷盘管温度
                imodbus484Controller.economizerOutletTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 32)) * 1.0f / 10;  // 经济器出口温度
                imodbus484Controller.fan1Level = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 34);  // 风机1级别
                // Offset 36 is skipped between the two fan registers.
                imodbus484Controller.fan2Level = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 38);  // 风机2级别
                imodbus484Controller.pfcHeatsinkTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 42)) * 1.0f / 10;  // PFC散热器温度
                imodbus484Controller.ipmHeatsinkTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 44)) * 1.0f / 10;  // IPM散热器温度
                imodbus484Controller.driverAmbientTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 46)) * 1.0f / 10;  // 驱动室温度
                // Currents are unsigned tenths, so raw 123 becomes 12.3 A. Voltages below are
                // whole units.
                imodbus484Controller.compressorCurrent = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 48) * 1.0f / 10;  // 压缩机电流
                imodbus484Controller.mainsVoltage = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 50) * 1.0f;  // 主电压
                imodbus484Controller.supplyCurrent = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 52) * 1.0f / 10;  // 电源电流
                imodbus484Controller.supplyVoltage = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 54) * 1.0f;  // 电源电压
                imodbus484Controller.compressorModel = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 56);  // 压缩机容量
                imodbus484Controller.systemState = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 58);  // 系统状态

                // Offsets 60..119 and 126 are not read.
                imodbus484Controller.waterTankSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 120)) * 1.0f / 10;   // 水箱设定温度
                imodbus484Controller.hotWaterSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 122)) * 1.0f / 10;   // 热水制水温度
                imodbus484Controller.returnWaterSetTemperature = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 124)) * 1.0f / 10;   // 回水制水温度
                // From here on the values are whole units, not tenths: raw 45 stays 45.0.
                imodbus484Controller.hotWaterTankSetTemperature =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 128)) * 1.0f;   // 热水进水设置温度

                imodbus484Controller.acHeatSetValue =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 130)) * 1.0f;   // 制热设定值
                imodbus484Controller.acCoolSetValue =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 132)) * 1.0f;   // 制冷设定值
                imodbus484Controller.hotWaterTankReturnDiff = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 134)) * 1.0f;   // 热水进回差值
                imodbus484Controller.acReturnDiff =  ByteUtils.toSigned16(ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 136)) * 1.0f;   // 空调进回差值

                imodbus484Controller.stateValid = true;
                DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态 "
                        + "设定温度" + imodbus484Controller.setTemperature
                        + ", 水箱设定温度" + imodbus484Controller.waterTankSetTemperature);

                return imodbus484Controller;
            }
            // This reply uses a mixed layout: one 2-byte word, three 4-byte ints, one byte at 14,
            // then a word at the odd offset 15. That needs at least 17 bytes.
            case R.id.command_query_01h_status: //查询01全部状态
            {
                imodbus484Controller.outputStatusHost = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0);
                imodbus484Controller.runningStatusHost = ByteUtils.readInt(imodbus484Controller.rawBytes, 2);
                imodbus484Controller.faultStatusHost = ByteUtils.readInt(imodbus484Controller.rawBytes, 6);
                imodbus484Controller.faultStatusDrive = ByteUtils.readInt(imodbus484Controller.rawBytes, 10);

                imodbus484Controller.runningStatusDrive = ByteUtils.unsignedByteAt(imodbus484Controller.rawBytes, 14);
                imodbus484Controller.faultStatusHost2 = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 15);
                // Marks the full state as present and keeps the raw reply as hex; FullStatusParser
                // elsewhere checks the stored controller's fullStateHexString before trusting
                // workMode.
                imodbus484Controller.hasFullState = true;
                imodbus484Controller.fullStateHex = ByteUtils.bytesToHex(imodbus484Controller.rawBytes, "");
                DebugLog.debugPrint("Modbus485_084_ControllerParser", "parseQueryFunctionCommand: 查询01返回全部状态");
                return imodbus484Controller;
            }
            default:
                break;
        }
        return null;
    }
}

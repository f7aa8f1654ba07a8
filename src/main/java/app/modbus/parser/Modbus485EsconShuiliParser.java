/*
 * Fills a FaultStatus2 from response data already in its rawBytes, with the command id choosing
 * the layout: command_query_auto_2 decodes the large block of status, alarm and water-temperature
 * registers and sets fullStated, while command_query_auto reads two registers and sets stateValid.
 * Each path leaves the other path's fields as they were. A state of another type, or any other
 * command id, returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.FaultStatus2;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * 对ESCON 101 水力 Modbus485 Controller 的响应字符串进行解析
 */
public class Modbus485EsconShuiliParser extends AbstractModbus485ControllerParser {

    @Override
    public DeviceState parseFunctionData(CommandList.Command associateCommand, DeviceState state) {
        if (state instanceof FaultStatus2) {
            FaultStatus2 device = (FaultStatus2) state;

            int commandId = associateCommand.commandId;

            if (R.id.command_query_auto_2 == commandId) {
                // The last two-byte read starts at offset 96, so rawBytes must hold at least 98
                // bytes; offsets between the listed ones are skipped.
                device.statusS = ByteUtils.readShortBigEndian(device.rawBytes, 8);
                device.statusT = ByteUtils.readShortBigEndian(device.rawBytes, 14);
                device.statusU = ByteUtils.readShortBigEndian(device.rawBytes, 16);
                device.statusV = ByteUtils.readShortBigEndian(device.rawBytes, 22);
                device.statusW = ByteUtils.readShortBigEndian(device.rawBytes, 24);
                device.statusX = ByteUtils.readShortBigEndian(device.rawBytes, 30);
                device.statusY = ByteUtils.readShortBigEndian(device.rawBytes, 32);
                device.alarmA = ByteUtils.readShortBigEndian(device.rawBytes, 46);
                device.alarmB = ByteUtils.readShortBigEndian(device.rawBytes, 48);
                device.statusZ = ByteUtils.readShortBigEndian(device.rawBytes, 50);
                device.alarmC = ByteUtils.readShortBigEndian(device.rawBytes, 64);
                device.alarmD = ByteUtils.readShortBigEndian(device.rawBytes, 66);
                //末端供水温度、回水温度
                device.tempA = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 70)) * 0.1f;
                device.tempB = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 72)) * 0.1f;
                device.extraTemp1 = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 74)) * 0.1f;
                // The scaled count is cast back to int, which truncates toward zero: a register of
                // 57 becomes 5.7 and then 5.
                device.alarmCountG = (int) (ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 82)) * 0.1f);

                device.leaveWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 88)) * 0.1f;
                device.entryWaterTemp = ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 90)) * 0.1f;

                //主机故障总数
                device.alarmCountH = (int) (ByteUtils.toSigned16(ByteUtils.readShortBigEndian(device.rawBytes, 92)) * 0.1f);
                device.lastCode = ByteUtils.readShortBigEndian(device.rawBytes, 96);

                device.fullStated = true;
                DebugLog.debugPrint("Modbus485_ESCON_101_shuili_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_auto_2全部状态"
                        + " moduan_gongshui=" + device.tempA
                        + " ,moduan_huishui=" + device.tempB
                        + " ,leave_water_temp=" + device.leaveWaterTemp
                        + " ,entry_water_temp=" + device.entryWaterTemp
                        + " ,zhuji_guzhang_zongshu=" + device.alarmCountH
                        + ", tag=" + associateCommand.tag);
                return device;
            } else if (R.id.command_query_auto == commandId) {
                // This layout needs only 6 bytes of rawBytes; offset 2 is not read.
                device.fanSpeed = ByteUtils.readShortBigEndian(device.rawBytes, 0);
                device.modelType = ByteUtils.readShortBigEndian(device.rawBytes, 4);

                // Only stateValid is set on this path and only fullStated on the other, so the two
                // flags record which block has been decoded.
                device.stateValid = true;
                DebugLog.debugPrint("Modbus485_ESCON_101_shuili_ControllerParser", "parseQueryFunctionCommand: 查询返回command_query_auto状态"
                        + " workMode=" + device.modelType
                        + " ,systemSwitchStatus=" + device.fanSpeed
                        + ", tag=" + associateCommand.tag);
                return device;
            }
        }
        return null;
    }
}

/*
 * Decodes heat-pump status for two automatic polls, told apart by commandId, with framing and
 * checks left to inherited code. The command_query_auto_2 reply gives signed temperatures and
 * fault words and sets fullStated. The command_query_auto reply gives switch, heater and limit
 * values, clamps the set temperature and sets stateValid. Any other command or state type yields
 * null.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpStatus2;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus485Controller081Parser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_081_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState state) {
        if (state instanceof HeatPumpStatus2) {
            HeatPumpStatus2 manager = (HeatPumpStatus2) state;

            if(commandObject.commandId ==  R.string.command_query_auto_2){
                // Temperatures are signed 16-bit counts in steps of 0.5: 0xFF 0xF6 is -10, which
                // becomes -5.0.
                manager.entryWaterTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 0)));// 进水温
                manager.leaveWaterTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 2)));// 出水温
                manager.indoorTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 4)));

                // Fault words sit at offsets 38-50 and 62, so this reply needs at least 64 data
                // bytes.
                manager.fault1 = ByteUtils.readShortBigEndian(manager.rawBytes, 38);// 故障数据
                manager.fault2 = ByteUtils.readShortBigEndian(manager.rawBytes, 40);
                manager.fault3 = ByteUtils.readShortBigEndian(manager.rawBytes, 42);
                manager.fault4 = ByteUtils.readShortBigEndian(manager.rawBytes, 44);

                manager.fault5 = ByteUtils.readShortBigEndian(manager.rawBytes, 46);// 故障数据
                manager.fault6 = ByteUtils.readShortBigEndian(manager.rawBytes, 48);
                manager.fault7 = ByteUtils.readShortBigEndian(manager.rawBytes, 50);

                manager.fault8 = ByteUtils.readShortBigEndian(manager.rawBytes, 62);// 故障数据
                manager.fullStated = true;// 完整的有效的
                manager.fullState2HexString = ByteUtils.bytesToHex(manager.rawBytes,"");

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询command_query_auto_2返回全部状态" + " entry_water_temp=" + manager.entryWaterTemp +
                        "leave_water_temp=" +manager.leaveWaterTemp);

                return manager;
            }else if (commandObject.commandId ==  R.string.command_query_auto) {
                manager.fanSpeed = ByteUtils.readShortBigEndian(manager.rawBytes, 0);// 开关状态
                manager.heatingTemp = ByteUtils.readShortBigEndian(manager.rawBytes, 22);  // 加热棒温度，
                manager.extraValue = ByteUtils.readShortBigEndian(manager.rawBytes, 24);

                manager.targetWaterTemp = ByteUtils.readShortBigEndian(manager.rawBytes, 88);// 设置温度（上限）

                // Offset 176 means this reply needs at least 178 data bytes.
                manager.modelType = ByteUtils.readShortBigEndian(manager.rawBytes, 176);// 实际设备型号

                // 设定的温度，需要跟 设备上限对比
                if (manager.getCurrentSetTemp() > manager.targetWaterTemp) {// 设定温度超过设备上限
                    manager.setSetTemp(manager.targetWaterTemp);
                } else if (manager.getCurrentSetTemp() < 7) {// 设定温度低于下限
                    manager.setSetTemp(7);
                }

                manager.stateValid = true;

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态" + " 设定温度" + manager.getCurrentSetTemp() + ", F3最大设定温度" + manager.targetWaterTemp);

                return manager;
            }
        }

        return null;
    }
}

/*
 * Decodes electric heat-pump status for two automatic polls, chosen by commandId, with framing
 * left to inherited code. The command_query_auto_2 branch reads signed half-step temperatures,
 * fault words and an error code, and sets fullStated. The command_query_auto branch reads switch,
 * heater and temperature values, clamps setTemp into range and sets stateValid. Other commands or
 * state types give null.
 */
package app.modbus.parser;

import app.R;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ElectricHeatPumpStatus;
import app.util.ByteUtils;
import app.util.DebugLog;

public class Modbus485Controller082Parser extends AbstractModbus485ControllerParser {

    private static final String TAG = "Modbus485_082_ControllerParser";

    @Override
    public DeviceState parseFunctionData(CommandList.Command commandObject, DeviceState state) {
        if (state instanceof ElectricHeatPumpStatus) {
            ElectricHeatPumpStatus manager = (ElectricHeatPumpStatus) state;

            if(commandObject.commandId ==  R.string.command_query_auto_2){
                // Signed 16-bit counts of 0.5: 0x00 0x50 is 80, which becomes 40.0.
                manager.entryWaterTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 0)));// 进水温
                manager.leaveWaterTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 2)));// 出水温
                manager.indoorTemp = 0.5f * ByteUtils.toSigned16((ByteUtils.readShortBigEndian(manager.rawBytes, 4)));

                manager.fault1 = ByteUtils.readShortBigEndian(manager.rawBytes, 38);// 故障数据
                manager.fault2 = ByteUtils.readShortBigEndian(manager.rawBytes, 40);
                manager.fault3 = ByteUtils.readShortBigEndian(manager.rawBytes, 42);
                manager.fault4 = ByteUtils.readShortBigEndian(manager.rawBytes, 44);

                manager.fault5 = ByteUtils.readShortBigEndian(manager.rawBytes, 46);// 故障数据
                manager.fault6 = ByteUtils.readShortBigEndian(manager.rawBytes, 48);
                manager.fault7 = ByteUtils.readShortBigEndian(manager.rawBytes, 50);

                manager.fault8 = ByteUtils.readShortBigEndian(manager.rawBytes, 62);// 故障数据
                // Offset 110 means this reply needs at least 112 data bytes.
                manager.errorCode = ByteUtils.readShortBigEndian(manager.rawBytes, 110);// 故障数据
                manager.fullStated = true;// 完整的有效的
                manager.fullState2HexString = ByteUtils.bytesToHex(manager.rawBytes,"");

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询command_query_auto_2返回全部状态" + " errorCode=" + manager.errorCode);

                return manager;
            }else if (commandObject.commandId ==  R.string.command_query_auto) {
                manager.fanSpeed = ByteUtils.readShortBigEndian(manager.rawBytes, 0);// 开关状态
                manager.electricHeat = ByteUtils.readShortBigEndian(manager.rawBytes, 2);
                // setTemp comes straight from the frame here and is clamped just below.
                manager.setTemp = ByteUtils.readShortBigEndian(manager.rawBytes, 20);

                // Offset 126 means this reply needs at least 128 data bytes.
                manager.maxSetTemp = ByteUtils.readShortBigEndian(manager.rawBytes, 126);// 设置温度（上限）

                // 设定的温度，需要跟 设备上限对比
                if (manager.setTemp > manager.maxSetTemp) {// 设定温度超过设备上限
                    manager.setTemp = manager.maxSetTemp;
                } else if (manager.setTemp < 20) {// 设定温度低于下限
                    manager.setTemp = 20;
                }

                manager.stateValid = true;

                DebugLog.debugPrint(TAG, "parseQueryFunctionCommand: 查询返回全部状态" + " 设定温度" + manager.setTemp + ", F3最大设定温度" + manager.maxSetTemp);

                return manager;
            }
        }

        return null;
    }
}

/*
 * Decodes the auto-query reply for a Modbus485Controller into a status word, running and set
 * speeds, and the last command value. It rejects payloads shorter than 8 bytes. Other state types
 * or command ids return null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.Modbus485Controller;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class FrequencyStateParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof Modbus485Controller))
            return null;
        Modbus485Controller controller = (Modbus485Controller) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: {  // 转频
                    //设定状态查询返回
                    {
                        byte[] data = controller.rawBytes;
                        if (data.length < 8) {
                            return null;
                        }
                        controller.slaveAddress = ByteUtils.readShortBigEndian(controller.rawBytes, 0);  //从机地址
                        // Only the low six bits of the status word are compared: 0x0637 masks to
                        // 0x37 and gives 1, while 0x0640 masks to 0x00 and gives 0.
                        controller.selectedValue = (controller.slaveAddress & 0x3F) == 0x37 ? 1 : 0;

                        // Multiplying by 1.0f first keeps the division in floating point: a raw
                        // 8000 gives 8000 * 50 / 20000 = 20.0, and 20000 gives 50.0.
                        controller.minValue = ByteUtils.readShortBigEndian(controller.rawBytes, 2) * 1.0f * 50 / 20000;   // 压缩机转速

                        controller.lastCommand = ByteUtils.readShortBigEndian(controller.rawBytes, 4);    //上一个操作

                        // Same scaling as above; the log prints minValue as running_frequency and
                        // maxValue as set_frequency.
                        controller.maxValue = ByteUtils.readShortBigEndian(controller.rawBytes, 6) * 1.0f * 50 / 20000;   //压缩机设定转速

                        controller.stateValid = true;
                        DebugLog.debugPrint("Modbus485_092_ControllerParser", "parseQueryFunctionCommand: 查询返回设定状态 "
                                + "running_frequency= " + controller.minValue
                                + ", set_frequency= " + controller.maxValue
                                + ", ETA= " + Integer.toHexString(controller.slaveAddress)
                                + ", CMD= " + Integer.toHexString(controller.lastCommand)
                                + ", systemSwitchStatus=" + controller.selectedValue
                                +",tag=" + command.tag);
                        return controller;
                    }
                }
            default:
                break;
        }
        return null;
    }
}

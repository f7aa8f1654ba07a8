package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.Modbus485Controller;
import app.util.ByteUtils;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Parses a frequency reply; the first word doubles as the on/off source.
 */
public class FrequencyStateParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState responseState) {
        if (!(responseState instanceof Modbus485Controller))
            return null;
        Modbus485Controller imodbus484Controller = (Modbus485Controller) responseState;
        switch (command.commandId) {
            case R.id.command_query_auto: {  // 转频
                    //设定状态查询返回
                    {
                        byte[] data = imodbus484Controller.rawBytes;
                        // The four words at offsets 0..7 need 8 bytes; a shorter reply returns
                        // null.
                        if (data.length < 8) {
                            return null;
                        }
                        imodbus484Controller.slaveAddress = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 0);  //从机地址
                        // The same 0x37 test on the low six bits as the setting-state parser.
                        imodbus484Controller.selectedValue = (imodbus484Controller.slaveAddress & 0x3F) == 0x37 ? 1 : 0;

                        // Speed register scaled so that 20000 maps to 50: raw 10000 gives 25.0.
                        imodbus484Controller.minValue = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 2) * 1.0f * 50 / 20000;   // 压缩机转速

                        imodbus484Controller.lastCommand = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 4);    //上一个操作

                        imodbus484Controller.maxValue = ByteUtils.readShortBigEndian(imodbus484Controller.rawBytes, 6) * 1.0f * 50 / 20000;   //压缩机设定转速

                        imodbus484Controller.stateValid = true;
                        DebugLog.debugPrint("Modbus485_092_ControllerParser", "parseQueryFunctionCommand: 查询返回设定状态 "
                                + "running_frequency= " + imodbus484Controller.minValue
                                + ", set_frequency= " + imodbus484Controller.maxValue
                                + ", ETA= " + Integer.toHexString(imodbus484Controller.slaveAddress)
                                + ", CMD= " + Integer.toHexString(imodbus484Controller.lastCommand)
                                + ", systemSwitchStatus=" + imodbus484Controller.selectedValue
                                +",tag=" + command.tag);
                        return imodbus484Controller;
                    }
                }
            default:
                break;
        }
        return null;
    }
}

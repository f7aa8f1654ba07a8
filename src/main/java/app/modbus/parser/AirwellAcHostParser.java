/*
 * Decodes the Airwell host reply into an AirwellFaultController in place, using one layout
 * whatever the command. When fan speed reads 0, the unit is treated as off: the target temperature
 * is forced to 10.0 and the mode is copied from the controller registered under the command's sid,
 * provided that controller holds a valid earlier state. stateValid is set only at the end, after
 * every field including the three fault words.
 */
package app.modbus.parser;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.AirwellFaultController;
import app.heatpump.DeviceState;
import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * 装置模型：Airwell 空调主机
 */
public class AirwellAcHostParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState state) {
        //查询返回功能
        if (state instanceof AirwellFaultController) {
            AirwellFaultController host = (AirwellFaultController) state;
            host.fanSpeed = ByteUtils.readShortBigEndian(host.rawBytes,0);
            // Stored in tenths: 245 gives 24.5. Multiplying by 1.0f first makes the division
            // floating point.
            host.targetTemp = ByteUtils.readShortBigEndian(host.rawBytes,2)*1.0f/10;
            if (host.fanSpeed == 0) { //关机时使用固定的设定温度
                host.targetTemp=10.0f;
            }
            host.outletTemp = ByteUtils.readShortBigEndian(host.rawBytes,4)*1.0f/10;
            host.modelType = ByteUtils.readShortBigEndian(host.rawBytes,6);
            if (host.fanSpeed == 0) { //关机时沿用最后一次开机状态的模式
                // The earlier state is looked up with command.sid as a string key. It is used only
                // if it is the same controller type and its stateValid flag is set; otherwise the
                // mode just read stays.
                DeviceState stateOld = ControllerManager.getInstance().getControllerByKey(String.valueOf(command.sid));
                if (stateOld instanceof AirwellFaultController) {
                    AirwellFaultController hostOld = (AirwellFaultController) stateOld;
                    if (hostOld.stateValid) {
                        DebugLog.debugPrint("Modbus485_005_Airwell_ACHost_ControllerParser", "parseQueryFunctionCommand 关机下模式使用最后一次开机状态的模式 reset workMode " + host.modelType + " to " + hostOld.modelType);
                        host.modelType = hostOld.modelType;
                    }
                }
            }
            host.operationMode = ByteUtils.readShortBigEndian(host.rawBytes,8);
            host.fanSetting = ByteUtils.readShortBigEndian(host.rawBytes,10);
            host.fanMode = ByteUtils.readShortBigEndian(host.rawBytes,12);
            host.electricHeat = ByteUtils.readShortBigEndian(host.rawBytes,14);
            // Unlike the neighbouring reads, this is integer division, so 235 becomes 23 and the
            // fraction is dropped. Offset 18 is not read.
            host.register8Value = ByteUtils.readShortBigEndian(host.rawBytes,16)/10;
            host.tankOutTemp = ByteUtils.readShortBigEndian(host.rawBytes,20)*1.0f/10;
            host.entryWaterTemp = ByteUtils.readShortBigEndian(host.rawBytes,22)*1.0f/10;
            host.leaveWaterTemp = ByteUtils.readShortBigEndian(host.rawBytes,24)*1.0f/10;
            host.tankInTemp = ByteUtils.readShortBigEndian(host.rawBytes,26)*1.0f/10;
            // These three reads start at even offsets, so each covers exactly one register.
            host.faultBits1 = ByteUtils.readShortBigEndian(host.rawBytes,28);
            host.faultBits2 = ByteUtils.readShortBigEndian(host.rawBytes,30);
            host.faultBits3 = ByteUtils.readShortBigEndian(host.rawBytes,32);
            // Marks the state usable once all fields, including the fault words, have been
            // written.
            host.stateValid = true;
            DebugLog.debugPrint("Modbus485_005_Airwell_ACHost_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态"
                    +" 出水温度="+host.leaveWaterTemp
                    +" ,进水温度="+host.entryWaterTemp
                    +" ,设定温度="+host.targetTemp);
            return host;
        }
        return null;
    }
}

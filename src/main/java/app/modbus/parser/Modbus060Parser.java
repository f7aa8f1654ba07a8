/*
 * Decodes 060 controller replies into WaterTempStatus. createResponse delegates to
 * parseFullStatusResponseImpl with 4 as its first argument. parseFunctionData handles only the
 * auto-query command and returns null for any other command or state type.
 */
package app.modbus.parser;

import com.jalrolor.app.smartlink.R;

import app.command.ControllerManager;
import app.command.ErrorDescHelper;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.WaterTempStatus;
import app.util.DebugLog;
import app.util.ByteUtils;

/** Modbus485 060 控制器的响应解析 */
public class Modbus060Parser extends AbstractModbus485ControllerParser{
    @Override
    public DeviceState createResponse(String content,long createId) {
        return parseFullStatusResponseImpl(4,content, createId);

    }
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState state){
        if(state instanceof WaterTempStatus){
            WaterTempStatus waterTempStatus = (WaterTempStatus)state;
            if(command.commandId == R.id.command_query_auto){
                // Byte 1 is an error code. A nonzero code is looked up by the controller's
                // faultType and the code's two-digit hex form, so 10 is looked up as the hex of
                // 0x0A.
                int errorCode = ByteUtils.unsignedByteAt(waterTempStatus.rawBytes,(1));
                if(errorCode>0) {
                    DeviceControllerObject co = ControllerManager.getInstance().findSmartDeviceControllerObject(command.sid);
                    // When the session's controller is unknown, textSource keeps whatever value it
                    // already had.
                    if(co!= null) {
                        waterTempStatus.textSource = ErrorDescHelper.getErrorDesc(co.faultType, ByteUtils.toPaddedHex2(errorCode));
                    }
                }
                if(waterTempStatus.textSource!= null){
                    DebugLog.debugPrint("Modbus485_060_ControllerParser", "parseQueryFunctionCommand: errorCode="+errorCode+", errorDesc="+ waterTempStatus.textSource.getDescription(false));
                }else{
                    DebugLog.debugPrint("Modbus485_060_ControllerParser", "parseQueryFunctionCommand: errorCode="+errorCode+", errorDesc=null");
                }
                // Three big-endian 16-bit readings in tenths sit at offsets 20, 24 and 26, so
                // rawBytes must hold at least 28 bytes. For example, 0x0113 = 275 gives 27.5.
                waterTempStatus.indoorTemp = 0.1f  * ByteUtils.readShortBigEndian(waterTempStatus.rawBytes,(20));
                waterTempStatus.entryWaterTemp = 0.1f * ByteUtils.readShortBigEndian(waterTempStatus.rawBytes,(24));
                waterTempStatus.leaveWaterTemp = 0.1f * ByteUtils.readShortBigEndian(waterTempStatus.rawBytes,(26));
                waterTempStatus.stateValid = true;
                DebugLog.debugPrint("Modbus485_060_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
                return  waterTempStatus;
            }
        }
        return null;
    }

}

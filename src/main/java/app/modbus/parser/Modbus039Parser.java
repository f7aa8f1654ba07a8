/*
 * Decodes 039 controller replies into InnerUnitStatus. createResponse delegates to the shared
 * parseFullStatusResponseImpl with 3 as its first argument. parseFunctionData reads rawBytes
 * according to which command produced them, and returns other command ids unchanged.
 */
package app.modbus.parser;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.heatpump.InnerUnitStatus;
import app.util.DebugLog;
import app.util.ByteUtils;

/** Modbus485 039 控制器的响应解析 */
public class Modbus039Parser extends AbstractModbus485ControllerParser{
    @Override
    public DeviceState createResponse(String content,long createId) {
        return parseFullStatusResponseImpl(3, content, createId);
    }
    @Override
    public DeviceState parseFunctionData(Command command, DeviceState state){
        if(state instanceof InnerUnitStatus){
            InnerUnitStatus innerUnitStatus = (InnerUnitStatus)state;
            if(command.commandId == R.id.command_query_auto){
                // The auto-query packs several fields into one big-endian 16-bit word, read from
                // bit 14 (fan speed), bit 9 (model type), bit 5 (fan setting) and bit 0 (set
                // temperature). The low five bits are an offset from 15, so 01010 (10) gives
                // setTemp 25.0.
                innerUnitStatus.innerCode = ByteUtils.readShortBigEndian(innerUnitStatus.rawBytes,(0));
                //1	           1	  1	     1	    2		 9       2          低温模式,1=高温模式)	0-制冷 1-制热 2-除湿 3-送风
                innerUnitStatus.fanSpeed = ByteUtils.extractTwoBits(innerUnitStatus.innerCode,14); //转速
                innerUnitStatus.modelType = ByteUtils.extractFiveBits(innerUnitStatus.innerCode,9);
                innerUnitStatus.fanSetting = ByteUtils.extractFourBits(innerUnitStatus.innerCode,5);
                innerUnitStatus.setTemp = 15 + ByteUtils.extractFiveBits(innerUnitStatus.innerCode,0)*1.0f;

                innerUnitStatus.stateValid = true;
                DebugLog.debugPrint("Modbus485_039_ControllerParser", "parseQueryFunctionCommand: 查询返回全部状态");
            }else if(command.commandId == R.id.command_query_part_b_for_protocol_039){
                innerUnitStatus.indoorTemp =  0.1f * ByteUtils.readShortBigEndian(innerUnitStatus.rawBytes,(0));
                innerUnitStatus.enabled = true;
                innerUnitStatus.partBRead = true;
                innerUnitStatus.keyName = ByteUtils.bytesToHex(innerUnitStatus.rawBytes,"");
                DebugLog.debugPrint("Modbus485_039_ControllerParser", "parseQueryFunctionCommand: 查询返回室内温度 "+ innerUnitStatus.indoorTemp);
            }
            return  innerUnitStatus;
        }
        else
            return null;
    }

}

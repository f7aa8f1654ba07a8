/*
 * Parses hex-string replies from the 037 controller into StatusDisplay state. createResponse
 * serves replies tied to a stored controller session id and builds its own auto-query Command.
 * createResponseFor checks a reply against the command that was actually sent. Both accept a reply
 * only when byte 0 is 0x02 and byte 3 is 0, and both copy the three payload bytes at offsets 4–6
 * into rawBytes. parseFunctionData then turns that payload into a state index and two values. A
 * buffer too short for these reads is caught as ArrayIndexOutOfBoundsException and yields null.
 */
package app.modbus.parser;

import com.jalrolor.app.smartlink.R;

import app.command.ControllerManager;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command2.ChecksumHelper;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.heatpump.StatusDisplay;
import app.util.DebugLog;
import app.util.ByteUtils;

import java.util.Date;

/** Modbus485 037 控制器的响应解析 */
public class Modbus037Parser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState createResponse(String receivedData,long createId) {
        try {

            // An unknown session id yields null before any byte of the reply is read.
            DeviceControllerObject smartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(createId);
            if (smartDeviceControllerObject == null) {
                return null;
            }
            byte[] controllerResponseBuffer = ByteUtils.hexToBytes(receivedData);
            int wh = ByteUtils.unsignedByteAt(controllerResponseBuffer, (0));
            int commandNo = ByteUtils.unsignedByteAt(controllerResponseBuffer,3);
            // Any other header or command byte falls through to the final return of null.
            if (wh == 0x02 && commandNo == 0) {
                DeviceState device = new StatusDisplay();
                device.sessionId = createId;

                DebugLog.debugPrint("Modbus485_037_ControllerParser", "parseFullStatusResponse: 查询返回全部状态");

                // The three bytes at offsets 4, 5 and 6 become the payload; a buffer shorter than
                // 7 bytes throws here and is caught below.
                device.rawBytes = new byte[3];

                System.arraycopy(controllerResponseBuffer, 4, device.rawBytes,0,3);
                // A synthetic auto-query command, with retryLimit 3 and filled from the controller
                // object through updateFrom, lets the payload be parsed as an auto-query response.
                Command so = new Command();
                so.commandId = R.id.command_query_auto;
                so.retryLimit = 3;
                so.updateFrom(smartDeviceControllerObject);

                return parseFunctionData(so, device);
            }
        }catch (ArrayIndexOutOfBoundsException e){
            //可能输入的内容不正确。
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DeviceState createResponseFor(String content,Command commandObject) {
        DebugLog.debugPrint("Modbus485_037_ControllerParser", "parseResponse: content=" + content
                + ",\ncommandObject=" + commandObject);
        try {
            // Without the sent command there is no address or protocol to check the reply against,
            // so nothing is parsed.
            if (commandObject == null) {
                DebugLog.debugPrint("Modbus485_037_ControllerParser", "parseResponse: 没有命令响应返回数据，不解析" );
                return null;
            }
            byte[] controllerResponseBuffer = ByteUtils.hexToBytes(content);
            // The reply must be exactly 8 bytes: the address is at 2, the command number at 3, the
            // payload at 4–6, and the CRC at 7 covers bytes 0–6.
            if (controllerResponseBuffer.length != 8) {
                DebugLog.debugPrint("Modbus485_037_ControllerParser", "返回的结果不是正确应答(数据长度不等于8)，可能是数据包不完整，忽略解析");
                return null;
            }

            int wh = ByteUtils.unsignedByteAt(controllerResponseBuffer, (0));
            int modbusAddress = ByteUtils.unsignedByteAt(controllerResponseBuffer, 2);
            int crc = ByteUtils.unsignedByteAt(controllerResponseBuffer, 7);
            int commandNo = ByteUtils.unsignedByteAt(controllerResponseBuffer,3);
            //生成Checksum的数组长度是出去checksum字节本身，bit的bit之外的长度
            byte[] checkedBytes = new byte[7];
            System.arraycopy(controllerResponseBuffer,0,checkedBytes,0,7);
            int c = ChecksumHelper.calculateCrc(checkedBytes);
            // Logged at error level for every reply that reaches this point, including valid ones.
            DebugLog.logError("Modbus485_037_ControllerParser","parseResponse: 期待 head=0x02, crc="+c+", commandNo=0x00,实际是"
                    + " head=" + ByteUtils.toPaddedHex2(wh)
                    + ", crc=" + crc
                    + ", commandNo=" + commandNo
            );

            if (wh == 0x02 && crc == c && commandNo == 0) {
                // A reply from a different bus address is rejected even when its header, CRC and
                // command number all match.
                if (commandObject.modbusAddress != modbusAddress) {
                    DebugLog.logError("Modbus485_037_ControllerParser",
                            "parseResponse: 响应数据的modbusAddress不符，期待"
                                    + ByteUtils.toPaddedHex2(commandObject.modbusAddress)
                                    + ",实际是"
                                    + ByteUtils.toPaddedHex2(modbusAddress)
                    );
                    return null;
                }

                // ProtocolFactory picks the state class from the command's protocol;
                // parseFunctionData fills it only when it is a StatusDisplay.
                DeviceState device = ProtocolFactory.createMessage(commandObject.protocol);
                device.rawBytes = new byte[3];
                System.arraycopy(controllerResponseBuffer, 4, device.rawBytes,0,3);
                DeviceState newMode = parseFunctionData(commandObject, device);

                // Stamps the parsed state with the command's session id, the validity flag, the
                // raw hex reply and the current time in milliseconds.
                newMode.sessionId = commandObject.sid;
                newMode.stateValid = true;
                DebugLog.logMessage("Modbus485_037_ControllerParser", "parseResponse: 查询返回全状态数据");
                newMode.fullStateHexString = content;
                newMode.lastUpdateTime = new Date().getTime();
                return newMode;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            //可能输入的内容不正确
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DeviceState parseFunctionData(Command command, DeviceState state){
        if(state instanceof StatusDisplay){
            StatusDisplay statusDisplay = (StatusDisplay)state;
            // Byte 0 gives the state index, byte 1 the primary value, and byte 2 minus 0x09 the
            // secondary value. For example, payload 05 1A 20 gives index 5, primary 26 and
            // secondary 32 − 9 = 23.
            statusDisplay.stateIndex = ByteUtils.unsignedByteAt(statusDisplay.rawBytes,(0));
            statusDisplay.primaryValue =  ByteUtils.unsignedByteAt(statusDisplay.rawBytes,(1));
            statusDisplay.secondaryValue = ByteUtils.unsignedByteAt(statusDisplay.rawBytes,(2)) -0x09;
            DebugLog.logMessage("Modbus485_037_ControllerParser", "parseQueryFunctionCommand Acme indoorSettedTemp="+String.format("%.2f",statusDisplay.primaryValue)+", indoorTemp= "+String.format("%.2f",statusDisplay.secondaryValue) +", controller_status_model= "
                    +Integer.toHexString(statusDisplay.stateIndex) );
            return  state;
        }
        else
            return null;
    }
}

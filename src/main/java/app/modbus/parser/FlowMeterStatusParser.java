/*
 * Decodes the auto-query status block that the Modbus 485 base parser has left in rawBytes into
 * the fields of a SensorStorageStatus. Any other state type, and any command other than null or
 * the auto query, returns null.
 */
package app.modbus.parser;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.SensorStorageStatus;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

public class FlowMeterStatusParser extends AbstractModbus485ControllerParser {
    @Override
    public DeviceState parseFunctionData(CommandList.Command command, DeviceState device) {

        // Fields are 16-bit big-endian words at fixed byte offsets, so rawBytes must hold at least
        // 40 bytes; offsets such as 4, 18-21 and 26-33 are skipped.
        if(device instanceof SensorStorageStatus){
            SensorStorageStatus sensorStorageStatus = (SensorStorageStatus)device;
            if(command == null || command.commandId == R.id.command_query_auto) {
                //解析状态数据
                sensorStorageStatus.fanSpeed = ByteUtils.readShortBigEndian(device.rawBytes, 0);
                // Temperatures are in tenths; for example a raw 253 becomes 25.3.
                sensorStorageStatus.indoorTemp = (float) ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 2) * 0.1F;
                sensorStorageStatus.enabled = true;
                // The cast truncates after scaling, so a raw 255 gives 25 rather than 25.5.
                sensorStorageStatus.setTemp = (int) ((double)ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 6) * 0.1);
                sensorStorageStatus.modelType = ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 8);
                sensorStorageStatus.fanSetting = ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 10);
                // This second write replaces the modelType read from offset 8.
                sensorStorageStatus.modelType = ByteUtils.readShortBigEndian(device.rawBytes, 12);
                sensorStorageStatus.state = ByteUtils.readShortBigEndian(device.rawBytes, 14);
                sensorStorageStatus.errorCode = ByteUtils.readShortBigEndian(device.rawBytes, 16);
                sensorStorageStatus.defaultMode = ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 22);
                sensorStorageStatus.subMode = ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 24);
                sensorStorageStatus.maxSetTemp = (float) ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 34) * 0.1F;
                sensorStorageStatus.minSetTemp = (float) ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 36) * 0.1F;
                sensorStorageStatus.runFlag = ByteUtils.readShortBigEndian(sensorStorageStatus.rawBytes, 38);
                sensorStorageStatus.stateValid = true;
                return sensorStorageStatus;
            }
        }
        return null;
    }
}

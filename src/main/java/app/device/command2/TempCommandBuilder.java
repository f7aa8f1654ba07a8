/*
 * Builds write and read commands over numbered registers. The switch writes 0xFF00 or 0 through
 * createWriteResultWithValue with 0x05 and 0x08, the mode goes to register 0x8E, and the set
 * temperature goes through buildBrightnessCommandWithIndex, whose command id picks register 1, 2
 * or 3. buildPacket chooses one of three read frames by command id.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HvacUnitStatus;
import app.util.DebugLog;

public class TempCommandBuilder extends EmptyCommandBuilder {
    public TempCommandBuilder() {
    }

    /**
     * 控制开关
     */
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        // On is sent as 0xFF00 and off as 0.
        return createWriteResultWithValue(R.id.command_switch, 0x05, 0x08, on?0xff00:0);
    }

    /**
     * 制冷制热模式控制
     */
    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResult(R.id.command_work_mode, 0x8E, mode);
    }

    /**
     * 温度设置，命令根据工作模式而定
     */
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float temp) {
        DebugLog.debugPrint("Modbus485ProtocolCommandBuilder", "buildTempSetCommand temp=" + temp);
        if (state instanceof HvacUnitStatus) {
            // Mode 0x01 and any unknown mode write command_set_temp; only 0x04 goes to
            // command_set_temp_2.
            int mode = ((HvacUnitStatus) state).getModeIndex();
            if (mode == 0x01) {
                return buildBrightnessCommandWithIndex(state, R.id.command_set_temp, temp);
            } else if (mode == 0x04) {
                return buildBrightnessCommandWithIndex(state, R.id.command_set_temp_2, temp);
            }
        }

        // Reached for any state that is not an HvacUnitStatus and for modes other than 0x01 and
        // 0x04.
        return buildBrightnessCommandWithIndex(state, R.id.command_set_temp, temp);
    }

    /**
     * index 为命令 id，决定写入的寄存器
     */
    @Override
    public CommandList.Command buildBrightnessCommandWithIndex(DeviceState state, int index, float seek) {
        // command_set_temp_2 uses register 2, command_set_temp_3 3, anything else 1.
        int value = index == R.id.command_set_temp_2?0x0002:(index==R.id.command_set_temp_3?0x0003:0x0001);

        // The value is scaled by ten before rounding, so 22.7 becomes 227.
        CommandList.Command command = super.createWriteResult(index, value, Math.round(seek*10));
        // 22.75 times ten is 227.5, which Math.round turns into 228; progress keeps 22.75.
        if (command != null) {
            command.progress = seek;
        }
        return command;
    }

    /**
     * 查询空调las数据
     */
    @Override
    public byte[] buildPacket(int commanId, int control) {
        if (R.id.command_query_auto == commanId) {
            setReadFrame(0x03, 0x01, 25);
        } else if (R.id.command_query_01h_status == commanId) {
            setReadFrame(0x01, 0x08, 1);
        } else if (R.id.command_query_part_c_for_protocol_019 == commanId) {
            setReadFrame(0x03, 0x8A, 32);
        }
        // Other ids set no read frame, so buildFrame uses the buffer as last left.
        return buildFrame(true);
    }

}

/*
 * Maps each control to createWriteResult with a fixed register number: switch 2, mode 3, set
 * temperature 4, fan speed 5 and screen lock 12, with on and off sent as 1 and 0. buildPacket
 * picks one of four read frames by command id and returns null for any other id.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class SensorCommandBuilder extends EmptyCommandBuilder implements CommandFactory {
    public SensorCommandBuilder() {
    }

    /**
     * 温控器 开关
     */
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 2, on?1:0);
    }

    /**
     * 风速
     * @param speed 风速值
     */
    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        return createWriteResult(R.id.command_wind_speed, 5, speed);
    }

    /**
     * 模式
     * @param mode 模式值
     */
    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResult(R.id.command_work_mode, 3, mode);
    }

    @Override
    public CommandList.Command buildCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_set_screen_lock, 12, on?1:0);
    }

    /**
     * 温度设置
     */
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        // The temperature is sent in tenths and truncated by the cast, so 22.57 becomes 225;
        // progress keeps the float as given.
        CommandList.Command command = createWriteResult(R.id.command_set_temp, 4, (int)(10.0F*brightness));
        command.progress = brightness;
        return command;
    }

    /**
     * 查询空调las数据
     */
    @Override
    public byte[] buildPacket(int commanId, int param) {
        if (R.id.command_query_auto == commanId) {
            // Each query id sends its own setReadFrame triple; only these four ids produce a
            // frame.
            setReadFrame(0x03, 0x02, 14);
            return buildFrame(true);
        } else if (R.id.command_query_01h_status == commanId) {
            setReadFrame(0x01, 0x00, 8);
            return buildFrame(true);
        } else if (R.id.command_query_02h_status == commanId) {
            setReadFrame(0x02, 0x02, 2);
            return buildFrame(true);
        } else if (R.id.command_query_04h_status == commanId) {
            setReadFrame(0x04,0x00,1);
            return buildFrame(true);
        }
        return null;
    }


}

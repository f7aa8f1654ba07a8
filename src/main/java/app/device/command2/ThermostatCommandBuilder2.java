/*
 * Maps each control to createWriteResult with a fixed register: switch 1, set temperature 4, fan
 * speed 5, mode 6 and screen lock 20. buildPacket always reads through setReadRegister(0x01, 30),
 * whatever command id it gets.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class ThermostatCommandBuilder2 extends EmptyCommandBuilder implements CommandFactory {
    public ThermostatCommandBuilder2() {
    }

    /**
     * 温控器 开关
     */
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 1, on?1:0);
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
        return createWriteResult(R.id.command_work_mode, 6, mode);
    }

    /*
     开关 0关 4开
     */
    @Override
    public CommandList.Command buildCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_set_screen_lock, 20, on?4:0);
    }

    /**
     * 温度设置
     */
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        // The value is sent in tenths and truncated by the cast, so 23.46 becomes 234; progress
        // keeps the float.
        CommandList.Command command = createWriteResult(R.id.command_set_temp, 4, (int)(10.0F*brightness));
        command.progress = brightness;
        return command;
    }

    /**
     * 查询空调las数据
     */
    @Override
    public byte[] buildPacket(int commanId, int param) {
        setReadRegister(0x01,30);
        return buildFrame(true);
    }


}

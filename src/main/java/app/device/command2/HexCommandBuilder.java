package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

/**
 * Each unit owns a 60-register block selected by a hexadecimal code. The frames go to the units'
 * gateway at slave 1, where CommandList.updateFrom reads protocol 88 replies.
 */
public class HexCommandBuilder extends EmptyCommandBuilder {

    public String code;
    /** How the code picks the unit; ProtocolFactory sets 1 (the modbus address text is the unit's hex code). */
    public int mode;
    public void setCode(String code){
        this.code=code;
        setAddress(1);
    }
    public void setMode(int mode){
        this.mode=mode;
    }
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // Code is parsed as base 16 and is 1-based, so "0A" gives a block start of 9 × 60 = 540. A
        // null or non-hex code throws.
        int address=Integer.valueOf(code,16)-1;
        // On writes 2 and off writes 1.
        return createWriteResult(R.id.command_system_switch, address*60+2, open?2:1);
    }
    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        int address=Integer.valueOf(code,16)-1;
        return createWriteResult(R.id.command_set_speed, address*60+4, speed);
    }
    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        int address=Integer.valueOf(code,16)-1;
       return createWriteResult(R.id.command_set_mode, address*60+1, mode);
    }
    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        int address=Integer.valueOf(code,16)-1;
        // Brightness becomes truncated × 8 + 1, so 10 becomes 81.
        CommandList.Command command=createWriteResult(R.id.command_set_brightness, address*60+3, ((int) brightness)*8+1);
        command.progress=brightness;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        int address=Integer.valueOf(code,16)-1;
        // Polls 20 input registers from offset 50 of the unit's block.
        this.setReadFrame(4,address*60+50, 20);
        return  this.buildFrame(true);
    }
}

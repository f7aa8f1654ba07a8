package app.device.command2;

import com.jalrolor.app.smartlink.R;

/**
 * Protocol 35 (StatusReadResult, answered by ElectricMeter035QueryParser): the full energy/electrical block (command_query_auto, 182 bytes) or the setting word at 0000h (command_query_0000h_status_for_protocol_035). Apart from 0000h the tree holds no register map: blocks start at register 0.
 */
public class Protocol35CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_query_0000h_status_for_protocol_035) {
            // command_query_0000h_status_for_protocol_035: the setting word at 0000h
            this.setReadFrame(packetType, 0x0000, 1);
        } else {
            this.setReadFrame(packetType, 0, 91);
        }
        return this.buildFrame(true);
    }
}

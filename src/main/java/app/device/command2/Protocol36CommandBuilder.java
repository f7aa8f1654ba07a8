package app.device.command2;

import com.jalrolor.app.smartlink.R;

/**
 * Protocol 36 (PowerStatus, answered by ElectricMeter036QueryParser): energy (command_query_auto), the power block at 0164h (command_query_0164h_status_for_protocol_036, 56 bytes) and part B (52 bytes); also protocol 65. Apart from 0164h the tree holds no register map: the other blocks start at register 0.
 */
public class Protocol36CommandBuilder extends EmptyCommandBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_query_0164h_status_for_protocol_036) {
            // command_query_0164h_status_for_protocol_036
            this.setReadFrame(packetType, 0x0164, 28);
        } else if (commandId == R.id.command_query_part_b_for_protocol_036) {
            // command_query_part_b_for_protocol_036
            this.setReadFrame(packetType, 0, 26);
        } else {
            this.setReadFrame(packetType, 0, 22);
        }
        return this.buildFrame(true);
    }
}

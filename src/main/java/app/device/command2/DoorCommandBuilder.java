/*
 * Builds read frames for two queries only: periodical reads 2 from 4126 and status1 reads 70 from
 * 8192; any other id returns null.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

public class DoorCommandBuilder extends app.device.command2.BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            this.setReadRegister(4126, 2);
            return this.buildFrame(true);
        } else if(commandId == R.id.command_status1){
            this.setReadRegister(8192, 70);
            return this.buildFrame(true);
        }
        return null;
    }
}

/*
 * Builds read frames for two queries: periodical reads 2 from 16384 and status1 reads 18 from
 * 8192; other ids set no new read before buildFrame.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

public class BlindCommandBuilder extends app.device.command2.BaseFrameBuilder {
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            this.setReadRegister(16384, 2);
        } else if (commandId == R.id.command_status1) {
            this.setReadRegister(8192, 18);
        }

        return this.buildFrame(true);
    }
}

/*
 * Builds an iCLICK packet for command id 7 and checks its three advertising fields, then checks
 * how replies of the form "id;status" are matched against an expected id.
 */
package iclick.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.BleDeviceInfo;
import app.device.command.CommandList;

/** An iCLICK remote command: "55FF1#" + GB18030 length header, "id;data" payload, "#" trailer; reply rules. */
@RunWith(RobolectricTestRunner.class)
public class RemotePacketTest {

    @Test
    public void packetCountsGb18030BytesAndRepliesAreMatchedById() throws Exception {
        CommandList.Command command = ICLickRemoteHelper.buildPacket(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), 0, 7, "客厅开灯");
        BleDeviceInfo packet = command.cipher;
        // 000a is the payload length in hex. "7;" takes 2 bytes and each of the four Han
        // characters takes 2 bytes in GB18030, so 2 + 8 = 10.
        assertEquals("55FF1#000a", new String(packet.manufacturerData, "GB18030"));
        assertArrayEquals("7;客厅开灯".getBytes("GB18030"), packet.serviceData);
        assertEquals("#", new String(packet.advertisedData, "GB18030"));
        assertEquals(7, ICLickRemoteHelper.clearAckFlag(command));

        // A reply counts only when the id before the semicolon equals the expected id, so "8;OK"
        // fails for 7.
        assertTrue(ICLickRemoteHelper.isCommandSuccess("7;OK", 7));
        assertFalse(ICLickRemoteHelper.isCommandSuccess("8;OK", 7));
        assertTrue(ICLickRemoteHelper.isCommandUndefined("7;UNDEFINE", 7));
        assertEquals("ERROR_LENGTH", ICLickRemoteHelper.parseCommandError("7;ERROR_LENGTH", 7));
    }
}

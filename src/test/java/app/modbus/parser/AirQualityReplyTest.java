/*
 * Decodes a Modbus RTU reply from the protocol-030 air-quality sensor through
 * ProtocolFactory.decodeMessage. The hex reply has its CRC appended by withCrc, and the query
 * command supplies the protocol, address and session id. The first test checks the decoded
 * DefaultMeterState field by field. The second changes the CRC and expects decoding to give null.
 */
package app.modbus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.command.CommandList;
import app.device.command2.BaseFrameBuilder;
import app.device.command2.ProtocolFactory;
import app.heatpump.DefaultMeterState;
import app.heatpump.DeviceState;
import app.util.ByteUtils;

/** A Modbus RTU reply of the protocol-030 air-quality sensor, decoded as the panels do. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityReplyTest {

    /**
     * The reply comes from slave 01 with function 03. Its byte count 0x0e is 14 data bytes, which
     * is seven registers. The 0x0190 register reads 400 and the 0x0019 register reads 25, the CO2
     * and PM1 values asserted below.
     */
    private static final String DATA = "01030e" + "0190" + "2710" + "5780" + "0032" + "8000" + "8000" + "0019";

    /**
     * The command drives the decoding: protocol 30 selects the parser, and sid 7 comes back as the
     * state's sessionId.
     */
    private static CommandList.Command query() {
        CommandList.Command command = new CommandList.Command();
        command.protocol = 30;
        command.modbusAddress = 1;
        command.retryLimit = 3;
        command.commandId = 2131297111;
        command.sid = 7;
        command.deviceMac = "00:11:22:33:44:55";
        return command;
    }

    /**
     * The Modbus CRC-16 is computed over the bytes and appended low byte first, as two lowercase
     * hex digits each.
     */
    private static String withCrc(String hex) {
        int crc = BaseFrameBuilder.crc16(ByteUtils.hexToBytes(hex));
        return hex + String.format("%02x%02x", crc & 0xff, (crc >> 8) & 0xff);
    }

    @Test
    public void replyBecomesAirQualityState() {
        DeviceState state = ProtocolFactory.decodeMessage(withCrc(DATA), query());
        assertTrue(state instanceof DefaultMeterState);
        DefaultMeterState air = (DefaultMeterState) state;
        assertTrue(air.stateValid);
        assertEquals(7, air.sessionId);
        assertEquals(400f, air.co2Concentration, 0.001f);
        assertEquals(1.233f, air.tvocConcentration, 0.001f);
        assertEquals(3.0f, air.formaldehydeConcentration, 0.001f);
        assertEquals(50f, air.pm10Concentration, 0.001f);
        assertEquals(71.5f, air.relativeHumidity, 0.01f);
        assertEquals(36.01f, air.ambientTemperature, 0.01f);
        assertEquals(25f, air.pm1Concentration, 0.001f);
    }

    @Test
    public void replyWithWrongCrcIsDropped() {
        String good = withCrc(DATA);
        // The last hex byte is replaced with 01 if it was 00 and with 00 otherwise, so the CRC
        // always differs from the good one.
        String bad = good.substring(0, good.length() - 2) + (good.endsWith("00") ? "01" : "00");
        // A reply whose CRC does not match is rejected with null instead of a partly decoded
        // state.
        assertNull(ProtocolFactory.decodeMessage(bad, query()));
    }
}

package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalrolor.app.smartlink.R;

import java.nio.ByteBuffer;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceStatus;
import app.heatpump.ModbusHeaterController;
import app.heatpump.SensorReadings2;
import app.util.ByteUtils;
import standin.GatewayServer;

/**
 * A 485 indoor unit: a set temperature written, then the full-state query goes to the gateway, its reply is parsed and cached per device, a partial reply merged into it.
 * A protocol-94 heater's extended state read from the gateway; a flow meter's day-data reply with calibration segments.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRoundTripTest {

    @Test
    public void fullStateQueryReplyIsParsedAndCachedForTheDevice() {
        DeviceControllerObject device = new DeviceControllerObject();
        device.id = 901;
        device.protocolCategory = 2;
        device.protocol = 2;
        device.modbusAddress = "01";
        GatewayServer gateway = new GatewayServer(0);
        CommandList.Command set = ProtocolFactory.buildSetTempCommand(null, device, ProtocolFactory.createBuilderFor(device), 25.5f);
        gateway.handle(set.rawBytes);

        CommandList.Command query = ProtocolFactory.buildAutoQueryCommand(device, 2131297111, 3);
        byte[] reply = gateway.handle(query.rawBytes);
        DeviceStatus state = (DeviceStatus) ProtocolFactory.decodeMessage(ByteUtils.bytesToHex(reply, ""), query);

        assertEquals(25.5f, state.setTemp, 0.01f);
        ControllerManager.getInstance().prepareReceivedNewController(query, state);
        assertSame(state, ControllerManager.getInstance().getControllerMap(device));

        // the 01H status query answers part of the state: it is merged into the cached full state
        CommandList.Command coils = ProtocolFactory.buildAutoQueryCommand(device, 2131297102, 1);
        DeviceStatus part = (DeviceStatus) ProtocolFactory.decodeMessage(ByteUtils.bytesToHex(gateway.handle(coils.rawBytes), ""), coils);
        ControllerManager.getInstance().prepareReceivedNewController(coils, part);
        assertTrue(state.statusRead);
        assertSame(state, part.parent);
        assertEquals(2131297111, coils.linkedCommand.commandId);
        assertEquals(25.5f, ((DeviceStatus) ControllerManager.getInstance().getControllerMap(device)).setTemp, 0.01f);
    }

    /** A protocol-94 heater's extended state: the fan register (offset 10) and the airflow setting (offset 12) are both kept. */
    @Test
    public void extendedStateKeepsTheFanApartFromTheAirflowSetting() {
        DeviceControllerObject device = new DeviceControllerObject();
        device.id = 902;
        device.protocolCategory = 2;
        device.protocol = 94;
        device.modbusAddress = "02";
        GatewayServer gateway = new GatewayServer(0);
        gateway.setRegister(2, 6, 1); // the read starts at register 1: offset 10 is register 6, the fan
        gateway.setRegister(2, 7, 3); // offset 12, the airflow setting

        CommandList.Command query = ProtocolFactory.buildAutoQueryCommand(device, R.id.command_query_auto, 3);
        // the device's builder frames its read (registers 1-22, function 03) under command_periodical only
        byte[] read = ProtocolFactory.buildAutoQueryCommand(device, R.id.command_periodical, 3).rawBytes;
        byte[] reply = gateway.handle(read);
        ModbusHeaterController state = (ModbusHeaterController) ProtocolFactory.decodeMessage(ByteUtils.bytesToHex(reply, ""), query);

        assertEquals(1, state.fanState);
        assertEquals(3, state.fanSetting);
    }

    /** A flow meter's day data with two calibration segments: an hour whose flow is in the first segment's range is calibrated by that segment. */
    @Test
    public void dayDataCalibratesAnHourByTheFirstSegmentThatHoldsItsFlow() {
        DeviceControllerObject device = new DeviceControllerObject();
        device.id = 903;
        device.protocolCategory = 1;
        device.protocol = 106;
        CommandList.Command query = ProtocolFactory.buildAutoQueryCommand(device, R.id.command_query_auto, 4);
        // 55 AA 04 len16, pipe diameter, 2 segments: k {2, 3}, b {1, 0}, flowMax {20, 100}, the date (year16, month, day), 24 hourly pulse counts, sum8
        ByteBuffer reply = ByteBuffer.allocate(84);
        reply.put((byte) 0x55).put((byte) 0xaa).put((byte) 0x04).putShort((short) 78).put((byte) 50).put((byte) 2);
        reply.putFloat(2).putFloat(3).putFloat(1).putFloat(0).putFloat(20).putFloat(100);
        reply.putShort((short) 2026).put((byte) 12).put((byte) 18);
        reply.putShort((short) 12500); // hour 0: 1000000 / 12500 / 8 = 10, within both segments' flowMax
        for (int i = 1; i < 24; i++) {
            reply.putShort((short) 0xffff); // no reading
        }
        int sum = 0;
        for (int i = 0; i < 83; i++) {
            sum += reply.get(i);
        }
        reply.put((byte) sum);
        SensorReadings2 state = (SensorReadings2) ProtocolFactory.decodeMessage(ByteUtils.bytesToHex(reply.array(), ""), query);

        assertEquals(10f, state.readingSeries1[0], 0.001f);
        assertEquals(21f, state.readingSeries2[0], 0.001f); // 2 * 10 + 1 (the second segment would give 30)
    }
}

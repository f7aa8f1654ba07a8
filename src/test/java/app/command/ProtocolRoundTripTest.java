package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceStatus;
import app.util.ByteUtils;
import standin.GatewayServer;

/** A 485 indoor unit: a set temperature written, then the full-state query goes to the gateway, its reply is parsed and cached per device, a partial reply merged into it. */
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
}

package app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;

import account.Account;
import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceStatus;
import event.ControllerResultEvent;
import standin.StandIns;

/**
 * The app's command service: a Modbus RTU query goes over LAN TCP to the gateway and its reply becomes the
 * device's cached state; with the LAN gateway unreachable the cloud UDP relay carries it; a hub that does
 * not answer ends in CommandException (the offline code on the result).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommandPathTest {

    /** Collects the results the service posts. */
    public static class Results {
        /**
         * The EventBus subscriber fills this queue, and next drains it on the test thread.
         */
        final LinkedBlockingQueue<ControllerResultEvent> events = new LinkedBlockingQueue<>();

        /**
         * EventBus calls this for every ControllerResultEvent posted while the instance is
         * registered.
         */
        @Subscribe
        public void onResult(ControllerResultEvent event) {
            events.add(event);
        }

        /**
         * With the looper paused, main-thread posts run only when it is idled. Each of up to 400
         * rounds idles the looper and then waits 25 ms for an event, so the total wait is at least
         * 10 seconds. It returns null if nothing arrives in that time.
         */
        ControllerResultEvent next() throws InterruptedException {
            for (int i = 0; i < 400; i++) {
                ShadowLooper.idleMainLooper();
                ControllerResultEvent e = events.poll(25, TimeUnit.MILLISECONDS);
                if (e != null) {
                    // The looper is idled once more so that main-thread work queued along with the
                    // event also runs before the caller checks cached state.
                    ShadowLooper.idleMainLooper();
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * This builds a Modbus indoor unit (category 2, protocol 2, slave 01) on the given gateway
     * MAC, so commands built for it are framed as Modbus RTU.
     */
    private static DeviceControllerObject indoorUnit(String mac, long id) {
        DeviceControllerObject device = new DeviceControllerObject();
        device.id = id;
        device.mac = mac;
        device.protocolCategory = 2;
        device.protocol = 2;
        device.modbusAddress = "01";
        return device;
    }

    /**
     * It fails the test if the service refuses the command or no result event arrives in time.
     */
    private static ControllerResultEvent send(ControllerTcpService service, Results results, CommandList.Command command) throws InterruptedException {
        assertTrue(service.sendCommand2(command));
        ControllerResultEvent event = results.next();
        assertNotNull(event);
        return event;
    }

    @Test
    public void modbusQueryOverLanBecomesTheDeviceState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Robolectric runs onCreate on the service, which the test then uses through its
            // ControllerTcpService type.
            ControllerTcpService service = Robolectric.buildService(JalrolorCenterControlService.class).create().get();
            Results results = new Results();
            EventBus.getDefault().register(results);
            DeviceControllerObject device = indoorUnit(hosts.gateway.mac(), 902);

            // The set temperature is written first, so the query that follows reads 24.5 back from
            // the gateway's registers.
            send(service, results, ProtocolFactory.buildSetTempCommand(null, device, ProtocolFactory.createBuilderFor(device), 24.5f));
            CommandList.Command query = ProtocolFactory.buildAutoQueryCommand(device, 2131297111, 3);
            ControllerResultEvent event = send(service, results, query);

            // Index 1 is the second frame the gateway received, the query; index 0 is the set
            // command.
            byte[] frame = hosts.gateway.received().get(1);
            assertEquals(1, frame[0]); // Modbus RTU to slave 01; the gateway answers only frames whose CRC is right
            assertEquals(24.5f, ((DeviceStatus) event.response).setTemp, 0.01f);
            assertEquals(24.5f, ((DeviceStatus) ControllerManager.getInstance().getControllerMap(device)).setTemp, 0.01f);
            service.onDestroy();
        }
    }

    @Test
    public void unreachableLanGoesThroughTheRelayAndAnOfflineHubFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // ServerSocket(0) takes a free port. Closing it straight away leaves a port with no
        // listener, so a LAN connection there fails. Closing it again when the try ends does
        // nothing.
        try (StandIns hosts = StandIns.startAll(app); ServerSocket closed = new ServerSocket(0)) {
            int deadPort = closed.getLocalPort();
            closed.close();
            // lan_host is written to the develop_config preferences, pointing at the dead port.
            // commit writes it synchronously, before the service is created.
            app.getSharedPreferences("develop_config", 0).edit().putString("lan_host", "127.0.0.1:" + deadPort).commit();
            Account.fromJson(hosts.cloud.state().createAccount("13800000004", "PWD", 0)).save(app.getContentResolver(), null);
            ControllerTcpService service = Robolectric.buildService(JalrolorCenterControlService.class).create().get();
            Results results = new Results();
            EventBus.getDefault().register(results);
            DeviceControllerObject device = indoorUnit(hosts.gateway.mac(), 903);

            ControllerResultEvent relayed = send(service, results, ProtocolFactory.buildAutoQueryCommand(device, 2131297111, 3));
            assertTrue(relayed.response instanceof DeviceStatus);
            // The gateway saw exactly one frame, which means the relayed query reached it once.
            assertEquals(1, hosts.gateway.received().size());
            // The command on a successful result carries -1 in retryDelay.
            assertEquals(-1, relayed.command.retryDelay);

            // Taken offline, the gateway no longer answers, and the relay reports it.
            hosts.gateway.setOnline(false);
            ControllerResultEvent offline = send(service, results, ProtocolFactory.buildAutoQueryCommand(device, 2131297111, 3));
            assertNull(offline.response);
            // The offline code comes back in the command's retryDelay field, with no response
            // object.
            assertEquals(CommandException.DEVICE_OFFLINE, offline.command.retryDelay);
            service.onDestroy();
        }
    }
}

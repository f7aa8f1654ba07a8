package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.command.SocketConfig;
import app.wifi.WifiCallback;
import standin.HfModuleServer;
import transport.UdpCommandSocket;

/** The Wi-Fi module console of the gateway test / AP-mode screens: command mode, an AT answer, a restart; a silent module is not "entered". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HfModuleCommandModeTest {

    static class Recorder implements WifiCallback {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        public void onResult(boolean ok, SocketConfig s) { events.add("result " + ok); }
        public void onMessage(String text) { events.add("message " + text.trim()); }
        public void onConnectChanged(boolean b) { }
        public void onPowerChanged(boolean ok) { events.add("power " + ok); }
        public void onScanFinished(boolean entered) { events.add("entered " + entered); }
        public void onReady(boolean sent) { events.add("ready " + sent); }
        public void onError(String e) { }
    }

    private static WifiModeController connect(Recorder recorder) {
        UdpCommandSocket socket = new UdpCommandSocket();
        socket.setRemoteAddress("127.0.0.1");
        assertTrue(socket.connect());
        WifiModeController controller = new WifiModeController(socket);
        controller.setListener(recorder);
        return controller;
    }

    @Test
    public void moduleEntersCommandModeAnswersAtAndRestarts() throws Exception {
        try (HfModuleServer module = new HfModuleServer(48899, "ACCF23112233", "HF-LPB100").start()) {
            Recorder recorder = new Recorder();
            WifiModeController controller = connect(recorder);
            assertTrue(controller.enter());
            assertEquals("entered true", recorder.events.poll(2, TimeUnit.SECONDS));

            controller.write("AT+WSSSID=home\r");
            assertEquals("message +ok", recorder.events.poll(2, TimeUnit.SECONDS));
            controller.write("AT+WSSSID\r");
            assertEquals("message +ok=home", recorder.events.poll(2, TimeUnit.SECONDS));

            controller.prepareRestart();
            assertTrue(controller.restartDevice());
            assertEquals("ready true", recorder.events.poll(2, TimeUnit.SECONDS));
            for (int i = 0; i < 40 && module.restarts() == 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(1, module.restarts());
        }
    }

    @Test
    public void silentModuleIsNotEntered() throws Exception {
        Recorder recorder = new Recorder();
        WifiModeController controller = connect(recorder);
        assertFalse(controller.enter());
        assertEquals("entered false", recorder.events.poll(1, TimeUnit.SECONDS));
    }
}

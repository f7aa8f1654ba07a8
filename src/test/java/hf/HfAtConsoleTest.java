package hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.command.SocketConfig;
import app.transport.RuleSpec;
import app.wifi.WifiCallback;
import standin.HfModuleServer;
import wifi.ATCommandController;

/**
 * The HF module AT console of hf/ATCommandActivity against the module stand-in: command mode, a
 * file of AT commands (a refused line fails the run), the socket settings read for transparent
 * mode, and the reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HfAtConsoleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();

    private File script(String... lines) throws Exception {
        File file = folder.newFile();
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n", lines));
        }
        return file;
    }

    @Test
    public void consoleRunsTheModulesCommands() throws Exception {
        try (HfModuleServer module = new HfModuleServer(0, "ACCF23112233", "HF-LPB100").start()) {
            RuleSpec udp = new RuleSpec("127.0.0.1", module.port());
            ATCommandController console = new ATCommandController(udp);
            console.setCallback(new WifiCallback() {
                public void onResult(boolean ok, SocketConfig s) { heard.add("transparent " + ok + " " + (s != null ? s.getProtocol() + "," + s.getMode() + "," + s.getPort() : "")); }
                public void onMessage(String text) { }
                public void onConnectChanged(boolean ok) { heard.add("file " + ok); }
                public void onPowerChanged(boolean ok) { heard.add("reboot " + ok); }
                public void onScanFinished(boolean ok) { heard.add("command mode " + ok); }
                public void onReady(boolean ok) { heard.add("defaults " + ok); }
                public void onError(String text) { heard.add("error " + text); }
            });
            assertTrue(udp.open());
            try {
                console.enterCmdMode();
                console.prepareOperation();
                console.sendFile(script("AT+WSSSID=home", "", "AT+NETP=TCP,Server,8899,10.10.100.254"));
                console.prepareOperation();
                console.sendFile(script("AT+WSKEY=WPA2PSK,AES,secret", "set key"));
                console.enterTransparentMode();
                shadowOf(Looper.getMainLooper()).idle();

                assertEquals(List.of("command mode true", "file true", "file false", "transparent true TCP,Server,8899"), heard);
                assertEquals("home", module.param("WSSSID"));
                assertEquals("WPA2PSK,AES,secret", module.param("WSKEY"));
            } finally {
                udp.close();
            }
        }
    }
}

package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.command.ModbusAddressParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import socket.SocketCallback;
import standin.HfModuleServer;

/** The HF Wi-Fi module console over the app's UDP client (RuleSpec): find the module, enter command mode, set a value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HfModuleConsoleTest {

    @Test
    public void moduleAnswersDiscoveryAndAtCommands() throws Exception {
        try (HfModuleServer module = new HfModuleServer(0, "ACCF23112233", "HF-LPB100").start()) {
            final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(8);
            RuleSpec udp = new RuleSpec("127.0.0.1", module.port());
            udp.setListener(new SocketCallback() {
                @Override
                public void onReceive(byte[] data, int length) {
                    replies.offer(new String(data, 0, length, StandardCharsets.UTF_8).trim());
                }
            });
            assertTrue(udp.open());
            try {
                assertTrue(udp.send("HF-A11ASSISTHREAD"));
                assertEquals("127.0.0.1,ACCF23112233,HF-LPB100", replies.poll(5, TimeUnit.SECONDS));
                assertTrue(udp.send("+ok"));
                assertTrue(udp.send(ModbusAddressParser.toCommand("AT+WSSSID=home")));
                assertEquals("+ok", replies.poll(5, TimeUnit.SECONDS));
                assertEquals("home", module.param("WSSSID"));
                assertTrue(udp.send(ModbusAddressParser.toCommand("AT+NOPE")));
                assertTrue(replies.poll(5, TimeUnit.SECONDS).startsWith("+ERR"));
            } finally {
                udp.close();
            }
        }
    }
}

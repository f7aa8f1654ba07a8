/*
 * Talks to an in-process HF module server over UDP through RuleSpec and checks ModbusAddressParser
 * against it. The first test sends the discovery message, parses the reply, sets one parameter and
 * sends one unknown command. The second test checks the parser's string rules without any network.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.command.ModbusAddressParser;
import app.device.command.NumberedItem;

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
        // Port 0 is passed here, and module.port() reads back the port the server actually uses.
        try (HfModuleServer module = new HfModuleServer(0, "ACCF23112233", "HF-LPB100").start()) {
            // Replies arrive on the client's receive callback. offer never blocks that thread, but
            // a ninth unread reply would be lost.
            final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(8);
            RuleSpec udp = new RuleSpec("127.0.0.1", module.port());
            udp.setListener(new SocketCallback() {
                @Override
                public void onReceive(byte[] data, int length) {
                    // trim strips the line ending, so replies compare as bare text such as "+ok".
                    replies.offer(new String(data, 0, length, StandardCharsets.UTF_8).trim());
                }
            });
            assertTrue(udp.open());
            try {
                assertTrue(udp.isConnected());
                assertTrue(udp.send(ModbusAddressParser.buildSendContent(null, null)));
                // Waits up to 5 s. As the assertions show, getMac holds the sender's address,
                // getName the module id and getAddress its type.
                NumberedItem found = ModbusAddressParser.parseItem(replies.poll(5, TimeUnit.SECONDS));
                assertEquals("127.0.0.1", found.getMac());
                assertEquals("ACCF23112233", found.getName());
                assertEquals("HF-LPB100", found.getAddress());
                // No reply to this is polled; the next reply is checked as the AT command's
                // answer.
                assertTrue(udp.send("+ok"));
                assertTrue(udp.send(ModbusAddressParser.toCommand("AT+WSSSID=home")));
                assertEquals("+ok", replies.poll(5, TimeUnit.SECONDS));
                // The server stored the value as well as acknowledging it.
                assertEquals("home", module.param("WSSSID"));
                assertTrue(udp.send(ModbusAddressParser.toCommand("AT+NOPE")));
                assertTrue(replies.poll(5, TimeUnit.SECONDS).startsWith("+ERR"));
            } finally {
                udp.close();
            }
        }
    }

    @Test
    public void joinParametersAndAddressesFollowTheModuleRules() {
        assertEquals("wpa2psk,aes", ModbusAddressParser.parseSecurity("[WPA2-PSK-CCMP][ESS]"));
        assertEquals("open,none", ModbusAddressParser.parseSecurity("[ESS]"));
        // Ten and five characters map to key types 0 and 1; four characters is refused with -1.
        assertEquals(0, ModbusAddressParser.getWepKeyType("0123456789"));
        assertEquals(1, ModbusAddressParser.getWepKeyType("abcde"));
        assertEquals(-1, ModbusAddressParser.getWepKeyType("abcd"));
        // "a" is padded and uppercased to "0A". "F8" and the non-hex "x1" both give the empty
        // string.
        assertEquals("0A", ModbusAddressParser.parseAddress("a"));
        assertEquals("", ModbusAddressParser.parseAddress("F8"));
        assertEquals("", ModbusAddressParser.parseAddress("x1"));
    }
}

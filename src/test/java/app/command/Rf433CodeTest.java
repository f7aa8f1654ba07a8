/*
 * Checks RF433 codes built from hub command hex. buildRfFrame wraps the hub command into a code
 * text that starts with 55AA. parseFrame turns such a text back into a KeyConfig whose iv holds
 * the hub command bytes, and the isStatusFrame and isAltFrame checks classify that KeyConfig.
 * Invalid or null text must parse to something that neither check accepts, without throwing.
 */
package app.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.device.command.KeyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RF433 codes the hub stores: a scene key's code carries the hub command it was built from; bad texts carry none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Rf433CodeTest {
    @Test
    public void sceneCodeCarriesItsHubCommand() {
        String code = RF433Helper.buildRfFrame("55FF02000000000007", false);
        assertTrue(code.startsWith("55AA"));
        KeyConfig frame = RF433Helper.parseFrame(code);

        // The nine bytes of the hex hub command passed to buildRfFrame come back unchanged in the
        // parsed frame's iv.
        assertArrayEquals(new byte[]{0x55, (byte) 0xFF, 0x02, 0, 0, 0, 0, 0, 0x07}, frame.iv);
        assertTrue(RF433Helper.isStatusFrame(frame));
        assertFalse(RF433Helper.isAltFrame(frame));
        // The bit order is reversed within the byte: 01 is 00000001, which becomes 10000000, that
        // is 80.
        assertEquals("80", RF433Helper.reverseBytesBits("01"));
    }

    @Test
    public void textThatIsNoCodeIsNoHubCommand() {
        // Non-hex text and null both give a frame that is not a status frame, rather than an
        // exception.
        assertFalse(RF433Helper.isStatusFrame(RF433Helper.parseFrame("zz")));
        assertFalse(RF433Helper.isStatusFrame(RF433Helper.parseFrame(null)));
        // A code holding only the 55AA header and one byte is not taken as an alt frame.
        assertFalse(RF433Helper.isAltFrame(RF433Helper.parseFrame("55AA01")));
    }
}

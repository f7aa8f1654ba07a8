/*
 * Checks the QR add flow. The scanned label text is parsed into a DeviceControllerObject, and
 * DeviceAddRouter then picks the add screen from its protocol category. Robolectric records the
 * activity this starts, so the test can read the extras that name the fragment and carry the
 * device JSON. A second test checks that a label with too few fields parses to null, and that an
 * unsupported category starts nothing.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.device.command.DeviceControllerObject;
import com.jalrolor.app.smartlink.ui.fragment.AddRF433DeviceControllerFragment;

/** A scanned RF remote label becomes a 433 MHz device with its keys and opens the RF433 add screen. */
@RunWith(RobolectricTestRunner.class)
public class QrAddRoutingTest {

    @Test
    public void superRoomLabelIsParsedAndRoutedToTheRf433AddScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The label is padded with spaces, which the parser accepts. Its three colon-separated
        // fields give category 4, type "5" and a key list.
        DeviceControllerObject device = SmartDeviceQrParser.parseQrcode(" SUPERROOM:R1-2-5-1-01:A1B2C3 ");
        assertNotNull(device);
        assertEquals(4, device.protocolCategory);
        assertEquals("5", device.protocolType);
        // ykMessage holds the device's keys as a JSON array, and this label yields three of them.
        assertEquals(3, new JSONArray(device.ykMessage).length());

        assertTrue(DeviceAddRouter.routeToDeviceFragment(app, device, null));
        // Robolectric's shadow application keeps started intents, and getNextStartedActivity takes
        // the oldest one not yet read.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AddRF433DeviceControllerFragment.class.getName(), started.getStringExtra("extra_className"));
        assertEquals(device.json, started.getStringExtra("Intents:extra_json_query"));
    }

    @Test
    public void labelWithoutAddressAndUnsupportedCategoryLaunchNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With the third colon field missing, the parser returns null instead of a partial device.
        assertNull(SmartDeviceQrParser.parseQrcode("SUPERROOM:R1-2-5-1-01"));
        DeviceControllerObject device = new DeviceControllerObject();
        device.protocolCategory = 0;
        assertFalse(DeviceAddRouter.routeToDeviceFragment(app, device, null));
        // A false route must also leave no started activity behind.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}

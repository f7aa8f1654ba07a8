/*
 * Checks the "+" chooser: a click on each of its eight rows must start the add screen expected for
 * that row, with a JSON query extra. A scanned code posted on the EventBus that names no device
 * must start nothing and show a dialog instead.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import event.ScanCodeEvent;

/** The "+" chooser: each kind of device opens its own add screen; an unknown scanned code opens none. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupportedSmartDeviceControllerChooseFragmentTest {

    @Test
    public void rowsRouteToTheirAddScreensAndAnUnknownCodeIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // launch only starts the host activity; the test builds it from that intent and idles so
        // the list is filled.
        SupportedSmartDeviceControllerChooseFragment.launch(app, null);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = host.findViewById(R.id.supported_device_list);

        // The expected add screen for each row, in list order; the wire gateway screen serves both
        // row 3 and row 4.
        Class<?>[] expected = {AddHFWifiDeviceControllerFragment.class, AddModbus485DeviceControllerFragment.class,
                AddCLIMAVENETAACHostDeviceControllerFragment.class, AddHFWireGatewayDeviceControllerFragment.class,
                AddHFWireGatewayDeviceControllerFragment.class, AddRF433DeviceControllerFragment.class,
                AddBleDeviceControllerFragment.class, AddBleFlowMeterDeviceControllerFragment.class};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            list.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            Intent next = shadowOf(host).getNextStartedActivity();
            assertNotNull("row " + i, next);
            assertEquals("row " + i, expected[i].getName(), next.getStringExtra("extra_className"));
            assertNotNull("row " + i, next.getStringExtra("Intents:extra_json_query"));
        }

        ScanCodeEvent scan = new ScanCodeEvent();
        scan.content = "not a device code";
        // The unknown code arrives the way a scan result does, as a ScanCodeEvent on the default
        // EventBus.
        EventBus.getDefault().post(scan);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started for the unknown code, and a dialog is shown instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}

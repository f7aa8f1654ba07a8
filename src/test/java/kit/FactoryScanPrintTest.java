package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import standin.StandIns;

/**
 * QR scan and factory label printing as a factory account meets them: on the factory tools screen
 * the scan button (CAMERA granted) opens the scan screen; its decoded code comes back to the screen
 * as a ScanCodeEvent and, with the production settings active, goes to the label printer and the screen tells that it is printed. With the
 * settings inactive the code is shown and nothing is printed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FactoryScanPrintTest {

    private org.robolectric.android.controller.ActivityController<FragmentHostActivity> screen;

    private TextView scan(Application app, String code) {
        if (screen != null) {
            screen.pause().stop().destroy(); // the user left the earlier factory screen
        }
        FactoryToolsFragment.start(app);
        Intent open = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(FragmentHostActivity.class, open).setup();
        FragmentHostActivity host = screen.get();
        host.findViewById(R.id.scan_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent scanIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(QADKScanCodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        QADKScanCodeActivity scanner = Robolectric.buildActivity(QADKScanCodeActivity.class, scanIntent).create().get();
        scanner.onDecoded(null, new Result(code, null, null, BarcodeFormat.QR_CODE), null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.isFinishing());
        return host.findViewById(R.id.product_machine_coding);
    }

    @Test
    public void scannedCodeGoesToThePrinterOnlyWhenTheFactorySettingsAreActive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        try (StandIns hosts = StandIns.startAll(app)) {
            ProductionEnvDataSource.getInstance().setActive(false);
            assertEquals("AB12", scan(app, " ab12 ").getText().toString());
            assertEquals(app.getString(R.string.yzk_factory_env_inactive), ShadowToast.getTextOfLatestToast());
            assertEquals(0, hosts.printer.jobs().size());

            ProductionEnvDataSource.getInstance().setActive(true);
            scan(app, "cd34");
            for (long end = System.currentTimeMillis() + 5000; hosts.printer.jobs().isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            assertEquals(1, hosts.printer.jobs().size());
            assertTrue(hosts.printer.jobs().get(0).toString().contains("CD34"));
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            TextView told = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.print_completed), told.getText().toString());
        }
    }
}

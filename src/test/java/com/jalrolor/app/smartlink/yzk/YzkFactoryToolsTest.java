/*
 * Tests of the factory tools screens. Each test gets fresh StandIns hosts in setUp, closed again
 * in tearDown. ProductionEnvDataSource's singleton is initialised with the application context
 * before any screen reads it. Screens are reached by taking each started intent and building
 * FragmentHostActivity from it through open(). Printer and cloud work finishes off the main
 * thread, so the tests poll: idle the main looper, sleep 50 ms, and repeat up to 100 times (about
 * 5 s) before asserting.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvConfigFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.ProductionEnvDataSource;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;

import standin.LabelPrinterServer;
import standin.StandIns;

/**
 * Job 38: a factory account's tools: production settings, a test label sent to the printer stand-in; a code printed in
 * active mode is stored at the cloud as a factory record, and its label then goes to the printer; a test label after
 * the port is changed goes to the new port.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkFactoryToolsTest {
    /**
     * Recreated for every test; both its printer job list and its cloud tables start empty.
     */
    private StandIns hosts;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        hosts = StandIns.startAll(context);
        // Must run before any screen is opened, because the config screen reads its host, mode and
        // model from this singleton.
        ProductionEnvDataSource.getInstance().init(context);
    }

    @After
    public void tearDown() {
        // Closing here stops the hosts even when the test failed, so the next test can start them
        // again.
        hosts.close();
    }

    /**
     * setup() runs create, start and resume; the idle then runs work posted during them, so the
     * views are filled when returned.
     */
    private Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void testLabelReachesThePrinterAndAnEmptyCodeIsRefused() throws Exception {
        FactoryToolsFragment.launch(context);
        Intent tools = Shadows.shadowOf((android.app.Application) context).getNextStartedActivity();
        // The started intent names the fragment to host in extra_className.
        assertEquals(FactoryToolsFragment.class.getName(), tools.getStringExtra("extra_className"));
        Activity toolsScreen = open(tools);
        toolsScreen.findViewById(R.id.production_env_layout).performClick();

        Intent config = Shadows.shadowOf(toolsScreen).getNextStartedActivity();
        assertEquals(ProductionEnvConfigFragment.class.getName(), config.getStringExtra("extra_className"));
        Activity configScreen = open(config);
        // The host field is filled from the data source with 127.0.0.1.
        assertEquals("127.0.0.1", ((EditText) configScreen.findViewById(R.id.host_edit)).getText().toString());

        // the mistake the screen checks: printing with no code
        configScreen.findViewById(R.id.print_button).performClick();
        // The refusal is a toast with R.string.alarm_remark_text, and no print is sent.
        assertEquals(context.getString(R.string.alarm_remark_text), ShadowToast.getTextOfLatestToast());

        configScreen.findViewById(R.id.try_connect_button).performClick();
        // Poll until the printer has a job or about 5 s have passed.
        for (int i = 0; i < 100 && hosts.printer.jobs().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the printer got no label", !hosts.printer.jobs().isEmpty());
        JSONObject job = hosts.printer.jobs().get(0);
        // A test label's qrcode is "Hello"; only the presence of count is checked, not its value.
        assertEquals("Hello", job.getString("qrcode"));
        assertNotNull(job.opt("count"));
    }

    @Test
    public void printedCodeIsStoredAsAFactoryRecordAndItsLabelPrinted() throws Exception {
        android.app.Application app = (android.app.Application) context;
        com.jalrolor.app.smartlink.iclick.IclickUser.signIn(app, hosts);
        ((account.Account) account.AccountManager.getInstance().getCurrentAccount()).level = 1;
        android.app.Activity page = com.jalrolor.app.smartlink.iclick.IclickUser.openHome(app);
        page.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.factory_tools).performClick();
        Activity toolsScreen = open(Shadows.shadowOf(app).getNextStartedActivity());
        toolsScreen.findViewById(R.id.production_env_layout).performClick();
        Activity configScreen = open(Shadows.shadowOf(toolsScreen).getNextStartedActivity());
        // The switch flips on every click, so it is clicked only when the mode is not already
        // active.
        if (!ProductionEnvDataSource.getInstance().isActive()) {
            configScreen.findViewById(R.id.switch_button).performClick();
        }
        ((EditText) configScreen.findViewById(R.id.code_edit)).setText("ab12");
        configScreen.findViewById(R.id.print_button).performClick();
        ShadowLooper.idleMainLooper();
        // The QR code dialog is found by its fragment tag, and the record is expected only after
        // its close button is clicked.
        androidx.fragment.app.DialogFragment code = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) configScreen)
                .getSupportFragmentManager().findFragmentByTag("ProductionEnvConfigFragment:QRCodeShowDialogFragment");
        code.getDialog().findViewById(R.id.bottom_close_btn).performClick();
        for (int i = 0; i < 100 && hosts.cloud.state().table("iclick.factory.info").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, hosts.cloud.state().table("iclick.factory.info").size());
        JSONObject record = hosts.cloud.state().table("iclick.factory.info").get(0);
        // ble_address holds the upper-cased code, and model must equal the data source's model
        // name.
        assertEquals("AB12", record.getString("ble_address"));
        assertEquals(ProductionEnvDataSource.getInstance().getModelName(), record.getString("model"));
        // the stored record's label goes to the printer
        for (int i = 0; i < 100 && hosts.printer.jobs().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Exactly one label is printed for the stored record, carrying the same upper-cased code.
        assertEquals(1, hosts.printer.jobs().size());
        assertEquals("AB12", hosts.printer.jobs().get(0).getString("qrcode"));
    }

    @Test
    public void aTestLabelGoesToThePortTypedAfterAnEarlierTry() throws Exception {
        FactoryToolsFragment.launch(context);
        Activity toolsScreen = open(Shadows.shadowOf((android.app.Application) context).getNextStartedActivity());
        toolsScreen.findViewById(R.id.production_env_layout).performClick();
        Activity configScreen = open(Shadows.shadowOf(toolsScreen).getNextStartedActivity());
        configScreen.findViewById(R.id.try_connect_button).performClick();
        for (int i = 0; i < 100 && hosts.printer.jobs().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, hosts.printer.jobs().size());

        // Port 0 lets the OS choose a free port; try-with-resources stops the second printer at
        // the end.
        try (LabelPrinterServer second = new LabelPrinterServer(0).start()) {
            ((EditText) configScreen.findViewById(R.id.port_edit)).setText(String.valueOf(second.port()));
            configScreen.findViewById(R.id.try_connect_button).performClick();
            for (int i = 0; i < 100 && second.jobs().isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(1, second.jobs().size());
            // The first printer still has one job, so the second try went only to the newly typed
            // port.
            assertEquals(1, hosts.printer.jobs().size());
        }
    }
}

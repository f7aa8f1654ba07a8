/*
 * Follows a light rule from the bus guide to its saved cloud record using the Hub test fixture.
 * The guide is opened with the fixture's device JSON and the first protocol entry is clicked. The
 * intent the guide started is then built into a second host activity, which acts as the form.
 * After the register, value and name fields are filled and submitted, the test waits for the form
 * to finish and reads the first row of the cloud's user.buscwp table.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 34: a light bus rule made from the new-rule guide is saved to the cloud with its register and on/off values. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CWPLightConfigTest {

    @Test
    public void lightRuleIsSaved() throws Exception {
        // Hub is AutoCloseable, so try-with-resources closes it when the test ends, including on
        // failure.
        try (Hub hub = new Hub(0)) {
            Intent intent = new Intent(hub.app, FragmentHostActivity.class)
                    .putExtra("extra_className", CWPConfigGuildFragment.class.getName())
                    .putExtra("extra_super_repeater_json_string", hub.device().json);
            FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            guide.findViewById(R.id.add_button).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 5001: lights
            ShadowLooper.idleMainLooper();
            // Robolectric records activity starts but does not launch them, so the form is built
            // from the intent the guide started.
            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class, hub.nextStarted()).setup().get();

            ((EditText) form.findViewById(R.id.edit_title)).setText("0010");
            ((EditText) form.findViewById(R.id.edit_value_1)).setText("FF");
            ((EditText) form.findViewById(R.id.account_edit)).setText("Hall lights");
            form.findViewById(R.id.button_submit).performClick();
            // Saving runs asynchronously; waitFor polls until the form is finishing, and the
            // assert that follows checks that state.
            Hub.waitFor(form::isFinishing);
            assertTrue(form.isFinishing());
            // Reading row 0 relies on the submit having added the table's only row.
            JSONObject saved = hub.hosts.cloud.state().table("user.buscwp").get(0);
            assertEquals("Hall lights", saved.getString("protocol_name"));
            assertEquals("5001", saved.getString("protocol_type"));
            // The register typed as "0010" is checked only as a substring of the actions field.
            assertTrue(saved.getString("actions").contains("0010"));
        }
    }
}

/*
 * Checks the privacy agreement popup on its own and the agreement link on the login screen. The
 * first test shows the dialog fragment on a plain activity with a listener that records callback
 * names in order, presses the positive button, then checks that order, that the fragment is
 * removed and that the activity keeps running. The second starts hosts through StandIns, opens the
 * login screen in FragmentHostActivity, follows the link into a second host, compares the URL its
 * web view loaded with the string resource, and reads that URL's content through AssetReader.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.AssetReader;
import com.jalrolor.app.smartlink.iclick.HelpPagesTest;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.PrivacyAgreementPopWindowFragment;
import standin.StandIns;


/**
 * The privacy popup: it shows the agreement text with its link and Agree/Disagree; Agree tells the
 * listener (positive, then close) and the popup goes away. The login screen's agreement link shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPopupTest {

    @Test
    public void agreeReportsPositiveAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        PrivacyAgreementPopWindowFragment popup = new PrivacyAgreementPopWindowFragment();
        // Each callback appends its name to heard, and the link callback also appends its number,
        // so the assertion checks both which callbacks ran and their order.
        popup.setListener(new PrivacyAgreementPopWindowFragment.PrivacyAgreementListener() {
            public void onPositiveClick() { heard.add("positive"); }
            public void onNegativeClick() { heard.add("negative"); }
            public void onCloseClick() { heard.add("close"); }
            public void onLinkClick(int number) { heard.add("link" + number); }
        });
        popup.show(activity.getSupportFragmentManager(), "privacy");
        // show only schedules the fragment transaction; without idling, getView would still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        View view = popup.getView();
        // Only the presence of the 《 bracket is checked, so the rest of the tip's wording can
        // change without breaking the test.
        assertTrue(((TextView) view.findViewById(R.id.tip)).getText().toString().contains("《"));
        // The close button is hidden here, yet onCloseClick still follows onPositiveClick, as the
        // next assertion expects.
        assertEquals(View.GONE, view.findViewById(R.id.button_close).getVisibility());
        view.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("positive", "close"), heard);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("privacy"));
        // Dismissing the popup must not finish the activity that hosts it.
        assertFalse(activity.isFinishing());
    }

    /** The login screen's agreement link opens the agreement page in the app's web view, at the cloud. */
    @Test
    public void agreementLinkOnTheLoginScreenShowsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            LoginFragment.start(app, null);
            // LoginFragment.start only queues an intent, which is popped here and built into a
            // hosting activity.
            FragmentHostActivity login = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            login.findViewById(com.jalrolor.app.smartlink.R.id.privacy_agreement_url).performClick();
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // Whatever HelpPagesTest.loaded reports for the page is trimmed before being compared
            // with the resource string.
            String url = HelpPagesTest.loaded(page.getWindow().getDecorView()).trim();
            assertEquals(app.getString(com.jalrolor.app.smartlink.R.string.url_privacy), url);
            // The same URL is opened through AssetReader, and its text must contain an html tag.
            assertTrue(AssetReader.readText(AssetReader.open(url, null)).contains("<html>"));
        }
    }
}

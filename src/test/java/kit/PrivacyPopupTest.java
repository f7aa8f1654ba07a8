package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.fragment.PrivacyAgreementPopWindowFragment;


/**
 * The privacy popup: it shows the agreement text with its link and Agree/Disagree; Agree tells the
 * listener (positive, then close) and the popup goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPopupTest {

    @Test
    public void agreeReportsPositiveAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        PrivacyAgreementPopWindowFragment popup = new PrivacyAgreementPopWindowFragment();
        popup.setListener(new PrivacyAgreementPopWindowFragment.PrivacyAgreementListener() {
            public void onPositiveClick() { heard.add("positive"); }
            public void onNegativeClick() { heard.add("negative"); }
            public void onCloseClick() { heard.add("close"); }
            public void onLinkClick(int number) { heard.add("link" + number); }
        });
        popup.show(activity.getSupportFragmentManager(), "privacy");
        shadowOf(Looper.getMainLooper()).idle();

        View view = popup.getView();
        assertTrue(((TextView) view.findViewById(R.id.tip)).getText().toString().contains("《"));
        assertEquals(View.GONE, view.findViewById(R.id.button_close).getVisibility());
        view.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("positive", "close"), heard);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("privacy"));
        assertFalse(activity.isFinishing());
    }
}

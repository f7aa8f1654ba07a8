/*
 * Walks the language screen end to end under Robolectric: it first launches the home page to learn
 * which activity a restart should reopen, then hosts the language fragment in
 * FragmentHostActivity, picks a row, confirms through the OK item and its dialog, and checks the
 * stored choice and the restarted component. The home launch has to come first, because its intent
 * is the reference for the final comparison.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKMultiLanguageSettingFragment;

import app.launch.LaunchHomeHelper;
import app.permission.LanguageManager;

/**
 * Choosing the language: from the home page the user opens the language screen, taps English,
 * confirms with OK; the choice is kept and the home page is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingTest {

    @Test
    public void englishIsKeptAndTheHomeRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        LaunchHomeHelper.instance.launchHome(app, null);
        // getNextStartedActivity removes the intent from the queue, so the later call sees only
        // the restart and not this launch.
        Intent home = shadowOf(app).getNextStartedActivity();

        Intent open = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", QADKMultiLanguageSettingFragment.class.getName());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows; without
        // it findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Position 1 is the middle of the three rows, the one the final assertion expects to be
        // English.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.string.button_ok));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, including the restart, before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LanguageManager.LanguageOption.ENGLISH, LanguageManager.getInstance().getSelectedLanguage());
        Intent restarted = shadowOf(app).getNextStartedActivity();
        assertEquals(home.getComponent(), restarted.getComponent());
    }
}

/*
 * Shows QADKInputDialogFragment on a placeholder host with the main looper paused. After each
 * action the test idles, so the fragment transaction and button clicks take effect before checks.
 * The confirm listener appends "name:changed" to heard, so the list is a log of every confirm the
 * dialog reported. A blank entry must add nothing and leave the dialog showing; a padded new name
 * must add one trimmed entry and close it.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.EmptyFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

/**
 * The input dialog as the nickname setting uses it (no empty value, old name given): a blank entry
 * keeps it open and reports nothing; an entry is trimmed, reported as changed, and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InputDialogTest {

    @Test
    public void blankIsRefusedAndTrimmedNameIsReported() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", EmptyFragment.PlaceholderFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        List<String> heard = new ArrayList<>();
        QADKInputDialogFragment dialog = new QADKInputDialogFragment();
        dialog.setCancelOptions(false, true);
        dialog.setAllowEmpty(false);
        dialog.setDefaultText("Tom");
        dialog.setOnConfirmListener((name, changed) -> heard.add(name + ":" + changed));
        dialog.show(screen.getSupportFragmentManager(), "name");
        ShadowLooper.idleMainLooper();

        EditText input = dialog.getDialog().findViewById(R.id.input);
        assertEquals("Tom", input.getText().toString());
        // Three spaces trim to an empty string, which setAllowEmpty(false) refuses.
        input.setText("   ");
        dialog.getDialog().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
        // The dialog stays up after the refused confirm, so the user can type again.
        assertTrue(dialog.getDialog().isShowing());

        // Leading and trailing spaces are removed before reporting, giving "Den".
        input.setText("  Den ");
        dialog.getDialog().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Den:true"), heard);
        // Once dismissed, the fragment may hold no dialog at all or one no longer showing, so
        // either outcome passes.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}

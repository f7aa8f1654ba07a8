package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.StaticIpManager;

/** The static IP table: an entry added in the dialog shows as a row; opening the row and deleting it removes it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StaticIPListFragmentTest {

    private static View dialogView(FragmentHostActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getContentFragment().getChildFragmentManager()
                .findFragmentByTag("StaticIPConfigFragment:StaticIPItemConfigDialogFragment");
        return dialog.getView();
    }

    @Test
    public void addedEntryIsListedAndDeletedFromItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", StaticIPListFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());

        host.findViewById(R.id.add_button).performClick();
        View form = dialogView(host);
        ((EditText) form.findViewById(R.id.mac)).setText("ACCF23AABBCC");
        ((EditText) form.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.port)).setText("9000");
        form.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(9000, StaticIpManager.getInstance().getEntryByMac("accf23aabbcc").port);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip_address)).getText().toString());

        row.performClick();
        form = dialogView(host);
        assertEquals("accf23aabbcc", ((EditText) form.findViewById(R.id.mac)).getText().toString());
        form.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(StaticIpManager.getInstance().getEntryByMac("accf23aabbcc"));
    }
}

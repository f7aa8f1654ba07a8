package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 7: a remote's "devices" page connects to the remote and lists the sub-devices stored in it; a card's edit icon opens
 * its device's editor (a card whose device the account lacks: told so), its delete icon, confirmed, deletes it on the remote
 * (cancelled, nothing is sent).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteInnerDevicesTest {

    /** A learned device of the account (with a key), named on the remote as label_name_protocol. */
    public static JSONObject learned(String label, String name, String mac) throws Exception {
        return new JSONObject().put("device_type", "20").put("device_protocol_category", 2).put("protocol_type", "2").put("bxk_label", label)
                .put("device_setname", name).put("device_mac", mac).put("ykmessageStr", "[{\"key_name\":\"Power\",\"key_index\":1,\"key_value\":[{\"type\":7,\"code\":\"A1\"}]}]");
    }

    /** Taps an icon of a card of the list (shown, with its picture), laid out as on a phone. */
    public static void tapIcon(RecyclerView cards, int position, int icon) {
        cards.measure(1080, 1920);
        cards.layout(0, 0, 1080, 1920);
        android.widget.ImageView view = cards.findViewHolderForAdapterPosition(position).itemView.findViewById(icon);
        assertTrue(view.isShown() && view.getDrawable() != null);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog shown last. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedSubDevicesAreListedEditedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            remote.put(11, "0/Hall_TV_2,1/Hall_Fan_2,2/Den_Lamp_2");
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"), learned("Hall", "TV", "accf23000002"), learned("Hall", "Fan", "accf23000003"));
            RecyclerView remotes = RemoteListTest.rows(RemoteListTest.openList(app));
            remotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_manage).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            View prev = page.findViewById(R.id.btn_prev);
            IclickUser.waitForBle(() -> prev.getVisibility() == View.VISIBLE); // connected
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the page queries after 300 ms

            RecyclerView cards = page.findViewById(R.id.recycleview_view);
            IclickUser.waitForBle(() -> cards.getAdapter().getItemCount() == 3);
            cards.measure(1080, 1920);
            cards.layout(0, 0, 1080, 1920);
            assertEquals("Fan", ((TextView) cards.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text1)).getText().toString());

            for (String name : new String[]{"TV", "Fan"}) { // edit: past the tip, the device's editor
                tapIcon(cards, name.equals("TV") ? 0 : 1, R.id.action_two);
                answer(DialogInterface.BUTTON_POSITIVE);
                Intent editor = Shadows.shadowOf(app).getNextStartedActivity();
                assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), editor.getStringExtra("extra_className"));
                assertEquals(name, new JSONObject(editor.getStringExtra("Intents:extra_json_query")).getString("device_setname"));
            }
            tapIcon(cards, 2, R.id.action_two); // the lamp is no device of the account
            assertTrue(IclickUser.dialogSays(app.getString(R.string.message_iclick_remote_device_is_not_found)));

            tapIcon(cards, 0, R.id.action_one);
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(remote.received().stream().noneMatch(c -> c.startsWith("5;")));
            for (String index : new String[]{"0", "1"}) { // the first card each time: the TV, then the fan
                tapIcon(cards, 0, R.id.action_one);
                answer(DialogInterface.BUTTON_POSITIVE);
                int left = index.equals("0") ? 2 : 1;
                IclickUser.waitForBle(() -> cards.getAdapter().getItemCount() == left);
                assertTrue(remote.received().toString(), remote.received().contains("5;" + index + ","));
            }
            assertEquals(1, cards.getAdapter().getItemCount());
        }
    }
}

/*
 * Drives the room editor through the room list's add item and through the settings tab's room
 * options, asserting against the cloud's room table after each save or delete. Saves and deletes
 * finish asynchronously, so each test polls with single YzkUser.idle rounds, up to 200, until the
 * editor finishes or the table changes. The private helper opens the settings room list and
 * returns the options dialog's list, which two tests index into.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomEditFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The room list's add item opens the room editor on the shown floor; an empty name sends nothing, a
 * name with "-" gets the code's message, and a saved room on a new floor reaches the cloud and
 * becomes a new floor tab in the room list. A room tapped in the settings tab's room list offers edit, share and
 * delete; a confirmed delete reaches the cloud, and an edit saved without picking an icon keeps the room's own icon.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomEditTest {

    @Test
    public void addingARoomChecksTheNameAndShowsTheNewFloor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            // A room.sample record gives the editor an icon to offer.
            user.add("room.sample", new JSONObject().put("name", "Sofa").put("Icon", "http://127.0.0.1:1/sofa.png"));
            user.login(app);

            RoomChooseFragment.launch(app, new Bundle());
            Activity rooms = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
            TabLayout floors = rooms.findViewById(R.id.tab_layout);
            // Only floor 1F exists, so one tab.
            assertEquals(1, floors.getTabCount());

            shadowOf(rooms).clickMenuItem(R.string.menu_edit);
            Intent add = shadowOf(app).getNextStartedActivity();
            assertEquals(RoomEditFragment.class.getName(), add.getStringExtra("extra_className"));
            Activity editor = YzkUser.open(add, 30);
            EditText name = editor.findViewById(R.id.room_name);
            EditText floor = editor.findViewById(R.id.room_floor);
            // The floor field starts with the floor of the shown tab.
            assertEquals("1F", floor.getText().toString());

            // This count serves twice: the empty-name save must leave it unchanged, and the later
            // saved room is read at this index, here 1 after the seeded Kitchen.
            int roomsInCloud = hosts.cloud.state().table("room").size();
            floor.setText("2F");
            // The name field is still empty, so this click must send nothing to the cloud.
            editor.findViewById(R.id.ok).performClick();
            YzkUser.idle(10);
            assertEquals(roomsInCloud, hosts.cloud.state().table("room").size());

            // A name containing "-" is refused, the character that also joins floor and room in
            // device labels such as 1F-Kitchen. The refusal is read from the latest dialog's
            // message.
            name.setText("Bed-room");
            editor.findViewById(R.id.ok).performClick();
            YzkUser.idle(2);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.msg_invalid_name_keyword), message.getText().toString());

            name.setText("Bedroom");
            editor.findViewById(R.id.ok).performClick();
            for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
                YzkUser.idle(1);
            }
            assertTrue(editor.isFinishing());
            // The new room is appended after the existing ones, so index roomsInCloud (1) holds
            // it.
            JSONObject saved = hosts.cloud.state().table("room").get(roomsInCloud);
            assertEquals("Bedroom", saved.getString("name"));
            assertEquals("2F", saved.getString("floor"));
            // The rooms activity opened earlier is checked without reopening, so its tabs must
            // refresh after the editor closes; 2F is appended after 1F.
            assertEquals(2, floors.getTabCount());
            assertEquals("2F", floors.getTabAt(1).getText().toString());
        }
    }

    @Test
    public void aRoomTappedInTheSettingsRoomListIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            user.login(app);
            ListView options = optionsOfTheFirstRoomInTheSettingsList(app);
            // Three options: edit, share and delete, at indexes 0, 1 and 2.
            assertEquals(3, options.getAdapter().getCount());
            // Index 2 is delete; a real row view from the adapter is passed rather than null.
            options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
            YzkUser.idle(2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The confirmed delete reaches the cloud asynchronously, so the table is polled until
            // empty.
            for (int i = 0; i < 200 && !hosts.cloud.state().table("room").isEmpty(); i++) {
                YzkUser.idle(1);
            }
            assertTrue(hosts.cloud.state().table("room").isEmpty());
        }
    }

    @Test
    public void aRoomEditedFromTheSettingsRoomListKeepsItsOwnIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1")
                    .put("Icon", "http://127.0.0.1:1/own.png"));
            user.add("room.sample", new JSONObject().put("name", "Sofa").put("Icon", "http://127.0.0.1:1/sofa.png"));
            user.login(app);
            ListView options = optionsOfTheFirstRoomInTheSettingsList(app);
            // Index 0 is edit; OK is pressed without touching the icon, so the stored Icon must
            // come back unchanged rather than be replaced by the Sofa sample.
            options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
            Activity editor = YzkUser.open(shadowOf(app).getNextStartedActivity(), 30);
            editor.findViewById(R.id.ok).performClick();
            for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
                YzkUser.idle(1);
            }
            assertTrue(editor.isFinishing());
            assertEquals("http://127.0.0.1:1/own.png", hosts.cloud.state().table("room").get(0).getString("Icon"));
        }
    }

    /** Home page -> settings tab -> room list; the first room tapped: its options dialog's list. */
    private static ListView optionsOfTheFirstRoomInTheSettingsList(Application app) throws Exception {
        Activity home = IclickUser.openHome(app);
        home.findViewById(R.id.tab_setting).performClick();
        YzkUser.idle(2);
        // The game_tips view is the settings entry that starts the room list activity.
        home.findViewById(R.id.game_tips).performClick();
        Activity rooms = YzkUser.open(shadowOf(app).getNextStartedActivity(), 30); // the floor's rooms show 200 ms after
        // Tapping a row opens that room's options as an AlertDialog.
        IntegratorOrderListTest.tapFirstRow(rooms.findViewById(R.id.device_list));
        YzkUser.idle(2);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }
}

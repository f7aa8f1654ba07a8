/*
 * Signs in a user with three rooms on two floors and no devices, opens the favourites tab of the
 * home page and taps the overview title to bring up the floor sheet. The sheet is found by
 * searching every tab fragment's child fragments. It is measured and laid out by hand so its rows
 * exist, and its second row is tapped. The stored default floor and the overview title must then
 * both show 2F.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.command.AppPreferenceManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import standin.StandIns;

/** Job 22: on the family overview, the floor title opens the floor sheet; the floor picked becomes the default and titles the overview. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DefaultFloorTest {

    @Test
    public void pickedFloorBecomesTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Hall and Kitchen share 1F, so the sheet is expected to list distinct floors: two
            // rows for three rooms.
            JSONObject[] rooms = {new JSONObject().put("floor", "1F").put("name", "Hall"),
                    new JSONObject().put("floor", "2F").put("name", "Study"), new JSONObject().put("floor", "1F").put("name", "Kitchen")};
            IclickUser.signIn(app, hosts, rooms, new JSONObject[0]);
            AppHomePageActivity home = IclickUser.openHome(app);
            home.findViewById(R.id.tab_favor_home).performClick();
            ShadowLooper.idleMainLooper();
            home.findViewById(R.id.overview_title_layout).performClick();
            ShadowLooper.idleMainLooper();

            // The sheet is a child of whichever tab showed it, so the search walks each tab's
            // child manager. If none is found, sheet stays null and the next line throws.
            FloorChooseBottomSheetDialogFragment sheet = null;
            for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof FloorChooseBottomSheetDialogFragment) {
                        sheet = (FloorChooseBottomSheetDialogFragment) f;
                    }
                }
            }
            RecyclerView floors = sheet.requireDialog().findViewById(R.id.recyclerview);
            // Without a measure and layout pass the RecyclerView creates no view holders, and
            // findViewHolderForAdapterPosition would return null.
            floors.measure(1080, 1920);
            floors.layout(0, 0, 1080, 1920);
            assertEquals(2, floors.getAdapter().getItemCount());
            // Position 1 is expected to be 2F, the floor that first appears after 1F in the rooms.
            floors.findViewHolderForAdapterPosition(1).itemView.performClick();
            ShadowLooper.idleMainLooper();

            // The pick must be persisted under key_default_floor in the app preferences.
            assertEquals("2F", AppPreferenceManager.getInstance().getString("key_default_floor", ""));
            assertTrue(((TextView) home.findViewById(R.id.room_overview_title)).getText().toString().startsWith("2F"));
        }
    }
}

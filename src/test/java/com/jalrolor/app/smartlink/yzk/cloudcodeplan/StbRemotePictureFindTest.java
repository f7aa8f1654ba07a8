/*
 * Checks that the device library's set-top box entry lists the cloud pictures for the phone's
 * region and that a tapped picture opens the cloud-code picture screen. The setup chains the
 * region lookup together: a GPS fix, a shadow Geocoder that answers with a Guangdong/Shenzhen
 * address, and a local address-table row that maps that province and city to an admin code. The
 * same admin code tags the single cloud picture. The language preference is written and the
 * location permissions are granted before any screen is built. The test then taps the library's
 * first category with real touch events and waits for the picture list to replace the categories
 * in the same activity.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteTouchImageViewActivity;
import com.melritor.app.kit.database.AddressProvider;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 30 from where a user starts: in Simplified Chinese, the device library's set-top box entry finds the box
 * remotes of the phone's region (location -> admin code -> cloud pictures); a tapped picture opens the cloud-code
 * device picture screen with that remote's record.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = StbRemotePictureFindTest.RegionGeocoder.class)
public class StbRemotePictureFindTest {

    /** The phone's address as a geocoder would give it (Robolectric's own answers none for a new Geocoder). */
    @Implements(Geocoder.class)
    public static class RegionGeocoder {
        /**
         * Reports a present geocoder, so a caller that checks isPresent goes on to geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("Guangdong");
            address.setLocality("Shenzhen");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void theRegionsBoxRemotesShowAndATapOpensItsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "3")
                    .put("device_name", "STB").put("short_name", "STB").put("filter", "brand"));
            // The picture's admin_code equals the one in the address row inserted below, which is
            // what ties the location to this picture.
            hosts.cloud.state().insert("cloudcode.capture", null, new JSONObject().put("admin_code", "440300")
                    .put("title", "Box remote").put("code_id", "c9").put("protocol_type", 3));
            ContentValues region = new ContentValues();
            region.put("admin_code", "440300");
            region.put("province", "Guangdong");
            region.put("city", "Shenzhen");
            app.getContentResolver().insert(AddressProvider.AddressTable.CONTENT_URI, region);
            // commit() writes synchronously, so the preference is stored before the screens read
            // it.
            app.getSharedPreferences("language_setting", Context.MODE_PRIVATE).edit().putInt("language_select", 1).commit();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Enables GPS and sets its last known fix. The shadow Geocoder ignores these
            // coordinates.
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.54);
            fix.setLongitude(114.06);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName());
            // The first smart-device button on the navigation page starts the library screen,
            // which openNext then builds.
            Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get().findViewById(R.id.btn_smart_device1).performClick();
            FragmentHostActivity library = IclickUser.openNext(app, FragmentHostActivity.class);
            View category = Hub.firstRow(library);
            RecyclerView categories = library.findViewById(R.id.recyclerView);
            // A DOWN event and an UP event 50 ms later, 10 and 5 pixels inside the first row, are
            // sent through the RecyclerView, so its own touch handling sees a tap.
            long t = android.os.SystemClock.uptimeMillis();
            categories.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, category.getLeft() + 10, category.getTop() + 5, 0));
            categories.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, category.getLeft() + 10, category.getTop() + 5, 0));

            // The same library activity goes on to show the pictures, so the wait ends when its
            // first row reads "Box remote".
            IclickUser.waitFor(() -> "Box remote".equals(title(firstRow(library))));
            View picture = firstRow(library);
            assertEquals("Box remote", title(picture));
            picture.performClick();

            // The picture Intent is taken from the library activity's own shadow.
            Intent opened = shadowOf(library).getNextStartedActivity();
            assertEquals(CloudCodeRemoteTouchImageViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("c9", new JSONObject(opened.getStringExtra("CloudCodeDevice:extra_json_query")).getString("code_id"));
        }
    }

    /**
     * Measures and lays out the grid on every call, so the returned row reflects the adapter's
     * current data. Returns null while the grid is empty.
     */
    private static View firstRow(FragmentHostActivity host) {
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(0);
    }

    private static String title(View row) {
        // A null row or a missing text1 gives null, so the wait's equals check stays false instead
        // of throwing.
        TextView text = row == null ? null : row.findViewById(android.R.id.text1);
        return text == null ? null : text.getText().toString();
    }
}

/*
 * Inserts region rows through AddressProvider's content URI and checks findAdminCode on an empty
 * table and then on a filled one: an exact city match, a province-only match and no match.
 */
package app.address;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.melritor.app.kit.database.AddressProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The region lookup the remote-picture finders use: the city's admin code, else the province's first, else none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionAdminCodeTest {

    /**
     * One row of the region table: admin code, province and city.
     */
    private static void region(ContentResolver cr, String code, String province, String city) {
        ContentValues values = new ContentValues();
        values.put("admin_code", code);
        values.put("province", province);
        values.put("city", city);
        cr.insert(AddressProvider.AddressTable.CONTENT_URI, values);
    }

    @Test
    public void cityCodeThenProvinceFallbackThenNone() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty table gives the empty string, not null.
        assertEquals("", AddressInfo.findAdminCode(cr, "Guangdong", "Shenzhen"));

        region(cr, "440300", "Guangdong", "Shenzhen");
        region(cr, "440100", "Guangdong", "Guangzhou");
        assertEquals("440100", AddressInfo.findAdminCode(cr, "Guangdong", "Guangzhou"));
        // Zhuhai has no row, so the result is 440300, the Guangdong row inserted first.
        assertEquals("440300", AddressInfo.findAdminCode(cr, "Guangdong", "Zhuhai"));
        // No row for the province at all gives the empty string again.
        assertEquals("", AddressInfo.findAdminCode(cr, "Hunan", "Changsha"));
    }
}

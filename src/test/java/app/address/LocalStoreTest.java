/*
 * Runs under Robolectric with a plain Application and reaches the store only through the
 * ContentResolver. The first test takes one home record through save, read, rename-and-save and
 * delete. The second saves two kinds of rule for one owner and checks that queries by owner, home
 * and MAC match only the intended rows, and that deleting one kind leaves the other.
 */
package app.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import app.device.command.BusCwpRule;
import app.device.command.UartListenRule;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The local store (MyDeviceProvider from the manifest): records saved, read back, replaced and deleted per kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoreTest {
    private static final String UID = "u1";
    /**
     * The kind key under which the saved BusCwpRule rows are queried and deleted.
     */
    private static final String CWP = "com.jalrolor.app.smartlink.model.BusCWPObject";

    /**
     * Closes the cursor after counting so repeated queries in a test do not leave cursors open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void homeIsSavedReadBackReplacedAndDeleted() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        AddressInfo home = DeviceBase.fromJson(AddressInfo.class,
                "{\"uid\":\"u1\",\"home_id\":7,\"home_name\":\"Flat\",\"province\":\"P\",\"city\":\"C\",\"district\":\"D\",\"address\":\"Road 1\"}");
        assertTrue(home.save(cr, null));

        Cursor cursor = DeviceBase.queryCursor(cr, UID, AddressInfo.TYPE_NAME);
        assertTrue(cursor.moveToNext());
        AddressInfo read = DeviceBase.fromCursor(cursor, AddressInfo.class);
        cursor.close();
        assertEquals(7, read.homeId);
        assertEquals("Flat", read.getName());
        // Province, city, district and address are joined without separators: "P" + "C" + "D" +
        // "Road 1" gives "PCDRoad 1".
        assertEquals("PCDRoad 1", read.getFullAddress());

        read.name = "House";
        assertTrue(read.save(cr, null));
        cursor = DeviceBase.queryCursor(cr, UID, AddressInfo.TYPE_NAME);
        // Saving the read record again replaces its row instead of adding one, so the count stays
        // 1.
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals("House", DeviceBase.fromCursor(cursor, AddressInfo.class).name);
        cursor.close();

        assertEquals(1, read.delete(cr));
        assertEquals(0, count(DeviceBase.queryCursor(cr, UID, AddressInfo.TYPE_NAME)));
    }

    @Test
    public void rulesOfOneKindAndOwnerAreKeptApartFromOthers() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        List<BusCwpRule> rules = DeviceBase.fromJsonArray(BusCwpRule.class, new JSONArray(
                "[{\"record_id\":1,\"protocol_name\":\"A\"},{\"record_id\":2,\"protocol_name\":\"B\"}]"));
        ContentValues owner = new ContentValues();
        // Added to every saved row; index 10 of ColumnNames.columns gets UID, which is why the
        // queries by UID below find these rules.
        owner.put(ColumnNames.columns[10], UID);
        assertEquals(2, DeviceBase.saveAll(rules, cr, owner));
        // A second save of the same two records still reports 2, yet the count stays 2, so rows
        // with the same record_id are replaced.
        assertEquals(2, DeviceBase.saveAll(rules, cr, owner));
        assertEquals(2, count(DeviceBase.queryCursor(cr, UID, CWP)));
        assertEquals(0, count(DeviceBase.queryCursor(cr, "other", CWP)));

        List<UartListenRule> uart = DeviceBase.parseList(UartListenRule.class,
                "[{\"record_id\":5,\"home_id\":\"h1\",\"device_mac\":\"aa\"},{\"record_id\":6,\"home_id\":\"h2\",\"device_mac\":\"bb\"}]");
        assertEquals(2, DeviceBase.saveList(uart, cr, owner));
        // A null MAC means no MAC filter, so only record 5 (home h1) matches. Adding MAC "bb"
        // excludes it because that MAC belongs to the h2 rule.
        assertEquals(1, UartListenRule.queryRules(cr, UID, "h1", null).size());
        assertEquals(0, UartListenRule.queryRules(cr, UID, "h1", "bb").size());
        assertEquals(5, UartListenRule.queryRules(cr, UID, "h1", "aa").get(0).id);

        assertEquals(2, DeviceBase.deleteAll(cr, UID, CWP));
        assertEquals(0, count(DeviceBase.queryCursor(cr, UID, CWP)));
        // Deleting the CWP kind left the UART rule of home h2 in place.
        assertEquals(1, UartListenRule.queryRules(cr, UID, "h2", null).size());
    }
}

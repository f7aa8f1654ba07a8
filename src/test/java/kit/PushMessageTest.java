/*
 * Feeds hand-built UMessage objects through PushManager.deliver after privacy consent and SDK
 * start, then counts rows with a given msg_id in the message content provider. A type-1 message is
 * delivered twice, with a wait after each delivery for its row to appear, and a type-8 alarm for
 * another uid is delivered once. The test expects one row, none, and no started activity.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.melritor.app.kit.database.DatabaseContract;
import push.PushManager;

/**
 * Pushes as the app's init wires them (FavorConfigImpl's handler): a message is stored once however
 * often it arrives; an alarm (type 8) for another account is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushMessageTest {

    /**
     * The extra object with type and uid is added only when type is non-null; both calls here pass
     * a type.
     */
    private static UMessage message(String id, String type, String uid) throws Exception {
        JSONObject json = new JSONObject().put("msg_id", id)
                .put("body", new JSONObject().put("title", "Alarm").put("text", "Door open"));
        if (type != null) {
            json.put("extra", new JSONObject().put("type", type).put("uid", uid));
        }
        return new UMessage(json);
    }

    private static int stored(Application app, String id) {
        // The row count for a msg_id is the measure of how often a message was stored.
        // try-with-resources closes the cursor after counting.
        try (Cursor c = app.getContentResolver().query(DatabaseContract.MessageColumns.CONTENT_URI, null, "msg_id=?", new String[]{id}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void messageIsStoredOnceAndAnotherAccountsAlarmIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Consent is set before startSdk, in the order the calls appear here.
        PushManager.getInstance().setPrivacyAgreementStatus(true);
        PushManager.getInstance().startSdk();
        // deliver reports true for the other account's alarm even though, as checked below, no row
        // is stored for it.
        assertTrue(PushManager.getInstance().deliver(app, message("m2", "8", "someone-else")));
        for (int delivery = 0; delivery < 2; delivery++) {
            PushManager.getInstance().deliver(app, message("m1", "1", null));
            // Each delivery waits up to 3 seconds for the row and drains the paused looper between
            // checks.
            for (long end = System.currentTimeMillis() + 3000; stored(app, "m1") == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The extra 300 ms gives a second write time to land, so a duplicate row would show in
            // the count.
            Thread.sleep(300);
        }
        assertEquals(1, stored(app, "m1"));
        assertEquals(0, stored(app, "m2"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Scene record stored as rows of the shared address content provider, tagged with the type name
 * "iCLICKSceneObject". The static block places the scene's own columns right after LABEL_COLUMN.
 * It builds each selection by appending " and <column>=?" to DeviceBase.BASE_SELECTION. The static
 * delete and query helpers choose a selection according to which optional arguments are non-empty.
 * Instances are filled from JSON, write their extra columns through writeToDatabase, and parse
 * messageStr on demand into a cached KeyGroup list.
 */
package app.device.command;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.address.ColumnNames;
import app.address.DeviceBase;
import com.melritor.app.kit.database.AddressProvider;

public class SceneRecord extends DeviceBase implements Syncable {
    public static final String SELECTION_BY_HOME;
    public static final String SELECTION_BY_HOME_AND_LABEL;
    public static final String SELECTION_BY_HOME_AND_RECORD;
    public static final String SELECTION_BY_HOME_LABEL_AND_MAC;
    public static final String DEFAULT_SORT_ORDER;
    public static int NEXT_COLUMN;
    public static final int LABEL_COLUMN = 13;
    public static final int HOME_ID_COLUMN;
    public static final int UID_COLUMN;
    public static final int DEVICE_MAC_COLUMN;

    static {
        // With LABEL_COLUMN 13 the indices are home 14, uid 15, device MAC 16 and next 17.
        HOME_ID_COLUMN = LABEL_COLUMN + 1;
        UID_COLUMN = HOME_ID_COLUMN + 1;
        NEXT_COLUMN = HOME_ID_COLUMN + 3;
        DEVICE_MAC_COLUMN = HOME_ID_COLUMN + 2;

        // Every caller passes the owner MAC and "iCLICKSceneObject" first, then one value for each
        // appended "=?", in the order the clauses are appended.
        SELECTION_BY_HOME = DeviceBase.BASE_SELECTION + " and " + ColumnNames.columns[HOME_ID_COLUMN] + "=?";
        SELECTION_BY_HOME_AND_LABEL = SELECTION_BY_HOME + " and " + ColumnNames.columns[LABEL_COLUMN] + "=?";
        // Column 11 is matched against recordId as a string in deleteRecord.
        SELECTION_BY_HOME_AND_RECORD = SELECTION_BY_HOME + " and " + ColumnNames.columns[11] + "=?";
        // The placeholders are owner, type, home, label and then device MAC.
        SELECTION_BY_HOME_LABEL_AND_MAC = SELECTION_BY_HOME_AND_LABEL + " and " + ColumnNames.columns[DEVICE_MAC_COLUMN] + "=?";
        DEFAULT_SORT_ORDER = ColumnNames.columns[0] + " asc";
    }

    public String homeId = "";
    public String messageStr = "";
    public String sceneName = "";
    public String label = "";
    public String sceneId = "";
    public int deletable = 1;
    public String deviceMac = "";
    public String uid = "";
    public boolean isPlaceholder = false;
    public boolean synced = false;
    public String extra = "";

    public long deviceId = -1;
    /** Device type of the keys a scene becomes on a remote (DeviceKey.deviceType). */
    public String deviceType = "";
    /** The scene's 2.4G key code; when set, the scene is sent as that key instead of an RF frame. */
    public String key24G = "";

    public SceneRecord() {
        typeName = "iCLICKSceneObject";
    }

    public static int deleteByDevice(ContentResolver resolver, String ownerMac, String homeId) {
        // With an empty homeId the home filter is dropped, so every scene row of that owner is
        // deleted across all homes. The return value is the deleted row count.
        if (TextUtils.isEmpty(homeId)) {
            return resolver.delete(AddressProvider.ProviderUris.contentUri, DeviceBase.BASE_SELECTION,
                    new String[]{
                            ownerMac,
                            "iCLICKSceneObject"
                    });
        }
        return resolver.delete(AddressProvider.ProviderUris.contentUri, SceneRecord.SELECTION_BY_HOME,
                new String[]{
                        ownerMac,
                        "iCLICKSceneObject",
                        homeId
                });
    }

    public static int deleteByDeviceAndUid(ContentResolver resolver, String ownerMac, String homeId, String label) {
        // An empty label falls back to the home-level delete, which may in turn drop the home
        // filter.
        return TextUtils.isEmpty(label) ? deleteByDevice(resolver, ownerMac, homeId) : resolver.delete(AddressProvider.ProviderUris.contentUri, SceneRecord.SELECTION_BY_HOME_AND_LABEL,
                new String[]{
                        ownerMac,
                        "iCLICKSceneObject",
                        homeId,
                        label
                });
    }

    public static int deleteByDeviceUidAndLabel(ContentResolver resolver, String macAddress, String homeId, String uid, String label) {
        // An empty label delegates with uid in the label position. If uid is also empty, the chain
        // ends in deleteByDevice.
        return TextUtils.isEmpty(label) ? deleteByDeviceAndUid(resolver, macAddress, homeId, uid) : resolver.delete(AddressProvider.ProviderUris.contentUri, SceneRecord.SELECTION_BY_HOME_LABEL_AND_MAC,
                new String[]{
                        macAddress,
                        "iCLICKSceneObject",
                        homeId,
                        uid,
                        label
                });
    }

    public static List<SceneRecord> queryByDevice(ContentResolver resolver, String ownerMac, String homeId, String label) {
        Cursor query;
        // Unlike deleteByDevice, an empty homeId is still bound as an argument, so it matches only
        // rows whose home column equals that empty value. No sort order is passed.
        if (TextUtils.isEmpty(label)) {
            query = resolver.query(AddressProvider.ProviderUris.contentUri, ColumnNames.columns, SceneRecord.SELECTION_BY_HOME,
                    new String[]{
                            ownerMac,
                            "iCLICKSceneObject",
                            homeId
                    },
                    null);
        } else {
            query = resolver.query(AddressProvider.ProviderUris.contentUri, ColumnNames.columns,
                    SceneRecord.SELECTION_BY_HOME_AND_LABEL,
                    new String[]{
                            ownerMac,
                            "iCLICKSceneObject",
                            homeId,
                            label
                    },
                    null);
        }
        // A null cursor yields a new empty list. Otherwise every row becomes a SceneRecord through
        // DeviceBase.fromCursor, and the cursor is closed before returning.
        if (query != null) {
            List<SceneRecord> list = new ArrayList<SceneRecord>(query.getCount());
            while (query.moveToNext()) {
                list.add(DeviceBase.fromCursor(query, SceneRecord.class));
            }
            query.close();
            return list;
        }
        return new ArrayList<SceneRecord>();
    }

    public static SceneRecord newPlaceholder(String scenename) {
        SceneRecord record = new SceneRecord();
        record.sceneName = scenename;
        record.isPlaceholder = true;
        // Placeholders cannot be deleted, and hasItems is false for them whatever messageStr
        // holds.
        record.deletable = 0;
        return record;
    }

    @Override
    public boolean writeToDatabase(ContentResolver contentResolver, ContentValues contentValues) {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.columns[LABEL_COLUMN], label); //label attribute
        values.put(ColumnNames.columns[HOME_ID_COLUMN], homeId); //Home Id attribute
        values.put(ColumnNames.columns[UID_COLUMN], uid); //uid attribute
        values.put(ColumnNames.columns[DEVICE_MAC_COLUMN], deviceMac); //device mac attribute
        // The caller's values go in last, so on the same key they win: passing label "b" stores
        // "b" rather than this.label.
        if (contentValues != null) {
            values.putAll(contentValues);
        }
        return super.writeToDatabase(contentResolver, values);
    }

    @Override
    public boolean equals(Object other) {
        //记录号相同，或设备ID有效且相同时返回true
        if (other == this) {
            return true;
        } else if (other instanceof SceneRecord) {
            SceneRecord sceneRecord = (SceneRecord) other;
            // Two records are equal when their record ids match, or when both have the same
            // positive deviceId. Two records with deviceId 0 are equal only through recordId.
            return ((recordId == sceneRecord.recordId) ||
                    (deviceId > 0 && deviceId == sceneRecord.deviceId));
        }
        return false;
    }

    /**
     * Filled once by getItems. Nothing in this class resets it when messageStr changes, including
     * copyTo and readFromJson.
     */
    private List<KeyGroup> cachedItems;

    @Override
    public void readFromJson(JSONObject object) throws JSONException {
        // Base fields are read first. Missing record_id and did both become -1, and missing
        // deletable becomes 1.
        super.readFromJson(object);
        homeId = object.optString("home_id", "");
        messageStr = object.optString("ykmessageStr", "");
        sceneName = object.optString("scene_name", "");
        recordId = object.optLong("record_id", -1);
        uid = object.optString("uid", "");
        sceneId = object.optString("scene_id", "");
        label = object.optString("label", "");
        deletable = object.optInt("deletable", 1);
        deviceMac = object.optString("device_mac", "");
        deviceId = object.optLong("did", -1);
        deviceType = object.optString("device_type", "");
        key24G = object.optString("key_2_4g", "");
    }

    public void copyTo(SceneRecord sceneRecord) {
        // cachedItems is not copied, so the target keeps its own parsed list.
        sceneRecord.label = label;
        sceneRecord.recordId = recordId;
        sceneRecord.sceneId = sceneId;
        sceneRecord.uid = uid;
        ((DeviceBase) sceneRecord).uid = super.uid;
        sceneRecord.messageStr = messageStr;
        sceneRecord.deletable = deletable;
        sceneRecord.isPlaceholder = isPlaceholder;
        sceneRecord.homeId = homeId;
        sceneRecord.deviceMac = deviceMac;
        sceneRecord.sceneName = sceneName;
        sceneRecord.synced = synced;
        sceneRecord.deviceId = deviceId;
        sceneRecord.extra = extra;
        sceneRecord.deviceType = deviceType;
        sceneRecord.key24G = key24G;
    }

    public int deleteRecord(ContentResolver contentResolver) {
        // The inherited uid fills the owner slot. recordId is bound as its decimal text, so 42
        // becomes "42".
        return contentResolver.delete(AddressProvider.ProviderUris.contentUri,
                SceneRecord.SELECTION_BY_HOME_AND_RECORD, new String[]{
                        super.uid,
                        "iCLICKSceneObject",
                        homeId,
                        recordId + ""
                });
    }

    // 设备ID有效时返回设备ID，否则返回记录号
    public long getDeviceId() {
        // A deviceId of 0 or -1 falls back to recordId: deviceId -1 with recordId 7 returns 7.
        if (deviceId > 0) return deviceId;

        return recordId;
    }

    public List<KeyGroup> getItems() {
        // An empty messageStr returns a new empty list on each call. After a parse failure
        // cachedItems stays null, so the next call tries parsing again.
        if (!TextUtils.isEmpty(messageStr)) {
            try {
                if (cachedItems == null) {
                    cachedItems = KeyGroup.listFromJson(new JSONArray(messageStr));
                }
                return cachedItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<KeyGroup>(39);
    }

    public boolean hasItems() {
        // A non-placeholder with messageStr "[]" has no items.
        return !isPlaceholder && getItems().size() > 0;
    }
}

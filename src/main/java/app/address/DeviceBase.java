package app.address;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melritor.app.kit.database.AddressProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A record kept as one row of the object table: the owner uid (column 10), the record id (column 11),
 * the kind (type column, = typeName) and the record's JSON. Subclasses read their fields in readFromJson
 * and add index columns in insert/writeToDatabase.
 */
public class DeviceBase {
    /** Arguments: uid. */
    public static final String UID_SELECTION = ColumnNames.UID + "=?";
    /** Arguments: uid, type name. */
    public static final String UID_TYPE_SELECTION = UID_SELECTION + " and " + ColumnNames.TYPE_SELECTION;
    public static final String SELECTION_UID_AND_TYPE = UID_TYPE_SELECTION;
    public static final String BASE_SELECTION = UID_TYPE_SELECTION;
    public static final String TABLE_NAME = UID_TYPE_SELECTION;
    /** Arguments: record id. */
    public static final String RECORD_ID_SELECTION = ColumnNames.RECORD_ID + "=?";
    /** Arguments: uid, type name, record id. */
    public static final String DELETE_SELECTION = UID_TYPE_SELECTION + " and " + RECORD_ID_SELECTION;
    public static final String DEFAULT_SORT_ORDER = ColumnNames.ID + " asc";
    public static final String DEF_SORT_ORDER = DEFAULT_SORT_ORDER;

    public long id = -1;
    public long recordId = -1;
    public String uid = "";
    public String typeName = "";
    /** The JSON this record was read from. */
    public String json = "";

    /** The record id kept in column 11: recordId where a kind sets it, else id. */
    protected long storedRecordId() {
        return recordId != -1 ? recordId : id;
    }

    public void readFromJson(JSONObject json) throws JSONException {
        this.json = json.toString();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json == null || json.isEmpty() ? "{}" : json);
    }

    public boolean loadFromJson(JSONObject object) {
        try {
            // the owner a record's JSON names is its row's uid (records whose own class keeps a uid field of its own, as scenes, lists and queries read this one)
            uid = object.optString("uid", uid);
            readFromJson(object);
            json = object.toString();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean loadFromJson(String text) {
        if (text == null) {
            return false; // screens opened without a record (e.g. the iCLICK remote manager) pass none
        }
        try {
            return loadFromJson(new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean parseJson(String text) {
        return loadFromJson(text);
    }

    public boolean initFromJson(String text) {
        return loadFromJson(text);
    }

    public boolean initFromJson(JSONObject object) {
        return loadFromJson(object);
    }

    public boolean readFromJsonString(String text) {
        return loadFromJson(text);
    }

    public void readFromCursor(Cursor cursor) {
        uid = cursor.getString(10);
        recordId = cursor.getLong(11);
        id = recordId;
        String text = cursor.getString(2);
        if (text != null) {
            loadFromJson(text);
        }
    }

    public boolean insert(ContentResolver cr, ContentValues values) {
        return writeToDatabase(cr, values);
    }

    /** Writes this record, replacing a row of the same uid, kind and record id. */
    public boolean writeToDatabase(ContentResolver cr, ContentValues values) {
        ContentValues cv = new ContentValues();
        cv.put(ColumnNames.TYPE, typeName);
        cv.put(ColumnNames.JSON, json);
        cv.put(ColumnNames.UID, uid);
        cv.put(ColumnNames.RECORD_ID, storedRecordId());
        if (values != null) {
            cv.putAll(values);
        }
        if (cv.getAsLong(ColumnNames.RECORD_ID) != -1) {
            cr.delete(AddressProvider.ProviderUris.CONTENT_URI, DELETE_SELECTION, new String[]{
                    cv.getAsString(ColumnNames.UID), typeName, cv.getAsString(ColumnNames.RECORD_ID)});
        }
        Uri uri = cr.insert(AddressProvider.ProviderUris.CONTENT_URI, cv);
        return uri != null;
    }

    public int delete(ContentResolver cr) {
        return delete(cr, uid, typeName, String.valueOf(storedRecordId()));
    }

    public static int delete(ContentResolver cr, String uid, String typeName, String recordId) {
        return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, DELETE_SELECTION, new String[]{uid, typeName, recordId});
    }

    public static int deleteAll(ContentResolver cr, String uid, String typeName) {
        return cr.delete(AddressProvider.ProviderUris.CONTENT_URI, UID_TYPE_SELECTION, new String[]{uid, typeName});
    }

    public static Cursor queryCursor(ContentResolver cr, String uid, String typeName) {
        return cr.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, UID_TYPE_SELECTION,
                new String[]{uid, typeName}, DEFAULT_SORT_ORDER);
    }

    public static <T extends DeviceBase> T fromCursor(Cursor cursor, Class<T> clazz) {
        T object = newInstance(clazz);
        object.readFromCursor(cursor);
        return object;
    }

    private static <T extends DeviceBase> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    /** Reads one record from a JSONObject or its text; null when the data is neither. */
    public static <T extends DeviceBase> T fromJson(Class<T> clazz, Object data) {
        JSONObject object = null;
        try {
            if (data instanceof JSONObject) {
                object = (JSONObject) data;
            } else if (data != null) {
                object = new JSONObject(data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return null;
        }
        T record = newInstance(clazz);
        return record.loadFromJson(object) ? record : null;
    }

    /**
     * fromJson for the callers that handle the failures themselves: a JSON error, or a record
     * class whose constructor is not accessible, is thrown instead of logged.
     */
    public static <T extends DeviceBase> T fromJsonChecked(Class<T> clazz, JSONObject object) throws JSONException, IllegalAccessException {
        T record;
        try {
            record = clazz.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException | NoSuchMethodException | InstantiationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
        record.readFromJson(object);
        record.json = object.toString();
        return record;
    }

    public static <T extends DeviceBase> T parse(Class<T> clazz, Object data) {
        return fromJson(clazz, data);
    }

    public static <T extends DeviceBase> T parseObject(Class<T> clazz, Object data) {
        return fromJson(clazz, data);
    }

    /** Reads every object of a JSONArray or its text; elements that fail are skipped. */
    public static <T extends DeviceBase> List<T> parseList(Class<T> clazz, Object data) {
        List<T> list = new ArrayList<T>();
        JSONArray array = null;
        try {
            if (data instanceof JSONArray) {
                array = (JSONArray) data;
            } else if (data != null) {
                array = new JSONArray(data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            T record = fromJson(clazz, array.opt(i));
            if (record != null) {
                list.add(record);
            }
        }
        return list;
    }

    public static <T extends DeviceBase> List<T> fromJsonArray(Class<T> clazz, Object data) {
        return parseList(clazz, data);
    }

    /** Inserts every record with the given extra values; returns how many were written. */
    public static int saveList(Collection<? extends DeviceBase> list, ContentResolver cr, ContentValues values) {
        int count = 0;
        if (list != null) {
            for (DeviceBase record : list) {
                if (record.insert(cr, values)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int saveAll(Collection<? extends DeviceBase> list, ContentResolver cr, ContentValues values) {
        return saveList(list, cr, values);
    }

    /** Writes one record through its own insert (which adds its kind's index columns), replacing its old row. */
    public static boolean saveOrUpdate(DeviceBase record, ContentResolver cr, ContentValues values) {
        return record.insert(cr, values);
    }
}

package app.address;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home with its postal address, kept in the object table like the other records; the home the
 * user works in is AddressInfo.current.
 */
public class AddressInfo extends DeviceBase {
    public static final String TYPE_NAME = "com.jalrolor.app.smartlink.model.HomeObject";
    /** The home the user currently works in, or null before one is chosen. */
    public static AddressInfo current = null;

    public long homeId = -1;
    public String homeSid = "";
    public String adminCode = "";
    public String name = "";
    public String contactName = "";
    public String contactPhone = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String detailAddress = "";

    public AddressInfo() {
        typeName = TYPE_NAME;
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        uid = json.optString("uid", uid);
        homeId = json.optLong("home_id", -1);
        id = json.optLong("record_id", homeId);
        homeSid = json.optString("home_sid", "");
        adminCode = json.optString("admin_code", "");
        name = json.optString("home_name", "");
        contactName = json.optString("contact_name", "");
        contactPhone = json.optString("contact_phone", "");
        province = json.optString("province", "");
        city = json.optString("city", "");
        district = json.optString("district", "");
        detailAddress = json.optString("address", "");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("uid", uid);
        json.put("home_id", homeId);
        json.put("record_id", id);
        json.put("home_sid", homeSid);
        json.put("admin_code", adminCode);
        json.put("home_name", name);
        json.put("contact_name", contactName);
        json.put("contact_phone", contactPhone);
        json.put("province", province);
        json.put("city", city);
        json.put("district", district);
        json.put("address", detailAddress);
        return json;
    }

    /** Stores this home (replacing the row of the same home). */
    public boolean save(ContentResolver cr, ContentValues values) {
        try {
            json = toJson().toString();
        } catch (JSONException e) {
            return false;
        }
        return insert(cr, values);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? getFullAddress() : name;
    }

    /** Province, city, district and street joined, the empty parts left out. */
    public String getFullAddress() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{province, city, district, detailAddress}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /** Overlays the address fields a bundle carries (keys = JSON names) onto the given home. */
    public static void readFromBundle(AddressInfo address, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        address.id = bundle.getLong("record_id", address.id);
        address.homeId = bundle.getLong("home_id", address.homeId);
        address.name = bundle.getString("home_name", address.name);
        address.adminCode = bundle.getString("admin_code", address.adminCode);
        address.contactName = bundle.getString("contact_name", address.contactName);
        address.contactPhone = bundle.getString("contact_phone", address.contactPhone);
        address.province = bundle.getString("province", address.province);
        address.city = bundle.getString("city", address.city);
        address.district = bundle.getString("district", address.district);
        address.detailAddress = bundle.getString("address", address.detailAddress);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * The admin code of a province and city in the app's address table (the rows the address
     * picker reads); the first row of the province when the city has none; "" when neither is there.
     */
    public static String findAdminCode(ContentResolver cr, String province, String city) {
        String[] projection = {"admin_code"};
        android.net.Uri uri = com.melritor.app.kit.database.AddressProvider.AddressTable.CONTENT_URI;
        android.database.Cursor cursor = cr.query(uri, projection, "province=? and city=?", new String[]{province, city}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = cr.query(uri, projection, "province=?", new String[]{province}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return "";
                }
            }
            String code = cursor.getString(0);
            return code == null ? "" : code;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

/*
 * Holds the address of a device's 2.4g link, read from and written back to JSON; a parse failure
 * or a missing "2.4g" object leaves the address empty rather than throwing.
 */
package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Address24g {
    private String address = "";

    public Address24g() {
    }

    public static Address24g fromJson(String source) {
        Address24g result = new Address24g();
        try {
            JSONObject object = new JSONObject(source);
            // Only the nested "2.4g" object is read, so a top-level "address" key is ignored.
            JSONObject ble = object.optJSONObject("2.4g");
            if (ble != null) {
                result.address = ble.optString("address", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getAddress() {
        return address;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the inner object alone, without the "2.4g" wrapper that fromJson looks for.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject ble = new JSONObject();
        ble.put("address", address);
        return ble;
    }
}

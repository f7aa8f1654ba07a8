/*
 * Carries a Bluetooth LE device's address, vendor, product, protocol and disconnect setting.
 * fromJson reads them from the "ble" object inside a JSON string, and toJson writes them back as a
 * flat object. Empty or unparseable input yields the field defaults, and setProtocol keeps
 * protocol non-empty.
 */
package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BleInfo {
    public String address = "";
    public String vendor = "";
    public String product = "";
    public String protocol = "0000";
    public int disconnect = 0;

    public BleInfo() {
    }

    public static BleInfo fromJson(String source) {
        BleInfo result = new BleInfo();
        try {
            if (!TextUtils.isEmpty(source)) {
                JSONObject object = new JSONObject(source);
                JSONObject ble = object.optJSONObject("ble");
                if (ble != null) {
                    // "address" wins over "ble_address"; if neither key is present the address
                    // stays empty.
                    if (ble.has("address")){
                        result.address = ble.optString("address", "");
                    } else if (ble.has("ble_address")){
                        result.address = ble.optString("ble_address", "");
                    }
                    // These defaults apply only when the "ble" object exists but lacks the key.
                    // Without that object, vendor and product keep their empty initial values.
                    result.vendor = ble.optString("vendor", "1915");
                    result.product = ble.optString("product", "eeee");
                    result.disconnect = ble.optInt("disconnect", 0);
                    result.protocol = ble.optString("protocol", "0000");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }



    public boolean hasAddress() {
        return !TextUtils.isEmpty(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProtocol(String protocol){
        // Null or empty falls back to "0000", the same value the field starts with and fromJson
        // uses as its default.
        this.protocol = TextUtils.isEmpty(protocol) ? "0000" : protocol;
    }

    public void setVendorProduct(String vendor, String product, int disconnect) {
        this.vendor = vendor;
        this.product = product;
        this.disconnect = disconnect;
    }

    /**
     * Always writes the key "address", never "ble_address", and returns the inner object without a
     * "ble" wrapper.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject ble = new JSONObject();
        ble.put("address", address);
        ble.put("vendor", vendor);
        ble.put("product", product);
        ble.put("disconnect", disconnect);
        ble.put("protocol", protocol);
        return ble;

    }

}

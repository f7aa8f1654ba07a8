/*
 * Plain record of a brand entry (icon, id, brand name and index, category) mapped field by field
 * onto a flat JSON object in both directions.
 */
package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandInfo {
    public String icon = "";
    public String id = "";
    public String brand = "";
    public String brandIndex = "";
    public String categoryId = "";
    public String categoryName = "";

    public BrandInfo() {
    }

    public static BrandInfo fromJson(String s) {
        BrandInfo result = new BrandInfo();
        // Null or empty input, or text that fails to parse, returns an instance with every field
        // empty. Once the object parses, each missing key gives an empty string.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject object = new JSONObject(s);
                result.icon = object.optString("icon", "");
                result.id = object.optString("id", "");
                // The brand name and its index travel under "pinpai" and "pinpai_index". toJson
                // writes the same keys, so a change to either key must be made in both methods.
                result.brand = object.optString("pinpai", "");
                result.brandIndex = object.optString("pinpai_index", "");
                result.categoryId = object.optString("category_id", "");
                result.categoryName = object.optString("category_name", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("icon", icon);
        object.put("id", id);
        object.put("pinpai", brand);
        object.put("pinpai_index", brandIndex);
        object.put("category_id", categoryId);
        object.put("category_name", categoryName);
        return object;
    }
}

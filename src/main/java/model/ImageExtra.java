package model;

import org.json.JSONException;
import org.json.JSONObject;

/** What the user already chose (type, brand, model) sent along with a remote photo. */
public class ImageExtra {
    public String typeCode = "";
    public String brandId = "";
    public String modelId = "";

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("type_code", typeCode);
            json.put("brand_id", brandId);
            json.put("model_id", modelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

/*
 * Reads and writes an optional "ccConfigTree" object inside a JSON document, holding it as a
 * CecDevice tree. parse builds the config from text, and writeJson puts the tree back into a
 * caller-supplied JSONObject.
 */
package app.device;

import android.text.TextUtils;

import com.jalrolor.app.smartlink.cc.CecDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class CcConfig {

    public CecDevice configTree;

    /**
     * Always returns a non-null CcConfig: for null or empty text, a missing key or malformed JSON,
     * configTree stays null; a parse error is only printed.
     */
    public static CcConfig parse(String json) {
        CcConfig ccConfig = new CcConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("ccConfigTree")) {
                    JSONObject configTree = jsonObject.getJSONObject("ccConfigTree");
                    ccConfig.configTree = CecDevice.fromJson(configTree);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ccConfig;
    }

    public void writeJson(JSONObject json) throws JSONException {
        // With no tree loaded, the key is left out entirely instead of being written as null.
        if (configTree != null) {
            json.put("ccConfigTree", configTree.toJson());
        }
    }
}

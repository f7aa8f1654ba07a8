/*
 * Reads a shortcut's device sid from a JSON string stored in a Bundle under one fixed key, and can
 * remove that entry. fromBundle removes the entry after reading a sid, so a second call on the
 * same bundle returns an instance with sid -1 and isSidSet false.
 */
package app.device.command;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutInfo {
    public long sid = -1;
    private boolean hasSid = false;

    public ShortcutInfo() {
    }

    /**
     * Removes the entry whether or not it holds a sid; a null bundle is ignored.
     */
    public static void clearFromBundle(Bundle bundle){
        if (bundle != null){
            if (bundle.containsKey("DeviceShortcutObject:Shortcut_info")) {
                bundle.remove("DeviceShortcutObject:Shortcut_info");
            }
        }
    }

    public static ShortcutInfo fromBundle(Bundle bundle) {
        ShortcutInfo info = new ShortcutInfo();
        if (bundle != null) {
            if (bundle.containsKey("DeviceShortcutObject:Shortcut_info")) {
                try {
                    JSONObject shortcut = new JSONObject(bundle.getString("DeviceShortcutObject:Shortcut_info"));
                    // The entry is removed only when it has a "sid" key. JSON without one, or text
                    // that fails to parse, stays in the bundle.
                    if (shortcut.has("sid")) {
                        info.sid = shortcut.optLong("sid", -1);
                        // This flag tells a stored -1 apart from having no sid at all.
                        info.hasSid = true;
                        bundle.remove("DeviceShortcutObject:Shortcut_info");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("sid", this.sid);
        return result;
    }

    public boolean isSidSet() {
        return hasSid;
    }

}

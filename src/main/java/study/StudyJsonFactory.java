package study;

import org.json.JSONException;
import org.json.JSONObject;

import iclick.remote.ICLickRemoteHelper;

/**
 * The category ("dalei") JSON the add-device flows pass on for a device type: its record id,
 * type and protocol type (the brand chooser asks the cloud for that type's brands) with the type's
 * icon, as the choosers read it.
 */
public final class StudyJsonFactory {
    private StudyJsonFactory() {
    }

    /** Null when the JSON cannot be built. */
    public static JSONObject create(int deviceType) {
        try {
            JSONObject json = new JSONObject();
            json.put("record_id", String.valueOf(deviceType));
            json.put("device_type", String.valueOf(deviceType));
            json.put("protocol_type", String.valueOf(deviceType));
            json.put("device_icon", ICLickRemoteHelper.getDeviceIconUrl(deviceType));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}

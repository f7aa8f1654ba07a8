package tvchannel;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One favourite TV channel of a set-top box remote as the cloud keeps it
 * ("app.remote.channel.collections.*"): its record, home and device, a name and the channel
 * number, whose digits are sent as number keys.
 */
public class ModeUtils {
    public long recordId;
    public String homeId = "";
    public String deviceId = "";
    public String name = "";
    /** The channel number (the digits keyed in to select it), "key_indexes" in the cloud record. */
    public String number = "";

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    public static ModeUtils fromJson(JSONObject object) {
        ModeUtils channel = new ModeUtils();
        channel.recordId = object.optLong("record_id", 0L);
        channel.homeId = object.optString("home_id", "");
        channel.deviceId = object.optString("device_id", "");
        channel.name = object.optString("name", "");
        channel.number = object.optString("key_indexes", "");
        return channel;
    }

    /** The channels of a list answer; null when there is no list. */
    public static List<ModeUtils> fromJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<ModeUtils> channels = new ArrayList<ModeUtils>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                channels.add(fromJson(object));
            }
        }
        return channels;
    }

    /** The channel record in the text of an answer; null when the text is no JSON object. */
    public static ModeUtils fromBytes(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(body));
        } catch (JSONException e) {
            return null;
        }
    }
}

package app.media;

import app.address.DeviceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture entry of a list answer (a title, the URL of its cover image and its kind; kind 3 is
 * shown with a play badge).
 */
public class Cover extends DeviceBase {
    public String title = "";
    public String coverUrl = "";
    public int type = 0;

    @Override
    public void readFromJson(JSONObject object) throws JSONException {
        super.readFromJson(object);
        title = object.optString("title", "");
        coverUrl = object.optString("cover_url", "");
        type = object.optInt("type", 0);
    }
}

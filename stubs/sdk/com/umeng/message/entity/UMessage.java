// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (no registry serves the Umeng SDK).
// Only the members the app uses: the message fields, the JSON constructor and getRaw().
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String custom;
    public String activity;
    public String url;
    public Map<String, String> extra;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.getString("msg_id");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title", "");
        text = body.optString("text", "");
        custom = body.optString("custom", "");
        activity = body.optString("activity", "");
        url = body.optString("url", "");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                extra.put(k, ex.optString(k));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}

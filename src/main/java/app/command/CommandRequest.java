/*
 * Holds a command name and request text and serializes both as the cmd and req fields of a JSON
 * object.
 */
package app.command;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest {
    public String cmd;
    public String req;
    public CommandRequest(){
        cmd = "";
        req = "";
    }
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("req", req);
        return json;
    }
}

/*
 * Holds one command reply and parses it from JSON text.
 */
package app.command;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandReply {
    public String cmd;
    public String req;
    public int code;
    public String reply;
    public CommandReply(){
        cmd = "";
        req = "";
        code = 0;
        reply = "";
    }

    /**
     * cmd is required, so a reply without it throws JSONException. req, code and reply default to
     * empty or 0 when absent.
     */
    public static CommandReply parse(String json) throws JSONException {
        JSONObject parsed = new JSONObject(json);
        CommandReply reply = new CommandReply();
        reply.cmd = parsed.getString("cmd");
        reply.req = parsed.optString("req", "");
        reply.code = parsed.optInt("code", 0);
        reply.reply = parsed.optString("reply", "");
        return reply;
    }
}

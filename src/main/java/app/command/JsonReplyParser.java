/*
 * Parses device replies whose payload is hex-encoded JSON text in a configured charset into
 * DeviceState objects tied to the command that triggered them. Only the command-aware path
 * produces results; the timestamp-only path always yields null.
 */
package app.command;

import app.device.command.CommandList.Command;
import app.heatpump.DeviceState;
import app.modbus.parser.ParserFactory;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReplyParser extends ParserFactory {
    String charset;
    public JsonReplyParser(String charset) {
        this.charset = charset;
    }
    @Override
    public DeviceState createResponse(String dataString, long timestamp) {
        return null;
    }

    @Override
    public DeviceState createResponseFor(String dataString, Command dataCommand) {
        // dataString is hex; decode it with charset and make sure it is JSON
        byte[] bytes = ByteUtils.hexToBytes(dataString);
        String response = null;
        try {
            response = new String(bytes, charset);
            // The parsed object serves only as a validity check, and the stored text is the
            // decoded string itself. Invalid JSON or an unsupported charset yields null.
            JSONObject parsed = new JSONObject(response);
            // construct
            DeviceState ds = new DeviceState(dataCommand.protocol);
            ds.sessionId = dataCommand.sid;
            ds.jsonText = response;
            DebugLog.debugPrint("JSONReqAndReplyHelper", "parseResponse " + response);
            return ds;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

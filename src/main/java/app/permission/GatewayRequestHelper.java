/*
 * Builds the JSON body for a gateway call, with the command under "method" and the parameters
 * under "para", then passes request and parameters to the default BaseFavorConfig's
 * prepareRequest.
 */
package app.permission;

import app.util.DebugLog;
import core.BaseFavorConfig;
import app.util.RequestHelper;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayRequestHelper extends RequestHelper {
    /**
     * SneakyThrows rethrows a JSONException without declaring it. This variant always runs
     * prepareRequest and logs the finished request.
     */
    @SneakyThrows
    public static JSONObject buildRequest(String cmd, JSONObject param) {
        JSONObject request = new JSONObject();
        request.put("method", cmd);
        request.put("para", param);

        BaseFavorConfig.getDefault().prepareRequest(request, param);

        DebugLog.log("QADKAppGatewayRequestHelper", "buildRequestData " + request.toString());
        return request;
    }

    /**
     * Declares JSONException instead, runs prepareRequest only when withExtraParams is true, and
     * does not log.
     */
    public static JSONObject buildRequestChecked(String cmd, JSONObject param, boolean withExtraParams) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("method", cmd);
        request.put("para", param);

        if(withExtraParams) {
            BaseFavorConfig.getDefault().prepareRequest(request, param);
        }

        return request;
    }
}

/*
 * Sends gateway requests, asynchronously with a task handle or synchronously with an ApiResponse,
 * to one fixed endpoint. JSON requests that have a "method" key get the default configuration
 * parameters appended first. The request's string form is then passed to
 * ApiUrls.buildEncryptedQuery, so a non-JSON object is sent through its toString without any added
 * parameters.
 */
package app.device.edit;

import core.BaseFavorConfig;
import app.common.toast.ApiUrls;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.TaskRunner;

import org.json.JSONObject;

public class GatewayRequestHelper extends app.permission.GatewayRequestHelper {


    public static TaskRunner.TaskHandle requestAsync(boolean cache, Object method, RequestHelper.RequestCallback callback) {
        if(method instanceof JSONObject){
            JSONObject request= (JSONObject) method;
            // Only the presence of includeRequestBodySystemParam is checked, so any value for it,
            // even false, stops the parameters from being appended.
            if (request.has("method") && (!request.has("includeRequestBodySystemParam")) ) {
                BaseFavorConfig.getDefault().appendParams(request);
            }
        }
        DebugLog.debugPrint("MyAppGatewayRequestHelper", "requestAsync request = " + method);
        return RequestHelper.request("https://gateway.example/api/gateway.aspx", cache, ApiUrls.buildEncryptedQuery(method.toString(), false), callback);
    }


    public static ApiResponse requestSync(boolean cache, Object method) {
        if(method instanceof JSONObject){
            JSONObject request= (JSONObject) method;
            if (request.has("method") && (!request.has("includeRequestBodySystemParam")) ) {
                BaseFavorConfig.getDefault().appendParams(request);
            }
        }
        DebugLog.debugPrint("MyAppGatewayRequestHelper", "requestSync request = " + method);
        return RequestHelper.requestSync("https://gateway.example/api/gateway.aspx", cache, ApiUrls.buildEncryptedQuery(method.toString(), false));
    }
}

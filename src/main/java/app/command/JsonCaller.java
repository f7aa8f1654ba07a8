/*
 * Sends an action with JSON data through GatewayRequestHelper asynchronously and passes the result
 * to one callback. If building the request throws JSONException, the callback instead gets a
 * response with code 0 and the application's error message, called at once on the caller's thread.
 */
package app.command;

import app.util.RequestHelper;
import app.util.ApiResponse;
import app.common.toast.SmartLinkApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCaller {
    public static void send(String action, JSONObject dataJSON, ApiResponse.ApiCallback callback) {
        sendRequest(action, false, dataJSON, callback);
    }

    static public void sendRequest(String action, boolean debugTip, JSONObject dataJSON, final ApiResponse.ApiCallback callback) {
        try {
            JSONObject reqJSON = GatewayRequestHelper.buildRequestChecked(action, dataJSON, true);

            GatewayRequestHelper.requestAsync(debugTip, reqJSON, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    callback.onResponse(response);
                }

                @Override
                public void onResult(ApiResponse response) {

                }
            });
        } catch (JSONException e) {
            ApiResponse response = new ApiResponse();
            response.code = 0;
            response.message = SmartLinkApplication.current().getErrorMessage(e);
            callback.onResponse(response);
        }
    }
}

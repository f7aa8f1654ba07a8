/*
 * Sends JSON requests to a fixed gateway endpoint, either asynchronously or synchronously. Both
 * paths first let BaseFavorConfig append its parameters to a JSONObject that carries method and
 * lacks includeRequestBodySystemParam. They then encrypt the text with ApiUrls.buildEncryptedQuery
 * and hand it to RequestHelper.
 */
package app.command;

import app.common.toast.ApiUrls;
import core.BaseFavorConfig;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.TaskRunner;

import org.json.JSONObject;

public class GatewayRequestHelper extends app.permission.GatewayRequestHelper {
	private static final String API_GATEWAY = "https://app.example/api/gateway.ashx";
	public static TaskRunner.TaskHandle requestAsync(boolean zip, Object json, RequestHelper.RequestCallback callback) {

		if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			// 加入system_params
			boolean shouldAppendSystemParams = o.has("method") && !o.has("includeRequestBodySystemParam");
			if (shouldAppendSystemParams) {
				BaseFavorConfig.getDefault().appendParams(o);
			}
		}


		DebugLog.debugPrint("MyAppGatewayRequestHelper", "requestAsync request = " + json);
		String query = ApiUrls.buildEncryptedQuery(json.toString(), false);
		return RequestHelper.request(API_GATEWAY, zip, query, callback);
	}

	public static ApiResponse requestSync(boolean zip, Object json) {

		if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			// 加入system_params
			boolean shouldAppendSystemParams = o.has("method") && !o.has("includeRequestBodySystemParam");
			if (shouldAppendSystemParams) {
				BaseFavorConfig.getDefault().appendParams(o);
			}
		}

		DebugLog.debugPrint("MyAppGatewayRequestHelper", "requestSync request = " + json);
		String query = ApiUrls.buildEncryptedQuery(json.toString(), false);

		// Uses the same preparation as requestAsync, but returns the response directly instead of
		// through a callback.
		return RequestHelper.requestSync(API_GATEWAY, zip, query);
	}
}

package app.permission;

import app.core.ByteUtil;
import app.log.DeviceLog;
import app.util.RequestHelper;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayRequestHelper extends RequestHelper {
    /**
     * JSON errors are rethrown unchecked instead of declared.
     */
    @SneakyThrows
    public static JSONObject buildRequest(String cmd, JSONObject param) {
        JSONObject request = new JSONObject();
        request.put("method", cmd);
        // The key is "para" as written.
        request.put("para", param);

        ByteUtil.getInstance().appendParams(request, param);

        // Logs the whole request including parameters.
        DeviceLog.log("QADKAppGatewayRequestHelper", "buildRequestData " + request.toString());
        return request;
    }

    /**
     * Same request as buildRequest, with extra parameters optional, no logging and the checked
     * exception declared.
     */
    public static JSONObject buildRequestChecked(String cmd, JSONObject param, boolean withExtraParams) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("method", cmd);
        request.put("para", param);

        if(withExtraParams) {
            ByteUtil.getInstance().appendParams(request, param);
        }

        return request;
    }
}

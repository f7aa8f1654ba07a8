package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a cloud request: code 1 is success (0 and negatives are failures, -1001 a local
 * error, -1002 cancelled), message the text for the user, data the "data" object of the answer
 * (dataArray when "data" is an array, body its raw text) and json the whole answer.
 */
public class ApiResponse {
    public static final int CODE_SUCCESS = 1;

    public int code;
    public String message;
    public JSONObject data;
    public JSONArray dataArray;
    public String body;
    public JSONObject json;
    /** What a task built from the answer (a list, an object), for its caller. */
    public Object result;

    /** Receives the answer of an asynchronous request on the main thread. */
    public interface ApiCallback {
        void onResponse(ApiResponse response);
    }

    /** A failed request as an exception (message for the user, the cause). */
    public static class ApiException extends Exception {
        public ApiException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /** Reads an answer {"code":..,"message":..,"data":..}; text that is no JSON gives code -1 with the text as message. */
    public static ApiResponse parse(String text) {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject json = new JSONObject(text);
            response.json = json;
            response.code = json.optInt("code", -1);
            response.message = json.optString("message", json.optString("msg", ""));
            Object data = json.opt("data");
            if (data instanceof JSONObject) {
                response.data = (JSONObject) data;
            } else if (data instanceof JSONArray) {
                response.dataArray = (JSONArray) data;
            }
            response.body = data == null || data == JSONObject.NULL ? "" : data.toString();
        } catch (JSONException e) {
            response.code = -1;
            response.message = text;
            response.body = "";
        }
        return response;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + ", data=" + (data != null ? data : dataArray) + "}";
    }
}

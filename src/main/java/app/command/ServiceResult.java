package app.command;

import app.util.ApiResponse;
import app.util.DebugLog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的接口数据对象
 * 继承于基类 ApiResponse ,将接口逻辑规范处理
 *
 * 特殊性的可以通过json方式对应data中的json字符串再次解析
 * 业务逻辑:
 *          分解特殊值 commandType  类型
 */
public class ServiceResult extends ApiResponse {


    /**
     * This default is overwritten with -1 whenever the JSON parses and has no commandType. It
     * stays 0 only for empty or unparseable input.
     */
    public int commandType = 0;

    /**
     * 服务器返回的数据封装到此对象当中,并且将数据成功与失败的结果也封装起来,方便解析
     */
    public static ServiceResult parse(String jsonString) {
        ServiceResult resultObject = new ServiceResult();
        resultObject.body = jsonString;
        // Empty input returns an object whose code and message are left at their defaults, with only
        // body (the input text) set.
        if (TextUtils.isEmpty(jsonString)) {
            return resultObject;
        }

        try {
            JSONObject responseObject = new JSONObject(jsonString);
            // The code must be present and numeric. If it is not, parseInt throws
            // NumberFormatException, which the JSONException handler below does not catch.
            resultObject.code = Integer.parseInt(responseObject.getString("code"));
            resultObject.message = responseObject.getString("msg");

            resultObject.commandType = responseObject.optInt("commandType",-1);

            DebugLog.debugPrint("ServiceResultObject", "code = " + resultObject.code);//响应的错误码
            DebugLog.debugPrint("ServiceResultObject", "msg = " + resultObject.message);//响应的提示消息
            //这里如果返回的是 json 类型,则解析存储data对象,否则存储data字符串
            try {
                //如果是json对象
                resultObject.data = responseObject.getJSONObject("data");
            } catch (JSONException e) {
                //纯data字符串
                resultObject.body = responseObject.optString("data", resultObject.body);//非json类型
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure, message holds the exception text, and the fields already set before
            // the failure are kept.
            resultObject.message = e.getMessage();
        }

        return resultObject;
    }
}

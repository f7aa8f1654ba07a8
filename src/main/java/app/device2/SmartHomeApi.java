/*
 * Requests the control protocol for one of three smart-home services and delivers it
 * asynchronously as a DeviceControllerObject. The service type chooses protocol_type and
 * protocol_index, the current remote adds template_id and device_mac, and the optional map is
 * merged last. onResult converts response.data and onComplete passes the response to the caller. A
 * failure while building the request reaches the callback at once with code -1.
 */
package app.device2;

import app.common.toast.SmartLinkApplication;
import app.address.DeviceBase;
import app.device.command.DeviceControllerObject;
import app.util.ApiResponse;
import app.util.RequestHelper;

import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import java.util.HashMap;

import org.json.JSONObject;

import account.AccountInfo;

/**
 * iCLICK智能家居
 *
 */
public class SmartHomeApi {

    /**
     * 获取对应服务对应的控制协议
     *
     * @param type 服务类型，取值 1、2、3
     * @param optional 有些服务需要额外的信息，需要此参数来传递
     */
    public static void fetchSmartHomeProtocol(int type, HashMap<String, String> optional, final ResultCallback callback) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", account.uid);
            requestData.put("pwd", account.pwd);

            // Types 1, 2 and 3 all send protocol_type 4007, with protocol_index 30, 4007 and 31 in
            // turn; any other type sends neither key and still makes the request.
            switch (type) {
                case 1:
                    requestData.put("protocol_type", 4007);
                    requestData.put("protocol_index", 30);
                    break;
                case 2:
                    requestData.put("protocol_type", 4007);
                    requestData.put("protocol_index", 4007);
                    break;
                case 3:{
                    requestData.put("protocol_type", 4007);
                    requestData.put("protocol_index", 31);

                    // Type 3 needs an entry keyed "optional" in the map; without it the
                    // IllegalArgumentException is caught below and the callback gets code -1 with
                    // no request sent.
                    if (optional == null || !optional.containsKey("optional")) {
                        throw new IllegalArgumentException("You must supply optional key-value pair in params");
                    }
                    break;
                }
                default:
                    break;
            }
            requestData.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            if (ICLickRemoteHelper.currentRemote != null) {
                requestData.put("device_mac", ICLickRemoteHelper.currentRemote.mac);
            }
            // optional entries are written after everything else, so they can replace any key
            // above, including protocol_index, and for type 3 the "optional" entry itself is sent
            // as a request field.
            if (optional != null) {
                for (String key : optional.keySet()) {
                    requestData.put(key, optional.get(key));
                }
            }

            app.command.GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.smarthome.iclick.get", requestData),
                    new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse response) {
                            callback.onResult(response);
                        }

                        @Override
                        public void onResult(ApiResponse response) {
                            // Conversion runs only on success; a failure turns the response into
                            // code -1 and leaves result unchanged.
                            if (response.isSuccess()) {
                                try {
                                    response.result = DeviceBase.fromJson(DeviceControllerObject.class,response.data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response.code = -1;
                                    response.message = SmartLinkApplication.current().getErrorMessage(e);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse errorResponse = new ApiResponse();
            errorResponse.code = -1;
            errorResponse.message = SmartLinkApplication.current().getErrorMessage(e);
            callback.onResult(errorResponse);
        }
    }
}

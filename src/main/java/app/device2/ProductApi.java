/*
 * Runs blocking gateway queries for brand lists, IP device details and 2.4G codes, each built from
 * the current account's uid and pwd plus caller-supplied keys. Successful raw responses of the
 * first two are handed to an optional ResultListener, while the code query converts its data into
 * a BrandRecord itself. parseBrandList turns a brand-list reply into BrandRecord objects whose tag
 * holds the item description. Errors, including a JSONException thrown by the listener, come back
 * as a new response with code -1.
 */
package app.device2;

import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.util.ApiResponse;

import android.content.Context;
import android.text.TextUtils;

import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

public class ProductApi {

    /**
     * An empty or null protocolType is sent as an empty string; params are merged last and can
     * overwrite uid, pwd or protocol_type.
     */
    public static ApiResponse queryBrandsByProtocol(String protocolType, HashMap<String, String> params, ResultListener listener) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        ApiResponse result;
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", account.uid);
            requestData.put("pwd", account.pwd);
            requestData.put("protocol_type", TextUtils.isEmpty(protocolType) ? "" : protocolType);
            if (params != null) {
                for (String key : params.keySet()) {
                    requestData.put(key, params.get(key));
                }
            }
            result = app.device.edit.GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.ip.pinpai.get_v6", requestData));
            // The listener runs only on success. If it throws, the server's response is discarded
            // and a new error response is returned in its place.
            if (result.isSuccess() && listener != null) {
                listener.onResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.code = -1;
            result.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return result;
    }

    /**
     * Same pattern as queryBrandsByProtocol with brand_id added; org.json drops a key put with a
     * null value, so a null brandId leaves brand_id out.
     */
    public static ApiResponse fetchIpDetail(String protocolType, String brandId, HashMap<String, String> params, ResultListener listener) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        ApiResponse result;
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("uid", account.uid);
            requestData.put("pwd", account.pwd);
            requestData.put("protocol_type", TextUtils.isEmpty(protocolType) ? "" : protocolType);
            requestData.put("brand_id", brandId);

            if (params != null) {
                for (String key : params.keySet()) {
                    requestData.put(key, params.get(key));
                }
            }

            result = app.command.GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("app.get.ip.detail", requestData));
            if (result.isSuccess() && listener != null) {
                listener.onResult(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.code = -1;
            result.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return result;
    }

    /**
     * Fetches a code record by 2.4G address; ble_address is sent only when a remote is selected,
     * and the response is converted in place by applyCodeResult before it is returned.
     */
    public static ApiResponse fetchCodeBy24g(Context context, String rf24gAddress, String ipCom, String protocolType, String codeId) {
        ApiResponse result;
        try {

            AccountInfo account = AccountManager.getInstance().getAccount();
            JSONObject data = new JSONObject();
            data.put("uid", account.uid);
            data.put("pwd", account.pwd);
            data.put("protocol_type", protocolType);
            data.put("code_id", codeId);
            data.put("rf2_4g_address", rf24gAddress);
            data.put("ip_com", ipCom);
            data.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            if (ICLickRemoteHelper.currentRemote != null) {
                data.put("ble_address", ICLickRemoteHelper.currentRemote.mac);
            }
            result = app.command.GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("app.get.ip.code.2_4g.byrecordid", data));
            applyCodeResult(context, result);
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse();
            result.code = -1;
            result.message = SmartLinkApplication.current().getErrorMessage(e);
        }
        return result;
    }

    /**
     * 解析网络返回结果为控制器结构
     *
     * @param context  上下文对象
     * @param response 网络返回结果
     */
    private static void applyCodeResult(Context context, ApiResponse response) {
        // Only a successful response is converted; a conversion failure sets code -1 without
        // printing the stack trace, and result keeps its previous value.
        if (response.isSuccess()) {
            try {
                response.result = DeviceBase.fromJson(BrandRecord.class,response.data);
            } catch (Exception e) {
                response.code = -1;
                response.message = SmartLinkApplication.current().getErrorMessage(e);
            }
        }
    }

    /**
     * Builds one BrandRecord per element of response.dataArray. Fields read with getString are
     * required, so an element missing model, brand, record_id, protocol_type, uart, brand_id,
     * port, control, useMaping or Desc throws JSONException and aborts the whole list; only
     * device_icon and guild are optional.
     */
    public static List<BrandRecord> parseBrandList(ApiResponse response) throws JSONException {
        List<BrandRecord> controllers;
        BrandRecord controller;
        JSONObject jsonObject, data;
        controllers = new ArrayList<>(response.dataArray.length());

        for (int i = 0; i < response.dataArray.length(); i++) {
            jsonObject = response.dataArray.getJSONObject(i);
            data = new JSONObject();
            String modelString = jsonObject.getString("model");

            // The brand fills device_setname, device_name and device_pinpai, while the model goes
            // to device_model.
            data.put("device_setname", jsonObject.optString("brand") );
            data.put("device_name", jsonObject.optString("brand") );
            data.put("device_icon", jsonObject.optString("device_icon") );
            data.put("device_model",modelString);
            data.put("device_pinpai",jsonObject.getString("brand"));

            data.put("record_id", jsonObject.getString("record_id"));
            data.put("protocol_type", jsonObject.getString("protocol_type"));

            data.put("uart_port", jsonObject.getString("uart"));
            data.put("code_id", jsonObject.getString("brand_id"));


            data.put("ip_control_port", jsonObject.getString("port")); //  控制端口
            data.put("ip_control_method", jsonObject.getString("control"));
            data.put("ip_control_protocol", jsonObject.getString("useMaping"));
            String guild = jsonObject.optString("guild","");
            // A literal "null" string in guild is treated as missing, so device_config_guild holds
            // either real text or an empty string.
            if ("null".equals(guild)) {
                guild = "";
            }
            data.put("device_config_guild", guild); // 全局配置指引

            controller =  DeviceBase.fromJson(BrandRecord.class,data);
            // tag keeps the raw Desc string, which DeviceTextHolder shows as its label.
            controller.tag = jsonObject.getString("Desc");
            controllers.add(controller);
        }

        return controllers;
    }

}

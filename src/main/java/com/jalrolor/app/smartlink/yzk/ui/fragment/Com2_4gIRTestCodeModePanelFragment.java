/*
 * Looks up brands and models through the gateway instead of the BLE path of its parent. It sends a
 * synchronous request with method "app.get.brandandmodel.powercode_usb", carrying the account uid
 * and pwd plus the brand and category of deviceBrand. If building the JSON fails, it returns a
 * response with code -1 and the exception message, so callers handle it like a failed request.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.util.ApiResponse;

import app.command.GatewayRequestHelper;


import app.common.toast.SmartLinkApplication;

import account.AccountManager;

import account.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Com2_4gIRTestCodeModePanelFragment extends BleIRTestCodeModePanelFragment {
    @Override
    protected ApiResponse requestBrandModel() {
        try {
            AccountInfo account = AccountManager.getInstance().getAccountInfo();
            JSONObject parameter = new JSONObject();
            parameter.put("uid", account.uid);
            parameter.put("pwd", account.pwd);
            parameter.put("brand", deviceBrand.brand);
            parameter.put("category", deviceBrand.categoryId);

            return GatewayRequestHelper.requestSync(false, GatewayRequestHelper.buildRequestChecked("app.get.brandandmodel.powercode_usb", parameter, false));
        } catch (JSONException e) {
            e.printStackTrace();
            ApiResponse errorResponse = new ApiResponse();
            errorResponse.code = -1;
            errorResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
            return errorResponse;
        }
    }
}

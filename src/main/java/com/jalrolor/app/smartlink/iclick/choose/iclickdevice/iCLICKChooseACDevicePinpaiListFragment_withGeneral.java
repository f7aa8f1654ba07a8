/*
 * Supplies the air-conditioner brand-list request for the inherited brand list page. It builds a
 * JSON body with the account's uid and password and the category's protocol type. When a remote is
 * selected, it adds that remote's MAC, template id and model. The body is then sent synchronously
 * through the gateway helpers.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.util.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.GatewayRequestHelper;


import iclick.remote.ICLickRemoteHelper;

/**
 * 品牌列表页
 */
public class iCLICKChooseACDevicePinpaiListFragment_withGeneral extends iCLICKChooseDevicePinpaiListFragment_withGeneral {

    @Override
    protected ApiResponse requestDeviceList() throws JSONException {
        final JSONObject jsonData = new JSONObject();
        jsonData.put("uid", account.uid);
        jsonData.put("pwd", account.pwd);
        jsonData.put("protocol_type", categoryObject.protocolType);
        // With no current remote, the request is sent without the iclick_mac, template_id and
        // iCLICK_Type fields.
        if (ICLickRemoteHelper.currentRemote != null) {
            jsonData.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
            jsonData.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            //根据桥子型号获取能学习的品牌列表
            jsonData.put("iCLICK_Type", ICLickRemoteHelper.parseRemoteInfo(ICLickRemoteHelper.currentRemote).model);
        }
        // buildRequest is fully qualified because the imported GatewayRequestHelper is the one in
        // app.command, used here for requestSync.
        return GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.ac.pinpai.get_v6", jsonData));
    }

}

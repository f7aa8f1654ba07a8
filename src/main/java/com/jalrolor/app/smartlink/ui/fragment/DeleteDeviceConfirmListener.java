/*
 * Confirm handler for the delete dialog opened by BxkViewFragment.confirmDelete. On OK it shows
 * the fragment's progress dialog and sends a device delete request. It passes itself to
 * DeleteDeviceResultCallback so the result reaches the same fragment and device.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.device.command.DeviceControllerObject;

import app.command.GatewayRequestHelper;


import dialog.DialogHelper;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDeviceConfirmListener extends DialogHelper.DialogCallback {
    final BxkViewFragment fragment;
    final DeviceControllerObject device;

    DeleteDeviceConfirmListener(BxkViewFragment BxkViewFragment, DeviceControllerObject deviceControllerObject) {
        fragment = BxkViewFragment;
        device = deviceControllerObject;
    }

    //点击确认删除回调
    @Override
    public void onConfirm(DialogInterface dialog) {
        super.onConfirm(dialog);
        //显示一个进度框
        fragment.showDialog(10008);
        try {
            // The body carries the device id plus uid and pwd from the account captured in the
            // fragment's onCreate.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceinfo_userinfo_id", device.id);
            jsonObject.put("uid", fragment.userAccount.uid);
            jsonObject.put("pwd", fragment.userAccount.pwd);
            //进行请求
            GatewayRequestHelper.requestAsync(device.deviceType.equals("3"),
                    GatewayRequestHelper.buildRequest("xygj.device.controller.delete", jsonObject) /*要请求的方法名，参数*/,
                    new DeleteDeviceResultCallback(this)/*回调接口*/);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

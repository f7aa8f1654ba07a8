/*
 * Handles the reply to the device delete request. onComplete closes the progress dialog, then
 * either shows a toast and calls the fragment's onDeviceDeleted hook, or shows the error message.
 * onResult updates local data. For deviceType "3", it deletes the user's stored records of that
 * class, rewrites them from the response's dataArray and reinitializes ControllerManager. For
 * other types, it removes only this device from ControllerManager. Both paths then call
 * postDeleteController with the device.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.RequestHelper;
import app.util.DebugLog;

import app.address.DeviceBase;

import app.command.ControllerManager;

import app.common.toast.SmartLinkApplication;

import dialog.DialogHelper;

import account.AccountManager;

import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;

class DeleteDeviceResultCallback implements RequestHelper.RequestCallback {
    final com.jalrolor.app.smartlink.ui.fragment.DeleteDeviceConfirmListener listener;

    DeleteDeviceResultCallback(com.jalrolor.app.smartlink.ui.fragment.DeleteDeviceConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(ApiResponse serviceResultObject) {
        // Uses the same dialog id that DeleteDeviceConfirmListener showed.
        listener.fragment.dismissDialog(10008);
        if (serviceResultObject.isSuccess()) {
            SmartLinkApplication.current().showToast(serviceResultObject.message);
            listener.fragment.onDeviceDeleted(listener.device);
        } else {
            DialogHelper.showMessage(listener.fragment.getActivity(), serviceResultObject.message);
        }

    }

    @Override
    public void onResult(ApiResponse serviceResultObject) {
        DebugLog.debugPrint("BxkViewFragment", "deleteDevice deviceChangeEvent serviceResultObject=" + serviceResultObject.json);
        if (serviceResultObject.isSuccess()) {
            // Rebuilding from the returned list, instead of removing one entry, keeps the database
            // and manager in step with the server's device set.
            if (listener.device.deviceType.equals("3")) {
                DebugLog.debugPrint("BxkViewFragment", "deleteDevice deviceChangeEvent 删除网关设备等设备，删除记录数= " + DeviceBase.deleteAll(SmartLinkApplication.current().getContentResolver(),
                        listener.fragment.userAccount.uid, "com.jalrolor.app.smartlink.model.SmartDeviceControllerObject"));
                //将返回结果重新写进数据库
                LoginOrUpdateAccountDialog.parseDevices(SmartLinkApplication.current().getContentResolver(), serviceResultObject.dataArray,
                        AccountManager.getInstance().getCurrentAccount());
                //重新初始化设备管理单例ControllerManager
                ControllerManager.getInstance().reInitDeviceObjects(AccountManager.getInstance().getCurrentAccount());
            } else {
                DebugLog.debugPrint("BxkViewFragment", "deleteDevice deviceChangeEvent 删除设备");
                //先将映射关系删除
                ControllerManager.getInstance().removeSmartDeviceControllerObject(listener.device);
            }
            ControllerManager.getInstance().postDeleteController(listener.device);

        }
    }
}

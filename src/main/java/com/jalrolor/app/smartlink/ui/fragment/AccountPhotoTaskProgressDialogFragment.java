/*
 * Uploads the account's new avatar photo and records the returned URL. doInBackground runs the
 * request synchronously: it wraps the user's credentials and the encoded photo under para with the
 * avatar reset method, and on success stores the reply body as avatarUrl, renames the photo file
 * and writes the URL into the user-info row. The ApiResponse is the task's result, with code -1
 * and a readable message when anything throws.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import account.Account;
import account.AccountManager;
import account.AccountInfo;
import app.common.toast.SmartLinkApplication;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import util.HostInfoEvent;
import app.util.Md5Util;

import android.content.ContentValues;
import android.os.Bundle;

import com.melritor.app.kit.database.AddressProvider;
import com.melritor.app.kit.ui.fragment.PhotoTaskProgressDialogFragment;

import java.io.File;

import org.json.JSONObject;

public class AccountPhotoTaskProgressDialogFragment extends
        PhotoTaskProgressDialogFragment {

    public static AccountPhotoTaskProgressDialogFragment newInstance(
            Bundle bundle) {
        AccountPhotoTaskProgressDialogFragment frag = new AccountPhotoTaskProgressDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected Object doInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            AccountInfo userInfo = AccountManager.getInstance().getAccountInfo();
            // 构建更改头像数据请求
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.user.avator.reset");
            File innerFile = getPhotoFile();
            JSONObject parameterObject = new JSONObject();
            parameterObject.put("uid", userInfo.uid);
            parameterObject.put("data", HostInfoEvent.encodeFile(innerFile));
            parameterObject.put("pwd", userInfo.pwd);
            queryObject.put("para", parameterObject);

            DebugLog.debugPrint("AccountPhotoTaskProgressDialogFragment",
                    "doInBackground queryObject " + queryObject.optString("method"));
            apiResponse = GatewayRequestHelper.requestSync(false, queryObject);
            if (apiResponse.isSuccess()) {
                userInfo.avatarUrl = apiResponse.body;
                // The photo stays in its directory but is renamed to the MD5 hash of the new
                // avatar URL.
                innerFile.renameTo(new File(
                        innerFile.getParentFile(), Md5Util.md5(userInfo.avatarUrl)));
                // 保存头像地址等信息

                ContentValues values = new ContentValues();
                // Only the avatar column is updated, in the row whose _id equals the account's id.
                values.put(Account.COLUMN_NAMES[6],
                        userInfo.avatarUrl);

                AddressProvider.update(
                        getActivity().getContentResolver(),
                        AddressProvider.Tables.USER_INFO_URI,
                        values,
                        "_id =?",
                        new String[] { String.valueOf(userInfo.id) });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Whatever response was held is kept, with its code and message overwritten by the
            // failure.
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current()
                    .getExceptionMessage(e);
        }
        return apiResponse;
    }

}

/*
 * Lists special RF device records from the gateway, filtered by StudyController's protocol type
 * when it has one, and shows a quick-guide entry unless the arguments turn it off. Clicking a
 * record requests its detail with the current remote's template id. The callback parses the body
 * into a DeviceControllerObject and then opens the add-device guide tagged "FROM_RF_LIST".
 * launchRfList starts this fragment inside FragmentHostActivity with a title and any caller
 * arguments.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.address.DeviceBase;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device2.DeviceItemHolder;
import app.util.ApiResponse;
import app.util.RequestHelper;

import account.AccountInfo;

import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import study.StudyController;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddRFDeviceQuickGuildFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class iCLICKChooseXiaoleiListFragment_rf extends iCLICKSimpleChooseXiaoleiListFragment<BrandRecord> {
    /**
     * Click handler for the guide view; opens the RF quick guide with its special entry hidden.
     */
    private void openQuickGuide(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_title", getString(R.string.action_navi_to_rf_quick_guide));
        bundle.putBoolean("AddRFDeviceQuickGuildFragment:extra_show_special_entry", false);
        bundle.putString("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity.start(getActivity(), bundle);
    }

    /**
     * The request is asynchronous. onResult turns the body into a DeviceControllerObject, and a
     * parse failure becomes code -1 with a message, so onComplete dismisses the progress dialog
     * and shows that error instead of opening the guide.
     */
    private void loadRfDetail(BrandRecord specialRfRecord) {
        showProgress("");
        try {

            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            JSONObject postJson = new JSONObject();
            postJson.put("uid", accountInfo.uid);
            postJson.put("pwd", accountInfo.pwd);
            postJson.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            postJson.put("protocol_type", specialRfRecord.protocolType);
            postJson.put("protocol_index", specialRfRecord.protocolIndex);
            postJson.put("device_mac", "");
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.get.special.rf.detail", postJson), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        try {
                            apiResponse.result = DeviceBase.fromJson(DeviceControllerObject.class, apiResponse.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            apiResponse.code = -1;
                            apiResponse.message = SmartLinkApplication.current().getErrorMessage(e);
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        DeviceControllerObject deviceControllerObject = (DeviceControllerObject) apiResponse.result;
                        iCLICKAddDeviceStartGuildFragment.openGuild(getActivity(), "FROM_RF_LIST", deviceControllerObject, null);
                    } else {
                        SmartLinkApplication.current().showErrorMessage(getActivity(), apiResponse.message);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller arguments are copied after the title, so they can replace it, while extra_className
     * is written last and always names this fragment.
     */
    public static void launchRfList(Context context, Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_title", context.getString(R.string.title_rf_list));
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.putString("extra_className", iCLICKChooseXiaoleiListFragment_rf.class.getName());
        FragmentHostActivity.start(context, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iclickremote_gateway_list_2_4g_host_fragment;
    }


    @Override
    protected Object loadInBackground() {

        try {
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            JSONObject postJson = new JSONObject();
            postJson.put("uid", accountInfo.uid);
            postJson.put("pwd", accountInfo.pwd);
            if (StudyController.getInstance().hasProtocolType()) {
                postJson.put("protocol_type", StudyController.getInstance().protocolType);
            }
            ApiResponse response = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("app.get.special.rf", postJson));
            if (response.isSuccess()) {
                // Each item is copied from the gateway's field names into the names BrandRecord
                // parses, e.g. short_name to device_setname and recordId to record_id. A missing
                // key makes getString throw, so the whole load fails with code -1.
                List<BrandRecord> list = new ArrayList<>(response.dataArray.length());
                for (int i = 0; i < response.dataArray.length(); i++) {
                    //兼容新旧字段名
                    JSONObject data = response.dataArray.getJSONObject(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_setname", data.getString("short_name"));
                    jsonObject.put("device_name", data.getString("device_name"));
                    jsonObject.put("device_pinpai", data.getString("device_pinpai"));
                    jsonObject.put("record_id", data.getString("recordId"));
                    jsonObject.put("protocol_type", data.getString("protocol_type"));
                    jsonObject.put("protocol_index", data.getString("protocol_index"));
                    jsonObject.put("device_icon", data.getString("device_icon"));
                    BrandRecord specialRfRecord = (BrandRecord) DeviceBase.fromJson(BrandRecord.class, jsonObject);
                    list.add(specialRfRecord);
                }
                response.result = list;
            }
            // A non-success response is returned as received, with result left unset.
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.message = SmartLinkApplication.current().getErrorMessage(e);
            response.code = -1;
            return response;
        }
    }

    @Override
    protected void setupRecyclerView(View fragmentView, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(fragmentView, recyclerView);
        // The layout from getLayoutId must contain a view with id guide, or the next line throws.
        View view = fragmentView.findViewById(R.id.guide);
        view.setOnClickListener(this::openQuickGuide);
        Bundle args = getArguments();
        //显示快速引导
        boolean fShowGuide = args != null ? args.getBoolean("iCLICKChooseXiaoleiListFragment_rf:EXTRA:NOT_FOUND", true) : true;
        view.setVisibility(fShowGuide ? View.VISIBLE : View.GONE);
    }

    @Override
    protected QADKRecyclerView.BaseViewHolder<BrandRecord> createViewHolder(Context context, ViewGroup parent) {
        return DeviceItemHolder.createImageTextViewHolder(context, parent);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void onItemClicked(BrandRecord device) {
        // Every click requests the record's detail directly; unlike the other lists, there is no
        // room check first.
        loadRfDetail(device);
    }


}

/*
 * Lists the brands for one protocol type and hands the tapped brand back over the EventBus. launch
 * starts the host activity with this class name. onCreate reads the protocol type, and onShown
 * triggers a refresh. loadInBackground then fetches and parses the brand list synchronously, and
 * onLoadResult fills the adapter or shows the error. Confirming a tapped brand posts its BrandInfo
 * and closes the host activity; RemoterImageScanMatchResultFragment receives it in onPinpaiReturn.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;

import app.device.command.BrandInfo;

import app.common.toast.SmartLinkApplication;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.AbstractSimpleRecyclerViewRefreshFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.command.GatewayRequestHelper;


import image.IconViewHolder;

import dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import account.AccountManager;

import account.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePinpaiImageListFragment extends AbstractSimpleRecyclerViewRefreshFragment {
    /**
     * -1 stands when the argument is absent, and it is then sent to the gateway unchanged.
     */
    private int protocolType = -1;

    public static void launch(Context context, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }
        // A caller's bundle is reused and gains this key, which the host activity uses to pick the
        // fragment class.
        extra.putString("extra_className", RemotePinpaiImageListFragment.class.getName());
        FragmentHostActivity.start(context, extra);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Arguments are read without a null check, so the fragment must be given a bundle.
        protocolType = extras.getInt("cloudcodeplan.v1:protocol_type", -1);
    }

    @Override
    protected void onShown() {
        super.onShown();
        refresh();
    }

    @Override
    protected Object loadInBackground() {
        ApiResponse result = new ApiResponse();
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject request = new JSONObject();
            request.put("uid", accountInfo.uid);
            request.put("pwd", accountInfo.pwd);
            request.put("protocol_type", protocolType);
            // The source defaults to from_ble; only from_2_4g selects the USB brand command, and
            // every other value selects the remoter command.
            String from = getArguments().getString("cloudcodeplan.v1:from", "from_ble");
            String commandToSend = null;
            if ("from_2_4g".equals(from)) {
                commandToSend = "app.cloudcode.usb.pinpai.list";
            } else {
                commandToSend = "app.cloudcode.remoter.pinpai.list";
            }
            // Blocks the loader thread, and result is replaced by the gateway response.
            result = GatewayRequestHelper.requestSync(true, GatewayRequestHelper.buildRequestChecked(commandToSend, request, false));
            if (result.isSuccess()) {
                int length = result.dataArray.length();
                List<BrandInfo> newDeviceLessonLabelInfoList = new ArrayList<BrandInfo>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = result.dataArray.getJSONObject(i);
                    BrandInfo brandInfo = BrandInfo.fromJson(jsonObject.toString());
                    // For the 2.4G source each brand also carries category_ids, with an empty
                    // string when the key is missing.
                    if ("from_2_4g".equals(from)) {
                        brandInfo.categoryId = jsonObject.optString("category_ids", "");
                    }
                    newDeviceLessonLabelInfoList.add(brandInfo);
                }
                // onLoadResult casts this field back to List<BrandInfo>, so only that type may be
                // stored here.
                result.result = newDeviceLessonLabelInfoList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure turns the response into code -1 with the exception's message, so
            // onLoadResult shows a dialog instead of replacing the items.
            result.code = -1;
            result.message = SmartLinkApplication.current().getMessage(e);
        }
        return result;
    }

    @Override
    protected void onLoadResult(Object result) {
        // Any other result type is ignored and leaves the current items in place.
        if (result instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) result;
            if (apiResponse.isSuccess()) {
                List<BrandInfo> list = (List<BrandInfo>) apiResponse.result;
                adapter.replaceItems(list);
            } else {
                DialogHelper.showMessage(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        rootView.setBackgroundColor(getResources().getColor(R.color.bg_default));
        recyclerView.initGridLayout(1, 3, -1, 1, 1, getResources().getColor(R.color.divide_default));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BrandInfo remoteInfo = adapter.getItem(position);
                // The brand is only returned after the user confirms; cancelling keeps the list
                // open.
                DialogHelper.showConfirm(getContext(), getString(R.string.sl_ui_point3), new DialogHelper.DialogCallback(){
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        // The BrandInfo object itself is the event, so any subscriber method
                        // taking BrandInfo receives it.
                        EventBus.getDefault().post(remoteInfo);
                        // Finishing the host activity returns to the screen that launched the
                        // list.
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Every row is inflated from list_item_single_image and bound by IconViewHolder. The field
     * initializer runs before setupRecyclerView attaches the adapter.
     */
    private RecyclerBaseAdapter<BrandInfo> adapter = new RecyclerBaseAdapter<BrandInfo>(){
        @Override
        public QADKRecyclerView.BaseViewHolder<BrandInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_single_image, parent, false);
            return new IconViewHolder(view);
        }
    };
}

/*
 * Looks up cloud IR code sets by brand and model and opens a key test screen for the chosen match,
 * for the remote held in ICLickRemoteHelper.currentRemote. A search tap runs searchDeviceInfo. Its
 * onResult turns the returned array into DeviceCodeInfo items, and its onComplete queries a single
 * match directly or offers a chooser when there are several. queryDeviceCodes fetches that code
 * set's keys and stores the first key's protocol index in a field. openDeviceCodeTest then packs
 * device fields and keys into JSON for a hosted test fragment. The help and more icons show two
 * drop-down popups that are built on first use, and help-detail opens a browser page built from
 * the account and the typed fields.
 */
package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.R;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.command.GatewayRequestHelper;
import app.common.toast.FavorConfigImpl;
import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceKey;
import app.permission.LanguageManager;
import app.util.RequestHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import iclick.remote.ICLickRemoteHelper;
import ir.prinorix.DirectIrKey;
import ir.prinorix.IrKey;
import cloudcode.DeviceCodeInfo;
import account.AccountInfo;
import account.AccountManager;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKSearchDeviceCodeTestModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SearchYourDeviceFragment extends QADKFragment implements View.OnClickListener {

    /**
     * Both fields must be non-empty after trimming before a search is sent. Help-detail reads them
     * too, but accepts empty values.
     */
    private EditText brandInput;
    private EditText modelInput;
    /**
     * Used only while wiring click listeners in onViewCreated. After that it refers to the more
     * icon.
     */
    private ImageView anchorIcon;

    /**
     * Popup contents come from the inflated layout. onViewCreated detaches them from their parents
     * so that a PopupWindow can take them as its content view.
     */
    private View moreMenuView;
    private View helpMenuView;
    /**
     * Each popup is created on the first tap of its icon and reused afterwards, so it keeps the
     * same content view for the life of the fragment.
     */
    private PopupWindow moreMenuPopup;
    private PopupWindow helpMenuPopup;
    /**
     * The first key's protocol index from the last code query. onResult writes it and onComplete
     * passes it to openDeviceCodeTest. If the parsed key list is empty it keeps its previous
     * value, which starts as an empty string.
     */
    String protocolIndex = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current remote, queryDeviceCodes could not fill its iclick_mac and template_id
        // fields. So the host is dismissed right away and an error is logged.
        if (ICLickRemoteHelper.currentRemote == null) {
            BaseDialogFragment.dismissHostFragment(this);
            DebugLog.logError("SearchYourDeviceFragment", "onCreate finish, iCLICKHelper.prepareInUseiCLICKRemote == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iclick_fragment_search_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        brandInput = view.findViewById(R.id.brand_input);
        modelInput = view.findViewById(R.id.model_input);

        // The help and more icons share this fragment as click listener, and onClick tells them
        // apart by view id.
        anchorIcon = view.findViewById(R.id.help);
        anchorIcon.setOnClickListener(this);
        anchorIcon = view.findViewById(R.id.more);
        anchorIcon.setOnClickListener(this);

        // These views must be detached here; otherwise setContentView on the popup would receive a
        // view that still has a parent.
        moreMenuView = view.findViewById(R.id.more_popup);
        helpMenuView = view.findViewById(R.id.help_popup);

        ((ViewGroup) moreMenuView.getParent()).removeView(moreMenuView);
        ((ViewGroup) helpMenuView.getParent()).removeView(helpMenuView);

        // Search and help-detail also go through onClick.
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.help_detail).setOnClickListener(this);
    }

    /**
     * Requests the key list for one chosen code set, sending the account uid and pwd, the code set
     * id, the current remote's MAC and its category as template_id. Only a JSONException while
     * building the request is caught; it is printed and no request is sent.
     */
    private void queryDeviceCodes(final DeviceCodeInfo info) {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject param = new JSONObject();
            param.put("uid", accountInfo.uid);
            param.put("pwd", accountInfo.pwd);
            param.put("code_id", info.codeId);
            param.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
            param.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));

            // The progress dialog stays up until onComplete dismisses it, on both success and
            // failure.
            showDialog("");
            // The request is built through GatewayRequestHelper here, whereas searchDeviceInfo
            // sets its method and para fields by hand.
            JSONObject request = GatewayRequestHelper.buildRequestChecked("app.search.cloudcode.codeid.query_v2", param, false);

            GatewayRequestHelper.requestAsync(false, request, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    // The test screen opens only when the response succeeded and onResult replaced
                    // result with a List. Any other successful response just closes the progress
                    // dialog.
                    if (apiResponse.isSuccess()) {
                        hasResult = true;
                        if (apiResponse.result instanceof List) {
                            remoteList = (List<DeviceKey>) apiResponse.result;
                            openDeviceCodeTest(info, protocolIndex, remoteList);
                        }
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }

                // Runs before onComplete and fills the response in place: device type and code
                // index go onto the chosen info, and the parsed keys go into result as DeviceKey
                // items. A parse failure sets code to -1 and a handled message, so onComplete
                // takes its error branch.
                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        // optInt gives 0 when device_type is missing, and code_index falls back to
                        // an empty string. Both values are written onto the same info object that
                        // openDeviceCodeTest later reads.
                        int type = apiResponse.json.optInt("device_type");
                        info.deviceType = type;
                        info.codeIndex = apiResponse.json.optString("code_index", "");
                        try {
                            List<IrKey> list = DirectIrKey.parseKeys(apiResponse.json);
                            // Only the first key's protocolIndex is kept for the whole set. For
                            // example, keys with indexes A, A and B store A.
                            if (list.size() > 0) {
                                protocolIndex = list.get(0).protocolIndex;
                            }
                            apiResponse.result = DeviceKey.fromIrKeys(list);
                        } catch (Exception e) {
                            apiResponse.code = -1;
                            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises each DeviceKey with toJson into ykmessageStr and builds a device record around
     * it. The record uses -1 for the record and user-info ids, empty MAC strings and device_type
     * "20". The brand fills pinpai, name and setname alike. A JSONException is printed and nothing
     * is launched.
     */
    private void openDeviceCodeTest(DeviceCodeInfo info, String protocolIndex, List<DeviceKey> list) {
        try {
            JSONArray array = new JSONArray();
            for (DeviceKey key : list) {
                array.put(key.toJson());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceinfo_userinfo_id", -1);
            jsonObject.put("device_icon", info.icon);
            jsonObject.put("device_pinpai", info.brand);
            jsonObject.put("device_name", info.brand);
            jsonObject.put("device_setname", info.brand);
            jsonObject.put("isStudy", false);
            jsonObject.put("protocol_type", info.protocolType);
            jsonObject.put("device_protocol", 0);
            jsonObject.put("record_id", -1);
            jsonObject.put("device_mac", "");
            jsonObject.put("iclick_bt_mac", "");
            jsonObject.put("device_type", "20");
            // The home id is read from AddressInfo.current at the moment of launch.
            jsonObject.put("home_id", AddressInfo.current.homeId);
            jsonObject.put("protocol_index", protocolIndex);
            //将控制的按键添加到底层
            jsonObject.put("ykmessageStr", array);

            // The hosted fragment receives two JSON strings: the device record built above and
            // info.json, the raw code set data.
            Bundle bundle = new Bundle();
            bundle.putString("Intents:extra_title", getString(R.string.iclick_action_open_deivce_code_test_whole_panel));
            bundle.putString("extra_className", SuperiCLICKSearchDeviceCodeTestModeFragment.class.getName());
            bundle.putInt("Intents:extra_theme", R.style.QADKAppTheme);
            bundle.putString("Intents:extra_json_query", jsonObject.toString());
            bundle.putString("CloudCodeDevice:extra_json_query", info.json);

            FragmentHostActivity.start(getActivity(), bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are set only when a code query succeeds. hasResult never returns to false afterwards.
     */
    private List<DeviceKey> remoteList = null;
    private boolean hasResult = false;

    /**
     * Sends app.get.search.device.info with the credentials, brand and model under para. The model
     * goes under the key "mode".
     */
    private void searchDeviceInfo(final String brand, final String model) {
        try {
            JSONObject request = new JSONObject();
            request.put("method", "app.get.search.device.info");

            JSONObject params = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            params.put("uid", accountInfo.uid);
            params.put("pwd", accountInfo.pwd);
            params.put("brand", brand);
            params.put("mode", model);
            request.put("para", params);

            // Runs after params is already attached under para. Because the request holds a
            // reference to the same object, anything added to params here still reaches the
            // request.
            FavorConfigImpl.getInstance().addParams(request, params);

            showDialog("");
            GatewayRequestHelper.requestAsync(true, request, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        // This cast relies on onResult having replaced result with the
                        // DeviceCodeInfo list.
                        List<DeviceCodeInfo> infos = (List<DeviceCodeInfo>) apiResponse.result;
                        // More than one match shows a chooser whose labels are brand, two spaces,
                        // then model, such as "X  Y". Exactly one match goes straight to
                        // queryDeviceCodes.
                        if (infos.size() > 1) {
                            String[] items = new String[infos.size()];
                            for (int i = 0; i < infos.size(); i++) {
                                DeviceCodeInfo codeInfo = infos.get(i);
                                items[i] = codeInfo.brand + "  " + codeInfo.model;
                            }
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.dialog_title_nofound_devicecode)
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        // which is an index into items, and therefore into infos,
                                        // because both arrays were filled in the same order.
                                        public void onClick(DialogInterface dialog, int which) {
                                            queryDeviceCodes(infos.get(which));
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        // Cancel only closes the chooser, and no query is sent.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        } else {
                            queryDeviceCodes(infos.get(0));
                        }
                    } else {
                        DialogHelper.showMessage(getContext(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    // Runs before onComplete and converts each dataArray entry into a
                    // DeviceCodeInfo.
                    if (apiResponse.isSuccess()) {
                        JSONArray array = apiResponse.dataArray;
                        int count = array.length();
                        if (count > 0) {
                            List<DeviceCodeInfo> deviceCodeInfos = new ArrayList<DeviceCodeInfo>(count);
                            for (int i = 0; i < count; i++) {
                                try {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // guid is copied into code_id before DeviceBase.fromJson reads
                                    // the object, because queryDeviceCodes sends info.codeId. An
                                    // entry that fails is printed and skipped, so the list can be
                                    // shorter than count.
                                    jsonObject.put("code_id", jsonObject.optString("guid"));
                                    deviceCodeInfos.add(DeviceBase.fromJson(DeviceCodeInfo.class, jsonObject));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            apiResponse.result = deviceCodeInfos;
                        } else {
                            // An empty array sets code to 0 and uses the no-result text as the
                            // message that onComplete shows on its failure branch.
                            apiResponse.code = 0;
                            apiResponse.message = getString(R.string.error_no_result);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help: {
                // Each popup spans the full screen width from the display metrics, has a white
                // background and closes on an outside touch. It drops down below the tapped icon.
                if (helpMenuPopup == null) {
                    helpMenuPopup = new PopupWindow(getContext());
                    helpMenuPopup.setContentView(helpMenuView);
                    helpMenuPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
                    helpMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                    helpMenuPopup.setOutsideTouchable(true);
                }
                helpMenuPopup.showAsDropDown(view);
            }
            break;
            case R.id.more: {
                if (moreMenuPopup == null) {
                    moreMenuPopup = new PopupWindow(getContext());
                    moreMenuPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
                    moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                    moreMenuPopup.setContentView(moreMenuView);
                    moreMenuPopup.setOutsideTouchable(true);
                }
                moreMenuPopup.showAsDropDown(view);
            }
            break;
            case R.id.search: {
                String brand = brandInput.getText().toString().trim();
                String model = modelInput.getText().toString().trim();
                // If either field is blank after trimming, the tap ends silently and no message is
                // shown.
                if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
                    return;
                }
                searchDeviceInfo(brand, model);
            }
            break;
            case R.id.help_detail:{
                // Without an account, accountID= is left empty and uid is omitted. Brand and model
                // are URI-encoded and may be empty. The display language is appended as it is.
                StringBuilder builder = new StringBuilder();
                builder.append("https://www.vendor.example/ins/SubMit.html");
                builder.append("?accountID=");
                AccountInfo accountInfo = AccountManager.getInstance().getAccount();
                if (accountInfo != null) {
                    builder.append(accountInfo.uid).append("&uid=").append(accountInfo.uid);
                }
                String brand = brandInput.getText().toString().trim();
                String model = modelInput.getText().toString().trim();

                builder.append("&brand=").append(Uri.encode(brand)).append("&model=").append(Uri.encode(model));
                builder.append("&lang=").append(LanguageManager.getInstance().getDisplayName());
                // The browser fragment class is passed by name and hosted the same way as other
                // screens, with the app theme added.
                Bundle bundle = QADKBrowserFragment.createArgumentsWithClass(builder.toString(), "", QADKBrowserFragment.class.getName());
                bundle.putInt("Intents:extra_theme", R.style.QADKAppTheme);
                FragmentHostActivity.start(getActivity(), bundle);

            }
            break;
            default:
                break;
        }

    }
}

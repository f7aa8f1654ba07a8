/*
 * Guides pairing a 2.4G CEC device in two steps: an instruction section with an embedded web page,
 * then a code entry section. A valid 8-character code is wrapped into a prefixed QR payload and
 * sent to the gateway as a scan-qrcode query carrying the account credentials. If the reply holds
 * exactly one brand record, that record is added as a device; other replies end in a message
 * dialog or nothing further. Back from the code step returns to the instructions, and a back press
 * on the instructions is left to the host.
 */
package com.jalrolor.app.smartlink.iclick;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import handler.BackKeyHandler;

import app.device.command.BrandRecord;

import app.address.DeviceBase;
import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.device.edit.ICLICKAddDeviceHelper;

import account.AccountInfo;
import account.AccountManager;

import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import url.UrlHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKBrowserFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import section.BaseSection;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Add2_4G_CECDeviceQuickGuildFragment extends QADKFragment implements View.OnClickListener, BackKeyHandler {

    private BrowserSection browserSection;
            private CodeInputSection codeSection;

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_2_4g_cec_guild_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserSection = new BrowserSection(view.findViewById(R.id.start_section));
        codeSection = new CodeInputSection(view.findViewById(R.id.code_input_section));

        // The instruction section starts active, and the code section only becomes active through
        // its start button.
        browserSection.setActive(true);
    }

    @Override
    public boolean handleBackPressed() {
        // Only the code step consumes back, returning to the instructions; otherwise false lets
        // the host handle the press.
        if (codeSection.isActive()) {
            codeSection.setActive(false);
            browserSection.setActive(true);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {

    }

    private class BrowserSection extends BaseSection {

        public BrowserSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            // The browser child fragment is created once, when the section binds its views, with
            // the action bar and web title hidden. Its URL comes from UrlHelper.getUrl(7).
            view.findViewById(R.id.start_button).setOnClickListener(this);
            QADKBrowserFragment browserFragment = new QADKBrowserFragment();
            browserFragment.setShowActionBar(false);
            Bundle args = new Bundle();
            args.putBoolean("QADKBrowserFragment:extra_need_display_web_title", false);
            args.putString("Intents:extra_uri", UrlHelper.getUrl(7));
            browserFragment.setArguments(args);

            // Uses the child manager, so the web page lives inside this fragment's own
            // web_container.
            getChildFragmentManager().beginTransaction().replace(R.id.web_container, browserFragment).commit();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_button:
                    setActive(false);
                    codeSection.setActive(true);
                    break;
            }
        }
    }

    private class CodeInputSection extends BaseSection {

        private EditText codeEdit;
        private String code;

        public CodeInputSection(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            view.findViewById(R.id.next_button).setOnClickListener(this);

            codeEdit = view.findViewById(R.id.code_edit);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next_button:
                    String code = codeEdit.getText().toString().trim();
                    // the 2.4G code must be exactly 8 characters long
                    if (TextUtils.isEmpty(code) || code.length() != 8) {
                        // Rejects empty or wrong-length input and stays on the code step without
                        // sending anything.
                        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.invalid_code_42));
                        return;
                    }
                    this.code = code;
                    DebugLog.debugPrint("Add2_4G_CECDeviceQuickGuildFragment", "2.4G code=" + code);
                    // Builds "SUPERROOM:" plus the fixed middle segment, a colon and the code; for
                    // example "ABCD1234" gives "SUPERROOM:221107-02-0fa9-07-01:ABCD1234".
                    String qrcode = "SUPERROOM:"
                                    + "221107-02-0fa9-07-01"
                                    + ":"
                                    + code;
                    // The section stays active while the request runs, so the user can retry with
                    // another code.
                    requestQrcode(qrcode);
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog and posts {"method", "para":{uid, pwd, template_id, data}} through
     * the gateway helper. The dialog is dismissed only in onComplete.
     */
    protected void requestQrcode(String qrcode) {
        DebugLog.debugPrint("Add2_4G_CECDeviceQuickGuildFragment", "requestQRcode " + qrcode);
        try {
            showProgressDialog("");
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "app.scan.qrcode.query_v6");
            JSONObject params = new JSONObject();
            params.put("uid", accountInfo.uid);
            params.put("pwd", accountInfo.pwd);
            // template_id is the category of the currently selected remote, so the same payload is
            // checked against whatever remote is current.
            params.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            params.put("data", qrcode);
            queryObject.put("para", params);
            DebugLog.debugPrint("Add2_4G_CECDeviceQuickGuildFragment", "requestQRcode queryObject " + queryObject.toString());
            GatewayRequestHelper.requestAsync(true, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    // Only successful responses are parsed into BrandRecord objects; for failures,
                    // result is left as the helper set it.
                    if (result.isSuccess()) {
                        try {
                            // Parsing happens in onResult, before onComplete. A parse failure
                            // leaves data unset, so onComplete then shows a message instead.
                            result.result = DeviceBase.parseList(BrandRecord.class, result.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    // Runs after onResult, so by this point result holds the parsed list or
                    // whatever it held before parsing failed.
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        //第一步，查询出来的有设备则判断。
                        Object object = response.result;
                        // Exactly one record is added with an empty label. A list of any other
                        // size, including an empty one, ends with no dialog. A non-list result
                        // shows the capture-mode message.
                        if (object != null && object instanceof List){
                            List<BrandRecord> brandRecordList = (List<BrandRecord>) object;
                            if (brandRecordList.size() == 1){
                                BrandRecord brandRecord = brandRecordList.get(0);
                                ICLICKAddDeviceHelper.addDeviceWithEmptyLabel(getContext(), brandRecord);
                            }
                        } else {
                            new AlertDialogBuilder(getContext()).setCancelable(false).showMessage(getString(R.string.yzk_my_scan_qrcode_capture_mode_message_0a33), "");
                        }

                    } else {
                        // The listener only defers to the base onDismiss. The error dialog cannot
                        // be cancelled and shows the server's message.
                        AlertDialogBuilder.DialogListener dialogListener = new AlertDialogBuilder.DialogListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                            }
                        };
                        new AlertDialogBuilder(getContext()).setCancelable(false).setDialogListener(dialogListener).showMessage(response.message, "");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

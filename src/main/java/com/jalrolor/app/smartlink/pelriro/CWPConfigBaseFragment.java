/*
 * Lets a subclass fill a bus CWP rule from its form, then saves it through the gateway and tells
 * other screens about the change. onCreate always creates the rule, and fills it from the
 * "extra_BusCWPObject" JSON argument when that string is not empty. A click on the submit button
 * clears the rule's actions and asks validateConfig to rebuild them. Only if that returns true is
 * the rule sent as an "app.user.buscwp.edit" request. The two callbacks share one ApiResponse.
 * onResult turns response.data into a stored BusCwpRule and puts it in response.result, or sets an
 * error code and message. onComplete posts that result as a DeviceChangeEvent and finishes the
 * activity, or shows the message.
 */
package com.jalrolor.app.smartlink.pelriro;

import app.command.GatewayRequestHelper;
import app.common.toast.SmartLinkApplication;
import app.address.ColumnNames;
import app.address.DeviceBase;
import app.device.command.BusCwpRule;
import app.device.command.DeviceCache;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import event.DeviceChangeEvent;
import dialog.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public abstract class CWPConfigBaseFragment extends QADKFragment implements View.OnClickListener {
    /**
     * Created in onCreate and shared with subclasses through getCwpObject. Its actions and
     * protocolName are rewritten by validateConfig on each save, and it is replaced by the rule
     * the server returns.
     */
    private BusCwpRule cwpObject;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_submit) {
            saveConfig();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle here; a fragment started without arguments throws
        // NullPointerException on the next line.
        cwpObject = new BusCwpRule();
        String cwp_json = getArguments().getString("extra_BusCWPObject", "");
        // With an empty argument the rule keeps only BusCwpRule's defaults, so a subclass still
        // gets a non-null object.
        if (!TextUtils.isEmpty(cwp_json)) {
            cwpObject.loadFromJson(cwp_json);
        }
    }

    /**
     * 保存公交操作
     */
    protected void saveConfig() {
        // Drops actions left from an earlier submit, so the list sent holds only what
        // validateConfig adds this time.
        cwpObject.actions.clear();
        // validateConfig must fill actions and, in the subclass shown, protocolName. When it
        // returns false no request is sent and no loading indicator appears.
        boolean validated = validateConfig(cwpObject);
        if (validated) {
            try {
                final Account accountInfo = AccountManager.getInstance().getCurrentAccount();
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", accountInfo.uid);
                jsonObject.put("pwd", accountInfo.pwd);
                jsonObject.put("record_id", cwpObject.recordId);
                jsonObject.put("protocol_name", cwpObject.protocolName);
                jsonObject.put("protocol_type", cwpObject.protocolType);
                jsonObject.put("protocol_icon", cwpObject.protocolIcon);
                JSONArray jsonArray = new JSONArray();
                for (BusCwpRule.ProtocolAction protocolAction : cwpObject.actions) {
                    jsonArray.put(protocolAction.toJson());
                }
                // The actions go as a JSON string under "actions", not as a nested array.
                jsonObject.put("actions", jsonArray.toString());
                // The loading indicator is shown only after every put has succeeded, so the
                // JSONException branch below never leaves it on screen. onComplete hides it.
                showLoading(10008);
                GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("app.user.buscwp.edit", jsonObject, false), new RequestHelper.RequestCallback() {
                    @Override
                    public void onComplete(ApiResponse response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            deviceChangeEvent.data = response.result;
                            // The recordId is read before the rule is replaced below. A positive
                            // id marks an edit of an existing rule; zero or negative marks a new
                            // one.
                            if (cwpObject.recordId > 0) {
                                deviceChangeEvent.eventId = R.id.model_update_bus_cwp;
                            } else {
                                deviceChangeEvent.eventId = R.id.model_add_bus_cwp;
                            }
                            EventBus.getDefault().post(deviceChangeEvent);
                            // After posting, the fragment keeps the stored rule that onResult
                            // placed in response.result.
                            cwpObject = (BusCwpRule) response.result;
                            DebugLog.debugPrint("CWPConfigBaseFragment", "saveConfig 通知 model_add_bus_cwp");
                            getActivity().finish();
                        } else {
                            DialogHelper.showMessage(CWPConfigBaseFragment.this.getContext(), response.message);
                        }
                    }

                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.isSuccess()) {
                            try {
                                // Parses the server's data as a BusCwpRule. Any exception during
                                // parsing or storing turns this response into a failure below.
                                BusCwpRule busCWPObject = DeviceBase.fromJson(BusCwpRule.class, response.data);
                                ContentValues values = new ContentValues();
                                // The current account's uid goes into the column at index 10 of
                                // ColumnNames.columns alongside the rule's own values.
                                values.put(ColumnNames.columns[10], accountInfo.uid);
                                boolean ok = busCWPObject.insert(SmartLinkApplication.current().getContentResolver(), values);
                                DebugLog.debugPrint("CWPConfigBaseFragment", "doCommit() busCWPObject.saveInDatebase() " + ok);
                                if (ok) {
                                    // The in-memory cache is updated only after the
                                    // content-resolver insert reports success.
                                    DeviceCache.getInstance().addOrUpdate(busCWPObject);
                                    response.result = busCWPObject;
                                } else {
                                    // A failed insert keeps no result and replaces the code and
                                    // message, so onComplete can show why the save failed.
                                    response.code = -1;
                                    response.message = getString(R.string.message_add_device_error);
                                }
                            } catch (Exception e) {
                                response.code = -1;
                                response.message = SmartLinkApplication.current().getExceptionMessage(e);
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON error while building the request only prints the stack trace; nothing is
                // sent and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验用户输入的参数是否有误
     */
    protected abstract boolean validateConfig(BusCwpRule cwpObject);

    /**
     * Returns the same instance each time, so changes a subclass makes to its fields are what
     * saveConfig sends.
     */
    protected BusCwpRule getCwpObject() {
        return cwpObject;
    }
}

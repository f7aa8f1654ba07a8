/*
 * Edits one RalviMex rule made of conditions and actions, and saves or deletes it through
 * asynchronous gateway requests. onCreate loads the rule from the fragment arguments, and
 * onViewCreated hands it to the RalviMexIfThenItemDetail view, which from then on holds the
 * working copy of conditions and actions. Clicks inside that view come through a proxy listener
 * and open the condition and action editors of ActionsEditModePanelFragment, which hand their
 * results back through saveConditionItem and saveActionItem. A condition options panel creates new
 * conditions of a fixed type. Saving and deleting both update the content resolver, post a
 * DeviceChangeEvent on the EventBus and finish the activity once the gateway reports success.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import account.AccountInfo;
import account.AccountManager;

import app.address.DeviceBase;

import org.greenrobot.eventbus.EventBus;

import app.command.ControllerManager;

import app.device.command.RalviMex;
import app.device.command.DeviceControllerObject;

import app.device.edit.GatewayRequestHelper;

import event.DeviceChangeEvent;


import app.pelriro.PelriRoHelper;

import dialog.DialogHelper;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.ActionsEditModePanelFragment;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * Implements View.OnClickListener for the save, delete and cancel-study buttons and for the
 * condition options panel; any other id is passed to the base class onClick.
 */
public class IfThenDetailFragment_v2 extends ActionsEditModePanelFragment implements View.OnClickListener {

    /**
     * The rule as loaded. Saving sends the edited copy from itemDetail, while deleteRule and
     * createDeviceModel read this object.
     */
    protected RalviMex ruleObject;
    /**
     * Assigned in onViewCreated, so the methods that use it (setPanelExpanded, saveActionItem,
     * saveConditionItem, saveRule) need the view to exist first.
     */
    private RalviMexIfThenItemDetail itemDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the toolbar save item never
        // appears.
        setHasOptionsMenu(true);
        // Created before any parsing, so ruleObject is non-null for both new and existing rules
        // when onViewCreated passes it to itemDetail.
        ruleObject = new RalviMex();
        // When the argument is missing or empty, a blank RalviMex is kept and the screen works as
        // a new-rule editor.
        String ruleJsonString = getArguments().getString("RalviMexObject:extra_json_query", "");
        if (!TextUtils.isEmpty(ruleJsonString)) {
            ruleObject.parseJson(ruleJsonString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.super_repeater_if_then_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        itemDetail = v.findViewById(R.id.ralviMexItemDetailViewRoot);
        itemDetail.setRalviMexObject(ruleObject);
        // Clicks on rows and buttons inside itemDetail come through this proxy, separately from
        // the fragment's own onClick.
        itemDetail.setOnCLickProxyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action_layout:
                        // Action rows carry their RalviMexAction as the view tag, and it is opened
                        // in the action editor.
                        startActionEdit((RalviMex.RalviMexAction) v.getTag());
                        break;
                    case R.id.button_add_action:
                        // actions can only be added once at least one condition exists
                        if(itemDetail.getRalviMexConditions().size()>0) {
                            setPanelExpanded(true);
                        } else {
                            SmartLinkApplication.current().showMessage(R.string.if_then_add_condition_first);
                        }
                        break;
                    case R.id.button_add_condition:
                        // Opens the options panel rather than an editor; the condition type is
                        // picked there, in onClick.
                        showActionsPanel();
                        break;
                    // existing condition items carry their condition as tag
                    case R.id.condition10_layout:
                    case R.id.condition1_layout:
                    case R.id.condition2_layout:
                    case R.id.condition3_layout:
                    case R.id.condition4_layout:
                    case R.id.condition5_layout:
                    case R.id.condition6_layout:
                    case R.id.condition7_layout:
                    case R.id.condition8_layout:
                    case R.id.condition9_layout:
                        startConditionEdit((RalviMex.RalviMexCondition) v.getTag());
                        break;
                    // A tap on the panel itself, outside any option, closes it.
                    case R.id.conditionOptions:
                        setPanelVisible(false);
                        break;
                    default:
                        break;
                }

            }
        });
        // A positive recordId is treated as a stored rule, the same test saveRule uses to report a
        // change instead of an add, so the tip only shows when editing one.
        if(ruleObject.recordId>0) {
            Snackbar.make(v.findViewById(R.id.coordinatorLayout), getString(R.string.tip_how_to_swap_auto_rule), Snackbar.LENGTH_LONG).show();
        }

        // actionPanelContent is a field of the base class; it starts hidden and only
        // setPanelVisible or onClick change it.
        actionPanelContent = v.findViewById(R.id.conditionOptions);
        actionPanelContent.setVisibility(View.GONE);
        // The panel's own clicks and its option clicks all reach this fragment's onClick.
        actionPanelContent.setOnClickListener(this);

        View addTaskView = v.findViewById(R.id.button_save);
        addTaskView.setOnClickListener(this);

        actionPanelContent.findViewById(R.id.conditionOptionTiming).setOnClickListener(this);
        actionPanelContent.findViewById(R.id.conditionOptionModbus485Sign).setOnClickListener(this);
        actionPanelContent.findViewById(R.id.conditionOptionRf433Sign).setOnClickListener(this);
        actionPanelContent.findViewById(R.id.conditionOptionIRSign).setOnClickListener(this);
        actionPanelContent.findViewById(R.id.conditionOptionDeviceSign).setOnClickListener(this);
        // The layout may lack this button, hence the null check before wiring it.
        View cancelSudyButton = v.findViewById(R.id.button_cancel_study);
        if(cancelSudyButton!=null) {
            cancelSudyButton.setOnClickListener(this);
        }
    }

    /**
     * Shows the condition options panel; it is protected and can be overridden.
     */
    protected void showActionsPanel() {
        setPanelVisible(true);
    }

    @Override
    protected void setPanelExpanded(boolean expanded) {
        super.setPanelExpanded(expanded);
        // Collapsing only runs the base behaviour; the warning's visibility is left as it was.
        if(expanded) {
            View view = bottomSheetView.findViewById(R.id.actionOptionWarning);
            view.setVisibility(View.VISIBLE);
            // hidden as soon as a condition of type 0 is already present
            boolean isI9_4TimeConditionExists = false;
            for(RalviMex.RalviMexCondition ralviMexConditionObject : itemDetail.getRalviMexConditions()) {
                if(ralviMexConditionObject.conditionType == 0) {
                    isI9_4TimeConditionExists = true;
                    break;
                }
            }
            if(isI9_4TimeConditionExists) {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * On each opening every option's visibility is set again: timing and RF433 shown, IR and
     * device hidden, and Modbus 485 shown only when PelriRoHelper.isBusHub accepts the device
     * model. This way the state from a previous opening does not carry over.
     */
    protected void setPanelVisible(boolean show) {
        if (show) {
            actionPanelContent.setVisibility(View.VISIBLE);
            actionPanelContent.findViewById(R.id.conditionOptionTiming).setVisibility(View.VISIBLE);
            actionPanelContent.findViewById(R.id.conditionOptionRf433Sign).setVisibility(View.VISIBLE);

            actionPanelContent.findViewById(R.id.conditionOptionModbus485Sign).setVisibility(View.GONE);
            actionPanelContent.findViewById(R.id.conditionOptionIRSign).setVisibility(View.GONE);
            actionPanelContent.findViewById(R.id.conditionOptionDeviceSign).setVisibility(View.GONE);

            if(PelriRoHelper.isBusHub(getDeviceModel())) {
                actionPanelContent.findViewById(R.id.conditionOptionModbus485Sign).setVisibility(View.VISIBLE);
            }
        } else {
            actionPanelContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean saveActionItem(RalviMex.RalviMexAction action) {
        boolean ok = itemDetail.saveAction(action);
        if(!ok) {
            SmartLinkApplication.current().showMessage(R.string.if_then_action_save_failed);
        }
        return ok;
    }

    @Override
    protected boolean saveConditionItem(RalviMex.RalviMexCondition ralviMexConditionObject) {
        itemDetail.addCondition(ralviMexConditionObject);
        return true;
    }

    @Override
    protected DeviceControllerObject createDeviceModel() {
        return ControllerManager.getInstance().findSmartDeviceGatewayObject(ruleObject.deviceMac);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id R.string.menu_save doubles as the menu item id, and
        // onOptionsItemSelected matches it the same way.
        MenuItem item = menu.add(Menu.NONE, R.string.menu_save, Menu.NONE, R.string.menu_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.string.menu_save) {
            saveRule();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the edited rule in this order: name, then conditions, then actions. The first failure
     * shows one message and returns before the progress dialog or any request.
     */
    private void saveRule() {
        // Reads the edited copy from itemDetail; ruleObject itself is not changed by saving.
        RalviMex changedRule = itemDetail.getChangedRalviMexObject();
        if(TextUtils.isEmpty(changedRule.ruleName)) {
            SmartLinkApplication.current().showWarning(R.string.if_then_name_required);
            return;
        }
        if(changedRule.conditions.length() == 0) {
            SmartLinkApplication.current().showMessage(R.string.if_then_condition_required);
            return;
        }

        if(changedRule.actions.length() == 0) {
            SmartLinkApplication.current().showMessage(R.string.if_then_action_required);
            return;
        }
        // Dialog id 10008 is shown here and removed in onComplete; deleteRule uses the same id.
        showDialog(10008);
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject para = new JSONObject();
            para.put("home_id", changedRule.homeId);
            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            // A recordId of -1 is sent as 0, and any other value goes unchanged; for example -1
            // becomes 0 while 42 stays 42.
            para.put("record_id", changedRule.recordId == -1 ? 0 : changedRule.recordId);
            para.put("rule_name", changedRule.ruleName);
            // Conditions and actions are nested under a "rule" object, beside the flat account and
            // rule fields in para.
            JSONObject rule = new JSONObject();
            rule.put("conditions", changedRule.conditions);
            rule.put("actions", changedRule.actions);
            para.put("rule", rule);
            para.put("device_mac", changedRule.deviceMac);

            JSONObject request = GatewayRequestHelper.buildRequest("xygj.auto.rule.add", para);
            // onResult does the local store and the event, while onComplete removes the dialog and
            // either shows the error or finishes the activity. An exception in onResult is only
            // printed, so a successful response still finishes the screen.
            GatewayRequestHelper.requestAsync(false, request, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The response data is parsed into a new RalviMex; that saved rule,
                            // not changedRule, is what gets stored and sent with the event.
                            DeviceBase resultRuleObject = (RalviMex) DeviceBase.parseObject(RalviMex.class, response.data);
                            // uid is filled with the current account id before the rule is
                            // written to the content resolver.
                            resultRuleObject.uid = AccountManager.getInstance().getUid();
                            // The insert into the content resolver runs inside this log call's
                            // message argument, so removing the log line would also remove the
                            // insert.
                            DebugLog.logMessage("IfThenDetailFragment_v2", "doSave doInBackground saved " + resultRuleObject.insert(getContext().getContentResolver(), null));
                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            // The choice follows the rule's recordId before saving: -1 or 0 posts
                            // auto_rule_add, and 42 posts auto_rule_change.
                            if (changedRule.recordId > 0) {
                                deviceChangeEvent.eventId = R.id.auto_rule_change;
                            } else {
                                deviceChangeEvent.eventId = R.id.auto_rule_add;
                            }
                            deviceChangeEvent.data = resultRuleObject;
                            EventBus.getDefault().post(deviceChangeEvent);
                            // Puts the saved rule on response.result for whatever reads the
                            // response after onResult.
                            response.result = resultRuleObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    removeDialog(10008);
                    if (!response.isSuccess()) {
                        // On failure the server message is shown and the screen stays open with
                        // the edits intact.
                        DialogHelper.showMessageDialog(getActivity(), response.message);
                        return;
                    }
                    getActivity().finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request by hand with "method" and "para" keys rather than
     * GatewayRequestHelper.buildRequest, and sends only the account credentials and the loaded
     * record id.
     */
    private void deleteRule() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject request = new JSONObject();
            request.put("method", "xygj.auto.rule.delete");
            JSONObject para = new JSONObject();
            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            para.put("record_id", ruleObject.recordId);
            request.put("para", para);
            showDialog(10008);
            GatewayRequestHelper.requestAsync(false, request, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // Removes the local copy keyed by account uid, the class name string
                            // and the record id as text; the count is only logged.
                            int deleted = DeviceBase.delete(getContext().getContentResolver(), accountInfo.uid, "com.jalrolor.app.smartlink.model.RalviMexObject", String.valueOf(ruleObject.recordId));
                            DebugLog.debugPrint("IfThenDetailFragment_v2", "deleteRule " + ruleObject.ruleName + ", deleted " + deleted);
                            DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                            // The event carries the loaded ruleObject, not an edited copy.
                            deviceChangeEvent.data = ruleObject;
                            deviceChangeEvent.eventId = R.id.auto_rule_delete;
                            EventBus.getDefault().post(deviceChangeEvent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onComplete(ApiResponse response) {
                    removeDialog(10008);
                    if (!response.isSuccess()) {
                        DialogHelper.showMessageDialog(getActivity(), response.message);
                        return;
                    }
                    // On success the server message is shown as text before the activity closes.
                    SmartLinkApplication.current().showText(response.message);
                    getActivity().finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveRule();
                break;
            case R.id.conditionOptions:
                actionPanelContent.setVisibility(View.GONE);
                break;
            case R.id.conditionOptionTiming:
                // Each option builds a new condition with a fixed type: timing 0 with value 0,
                // RF433 1, Modbus 485 2 and IR 3. It then opens the condition editor and hides the
                // panel. RF433 and IR share the same name string.
                RalviMex.RalviMexCondition ralviMexConditionObject = new RalviMex.RalviMexCondition();
                ralviMexConditionObject.conditionType = 0;
                ralviMexConditionObject.conditionValue = 0;
                startConditionEdit(ralviMexConditionObject);
                actionPanelContent.setVisibility(View.GONE);
                break;
            case R.id.conditionOptionModbus485Sign:
                ralviMexConditionObject = new RalviMex.RalviMexCondition();
                ralviMexConditionObject.conditionType = 2;
                ralviMexConditionObject.conditionName = getString(R.string.if_then_condition_uart);
                startConditionEdit(ralviMexConditionObject);
                actionPanelContent.setVisibility(View.GONE);
                break;
            case R.id.conditionOptionRf433Sign:
                ralviMexConditionObject = new RalviMex.RalviMexCondition();
                ralviMexConditionObject.conditionType = 1;
                ralviMexConditionObject.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(ralviMexConditionObject);
                actionPanelContent.setVisibility(View.GONE);
                break;
            case R.id.conditionOptionIRSign:
                ralviMexConditionObject = new RalviMex.RalviMexCondition();
                ralviMexConditionObject.conditionType = 3;
                ralviMexConditionObject.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(ralviMexConditionObject);
                actionPanelContent.setVisibility(View.GONE);
                break;
            // deleteRule runs only from the confirm callback, so cancelling the dialog sends
            // nothing.
            case R.id.button_delete:
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.if_then_confirm_delete), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        deleteRule();
                    }
                });
                break;
            // cancelStudy2 comes from the base class; the button is wired only when the layout
            // contains it.
            case R.id.button_cancel_study:
                cancelStudy2();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}

/*
 * Edits one IF-THEN automation rule. Conditions and actions are picked through two option panels,
 * chooser screens, hex input dialogs or learning a code on the device, then collected in a
 * RalviMexIfThenItemDetail view, and the rule is sent to the gateway to add, update or delete it.
 * Each picker first stores a pending condition or action in a field. Results come back through
 * EventBus events in onKeyGet, through dialog callbacks or through the command callbacks that end
 * learning, and are cloned from the pending item before being applied. Learning shares studyMode,
 * studyingKeyView and an 18-second timeout runnable, and a negative key index routes each learned
 * code.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.util.ApiResponse;
import app.util.BeepVibrator;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;

import account.Account;
import account.AccountManager;
import app.address.DeviceBase;
import dialog.AlertDialogBuilder;
import app.command.ControllerManager;
import app.command.CommandFactory;
import app.command.StudyCodeCodec;
import app.common.toast.SmartLinkApplication;
import app.device.command.Attribute;
import app.device.command.RalviMex;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;
import app.device.edit.GatewayRequestHelper;
import dialog.DialogHelper;
import event.DeviceChangeEvent;
import app.heatpump.DeviceState;
import account.AccountInfo;
import app.pelriro.PelriRoHelper;
import bean.SemaphoreConfig;
import speech.SpeechListener;
import speech.SpeechManager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger.TriggerDeviceKeyListFragment;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.trigger.TriggerDeviceListFragment;
import com.jalrolor.app.smartlink.superbridge.uart.AbstractUARTDeviceKeyObjectHelper;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyHelperFactory;
import com.jalrolor.app.smartlink.superbridge.uart.UARTKeyEditDialogFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;
import com.jalrolor.app.smartlink.ui.fragment.SemaphoreConfigDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.TimeDelayChooseDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * IF-THEN自动化规则详情界面
 */
public class PelriRoIfThenDetailFragment extends PelriRoBaseFragment implements View.OnClickListener {

    /**
     * Rule being edited, filled from the JSON argument in onCreate. Device lookups and deleteRule
     * read its deviceMac and recordId. Saving instead reads the changed copy that itemDetail
     * builds.
     */
    private RalviMex ralviMexObject;
    /**
     * Detail view that holds the edited condition and action lists. It is bound in onViewCreated,
     * so saveRule, applyCondition and validateAndApplyAction all need the view to exist.
     */
    private RalviMexIfThenItemDetail itemDetail;
    /**
     * True until the first chooser launch. Every chooser launch passes its negation as the
     * restore-last-state flag, so only the first launch of this fragment starts without restoring
     * the chooser's last state.
     */
    private boolean firstLaunch = true;
    /**
     * Shared placeholder key handed to learning by prepareStudyKey. Its keyIndex (-2, -3 or -4)
     * tells onStudyCodeGet whether the learned code becomes a UART condition, a UART action or an
     * IR condition.
     */
    DeviceKey studyKeyHolder = new DeviceKey();
    /**
     * Condition waiting for a picker result. startConditionEdit sets it and clears pendingAction,
     * and the result handlers clone it and then set it back to null.
     */
    private RalviMex.RalviMexCondition pendingCondition;
    /**
     * Action waiting for a picker or dialog result. startActionEdit sets it, and onKeyGet, the
     * UART editors, the on/off chooser and learning read it.
     */
    private RalviMex.RalviMexAction pendingAction;
    /**
     * Hex input for UART actions. startUartActionInput creates it on first use and gives it a new
     * validator and callback on each call.
     */
    private QADKInputDialogFragment uartActionInputDialog;
    /**
     * Hex input for UART listen conditions. Its title, hint and cancel callback are set once; the
     * validator is replaced on each use.
     */
    private QADKInputDialogFragment uartListenInputDialog;
    /**
     * One-value key whose first value receives a typed or learned UART hex before buildOneKeyData
     * turns it into an action code.
     */
    private DeviceKey uartActionCodeHolder;
    /**
     * Plain UART key editor. It is created with its listener on first use and reused afterwards.
     */
    private UARTKeyEditDialogFragment uartKeyEditDialog;
    /**
     * 2.4G UART key editor, created with its listener on first use and reused afterwards.
     */
    private UARTKeyEditDialogFragment uart24gKeyEditDialog;
    /**
     * Helper for the plain UART editor, created once by UARTKeyHelperFactory and reloaded from
     * uartCodeHolder each time the editor opens.
     */
    private AbstractUARTDeviceKeyObjectHelper uartDevice = null;
    /**
     * Key the plain UART editor works on. It is created once with one TYPE_UART value, and that
     * value is reset from the action on every opening.
     */
    private DeviceKey uartCodeHolder = null;
    /**
     * Helper for the 2.4G editor, created once with an empty argument and reloaded from
     * uart24gCodeHolder before each opening.
     */
    private AbstractUARTDeviceKeyObjectHelper uart24gDevice = null;
    /**
     * Key the 2.4G editor works on. It holds one TYPE_UART_24G value, which is reset from the
     * action on every opening.
     */
    private DeviceKey uart24gCodeHolder = null;
    /**
     * Holds the view with id actionOptions, the list of action kinds. setConditionPanelVisible
     * shows and hides it.
     */
    private View conditionPanel;
    /**
     * Holds the view with id conditionOptions, the list of condition kinds. It is shown by the
     * add-condition button.
     */
    private View actionPanel;
    /**
     * Hint shown while a code is being learned. The layout may lack it, so every use checks for
     * null.
     */
    private View studyHintView;
    /**
     * Key view of the learning that is running. It is set when a learn command is sent and cleared
     * when the result, a stop or a failure arrives.
     */
    protected CheckedTextView studyingKeyView;
    /**
     * Key view inside the study hint. prepareStudyKey binds it to studyKeyHolder and learns on it.
     */
    private CheckedTextView keyTextView;
    /**
     * Synthesizer created in onCreate and used by speak to announce a retry after an empty learned
     * code.
     */
    protected SpeechSynthesizer speechSynthesizer;
    /**
     * True from a successful send of the learn command until a result, a stop or a failure. The
     * command callbacks act only while it is set.
     */
    protected boolean studyMode = false;
    protected long studyStartTime = -1L;
    /**
     * On/off chooser, built once by showOnOffChooser and reused.
     */
    private AlertDialog actionChooserDialog;
    /**
     * One blink animation reused for every learning key and retargeted on each start.
     */
    private AnimatorSet studyAnimator;
    /**
     * Test-and-rename dialog shown after an IR code is learned. It is created on first use.
     */
    IRLearningCodeTestAndRenameDialogFragment testAndRenameDialog;

    //学习超时处理
    protected Runnable studyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // scheduleStudyTimeout posts this runnable. The isAdded check skips the timeout once
            // the fragment is detached, because onStudyTimeout works on its views.
            if (isAdded()) {
                DebugLog.debugPrint("PelriRoIfThenDetailFragment", "学习超时了，overtimeRun.run()");
                onStudyTimeout();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The synthesizer is made before anything else so speak can use it as soon as learning
        // starts.
        speechSynthesizer = createSpeechSynthesizer();
        setHasOptionsMenu(true);
        ralviMexObject = new RalviMex();
        // The rule arrives as JSON under this argument key. An empty or missing value keeps the
        // fresh RalviMex and leaves currentDevice as it is.
        String itemJson = getArguments().getString("RalviMexObject:extra_json_query", "");
        if (!TextUtils.isEmpty(itemJson)) {
            ralviMexObject.loadFromJson(itemJson);
            // currentDevice comes from the base class. Only when it is still null is it looked up
            // by the rule's device mac, and the lookup may give null, which the hub checks in
            // onViewCreated then receive.
            if (currentDevice == null) {
                currentDevice = ControllerManager.getInstance().findSubDeviceByMac(ralviMexObject.deviceMac);
            }
        }
        // Holder for plain UART action codes. It has one KeyValue with default status and type,
        // whose value is overwritten before each buildOneKeyData call.
        uartActionCodeHolder = new DeviceKey();
        uartActionCodeHolder.values = new ArrayList<>(1);
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.status = DeviceKey.STATUS_DEFAULT;
        keyValue.type = DeviceKey.TYPE_DEFAULT;
        uartActionCodeHolder.values.add(keyValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item uses the string resource id as its item id, which onOptionsItemSelected
        // compares against.
        menu.add(0, R.string.menu_save, 0, R.string.menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.string.menu_save) {
            saveRule();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存规则详情
     */
    private void saveRule() {
        // Reads the edited copy from the detail view, not ralviMexObject. Name, conditions and
        // actions are checked in that order, and the first missing part stops the save with its
        // own message. Progress is shown and the request sent only after all three pass.
        RalviMex ruleObject = itemDetail.getChangedRalviMexObject();
        if (TextUtils.isEmpty(ruleObject.ruleName)) {
            SmartLinkApplication.current().showToastRes(R.string.if_then_name_required);
            return;
        }
        if (ruleObject.conditions.length() == 0) {
            SmartLinkApplication.current().showErrorRes(R.string.if_then_condition_required);
            return;
        }
        if (ruleObject.actions.length() == 0) {
            SmartLinkApplication.current().showErrorRes(R.string.if_then_action_required);
            return;
        }
        showProgress(com.alnorix.core.R.string.msg_progressdialog_wait);
        try {
            // The request carries the account's uid and pwd with the rule fields. Conditions and
            // actions are nested under rule as JSON arrays, and new and edited rules both use the
            // same add method through buildRequest.
            AccountInfo account = AccountManager.getInstance().getAccount();
            JSONObject requestJson = new JSONObject();
            requestJson.put("home_id", ruleObject.homeId);
            requestJson.put("uid", account.uid);
            requestJson.put("pwd", account.pwd);
            // A recordId of -1 means the rule is new and is sent to the server as record 0.
            requestJson.put("record_id", ruleObject.recordId == -1 ? 0 : ruleObject.recordId);
            requestJson.put("rule_name", ruleObject.ruleName);
            JSONObject ruleJson = new JSONObject();
            ruleJson.put("conditions", ruleObject.conditions);
            ruleJson.put("actions", ruleObject.actions);
            requestJson.put("rule", ruleJson);
            requestJson.put("device_mac", ruleObject.deviceMac);
            // onResult stores the returned rule locally and posts a change event; onComplete hides
            // the progress and then either closes the screen or shows the server's message.
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.auto.rule.add", requestJson), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    // On success the host activity is finished, which closes the detail screen. On
                    // failure the screen stays and the message is shown in a dialog, so the user
                    // can correct the rule and save again.
                    hideLoading();
                    if (response.isSuccess()) {
                        getActivity().finish();
                        return;
                    }
                    DialogHelper.showMessage(getActivity(), response.message);
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The returned data is parsed into a new RalviMex, tagged with the
                            // current user id and saved or updated through the content resolver.
                            // The log records whatever saveOrUpdate returns.
                            final RalviMex savedRule = DeviceBase.fromJson(RalviMex.class, response.data);
                            savedRule.uid = AccountManager.getInstance().getUserId();
                            DebugLog.logMessage("PelriRoIfThenDetailFragment", "doSave doInBackground saved " + DeviceBase.saveOrUpdate(savedRule, getContext().getContentResolver(), null));
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            // The event id depends on the recordId of the rule before saving:
                            // above 0 means an existing rule changed, while -1 or 0 means it was
                            // added. For example, recordId 12 posts auto_rule_change and -1 posts
                            // auto_rule_add.
                            if (ruleObject.recordId > 0) {
                                event.eventId = R.id.auto_rule_change;
                            } else {
                                event.eventId = R.id.auto_rule_add;
                            }
                            event.data = savedRule;
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                            // The saved rule is attached to the response as its result. Any
                            // exception while parsing or storing is only printed.
                            response.result = savedRule;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteRule() {
        try {
            // The request body is built by hand as method plus para instead of through
            // buildRequest. It carries only the credentials and the recordId of ralviMexObject.
            final Account currentAccount = AccountManager.getInstance().getAccount();
            JSONObject params = new JSONObject();
            params.put("method", "xygj.auto.rule.delete");
            JSONObject para = new JSONObject();
            para.put("uid", currentAccount.uid);
            para.put("pwd", currentAccount.pwd);
            para.put("record_id", ralviMexObject.recordId);
            params.put("para", para);
            showProgress(com.alnorix.core.R.string.msg_progressdialog_wait);
            GatewayRequestHelper.requestAsync(false, params, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    // Success shows the server message as a toast and closes the screen; failure
                    // shows the message in a dialog.
                    hideLoading();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The local copy is removed by user id, stored class name and the
                            // record id as a string. The number of deleted rows is only logged,
                            // and the delete event carries the in-memory rule.
                            int deleteRecord = DeviceBase.delete(getContext().getContentResolver(), currentAccount.uid, "com.jalrolor.app.smartlink.model.RalviMexObject", String.valueOf(ralviMexObject.recordId));
                            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "deleteRule " + ralviMexObject.ruleName + ", deleted " + deleteRecord);
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.data = ralviMexObject;
                            event.eventId = R.id.auto_rule_delete;
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewCreated looks up the detail view, both option panels, the save button and
        // coordinatorLayout without null checks, so the layout must contain them; the study hint
        // and its cancel button are optional.
        return inflater.inflate(R.layout.super_repeater_if_then_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemDetail = view.findViewById(R.id.ralviMexItemDetailViewRoot);
        // The detail view gets the rule before the click proxy is set. Rows inside it report
        // clicks through the proxy, and each row's tag carries the RalviMexAction or
        // RalviMexCondition it shows.
        itemDetail.setRalviMexObject(ralviMexObject);
        itemDetail.setOnCLickProxyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action_layout: {
                        //点击某个动作，进行编辑
                        RalviMex.RalviMexAction actionItem = (RalviMex.RalviMexAction) v.getTag();
                        // The tag is cast back to the action it shows and edited through the same
                        // path as a new action of its type.
                        startActionEdit(actionItem);
                        break;
                    }
                    case R.id.button_add_action:
                        SmartLinkApplication.current().hideKeyboard(getActivity());
                        // Adding an action opens the view held in conditionPanel, the list of
                        // action kinds, only when at least one condition exists. Otherwise an
                        // error asks for a condition first.
                        if (itemDetail.getRalviMexConditions().size() > 0) {
                            setConditionPanelVisible(true);
                            break;
                        }
                        //必须先添加条件
                        SmartLinkApplication.current().showErrorRes(R.string.if_then_add_condition_first);
                        break;
                    case R.id.button_add_condition:
                        SmartLinkApplication.current().hideKeyboard(getActivity());
                        // Adding a condition shows the view held in actionPanel, which lists the
                        // condition kinds.
                        actionPanel.setVisibility(View.VISIBLE);
                        break;
                    // Ten fixed condition row ids share one edit path. The tapped row's tag is the
                    // condition to edit.
                    case R.id.condition10_layout:
                    case R.id.condition1_layout:
                    case R.id.condition2_layout:
                    case R.id.condition3_layout:
                    case R.id.condition4_layout:
                    case R.id.condition5_layout:
                    case R.id.condition6_layout:
                    case R.id.condition7_layout:
                    case R.id.condition8_layout:
                    case R.id.condition9_layout: {
                        //条件列表中点击某个项目，进行编辑
                        RalviMex.RalviMexCondition conditionItem = (RalviMex.RalviMexCondition) v.getTag();
                        //以55ff86开头的UART条件不可编辑
                        if (conditionItem.conditionType == 2 && (conditionItem.code.startsWith("55ff86") || conditionItem.code.startsWith("55FF86"))) {
                            return;
                        }
                        startConditionEdit(conditionItem);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Only a rule already stored on the server, with recordId above 0, shows the tip about
        // reordering.
        if (ralviMexObject.recordId > 0) {
            Snackbar.make(view.findViewById(R.id.coordinatorLayout), getString(R.string.tip_how_to_swap_auto_rule), Snackbar.LENGTH_LONG).show();
        }

        // Both panels start hidden and register this fragment as a listener on themselves, so a
        // tap on the panel outside any option hides it through onClick.
        actionPanel = view.findViewById(R.id.conditionOptions);
        actionPanel.setVisibility(View.GONE);

        actionPanel.setOnClickListener(this);
        // Timing is always offered. Each other condition kind is shown only when currentDevice
        // passes its PelriRoHelper hub check, and only shown options get a click listener.
        View timeItem = actionPanel.findViewById(R.id.conditionOptionTiming);
        timeItem.setVisibility(View.VISIBLE);
        timeItem.setOnClickListener(this);
        View deviceAction = actionPanel.findViewById(R.id.conditionOptionRf433Sign);
        if (deviceAction != null && PelriRoHelper.isNotLivingHub(currentDevice)) {
            deviceAction.setVisibility(View.VISIBLE);
            deviceAction.setOnClickListener(this);
        }
        // The Modbus485 option is hidden first and shown only for a bus hub. The Rf433, IR and
        // Mijia options are null-checked because the layout may leave them out.
        View uartAction = actionPanel.findViewById(R.id.conditionOptionModbus485Sign);
        uartAction.setVisibility(View.GONE);
        if (PelriRoHelper.isBusHub(currentDevice)) {
            actionPanel.findViewById(R.id.conditionOptionModbus485Sign).setVisibility(View.VISIBLE);
            uartAction.setOnClickListener(this);
        }
        if (PelriRoHelper.isCentralHub(currentDevice)) {
            View centralItem = actionPanel.findViewById(R.id.conditionOption2_4GSign);
            centralItem.setVisibility(View.VISIBLE);
            centralItem.setOnClickListener(this);
        }
        if (PelriRoHelper.isValidPelriRo(currentDevice)) {
            View pelriRoItem = actionPanel.findViewById(R.id.conditionOptionDeviceSign);
            pelriRoItem.setVisibility(View.VISIBLE);
            pelriRoItem.setOnClickListener(this);
        }
        if (PelriRoHelper.isExtendedHub(currentDevice)) {
            View exhubView = actionPanel.findViewById(R.id.conditionOptionIRSign);
            if (exhubView != null) {
                exhubView.setVisibility(View.VISIBLE);
                exhubView.setOnClickListener(this);
            }
        }
        if (PelriRoHelper.isMiAiHubDevice(currentDevice)) {
            View miaiHubView = actionPanel.findViewById(R.id.conditionOptionMijiaSign);
            if (miaiHubView != null) {
                miaiHubView.setVisibility(View.VISIBLE);
                miaiHubView.setOnClickListener(this);
            }
        }

        // All action option listeners are set once here. Which options are visible is decided each
        // time setConditionPanelVisible(true) runs.
        conditionPanel = view.findViewById(R.id.actionOptions);
        conditionPanel.setVisibility(View.GONE);
        conditionPanel.setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionTimeDelay).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionKey).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionScene).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionWarning).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionSms).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionDefenceOnOff).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionSemaphore).setOnClickListener(this);
        conditionPanel.findViewById(R.id.actionOptionUART).setOnClickListener(this);

        // The hint starts hidden. keyTextView is cast without a check and used by prepareStudyKey,
        // so the studyView id must be a CheckedTextView.
        studyHintView = view.findViewById(R.id.studyViewLayout);
        if (studyHintView != null) {
            studyHintView.setVisibility(View.GONE);
        }
        keyTextView = (CheckedTextView) view.findViewById(R.id.studyView);

        // The save button and the save menu item both call saveRule. The cancel-study button is
        // optional and only stops learning.
        view.findViewById(R.id.button_save).setOnClickListener(this);
        View stopStudyBrn = view.findViewById(R.id.button_cancel_study);
        if (stopStudyBrn != null) {
            stopStudyBrn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the fixed buttons and every option in both panels. Action options build a new
        // RalviMexAction of a type that startActionEdit dispatches on and then hide the action
        // list. Condition options build a RalviMexCondition of a type that startConditionEdit
        // dispatches on and then hide the condition list.
        switch (v.getId()) {
            case R.id.button_cancel_study:
                stopStudyMode();
                break;
            case R.id.button_delete:
                // Deletion runs from the onNegative callback of the confirm dialog built by
                // DialogHelper.
                DialogHelper.showConfirm(getContext(), getString(R.string.if_then_confirm_delete), new DialogHelper.DialogCallback() {
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                        deleteRule();
                    }
                });
                break;
            case R.id.button_save:
                saveRule();
                break;
            case R.id.actionOptionDefenceOnOff: {
                RalviMex.RalviMexAction onOffAction = new RalviMex.RalviMexAction();
                // Type 4 is the on/off action. startActionEdit answers it with the two-item
                // chooser, which writes "01" or "00" as its code.
                onOffAction.type = 4;
                startActionEdit(onOffAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionKey: {
                RalviMex.RalviMexAction deviceAction = new RalviMex.RalviMexAction();
                // Type 0 falls through to the default branch of startActionEdit: the device key
                // chooser, or the 2.4G editor for a matching BLE hub code.
                deviceAction.type = 0;
                startActionEdit(deviceAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionScene: {
                RalviMex.RalviMexAction switchAction = new RalviMex.RalviMexAction();
                switchAction.type = 1;
                startActionEdit(switchAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionSemaphore: {
                RalviMex.RalviMexAction semaphoreAction = new RalviMex.RalviMexAction();
                // The semaphore action gets its display name now. Its code comes later from the
                // semaphore dialog.
                semaphoreAction.type = 6;
                semaphoreAction.actionName = getString(R.string.if_then_action_semaphore);
                startActionEdit(semaphoreAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionTimeDelay: {
                //延时动作，默认0.5秒
                RalviMex.RalviMexAction timerAction = new RalviMex.RalviMexAction();
                timerAction.type = 5;
                // The code must be hexadecimal, because startActionEdit parses it with radix 16:
                // "0001" becomes 1 unit of 500 ms.
                timerAction.code = "0001";
                timerAction.actionName = getString(R.string.if_then_action_delay);
                startActionEdit(timerAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionUART: {
                RalviMex.RalviMexAction uartAction = new RalviMex.RalviMexAction();
                // A UART action starts with an empty name and device name. The input dialog later
                // puts the typed hex into deviceName and the built key data into code.
                uartAction.type = 7;
                uartAction.actionName = "";
                uartAction.deviceName = "";
                startActionEdit(uartAction);
                setConditionPanelVisible(false);
                break;
            }
            case R.id.actionOptionWarning:
                // The warning option asks twice. The first dialog's onNegative opens a second one.
                // Its positive button adds a type 2 action with no device or code straight to the
                // detail view, and its negative button opens the device key chooser through
                // startActionEdit.
                DialogHelper.showDialog(getContext(), "", getString(R.string.if_then_action_key_prompt), new DialogHelper.DialogCallback() {
                    @Override
                    public void onNegative(DialogInterface dialog) {
                        super.onNegative(dialog);
                        DialogHelper.showDialog(getContext(), "", getString(R.string.if_then_action_key_direct_prompt), new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface innerDialog) {
                                super.onPositive(innerDialog);
                                RalviMex.RalviMexAction directAction = new RalviMex.RalviMexAction();
                                directAction.type = 2;
                                directAction.actionName = getString(R.string.if_then_action_direct_key);
                                validateAndApplyAction(directAction);
                            }

                            @Override
                            public void onNegative(DialogInterface innerDialog) {
                                super.onNegative(innerDialog);
                                RalviMex.RalviMexAction chooseAction = new RalviMex.RalviMexAction();
                                chooseAction.type = 2;
                                chooseAction.actionName = getString(R.string.if_then_action_device_key);
                                startActionEdit(chooseAction);
                            }
                        });
                    }
                });
                // The action list is hidden right away, before either dialog is answered.
                setConditionPanelVisible(false);
                break;
            // A tap on the action list's own background, outside any option, closes it.
            case R.id.actionOptions:
                conditionPanel.setVisibility(View.GONE);
                break;
            case R.id.conditionOption2_4GSign: {
                RalviMex.RalviMexCondition uart24gCondition = new RalviMex.RalviMexCondition();
                // Type 4 conditions are picked from device keys of the 2.4G UART type, as set up
                // in startConditionEdit.
                uart24gCondition.conditionType = 4;
                uart24gCondition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(uart24gCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptionDeviceSign: {
                RalviMex.RalviMexCondition centralCondition = new RalviMex.RalviMexCondition();
                // DeviceSign and Mijia both create type 162. This type is only used for picking:
                // onKeyGet stores the result as a type 2 condition.
                centralCondition.conditionType = 162;
                centralCondition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(centralCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptionIRSign: {
                RalviMex.RalviMexCondition irCondition = new RalviMex.RalviMexCondition();
                // Type 3 goes to the IR source menu, which offers learning a code or choosing a
                // key that has not been learned.
                irCondition.conditionType = 3;
                irCondition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(irCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptionMijiaSign: {
                //打开触发按键列表选择
                RalviMex.RalviMexCondition pelriRoCondition = new RalviMex.RalviMexCondition();
                // Mijia sets pendingCondition itself instead of calling startConditionEdit, and
                // opens the trigger key list with a fixed code_id query. The chosen key comes back
                // through onKeyGet.
                pelriRoCondition.conditionType = 162;
                pelriRoCondition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                actionPanel.setVisibility(View.GONE);
                pendingCondition = pelriRoCondition;
                try {
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("code_id", "470001017");
                    Bundle b = new Bundle();
                    b.putString("Intents:extra_title", getString(R.string.if_then_choose_device_title));
                    b.putString("Intents:extra_json_query", deviceJson.toString());
                    b.putString("extra_className", TriggerDeviceKeyListFragment.class.getName());
                    FragmentHostActivity.launch(requireActivity(), b);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.conditionOptionModbus485Sign: {
                RalviMex.RalviMexCondition uartCondition = new RalviMex.RalviMexCondition();
                // Type 2 conditions are typed or learned UART hex codes, entered through
                // showUartCodeInput.
                uartCondition.conditionType = 2;
                uartCondition.conditionName = getString(R.string.if_then_condition_uart);
                startConditionEdit(uartCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptionRf433Sign: {
                RalviMex.RalviMexCondition deviceStateCondition = new RalviMex.RalviMexCondition();
                // Type 1 conditions are picked from device keys whose value type is TYPE_B_CODE.
                deviceStateCondition.conditionType = 1;
                deviceStateCondition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                startConditionEdit(deviceStateCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptionTiming: {
                //定时条件，周期默认0
                RalviMex.RalviMexCondition timeCondition = new RalviMex.RalviMexCondition();
                timeCondition.conditionType = 0;
                // A new timing condition has an empty time, so startConditionEdit opens the time
                // editor without earlier values.
                timeCondition.conditionValue = 0;
                startConditionEdit(timeCondition);
                actionPanel.setVisibility(View.GONE);
                break;
            }
            case R.id.conditionOptions:
                actionPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 条件编辑面板的显示/隐藏
     *
     * @param show
     */
    private void setConditionPanelVisible(boolean show) {
        // Hiding only changes the panel. Showing also resets every option's visibility, because
        // the UART option depends on currentDevice and the warning option on the current
        // conditions, which can change between openings.
        conditionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            conditionPanel.findViewById(R.id.actionOptionKey).setVisibility(View.VISIBLE);
            conditionPanel.findViewById(R.id.actionOptionScene).setVisibility(View.VISIBLE);
            conditionPanel.findViewById(R.id.actionOptionWarning).setVisibility(View.VISIBLE);
            conditionPanel.findViewById(R.id.actionOptionDefenceOnOff).setVisibility(View.VISIBLE);
            conditionPanel.findViewById(R.id.actionOptionSemaphore).setVisibility(View.VISIBLE);
            // The UART action is offered only when currentDevice passes isValidPelriRo; otherwise
            // it is hidden.
            if (!PelriRoHelper.isValidPelriRo(currentDevice)) {
                conditionPanel.findViewById(R.id.actionOptionUART).setVisibility(View.GONE);
            } else {
                conditionPanel.findViewById(R.id.actionOptionUART).setVisibility(View.VISIBLE);
            }
            //存在定时条件时隐藏该项
            Iterator<RalviMex.RalviMexCondition> conditionIterator = itemDetail.getRalviMexConditions().iterator();
            while (conditionIterator.hasNext()) {
                if (conditionIterator.next().conditionType == 0) {
                    conditionPanel.findViewById(R.id.actionOptionWarning).setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * 编辑IfThen的动作项
     *
     * @param actionEdit
     */
    private void startActionEdit(RalviMex.RalviMexAction actionEdit) {
        // Records the action as pending and drops any pending condition, so the next picker result
        // is read as an action. Types 1 and 2 and the default branch launch
        // SceneAndDeviceKeyChooseFragment. Types 4 to 7 open dialogs, and their results return
        // through dialog callbacks or onKeyGet.
        pendingAction = actionEdit;
        pendingCondition = null;

        if (actionEdit.type == 1) {
            try {
                Bundle chooseArgs = new Bundle();
                QueryParams chooseParams = new QueryParams();
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.supportScene24gConvert = false;
                chooseParams.includeDevice = false;
                chooseParams.includeScene = true;
                // The mac is copied into the query in the same expression as the emptiness test.
                // When a device with that mac exists, its bxkLabel is passed as the query's room.
                if (!TextUtils.isEmpty(chooseParams.deviceMac = ralviMexObject.deviceMac)) {
                    DeviceControllerObject switchDevice = ControllerManager.getInstance().findSubDeviceByMac(ralviMexObject.deviceMac);
                    if (switchDevice != null) {
                        chooseParams.room = switchDevice.bxkLabel;
                    }
                }
                chooseArgs.putString("extra_choose_params", chooseParams.toJson().toString());
                chooseArgs.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_scene));
                //第2次/后继重新启动选择，必须重新加载列表
                chooseArgs.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), chooseArgs);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionEdit.type == 2) {
            try {
                Bundle chooseArgs = new Bundle();
                QueryParams chooseParams = new QueryParams();
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.includeDevice = true;
                chooseParams.includeScene = false;
                chooseParams.includeDevicePowerHelp = false;
                // Type 2 asks for device keys only, and extraJson limits them to the BPARAM_A and
                // BPARAM_B parameter kinds.
                JSONArray bparamArrays = new JSONArray();
                bparamArrays.put(DeviceKey.BPARAM_A);
                bparamArrays.put(DeviceKey.BPARAM_B);
                chooseParams.extraJson = new JSONObject();
                chooseParams.extraJson.put("bParamList", bparamArrays);
                if (!TextUtils.isEmpty(ralviMexObject.deviceMac)) {
                    DeviceControllerObject switchDevice = ControllerManager.getInstance().findSubDeviceByMac(ralviMexObject.deviceMac);
                    if (switchDevice != null) {
                        chooseParams.room = switchDevice.bxkLabel;
                    }
                }
                chooseArgs.putString("extra_choose_params", chooseParams.toJson().toString());
                chooseArgs.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
                chooseArgs.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), chooseArgs);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionEdit.type == 4) {
            showOnOffChooser();
        } else if (actionEdit.type == 5) {
            //延时选择，以500毫秒为单位，最长3分钟
            TimeDelayChooseDialogFragment dialog = (TimeDelayChooseDialogFragment) TimeDelayChooseDialogFragment.newInstanceWithRange(new Bundle(),
                    500,
                    Integer.valueOf(actionEdit.code, 16),
                    0,
                    3 * 60 * 1000);
            dialog.show2(getFragmentManager(), "PelriRoIfThenDetailFragment_timeDelayChooseDialogFragment");
        } else if (actionEdit.type == 6) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "startActionEdit e_semaphore");
            Bundle b = new Bundle();
            // The current code is the dialog's starting value. onKeyGet fills the pending action
            // from a model_semaphore_change_event.
            b.putString("SemaphoreConfigDialogFragment:extra_value", actionEdit.code);
            SemaphoreConfigDialogFragment semaphoreConfigDialogFragment = new SemaphoreConfigDialogFragment();
            semaphoreConfigDialogFragment.setArguments(b);
            semaphoreConfigDialogFragment.show2(getFragmentManager(), "PelriRoIfThenDetailFragment_semaphoreConfigDialogFragment");
        } else if (actionEdit.type == 7) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "startActionEdit e_uart");
            startUartActionInput(actionEdit);
        } else {
            // For a BLE hub, an existing code longer than 16 characters that starts with "0007"
            // and has "0014" from the seventh character on opens in the 2.4G UART editor instead
            // of the chooser. substring(6) skips the first six characters, so a code shaped like
            // 0007xx0014 followed by more hex matches.
            if (isRemoteDevice(currentDevice) && actionEdit.code.length() > 16 && actionEdit.code.startsWith("0007") && actionEdit.code.substring(6).startsWith("0014")) {
                confirmUartAction(actionEdit, true);
                return;
            }
            try {
                Bundle b = new Bundle();
                QueryParams chooseParams = new QueryParams();
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.supportScene24gConvert = false;
                chooseParams.includeDevice = true;
                chooseParams.includeScene = false;
                chooseParams.includeDeviceMacro = false;
                chooseParams.includeBleDevice = true;
                chooseParams.includeDevicePowerHelp = false;
                // This branch reads currentDevice.id, so currentDevice must be set. BLE power-on
                // support in the chooser follows the same hub check.
                chooseParams.supportBlePowerOn = PelriRoHelper.isBleHub(currentDevice);
                chooseParams.deviceSid = currentDevice.id;
                // An action whose index is not -1 uses chooseMode 1; an action with index -1 uses
                // chooseMode 3.
                if (actionEdit.index != -1) {
                    chooseParams.chooseMode = 1;
                } else {
                    chooseParams.chooseMode = 3;
                }
                b.putString("extra_choose_params", chooseParams.toJson().toString());
                b.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
                b.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), b);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRemoteDevice(DeviceControllerObject currentDeviceValue) {
        // BLE hubs count as remote devices. Both the stored-code check in startActionEdit and
        // startUartActionInput branch on this.
        return PelriRoHelper.isBleHub(currentDeviceValue);
    }

    protected void confirmUartAction(final RalviMex.RalviMexAction action, final boolean is24gUart) {
        // When true, the 2.4G editor opens at once. Otherwise a chooser offers manual entry or
        // learning through onUart24gChoice.
        if (is24gUart) {
            show24gUartKeyEditor(action);
            return;
        }
        new AlertDialogBuilder(getContext())
                .setTitle(R.string.title_select)
                .setItems(R.array.if_then_uart_action_source_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUart24gChoice(action, dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected void show24gUartKeyEditor(final RalviMex.RalviMexAction action) {
        // The dialog and its listener are made once. The listener writes into pendingAction, so
        // Save acts on whatever action is pending at that moment.
        if (uart24gKeyEditDialog == null) {
            uart24gKeyEditDialog = new UARTKeyEditDialogFragment();
            uart24gKeyEditDialog.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {
                @Override
                public void onSave(DeviceKey deviceKey) {
                    // The edited hex goes into the holder's only value, and buildOneKeyData turns
                    // that value into the stored action code. The action is then applied and
                    // pendingAction cleared.
                    String newCodeHexStr = deviceKey.getKeyValue(0).value;
                    DebugLog.debugPrint("PelriRoIfThenDetailFragment", "show2_4GUARTKeyEditDialog onSaveCode newCodeHexStr " + newCodeHexStr);
                    uart24gCodeHolder.getKeyValue(0).value = newCodeHexStr;
                    pendingAction.code = CommandFactory.buildOneKeyData(uart24gCodeHolder.values.get(0));
                    pendingAction.actionName = deviceKey.name;
                    validateAndApplyAction(pendingAction);
                    pendingAction = null;
                }

                @Override
                public void onTest(DeviceKey deviceKey) {
                    DebugLog.debugPrint("PelriRoIfThenDetailFragment", "show2_4GUARTKeyEditDialog onRequestTestCode requestTestCodeEvent " + deviceKey);
                    // Test sends the edited key through sendTestCode from the base class.
                    // onCommandExecuteSuccess reports the outcome for the test command id.
                    sendTestCode(deviceKey);
                }
            });
        }
        // The holder is created once with one 2.4G UART value. Its name and value are taken from
        // the given action each time the editor opens.
        if (uart24gCodeHolder == null) {
            uart24gCodeHolder = new DeviceKey();
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.status = DeviceKey.STATUS_DEFAULT;
            keyValue.type = DeviceKey.TYPE_UART_24G;
            uart24gCodeHolder.values.add(keyValue);
        }
        uart24gCodeHolder.name = action.actionName;
        uart24gCodeHolder.getKeyValue(0).value = "";
        // Only codes longer than 16 characters carry a value, read from the seventh character on.
        // A 20-character code gives a 14-character value, and shorter codes open the editor empty.
        if (action.code.length() > 16) {
            uart24gCodeHolder.getKeyValue(0).value = action.code.substring(6);
        }
        uart24gCodeHolder.name = action.actionName;
        // The helper is built once and loads the holder before the dialog is given it, so the
        // editor shows the holder's current value.
        if (uart24gDevice == null) {
            uart24gDevice = UARTKeyHelperFactory.create24GHelper("");
        }
        uart24gDevice.loadKeyObject(uart24gCodeHolder);

        uart24gKeyEditDialog.setDeviceKeyHelper(uart24gDevice);
        uart24gKeyEditDialog.show2(getChildFragmentManager(), "PelriRoIfThenDetailFragment:2_4GUARTKeyEditDialogFragment");
    }

    private void onUart24gChoice(RalviMex.RalviMexAction action, DialogInterface dialog, int which) {
        // Item 1 learns under keyIndex -3, which onStudyCodeGet treats as a UART action, and item
        // 0 opens the manual 2.4G editor. Any other item does nothing.
        if (which == 1) {
            //学习
            prepareStudyKey(DeviceKey.STUDY_UART, -3);
        } else if (which == 0) {
            //手动输入
            show24gUartKeyEditor(action);
        }
    }

    private void onUartChoice(RalviMex.RalviMexAction action, DialogInterface dialog, int which) {
        // Same mapping as onUart24gChoice, except that manual entry opens the plain UART editor.
        if (which == 1) {
            //学习
            prepareStudyKey(DeviceKey.STUDY_UART, -3);
        } else if (which == 0) {
            //手动输入
            showUartKeyEditor(action);
        }
    }

    protected void showUartKeyEditor(final RalviMex.RalviMexAction action) {
        // Built once like the 2.4G editor. Its onSave also copies the edited value's text into the
        // pending action's deviceName.
        if (uartKeyEditDialog == null) {
            uartKeyEditDialog = new UARTKeyEditDialogFragment();
            uartKeyEditDialog.setListener(new UARTKeyEditDialogFragment.KeyEditListener() {
                @Override
                public void onSave(DeviceKey deviceKey) {
                    String newCodeHexStr = deviceKey.getKeyValue(0).value;
                    DebugLog.debugPrint("PelriRoIfThenDetailFragment", "showSelfAdaptionUARTKeyEditDialog onSaveCode newCodeHexStr " + newCodeHexStr);
                    // The new hex replaces the holder's value, and buildOneKeyData rebuilds the
                    // full action code from it before the action is applied and cleared.
                    uartCodeHolder.getKeyValue(0).value = newCodeHexStr;
                    pendingAction.code = CommandFactory.buildOneKeyData(uartCodeHolder.values.get(0));
                    pendingAction.actionName = deviceKey.name;
                    pendingAction.deviceName = deviceKey.getKeyValue(0).text;
                    validateAndApplyAction(pendingAction);
                    pendingAction = null;
                }

                @Override
                public void onTest(DeviceKey deviceKey) {
                    DebugLog.debugPrint("PelriRoIfThenDetailFragment", "showSelfAdaptionUARTKeyEditDialog onRequestTestCode requestTestCodeEvent " + deviceKey);
                    sendTestCode(deviceKey);
                }
            });
        }
        if (uartCodeHolder == null) {
            uartCodeHolder = new DeviceKey();
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.status = DeviceKey.STATUS_DEFAULT;
            keyValue.type = DeviceKey.TYPE_UART;
            keyValue.value = "";
            uartCodeHolder.values.add(keyValue);
        }
        uartCodeHolder.getKeyValue(0).value = "";
        // Only a code starting with "0014" is reopened, with its first six characters cut off. Any
        // other code, empty or not, opens the editor with an empty value.
        if (!TextUtils.isEmpty(action.code) && action.code.startsWith("0014")) {
            uartCodeHolder.getKeyValue(0).value = action.code.substring(6);
        }
        uartCodeHolder.name = action.actionName;
        // Name and device text come from the action, so reopening an action shows its earlier
        // labels.
        uartCodeHolder.getKeyValue(0).text = action.deviceName;
        if (uartDevice == null) {
            uartDevice = UARTKeyHelperFactory.createUartHelper();
        }
        uartDevice.loadKeyObject(uartCodeHolder);

        uartKeyEditDialog.setDeviceKeyHelper(uartDevice);
        uartKeyEditDialog.show2(getChildFragmentManager(), "PelriRoIfThenDetailFragment:UARTKeyEditDialogFragment");
    }

    private void startConditionEdit(RalviMex.RalviMexCondition conditionEdit) {
        // Marks the condition pending and clears pendingAction, then opens the picker for its
        // type. Types 1 and 4 open the key chooser, 0 and 162 open hosted fragments, 2 opens the
        // hex input and 3 opens a source menu. Any other type only sets the pending fields.
        pendingAction = null;
        pendingCondition = conditionEdit;
        if (conditionEdit.conditionType == 0) {
            // The time editor receives a copy of this fragment's arguments plus a title. onKeyGet
            // handles its result under auto_rule_choose_condition.
            Bundle b = new Bundle(getArguments());
            b.putString("Intents:extra_title", getString(R.string.if_then_condition_time));
            //如果是编辑模式，传递已经设置的参数
            if (!TextUtils.isEmpty(conditionEdit.time)) {
                b.putString("IfThen:extra_time", conditionEdit.time);
                b.putInt("IfThen:extra_flag", conditionEdit.conditionValue);
            }
            b.putString("extra_className", PelriRoIfThenTimeConditionEditFragment.class.getName());
            FragmentHostActivity.launch(getContext(), b);
        } else if (conditionEdit.conditionType == 1) {
            try {
                Bundle b = new Bundle();
                QueryParams chooseParams = new QueryParams();
                // Type 1 limits the chooser to keys with TYPE_B_CODE and tags the query with the
                // RalviMexConditionItemObject identifier. onKeyGet checks the returned value's
                // type again before applying it.
                chooseParams.bParam = DeviceKey.TYPE_B_CODE;
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.includeDevice = true;
                chooseParams.includeScene = false;
                chooseParams.includeDevicePowerHelp = false;
                try {
                    chooseParams.extraJson = new JSONObject();
                    chooseParams.extraJson.put("identifier", "RalviMexConditionItemObject");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(ralviMexObject.deviceMac)) {
                    DeviceControllerObject mobitDevice = ControllerManager.getInstance().findSubDeviceByMac(ralviMexObject.deviceMac);
                    if (mobitDevice != null) {
                        chooseParams.room = mobitDevice.bxkLabel;
                    }
                }
                b.putString("extra_choose_params", chooseParams.toJson().toString());
                b.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
                b.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), b);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (conditionEdit.conditionType == 2) {
            showUartCodeInput(conditionEdit);
        } else if (conditionEdit.conditionType == 4) {
            try {
                Bundle b = new Bundle();
                QueryParams chooseParams = new QueryParams();
                // Type 4 uses the 2.4G UART key type and the protocol type list "4016". onKeyGet
                // applies its result without checking the value type.
                chooseParams.bParam = DeviceKey.TYPE_UART_24G;
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.includeDevice = true;
                chooseParams.includeScene = false;
                chooseParams.includeDevicePowerHelp = false;
                chooseParams.protocolTypeList = String.valueOf(4016);
                try {
                    chooseParams.extraJson = new JSONObject();
                    chooseParams.extraJson.put("identifier", "RalviMexConditionItemObject");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(ralviMexObject.deviceMac)) {
                    DeviceControllerObject mobitDevice = ControllerManager.getInstance().findSubDeviceByMac(ralviMexObject.deviceMac);
                    if (mobitDevice != null) {
                        chooseParams.room = mobitDevice.bxkLabel;
                    }
                }
                b.putString("extra_choose_params", chooseParams.toJson().toString());
                b.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
                b.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), b);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (conditionEdit.conditionType == 162) {
            // Type 162 opens the trigger device list without a query.
            Bundle b = new Bundle();
            b.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
            b.putString("extra_className", TriggerDeviceListFragment.class.getName());
            FragmentHostActivity.launch(getContext(), b);
        } else if (conditionEdit.conditionType == 3) {
            // Type 3 only shows the IR source menu. The choice made there continues through
            // pendingCondition.
            showConditionTypeMenu(conditionEdit);
        }
    }

    private void showUartCodeInput(final RalviMex.RalviMexCondition conditionEdit) {
        // The dialog and its cancel callback are built once. The callback's onCancel starts UART
        // condition learning under keyIndex -2.
        if (uartListenInputDialog == null) {
            uartListenInputDialog = new QADKInputDialogFragment();
            uartListenInputDialog.setCancelOptions(false, true);
            uartListenInputDialog.setNeutralText(getString(R.string.menu_learn));
            uartListenInputDialog.setTitle(getString(R.string.if_then_uart_listen_title));
            uartListenInputDialog.setHint(getString(R.string.if_then_uart_listen_hint));
            uartListenInputDialog.setNote(getString(R.string.if_then_uart_listen_note));
            uartListenInputDialog.setAllowEmpty(false);
            uartListenInputDialog.setConfirmText(getString(android.R.string.ok));
            uartListenInputDialog.setCallback(new DialogHelper.DialogButtonListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    prepareStudyKey(DeviceKey.STUDY_UART, -2);
                }
            });
        }
        // The validator is replaced on each call so it writes into the condition passed this time,
        // not into one captured earlier.
        uartListenInputDialog.setValidator(new QADKInputDialogFragment.Validator() {
            @Override
            public boolean validate(String input, boolean firstTrying) {
                try {
                    // Spaces are removed, and the rest must be a non-empty, even-length hex
                    // string: "0A 1B 2C" becomes "0A1B2C" and passes, while "5A1" fails on length.
                    // Returning true keeps the dialog open, and false closes it after the
                    // condition is added.
                    String code = input.replace(" ", "");
                    if (TextUtils.isEmpty(code) || code.length() % 2 != 0) {
                        SmartLinkApplication.current().showErrorDialog(getActivity(), getString(R.string.if_then_hex_code_note));
                    } else {
                        try {
                            ByteUtils.hexToBytes(code);
                            // Code and device name both get the cleaned hex, so the row shows the
                            // raw code. A NumberFormatException from hexToBytes is shown as a
                            // toast, and the dialog stays open.
                            conditionEdit.code = code;
                            conditionEdit.deviceName = code;
                            applyCondition(conditionEdit);
                            pendingCondition = null;
                            return false;
                        } catch (NumberFormatException e) {
                            SmartLinkApplication.current().showToast(SmartLinkApplication.current().describeException(e));
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // An existing condition's code is prefilled.
        uartListenInputDialog.setDefaultText(conditionEdit.code);
        uartListenInputDialog.show2(getChildFragmentManager(), "PelriRoIfThenDetailFragment:uartListenValueInputDialogFragment");
    }

    /**
     * 准备学习按键：设置keyIndex并发起学习请求
     *
     * @param dataType
     * @param keyIndex
     */
    public void prepareStudyKey(int dataType, int keyIndex) {
        // Shows the hint, resets the shared key's name, sets its keyIndex and binds it to
        // keyTextView before learning starts. The index -2, -3 or -4 chooses the branch
        // onStudyCodeGet takes for the result.
        setStudyHintVisible(true);
        studyKeyHolder.name = "";
        studyKeyHolder.keyIndex = keyIndex;

        keyTextView.setTag(studyKeyHolder);
        bindKeyView(keyTextView, studyKeyHolder);
        // The data type selects what is learned: STUDY_UART for UART items, STUDY_IR for IR
        // conditions.
        requestStudyCodeEvent(keyTextView, dataType);
    }

    /**
     * 将条件添加到规则详情
     *
     * @param edit
     */
    private void applyCondition(RalviMex.RalviMexCondition edit) {
        // Every condition path ends here, and the detail view keeps the list.
        itemDetail.addCondition(edit);
    }

    /**
     * 处理按键、场景、时间等选择结果事件
     *
     * @param event
     */
    @SuppressWarnings("unchecked")
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        // Picker results arrive on the EventBus and are handled on the main thread. Each branch
        // clones the pending template, fills the clone from the event data and applies it, so the
        // template itself is not changed.
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onKeyGet model_choose_iclick_device_key");
            List<DeviceKey> mKeys = null;
            // The chooser may send a single DeviceKey or a list. A single key is wrapped, and both
            // cases use only the first element.
            if (event.data instanceof List) {
                mKeys = (List<DeviceKey>) event.data;
            } else if (event.data instanceof DeviceKey) {
                mKeys = new ArrayList<>(1);
                mKeys.add((DeviceKey) event.data);
            }
            if (mKeys != null && mKeys.size() >= 1) {
                // An action is checked for before a condition. The pending action is not cleared
                // in this branch, so a later key event still finds it.
                if (pendingAction != null) {
                    RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                    DeviceKey key = mKeys.get(0);
                    // Device fields are cleared first, so nothing from the template's earlier pick
                    // remains.
                    actionRecord.deviceIcon = "";
                    actionRecord.deviceName = "";
                    actionRecord.deviceId = -1;
                    actionRecord.actionName = "";
                    actionRecord.code = "";
                    // A type 2 action keeps a fixed action name; every other type uses the chosen
                    // key's name.
                    if (actionRecord.type == 2) {
                        actionRecord.deviceId = key.device.id;
                        actionRecord.code = CommandFactory.buildOneKeyData(key.values.get(0));
                        actionRecord.deviceName = key.device.getDisplayName();
                        actionRecord.deviceIcon = key.device.deviceIcon;
                        actionRecord.actionName = getString(R.string.if_then_action_device_key);
                    } else {
                        actionRecord.actionName = key.name;
                        actionRecord.deviceName = key.device.getDisplayName();
                        actionRecord.deviceIcon = key.device.deviceIcon;
                        actionRecord.deviceId = key.device.id;
                        actionRecord.code = CommandFactory.buildOneKeyData(key.values.get(0));
                    }
                    validateAndApplyAction(actionRecord);
                } else if (pendingCondition != null) {
                    DeviceKey key = mKeys.get(0);
                    RalviMex.RalviMexCondition recordCondition = pendingCondition.clone();
                    pendingCondition = null;
                    if (recordCondition.conditionType == 1) {
                        // A type 1 condition is accepted only when the key is valid and its first
                        // value is TYPE_B_CODE. Otherwise the pick is logged and dropped, and
                        // pendingCondition is already cleared.
                        if (key.isValid() && key.values.get(0).type == DeviceKey.TYPE_B_CODE) {
                            DeviceControllerObject recordDevice = key.device;
                            recordCondition.deviceName = recordDevice.getDisplayName();
                            recordCondition.deviceIcon = recordDevice.deviceIcon;
                            recordCondition.deviceId = recordDevice.id;
                            recordCondition.conditionName = key.name;
                            recordCondition.code = key.values.get(0).value;
                            applyCondition(recordCondition);
                        } else {
                            DebugLog.logError("PelriRoIfThenDetailFragment", "onKeyGet model_choose_iclick_device_key 不支持的b码");
                        }
                    } else if (recordCondition.conditionType == 4) {
                        // A type 4 condition takes the key's device, name and first value with no
                        // type check.
                        DeviceControllerObject recordDevice = key.device;
                        recordCondition.deviceName = recordDevice.getDisplayName();
                        recordCondition.deviceIcon = recordDevice.deviceIcon;
                        recordCondition.deviceId = recordDevice.id;
                        recordCondition.conditionName = key.name;
                        recordCondition.code = key.values.get(0).value;
                        applyCondition(recordCondition);
                    } else if (recordCondition.conditionType == 162) {
                        // Type 162 is rewritten to 2 so it is stored like a typed UART condition.
                        // The device may be null here, and deviceName is then overwritten with the
                        // raw key value, so the row shows the code.
                        recordCondition.conditionType = 2;
                        DeviceControllerObject recordDevice = key.device;
                        if (recordDevice != null) {
                            recordCondition.deviceName = recordDevice.getDisplayName();
                            recordCondition.deviceIcon = recordDevice.deviceIcon;
                            recordCondition.deviceId = recordDevice.id;
                        }
                        recordCondition.conditionName = key.name;
                        recordCondition.code = key.getKeyValue(0).value;
                        recordCondition.deviceName = key.getKeyValue(0).value;
                        applyCondition(recordCondition);
                    } else if (recordCondition.conditionType == 3) {
                        DeviceControllerObject recordDevice = key.device;
                        recordCondition.deviceName = recordDevice.getDisplayName();
                        // An IR condition keeps no icon and stores the device type from
                        // parseDeviceType in conditionValue.
                        recordCondition.deviceIcon = "";
                        recordCondition.deviceId = recordDevice.id;
                        recordCondition.conditionName = key.name;
                        recordCondition.code = key.values.get(0).value;
                        recordCondition.conditionValue = RalviMex.RalviMexCondition.parseDeviceType(key);
                        applyCondition(recordCondition);
                    }
                }
            }
        } else if (event.eventId == R.id.auto_rule_choose_condition) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onKeyGet auto_rule_choose_condition");
            if (pendingCondition != null) {
                RalviMex.RalviMexCondition conditionRecord = pendingCondition.clone();
                pendingCondition = null;
                // Only timing conditions are built from this event. The editor's Bundle supplies
                // the time string and the repeat flag, with "" and 0 as defaults.
                if (conditionRecord.conditionType == 0) {
                    Bundle result = (Bundle) event.data;
                    String itemText = getResources().getString(R.string.if_then_condition_time);
                    conditionRecord.time = result.getString("IfThen:extra_time", "");
                    conditionRecord.conditionValue = result.getInt("IfThen:extra_flag", 0);
                    // Flag 1 marks a one-off time and adds the once label. For a flag above 1, day
                    // index 0 to 6 is read from bit position index + 1, so position 0 never names
                    // a day, and each set bit appends that entry of R.array.week_day. Flag 0
                    // leaves the bare label.
                    if (conditionRecord.conditionValue == 1) {
                        itemText += "(" + getResources().getString(R.string.if_then_condition_time_once) + ")";
                    } else if (conditionRecord.conditionValue > 1) {
                        //按位标记重复的星期
                        String[] repeatTypes = getActivity().getResources().getStringArray(R.array.week_day);
                        StringBuilder repeatTextBuilder = new StringBuilder();
                        for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
                            int bit = ByteUtils.extractBit(conditionRecord.conditionValue, dayIndex + 1);
                            if (bit == 1) {
                                repeatTextBuilder.append(repeatTypes[dayIndex]).append(" ");
                            }
                        }
                        itemText += "(" + repeatTextBuilder.toString() + ")";
                    }
                    conditionRecord.conditionName = itemText;
                    applyCondition(conditionRecord);
                }
            }
        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onKeyGet model_choose_iclick_scene_key model_tap_iclick_scene_key");
            // The event data is cast to SceneRecord without a check. The scene id becomes the
            // action code as a decimal string, and deviceName is the scene label joined to the
            // scene suffix by "--", or the suffix alone when there is no label.
            SceneRecord record = (SceneRecord) event.data;
            if (pendingAction != null) {
                RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                pendingAction = null;
                actionRecord.actionName = record.sceneName;
                actionRecord.code = String.valueOf(record.getDeviceId());
                if (!TextUtils.isEmpty(record.label)) {
                    actionRecord.deviceName = record.label + "--" + getString(R.string.if_then_action_scene_suffix);
                } else {
                    actionRecord.deviceName = getString(R.string.if_then_action_scene_suffix);
                }
                validateAndApplyAction(actionRecord);
            }
        } else if (event.eventId == R.id.model_choose_time) {
            Attribute attribute = (Attribute) event.data;
            if (pendingAction != null) {
                RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                pendingAction = null;
                // The time attribute's label becomes the text shown for the delay.
                actionRecord.deviceName = attribute.label;
                //以500毫秒为单位存储
                actionRecord.code = ByteUtils.bytesToHex(ByteUtils.shortToBytes(attribute.flag / 500), "");
                DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onKeyGet onTimeAddEvent model_choose_time " + actionRecord.code);
                validateAndApplyAction(actionRecord);
            }
        } else if (event.eventId == R.id.model_semaphore_change_event) {
            if (event.data instanceof SemaphoreConfig) {
                SemaphoreConfig time = (SemaphoreConfig) event.data;
                if (pendingAction != null) {
                    RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                    pendingAction = null;
                    // The code is the 4-digit hex address followed by the 4-digit hex value.
                    actionRecord.code = time.address + time.value;
                    // The row shows address and value separated by a colon.
                    actionRecord.deviceName = time.address + ":" + time.value;
                    validateAndApplyAction(actionRecord);
                }
            }
        } else if (event.eventId == R.id.model_choose_iclick_multi_checked_keys) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onKeyGet model_choose_iclick_multi_checked_keys");
            // Multi-selection adds one action for each selected key or scene, each cloned from the
            // same pending template, and clears pendingAction only after the loop. Items of any
            // other kind are skipped.
            if (event.data instanceof List) {
                List<Object> datas = (List<Object>) event.data;
                for (Object selectedItem : datas) {
                    if (selectedItem instanceof DeviceKey) {
                        DeviceKey key = (DeviceKey) selectedItem;
                        RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                        actionRecord.deviceIcon = "";
                        actionRecord.deviceName = "";
                        actionRecord.deviceId = -1;
                        actionRecord.code = "";
                        // Each selected key fills the clone the same way as a single pick of a
                        // non-type-2 action.
                        actionRecord.actionName = key.name;
                        actionRecord.deviceName = key.device.getDisplayName();
                        actionRecord.deviceIcon = key.device.deviceIcon;
                        actionRecord.deviceId = key.device.id;
                        actionRecord.code = CommandFactory.buildOneKeyData(key.values.get(0));
                        validateAndApplyAction(actionRecord);
                    } else if (selectedItem instanceof SceneRecord) {
                        SceneRecord sceneRecord = (SceneRecord) selectedItem;
                        DeviceKey key = CommandFactory.buildScene2iCLICKKeyObject2(sceneRecord);
                        key.name = getString(R.string.yzk_device_key_with_study_edit_mode_panel_text_0a37) + " " + key.name;
                        RalviMex.RalviMexAction actionRecord = pendingAction.clone();
                        // Scenes are stored the same way as in the single scene event: the scene
                        // id as the code and the label with the scene suffix as deviceName.
                        actionRecord.actionName = sceneRecord.sceneName;
                        actionRecord.code = String.valueOf(sceneRecord.getDeviceId());
                        if (!TextUtils.isEmpty(sceneRecord.label)) {
                            actionRecord.deviceName = sceneRecord.label + "--" + getString(R.string.if_then_action_scene_suffix);
                        } else {
                            actionRecord.deviceName = getString(R.string.if_then_action_scene_suffix);
                        }
                        validateAndApplyAction(actionRecord);
                    }
                }
                pendingAction = null;
            }
        }
    }

    /**
     * 校验增加的动作项目是否有效，如果有效则保存到actions里面
     *
     * @param action
     * @return 是否保存成功
     */
    private boolean validateAndApplyAction(RalviMex.RalviMexAction action) {
        // Returns what itemDetail.saveAction reports and shows an error when it refuses the
        // action. The callers shown do not use the return value.
        boolean sent = itemDetail.saveAction(action);
        if (!sent) {
            SmartLinkApplication.current().showErrorRes(R.string.if_then_action_save_failed);
        }
        return sent;
    }

    /**
     * 输入UART动作码
     */
    protected void startUartActionInput(final RalviMex.RalviMexAction actionEdit) {
        // BLE hubs get the source chooser instead of typed input. Other hubs get the hex input
        // dialog, which is created once and reconfigured on each call.
        if (isRemoteDevice(currentDevice)) {
            showUartActionDialog(actionEdit, false);
            return;
        }
        if (uartActionInputDialog == null) {
            uartActionInputDialog = new QADKInputDialogFragment();
            uartActionInputDialog.setCancelOptions(false, true);
            uartActionInputDialog.setTitle(getString(R.string.if_then_uart_action_title));
            uartActionInputDialog.setNote(getString(R.string.if_then_hex_code_note));
            uartActionInputDialog.setAllowEmpty(false);
            uartActionInputDialog.setNeutralText(getString(R.string.menu_learn));
        }
        // The earlier hex, kept in deviceName, is prefilled.
        uartActionInputDialog.setDefaultText(actionEdit.deviceName);
        uartActionInputDialog.setValidator(new QADKInputDialogFragment.Validator() {
            @Override
            public boolean validate(String input, boolean firstTrying) {
                // Same rule as the condition input: spaces removed, non-empty, even length and
                // valid hex, so "01 FF" becomes "01FF". On success the hex goes through
                // uartActionCodeHolder and buildOneKeyData into pendingAction.code, and false
                // closes the dialog.
                String code = input.replace(" ", "");
                if (TextUtils.isEmpty(code) || code.length() % 2 != 0) {
                    SmartLinkApplication.current().showErrorDialog(getActivity(), getString(R.string.if_then_hex_code_note));
                    return true;
                } else {
                    try {
                        ByteUtils.hexToBytes(code);
                        uartActionCodeHolder.values.get(0).value = code;
                        pendingAction.code = CommandFactory.buildOneKeyData(uartActionCodeHolder.values.get(0));
                        pendingAction.deviceName = code;
                        validateAndApplyAction(pendingAction);
                        pendingAction = null;
                        return false;
                    } catch (NumberFormatException e) {
                        SmartLinkApplication.current().showErrorDialog(getActivity(), SmartLinkApplication.current().describeException(e));
                        return true;
                    }
                }
            }
        });
        // The callback is set on every call, and its onCancel starts UART action learning under
        // keyIndex -3.
        uartActionInputDialog.setCallback(new DialogHelper.DialogButtonListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                prepareStudyKey(DeviceKey.STUDY_UART, -3);
            }
        });
        uartActionInputDialog.show2(getChildFragmentManager(), "PelriRoIfThenDetailFragment_uartActionInputDialogFragment");
    }

    protected void showUartActionDialog(final RalviMex.RalviMexAction actionEdit, final boolean is24GUart) {
        // When true, the plain UART editor opens at once. Otherwise a chooser routes the choice
        // through onUartChoice.
        if (is24GUart) {
            showUartKeyEditor(actionEdit);
            return;
        }
        new AlertDialogBuilder(getContext())
                .setTitle(R.string.title_select)
                .setItems(R.array.if_then_uart_action_source_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUartChoice(actionEdit, dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showConditionTypeMenu(final RalviMex.RalviMexCondition conditionEdit) {
        // The condition argument is not passed on. The choice continues through the condition
        // already held in pendingCondition.
        new AlertDialogBuilder(getContext())
                .setTitle(R.string.if_then_ir_key_source_title)
                .setItems(R.array.if_then_ir_key_source_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onIrStudyChoice(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onIrStudyChoice(DialogInterface dialog, int which) {
        // Item 1 learns an IR code under keyIndex -4, which leads to the test-and-rename dialog.
        // Item 0 opens the chooser for IR keys that have not been learned, marked by the
        // IR_NOT_STUDY identifier.
        if (which == 1) {
            //学习
            prepareStudyKey(DeviceKey.STUDY_IR, -4);
        } else if (which == 0) {
            //从未学习的红外按键中选择
            try {
                Bundle b = new Bundle();
                QueryParams chooseParams = new QueryParams();
                chooseParams.from = R.id.auto_rule_add;
                chooseParams.includeDevice = true;
                chooseParams.includeScene = false;
                JSONArray bparamArrays = new JSONArray();
                bparamArrays.put(DeviceKey.STUDY_IR);
                chooseParams.extraJson = new JSONObject();
                chooseParams.extraJson.put("bParamList", bparamArrays);
                chooseParams.extraJson.put("identifier", "IR_NOT_STUDY");
                // currentDevice must be set here, because its bxkLabel becomes the query's room
                // without a null check.
                chooseParams.room = currentDevice.bxkLabel;
                b.putString("extra_choose_params", chooseParams.toJson().toString());
                b.putString("Intents:extra_title", getString(R.string.tab_choose_iclick_device));
                b.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
                SceneAndDeviceKeyChooseFragment.launch(getContext(), b);
                if (firstLaunch) {
                    firstLaunch = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择开/关动作
     */
    private void showOnOffChooser() {
        // Built once, and its listener reads pendingAction at click time. Item 0 sets code "01",
        // item 1 sets "00", and the action is then applied and cleared.
        if (actionChooserDialog == null) {
            actionChooserDialog = new AlertDialog.Builder(getContext())
                    .setItems(R.array.if_then_on_off_items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                pendingAction.actionName = getString(R.string.if_then_action_on);
                                pendingAction.code = "01";
                            } else if (which == 1) {
                                pendingAction.actionName = getString(R.string.if_then_action_off);
                                pendingAction.code = "00";
                            }
                            validateAndApplyAction(pendingAction);
                            pendingAction = null;
                        }
                    })
                    .create();
        }
        actionChooserDialog.show();
    }

    /**
     * 发送学习码请求，成功后进入学习模式
     *
     * @param type
     */
    protected void requestStudyCodeEvent(CheckedTextView activeKey, int type) {
        DebugLog.debugPrint("PelriRoIfThenDetailFragment", "requestStudyCodeEvent inStudyMode=" + studyMode);
        // The key's tag must be a DeviceKey, because its keyIndex is needed if sending fails.
        // sendStudyCode comes from the base class and reports whether the command went out.
        DeviceKey keyObject = (DeviceKey) activeKey.getTag();
        boolean sent = sendStudyCode(type);
        if (sent) {
            studyMode = true;
            // A key that was already learning stops blinking and gets its normal background before
            // the new key takes over.
            if (studyingKeyView != null) {
                animateStudyKey(studyingKeyView, false);
                updateKeyViewLevel(studyingKeyView);
            }
            studyStartTime = new Date().getTime();
            studyingKeyView = activeKey;
            animateStudyKey(studyingKeyView, true);
            // -1 selects the default timeout of 18 seconds.
            scheduleStudyTimeout(-1L);
        } else {
            // If the learn command could not be sent, the flow is finished at once as a failure
            // (null value). Unless a learning started earlier is still running, the hint is
            // hidden and the learning key is released; studyMode stays false.
            onStudyCodeGet(keyObject.keyIndex, null);
            if (!studyMode) {
                setStudyHintVisible(false);
                if (studyingKeyView != null) {
                    updateKeyViewLevel(studyingKeyView);
                    studyingKeyView = null;
                }
            }
        }
    }

    @Override
    public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceState) {
        // A study command that runs but reports a zero first state byte becomes an empty learned
        // value, which onStudyCodeGet answers by announcing a retry and learning again. A nonzero
        // first byte is ignored here.
        if (command.commandId == R.id.command_id_study_code) {
            if (studyMode && studyingKeyView != null && studyingKeyView.getTag() instanceof DeviceKey) {
                DeviceKey keyItem = (DeviceKey) studyingKeyView.getTag();
                if (deviceState.rawBytes[0] == 0) {
                    DeviceKey.KeyValue equivalentValue = new DeviceKey.KeyValue();
                    equivalentValue.type = 0;
                    equivalentValue.status = DeviceKey.STATUS_STUDY_RESULT;
                    equivalentValue.value = "";
                    onStudyCodeGet(keyItem.keyIndex, equivalentValue);
                }
            }
        } else if (command.commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onCommandExecuteSuccess 测试码执行失败");
            // Failures of the test command are passed to the base class.
            super.onCommandExecuteFail(command, deviceState);
        }
    }

    public void prepareStudyHint() {
    }

    public void setStudyHintVisible(boolean show) {
        View hintView = studyHintView;
        if (hintView != null) {
            hintView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
        // A learned result takes its value type from the second state byte and the full state hex
        // as its value. It then goes to onStudyCodeGet, which checks that the key index matches
        // the learning key.
        if (command.commandId == R.id.command_id_study_code) {
            if (studyMode && studyingKeyView != null && studyingKeyView.getTag() instanceof DeviceKey) {
                DeviceKey keyItem = (DeviceKey) studyingKeyView.getTag();
                DeviceKey.KeyValue equivalentValue = new DeviceKey.KeyValue();
                equivalentValue.type = deviceState.rawBytes[1];
                equivalentValue.status = DeviceKey.STATUS_STUDY_RESULT;
                equivalentValue.value = deviceState.fullStateHexString;
                onStudyCodeGet(keyItem.keyIndex, equivalentValue);
            }
        } else if (command.commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onCommandExecuteSuccess 测试学习码执行成功");
            // A test code that succeeds only shows a success message; nothing is stored.
            SmartLinkApplication.current().showSuccessRes(R.string.msg_execute_successed);
        }
    }

    @Override
    public void onCommandFail(CommandList.Command command, DeviceState deviceState) {
        // A failed study command ends learning and shows the error text built from the command's
        // retryDelay. It acts only while learning is active.
        if (command.commandId == R.id.command_id_study_code) {
            if (studyMode && studyingKeyView != null && studyingKeyView.getTag() instanceof DeviceKey) {
                DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onCommandFail command_id_study_code 学习超时");
                String message = CommandList.Command.errorMessage(getContext(), command.retryDelay);
                stopStudyMode();
                SmartLinkApplication.current().showFailure(message);
            }
        } else if (command.commandId == R.id.command_id_test_code) {
            DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onCommandExecuteSuccess 测试学习码命令失败");
            super.onCommandFail(command, deviceState);
        }
    }

    /**
     * 语音播报，"+"和"-"转换为中文读音
     */
    protected void speak(boolean stopFirst, String text) {
        // Does nothing without a synthesizer. With stopFirst, current speech stops before the
        // empty-text check, so an empty text only stops speech.
        SpeechSynthesizer synthesizer = speechSynthesizer;
        if (synthesizer != null) {
            if (stopFirst) {
                synthesizer.stop();
            }
            if (!TextUtils.isEmpty(text)) {
                if (text.contains("+")) {
                    text = text.replace("+", "加");
                } else if (text.contains("-")) {
                    text = text.replace("-", "减");
                }
                speechSynthesizer.speak(text);
            }
        }
    }

    /**
     * 学习超时检测，-1表示使用默认18秒
     */
    public void scheduleStudyTimeout(long timeout) {
        // The old timeout is removed before posting, so at most one is pending. -1 gives 18000 ms,
        // and any other value is used as milliseconds, so 5000 posts a 5-second timeout.
        long delay = timeout == -1L ? 18000L : timeout;
        SmartLinkApplication.current().removeCallbacks(studyTimeoutRunnable);
        SmartLinkApplication.current().postDelayed(studyTimeoutRunnable, delay);
    }

    protected void bindKeyView(CheckedTextView view, DeviceKey key) {
        // Text and tag are set before updateKeyViewLevel, because it reads the tag.
        view.setText(key.name);
        view.setTag(key);
        updateKeyViewLevel(view);
    }

    /**
     * 按键背景：有学习码为level 2，否则为level 1
     */
    protected void updateKeyViewLevel(CheckedTextView view) {
        // Views whose background is not a LevelListDrawable are left alone. The tag must be a
        // DeviceKey.
        DeviceKey tag = (DeviceKey) view.getTag();
        if (view.getBackground() instanceof LevelListDrawable) {
            Drawable background = (LevelListDrawable) view.getBackground();
            List<DeviceKey.KeyValue> values = tag.values;
            if (values != null && values.size() > 0) {
                background.setLevel(2);
            } else {
                background.setLevel(1);
            }
        }
    }

    public void stopStudyMode() {
        // Always hides the hint. The animation and background are reset only while studyMode is
        // true, so another call does nothing more.
        setStudyHintVisible(false);
        if (studyMode) {
            studyMode = false;
            animateStudyKey(studyingKeyView, false);
            updateKeyViewLevel(studyingKeyView);
            studyingKeyView = null;
        }
    }

    protected SpeechSynthesizer createSpeechSynthesizer() {
        // Uses mixed TTS mode. The listener adds nothing to the base callback.
        return SpeechManager.getInstance().initSynthesizer(TtsMode.MIX, new SpeechListener() {
            @Override
            public void onSpeechFinish(String utteranceId) {
                super.onSpeechFinish(utteranceId);
            }
        });
    }

    /**
     * 学习结果处理，value为null表示学习失败
     */
    public void onStudyCodeGet(int keyIndex, final DeviceKey.KeyValue value) {
        // A result counts only while learning is active, the fragment is attached and keyIndex
        // equals the learning key's index; any other result is ignored. studyMode is cleared and
        // the timeout removed before the value is checked.
        if (studyMode && studyingKeyView != null && isAdded()) {
            DeviceKey tag = (DeviceKey) studyingKeyView.getTag();
            if (keyIndex == tag.keyIndex) {
                studyMode = false;
                animateStudyKey(studyingKeyView, false);
                SmartLinkApplication.current().removeCallbacks(studyTimeoutRunnable);
                if (value != null) {
                    DebugLog.debugPrint("PelriRoIfThenDetailFragment", "onStudyCodeGet keyIndex=" + keyIndex + ", value=" + value.value);
                    // The retry returns before studyingKeyView is cleared at the end, so 300 ms
                    // later the retry still has the view to learn on. The reported value type is
                    // passed as the data type.
                    if (value.value.isEmpty()) {
                        //学习码为空，提示后重新学习
                        speak(true, getString(R.string.study_code_empty_retry));
                        SmartLinkApplication.current().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestStudyCodeEvent(studyingKeyView, value.type);
                            }
                        }, 300L);
                        return;
                    }
                    if (value.type == DeviceKey.STUDY_IR) {
                        // A learned IR value of exactly 18 characters starting with "3000" is
                        // accepted as is and marked STATUS_DEFAULT. Any other IR value must decode
                        // through StudyCodeCodec.extractMatchPart, or learning is announced and
                        // restarted after 300 ms.
                        if (value.value.length() == 18 && value.value.startsWith("3000")) {
                            value.status = DeviceKey.STATUS_DEFAULT;
                        } else if (TextUtils.isEmpty(StudyCodeCodec.extractMatchPart(value.value))) {
                            speak(true, getString(R.string.study_code_empty_retry));
                            SmartLinkApplication.current().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestStudyCodeEvent(studyingKeyView, value.type);
                                }
                            }, 300L);
                            return;
                        }
                    }
                    // From here the code counts as learned: a beep plays, the learning key's name
                    // and text are cleared, and keyIndex chooses the destination.
                    BeepVibrator.getInstance().playDefaultBeep();
                    DeviceKey studiedKey = new DeviceKey();
                    studiedKey.keyIndex = keyIndex;
                    studiedKey.name = tag.name;
                    (studiedKey.values = new ArrayList<>()).add(value);
                    tag.name = "";
                    studyingKeyView.setText("");
                    updateKeyViewLevel(studyingKeyView);
                    if (keyIndex == -2) {
                        //UART条件学习
                        setStudyHintVisible(false);
                        // Learning a UART condition: the learned hex becomes both the code and the
                        // device name of a clone of the pending condition.
                        RalviMex.RalviMexCondition condition = pendingCondition.clone();
                        pendingCondition = null;
                        condition.deviceName = condition.code = value.value;
                        applyCondition(condition);
                    } else if (keyIndex == -3) {
                        //UART动作学习
                        setStudyHintVisible(false);
                        // Learning a UART action repeats the manual input path with the learned
                        // hex. A value that fails hex parsing shows an error dialog instead.
                        RalviMex.RalviMexAction action = pendingAction.clone();
                        pendingAction = null;
                        String code = value.value;
                        try {
                            ByteUtils.hexToBytes(code);
                            uartActionCodeHolder.values.get(0).value = code;
                            action.code = CommandFactory.buildOneKeyData(uartActionCodeHolder.values.get(0));
                            action.deviceName = code;
                            validateAndApplyAction(action);
                        } catch (NumberFormatException e) {
                            SmartLinkApplication.current().showErrorDialog(getActivity(), SmartLinkApplication.current().describeException(e));
                        }
                    } else if (keyIndex == -4) {
                        //红外条件学习，测试并命名
                        setStudyHintVisible(false);
                        // Learning an IR condition puts the value into the key's list and opens
                        // test-and-rename. The condition is built later in that dialog's validator
                        // from pendingCondition.
                        tag.values.clear();
                        tag.values.add(value);
                        showTestAndRenameDialog(studyingKeyView, tag, pendingCondition);
                    }
                } else {
                    // A null value only hides the hint and redraws the key; nothing is applied.
                    setStudyHintVisible(false);
                    updateKeyViewLevel(studyingKeyView);
                }
                studyingKeyView = null;
            }
        }
    }

    public void onStudyTimeout() {
        // The error shows only if learning was still active. A result or stop that came first has
        // already cleared studyMode.
        boolean wasStudying = studyMode;
        stopStudyMode();
        if (wasStudying) {
            SmartLinkApplication.current().showErrorRes(R.string.study_timeout);
        }
    }

    /**
     * 学习中的按键闪烁动画
     */
    protected void animateStudyKey(CheckedTextView view, boolean start) {
        // Stopping cancels the shared set and fades the view back to full alpha. Starting builds
        // the set once, as an endless alpha pulse that reverses every 300 ms, then switches the
        // background to level 3 and retargets the set to the given view.
        if (!start) {
            AnimatorSet set = studyAnimator;
            if (set != null) {
                set.cancel();
            }
            view.animate().alpha(1.0F).start();
        } else {
            if (studyAnimator == null) {
                ValueAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                (studyAnimator = new AnimatorSet()).playTogether(animator);
                studyAnimator.setDuration(300L);
            }
            ((LevelListDrawable) view.getBackground()).setLevel(3);
            studyAnimator.setTarget(view);
            studyAnimator.start();
        }
    }

    protected void showTestAndRenameDialog(CheckedTextView view, final DeviceKey studyKey, final Object target) {
        // The dialog and its validator are created once, so the validator keeps the studyKey and
        // target of the first call. On the paths shown the key is always studyKeyHolder, taken
        // from keyTextView's tag.
        if (testAndRenameDialog == null) {
            (testAndRenameDialog = new IRLearningCodeTestAndRenameDialogFragment()).setHost(this);
            testAndRenameDialog.setValidator(new QADKInputDialogFragment.Validator() {
                @Override
                public boolean validate(String input, boolean firstTrying) {
                    // A name matching INVALID_NAME_PATTERN keeps the dialog open with an error.
                    // Otherwise the key is renamed, and for an IR condition under keyIndex -4 a
                    // condition is built from the pending one with the learned code, its device
                    // type, the name as device name and deviceId -1.
                    if (DeviceKey.INVALID_NAME_PATTERN.matcher(input).find()) {
                        SmartLinkApplication.current().showErrorDialogRes(getActivity(), R.string.yzk_i_c_l_i_c_k_remote_panel_toast_07d9);
                        return true;
                    }
                    DeviceKey namedKey = studyKey;
                    namedKey.name = input;
                    if (target instanceof RalviMex.RalviMexCondition && namedKey.keyIndex == -4) {
                        RalviMex.RalviMexCondition condition = pendingCondition.clone();
                        pendingCondition = null;
                        condition.code = studyKey.values.get(0).value;
                        condition.conditionValue = RalviMex.RalviMexCondition.parseDeviceType(studyKey);
                        condition.deviceName = studyKey.name;
                        condition.deviceIcon = "";
                        condition.deviceId = -1L;
                        condition.conditionName = getString(R.string.text_uart_listen_rule_condition);
                        applyCondition(condition);
                    }
                    return false;
                }
            });
            testAndRenameDialog.setTitle(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_title_05e3));
            testAndRenameDialog.setNote(getString(R.string.super_iCLICK_study_code_tip));
        }
        // bindKey points the dialog at the view and key. The default text it takes from the key
        // name is then replaced by a fixed resource string.
        testAndRenameDialog.bindKey(view, studyKey);
        testAndRenameDialog.setDefaultText(getString(R.string.yzk_i_c_l_i_c_k_remote_panel_text_05a4));
        testAndRenameDialog.show2(getFragmentManager(), "PelriRoIfThenDetailFragment:TestAndRenameDialogFragment");
    }

    /**
     * 红外学习码测试与命名对话框
     */
    public static class IRLearningCodeTestAndRenameDialogFragment extends QADKInputDialogFragment {
        /**
         * The key view and learned key are used by the test and relearn buttons. hostFragment must
         * be set through setHost before any button is pressed.
         */
        private CheckedTextView keyView;
        private DeviceKey studyKey;
        private PelriRoIfThenDetailFragment hostFragment = null;

        public void bindKey(CheckedTextView keyView, DeviceKey studyKey) {
            this.keyView = keyView;
            this.studyKey = studyKey;
            setDefaultText(studyKey.name);
        }

        public void setHost(PelriRoIfThenDetailFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onClick(View view) {
            // The cancel button tests the learned code without closing. The neutral button closes
            // the dialog, clears the learned values and starts IR learning again under the same
            // keyIndex. Any other button keeps the base behavior.
            int id = view.getId();
            if (id == R.id.button_cancel) {
                //测试学习码
                hostFragment.sendTestCode(studyKey);
            } else if (id == R.id.button_neutral) {
                //重新学习
                dismiss();
                studyKey.values.clear();
                hostFragment.prepareStudyKey(DeviceKey.STUDY_IR, studyKey.keyIndex);
            } else {
                super.onClick(view);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(true);
            // Recreated by the system, the dialog has lost the host and key its setters gave it.
            if (hostFragment == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The base dialog's cancel and neutral buttons are relabelled as test and relearn and
            // made visible.
            cancelButton.setText(R.string.study_key_test);
            cancelButton.setVisibility(View.VISIBLE);
            inputView.setHint(R.string.hint_input_must);
            neutralButton.setText(R.string.study_key_relearn);
            neutralButton.setVisibility(View.VISIBLE);
        }
    }
}

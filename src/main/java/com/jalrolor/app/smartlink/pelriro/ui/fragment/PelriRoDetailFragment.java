/*
 * Shows the automation rules stored for one device, `currentDevice` from the base class, and lets
 * the user add, edit, enable, delete, clear and sync them. The list comes from a local
 * content-provider cursor; when none is cached, the rules are fetched from the server and stored
 * first. Rule actions go to the device as commands through `sendCommand`, and the device's reply
 * arrives in `onCommandExecuteSuccess`, `onCommandExecuteFail` or `onCommandFail`, routed by
 * `commandId`. Most replies then start a server request whose `onResult` rewrites local rows and
 * requeries, and whose `onComplete` swaps the cursor and closes the shared progress dialog.
 * `currentRuleItem`, `selectedRules` and `progressDialog` carry state between these steps, and an
 * EventBus subscriber requeries when rules change elsewhere.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.RequestHelper;

import app.device.command.RalviMex;
import app.device.command.CommandList;
import app.device.command.DeviceKey;

import app.heatpump.DeviceState;

import app.address.DeviceBase;

import app.command.CommandFactory;

import app.command.GatewayRequestHelper;



import app.common.toast.SmartLinkApplication;

import account.Account;
import account.AccountManager;

import app.ralvimex.view.RalviMexIfThenItem;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.RalviMexIfThenListItem;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenDetailFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.ui.fragment.RF433PowerSettingDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.melritor.app.kit.widget.CursorRecyclerAdapter;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 超级中继的自动规则列表
 */
@Deprecated
public class PelriRoDetailFragment extends PelriRoBaseFragment {
    /**
     * One dialog is shared by every command and request here. It is shown when a command is sent,
     * or when `loadAutoRules` starts, and it is closed with `clearShownFlag` in whichever callback
     * ends that flow.
     */
    private QADKProgressDialogFragment progressDialog;
    protected QADKRecyclerView ruleList;
    protected CursorRecyclerAdapter ruleAdapter;
    private TextView emptyView;
    /**
     * The row whose enable or delete command is waiting for a device reply. It is set before
     * `sendCommand` and read by the `onCommand*` callbacks, which reset it to null. It holds a
     * single item, so it tracks one pending rule at a time.
     */
    private RalviMexIfThenListItem currentRuleItem;
    /**
     * Kept from `onCreate` because the adapter is built there, before `onCreateView` supplies an
     * inflater.
     */
    private LayoutInflater inflater;
    /**
     * Keyed by RalviMex.recordId; a key mapped to true means that row is expanded. Rows are
     * rebound from the cursor on every swap, so expansion is kept here and not in the views, and
     * an absent key is read as collapsed.
     */
    private HashMap<Long, Boolean> selectedRules = new HashMap<Long, Boolean>(100);
    private Button powerSettingButton;
    /**
     * Created on the first power-setting tap and reused after that, so its confirm listener is
     * attached only once.
     */
    private RF433PowerSettingDialogFragment rf433PowerDialog;

    /**
     * Shows the empty text in place of the list when the adapter has zero rows. Every cursor swap
     * in this class is followed by a call to it.
     */
    private void updateListVisibility() {
        if (ruleAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            ruleList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ruleList.setVisibility(View.GONE);
        }
    }

    /**
     * Read once in `onCreate` and used for the local queries in `onViewCreated` and
     * `onRalviMexEvent`. The request methods each read their own copy from `AccountManager`.
     */
    private Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, `onCreateOptionsMenu` is not called and the refresh action never appears.
        setHasOptionsMenu(true);
        progressDialog = new QADKProgressDialogFragment();
        progressDialog.setCancelable(true);
        progressDialog.setMessage2(getString(R.string.waiting_for_control_device));
        // Empty texts are passed for all three buttons, so the dialog shows only the waiting
        // message.
        progressDialog.setButtonTexts("", "", "");
        inflater = LayoutInflater.from(getContext());
        account = AccountManager.getInstance().getAccount();

        // Each row view is an RalviMexIfThenListItem, and every clickable child gets the item as
        // its tag, so itemActionListener can reach the rule from whichever child was tapped.
        ruleAdapter = new CursorRecyclerAdapter() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // `bindData` casts the inflated root view to the list item class, so this layout's
                // root must be that view type.
                return new QADKRecyclerView.BaseViewHolder(inflater.inflate(R.layout.device_list_item_auto_rule, viewGroup, false)) {
                    @Override
                    public void bindData(Object o) {
                        super.bindData(o);
                        RalviMexIfThenListItem item = (RalviMexIfThenListItem) itemView;
                        item.setEnableCallback(enableListener);
                        item.setOnClickListener(PelriRoDetailFragment.this);
                        // Builds the rule model from the cursor row the adapter hands to this
                        // holder. Every listener below reads the rule from `item.ralviMex`, which
                        // this call refreshes.
                        RalviMex ralviMex = DeviceBase.fromCursor((Cursor)o, RalviMex.class);
                        item.setRalviMexObject(ralviMex);
                        // Views are recycled across rows, so expansion is taken from
                        // `selectedRules` on each bind rather than from the view. Example: rule 42
                        // is expanded, scrolled off and rebound, and `get(42)` returns true, so
                        // `show()` runs again.
                        Boolean isExpandStatus = selectedRules.get(ralviMex.recordId);
                        if (isExpandStatus != null && isExpandStatus) {
                            item.show();
                        } else {
                            item.hide();
                        }

                        // Each clickable child is tagged with the row view itself. A tap handler
                        // then reads `item.ralviMex` at tap time, which is the rule most recently
                        // bound to this view.
                        item.rowView.setTag(item);
                        item.rowView.setOnClickListener(itemActionListener);

                        item.collapsedIcon.setTag(item);
                        item.collapsedIcon.setOnClickListener(itemActionListener);

                        item.expandedIcon.setTag(item);
                        item.expandedIcon.setOnClickListener(itemActionListener);

                        item.nameText.setTag(item);
                        item.nameText.setOnClickListener(itemActionListener);

                        item.statusIcon.setTag(item);
                        item.statusIcon.setOnClickListener(itemActionListener);

                        item.checkboxArea.setTag(item);
                        item.checkboxArea.setOnClickListener(itemActionListener);

                        // Users without edit permission lose the enable switch entirely (GONE),
                        // while the status icon becomes INVISIBLE and keeps its space in the row.
                        if (AccountManager.getInstance().hasEditPermission(null)) {
                            item.statusIcon.setVisibility(View.VISIBLE);
                            item.switchView.setVisibility(View.VISIBLE);
                        } else {
                            item.statusIcon.setVisibility(View.INVISIBLE);
                            item.switchView.setVisibility(View.GONE);
                        }
                    }
                };
            }
        };
    }

    /**
     * Dispatches taps on row children by view id. Every case first recovers the row from the
     * view's tag. Editing, syncing and deleting first check edit permission and show a warning
     * instead when it is missing.
     */
    private View.OnClickListener itemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemLayout: {
                    if (!AccountManager.getInstance().hasEditPermission(null)) {
                        DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                        return;
                    }
                    RalviMexIfThenItem currentItem = (RalviMexIfThenItem) v.getTag();
                    //编辑规则
                    Bundle bundle= new Bundle(getArguments());
                    bundle.putString("Intents:extra_title", getString(R.string.add_auto_rule));
                    bundle.putInt("Intents:extra_theme", R.style.AppTheme);
                    bundle.putString("RalviMexObject:extra_json_query",currentItem.ralviMex.json);
                    bundle.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
                    FragmentHostActivity.launch(getActivity(), bundle);
                }break;
                case R.id.checkboxArea: {
                    RalviMexIfThenItem currentItem = (RalviMexIfThenItem) v.getTag();
                    // Toggles the row. Example: for an absent key, `status` is null, so the code
                    // puts true and calls `show()`; a second tap finds true, removes the key and
                    // calls `hide()`.
                    Boolean status = selectedRules.get(currentItem.ralviMex.recordId);
                    if (status != null && status == true){
                        selectedRules.remove(currentItem.ralviMex.recordId);
                        currentItem.hide();
                    }else {
                        selectedRules.put(currentItem.ralviMex.recordId, true);
                        currentItem.show();
                    }
                }break;
                case R.id.collapsedIcon: {
                    RalviMexIfThenItem currentItem = (RalviMexIfThenItem) v.getTag();
                    // Unlike the checkbox area, the two icons set a fixed state instead of
                    // toggling.
                    selectedRules.put(currentItem.ralviMex.recordId, true);
                    currentItem.show();
                }break;
                case R.id.expandedIcon: {
                    RalviMexIfThenItem currentItem = (RalviMexIfThenItem) v.getTag();
                    selectedRules.remove(currentItem.ralviMex.recordId);
                    currentItem.hide();
                }break;

                case R.id.statusIcon:{
                    if (!AccountManager.getInstance().hasEditPermission(null)) {
                        DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                        return;
                    }
                    RalviMexIfThenItem currentItem = (RalviMexIfThenItem) v.getTag();
                    // Opens the sync screen for this rule; there is no device command or progress
                    // dialog on this path.
                    openSyncDialog(currentItem.ralviMex);
                }break;

                case R.id.overflow: {
                    if (!AccountManager.getInstance().hasEditPermission(null)) {
                        DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                        return;
                    }
                    // Stored before the confirm dialog, so `onConfirm` builds the delete command
                    // from whatever `currentRuleItem` holds when the user confirms.
                    currentRuleItem = (RalviMexIfThenListItem) v.getTag();
                    DialogHelper.showConfirmDialog(getActivity(), getString(R.string.ee_warning4), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            final CommandList.Command command = CommandFactory.buildRuleCommand(currentRuleItem.ralviMex);
                            // `commandId` is how the `onCommand*` callbacks recognise the reply as
                            // a rule delete; `updateFrom(currentDevice)` fills in the target
                            // device.
                            command.iconResId = R.id.command_from_super_repeater;
                            command.commandId = R.id.command_auto_rule_delete;
                            command.updateFrom(currentDevice);
                            // The progress dialog is shown only when `sendCommand` reports
                            // success. On a device success, `deleteRalviMex` then removes the
                            // server and local records.
                            if (sendCommand(command)) {
                                progressDialog.show2(getFragmentManager(), "PelriRoDetailFragment");
                            }
                        }
                    });

                }break;
            }
        }
    };

    /**
     * Turns a switch flip into a rule-switch command. The reply handlers read
     * `command.isBroadcast` as the requested state: true means enabling, false means disabling.
     */
    private RalviMexIfThenListItem.CheckedChangeListener enableListener = new RalviMexIfThenListItem.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RalviMexIfThenListItem ruleView, boolean enable) {
            final RalviMex rule = ruleView.ralviMex;
            DebugLog.debugPrint("PelriRoDetailFragment", rule.ruleName+" enable "+enable);
            CommandList.Command command = CommandFactory.buildRuleSwitchCommand(rule, enable);
            // Marked as a set command here and in `sendRf433Power`; the delete and clear commands
            // leave this flag untouched.
            command.isSetCommand = true;
            command.iconResId = R.id.command_from_super_repeater;
            command.commandId = R.id.command_auto_rule_enable;
            command.updateFrom(currentDevice);
            currentRuleItem = ruleView;
            if (sendCommand(command)) {
                progressDialog.show2(getFragmentManager(), "PelriRoDetailFragment");
            } else {
                // When the send fails, no reply will come, so the pending row is dropped right
                // away instead of waiting for a callback.
                currentRuleItem = null;
            }
        }
    };

    /**
     * Deletes the rule record on the server. onResult then drops the local copy, posts an
     * auto_rule_delete event, and puts a new cursor in response.result for onComplete to show.
     */
    private void deleteRalviMex(final RalviMex rule) {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject jsonObjectRequest = new JSONObject();
            // Builds the request envelope (`method` plus `para`) by hand, whereas the other
            // requests here use `buildRequestChecked`.
            jsonObjectRequest.put("method", "xygj.auto.rule.delete");
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("record_id", rule.recordId);
            jsonObjectRequest.put("para", paraObject);
            // Here onResult does the content-resolver work and fills response.result; onComplete
            // then uses that data for the UI. If the local delete throws, the response is marked
            // failed, so onComplete shows an error and does not swap in a missing cursor.
            GatewayRequestHelper.requestAsync(false, jsonObjectRequest, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    // Runs first on both outcomes and closes the dialog that was shown when the
                    // delete command was sent.
                    progressDialog.clearShownFlag();
                    if (response.isSuccess()) {
                        SmartLinkApplication.current().showToast(response.message);
                        ruleAdapter.swapCursor((Cursor) response.result);
                        updateListVisibility();
                    } else {
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // Removes the local row by record id under the account uid. A result
                            // of zero rows is only logged, and the requery below still runs.
                            int deleted = DeviceBase.delete(getContext().getContentResolver(), account.uid, "com.jalrolor.app.smartlink.model.RalviMexObject", String.valueOf(rule.recordId));
                            DebugLog.debugPrint("PelriRoDetailFragment", "deleteRule "+rule.ruleName+", deleted "+deleted);
                            DeviceChangeEvent deleteEvent = new DeviceChangeEvent();
                            deleteEvent.data = rule;
                            deleteEvent.eventId = R.id.auto_rule_delete;
                            // Other screens that list rules refresh from this event; this
                            // fragment's own onRalviMexEvent also catches it.
                            EventBus.getDefault().post(deleteEvent);

                            // `queryRule` is given the uid, the current home and this device's
                            // mac, so the new cursor holds only this device's rules.
                            Cursor rulesCursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                            response.result = rulesCursor;
                        } catch (Exception ex) {
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(ex);
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // On this path the exception is only printed; no request is sent and no callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Called after the device confirms a scene clear. The server disables every rule for the given
     * mac and returns the rule list, which is saved locally before the list is requeried. Unlike
     * `loadAutoRules`, it does not delete the stored rows first, so rows missing from the reply
     * remain.
     */
    private void disableAllAutoRules(String deviceMac) {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("device_mac", deviceMac);
            JSONObject jsonObjectRequest = GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.disable.all", paraObject, false);
            GatewayRequestHelper.requestAsync(true, jsonObjectRequest, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    // Closes the dialog left open since the clear-scenes command was sent.
                    progressDialog.clearShownFlag();
                    if (response.isSuccess()) {
                        ruleAdapter.swapCursor((Cursor) response.result);
                        updateListVisibility();
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            List<RalviMex> rules = DeviceBase.parseList(RalviMex.class, response.dataArray);
                            for (RalviMex rule : rules) {
                                // Stamps each parsed rule with the account uid, the same uid
                                // passed to `queryRule` below.
                                rule.uid = account.uid;
                            }
                            int saved = DeviceBase.saveList(rules, getActivity().getContentResolver(), null);
                            DebugLog.debugPrint("PelriRoDetailFragment", "disableAllRalviMex save " + saved);
                            Cursor rulesCursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                            response.result = rulesCursor;
                        } catch (Exception ex) {
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(ex);
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this device's rules for the current home from the server and replaces the local
     * copy. It shows the progress dialog itself, before building the request. It runs on first
     * view with no cached rows and from the refresh menu item.
     */
    private void loadAutoRules() {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("home_id", HomeManagerFragment.getCurrentHomeId());
            paraObject.put("device_mac", currentDevice.mac);
            progressDialog.show2(getFragmentManager(), "PelriRoDetailFragment");
            JSONObject jsonObjectRequest = GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.query", paraObject, false);
            GatewayRequestHelper.requestAsync(true, jsonObjectRequest, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    progressDialog.clearShownFlag();
                    if (response.isSuccess()) {
                        ruleAdapter.swapCursor((Cursor) response.result);
                        updateListVisibility();
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // Deletes every stored rule record for this account, not only this
                            // device's, before saving the reply for this home and device.
                            int delete = DeviceBase.deleteAll(getContext().getContentResolver(), account.uid, "com.jalrolor.app.smartlink.model.RalviMexObject");
                            DebugLog.debugPrint("PelriRoDetailFragment", "loadAutoRules delete old records "+delete);
                            List<RalviMex> rules = DeviceBase.parseList(RalviMex.class, response.dataArray);
                            for (RalviMex rule : rules) {
                                rule.uid = account.uid;
                            }
                            // The save and requery happen in `onResult`, so `onComplete` only
                            // swaps in the cursor placed in `response.result`.
                            int saved = DeviceBase.saveList(rules, getContext().getContentResolver(), null);
                            DebugLog.debugPrint("PelriRoDetailFragment", "loadAutoRules saveList "+saved);
                            Cursor rulesCursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                            response.result = rulesCursor;
                        } catch (Exception ex) {
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(ex);
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id, and `onOptionsItemSelected` matches
        // on it.
        MenuItem addMenu = menu.add(Menu.NONE, R.string.refresh, 1, R.string.refresh);
        addMenu.setIcon(R.drawable.ic_menu_refresh);
        addMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.refresh) {
            loadAutoRules();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_super_repeater_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        powerSettingButton = (Button) view.findViewById(R.id.powerSetting);
        powerSettingButton.setOnClickListener(this);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        ruleList = (QADKRecyclerView) view.findViewById(R.id.recycler);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        ruleList.setLayoutAnimation(controller);
        // The divider is 10dp tall and transparent, so it only adds spacing between rows.
        ruleList.addItemDecoration(new QADKRecyclerView.DividerItemDecoration(ruleList.getContext(), LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(getContext(), 10.0f), getContext().getResources().getColor(android.R.color.transparent)));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ruleList.setLayoutManager(manager);
        ruleList.setAdapter(ruleAdapter);
        // This view is hidden just below, and `onClick` has no case for its id, so a tap on it
        // reaches only `super.onClick`.
        view.findViewById(R.id.confrim).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.confrim).setVisibility(View.GONE);


        // Reads the local store first. Example: on a first visit with no cached rows, the count is
        // 0, so the cursor is closed and `loadAutoRules` fetches from the server. With cached
        // rows, the list shows at once and nothing is fetched.
        Cursor cursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            loadAutoRules();
        } else {
            ruleAdapter.swapCursor(cursor);
            updateListVisibility();
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch that passes its permission check falls through to `super.onClick` at the
        // end. A permission failure returns early and skips it.
        switch (view.getId()) {
            case R.id.add: {
                if (!AccountManager.getInstance().hasEditPermission(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                    return;
                }
                Bundle bundle= new Bundle(getArguments());
                bundle.putString("Intents:extra_title", getString(R.string.add_auto_rule));
                bundle.putInt("Intents:extra_theme", R.style.AppTheme);
                // A new rule is seeded only with the device mac and home id. It has no record id,
                // which is what separates it from the edit path.
                JSONObject data = new JSONObject();
                try {
                    data.put("device_mac", currentDevice.mac);
                    data.put("home_id", HomeManagerFragment.getCurrentHomeId());
                    bundle.putString("RalviMexObject:extra_json_query",data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
                FragmentHostActivity.launch(getActivity(), bundle);
                break;
            }
            case R.id.cancel: {
                if (!AccountManager.getInstance().hasEditPermission(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                    return;
                }
                // After confirmation, sends a clear-scenes command. On a device success,
                // `onCommandExecuteSuccess` calls `disableAllAutoRules` for this device.
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.ee_warning3), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        final CommandList.Command command = CommandFactory.buildRequestClearScenesCommand();
                        command.iconResId = R.id.command_from_super_repeater;
                        command.commandId = R.id.command_clear_scenes;
                        command.updateFrom(currentDevice);

                        if (sendCommand(command)) {
                            progressDialog.show2(getFragmentManager(), "PelriRoDetailFragment");
                        }
                    }
                });
                break;
            }

            case R.id.powerSetting: {
                if (!AccountManager.getInstance().hasEditPermission(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.ee_warning2));
                    return;
                }
                if (rf433PowerDialog == null) {
                    rf433PowerDialog = new RF433PowerSettingDialogFragment();
                    rf433PowerDialog.setConfirmListener(new RF433PowerSettingDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            // `which` is the index chosen in the dialog; `sendRf433Power` maps 0,
                            // 1 and 2 to a suffix.
                            sendRf433Power(which);
                        }
                    });
                }
                // Uses the child fragment manager, so the dialog belongs to this fragment.
                rf433PowerDialog.show2(getChildFragmentManager(), "SuperRepeaterDetailFragmentRF433PowerSettingDialogFragment");
            }break;
        }
        super.onClick(view);
    }

    /**
     * Starts the sync activity with the rule JSON, the device JSON and a marker naming this dialog
     * as the caller.
     */
    private void openSyncDialog(RalviMex rule) {
        Bundle bundle = new Bundle();
        bundle.putString("RalviMexObject:extra_json_query", rule.json);
        bundle.putString("extra_super_repeater_json_string", currentDevice.json);
        bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.pelriro_dialog_sync);
        SyncDataToPelriRoDialogActivity.launch(getContext(), bundle);
    }

    /**
     * Handles a reply in which the device reports that it failed the command. The first byte of
     * `rawBytes` is checked to single out a missing rule.
     */
    @Override
    public void onCommandExecuteFail(CommandList.Command command, DeviceState deviceState) {
        switch (command.commandId) {
            case R.id.command_auto_rule_enable: {
                progressDialog.clearShownFlag();
                // Reverts the switch and the model to the state before the tap. Example: enabling
                // sends `isBroadcast` true, so the switch is set unchecked and `enable` becomes 0.
                currentRuleItem.setChecked(!command.isBroadcast);
                final RalviMex rule = currentRuleItem.ralviMex;
                rule.enable = command.isBroadcast?0:1;
                //2表示设备上不存在该规则
                if (deviceState.rawBytes[0] == 2) {
                    DebugLog.debugPrint("PelriRoDetailFragment", "onCommandExecuteFail command_auto_rule_enable OP_ERROR_02_not_exist");
                    // For a failed enable, the user is offered a sync to the device, and the
                    // method returns before the reset below, so `currentRuleItem` stays set. For a
                    // failed disable, `enable` was just reset to 1, and that value is what
                    // `updateRalviMexEnable` sends.
                    if (command.isBroadcast) {
                        DialogHelper.showConfirmDialog(getContext(), getString(R.string.ee_safety_device_rule_warning), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                openSyncDialog(rule);
                            }
                        });
                    } else {
                        DialogHelper.showMessage(getContext(), getString(R.string.ee_warning));
                        updateRalviMexEnable(currentRuleItem);
                        currentRuleItem = null;
                    }
                    return;
                }
                currentRuleItem = null;
            }break;

            case R.id.command_auto_rule_delete: {
                progressDialog.clearShownFlag();
                if (deviceState.rawBytes[0] == 2) {
                    DebugLog.debugPrint("PelriRoDetailFragment", "onCommandExecuteFail command_auto_rule_delete OP_ERROR_02_not_exist");
                    //设备上已不存在该规则，直接删除该规则
                    deleteRalviMex(currentRuleItem.ralviMex);
                    currentRuleItem = null;
                    return;
                }
            }break;

            case R.id.command_clear_scenes: {
                progressDialog.clearShownFlag();
            }break;
            // This is the last case, so the missing break falls through to nothing.
            case R.id.command_get_pelriro_rf433_power: {
                progressDialog.clearShownFlag();
            }
        }
        // Reached by every case except the two early returns above.
        super.onCommandExecuteFail(command, deviceState);
    }

    @Override
    public void onCommandExecuteSuccess(CommandList.Command command, DeviceState deviceState) {
        switch (command.commandId) {
            case R.id.command_clear_scenes: {
                DebugLog.debugPrint("PelriRoDetailFragment", "onCommandExecuteSuccess command_clear_scenes");
                // With no device there is no mac to send, so the dialog is just closed. Otherwise
                // it stays open until `disableAllAutoRules` completes.
                if (currentDevice == null) {
                    progressDialog.clearShownFlag();
                } else {
                    disableAllAutoRules(currentDevice.mac);
                }
            } break;

            case R.id.command_auto_rule_enable: {
                // Stores the state that was requested, saves it to the server, and picks the
                // enabled or disabled message from that same value.
                currentRuleItem.ralviMex.enable = command.isBroadcast?1:0;
                updateRalviMexEnable(currentRuleItem);
                DialogHelper.showMessage(getContext(), getString(currentRuleItem.ralviMex.enable == 1 ? R.string.ee_warning_auto_rule_enable : R.string.ee_warning_auto_rule_disable));
                currentRuleItem = null;
                // This return skips `super.onCommandExecuteSuccess` for enable replies.
                return;
            }
            case R.id.command_auto_rule_delete: {
                // The progress dialog stays open until deleteRalviMex's onComplete closes it.
                deleteRalviMex(currentRuleItem.ralviMex);
                currentRuleItem = null;
            }break;
            case R.id.command_get_pelriro_rf433_power: {
                progressDialog.clearShownFlag();
            }break;
        }
        super.onCommandExecuteSuccess(command, deviceState);

    }

    /**
     * Handles a command that failed as a whole, as opposed to a device that replied with an error.
     * No device state is checked: the dialog is closed, the switch is reverted for enable, and the
     * pending row is dropped.
     */
    @Override
    public void onCommandFail(CommandList.Command command, DeviceState deviceState) {
        DebugLog.debugPrint("PelriRoDetailFragment", "onCommandFail "+command.tag);
        switch (command.commandId) {
            case R.id.command_auto_rule_enable: {
                progressDialog.clearShownFlag();
                currentRuleItem.setChecked(!command.isBroadcast);
                currentRuleItem = null;
            }break;
            case R.id.command_auto_rule_delete: {
                progressDialog.clearShownFlag();
                currentRuleItem = null;
            }break;
            case R.id.command_clear_scenes: {
                progressDialog.clearShownFlag();
            }break;
            case R.id.command_get_pelriro_rf433_power: {
                progressDialog.clearShownFlag();
            }break;
        }
        super.onCommandFail(command, deviceState);
    }

    /**
     * Runs on the main thread whenever a rule is added, changed or deleted, including the delete
     * event that `deleteRalviMex` posts. Any of these three ids with a rule payload triggers a
     * requery of this device's list. An added or changed rule whose `hasBind` is 0 also gets a
     * prompt to sync it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRalviMexEvent(DeviceChangeEvent deviceChangeEvent) {
        if (deviceChangeEvent.eventId == R.id.auto_rule_change ||
                deviceChangeEvent.eventId == R.id.auto_rule_add ||
                deviceChangeEvent.eventId == R.id.auto_rule_delete) {
            if (deviceChangeEvent.data instanceof RalviMex) {
                final RalviMex rule = (RalviMex)deviceChangeEvent.data;
                DebugLog.debugPrint("PelriRoDetailFragment", "onRalviMexEvent auto_rule_change auto_rule_add auto_rule_delete "+rule.ruleName);
                Cursor rulesCursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                ruleAdapter.swapCursor(rulesCursor);
                updateListVisibility();
                if ((deviceChangeEvent.eventId == R.id.auto_rule_add || deviceChangeEvent.eventId == R.id.auto_rule_change)
                        && rule.hasBind == 0) {
                    //规则还未同步到设备，提示同步
                    DialogHelper.showConfirmDialog(getContext(), getString(R.string.ee_safety_device_rule_warning), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            openSyncDialog(rule);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the last cursor from the adapter when the fragment goes away.
        ruleAdapter.swapCursor(null);
    }

    /**
     * Builds a single key/value command and sends it with the power command id, so replies close
     * the dialog in all three result handlers.
     */
    private void sendRf433Power(int which) {
        DeviceKey deviceKey = new DeviceKey();
        DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
        keyValue.type = DeviceKey.TYPE_DEFAULT;
        keyValue.key = DeviceKey.KEY_DEFAULT;
        // The `+ 6` is string concatenation, so the prefix is "55AA030106". Example: `which == 1`
        // gives "55AA03010601", while values other than 0, 1 and 2 send the prefix alone.
        keyValue.value = "55AA03010"+6;
        if (which == 0) {
            keyValue.value = keyValue.value +"00";
        } else if (which == 1) {
            keyValue.value = keyValue.value +"01";
        } else if (which == 2) {
            keyValue.value = keyValue.value +"02";
        }
        deviceKey.values.add(keyValue);

        CommandList.Command command = CommandFactory.buildSceneKeyCommand(deviceKey);
        command.isSetCommand = true;
        command.iconResId = R.id.command_from_super_repeater;
        command.commandId = R.id.command_get_pelriro_rf433_power;
        command.updateFrom(currentDevice);
        if (sendCommand(command)) {
            progressDialog.show2(getFragmentManager(), "PelriRoDetailFragment");
        }
    }

    /**
     * Sends the model's current enable value (1 or 0) for this record to the server, saves the
     * returned rule, and requeries the list. The caller must set item.ralviMex.enable first.
     */
    private void updateRalviMexEnable(final RalviMexIfThenItem item) {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("record_id", item.ralviMex.recordId);
            // Sends whatever is in the model right now. `onCommandExecuteSuccess` and
            // `onCommandExecuteFail` both set this field before calling.
            paraObject.put("enable", item.ralviMex.enable);
            JSONObject jsonObjectRequest = GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.enable", paraObject, false);
            // As with deleteRalviMex, the first argument is false, unlike the rule query and
            // disable-all requests, which pass true.
            GatewayRequestHelper.requestAsync(false, jsonObjectRequest, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    progressDialog.clearShownFlag();
                    if (response.isSuccess()) {
                        ruleAdapter.swapCursor((Cursor) response.result);
                        updateListVisibility();
                    } else {
                        DialogHelper.showMessage(getContext(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The server returns the updated rule in `response.data`. It is
                            // stamped with the uid and written back before the requery, so the
                            // list shows the stored state.
                            RalviMex rule = DeviceBase.fromJson(RalviMex.class, response.data);
                            rule.uid = account.uid;
                            DebugLog.debugPrint("PelriRoDetailFragment", "updateRalviMexEnableStatus save "+rule.writeToDatabase(getActivity().getContentResolver(), null));
                            Cursor rulesCursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                            response.result = rulesCursor;
                        } catch (Exception ex) {
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(ex);
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

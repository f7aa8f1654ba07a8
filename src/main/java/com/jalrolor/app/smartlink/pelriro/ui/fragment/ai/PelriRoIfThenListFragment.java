/*
 * Shows the if-then automation rules stored for one gateway device as an expandable list, and lets
 * a signed-in user switch, delete, view, create and sync them. Rules are first read from the local
 * content provider in onCreate, and refresh() replaces that copy with the cloud list through
 * loadInBackground and onLoadResult. Switching or deleting a rule happens in two stages: a command
 * is sent to the current device, then the onCommand callbacks update the cloud and the local table
 * and swap a fresh Cursor into the adapter. The selectedItem field carries the touched row from
 * the click through to those callbacks, and it holds one row at a time.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.DensityUtil;
import app.util.PreferenceHelper;
import app.util.RequestHelper;

import app.device.command.RalviMex;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.DeviceBase;

import app.command.CommandFactory;
import app.common.toast.SmartLinkApplication;
import app.command.GatewayRequestHelper;

import app.heatpump.DeviceState;

import account.Account;
import account.AccountManager;
import account.AccountInfo;

import app.ralvimex.view.RalviMexIfThenItem;

import event.DeviceChangeEvent;
import dialog.DialogHelper;
import common.ErrorFormatter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRefreshBaseFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.melritor.app.kit.widget.CursorRecyclerAdapter;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则自动化 显示and规则列表
 */
public class PelriRoIfThenListFragment extends PelriRoRefreshBaseFragment {
    private static final String TAG = "PelriRoIfThenListFragment";
    /**
     * Built in onCreate. Each row is read from a Cursor over the local rule table, and every later
     * change swaps in a new Cursor from RalviMex.queryRule.
     */
    protected CursorRecyclerAdapter adapter;
    /**
     * Set when a switch or delete starts, and read by the onCommand callbacks to find the row and
     * its rule. Those callbacks set it back to null when they finish.
     */
    private RalviMexIfThenListItem selectedItem;//点击操作时的当前对象
    /**
     * Holds only expanded rows, always with TRUE; a missing key means collapsed. It is keyed by
     * recordId so the state survives view recycling, and onLoadResult clears it whenever a new
     * list arrives.
     */
    private HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>(100);//保存每条规则的展开状态
    /**
     * Created in onCreate and shown while a device command is pending. Each result path calls
     * clearShownFlag, either directly or in the onComplete of the cloud request that follows.
     */
    private QADKProgressDialogFragment progressDialog;
    /**
     * onCreate extends this to "AiHubIfThen_device_" followed by the device mac, so each device
     * gets its own first-launch flag. resetAllAiHubIfThenCache removes keys by that same prefix.
     */
    private String prefKeyPrefix = "AiHubIfThen";

    /**
     * Called when a row's switch changes. It only sends the device command; the cloud update waits
     * for the command result.
     */
    private RalviMexIfThenListItem.CheckedChangeListener enableCallback = new RalviMexIfThenListItem.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(RalviMexIfThenListItem item, boolean checked) {
            final RalviMex ralviMexObject = item.ralviMex;
            DebugLog.debugPrint(TAG, ralviMexObject.ruleName + " enable " + checked);

            //发送到当前设备,后续由onCommandSucceeded/onCommandFailed处理结果
            CommandList.Command command = CommandFactory.buildRuleSwitchCommand(ralviMexObject, checked);
            // commandId is what onCommandSucceeded, onCommandFailed and onCommandError compare
            // against to route the result back to the switch logic.
            command.iconResId = R.id.ic_gateway_command_edit;
            command.commandId = R.id.command_auto_rule_enable;
            command.updateFrom(currentDevice);
            // Stored before sending so the result callbacks can reach the row. If
            // sendToCurrentDevice refuses the command, it is cleared at once and no progress
            // dialog appears.
            selectedItem = item;
            if (sendToCurrentDevice(command)) {
                progressDialog.show2(getFragmentManager(), TAG);
            } else {
                selectedItem = null;
            }
        }
    };
    /**
     * Shared by every clickable view of every row. Each view's tag is its row, set in bindData,
     * and the view id picks the action.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.collapse_icon: {//合并图标
                    RalviMexIfThenItem item = (RalviMexIfThenItem) view.getTag();
                    // Removing the key, instead of storing FALSE, keeps the map holding only
                    // expanded rows, which is what bindData and the row toggle expect.
                    checkedStates.remove(Long.valueOf(item.ralviMex.recordId));
                    item.hide();
                    break;
                }
                case R.id.rule_delete_icon://删除规则
                case R.id.rule_delete_view:
                {
                    // Deleting needs an account because deleteRalviMex later sends the account uid
                    // and pwd to the cloud.
                    if (!AccountManager.getInstance().isLoggedIn(null)) {
                        DialogHelper.showMessage(getActivity(),
                                getString(R.string.app_account_must_signed_in));
                        return;
                    }

                    // Kept in the field because the confirm callback and the later command
                    // callbacks both take the rule from it.
                    selectedItem = (RalviMexIfThenListItem) view.getTag();
                    DialogHelper.showConfirmDialog(getActivity(), getString(R.string.jalrolor_are_you_sure_continue), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInstance) {
                            super.onConfirm(dialogInstance);
                            //网关下发指令操作,当前设备网关下发
                            CommandList.Command command = CommandFactory.buildRuleCommand(selectedItem.ralviMex);
                            command.iconResId = R.id.ic_gateway_command_edit;
                            command.commandId = R.id.command_auto_rule_delete;
                            command.updateFrom(currentDevice);
                            if (sendToCurrentDevice(command)) {
                                progressDialog.show2(getFragmentManager(), TAG);
                            }
                        }
                    });
                    break;
                }
                case R.id.rule_detail_view: {//查看/修改
                    if (!AccountManager.getInstance().isLoggedIn(null)) {
                        DialogHelper.showMessage(getActivity(),
                                getString(R.string.app_account_must_signed_in));
                        return;
                    }

                    // Copies this fragment's own arguments so the hosted detail page keeps the
                    // same context, then adds the title, the rule JSON and the fragment class name
                    // for FragmentHostActivity to host.
                    Bundle args = new Bundle(getArguments());
                    args.putString("Intents:extra_title", getString(R.string.jalrolor_auto_rule_detail_title));
                    //转换为json格式传回详情页面
                    args.putString("RalviMexObject:extra_json_query", ((RalviMexIfThenItem) view.getTag()).ralviMex.json);
                    args.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
                    FragmentHostActivity.launch(getActivity(), args);
                    break;
                }
                case R.id.expand_icon: {//展开图标
                    RalviMexIfThenItem item = (RalviMexIfThenItem) view.getTag();
                    // Expanding stores TRUE so that bindData shows this row expanded again after
                    // it is recycled.
                    checkedStates.put(item.ralviMex.recordId, Boolean.TRUE);
                    item.show();
                    break;
                }
                case R.id.check_sync_icon://同步任务
                case R.id.rule_status_view_separator://同步任务
                {
                    //同步规则自动化按钮
                    if (!AccountManager.getInstance().isLoggedIn(null)) {
                        DialogHelper.showMessage(getActivity(),
                                getString(R.string.app_account_must_signed_in));
                        return;
                    }

                    // Syncing also requires an account, checked above. The rule and the current
                    // device are handed to the sync activity.
                    RalviMexIfThenItem item = (RalviMexIfThenItem) view.getTag();
                    openSyncDialog(item.ralviMex);
                    break;
                }
                case R.id.rule_row_view: {//切换展开/合并
                    RalviMexIfThenItem item = (RalviMexIfThenItem) view.getTag();
                    // Toggle: a stored TRUE collapses the row and drops its key; anything else,
                    // including no entry, expands the row and stores TRUE.
                    Boolean status = checkedStates.get(item.ralviMex.recordId);
                    if (status != null && status) {
                        checkedStates.remove(Long.valueOf(item.ralviMex.recordId));
                        item.hide();
                        break;
                    }
                    checkedStates.put(item.ralviMex.recordId, Boolean.TRUE);
                    item.show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Removes a rule from the cloud with method xygj.auto.rule.delete, then from the local table,
     * and refreshes the list. It runs after the device has deleted the rule or reported that it
     * does not have it.
     */
    private void deleteRalviMex(final RalviMex ralviMexObject) {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject request = new JSONObject();
            request.put("method", "xygj.auto.rule.delete");

            JSONObject para = new JSONObject();
            para.put("uid", account.uid);
            para.put("pwd", account.pwd);
            para.put("record_id", ralviMexObject.recordId);
            request.put("para", para);
            // The callback works in two steps on the same response. onResult does the local
            // delete, posts the event and stores a new Cursor in response.result, and onComplete
            // then swaps that Cursor into the adapter. If the local step throws, code -1 sends
            // onComplete down its error branch.
            GatewayRequestHelper.requestAsync(false, request, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // Ends the wait that began when the delete command was sent to the device.
                    progressDialog.clearShownFlag();
                    if (apiResponse.isSuccess()) {
                        SmartLinkApplication.current().showToast(apiResponse.message);
                        //更新UI
                        adapter.swapCursor((Cursor) apiResponse.result);
                        updateEmptyView();
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The type name string passed to DeviceBase.delete must match the
                            // one the records were saved under, or nothing is removed and count is
                            // 0.
                            int count = DeviceBase.delete(getContext().getContentResolver(), account.uid, "com.jalrolor.app.smartlink.model.RalviMexObject", String.valueOf(ralviMexObject.recordId));
                            DebugLog.debugPrint(TAG, "deleteRule " + ralviMexObject.ruleName + ", deleted " + count);

                            // Posting auto_rule_delete also reaches onRalviMexEvent in this
                            // fragment, which requeries the list. A delete event does not trigger
                            // the sync prompt there.
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.data = ralviMexObject;
                            event.eventId = R.id.auto_rule_delete;
                            EventBus.getDefault().post(event);

                            //重新查询新的列表返回
                            response.result = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                        } catch (Exception e) {
                            // A negative code makes isSuccess false in onComplete, so the user
                            // sees the formatted exception instead of a list swap.
                            response.code = -1;
                            response.message = SmartLinkApplication.current().formatException(e);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON build failure is only logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Passes the rule JSON and the current device JSON to SyncDataToPelriRoDialogActivity,
     * together with an extra_from id.
     */
    private void openSyncDialog(RalviMex ralviMexObject) {
        Bundle arg = new Bundle();
        arg.putString("RalviMexObject:extra_json_query", ralviMexObject.json);
        arg.putString("extra_super_repeater_json_string", currentDevice.json);
        arg.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.jalrolor_syndata_to_super_repeater_child_lock);

        SyncDataToPelriRoDialogActivity.launch(getContext(), arg);
    }


    /**
     * Removes every key that starts with the prefix onCreate builds, across all devices.
     * getFirstLaunchBoolean defaults to true for a missing key, so the next onViewsReady for any
     * device fetches from the cloud again. The editor is committed only if at least one key was
     * removed.
     */
    public static final void resetAllAiHubIfThenCache() {
        //移除所有旧状态
        Set<String> keySet = PreferenceHelper.getInstance().firstLaunchPrefs.getAll().keySet();
        Iterator<String> iterator = keySet.iterator();
        // Removals are made on this editor, not on the key set, and take effect together at
        // commit.
        SharedPreferences.Editor editor = PreferenceHelper.getInstance().firstLaunchPrefs.edit();
        boolean removed = false;
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith("AiHubIfThen_device_")) {
                editor.remove(key);
                DebugLog.debugPrint(TAG, "resetAllAIHubIfThenCacheToEmpty() find key " + key + " remove");
                removed = true;
            }
        }
        if (removed) {
            editor.commit();
        }
    }


    /**
     * 更新规则的开关状态的时候,向云平台同步数据
     */
    private void updateRalviMexEnableStatus(final RalviMexIfThenItem item) {
        try {
            final Account account = AccountManager.getInstance().getAccount();
            JSONObject para = new JSONObject();
            para.put("uid", account.uid);
            para.put("pwd", account.pwd);
            para.put("record_id", item.ralviMex.recordId);
            para.put("enable", item.ralviMex.enable);

            // Uses the same request builder as loadInBackground, with the method name and para.
            JSONObject request = GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.enable", para, false);

            GatewayRequestHelper.requestAsync(false, request, new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(final ApiResponse apiResponse) {
                            // The enable path clears the progress flag here, not in
                            // onCommandSucceeded.
                            progressDialog.clearShownFlag();
                            if (apiResponse.isSuccess()) {
                                //更新界面显示
                                adapter.swapCursor((Cursor) apiResponse.result);
                                updateEmptyView();
                            } else {
                                DialogHelper.showMessage(getContext(), apiResponse.message);
                            }
                        }

                        @Override
                        public void onResult(final ApiResponse response) {
                            if (response.isSuccess()) {
                                try {
                                    // The cloud reply is parsed as a full rule, given the account
                                    // uid, saved through insert, and the list is requeried so
                                    // onComplete can swap in the new Cursor.
                                    JSONObject jsonObject = response.data;
                                    RalviMex ralviMexObject = DeviceBase.fromJson(RalviMex.class, jsonObject);
                                    ralviMexObject.uid = account.uid;
                                    DebugLog.debugPrint(TAG, "updateRalviMexEnableStatus save " + ralviMexObject.insert(getActivity().getContentResolver(), null));

                                    //重新查询
                                    response.result = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                                } catch (Exception e) {
                                    response.code = -1;
                                    response.message = SmartLinkApplication.current().formatException(e);
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * emptyView is null until setupRecyclerView runs, so an earlier call does nothing.
     */
    protected void updateEmptyView() {
        if (emptyView != null) {
            if (adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.recyclerview_fixescrolling_plain_list;
    }

    /**
     * Fetches only when an address is selected and either no rows are cached or this device's flag
     * is still true. The flag becomes false after the first successful load, so a filled cached
     * list is not refetched every time the view appears.
     */
    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        if (AddressInfo.current != null) {
            if (adapter.getItemCount() == 0 || PreferenceHelper.getInstance().getFirstLaunchBoolean(prefKeyPrefix, true)) {
                refresh();
            }
        }
    }

    @Override
    protected void onLoadResult(Object result) {
        super.onLoadResult(result);
        if (result instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) result;
            if (apiResponse.isSuccess()) {
                // Expanded states are dropped so every row of the new list starts collapsed.
                checkedStates.clear();
                // Scheduled before the swap so the layout animation set in setupRecyclerView runs
                // on the incoming rows.
                recyclerView.scheduleLayoutAnimation();
                adapter.swapCursor((Cursor) apiResponse.result);
                updateEmptyView();
            } else {
                DialogHelper.showMessage(getActivity(), apiResponse.message);
            }
        }
    }


    /**
     * Replaces this device's local rules with the cloud list. It calls xygj.auto.rule.query,
     * deletes the old local rows for the uid and mac, saves the parsed rules with the uid set on
     * each, and queries them back as a Cursor in result for onLoadResult.
     */
    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();
            JSONObject para = new JSONObject();
            para.put("uid", accountInfo.uid);
            para.put("pwd", accountInfo.pwd);
            para.put("home_id", HomeManagerFragment.getCurrentHomeId());
            para.put("device_mac", currentDevice.mac);
            apiResponse = GatewayRequestHelper.requestSync(true, GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.query", para, false));
            if (apiResponse.isSuccess()) {
                //1 删除旧的
                DebugLog.debugPrint(TAG, "loadAutoRules delete old records " + RalviMex.deleteRule(requireContext().getContentResolver(), accountInfo.uid, currentDevice.mac));

                //2 插入新的
                List<RalviMex> listInternal = DeviceBase.parseList(RalviMex.class, apiResponse.dataArray);
                // The parsed rules carry no account, so the uid is set on each one before saving;
                // queryRule filters by that uid.
                for (RalviMex object : listInternal) {
                    object.uid = accountInfo.uid;
                }
                DebugLog.debugPrint(TAG, "loadAutoRules saveList " + DeviceBase.saveList(listInternal, getContext().getContentResolver(), null));

                //3 返回查询
                apiResponse.result = RalviMex.queryRule(getContext().getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                // Set false only after a successful sync. On failure the flag stays true and
                // onViewsReady will try again next time.
                PreferenceHelper.getInstance().putFirstLaunchBoolean(prefKeyPrefix, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = ErrorFormatter.getInstance().format(e);
        }
        return apiResponse;
    }

    @Override
    protected void setupRecyclerView(View rootView, QADKRecyclerView recyclerView) {
        super.setupRecyclerView(rootView, recyclerView);
        // The empty view comes from the layout root and is toggled by updateEmptyView on every
        // list swap.
        emptyView = rootView.findViewById(android.R.id.empty);//空白消息
        //动画
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.gridview_layout_animation));

        //分隔item
        recyclerView.addItemDecoration(new QADKRecyclerView.DividerItemDecoration(recyclerView.getContext(), RecyclerView.VERTICAL, DensityUtil.dpToPx(getContext(), 10.0F),
                getContext().getResources().getColor(android.R.color.transparent)));

        //布局垂直方向排列
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter already exists here because onCreate builds it before the views are set up.
        recyclerView.setAdapter(adapter);
    }

    /**
     * For a switch, the code treats command.isBroadcast as the requested state. It puts the switch
     * back to the opposite and forces enable to match. Example: turning a rule on (isBroadcast
     * true) fails, so the switch is unchecked and enable becomes 0.
     */
    @Override
    public void onCommandFailed(CommandList.Command command, DeviceState deviceState) {
        if (command.commandId == R.id.command_auto_rule_enable) {
            progressDialog.clearShownFlag();
            //恢复Switch开关状态
            selectedItem.setChecked(!command.isBroadcast);
            final RalviMex ralviMexObject = selectedItem.ralviMex;

            //强制性更新数据状态
            ralviMexObject.enable = command.isBroadcast ? 0 : 1;

            //如果错误是2,那么说明子控端没有这条记录,这时应该询问是否需要同步
            if (deviceState.rawBytes[0] == 2) {
                DebugLog.debugPrint(TAG, "onCommandExecuteFail command_auto_rule_enable OP_ERROR_02_not_exist");
                if (command.isBroadcast) {
                    DialogHelper.showConfirmDialog(getContext(), getString(R.string.jalrolor_is_sync_rule_to_child_controller), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInstance) {
                            super.onConfirm(dialogInstance);
                            openSyncDialog(ralviMexObject);
                        }
                    });
                } else {
                    DialogHelper.showMessage(getContext(), getString(R.string.jalrolor_rule_not_exist_on_remote_controller));

                    //同步开关状态到云平台
                    RalviMexIfThenItem tempItem = selectedItem;
                    tempItem.ralviMex.enable = command.isBroadcast ? 1 : 0;
                    updateRalviMexEnableStatus(tempItem);
                    selectedItem = null;
                }
                // Returning skips super.onCommandFailed, so the base failure handling does not run
                // for this case.
                return;
            }
            selectedItem = null;
            super.onCommandFailed(command, deviceState);
        } else if (command.commandId == R.id.command_auto_rule_delete) {
            progressDialog.clearShownFlag();
            //删除规则如果错误是2说明子控端没有数据,应当删除云平台数据
            if (deviceState.rawBytes[0] == 2) {
                DebugLog.debugPrint(TAG, "onCommandExecuteFail command_auto_rule_delete OP_ERROR_02_not_exist");
                deleteRalviMex(selectedItem.ralviMex);
                selectedItem = null;
                return;
            }
            super.onCommandFailed(command, deviceState);
        }
    }

    @Override
    public void onCommandSucceeded(CommandList.Command command, DeviceState deviceState) {
        if (command.commandId == R.id.command_auto_rule_enable) {
            // Stores the requested state in the rule and sends it to the cloud, whose onComplete
            // clears the progress flag. The message below reads the same stored value, e.g.
            // isBroadcast true gives enable 1 and the "open" text.
            RalviMexIfThenItem tempItem = selectedItem;
            tempItem.ralviMex.enable = command.isBroadcast ? 1 : 0;

            //同步到云平台后刷新列表
            updateRalviMexEnableStatus(tempItem);

            // selectedItem is still set here, since it is cleared only on the next line.
            DialogHelper.showMessage(getContext(), getString(selectedItem.ralviMex.enable == 1 ? R.string.jalrolor_auto_rule_open : R.string.jalrolor_auto_rule_close));
            selectedItem = null;
        } else if (command.commandId == R.id.command_auto_rule_delete) {
            //从云平台删除后刷新列表
            deleteRalviMex(selectedItem.ralviMex);

            selectedItem = null;
            super.onCommandSucceeded(command, deviceState);
        }
    }


    /**
     * 规则开关或删除指令失败时恢复状态
     */
    @Override
    public void onCommandError(CommandList.Command command, DeviceState deviceState) {
        DebugLog.debugPrint(TAG, "onCommandFail " + command.tag);
        // On an error, the switch state is put back for an enable command. No cloud or local data
        // changes for either command, and selectedItem is released.
        if (command.commandId == R.id.command_auto_rule_enable) {
            progressDialog.clearShownFlag();
            selectedItem.setChecked(!command.isBroadcast);
            selectedItem = null;
            super.onCommandError(command, deviceState);
        } else if (command.commandId == R.id.command_auto_rule_delete) {
            progressDialog.clearShownFlag();
            selectedItem = null;
            super.onCommandError(command, deviceState);
        }
    }

    /**
     * MAIN thread mode lets the handler swap the adapter's Cursor and show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRalviMexEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.auto_rule_list_change) {
            // List-change events carry the controller object; its mac decides whether this list is
            // affected.
            if (event.data instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
                //只会处理当前网关下发的消息
                if (currentDevice.mac.equals(deviceControllerObject.mac)) {
                    DebugLog.debugPrint(TAG, "onRalviMexEvent auto_rule_list_change " + deviceControllerObject.mac);
                    AccountInfo account = AccountManager.getInstance().getAccount();
                    Cursor cursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                    adapter.swapCursor(cursor);
                    updateEmptyView();
                }
            }
        } else if (event.eventId == R.id.auto_rule_change
                || event.eventId == R.id.auto_rule_add
                || event.eventId == R.id.auto_rule_delete) {
            // These events carry a single rule. The list is requeried for the current device from
            // the local table, whichever device posted the event.
            if (event.data instanceof RalviMex) {
                final RalviMex ralviMexObject = (RalviMex) event.data;
                DebugLog.debugPrint(TAG, "onRalviMexEvent auto_rule_change auto_rule_add auto_rule_delete " + ralviMexObject.ruleName);
                //转换后更新列表
                AccountInfo account = AccountManager.getInstance().getAccount();
                Cursor cursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
                adapter.swapCursor(cursor);
                updateEmptyView();

                //没有绑定过才提示同步
                if ((event.eventId == R.id.auto_rule_change || event.eventId == R.id.auto_rule_add) && ralviMexObject.hasBind == 0) {
                    DialogHelper.showConfirmDialog(getContext(), getString(R.string.jalrolor_is_sync_rule_to_child_controller), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInstance) {
                            super.onConfirm(dialogInstance);
                            openSyncDialog(ralviMexObject);
                        }
                    });
                }
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //更新Menu
        setHasOptionsMenu(true);
        // Builds the per-device key from qeuryModel.mac. resetAllAiHubIfThenCache relies on the
        // "_device_" part of this key.
        prefKeyPrefix = prefKeyPrefix + "_device_" + qeuryModel.mac;
        progressDialog = new QADKProgressDialogFragment();
        progressDialog.setCancelable(true);
        progressDialog.setMessage2(getString(R.string.jalrolor_wait_a_minute));
        progressDialog.setButtonTexts("", "", "");//不需要

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows bind from the Cursor one rule at a time. bindData reapplies the stored expand state
        // and the click wiring on every bind because views are recycled.
        adapter = new CursorRecyclerAdapter() {
            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new QADKRecyclerView.BaseViewHolder(inflater.inflate(R.layout.record_list_item_ai_hub_rule, parent, false)) {
                    @Override
                    public void bindData(Object object) {
                        super.bindData(object);
                        // The inflated root view is the list item itself, so the cast reads its
                        // child views directly.
                        RalviMexIfThenListItem listItem = (RalviMexIfThenListItem) itemView;
                        listItem.setEnableCallback(enableCallback);
                        //绑定数据
                        Cursor cursor = (Cursor) object;
                        // Reads the rule at the Cursor's current position; its recordId keys both
                        // the expand state and the click actions.
                        RalviMex ralviMexObject = DeviceBase.fromCursor(cursor, RalviMex.class);
                        listItem.setRalviMexObject(ralviMexObject);

                        //延续原来的展开状态
                        Boolean status = checkedStates.get(ralviMexObject.recordId);
                        if (status != null && status) {
                            listItem.show();
                        } else {
                            listItem.hide();
                        }

                        // Each clickable view carries its list item as the tag. The click listener
                        // casts the tag back and uses its ralviMex.
                        listItem.rowView.setTag(listItem);
                        listItem.rowView.setOnClickListener(itemClickListener);

                        listItem.separatorView.setTag(listItem);
                        listItem.separatorView.setOnClickListener(itemClickListener);

                        listItem.collapsedIcon.setTag(listItem);
                        listItem.collapsedIcon.setOnClickListener(itemClickListener);

                        listItem.expandedIcon.setTag(listItem);
                        listItem.expandedIcon.setOnClickListener(itemClickListener);

                        listItem.nameText.setTag(listItem);
                        listItem.nameText.setOnClickListener(itemClickListener);

                        listItem.statusIcon.setTag(listItem);
                        listItem.statusIcon.setOnClickListener(itemClickListener);

                        listItem.checkboxArea.setTag(listItem);
                        listItem.checkboxArea.setOnClickListener(itemClickListener);

                        listItem.expandArea.setTag(listItem);
                        listItem.expandArea.setOnClickListener(itemClickListener);

                        //签约了才显示云平台同步图标
                        if (!AccountManager.getInstance().isLoggedIn(null)) {
                            // INVISIBLE keeps the icon's space in the row, while GONE removes the
                            // switch from the layout.
                            listItem.statusIcon.setVisibility(View.INVISIBLE);
                            listItem.switchView.setVisibility(View.GONE);//隐藏规则开关按钮
                        } else {
                            listItem.statusIcon.setVisibility(View.VISIBLE);
                            listItem.switchView.setVisibility(View.VISIBLE);//显示规则开关按钮
                        }
                    }
                };
            }

        };
        AccountInfo account = AccountManager.getInstance().getAccount();
        // The local copy is shown at once, before onViewsReady decides whether to fetch from the
        // cloud.
        Cursor cursor = RalviMex.queryRule(getContext().getContentResolver(), account.uid, HomeManagerFragment.getCurrentHomeId(), currentDevice.mac);
        adapter.swapCursor(cursor);


        // Called last, after the adapter and progress dialog exist.
        bindCenterServiceIfSignedIn();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only admins get the add item. The string resource id doubles as the menu item id, and
        // onOptionsItemSelected compares against it.
        if (app.util.SessionManager.getInstance().isAdmin()) {
            MenuItem menuItem = menu.add(0, R.string.jalrolor_create_auto_rule, 1, R.string.jalrolor_create_auto_rule);
            menuItem.setIcon(R.drawable.ic_add);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the Cursor from the adapter when the fragment is destroyed.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the detail page with only device_mac and home_id in the query JSON, in place of an
        // existing rule's JSON, under the same title used for editing.
        if (item.getItemId() == R.string.jalrolor_create_auto_rule) {
            if (!AccountManager.getInstance().isLoggedIn(null)) {
                DialogHelper.showMessage(getActivity(),
                        getString(R.string.app_account_must_signed_in));
                return true;
            }
            Bundle args = new Bundle(getArguments());
            args.putString("Intents:extra_title", getString(R.string.jalrolor_auto_rule_detail_title));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_mac", currentDevice.mac);
                jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());
                args.putString("RalviMexObject:extra_json_query", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            args.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
            FragmentHostActivity.launch(getActivity(), args);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

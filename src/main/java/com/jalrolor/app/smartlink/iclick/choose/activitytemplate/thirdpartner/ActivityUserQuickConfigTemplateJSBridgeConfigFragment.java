/*
 * Runs a user's quick configuration through two bridge calls. An "ActivityResult1" call parses the
 * remotes in a response on a worker thread and keeps those whose ids are not yet known. Back on
 * the main thread it asks whether to copy them to iCLICK, and the copy's finish event records them
 * as known and cleared. An "ActivityResult" call then opens the screen that clears the copied test
 * data, whose DeviceErrorEvent passes the held data to the parent and resets the state; when
 * nothing was copied, the data is passed on at once. EventBus events reach it only between onStart
 * and onStop.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.DeviceErrorEvent;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.iCLICKClearSyncedTestDataFragment;

import event.CopyDeviceFinishEvent;

import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 用户的快速配置：先获取测试数据中的遥控器配置，同步到iClick，
 * 执行完毕后，清理已同步的测试数据。
 */
public class ActivityUserQuickConfigTemplateJSBridgeConfigFragment extends ActivityBrandTemplateJSBridgeConfigFragment {

    /**
     * Shared by both steps. prepareSyncTestFlow2 writes clear on a worker thread, and the
     * main-thread handlers read and reset it.
     */
    SyncState syncState = new SyncState();

    @Override
    public String storeData(String funcName, String data) {
        // Returns "ok" after a 500 ms pause while the preparation runs on its own thread.
        if ("ActivityResult1".equals(funcName)) {
            DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "funcName="+funcName+", data="+data);
            startPrepareFlow(data);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "ok";
        }
        // The final result is held in pendingData until the copied test data has been cleared,
        // unless nothing was copied.
        if ("ActivityResult".equals(funcName)) {
            finishSync(data);
            return "ok";
        }
        return super.storeData(funcName, data);
    }

    @Override
    protected void handleActivityResult(String data) {
        super.handleActivityResult(data);
    }

    /**
     * clear holds the remotes offered in the current round. clearedDevices and knownIds record
     * those already copied, and pendingData keeps the final result until cleanup ends.
     */
    class SyncState {
        List<DeviceControllerObject> clear;
        List<DeviceControllerObject> clearedDevices = new ArrayList<DeviceControllerObject>(100);
        String pendingData;

        Set<Long> knownIds = new HashSet<Long>(100);

        /**
         * Resets every field, so a later quick configuration starts with no known ids.
         */
        public void clear() {
            clear = null;
            pendingData = null;
            knownIds.clear();
            clearedDevices.clear();
        }
    }

    protected void startPrepareFlow(String data) {
        // The progress dialog stays until startSyncDeviceGroup dismisses it on the main thread.
        showProgressDialog("");
        new Thread(() -> prepareSyncTestFlow2(data)).start();
    }

    private void prepareSyncTestFlow2(String data) {
        ApiResponse r = ApiResponse.parse(data);

        // If parsing fails or there is no remotes array, clear keeps its old value. Otherwise
        // remotes with known ids are dropped: ids 1, 2 and 3 with 2 already known leave 1 and 3.
        if (r.isSuccess()) {
            JSONArray remotes = r.data.optJSONArray("remotes");
            if (remotes != null) {
                List<DeviceControllerObject> list = DeviceBase.fromJsonArray(DeviceControllerObject.class, remotes);
                DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "prepareSyncTestFlow find remotes, count="+list.size());

                syncState.clear = new ArrayList<DeviceControllerObject>(list.size());
                for (DeviceBase db : list) {
                    if (!syncState.knownIds.contains(db.id)) {
                        syncState.clear.add((DeviceControllerObject)db);
                    }
                }
            }
        }

        // Dismissing the progress dialog and showing the next dialog are UI work, so the rest of
        // the flow is posted to the main thread.
        SmartLinkApplication.current().runOnUiThread(() -> startSyncDeviceGroup());
    }

    private void startSyncDeviceGroup() {
        dismissProgressDialog();

        // Nothing is offered when there are no new remotes. For example, a list of 3 with
        // 3 already known leaves none and shows no dialog.
        if (syncState.clear == null || syncState.clear.isEmpty()) {
            return;
        }

        DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "prepareSyncTestFlow() startSyncDeviceGroupToiCLICK needSyncDeviceList.size="+syncState.clear.size());
        SmartLinkApplication.current().runOnUiThread(() -> showSyncConfirmDialog());
    }

    private void showSyncConfirmDialog() {
        new AlertDialogBuilder(getContext())
                .setPositiveButton(R.string.iclick_remote_sync_all_remote_title)
                .setCancelable(false)
                .setMessage(R.string.iclick_remote_sync_all_remote_msg)
                .setListener(new SyncDialogCallback(this))
                .setNegativeButton(android.R.string.cancel)
                .show();
    }

    protected void finishSync(String data) {
        syncState.pendingData = data;

        // When devices were copied, the clearing screen gets a copy of the list through a static
        // field and is told to exit when done. The held data is then passed on by the finish
        // event.
        if (syncState.clearedDevices.size() > 0) {
            Bundle b = new Bundle();
            b.putInt("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from", R.id.command_clear_sync_test_data);
            b.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
            iCLICKClearSyncedTestDataFragment.pendingDeviceList = new ArrayList(syncState.clearedDevices);
            DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "clearTestDataFlow() startSyncDeviceGroupToiCLICK needSyncDeviceList.size="+iCLICKClearSyncedTestDataFragment.pendingDeviceList.size());
            iCLICKCopyDeviceToRemoteActivity.startSyncDevice(getActivity(), null, b);
        } else {
            super.handleActivityResult(syncState.pendingData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearSyncedTestDataFinishEvent(DeviceErrorEvent event) {
        // An event that arrives before any copy has finished is ignored, because knownIds is still
        // empty then.
        if (syncState.knownIds.size() > 0) {
            DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "onClearSyncedTestDataFinishEvent clear testDeviceInfo");
            super.handleActivityResult(syncState.pendingData);
            syncState.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从iClick同步测试数据完毕
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
        // Each finished copy moves the offered remotes into knownIds and clearedDevices once per
        // id. Setting clear to null makes a repeated event a no-op.
        if (syncState.clear != null) {
            DebugLog.debugPrint("ActivityUserQuickConfigTemplateJSBridgeConfigFragment", "oniCLICKCopyInnerDeviceFinishEvent");

            for (DeviceControllerObject source : syncState.clear) {
                if (!syncState.knownIds.contains(source.id)) {
                    syncState.knownIds.add(source.id);
                    syncState.clearedDevices.add(source);
                }
            }
            syncState.clear = null;
        }
    }
}

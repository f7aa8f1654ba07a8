/*
 * Lets the user pick one of the home's scenes. loadInBackground replaces the cached scenes with
 * the gateway's list. updateSceneList keeps only scenes that have items and a device mac and that
 * fit the QueryParams given in "extra_choose_params". A confirmed tap posts the chosen scene on
 * EventBus. onStart refreshes when the list is empty or the first-launch flag under cacheKey reads
 * true, and onDataChanged refills the list from the local store. chooseParams is read in onCreate
 * and used by every filter and click, so it must be set before any data arrives.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;
import app.address.AddressInfo;
import app.address.ColumnNames;
import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.edit.GatewayRequestHelper;
import account.AccountInfo;
import account.AccountManager;
import event.DeviceChangeEvent;
import dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class SceneChooseFragment extends AbstractPelriRoSceneListFragment{
    protected String cacheKey = "SceneChooseFragment_home";
    protected QueryParams chooseParams;

    @Override
    protected void updateSceneList(List<SceneRecord> data) {
        // Example with chooseParams room "Kitchen", no deviceMac and includeScene true: Kitchen
        // scenes with items and a mac are shown, while scenes without items or without a mac are
        // dropped. With includeScene false, every kept scene of any room is shown.
        List<SceneRecord> keptScenes = new ArrayList<SceneRecord>(data.size());
        //根据查询条件过滤用的
        List<SceneRecord> roomScenes = new ArrayList<SceneRecord>(data.size());
        for(SceneRecord sceneRecord : data) {
            if (sceneRecord.getItems().size() == 0) {
                DebugLog.debugPrint("SceneChooseFragment", "setData skip empty scene "+sceneRecord.label + sceneRecord.sceneName);
                continue;
            }
            if (TextUtils.isEmpty(sceneRecord.deviceMac)) {
                DebugLog.debugPrint("SceneChooseFragment", "setData skip empty device_mac scene "+sceneRecord.label + sceneRecord.sceneName);
                continue;
            }
            if (!TextUtils.isEmpty(chooseParams.deviceMac) && !chooseParams.deviceMac.equals(sceneRecord.deviceMac)) {
                continue;
            }
            keptScenes.add(sceneRecord);
            // A scene with a null label throws here, since only its items and mac were checked
            // above.
            if (sceneRecord.label.equals(chooseParams.room)) {
                roomScenes.add(sceneRecord);
            }
        }

        // Room filtering applies only when includeScene is set and a room is given. Otherwise
        // roomScenes is discarded.
        if (chooseParams.includeScene && !TextUtils.isEmpty(chooseParams.room)) {
            //只返回当前房间的情景
            data = roomScenes;
        } else {
            //返回所有房间的情景
            data = keptScenes;
        }
        super.updateSceneList(data);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        List<SceneRecord> localData = SceneRecord.queryByDevice(getContext().getContentResolver(), account.uid,
                HomeManagerFragment.getCurrentHomeId(), null);
        updateSceneList(localData);
    }

    @Override
    protected void onLoadResult(Object data) {
        if (data instanceof ApiResponse) {
            ApiResponse apiResponse = (ApiResponse) data;
            if (apiResponse.isSuccess()) {
                recyclerView.scheduleLayoutAnimation();
                List<SceneRecord> list = (List<SceneRecord>) apiResponse.result;
                updateSceneList(list);
                DeviceChangeEvent event = new DeviceChangeEvent();
                // The event carries the unfiltered list, not only what this picker shows.
                event.eventId = R.id.model_refresh_iclick_scene_list;
                event.data = list;
                EventBus.getDefault().post(event);
            } else {
                DialogHelper.showMessage(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    protected Object loadInBackground() {
        ApiResponse apiResponse = new ApiResponse();
        try {
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());

            // The local delete and save run before the success check, so the stored scenes are
            // replaced with whatever parseList makes of the body. Only result and the flag depend
            // on success.
            apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.scene.get", jsonObject));
            List<SceneRecord> list = DeviceBase.parseList(SceneRecord.class, apiResponse.body);
            // Removes this account's rows for "iCLICKSceneObject" before saving, so the cache
            // holds the latest answer instead of a merge with older rows.
            SceneRecord.deleteByDevice(getContext().getContentResolver(), account.uid, "iCLICKSceneObject");
            ContentValues values = new ContentValues();
            // The same index-10 column is set to the account uid, as in MyHomeSceneListFragment.
            values.put(ColumnNames.columns[10], account.uid);

            DebugLog.debugPrint("SceneChooseFragment", "refreshInBackground saveList " + DeviceBase.saveList(list, getContext().getContentResolver(), values));

            if (apiResponse.isSuccess()) {
                apiResponse.result = list;
                PreferenceHelper.getInstance().putFirstLaunchBoolean(cacheKey, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.code = -1;
            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
        }
        return apiResponse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "extra_choose_params" passes an empty string to QueryParams.fromJson. The
        // picker shows no options menu.
        chooseParams = QueryParams.fromJson(getArguments().getString("extra_choose_params", ""));
        setHasOptionsMenu(false);
    }
    @Override
    public void onStart() {
        super.onStart();
        if (AddressInfo.current != null) {
            if ((adapter.getItemCount() == 0 || PreferenceHelper.getInstance().getFirstLaunchBoolean(cacheKey, true))) {
                refresh();
            }
        }
    }

    @Override
    protected void bindSceneViewHolder(SceneViewHolder viewHolder, final SceneRecord sceneRecord) {
        super.bindSceneViewHolder(viewHolder, sceneRecord);
        // INVISIBLE hides the buttons but keeps their space in the row. There is no null check, so
        // the row layout must contain both views.
        viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        viewHolder.editButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSceneItemClick(SceneRecord sceneRecord) {
        // Scenes without items cannot be picked; they only show a message.
        if (sceneRecord.getItems().size()>0) {
            DialogHelper.showConfirm(getContext(), getString(R.string.scene_choose_confirm), new DialogHelper.DialogCallback() {
                @Override
                public void onNegative(DialogInterface dialog) {
                    super.onNegative(dialog);
                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                    deviceChangeEvent.eventId = R.id.model_choose_iclick_scene_key;
                    deviceChangeEvent.data = sceneRecord;
                    EventBus.getDefault().post(deviceChangeEvent);
                    // The choice is posted from the dialog's negative callback. Only chooseMode 1
                    // started from auto_rule_add also finishes the activity; other callers stay
                    // open.
                    if (chooseParams.chooseMode == 1 && chooseParams.from == R.id.auto_rule_add) {
                        getActivity().finish();
                    }
                }
            });
        } else {
            DialogHelper.showMessage(getContext(), getString(R.string.yzk_scene_buttons_confirm_08af));
        }
    }
}

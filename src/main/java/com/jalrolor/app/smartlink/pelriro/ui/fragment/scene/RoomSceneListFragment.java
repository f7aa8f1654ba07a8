/*
 * Lists scenes in one of three modes chosen by the "RoomScene:extra_show_scene_mode" argument: 1
 * for one room, 2 for the labelled scenes of all rooms, 3 for one room on one device. The mode
 * decides which gateway request loadInBackground sends, how updateSceneList filters both fetched
 * and local data, which event onLoadResult posts, and how rows are drawn. A per-mode preference
 * key holds a first-launch flag. onShown refreshes while that flag reads true, a successful load
 * writes false, and resetAiHubSceneCache erases the device-mode keys to force reloads. In mode 3,
 * setCurrentDevice must run before onCreate, because onCreate reads currentDevice.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.scene;

import app.util.FragmentArguments;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import app.device.edit.GatewayRequestHelper;
import account.AccountInfo;
import account.AccountManager;
import event.DeviceChangeEvent;
import dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncSceneToPelriRoFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

public class RoomSceneListFragment extends AbstractPelriRoSceneListFragment {
    /**
     * Room whose full name filters and labels scenes. onCreate sets it in modes 1 and 3 and leaves
     * it null in mode 2; setCurrentDevice may replace it.
     */
    private RoomObject roomObject;

    /**
     * Defaults to 1 when the argument is missing. Any other value than 1, 2 or 3 skips filtering
     * in updateSceneList and sends no request in loadInBackground.
     */
    protected int sceneMode = 1;
    /**
     * Base of the preference key. onCreate appends "_room_<roomId>", "_device_<mac>" or
     * "_allroom", so a room with id 7 uses "AiHubScene_room_7".
     */
    private String cacheKey = "AiHubScene";

    /**
     * 清除所有单设备情景的缓存标记
     */
    public static final void resetAiHubSceneCache() {
        // Removals go through an editor and only take effect at commit, so iterating the key set
        // while removing is unaffected, and nothing is committed when no key matches. After
        // removal the flag reads its default true, so the next onShown under that key refreshes.
        Set<String> keys = PreferenceHelper.getInstance().firstLaunchPrefs.getAll().keySet();
        Iterator<String> iterator = keys.iterator();
        SharedPreferences.Editor editor = PreferenceHelper.getInstance().firstLaunchPrefs.edit();
        boolean hasRemove = false;
        while (iterator.hasNext()){
            String key = iterator.next();
            if (key.startsWith("AiHubScene_device_")) {
                editor.remove(key);
                DebugLog.debugPrint("RoomSceneListFragment", "resetAllAIHubSceneCacheToEmpty() find key " + key + " remove");
                hasRemove = true;
            }
        }
        if (hasRemove) {
            editor.commit();
        }
    }


    /**
     * Unlike MyHomeSceneListFragment.launch, this sets no theme. Callers choose the mode through
     * args.
     */
    public static void launch(Context context, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        if (!args.containsKey("Intents:extra_title")) {
            args.putString("Intents:extra_title", context.getString(R.string.title_iclick_scene_list));
        }
        args.putString("extra_className", RoomSceneListFragment.class.getName());
        FragmentHostActivity.start(context, args);
    }
    @Override
    protected void updateSceneList(List<SceneRecord> data) {
        // Example with room "Kitchen" and device mac "m1": mode 1 keeps Kitchen scenes that have
        // at least one item, mode 3 keeps Kitchen scenes of m1 even when they have no items, and
        // mode 2 keeps every labelled scene.
        List<SceneRecord> tmp = new ArrayList<SceneRecord>(data.size());
        if (sceneMode == 2) {
            for(SceneRecord sceneRecord : data) {
                if (!TextUtils.isEmpty(sceneRecord.label)) {
                    tmp.add(sceneRecord);
                }
            }
            data = tmp;
        } else if (sceneMode == 3) {
            for(SceneRecord sceneRecord : data) {
                if (roomObject.getFullName().equals(sceneRecord.label) && currentDevice.mac.equals(sceneRecord.deviceMac)) {
                    tmp.add(sceneRecord);
                }
            }
            data = tmp;
        } else if (sceneMode == 1) {
            for(SceneRecord sceneRecord : data) {
                if (roomObject.getFullName().equals(sceneRecord.label) && sceneRecord.getItems().size()>0) {
                    tmp.add(sceneRecord);
                }
            }
            data = tmp;
        }
        super.updateSceneList(data);
    }

    @Override
    public void confirmSyncScene(final SceneRecord sceneRecord) {
        // With a room name, the dialog's positive choice hands the scene to the sync fragment over
        // the bus, and the negative one opens the sync dialog activity; with no room name the base
        // handling is used. The all-rooms view (mode 2) has no room of its own: there the scene's
        // label names its room.
        final String roomName = sceneMode == 2 ? sceneRecord.label : roomObject.getFullName();
        if (!TextUtils.isEmpty(roomName)) {
            DialogHelper.showConfirm(getContext(), getResources().getString(R.string.yzk_scene_buttons_confirm_08aa), new DialogHelper.DialogCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                    deviceChangeEvent.eventId = R.id.model_update_iclick_scene;
                    deviceChangeEvent.data = sceneRecord;
                    deviceChangeEvent.target = SyncSceneToPelriRoFragment.class.getName();
                    EventBus.getDefault().post(deviceChangeEvent);
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    super.onNegative(dialog);
                    DeviceBase deviceBase = null;
                    // Without a current device, the room name is looked up as a device code. If no
                    // device is found, the scene_sync_no_hub message is shown instead of opening
                    // the sync dialog.
                    if (currentDevice == null) {
                        deviceBase = ControllerManager.getInstance().findSmartDeviceByCode(roomName);
                    } else {
                        deviceBase = currentDevice;
                    }
                    if (deviceBase!=null) {
                        Bundle args = new Bundle();
                        // The sync dialog activity receives both the scene JSON and the device
                        // JSON, and its "extra_from" value is the command_sync_home_scene id.
                        args.putString("Intents:extra_json_query", sceneRecord.json);
                        args.putString("extra_super_repeater_json_string", deviceBase.json);
                        args.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_home_scene);
                        SyncDataToPelriRoDialogActivity.launch(getContext(), args);
                    } else {
                        DialogHelper.showMessage(getContext(), getResources().getString(R.string.scene_sync_no_hub));
                    }
                }
            });
        } else {
            super.confirmSyncScene(sceneRecord);
        }
    }

    /**
     * setCurrentDevice replaces the key outright while onCreate appends to it, so the final key
     * depends on which of the two runs first.
     */
    protected String getCacheKey() {
        return cacheKey;
    }
    protected void setCacheKey(String key) {
        cacheKey = key;
    }

    @Override
    public void onShown() {
        super.onShown();
        if (AddressInfo.current != null) {
            // Only the first-launch flag decides here, not an empty adapter as in the other scene
            // lists. A room that loaded once, even to an empty list, is not fetched again on show
            // until its flag is reset.
            if (PreferenceHelper.getInstance().getFirstLaunchBoolean(cacheKey, true)) {
                refresh();
            }
        }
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
                // Modes 1 and 3 share one event id and set the room's full name as target so
                // listeners can tell rooms apart. Mode 2 sends no target.
                if (sceneMode == 1) {
                    event.eventId = R.id.model_refresh_iclick_room_scene_list;
                    event.target = roomObject.getFullName();
                    event.data = getSceneList();
                } else if (sceneMode == 2) {
                    event.eventId = R.id.model_refresh_iclick_all_rooms_scenes_list;
                    event.data = getSceneList();
                } else if (sceneMode == 3) {
                    event.eventId = R.id.model_refresh_iclick_room_scene_list;
                    event.target = roomObject.getFullName();
                    // The mode 3 event carries scenes that match the room label or the device mac,
                    // a wider set than updateSceneList, which needs both.
                    List<SceneRecord> tmp = new ArrayList<SceneRecord>(list.size());
                    for (SceneRecord sceneRecord : list) {
                        if (roomObject.getFullName().equals(sceneRecord.label) || currentDevice.mac.equals(sceneRecord.deviceMac)) {
                            tmp.add(sceneRecord);
                        }
                    }
                    event.data = tmp;
                }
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
            JSONObject jsonObject = new JSONObject();
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());

            // Modes 1 and 3 both use the getroom request with the room label; mode 3 also adds
            // device_mac.
            if (sceneMode == 1) {
                jsonObject.put("label", roomObject.getFullName());
                apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.scene.getroom", jsonObject));
            } else if (sceneMode == 2) {
                apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.scene.get", jsonObject));
            } else if (sceneMode == 3) {
                jsonObject.put("label", roomObject.getFullName());
                jsonObject.put("device_mac", currentDevice.mac);
                apiResponse = GatewayRequestHelper.requestSync(true, app.permission.GatewayRequestHelper.buildRequest("xygj.iclick.scene.getroom", jsonObject));
            }
            if (apiResponse.isSuccess()) {
                List<SceneRecord> list = DeviceBase.parseList(SceneRecord.class, apiResponse.body);
                for(SceneRecord record : list) {
                    // Each record gets the uid directly, which is why saveList is called with null
                    // values rather than the uid column the other scene lists set.
                    record.uid = account.uid;
                }

                final ContentResolver contentResolver = getContext().getContentResolver();
                //如果是有单设备数据，则需要删除这个设备下面的旧数据
                if (sceneMode == 3 && currentDevice!=null) {
                    // Deleting this device's old rows for the room before saving keeps scenes the
                    // gateway no longer returns for it out of the local store.
                    int deleted = SceneRecord.deleteByDeviceUidAndLabel(contentResolver, account.uid, HomeManagerFragment.getCurrentHomeId(), roomObject.getFullName(), currentDevice.mac);
                    DebugLog.debugPrint("RoomSceneListFragment", "refreshInBackground deleted old count " + deleted + ", for mac " + currentDevice.mac);
                }
                DebugLog.debugPrint("RoomSceneListFragment", "refreshInBackground saveList " + DeviceBase.saveList(list, contentResolver, null));
                apiResponse.result = list;
                // Written only on success and after the save, so a failed load leaves the flag
                // true for onShown to retry.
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
    public void setCurrentDevice(DeviceControllerObject currentDevice) {
        // In mode 3 the key ends with the mac and matches resetAiHubSceneCache's
        // "AiHubScene_device_" prefix. In mode 1 it ends with the device's room id. In mode 2 only
        // the base class stores the device.
        super.setCurrentDevice(currentDevice);
        if (sceneMode == 3) {
            setCacheKey("AiHubScene_device_"+currentDevice.mac);
            roomObject = RoomObject.fromDevice(currentDevice);
        } else if (sceneMode == 1) {
            roomObject = RoomObject.fromDevice(currentDevice);
            setCacheKey("AiHubScene_room_"+roomObject.roomId);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing argument means mode 1. In mode 1 the room is parsed from
        // "extra_RoomObject_json_query", with an empty string as the fallback.
        sceneMode = FragmentArguments.getArgs(this).getInt("RoomScene:extra_show_scene_mode", 1);
        if (sceneMode == 1) {
            //当前房间情景模式
            roomObject = new RoomObject();
            roomObject.parseJson(FragmentArguments.getArgs(this).getString("extra_RoomObject_json_query",""));
            cacheKey+="_room_"+roomObject.roomId;
        } else if (sceneMode == 3) {
            //当前设备情景模式，这里一定需要先 setCurrentDevice
            cacheKey+="_device_"+currentDevice.mac;
            roomObject = RoomObject.fromDevice(currentDevice);
        } else {
            //所有房间情景模式
            cacheKey+="_allroom";
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (AccountManager.getInstance().isLogin()) {
            // Mode 1 gets no add item. The other modes add one, but only for a logged-in account.
            if (sceneMode == 1) {
                //当前房间情景模式
                return;
            }
            MenuItem addm = menu.add(Menu.NONE, R.string.menu_add, 1, R.string.menu_add);
            addm.setIcon(R.drawable.ic_add_black_24dp);
            addm.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.menu_add) {
            try {
                // Needs both roomObject and currentDevice set, since they supply the new scene's
                // label and device_mac. A JSONException is only printed, and the item still counts
                // as handled.
                Bundle args = new Bundle(FragmentArguments.getArgs(this));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("label", roomObject.getFullName());
                jsonObject.put("device_mac", currentDevice.mac);
                args.putString("extra_scene_json_query", jsonObject.toString());
                PelriRoSceneEditFragment.launch(getContext(), args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateEmptyView() {
        // An empty mode 1 list disables the empty view and shows a dialog with the
        // room_scene_empty_close text, whose negative button dismisses the dialog fragment hosting
        // this list. super runs in every case.
        if (sceneMode == 1 && adapter.getItemCount() == 0) {
            emptyView.setEnabled(false);
             DialogHelper.showDialog(getContext(), "", getString(R.string.room_scene_empty_close),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                            BaseDialogFragment.dismissHostFragment(RoomSceneListFragment.this);
                        }
                    });
        }
        super.updateEmptyView();
    }

    @Override
    protected void bindSceneViewHolder(SceneViewHolder viewHolder, final SceneRecord sceneRecord) {
        super.bindSceneViewHolder(viewHolder, sceneRecord);
        // Mode 1 rows show the plain scene name and hide delete, edit, copy, sync and the child
        // indicator. The null checks let layouts that lack any of those views bind without error.
        if (sceneMode == 1) {
            if (viewHolder.textView != null) {
                viewHolder.textView.setText(sceneRecord.sceneName);
            }
            if (viewHolder.deleteButton != null) {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
            if (viewHolder.editButton != null) {
                viewHolder.editButton.setVisibility(View.GONE);
            }
            if (viewHolder.copyButton != null) {
                viewHolder.copyButton.setVisibility(View.GONE);
            }
            if (viewHolder.syncButton != null) {
                viewHolder.syncButton.setVisibility(View.GONE);
            }
            if (viewHolder.childIndicator!=null) {
                viewHolder.childIndicator.setVisibility(View.GONE);
            }
        } else {
            // Delete is made visible only for labelled scenes. For unlabelled ones it keeps
            // whatever state the base binding gave it.
            if (!TextUtils.isEmpty(sceneRecord.label)) {
                if (viewHolder.deleteButton != null) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            }
            if (viewHolder.textView != null) {
                // A null label throws here; other rooms' scenes, and every scene of the all-rooms
                // view, are prefixed with their label.
                if (sceneMode != 2 && sceneRecord.label.equals(roomObject.getFullName())) {
                    viewHolder.textView.setText(sceneRecord.sceneName);
                } else {
                    viewHolder.textView.setText(sceneRecord.label + "--" + sceneRecord.sceneName);
                }
            }
        }
    }



    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        DebugLog.debugPrint("RoomSceneListFragment", "refreshLocalList()");
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        List<SceneRecord> localData = null;
        // Only mode 1 filters by room in the query. Modes 2 and 3 pass null and rely on
        // updateSceneList to narrow the result.
        if (sceneMode == 1) {
            localData = SceneRecord.queryByDevice(getContext().getContentResolver(), account.uid,
                    HomeManagerFragment.getCurrentHomeId(), roomObject.getFullName());
            updateSceneList(localData);
        } else if (sceneMode == 2) {
            localData = SceneRecord.queryByDevice(getContext().getContentResolver(), account.uid,
                    HomeManagerFragment.getCurrentHomeId(), null);
            updateSceneList(localData);
        } else if (sceneMode == 3) {
            localData = SceneRecord.queryByDevice(getContext().getContentResolver(), account.uid,
                    HomeManagerFragment.getCurrentHomeId(), null);
            updateSceneList(localData);
        }
    }

    @Override
    protected void confirmDeleteScene(SceneRecord sceneRecord, int position) {
        // Skips the base confirmation and calls requestDeleteSyncedScene directly with true.
        requestDeleteSyncedScene(sceneRecord, position, true);
    }
}

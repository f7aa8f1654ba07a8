/*
 * Holds the LiveData that chooser screens share and loads rooms, scenes and devices grouped by
 * room on a background task. getSceneAndDeviceData creates its LiveData and starts the load once
 * per ViewModel; the result is posted through onResult, and onCleared cancels a task still
 * running. Scenes come from the server when the last successful refresh is old enough and are
 * saved locally; otherwise they are read from local storage. The static fields outlive the
 * ViewModel, so the refresh interval spans screens.
 */
package scene;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;
import app.common.toast.SmartLinkApplication;
import app.address.ColumnNames;
import app.address.DeviceBase;
import app.device.command.DeviceControllerObject;
import app.device.command.LabelProvider;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;
import app.device.edit.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.TaskCanceller;
import app.util.TaskRunner;

import app.model.ChooseDataBundle;
import account.AccountManager;
import account.AccountInfo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import android.content.ContentResolver;
import android.content.ContentValues;

public class ChooseViewModel extends ViewModel {
    private MutableLiveData<LabelProvider>  deviceData;
    private MutableLiveData<List<LabelProvider>>  sceneListData;
    private MutableLiveData<LabelProvider>  sceneData;
    private MutableLiveData<ChooseDataBundle>  sceneDeviceData;
    private MutableLiveData<LabelProvider>  eventData;
    /**
     * Time of the last refresh that saved at least one scene, in epoch milliseconds; -1 makes the
     * first load always ask the server.
     */
    public static long lastLoadTime = -1;
    /** The channel last chosen in a chooser; -1 when none (a new home screen resets it). */
    public static long selectedId = -1;
    /**
     * Kept so that onCleared can cancel the load when the ViewModel goes away.
     */
    private TaskRunner.TaskHandle loadTask = null;

    @Override
    protected void onCleared() {
        super.onCleared();
        TaskCanceller.cancelIfRunning(this.loadTask);
    }

    /**
     * Created on first request; the same instance is returned afterwards, so observers and posters
     * share it.
     */
    public MutableLiveData<LabelProvider >  getDeviceLiveData() {
        if (this.deviceData == null) {
            this.deviceData = new MutableLiveData<>();
        }
        return this.deviceData;
    }

    public MutableLiveData<List<LabelProvider >>  getSceneListLiveData() {
        if (this.sceneListData == null) {
            this.sceneListData = new MutableLiveData<>();
        }
        return this.sceneListData;
    }

    public MutableLiveData<LabelProvider >  getSceneLiveData() {
        if (this.sceneData == null) {
            this.sceneData = new MutableLiveData<>();
        }
        return this.sceneData;
    }

    /** Chooser events between the list and detail screens (ResetEvent, ClearEvent). */
    public MutableLiveData<LabelProvider>  getEventLiveData() {
        if (this.eventData == null) {
            this.eventData = new MutableLiveData<>();
        }
        return this.eventData;
    }

    public LiveData<ChooseDataBundle>  getSceneAndDeviceData() {
        if (this.sceneDeviceData == null) {
            this.sceneDeviceData = new MutableLiveData<>();
            // Only the first call starts a load; later calls return the same LiveData, which keeps
            // the last posted bundle.
            loadData();
        }
        return this.sceneDeviceData;
    }

    protected void loadData() {
        this.loadTask = TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public Object doInBackground() {
                List<SceneRecord> sceneRecords;
                ChooseDataBundle  chooseDataBundle = new ChooseDataBundle();
                chooseDataBundle.rooms = ControllerManager.getInstance().getAllRoomObjectList();
                List<DeviceControllerObject> allDevices = ControllerManager.getInstance().getAllDevicesCopy();
                AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                ContentResolver contentResolver = SmartLinkApplication.current().getContentResolver();
                long time = new Date().getTime();
                List<SceneRecord> fetchedScenes = null;
                List<SceneRecord> serverScenes = null;
                // refresh the scene list from the server at most every 30 minutes
                if (time - ChooseViewModel.lastLoadTime > 30 * 60 * 1000) {
                    // 30 * 60 * 1000 is 1,800,000 ms; with lastLoadTime at -1 the first check
                    // always passes, and after a save at time T the server is asked again only
                    // after T + 1,800,000.
                    try {
                        JSONObject params = new JSONObject();
                        params.put("uid", account.uid);
                        params.put("pwd", account.pwd);
                        params.put("home_id", HomeManagerFragment.getCurrentHomeId());
                        JSONObject buildRequest = GatewayRequestHelper.buildRequest("xygj.iclick.scene.get", params);
                        ApiResponse syncResponse = GatewayRequestHelper.requestSync(true, buildRequest);
                        // On an unsuccessful response fetchedScenes stays null, so the code below
                        // falls back to the local query.
                        if (syncResponse.isSuccess()) {
                            serverScenes = DeviceBase.parseList(SceneRecord.class, syncResponse.dataArray);
                            // All stored scenes for this account are deleted before saving, so the
                            // local copy mirrors the server list; an empty server list leaves
                            // local storage empty and yields no scenes.
                            DebugLog.debugPrint("SceneAndDeviceViewModel", "loadData delete oldSceneList, deleted=" + SceneRecord.deleteByDevice(contentResolver, account.uid, ""));
                            fetchedScenes = serverScenes;
                            if (fetchedScenes.size() > 0) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(ColumnNames.columns[10], account.uid);
                                int saveSceneList = DeviceBase.saveAll(fetchedScenes, contentResolver, contentValues);
                                DebugLog.debugPrint("SceneAndDeviceViewModel", "loadData saveSceneList " + saveSceneList);
                                // Set only after saving a non-empty list, so an empty reply is
                                // retried on the next load.
                                lastLoadTime = time;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing finished before the exception, the parsed list is still used;
                        // otherwise this is null and local storage is read.
                        fetchedScenes = serverScenes;
                    }
                }
                sceneRecords = fetchedScenes;
                if (sceneRecords == null) {
                    // Local fallback, filtered by account and current home.
                    sceneRecords = SceneRecord.queryByDevice(contentResolver, account.uid, HomeManagerFragment.getCurrentHomeId(), null);
                }
                // With no rooms, the grouping maps are never assigned on the bundle.
                if (chooseDataBundle.rooms.size() != 0) {
                    HashMap<String, List<SceneRecord>> scenesByRoom = new HashMap<>(100);
                    HashMap<String, List<DeviceControllerObject>> devicesByRoom = new HashMap<>(100);
                    for (RoomObject room : chooseDataBundle.rooms) {
                        String fullName = room.getFullName();
                        // Matched records are removed from the list, so each scene lands under at
                        // most one room and later rooms scan fewer items; scenes whose label
                        // matches no room are left out of the bundle.
                        Iterator<SceneRecord> it = sceneRecords.iterator();
                        while (it.hasNext()) {
                            SceneRecord sceneInfo = it.next();
                            if (sceneInfo.label.equals(fullName)) {
                                List<SceneRecord> roomScenes = scenesByRoom.get(fullName);
                                if (roomScenes == null) {
                                    roomScenes = new ArrayList<>(100);
                                    scenesByRoom.put(fullName, roomScenes);
                                }
                                roomScenes.add(sceneInfo);
                                it.remove();
                            }
                        }
                        chooseDataBundle.scenesByRoom = scenesByRoom;
                        Iterator<DeviceControllerObject> deviceIterator = allDevices.iterator();
                        while (deviceIterator.hasNext()) {
                            DeviceControllerObject device = deviceIterator.next();
                            StudyCodeCodec.getProtocolType(device);
                            // Devices are grouped by the same rule: getBxkLabel is compared with
                            // the room's full name and matches are removed from allDevices.
                            if (device.getBxkLabel().equals(fullName)) {
                                List<DeviceControllerObject> roomDevices = devicesByRoom.get(fullName);
                                if (roomDevices == null) {
                                    roomDevices = new ArrayList<>(100);
                                    devicesByRoom.put(fullName, roomDevices);
                                }
                                roomDevices.add(device);
                                deviceIterator.remove();
                            }
                        }
                        chooseDataBundle.devicesByRoom = devicesByRoom;
                    }
                }
                return chooseDataBundle;
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Object obj) {
                // Any other result, such as null, posts nothing, so observers keep the previous
                // value.
                if (obj instanceof ChooseDataBundle) {
                    // postValue hands the bundle to observers on the main thread, whichever thread
                    // calls back.
                    ChooseViewModel.this.sceneDeviceData.postValue((ChooseDataBundle) obj);
                }
            }
        });
    }
}

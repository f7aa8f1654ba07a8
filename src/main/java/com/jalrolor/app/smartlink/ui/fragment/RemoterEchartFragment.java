/*
 * Base for chart screens bound to one device controller. onCreate resolves the device from
 * arguments (by id or from JSON), registers on EventBus and starts PrepareEchartDataTask, which
 * runs the subclass's loadEchartData in the background and then marks the data ready. When the
 * task ends and the page has finished loading, the controller's current state is pushed as live
 * data, or else the loaded chart is shown; onPageFinished2 covers the case where the page finishes
 * after the data. New query results arriving as ControllerResultEvent also feed live updates.
 * dataLock guards echartDataReady and the task reference, and a state that arrives while the
 * fragment is not started is parked in pendingLiveData until onStart.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.BaseAsyncTask;
import app.util.DebugLog;
import app.util.TaskCanceller;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.command.ControllerManager;
import app.command.ResponseChecker;

import app.heatpump.DeviceState;

import event.AppSyncFinishEvent;
import event.ControllerResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import account.AccountManager;

import com.jalrolor.app.smartlink.R;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public abstract  class RemoterEchartFragment  extends EChartFragment {
    /**
     * Prefixed with getTagPrefix() in onCreate so each subclass logs under its own tag.
     */
    private String logTag3 = "RemoterEchartFragment";
    protected Object dataLock = new Object();
    protected boolean echartDataReady;
    /**
     * Formats a date as month-day, e.g. "03-07"; hourFormat below gives the hour 0-23 without
     * padding.
     */
    protected static DateFormat dateFormat = new SimpleDateFormat("MM-dd");
    protected static DateFormat hourFormat = new SimpleDateFormat("H");
    private List<String> timeLabels = new ArrayList<String>(31);
    private List<Object> seriesData = new ArrayList<Object>(31);

    protected ContentResolver contentResolver;

    protected DeviceControllerObject smartDeviceControllerObject;

    /**
     * Only the most recent state is kept; each new one replaces the previous until onStart applies
     * it.
     */
    private DeviceState pendingLiveData = null;
    private PrepareEchartDataTask prepareEchartDataTask;

    /**
     * ASYNC mode delivers on a background thread, so onAppSyncFinish implementations run off the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void appSyncFinishEvent(AppSyncFinishEvent event) {
        onAppSyncFinish(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        // Events keep arriving while the fragment is stopped, because registration lasts from
        // onCreate to onDestroy.
        if (smartDeviceControllerObject == null ||!isAdded()) {
            //设备控制器是空，或者当前Fragment没有依附到activity，就不需要处理
            return;
        }
        CommandList.Command commandInEvent = event.command;
        // Only query results (not set commands) whose retryDelay is -1 are used, and only for this
        // fragment's device id.
        if (!commandInEvent.isSetCommand && commandInEvent.retryDelay == -1) {
            //只处理当前设备的查询数据
            if (commandInEvent.sid == smartDeviceControllerObject.id) {
                DebugLog.debugPrint(logTag3, "controllerResultReceiveEvent 有新查询数据 " + event.command.tag);
                onNewDataReceived(event.command, event.response);
            }
        }
    }

	protected void onNewDataReceived(CommandList.Command command, DeviceState state) {
        // Only the command_query_auto query with a valid state drives the chart.
        if (command.commandId == R.id.command_query_auto && state.stateValid) {
            DebugLog.debugPrint(logTag3, "receiveNewData() command_query_auto");
            synchronized (dataLock) {
                if (state.stateValid) {
                    // If the fragment is not started, the state waits in pendingLiveData instead
                    // of touching the chart.
                    if (isStarted()) {
                        DebugLog.debugPrint(logTag3, "receiveNewData() updateLiveEchartData()");
                        updateLiveEchartData2(state);
                    } else {
                        pendingLiveData = state;
                    }

                }
            }
        }
    }
	
	@Override
    public void onPageFinished2(WebView view, String url) {
        super.onPageFinished2(view, url);
        if (smartDeviceControllerObject != null) {
            // Loading a blank page does not trigger drawing.
            if (url.equals("about:blank")) {
                return;
            }
            synchronized (dataLock) {
                // If the data is not ready yet, PrepareEchartDataTask.onPostExecute draws once it
                // finishes, because it checks isPageFinished(); either order of page load and data
                // load ends in one draw.
                if (echartDataReady) {
                    DebugLog.debugPrint(logTag3, "onPageFinished() showEchartData");
                    showEchartData();
                }
            }
        }
    }
	
	/**
	 * Synchronized on the fragment so two callers cannot both create a task; echartDataReady
	 * itself is guarded by dataLock.
	 */
	protected synchronized void prepareEchartData2(boolean force) {
		DebugLog.debugPrint(logTag3, "prepareEchartData()");
        // When not logged in nothing is loaded and echartDataReady keeps its old value.
        if (!AccountManager.getInstance().isLoggedIn()) {
            DebugLog.debugPrint(logTag3, "prepareEchartData() hasLogin=" + AccountManager.getInstance().isLoggedIn() + ", smartDeviceControllerObject=" + smartDeviceControllerObject);
            return;
        }
        //下载数据之前，把标记值重置了
        synchronized (dataLock) {
            // Resetting first stops onPageFinished2 from drawing stale data while the reload runs.
            echartDataReady = false;
        }
        // force cancels any running task and starts over; without it, a new task starts only if
        // none exists or the last one finished.
        if (force) {
            TaskCanceller.cancelIfRunning(prepareEchartDataTask);
            prepareEchartDataTask = new PrepareEchartDataTask();
            prepareEchartDataTask.execute();
        } else {
            if (prepareEchartDataTask == null
                    || prepareEchartDataTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
                prepareEchartDataTask = new PrepareEchartDataTask();
                prepareEchartDataTask.execute();
            } else {
                DebugLog.debugPrint(logTag3, "prepareEchartData ignore, prepareEchartDataTask has run");
            }
        }
    }

	public class PrepareEchartDataTask extends BaseAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.debugPrint(logTag3, "PrepareEchartDataTask.doInBackground() prepareEchartData");
            // Ready is set even without a device, so the flag means the task has run, not that
            // data was found.
            if (smartDeviceControllerObject != null) {
                loadEchartData();
            }
            synchronized (dataLock) {
                echartDataReady = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DebugLog.debugPrint(logTag3, "PrepareEchartDataTask.onPostExecute()");
            super.onPostExecute(result);
            //异步查询完成后，有可能界面已经消失了。加此判断
            if (!isAdded()) {
                return;
            }
            synchronized (dataLock) {
                // Clearing the reference lets the next non-forced prepareEchartData2 call start a
                // fresh task.
                prepareEchartDataTask = null;
                if (smartDeviceControllerObject!= null && isPageFinished()) {
                    DeviceState controllerMap = ControllerManager.getInstance().getControllerMap(smartDeviceControllerObject);
                    // A valid current state is drawn as live data, or parked if not started;
                    // otherwise only the loaded chart data is shown.
                    if (ResponseChecker.isValidResponse(controllerMap)) {
                        if (isStarted()) {
                            DebugLog.debugPrint(logTag3, "PrepareEchartDataTask.onPostExecute() isStarted updateLiveEchartData");
                            updateLiveEchartData2(controllerMap);
                        } else {
                            pendingLiveData = controllerMap;
                        }
                    } else {
                        DebugLog.debugPrint(logTag3, "PrepareEchartDataTask.onPostExecute() checkLive false, showEchartData");
                        showEchartData();
                    }
                } else {
					DebugLog.logMessage(logTag3, "PrepareEchartDataTask.onPostExecute() isPageFinished() false or smartDeviceControllerObject == null");
                }
            }

        }
    }
	
	public void setSmartDeviceControllerObject(DeviceControllerObject gatewayDevice) {
        DebugLog.debugPrint(logTag3, "setSmartDeviceControllerObject " + gatewayDevice);
		smartDeviceControllerObject = gatewayDevice;
    }
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
        logTag3 = getTagPrefix() + ":" + logTag3;
		EventBus.getDefault().register(this);
		contentResolver = getActivity().getContentResolver();

		// A device passed through setSmartDeviceControllerObject before onCreate takes precedence
		// over the arguments, which must otherwise be set.
		if (smartDeviceControllerObject == null) {
            long sid = getArguments().getLong("Intents:extra_SID", -1);
            String jsonQuery = getArguments().getString("Intents:extra_json_query", "");
            // The id lookup is preferred; the JSON form is used only when no id (-1) is given.
            if (sid != -1) {
                setSmartDeviceControllerObject(ControllerManager.getInstance().findSmartDeviceControllerObject(sid));
            } else if (!TextUtils.isEmpty(jsonQuery)) {
                DeviceControllerObject temp = new DeviceControllerObject();
                temp.loadFromJson(jsonQuery);
                // A JSON device is used only if it loads with a positive id; otherwise no device
                // is set and no data is prepared.
                if (temp.id > 0) {
                    setSmartDeviceControllerObject(temp);
                }
            }
        }

        if (smartDeviceControllerObject != null) {
            DebugLog.debugPrint(logTag3, "onCreate requestPrepareEchartData " + smartDeviceControllerObject.getDisplayName() + ", sid=" + smartDeviceControllerObject.id);
            // Non-forced, so a task already running is left alone.
            prepareEchartData2(false);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
    public void onStart() {
        super.onStart();

        // Applies a state that arrived while stopped, then clears it so it is not replayed.
        if (pendingLiveData != null) {
            DebugLog.debugPrint(logTag3, "onStart() needUpdateLiveEchartData updateLiveEchartData()");
            updateLiveEchartData2(pendingLiveData);
            pendingLiveData = null;
        }

    }
    /**
     * Called on a background thread because of the ASYNC subscription above.
     */
    public abstract void onAppSyncFinish(AppSyncFinishEvent event);
    /**
     * Runs inside doInBackground, off the main thread.
     */
    protected abstract void loadEchartData();
    protected abstract void showEchartData();
    protected abstract void updateLiveEchartData2(DeviceState controllerMap);
}

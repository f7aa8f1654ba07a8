/*
 * Hosts the control panel for one device, chosen from the fragment arguments. onCreate resolves
 * the device from a stored id or a JSON string, records it as the latest used device and loads or
 * creates its LAN state. onViewCreated picks a child panel by device.protocol and makes this
 * fragment its command sender. onStart binds the center control service and onStop unbinds it;
 * once connected, the service is asked to check this device, and a progress dialog stays up until
 * a LanConfigSyncEvent arrives. Result events from the service are re-posted on EventBus as
 * DataReceivedEvent and ConnectChangeEvent, and weather is fetched in the background and posted as
 * a WeatherEvent.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.address.AddressInfo;
import app.address.WeatherCache;

import app.command.ControllerManager;

import app.common.toast.SmartLinkApplication;

import app.controller.ControllerTcpService;

import event.DeviceChangeEvent;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.transport.LocalTcpServerConfig;

import app.util.DebugLog;
import app.util.TaskCanceller;
import app.util.TaskRunner;

import listener.ControllerCommandListener;

import event.ConnectChangeEvent;
import event.ControllerResultEvent;
import event.DataReceivedEvent;
import event.LanConfigSyncEvent;
import event.WeatherEvent;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACControllerPanelFragmentSupportScreenLock;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyACHostControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyClimavenetaACHostControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_014_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_037_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_069_ControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.MyModbus485_multi_settemp_ACHostControllerPanelFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示指定设备的控制状态，显示控制界面fragment
 */
public class YzkControllerPanelContainerFragment extends QADKSupportCapturePhotoBDLocationFragment implements ControllerCommandListener {

    private static final String TAG = "YzkControllerPanelContainerFragment";
    
    /**
     * Shown from onServiceConnected while LAN config is not ready. It is dismissed by
     * lanTcpConfigSyncFinishEvent or in onDestroy.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Starts true and is cleared on the first data-carrying result, so DataReceivedEvent is posted
     * at most once per fragment instance.
     */
    private boolean dataReceivedNotified = true;

    /**
     * Holds the bindService result from onStart. unbindCenterService only unbinds when it is true
     * and then clears it, so a second onStop does not unbind again.
     */
    private boolean serviceBound;
    
    /**
     * Handle to the background weather task, cancelled in onDestroy.
     */
    private TaskRunner.TaskHandle weatherRequest;
    
    /**
     * Set in onCreate. If it is still null, onCreate has already finished the activity, and
     * onViewCreated does nothing.
     */
    protected DeviceControllerObject device;
    /**
     * Cached LAN config for device.mac, or a fresh one carrying only the MAC when none is cached.
     */
    protected LocalTcpServerConfig deviceState;

    protected ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the bound service returns a ControllerTcpService.LocalBinder whose
            // getService() is a JalrolorCenterControlService.
            ControllerTcpService.LocalBinder binder = (ControllerTcpService.LocalBinder) service;
            centerControlService =(JalrolorCenterControlService) binder.getService();
            DebugLog.debugPrint(TAG, "onServiceConnected needAutoQuery centerControlService.requestCheckDeviceList");
            // The check request takes a list, so this device is wrapped in a one-element list.
            ArrayList<DeviceControllerObject> devices = new ArrayList<DeviceControllerObject>();
            devices.add(device);
            if (!centerControlService.isLanConfigReady2()) {
                //局域网参数没有就绪的情况下，显示正在同步的界面
                progressDialog.show();
            }
            // Device checking is enabled before this device is queued for checking.
            centerControlService.requestEnableCheckDevice2();
            centerControlService.requestCheckDeviceList2(devices);
        }
        // Does nothing, so centerControlService keeps its last reference after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }
    };

    private JalrolorCenterControlService centerControlService;
    
    
    /**
     * Uses the same two keys that onCreate reads, so a child panel receives the device the same
     * way this fragment does.
     */
    public static Bundle createArguments(DeviceControllerObject device) {
        Bundle bundle = new Bundle();
        bundle.putLong("Intents:extra_SID", device.id);
        bundle.putString("Intents:extra_json_query", device.json);
        return bundle;
    }

    /**
     * Maps a device protocol to its panel, with several protocols sharing one panel. For example,
     * 14 gives the Modbus 014 panel, 2 gives the screen-lock AC panel, and an unlisted value such
     * as 7 returns null; onViewCreated then only logs the failure.
     */
    public static AbstractControllerPanelFragment createControllerPanelFragment(int protocol) {
    	switch (protocol) {
            case 1:
            case 8:
            	return new MyACControllerPanelFragmentSupportScreenLock();

            case 3:
            case 32:
            case 13:
            case 5:
            case 6:
            case 60:
    		case 80:
    		case 81:
    		case 82:
    		case 84:
                return new MyACHostControllerPanelFragment();

            case 2:
            case 9:
            	return new MyACControllerPanelFragmentSupportScreenLock();

            case 14:
            	return new MyModbus485_014_ControllerPanelFragment();

            case 19:
                return new MyClimavenetaACHostControllerPanelFragment();

            case 37:
                return new MyModbus485_037_ControllerPanelFragment();

            case 16:
            case 17:
            case 71:
            case 91:
            case 94:
            case 113:
            case 111:
                return new MyACControllerPanelFragmentSupportScreenLock();

            case 39:
                return new MyACControllerPanelFragment();

            case 69:
            	return new MyModbus485_069_ControllerPanelFragment();

            case 112:
                return new MyModbus485_multi_settemp_ACHostControllerPanelFragment();
        }
        return null;
	}

    protected boolean bindCenterService() {
        // The action string is built from the package name, and setClass pins the target to
        // JalrolorCenterControlService. BIND_AUTO_CREATE starts the service if it is not running.
        Intent center = new Intent(getContext().getPackageName() + ".intent.action.BindCenterService");
        center.setClass(getContext(), JalrolorCenterControlService.class);
        boolean bindResult = getActivity().bindService(center, serviceConnection, Context.BIND_AUTO_CREATE);
        DebugLog.logMessage(TAG, "onCreate() bindService ControlCenterService " + bindResult);
        return bindResult;
    }
    
    /**
     * Child panels call this through setCommandSender. forceSend is set on each command sent here;
     * controllerResultReceiveEvent reports results whose command has forceSend as connect code 1.
     */
    @Override
    public boolean sendCommand(CommandList.Command command) {
        if (isAdded()) {
            command.forceSend = true;
            return centerControlService.sendCommand2(command);
        }
        DebugLog.logError(TAG, "send failed, isAdded() false");
        return false;
    }
    
    protected void requestWeatherIfNeeded() {
        WeatherCache weatherCache = WeatherCache.getManager().getCurrentCache();
        // Fetches only when the current cache reports that it needs a refresh.
        if (weatherCache.needsRefresh()) {
            requestWeatherData();
        }
    }
    
    protected void requestWeatherData() {
        // Weather needs a current address. Without one, nothing is fetched.
        if (AddressInfo.current == null) {
            DebugLog.logError(TAG, "requestNewWeatherData defaultHomeObject==null");
            return;
        }
        // The handle is kept so onDestroy can cancel the fetch if it is still running.
        weatherRequest = TaskRunner.execute(new TaskRunner.TaskCallback() {
            
            @Override
            public void onRequestStart() {
                
            }
            
            @Override
            public Object doInBackground() {
                // Runs off the main thread and fills the shared current cache in place, then
                // returns that cache to onPostExecute.
                WeatherCache weatherCache = WeatherCache.getManager().getCurrentCache();
                WeatherCache.getManager().fetchInto(weatherCache);
                return weatherCache;
            }
            
            @Override
            public void onPostExecute(Object result) {
                // A WeatherEvent is posted only when the result is a WeatherCache.
                if (result instanceof WeatherCache) {
                    WeatherCache weatherCache = (WeatherCache) result;
                    WeatherEvent event = new WeatherEvent();
                    event.session = weatherCache;
                    EventBus.getDefault().post(event);
                }
            }
            
            @Override
            public void onFinish() {
                
            }
        });
    }
    
    protected void unbindCenterService() {
        if (centerControlService != null) {
            // Device checking is turned off only when the arguments set this flag (default false).
            // This happens before unbinding, while the service reference is still held.
            if (getArguments().getBoolean("YzkControllerPanel:device_check_service_disable", false)) {
                DebugLog.logMessage(TAG, "unbindService() requestDisableCheckDevice");
                centerControlService.requestDisableCheckDevice2();
            }
        }
        if (serviceBound) {
            serviceBound = false;
            getActivity().unbindService(serviceConnection);
        }
    }
    

    /**
     * Posts a ConnectChangeEvent with the given code. The codes used here are 1, 2 and 4, all from
     * controllerResultReceiveEvent.
     */
    private void notifyConnectChange(int connectChange) {
        DebugLog.debugPrint(TAG, "notifyConnectChangeEvent status=" + connectChange);
        ConnectChangeEvent notifyEvent = new ConnectChangeEvent();
        notifyEvent.code = connectChange;
        EventBus.getDefault().post(notifyEvent);
    }

    private void notifyDataReceived() {
        DebugLog.debugPrint(TAG, "notifyDataReceivedEvent");
        DataReceivedEvent notifyEvent = new DataReceivedEvent();
        EventBus.getDefault().post(notifyEvent);
    }
    
    /**
     * Handles only results whose command sid matches this device and only while the fragment is
     * attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
        if (device != null && event.command.sid == device.id && isAdded()) {
            // A retryDelay of -1 marks a result that carried data.
            if (event.command.retryDelay == -1) {
                //收到了数据
                DebugLog.debugPrint(TAG, "controllerResultReceiveEvent 收到新数据事件 " + event.command.tag);
                if (dataReceivedNotified) {
                    dataReceivedNotified = false;
                    notifyDataReceived();
                }
            }
            // Each matching result posts code 1 or 2 depending on forceSend.
            if (event.command.forceSend) {
                notifyConnectChange(1);
            } else {
                notifyConnectChange(2);
            }
            // A retryDelay of 1 also posts code 4 after the 1 or 2 event. For example, retryDelay
            // 1 with forceSend false posts 2, then 4.
            if (event.command.retryDelay == 1) {
                DebugLog.debugPrint(TAG, "controllerResultReceiveEvent 离线事件 " + event.command.tag);
                notifyConnectChange(4);
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        int changeType = event.eventId;
        // When either kind of delete event carries a DeviceControllerObject with this device's id,
        // the host activity is closed.
        if (changeType == R.id.model_delete_device_controller || changeType == R.id.model_delete_default_device_controller) {
            Object object = event.data;
            if (object instanceof DeviceControllerObject && ((DeviceControllerObject)object).id == device.id) {
                DebugLog.debugPrint(TAG, "deviceChangeEvent 删除了当前显示的设备，我们需要关闭界面");
                getActivity().finish();
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
        DebugLog.debugPrint(TAG, "lanTcpConfigSyncFinishEvent");
        // Dismisses on any LAN sync event, whichever device it concerns.
        progressDialog.dismiss();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The generic controller title is replaced by device.bxkLabel when the label is non-empty.
        getActivity().setTitle(R.string.controller);
        if (device != null) {
            if (!TextUtils.isEmpty(device.bxkLabel)) {
                getActivity().setTitle(device.bxkLabel);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration and the dialog come before the argument checks. onDestroy unregisters and
        // dismisses unconditionally, so both must exist even when onCreate returns early.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.common_and_symbol_req_lan_config_info));
        // The cancel button adds no action of its own beyond the dialog's default dismissal.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // -1 means no id was passed.
        long sid = getArguments().getLong("Intents:extra_SID", -1);
        String json_query = getArguments().getString("Intents:extra_json_query", "");
        
        // With neither an id nor JSON there is nothing to show, so the activity is closed.
        if (sid == -1 && TextUtils.isEmpty(json_query)) {
            SmartLinkApplication.current().showToast("没有传递设备信息");
            getActivity().finish();
            return;
        }
        // A stored id takes precedence over JSON when both are present. The id lookup may return
        // null, which the next check handles.
        if (sid != -1) {
            device = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
        } else {
            device = new DeviceControllerObject();
            device.readFromJsonString(json_query);
        }

        if (device == null) {
            SmartLinkApplication.current().showToast("没有找到缓存的设备信息");
            getActivity().finish();
            return;
        }
        //确保有使用过的保存
        ControllerManager.getInstance().saveLatestUsedDevice(device);

        setHasOptionsMenu(false);
        deviceState = ControllerManager.getInstance().getLocalTcpServerConfig(device.mac);
        if (deviceState == null) {
            deviceState = new LocalTcpServerConfig();
            deviceState.deviceMac = device.mac;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yzk_controller_panel_container_fragment, container, false);
    }
    
    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no events reach this
        // fragment after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        progressDialog.dismiss();

        TaskCanceller.cancelIfRunning(weatherRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keep the service bound only while the
        // fragment is visible.
        serviceBound = bindCenterService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindCenterService();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (device == null) {
            return;
        }
        requestWeatherIfNeeded();
        
        // createArguments passes the same id and JSON to the panel. setCommandSender(this) routes
        // the panel's commands through sendCommand. replace swaps any panel already in the
        // container.
        final AbstractControllerPanelFragment fragment = createControllerPanelFragment(device.protocol);
        
        if (fragment != null)  {
            fragment.setArguments(createArguments(device));
            fragment.setCommandSender(this);
            getChildFragmentManager().beginTransaction().replace(R.id.panel_content_container, fragment).commit();
        } else if (device != null) {
            DebugLog.logError(TAG, "findControllerPanelFragment return null for " + device.getDisplayName());
        }
    }
}

package com.jalrolor.app.smartlink.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.controller.ControllerTcpService;
import app.controller.CommandException;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.util.BeepVibrator;
import app.util.DebugLog;
import event.ControllerResultEvent;
import listener.ControllerCommandListener;
import com.jalrolor.app.smartlink.R;

/**
 * Base of the home/room screens that poll devices through the center-control service
 * (JalrolorCenterControlService): binds it while the screen is started, hands it the devices to
 * check and sends commands through it. Results arrive as ControllerResultEvent on the bus.
 */
public abstract class HomeDevicesCheckFragment extends QADKFragment implements View.OnClickListener, ControllerCommandListener {
    /** The bound center-control service; null while not bound. */
    protected ControllerTcpService centerControlService;
    /** The devices the service polls for this screen. */
    protected final List<DeviceControllerObject> checkDeviceList = new ArrayList<DeviceControllerObject>();
    /** The devices this screen shows. */
    protected final List<DeviceControllerObject> deviceList = new ArrayList<DeviceControllerObject>();
    protected final CheckManager checkManager = new CheckManager();

    /** Fills checkDeviceList, the list given to the service when it connects. */
    public class CheckManager {
        public void clearDevices() {
            checkDeviceList.clear();
        }

        public void addDevices(List<DeviceControllerObject> devices) {
            for (DeviceControllerObject device : devices) {
                if (!checkDeviceList.contains(device)) {
                    checkDeviceList.add(device);
                }
            }
        }
    }

    private final ServiceConnection centerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ControllerTcpService.LocalBinder binder = (ControllerTcpService.LocalBinder) service;
            centerControlService = binder.getService();
            onCenterServiceConnected(centerControlService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            centerControlService = null;
        }
    };
    private boolean bound;
    private boolean ready = true;
    private long commandDelay;

    /**
     * Whether the base hands checkDeviceList to the service when it connects; screens that manage
     * the check list themselves return false.
     */
    protected boolean isDeviceCheckEnabled() {
        return true;
    }

    /** The service is bound. The base starts the device check and the LAN config load. */
    protected void onCenterServiceConnected(ControllerTcpService centerControlService) {
        DebugLog.debugPrint("HomeDevicesCheckFragment", "onCenterServiceConnected check size=" + checkDeviceList.size());
        if (isDeviceCheckEnabled()) {
            if (checkDeviceList.isEmpty()) {
                centerControlService.requestDisableCheckDevice2();
            } else {
                centerControlService.requestEnableCheckDevice2();
            }
            centerControlService.requestCheckDeviceList2(checkDeviceList);
        }
        if (!centerControlService.isLanConfigReady2()) {
            centerControlService.startLoadLanConfigPlan2(250L);
        }
    }

    /** The screen stops: the service's device check is turned off (before unbinding). */
    protected void stopDeviceCheck() {
        if (centerControlService != null) {
            centerControlService.requestDisableCheckDevice2();
        }
    }

    /** A screen may hold results back until its own view is set up (setReady(false) .. setReady(true)). */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** True while the screen is ready, attached and the service bound, so a result can be shown. */
    protected boolean isReadyForResult() {
        return ready && isAdded() && centerControlService != null;
    }

    /** The next command goes out after this delay (e.g. a test code right after a key press). */
    protected void delayCommand(long millis) {
        commandDelay = millis;
    }

    /** Sends through the bound service (after a pending delayCommand); throws while it is not bound. */
    @Override
    public boolean sendCommand(final CommandList.Command command) throws CommandException {
        if (centerControlService == null) {
            throw new CommandException(CommandException.COMMAND_FAILED, null);
        }
        if (commandDelay > 0) {
            final ControllerTcpService service = centerControlService;
            long delay = commandDelay;
            commandDelay = 0;
            return new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.sendCommand2(command);
                }
            }, delay);
        }
        return centerControlService.sendCommand2(command);
    }

    /** A short vibration on a key press, unless the user turned vibration off. */
    protected void vibrate(long millis) {
        Context context = getContext();
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_vibrate_enable", true)) {
            BeepVibrator.getInstance().vibrate(millis);
        }
    }

    /** A short busy indicator: the progress dialog, closed after the given time. */
    protected void showBusy(long millis) {
        showProgressDialog(R.string.wait_system_ready);
        View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            }, millis);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        if (context != null && !bound) {
            Intent intent = new Intent(context.getPackageName() + ".intent.action.BindCenterService");
            intent.setClass(context, JalrolorCenterControlService.class);
            bound = context.bindService(intent, centerServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bound && getContext() != null) {
            stopDeviceCheck();
            getContext().unbindService(centerServiceConnection);
            bound = false;
            centerControlService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

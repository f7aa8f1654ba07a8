/*
 * Shows a compact control panel for one device, described by JSON in the fragment arguments,
 * inside a toolbar layout. onCreate parses the device and makes it the only entry in the inherited
 * deviceList, and onCenterServiceConnected hands that list to checkManager. onViewCreated picks a
 * check view from the device protocol, seeds it with connection and error state, and puts it in
 * checking mode. Controller results for this device then flow through controllerResultReceiveEvent
 * into that view. While the fragment is started, a main-thread runnable refreshes the panel once a
 * minute.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.common.toast.SmartLinkApplication;

import app.controller.ControllerTcpService;

import app.command.ControllerManager;

import app.device.command.CommandList;

import app.device.command.DeviceControllerObject;

import app.device.command2.ProtocolFactory;

import app.transport.LocalTcpServerConfig;

import app.util.DebugLog;

import dialog.DialogHelper;

import event.DeviceRequestEvent;
import event.ControllerResultEvent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.core.MainHandler;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeDevicesCheckFragment;
import com.jalrolor.app.smartlink.widget.devicecheck.ACDeviceCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACHostDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelSimpleDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.CheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.DetailedCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.ElectricalCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.BaudRateCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ModeCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.NoiseCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.PlaceholderCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.DetailedCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ResultStatusView;
import com.jalrolor.app.smartlink.widget.devicecheck.StatusCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.SummaryCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.MeterCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DeviceCheckItemView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DeviceCommandCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DeviceNameCheckView;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

public class YzkRoomOverviewNuantongDeviceMiniControlPanelFragment extends HomeDevicesCheckFragment {
    private AbstractDeviceCheckView controlView;
    private Toolbar toolbar;
    private FrameLayout container;
    private TextView titleText = null;
    @Override
    protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
        // Resets checkManager to exactly the single device built in onCreate before the superclass
        // reacts to the connection, so no stale devices from an earlier connection stay
        // registered.
        checkManager.clearDevices();
        checkManager.addDevices(deviceList);
        super.onCenterServiceConnected(controllerTcpService);
    }
    /**
     * Refreshes the panel and schedules itself again 60000 ms later, giving a one-minute cycle.
     * The chain ends on the first run after the fragment is detached or has no control view,
     * because it then only logs and does not repost.
     */
    private Runnable autoUpdateCheckTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && controlView != null) {
                DebugLog.debugPrint("YzkRoomOverviewNuantongDeviceMiniControlPanelFragment", "autoUpdateCheckTimeRun.run()");
                controlView.updatePanel();
                MainHandler.getInstance().postDelayed(autoUpdateCheckTimeRunnable, 60000L);
            } else {
                DebugLog.debugPrint("YzkRoomOverviewNuantongDeviceMiniControlPanelFragment", "autoUpdateCheckTimeRun.run() ignore, isFinishing() or isDestroyed()");
            }
        }
    };
    /**
     * Built from arguments in onCreate and read in onViewCreated, so it is non-null by the time
     * the view exists.
     */
    protected DeviceControllerObject device;

    @Override
    public void controllerResultReceiveEvent(ControllerResultEvent resultEvent) {
        DebugLog.debugPrint("YzkRoomOverviewNuantongDeviceMiniControlPanelFragment", "controllerResultReceiveEvent " + resultEvent.command.tag);
        if (isAdded()) {
            // Only results whose sid matches this device's id are handled. Results for any other
            // device are dropped.
            if (device != null && resultEvent.command.sid == device.id) {
                if (resultEvent.command.isSetCommand) {
                    // For set commands, retryDelay is used as a result code: -1 means success, and
                    // any other value is an error. Example: a value of 3 shows the offline toast,
                    // and any other non -1 value shows CommandList's message for that code. Either
                    // way the method returns, so the control view is not updated on a failed set.
                    if (resultEvent.command.retryDelay != -1) {
                        if (resultEvent.command.retryDelay == 3) {
                            SmartLinkApplication.current().showToast(R.string.command_result_set_failed_with_offline);
                        } else {
                            SmartLinkApplication.current().showToastText(CommandList.Command.errorMessage(getContext(), resultEvent.command.retryDelay));
                        }
                        return;
                    }
                    SmartLinkApplication.current().showToast(R.string.command_result_set_success);
                } else {
                    // A query result ends the checking state started in onViewCreated or by the
                    // recheck menu item. A successful set command skips this and falls through to
                    // pass the result to the view.
                    controlView.setChecking(false);
                }
                // Reached for a successful set, where the value is always -1, or for any query
                // result. A query with a code other than -1 is shown as that error code instead of
                // as data.
                if (resultEvent.command.retryDelay == -1) {
                    controlView.setControllerResultReceiveEvent(resultEvent);
                } else {
                    controlView.setErrorCode(resultEvent.command.retryDelay);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before posting keeps a single refresh chain even when onStart runs again
        // without a matching stop. The post makes the first refresh happen immediately.
        MainHandler.getInstance().removeCallbacks(autoUpdateCheckTimeRunnable);
        MainHandler.getInstance().post(autoUpdateCheckTimeRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainHandler.getInstance().removeCallbacks(autoUpdateCheckTimeRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainHandler.getInstance().removeCallbacks(autoUpdateCheckTimeRunnable);
    }


    /**
     * Maps the device protocol number to a check view class, and several protocols share the same
     * class. Example: protocol 95 gives an ElectricalCheckView. A protocol with no branch leaves
     * the view null and falls back to PlaceholderCheckItemView, so the result is never null.
     */
    protected AbstractDeviceCheckView createControlView(DeviceControllerObject deviceControllerObject) {
        AbstractDeviceCheckView deviceControlView = null;
        if (deviceControllerObject.protocol == 1
                || deviceControllerObject.protocol == 8) {
            deviceControlView = new ACPanelDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 2
                || deviceControllerObject.protocol == 9
                || deviceControllerObject.protocol == 16
                || deviceControllerObject.protocol == 17
                || deviceControllerObject.protocol == 71
                || deviceControllerObject.protocol == 39
                || deviceControllerObject.protocol == 88
                || deviceControllerObject.protocol == 91
                || deviceControllerObject.protocol == 94) {
            deviceControlView = new ACPanelDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 3
                || deviceControllerObject.protocol == 32) {
            deviceControlView = new StatusCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 0) {
            deviceControlView = new ModeCheckItemView(getActivity());
        } else if (deviceControllerObject.protocol == 4
                || deviceControllerObject.protocol == 95) {
            deviceControlView = new ElectricalCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 7) {
            deviceControlView = new ACPanelDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 6) {
            deviceControlView = new ACHostDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 5) {
            deviceControlView = new ACHostDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 12) {
            deviceControlView = new ACPanelSimpleDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 14) {
            deviceControlView = new DetailedCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 15) {
            deviceControlView = new BaudRateCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 30
                || deviceControllerObject.protocol == 61
                || deviceControllerObject.protocol == 70
                || deviceControllerObject.protocol == 109) {
            deviceControlView = new DetailedCheckItemView(getActivity());
        } else if (deviceControllerObject.protocol == 19) {
            deviceControlView = new ACDeviceCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 26) {
            deviceControlView = new MeterCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 35
                || deviceControllerObject.protocol == 36) {
            deviceControlView = new ACPanelDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 37) {
            deviceControlView = new ACPanelSimpleDeviceView(getActivity());
        } else if (deviceControllerObject.protocol == 62
                || deviceControllerObject.protocol == 68) {
            deviceControlView = new ElectricalCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 60) {
            deviceControlView = new SummaryCheckItemView(getActivity());
        } else if (deviceControllerObject.protocol == 74) {
            deviceControlView = new DeviceNameCheckView(getActivity());
        } else if (deviceControllerObject.protocol == 13) {
            deviceControlView = new DeviceCheckItemView(getActivity());
        } else if (deviceControllerObject.protocol == 66) {
            deviceControlView = new DeviceCommandCheckView(getContext());
        } else if (deviceControllerObject.protocol == 69) {
            deviceControlView = new CheckItemView(getContext());
        } else if (deviceControllerObject.protocol == 78) {
            deviceControlView = new ResultStatusView(getContext());
        } else if (deviceControllerObject.protocol == 79) {
            deviceControlView = new NoiseCheckItemView(getContext());
        } else if (deviceControllerObject.protocol == 80
                || deviceControllerObject.protocol == 84
                || deviceControllerObject.protocol == 81
                || deviceControllerObject.protocol == 82) {
            deviceControlView = new ACHostDeviceView(getActivity());
        }
        if (deviceControlView == null) {
            deviceControlView = new PlaceholderCheckItemView(getActivity());
        }
        return deviceControlView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yzk_room_overview_nuantong_control_mini_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialogFragment.dismissHostFragment(YzkRoomOverviewNuantongDeviceMiniControlPanelFragment.this);
            }
        });

        // Shown as a dialog's child, the navigation button gets a cross icon. Either way it
        // dismisses the host through BaseDialogFragment.
        if (getParentFragment() instanceof DialogFragment) {
            toolbar.setNavigationIcon(R.drawable.ic_cross_white_24dp);
        }
        toolbar.setTitle("");
        container = (FrameLayout) view.findViewById(R.id.common_container);
        titleText = (TextView) view.findViewById(R.id.common_title_text);
        titleText.setText(getActivity().getTitle());


        controlView = createControlView(device);
        controlView.setSmartDeviceControllerObject(device);


        // Derives the connection icon status from the local TCP config for the device MAC. It is 1
        // when the device is in the LAN with a non-empty local IP, 2 when it is not marked
        // offline, 4 when it is offline, and stays 0 when no config exists. Example: isInLan true
        // with an empty localIp and isOffline false gives 2.
        LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(device.mac);
        Integer iconStatus = 0;
        if (localTcpServerConfig != null) {
            //手机与设备在同一个局域网
            if (localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                iconStatus = 1;
            } else {
                if (!localTcpServerConfig.isOffline) {
                    //云端
                    iconStatus = 2;
                } else {
                    //离线
                    iconStatus = 4;
                }
            }
        } else {
            DebugLog.debugPrint("YzkRoomOverviewNuantongDeviceMiniControlPanelFragment", "localTcpServerConfig==null sid=" + device.id + ",mac=" + device.mac);
        }
        controlView.setConnectedStatus(iconStatus);

        // Only an offline status of 4 starts with error code 1, and every other status starts at
        // -1. An expired device overrides both with 7.
        int errorCode;
        if (iconStatus == 4) {
            errorCode = 1;
        } else {
            errorCode = -1;
        }
        if (device.isExpired()) {
            errorCode = 7;
        }
        controlView.setErrorCode(errorCode);
        controlView.updatePanel();

        // The device is stored as the view's tag, and this fragment is registered as the click and
        // send-command target, so onClick and command sending come back here.
        controlView.setTag(device);
        controlView.setOnClickListenerProxy(this);
        controlView.setDeviceName(device.getAliasOrName());
        controlView.setOnSendCommand(this);
        // Checking stays on until controllerResultReceiveEvent receives a query result for this
        // device.
        controlView.setChecking(true);

        container.addView(controlView);
        // The placeholder view gets no recheck item. For the other views the item lives on the
        // toolbar's own menu, and its clicks are routed to onOptionsItemSelected so they share the
        // recheck handling there.
        if (!(controlView instanceof PlaceholderCheckItemView)) {
            MenuItem menuItem = toolbar.getMenu().add(Menu.NONE, R.id.menu_item_device_check_recheck, Menu.NONE, R.string.device_re_command_text);
            menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            //监听
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    return onOptionsItemSelected(item);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons read the device from the clicked view's tag rather than from the field.
        if (id == R.id.imagebtn_device_detail) {
            DeviceControllerObject device = (DeviceControllerObject) v.getTag();
            BxkViewFragment.launch(getActivity(), device, null);
        } else if (id == R.id.imagebtn_device_control) {
            DeviceControllerObject device = (DeviceControllerObject) v.getTag();
            //开启控制panel
            if (device.isTypeOneTwoOrSix()) {
                //有控制界面的实现了
                if (ProtocolFactory.findBuilderByType(device.protocol) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_json_query", device.json);
                    bundle.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                    FragmentHostActivity.start(getActivity(), bundle);

                } else {
                    DialogHelper.show(getContext(), getString(R.string.devices_allow_manual_settings));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the options menu turned off, the host menu does not include this fragment's items.
        // The recheck item comes from the toolbar menu built in onViewCreated instead.
        setHasOptionsMenu(false);
        device = new DeviceControllerObject();
        // getArguments must be non-null here. A missing JSON key parses the empty string instead.
        device.parseJson(getArguments().getString("Intents:extra_json_query", ""));

        // Clearing first keeps deviceList at a single entry even if onCreate runs again on a
        // reused list.
        deviceList.clear();
        deviceList.add(device);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_item_device_check_recheck, Menu.NONE, R.string.device_re_command_text);
        menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Recheck shows the checking state again and asks for fresh device data immediately. The
        // checking state clears when the next query result for this device reaches
        // controllerResultReceiveEvent.
        if (item.getItemId() == R.id.menu_item_device_check_recheck) {
            DebugLog.debugPrint("YzkRoomOverviewNuantongDeviceMiniControlPanelFragment", "onOptionsItemSelected ReCheckDeviceRequestEvent onReCheckDevice");
            //显示查询提示
            controlView.setChecking(true);
            //再次查看信息
            DeviceRequestEvent.postDeviceNow(device, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

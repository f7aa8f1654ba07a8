/*
 * Shows one room as a list of device cards, sends their commands through a bound control service,
 * and reflects replies and data changes that arrive over EventBus. onCreate reads the room from
 * the intent and keeps devices whose label matches the room's full name. It puts a synthetic scene
 * card first and loads scenes from local storage, or from the server when none are stored. onStart
 * binds the service when logged in and starts a one-minute refresh loop; onStop undoes both.
 * onServiceConnected hands deviceList to the service and, if needed, loads the LAN config, whose
 * outcome returns as LanConfigSyncEvent. Command replies map back to visible cards through
 * showViewMap, which onBindViewHolder fills.
 */
package com.jalrolor.app.smartlink.yzk.ui.activity;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import listener.ControllerCommandListener;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.RoomObject;
import app.device.command.SceneRecord;

import app.device.command2.ProtocolFactory;

import app.heatpump.DeviceRegistry;

import app.command.GatewayRequestHelper;


import app.common.toast.SmartLinkApplication;

import app.core.MainHandler;

import app.address.ColumnNames;
import app.address.DeviceBase;

import app.command.ControllerManager;
import app.command.StudyCodeCodec;

import app.controller.ControllerTcpService;

import app.pelriro.PelriRoHelper;

import app.transport.LocalTcpServerConfig;

import app.ui.holder.DeviceViewHolder;

import event.ControllerResultEvent;
import event.LanConfigSyncEvent;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import account.AccountInfo;

import account.Account;
import account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.superpanel.ui.fragment.SuperPanelDetailFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoRemoteControlPanelModeFragment;
import com.jalrolor.app.smartlink.ui.fragment.BxkViewFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;
import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Rf433GenPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkRoomOverviewNuantongDeviceMiniControlPanelFragment;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.ComplexDeviceCheckItemView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DualStateCheckView;

import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DeviceCommandCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.ToggleCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.MiniRoomOverviewEnvCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.ActionButtonsCheckView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.RoomSceneCardView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.SceneButtonsView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.PlaceholderCardView;
import com.jalrolor.app.smartlink.yzk.widget.devicecheck.DeviceStatusCheckView;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKCenterTitleActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class YzkRoomOverviewControlActivity extends QADKCenterTitleActivity implements View.OnClickListener, ControllerCommandListener {

    private static final String TAG = "YzkRoomOverviewControlActivity";

    /**
     * Parsed in onCreate from the "Intents:extra_json_query" extra. Its full name is the key for
     * filtering devices, finding the gateway, and querying or fetching scenes.
     */
    private RoomObject roomObject;
    private QADKRecyclerView recyclerView;
    /**
     * Shown while the service loads the LAN config and dismissed by lanTcpConfigSyncFinishEvent.
     * It is created before setContentView, so it exists by the time the service connects.
     */
    private ProgressDialog progressDialog;
    private MaterialToolbar toolbar;

    private RecyclerBaseAdapter<DeviceControllerObject> adapter;
    /**
     * Null until onServiceConnected runs and again after unbindCenterService. Every use checks for
     * null first, so sendCommand and the reload menu item do nothing before the connection exists.
     */
    private JalrolorCenterControlService centerControlService;
    /**
     * Holds the return value of bindService. unbindService is called only when this is true, which
     * avoids unbinding a connection that was never made.
     */
    private boolean centerServiceBound;
    /**
     * 这里是所有的需要发送check命令的设备列表
     */
    private List<DeviceControllerObject> deviceList = new ArrayList<DeviceControllerObject>(100);
    /**
     * Header card for the room's environment device. It is refreshed directly rather than through
     * the adapter.
     */
    private MiniRoomOverviewEnvCheckView envCheckView;
    /**
     * gatewayDevice is looked up by the room's full name near the end of onCreate; envDevice comes
     * from the optional "extra_env_device" extra. Either can stay null, and click handling and
     * binding check for that.
     */
    private DeviceControllerObject gatewayDevice, envDevice;

    /**
     * Key=sid, valueIndex=position in recyclerView
     */
    protected HashMap<Long, Integer> showViewMap = new HashMap<Long, Integer>();
    /**
     * 发送命令错误码区分
     */
    protected HashMap<Long, Integer> resultCodeMap = new HashMap<Long, Integer>();

    /**
     * Rebinds every row once a minute so that connection status and error codes are redrawn from
     * current data. onStart posts it, and it reposts itself after each run.
     */
    private Runnable autoUpdateCheckTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop once the activity is finishing or destroyed, even if onStop never
            // removed the callback.
            if (isFinishing() || isDestroyed()) {
                DebugLog.debugPrint(TAG, "autoUpdateCheckTimeRun.run() ignore, isFinishing() or isDestroyed()");
            } else {
                DebugLog.debugPrint(TAG, "autoUpdateCheckTimeRun.run()");
                adapter.notifyDataSetChanged();
                // 1 * 60 * 1000 = 60000 ms, so the next rebind happens one minute later.
                MainHandler.getInstance().postDelayed(autoUpdateCheckTask, 1 * 60 * 1000);
            }
        }
    };

    /**
     * When no user is logged in, the service is never bound. centerControlService then stays null,
     * and sendCommand returns false for every card.
     */
    protected void bindCenterServiceIfLoggedIn() {
        if (AccountManager.getInstance().isLoggedIn()) {
            bindCenterService();
        }
    }

    protected void releaseCenterService() {
        unbindCenterService();
    }

    /**
     * Cards receive this activity through setOnSendCommand in onBindViewHolder, so every card
     * command comes here. It returns false while the service is not connected and otherwise
     * returns whatever sendCommand2 reports.
     */
    @Override
    public boolean sendCommand(CommandList.Command command) {
        if (centerControlService != null) {
            return centerControlService.sendCommand2(command);
        }
        return false;
    }

    protected void unbindCenterService() {
        //解除绑定
        if (centerServiceBound) {
            DebugLog.debugPrint(TAG, "unbindService()");
            // The field is cleared after unbinding, so later calls do not see the old service
            // instance.
            asAppCompatActivity().unbindService(centerServiceConnection);
            centerServiceBound = false;
        }
        // Cleared even when nothing was bound, so the reference cannot outlive a failed bind.
        centerControlService = null;
    }

    /**
     * 智能家居指令发送结果回复
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(final ControllerResultEvent event) {
        //指令发送结果显示信息
        DebugLog.debugPrint(TAG, "controllerResultReceiveEvent " + event.command.tag);
        // Toasts and dialogs appear only while the inherited resumed flag is set. The environment
        // bookkeeping and row update further down run whether or not the activity is resumed,
        // unless a return inside this block ends the method first.
        if (resumed) {
            // Only set commands produce user feedback; check replies skip straight to the row
            // update.
            if (event.command.isSetCommand) {
                // A retryDelay other than -1 is treated as an error code, and -1 as success. On
                // error the method returns here, so the failing set command is never written to
                // its card.
                if (event.command.retryDelay != -1) {
                    // Code 3 has its own tip string. Any other code gets its text from
                    // CommandList.Command.errorMessage.
                    if (event.command.retryDelay == 3) {
                        SmartLinkApplication.current().showToast(R.string.check_device_error_3_tip);
                    } else {
                        SmartLinkApplication.current().showTextToast(CommandList.Command.errorMessage(asContext(), event.command.retryDelay));
                    }
                    return;
                }

                // Commands routed to an IR or RF433 gateway. The first byte of their raw reply is
                // the status.
                if (event.command.iconResId == R.id.command_type_ir_or_rf433_to_gateway) {
                    // DDC and light commands end here without a toast and without updating a row.
                    if (event.command.commandId == R.id.command_ddc || event.command.commandId == R.id.command_light) {
                        return;
                    } else {
                        // A null or empty reply skips the status handling but still reaches the
                        // retryLimit check below.
                        if(event.response.rawBytes != null && event.response.rawBytes.length > 0) {
                            // Status 0x01 is success.
                            if ((event.response.rawBytes[0] & 0xFF) == 0x01) {
                                SmartLinkApplication.current().showInfoToast(R.string.send_control_cmd_reply_success);
                                // After a successful switch command, the device is found by sid so
                                // that its sub-type can be checked.
                                if (event.command.commandId == R.id.command_switch) {
                                    DeviceControllerObject deviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(event.command.sid);
                                    if (deviceControllerObject != null) {
                                        int subType = StudyCodeCodec.getProtocolType(deviceControllerObject);
                                        // 5001 and 5002 are the sub-types that onCreateViewHolder
                                        // builds as ToggleCheckView and DualStateCheckView. Only
                                        // these refresh the environment header here.
                                        if (subType == 5001 || subType == 5002) {
                                            //灯光，窗帘设备操作成功了，我们刷新网关View显示
                                            DebugLog.debugPrint(TAG, "controllerResultReceiveEvent command_switch CWP 灯光、窗帘设备操作成功了，我们通知网关View刷新显示");
                                            // The header is refreshed from the controller map of
                                            // the environment device, and only when that device
                                            // passes isValidPelriRo.
                                            if (envDevice != null && PelriRoHelper.isValidPelriRo(envDevice)) {
                                                envCheckView.updateFromDevice(ControllerManager.getInstance().getControllerMap(envDevice));
                                            }
                                        }
                                    }
                                }

                            } else if ((event.response.rawBytes[0] & 0xFF) == 0x00) {
                                //存在错误的
                                String msg = DeviceRegistry.getErrorText(asContext(), event.response.rawBytes[0]);
                                // Status 0x00 shows the error text from DeviceRegistry for that
                                // status byte in a message dialog.
                                DialogHelper.showMessage(asContext(), msg);
                            } else if ((event.response.rawBytes[0] & 0xFF) == 0x02) {
                                // Status 0x02 is acted on only when retryLimit is 2.
                                if (event.command.retryLimit == 2) {
                                    // The sync dialog is shown only when the row at adapter
                                    // position 0 is bound and holds a SceneButtonsView.
                                    // findViewHolderForAdapterPosition returns null when that row
                                    // is off screen or not laid out.
                                    DeviceViewHolder sceneViewHolder = (DeviceViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                    SceneButtonsView padIclickSceneDeviceCheckItemView = sceneViewHolder != null && sceneViewHolder.deviceView instanceof SceneButtonsView
                                            ? (SceneButtonsView) sceneViewHolder.deviceView : null;
                                    // Finds the scene whose id equals the command's subDevice
                                    // parsed as a long. The loop stops at the first match.
                                    for (SceneRecord sceneRecord : sceneList) {
                                        if (sceneRecord.id == Long.valueOf(event.command.subDevice)) {
                                            // The scene's deviceMac is cleared even when no
                                            // SceneButtonsView is available to show the dialog.
                                            sceneRecord.deviceMac = "";
                                            if (padIclickSceneDeviceCheckItemView != null) {
                                                padIclickSceneDeviceCheckItemView.showSyncDialog(sceneRecord);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if ((event.response.rawBytes[0] & 0xFF) == 0x03) {

                                // Status 0x03 with retryLimit 2 asks the user to confirm before
                                // syncing to the PelriRo.
                                if (event.command.retryLimit == 2) {
                                    DialogHelper.showConfirmDialog(asContext(), getString(R.string.sync_pelriro_confirm_tip), new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            super.onConfirm(dialog);
                                            // On confirm, the matching scene's JSON is passed to
                                            // SyncDataToPelriRoDialogActivity, with command_ddc as
                                            // the "from" marker.
                                            for (SceneRecord sceneRecord : sceneList) {
                                                if (sceneRecord.id == Long.valueOf(event.command.subDevice)) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Intents:extra_json_query", sceneRecord.json);
                                                    bundle.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_ddc);
                                                    SyncDataToPelriRoDialogActivity.launch(asContext(), bundle);
                                                    break;
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        }

                        // Only retryLimit 1 lets a gateway reply continue to the environment and
                        // row updates; any other value stops here whatever the status byte was.
                        if(event.command.retryLimit != 1) {
                            return;
                        }

                    }
                } else if (event.command.iconResId == R.id.command_type_default) {
                    // Commands of the default type show a success toast and then fall through to
                    // the row update.
                    SmartLinkApplication.current().showToast(R.string.send_light_cmd_success);

                }

            }
        }

        // Environment results are kept in resultCodeMap by sid, so onBindViewHolder can show the
        // code again after the row is rebound.
        if (event.command.commandId == R.id.command_environment) {
            resultCodeMap.put(event.command.sid, event.command.retryDelay);
            // The header receives the event only for a successful result from the environment
            // device itself, and only when that device is a PelriRo. The list is then rebound as a
            // whole.
            if (envDevice != null && envDevice.id == event.command.sid
                    && PelriRoHelper.isPelriRo(envDevice) && event.command.retryDelay == -1) {
                envCheckView.setControllerResultReceiveEvent(event);
                adapter.notifyDataSetChanged();
            }
        }

        // The position comes from the most recent bind of that sid. A device that has never been
        // bound has no entry, and the event stops here.
        Integer position = showViewMap.get(event.command.sid);
        if (position == null) {
            return;
        }
        // Assumes the layout manager is a LinearLayoutManager or a subclass of it; any other type
        // would fail this cast.
        LinearLayoutManager layoutManger = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManger.findFirstVisibleItemPosition();
        int lastPosition = layoutManger.findLastVisibleItemPosition();
        // Rows outside the visible range are skipped. Apart from environment commands, nothing
        // stores their code, so the result is not shown when the row scrolls back.
        if (position < firstPosition || position > lastPosition) {
            DebugLog.logMessage(TAG, "controllerResultReceiveEvent no find padDeviceCheckItemView in showViewMap " + event.command.tag);
            return;
        }
        // Can still be null while a layout pass is pending, even for a position in the visible
        // range.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (deviceViewHolder == null) {
            return;
        }
        AbstractDeviceCheckView checkView = deviceViewHolder.deviceView;
        if(checkView != null) {
            // The error code is always passed to the card. The full event is passed only on
            // success, for -1.
            checkView.setErrorCode(event.command.retryDelay);
            if (event.command.retryDelay == -1) {
                DebugLog.debugPrint(TAG, "controllerResultReceiveEvent setControllerObject " + event.command.tag);
                checkView.setControllerResultReceiveEvent(event);
            }
        }
    }

    /**
     * 设备更新的广播
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(final DeviceChangeEvent event) {
        // Only update and add events are handled, and only for devices already in the adapter. An
        // added device with a new id is not inserted.
        if (event.eventId == R.id.model_update_device_controller
                || event.eventId == R.id.model_add_device_controller) {
            if (event.data instanceof DeviceControllerObject) {
                DeviceControllerObject remoteDeviceControllerObject = (DeviceControllerObject) event.data;
                DeviceControllerObject myDeviceControllerObject = null;
                int index = 0;
                // Linear search by id. index is the adapter position of the match, or the list
                // size if nothing matched, in which case it goes unused.
                for (DeviceControllerObject deviceControllerObject : adapter.getItems()) {
                    if (deviceControllerObject.id == remoteDeviceControllerObject.id) {
                        myDeviceControllerObject = deviceControllerObject;
                        break;
                    }
                    index++;
                }
                if (myDeviceControllerObject != null) {
                    DebugLog.debugPrint(TAG, "deviceChangeEvent model_update_device_controller model_add_device_controller, position="+index +", device="+ remoteDeviceControllerObject.getDisplayName());
                    // Replaces the item at the same position, so showViewMap's positions stay
                    // valid.
                    adapter.replaceItem(index, remoteDeviceControllerObject);
                }
            }

        }
    }

    /**
     * 网络设备配置信息同步完成
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lanTcpConfigSyncFinishEvent(LanConfigSyncEvent event) {
        // Dismissed first, because both the failure and the success path end the loading phase.
        progressDialog.dismiss();
        // A non-empty name carries the error text; an empty name means success.
        if (!TextUtils.isEmpty(event.name)) {
            DebugLog.debugPrint(TAG, "lanTcpConfigSyncFinishEvent 加载设备网络配置信息发生错误, " + event.name);
            MainHandler.getInstance().showToast(getString(R.string.load_local_tcp_config_plan_error_title) + "," + event.name);
            // The retry dialog shows the progress dialog again and posts a fresh load event. The
            // outcome returns to this method.
            DialogHelper.showConfirmDialog(this, getString(R.string.load_local_tcp_config_plan_error_title),
                    event.name, getString(R.string.retry_again), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            progressDialog.show();
                            ControllerTcpService.postLoadLocalTcpConfigEvent(R.string.yzk_yzk_room_overview_control_text_071b);
                        }
                    });
        } else if (centerControlService != null) {
            DebugLog.debugPrint(TAG, "lanTcpConfigSyncFinishEvent 加载设备网络配置信息成功, requestCheckDeviceList()");
            centerControlService.requestCheckDeviceList2(deviceList);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Click routing runs in this order: the panel tags on the view first, then the card type.
        // A CardView whose tag is a AbstractDeviceCheckView forwards to that tagged view.
        if (id == R.id.iclick_panel_generation_tag) {
            // Assumes the clicked view's tag is a DeviceControllerObject, as onBindViewHolder sets
            // it.
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) v.getTag();
            BxkViewFragment.launch(asAppCompatActivity(), deviceControllerObject, null);
            return;
        }
        else if (id == R.id.control_yzk_panel_tag) {
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) v.getTag();
            // Only devices passing isTypeOneTwoOrSix are opened; others are ignored.
            if (deviceControllerObject.isTypeOneTwoOrSix()) {
                // Opens the panel container only when a protocol builder exists for the device's
                // protocol, and otherwise tells the user no panel exists.
                if (ProtocolFactory.findBuilderByType(deviceControllerObject.protocol) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
                    bundle.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                    FragmentHostActivity.launch(asAppCompatActivity(), bundle);
                } else {
                    DialogHelper.showMessage(asContext(), getString(R.string.ddc_panel_not_exist));
                }
            }
        } else {
            // The tag is cast to View, so AbstractDeviceCheckView must be a View subtype for this cast
            // to succeed.
            if (v instanceof CardView) {
                // onBindViewHolder sets a device object as the card's tag, so this unwrapping only
                // applies to CardViews whose tag was set to a check view elsewhere.
                Object object = v.getTag();
                if (object instanceof AbstractDeviceCheckView) {
                    v = (View) v.getTag();
                }
            }
            // These card types handle their own touches, so a click on the card itself does
            // nothing.
            if (v instanceof PlaceholderCardView) {
                return;
            }
            if (v instanceof SceneButtonsView) {
                return;
            }
            // An ActionButtonsCheckView with more actions is not stopped here and continues
            // through the checks below.
            if (v instanceof ActionButtonsCheckView && !((ActionButtonsCheckView) v).hasMoreActions()) {
                return;
            }
            // Toggle and dual-state cards switch in place and need no panel.
            if (v instanceof ToggleCheckView || v instanceof DualStateCheckView) {
                //灯光，窗帘设备
                return;
            } else if (v instanceof RoomSceneCardView) {
                ((RoomSceneCardView) v).openRoomSceneControl();
                return;
            }
            else if (v instanceof ComplexDeviceCheckItemView) {
                ComplexDeviceCheckItemView deviceComplexView = (ComplexDeviceCheckItemView) v;
                int protocol = deviceComplexView.getSmartDeviceControllerObject().protocol;
            } else if (v instanceof AbstractDeviceCheckView) {
                // Generic check view. The device it shows decides which panel opens.
                AbstractDeviceCheckView iClickDeviceCheckItemView = (AbstractDeviceCheckView) v;
                DeviceControllerObject deviceControllerObject = iClickDeviceCheckItemView.getSmartDeviceControllerObject();
                // Payload devices are controlled through the room's gateway, so they need
                // gatewayDevice.
                if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {
                    // No gateway matched the room name in onCreate, so the device is reported
                    // offline.
                    if (gatewayDevice == null) {
                        DialogHelper.showMessage(asContext(), getString(R.string.offline_error_title));
                        return;
                    }
                    // A gateway counts as advanced when isAdvancedHub or isTypeTenOrThirteen is
                    // true. Several sub-types below need an advanced gateway.
                    boolean isAdvancedHub = PelriRoHelper.isAdvancedHub(gatewayDevice) || PelriRoHelper.isTypeTenOrThirteen(gatewayDevice);
                    boolean isWifiHub = PelriRoHelper.isWifiHub(gatewayDevice);
                    // Special devices need a WiFi hub; other gateways get an explanation instead
                    // of a panel.
                    if (StudyCodeCodec.isSpecialDevice(deviceControllerObject) && !isWifiHub) {
                        DialogHelper.showMessage(asContext(), getString(R.string.add_special_device_need_network_hub_wifi_message));
                        return;
                    } else {
                        // The panel is chosen by sub-type, while protocol holds the parsed
                        // protocol index used by the 4005 check.
                        int iClickPanelNum = StudyCodeCodec.getProtocolType(deviceControllerObject);
                        int protocol = StudyCodeCodec.parseProtocolIndex(deviceControllerObject);
                        // Sub-type 1 opens the RoomIRACS1 panel with the gateway.
                        if (iClickPanelNum == 1) {
                            RoomIRACS1ControllerPanelFragment.start(asContext(), deviceControllerObject, gatewayDevice, null);
                        } else {
                            // Sub-type 4000 without stored codes opens study-code editing, which
                            // hosts Rf433GenPanelFragment. With codes, it falls to the default
                            // panel.
                            if (iClickPanelNum == 4000 && TextUtils.isEmpty(deviceControllerObject.ykMessage)) {
                                Bundle arg = new Bundle();
                                arg.putString("Intents:extra_json_query", deviceControllerObject.json);
                                arg.putString("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME", Rf433GenPanelFragment.class.getName());
                                arg.putString("extra_className", SuperiCLICKEditStudyCodeModeFragment.class.getName());
                                AdjustPanFragmentHostActivity.launch(asAppCompatActivity(), arg);
                            } else if (iClickPanelNum == 4005 && !isAdvancedHub && (protocol == 4006 || protocol == 4007)) {
                                DialogHelper.showMessage(asContext(), getString(R.string.standard_hub_support_1111_9111_air_contorl_tip));
                            } else if ((iClickPanelNum == 4015 || iClickPanelNum == 4016) && !isAdvancedHub) {
                                DialogHelper.showMessage(asContext(), getString(R.string.standard_hub_support_1111_9111_air_contorl_tip));
                            } else if (iClickPanelNum == 4013) {
                                // Sub-type 4013 passes the device itself in the gateway argument.
                                PelriRoRemoteControlPanelModeFragment.launch(asContext(), deviceControllerObject, deviceControllerObject, null);
                            }

                            else {
                                // All remaining sub-types open the remote-control panel with the
                                // room's gateway.
                                PelriRoRemoteControlPanelModeFragment.launch(asContext(), deviceControllerObject, gatewayDevice, null);
                            }
                        }
                    }
                } else {
                    // Type 1, 2 or 6 devices with a builder open the panel container with the
                    // NoActionBar theme. Without a builder they fall through to the generic check
                    // below.
                    if (deviceControllerObject.isTypeOneTwoOrSix()) {
                        if (ProtocolFactory.findBuilderByType(deviceControllerObject.protocol) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
                            bundle.putInt("Intents:extra_theme", R.style.NoActionBar_SplashScreen_Splash_Project);
                            bundle.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
                            FragmentHostActivity.launch(asAppCompatActivity(), bundle);
                            return;
                        }
                    } else {
                        // Protocol 66 opens the detail panel titled with the display name.
                        if (deviceControllerObject.protocol == 66) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Intents:extra_title", deviceControllerObject.getDisplayName());
                            SuperPanelDetailFragment.launch(asAppCompatActivity(), deviceControllerObject, bundle);
                            return;
                        }
                    }
                    //协议列表找不到指定的匹配panel设备，我们只能告诉用户
                    if (ProtocolFactory.createBuilderFor(deviceControllerObject) == null) {
                        DialogHelper.showMessage(asContext(), getString(R.string.ddc_panel_not_exist));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("Intents:extra_title", deviceControllerObject.getAliasOrName());
                        bundle.putString("Intents:extra_json_query", deviceControllerObject.json);
                        bundle.putInt("Intents:extra_theme", R.style.StatusActionBarUp_SplashScreen_Splash_Project);
                        bundle.putString("extra_className", YzkRoomOverviewNuantongDeviceMiniControlPanelFragment.class.getName());
                        FragmentHostActivity.launch(asAppCompatActivity(), bundle);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so all four subscriber
        // methods can fire while the activity exists.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(asContext());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.load_local_tcp_config_plan_label_tip));
        // The positive button is labelled cancel. Its handler is empty because AlertDialog buttons
        // already dismiss the dialog on click.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        setContentView(R.layout.activity_yzk_room_overview_brand);
        roomObject = new RoomObject();
        roomObject.parseJson(getIntent().getStringExtra("Intents:extra_json_query"));
        // The parsed room is also stored in the static RoomObject.instance.
        RoomObject.instance = roomObject;
        setTitle(roomObject.getFullName());

        envCheckView = (MiniRoomOverviewEnvCheckView) findViewById(R.id.room_overview_env);
        envCheckView.setRoomObject(roomObject);
        // The environment device JSON is optional; without it the header keeps only the room.
        String env = getIntent().getStringExtra("extra_env_device");

        if(!TextUtils.isEmpty(env)) {
            envDevice = new DeviceControllerObject();
            envDevice.parseJson(env);
            envCheckView.setSmartDeviceControllerObject(envDevice);
            // An empty listener marks the header clickable without giving it any action, and only
            // for a valid PelriRo.
            if(PelriRoHelper.isValidPelriRo(envDevice)) {
                envCheckView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        // Called after the optional device is set, so the header draws with whatever data it has.
        envCheckView.updatePanel();

        // The list view found here gets the adapter and grid layout at the end of onCreate, after
        // gatewayDevice is known.
        recyclerView = (QADKRecyclerView) findViewById(R.id.common_recycleview);
        // View types are grouped into bands. 400 plus the sub-type marks payload devices, 201 to
        // 399 marks scene cards, 199 marks generic cards, and 74 marks complex cards. For example,
        // a payload device with sub-type 5001 gets view type 5401, which onCreateViewHolder turns
        // back into 5001 and builds a ToggleCheckView.
        adapter = new RecyclerBaseAdapter<DeviceControllerObject>() {
            @Override
            public int getItemViewType(int position) {
                // Payload devices get 400 plus their sub-type, and deviceType "3" gets 0.
                // Category-zero devices use their protocol only when isModelB74, and otherwise
                // 199. Other devices keep a protocol between 201 and 399, drop to 199 without a
                // builder, and keep their protocol otherwise. For example, protocol 13 with a
                // builder gets view type 13 and is built as a DeviceStatusCheckView.
                DeviceControllerObject deviceControllerObject = getItem(position);
                int protocol = deviceControllerObject.protocol;
                if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {
                    return 400 + StudyCodeCodec.getProtocolType(deviceControllerObject);
                } else if (deviceControllerObject.deviceType.equals("3")) {
                    return 0;
                } else {
                    if (deviceControllerObject.isCategoryZero()) {
                        if (deviceControllerObject.isModelB74()) {
                            return protocol;
                        } else {
                            return 199;
                        }
                    } else {
                        if (protocol > 200 && protocol < 400) {
                            return protocol;
                        }
                        //对于没在协议列表中的设备，我们用普通的控制面板
                        if (ProtocolFactory.createBuilderFor(deviceControllerObject) == null) {
                            return 199;
                        } else {
                            return protocol;
                        }
                    }
                }
            }

            @Override
            public void onBindViewHolder(QADKRecyclerView.BaseViewHolder baseViewHolder, int i) {
                // The base bind runs first; the device card is then fully rebound on every call,
                // including the refresh loop's notifyDataSetChanged.
                super.onBindViewHolder(baseViewHolder, i);

                DeviceControllerObject deviceControllerObject = getItem(i);
                DeviceViewHolder viewHolder = (DeviceViewHolder) baseViewHolder;
                viewHolder.bindDevice(deviceControllerObject);
                // Both the proxy and the direct listener point at this activity, so clicks on the
                // card and on its inner controls reach onClick.
                viewHolder.deviceView.setOnClickListenerProxy(YzkRoomOverviewControlActivity.this);
                viewHolder.deviceView.setOnClickListener(YzkRoomOverviewControlActivity.this);
                // The tag is the device object, which the panel-tag branches in onClick cast back.
                viewHolder.deviceView.setTag(deviceControllerObject);
                // The latest bind overwrites the sid's position. controllerResultReceiveEvent
                // relies on this to find the row.
                showViewMap.put(deviceControllerObject.id, i);
                DebugLog.debugPrint(TAG, "showViewMap add sid " + deviceControllerObject.id + ", position=" + i);
                // Payload devices use their gateway's LAN config, because commands travel through
                // it. Without a known gateway, the device's own mac is used.
                String gatewayMac = deviceControllerObject.mac;
                if (StudyCodeCodec.needsExtraPayload(deviceControllerObject) && gatewayDevice != null) {
                    gatewayMac = gatewayDevice.mac;
                }

                // 0 means no config is known, 1 LAN with a local IP, 2 reachable only through the
                // server, and 4 offline.
                Integer sendCommandStatus = 0;
                LocalTcpServerConfig config = ControllerManager.getInstance().getLocalTcpServerConfig(gatewayMac);
                if (config != null) {
                    if (config.isInLan && !TextUtils.isEmpty(config.localIp)) {
                        //在LAN区域
                        sendCommandStatus = 1;
                    } else {
                        if (config.isOffline) {
                            sendCommandStatus = 4;
                        } else {
                            //在WAN服务器下
                            sendCommandStatus = 2;
                        }
                    }
                } else {
                    DebugLog.debugPrint(TAG, "bindView localTcpServerConfig==null sid=" + deviceControllerObject.id + ",mac=" + gatewayMac);
                }

                viewHolder.deviceView.setConnectedStatus(sendCommandStatus);
                // A stored result code wins. Without one the default is -1, or 1 when offline. An
                // expired device always shows 7; for example, an expired device in the LAN with no
                // stored code gets 7, not -1.
                Integer integer = resultCodeMap.get(deviceControllerObject.id);
                if(integer == null) {
                    integer = -1;
                    if(sendCommandStatus == 4) {
                        integer = 1;
                    }
                }
                if (deviceControllerObject.isExpired()) {
                    integer = 7;
                }
                // Command cards need the gateway to send IR and RF433 codes.
                if(viewHolder.deviceView instanceof DeviceCommandCheckView) {
                    ((DeviceCommandCheckView) viewHolder.deviceView).setIrAndRf433Gateway(gatewayDevice);
                }
                // Both scene card types get the room and the current sceneList. This is why scene
                // changes refresh only item 0, where the synthetic scene card sits.
                if (viewHolder.deviceView instanceof SceneButtonsView) {
                    SceneButtonsView padIclickSceneDeviceCheckItemView = (SceneButtonsView) viewHolder.deviceView;
                    padIclickSceneDeviceCheckItemView.setRoomObject(roomObject);
                    padIclickSceneDeviceCheckItemView.setSceneObjectList(sceneList);
                } else if (viewHolder.deviceView instanceof RoomSceneCardView) {
                    RoomSceneCardView iclickSceneNoWrapDeviceCheckItemView = (RoomSceneCardView) viewHolder.deviceView;
                    iclickSceneNoWrapDeviceCheckItemView.setRoomObject(roomObject);
                    iclickSceneNoWrapDeviceCheckItemView.setSceneObjectList(sceneList);
                }
                // The error code and the scene and gateway data are set before updatePanel so the
                // card draws with them.
                viewHolder.deviceView.setErrorCode(integer);
                viewHolder.deviceView.updatePanel();
                // Routes this card's commands to sendCommand and from there to the bound service.
                viewHolder.deviceView.setOnSendCommand(YzkRoomOverviewControlActivity.this);
                int protocol = deviceControllerObject.protocol;
                // Protocols 13 and 66 assume the card is a DeviceStatusCheckView. Giving either one
                // a different view type would make this cast throw ClassCastException.
                if(protocol == 13) {
                    DeviceStatusCheckView item = (DeviceStatusCheckView) viewHolder.deviceView;
                    // Protocol 13 swaps the status text for the online badge, while protocol 66
                    // only shows the badge.
                    item.statusTextView.setVisibility(View.GONE);
                    item.onlineBadgeView.setVisibility(View.VISIBLE);
                } else if(protocol == 66) {
                    DeviceStatusCheckView item = (DeviceStatusCheckView) viewHolder.deviceView;
                    item.onlineBadgeView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = null;
                // Above 400 are payload devices. 400 itself, a payload device with sub-type 0,
                // lands in the next branch as extra type 200 and ends up a PlaceholderCardView.
                if (viewType > 400) {
                    int extraType = viewType - 400;
                    // Extra types 5 and 3003 and any unlisted sub-type become
                    // DeviceCommandCheckView. Only 5001 and 5002 get the switch-style cards.
                    if (extraType == 5 || extraType == 3003) {
                        view = new DeviceCommandCheckView(asContext());
                    } else if (extraType == 5001) {
                        view = new ToggleCheckView(asContext());
                    } else if (extraType == 5002) {
                        view = new DualStateCheckView(asContext());
                    } else {
                        view = new DeviceCommandCheckView(asContext());
                    }
                } else if (viewType > 200) {
                    int extraType = viewType - 200;
                    if (extraType == 1) {
                        view = new SceneButtonsView(asContext());
                    } else if (extraType == 2) {
                        view = new RoomSceneCardView(asContext());
                    }
                } else {
                    // 74 builds the complex card with the activity context. Every other type up to
                    // 200, including 0, 13, 66 and 199, builds a DeviceStatusCheckView.
                    if (viewType == 74) {
                        view = new ComplexDeviceCheckItemView(asAppCompatActivity());
                    } else {
                        view = new DeviceStatusCheckView(asContext());
                    }
                }
                // Any unmatched type still gets a card, so the holder never wraps a null view.
                if (view == null) {
                    view = new PlaceholderCardView(asAppCompatActivity());
                }
                // Each card fills the cell width and wraps its height.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new DeviceViewHolder(view);
            }
        };
        List<DeviceControllerObject> basedeviceList = ControllerManager.getInstance().getAllDevicesCopy();
        List<DeviceControllerObject> sceneDeviceControllerList = new ArrayList<>(100);
        List<DeviceControllerObject> yzkPanelDeviceControllerList = new ArrayList<>(100);
        List<DeviceControllerObject> ddcPanelDeviceControllerList = new ArrayList<>(100);
        List<DeviceControllerObject> specialDeviceControllerList = new ArrayList<>(100);
        List<DeviceControllerObject> normalDeviceControllerList = new ArrayList<>(100);
        List<DeviceControllerObject> displayList = new ArrayList<>();

        // A device is kept only when its label equals the room's full name and it is not of type
        // three.
        for (DeviceControllerObject deviceControllerObject : basedeviceList) {
            if (deviceControllerObject.getBxkLabel().equals(roomObject.getFullName()) && !deviceControllerObject.isTypeThree()) {
                // Devices in special mode six are never shown.
                if(StudyCodeCodec.isSpecialModeSix(deviceControllerObject)) {
                    continue;
                }
                // Payload devices also need stored codes in ykMessage and a sub-type other than 0,
                // 4001 and 4003.
                if (StudyCodeCodec.needsExtraPayload(deviceControllerObject)) {
                    if(TextUtils.isEmpty(deviceControllerObject.ykMessage)) {
                        continue;
                    }
                    int subType = StudyCodeCodec.getProtocolType(deviceControllerObject);
                    if(subType == 0 || subType == 4003 || subType == 4001) {
                        continue;
                    }
                }

                // Every device that passes the filters ends up in the normal group.
                normalDeviceControllerList.add(deviceControllerObject);
            }
        }


        // The environment device is the only entry added to deviceList. When it is absent the list
        // stays empty, and onServiceConnected then disables checks.
        if (envDevice != null) {
            deviceList.add(envDevice);
        }

        // The scene card is a synthetic item with the fixed id -3, so it cannot clash with a real
        // device id. Protocol 202 maps it to view type 202, which builds a RoomSceneCardView.
        DeviceControllerObject iClickSceneDeviceControler = new DeviceControllerObject();
        iClickSceneDeviceControler.protocol = 202;
        iClickSceneDeviceControler.deviceName = getString(R.string.device_name_iclick);
        iClickSceneDeviceControler.id = -3L;

        // Empties the list the field held before it is reassigned below.
        sceneList.clear();

        // Scenes are queried by account uid, current home and room full name.
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        List<SceneRecord> sceneRecordList = SceneRecord.queryByDevice(getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), roomObject.getFullName());
        // With no stored scenes, the shared static placeholders are shown and a server fetch
        // starts. Its result later replaces them through model_refresh_iclick_room_scene_list.
        if(sceneRecordList == null || sceneRecordList.size() == 0) {
            sceneList = defaultSceneList;
            loadScenesFromServer();
        } else {
            sceneList = sceneRecordList;
        }

        // The scene card goes at index 0. The 0x02 reply handler and notifyItemChanged(0) in
        // onSceneChange both depend on that position. The groups follow in a fixed order.
        displayList.add(0, iClickSceneDeviceControler);
        if(sceneDeviceControllerList.size()>0) {
            displayList.addAll(sceneDeviceControllerList);
        }
        if(ddcPanelDeviceControllerList.size()>0) {
            displayList.addAll(ddcPanelDeviceControllerList);
        }
        if(yzkPanelDeviceControllerList.size()>0) {
            displayList.addAll(yzkPanelDeviceControllerList);
        }
        if(specialDeviceControllerList.size()>0) {
            displayList.addAll(specialDeviceControllerList);
        }
        if(normalDeviceControllerList.size()>0) {
            displayList.addAll(normalDeviceControllerList);
        }

        // Looked up before the items are attached, so the first binding already sees the gateway.
        gatewayDevice = ControllerManager.getInstance().findSmartDeviceByCode(roomObject.getFullName());

        adapter.replaceItems(displayList);
        recyclerView.initGridLayout(1, 2, -1, 12, 12, -1);
        recyclerView.setAdapter(adapter);

        // The toolbar is optional in this layout; when present, its navigation button goes back.
        toolbar = findViewById(R.id.home_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so that no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reloads the LAN config only while the service is connected. The progress dialog shown
        // here is dismissed by lanTcpConfigSyncFinishEvent.
        if (id == R.id.toolbar_yzk_room_overview_reload_netword_config) {
            if(centerControlService != null && progressDialog != null) {
                progressDialog.show();
                DebugLog.debugPrint(TAG, "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
                // Uses the same argument, 250, as the automatic load in onServiceConnected.
                centerControlService.startLoadLanConfigPlan2(250);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneChange(final DeviceChangeEvent event) {
        // Both this method and deviceChangeEvent receive every DeviceChangeEvent, and each one
        // filters by eventId.
        if(isFinishing() || isDestroyed()) {
            DebugLog.debugPrint(TAG, "onSceneChange isFinishing="+isFinishing()+", isDestroyed="+isDestroyed());
            return;
        }
        // Update and add events replace a scene with the same id and redraw item 0. A scene whose
        // id is not in the list is ignored.
        if (event.eventId == R.id.model_update_iclick_scene
                || event.eventId == R.id.model_add_iclick_scene) {
            if (event.data instanceof SceneRecord) {
                SceneRecord remoteSceneRecord = (SceneRecord) event.data;
                DebugLog.debugPrint(TAG, "onSceneChange model_update_iclick_scene model_add_iclick_scene " + remoteSceneRecord.sceneName);
                SceneRecord myobject = null;
                int index = 0;
                for (SceneRecord sceneRecord : sceneList) {
                    if (sceneRecord.id == remoteSceneRecord.id) {
                        myobject = sceneRecord;
                        break;
                    }
                    index++;
                }
                if (myobject != null) {
                    sceneList.set(index, remoteSceneRecord);
                    adapter.notifyItemChanged(0);
                }
            }
        } else if (event.eventId == R.id.model_refresh_iclick_room_scene_list) {
            // The list from loadScenesFromServer is applied only when its target matches this
            // room's full name.
            if (event.data instanceof List && event.target instanceof String) {
                String roomName = (String) event.target;
                DebugLog.debugPrint(TAG, "onSceneChange model_refresh_iclick_room_scene_list room "+roomName);
                if(roomName.equals(roomObject.getFullName())) {
                    //该房间
                    sceneList = (List<SceneRecord>) event.data;
                    adapter.notifyItemChanged(0);
                }
            }
        } else if (event.eventId == R.id.model_refresh_iclick_scene_list) {
            DebugLog.debugPrint(TAG, "onSceneChange model_refresh_iclick_scene_list");
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            if(accountInfo != null) {
                List<SceneRecord> sceneRecordList = SceneRecord.queryByDevice(getContentResolver(), accountInfo.uid, HomeManagerFragment.getCurrentHomeId(), roomObject.getFullName());
                if(sceneRecordList.size()>0) {
                    sceneList = sceneRecordList;
                    adapter.notifyItemChanged(0);
                }
            }

        }
    }

    /**
     * The list the scene cards read. onCreate and onSceneChange replace the reference rather than
     * fill it.
     */
    private List<SceneRecord> sceneList = new ArrayList<>(10);

    /**
     * 默认值
     */
    public static final List<SceneRecord> defaultSceneList = new ArrayList<>(10);

    static {
        // Five placeholder scenes are built once, when the class is initialised, from the
        // application's strings. SmartLinkApplication.current() must therefore be available at
        // that point.
        defaultSceneList.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_label)));
        defaultSceneList.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_at_home)));
        defaultSceneList.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_at_out)));
        defaultSceneList.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_at_night)));
        defaultSceneList.add(SceneRecord.newPlaceholder(SmartLinkApplication.current().getString(R.string.scene_custome)));
    }

    /**
     * Requests this room's scenes with the account credentials, current home and room label. The
     * result comes back to onSceneChange as an event, not as a return value.
     */
    private void loadScenesFromServer() {
        try {
            Account account = AccountManager.getInstance().getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", account.uid);
            jsonObject.put("pwd", account.pwd);
            jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());
            jsonObject.put("label", roomObject.getFullName());
            GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequestChecked("xygj.iclick.scene.getroom", jsonObject, false),
                    new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse response) {
                            // Posts whatever response.result holds, targeted at this room's full
                            // name.
                            if(response.isSuccess()) {
                                DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                                deviceChangeEvent.eventId = R.id.model_refresh_iclick_room_scene_list;
                                deviceChangeEvent.data = response.result;
                                deviceChangeEvent.target = roomObject.getFullName();
                                EventBus.getDefault().post(deviceChangeEvent);
                            }
                        }

                        @Override
                        public void onResult(ApiResponse response) {
                            if(response.isSuccess()) {
                                // Parses the body into scenes and saves them to the content
                                // resolver, setting the column at ColumnNames.names[10] to the
                                // account uid for each row.
                                List<SceneRecord> sceneRecordList = DeviceBase.parseList(SceneRecord.class, response.body);
                                ContentValues values = new ContentValues();
                                values.put(ColumnNames.names[10], account.uid);
                                int count = DeviceBase.saveList(sceneRecordList, asContext().getContentResolver(), values);
                                DebugLog.debugPrint(TAG, "refreshInBackground saveList "+count);
                                // Stores the parsed list where onComplete reads it as event data.
                                response.result = sceneRecordList;
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound on every start and released in onStop, so it is only held while the
        // activity is visible.
        bindCenterServiceIfLoggedIn();
        // Removing before posting keeps a single instance of the loop queued. The first run is
        // immediate.
        MainHandler.getInstance().removeCallbacks(autoUpdateCheckTask);
        MainHandler.getInstance().post(autoUpdateCheckTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh loop while the activity is not visible.
        MainHandler.getInstance().removeCallbacks(autoUpdateCheckTask);

        if (centerServiceBound) {
            releaseCenterService();
        }
    }

    /**
     * 绑定网关服务
     */
    protected boolean bindCenterService() {
        // An explicit intent names the service class; its action string is built from the package
        // name. BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent(asContext().getPackageName() + ".intent.action.BindCenterService");
        intent.setClass(asContext(), JalrolorCenterControlService.class);
        boolean bind = asAppCompatActivity().bindService(intent, centerServiceConnection, Service.BIND_AUTO_CREATE);
        centerServiceBound = bind;
        DebugLog.logMessage(TAG, "bindService ControlCenterService " + bind);
        return bind;
    }

    /**
     * 服务连接
     */
    protected ServiceConnection centerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Assumes the service returns a ControllerTcpService.LocalBinder whose getService is a
            // JalrolorCenterControlService.
            ControllerTcpService.LocalBinder binder = (ControllerTcpService.LocalBinder) service;
            centerControlService = (JalrolorCenterControlService) binder.getService();
            DebugLog.debugPrint(TAG, "onServiceConnected centerControlService.requestCheckDeviceList");
            // An empty deviceList disables device checks and a non-empty one enables them. The
            // list is then sent in either case.
            if(deviceList.size() == 0) {
                centerControlService.requestDisableCheckDevice2();
            } else {
                centerControlService.requestEnableCheckDevice2();
            }
            centerControlService.requestCheckDeviceList2(deviceList);
            // The LAN config is loaded only if the service reports it not ready; otherwise no
            // progress dialog appears.
            if (!centerControlService.isLanConfigReady2()) {
                progressDialog.show();
                DebugLog.debugPrint(TAG, "onServiceConnected startLoadLanConfigPlan loadLocalTcpConfigEvent");
                centerControlService.startLoadLanConfigPlan2(250);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The toolbar's navigation button behaves like the back key.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }
}

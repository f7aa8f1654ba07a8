/*
 * Drives a device check screen: it lists the home's devices in two tabs, queries them on a 30
 * second cycle, shows each row's decoded state, error code and connection status, and can send a
 * switch-off command to a batch of devices. Queries and set or switch-off commands run through two
 * separate CommandQueueThread instances, each paired with its own HandlerThread handler, which
 * probes a LAN socket on port 9999 and falls back to a cloud RuleSpec client. Socket callbacks
 * post replies as what 4 messages onto those loopers. There they are matched to oldestCommand or
 * currentSetCommand and decoded through ProtocolFactory. Replies, failures and timeouts release a
 * queue by notifying its thread's monitor.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.RequestHelper;
import app.util.SessionManager;
import app.util.TaskRunner;

import listener.ControllerCommandListener;
import socket.SocketCallback;

import app.device.command.CommandList.Command;
import app.device.command.CommandList.Filter;
import app.device.command.DeviceCheckEntry;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;

import app.transport.LocalTcpServerConfig;
import app.transport.RuleSpec;
import app.transport.TcpClient;

import app.device.command2.ProtocolFactory;

import app.heatpump.DeviceState;
import app.heatpump.SensorReadings;

import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import app.command.CommandQueueThread;
import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.GatewayRequestHelper;
import app.command.ServiceResult;


import event.DeviceChangeEvent;

import event.ControllerResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.jalrolor.app.smartlink.widget.devicecheck.ACHostDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelSimpleDeviceView;
import com.jalrolor.app.smartlink.widget.devicecheck.DetailedCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.DetailedCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ElectricalCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ModeCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.StatusCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.PlaceholderCheckItemView;
import com.jalrolor.app.smartlink.widget.devicecheck.MeterCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.ACDeviceCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.BaudRateCheckView;
import com.jalrolor.app.smartlink.widget.devicecheck.SummaryCheckItemView;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * Plays four roles at once: click handler for the row icons, ControllerCommandListener whose
 * sendCommand is handed to every row through setOnSendCommand, list item click listener, and the
 * Filter whose matches method decides when a device's last query is old enough to repeat.
 */
public class DevicesCheckFragment extends QADKFragment implements View.OnClickListener, ControllerCommandListener, AdapterView.OnItemClickListener, Filter {

    public static Class<? extends DevicesCheckFragment> fragmentClass = DevicesCheckFragment.class;



    /**
     * Progress dialog shared by every set command that waits for a reply. Its visibility is
     * tracked in waitDialogShown under stateLock, so the set reply, failure and timeout paths in
     * the set handler dismiss it only while it is showing.
     */
    private ProgressDialog commandDialog;

    /**
     * 当前命令执行对象
     */
    private Command oldestCommand;
    /**
     * Created lazily on the first LAN config load and reused afterwards; it is non-cancelable, so
     * the user waits until onComplete dismisses it.
     */
    private ProgressDialog lanConfigDialog;
    /**
     * Report dialog for the switch-off pass, created once in shutdownAll together with resultText;
     * every switch-off branch appends to resultText and then posts setMessage so the dialog shows
     * the growing report.
     */
    private AlertDialog resultDialog;

    /**
     * 用来保存结果的变量，stringBuilder
     */
    private StringBuilder resultText;

    /**
     * The set send handler and the set reply handler are both built on the
     * SendSetCommandWorkService looper in onCreate.
     */
    private Handler sendSetCommandHandler, receiveSetCommandHandler;
    /**
     * Set or switch-off command that was sent and still waits for a reply; the set handler assigns
     * it after a successful send in what 2 or what 3, and the set reply paths clear it when they
     * finish the command.
     */
    private Command currentSetCommand;
    /**
     * Queue for query commands. Every query path that finishes, fails or times out notifies this
     * object's monitor, and that notify is what lets the next query go.
     */
    private CommandQueueThread commandQueueThread;
    /**
     * Queue for set and switch-off commands, released the same way through its own monitor, so a
     * slow set command never holds back the query queue.
     */
    private CommandQueueThread setCommandQueueThread;
    /**
     * Cloud client for queries; it is opened on demand in the query prepare step, which attaches
     * queryWanTcpClientListener on a fresh open so its replies reach receiveHandler.
     */
    private RuleSpec cloudTcpClient;
    /**
     * Separate cloud client for set and switch-off traffic, opened in the set prepare step with
     * setWanTcpClientListener so its replies reach onSetCommandResultReceive.
     */
    private RuleSpec setCloudTcpClient;
    /**
     * Last LAN client the query sender used; it is kept in a field so onDestroy can detach its
     * listener and close it.
     */
    private TcpClient commandLanTcpClient;
    /**
     * Last LAN client the set sender used, closed by onDestroy the same way.
     */
    public TcpClient setLanTcpClient;
    /**
     * Tabs whose selected position feeds getDevicesForTab; the device change handler reads the
     * selected position again when it reloads the list.
     */
    protected TabLayout tabLayout;

    /**
     * Returns true when more time has passed since command.markedOldAt than the window for the
     * device, and false when the sid has no controller. Windows: types "1" and "2" get 6 s in the
     * LAN, 20 s otherwise. Type "4" gets 10 min, types "5" and "6" get 60 s. Other types with
     * protocol 64 get 60 s, protocol 66 gets 30 s narrowed by sensor level, and everything else 5
     * min. Example: type "1" marked 10 s ago is stale only in the LAN (10000 > 6000, but not >
     * 20000).
     */
    @Override
    public boolean matches(Command command) {
        DeviceControllerObject smartDeviceControllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(command.sid);
        if (smartDeviceControllerObject == null) {
            return false;
        }
        LocalTcpServerConfig localTcpServerConfig = null;
        boolean isExpired = false;
        long markOldAt = command.markedOldAt;
        long time = new Date().getTime();
        // deviceType is tested before protocol, so the protocol 64 and 66 rules only apply to
        // devices whose type is none of "1", "2", "4", "5" or "6".
        if (smartDeviceControllerObject.deviceType.equals("1")) {
            isExpired = time - markOldAt > 6 * 1000;
            // 不在局域网时放宽查询间隔
            localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(smartDeviceControllerObject.mac);
            // The empty branch keeps the 6 s window set just above; a missing config counts as
            // outside the LAN and gets 20 s.
            if (localTcpServerConfig != null && localTcpServerConfig.isInLan) {
            } else {
                isExpired = time - markOldAt > 20 * 1000;
            }
        } else if (smartDeviceControllerObject.deviceType.equals("2")) {
            isExpired = time - markOldAt > 6 * 1000;
            localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(smartDeviceControllerObject.mac);
            if (localTcpServerConfig != null && localTcpServerConfig.isInLan) {
            } else {
                isExpired = time - markOldAt > 20 * 1000;
            }
        } else if (smartDeviceControllerObject.deviceType.equals("4")) {
            // 10 * 60 * 1000 = 600000 ms; this type is re-queried at most every ten minutes.
            isExpired = time - markOldAt > 10 * 60 * 1000;
        } else if (smartDeviceControllerObject.deviceType.equals("5")) {
            isExpired = time - markOldAt > 60 * 1000;
        } else if (smartDeviceControllerObject.deviceType.equals("6")) {
            isExpired = time - markOldAt > 60 * 1000;
        } else if (smartDeviceControllerObject.protocol == 64) {
            isExpired = time - markOldAt > 60 * 1000;
        } else if (smartDeviceControllerObject.protocol == 66) {
            // Protocol 66 starts at 30 s and changes only when the cached state for this sid is a
            // valid SensorReadings. A level above 0 gives 6 s in the LAN or 20 s otherwise, and a
            // level of 0 or below gives 60 s. Example: level 2, no LAN config, marked 15 s ago:
            // 15000 > 20000 is false, so it is not yet stale.
            isExpired = time - markOldAt > 30 * 1000;
            //判断当前的传感器是否正处于告警状态
            DeviceState deviceState = ControllerManager.getInstance().getControllerByKey(String.valueOf(command.sid));
            if (deviceState != null && deviceState.stateValid && deviceState instanceof SensorReadings) {
                if (((SensorReadings) deviceState).level > 0) {
                    //告警状态才会加快查询
                    isExpired = time - markOldAt > 6 * 1000;
                    localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(smartDeviceControllerObject.mac);
                    if (localTcpServerConfig != null && localTcpServerConfig.isInLan) {
                    } else {
                        isExpired = time - markOldAt > 20 * 1000;
                    }
                } else {
                    isExpired = time - markOldAt > 60 * 1000;
                }
            }
        } else {
            // 5 * 60 * 1000 = 300000 ms for every device that no earlier branch matched.
            isExpired = time - markOldAt > 5 * 60 * 1000;
        }
        // A markedOldAt of -1, which onResultReceive stores after a reply that first failed to
        // decode, makes time - markOldAt larger than every window, so the next call returns true.
        return isExpired;
    }

    /**
     * Backs the ListView with the current tab's device list. Row creation, binding and view-type
     * choice are delegated to the outer fragment's protected createDeviceView, bindDeviceView and
     * getDeviceViewType, so a subclass changes rows without touching the adapter.
     */
    protected class DeviceListAdapter extends BaseAdapter {

        private Context context;
        /**
         * Stays null until setDevices; getCount treats null as an empty list, which is also what a
         * tab position other than 0 or 1 produces through getDevicesForTab.
         */
        private List<DeviceControllerObject> devices;

        public DeviceListAdapter(Context context) {
            this.context = context;
        }
        /**
         * Keeps the caller's list object itself, so later removeDevice calls change that same
         * list; getDevicesForTab builds a new list for each call, so no other code shares it.
         */
        public void setDevices(List<DeviceControllerObject> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }
        /**
         * 从列表中移除与removeDevice的sid相同的设备
         * @param removeDevice
         */
        public void removeDevice(DeviceControllerObject removeDevice) {
            // Matching is by id; only the first entry with that id is removed, and nothing changes
            // when devices is null or no id matches.
            if (devices != null) {
                DeviceControllerObject finded = null;
                for (DeviceControllerObject controller : devices) {
                    if (controller.id == removeDevice.id) {
                        finded = controller;
                        break;
                    }
                }
                if (finded != null) {
                    DebugLog.debugPrint("DevicesCheckFragment", "myAdapter deviceChangeEvent delete finded device#" + finded.getDisplayName());
                    devices.remove(finded);
                    // Refreshes through the outer adapter field, which is this same instance once
                    // onCreate has assigned it.
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        public DeviceControllerObject getItem(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            if (devices == null) {
                return 0;
            }
            return devices.size();
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            DeviceControllerObject controllerObject = getItem(position);
            return getDeviceViewType(position, controllerObject);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceControllerObject controllerObject = getItem(position);
            return bindDeviceView(position, convertView, parent, controllerObject);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires each getItemViewType result to lie in 0..119 with this count.
            // getDeviceViewType returns the raw protocol number and reserves 119 for protocols
            // ProtocolFactory cannot build a message for, so this count bounds the protocol
            // numbers the list can show.
            return 60 * 2;
        }
    }

    protected DeviceListAdapter adapter;
    /**
     * Query send handler on its own HandlerThread; autoDeviceCheckRunnable and
     * loadLanConfigFromServer start a check round by posting what 1 to it, and the query queue
     * feeds it commands.
     */
    private Handler sendCommandHandler;
    /**
     * Target of lanTcpClientListener and queryWanTcpClientListener; it hands each what 4 message
     * to onResultReceive with arg1 as the cloud flag.
     */
    private Handler receiveHandler;
    /**
     * Built in onCreate from the query queue and this fragment. buildNextDeviceCheckCommand
     * commits devices to it, and device change events remove or clear its entries so removed
     * devices stop being queried.
     */
    private ProtocolFactory.CachedQueryCommandHelper commandScheduler;
    /**
     * 用来同步isChecking和waitDialogShown
     */
    protected Object stateLock = new Object();

    /**
     * key为sid，value为该设备在列表中的位置
     */
    protected HashMap<Long, Integer> positionMap = new HashMap<>();
    /**
     * 保存设备检查的错误代码，key为sid
     */
    protected HashMap<Long, Integer> errorCodeMap = new HashMap<>();

    /**
     * 等待检查的设备要放在这里
     */
    private List<DeviceControllerObject> waitForCheckingDevices = new ArrayList<>(100);

    /**
     * 表示是否在检查中
     */
    protected boolean isChecking = false;

    /**
     * 标记显示命令框是否被显示
     */
    protected boolean waitDialogShown = false;
    /**
     * 为true时隐藏刷新局域网配置菜单
     */
    private boolean shutdownInProgress = false;

    /**
     * 标记当前检查的设备的sid
     */
    private long checkingSid = -1;
    /**
     * 表示是否正在加载局域网配置
     */
    protected boolean lanConfigLoading = false;
    /**
     * 表示是否成功加载过局域网配置
     */
    protected boolean lanConfigLoaded = false;
    /**
     * 用来保证同一个IP不能同时进行局域网发送操作
     */
    private Object lanSocketLock = new Object();
    /**
     * 用来标记当前的命令送出去的IP
     */
    private String lanSocketCommandIp = "";

    /**
     * Account read once in onCreate; its uid and pwd go into the LAN config request, and name, uid
     * and pwd go into every cloud command envelope.
     */
    private Account userInfo;
    /**
     * Set in onViewCreated; findDeviceCheckItemView reads its visible range to reach a row's view.
     */
    private ListView deviceListView;

    /**
     * LAN reply bridge for queries: it wraps the bytes as what 4 with arg1 0 for LAN and arg2 as
     * the valid length, and the receive side copies only that many bytes. The message hops from
     * the socket's callback onto the query looper.
     */
    SocketCallback lanTcpClientListener = new SocketCallback() {

        @Override
        public void onReceive(byte[] value, int size) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = value;
            message.arg1 = 0;
            message.arg2 = size;
            receiveHandler.sendMessage(message);
        }

        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint("DevicesCheckFragment", "lanTCPClientListener inner onConnect " + success);
        }
    };

    /**
     * Same wrapping as the query LAN listener, but routed to receiveSetCommandHandler so set and
     * switch-off replies are matched against currentSetCommand.
     */
    SocketCallback setLanTcpClientListener = new SocketCallback() {

        @Override
        public void onReceive(byte[] value, int size) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = value;
            message.arg1 = 0;
            message.arg2 = size;
            receiveSetCommandHandler.sendMessage(message);
        }

        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint("DevicesCheckFragment", "setLanTCPClientListener inner onConnect " + success);
        }
    };
    /**
     * Cloud replies for set commands; arg1 1 tells onSetCommandResultReceive to parse the bytes as
     * a service JSON result instead of converting them to hex.
     */
    SocketCallback setWanTcpClientListener = new SocketCallback() {

        @Override
        public void onReceive(byte[] value, int size) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = value;
            message.arg1 = 1;
            message.arg2 = size;
            receiveSetCommandHandler.sendMessage(message);
        }

        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint("DevicesCheckFragment", "setWanTCPClientListener inner onConnect " + success);
        }
    };

    /**
     * Cloud replies for queries, attached to cloudTcpClient when the query prepare step opens it;
     * arg1 1 selects the JSON parsing path in onResultReceive.
     */
    SocketCallback queryWanTcpClientListener = new SocketCallback() {

        @Override
        public void onReceive(byte[] value, int size) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = value;
            message.arg1 = 1;
            message.arg2 = size;
            receiveHandler.sendMessage(message);
        }

        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint("DevicesCheckFragment", "queryWanTCPClientListener inner onConnect " + success);
        }
    };
    /**
     * Fires 3 s after a LAN send or 5 s after a cloud send from the query handler unless a decoded
     * reply removed it first. For a set command it drops the wait dialog and shows a toast. For a
     * query it clears checkingSid and stores retryDelay as the row's error code unless that is -1,
     * in which case it stores 4. Example: a frame that failed to decode left retryDelay at 8, so
     * the row shows code 8. Both cases end by notifying the query queue.
     */
    private Runnable commandTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }
            DebugLog.logError("DevicesCheckFragment", "commandTimeOutRun.run()");
            if (oldestCommand != null) {
                DebugLog.logError("DevicesCheckFragment", "commandTimeOutRun remove OldestCommand " + String.valueOf(oldestCommand));
                if (oldestCommand.isSetCommand) {
                    SmartLinkApplication.current().post(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                if (waitDialogShown) {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                }
                                DialogHelper.showToast(getActivity(), getString(R.string.yzk_my_home_message_0a01));
                            }
                        }
                    });

                } else {
                    // Clearing checkingSid makes the next bind draw this row as no longer
                    // checking.
                    checkingSid = -1;
                    if (oldestCommand.retryDelay != -1) {
                        putErrorCode(oldestCommand.sid, oldestCommand.retryDelay);
                    } else {
                        putErrorCode(oldestCommand.sid, 4);
                    }

                    SmartLinkApplication.current().post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                // Only a command that went over the LAN carries its own probed TcpClient in
                // protocolData, so only that socket is closed here; cloud commands share
                // cloudTcpClient, which stays open for the next query.
                if (oldestCommand.forceSend && oldestCommand.protocolData != null) {
                    TcpClient lanClient = oldestCommand.protocolData;
                    DebugLog.logError("DevicesCheckFragment", "commandTimeOutRun close lan tcpClient");
                    lanClient.close();
                }
                int iconResId = oldestCommand.iconResId;
            }
            // This notify runs even when oldestCommand is null, so a timeout still releases the
            // query queue.
            synchronized (commandQueueThread) {
                commandQueueThread.notify();
            }
        }
    };

    /**
     * Timeout for set commands sent by the set handler's what 2 branch. It releases the set queue
     * first, then for a set command dismisses the dialog if showing and shows a toast. The LAN
     * socket is closed on a new thread rather than on the posting thread. currentSetCommand is not
     * cleared here; the next successful set send replaces it.
     */
    private Runnable setCommandTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }
            DebugLog.logError("DevicesCheckFragment", "setCommandTimeOutRun.run()");
            DebugLog.logError("DevicesCheckFragment", "setCommandTimeOutRun->setCommandQueueThread.notify()");
            synchronized (setCommandQueueThread) {
                setCommandQueueThread.notify();
            }

            if (currentSetCommand != null) {
                DebugLog.logError("DevicesCheckFragment", "setCommandTimeOutRun remove currentSetCommand " + String.valueOf(currentSetCommand));
                if (currentSetCommand.isSetCommand) {
                    SmartLinkApplication.current().post(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                if (waitDialogShown) {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                }
                            }
                            DialogHelper.showToast(getActivity(), getString(R.string.yzk_my_home_message_0a01));
                        }
                    });
                }

                if (currentSetCommand.forceSend && currentSetCommand.protocolData != null) {
                    final TcpClient lanClient = currentSetCommand.protocolData;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            DebugLog.logError("DevicesCheckFragment", "commandTimeOutRun close lan tcpClient");
                            lanClient.close();
                        }
                    }).start();
                }
            }
        }
    };
    /**
     * Timeout for switch-off commands: it appends the timeout line for the device in payload,
     * posts the updated report, releases the set queue and closes the LAN socket on a new thread.
     * payload must be the DeviceControllerObject that addShutdownCommand stored, or the cast
     * fails.
     */
    private Runnable shutdownCommandTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }

            DebugLog.logError("DevicesCheckFragment", "shutdownCommandTimeOutRun.run()");
            if (currentSetCommand != null) {
                DebugLog.logError("DevicesCheckFragment", "shutdownCommandTimeOutRun remove OldestCommand " + String.valueOf(currentSetCommand));
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) currentSetCommand.payload;
                resultText.append(getString(R.string.devices_check_result_5, deviceControllerObject.getDisplayName()));
                resultText.append("\n\n");
                SmartLinkApplication.current().post(new Runnable() {

                    @Override
                    public void run() {
                        resultDialog.setMessage(resultText.toString());
                    }
                });
                synchronized (setCommandQueueThread) {
                    setCommandQueueThread.notify();
                }

                if (currentSetCommand.forceSend && currentSetCommand.protocolData != null) {
                    final TcpClient lanClient = currentSetCommand.protocolData;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            DebugLog.logError("DevicesCheckFragment", "shutdownCommandTimeOutRun close lan tcpClient");
                            lanClient.close();
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * 空闲时开始一轮设备检查，否则30秒后再试
     */
    private Runnable autoDeviceCheckRunnable = new Runnable() {

        @Override
        public void run() {
            DebugLog.debugPrint("DevicesCheckFragment", "autoDeviceCheckRun.run()");
            // isChecking covers only the what 1 branch while it builds and commits this round's
            // commands; the queries themselves run later from the queue, so a new round can begin
            // while earlier queries are still waiting.
            if (isAdded() && SessionManager.getInstance().isOnline()) {
                if (!isChecking) {
                    sendCommandHandler.sendEmptyMessage(1);
                    return;
                }
            }
            SmartLinkApplication.current().postDelayed(this, 30000L);
        }
    };

    /**
     * Decides whether one device joins this round. It returns silently while the session is
     * offline. It stores error 6 when the protocol is unsupported and error 7 when authorization
     * has expired, and commits the device to commandScheduler only when a LAN config exists and is
     * not offline. A device with no LAN config gets neither a command nor a new error code, so
     * unless an older code is stored its row shows -1 with connection status 0.
     */
    private void buildNextDeviceCheckCommand(DeviceControllerObject device, boolean forceCheck) {
        if (!SessionManager.getInstance().isOnline()) {
            return;
        }
        DebugLog.debugPrint("DevicesCheckFragment", "buildNextDeviceCheckCommand() start " + device.getDisplayName());
        if (!device.isSupportedProtocol()) {
            DebugLog.debugPrint("DevicesCheckFragment", "\u534f\u8bae\u4e0d\u652f\u6301" + device.getDisplayName());
            putErrorCode(device.id, 6);
            return;
        }
        if (device.isExpired()) {
            DebugLog.debugPrint("DevicesCheckFragment", "buildNextDeviceCheckCommand() current device is authorizeOutdate, not need to check.");
            putErrorCode(device.id, 7);
            return;
        }
        // The config is looked up by the device's mac, matching the mac-keyed map that
        // loadLanConfigFromServer stores.
        LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(device.mac);
        if (localTcpServerConfig != null && !localTcpServerConfig.isOffline) {
            commandScheduler.tryCommit(device);
            return;
        }
        DebugLog.debugPrint("DevicesCheckFragment", "buildNextDeviceCheckCommand() current device is offline, not need to check.");
    }

    /**
     * Queues a switch-off only for protocols 1, 2, 8, 9, 16 and 37; other devices are skipped
     * without a report line. The command type id steers the set prepare step to detailType 3 and
     * the reply into onReceiveShutdown, and payload carries the device whose name goes into each
     * report line.
     */
    private void addShutdownCommand(boolean forceSend, DeviceControllerObject device) {
        int protocol = device.protocol;
        if (protocol == 2 || protocol == 1 || protocol == 8 || protocol == 9 || protocol == 37 || protocol == 16) {
            Command command = ProtocolFactory.buildSystemSwitchCommand(null, device, false);
            command.forceSend = forceSend;
            command.iconResId = R.id.command_type_shutdown_devices;
            // pendingCount receives the same id that both send handlers treat as their prepare
            // step.
            command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
            command.payload = device;
            setCommandQueueThread.addCommand(command);
        }
    }

    private void closeAllSetTcpClient() {
    }

    /**
     * errorCodeMap is written from the send thread, the reply loopers and posted runnables and
     * read during binding, so every access locks on the map itself. A newer code for the same sid
     * replaces the older one; -1 marks a successful reply.
     */
    private void putErrorCode(long sid, int errorCode) {
        synchronized (errorCodeMap) {
            errorCodeMap.put(sid, errorCode);
        }
    }

    /**
     * Builds the cloud client without opening it here; the prepare branches call open() when
     * isOpen() is false. In develop mode a wan_host of "host:port" is split on the colon and a
     * bare "host" gets port 4530. A value with two colons splits into three parts and also falls
     * back to the first part with 4530. Example: "devhost:6000" gives host devhost, port 6000. A
     * non-numeric port makes Integer.valueOf throw NumberFormatException out of onCreate.
     */
    private RuleSpec createCloudUdpClient() {
        DebugLog.debugPrint("DevicesCheckFragment", "createCloudUdpClient()");
        boolean developMode = DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false);
        String wanHost = DevelopConfigManager.getInstance().getString("wan_host", "");
        RuleSpec client;
        if (developMode && !TextUtils.isEmpty(wanHost)) {
            DebugLog.debugPrint("DevicesCheckFragment", "initCloudTcpClient develop mode");
            String[] hostAndPort = wanHost.split(":");
            client = hostAndPort.length == 2 ? new RuleSpec(hostAndPort[0], Integer.valueOf(hostAndPort[1]).intValue()) : new RuleSpec(hostAndPort[0], 4530);
        } else {
            DebugLog.debugPrint("DevicesCheckFragment", "initCloudTcpClient product mode");
            // Product mode uses the fixed host with port 4530.
            client = new RuleSpec("203.0.113.10", 4530);
        }
        return client;
    }

    /**
     * Reloads every device's LAN reachability from the gateway service, then starts a check round.
     * It returns at once without a current home or while a load is running. It stops the pending
     * auto round, empties both queues and shows a non-cancelable dialog, so commands built from
     * the old configs are dropped before the new ones arrive.
     */
    private void loadLanConfigFromServer(final boolean forceCheck) {
        if (AddressInfo.current == null) {
            return;
        }
        if (lanConfigLoading) {
            DebugLog.logError("DevicesCheckFragment", "loadLanConfigFromServer is running, just ignore this call");
            return;
        }
        // Removing the auto round first keeps it from posting what 1 while the configs are being
        // replaced.
        SmartLinkApplication.current().removeCallbacks(autoDeviceCheckRunnable);
        lanConfigLoading = true;
        lanConfigLoaded = false;
        // Both queues are cleared because their commands carry routes chosen from the configs that
        // are about to be replaced.
        commandQueueThread.clearCommandQueue();
        setCommandQueueThread.clearCommandQueue();
        if (lanConfigDialog == null) {
            lanConfigDialog = new ProgressDialog(getActivity());
            lanConfigDialog.setMessage(getString(R.string.devices_check_message_1));
            lanConfigDialog.setCancelable(false);
        }
        lanConfigDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.uid);
            jsonObject.put("pwd", userInfo.pwd);
            jsonObject.put("home_id", AddressInfo.current.homeId);
            GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequestChecked("xygj.device.controller.lan.config.query", jsonObject, false), new RequestHelper.RequestCallback() {

                @Override
                public void onComplete(ApiResponse response) {
                    // On success it wakes both queue threads and stores the load time that onStart
                    // compares against ten minutes. It then broadcasts the LAN config refresh
                    // event and posts what 1 with arg1 1 when forceCheck was set. On failure it
                    // shows the server message and retries the auto round after 30 s, leaving
                    // lanConfigLoaded false.
                    lanConfigDialog.dismiss();
                    lanConfigLoading = false;
                    if (response.isSuccess()) {
                        lanConfigLoaded = true;
                        adapter.notifyDataSetChanged();
                        synchronized (commandQueueThread) {
                            commandQueueThread.notify();
                        }
                        synchronized (setCommandQueueThread) {
                            setCommandQueueThread.notify();
                        }
                        // commit() writes synchronously, so onStart on a later visit reads this
                        // time even if the process stops soon after.
                        PreferenceHelper.getInstance().firstLaunchPrefs.edit().putLong("last_check_lan_config_time", new Date().getTime()).commit();
                        DeviceChangeEvent event = new DeviceChangeEvent();
                        event.eventId = R.id.model_refresh_device_lan_config;
                        EventBus.getDefault().post(event);
                        // Removing the auto round again drops any round scheduled while the
                        // request was out, so the explicit what 1 below is the only start.
                        SmartLinkApplication.current().removeCallbacks(autoDeviceCheckRunnable);
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = forceCheck ? 1 : 0;
                        sendCommandHandler.sendMessage(message);
                    } else {
                        DialogHelper.showToast(getActivity(), response.message);
                        SmartLinkApplication.current().postDelayed(autoDeviceCheckRunnable, 30000L);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        DebugLog.debugPrint("DevicesCheckFragment", "loadLanConfigFromServer closeAllSetTcpClient() " + response.result);
                        closeAllSetTcpClient();
                        HashMap<String, LocalTcpServerConfig> configs = new HashMap<>();
                        int length = response.dataArray.length();
                        boolean developMode = DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false);
                        boolean connectLanAllow = DevelopConfigManager.getInstance().getBoolean("connect_lan_allow", true);
                        for (int i = 0; i < length; i++) {
                            try {
                                LocalTcpServerConfig config = LocalTcpServerConfig.fromJson(response.dataArray.getJSONObject(i));
                                if (developMode && connectLanAllow) {
                                    String lanHost = DevelopConfigManager.getInstance().getString("lan_host", "");
                                    if (developMode && !TextUtils.isEmpty(lanHost)) {
                                        DebugLog.debugPrint("DevicesCheckFragment", "tryConnectLocalTcpServer DevelopModeHelper has the lan host configuration, so just directly connect it, hostAndPort " + lanHost);
                                        String[] hostAndPort = lanHost.split(":");
                                        config.isOffline = false;
                                        config.isInLan = true;
                                        config.localIp = hostAndPort[0];
                                    }
                                }
                                configs.put(config.deviceMac, config);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ControllerManager.getInstance().replaceLocalTcpServerConfigMap(configs);
                        DebugLog.debugPrint("DevicesCheckFragment", "bindView loadLanConfigFromServer saveMacLocalTcpServerConfig()");
                        ControllerManager.getInstance().saveLocalTcpServerConfig();
                        response.result = Boolean.TRUE;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a reply to the switch-off command in currentSetCommand. A cloud error ends the
     * command with the offline line when code is -2 and the error line with the server message
     * otherwise. A state that does not decode, or decodes with connected set, is ignored and
     * leaves shutdownCommandTimeOutRunnable armed. A decoded state updates ControllerManager and
     * the visible row, appends the success line, closes the LAN socket and releases the set queue.
     */
    private void onReceiveShutdown(boolean fromWan, byte[] data, int size) {
        Command command = currentSetCommand;
        try {
            // Only the first size bytes are valid, so they are copied into an array of exactly
            // that length before any conversion.
            byte[] received = new byte[size];
            System.arraycopy(data, 0, received, 0, size);
            String result;
            if (!fromWan) {
                result = ByteUtils.bytesToHex(received, "");
                DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown receive date from LAN " + result);
            } else {
                ApiResponse response = ApiResponse.parse(new String(received));
                response.body = response.body.replaceAll(" ", "");
                if (!response.isSuccess()) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown receive date from WAN " + response.message);
                    // With no pending command a cloud error is dropped and the set queue is not
                    // notified.
                    if (command != null) {
                        DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown remove shutdownCommandTimeOutRun");
                        SmartLinkApplication.current().removeCallbacks(shutdownCommandTimeOutRunnable);
                        DeviceControllerObject deviceControllerObject = (DeviceControllerObject) command.payload;
                        if (response.code == -2) {
                            resultText.append(getString(R.string.devices_check_result_3, deviceControllerObject.getDisplayName()));
                        } else {
                            resultText.append(getString(R.string.devices_check_result_2, deviceControllerObject.getDisplayName(), response.message));
                        }
                        resultText.append("\n\n");
                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                resultDialog.setMessage(resultText.toString());
                            }
                        });
                        // The command is cleared before the notify so the next send starts with no
                        // stale pending command.
                        currentSetCommand = null;
                        synchronized (setCommandQueueThread) {
                            setCommandQueueThread.notify();
                        }
                    }
                    return;
                }
                result = response.body;
                DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown receive date from WAN " + result);
            }
            // The command is passed to the decoder together with the text; for a cloud reply the
            // text is the body with spaces removed.
            DeviceState deviceState = ProtocolFactory.decodeMessage(result, command);
            if (deviceState == null) {
                DebugLog.logError("DevicesCheckFragment", "onReceiveShutdown \u6ca1\u6709\u89e3\u6790\u5230\u7ed3\u679c, \u5ffd\u7565");
                return;
            }
            // A state with connected set does not end the command; the timeout or a later frame
            // does.
            if (deviceState.connected) {
                DebugLog.logError("DevicesCheckFragment", "onReceiveShutdown \u5fc3\u8df3\u5305\uff0c\u5ffd\u7565, \u5f53\u524dcommand=" + command);
                return;
            }
            DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown remove shutdownCommandTimeOutRun");
            SmartLinkApplication.current().removeCallbacks(shutdownCommandTimeOutRunnable);
            currentSetCommand = null;
            ControllerManager.getInstance().prepareReceivedNewController(command, deviceState);
            final ControllerResultEvent event = new ControllerResultEvent(command, deviceState);
            // retryDelay of -1 marks the command as answered for whoever reads the event.
            event.command.retryDelay = -1;
            SmartLinkApplication.current().post(new Runnable() {

                @Override
                public void run() {
                    Integer position = positionMap.get(event.command.sid);
                    if (position != null) {
                        DeviceCheckEntry viewHolder = findDeviceCheckItemView(position);
                        if (viewHolder != null) {
                            AbstractDeviceCheckView deviceView = viewHolder.result;
                            if (deviceView != null) {
                                deviceView.setControllerResultReceiveEvent(event);
                            }
                        }
                    }
                }
            });
            DeviceControllerObject deviceControllerObject = (DeviceControllerObject) command.payload;
            resultText.append(getString(R.string.devices_check_result_1, deviceControllerObject.getDisplayName()));
            resultText.append("\n\n");
            SmartLinkApplication.current().post(new Runnable() {

                @Override
                public void run() {
                    resultDialog.setMessage(resultText.toString());
                }
            });
            // Only a LAN-routed command owns a socket to close; a cloud command shares
            // setCloudTcpClient.
            if (command.forceSend && command.protocolData != null) {
                DebugLog.debugPrint("DevicesCheckFragment", "onReceiveShutdown close lan tcpClient");
                command.protocolData.close();
            }
            synchronized (setCommandQueueThread) {
                setCommandQueueThread.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches a query reply to oldestCommand. Cloud errors end the command: set commands call
     * onCommandFailed and drop the dialog, and queries store error 1 when code is -2. A cloud
     * reply with commandType 2 and body OK is an acknowledgement without state. Any other frame is
     * decoded. On success the timeout is removed and the row is updated 200 ms later. Then either
     * parentCommand is sent next on the same route or the query queue is released.
     */
    private void onResultReceive(boolean fromWan, byte[] data, int size) {
        if (fromWan) {
            DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive wan begin");
        } else {
            DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive lan begin");
        }
        // Read once into a local so the clears of oldestCommand later in this method do not lose
        // the command being handled.
        Command command = oldestCommand;
        try {
            byte[] received = new byte[size];
            System.arraycopy(data, 0, received, 0, size);
            String result;
            if (!fromWan) {
                result = ByteUtils.bytesToHex(received, "");
                DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive receive date from LAN " + result);
            } else {
                final ServiceResult serviceResult = ServiceResult.parse(new String(received));
                serviceResult.body = serviceResult.body.replaceAll(" ", "");
                if (!serviceResult.isSuccess()) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive receive date from WAN " + serviceResult.message);
                    if (command != null) {
                        DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive remove commandTimeOutRun");
                        SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
                        oldestCommand = null;
                        if (command.isSetCommand) {
                            onCommandFailed(command);
                            SmartLinkApplication.current().post(new Runnable() {

                                @Override
                                public void run() {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                    DialogHelper.showToast(getActivity(), serviceResult.message);
                                }
                            });
                        }
                        // A failed query frees the checking marker and moves on; codes other than
                        // -2 leave the row's earlier error code in place.
                        if (!command.isSetCommand) {
                            checkingSid = -1;
                            // Example: the cloud answers with code -2, so the row's error code
                            // becomes 1 and the list is redrawn on the posting thread.
                            if (serviceResult.code == -2) {
                                putErrorCode(command.sid, 1);
                                SmartLinkApplication.current().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            DebugLog.logError("DevicesCheckFragment", "onResultReceive \u67e5\u8be2\u5931\u8d25\uff0c\u5f00\u59cb\u4e0b\u4e00\u4e2a\u68c0\u67e5");
                        }
                        DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive wan commandQueueThread.notify()");
                        synchronized (commandQueueThread) {
                            commandQueueThread.notify();
                        }
                    }
                    return;
                }
                result = serviceResult.body;
                DebugLog.logError("DevicesCheckFragment", "onResultReceive currentCommand " + command.toString());
                DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive from wan commandType=" + serviceResult.json.optInt("commandType") + ", data=" + result);
                // An acknowledgement carries no device state, so it posts an empty
                // ControllerResultEvent on EventBus with the command attached instead of updating
                // a row, and releases the query queue.
                if (serviceResult.json.optInt("commandType") == 2 && "OK".equalsIgnoreCase(serviceResult.body)) {
                    oldestCommand = null;
                    command.retryDelay = -1;
                    ControllerResultEvent okEvent = ControllerResultEvent.empty();
                    okEvent.command = command;
                    EventBus.getDefault().post(okEvent);
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive wan commandQueueThread.notify()");
                    synchronized (commandQueueThread) {
                        commandQueueThread.notify();
                    }
                    return;
                }
            }
            // Reached by LAN frames, and by cloud frames only after the command was already
            // dereferenced above; a LAN frame arriving with nothing pending is dropped.
            if (command == null) {
                DebugLog.logError("DevicesCheckFragment", "onResultReceive \u6ca1\u6709\u627e\u5230\u547d\u4ee4\uff0c\u76f4\u63a5\u5ffd\u7565\u5df2\u6536\u5230\u7684\u6570\u636e");
                return;
            }
            DeviceState deviceState = ProtocolFactory.decodeMessage(result, command);
            // An undecodable frame keeps the command pending but sets retryDelay to 8. If no good
            // frame follows, commandTimeOutRunnable stores 8 as the row's error code. If one does
            // follow, the branch below treats the command as answered with an error.
            if (deviceState == null) {
                DebugLog.logError("DevicesCheckFragment", "onResultReceive \u6ca1\u6709\u89e3\u6790\u5230\u7ed3\u679c, \u5ffd\u7565");
                command.retryDelay = 8;
                return;
            }
            // A state with connected set leaves the command and its timeout untouched.
            if (deviceState.connected) {
                DebugLog.logError("DevicesCheckFragment", "onResultReceive \u5fc3\u8df3\u5305\uff0c\u5ffd\u7565, \u5f53\u524dcommand=" + command);
                return;
            }
            DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive remove commandTimeOutRun");
            SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
            if (command.isSetCommand) {
                SmartLinkApplication.current().post(new Runnable() {

                    @Override
                    public void run() {
                        waitDialogShown = false;
                        commandDialog.dismiss();
                    }
                });
            } else {
                checkingSid = -1;
                DebugLog.logError("DevicesCheckFragment", "\u67e5\u8be2\u547d\u4ee4\uff0c\u91cd\u7f6e\u5f53\u524d\u68c0\u67e5\u7684sid\u4e3a-1");
            }
            oldestCommand = null;
            // Worked case: the first frame does not decode and sets retryDelay to 8, then a second
            // frame decodes. The command ends here but skips the ControllerManager and row update.
            // markedOldAt becomes -1, which makes matches return true at the next check.
            if (command.retryDelay != 8) {
                ControllerManager.getInstance().prepareReceivedNewController(command, deviceState);
                final ControllerResultEvent event = new ControllerResultEvent(command, deviceState);
                event.command.retryDelay = -1;
                // The row update runs 200 ms later and reaches only a row that is on screen, found
                // through positionMap. The -1 success code is stored only in that case, so an
                // off-screen row keeps any older error code.
                SmartLinkApplication.current().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Integer position = positionMap.get(event.command.sid);
                        if (position != null) {
                            DeviceCheckEntry viewHolder = findDeviceCheckItemView(position);
                            if (viewHolder != null) {
                                AbstractDeviceCheckView deviceView = viewHolder.result;
                                if (deviceView != null) {
                                    // -1 is the success marker; bindDeviceView shows it unchanged
                                    // on later binds.
                                    putErrorCode(event.command.sid, -1);
                                    deviceView.setControllerResultReceiveEvent(event);
                                    if (!event.command.isSetCommand) {
                                        deviceView.setChecking(false);
                                    }
                                } else {
                                    DebugLog.logError("DevicesCheckFragment", "\u6ca1\u6709\u627e\u5230deviceCheckItemView\u6765\u66f4\u65b0\u6570\u636e");
                                }
                            }
                        }
                    }
                }, 200L);
            } else {
                DebugLog.logError("DevicesCheckFragment", "onResultReceive command=" + command + ",\u627e\u5230\u7ed3\u679c errorCode_response_error, \u91cd\u8bbe\u7f6e lastTimeForCheck = -1");
                command.markedOldAt = -1L;
            }
            // parentCommand chains a follow-up. It inherits this command's route flag and goes
            // back through sendCommand, which queues it for a fresh prepare step. The query queue
            // is notified only when a command has no parentCommand.
            Command nextCommand = command.parentCommand;
            if (nextCommand == null) {
                if (command.forceSend && command.protocolData != null) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive close lan tcpClient");
                    command.protocolData.close();
                }
                synchronized (commandQueueThread) {
                    commandQueueThread.notify();
                }
            } else {
                nextCommand.forceSend = command.forceSend;
                sendCommand(nextCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set-queue counterpart of onResultReceive, matched against currentSetCommand, with switch-off
     * commands diverted to onReceiveShutdown first. Errors and acknowledgements release the set
     * queue, and the dialog is dismissed only while waitDialogShown is true. After a decoded reply
     * the dialog is closed for a non-silent cloud command or for a silent command with needsAck.
     */
    private void onSetCommandResultReceive(boolean fromWan, byte[] data, int size) {
        if (fromWan) {
            DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive wan begin");
        } else {
            DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive lan begin");
        }
        Command command = currentSetCommand;
        // The switch-off type id set by addShutdownCommand is what routes the reply; sendCommand
        // stamps every other command with the check type instead.
        if (command != null && command.iconResId == R.id.command_type_shutdown_devices) {
            onReceiveShutdown(fromWan, data, size);
            return;
        }
        try {
            byte[] received = new byte[size];
            System.arraycopy(data, 0, received, 0, size);
            String result;
            if (!fromWan) {
                result = ByteUtils.bytesToHex(received, "");
                DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive receive date from LAN " + result);
            } else {
                final ServiceResult serviceResult = ServiceResult.parse(new String(received));
                serviceResult.body = serviceResult.body.replaceAll(" ", "");
                // A cloud error for a set command calls onCommandFailed, the hook subclasses can
                // override, before the dialog is dismissed and the message shown.
                if (!serviceResult.isSuccess()) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive receive date from WAN " + serviceResult.message);
                    if (command != null) {
                        DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive remove commandTimeOutRun");
                        SmartLinkApplication.current().removeCallbacks(setCommandTimeOutRunnable);
                        currentSetCommand = null;
                        if (command.isSetCommand) {
                            onCommandFailed(command);
                            SmartLinkApplication.current().post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (stateLock) {
                                        if (waitDialogShown) {
                                            waitDialogShown = false;
                                            commandDialog.dismiss();
                                        }
                                    }
                                    DialogHelper.showToast(getActivity(), serviceResult.message);
                                }
                            });
                        }
                        synchronized (setCommandQueueThread) {
                            setCommandQueueThread.notify();
                        }
                    }
                    return;
                }
                result = serviceResult.body;
                DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive receive date from WAN " + result);
                DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive onResultReceive from wan commandType=" + serviceResult.json.optInt("commandType") + ", data=" + result);
                if (serviceResult.json.optInt("commandType") == 2 && "OK".equalsIgnoreCase(serviceResult.body)) {
                    currentSetCommand = null;
                    command.retryDelay = -1;
                    ControllerResultEvent okEvent = ControllerResultEvent.empty();
                    okEvent.command = command;
                    EventBus.getDefault().post(okEvent);
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive wan commandQueueThread.notify()");
                    synchronized (setCommandQueueThread) {
                        setCommandQueueThread.notify();
                    }
                    return;
                }
            }
            if (command == null) {
                DebugLog.logError("DevicesCheckFragment", "onSetCommandResultReceive \u6ca1\u6709\u627e\u5230\u547d\u4ee4\uff0c\u76f4\u63a5\u5ffd\u7565\u5df2\u6536\u5230\u7684\u6570\u636e");
                return;
            }
            DeviceState deviceState = ProtocolFactory.decodeMessage(result, command);
            if (deviceState == null) {
                DebugLog.logError("DevicesCheckFragment", "onSetCommandResultReceive \u6ca1\u6709\u89e3\u6790\u5230\u7ed3\u679c, \u5ffd\u7565");
                // A later decoded frame still updates the row here, because this method has no
                // retryDelay 8 branch; the success block overwrites retryDelay with -1.
                command.retryDelay = 8;
                return;
            }
            if (deviceState.connected) {
                DebugLog.logError("DevicesCheckFragment", "onSetCommandResultReceive \u5fc3\u8df3\u5305\uff0c\u5ffd\u7565, \u5f53\u524dcommand=" + command);
                return;
            }
            DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive remove commandTimeOutRun");
            SmartLinkApplication.current().removeCallbacks(setCommandTimeOutRunnable);
            if (command.isSetCommand) {
                // This dismiss rule pairs with the show rule in the set handler's what 2 branch; a
                // non-silent LAN command never showed the dialog, so nothing is dismissed for it.
                if (fromWan && !command.silent) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive \u5f53\u524d\u662f\u4e00\u4e2a\u8bbe\u7f6e\u547d\u4ee4\uff0c\u6211\u4eecdismiss\u7b49\u5f85\u6846");
                    SmartLinkApplication.current().post(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                if (waitDialogShown) {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (command.silent && command.needsAck) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onResultReceive \u5f53\u524d\u662f\u4e00\u4e2a\u5e8f\u5217\u8bbe\u7f6e\u547d\u4ee4\u7684\u7ed3\u675f\uff0c\u6211\u4eecdismiss\u7b49\u5f85\u6846");
                    SmartLinkApplication.current().post(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                if (waitDialogShown) {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
            // Cleared before the state is applied, so a frame arriving after this point finds no
            // pending command.
            currentSetCommand = null;
            ControllerManager.getInstance().prepareReceivedNewController(command, deviceState);
            final ControllerResultEvent event = new ControllerResultEvent(command, deviceState);
            event.command.retryDelay = -1;
            // Same delayed update as for queries, but the row's checking flag is not touched,
            // since set commands never set it.
            SmartLinkApplication.current().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Integer position = positionMap.get(event.command.sid);
                    if (position != null) {
                        DeviceCheckEntry viewHolder = findDeviceCheckItemView(position);
                        if (viewHolder != null) {
                            AbstractDeviceCheckView deviceView = viewHolder.result;
                            if (deviceView != null) {
                                putErrorCode(event.command.sid, -1);
                                deviceView.setControllerResultReceiveEvent(event);
                            } else {
                                DebugLog.logError("DevicesCheckFragment", "onSetCommandResultReceive \u6ca1\u6709\u627e\u5230deviceCheckItemView\u6765\u66f4\u65b0\u6570\u636e");
                            }
                        }
                    }
                }
            }, 200L);
            // A chained set command inherits the route flag and is queued through sendCommand; the
            // set queue is released only at the end of the chain.
            Command nextCommand = command.parentCommand;
            if (nextCommand == null) {
                if (command.forceSend && command.protocolData != null) {
                    DebugLog.debugPrint("DevicesCheckFragment", "onSetCommandResultReceive close lan tcpClient");
                    command.protocolData.close();
                }
                synchronized (setCommandQueueThread) {
                    setCommandQueueThread.notify();
                }
            } else {
                nextCommand.forceSend = command.forceSend;
                sendCommand(nextCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens the Wi-Fi change screen directly. Item 1 asks for confirmation and opens the
     * test mode screen only while Wi-Fi is connected, otherwise it shows a toast. Any other item
     * does nothing.
     */
    private void showGatewayOptionsDialog(final DeviceControllerObject device) {
        new AlertDialog.Builder(getActivity()).setItems(R.array.yzk_yzk_room_device_category_manage_items_0057, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    if (which == 1) {
                        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_confirm_0292), new DialogHelper.DialogCallback() {

                            @Override
                            public void onConfirm(DialogInterface dialogInterface) {
                                super.onConfirm(dialogInterface);
                                if (SessionManager.getInstance().isWifiConnected()) {
                                    HFGatewayTestModeFragment.launch(getActivity(), device, null);
                                } else {
                                    DialogHelper.showToast(getActivity(), getString(R.string.yzk_yzk_room_device_category_manage_message_04d3));
                                }
                            }
                        });
                    }
                } else {
                    ChangeHFWifiDeviceControllerFragment.launch(getActivity(), device, null);
                }
            }
        }).show();
    }

    /**
     * Starts a switch-off pass over the type "1" devices gathered by the last check round. With an
     * empty waiting list it returns without showing anything, so it has no effect before the first
     * round has filled the list. The report dialog and its StringBuilder are created once and
     * reset for each pass.
     */
    private void shutdownAll() {
        DebugLog.debugPrint("DevicesCheckFragment", "shutdownAll " + waitForCheckingDevices.size());
        if (waitForCheckingDevices.size() == 0) {
            return;
        }
        // The Done button clears the query queue again, so queries queued during the pass are
        // dropped when the report is closed.
        if (resultDialog == null) {
            resultText = new StringBuilder();
            resultDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.devices_check_title_1).setCancelable(false).setMessage("")
                    .setNegativeButton(R.string.menu_done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commandQueueThread.clearCommandQueue();
                        }
                    }).create();
        }
        // The query queue is cleared before the pass; switch-off commands go to the set queue and
        // are not cleared here.
        commandQueueThread.clearCommandQueue();
        closeAllSetTcpClient();
        // Resetting the shared builder and the dialog message keeps a previous pass's lines out of
        // this report.
        resultText.setLength(0);
        resultDialog.setMessage(resultText.toString());
        resultDialog.show();
        TaskRunner.run(new TaskRunner.Task() {

            @Override
            public Object doInBackground() {
                // Filtering and queuing under the list's lock keeps the pass consistent with
                // deviceChangeEvent edits made on the main thread; addShutdownCommand may still
                // skip some of these devices by protocol.
                synchronized (waitForCheckingDevices) {
                    List<DeviceControllerObject> normalDevices = new ArrayList<>(waitForCheckingDevices.size());
                    for (DeviceControllerObject device : waitForCheckingDevices) {
                        if (device.deviceType.equals("1")) {
                            normalDevices.add(device);
                        }
                    }
                    for (DeviceControllerObject device : normalDevices) {
                        addShutdownCommand(true, device);
                    }
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onRequestStart() {
            }
        });
    }

    /**
     * Runs on the main thread through EventBus. A home change empties the waiting list and the
     * scheduler and reloads the tab. Update and delete events carrying a DeviceControllerObject
     * patch the waiting list by id, and deleting a type "3" device empties both. Other event ids
     * are ignored. The adapter is refreshed even when the device was not in the waiting list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        int what = event.eventId;
        if (what != R.id.model_update_device_controller && what != R.id.model_delete_device_controller && what != R.id.model_delete_default_device_controller) {
            // The home change clears both under the list's lock, so the next what 1 rebuilds the
            // list for the new home.
            if (what == R.id.event_home_changed) {
                DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent event_home_changed, clear waitForCheckingDeviceList and initTabListData");
                synchronized (waitForCheckingDevices) {
                    waitForCheckingDevices.clear();
                    commandScheduler.clear();
                }
                adapter.setDevices(getDevicesForTab(tabLayout.getSelectedTabPosition()));
            }
        } else {
            // Events whose data is not a DeviceControllerObject are ignored, even for the update
            // and delete ids.
            Object data = event.data;
            if (data instanceof DeviceControllerObject) {
                DeviceControllerObject device = (DeviceControllerObject) data;
                synchronized (waitForCheckingDevices) {
                    DeviceControllerObject existed = null;
                    int index = 0;
                    for (DeviceControllerObject controller : waitForCheckingDevices) {
                        if (controller.id == device.id) {
                            existed = controller;
                            break;
                        }
                        index++;
                    }
                    synchronized (waitForCheckingDevices) {
                        if (existed != null) {
                            int changeType = event.eventId;
                            if (changeType == R.id.model_update_device_controller) {
                                DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent forCheck update exsited device#" + device.getDisplayName());
                                // Removing and re-inserting at the saved index keeps the check
                                // order; tryRemove drops the scheduler's entry for the old
                                // object's id.
                                waitForCheckingDevices.remove(existed);
                                commandScheduler.tryRemove(existed.id);
                                waitForCheckingDevices.add(index, device);
                            } else if (changeType == R.id.model_delete_device_controller || changeType == R.id.model_delete_default_device_controller) {
                                // Deleting a type "3" device empties the whole list, so the next
                                // what 1 rebuilds it from ControllerManager.
                                if (device.deviceType.equals("3")) {
                                    DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent forCheck delete a gateway, clear waitForCheckingDeviceList");
                                    waitForCheckingDevices.clear();
                                    commandScheduler.clear();
                                } else {
                                    DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent forCheck delete exsited device#" + existed.getDisplayName());
                                    waitForCheckingDevices.remove(existed);
                                    commandScheduler.tryRemove(existed.id);
                                }
                            }
                        }
                    }
                    // The adapter follows the event type: an update reloads the selected tab, and
                    // a delete removes one row or, for a type "3" device, reloads the tab.
                    int eventWhat = event.eventId;
                    if (eventWhat == R.id.model_update_device_controller) {
                        adapter.setDevices(getDevicesForTab(tabLayout.getSelectedTabPosition()));
                    } else if (eventWhat == R.id.model_delete_device_controller || eventWhat == R.id.model_delete_default_device_controller) {
                        if (device.deviceType.equals("3")) {
                            DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent forCheck delete a gateway, initTabListData");
                            adapter.setDevices(getDevicesForTab(tabLayout.getSelectedTabPosition()));
                        } else {
                            DebugLog.debugPrint("DevicesCheckFragment", "deviceChangeEvent forCheck delete a device " + device.getDisplayName());
                            adapter.removeDevice(device);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Maps the protocol to a row view class; several protocols share a class, and any protocol not
     * listed gets PlaceholderCheckItemView.
     */
    protected AbstractDeviceCheckView createDeviceView(Context context, DeviceControllerObject device) {
        AbstractDeviceCheckView view = null;
        switch (device.protocol) {
            case 1:
            case 8:
            case 2:
            case 9:
            case 16:
            case 17:
            case 39:
                view = new ModeCheckItemView(getActivity());
                break;
            case 3:
            case 32:
                view = new DetailedCheckItemView(getActivity());
                break;
            case 0:
                view = new StatusCheckView(getActivity());
                break;
            case 4:
            case 62:
                view = new ElectricalCheckView(getActivity());
                break;
            case 7:
            case 35:
            case 36:
                view = new ACPanelDeviceView(getActivity());
                break;
            case 5:
            case 6:
                view = new ACHostDeviceView(getActivity());
                break;
            case 12:
                view = new ACPanelSimpleDeviceView(getActivity());
                break;
            case 14:
                view = new DetailedCheckView(getActivity());
                break;
            case 15:
                view = new BaudRateCheckView(getActivity());
                break;
            case 30:
            case 61:
                view = new DetailedCheckItemView(getActivity());
                break;
            case 19:
                view = new ACDeviceCheckView(getActivity());
                break;
            case 26:
                view = new MeterCheckView(getActivity());
                break;
            case 37:
                view = new SummaryCheckItemView(getActivity());
                break;
            case 60:
                view = new StatusCheckView(getActivity());
                break;
            default:
                view = new PlaceholderCheckItemView(getActivity());
                break;
        }
        return view;
    }

    /**
     * The view type is the protocol number itself, 0 for a type "3" device, or the last slot (120
     * - 1 = 119) when ProtocolFactory has no message for the protocol. Example: protocol 26 with a
     * known message gives 26, and the same protocol without one gives 119.
     */
    protected int getDeviceViewType(int postion, DeviceControllerObject object) {
        int result = object.protocol;
        if (object.deviceType.equals("3")) {
            result = 0;
        } else {
            if (ProtocolFactory.createMessage(object.protocol) == null) {
                result = adapter.getViewTypeCount() - 1;
            }
        }
        return result;
    }


    /**
     * Creates a row through createDeviceView when nothing is recycled, otherwise reuses the
     * DeviceCheckEntry kept in the view's tag. It then rebinds the row to this device and derives
     * its checking flag, connection status and error code. The fragment becomes the row's command
     * sender and click proxy, so row actions come back through sendCommand and onClick.
     */
    protected View bindDeviceView(final int position, View convertView, ViewGroup parent, final DeviceControllerObject controllerObject) {
        DeviceCheckEntry viewHolder;
        if (convertView == null) {
            viewHolder = new DeviceCheckEntry();
            AbstractDeviceCheckView deviceView = createDeviceView(getContext(), controllerObject);
            convertView = viewHolder.result = deviceView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceCheckEntry) convertView.getTag();
        }
        // The entry's timestamp field holds the device id, which then keys positionMap.
        viewHolder.timestamp = controllerObject.id;
        viewHolder.result.setSmartDeviceControllerObject(controllerObject);
        // Entries are overwritten on each bind but never removed, so a sid keeps the last position
        // it was drawn at.
        positionMap.put(viewHolder.timestamp, position);
        DebugLog.debugPrint("DevicesCheckFragment", "showViewMap add sid " + viewHolder.timestamp + ", position=" + position);
        // Only the device whose id equals checkingSid is drawn as checking; -1 marks no device.
        viewHolder.result.setChecking(controllerObject.id == checkingSid);

        if (!controllerObject.deviceType.equals("1")) {
            controllerObject.deviceType.equals("2");
        }
        //0没有配置，1在局域网，2在线但不在局域网，4离线
        Integer connected = 0;
        // Example: a config with isInLan true but no localIp and isOffline false gives 2, the same
        // config with isOffline true gives 4, and no config leaves 0.
        LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(controllerObject.mac);
        if (localTcpServerConfig != null) {
            if (localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                connected = 1;
            } else if (!localTcpServerConfig.isOffline) {
                connected = 2;
            } else {
                connected = 4;
            }
        } else {
            DebugLog.debugPrint("DevicesCheckFragment", "bindView localTcpServerConfig==null sid=" + controllerObject.id + ",mac=" + controllerObject.mac);
        }
        //显示在线情况
        viewHolder.result.setConnectedStatus(connected);

        //设置错误代码
        Integer errorCode;
        synchronized (errorCodeMap) {
            errorCode = errorCodeMap.get(controllerObject.id);
        }
        // With no stored code the row shows -1, or 1 when the config says offline; a stored code
        // always wins.
        if (errorCode == null) {
            errorCode = -1;
            if (connected.intValue() == 4) {
                errorCode = 1;
            }
        }
        viewHolder.result.setErrorCode(errorCode);
        viewHolder.result.updatePanel();

        // Both hooks point back at this fragment, so commands from a row pass through
        // sendCommand's offline check and routing.
        viewHolder.result.setOnSendCommand(this);
        viewHolder.result.setOnClickListenerProxy(this);
        return convertView;
    }
    /**
     * Tab 0 lists type "2" devices followed by type "1" devices. Tab 1 lists every device whose
     * type is not "1", "2", "8", "9" or "20". Any other position returns null, which the adapter
     * shows as empty. Both lists are new ArrayLists filled from getAllDevicesCopy and keep that
     * list's order within each type.
     */
    protected List<DeviceControllerObject> getDevicesForTab(int position) {
        List<DeviceControllerObject> allDevices = ControllerManager.getInstance().getAllDevicesCopy();
        if (position == 0) {
            //把智能开关排到前面
            List<DeviceControllerObject> copy = new ArrayList<>(allDevices.size());
            for (DeviceControllerObject controller : allDevices) {
                if (controller.deviceType.equals("2")) {
                    copy.add(controller);
                }
            }
            for (DeviceControllerObject controller : allDevices) {
                if (controller.deviceType.equals("1")) {
                    copy.add(controller);
                }
            }
            allDevices =  copy;
        } else if (position == 1) {
            List<DeviceControllerObject> copy = new ArrayList<>(allDevices.size());
            for (DeviceControllerObject controller : allDevices) {
                if (controller.deviceType.equals("2")
                        || controller.deviceType.equals("1")
                || controller.deviceType.equals("8")
                        || controller.deviceType.equals("9")
                        || controller.deviceType.equals("20")
                ) {
                } else {
                    copy.add(controller);
                }
            }
            allDevices =  copy;
        } else {
            allDevices = null;
        }

        return allDevices;
    }

    /**
     * Adding the first tab as selected fires onTabSelected, which fills the adapter with tab 0's
     * devices.
     */
    protected void addTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.devices_check_text_2), true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.devices_check_text_3), false);
    }

    /**
     * 通过可以见到的itemView来查找DeviceCheckItemView
     *
     * @param position
     * @return
     */
    private DeviceCheckEntry findDeviceCheckItemView(int position) {
        // Only rows on screen have a child view. Example: first visible 5, last 12, position 7
        // maps to child 2. Outside the range it returns null and callers skip their update.
        int firstVisiblePosition = deviceListView.getFirstVisiblePosition();
        int lastVisiblePosition = deviceListView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View child = deviceListView.getChildAt(position - firstVisiblePosition);
            DeviceCheckEntry tag = (DeviceCheckEntry) child.getTag();
            return tag;
        } else {
            DebugLog.logMessage("DevicesCheckFragment", "findeviceCheckItemViewViewHolder no find DeviceCheckItemView in ListView");
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.tab_inspect);
    }

    @Override
    public void onClick(View v) {
        DeviceCheckEntry viewHolder = null;
        DeviceControllerObject deviceControllerObject = null;
        switch (v.getId()) {
            case R.id.icon_change:
                viewHolder = (DeviceCheckEntry) v.getTag();
                deviceControllerObject = viewHolder.result.getSmartDeviceControllerObject();
                if (deviceControllerObject.deviceType.equals("3")) {
                    showGatewayOptionsDialog(deviceControllerObject);
                }
                break;
            case R.id.icon_remoter:
                viewHolder = (DeviceCheckEntry) v.getTag();
                deviceControllerObject = viewHolder.result.getSmartDeviceControllerObject();
                ControllerManager.getInstance().postSwitchControllerPanel(getActivity(), deviceControllerObject);
                break;
            case R.id.icon_bxk:
                viewHolder = (DeviceCheckEntry) v.getTag();
                deviceControllerObject = viewHolder.result.getSmartDeviceControllerObject();
                BxkViewFragment.launch(getActivity(), deviceControllerObject, null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up everything before the view exists: the wait dialog, the account, the adapter and
        // the two cloud clients. Then come the query thread with its queue and scheduler, and the
        // set thread with its queue. The two reply handlers on those loopers are built last. Each
        // queue thread is started and awaitReady is called before later steps use it.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration here pairs with the unregister in onDestroy, so device events arrive for
        // the fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
        commandDialog = new ProgressDialog(getActivity());
        commandDialog.setMessage(getString(R.string.devices_check_message_2));
        commandDialog.setCancelable(false);
        userInfo = AccountManager.getInstance().getAccount();

        adapter = new DeviceListAdapter(getActivity());
        // Two separate clients give query and set traffic their own connections and listeners.
        cloudTcpClient = createCloudUdpClient();
        setCloudTcpClient = createCloudUdpClient();


        HandlerThread sendThread = new HandlerThread("SendCommandWorkService", Process.THREAD_PRIORITY_FOREGROUND);
        sendThread.start();
        Looper looper = sendThread.getLooper();
        sendCommandHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                // 1: 开始检查, 2: 发送查询指令, 2131297057: 发送前准备连接
                if (msg.what == 1) {
                    // what 1 builds the waiting list if needed and commits every listed device; it
                    // sends nothing itself.
                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_CHECK_START enter");

                    // isChecking is set under stateLock, but autoDeviceCheckRunnable reads it
                    // without the lock.
                    synchronized (stateLock) {
                        isChecking = true;
                    }
                    // A new round starts with no row marked as checking.
                    checkingSid = -1;
                    boolean forceCheck = msg.arg1 == 1;
                    synchronized (waitForCheckingDevices) {
                        // The list is rebuilt only when empty, so it persists across rounds and
                        // afterwards changes only through deviceChangeEvent and onDestroy; each
                        // round resubmits every device in it.
                        if (waitForCheckingDevices.size() == 0) {
                            List<DeviceControllerObject> normalDevices = new ArrayList<>(50);
                            List<DeviceControllerObject> smartSwitchs = new ArrayList<>(50);
                            List<DeviceControllerObject> others = new ArrayList<>(50);
                            DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "prepare devices for checking begin");
                            for (DeviceControllerObject device : ControllerManager.getInstance().getAllDevices()) {
                                // These skips run before sorting, so a skipped device never enters
                                // the waiting list and never gets an error code from this round.
                                if (device.isLinkageTypeThree()) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "gateway\u4e0d\u9700\u8981\u68c0\u67e5 " + device.getDisplayName());
                                    continue;
                                }
                                if (device.isTypeEight()) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "light\u4e0d\u9700\u8981\u68c0\u67e5 " + device.getDisplayName());
                                    continue;
                                }

                                if (device.isCategoryZero()) {
                                    DebugLog.debugPrint("DevicesCheckFragment", "checkDeviceEvent 0\u534f\u8bae\u5206\u7c7b\uff0c\u4e0d\u9700\u8981\u68c0\u67e5 " + device.getDisplayName());
                                    continue;
                                }
                                if (device.isBTypeZero()) {
                                    DebugLog.debugPrint("DevicesCheckFragment", "checkDeviceEvent 0\u534f\u8bae\uff0c\u4e0d\u9700\u8981\u68c0\u67e5 " + device.getDisplayName());
                                    continue;
                                }

                                // A protocol 3 device needs a non-empty modbusMachineNo and a
                                // two-character modbusAddress. Example: an address of "1" is
                                // skipped, "01" passes.
                                if (device.protocol == 3
                                        && ( TextUtils.isEmpty(device.modbusMachineNo) || device.modbusAddress.length() != 2)) {
                                    DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "Mini_ICS achost device has no modbus_machineno, skip " + device.getDisplayName() + ", modbus_machineno=" + device.modbusMachineNo);
                                    continue;
                                }

                                // Type "2" devices go first, then type "1", then the rest; this
                                // matches tab 0's display order.
                                if (device.deviceType.equals("2")) {
                                    smartSwitchs.add(device);
                                } else if (device.deviceType.equals("1")) {
                                    normalDevices.add(device);
                                } else {
                                    others.add(device);
                                }
                            }

                            for (DeviceControllerObject device : smartSwitchs) {
                                waitForCheckingDevices.add(device);
                            }

                            for (DeviceControllerObject device : normalDevices) {
                                waitForCheckingDevices.add(device);
                            }

                            for (DeviceControllerObject device : others) {
                                waitForCheckingDevices.add(device);
                            }
                        }
                        // Every listed device is handed to buildNextDeviceCheckCommand, which
                        // decides per device whether a command is committed.
                        for (DeviceControllerObject device : waitForCheckingDevices) {
                            buildNextDeviceCheckCommand(device, forceCheck);
                        }
                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // isChecking drops back to false once commands are committed, before any of
                    // them is sent.
                    synchronized (stateLock) {
                        isChecking = false;
                    }
                    // The next round is scheduled 30 s after this one finished building, unless
                    // onStop or a LAN config load removes it.
                    SmartLinkApplication.current().postDelayed(autoDeviceCheckRunnable, 30 * 1000);
                } else if (msg.what == 2) {
                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA enter");
                    // Sends a prepared query. The LAN is tried only when the prepare step set
                    // forceSend and attached a TcpClient. The cloud is tried when that did not
                    // send and a cloud client is attached.
                    Command command = (Command) msg.obj;
                    //先尝试局域网发送，失败后再发往云端
                    command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");
                    if (!TextUtils.isEmpty(command.tag)) {
                        DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA Command.tag " + command.tag);
                    }
                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "\u5c1d\u8bd5\u53d1\u9001\u547d\u4ee4 " + command.sendString);
                    boolean sendResult = false;
                    // A command routed to the cloud by its prepare step has forceSend false and
                    // skips straight to the cloud attempt.
                    if (command.forceSend) {
                        commandLanTcpClient = command.protocolData;
                        if (commandLanTcpClient != null) {
                            try {
                                // Both send threads share lanSocketLock and lanSocketCommandIp, so
                                // a query and a set command bound for the same host wait for each
                                // other. The while loop rechecks after every wake, and the 300 ms
                                // pause comes after the host is claimed. An interrupt during the
                                // wait counts as a failed LAN send.
                                synchronized (lanSocketLock) {
                                    while (lanSocketCommandIp.equals(commandLanTcpClient.host)) {
                                        DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u76f8\u540c\u7684\u901a\u8baf\u5bf9\u8c61\u6709\u6b63\u5728\u8fdb\u884c\u7684\u64cd\u4f5csocket\u64cd\u4f5c, lanTcpSocketSetLock.wait()");
                                        lanSocketLock.wait();
                                        DebugLog.logMessage("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u7b49\u5f85\u7ed3\u675f");
                                    }
                                    lanSocketCommandIp = commandLanTcpClient.host;
                                    DebugLog.logMessage("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp=" + lanSocketCommandIp);
                                }
                                DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u53d1\u9001\u524d\u6682\u505c300\u6beb\u79d2");
                                // The claim on the host is held through this pause and the send,
                                // and released just below.
                                Thread.sleep(300);
                                commandLanTcpClient.setListener(lanTcpClientListener);
                                sendResult = commandLanTcpClient.sendBytes(command.rawBytes);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock lanTcpSocketSetLock.wait() InterruptedException " + e.getMessage());
                                sendResult = false;
                            }
                            // The claim is dropped after every LAN attempt, and notify wakes one
                            // waiting sender, which rechecks the host.
                            synchronized (lanSocketLock) {
                                lanSocketCommandIp = "";
                                lanSocketLock.notify();
                                DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp \u4e3a\u7a7a\uff0clanTcpSocketSetLock.notify()");
                            }
                            if (!sendResult) {
                                DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef\u5931\u8d25");
                            } else {
                                DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef");
                                //标记此次命令在局域网内进行
                                command.forceSend = true;
                            }
                        }
                    }
                    // 查询指令无论发送成功与否都标记为已检查
                    if (command.iconResId == R.id.command_type_check_devices
                            && !command.isSetCommand) {
                        // The controller state is found through the command's sid and its
                        // controller object; a null result skips the mark.
                        DeviceState controllerByMAC = ControllerManager.getInstance().getControllerMap(ControllerManager.getInstance().findSmartDeviceControllerObject(command.sid));
                        if (controllerByMAC != null) {
                            controllerByMAC.lastUpdateTime = new Date().getTime();
                            DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_DATA \u6807\u8bb0\u5df2\u68c0\u67e5\uff0c\u5373\u4f7f\u5931\u8d25\u4e5f\u8981\u7b49\u4e0b\u4e00\u4e2a\u5468\u671f\u624d\u80fd\u91cd\u65b0\u67e5\u8be2");
                        }
                    }
                    // 通过云端发送
                    if (!sendResult) {
                        // The cloud envelope carries the account's name, uid and pwd with mac,
                        // sid, the hex command and commandType "0". The receive paths treat a
                        // reply with commandType 2 and body OK as an acknowledgement.
                        if (command.protocolRule != null) {
                            try {
                                DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA \u5c1d\u8bd5\u53d1\u9001\u5230\u4e91\u7aef");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("username", userInfo.name);
                                jsonObject.put("uid", userInfo.uid);
                                jsonObject.put("pwd", userInfo.pwd);
                                jsonObject.put("mac", command.deviceMac);
                                jsonObject.put("sid", command.sid);
                                jsonObject.put("command", command.sendString);
                                jsonObject.put("commandType", "0");
                                // A command whose prepare step chose the LAN has no protocolRule
                                // from that step unless one was set earlier, so a failed LAN send
                                // then fails outright.
                                sendResult = command.protocolRule.send(jsonObject.toString());
                                if (sendResult) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA \u6307\u4ee4\u53d1\u9001\u5230\u4e91\u7aef");
                                    command.forceSend = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // oldestCommand is set before the timeout is armed, so a reply that races the
                    // send still finds its command.
                    if (sendResult) {
                        oldestCommand = command;

                        SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
                        // The timeout is replaced rather than added: 3000 ms when the send went
                        // over the LAN, 5000 ms over the cloud.
                        SmartLinkApplication.current().postDelayed(commandTimeOutRunnable, command.forceSend ? 3000L : 5000L);

                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_DATA \u6307\u4ee4\u53d1\u9001\u5931\u8d25");
                        // Only set commands get the toast and dialog dismissal; a failed query
                        // leaves its row's error code unchanged.
                        if (command.isSetCommand) {
                            SmartLinkApplication.current().post(new Runnable() {

                                @Override
                                public void run() {
                                    waitDialogShown = false;
                                    commandDialog.dismiss();
                                    DialogHelper.showToast(getActivity(), "\u6307\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u4f60\u53ef\u4ee5\u91cd\u65b0\u5c1d\u8bd5");
                                }
                            });
                        }

                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // A failed send releases the query queue at once, so the next query does
                        // not wait for a timeout.
                        synchronized (commandQueueThread) {
                            commandQueueThread.notify();
                        }
                    }
                } else if (msg.what == R.id.command_WHAT_SEND_DATA_PREPARE) {
                    // Prepare step for a query. It picks detailType 2 for check commands and 3 for
                    // switch-off commands, and marks the row as checking. It then probes the
                    // device's LAN address on port 9999 and re-posts the command as what
                    // detailType once the route is known.
                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE enter");
                    final Command command = (Command) msg.obj;
                    // detailType stays 0 for a command carrying neither type id, and the re-posted
                    // message then uses what 0.
                    int detailType = 0;
                    if (command.iconResId == R.id.command_type_check_devices) {
                        detailType = 2;
                    } else if (command.iconResId == R.id.command_type_shutdown_devices) {
                        detailType = 3;
                    }
                    // checkingSid is set here, on the query thread, before the send, so a rebind
                    // during the send already shows the row as checking.
                    if (detailType == 2) {
                        synchronized (errorCodeMap) {
                            if (!command.isSetCommand) {
                                checkingSid = command.sid;
                                SmartLinkApplication.current().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Integer position = positionMap.get(command.sid);
                                        if (position != null) {
                                            DeviceCheckEntry viewHolder = findDeviceCheckItemView(position);
                                            if (viewHolder != null) {
                                                AbstractDeviceCheckView deviceView = viewHolder.result;
                                                if (deviceView != null) {
                                                    deviceView.setChecking(true);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else if (detailType == 3) {
                        // A switch-off command writes its first report line with a single newline;
                        // the outcome line that follows closes the entry with a blank line.
                        DeviceControllerObject deviceControllerObject = (DeviceControllerObject) command.payload;
                        resultText.append(getString(R.string.devices_check_result_6, deviceControllerObject.getDisplayName()));
                        resultText.append("\n");
                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                resultDialog.setMessage(resultText.toString());
                            }
                        });
                    }

                    // 是否在局域网里
                    LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(command.deviceMac);
                    // The probe runs only when the config says in-LAN and a local IP is known;
                    // otherwise the command goes straight to the cloud below.
                    if (localTcpServerConfig != null && localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                        final TcpClient lanClient = new TcpClient(localTcpServerConfig.localIp, 9999);
                        lanClient.setLogTag("DevicesCheckFragment:testLan");
                        final int detailTypeWrap = detailType;
                        lanClient.setListener(new SocketCallback() {

                            @Override
                            public void onReceive(byte[] value, int size) {
                            }

                            @Override
                            public void onConnect(boolean success) {
                                // The probe listener is removed first, so later bytes on this
                                // client reach the listener attached in the send branch rather
                                // than this empty callback.
                                lanClient.setListener(null);
                                if (success) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5Lan\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230LAN");
                                    lanClient.setLogTag("DevicesCheckFragment:lanTcpClient");
                                    // On a successful probe the same connected client becomes the
                                    // command's protocolData and is reused for the send.
                                    command.forceSend = true;
                                    command.protocolData = lanClient;

                                    Message tryAgain = Message.obtain();
                                    tryAgain.what = detailTypeWrap;
                                    tryAgain.obj = command;
                                    sendCommandHandler.sendMessage(tryAgain);
                                } else {
                                    DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5Lan\u5931\u8d25\uff0c\u4fee\u6539\u4e3a\u53d1\u9001\u6307\u4ee4\u5230WAN");
                                    // A failed probe falls back to the cloud. It opens
                                    // cloudTcpClient if it is closed and attaches the listener
                                    // only on that open, or reuses it when it is already open.
                                    // When it cannot open, the query queue is released with no
                                    // error recorded.
                                    command.forceSend = false;
                                    if (!cloudTcpClient.isOpen()) {
                                        DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN");
                                        if (cloudTcpClient.open()) {
                                            DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230WAN");
                                            cloudTcpClient.setListener(queryWanTcpClientListener);
                                            command.protocolRule = cloudTcpClient;

                                            Message tryAgain = Message.obtain();
                                            tryAgain.what = detailTypeWrap;
                                            tryAgain.obj = command;
                                            sendCommandHandler.sendMessage(tryAgain);
                                        } else {
                                            DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u5931\u8d25, commandQueueThread.notify()");
                                            synchronized (commandQueueThread) {
                                                commandQueueThread.notify();
                                            }
                                        }
                                    } else {
                                        DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                                        command.protocolRule = cloudTcpClient;

                                        Message tryAgain = Message.obtain();
                                        tryAgain.what = detailTypeWrap;
                                        tryAgain.obj = command;
                                        sendCommandHandler.sendMessage(tryAgain);
                                    }
                                }
                            }
                        });
                        DebugLog.debugPrint("DevicesCheckFragment", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5Lan");
                        lanClient.open();
                        return;
                    }
                    DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                    // Same cloud route as a failed probe, taken when the config does not show a
                    // reachable LAN address.
                    command.forceSend = false;
                    if (!cloudTcpClient.isOpen()) {
                        DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN");
                        if (cloudTcpClient.open()) {
                            DebugLog.debugPrint("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230WAN");
                            cloudTcpClient.setListener(queryWanTcpClientListener);
                            command.protocolRule = cloudTcpClient;

                            Message tryAgain = Message.obtain();
                            tryAgain.what = detailType;
                            tryAgain.obj = command;
                            sendCommandHandler.sendMessage(tryAgain);
                        } else {
                            DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u5931\u8d25, commandQueueThread.notify()");
                            synchronized (commandQueueThread) {
                                commandQueueThread.notify();
                            }
                        }
                    } else {
                        DebugLog.logError("DevicesCheckFragment:SendCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                        command.protocolRule = cloudTcpClient;

                        Message tryAgain = Message.obtain();
                        tryAgain.what = detailType;
                        tryAgain.obj = command;
                        sendCommandHandler.sendMessage(tryAgain);
                    }
                }
            }
        };
        // The query queue receives the send handler it feeds commands to; awaitReady returns
        // before the scheduler is built around it.
        commandQueueThread = new CommandQueueThread(sendCommandHandler, "DevicesCheckFragment");
        commandQueueThread.start();
        commandQueueThread.awaitReady();
        // The scheduler needs the started query queue, which is why it is created only after
        // awaitReady.
        commandScheduler = new ProtocolFactory.CachedQueryCommandHelper(commandQueueThread, this);


        // 设置线程
        HandlerThread setThread = new HandlerThread("SendSetCommandWorkService", Process.THREAD_PRIORITY_FOREGROUND);
        // The set thread gets the same foreground priority as the query thread.
        setThread.start();
        Looper setLooper = setThread.getLooper();
        // Handles the prepare id, what 2 for set data and what 3 for switch-off data. It mirrors
        // the query handler but reports into the switch-off dialog and uses its own cloud client,
        // listeners and timeouts.
        sendSetCommandHandler = new Handler(setLooper) {

            @Override
            public void handleMessage(Message msg) {
                // The prepare step reads the config once and uses it both for the offline check
                // and for the LAN probe.
                if (msg.what == R.id.command_WHAT_SEND_DATA_PREPARE) {
                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE enter");
                    final Command command = (Command) msg.obj;
                    // 是否在局域网里
                    final LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(command.deviceMac);
                    int detailType = 0;
                    if (command.iconResId == R.id.command_type_check_devices) {
                        detailType = 2;
                    } else if (command.iconResId == R.id.command_type_shutdown_devices) {
                        detailType = 3;
                    }
                    // For a switch-off command the device name line is written before the route is
                    // chosen.
                    if (detailType == 3) {
                        final DeviceControllerObject deviceControllerObject = (DeviceControllerObject) command.payload;
                        resultText.append(getString(R.string.devices_check_result_6, deviceControllerObject.getDisplayName()));
                        resultText.append("\n");
                        // A device whose config says offline gets the offline line and the set
                        // queue moves on without any send.
                        if (localTcpServerConfig != null && localTcpServerConfig.isOffline) {
                            DebugLog.logMessage("DevicesCheckFragment", "WHAT_SEND_CHECK_PREPARE \u8bbe\u5907\u672a\u4e0a\u7ebf\uff0c\u5ffd\u7565");
                            resultText.append(getString(R.string.devices_check_result_3, deviceControllerObject.getDisplayName()));
                            resultText.append("\n");
                            DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5f53\u524d\u8bbe\u5907\u672a\u4e0a\u7ebf commandQueueThread.notify()");
                            SmartLinkApplication.current().post(new Runnable() {

                                @Override
                                public void run() {
                                    resultDialog.setMessage(resultText.toString());
                                }
                            });
                            synchronized (setCommandQueueThread) {
                                setCommandQueueThread.notify();
                            }
                            return;
                        }
                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                resultDialog.setMessage(resultText.toString());
                            }
                        });
                    }

                    // The probe is the same as in the query handler, but its result is re-posted
                    // to the set handler.
                    if (localTcpServerConfig != null && localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                        final TcpClient lanClient = new TcpClient(localTcpServerConfig.localIp, 9999);
                        lanClient.setLogTag("DevicesCheckFragment:testLan");
                        final int detailTypeWrap = detailType;
                        lanClient.setListener(new SocketCallback() {

                            @Override
                            public void onReceive(byte[] value, int size) {
                            }

                            @Override
                            public void onConnect(boolean success) {
                                lanClient.setListener(null);
                                if (success) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u8fde\u63a5Lan\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230LAN");
                                    lanClient.setLogTag("DevicesCheckFragment:lanTcpClient");
                                    command.forceSend = true;
                                    command.protocolData = lanClient;

                                    Message tryAgain = Message.obtain();
                                    tryAgain.what = detailTypeWrap;
                                    tryAgain.obj = command;
                                    sendSetCommandHandler.sendMessage(tryAgain);
                                } else {
                                    DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u8fde\u63a5Lan\u5931\u8d25\uff0c\u4fee\u6539\u4e3a\u53d1\u9001\u6307\u4ee4\u5230WAN");
                                    // Unlike the query prepare step, a failed probe here also sets
                                    // isInLan false on the config object it read.
                                    localTcpServerConfig.isInLan = false;
                                    command.forceSend = false;
                                    if (!setCloudTcpClient.isOpen()) {
                                        DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN");
                                        if (setCloudTcpClient.open()) {
                                            DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230WAN");
                                            setCloudTcpClient.setListener(setWanTcpClientListener);
                                            command.protocolRule = setCloudTcpClient;

                                            Message tryAgain = Message.obtain();
                                            tryAgain.what = detailTypeWrap;
                                            tryAgain.obj = command;
                                            sendSetCommandHandler.sendMessage(tryAgain);
                                        } else {
                                            DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u5931\u8d25, commandQueueThread.notify()");
                                            synchronized (setCommandQueueThread) {
                                                setCommandQueueThread.notify();
                                            }
                                        }
                                    } else {
                                        DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                                        command.protocolRule = setCloudTcpClient;

                                        Message tryAgain = Message.obtain();
                                        tryAgain.what = detailTypeWrap;
                                        tryAgain.obj = command;
                                        sendSetCommandHandler.sendMessage(tryAgain);
                                    }
                                }
                            }
                        });
                        DebugLog.debugPrint("DevicesCheckFragment", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5Lan");
                        lanClient.open();
                        return;
                    }
                    // Without a reachable LAN address the command goes to setCloudTcpClient.
                    DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                    if (!setCloudTcpClient.isOpen()) {
                        DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN");
                        if (setCloudTcpClient.open()) {
                            DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u6210\u529f\uff0c\u53d1\u9001\u6307\u4ee4\u5230WAN");
                            setCloudTcpClient.setListener(setWanTcpClientListener);
                            command.protocolRule = setCloudTcpClient;

                            Message tryAgain = Message.obtain();
                            tryAgain.what = detailType;
                            tryAgain.obj = command;
                            sendSetCommandHandler.sendMessage(tryAgain);
                        } else {
                            DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u5c1d\u8bd5\u8fde\u63a5WAN\u5931\u8d25, commandQueueThread.notify()");
                            synchronized (setCommandQueueThread) {
                                setCommandQueueThread.notify();
                            }
                        }
                    } else {
                        DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                        command.protocolRule = setCloudTcpClient;

                        Message tryAgain = Message.obtain();
                        tryAgain.what = detailType;
                        tryAgain.obj = command;
                        sendSetCommandHandler.sendMessage(tryAgain);
                    }
                } else if (msg.what == 2) {
                    // Sends a prepared set command with the same LAN-then-cloud attempt as the
                    // query sender, but arms setCommandTimeOutRunnable and may show the wait
                    // dialog.
                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_DATA enter");
                    final Command command = (Command) msg.obj;
                    //先尝试局域网发送，失败后再发往云端
                    command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");
                    if (!TextUtils.isEmpty(command.tag)) {
                        DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_DATA Command.tag " + command.tag);
                    }
                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "\u5c1d\u8bd5\u53d1\u9001\u547d\u4ee4 " + command.sendString);
                    boolean sendResult = false;
                    // The LAN attempt claims the host through the shared lanSocketLock, so it
                    // waits while the query sender talks to the same host.
                    if (command.forceSend) {
                        setLanTcpClient = command.protocolData;
                        if (setLanTcpClient != null) {
                            try {
                                synchronized (lanSocketLock) {
                                    while (lanSocketCommandIp.equals(setLanTcpClient.host)) {
                                        DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u76f8\u540c\u7684\u901a\u8baf\u5bf9\u8c61\u6709\u6b63\u5728\u8fdb\u884c\u7684\u64cd\u4f5csocket\u64cd\u4f5c\uff0clanTcpSocketSetLock.wait()");
                                        lanSocketLock.wait();
                                        DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u7b49\u5f85\u7ed3\u675f");
                                    }
                                    lanSocketCommandIp = setLanTcpClient.host;
                                    DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp=" + lanSocketCommandIp);
                                }
                                try {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u53d1\u9001\u524d\u6682\u505c300\u6beb\u79d2");
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                setLanTcpClient.setListener(setLanTcpClientListener);
                                sendResult = setLanTcpClient.sendBytes(command.rawBytes);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock lanTcpSocketSetLock.wait() InterruptedException\uff0cmsg=" + e.getMessage());
                                sendResult = false;
                            }

                            synchronized (lanSocketLock) {
                                lanSocketCommandIp = "";
                                lanSocketLock.notify();
                                DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp \u4e3a\u7a7a\uff0clanTcpSocketSetLock.notify()");
                            }

                            if (!sendResult) {
                                DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef\u5931\u8d25");
                            } else {
                                DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef");
                                //标记此次命令在局域网内进行
                                command.forceSend = true;
                            }
                        }
                    }
                    // The cloud envelope matches the query sender's, with commandType "0".
                    if (!sendResult) {
                        if (command.protocolRule != null) {
                            try {
                                DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA \u5c1d\u8bd5\u53d1\u9001\u5230\u4e91\u7aef");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("username", userInfo.name);
                                jsonObject.put("uid", userInfo.uid);
                                jsonObject.put("pwd", userInfo.pwd);
                                jsonObject.put("mac", command.deviceMac);
                                jsonObject.put("sid", command.sid);
                                jsonObject.put("command", command.sendString);
                                jsonObject.put("commandType", "0");
                                sendResult = command.protocolRule.send(jsonObject.toString());
                                if (sendResult) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA \u6307\u4ee4\u53d1\u9001\u5230\u4e91\u7aef");
                                    command.forceSend = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // currentSetCommand is set before the timeout is armed, so the reply handler
                    // on this same looper finds it.
                    if (sendResult) {
                        currentSetCommand = command;
                        SmartLinkApplication.current().removeCallbacks(setCommandTimeOutRunnable);
                        // The set timeout is replaced rather than added: 3000 ms after a LAN send,
                        // 5000 ms after a cloud send.
                        SmartLinkApplication.current().postDelayed(setCommandTimeOutRunnable, command.forceSend ? 3000L : 5000L);
                        if (command.isSetCommand) {
                            // The wait dialog appears for a non-silent command sent over the
                            // cloud, or for a silent command with expectsReply; a non-silent LAN
                            // command shows none. Example: silent true with expectsReply false
                            // shows no dialog.
                            if ((!command.silent && !command.forceSend) || (command.silent && command.expectsReply)) {
                                DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_DATA \u5e8f\u5217\u547d\u4ee4/wan\u7aef\u547d\u4ee4\u5f00\u59cb\uff0c\u663e\u793a\u7b49\u5f85\u6846");
                                SmartLinkApplication.current().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        synchronized (stateLock) {
                                            waitDialogShown = true;
                                            commandDialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_DATA \u6307\u4ee4\u53d1\u9001\u5931\u8d25");
                        // A failed set send shows a toast and releases the set queue; no dialog
                        // was shown for it, so none is dismissed.
                        if (command.isSetCommand) {
                            SmartLinkApplication.current().post(new Runnable() {

                                @Override
                                public void run() {
                                    DialogHelper.showToast(getActivity(), "\u6307\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u4f60\u53ef\u4ee5\u91cd\u65b0\u5c1d\u8bd5");
                                }
                            });
                        }
                        synchronized (setCommandQueueThread) {
                            setCommandQueueThread.notify();
                        }
                    }
                } else if (msg.what == 3) {
                    // Switch-off send uses the same LAN-then-cloud attempt as what 2, but arms
                    // shutdownCommandTimeOutRunnable and shows no dialog.
                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA enter");
                    final Command command = (Command) msg.obj;
                    //先尝试局域网发送，失败后再发往云端
                    command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");
                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA \u5c1d\u8bd5\u53d1\u9001\u547d\u4ee4 " + command.sendString);
                    boolean sendResult = false;
                    if (command.forceSend) {
                        setLanTcpClient = command.protocolData;
                        if (setLanTcpClient != null) {
                            try {
                                synchronized (lanSocketLock) {
                                    while (lanSocketCommandIp.equals(setLanTcpClient.host)) {
                                        DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u76f8\u540c\u7684\u901a\u8baf\u5bf9\u8c61\u6709\u6b63\u5728\u8fdb\u884c\u7684\u64cd\u4f5csocket\u64cd\u4f5c\uff0clanTcpSocketSetLock.wait()");
                                        lanSocketLock.wait();
                                        DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u7b49\u5f85\u7ed3\u675f");
                                    }
                                    lanSocketCommandIp = setLanTcpClient.host;
                                    DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp=" + lanSocketCommandIp);
                                }
                                try {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u53d1\u9001\u524d\u6682\u505c300\u6beb\u79d2");
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                setLanTcpClient.setListener(setLanTcpClientListener);
                                sendResult = setLanTcpClient.sendBytes(command.rawBytes);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock lanTcpSocketSetLock.wait() InterruptedException\uff0cmsg=" + e.getMessage());
                                sendResult = false;
                            }

                            synchronized (lanSocketLock) {
                                lanSocketCommandIp = "";
                                lanSocketLock.notify();
                                DebugLog.logMessage("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock \u91cd\u65b0\u8bbe\u7f6elanTcpSocketSetCommandIp \u4e3a\u7a7a\uff0clanTcpSocketSetLock.notify()");
                            }

                            if (!sendResult) {
                                DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef\u5931\u8d25");
                            } else {
                                DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_CHECK_PREPARE \u6307\u4ee4\u53d1\u9001\u5230lan\u7aef");
                                // 标记此次命令在局域网内进行
                                command.forceSend = true;
                            }
                        }
                    }
                    if (!sendResult) {
                        if (command.protocolRule != null) {
                            try {
                                DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA \u5c1d\u8bd5\u53d1\u9001\u5230\u4e91\u7aef");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("username", userInfo.name);
                                jsonObject.put("uid", userInfo.uid);
                                jsonObject.put("pwd", userInfo.pwd);
                                jsonObject.put("mac", command.deviceMac);
                                jsonObject.put("sid", command.sid);
                                jsonObject.put("command", command.sendString);
                                jsonObject.put("commandType", "0");
                                sendResult = command.protocolRule.send(jsonObject.toString());
                                if (sendResult) {
                                    DebugLog.debugPrint("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA \u6307\u4ee4\u53d1\u9001\u5230\u4e91\u7aef");
                                    command.forceSend = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After a successful send the reply goes to onReceiveShutdown, since the reply
                    // handler diverts commands with the switch-off type id.
                    if (sendResult) {
                        currentSetCommand = command;
                        SmartLinkApplication.current().removeCallbacks(shutdownCommandTimeOutRunnable);
                        SmartLinkApplication.current().postDelayed(shutdownCommandTimeOutRunnable, command.forceSend ? 3000L : 5000L);
                    } else {
                        DebugLog.logError("DevicesCheckFragment:SendSetCommandWorkService", "WHAT_SEND_SHUTDOWN_DATA" + "\u6307\u4ee4\u53d1\u9001\u5931\u8d25");
                        // A failed send writes the failure line into the report before the set
                        // queue is released.
                        final DeviceControllerObject deviceControllerObject = (DeviceControllerObject) command.payload;
                        resultText.append(getString(R.string.devices_check_result_4, deviceControllerObject.getDisplayName()));
                        resultText.append("\n\n");
                        SmartLinkApplication.current().post(new Runnable() {

                            @Override
                            public void run() {
                                resultDialog.setMessage(resultText.toString());
                            }
                        });
                        synchronized (setCommandQueueThread) {
                            setCommandQueueThread.notify();
                        }
                    }
                }
            }
        };
        // The set queue is wired to the set handler and readied the same way as the query queue.
        setCommandQueueThread = new CommandQueueThread(sendSetCommandHandler, "DevicesCheckFragment_Set");
        setCommandQueueThread.start();
        setCommandQueueThread.awaitReady();

        // Replies are handled on the send threads' loopers, so a reply waits until the send that
        // set currentSetCommand (oldestCommand for receiveHandler below) has returned.
        Looper receveSetLooper = setThread.getLooper();
        // Hands set and switch-off replies to onSetCommandResultReceive with arg1 as the cloud
        // flag.
        receiveSetCommandHandler = new Handler(receveSetLooper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    DebugLog.debugPrint("DevicesCheckFragment:ReceiveSetCommandWorkService", "handleMessage WHAT_RECEIVE_DATA");
                    onSetCommandResultReceive(msg.arg1 == 1, (byte[]) msg.obj, msg.arg2);
                }
            }
        };

        Looper receveLooper = sendThread.getLooper();
        // Handles what 4 only; other message codes on this handler are ignored.
        receiveHandler = new Handler(receveLooper) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    onResultReceive(msg.arg1 == 1, (byte[]) msg.obj, msg.arg2);
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item ids reuse string resource ids, so onOptionsItemSelected and
        // onPrepareOptionsMenu look the items up by the same values.
        MenuItem menuItem = menu.add(0, R.string.devices_check_menu_1, 0, R.string.devices_check_menu_1);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, R.string.yzk_yzk_room_overview_control_text_071b, 1, R.string.yzk_yzk_room_overview_control_text_071b);
        menuItem.setIcon(R.drawable.devices_check_menu_icon_1);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain tabLayout and listview, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_devces_check_main, container,
                false);
    }

    @Override
    public void onDestroy() {
        // Tears down in order: stops event delivery, drops scheduled queries and the waiting list,
        // saves controller and LAN configs, then stops and empties both queues. After that it
        // quits the loopers and detaches and closes each socket the fragment still holds.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        commandScheduler.clear();
        Dialog dialog = lanConfigDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        waitForCheckingDevices.clear();
        // Configs are saved before the queues and loopers stop.
        ControllerManager.getInstance().saveControllerConfig();
        ControllerManager.getInstance().saveLocalTcpServerConfig();
        // requestStop comes before clearCommandQueue on each queue.
        if (commandQueueThread != null) {
            commandQueueThread.requestStop();
            commandQueueThread.clearCommandQueue();
        }
        if (setCommandQueueThread != null) {
            setCommandQueueThread.requestStop();
            setCommandQueueThread.clearCommandQueue();
        }

        // receiveHandler and receiveSetCommandHandler run on these same loopers, so quitting them
        // also ends reply handling.
        if (sendCommandHandler != null) {
            sendCommandHandler.getLooper().quit();
        }

        if (receiveHandler != null) {
            receiveHandler.getLooper().quit();
        }

        if (sendSetCommandHandler != null) {
            sendSetCommandHandler.getLooper().quit();
        }

        // Listeners are removed before closing, so a late callback no longer posts to the quit
        // loopers.
        if (commandLanTcpClient != null) {
            commandLanTcpClient.setListener(null);
            commandLanTcpClient.close();
        }

        if (setLanTcpClient != null) {
            setLanTcpClient.setListener(null);
            setLanTcpClient.close();
        }

        if (cloudTcpClient != null) {
            cloudTcpClient.setListener(null);
            cloudTcpClient.close();
        }

        if (setCloudTcpClient != null) {
            setCloudTcpClient.setListener(null);
            setCloudTcpClient.close();
        }
    }

    /**
     * 命令菜单处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reloads LAN configs with forceCheck true, after invalidating the menu
        // so onPrepareOptionsMenu runs again.
        if (item.getItemId() == R.string.yzk_yzk_room_overview_control_text_071b) {
            getActivity().invalidateOptionsMenu();
            loadLanConfigFromServer(true);
        } else if (item.getItemId() == R.string.devices_check_menu_1) {
            // The switch-off pass runs only after the user confirms.
            DialogHelper.showConfirmDialog(getActivity(), getString(R.string.title_tips), getString(R.string.devices_check_text_1), new DialogHelper.DialogCallback() {

                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    shutdownAll();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.string.yzk_yzk_room_overview_control_text_071b);
        // The refresh item is shown only while shutdownInProgress is false.
        if (shutdownInProgress) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored time defaults to -1, so the first start finds a huge difference and loads. A
        // load less than 600000 ms (ten minutes) old is reused and a round starts at once.
        // Example: last load 4 minutes ago gives 240000 < 600000.
        long lastRequestTime = PreferenceHelper.getInstance().firstLaunchPrefs.getLong("last_check_lan_config_time", -1L);
        if (new Date().getTime() - lastRequestTime >= 600000L) {
            DebugLog.debugPrint("DevicesCheckFragment", "onServiceConnected 10\u5206\u949f\u4e86\uff0c\u6211\u4eec\u8981\u66f4\u65b0\u5c40\u57df\u7f51\u914d\u7f6e");
            loadLanConfigFromServer(false);
        } else {
            lanConfigLoaded = true;
            // The runnable runs here directly rather than being posted; it posts what 1 when idle
            // or reschedules itself after 30 s.
            autoDeviceCheckRunnable.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Queued commands and the auto round are dropped, but commands already sent and their
        // armed timeouts stay. The timeout runnables return early while the fragment is not
        // resumed.
        if (commandQueueThread != null) {
            commandQueueThread.clearCommandQueue();
        }
        if (setCommandQueueThread != null) {
            setCommandQueueThread.clearCommandQueue();
        }
        closeAllSetTcpClient();
        // Removing the auto round stops new rounds until onStart runs again.
        SmartLinkApplication.current().removeCallbacks(autoDeviceCheckRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is added before addTabs, so selecting the first tab during addTabs already
        // fills the adapter.
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                adapter.setDevices(getDevicesForTab(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tabs are added after the selection listener is in place.
        addTabs(tabLayout);

        // The adapter already exists from onCreate, so the list shows whatever the tab selection
        // loaded.
        deviceListView = (ListView) view.findViewById(R.id.listview);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(this);
    }

    /**
     * 标记该指令走lan端，并放入对应的队列
     * @param command
     */
    public void sendLanCommand(Command command) {
        // The command is marked LAN-preferred and queued by isSetCommand; the prepare step sets
        // forceSend again after its LAN probe.
        command.forceSend = true;
        if (command.isSetCommand) {
            setCommandQueueThread.addCommand(command);
        } else {
            commandQueueThread.addCommand(command);
        }
    }

    /**
     * 标记该指令走cloud端，并放入对应的队列
     * @param command
     */
    public void sendWanCommand(Command command) {
        // The prepare step still probes the LAN when the config shows a reachable local address,
        // so forceSend false here does not by itself keep a command off the LAN.
        command.forceSend = false;
        if (command.isSetCommand) {
            setCommandQueueThread.addCommand(command);
        } else {
            commandQueueThread.addCommand(command);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 设置指令从云端返回失败时调用
     */
    protected void onCommandFailed(Command command) {
    }

    @Override
    public boolean sendCommand(Command command) {
        // Returns false only when a config exists and is offline, with a toast for set commands
        // only. A missing config counts as online, and true means the command was queued, not
        // sent.
        LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(command.deviceMac);
        if (localTcpServerConfig != null && localTcpServerConfig.isOffline) {
            DebugLog.debugPrint("DevicesCheckFragment", "onSendCommand() current device is offline, not need to send.");
            if (command.isSetCommand) {
                SmartLinkApplication.current().showToast(R.string.devices_check_toast_1);
            }
            return false;
        }

        // Every command passing here gets the check type id, so switch-off replies come only from
        // commands built by addShutdownCommand.
        command.iconResId = R.id.command_type_check_devices;
        command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;

        // forceSend at this point picks between the two helpers, which share the same queue choice
        // and differ only in the flag they set.
        if (command.forceSend) {
            DebugLog.debugPrint("DevicesCheckFragment", "onSendCommand lan");
            sendLanCommand(command);
        } else {
            DebugLog.debugPrint("DevicesCheckFragment", "onSendCommand \u53d1\u9001\u6307\u4ee4\u5230WAN");
            sendWanCommand(command);
        }
        return true;
    }
}

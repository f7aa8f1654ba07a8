/*
 * Runs a light-controller screen: it hosts the panel as a child fragment and carries the panel's
 * commands to the selected controller. Commands go over a direct TCP link on the local network
 * when one is connected, and over a cloud client otherwise. Choosing a device asks a gateway
 * request, or the develop config, whether the controller is reachable locally, then records LAN,
 * WAN or offline state and starts a periodic query loop. Commands pass from sendCommand into a
 * CommandQueueThread, then to a send handler thread that picks the route, sends, stores
 * currentCommand and arms a five-second timeout. Replies reach a receive handler thread, where
 * onResultReceive parses them, posts a ControllerResultEvent, clears currentCommand and wakes the
 * queue for the next command.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.SessionManager;

import listener.ControllerCommandListener;
import socket.SocketCallback;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.transport.LocalTcpServerConfig;
import app.transport.Rf433TcpClient;
import app.transport.RuleSpec;
import app.transport.TcpClient;

import app.device.command2.ProtocolFactory;

import app.heatpump.DeviceState;

import app.modbus.parser.ParserFactory;
import app.modbus.parser.Rf433ControllerParser;


import app.common.toast.SmartLinkApplication;

import event.ConnectChangeEvent;
import event.ControllerResultEvent;

import app.command.CommandQueueThread;
import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.GatewayRequestHelper;

import account.AccountInfo;

import account.AccountManager;

import org.greenrobot.eventbus.EventBus;

import dialog.DialogHelper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.LightControllerPanelFragment;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ControllerCommandListener so the child panel, given this via setCommandSender, can
 * push commands here. onStart creates the worker threads and onStop tears them down, so sending
 * only works between those two callbacks.
 */
public class MyLightControllerPanelContainerFragment extends QADKFragment implements ControllerCommandListener {

    /**
     * Message codes for the send handler: PREPARE picks LAN or cloud, CHECK_DATA sends and arms
     * the timeout, and the brightness-progress code sends without tracking a reply. RECEIVE_DATA
     * is used only by the receive handler.
     */
    private static final int WHAT_SEND_CHECK_PREPARE = 1;
    private static final int WHAT_SEND_CHECK_DATA = 2;
    private static final int WHAT_RECEIVE_DATA = 3;
    private static final int WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA = 4;

    /**
     * Posted as ConnectChangeEvent.code on EventBus. Only LAN and WAN are ever stored in
     * connectionState; OFFLINE and RECEIVED are broadcast and leave the stored value unchanged.
     */
    private static final int CONNECTION_STATE_LAN = 1;
    private static final int CONNECTION_STATE_WAN = 2;
    private static final int CONNECTION_STATE_OFFLINE = 4;
    private static final int CONNECTION_STATE_RECEIVED = 8;

    /**
     * Milliseconds that commandTimeOutRun waits after a tracked send before it discards the
     * unanswered command.
     */
    private static final long COMMAND_TIMEOUT = 5000L;
    /**
     * Port used both by the probe client and by the adopted LAN client; the port part of any
     * configured LAN host is not used.
     */
    private static final int TCP_SERVER_OPEN_PORT_FOR_RF433 = 9999;

    /**
     * Keys read from DevelopConfigManager; the host values are expected as host and port joined by
     * a colon and are split on that colon.
     */
    private static final String DEVELOP_MODE_ENABLE = "develop_mode_enable";
    private static final String WAN_HOST_CONFIG_KEY = "wan_host";
    private static final String LAN_HOST_CONFIG_KEY = "lan_host";

    /**
     * Taken around swaps of lanClient, around the timeout's read-and-clear of currentCommand and
     * around some progress dialog updates, because socket callbacks, the two handler threads and
     * the main thread all touch these.
     */
    protected Object stateLock = new Object();
    private Handler sendHandler;
    private Handler receiveHandler;
    /**
     * Starts at -1 so the first autoQueryRunnable pass always meets its threshold: now minus -1 is
     * larger than any threshold.
     */
    private long lastAutoQueryTime = -1L;
    private DeviceControllerObject device = null;
    protected LocalTcpServerConfig deviceConfig;
    /**
     * The command sent last whose reply is still awaited. It is set only after a successful
     * CHECK_DATA send and cleared by a reply, an error reply or the timeout; onResultReceive
     * ignores all data while it is null.
     */
    protected CommandList.Command currentCommand;
    private Rf433TcpClient lanClient;
    private RuleSpec cloudClient;
    private ProgressDialog progressDialog;
    private Rf433ControllerParser resultParser;
    /**
     * -1 until the first LAN or WAN state, so isLanConnected and isWanConnected are both false and
     * canSend refuses every command before then.
     */
    private int connectionState = -1;

    /**
     * Self-rescheduling poll. It queries only when the session is online and at least 10 s (in
     * LAN) or 20 s (otherwise) have passed since the last query. Example: setConnectionState(LAN)
     * runs it at t=0 and queries; a device reselect at t=5 s posts it again, 5000 is below 10000
     * so it skips; the next query is then at t=65 s.
     */
    protected Runnable autoQueryRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.logError("MyLightControllerPanelFragment", "autoQueryRun run()");
            //连接上服务器才有查询，否则没有内容
            if (SessionManager.getInstance().isOnline()) {
                long now = new Date().getTime();
                long threshold;
                // A null deviceConfig counts as not in LAN and gets the longer 20 s threshold.
                if (deviceConfig != null && deviceConfig.isInLan) {
                    threshold = 1000 * 10;
                } else {
                    threshold = 1000 * 20;
                }
                //距离上次查询超过阈值才进行自动查询
                if (now - lastAutoQueryTime >= threshold) {
                    lastAutoQueryTime = now;
                    autoQuery();
                } else {
                    DebugLog.logError("MyLightControllerPanelFragment", "autoQueryRun time is not outdate");
                }
            }
            // Reposted on every pass, even offline, so the chain runs until onDestroy removes it;
            // callers do removeCallbacks before each post to keep only one chain alive.
            SmartLinkApplication.current().postDelayed(autoQueryRunnable, 60 * 1000);
        }
    };

    /**
     * LAN socket callback. It drops frames with flags 0 or no bytes, and frames that arrive while
     * the fragment is not resumed, then hands the rest to the receive thread with arg1 = 0 marking
     * the LAN source.
     */
    SocketCallback lanListener = new SocketCallback() {
        @Override
        public void onReceive(byte[] data, int flags) {
            if (flags != 0 && data.length != 0) {
                if (isResumed()) {
                    Message message = Message.obtain();
                    message.what = WHAT_RECEIVE_DATA;
                    message.obj = data;
                    message.arg1 = 0;
                    message.arg2 = flags;
                    receiveHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onConnect(boolean isConnected) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "lanTCPClientListener onConnect " + isConnected);

        }
    };
    /**
     * Cloud callback: every frame is forwarded with arg1 = 1 for the WAN source, with no resumed
     * check and no flag or length filter.
     */
    SocketCallback wanListener = new SocketCallback() {
        @Override
        public void onReceive(byte[] data, int flags) {
            Message message = Message.obtain();
            message.what = WHAT_RECEIVE_DATA;
            message.obj = data;
            message.arg1 = 1;
            message.arg2 = flags;
            receiveHandler.sendMessage(message);
        }

        @Override
        public void onConnect(boolean isConnected) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "wanUDPClientListener onConnect " + isConnected);
        }
    };

    /**
     * Created in onStart. Each notify on it wakes the queue thread so it can go on to the next
     * command; every notify sits inside synchronized(commandQueue), since Object.notify without
     * holding the monitor throws IllegalMonitorStateException.
     */
    protected CommandQueueThread commandQueue;
    /**
     * Posted COMMAND_TIMEOUT after a tracked send and cancelled when a real reply arrives. It
     * discards the pending command, wakes the queue, stamps retryDelay and posts a
     * ControllerResultEvent carrying the command but no response, so subscribers receive the
     * timed-out command without a parsed result.
     */
    private Runnable commandTimeOutRun = new Runnable() {
        @Override
        public void run() {
            DebugLog.logError("MyLightControllerPanelFragment", "commandTimeOutRun.run()");

            //不要属于不可视状态
            if (!isResumed()) {
                return;
            }

            synchronized (stateLock) {
                // Read and cleared under stateLock; once cleared, a late reply finds no command in
                // onResultReceive and is ignored.
                CommandList.Command oldestCommand = currentCommand;
                if (oldestCommand == null) {
                    return;
                }
                currentCommand = null;

                if (oldestCommand != null) {
                    if (oldestCommand.forceSend) {
                        // For a command routed over LAN, the listener on its protocolData client
                        // is removed so that client stops delivering frames for it.
                        TcpClient client = oldestCommand.protocolData;
                        if (client != null) {
                            client.setListener(null);
                        }
                    }

                    DebugLog.logError("MyLightControllerPanelFragment", "commandTimeOutRun set OldestCommand discard " + oldestCommand);
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "commandTimeOutRun commandQueueThread.notify()");
                    // Nested lock order is stateLock then commandQueue, the same order the
                    // dialog's cancel listener uses.
                    synchronized (commandQueue) {
                        commandQueue.notify();
                    }
                }
                // A set command gets retryDelay 3 and a query gets 4; only silent set commands
                // also close the progress dialog here.
                if (oldestCommand.isSetCommand) {
                    oldestCommand.retryDelay = 3;
                    if (oldestCommand.silent) {
                        DebugLog.debugPrint("MyLightControllerPanelFragment", "commandTimeOutRun, 序列设置命令超时，取消等待框");
                        // Posted to the application's main-thread handler because dialogs are UI
                        // objects and this runnable may be running elsewhere.
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (stateLock) {
                                    if (progressShowing) {
                                        progressShowing = false;
                                        progressDialog.dismiss();
                                    }
                                }

                            }
                        });
                    }
                } else {
                    oldestCommand.retryDelay = 4;
                }
                DebugLog.debugPrint("MyLightControllerPanelFragment", "commandTimeOutRun, 通知超时事件");
                ControllerResultEvent event = ControllerResultEvent.empty();
                event.command = oldestCommand;
                EventBus.getDefault().post(event);
            }
        }
    };
    /**
     * True while this class has the progress dialog up; it is checked before dismissing in the
     * timeout path.
     */
    protected boolean progressShowing = false;


    /**
     * Builds the cloud client. In develop mode with a non-empty wan_host, part 0 is the host and
     * part 1 is the port parsed by Integer.valueOf; a value with no colon has no part 1 and throws
     * ArrayIndexOutOfBoundsException. Otherwise the fixed production endpoint on port 4530 is
     * used.
     */
    private RuleSpec createCloudUdpClient() {
        DebugLog.debugPrint("MyLightControllerPanelFragment", "createCloudUdpClient()");
        //这里配置了一个WAN的服务器地址
        boolean developMode = DevelopConfigManager.getInstance().getBoolean(DEVELOP_MODE_ENABLE, false);
        String testWanServer = DevelopConfigManager.getInstance().getString(WAN_HOST_CONFIG_KEY, "");
        RuleSpec cloudUDPClient;
        if (developMode && !TextUtils.isEmpty(testWanServer)) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "initCloudTcpClient develop mode");
            String[] parts = testWanServer.split(":");
            cloudUDPClient = new RuleSpec(parts[0], Integer.valueOf(parts[1]));
        } else {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "initCloudTcpClient product mode");
            cloudUDPClient = new RuleSpec("203.0.113.10", 4530);
        }
        return cloudUDPClient;
    }

    /**
     * Called when the child panel picks a device. The parser is replaced only when the factory
     * returns an Rf433ControllerParser; otherwise the previous parser stays. If the same MAC is
     * still connected over LAN, only the query loop is restarted. Otherwise the LAN client is
     * closed, the cached or a fresh config is loaded, and the gateway is asked for the route.
     */
    private void onDeviceSelected(DeviceControllerObject d) {
        this.device = d;
        ParserFactory parserType = ProtocolFactory.findBuilderByType(d.protocol);
        if (parserType instanceof Rf433ControllerParser) {
            this.resultParser = (Rf433ControllerParser) parserType;
        }
        synchronized (stateLock) {
            if (deviceConfig != null && d.mac.equals(deviceConfig.deviceMac)) {
                // Same MAC but a dropped LAN link still falls through to the full reset below.
                if (lanClient != null && lanClient.isConnected()) {
                    //当前在同一个设备上切换房间就不需要再执行关闭设备和连接服务等一系列初始化动作了，但是需要把倒计时定时器重置一下
                    SmartLinkApplication.current().removeCallbacks(autoQueryRunnable);
                    SmartLinkApplication.current().post(autoQueryRunnable);
                    return;
                }
            }
            // The listener is removed before close so that no frames from the old socket reach
            // lanListener.
            if (lanClient != null) {
                lanClient.setListener(null);
                lanClient.close();
                lanClient = null;
            }
        }
        // device was set to d above, so this looks up the newly chosen MAC; a new config carries
        // only the MAC and default flags.
        deviceConfig = ControllerManager.getInstance().getLocalTcpServerConfig(device.mac);
        if (deviceConfig == null) {
            deviceConfig = new LocalTcpServerConfig();
            deviceConfig.deviceMac = d.mac;
        }
        //从服务器获取本地的socket地址
        setConnectionState(CONNECTION_STATE_OFFLINE);
        loadLocalTcpConfig(true);
    }

    /**
     * Synchronized on the fragment instance, which setConnectionState also uses, not on stateLock.
     */
    private synchronized boolean isLanConnected() {
        if (connectionState == CONNECTION_STATE_LAN) {
            return true;
        }
        return false;
    }

    private synchronized boolean isWanConnected() {
        if (connectionState == CONNECTION_STATE_WAN) {
            return true;
        }
        return false;
    }

    /**
     * 查询中，寻找本地服务器的配置，先尝试测试是否同一个局域网，然后再连接服务器
     */
    private void loadLocalTcpConfig(boolean skipLanTest) {
        // Resolves the route to the controller. With develop mode and lan_host set, the config is
        // forced into LAN with that host. With skipLanTest false and a known local IP, a direct
        // TCP probe runs first: success adopts the socket as lanClient, failure calls this method
        // again with true. Otherwise the account and MAC are posted to the gateway and the answer
        // sets LAN, WAN or offline.
        boolean developMode = DevelopConfigManager.getInstance().getBoolean(DEVELOP_MODE_ENABLE, false);
        String lanHost = DevelopConfigManager.getInstance().getString(LAN_HOST_CONFIG_KEY, "");
        if (developMode && !TextUtils.isEmpty(lanHost)) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "loadLocalTcpConfig DevelopModeHelper has the lan host configuration, so just directly connect it, hostAndPort " + lanHost);
            String[] parts = lanHost.split(":");
            deviceConfig.isOffline = false;
            deviceConfig.isInLan = true;
            // Only the host part is taken; the LAN client always uses
            // TCP_SERVER_OPEN_PORT_FOR_RF433.
            deviceConfig.localIp = parts[0];
        }
        if (!skipLanTest) {
            //先测试一下是否可以直接连接上
            if (deviceConfig.isInLan && !TextUtils.isEmpty(deviceConfig.localIp)) {
                DebugLog.debugPrint("MyLightControllerPanelFragment", "loadLocalTcpConfig in same LAN, redirect to connect local TcpServer");
                // Probe client with empty callbacks; on success it becomes lanClient, and
                // lanListener is attached later in PREPARE.
                final Rf433TcpClient testClient = new Rf433TcpClient(deviceConfig.localIp, TCP_SERVER_OPEN_PORT_FOR_RF433);
                testClient.setLogTag("MyLightControllerPanelFragment:testLAN");
                testClient.setListener(new SocketCallback() {
                    @Override
                    public void onReceive(byte[] data, int flags) {

                    }

                    @Override
                    public void onConnect(boolean isConnected) {
                        if (isConnected) {
                            synchronized (stateLock) {
                                // The probe's listener is removed before handover so its callbacks
                                // stop firing on the adopted client.
                                testClient.setListener(null);
                                lanClient = testClient;
                                lanClient.setLogTag("MyLightControllerPanelFragment:LAN");
                            }
                            setConnectionState(CONNECTION_STATE_LAN);
                        } else {
                            DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig localTcpServerConfig is in same LAN, redirect to connect local TcpServer but failed, so we try request server to help ");
                            loadLocalTcpConfig(true);
                        }
                    }
                });
                testClient.open();
                // Returns so the gateway is not asked while the probe is pending; its callback
                // decides the next step.
                return;
            }
        }
        DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig try request server to help");
        try {
            JSONObject jsonObject = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            // Credentials and MAC are the request body for the gateway call below.
            jsonObject.put("uid", accountInfo.uid);
            jsonObject.put("pwd", accountInfo.pwd);
            jsonObject.put("data", deviceConfig.deviceMac);

            RequestHelper.RequestCallback requestCallback = new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    if (deviceConfig == null) {
                        DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig doInBackground localTcpServerConfig==null");
                        return;
                    }

                    // Both flags are reset first so every outcome starts from online and not in
                    // LAN, and lastUpdateTime is refreshed on every answer.
                    deviceConfig.isInLan = false;
                    deviceConfig.isOffline = false;
                    deviceConfig.lastUpdateTime = new Date().getTime();
                    //在同一个局域网内部
                    if (result.isSuccess()) {
                        deviceConfig.isInLan = true;
                        try {
                            deviceConfig.localIp = result.data.optString("localip");
                            if ("0.0.0.0".equals(deviceConfig.localIp) || TextUtils.isEmpty(deviceConfig.localIp)) {
                                deviceConfig.localIp = "";
                                deviceConfig.isInLan = false;
                                DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig server return localip是0.0.0.0, 我们重置为空");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //连接本地控制器,连接失败则视为WAN
                        if (deviceConfig.isInLan) {
                            // Same probe as above, but here a failed connect is treated as WAN
                            // rather than retried.
                            final Rf433TcpClient testClient = new Rf433TcpClient(deviceConfig.localIp, TCP_SERVER_OPEN_PORT_FOR_RF433);
                            testClient.setLogTag("MyLightControllerPanelFragment:testLAN");
                            testClient.setListener(new SocketCallback() {
                                @Override
                                public void onReceive(byte[] data, int flags) {

                                }

                                @Override
                                public void onConnect(boolean isConnected) {
                                    if (isConnected) {
                                        synchronized (stateLock) {
                                            testClient.setListener(null);
                                            lanClient = testClient;
                                            lanClient.setLogTag("MyLightControllerPanelFragment:LAN");
                                        }
                                        setConnectionState(CONNECTION_STATE_LAN);
                                    } else {
                                        DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig server tell us in the same lan, but connect failed, regard as WAN ");
                                        setConnectionState(CONNECTION_STATE_WAN);
                                    }
                                }
                            });
                            testClient.open();
                        } else {
                            setConnectionState(CONNECTION_STATE_WAN);
                        }
                    } else {
                        // Code 2 means WAN. Code 3 marks offline, posts WAN, which stores
                        // connectionState and starts the poll, then posts OFFLINE, so the last
                        // event is offline while routing still counts as WAN. Any other failure
                        // changes no state.
                        if (result.code == 2) {
                            DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig not in same LAN");
                            setConnectionState(CONNECTION_STATE_WAN);
                        } else if (result.code == 3) {
                            DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig not in same LAN, and is offline");
                            deviceConfig.isOffline = true;
                            setConnectionState(CONNECTION_STATE_WAN);
                            setConnectionState(CONNECTION_STATE_OFFLINE);
                        } else {
                            DebugLog.logError("MyLightControllerPanelFragment", "loadLocalTcpConfig: failed #" + result.message);
                        }
                    }

                    // Saved on every answer that reaches here, failures included.
                    ControllerManager.getInstance().setLocalTcpServerConfigByMac(deviceConfig.deviceMac, deviceConfig);
                    ControllerManager.getInstance().saveControllerConfig();
                }

                @Override
                public void onComplete(ApiResponse result) {

                }
            };
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.islan", jsonObject), requestCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the event for any state; only LAN and WAN are stored, and those also restart the query
     * loop at once. Example: state 4 posts code 4 and leaves connectionState as it was.
     */
    private synchronized void setConnectionState(int state) {
        final ConnectChangeEvent event = new ConnectChangeEvent();
        event.code = state;
        EventBus.getDefault().post(event);
        if (state == CONNECTION_STATE_LAN || state == CONNECTION_STATE_WAN) {
            connectionState = state;
            //连接上先来一次全部查询，然后开始自动查询
            SmartLinkApplication.current().removeCallbacks(autoQueryRunnable);
            SmartLinkApplication.current().post(autoQueryRunnable);
        }
    }

    /**
     * 尝试发送数据给LAN
     *
     * @return true 表示发送成功，false表示发送失败
     */
    private boolean sendToLan(byte[] data) {
        // Holds stateLock so lanClient cannot be swapped or nulled by a probe callback or
        // onDeviceSelected mid-send. It returns false when there is no connected client, else the
        // result of sendBytes.
        synchronized (stateLock) {
            if (lanClient == null || !lanClient.isConnected()) {
                return false;
            } else {
                return lanClient.sendBytes(data);
            }
        }
    }

    /**
     * 尝试发送数据给WAN
     *
     * @return true 表示发送成功，false表示发送失败
     */
    private boolean sendToWanDirectly(CommandList.Command command) {
        // Sends only over an already open cloud client; opening happens in PREPARE. The JSON
        // carries account fields, the device MAC, sid and the hex sendString, so sendString must
        // already be set, as CHECK_DATA does first. A JSONException yields false.
        if (cloudClient == null || !cloudClient.isOpen()) {
            return false;
        } else {
            try {
                AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
                DebugLog.logError("MyLightControllerPanelFragment", "sendToWanDirectly 尝试发送到云端");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", accountInfo.name);
                jsonObject.put("uid", accountInfo.uid);
                jsonObject.put("pwd", accountInfo.pwd);
                jsonObject.put("mac", command.deviceMac);
                jsonObject.put("sid", command.sid);
                jsonObject.put("command", command.sendString);
                jsonObject.put("commandType", "0");
                return cloudClient.send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean sendCommand(CommandList.Command command) {
        // true means queued, not delivered. pendingCount is raised from 0 to 1 and kept otherwise;
        // forceSend is set true here, but PREPARE overwrites it according to the route it picks.
        if (!canSend(command, device)) {
            return false;
        }
        if (command.pendingCount == 0) {
            command.pendingCount = 1;
        }
        command.forceSend = true;
        CommandList.setCommandValue(command, device);
        DebugLog.debugPrint("MyLightControllerPanelFragment", "send " + (command.isSetCommand ? "设置命令" : "查询命令"));
        commandQueue.addCommand(command);
        return true;
    }

    /**
     * Sends a new seven-byte array over LAN only; the result is ignored and nothing is sent when
     * no LAN client is connected.
     */
    protected void autoQuery() {
        DebugLog.debugPrint("MyLightControllerPanelFragment", "autoQuery()");
        sendToLan(new byte[7]);
    }

    /**
     * Checks run in order: fragment attached, session online, device not expired (set commands
     * also get a dialog), then a LAN or WAN state. An offline config with a set command shows a
     * dialog but does not stop the check from continuing.
     */
    protected boolean canSend(CommandList.Command command, DeviceControllerObject device) {
        if (!isAdded()) {
            return false;
        }
        if (!SessionManager.getInstance().isOnline()) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "canSend no connection");
            return false;
        }
        if (device.isExpired()) {
            if (command.isSetCommand) {
                DialogHelper.show(getContext(), getString(R.string.server_expired_setting));
            }
            return false;
        }

        if (command.isSetCommand && deviceConfig.isOffline) {
            DialogHelper.show(getContext(), getString(R.string.device_offline));
        }
        if (!isLanConnected() && !isWanConnected()) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "canSend no lanConnected and no wanConnected");
            return false;
        }

        return true;
    }

    /**
     * Runs on the receive handler thread for every forwarded frame. It matches the frame against
     * the pending command, posts the outcome on EventBus, releases the timeout and wakes the
     * queue, or chains a follow-up command.
     */
    protected void onResultReceive(boolean isWanReceive, byte[] data, int flags) {
        if (isWanReceive) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive from wan");
        } else {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive from lan");
        }
        // Snapshot taken without stateLock; a null snapshot means no reply is awaited and the
        // frame is dropped.
        CommandList.Command command = currentCommand;
        if (command == null) {
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive 没有命令，忽略收到的数据");
            return;
        }

        try {
            String body;
            // LAN frames are binary and become a hex string with an empty separator before
            // parsing.
            if (!isWanReceive) {
                body = ByteUtils.bytesToHex(data, "");
                DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive " + body);
            } else {
                // Cloud frames are ApiResponse text; spaces are stripped from the body before it
                // is used.
                ApiResponse apiResponse = ApiResponse.parse(new String(data));
                //去掉body中的空格
                apiResponse.body = apiResponse.body.replaceAll(" ", "");
                if (apiResponse.isSuccess()) {
                    body = apiResponse.body;
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive " + body);
                } else {
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive return error: " + apiResponse.message);
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive remove commandTimeOutRun");
                    // An error reply ends the wait: the timeout is cancelled and the command
                    // cleared before any event is posted.
                    SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
                    currentCommand = null;
                    // Code -2 marks the device offline, stamps retryDelay 1, posts the command
                    // without a response and broadcasts OFFLINE; any other error code resets the
                    // flags to online and not in LAN.
                    if (apiResponse.code == -2) {
                        //设备离线
                        if (deviceConfig != null) {
                            deviceConfig.isInLan = false;
                            deviceConfig.isOffline = true;
                        }
                        DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive, 通知设备离线事件");
                        command.retryDelay = 1;
                        ControllerResultEvent event = ControllerResultEvent.empty();
                        event.command = command;
                        EventBus.getDefault().post(event);

                        setConnectionState(CONNECTION_STATE_OFFLINE);
                    } else {
                        if (deviceConfig != null) {
                            deviceConfig.isInLan = false;
                            deviceConfig.isOffline = false;
                        }
                    }


                    // A set command's dialog is closed and the server message shown on the main
                    // thread.
                    if (command.isSetCommand) {
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive 当前是一个单独设置命令，我们dismiss等待框");
                                progressShowing = false;
                                progressDialog.dismiss();
                                DialogHelper.show(getActivity(), apiResponse.message);
                            }
                        });
                    }

                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive commandQueueThread.notify()");
                    synchronized (commandQueue) {
                        commandQueue.notify();
                    }
                    return;
                }
            }
            // Broadcast for every accepted frame before parsing, including frames later ignored as
            // heartbeats or unmatched.
            setConnectionState(CONNECTION_STATE_RECEIVED);
            DeviceState result;
            if (resultParser != null) {
                result = resultParser.createResponseFor(body, command);
            } else {
                result = null;
            }
            // An unmatched LAN frame leaves the command pending and the timeout armed, so
            // unrelated frames do not end the wait; a cloud reply completes even with a null
            // result.
            if (!isWanReceive && result == null) {
                DebugLog.logError("MyLightControllerPanelFragment", "onResultReceive 没有找到结果，继续等");
                return;
            }
            // A result flagged connected is treated as a heartbeat and leaves the command and its
            // timeout in place.
            if (result != null && result.connected) {
                DebugLog.logMessage("MyLightControllerPanelFragment", "onResultReceive 收到心跳包，忽略");
                return;
            }
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive remove commandTimeOutRun");
            //接收到了正常的结果，我们取消倒计时
            SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
            // Cloud set commands always close the dialog; LAN set commands close it only when
            // silent and needsAck.
            if (command.isSetCommand) {
                if (isWanReceive) {
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive 当前是一个设置命令，我们dismiss等待框");
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            progressShowing = false;
                            progressDialog.dismiss();
                        }
                    });
                } else if (command.silent && command.needsAck) {
                    //只有序列设置命令才这么处理,显示的消失等待框
                    DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive 当前是一个序列设置命令的结束，我们dismiss等待框");
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            progressShowing = false;
                            progressDialog.dismiss();
                        }
                    });
                }
            }
            currentCommand = null;
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive command=" + command + ",找到结果 " + result);
            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive 通知接收到的数据结果ControllerResultReceiveEvent");
            final ControllerResultEvent event = ControllerResultEvent.empty();
            //既然收到回复了，我们就不需要等待这个命令回复
            command.retryDelay = -1;
            event.command = command;
            event.response = result;
            EventBus.getDefault().post(event);

            // With no follow-up, the LAN listener is removed for LAN-routed commands (PREPARE
            // reattaches it for the next one) and the queue is woken.
            if (command.parentCommand == null) {
                synchronized (stateLock) {
                    //通过LAN发送的命令，不再监听lan的数据
                    if (command.forceSend && lanClient != null) {
                        DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive lan setListener(null)");
                        lanClient.setListener(null);
                    }
                }
                DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive commandQueueThread.notify()");
                synchronized (commandQueue) {
                    commandQueue.notify();
                }
            } else {
                //此命令处理完毕的后置命令
                CommandList.Command parentCommand = command.parentCommand;
                if (command.forceSend) {
                    synchronized (stateLock) {
                        //通过LAN发送的命令，不再监听lan的数据
                        if (lanClient != null) {
                            DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive lan setListener(null)");
                            lanClient.setListener(null);
                        }
                    }
                    //特定的设置命令发送完毕后，需要等待3000毫秒再发送后续命令
                    if (command.isSetCommand && command.channel == R.id.command_light_brightness && command.expectsReply) {
                        Thread.sleep(3000);
                    }

                    sendCommand(command.parentCommand);
                } else {
                    sendCommand(parentCommand);
                }
                DebugLog.debugPrint("MyLightControllerPanelFragment", "onResultReceive commandQueueThread.notify()");
                synchronized (commandQueue) {
                    commandQueue.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The generic title is set first and replaced by the device label when one exists.
        getActivity().setTitle(R.string.title_my_light_controller_v2);
        if (device != null && !TextUtils.isEmpty(device.bxkLabel)) {
            getActivity().setTitle(device.bxkLabel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //得到传递值
        long sid = getArguments().getLong("Intents:extra_SID", -1L);
        if (sid == -1) {
            SmartLinkApplication.current().showToast("没有传递设备信息");
            getActivity().finish();
            return;
        }
        device = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
        if (device == null) {
            SmartLinkApplication.current().showToast("没有找到缓存的设备信息");
            getActivity().finish();
            return;
        }
        setHasOptionsMenu(false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.command_sending));
        progressDialog.setCancelable(true);
        // Cancelling the dialog only wakes the queue; the pending command and its timeout stay in
        // place.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                synchronized (stateLock) {
                    DebugLog.logError("MyLightControllerPanelFragment", "progressDialog 用户取消了");
                    synchronized (commandQueue) {
                        commandQueue.notify();
                    }
                }
            }
        });
        // Created but not opened; PREPARE opens it on first cloud use.
        cloudClient = createCloudUdpClient();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        return inflater.inflate(R.layout.fragment_my_light_controller_panel, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the query chain, detaches and closes both clients, and saves the controller
        // config.
        SmartLinkApplication.current().removeCallbacks(autoQueryRunnable);
        if (cloudClient != null) {
            cloudClient.setListener(null);
            cloudClient.close();
        }
        if (lanClient != null) {
            lanClient.setListener(null);
            lanClient.close();
        }
        ControllerManager.getInstance().saveControllerConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fresh handler threads are created on each start and their loopers are quit in onStop, so
        // each start-stop cycle gets new threads.
        HandlerThread receiveHandlerThread = new HandlerThread("CommandReceiveWorkThread", Process.THREAD_PRIORITY_FOREGROUND);
        receiveHandlerThread.start();
        Looper receiveWorkThreadLooper = receiveHandlerThread.getLooper();
        receiveHandler = new Handler(receiveWorkThreadLooper) {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                switch (what) {
                    case WHAT_RECEIVE_DATA:
                        // arg1 == 1 marks a cloud frame and arg2 passes the socket flags through.
                        onResultReceive(message.arg1 == 1, (byte[]) message.obj, message.arg2);
                        break;
                }
            }
        };

        HandlerThread sendHandlerThread = new HandlerThread("CommandSendWorkThread", Process.THREAD_PRIORITY_FOREGROUND);
        sendHandlerThread.start();
        Looper sendWorkThreadLooper = sendHandlerThread.getLooper();
        sendHandler = new Handler(sendWorkThreadLooper) {

            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                switch (what) {
                    //发送准备阶段
                    case WHAT_SEND_CHECK_PREPARE: {
                        DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE enter");
                        //准备执行发送
                        CommandList.Command command = (CommandList.Command) message.obj;

                        // pendingCount is set to 2 on every prepared command.
                        command.pendingCount = 2;
                        synchronized (stateLock) {
                            if (lanClient != null && lanClient.isConnected()) {
                                DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 复用之前的LAN连接，发送指令到LAN");
                                //有可用的连接，我们直接使用之前的连接
                                command.forceSend = true;
                                // Reattached per command because onResultReceive and the timeout
                                // remove it after each answered command.
                                lanClient.setListener(lanListener);
                                if (command.channel == R.id.command_light_brightness_progress) {
                                    //灯光亮度命令单独处理
                                    Message m = Message.obtain();
                                    m.what = WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA;
                                    m.obj = command;
                                    sendHandler.sendMessage(m);
                                    return;
                                }
                                Message m = Message.obtain();
                                m.what = WHAT_SEND_CHECK_DATA;
                                m.obj = command;
                                sendHandler.sendMessage(m);
                                return;
                            }
                        }
                        DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                        command.forceSend = false;
                        // wanListener is attached only on the path that opens the cloud client.
                        if (!cloudClient.isOpen()) {
                            DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN");
                            if (cloudClient.open()) {
                                DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN成功，发送指令到WAN");
                                //成功
                                cloudClient.setListener(wanListener);
                                if (command.channel == R.id.command_light_brightness_progress) {
                                    //灯光亮度命令单独处理
                                    Message m = Message.obtain();
                                    m.what = WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA;
                                    m.obj = command;
                                    sendHandler.sendMessage(m);
                                    return;
                                }
                                Message m = Message.obtain();
                                m.what = WHAT_SEND_CHECK_DATA;
                                m.obj = command;
                                sendHandler.sendMessage(m);
                                return;
                            } else {
                                // When the cloud cannot be opened, the command is dropped and the
                                // queue woken without any event.
                                DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN失败, commandQueueThread.notify()");
                                //WAN连接错误
                                synchronized (commandQueue) {
                                    commandQueue.notify();
                                }
                                return;
                            }
                        }
                        DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", " WHAT_SEND_CHECK_PREPARE send to cloud.");

                        Message m = Message.obtain();
                        m.what = WHAT_SEND_CHECK_DATA;
                        m.obj = command;
                        sendHandler.sendMessage(m);
                        return;
                    }
                    case WHAT_SEND_CHECK_DATA: {
                        DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA enter");
                        //准备执行发送
                        CommandList.Command command = (CommandList.Command) message.obj;

                        // sendString is derived from rawBytes before either route, since the cloud
                        // JSON carries it.
                        command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");

                        if (!TextUtils.isEmpty(command.tag)) {
                            DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA Command.tag " + command.tag);
                        }
                        DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "尝试发送命令 " + command.sendString);

                        boolean sendResult = false;
                        // LAN is tried first for LAN-routed commands. Success makes this the
                        // pending command and rearms the timeout; remove then postDelayed keeps
                        // only one pending timeout.
                        if (command.forceSend) {
                            sendResult = sendToLan(command.rawBytes);
                            if (!sendResult) {
                                DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端失败");
                            } else {
                                DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端");
                                currentCommand = command;
                                SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
                                SmartLinkApplication.current().postDelayed(commandTimeOutRun, COMMAND_TIMEOUT);
                                //序列命令的同一网络设置命令开始
                                if (command.isSetCommand && command.silent && command.expectsReply) {
                                    DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 序列命令开始，显示等待框");
                                    SmartLinkApplication.current().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (stateLock) {
                                                progressShowing = true;
                                                progressDialog.show();
                                            }
                                        }
                                    });
                                }
                                command.forceSend = true;
                            }
                        }

                        // Also reached when a LAN send fails, so a LAN-routed command can still go
                        // out over an open cloud client.
                        if (!sendResult) {
                            sendResult = sendToWanDirectly(command);
                            if (!sendResult) {
                                DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到wan端失败");
                            } else {
                                currentCommand = command;
                                SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
                                SmartLinkApplication.current().postDelayed(commandTimeOutRun, COMMAND_TIMEOUT);
                            }
                        }

                        // Sent nowhere: no command is pending and no timeout is armed, so the
                        // queue is woken at once and a set command's dialog is replaced by an
                        // error message.
                        if (!sendResult) {
                            //如果没有发送的话，那么立刻释放等待
                            if (command.isSetCommand) {
                                SmartLinkApplication.current().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressShowing = false;
                                        progressDialog.dismiss();
                                        DialogHelper.show(getActivity(), "指令发送失败，你可以重新尝试");
                                    }
                                });
                            }
                            synchronized (commandQueue) {
                                commandQueue.notify();
                            }
                        }
                        return;
                    }
                    //特殊处理灯光亮度的发送
                    case WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA: {
                        DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA enter");
                        //准备执行发送
                        CommandList.Command command = (CommandList.Command) message.obj;
                        boolean sendResult = false;
                        command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");

                        if (!TextUtils.isEmpty(command.tag)) {
                            DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_LIGHT_BRIGHTNESS_PROGRESS_DATA Command.tag " + command.tag);
                        }
                        DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "尝试发送命令 " + command.sendString);

                        if (command.forceSend) {
                            try {
                                // The 200 ms pause blocks the send thread, delaying every message
                                // queued behind it.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendResult = sendToLan(command.rawBytes);
                            if (!sendResult) {
                                DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端失败");
                            } else {
                                DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端");
                            }
                        }

                        if (!sendResult) {
                            sendResult = sendToWanDirectly(command);
                            if (!sendResult) {
                                DebugLog.logError("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到wan端失败");
                            } else {
                                DebugLog.debugPrint("MyLightControllerPanelFragment:CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端成功");
                            }
                        }
                        return;
                    }
                }
            }
        };
        // The queue receives sendHandler, so it is built after that handler exists; awaitReady
        // blocks onStart until the queue reports ready.
        commandQueue = new CommandQueueThread(sendHandler, "MyLightControllerPanelFragment");
        commandQueue.start();
        commandQueue.awaitReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Queued commands are cleared before the queue thread stops; quitting the loopers then
        // discards any messages still pending in them.
        if (commandQueue != null) {
            commandQueue.clearCommandQueue();
            commandQueue.stop();
        }
        sendHandler.getLooper().quit();
        receiveHandler.getLooper().quit();
        // The dialog is closed under stateLock so progressShowing matches the dialog state.
        synchronized (stateLock) {
            progressShowing = false;
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child panel gets the room label, sends its commands through this fragment, and
        // reports device choices to onDeviceSelected, which sets up the route.
        LightControllerPanelFragment lightControllerPanelFragment = new LightControllerPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_room_name", device.getBxkLabel());
        lightControllerPanelFragment.setArguments(bundle);
        lightControllerPanelFragment.setCommandSender(this);
        lightControllerPanelFragment.setListener(new LightControllerPanelFragment.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(DeviceControllerObject selectedDevice) {
                //设置房间
                MyLightControllerPanelContainerFragment.this.onDeviceSelected(selectedDevice);
            }
        });
        // replace swaps out any panel already in the container, so the view holds only one panel.
        getChildFragmentManager().beginTransaction().replace(R.id.my_light_controller_panel_container, lightControllerPanelFragment, "lightControllerPanelFragment").commit();
    }
}

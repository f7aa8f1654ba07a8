/*
 * Runs a real-time polling and command pipeline for one device panel. It sends each queued command
 * over a cached LAN TCP client when the device is on the local network, and over a cloud UDP
 * client otherwise. A send thread prepares and sends commands that come from a CommandQueueThread,
 * and a receive thread parses the replies. The timeout runnable and the receive path both settle
 * the command waiting in currentCommand, claiming it under currentCommandLock so that it is
 * settled once. Each outcome posts a ControllerResultEvent with a retryDelay code and wakes the
 * queue thread for the next command. onStart begins timed polling, onStop clears the queue and
 * closes sockets, and onDestroy stops all threads.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;

import app.command.CommandQueueThread;
import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.ServiceResult;
import app.common.toast.SmartLinkApplication;
import app.controller.ControllerTcpService;
import app.core.MainHandler;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.ProtocolFactory;
import app.modbus.parser.ParserFactory;
import app.heatpump.DeviceState;
import app.transport.LocalTcpServerConfig;
import app.transport.RuleSpec;
import app.transport.TcpClient;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.SessionManager;

import socket.SocketCallback;

import event.ControllerResultEvent;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 实时检查设备的面板
 */
public class RealTimeCheckDevicePanelFragment extends MyBaseControllerPanelFragment implements CommandList.Filter {

    public static final String TAG = "RealTimeCheckDevicePanelFragment";
    /**
     * Cloud UDP client shared by sendToCloud and the lifecycle close tasks; it is opened lazily
     * and swapped for a new one after 50 s with no reply.
     */
    public RuleSpec wanQueryUdpClient;
    /**
     * Handler on the "SendCommandWorkService" thread, created in onCreate; it handles the prepare,
     * send and close-socket messages.
     */
    private Handler sendHandler;
    /**
     * Handler on the "ReceiveCommandWorkService" thread; every reply from either socket is
     * funnelled through it into handleReceivedData.
     */
    private Handler receiveHandler;
    /**
     * Listener attached to LAN TCP clients just before a send; arg1 = 0 marks the reply as LAN,
     * and arg2 carries the valid byte count.
     */
    SocketCallback lanCallback = new SocketCallback() {
        @Override
        public void onReceive(byte[] receiveBuffer, int length) {
            // The buffer is handed over as is, and parsing happens on the receive thread, not on
            // the socket's own thread.
            Message m = Message.obtain();
            m.what = WHAT_RECEIVE_DATA;
            m.obj = receiveBuffer;
            m.arg1 = 0;
            m.arg2 = length;
            receiveHandler.sendMessage(m);
        }
        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint(TAG, "lan onConnect " + success);
        }
    };

    /**
     * Listener for the cloud UDP client; arg1 = 1 makes handleReceivedData take its cloud (JSON)
     * branch.
     */
    SocketCallback wanCallback = new SocketCallback() {
        @Override
        public void onReceive(byte[] receiveBuffer, int length) {
            Message m = Message.obtain();
            m.what = WHAT_RECEIVE_DATA;
            m.obj = receiveBuffer;
            m.arg1 = 1;
            m.arg2 = length;
            receiveHandler.sendMessage(m);
        }
        @Override
        public void onConnect(boolean success) {
            DebugLog.debugPrint(TAG, "wan onConnect " + success);
        }
    };
    /**
     * Message codes for sendHandler and receiveHandler; the prepare code is a resource id, and the
     * others are small integers that must not clash with it.
     */
    private static final int WHAT_SEND_DATA_PREPARE = R.id.command_WHAT_SEND_DATA_PREPARE;
    private static final int WHAT_SEND_DATA = 2;
    private static final int WHAT_RECEIVE_DATA = 3;
    private static final int WHAT_CLOSE_SOCKET = 4;
    /**
     * The one command that has been sent and is waiting for a reply or timeout; null when nothing
     * is outstanding.
     */
    private CommandList.Command currentCommand;
    /**
     * Guards the claim-and-clear of currentCommand, so that only one of the timeout runnable and
     * the reply handler settles a given command.
     */
    private final Object currentCommandLock = new Object();
    /**
     * Fires commandTimeoutMs after a successful send if no reply cancelled it; it fails the
     * outstanding command and lets the queue move on.
     */
    private Runnable commandTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            CommandList.Command commandObject;
            // Taking and clearing the command in one locked step means a reply that arrives just
            // after this finds currentCommand null and is dropped.
            synchronized (currentCommandLock) {
                commandObject = currentCommand;
                currentCommand = null;
            }
            DebugLog.logError(TAG, "commandTimeOutRun.run() currentCommand tag " + (commandObject == null ? "null" : commandObject.tag));
            // A null here means a reply already settled the command, so nothing is posted and the
            // queue thread is not woken twice.
            if (commandObject != null) {
                removeQueuedCommand(commandObject, true);
                DebugLog.logError(TAG, "commandTimeOutRun currentCommand " + commandObject.toString());
                // Timeout codes: 3 for a set command and 4 for a query, so event listeners can
                // tell a timed-out write from a timed-out poll.
                if (commandObject.isSetCommand) {
                    commandObject.retryDelay = 3;
                } else {
                    commandObject.retryDelay = 4;
                }
                // forceSend is true only when the command went out over LAN, so only a LAN socket
                // is reset and closed here; cloud timeouts leave the UDP client open.
                if (commandObject.forceSend) {
                    TcpClient tcpClient = commandObject.protocolData;
                    if (tcpClient != null) {
                        tcpClient.resetSent();
                        DebugLog.logError(TAG, "commandTimeOutRun post WHAT_CLOSE_SOCKET to close TCPClient");
                        // The close is done on the send thread by a WHAT_CLOSE_SOCKET message,
                        // rather than in this runnable, so it does not race a send in progress on
                        // that thread.
                        Message m = Message.obtain();
                        m.what = WHAT_CLOSE_SOCKET;
                        m.obj = commandObject.protocolData;
                        sendHandler.sendMessage(m);
                    }
                }
                DebugLog.debugPrint(TAG, "commandTimeOutRun, 通知超时事件");
                // Listeners get an event whose command carries the timeout retryDelay and no
                // parsed device state.
                ControllerResultEvent controllerResultEvent = ControllerResultEvent.empty();
                controllerResultEvent.command = commandObject;
                EventBus.getDefault().post(controllerResultEvent);

                DebugLog.logError(TAG, "commandTimeOutRun->commandQueueThread.notify()");
                // The queue thread waits on its own monitor between commands; without this notify
                // it would stay blocked after a timeout.
                synchronized (commandQueueThread) {
                    commandQueueThread.notify();
                }
            }
        }
    };



    /**
     * Sent as the "app" field of the JSON payload built in sendToCloud.
     */
    protected String appId = "YZK";

    /**
     * 发送指令到lan之前的暂停, 单位毫秒
     */
    protected long lanSendDelayMs = 100;
    /**
     * 发送指令到云端之后的暂停, 单位毫秒
     */
    protected long cloudSendDelayMs = 10;
    /**
     * 指令发送超时的毫秒数
     */
    protected long commandTimeoutMs = 6000;
    protected Object queueLock = new Object();
    /**
     * Monitor for lanSocketCommandIp; WHAT_SEND_DATA waits on it while another send holds the same
     * host.
     */
    private Object lanSocketLock = new Object();
    /**
     * Host of the LAN client currently being written to, or "" when no LAN send is in progress.
     */
    private String lanSocketCommandIp = "";
    /**
     * Used three ways: the LAN poll interval in autoQueryRunnable, the grace period in matches,
     * and the pause after each reply before waking the queue. It can be overridden by the
     * "RealTime:check_duration" argument.
     */
    private long checkDurationMs = 1000;//默认1秒check一条指令
    /**
     * Poll interval used when the device is not in the LAN; it can be overridden by the
     * "RealTime:cloud_check_duration" argument.
     */
    private long cloudCheckDurationMs = 15000;//默认15秒query指令
    /**
     * Created in onCreate with sendHandler; it is woken with notify() each time a command is
     * settled, failed or errored.
     */
    protected CommandQueueThread commandQueueThread;
    /**
     * Queue of pending commands built on commandQueueThread, with this fragment as the filter;
     * calls on it are synchronized on the object itself.
     */
    protected ProtocolFactory.CachedQueryCommandHelper commandScheduler;

    /**
     * Filter used by commandScheduler to decide whether a queued command may go now. It returns
     * false when no controller is known for the sid. It returns true at once when the device's
     * config says it is in the LAN. Otherwise a command must have waited at least checkDurationMs
     * + 8 ms since addedTime.
     */
    @Override
    public boolean matches(CommandList.Command command) {
        DeviceControllerObject controllerObject = ControllerManager.getInstance().findSmartDeviceControllerObject(command.sid);
        if (controllerObject == null) {
            return false;
        }

        long addedTimemills = command.addedTime;
        long now = (new Date()).getTime();
        LocalTcpServerConfig deviceState = ControllerManager.getInstance().getLocalTcpServerConfig(controllerObject.mac);

        // 设备在lan里面时直接返回true
        if (deviceState != null && deviceState.isInLan) {
            return true;
        }
        //判断是不是刚添加指令到队列中
        if (now - addedTimemills < checkDurationMs + 8) {
            // Example with checkDurationMs = 1000: a cloud command added 500 ms ago gives 500 <
            // 1008 and is held back; at 1200 ms it passes.
            return false;
        }

        return true;
    }

    /**
     * Detaches and closes every cached LAN client, then empties the cache; it locks the cache map
     * so it cannot race the prepare step adding a client.
     */
    public void closeAllLanTcpClients() {
        synchronized (lanTcpClientCache) {
            for (TcpClient client :
                    lanTcpClientCache.values()) {
                client.setListener(null);
                client.close();
            }
            DebugLog.debugPrint(TAG, "closeAllLanTcpClient ipTCPClientCacheMap close " + lanTcpClientCache.size());
            lanTcpClientCache.clear();
        }
    }

    /**
     * Cloud sending needs a device MAC and the "connect_cloud_allow" develop setting, which
     * defaults to true.
     */
    protected boolean isCloudConnectAllowed(String deviceMac) {
        if (TextUtils.isEmpty(deviceMac)) {
            return false;//没有设备的mac地址, 无法通过云端通讯
        }

        return DevelopConfigManager.getInstance().getBoolean("connect_cloud_allow", true);
    }

    /**
     * 解析数据并处理错误提示
     */
    protected void handleReceivedData(boolean fromWan, byte[] data, int length) {
        // currentCommand is read here without the lock; the locked re-check further down decides
        // whether this reply still owns it.
        CommandList.Command commandObject = currentCommand;
        if (commandObject == null) {
            DebugLog.logError(TAG, "onResultReceive currentCommand == null");
            return;
        }
        try {
            String responseJson = null;
            // LAN replies are raw protocol bytes, turned into one hex string with no separator for
            // the parser.
            if (!fromWan) {
                DebugLog.logError(TAG, "onResultReceive currentCommand " + commandObject.toString());
                responseJson = ByteUtils.bytesToHex(data, "");
                DebugLog.debugPrint(TAG, "onResultReceive from lan " + responseJson + " " + commandObject.tag);
            } else {
                // Cloud replies are JSON text parsed into an ApiResponse; the body has its spaces
                // stripped and is stored back before it is parsed.
                String content = new String(data);
                ApiResponse cloudResult = ServiceResult.parse(content);
                responseJson = cloudResult.body = cloudResult.body.replaceAll(" ", "");
                DebugLog.logError(TAG, "onResultReceive currentCommand "+commandObject.toString());
                // A failed cloud result settles the command at once, without going through the
                // protocol parser.
                if (!cloudResult.isSuccess()) {
                    //移除检测计时器
                    synchronized (currentCommandLock) {
                        // If the timeout already claimed this command, or a newer one is
                        // outstanding, this reply is stale and is ignored.
                        if (currentCommand != commandObject) {
                            return;
                        }
                        currentCommand = null;
                    }
                    DebugLog.debugPrint(TAG, "onResultReceive wan fail return errorCode=" + cloudResult.code + ", errorMsg=" + cloudResult.message + ", mac=" + commandObject.deviceMac);
                    DebugLog.debugPrint(TAG, "onResultReceive wan fail remove commandTimeOutRun");
                    // The reply arrived in time, so the pending timeout is cancelled before it can
                    // fire for the same command.
                    SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
                    commandObject.markedOldAt = new Date().getTime();
                    DebugLog.debugPrint(TAG, "onResultReceive wan fail tryRemoveQueueQueryCommand()");
                    removeQueuedCommand(commandObject, true);
                    //我们需要为这个错误指定retryDelay
                    if (cloudResult.code == -2) {
                        DebugLog.debugPrint(TAG, "onResultReceive fail 通知设备离线事件");
                        // Cloud error code -2 maps to retryDelay 1 and -3 maps to -3; any other
                        // failure code leaves retryDelay as it was set on the command.
                        commandObject.retryDelay = 1;
                    } else if (cloudResult.code == -3) {
                        DebugLog.debugPrint(TAG, "onResultReceive fail 通知设备已删除");
                        commandObject.retryDelay = -3;
                    }

                    ControllerResultEvent exitEvent = ControllerResultEvent.empty();
                    exitEvent.command = commandObject;

                    EventBus.getDefault().post(exitEvent);

                    DebugLog.debugPrint(TAG, "onResultReceive wan fail commandQueueThread.notify()");
                    // The queue thread is woken so the next command can go after a cloud failure.
                    synchronized (commandQueueThread) {
                        commandQueueThread.notify();
                    }
                    return;
                }
                DebugLog.debugPrint(TAG, "onResultReceive from wan " + cloudResult.result  + " " + commandObject.tag);
            }

            // No parser for the command's protocol: the reply is dropped, the command stays
            // current, and the pending timeout will settle it later.
            ParserFactory abstractControllerParser = ProtocolFactory.findBuilderByType(commandObject.protocol);
            if (abstractControllerParser == null) {
                DebugLog.logMessage(TAG, "onResultReceive abstractControllerParser==null, 忽略");
                return;
            }
            // An unparseable reply is dropped the same way, leaving the timeout armed.
            DeviceState controllerObject = abstractControllerParser.createResponseFor(responseJson, commandObject);
            if (controllerObject == null) {
                DebugLog.logMessage(TAG, "onResultReceive 没有解析到结果, 忽略");
                return;
            }
            // Heartbeat frames do not answer the outstanding command, so it keeps waiting for its
            // real reply or its timeout.
            if (controllerObject.connected) {
                //心跳包不需要处理
                DebugLog.logMessage(TAG, "onResultReceive 心跳包，忽略");
                return;
            }
            //移除检测计时器
            synchronized (currentCommandLock) {
                // Same ownership check as the failure branch: only the first of reply and timeout
                // to get here settles the command.
                if (currentCommand != commandObject) {
                    return;
                }
                currentCommand = null;
            }
            DebugLog.debugPrint(TAG, "onResultReceive remove commandTimeOutRun");
            SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
            DebugLog.debugPrint(TAG, "onResultReceive command=" + commandObject +  ",找到结果 " + controllerObject);
            commandObject.markedOldAt = new Date().getTime();
            //注意, 这里先从队列中移除, 然后再通知结果
            removeQueuedCommand(commandObject, true);
            // A positive statusCode in the parsed state is treated as a device communication
            // error, not as fresh data.
            boolean deviceNotConnectedError = controllerObject.statusCode > 0;
            if (deviceNotConnectedError) {
                DebugLog.logError(TAG, "onResultReceive 接收到通讯错误数据, 通知结果ControllerResultReceiveEvent " + commandObject.tag);
                ControllerResultEvent event = new ControllerResultEvent(commandObject, controllerObject);
                if (event.command.isSetCommand) {
                    // Communication error codes: 13 for a set command and 12 for a query; nothing
                    // is written to the controller cache in this branch.
                    event.command.retryDelay = 13;
                } else {
                    event.command.retryDelay = 12;
                }
                EventBus.getDefault().post(event);
            } else {
                // 把结果写入缓存
                ControllerManager.getInstance().prepareReceivedNewController(commandObject, controllerObject);
                DebugLog.debugPrint(TAG, "onResultReceive 接收到数据, 通知结果ControllerResultReceiveEvent " + commandObject.tag);
                ControllerResultEvent event = new ControllerResultEvent(commandObject, controllerObject);
                // retryDelay -1 marks a successful reply; the new state was cached by
                // prepareReceivedNewController just before, so listeners see it.
                event.command.retryDelay = -1;
                EventBus.getDefault().post(event);
            }
            //有后续指令时, 继续发送下一条指令
            if (commandObject.parentCommand != null) {
                DebugLog.debugPrint(TAG, "onResultReceive commandObject next " + commandObject.parentCommand );
                // A chained follow-up command inherits the route (forceSend), pendingCount and
                // icon, and is sent straight away. The queue thread is not notified in this
                // branch, because the chain keeps the pipeline busy.
                CommandList.Command nextSendCommand = commandObject.parentCommand;
                nextSendCommand.forceSend = commandObject.forceSend;
                nextSendCommand.pendingCount = commandObject.pendingCount;
                nextSendCommand.iconResId = commandObject.iconResId;

                commandQueueThread.sendCommand(nextSendCommand);
            } else {
                // End of a chain over LAN: the client's sent state is reset so it can take the
                // next command.
                if (commandObject.forceSend && commandObject.protocolData != null) {
                    DebugLog.debugPrint(TAG, "onResultReceive reset lan tcpClient blockReaded = true");
                    commandObject.protocolData.resetSent();
                }
                // Sleeps on the receive thread for checkDurationMs before releasing the queue,
                // which spaces commands apart (1 s by default); replies queued behind this one
                // wait too.
                Thread.sleep(checkDurationMs);
                synchronized (commandQueueThread) {
                    commandQueueThread.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.debugPrint(TAG, "onResultReceive Exception " + e.getMessage());
            // Any exception still wakes the queue thread so the pipeline does not stall.
            synchronized (commandQueueThread) {
                commandQueueThread.notify();
            }
        }
    }

    /**
     * Config looked up by deviceObject.mac in onStart; autoQueryRunnable reads its isOffline and
     * isInLan flags on every run.
     */
    private LocalTcpServerConfig deviceState3;



    /**
     * 通过云端UDP通道发送指令
     * @param commandObject
     * @return 是否发送成功
     */
    protected synchronized boolean sendToCloud(CommandList.Command commandObject) {
        // Synchronized so that the send thread and other callers cannot open two UDP clients at
        // once; it returns false when cloud use is not allowed.
        boolean isConnectAllowed = isCloudConnectAllowed(commandObject.deviceMac);
        if (isConnectAllowed) {
            long now = new Date().getTime();
            if (wanQueryUdpClient != null) {
                //如果超过50秒没发数据了, 关闭这个QueryCommand UDP通道
                if (Math.abs(now - wanQueryUdpClient.lastReceiveTime) > 50000) {
                    // The client is dropped when more than 50000 ms have passed since
                    // lastReceiveTime; Math.abs also catches a clock that moved backwards.
                    DebugLog.debugPrint(TAG, "sendToCloud 超过60秒没发数据了，我们需要关闭这个QueryCommand UDP通道");
                    wanQueryUdpClient.setListener(null);
                    wanQueryUdpClient.close();
                    wanQueryUdpClient = null;
                }
            }
            // A client closed by onStop stays referenced here and is replaced when it reports not
            // open.
            if (wanQueryUdpClient == null || !wanQueryUdpClient.isOpen()) {
                DebugLog.debugPrint(TAG, "sendToCloud open WanQueryUdpClient");
                if (wanQueryUdpClient != null) {
                    DebugLog.logMessage(TAG, "WARNING sendToCloud close prev non-connected" + " WanQueryUdpClient");
                    wanQueryUdpClient.close();
                }
                wanQueryUdpClient = ControllerTcpService.openCloudUdpClient2("WanQueryUdpClient");
                wanQueryUdpClient.setListener(wanCallback);
            } else {
                DebugLog.debugPrint(TAG, "sendToCloud use last WanQueryUdpClient");
            }
            // The command records the UDP client it used in protocolRule; the prepare step clears
            // it again before the next routing.
            commandObject.protocolRule = wanQueryUdpClient;

            if (commandObject.protocolRule != null) {
                try {
                    String data = null;
                    // A non-empty extraTag is sent verbatim as the payload; otherwise a JSON
                    // request is built from the user credentials, MAC, sid and hex command, with
                    // commandType 0.
                    if (!TextUtils.isEmpty(commandObject.extraTag)) {
                        data = commandObject.extraTag;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("username", userInfo.name);
                        jsonObject.put("uid", userInfo.uid);
                        jsonObject.put("pwd", userInfo.pwd);
                        jsonObject.put("mac", commandObject.deviceMac);
                        jsonObject.put("sid", commandObject.sid);
                        jsonObject.put("command", commandObject.sendString);
                        jsonObject.put("commandType", 0);
                        jsonObject.put("app", appId);
                        data = jsonObject.toString();
                    }
                    // The payload is encoded as UTF-8; the result of sendBytes is what this method
                    // returns.
                    boolean doneSended = commandObject.protocolRule.sendBytes(data.getBytes("utf-8"));
                    DebugLog.debugPrint(TAG, "sendToCloud send query command " + commandObject.sendString + ", mac=" + commandObject.deviceMac + ", sendOk=" + doneSended);
                    return doneSended;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.logMessage(TAG, "WARNING sendToCloud failed, commandObject.udpClient == null");
            }
        }
        // Reached when the cloud is not allowed or building the payload threw; either way
        // WHAT_SEND_DATA treats it as a failed send.
        return false;
    }

    /**
     * Removes the command from the scheduler queue; flushOldQueryCommand is passed through, and
     * every caller here passes true. It returns the count reported by the scheduler.
     */
    public int removeQueuedCommand(CommandList.Command commandObject, boolean flushOldQueryCommand) {
        synchronized (commandScheduler) {
            int rtn = commandScheduler.removeFromQueue(commandObject, flushOldQueryCommand);
            DebugLog.debugPrint(TAG, "tryRemoveQueueQueryCommand remove " + commandObject.tag + ", count=" + rtn);
            return rtn;
        }
    }


    /**
     * 按ip缓存的lan tcp客户端, 最多缓存5个
     */
    public HashMap<String, TcpClient> lanTcpClientCache = new LinkedHashMap<String, TcpClient>(5) {
        // Keeps at most five LAN clients, one per device IP, in insertion order; putting a sixth
        // host closes and evicts the oldest entry.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TcpClient> eldest) {
            // Example: with five hosts cached, a put for a new IP makes the size 6, so the
            // first-inserted client is detached, closed and removed.
            if (this.size() > 5) {
                TcpClient client = eldest.getValue();
                DebugLog.debugPrint(TAG, "ipTCPClientCacheMap removeEldestEntry " + client.host);
                client.setListener(null);
                client.close();
                return true;
            }
            return super.removeEldestEntry(eldest);
        }
    };

    /**
     * Builds the whole pipeline: the send thread and its handler first, then the queue thread
     * (which needs sendHandler), then the scheduler, then the receive thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fragment arguments may override both polling intervals; when absent, the defaults of
            // 1000 ms and 15000 ms remain.
            this.checkDurationMs = getArguments().getLong("RealTime:check_duration", checkDurationMs);
            this.cloudCheckDurationMs = getArguments().getLong("RealTime:cloud_check_duration", cloudCheckDurationMs);
        }
        // 初始化发送指令工作服务
        HandlerThread sendWorkServiceThread = new HandlerThread("SendCommandWorkService", Process.THREAD_PRIORITY_FOREGROUND);
        // getLooper() blocks until the started thread has a looper, so the handler below is always
        // bound to a live loop.
        sendWorkServiceThread.start();
        Looper sendCommandWorkServiceLooper = sendWorkServiceThread.getLooper();
        sendHandler = new Handler(sendCommandWorkServiceLooper) {
            public static final String TAG = "RealTimeCheckDevicePanelFragment:SendCommandWorkServiceHandler";

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_SEND_DATA_PREPARE: {
                        CommandList.Command commandObject = (CommandList.Command) msg.obj;
                        DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE enter " + commandObject.tag);
                        //非设置指令, 标记检查时间
                        if (!commandObject.isSetCommand) {
                            DebugLog.logError(TAG, "WHAT_SEND_DATA_PREPARE 标记Command为已检查 " + commandObject.tag);
                            // Query commands get markedOldAt set when they are prepared; set
                            // commands are stamped only once a reply arrives.
                            commandObject.markedOldAt = new Date().getTime();
                        }

                        //检查一下网络, 决定使用lan还是cloud通讯
                        boolean allowLanConnect = DevelopConfigManager.getInstance().getBoolean("connect_lan_allow", true);
                        // LAN is used only if the develop setting allows it and the phone has
                        // Wi-Fi or Ethernet; on mobile data the command always goes to the cloud.
                        boolean wifiConnected = SessionManager.getInstance().isWifiConnected();
                        boolean isEthernetConnected = SessionManager.getInstance().isEthernetConnected();

                        if (!wifiConnected && !isEthernetConnected) {
                            DebugLog.debugPrint(TAG, "is not wifiConnected and is not EthernetConnected, so reset allowLan=false");
                            allowLanConnect = false;
                        }
                        // 如果设备在lan里面, 优先复用缓存的lan客户端, 否则尝试新建连接; 不在lan里面则发送到云端
                        commandObject.protocolData = null;
                        // Routing fields are cleared each time, so a re-queued command never
                        // reuses a stale socket from an earlier attempt.
                        commandObject.forceSend= false;
                        commandObject.protocolRule = null;


                        // Routing is by the command's deviceMac, while matches looks up config by
                        // the controller's mac.
                        LocalTcpServerConfig deviceState = ControllerManager.getInstance().getLocalTcpServerConfig(commandObject.deviceMac);
                        if (allowLanConnect && deviceState != null && deviceState.isInLan) {
                            if (deviceState.isOffline) {
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA device is offline but try go lan ");
                            }
                            TcpClient selectTcpClient;
                            synchronized (lanTcpClientCache) {
                                // The cache is keyed by the device's local IP; access is locked
                                // because onStop and onDestroy clear it from another thread.
                                selectTcpClient = lanTcpClientCache.get(deviceState.localIp);
                            }
                            if (selectTcpClient != null) {
                                if (selectTcpClient.isConnected()) {
                                    // Pushes the reused client's lastReceiveTime 5000 ms forward.
                                    selectTcpClient.lastReceiveTime = (selectTcpClient.lastReceiveTime + 5000);
                                    commandObject.protocolData = selectTcpClient;
                                    commandObject.forceSend = true;
                                    DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE use last lanTcpClient");
                                } else {
                                    DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE 缓存的lanTcpClient已经断开连接了，我们移除缓存");
                                    synchronized (lanTcpClientCache) {
                                        // A disconnected cached client is evicted so that a fresh
                                        // connection is tried just below.
                                        lanTcpClientCache.remove(deviceState.localIp);
                                    }
                                }
                            }

                            if (commandObject.protocolData == null) {
                                // A new client goes to the device's local IP on port 9999. Its
                                // receive and send timeouts come from the command's dedupKey and
                                // dedupValue.
                                final TcpClient newLanTcpClient = new TcpClient(deviceState.localIp, 9999);
                                newLanTcpClient.setLogTag(RealTimeCheckDevicePanelFragment.TAG + ":testLan");
                                // The temporary listener below only waits for the connect result;
                                // data before that is ignored.
                                newLanTcpClient.receiveTimeout = commandObject.dedupKey;
                                newLanTcpClient.sendTimeout = commandObject.dedupValue;
                                newLanTcpClient.setListener(new SocketCallback() {
                                    @Override
                                    public void onReceive(byte[] receiveBuffer, int length) {
                                        //忽略这个回调
                                    }

                                    @Override
                                    public void onConnect(boolean success) {
                                        // The temporary listener is removed either way;
                                        // lanCallback is attached later, at send time.
                                        newLanTcpClient.setListener(null);
                                        // The connect result comes back asynchronously, and
                                        // WHAT_SEND_DATA is posted from here rather than from the
                                        // prepare case.
                                        if (success) {
                                            DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE 连接Lan成功，发送指令到LAN");
                                            newLanTcpClient.setLogTag(RealTimeCheckDevicePanelFragment.TAG + ":lanTcpClient");
                                            commandObject.forceSend  = true;
                                            commandObject.protocolData = newLanTcpClient;
                                            synchronized (lanTcpClientCache) {
                                                // Only a successful connection is cached, keyed by
                                                // host, which is the same localIp used for the
                                                // lookup above.
                                                lanTcpClientCache.put(newLanTcpClient.host, newLanTcpClient);
                                            }
                                            Message msg = Message.obtain();
                                            msg.what = WHAT_SEND_DATA;
                                            msg.obj = commandObject;
                                            sendHandler.sendMessage(msg);
                                        } else {
                                            // With forceSend false, WHAT_SEND_DATA skips LAN and
                                            // goes straight to sendToCloud.
                                            DebugLog.logError(TAG, "WHAT_SEND_DATA_PREPARE 连接Lan失败，修改为发送指令到WAN");
                                            commandObject.forceSend = false;
                                            Message msg = Message.obtain();
                                            msg.what = WHAT_SEND_DATA;
                                            msg.obj = commandObject;
                                            sendHandler.sendMessage(msg);
                                        }
                                    }
                                });
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE 尝试连接Lan " + deviceState.localIp);
                                newLanTcpClient.open();
                            } else {
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA_PREPARE 直接使用之前的lanTcpClient连接 " + deviceState.localIp);
                                Message sendMsg = Message.obtain();
                                sendMsg.what = WHAT_SEND_DATA;
                                sendMsg.obj = commandObject;
                                sendHandler.sendMessage(sendMsg);
                            }
                        } else {
                            // Not in the LAN, LAN not allowed, or no config: forceSend is false,
                            // so the send step takes the cloud route.
                            DebugLog.logError(TAG, " WHAT_SEND_DATA_PREPARE send to cloud.");
                            Message sendMsg = Message.obtain();
                            sendMsg.what = WHAT_SEND_DATA;
                            sendMsg.obj = commandObject;
                            sendHandler.sendMessage(sendMsg);
                        }
                        break;
                    }
                    case WHAT_SEND_DATA: {
                        DebugLog.debugPrint(TAG, "WHAT_SEND_DATA enter");
                        CommandList.Command commandObject = (CommandList.Command) msg.obj;
                        if (!TextUtils.isEmpty(commandObject.tag)) {
                            DebugLog.debugPrint(TAG, "WHAT_SEND_DATA Command.tag " + commandObject.tag);
                        }

                        // A hex form of rawBytes is filled in when sendString is missing, because
                        // the cloud JSON and the logs use sendString.
                        if (commandObject.sendString == null && commandObject.rawBytes != null) {
                            commandObject.sendString = ByteUtils.bytesToHex(commandObject.rawBytes, "");
                        }

                        // 记录当前等待结果的指令
                        currentCommand = commandObject;

                        // sendOkFlag stays false unless a LAN or cloud send reports success; a
                        // failed LAN send falls through to the cloud.
                        boolean sendOkFlag = false;
                        if (commandObject.forceSend) {
                            DebugLog.debugPrint(TAG, "尝试发送到lan " + commandObject.sendString + " " + commandObject.tag);
                            if (commandObject.protocolData != null) {
                                try {
                                    synchronized (lanSocketLock) {
                                        // Waits in 100 ms slices while another send holds the same
                                        // host; the loop ends once the holder resets
                                        // lanSocketCommandIp to "".
                                        while (lanSocketCommandIp.equals(commandObject.protocolData.host)) {
                                            DebugLog.logError(TAG, "WHAT_SEND_DATA lanTcpSocketSetLock 相同的通讯对象有正在进行的操作socket操作, lanTcpSocketSetLock.wait()");
                                            lanSocketLock.wait(100);
                                            DebugLog.logMessage(TAG, "WHAT_SEND_DATA lanTcpSocketSetLock 等待结束");
                                        }
                                        // Claims the host for this send; the claim is released in
                                        // the block after the send, whether or not the send
                                        // succeeded.
                                        lanSocketCommandIp = commandObject.protocolData.host;
                                        DebugLog.logMessage(TAG, "WHAT_SEND_DATA lanTcpSocketSetLock 重新设置lanTcpSocketSetCommandIp=" + lanSocketCommandIp);
                                    }

                                    try {
                                        if (lanSendDelayMs > 0) {
                                            DebugLog.debugPrint(TAG, "WHAT_SEND_DATA 发送前暂停" + lanSendDelayMs  + "毫秒");
                                            // Pauses lanSendDelayMs (100 ms by default) before
                                            // each LAN write.
                                            Thread.sleep(lanSendDelayMs);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // lanCallback is attached just before writing, so the reply
                                    // reaches receiveHandler marked as LAN.
                                    commandObject.protocolData.setListener(lanCallback);
                                    commandObject.protocolData.debugLog = commandObject.paused;
                                    sendOkFlag = commandObject.protocolData.sendBytes(commandObject.rawBytes);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    DebugLog.logError(TAG, "WHAT_SEND_DATA lanTcpSocketSetLock lanTcpSocketSetLock.wait() InterruptedException " + e.getMessage());
                                }
                                if (!sendOkFlag) {
                                    DebugLog.logError(TAG, "WHAT_SEND_DATA 指令发送到lan端失败");
                                } else {
                                    DebugLog.debugPrint(TAG, "WHAT_SEND_DATA 指令发送到lan端");
                                }
                                synchronized (lanSocketLock) {
                                    // Releasing the host and notifying wakes any sender waiting on
                                    // the same IP.
                                    lanSocketCommandIp = "";
                                    lanSocketLock.notify();
                                    DebugLog.logError(TAG, "WHAT_SEND_DATA lanTcpSocketSetLock 重新设置lanTcpSocketSetCommandIp 为空，lanTcpSocketSetLock.notify()");
                                }
                            }
                        }

                        // Also runs when forceSend was set but the LAN write failed, so a LAN
                        // failure is retried over the cloud in the same pass.
                        if (!sendOkFlag) {
                            DebugLog.logError(TAG, "WHAT_SEND_DATA 尝试发送到云端");
                            sendOkFlag = sendToCloud(commandObject);
                            try {
                                Thread.sleep(cloudSendDelayMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (sendOkFlag) {
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA 指令发送到云端成功");
                                // After a cloud send, forceSend is cleared so that the timeout and
                                // reply paths do not reset or close a LAN socket for this command.
                                commandObject.forceSend = false;
                            } else {
                                DebugLog.debugPrint(TAG, "WHAT_SEND_DATA 指令发送到云端失败");
                            }

                        }
                        if (sendOkFlag) {
                            // The timeout is restarted for each successful send, so only the
                            // latest command can time out; by default that happens 6000 ms later.
                            SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
                            //我们为指令发送后设置超时时间
                            SmartLinkApplication.current().postDelayed(commandTimeOutRunnable, commandTimeoutMs);
                        } else {
                            DebugLog.logError(TAG, "WHAT_SEND_DATA  尝试发送命令 失败 " + commandObject.sendString + " "  + commandObject.tag);
                            // Both routes failed: there is nothing to wait for, so the queue
                            // thread is released at once.
                            synchronized (commandQueueThread) {
                                commandQueueThread.notify();
                            }
                            // retryDelay 2 marks a send failure in the posted event;
                            // currentCommand is still set from above.
                            commandObject.retryDelay = 2;
                            DebugLog.logError(TAG, "WHAT_SEND_DATA, 通知连接问题事件");
                            ControllerResultEvent event = ControllerResultEvent.empty();
                            event.command = commandObject;

                            EventBus.getDefault().post(event);
                        }

                        break;
                    }
                    case WHAT_CLOSE_SOCKET:
                        // Closes a LAN client handed over by the timeout runnable, on the send
                        // thread, so the close does not overlap a write in progress there.
                        if (msg.obj instanceof TcpClient) {
                            TcpClient tcpClient = (TcpClient) msg.obj;
                            DebugLog.logError(TAG, "WHAT_CLOSE_SOCKET, tcpClient.close()");
                            tcpClient.close();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        // 初始化指令队列线程
        commandQueueThread = new CommandQueueThread(sendHandler, "RealTime");
        // awaitReady() blocks until the queue thread signals it is ready, before the scheduler is
        // built on it.
        commandQueueThread.start();
        commandQueueThread.awaitReady();

        // The fragment itself is passed as the CommandList.Filter, so matches() gates which queued
        // commands may be sent.
        commandScheduler = new ProtocolFactory.CachedQueryCommandHelper(commandQueueThread, this);

        HandlerThread reeiveWorkServiceThread = new HandlerThread("ReceiveCommandWorkService", Process.THREAD_PRIORITY_FOREGROUND);
        reeiveWorkServiceThread.start();
        Looper receiveCommandWorkServiceLooper = reeiveWorkServiceThread.getLooper();
        // Every reply is processed on this thread, one at a time; the sleep at the end of
        // handleReceivedData delays later replies queued here.
        receiveHandler = new Handler(receiveCommandWorkServiceLooper) {
            public static final String TAG = "RealTimeCheckDevicePanelFragment:ReceiveCommandWorkServiceHandler";


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_RECEIVE_DATA:
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_RECEIVE_DATA");
                        // arg1 == 1 selects the cloud branch; the byte count in arg2 is passed
                        // along as the length.
                        handleReceivedData(msg.arg1 == 1, (byte[]) msg.obj, msg.arg2);
                        break;
                    default:break;
                }
            }
        };
    }


    /**
     * Cancels the timers first, then stops the queue thread and both loopers, so no new send or
     * receive work starts while sockets are closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debugPrint(TAG, "onDestroy()");
        SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
        MainHandler.getInstance().removeCallbacks(autoQueryRunnable);

        commandQueueThread.requestStop();
        sendHandler.getLooper().quit();
        receiveHandler.getLooper().quit();

        // Socket closing runs on a short-lived thread, keeping network I/O off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuleSpec udpClient = wanQueryUdpClient;
                if (udpClient != null) {
                    udpClient.close();
                }
                closeAllLanTcpClients();
            }
        }).start();
    }


    /**
     * Polling starts only when a device object and its LAN/cloud config exist and the device is
     * not offline; otherwise no queries are scheduled.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (deviceObject == null) {
            DebugLog.debugPrint(TAG, "onStart() smartDeviceControllerObject==null");
        } else {
            deviceState3 = ControllerManager.getInstance().getLocalTcpServerConfig(deviceObject.mac);
            //设备离线时不定时查询
            if (deviceState3 != null) {
                if (deviceState3.isOffline) {
                    DebugLog.debugPrint(TAG, "onStart() 设备离线");
                } else {
                    //我们利用这个定时器来定时查询最新结果
                    MainHandler.getInstance().post(autoQueryRunnable);
                }
            }
        }
    }

    /**
     * Stops polling and any pending timeout, drops the queued commands, and closes sockets off the
     * main thread. The next send reopens the clients it needs.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainHandler.getInstance().removeCallbacks(autoQueryRunnable);
        SmartLinkApplication.current().removeCallbacks(commandTimeOutRunnable);
        commandScheduler.clearQueue();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuleSpec udpClient = wanQueryUdpClient;
                if (udpClient != null) {
                    udpClient.close();
                }
                closeAllLanTcpClients();
            }
        }).start();
    }

    /**
     * Posted on MainHandler; each run queues a fresh query and schedules the next run.
     */
    private Runnable autoQueryRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is detached the runnable stops without rescheduling, which ends
            // the polling loop.
            if (!isAdded()) {
                return;
            }
            //队列为空时才添加query指令, 防止重复多次添加
            if (commandScheduler.getCount() == 0) {
                // A query is committed only when the scheduler queue is empty, so slow replies
                // never let queries pile up.
                DebugLog.debugPrint(TAG, "autoQueryRunnable.run() tryCommitQueryCommand");
                commandScheduler.tryCommit(deviceObject);
            }

            // With no config, or a device marked offline, nothing is rescheduled and polling stops
            // until the next onStart.
            if (deviceState3 != null) {
                //设备离线时不再定时查询
                if (deviceState3.isOffline) {
                    DebugLog.debugPrint(TAG, "autoQueryRunnable.run() 设备离线");
                } else {
                    if (deviceState3.isInLan) {
                        DebugLog.debugPrint(TAG, "autoQueryRunnable.run() postDelay 1000");
                        // Example with the defaults: a LAN device is polled every 1000 ms, and a
                        // cloud device every 15000 ms by the branch below.
                        MainHandler.getInstance().postDelayed(autoQueryRunnable, checkDurationMs);
                    } else {
                        MainHandler.getInstance().postDelayed(autoQueryRunnable, cloudCheckDurationMs);
                        DebugLog.debugPrint(TAG, "autoQueryRunnable.run() postDelay " + (cloudCheckDurationMs/1000));
                    }
                }
            }

        }
    };
}

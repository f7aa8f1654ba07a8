/*
 * Hosts a device control panel as a child fragment and carries that panel's commands to the
 * device, either as raw bytes over a LAN TCP link on port 9999 or as a JSON message through a
 * cloud RuleSpec client. Commands enter through sendCommand or sendCommandIfConnected into a
 * CommandQueueThread, which feeds a send handler thread; that thread picks the route, sends,
 * records currentCommand and arms a timeout. Replies from either socket are posted to a receive
 * handler thread, parsed into a DeviceState and broadcast as a ControllerResultEvent. Every
 * finished, failed or timed-out command calls notify() on commandQueueThread. onCreate must run
 * first because it loads deviceInfo and localTcpConfig; onStart builds the threads, the cloud
 * client and the self-repeating auto query, and onStop tears them down.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.SessionManager;
import app.util.TaskCanceller;
import app.util.TaskRunner;

import listener.ControllerCommandListener;
import socket.SocketCallback;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.WeatherCache;

import app.transport.LocalTcpServerConfig;
import app.transport.RuleSpec;
import app.transport.TcpClient;

import app.device.command2.BaseCommandBuilder;
import app.device.command2.ProtocolFactory;

import app.heatpump.DeviceState;

import app.common.toast.SmartLinkApplication;

import app.command.CommandQueueThread;
import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.GatewayRequestHelper;


import event.ConnectChangeEvent;
import event.ControllerResultEvent;
import event.DataReceivedEvent;
import event.HostInfoEvent;
import event.WeatherEvent;

import dialog.DialogHelper;

import account.AccountManager;

import account.AccountInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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

import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;

import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * Implements ControllerCommandListener so that onViewCreated can hand this fragment to the child
 * panel through setCommandSender. The panel's commands then go through sendCommand on this class.
 */
public class ControllerPanelContainerFragment extends QADKSupportCapturePhotoBDLocationFragment implements ControllerCommandListener {
    private static final String TAG = "ControllerPanelContainerFragment";

    /**
     * Built in onCreate by ProtocolFactory.createBuilderFor from deviceInfo.
     */
    protected BaseCommandBuilder deviceController;
    /**
     * Filled in onCreate, either from ControllerManager by SID or by parsing the JSON argument. If
     * it stays null, onCreate finishes the activity and onViewCreated returns early.
     */
    protected DeviceControllerObject deviceInfo;

    /**
     * Guards progressShowing together with every show and dismiss of progressDialog, whichever
     * thread posted the work. commandTimeOutRun also holds it while it takes and clears
     * currentCommand.
     */
    protected Object commandLock = new Object();
    /**
     * True from a posted show() until the first dismiss. Each dismiss path checks it, so a dialog
     * that is already gone is not dismissed a second time.
     */
    protected boolean progressShowing = false;
    private ProgressDialog progressDialog;

    /**
     * Holds this device's LAN state: isInLan, isOffline and localIp. autoQueryRun reads it to pick
     * the polling interval. loadLocalTcpConfig and WAN error replies in onResultReceive update it.
     */
    protected LocalTcpServerConfig localTcpConfig;
    /**
     * Created in onStart and recreated on a HostInfoEvent of type 3. wanUdpListener is attached
     * only after the send thread opens it successfully.
     */
    private RuleSpec cloudClient;
    /**
     * Created on the send thread for localIp:9999 and reused for later commands while
     * isConnected() is true. It is closed in onStop.
     */
    private TcpClient lanTcpClient;
    private Handler sendHandler;
    /**
     * Its looper runs on CommandReceiveWorkThread, so onResultReceive never runs on the thread
     * that delivers socket data.
     */
    private Handler receiveHandler;

    /**
     * Created and started in onStart with sendHandler. The queue is cleared when a set command is
     * sent, and again in onStop.
     */
    protected CommandQueueThread commandQueueThread;
    protected DeviceState dataController;
    /**
     * The command whose reply is awaited; null means incoming data is ignored. The send thread
     * sets it after a successful send. A parsed reply, a WAN error or the timeout clears it.
     */
    protected CommandList.Command currentCommand;
    /**
     * Starts at -1, so the first autoQueryRun always queries. Any real clock time minus -1 is
     * larger than either interval.
     */
    private long lastAutoQueryTime = -1;
    /**
     * Lets DataReceivedEvent be posted only for the first reply that gets past WAN error handling.
     * onStart does not reset it, so this happens once per fragment instance.
     */
    private boolean firstDataReceived = true;


    /**
     * Does not parse on the socket's callback. It copies the bytes into message what 3 with arg1 0
     * (LAN) and arg2 the length, so that onResultReceive runs on the receive thread.
     */
    SocketCallback lanTcpListener = new SocketCallback() {
        @Override
        public void onReceive(byte[] bytes, int length) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = bytes;
            msg.arg1 = 0;
            msg.arg2 = length;
            receiveHandler.sendMessage(msg);
        }

        @Override
        public void onConnect(boolean connected) {
            DebugLog.debugPrint(TAG, "lanTCPClientListener onConnect "+connected);
        }
    };

    /**
     * Same forwarding as lanTcpListener, but with arg1 1 so that onResultReceive treats the
     * payload as a WAN JSON reply.
     */
    SocketCallback wanUdpListener = new SocketCallback() {
        @Override
        public void onReceive(byte[] bytes, int length) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = bytes;
            msg.arg1 = 1;
            msg.arg2 = length;
            receiveHandler.sendMessage(msg);
        }

        @Override
        public void onConnect(boolean connected) {
            DebugLog.debugPrint(TAG, "wanUDPClientListener onConnect "+connected);
            if (connected) {
                //建立连接后，自动查询一次，目的为了获取准确的数据
                SmartLinkApplication.current().removeCallbacks(autoQueryRun);
                SmartLinkApplication.current().post(autoQueryRun);
            }
        }
    };


    /**
     * Maps deviceInfo.protocol to a panel class. For example, 3, 32, 5, 6 and 13 give
     * MyACHostControllerPanelFragment, and 1, 2, 8, 9, 16 and 17 give the screen-lock variant. 14,
     * 37, 69 and 19 each have their own panel.
     */
    public static AbstractControllerPanelFragment createControllerPanelFragment(int type) {
        if (type == 3 || type == 32) {
            return new MyACHostControllerPanelFragment();
        } else if (type == 1 || type == 8) {
            return new MyACControllerPanelFragmentSupportScreenLock();
        } else if (type == 2 || type == 9) {
            return new MyACControllerPanelFragmentSupportScreenLock();
        } else if (type == 6) {
            return new MyACHostControllerPanelFragment();
        } else if (type == 13) {
            return new MyACHostControllerPanelFragment();
        } else if (type == 5) {
            return new MyACHostControllerPanelFragment();
        } else if (type == 14) {
            return new MyModbus485_014_ControllerPanelFragment();
        } else if (type == 19) {
            return new MyClimavenetaACHostControllerPanelFragment();
        } else if (type == 37) {
            return new MyModbus485_037_ControllerPanelFragment();
        } else if (type == 16 || type == 17) {
            return new MyACControllerPanelFragmentSupportScreenLock();
        } else if (type == 69) {
            return new MyModbus485_069_ControllerPanelFragment();
        }
        // Any other type has no panel. onViewCreated then only logs the device name.
        return null;
    }

    /**
     * Uses the same two keys that onCreate reads, so the child panel receives the device by SID
     * and by JSON.
     */
    public static Bundle createArguments(DeviceControllerObject object) {
        Bundle args = new Bundle();
        args.putLong("Intents:extra_SID", object.id);
        args.putString("Intents:extra_json_query", object.json);
        return args;
    }
    private RuleSpec createCloudUdpClient3() {
        DebugLog.debugPrint(TAG, "createCloudUdpClient()");
        RuleSpec tcpClient;
        boolean enabled = DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false);
        String wan_host = DevelopConfigManager.getInstance().getString("wan_host", "");
        if (enabled && !TextUtils.isEmpty(wan_host) ) {
            DebugLog.debugPrint(TAG, "initCloudTcpClient develop mode");
            String[] split = wan_host.split(":");
            if (split.length==2) {
                tcpClient = new RuleSpec(split[0], Integer.valueOf(split[1]));
            } else {
                tcpClient = new RuleSpec(split[0], 4530);
            }
        } else {
            DebugLog.debugPrint(TAG, "initCloudTcpClient product mode");
            // With develop mode off or wan_host empty, a fixed cloud host on port 4530 is used.
            tcpClient = new RuleSpec("203.0.113.10", 4530);
        }
        return tcpClient;
    }
    /**
     * commandDispatcher is created in onStart. Until then this call has nothing to dispatch
     * through.
     */
    protected void autoQuery2() {
        DebugLog.debugPrint(TAG, "autoQuery()");
        // tryCommit takes deviceInfo and queues the query through the commandQueueThread that the
        // helper was built with.
        commandDispatcher.tryCommit(deviceInfo);
    }
    private ProtocolFactory.CachedQueryCommandHelper commandDispatcher;
    /**
     * Asks the current WeatherCache whether it is stale and starts a background fetch only then.
     */
    protected void requestWeatherIfNeeded() {
        WeatherCache weatherCache = WeatherCache.getManager().getCurrentCache();
        if (weatherCache.needsRefresh()) {
            requestNewWeatherData();
        }
    }

    /**
     * Runs every 5 seconds on the application's main-thread poster, but queries only while logged
     * in and once the interval has passed: 10 s when localTcpConfig says in LAN, otherwise 20 s.
     * Example in LAN: a query at t=0 is skipped at t=5000 and repeated at t=10000.
     */
    protected Runnable autoQueryRun = new Runnable() {
        @Override
        public void run() {
            DebugLog.logError(TAG, "autoQueryRun run()");
            if (SessionManager.getInstance().isLoggedIn()) {
                long time = new Date().getTime();
                //LAN下十秒一次查询，远程20秒一次查询
                long interval = 20000;
                if (localTcpConfig!=null && localTcpConfig.isInLan) {
                    interval = 10000;
                }

                // Compares against the last query time rather than counting ticks. An immediate
                // re-post from a reconnect therefore does not flood the queue.
                if (time - lastAutoQueryTime >= interval) {
                    lastAutoQueryTime = time;
                    autoQuery2();
                } else {
                    DebugLog.logError(TAG, "autoQueryRun time is not outdate");
                }
            }

            // Reschedules itself even when logged out or skipped. Only removeCallbacks, as in
            // onStop, ends the loop.
            SmartLinkApplication.current().postDelayed(autoQueryRun, 5*1000);
        }
    };
    /**
     * Posted 3000 ms after a LAN send and 5000 ms after a cloud send. It clears currentCommand so
     * that a late reply is dropped by onResultReceive, then reports the command as a
     * ControllerResultEvent without data.
     */
    private Runnable commandTimeOutRun = new Runnable() {
        @Override
        public void run() {
            DebugLog.logError(TAG, "commandTimeOutRun.run()");
            // While the fragment is not resumed nothing is cleared, and currentCommand stays set
            // until a reply arrives.
            if (ControllerPanelContainerFragment.this.isResumed()) {
                synchronized (ControllerPanelContainerFragment.this.commandLock) {
                    final CommandList.Command command = ControllerPanelContainerFragment.this.currentCommand;
                    if (command != null) {
                        ControllerPanelContainerFragment.this.currentCommand = null;
                        //如果是强制发送给本地TCP服务器，则设置为不接收服务端的响应
                        if (command.forceSend) {
                            // Detaching the listener from the shared LAN client stops bytes that
                            // arrive late from reaching receiveHandler.
                            TcpClient tcpClient = command.protocolData;
                            if (tcpClient != null) {
                                tcpClient.setListener(null);
                            }
                        }
                        DebugLog.logError(TAG, "commandTimeOutRun set OldestCommand discard " + command);
                        DebugLog.debugPrint(TAG, "commandTimeOutRun commandQueueThread.notify()");
                        // Notify is called outside the null check's return, but only when a
                        // command was actually cleared.
                        synchronized (commandQueueThread) {
                            commandQueueThread.notify();
                        }
                    }
                    if (command == null) {
                        return;
                    }
                    // retryDelay is set to 3 for a set command and 4 for a query. onResultReceive
                    // sets -1 on success and 1 on a WAN -2 error, so subscribers can tell these
                    // outcomes apart by this value.
                    if (command.isSetCommand) {
                        command.retryDelay = 3;
                        // The dialog is touched only on the main thread, through a post, while
                        // commandLock is held.
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (commandLock) {
                                    DebugLog.debugPrint(TAG, "commandTimeOutRun, 序列设置命令超时，取消等待框");
                                    if (progressShowing) {
                                        progressShowing = false;
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    } else {
                        command.retryDelay = 4;
                    }
                    DebugLog.debugPrint(TAG, "commandTimeOutRun, 通知超时事件");
                    // An empty event carrying only the command. The timeout is reported without a
                    // DeviceState.
                    ControllerResultEvent controllerResultReceiveEvent = ControllerResultEvent.empty();
                    controllerResultReceiveEvent.command = command;
                    EventBus.getDefault().post(controllerResultReceiveEvent);
                }
            }
        }
    };

    /**
     * Runs on CommandReceiveWorkThread. It decodes the reply as LAN hex or WAN JSON, handles WAN
     * errors, parses the reply into a DeviceState, cancels the timeout, broadcasts the result and
     * then either sends a chained parentCommand or releases the queue.
     */
    protected void onResultReceive(boolean isFromWAN, byte[] bytes, int length) {
        //当前没有命令，忽略掉收到的数据
        CommandList.Command command = currentCommand;
        if (command == null) {
            DebugLog.debugPrint(TAG, "onResultReceive 没有命令，忽略收到的数据");
            return;
        }
        try {
            String result;
            //远程udp返回的是一段json
            if (!isFromWAN) {
                // LAN data is raw device bytes. It is turned into a hex string with no separator
                // before being parsed.
                result = ByteUtils.bytesToHex(bytes, "");
                DebugLog.debugPrint(TAG, "onResultReceive from lan " + result);
            } else {
                // WAN data is decoded with the platform default charset and parsed as an
                // ApiResponse. All spaces are stripped from the body before use.
                ApiResponse apiResponse = ApiResponse.parse(new String(bytes));
                apiResponse.body = apiResponse.body.replaceAll(" ", "");
                if (apiResponse.isSuccess()) {
                    result = apiResponse.body;
                    DebugLog.debugPrint(TAG, "onResultReceive from wan " + result);
                } else {
                    DebugLog.debugPrint(TAG, "onResultReceive from wan return error: " + apiResponse.message);
                    DebugLog.debugPrint(TAG, "onResultReceive from wan remove commandTimeOutRun");
                    // On a WAN error the command is finished here: the timeout is removed and
                    // currentCommand is cleared, so the timeout will not report it again.
                    SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
                    currentCommand = null;
                    //处理返回错误代码
                    if (apiResponse.code == -2) {
                        if (localTcpConfig != null) {
                            localTcpConfig.isInLan = false;
                            localTcpConfig.isOffline = true;
                        }
                        DebugLog.debugPrint(TAG, "onResultReceive from wan, 通知设备离线事件");
                        command.retryDelay = 1;
                        ControllerResultEvent controllerResultReceiveEvent = ControllerResultEvent.empty();
                        controllerResultReceiveEvent.command = command;
                        EventBus.getDefault().post(controllerResultReceiveEvent);

                        notifyConnectChangeEvent(4);
                    } else {
                        if (localTcpConfig != null) {
                            localTcpConfig.isInLan = false;
                            localTcpConfig.isOffline = false;
                        }
                    }

                    // For a set command, the wait dialog is dismissed and the server's message is
                    // shown, both on the main thread.
                    if (command.isSetCommand) {
                        final ApiResponse finalApiResponse = apiResponse;
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.debugPrint(TAG, "onResultReceive from wan  当前是一个单独设置命令，我们dismiss等待框");
                                synchronized (commandLock) {
                                    if (progressShowing) {
                                        progressShowing = false;
                                        progressDialog.dismiss();
                                    }
                                }
                                //显示一个错误信息
                                DialogHelper.showMessage(getActivity(), finalApiResponse.message);
                            }
                        });
                    }
                    DebugLog.debugPrint(TAG, "onResultReceive from wan commandQueueThread.notify()");
                    // The queue is released on every error code, so the next command can go out.
                    synchronized (commandQueueThread) {
                        commandQueueThread.notify();
                    }
                    return;
                }
            }

            //收到第一次数据，通知收到数据事件
            if (firstDataReceived) {
                // Cleared before notifying, so a second reply cannot post the event again.
                firstDataReceived = false;
                notifyDataReceivedEvent();
            }

            // The parser is chosen by deviceInfo.protocol and builds a DeviceState from the hex or
            // body string for this command.
            app.modbus.parser.ParserFactory controllerParser = ProtocolFactory.findBuilderByType(deviceInfo.protocol);
            DeviceState newDataController = controllerParser.createResponseFor(result, command);
            // Returns without removing the timeout or notifying. commandTimeOutRun later clears
            // the command and releases the queue.
            if (newDataController == null) {
                DebugLog.logError(TAG, "onResultReceive newDataController = null");
                return;
            }
            //心跳包不做任何处理
            if (newDataController.connected) {
                DebugLog.logMessage(TAG, "onResultReceive 收到心跳包，忽略");
                return;
            }

            DebugLog.debugPrint(TAG, "onResultReceive remove commandTimeOutRun");
            // The timeout is cancelled only after a real reply has been parsed.
            SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
            if (command.isSetCommand) {
                //当收到了远程的命令响应或这非静默命令成功的时候，我们消掉进度框
                if ((isFromWAN && !command.silent) ) {
                    DebugLog.debugPrint(TAG, "onResultReceive 当前是一个设置命令，我们dismiss等待框");
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (commandLock) {
                                if (progressShowing) {
                                    progressShowing = false;
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (command.silent && command.needsAck) {
                    DebugLog.debugPrint(TAG, "onResultReceive 当前是一个序列设置命令的结束，我们dismiss等待框");
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (commandLock) {
                                if (progressShowing) {
                                    progressShowing = false;
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
            // Cleared before the result is broadcast, so any data that arrives next is not matched
            // to this command again.
            currentCommand = null;
            DebugLog.debugPrint(TAG, "onResultReceive command=" + command + ",找到结果 " + newDataController);
            // ControllerManager receives the new state before subscribers see the event.
            ControllerManager.getInstance().prepareReceivedNewController(command, newDataController);

            DebugLog.debugPrint(TAG, "onResultReceive 通知接收到的数据结果ControllerResultReceiveEvent");
            ControllerResultEvent event = new ControllerResultEvent(command, newDataController);
            // A retryDelay of -1 marks the command as successful for subscribers.
            event.command.retryDelay = -1;
            EventBus.getDefault().post(event);
            //如果该命令底下有一个后续命令，则继续执行
            if (command.parentCommand != null) {
                DebugLog.debugPrint(TAG, "onResultReceive commandObject next "+command.parentCommand);
                command.parentCommand.forceSend = command.forceSend;
                sendCommandIfConnected(command.parentCommand);
                DebugLog.debugPrint(TAG, "onResultReceive commandQueueThread.notify()");
                synchronized (commandQueueThread) {
                    commandQueueThread.notify();
                }
            } else {
                // At the end of a LAN chain the shared lanTcpClient has its listener removed and
                // is no longer referenced by the command. It stays open for reuse, and the send
                // stage attaches lanTcpListener again.
                if (command.forceSend && command.protocolData != null) {
                    DebugLog.debugPrint(TAG, "onResultReceive close lan tcpClient");
                    command.protocolData.setListener(null);
                    command.protocolData = null;
                }
                DebugLog.debugPrint(TAG, "onResultReceive commandQueueThread.notify()");
                synchronized (commandQueueThread) {
                    commandQueueThread.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TaskRunner.TaskHandle weatherRequest;
    /**
     * Does nothing without a current address. Otherwise it refreshes the current WeatherCache in
     * the background and posts a WeatherEvent with it. The handle is kept so onDestroy can cancel
     * the request.
     */
    protected void requestNewWeatherData() {
        //没有默认的房子信息，我们不在更新气候信息
        if (AddressInfo.current == null) {
            DebugLog.logError(TAG, "requestNewWeatherData defaultHomeObject==null");
            return;
        }
        weatherRequest = TaskRunner.runAsync(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public Object doInBackground() {
                WeatherCache cache = WeatherCache.getManager().getCurrentCache();
                // fetchInto fills the same cache object that is returned, so onSuccess gets the
                // updated instance.
                WeatherCache.getManager().fetchInto(cache);
                return cache;
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object result) {
                if (result instanceof WeatherCache) {
                    WeatherCache weatherCache = (WeatherCache) result;
                    WeatherEvent weatherEvent = new WeatherEvent();
                    weatherEvent.session = weatherCache;
                    EventBus.getDefault().post(weatherEvent);
                }
            }
        });
    }


    /**
     * Used for foreground commands and for chained parentCommands. It returns false when the
     * fragment is not added, when a set command targets an expired device (a message is shown), or
     * when logged out. On success it fills the command from deviceInfo and queues it.
     */
    public boolean sendCommandIfConnected(CommandList.Command command) {
        if (isAdded()) {
            if (command.isSetCommand && deviceInfo.isExpired()) {
                DialogHelper.showMessage(getContext(), getString(R.string.panel_container_text_1));
                return false;
            }
            if (SessionManager.getInstance().isLoggedIn()) {
                // Only a zero pendingCount is replaced with the prepare id that the send handler's
                // first stage accepts as msg.what. Any other value is kept.
                if (command.pendingCount == 0) {
                    command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                }
                //该函数发送的命令为前台命令
                command.forceSend = true;
                CommandList.setCommandValue(command, deviceInfo);
                DebugLog.debugPrint(TAG, "send " + (command.isSetCommand ? "设置命令" : "查询命令"));
                // A set command empties the queue first, so it is not stuck behind pending
                // queries.
                if (command.isSetCommand) {
                    DebugLog.debugPrint(TAG, "send 设置命令要移除全部未执行指令");
                    commandQueueThread.clearCommandQueue();
                }
                commandQueueThread.addCommand(command);
                return true;
            } else {
                DebugLog.logError(TAG, "send failed, no connection");
            }
        } else {
            DebugLog.logError(TAG, "send failed, isAdded() false");
        }
        return false;
    }
    /**
     * The panel's entry point. Unlike sendCommandIfConnected, it does no added, expiry or login
     * checks and no setCommandValue, and it always returns true. commandQueueThread must already
     * exist, which means onStart has run.
     */
    @Override
    public boolean sendCommand(CommandList.Command commandObject) {
        if (commandObject.isSetCommand) {
            DebugLog.debugPrint(TAG, "send 设置命令要移除全部未执行指令");
            commandQueueThread.clearCommandQueue();
        }
        // pendingCount is always overwritten with the prepare id, and forceSend is reset by the
        // send stage anyway.
        commandObject.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
        commandObject.forceSend = true;
        commandQueueThread.addCommand(commandObject);
        return true;
    }
    /**
     * Shows a default title, then replaces it with the device label when there is one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.panel_container_title_1);
        if (deviceInfo!=null && !TextUtils.isEmpty( deviceInfo.bxkLabel)) {
            getActivity().setTitle(deviceInfo.bxkLabel);
        }
    }

    /**
     * Registers with EventBus first so that onHostInfoEvent is active. onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        long sid = getArguments().getLong("Intents:extra_SID", -1);
        String jsonQuery = getArguments().getString("Intents:extra_json_query", "");
        // With neither an SID nor JSON, it shows a toast and finishes. The early return leaves
        // deviceInfo null.
        if (sid == -1 && TextUtils.isEmpty(jsonQuery)) {
            SmartLinkApplication.current().showToast("没有传递设备信息");
            getActivity().finish();
            return;
        }
        // An SID other than -1 wins over the JSON argument, even when both are present.
        if (sid != -1) {
            deviceInfo = ControllerManager.getInstance().findSmartDeviceControllerObject(sid);
        } else {
            deviceInfo = new DeviceControllerObject();
            deviceInfo.parseJson(jsonQuery);
        }

        // An SID that ControllerManager cannot resolve also ends the activity.
        if (deviceInfo == null) {
            SmartLinkApplication.current().showToast("没有找到缓存的设备信息");
            getActivity().finish();
            return;
        }

        dataController = ControllerManager.getInstance().getControllerMap(deviceInfo);
        deviceController = ProtocolFactory.createBuilderFor(deviceInfo);
        ControllerManager.getInstance().saveLatestUsedDevice(deviceInfo);
        setHasOptionsMenu(false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.devices_check_message_2));
        progressDialog.setCancelable(true);
        // Cancelling the dialog only clears the flag and calls notify on commandQueueThread.
        // currentCommand and its timeout keep running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                synchronized (commandLock) {
                    DebugLog.logError(TAG, "progressDialog 用户取消了");
                    progressShowing = false;
                    synchronized (commandQueueThread) {
                        commandQueueThread.notify();
                    }
                }
            }
        });

        // Reuses the cached LAN config for this mac. Otherwise it starts a fresh config that knows
        // only the mac, which loadLocalTcpConfig later fills in and stores.
        localTcpConfig = ControllerManager.getInstance().getLocalTcpServerConfig(deviceInfo.mac);
        if (localTcpConfig == null) {
            localTcpConfig = new LocalTcpServerConfig();
            localTcpConfig.deviceMac = deviceInfo.mac;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_frame, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the weather request started in onStart if it is still running.
        TaskCanceller.cancelIfRunning(weatherRequest);
    }

    /**
     * Runs on an EventBus background thread. Type 3 replaces the cloud client: the old one is
     * closed, and the new one has no listener until the send thread opens it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHostInfoEvent(HostInfoEvent hostInfoEvent) {
        if (hostInfoEvent.type==3) {
            //服务器地址改变需要重新设置服务器地址
            DebugLog.debugPrint(TAG, "onHostInfoEvent createCloudUdpClient() CLOUD_HOST_CHANGED_EVENT");
            if (cloudClient!=null) {
                cloudClient.close();
            }
            cloudClient = createCloudUdpClient3();
        }
    }
    /**
     * Builds the whole send and receive pipeline each time the fragment starts. onStop quits both
     * loopers and stops the queue thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        cloudClient = createCloudUdpClient3();
        HandlerThread handlerThread = new HandlerThread("CommandReceiveWorkThread",
                Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        //消息接受处理
        receiveHandler = new Handler(looper){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==3) {
                    boolean isReceiveFromWan = msg.arg1==1;
                    onResultReceive(isReceiveFromWan, (byte[])msg.obj, msg.arg2);
                }
            }
        };

        //当前命令执行线程
        HandlerThread handlerThread2 = new HandlerThread("CommandSendWorkThread",
                Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread2.start();
        Looper looper2 = handlerThread2.getLooper();
        // Has two stages. The prepare message chooses LAN or cloud and may wait for an
        // asynchronous connect. Message what 2 sends on the chosen route, arms the timeout and
        // manages the dialog.
        sendHandler = new Handler(looper2) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.command_WHAT_SEND_DATA_PREPARE) {
                    DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE enter");
                    //找到一个可用的命令，开始执行
                    final CommandList.Command command = (CommandList.Command) msg.obj;
                    // pendingCount is set to 2 once the command reaches the prepare stage.
                    command.pendingCount = 2;
                    //是否允许局域网模式
                    boolean allowLANMode = false;
                    if (DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false)) {
                        allowLANMode = DevelopConfigManager.getInstance().getBoolean("connect_lan_allow", true);
                    } else {
                        allowLANMode = true;
                    }

                    // Clears the route from any earlier attempt, so only the choice made below is
                    // used.
                    command.protocolData = null;
                    command.forceSend = false;
                    command.protocolRule = null;

                    // The LAN decision uses the config stored in ControllerManager for the
                    // command's mac.
                    LocalTcpServerConfig ltc = ControllerManager.getInstance().getLocalTcpServerConfig(command.deviceMac);
                    //局域网环境的处理
                    if (allowLANMode && ltc != null && ltc.isInLan && !TextUtils.isEmpty(ltc.localIp)) {
                        //如果之前建立了局域网连接，则直接使用这个连接
                        if (lanTcpClient!=null &&lanTcpClient.isConnected()) {
                            command.protocolData = lanTcpClient;
                            command.forceSend = true;

                            DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_DATA_PREPARE 直接使用之前的lanTcpClient连接 "+ltc.localIp);
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = command;
                            sendHandler.sendMessage(message);
                        } else {
                            //首先尝试连接下
                            lanTcpClient = new TcpClient(ltc.localIp, 9999);
                            lanTcpClient.setLogTag("ControllerPanelContainerFragment:testLan");
                            lanTcpClient.setListener(new SocketCallback() {
                                @Override
                                public void onConnect(boolean connected) {
                                    lanTcpClient.setListener(null);
                                    if (connected) {
                                        //lan端socket可用，我们则把指令发送到lan端口
                                        DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接Lan成功，发送指令到LAN");
                                        lanTcpClient.setLogTag("ControllerPanelContainerFragment:lanTcpClient");
                                        command.forceSend = true;
                                        command.protocolData = lanTcpClient;

                                        Message message = Message.obtain();
                                        message.what = 2;
                                        message.obj = command;
                                        sendHandler.sendMessage(message);
                                    } else {
                                        // When LAN fails, the open cloud client is used, or the
                                        // send thread tries to open it and attaches
                                        // wanUdpListener. If that also fails, the command is
                                        // dropped and the queue is released.
                                        DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接Lan失败，修改为发送指令到WAN");
                                        command.forceSend = false;
                                        if (cloudClient.isOpen()) {
                                            DebugLog.logError(TAG+":CommandSendWorkThread", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                                            command.protocolRule = cloudClient;
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = command;
                                            sendHandler.sendMessage(message);
                                        } else {
                                            DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN");
                                            if (cloudClient.open()) {
                                                DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN成功，发送指令到WAN");
                                                cloudClient.setListener(wanUdpListener);
                                                command.protocolRule = cloudClient;
                                                Message message = Message.obtain();
                                                message.what = 2;
                                                message.obj = command;
                                                sendHandler.sendMessage(message);
                                            } else {
                                                DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN失败, commandQueueThread.notify()");
                                                synchronized (commandQueueThread) {
                                                    commandQueueThread.notify();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onReceive(byte[] bytes, int length) {

                                }
                            });
                            DebugLog.debugPrint(TAG, "WHAT_SEND_CHECK_PREPARE 尝试连接Lan");
                            lanTcpClient.open();
                        }
                        // On the LAN route the send message is posted later from onConnect, so
                        // nothing more happens here.
                        return;
                    }

                    //发送到公网端
                    DebugLog.logError(TAG+":CommandSendWorkThread", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                    // Without LAN the cloud client is used, opened first if needed. If open()
                    // fails, only the queue is notified.
                    command.forceSend = false;
                    if (!cloudClient.isOpen()) {
                        DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN");
                        if (cloudClient.open()) {
                            DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN成功，发送指令到WAN");
                            cloudClient.setListener(wanUdpListener);
                            command.protocolRule = cloudClient;
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = command;
                            sendHandler.sendMessage(message);
                        } else {
                            DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 尝试连接WAN失败, commandQueueThread.notify()");
                            synchronized (commandQueueThread) {
                                commandQueueThread.notify();
                            }
                        }
                    } else {
                        DebugLog.logError(TAG+":CommandSendWorkThread", " WHAT_SEND_CHECK_PREPARE send to cloud.");
                        command.protocolRule = cloudClient;
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = command;

                        sendHandler.sendMessage(message);
                    }
                } else if (msg.what == 2) {
                    DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA enter");
                    // Sends on the route chosen in the prepare stage. If sending fails, the cloud
                    // is tried only when protocolRule was set.
                    final CommandList.Command command = (CommandList.Command) msg.obj;
                    //发送数据出去
                    boolean sendSuccess = false;
                    // The hex form of rawBytes is also the "command" field of the cloud JSON.
                    command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");
                    if (!TextUtils.isEmpty(command.tag)) {
                        DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA Command.tag " + command.tag);
                    }
                    DebugLog.debugPrint(TAG+":CommandSendWorkThread", "尝试发送命令 "+command.sendString);
                    //如果当前是局域网强制转发（发送到本地服务器端），则使用当前设备connection
                    if (command.forceSend && command.protocolData != null) {
                        TcpClient lanSocket =  command.protocolData;
                        try {
                            DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE 发送前暂停300毫秒");
                            //我们在尝试连接局域网的之后，短暂暂停后再发送
                            Thread.sleep(300);

                            // lanTcpListener is attached just before sending, so the reply is
                            // forwarded to receiveHandler.
                            lanSocket.setListener(lanTcpListener);
                            //发送指令
                            sendSuccess = lanSocket.sendBytes(command.rawBytes);
                            // A set command posts code 1 right after the send. A successful send
                            // posts code 1 again below.
                            if (command.isSetCommand) {
                                notifyConnectChangeEvent(1);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_PREPARE lanTcpSocketSetLock lanTcpSocketSetLock.wait() InterruptedException " + e.getMessage());
                        }
                        //如果发送命失败，我们尝试公网发送，若公网发送命令的结果需要反馈，我们只好等待公网数据返回
                        if (sendSuccess == false) {
                            DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端失败");
                        } else {
                            DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到lan端");
                            //发送成功，设置状态为局域网状态
                            notifyConnectChangeEvent(1);
                            command.forceSend = true;
                        }
                    }
                    if (!sendSuccess) {
                        //公网发送
                        RuleSpec protocolRule = command.protocolRule;
                        if (protocolRule!=null) {
                            try {
                                AccountInfo loginAccountInfo = AccountManager.getInstance().getAccountInfo();
                                DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 尝试发送到云端 mac=" + command.deviceMac);
                                JSONObject object = new JSONObject();
                                object.put("username", loginAccountInfo.name);
                                object.put("uid", loginAccountInfo.uid);
                                object.put("pwd", loginAccountInfo.pwd);
                                object.put("mac", command.deviceMac);
                                object.put("sid", command.sid);
                                object.put("command", command.sendString);
                                object.put("commandType", "0");


                                // A successful cloud send of a set command shows the wait dialog.
                                // forceSend is set to false, so the timeout is 5000 ms and code 2
                                // is posted.
                                sendSuccess = protocolRule.send(object.toString());
                                if (sendSuccess) {
                                    if (command.isSetCommand) {
                                        //需要显示进度框
                                        SmartLinkApplication.current().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (commandLock) {
                                                    progressShowing = true;
                                                    progressDialog.show();
                                                }
                                            }
                                        });
                                    }
                                    DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送到云端");
                                    command.forceSend = false;
                                    //发送成功，他需要接受服务器端口的的数据返回
                                    notifyConnectChangeEvent(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only a successful send sets currentCommand. Any older timeout is removed
                    // first, so only this command's timeout is pending. Example: LAN gives 3000
                    // ms, cloud gives 5000 ms.
                    if (sendSuccess) {
                        currentCommand = command;
                        SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
                        SmartLinkApplication.current().postDelayed(commandTimeOutRun, command.forceSend ? 3000 : 5000) ;
                        // For a set command, the wait dialog is shown for a non-silent cloud send,
                        // or for a silent command that expectsReply.
                        if (command.isSetCommand) {
                            //当前是前台命令，但是不是主动发送成功的，表示还等待结果.
                            if ((!command.silent && !command.forceSend)
                                    //后台命令，等待结果返回
                                    || (command.silent && command.expectsReply)) {
                                DebugLog.debugPrint(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 序列命令/wan端命令开始，显示等待框");
                                SmartLinkApplication.current().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (commandLock) {
                                            progressShowing = true;
                                            progressDialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        DebugLog.logError(TAG+":CommandSendWorkThread", "WHAT_SEND_CHECK_DATA 指令发送失败");
                        // A failed set command tells the user. Set or query, the queue is released
                        // so the next command can go.
                        if (command.isSetCommand) {
                            SmartLinkApplication.current().post(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showMessage(getActivity(), "指令发送失败，你可以重新尝试");
                                }
                            });
                        }
                        synchronized (commandQueueThread) {
                            commandQueueThread.notify();
                        }
                    }
                }
            }
        };
        // The queue thread posts to sendHandler. awaitReady blocks until it reports ready, and
        // only then is commandDispatcher built on top of it.
        commandQueueThread = new CommandQueueThread(sendHandler, TAG);
        commandQueueThread.start();

        commandQueueThread.awaitReady();

        commandDispatcher = new ProtocolFactory.CachedQueryCommandHelper(commandQueueThread, null);

        //自动查询
        lastAutoQueryTime = -1L;
        SmartLinkApplication.current().removeCallbacks(autoQueryRun);
        SmartLinkApplication.current().post(autoQueryRun);

        requestWeatherIfNeeded();

        // When logged out, only code 0 is posted. Otherwise LAN detection runs on a new thread off
        // the main thread.
        if (!SessionManager.getInstance().isLoggedIn()) {
            notifyConnectChangeEvent(0);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadLocalTcpConfig(false);
                }
            }).start();
        }
    }

    /**
     * Fills localTcpConfig in one of three ways: a develop-mode lan_host, a probe of the cached
     * LAN ip unless reread is true, or a server query. Each path restarts autoQueryRun.
     */
    private void loadLocalTcpConfig(boolean reread) {
        boolean enabled = DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false);
        String lan_host = DevelopConfigManager.getInstance().getString("lan_host", "");
        // Takes only the host part of lan_host, and any port after ':' is ignored. It marks the
        // device as in LAN and online without a probe.
        if (enabled && !TextUtils.isEmpty(lan_host)) {
            DebugLog.debugPrint(TAG, "loadLocalTcpConfig DevelopModeHelper has the lan host configuration, so just directly connect it, hostAndPort " + lan_host);
            String[] split = lan_host.split(":");
            localTcpConfig.isOffline = false;
            localTcpConfig.isInLan = true;
            localTcpConfig.localIp = split[0];
            //处理命令队列的线程接受到这个连接变化通知后就可以尝试给这个本地ip发送命令了
            notifyConnectChangeEvent(1);

            //尝试给设备开启自动查询
            SmartLinkApplication.current().removeCallbacks(autoQueryRun);
            SmartLinkApplication.current().post(autoQueryRun);
            return;
        }

        //如果上次记录的配置在同一局域网中，我们直接尝试连接
        if (!reread && localTcpConfig.isInLan && !TextUtils.isEmpty(localTcpConfig.localIp)) {
            DebugLog.debugPrint(TAG, "loadLocalTcpConfig in same LAN, redirect to connect local TcpServer");
            final TcpClient testClient = new TcpClient(localTcpConfig.localIp, 9999);
            testClient.setLogTag("ControllerPanelContainerFragment:testLAN");
            testClient.setListener(new SocketCallback() {
                @Override
                public void onReceive(byte[] bytes, int length) {
                }

                @Override
                public void onConnect(boolean connected) {
                    if (connected) {
                        testClient.setLogTag("ControllerPanelContainerFragment:lanTcpClient");

                        testClient.setListener(null);
                        testClient.close();
                        notifyConnectChangeEvent(1);
                        //尝试给设备开启自动查询
                        if (isResumed()) {
                            SmartLinkApplication.current().removeCallbacks(autoQueryRun);
                            SmartLinkApplication.current().post(autoQueryRun);
                        }
                    } else {
                        DebugLog.logError(TAG, "loadLocalTcpConfig localTcpServerConfig is in same LAN, " +
                                "redirect to connect local TcpServer but failed, so we try request server to help ");
                        testClient.setListener(null);
                        testClient.close();
                        loadLocalTcpConfig(true);
                    }
                }
            });
            testClient.open();
            return;
        }
        DebugLog.logError(TAG, "loadLocalTcpConfig try request server to help");

        //向服务端查询ip是否在同一个局域网中。
        try {
            JSONObject object = new JSONObject();
            AccountInfo AccountInfo = AccountManager.getInstance().getAccountInfo();
            object.put("uid", AccountInfo.uid);
            object.put("pwd", AccountInfo.pwd);
            //data参数放的是设备的mac
            object.put("data", localTcpConfig.deviceMac);

            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.islan", object), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {}
                @Override
                public void onResult(ApiResponse response) {
                    if (localTcpConfig == null) {
                        DebugLog.logError(TAG, "loadLocalTcpConfig doInBackground localTcpServerConfig==null");
                        return;
                    }
                    // Flags are cleared and the time is stamped before the reply is read, so any
                    // code not handled below leaves the config marked not in LAN and not offline.
                    localTcpConfig.isInLan = false;
                    localTcpConfig.isOffline = false;
                    localTcpConfig.lastUpdateTime = new Date().getTime();
                    if (response.isSuccess()) {
                        localTcpConfig.isInLan = true;
                        try {
                            localTcpConfig.localIp = response.data.optString("localip");
                            //服务端返回0.0.0.0或空时，我们重置为空并视为不在局域网中
                            if ("0.0.0.0".equals(localTcpConfig.localIp)||
                                TextUtils.isEmpty(localTcpConfig.localIp)) {
                                localTcpConfig.localIp = "";
                                localTcpConfig.isInLan = false;
                                DebugLog.logError(TAG, "loadLocalTcpConfig server return localip是0.0.0.0, 我们重置为空");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (localTcpConfig.isInLan) {
                            notifyConnectChangeEvent(1);
                        } else {
                            notifyConnectChangeEvent(2);
                        }
                    } else {
                        // Code 2 posts 2. Code 3 also marks the config offline and posts 2 then 4.
                        // Any other failure is only logged.
                        if (response.code == 2) {
                            DebugLog.logError(TAG, "loadLocalTcpConfig not in same LAN");
                            notifyConnectChangeEvent(2);
                        } else if (response.code == 3) {
                            DebugLog.logError(TAG, "loadLocalTcpConfig not in same LAN, and is offline");
                            //offline的处理,缓存一下离线状态
                            localTcpConfig.isOffline = true;
                            notifyConnectChangeEvent(2);
                            notifyConnectChangeEvent(4);
                        } else {
                            DebugLog.logError(TAG, "loadLocalTcpConfig: failed #"+response.message);
                        }

                    }
                    // Stores and persists the config after every response, successful or not.
                    ControllerManager.getInstance().setLocalTcpServerConfigByMac(localTcpConfig.deviceMac, localTcpConfig);
                    ControllerManager.getInstance().saveControllerConfig();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {

            //尝试给设备开启自动查询
            SmartLinkApplication.current().removeCallbacks(autoQueryRun);
            SmartLinkApplication.current().post(autoQueryRun);
        }
    }

    /**
     * Posts a ConnectChangeEvent carrying the given code. Codes 0, 1, 2 and 4 are used here.
     */
    private void notifyConnectChangeEvent(int eventType) {
        DebugLog.debugPrint(TAG, "notifyConnectChangeEvent status="+eventType);
        ConnectChangeEvent connectChangeEvent = new ConnectChangeEvent();
        connectChangeEvent.code = eventType;
        EventBus.getDefault().post(connectChangeEvent);
    }

    /**
     * Posts an empty DataReceivedEvent. It is called only once, for the first reply.
     */
    private void notifyDataReceivedEvent() {
        DebugLog.debugPrint(TAG, "notifyDataReceivedEvent");
        DataReceivedEvent dataReceivedEvent = new DataReceivedEvent();
        EventBus.getDefault().post(dataReceivedEvent);
    }


    /**
     * The queue is cleared and stopped before the loopers quit, and both scheduled runnables are
     * removed. Looper.quit drops any messages still pending, so a half-routed command is
     * discarded. Listeners are removed before the sockets close so that no more data is posted.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (commandQueueThread!=null) {
            commandQueueThread.clearCommandQueue();
            commandQueueThread.requestStop();
        }
        SmartLinkApplication.current().removeCallbacks(autoQueryRun);
        SmartLinkApplication.current().removeCallbacks(commandTimeOutRun);
        sendHandler.getLooper().quit();
        receiveHandler.getLooper().quit();
        // Held under commandLock like every other dialog change, and progressShowing is reset.
        synchronized (commandLock) {
            progressShowing = false;
            progressDialog.dismiss();
        }
        //退出是应当关闭掉云端的连接
        if (cloudClient!=null){
            cloudClient.setListener(null);
            cloudClient.close();
        }
        //关闭lan端口
        if (lanTcpClient!=null){
            lanTcpClient.setListener(null);
            lanTcpClient.close();
        }
    }

    /**
     * Returns early when onCreate finished without a device. Otherwise it creates the panel for
     * the protocol, gives it the same arguments and this fragment as its command sender, and puts
     * it in content_frame.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (deviceInfo==null) {
            return;
        }
        AbstractControllerPanelFragment contorllerFragment = createControllerPanelFragment(deviceInfo.protocol);
        if (contorllerFragment!=null) {
            contorllerFragment.setArguments(createArguments(deviceInfo));
            contorllerFragment.setCommandSender(this);
            getChildFragmentManager().beginTransaction().replace(R.id.content_frame, contorllerFragment).commit();
        } else {

            if (deviceInfo!=null) {
                DebugLog.logError(TAG, "findControllerPanelFragment return null for "+deviceInfo.getDisplayName());
            }

        }
    }
}

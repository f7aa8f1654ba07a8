package app.controller;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import account.Account;
import account.AccountManager;
import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command2.ProtocolFactory;
import app.heatpump.DeviceState;
import app.transport.LocalTcpServerConfig;
import app.transport.RuleSpec;
import app.transport.TcpClient;
import app.util.ByteUtils;
import app.util.DebugLog;
import event.ControllerResultEvent;
import event.DeviceChangeEvent;
import event.DeviceListEvent;
import event.DeviceRequestEvent;
import event.GroupControlEvent;
import app.device.command.OpItem;
import socket.SocketCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bound service that carries device commands: over LAN TCP to the gateway address ControllerManager knows
 * for the device's MAC (a static entry, the develop-mode lan_host, or the cloud's islan answer), else through
 * the cloud UDP relay (develop_config wan_host in develop mode). Replies are parsed by ProtocolFactory and
 * posted as ControllerResultEvent. It also polls the devices a screen asks it to check.
 * (Logic as DevicesCheckFragment's SendCommandWorkService: LAN first, then the cloud.)
 */
public class ControllerTcpService extends Service {
    private static final String TAG = "ControllerTcpService";
    /** The cloud relay the code names for product mode. */
    public static final String CLOUD_UDP_HOST = "203.0.113.10";
    public static final int CLOUD_UDP_PORT = 4530;
    public static final int LAN_PORT = 9999;
    static final long LAN_TIMEOUT_MS = 3000;
    static final long CLOUD_TIMEOUT_MS = 5000;
    static final long CHECK_INTERVAL_MS = 30 * 1000;

    /** Asks the running service to load the LAN addresses of the devices again. */
    public static class LoadLocalTcpConfigEvent {
        /** The R.id of the screen action that asked (0: none). */
        public int requestId;
    }

    public class LocalBinder extends Binder {
        public ControllerTcpService getService() {
            return ControllerTcpService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private HandlerThread workThread;
    private Handler worker;
    private volatile boolean lanConfigReady = false;
    private volatile boolean checkEnabled = true;
    private final List<DeviceControllerObject> checkDevices = new ArrayList<DeviceControllerObject>();

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkDevicesNow();
            worker.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        workThread = new HandlerThread(TAG);
        workThread.start();
        worker = new Handler(workThread.getLooper());
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        worker.removeCallbacksAndMessages(null);
        workThread.quit();
        super.onDestroy();
    }

    /** "host:port" of the cloud UDP relay: develop_config wan_host in develop mode, else the product relay. */
    public static String getCloudUdpServiceAddress() {
        DevelopConfigManager config = DevelopConfigManager.getInstance();
        String wanHost = config.getString("wan_host", "");
        if (config.getBoolean("develop_mode_enable", false) && !TextUtils.isEmpty(wanHost)) {
            return wanHost.contains(":") ? wanHost : wanHost + ":" + CLOUD_UDP_PORT;
        }
        return CLOUD_UDP_HOST + ":" + CLOUD_UDP_PORT;
    }

    /** The develop-mode LAN gateway "host:port" (lan_host), or "" when not in develop mode. */
    public static String getLanHostConfig() {
        DevelopConfigManager config = DevelopConfigManager.getInstance();
        if (config.getBoolean("develop_mode_enable", false)) {
            return config.getString("lan_host", "");
        }
        return "";
    }

    /** openCloudUdpClient2 with the service's own log tag. */
    public static RuleSpec openCloudUdpClient() {
        return openCloudUdpClient2(TAG);
    }

    /** A UDP client to the cloud relay, not yet opened; tag names it in the log. */
    public static RuleSpec openCloudUdpClient2(String tag) {
        String[] hostPort = getCloudUdpServiceAddress().split(":");
        RuleSpec client = new RuleSpec(hostPort[0], Integer.parseInt(hostPort[1]));
        client.setTag(tag);
        return client;
    }

    public static void postLoadLocalTcpConfigEvent() {
        postLoadLocalTcpConfigEvent(0);
    }

    public static void postLoadLocalTcpConfigEvent(int requestId) {
        LoadLocalTcpConfigEvent event = new LoadLocalTcpConfigEvent();
        event.requestId = requestId;
        EventBus.getDefault().post(event);
    }

    /** Same as isLanConfigReady2 (both names are called). */
    public boolean isLanConfigReady() {
        return isLanConfigReady2();
    }

    /** Same as startLoadLanConfigPlan2 (both names are called). */
    public void startLoadLanConfigPlan(long delayMs) {
        startLoadLanConfigPlan2(delayMs);
    }

    public boolean isLanConfigReady2() {
        return lanConfigReady;
    }

    /** Loads the LAN addresses of all devices after the given delay. */
    public void startLoadLanConfigPlan2(long delayMs) {
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLanConfigs();
            }
        }, delayMs);
    }

    private void loadLanConfigs() {
        for (DeviceControllerObject device : ControllerManager.getInstance().getAllDevicesCopy()) {
            if (!TextUtils.isEmpty(device.mac)) {
                ControllerManager.getInstance().getLocalTcpServerConfig(device.mac);
            }
        }
        lanConfigReady = true;
        // the screens waiting for the LAN addresses (hub lists, scene/rule lists) close their wait dialog on this
        EventBus.getDefault().post(new event.LanConfigSyncEvent());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRequestLoadLocalTcpConfigEvent(LoadLocalTcpConfigEvent event) {
        loadLanConfigs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSendCommand(CommandList.CommandEvent event) {
        if (event.command != null) {
            sendCommand2(event.command);
        }
    }

    /** A screen asks for one command (or several) to be sent again / a device to be checked now. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReCheckDeviceEvent(DeviceRequestEvent event) {
        if (event.command != null) {
            sendCommand2(event.command);
        }
        if (event.commands != null) {
            for (CommandList.Command command : event.commands) {
                sendCommand2(command);
            }
        }
        if (event.command == null && event.commands == null) {
            checkDevicesNow();
        }
    }

    /** The device list changed: check the devices again. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRequestCheckDeviceListEvent(DeviceListEvent event) {
        checkDevicesNow();
    }

    /** Another home was picked: its devices' LAN addresses are loaded again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeChangeEvent(DeviceChangeEvent event) {
        lanConfigReady = false;
        startLoadLanConfigPlan2(0);
    }

    /** A device was added, changed or removed: its LAN address may have changed. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        loadLanConfigs();
    }

    /** A group control: every item's command is sent. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGroupControlEvent(GroupControlEvent event) {
        if (event.services == null) {
            return;
        }
        for (OpItem item : event.services) {
            if (item.command != null) {
                sendCommand2(item.command);
            }
        }
    }

    /**
     * The service's own replies are merged into the cached device state before they are posted (post), as the
     * event takes the merged state and the command it stands for (a partial reply of protocol 2 becomes its full state).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControllerResultReceiveEvent(ControllerResultEvent event) {
    }

    /** Merges a reply (state null: failed) into the cached device state, then posts it. */
    static void post(CommandList.Command command, DeviceState state) {
        if (state != null) {
            ControllerManager.getInstance().prepareReceivedNewController(command, state);
        }
        EventBus.getDefault().post(new ControllerResultEvent(command, state));
    }

    /** Same as sendCommand2 (both names are called). */
    public boolean sendCommand(CommandList.Command command) {
        return sendCommand2(command);
    }

    /** Queues the command; its result comes as a ControllerResultEvent (state null and retryDelay = the error code when it failed). */
    public boolean sendCommand2(final CommandList.Command command) {
        if (command == null || command.rawBytes == null && !(command.extraPayload instanceof cloud.velraria.DeviceInfo)) {
            return false;
        }
        return worker.post(new Runnable() {
            @Override
            public void run() {
                DeviceState state = null;
                command.retryDelay = -1;
                try {
                    state = execute(command);
                } catch (CommandException e) {
                    command.retryDelay = e.getErrorCode();
                    DebugLog.logError(TAG, "sendCommand " + command.sendString + " failed: " + e.getErrorCode() + " " + e.getMessage());
                }
                post(command, state);
            }
        });
    }

    /** Sends one command and waits for its reply: LAN first, then the cloud relay. */
    DeviceState execute(CommandList.Command command) throws CommandException {
        if (command.extraPayload instanceof cloud.velraria.DeviceInfo) {
            // a third-party cloud device (DeviceCommandBuilder): read through its cloud's API
            try {
                return app.command.ThirdPartyCloudDeviceHelper.getInstance().invokeApi((cloud.velraria.DeviceInfo) command.extraPayload);
            } catch (CommandException e) {
                throw e;
            } catch (Exception e) {
                throw new CommandException(CommandException.COMMAND_FAILED, e.getMessage());
            }
        }
        command.sendString = ByteUtils.bytesToHex(command.rawBytes, "");
        LocalTcpServerConfig lan = TextUtils.isEmpty(command.deviceMac) ? null
                : ControllerManager.getInstance().getLocalTcpServerConfig(command.deviceMac);
        if (lan != null && !TextUtils.isEmpty(lan.localIp)) {
            String reply = sendOverLan(lan.localIp, lan.localIpPort > 0 ? lan.localIpPort : LAN_PORT, command.rawBytes);
            if (reply != null) {
                command.forceSend = true;
                return decode(reply, command);
            }
        }
        command.forceSend = false;
        return decode(sendOverCloud(command), command);
    }

    private static DeviceState decode(String replyHex, CommandList.Command command) throws CommandException {
        DeviceState state = ProtocolFactory.decodeMessage(replyHex, command);
        if (state == null) {
            throw new CommandException(CommandException.COMMAND_FAILED, "unreadable reply " + replyHex);
        }
        return state;
    }

    /** The reply frame as hex, or null when the gateway can't be reached or does not answer. */
    static String sendOverLan(String host, int port, byte[] frame) {
        final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(4);
        TcpClient client = new TcpClient(host, port);
        client.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] data, int length) {
                replies.offer(ByteUtils.bytesToHex(java.util.Arrays.copyOf(data, length), ""));
            }
        });
        try {
            if (!client.open() || !client.sendBytes(frame)) {
                return null;
            }
            return replies.poll(LAN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        } finally {
            client.close();
        }
    }

    /** Sends the frame through the cloud relay; the reply's data (hex), or CommandException. */
    static String sendOverCloud(CommandList.Command command) throws CommandException {
        final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(4);
        RuleSpec client = openCloudUdpClient2("ControllerTcpService");
        client.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] data, int length) {
                replies.offer(new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8));
            }
        });
        try {
            Account account = AccountManager.getInstance().getAccount();
            JSONObject request = new JSONObject();
            request.put("username", account == null ? "" : account.name);
            request.put("uid", account == null ? "" : account.uid);
            request.put("pwd", account == null ? "" : account.pwd);
            request.put("mac", command.deviceMac);
            request.put("sid", command.sid);
            request.put("command", command.sendString);
            request.put("commandType", "0");
            if (!client.open() || !client.send(request.toString())) {
                throw new CommandException(CommandException.COMMAND_FAILED, "cloud relay unreachable");
            }
            String text = replies.poll(CLOUD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (text == null) {
                throw new CommandException(CommandException.DEVICE_OFFLINE, "no answer");
            }
            JSONObject reply = new JSONObject(text);
            int code = reply.optInt("code", 0);
            if (code == -2) {
                throw new CommandException(CommandException.DEVICE_OFFLINE, reply.optString("msg", reply.optString("message", "")));
            }
            if (code != 1) {
                throw new CommandException(CommandException.COMMAND_FAILED, reply.optString("msg", reply.optString("message", "")));
            }
            return reply.optString("data", "");
        } catch (JSONException e) {
            throw new CommandException(CommandException.COMMAND_FAILED, e.getMessage());
        } catch (InterruptedException e) {
            throw new CommandException(CommandException.COMMAND_FAILED, "interrupted");
        } finally {
            client.close();
        }
    }

    /** The devices to poll from now on (replaces the earlier list) and a first check right away. */
    public void requestCheckDeviceList2(List<DeviceControllerObject> devices) {
        synchronized (checkDevices) {
            checkDevices.clear();
            if (devices != null) {
                checkDevices.addAll(devices);
            }
        }
        worker.removeCallbacks(checkRunnable);
        if (checkEnabled) {
            worker.post(checkRunnable);
        }
    }

    public void requestDisableCheckDevice2() {
        checkEnabled = false;
        worker.removeCallbacks(checkRunnable);
    }

    public void requestEnableCheckDevice2() {
        checkEnabled = true;
        worker.removeCallbacks(checkRunnable);
        worker.post(checkRunnable);
    }

    private void checkDevicesNow() {
        List<DeviceControllerObject> devices;
        synchronized (checkDevices) {
            devices = new ArrayList<DeviceControllerObject>(checkDevices);
        }
        // the protocol's status queries, full state first, as the check screens' CachedQueryCommandHelper builds them
        ProtocolFactory.CachedQueryCommandHelper queries = new ProtocolFactory.CachedQueryCommandHelper(null, null);
        for (DeviceControllerObject device : devices) {
            queries.tryBuildIfEmpty(device);
            List<CommandList.Command> deviceQueries = queries.getCommands(device.id);
            for (CommandList.Command query : deviceQueries == null ? new ArrayList<CommandList.Command>() : deviceQueries) {
                if (!checkEnabled) {
                    return;
                }
                if (query.rawBytes == null && !(query.extraPayload instanceof cloud.velraria.DeviceInfo)) {
                    continue;
                }
                DeviceState state = null;
                try {
                    state = execute(query);
                } catch (CommandException e) {
                    query.retryDelay = e.getErrorCode();
                }
                post(query, state);
            }
        }
    }
}

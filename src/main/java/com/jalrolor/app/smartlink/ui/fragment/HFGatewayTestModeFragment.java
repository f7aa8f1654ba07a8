/*
 * Runs a test console for a Wi-Fi gateway module. It finds the module's LAN address, connects to
 * it on port 48899, puts it into command mode, and then lets the user read and set UART and SOCKB,
 * send free AT commands, reboot the module or restore it. The address comes from cached config,
 * from a gateway request that says whether phone and device share a LAN, or from a UDP broadcast
 * search matched on the device MAC. Commands pass from sendAtCommand to a background HandlerThread
 * that records each one in mCommandList and writes it. Replies arrive through the WifiCallback,
 * are posted to the main thread and are paired with recorded commands in handleResponse.
 * isInCMDMode gates sendAtCommand and the enabled state of the action buttons.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.SessionManager;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.NumberedItem;
import app.device.command.SocketConfig;

import transport.UdpBroadcastScanner;
import app.transport.LocalTcpServerConfig;
import app.transport.RuleSpec;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.ModbusAddressParser;


import app.common.toast.SmartLinkApplication;

import app.wifi.WifiCallback;
import wifi.WifiModeController;
import app.wifi.WifiUtils;

import account.AccountInfo;
import account.AccountManager;

import dialog.DialogHelper;
import widget.ProgressDialogHelper;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown inside FragmentHostActivity via launch. Its lifetime owns the connection, the
 * command worker thread and the 30-second poll timer; onDestroy tears down all three.
 */
public class HFGatewayTestModeFragment extends QADKFragment implements View.OnClickListener {

    protected final static String TAG = "HFGatewayTestModeFragment";

    /**
     * Command ids stored on each queued command. handleResponse dispatches on them: READ_UART and
     * READ_SOCKB fill the input fields, TEST_CUSTOM echoes into the output pane and closes the
     * busy dialog, and TEST_CONNECTION is only logged.
     */
    public final static int COMMAND_TEST_CONNECTION = 1;
    public final static int COMMAND_READ_UART = 2;
    public final static int COMMAND_READ_SOCKB = 3;
    public final static int COMMAND_TEST_CUSTOM = 4;

    /**
     * Filled from launch arguments in onCreate. scanModuleName is passed to both the broadcast
     * scan and the packet decoder.
     */
    protected String apSsid = "";
    protected  String scanModuleName = "";

    protected String deviceMac = "";

    private ScrollView outputScroll;
    private TextView outputView;
    private Bundle arguments;

    /**
     * Cleared on the first onResume, so the connect-or-lookup step runs once per fragment instance
     * rather than on every resume.
     */
    protected boolean mNeedStartAction = true;
    private LocalTcpServerConfig mLocalTcpServerConfig;

    /**
     * 本地搜索
     */
    private UdpBroadcastScanner mBroadcastScanner;
    /**
     * 搜索到的模块
     */
    private List<NumberedItem> mLansSearchedDeviceList;

    /**
     * The connection to the module and the controller built on it. connectTo replaces both
     * together, so a controller always wraps the current client.
     */
    private RuleSpec mUdpClient;
    private WifiModeController mWifiModeController;
    private WifiCallback mWifiControllerListener;

    private EditText inputCmd;
    private EditText inputUart;
    private EditText inputSock;
    private Button buttonUart;
    private Button buttonSock;
    private Button buttonSend;
    private Button buttonRestore;
    private Button buttonReboot;
    private TextView statusView;

    /**
     * Commands that have been written and are waiting for a reply. The worker thread pushes to it
     * and removes from it; handleResponse takes from it on the main thread.
     */
    private CommandList mCommandList;
    /**
     * Handler on the SendCommandWorkService thread; one message carries one CommandList.Command.
     */
    private Handler mCommandHandler;
    protected ProgressDialog mBusyProgressDialog;
    protected ProgressDialog mWaitingDeviceDialog;
    /**
     * True only after the controller reports command mode; sendAtCommand sends nothing while it is
     * false.
     */
    private boolean isInCMDMode;


    /**
     * Builds the arguments FragmentHostActivity needs to host this fragment. Extras are merged
     * last, so an extra with the same key as a built-in entry replaces it.
     */
    public static void launch(Context context, DeviceControllerObject device, Bundle extras) {
        Bundle args = new Bundle();
        args.putString("Intents:extra_title", context.getString(R.string.title_wifi_gateway_test_mode));
        args.putString("extra_className", HFGatewayTestModeFragment.class.getName());
        // Without a MAC the AP SSID and module-name keys are not set either, so onCreate reads
        // null for all three.
        if (device.mac != null) {
            // 设备mac以空字符串为键保存，onCreate中按同一个键读取
            args.putString("", device.mac);
            args.putString("extra_ap_ssid", device.scanSsid);
            args.putString("extra_ap_scan_module_name", device.scanCode);
        }
        if (extras != null) {
            args.putAll(extras);
        }

        FragmentHostActivity.launch(context, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hf_gateway_test_mode, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present: the getString calls below are made on it without a
        // null check.
        arguments = getArguments();
        mCommandList = new CommandList();
        // A dedicated looper thread serialises command writes, so socket I/O stays off the main
        // thread and commands go out one at a time.
        HandlerThread mService = new HandlerThread("SendCommandWorkService", Process.THREAD_PRIORITY_FOREGROUND);
        mService.start();
        Looper serviceLooper = mService.getLooper();
        mCommandHandler = new Handler(serviceLooper) {
            @Override
            public void handleMessage(Message msg) {
                CommandList.Command command = (CommandList.Command) msg.obj;
                // A command is queued for response matching, and a typed one's busy dialog shown,
                // before the write, as the reply can come before the write returns; a failed write
                // takes both back, so the command cannot consume a later reply.
                mCommandList.pushCommand(command);
                if (command.commandId == COMMAND_TEST_CUSTOM) {
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            mBusyProgressDialog.show();
                        }
                    });
                }
                // write returns false on failure; the command is then removed under the
                // mCommandList lock so no reply is matched against it.
                if (!mWifiModeController.write(command.sendString)) {
                    synchronized (mCommandList) {
                        mCommandList.remove(command);
                    }
                    if (command.commandId == COMMAND_TEST_CUSTOM) {
                        SmartLinkApplication.current().post(() -> mBusyProgressDialog.dismiss());
                    }
                }
                // 每条命令之间间隔500毫秒
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // deviceMac is the key for the cached config lookup and the value the broadcast scan
        // matches against.
        apSsid = arguments.getString("extra_ap_ssid");
        scanModuleName = arguments.getString("extra_ap_scan_module_name");
        deviceMac = arguments.getString("");
        mLocalTcpServerConfig = ControllerManager.getInstance()
                .getLocalTcpServerConfig(deviceMac);
        // Falls back to an empty config with no localIp. onResume then takes the server lookup
        // path instead of connecting directly.
        if (mLocalTcpServerConfig == null) {
            mLocalTcpServerConfig = new LocalTcpServerConfig();
        }
        // Busy dialog for typed (COMMAND_TEST_CUSTOM) commands. The worker shows it and
        // handleResponse or a failed write dismisses it.
        mBusyProgressDialog = ProgressDialogHelper.create(getActivity());
        mBusyProgressDialog.setMessage(getString(R.string.hf_test_message_1));
        mBusyProgressDialog.setCancelable(true);

        mWaitingDeviceDialog = ProgressDialogHelper.create(getActivity());
        mWaitingDeviceDialog.setMessage(getString(R.string.hf_test_message_6));
        mWaitingDeviceDialog.setCancelable(true);
        // Cancelling the waiting dialog leaves the screen. Every wait stage shares this dialog —
        // search, connect and entering command mode — so backing out of any of them ends the test.
        mWaitingDeviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.debugPrint(TAG, " mWaitingDeviceDialog onCancel, dismiss Activity");
                getActivity().finish();
            }
        });
        DebugLog.debugPrint(TAG, "onCreate apSsid=" + apSsid + ", apScanModuleName=" + scanModuleName + ", device_mac=" + deviceMac);
        // Broadcast scanner started by findApDevice. A reply whose decoded name equals deviceMac,
        // compared case-insensitively, stops the scan and triggers a connect.
        mBroadcastScanner = new UdpBroadcastScanner(SmartLinkApplication.current()) {
            @Override
            public void onReceived(DatagramPacket packet) {
                super.onReceived(packet);
                DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived(DatagramPacket packet)");
                // A new list is allocated on every packet, so it holds at most the one matching
                // item from the latest packet.
                if (getActivity() != null) {
                    mLansSearchedDeviceList = new ArrayList<NumberedItem>();
                    NumberedItem item = WifiUtils.decodePacket(getActivity(), packet, scanModuleName);

                    if (item != null) {
                        if (item.getName().equalsIgnoreCase(deviceMac)) {
                            mBroadcastScanner.stop();
                            mLansSearchedDeviceList.add(item);
                            mWaitingDeviceDialog.dismiss();
                            // The matched item's getMac() value is stored as localIp and used as
                            // the connect address. isInLan true also lets a tap on the status view
                            // reconnect later.
                            mLocalTcpServerConfig.localIp = item.getMac();
                            mLocalTcpServerConfig.isInLan = true;
                            mLocalTcpServerConfig.isOffline = false;
                            // The connect is posted to the main thread because connectTo shows
                            // dialogs and this callback is not on the main thread.
                            SmartLinkApplication.current().post(new Runnable() {
                                @Override
                                public void run() {
                                    connectTo(mLocalTcpServerConfig.localIp, 48899);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onReceived(List<DatagramPacket> packets) {
                DebugLog.debugPrint(TAG, "ScanBroadcast: onReceived(List<DatagramPacket> packets)");
                mBroadcastScanner.stop();
                if (getActivity() != null) {
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            mWaitingDeviceDialog.dismiss();
                            DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                    getActivity().finish();
                                }

                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    findApDevice();
                                }
                            };
                            DialogHelper.showConfirm(getActivity(), null, getString(R.string.hf_test_text_3, deviceMac), getString(R.string.menu_retry), getString(android.R.string.cancel), callback);
                        }
                    });

                }
            }
        };
        // Callbacks from WifiModeController, which arrive on its socket thread. Each one that
        // touches views or dialogs posts that work to the main thread first.
        mWifiControllerListener = new WifiCallback() {
            @Override
            public void onScanFinished(boolean success) {
                // The controller calls back from its socket thread; the views are the main thread's.
                SmartLinkApplication.current().post(() -> {
                DebugLog.debugPrint(TAG, "onEnterCMDMode:" + success);
                setCommandMode(success);
                mWaitingDeviceDialog.dismiss();
                // On success the output pane is cleared and the waiting dialog is reused for the
                // read phase. The SOCKB reply is what dismisses it in handleResponse, since SOCKB
                // is queued after UART.
                if (success) {
                    outputView.setText("");
                    mWaitingDeviceDialog.setMessage(getString(R.string.hf_test_message_4));
                    mWaitingDeviceDialog.show();
                    sendAtCommand("UART", HFGatewayTestModeFragment.COMMAND_READ_UART, false);
                    sendAtCommand("SOCKB", HFGatewayTestModeFragment.COMMAND_READ_SOCKB, false);
                    // Any earlier timer is cancelled first, so entering command mode again does
                    // not leave two poll timers running.
                    cancelPoll();
                    startPolling();
                } else {
                    SmartLinkApplication.current().showToast(R.string.hf_test_toast_1);
                    getActivity().finish();
                }
                });
            }

            @Override
            public void onConnectChanged(boolean success) {
            }

            @Override
            public void onResult(boolean success, SocketConfig socketConfig) {
                DebugLog.debugPrint(TAG, "onExitCMDMode:" + success);

            }

            // Closes the progress dialog with id 10008 that both restore and reboot confirmations
            // open. Success shows a one-button alert whose OK finishes the activity; failure only
            // shows a toast, and the user stays on the screen.
            @Override
            public void onPowerChanged(boolean success) {
                DebugLog.debugPrint(TAG, "onReset:" + success);
                SmartLinkApplication.current().post(() -> {
                dismissDialog(10008);
                if (!success) {
                    SmartLinkApplication.current().showToast(R.string.hf_test_toast_3);
                } else {
                    DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            getActivity().finish();
                        }

                    };
                    DialogHelper.showAlert(getActivity(), null, getString(R.string.hf_test_text_2), getString(android.R.string.ok), null, false, dialogCallback);
                }
                });
            }

            // Both ordinary replies and onError text go to handleResponse, so an error string also
            // consumes a queued command.
            @Override
            public void onMessage(String message) {
                DebugLog.debugPrint(TAG, "onResponse:" + message);
                SmartLinkApplication.current().post(() -> handleResponse(message));
            }

            // Also dismisses dialog 10008. Success ends with an OK alert that closes the activity,
            // with different text from onPowerChanged.
            @Override
            public void onReady(boolean success) {
                DebugLog.debugPrint(TAG, "onReload:" + success);
                SmartLinkApplication.current().post(() -> {
                dismissDialog(10008);
                if (success) {
                    DialogHelper.DialogCallback dialogCallback = new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            getActivity().finish();
                        }
                    };
                    DialogHelper.showAlert(getActivity(), null, getString(R.string.hf_test_text_4), getString(android.R.string.ok), null, false, dialogCallback);
                } else {
                    SmartLinkApplication.current().showToast(R.string.hf_test_toast_2);
                }
                });
            }

            @Override
            public void onError(String message) {
                SmartLinkApplication.current().post(() -> handleResponse(message));
            }
        };

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonRestore = (Button) view.findViewById(R.id.button_restore_module);
        buttonReboot = (Button) view.findViewById(R.id.button_reboot_module);
        buttonSend = (Button) view.findViewById(R.id.button_send_at_command);
        buttonSock = (Button) view.findViewById(R.id.button_set_sockb);
        buttonUart = (Button) view.findViewById(R.id.button_set_uart);
        buttonRestore.setOnClickListener(this);
        buttonReboot.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonSock.setOnClickListener(this);
        buttonUart.setOnClickListener(this);

        // These two preset buttons are not among the fields setCommandMode enables and disables.
        view.findViewById(R.id.button_set_uart_115).setOnClickListener(this);
        view.findViewById(R.id.button_set_uart_9).setOnClickListener(this);

        statusView = (TextView)view.findViewById(R.id.status);
        statusView.setOnClickListener(this);
        outputView = (TextView)view.findViewById(R.id.output);
        inputCmd = (EditText)view.findViewById(R.id.command_input);
        inputUart = (EditText)view.findViewById(R.id.input_set_uart);
        inputSock = (EditText)view.findViewById(R.id.input_set_sockb);
        outputScroll = (ScrollView)view.findViewById(R.id.input_scroll);
    }


    /**
     * Starts a fresh broadcast search for the module. reset comes before scan so results from an
     * earlier search do not carry over; a match connects, and the batch callback offers a retry.
     */
    private void findApDevice() {
        DebugLog.debugPrint(TAG, "sendUdpToFindApDevice");
        mWaitingDeviceDialog.setMessage(getString(R.string.hf_test_message_6));
        mWaitingDeviceDialog.show();
        mBroadcastScanner.reset();
        mBroadcastScanner.scan(scanModuleName);

    }



    /**
     * Asks for confirmation, then shows dialog 10008 and calls prepareRestart on the main thread
     * before factoryReset runs on a new thread. The result arrives through the listener, which
     * dismisses the dialog.
     */
    private void showRestoreConfirm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.warning).setMessage(R.string.hf_test_message_2).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialog(10008);
                mWifiModeController.prepareRestart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mWifiModeController.factoryReset();
                    }
                }).start();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Wraps the text as "AT+" plus atCommand and queues it for the worker thread. Example:
     * atCommand "UART=9600,8,1,NONE,NFC" becomes "AT+UART=9600,8,1,NONE,NFC" before
     * ModbusAddressParser.toCommand converts it to the string that is written. Nothing is queued
     * when command mode is off or atCommand is empty.
     */
    private void sendAtCommand(String atCommand, int commandId, boolean needEcho) {
        if (isInCMDMode && !TextUtils.isEmpty(atCommand)) {
            final String at = "AT+"+atCommand;
            Message ip = Message.obtain();
            CommandList.Command command = new CommandList.Command();
            command.commandId = commandId;
            command.sendString = ModbusAddressParser.toCommand(at);
            ip.obj = command;
            // Returns at once; the write happens later on the worker thread, which pushes the
            // command to mCommandList before writing.
            mCommandHandler.sendMessage(ip);
            // The echo of the sent command is appended to the output pane. The scroll is posted a
            // second time so it runs after the appended text has been laid out.
            if (needEcho) {
                SmartLinkApplication.current().post(new Runnable() {
                    @Override
                    public void run() {
                        outputView.append(ModbusAddressParser.withPrefix(ModbusAddressParser.AT_SEND, at));
                        SmartLinkApplication.current().post(new Runnable() {
                            public void run() {
                                outputScroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Same flow as showRestoreConfirm but calls restartDevice. The device call runs off the main
     * thread, and completion is reported through the listener, which closes dialog 10008.
     */
    private void showRebootConfirm() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.warning).setMessage(R.string.hf_test_message_3).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialog(10008);
                mWifiModeController.prepareRestart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mWifiModeController.restartDevice();
                    }
                }).start();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects directly when a cached config already has an address; otherwise it asks the
        // gateway server where the device is.
        if (mNeedStartAction) {
            mNeedStartAction = false;
            if (!TextUtils.isEmpty(mLocalTcpServerConfig.localIp)) {
                connectTo(mLocalTcpServerConfig.localIp, 48899);
            } else {
                loadServiceConfig();
            }
        }
    }

    /**
     * closeConnection must run before the looper quits, so that AT+Q can still be sent while
     * command mode is marked active.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeConnection();
        mCommandList.clearCommands();
        // Looper.quit drops messages still pending, so queued commands that have not run are
        // discarded along with the worker thread.
        mCommandHandler.getLooper().quit();

    }

    /**
     * 创建一个本地连接对象，进行命令模式切换。
     */
    private void connectTo(String ip, int port) {
        mWaitingDeviceDialog.setMessage(getString(R.string.hf_test_message_5));
        mWaitingDeviceDialog.show();
        // A previous client is closed before being replaced, so repeated connects from the status
        // view or a search retry do not leave sockets open.
        if (mUdpClient != null) {
            mUdpClient.close();
        }
        mUdpClient = new RuleSpec(ip, port);
        mUdpClient.setTag("TestMode");
        mWifiModeController = new WifiModeController(mUdpClient);
        mWifiModeController.setListener(mWifiControllerListener);
        // Opening is done on the calling thread; only entering command mode is moved to a
        // background thread.
        if (mUdpClient.open()) {
            enterCommandMode();
        } else {
            // A failed open marks the device offline and not in LAN, then leaves the screen with a
            // toast.
            mLocalTcpServerConfig.isInLan = false;
            mLocalTcpServerConfig.isOffline = true;
            mWaitingDeviceDialog.dismiss();
            SmartLinkApplication.current().showToast(R.string.hf_test_toast_1);
            getActivity().finish();
        }

    }

    /**
     * 关闭UDP socket
     */
    private void closeConnection() {
        // The poll timer is stopped first so it cannot queue commands against a closing client.
        cancelPoll();
        if (mUdpClient != null) {
            DebugLog.debugPrint(TAG, "Close udp socket");
            // AT+Q is sent straight on the client, bypassing the command queue, and only when
            // command mode was reached.
            if (isInCMDMode) {
                mUdpClient.send("AT+Q\r");
            }
            mUdpClient.close();
        }
    }

    private Timer timer;
    private TimerTask task;

    /**
     * 每隔30秒发送一次空命令
     */
    private void startPolling() {
        // First run is immediate, then every 30,000 ms on the Timer's own thread. Each run goes
        // through sendAtCommand, so it is bound by the same isInCMDMode and empty-command checks.
        task = new TimerTask() {

            @Override
            public void run() {
                sendAtCommand("", COMMAND_TEST_CONNECTION, false);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000 * 30);
    }

    /**
     * Exceptions from cancel are swallowed so teardown continues. The timer field is left set, and
     * cancelling it again later is harmless.
     */
    private void cancelPoll() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the main thread, because the listener posts it there. Each reply takes one command
     * via pollCommand(true) and is handled according to that command's id; a reply with no command
     * waiting is ignored.
     */
    private synchronized void handleResponse(String response) {
        CommandList.Command command = mCommandList.pollCommand(true);
        if (command != null) {
            if (command.commandId == COMMAND_READ_UART) {
                DebugLog.debugPrint(TAG, "echo COMMAND_READ_UART result  " + response);
                // The first four characters of the reply are dropped and the rest is trimmed
                // before it fills the field.
                response = response.substring(4).trim();
                inputUart.setText(response);
            } else if (command.commandId == COMMAND_READ_SOCKB) {
                DebugLog.debugPrint(TAG, "echo COMMAND_READ_SOCKB result  " + response);
                response = response.substring(4).trim();
                inputSock.setText(response);
                mWaitingDeviceDialog.dismiss();
            } else if (command.commandId == COMMAND_TEST_CONNECTION) {
                DebugLog.debugPrint(TAG, "echo COMMAND_TEST_CONNECTION result  " + response);
            } else if (command.commandId == COMMAND_TEST_CUSTOM) {
                // The UI views are touched directly here; the listener posts handleResponse to
                // the main thread.
                outputView.append(response);
                mBusyProgressDialog.dismiss();
                DebugLog.debugPrint(TAG, response.trim());
                SmartLinkApplication.current().post(new Runnable() {
                    public void run() {
                        outputScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        }
    }

    /**
     * Set while enter() is running and cleared by setCommandMode when onScanFinished arrives.
     * Together with isInCMDMode it stops a second enter from starting while one is pending or
     * done.
     */
    private boolean enteringCmdMode = false;
    private void enterCommandMode() {
        if (enteringCmdMode || isInCMDMode) {
            return;
        }
        DebugLog.debugPrint(TAG, "enterCMDMode");
        enteringCmdMode = true;
        // enter() runs on its own thread because it does socket I/O; its result returns through
        // the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mWifiModeController.enter();
            }
        }).start();
    }

    /**
     * Asks the gateway server whether the device shares the phone's LAN, sending the account
     * credentials and deviceMac. onResult fills mLocalTcpServerConfig and onComplete picks the
     * next step from result.code.
     */
    private void loadServiceConfig() {
        mWaitingDeviceDialog.setMessage(getString(R.string.hf_test_message_6));
        mWaitingDeviceDialog.show();
        try {
            JSONObject jsonObj = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            jsonObj.put("uid", accountInfo.uid);
            jsonObj.put("pwd", accountInfo.pwd);
            jsonObj.put("data", deviceMac);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.islan", jsonObj), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    // Both LAN flags and the timestamp are reset first, so every branch below
                    // starts from "not in LAN, not offline".
                    if (mLocalTcpServerConfig == null) {
                        DebugLog.logError(TAG, "loadServiceConfig doInBackground localTcpServerConfig==null");
                        return;
                    }
                    mLocalTcpServerConfig.isInLan = false;
                    mLocalTcpServerConfig.isOffline = false;
                    mLocalTcpServerConfig.lastUpdateTime = new Date().getTime();
                    if (result.isSuccess()) {
                        mLocalTcpServerConfig.isInLan = true;
                        try {
                            mLocalTcpServerConfig.localIp = result.data.getString("localip");
                            if ("0.0.0.0".equals(mLocalTcpServerConfig.localIp)) {
                                mLocalTcpServerConfig.localIp = "";
                                DebugLog.logError(TAG, "loadServiceConfig server return localip是0.0.0.0, 我们重置为空");
                            }

                            if (!TextUtils.isEmpty(mLocalTcpServerConfig.localIp)) {
                                int endIndex = mLocalTcpServerConfig.localIp.lastIndexOf('.');
                                if (endIndex != -1) {
                                    String maybeSameSubnet = mLocalTcpServerConfig.localIp.substring(0, endIndex);
                                    String localIp = SessionManager.getInstance().getLocalIp();
                                    // getLocalIp() must be non-null here; a null would throw and
                                    // land in the catch below, which falls back to searching.
                                    int endIndex2 = localIp.lastIndexOf('.');
                                    if (endIndex2 != -1) {
                                        String deviceSubnet = localIp.substring(0, endIndex2);
                                        if (!maybeSameSubnet.equals(deviceSubnet)) {
                                            DebugLog.logError(TAG, "loadServiceConfig 判定为同一个局域网，但服务端返回的设备局域网ip是" + mLocalTcpServerConfig.localIp + ", 本机的ip是" + localIp);
                                            mLocalTcpServerConfig.isInLan = false;
                                            mLocalTcpServerConfig.localIp = "";
                                        }
                                    }
                                }

                            }


                            // When no usable address remains, code is set to 2, the value
                            // onComplete answers with a broadcast search.
                            if (mLocalTcpServerConfig.isInLan && !TextUtils.isEmpty(mLocalTcpServerConfig.localIp)) {
                                DebugLog.logMessage(TAG, "loadServiceConfig in same LAN, try connect " + mLocalTcpServerConfig.localIp);
                            } else {
                                DebugLog.logError(TAG, "服务器告知是同一局域网，但没有localip所以我们尝试搜索设备。");
                                result.code = 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.code = 2;
                        }
                    } else if (result.code == 2) { // code 是2， 不是同一个局域网
                        DebugLog.logError(TAG, "loadServiceConfig not in same LAN");

                    } else if (result.code == 3) {
                        DebugLog.logError(TAG, "loadServiceConfig not in same LAN, and is offline");
                        mLocalTcpServerConfig.isOffline = true;
                    } else {
                        DebugLog.logError(TAG, "loadServiceConfig: failed #" + result.message);
                    }

                    // The filled config is attached to the result as its result value.
                    result.result = mLocalTcpServerConfig;

                }

                @Override
                public void onComplete(ApiResponse result) {
                    mWaitingDeviceDialog.dismiss();
                    if (result.isSuccess()) {
                        connectTo(mLocalTcpServerConfig.localIp, 48899);
                    } else {
                        if (result.code == 3) {
                            DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    super.onNegative(dialog);
                                    getActivity().finish();
                                }

                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    super.onPositive(dialog);
                                    loadServiceConfig();
                                }
                            };
                            DialogHelper.showConfirm(getActivity(), null, getString(R.string.devices_check_toast_1), getString(R.string.menu_retry), getString(android.R.string.cancel), callback);
                        } else if (result.code == 2) {
                            findApDevice();
                        } else {
                            DialogHelper.showMessage(getActivity(), result.message);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every button that sends goes through sendAtCommand with COMMAND_TEST_CUSTOM and echo on, so
     * the reply lands in the output pane and closes the busy dialog.
     */
    @Override
    public void onClick(View v) {
        final String inputString;
        switch (v.getId()) {
            case R.id.button_set_sockb:
                inputString = inputSock.getText().toString().trim();
                // The field text is trimmed and appended after "SOCKB=". Empty input still sends
                // "AT+SOCKB=", because the command text itself is not empty.
                sendAtCommand("SOCKB="+inputString, HFGatewayTestModeFragment.COMMAND_TEST_CUSTOM, true);
                break;
            case R.id.button_set_uart:
                inputString = inputUart.getText().toString().trim();
                sendAtCommand("UART="+inputString, HFGatewayTestModeFragment.COMMAND_TEST_CUSTOM, true);
                break;
            case R.id.button_set_uart_115:
                // Fixed presets; this case sends "AT+UART=19200,8,2,NONE,NFC".
                inputString ="19200,8,2,NONE,NFC";
                sendAtCommand("UART="+inputString, HFGatewayTestModeFragment.COMMAND_TEST_CUSTOM, true);
                break;
            case R.id.button_set_uart_9:
                inputString ="9600,8,1,NONE,NFC";
                sendAtCommand("UART="+inputString, HFGatewayTestModeFragment.COMMAND_TEST_CUSTOM, true);
                break;
            case R.id.status:
                // Reconnecting is allowed only when the config marks the device as in LAN, whether
                // it came from the server lookup or a broadcast match.
                if (mLocalTcpServerConfig.isInLan) {
                    // Reconnects when there is no client or the client is closed;
                    // otherwise it only retries entering command mode on the existing client.
                    if (mUdpClient == null || !mUdpClient.isOpen()) {
                        connectTo(mLocalTcpServerConfig.localIp, 48899);
                    } else {
                        enterCommandMode();

                    }
                } else {
                    DialogHelper.showMessage(getActivity(), getString(R.string.tips_enter_cmd_mode_failed_due_to_no_local_connect));
                }
                break;
            case R.id.button_send_at_command:
                inputString = inputCmd.getText().toString().trim();
                sendAtCommand(inputString, HFGatewayTestModeFragment.COMMAND_TEST_CUSTOM, true);
                break;
            case R.id.button_reboot_module:
                showRebootConfirm();
                break;
            case R.id.button_restore_module:
                showRestoreConfirm();
                break;
        }


    }


    /**
     * Called from onScanFinished on the main thread. It records the mode, ends the entering state
     * so enterCommandMode can run again, and toggles the five action buttons together with the
     * status text.
     */
    private synchronized void setCommandMode(boolean enter) {
        isInCMDMode = enter;
        enteringCmdMode = false;
        if (enter) {
            buttonRestore.setEnabled(true);
            buttonReboot.setEnabled(true);
            buttonSend.setEnabled(true);
            buttonSock.setEnabled(true);
            buttonUart.setEnabled(true);
            statusView.setText(R.string.hf_test_text_1);
        } else {
            buttonRestore.setEnabled(false);
            buttonReboot.setEnabled(false);
            buttonSend.setEnabled(false);
            buttonSock.setEnabled(false);
            buttonUart.setEnabled(false);
            statusView.setText(R.string.tips_enter_cmd_mode_failed);
        }
    }

}

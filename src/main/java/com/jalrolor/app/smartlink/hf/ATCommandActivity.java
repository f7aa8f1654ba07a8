/*
 * Drives a screen for talking to one device at the IP given in the "ip" extra: first through an AT
 * channel over a RuleSpec connection, then, after a mode switch, through a ConnectionManager
 * socket. User actions set the busy flag and hand the slow work (either mode switch, reboot,
 * restore, file send) to a new thread through ATCommandController. The WifiCallback and
 * ConnectionListener answers then update connState, the buttons and the output view, and clear
 * busy. After command mode is entered, a Timer sends a heartbeat every 30 seconds, and replies to
 * it are filtered out of the output. A Wi-Fi state receiver posts a notification on each connect
 * or disconnect and rebuilds an AT or socket session after a reconnect.
 */
package com.jalrolor.app.smartlink.hf;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

import app.device.command.ConnectionListener;
import app.device.command.ConnectionManager;
import app.device.command.SocketConfig;

import app.transport.RuleSpec;

import app.command.ModbusAddressParser;

import wifi.ATCommandController;
import app.wifi.WifiCallback;
import app.wifi.WifiUtils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.melritor.app.kit.ui.activity.QADKActionbarActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own button clicks: onClick dispatches by comparing the clicked view with each button
 * field.
 */
public class ATCommandActivity extends QADKActionbarActivity implements View.OnClickListener {
    private Button btnBack;
    private Button btnCommandMode;
    private Button btnReboot;
    private Button btnRestoreDefaults;
    private Button btnSend;
    private Button btnToggleMode;
    private Button btnTransparentMode;
    /**
     * Set before an operation starts and cleared by the callback that ends it or by a dialog's
     * Cancel. While it is true, Send, both mode switches, reboot, restore and file send are
     * ignored.
     */
    private boolean busy;
    private WifiCallback callback;
    /**
     * Last Wi-Fi connected state seen by networkReceiver. It starts true, so a broadcast that
     * still reports connected posts nothing.
     */
    private boolean connected;
    private RuleSpec connection;
    /**
     * Session state. It is -1 at start and after a network reconnect. onScanFinished sets 1 or 2
     * on success or failure, and onResult sets 3 or 4. The socket listener sets 5 or 6, and
     * onResult also sets 6 when the socket fails to open. Send uses the AT channel only in 1 and
     * the socket only in 5.
     */
    private int connState;
    private BroadcastReceiver networkReceiver;
    private NotificationManager notificationManager;
    private SimpleDateFormat timeFormat;
    /**
     * Holds the Timer from the latest startHeartbeat call; stopHeartbeat cancels that one.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    private ATCommandController atController;
    private ConnectionManager socketClient;
    /**
     * Times in milliseconds of the last heartbeat and the last AT command typed by the user;
     * onMessage compares them to decide whether an "+ok" reply is shown.
     */
    private long lastHeartbeatTime,lastCommandTime;
    private String targetIp, filePath;
    private TextView tvIp, tvReconnect;
    private EditText etInput, etOutput;
    /**
     * Raised after every network notification, so each one gets its own id and none replaces an
     * earlier one.
     */
    private int notificationId;
    /**
     * Read from ModbusAddressParser.getPort in onCreate and used with targetIp to open the AT
     * channel.
     */
    private int localPort;

    @Override
    protected boolean checkIntent2(Intent intent) {
        // Returns true for every intent; the required "ip" extra is checked in onCreate, which
        // finishes the screen when it is missing.
        return true;
    }

    /**
     * Timer.cancel may be called more than once, and any exception here is swallowed, so a
     * repeated stop never throws out of this method.
     */
    private void stopHeartbeat() {
        if (this.heartbeatTimer != null) {
            try {
                this.heartbeatTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs from the back button, the back key and onDestroy, so it can run twice for one screen.
     * If onCreate finished early, connection and targetIp are still null and connState is 0, so
     * every step is skipped.
     */
    private void closeConnection() {
        if (this.connection != null) {
            DebugLog.debugPrint("ConstantsATCommandActivity","Close udp socket");
            // Only in state 1 is "AT+Q\r" sent, and it has to go out before close while the
            // channel is still open.
            if (this.connState == 1) {
                this.connection.send("AT+Q\r");
            }
            this.connection.close();
        }
        stopHeartbeat();
        // The socket client is closed here only in state 5.
        if (this.connState == 5) {
            DebugLog.debugPrint("ConstantsATCommandActivity","Close tcp socket");
            this.socketClient.close();
        }
        // targetIp stays null only when onCreate finished before registering the receiver. A
        // second unregister from a repeated call is absorbed by unregisterNetworkReceiver.
        if (this.targetIp != null) {
            unregisterNetworkReceiver();
        }
    }

    /**
     * Schedules a task that runs at once and then every 30000 ms on the Timer's own thread. It
     * does not cancel an earlier Timer; onScanFinished calls stopHeartbeat right before it.
     */
    private void startHeartbeat() {
        this.heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // Stamped before the send, so a quick "+ok" reply is compared against this
                // heartbeat in onMessage.
                ATCommandActivity.this.lastHeartbeatTime = System.currentTimeMillis();
                ATCommandActivity.this.atController.sendCommand("AT+\r");
            }
        };
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(this.heartbeatTask, 0, 30000);
    }

    /**
     * Appends and moves the cursor to the end, so the view follows the newest text. It is
     * synchronized on the activity and called from button clicks, controller callbacks and socket
     * data.
     */
    private synchronized void appendOutput(String text) {
        this.etOutput.append(text);
        this.etOutput.setSelection(this.etOutput.getText().length(), this.etOutput.getText().length());
    }

    /**
     * Allowed only when not busy and connState is -1, 2, 3, 5 or 6, so a request in state 1 or 4
     * does nothing. busy stays set until a controller callback clears it.
     */
    private void enterCommandMode() {
        if (!this.busy) {
            if (this.connState == -1 || this.connState == 3 || this.connState == 6 || this.connState == 2 || this.connState == 5) {
                DebugLog.debugPrint("ConstantsATCommandActivity","enterCMDMode");
                this.busy = true;
                // Leaving a socket session: the socket is closed and Send is disabled before the
                // controller is asked to switch.
                if (this.connState == 5) {
                    this.socketClient.close();
                   this.btnSend.setEnabled(false);
                }
                // The controller call runs on a new thread, so it does not block the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ATCommandActivity.this.atController.enterCmdMode();
                    }
                }).start();
            }
        }
    }

    /**
     * Allowed when not busy and connState is anything but 5. Send and the toggle are disabled up
     * front. onResult enables them again only if the switch fails from state 1. On success, the
     * socket listener decides whether Send is enabled.
     */
    private void enterTransparentMode() {
        if (!this.busy) {
            if (this.connState == -1 || this.connState == 1 || this.connState == 2 || this.connState == 3 || this.connState == 4 || this.connState == 6) {
                DebugLog.debugPrint("ConstantsATCommandActivity","enterTransparentTransmissionMode");
                this.busy = true;
                this.btnSend.setEnabled(false);
                this.btnToggleMode.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ATCommandActivity.this.atController.enterTransparentMode();
                    }
                }).start();
            }
        }
    }

    /**
     * Listens for the Wi-Fi network state change broadcast; the receiver reads the NetworkInfo
     * from its "networkInfo" extra.
     */
    private void registerNetworkReceiver() {
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
    }

    /**
     * busy is set before the dialog shows, so a second tap cannot open another one. Cancel clears
     * it, while OK leaves it set until onReady clears it.
     */
    private void showRestoreDefaultsDialog() {
        if (!this.busy) {
            this.busy = true;
            new AlertDialog.Builder(this).setTitle(R.string.info_dialog_title).setMessage(R.string.restore_default_message).setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int i) {
                    ATCommandActivity.this.setProgressBarIndeterminateVisibility(true);
                    // The progress indicator turned on here is turned off by onReady only on
                    // failure.
                    ATCommandActivity.this.atController.prepareOperation();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ATCommandActivity.this.atController.restoreDefaults();
                        }
                    }).start();
                }
            }).setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ATCommandActivity.this.busy = false;
                }
            }).create().show();
        }
    }

    /**
     * Same flow as the restore dialog: busy blocks a second dialog, Cancel clears it, and OK runs
     * reboot on a new thread, with onPowerChanged reporting the outcome.
     */
    private void showRebootDialog() {
        if (!this.busy) {
            this.busy = true;
            new AlertDialog.Builder(this).setTitle(R.string.info_dialog_title).setMessage(R.string.reboot_message).setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int i) {
                    ATCommandActivity.this.setProgressBarIndeterminateVisibility(true);
                   ATCommandActivity.this.atController.prepareOperation();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ATCommandActivity.this.atController.reboot();
                        }
                    }).start();
                }
            }).setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ATCommandActivity.this.busy = false;
                }
            }).create().show();
        }
    }

    /**
     * Binds the views, shows targetIp, sets this activity as click listener on the seven buttons
     * and gives the output view a context menu. It must run before any controller callback
     * arrives, since those callbacks write to these views.
     */
    private void initViews() {
        this.btnBack = (Button) findViewById(R.id.back_btn);
        this.btnCommandMode = (Button) findViewById(R.id.command_mode_btn);
        this.btnTransparentMode = (Button) findViewById(R.id.transparent_mode_btn);
        this.btnSend = (Button) findViewById(R.id.send_btn);
        this.btnToggleMode = (Button) findViewById(R.id.toggle_mode_btn);
        this.btnRestoreDefaults = (Button) findViewById(R.id.restore_defaults_btn);
        this.btnReboot = (Button) findViewById(R.id.reboot_btn);
        this.tvIp = (TextView) findViewById(R.id.ip_address);
        this.tvReconnect = (TextView) findViewById(R.id.reconnect_message);
        this.etInput = (EditText) findViewById(R.id.input);
        this.etOutput = (EditText) findViewById(R.id.output);
        this.tvIp.setText(this.targetIp);
        // Puts the cursor after any preset input text.
        this.etInput.setSelection(this.etInput.getText().length());
        // setFlags replaces all flags, which drops anti-aliasing,
        // so it is set again on the next line.
        this.tvReconnect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.tvReconnect.getPaint().setAntiAlias(true);
        this.btnBack.setOnClickListener(this);
        this.btnCommandMode.setOnClickListener(this);
        this.btnTransparentMode.setOnClickListener(this);
        this.btnSend.setOnClickListener(this);
        this.btnToggleMode.setOnClickListener(this);
        this.btnRestoreDefaults.setOnClickListener(this);
        this.btnReboot.setOnClickListener(this);
        registerForContextMenu(this.etOutput);
    }

    /**
     * Maps 1 to the UDP status string, 2 to the TCP one, and 0 or any other value to empty text.
     * onScanFinished shows 1 on success, onResult clears with 0, and the socket listener shows 2
     * on connect.
     */
    private void showStatus(int status) {
        if (status == 0) {
            this.tvReconnect.setText(null);
        } else if (status == 1) {
            this.tvReconnect.setText(R.string.udp_not_reachable_status);
        } else if (status == 2) {
            this.tvReconnect.setText(R.string.tcp_not_reachable_status);
        } else {
            this.tvReconnect.setText(null);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, as on a second closeConnection;
     * that exception is swallowed.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only when both the request code and the result code are 1. The path is stored even
     * when busy, but the file is sent only when not busy. The heartbeat is stopped first so its
     * "AT+\r" does not go out during the transfer. onConnectChanged starts a heartbeat again and
     * clears busy.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1) {
            this.filePath = intent.getExtras().getString("FilePath");
            DebugLog.debugPrint("ConstantsATCommandActivity","The selected file's path is: " + this.filePath);
            if (!this.busy) {
                this.busy = true;
                setProgressBarIndeterminateVisibility(true);
                stopHeartbeat();
                this.atController.prepareOperation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ATCommandActivity.this.atController.sendFile(new File(ATCommandActivity.this.filePath));
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Closes the connection before finish; onDestroy then runs closeConnection again.
        if (view == this.btnBack) {
            closeConnection();
            finish();
        } else if (view == this.btnCommandMode) {
            enterCommandMode();
        } else if (view == this.btnTransparentMode) {
            enterTransparentMode();
        } else if (view == this.btnSend) {
            // Send does nothing while busy, on input that is blank after trimming, or in any state
            // other than 1 or 5.
            if (!this.busy) {
                String trim = this.etInput.getText().toString().trim();
                if (trim.length() != 0) {
                    // State 1: the text goes to the AT channel through
                    // ModbusAddressParser.toCommand. lastCommandTime is stamped so onMessage can
                    // tell a reply to it from a heartbeat reply. The input is reset to its default
                    // text with the cursor at its end.
                    if (this.connState == 1) {
                        this.lastCommandTime = System.currentTimeMillis();
                        this.atController.sendCommand(ModbusAddressParser.toCommand(trim));
                        this.etInput.setText(R.string.default_input);
                        this.etInput.setSelection(this.etInput.getText().length());
                        appendOutput(ModbusAddressParser.withPrefix(ModbusAddressParser.AT_SEND, trim));
                    } else if (this.connState == 5) {
                        this.socketClient.send(trim);
                        this.etInput.setText(null);
                        if (this.etOutput.getText().length() == 0) {
                            appendOutput(ModbusAddressParser.withPrefix(ModbusAddressParser.TCP_SEND, trim));
                        } else if (!this.etOutput.getText().toString().endsWith("\n")) {
                            appendOutput("\n" + ModbusAddressParser.withPrefix(ModbusAddressParser.TCP_SEND, trim));
                        } else {
                            appendOutput(ModbusAddressParser.withPrefix(ModbusAddressParser.TCP_SEND, trim));
                        }
                    }
                }
            }
        } else if (view == this.btnRestoreDefaults) {
            showRestoreDefaultsDialog();
        } else if (view == this.btnReboot) {
            showRebootDialog();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Item id 0 is the single clear item added in onCreateContextMenu; any other id goes to
        // the default handling.
        if (menuItem.getItemId() != 0) {
            return super.onContextItemSelected(menuItem);
        }
        this.etOutput.setText(null);
        return true;
    }

    /**
     * Finishes at once without an "ip" extra. Otherwise it opens the AT channel and wires the
     * controller callback and socket listener. It then registers the Wi-Fi receiver, binds the
     * views and starts command mode, so everything callbacks use exists before the first
     * controller thread starts.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.at_command_activity);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("ip") == null) {
            finish();
            return;
        }
        this.targetIp = extras.getString("ip");
        this.localPort = ModbusAddressParser.getPort(this);
        // connected starts true and connState -1, a state that enterCommandMode and
        // enterTransparentMode both accept.
        this.connected = true;
        this.connState = -1;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without NetworkInfo are ignored, and so is any that repeats the last
                // seen state, so a notification is posted only on a flip.
                if (intent.getParcelableExtra("networkInfo") != null) {
                    boolean isConnected = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected();
                    if (ATCommandActivity.this.connected != isConnected) {
                        ATCommandActivity.this.connected = !ATCommandActivity.this.connected;
                        String statusText = ATCommandActivity.this.getString(R.string.network_status_prompt, new Object[]{ATCommandActivity.this.connected ? "connected" : "disconnected", ATCommandActivity.this.timeFormat.format(new Date())});
                        // Tapping the notification opens this activity; FLAG_UPDATE_CURRENT
                        // updates the extras of an existing matching PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(ATCommandActivity.this.getApplicationContext(), 0, new Intent(context, ATCommandActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ATCommandActivity.this.getApplicationContext());
                        builder.setSmallIcon(R.drawable.client_ico);
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(ATCommandActivity.this.getString(R.string.connect_title));
                        builder.setContentText(statusText);
                        builder.setContentIntent(contentIntent);
                        // notificationId++ uses the current id and then raises it, so ids go 0, 1,
                        // 2 and each flip leaves its own notification.
                        ATCommandActivity.this.notificationManager.notify(ATCommandActivity.this.notificationId++, builder.build());
                        if (ATCommandActivity.this.connected) {
                            // After reconnecting, an AT session (1) or socket session (5) is
                            // rebuilt from scratch; a socket session's socket is closed here, as
                            // -1 is accepted by enterCommandMode and skips its socket disconnect.
                            if (ATCommandActivity.this.connState == 1 || ATCommandActivity.this.connState == 5) {
                                if (ATCommandActivity.this.connState == 5) {
                                    ATCommandActivity.this.socketClient.close();
                                }
                                ATCommandActivity.this.connState = -1;
                                ATCommandActivity.this.enterCommandMode();
                                return;
                            }
                            // A reconnect in any other state posts only the notification.
                            return;
                        }
                        // On a disconnect this text stays until showStatus replaces it.
                        ATCommandActivity.this.tvReconnect.setText(R.string.network_disconnect_status);
                    }
                }
            }
        };
        // The AT channel is opened before the controller that uses it is built; closeConnection
        // closes it.
        this.connection = new RuleSpec(this.targetIp, this.localPort);
        this.connection.open();
        this.atController = new ATCommandController(this.connection);
        this.callback = new WifiCallback() {
            @Override
            public void onScanFinished(boolean success) {
                DebugLog.debugPrint("ConstantsATCommandActivity","onEnterCMDMode:" + success);
                ATCommandActivity.this.connState = success ? 1 : 2;
                ATCommandActivity.this.btnSend.setEnabled(success);
                ATCommandActivity.this.btnToggleMode.setEnabled(success);
                if (success) {
                    ATCommandActivity.this.stopHeartbeat();
                    ATCommandActivity.this.startHeartbeat();
                    ATCommandActivity.this.showStatus(1);
                    ATCommandActivity.this.etOutput.setText(null);
                    ATCommandActivity.this.etInput.setText(R.string.default_input);
                    ATCommandActivity.this.etInput.setSelection(ATCommandActivity.this.etInput.getText().length());
                }
                ATCommandActivity.this.busy = false;
            }

            @Override
            public void onConnectChanged(boolean success) {
                ATCommandActivity.this.setProgressBarIndeterminateVisibility(false);
                if (success) {
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.trigger_netlink_success);
                } else {
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.trigger_netlink_fail);
                }
                ATCommandActivity.this.startHeartbeat();
                ATCommandActivity.this.busy = false;
            }

            @Override
            public void onResult(boolean success, SocketConfig socketConfig) {
                DebugLog.debugPrint("ConstantsATCommandActivity","onExitCMDMode:" + success);
                // Reads as !success && connState == 1, and must run before connState is
                // overwritten below.
                if (!(success || ATCommandActivity.this.connState != 1)) {
                    ATCommandActivity.this.btnSend.setEnabled(true);
                    ATCommandActivity.this.btnToggleMode.setEnabled(true);
                }
                ATCommandActivity.this.connState = 3;
                if (!success) {
                    ATCommandActivity.this.connState = 4;
                }
                if (success) {
                   DebugLog.debugPrint("ConstantsATCommandActivity",socketConfig.toString());
                    ATCommandActivity.this.stopHeartbeat();
                    ATCommandActivity.this.btnToggleMode.setEnabled(false);
                    ATCommandActivity.this.showStatus(0);
                    // For UDP, and for any other protocol in "Server" mode, the address is
                    // replaced with targetIp; otherwise the config's own address is kept.
                    if (socketConfig.getProtocol().equals("UDP")) {
                        socketConfig.setAddress(ATCommandActivity.this.targetIp);
                    } else if (socketConfig.getMode().equals("Server")) {
                        socketConfig.setAddress(ATCommandActivity.this.targetIp);
                    }
                    ATCommandActivity.this.socketClient.setRule(socketConfig);
                    // A successful open leaves busy set, and onStatusChanged then sets state 5 or
                    // 6 and clears it. A failed open sets state 6 and clears busy here.
                    if (ATCommandActivity.this.socketClient.open()) {
                        ATCommandActivity.this.socketClient.isConnected();
                    } else {
                        ATCommandActivity.this.connState = 6;
                        ATCommandActivity.this.btnSend.setEnabled(false);
                        ATCommandActivity.this.busy = false;
                    }
                } else {
                    ATCommandActivity.this.busy = false;
                }
            }

            @Override
            public void onPowerChanged(boolean success) {
                DebugLog.debugPrint("ConstantsATCommandActivity","onReset:" + success);
                if (success) {
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.reset_success);
                } else {
                    ATCommandActivity.this.setProgressBarIndeterminateVisibility(false);
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.reset_fail);
                }
                ATCommandActivity.this.busy = false;
            }

            @Override
            public void onMessage(String message) {
                DebugLog.debugPrint("ConstantsATCommandActivity","onResponse:" + message);
                // An "+ok" that answers a heartbeat is hidden unless a user command was sent well after that heartbeat
                if (!message.equals("+ok\r\n\r\n") || ATCommandActivity.this.lastHeartbeatTime < ATCommandActivity.this.lastCommandTime && (ATCommandActivity.this.lastCommandTime - ATCommandActivity.this.lastHeartbeatTime >= 1200 || ATCommandActivity.this.lastCommandTime - ATCommandActivity.this.lastHeartbeatTime <= 0)) {
                    // With a heartbeat at 10000 ms and a command at 10500 ms the gap is 500, under
                    // 1200, so "+ok" is dropped. With the command at 11500 the gap is 1500 and it
                    // is shown. Any other message is always shown.
                    ATCommandActivity.this.appendOutput(message);
                }
            }

            @Override
            public void onReady(boolean success) {
               DebugLog.debugPrint("ConstantsATCommandActivity","onReload:" + success);
                if (success) {
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.restore_success);
                } else {
                    ATCommandActivity.this.setProgressBarIndeterminateVisibility(false);
                    WifiUtils.showToast(ATCommandActivity.this.getApplicationContext(), R.string.restore_fail);
                }
                ATCommandActivity.this.busy = false;
            }

            @Override
            public void onError(String message) {
                ATCommandActivity.this.appendOutput(message);
            }
        };
        this.atController.setCallback(this.callback);
        // Created before any controller thread starts, since onResult uses it when the switch
        // succeeds.
        this.socketClient = new ConnectionManager();
        this.socketClient.setListener(new ConnectionListener() {
            @Override
            public void onStatusChanged(boolean socketConnected) {
                if (socketConnected) {
                    ATCommandActivity.this.connState = 5;
                    ATCommandActivity.this.showStatus(2);
                    ATCommandActivity.this.btnSend.setEnabled(true);
                    ATCommandActivity.this.etOutput.setText(null);
                    ATCommandActivity.this.etInput.setText(null);
                } else {
                    ATCommandActivity.this.connState = 6;
                    ATCommandActivity.this.btnSend.setEnabled(false);
                }
                ATCommandActivity.this.busy = false;
            }

            @Override
            public void onData(byte[] buffer, int length) {
                // Only the first length bytes are valid; they are decoded with the platform default
                // charset.
                ATCommandActivity.this.appendOutput(ModbusAddressParser.withPrefix(ModbusAddressParser.TCP_RECEIVE, new String(buffer, 0, length)));
            }
        });
        // closeConnection unregisters this receiver when targetIp is set.
        registerNetworkReceiver();
        initViews();
        // Starts in command mode from state -1; busy stays set until a callback reports the
        // result.
        enterCommandMode();
    }


    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The menu is cleared first, so it holds only the clear item, whose id 0 is matched in
        // onContextItemSelected.
        if (view == this.etOutput) {
            contextMenu.clear();
            contextMenu.add(0, 0, 0, R.string.clear_all_option);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and may be the second call after a back press.
        closeConnection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // On back the connection is closed and the key still goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeConnection();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}

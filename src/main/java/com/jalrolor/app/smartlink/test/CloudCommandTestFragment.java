/*
 * Test screen that sends hand-entered commands to a cloud server over a RuleSpec connection and
 * shows the server's replies in a running log. When the command button is tapped, the text is
 * turned into bytes by the encoder picked with the radio buttons and put in a one-slot
 * CommandQueue. A background SenderThread takes each command, writes it as hex into a JSON object
 * along with the current account's credentials and the MAC field, and sends it. Replies come in
 * through the SocketCallback and are parsed as ApiResponse. Both sends and replies are appended to
 * one StringBuilder and shown in the output view on the main thread. The server address is saved
 * in preferences and connected to from a background thread in onCreate, and onDestroy stops the
 * sender, closes the client and saves the MAC.
 */
package com.jalrolor.app.smartlink.test;

import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.PreferenceHelper;

import socket.SocketCallback;

import app.device.command2.BaseFrameBuilder;
import app.device.command2.PacketCommandBuilder;
import app.device.command2.StatusCommandBuilder;

import app.common.toast.SmartLinkApplication;

import app.transport.RuleSpec;

import account.AccountManager;

import account.AccountInfo;

import app.util.DebugLog;

import dialog.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.SysConvertDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试云端命令
 */
public class CloudCommandTestFragment extends QADKFragment implements View.OnClickListener{
    private EditText ipInput;
    private EditText commandInput;
    /**
     * Written by the socket callback's onConnect; sendBytes refuses to queue anything while it is
     * false.
     */
    private boolean connected = false;
    /**
     * 用于连接云服务
     */
    public RuleSpec tcpClient;
    private TextView output;

    private RadioButton radioBytes;
    private RadioButton radioAscii;
    private RadioButton radioFramed;
    private RadioButton radioEncoded;
    /**
     * Appended to only inside runnables posted to the main thread, and cleared by tapping the
     * output view, so it is only touched on the UI thread.
     */
    private StringBuilder log;
    private SysConvertDialogFragment convertDialog;
    private EditText macInput;
    private SharedPreferences prefs;
    private SenderThread sender;
    /**
     * Set under the fragment's lock in onDestroy and checked under the same lock in connectTo, so
     * the connect started from onCreate's background thread does nothing once the screen is
     * destroyed.
     */
    private boolean destroyed = false;


    private CommandQueue commandQueue = new CommandQueue();

    /**
     * One-slot handoff between the click handler and SenderThread. put replaces a command that has
     * not been taken yet, so if two commands are put before one take, only the second is sent.
     */
    private class CommandQueue {
        public byte[] pending;

        /**
         * Blocks until a command is present, then empties the slot and returns it. If the thread
         * is interrupted while waiting, it restores the interrupt flag and returns null, which
         * ends the sender loop.
         */
        public synchronized byte[] take() {
            while (pending == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            byte[] b = pending;
            pending = null;
            return b;
        }

        public synchronized void put(byte[] command) {
            pending = command;
            notifyAll();
        }
    }

    /**
     * Consumer thread for commandQueue. It turns each command into a JSON request and sends it on
     * whatever client tcpClient holds at that moment.
     */
    private class SenderThread extends Thread {
        private boolean cancel = false;

        /**
         * The interrupt is needed as well as the flag, because a thread waiting inside take() only
         * wakes when interrupted; setting cancel alone would leave it blocked.
         */
        public void requestStop() {
            cancel = true;
            interrupt();
        }

        @Override
        public void run() {
            DebugLog.debugPrint("CloudCommandTestFragment", "Sender.run()");
            while (!cancel && !isInterrupted()) {
                byte[] command = commandQueue.take();
                // A null command means take() was interrupted, so the loop stops instead of
                // sending.
                if (command == null) {
                    break;
                }
                // The MAC is read when the command is taken off the queue, not when the button was
                // pressed, so any edits made in between are used.
                String mac = macInput.getText().toString().trim();
                try {

                    AccountInfo account = AccountManager.getInstance().getAccountInfo();

                    DebugLog.logMessage("CloudCommandTestFragment", "send 尝试发送到云端" + " mac=" + mac);
                    final String hex = ByteUtils.bytesToHex(command, "");
                    DebugLog.logMessage("CloudCommandTestFragment", "send " + hex);

                    // The command bytes go in as hex with no separator; for example, bytes 0x01
                    // 0xA2 become the string 01A2 (the letter case depends on ByteUtils).
                    JSONObject data = new JSONObject();
                    data.put("username", account.name);
                    data.put("uid", account.uid);
                    data.put("pwd", account.pwd);
                    data.put("mac", mac);
                    data.put("sid", -1);
                    data.put("command", hex);
                    data.put("commandType", "0");

                    DebugLog.debugPrint("CloudCommandTestFragment", "Command " + data.toString());

                    // Reads the field into a local once, so that a connectTo swapping in a new
                    // client cannot change which client this send uses. If there is no client, the
                    // command is dropped without a log line.
                    final RuleSpec tcpClient = CloudCommandTestFragment.this.tcpClient;
                    if (tcpClient != null) {
                        if (tcpClient.send(data.toString())) {
                            SmartLinkApplication.current().postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    log.append("send:").append(hex).append(" success\n");
                                    output.setText(log.toString());
                                }
                            });
                        } else {
                            SmartLinkApplication.current().postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    log.append("send:").append(hex).append(" fail\n");
                                    output.setText(log.toString());
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.debugPrint("CloudCommandTestFragment", "Sender.end() cancel=" + cancel + ", isInterrupted()=" + isInterrupted());
        }
    }

    /**
     * Synchronized because it is called from onCreate's background thread and from the click
     * handler, and it shares the lock with onDestroy's teardown.
     */
    private synchronized void connectTo(final String ip, final int port) {
        if (TextUtils.isEmpty(ip) || destroyed) {
            return;
        }
        // The old client is closed with its listener removed first, so its late callbacks can no
        // longer change connected or the log.
        stopTcpClient();
        SmartLinkApplication.current().showToast("正在尝试连接到" + ip);
        tcpClient = new RuleSpec(ip, port);

        tcpClient.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] b, int len) {
                try {
                    ApiResponse apiResponse = ApiResponse.parse(new String(b));//云端
                    // All spaces are removed from the reply body before it is displayed.
                    apiResponse.body = apiResponse.body.replaceAll(" ", "");

                    // On success the reply body is logged; otherwise the ApiResponse message is
                    // logged instead.
                    if (apiResponse.isSuccess()) {
                        final String hex = apiResponse.body;
                        DebugLog.debugPrint("CloudCommandTestFragment", "onReceive " + hex);
                        SmartLinkApplication.current().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                log.append("onReceive:").append(hex).append("\n\n");
                                output.setText(log.toString());
                            }
                        });
                    } else {
                        SmartLinkApplication.current().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                log.append("onReceive:").append(apiResponse.message).append("\n\n");
                                output.setText(log.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnect(boolean isConnected) {
                connected = isConnected;
                SmartLinkApplication.current().showToast("连接 " + connected);
            }
        });

        startTcpClient();
    }

    /**
     * Treats the text as hex and hands the bytes to sendBytes. Empty text returns false with no
     * toast.
     */
    private boolean sendHexString(String command) {
        if (!TextUtils.isEmpty(command)) {
            byte[] b = ByteUtils.hexToBytes(command);
            return sendBytes(b);
        }
        return false;
    }

    /**
     * Returns true once the command is queued, not once it is sent; whether the send worked shows
     * up later as a success or fail line in the log. If the sender is missing or has been
     * interrupted, a new one is started first.
     */
    private boolean sendBytes(byte[] b) {
        if (!connected) {
            SmartLinkApplication.current().showToast("未连接，发送失败");
            return false;
        }
        if (sender == null || sender.isInterrupted() ) {
            DebugLog.logMessage("CloudCommandTestFragment", "send() sender == null || sender.isInterrupted(), so start new Sender");
            sender = new SenderThread();
            sender.start();
        }
        commandQueue.put(b);
        return true;
    }

    /**
     * Puts this class's name and a title into the arguments, creating the Bundle if null, and lets
     * FragmentHostActivity host the fragment.
     */
    public static final void launch(Context context, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_className", CloudCommandTestFragment.class.getName());
        args.putString("Intents:extra_title", "测试指令");
        FragmentHostActivity.launch(context, args);
    }

    /**
     * 重连TCP服务器
     */
    protected void startTcpClient() {
        DebugLog.debugPrint("CloudCommandTestFragment", "tryConnectTcpServer()");
        if (tcpClient != null) {
            tcpClient.open();
        }
    }

    /**
     * 断开TCP服务器
     */
    protected void stopTcpClient() {
        // Removes the listener before closing, so the old client cannot change the state after it
        // has been replaced.
        DebugLog.debugPrint("CloudCommandTestFragment", "tryDisconnectTcpServer()");
        if (tcpClient != null) {
            tcpClient.setListener(null);
            tcpClient.close();
            DebugLog.debugPrint("CloudCommandTestFragment", "tryDisconnectTcpServer() tcpClient.close()");
        }
    }

    @Override
    public void onClick(View v) {
        String text;
        switch (v.getId()) {
            // The address must be host:port. For example, a:80 connects to host a on port 80,
            // while text with no colon or a non-numeric port only shows a format toast. The
            // address is saved only after the port parses.
            case R.id.btn_send_2:
                text = ipInput.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    String[] array = text.split(":");
                    int port;
                    try {
                        port = Integer.parseInt(array[1]);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        SmartLinkApplication.current().showToast("地址格式错误");
                        break;
                    }
                    prefs.edit().putString("key_command_test_wan_ip", text).commit();
                    connectTo(array[0], port);
                }
                break;
            case R.id.btn_send_command:
                text = commandInput.getText().toString().trim();

                // Only three of the four radio buttons are counted. radioEncoded takes effect only
                // when none of the other three is checked, because the else-if chain below tests
                // it last.
                int checked = 0;
                if (radioBytes.isChecked()) {
                    checked++;
                }
                if (radioAscii.isChecked()) {
                    checked++;
                }
                if (radioFramed.isChecked()) {
                    checked++;
                }
                if (checked > 1) {
                    SmartLinkApplication.current().showToastIn(getActivity(), "只能使用一种校验");
                } else {
                    if (radioBytes.isChecked()) {
                        byte[] b = BaseFrameBuilder.encodeWithCrc(text);
                        sendBytes(b);
                    } else if (radioAscii.isChecked()) {
                        byte[] b = StatusCommandBuilder.encodeString(text);
                        sendBytes(b);
                    } else if (radioFramed.isChecked()) {
                        //帧头 55 FF 46 + 数据 + 校验和
                        byte[] b = BaseFrameBuilder.encodeWithCrc(text);
                        // Prefixes a three-byte header. For example, 4 encoded bytes give a 7-byte
                        // array with data at indexes 3 to 6, then an 8-byte array whose last byte
                        // is the low 8 bits of the checksum over the header and the data.
                        byte[] bb = new byte[b.length + 3];
                        bb[0] = (byte) 0x55;
                        bb[1] = (byte) 0xFF;
                        bb[2] = (byte) 0x46;
                        System.arraycopy(b, 0, bb, 3, b.length);
                        int sum = StatusCommandBuilder.checksumByte(bb);
                        byte[] bbb = new byte[bb.length + 1];
                        System.arraycopy(bb, 0, bbb, 0, bb.length);
                        bbb[bb.length] = (byte) sum;
                        sendBytes(bbb);
                    } else if (radioEncoded.isChecked()) {
                        byte[] bytes = PacketCommandBuilder.encodeFrame(2, BaseFrameBuilder.encodeWithCrc(text));
                        sendBytes(bytes);
                    } else {
                        // With no radio button checked, the text is sent as raw hex.
                        sendHexString(text);
                    }
                }
                break;
        }
    }

    /**
     * Starts the sender before any connection exists, so a command queued right after connecting
     * is consumed. The saved address is connected to off the main thread, because connectTo may
     * wait on the fragment lock and opens the client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        sender = new SenderThread();
        sender.start();

        log = new StringBuilder();

        // prefs must be assigned here, because onViewCreated reads it and runs after onCreate.
        prefs = PreferenceHelper.getInstance().defaultPrefs;
        final String ipAddress = prefs.getString("key_command_test_wan_ip", "203.0.113.10:4530");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] array = ipAddress.split(":");
                // The saved address always has a port: onClick only stores text whose port parsed,
                // and the default includes one.
                connectTo(array[0], Integer.valueOf(array[1]));
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, R.id.menu_convert, 0, R.string.sysconvert_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_command_test, container, false);
    }

    /**
     * Stops the sender first. destroyed is then set under the same lock as connectTo, so a pending
     * connect either finishes before and is closed here, or sees the flag and returns. The MAC is
     * saved so the next visit restores it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sender.requestStop();
        synchronized (this) {
            destroyed = true;
            stopTcpClient();
        }
        prefs.edit().putString("key_command_test_mac", macInput.getText().toString().trim()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_convert) {
            // The dialog is created once and shown again on later taps.
            if (convertDialog == null) {
                convertDialog = SysConvertDialogFragment.newInstance3(null, -1);
            }
            convertDialog.show(getChildFragmentManager(), "CloudCommandTestFragment:SysConvertDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ipInput = view.findViewById(R.id.input_ip);
        commandInput = view.findViewById(R.id.input_command);

        output = view.findViewById(R.id.tv_output);
        output.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirm(getContext(), "是否清空数据?", new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        log.setLength(0);
                        output.setText("");
                    }
                });
            }
        });
        macInput = view.findViewById(R.id.input_device_mac);

        view.findViewById(R.id.btn_send_2).setOnClickListener(this);
        view.findViewById(R.id.btn_send_command).setOnClickListener(this);
        radioBytes = view.findViewById(R.id.rb_command_bytes);
        radioBytes.setOnClickListener(this);
        radioAscii = view.findViewById(R.id.rb_command_ascii);
        radioFramed = view.findViewById(R.id.rb_command_raw);
        radioAscii.setOnClickListener(this);
        radioEncoded = view.findViewById(R.id.rb_command_encoded);
        // Restores the last saved cloud address and device MAC, or the defaults the first time.
        String ipAddress = prefs.getString("key_command_test_wan_ip", "203.0.113.10:4530");
        ipInput.setText(ipAddress);
        macInput.setText(prefs.getString("key_command_test_mac", "f0fe6b3ddbaf"));
    }
}

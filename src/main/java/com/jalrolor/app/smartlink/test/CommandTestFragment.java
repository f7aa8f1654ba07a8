/*
 * Test screen that sends commands straight to a device module over a plain TcpClient and logs the
 * raw replies as hex. Commands come from three places: hex typed in the text field, the command
 * field encoded according to the radio buttons, and four preset buttons. The preset buttons build
 * an RF433 set command for a fixed protocol-41 device and remember it as pendingRequest. Each send
 * runs on its own new thread, and opening and closing the client do too. Replies arrive on the
 * socket callback, and a reply that answers a pending debug-status request is also given to the
 * ParserFactory found for type 41. Because sender threads, the socket thread and the UI all touch
 * the log StringBuilder, every access to it is synchronized on it.
 */
package com.jalrolor.app.smartlink.test;

import app.util.ByteUtils;
import app.util.PreferenceHelper;

import socket.SocketCallback;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.device.command2.BaseFrameBuilder;
import app.device.command2.PacketCommandBuilder;
import app.device.command2.ProtocolFactory;
import app.device.command2.StatusCommandBuilder;

import app.transport.TcpClient;

import app.modbus.parser.ParserFactory;

import app.common.toast.SmartLinkApplication;

import app.heatpump.DeviceState;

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

/**
 * 测试对接模块的指令
 */
public class CommandTestFragment extends QADKFragment implements View.OnClickListener{
    private EditText ipInput;
    private EditText commandInput;
    /**
     * Updated by onConnect on the socket callback; sendBytes refuses to send while it is false.
     */
    private boolean connected = false;
    public TcpClient tcpClient;
    private TextView output;

    private RadioButton radioBytes;
    private RadioButton radioAscii;
    private RadioButton radioFramed;
    private RadioButton radioEncoded;
    private StringBuilder log;
    private SysConvertDialogFragment convertDialog;
    private EditText textInput;
    /**
     * Found by type 41 in onCreate and used only when handling a reply to a pending debug-status
     * request.
     */
    private ParserFactory protocolHandler;
    /**
     * Set after a preset command is sent and cleared after the next reply is handled, so at most
     * one request waits for its reply.
     */
    private CommandList.Command pendingRequest;
    private SharedPreferences prefs;

    /**
     * Takes host:port, or a bare host that uses port 9999. Text like host: with nothing after the
     * colon splits into one element, so the port lookup fails and it returns with a toast. The old
     * client has already been stopped by then.
     */
    private void connectTo(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        stopTcpClient();
        SmartLinkApplication.current().showToast("正在尝试连接到" + ip);
        if (ip.contains(":")) {
            String[] array = ip.split(":");
            int port;
            try {
                port = Integer.parseInt(array[1]);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                SmartLinkApplication.current().showToast("端口无效");
                return;
            }
            tcpClient = new TcpClient(array[0], port);
        } else {
            tcpClient = new TcpClient(ip, 9999);
        }
        tcpClient.receiveTimeout = 0;
        tcpClient.sendTimeout = 0;
        tcpClient.setVerbose(true);
        tcpClient.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] b, int len) {
                try {
                    // Copies only the first len bytes, because the callback's buffer can be larger
                    // than the data just received.
                    byte[] bb = new byte[len];
                    System.arraycopy(b, 0, bb, 0, len);
                    final String hex = ByteUtils.bytesToHex(bb, " ");
                    DebugLog.debugPrint("CommandTestFragment", "onReceive = " + hex);
                    SmartLinkApplication.current().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (log) {
                                log.append("onReceive:").append(hex).append("\n\n");
                                output.setText(log.toString());
                            }
                        }
                    });
                    // Only a debug-status request is parsed. It is cleared after the first reply
                    // whether or not parsing gave a state, so any later reply is only logged.
                    if (pendingRequest != null && pendingRequest.commandId == R.id.do_debug_status) {
                        DeviceState newState = protocolHandler.createResponseFor(hex, pendingRequest);
                        if (newState != null) {
                            DebugLog.debugPrint("CommandTestFragment", "onReceive " + ByteUtils.bytesToHex(newState.rawBytes, ""));
                        }
                        pendingRequest = null;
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
     * Treats the text as hex and passes the text itself as the log label. Empty text returns false
     * with no toast.
     */
    private boolean sendText(String command) {
        if (!TextUtils.isEmpty(command)) {
            byte[] b = ByteUtils.hexToBytes(command);
            return sendBytes(b, command);
        }
        return false;
    }

    /**
     * Returns true as soon as the worker thread starts, not once the send completes. text is the
     * label written to the log, and if it is empty, the hex of data is used instead.
     */
    private boolean sendBytes(final byte[] data, final String text) {
        if (!connected) {
            SmartLinkApplication.current().showToast("未连接，发送失败");
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = text;
                if (TextUtils.isEmpty(msg)) {
                    msg = ByteUtils.bytesToHex(data, "");
                }
                // Uses whatever client tcpClient holds when the thread runs, which may already be
                // a newer one if connectTo was called in between.
                boolean success = tcpClient.sendBytes(data);
                synchronized (log) {
                    if (success) {
                        log.append("send:").append(msg).append(" success\n");
                    } else {
                        log.append("send:").append(msg).append(" fail\n");
                    }
                }
                DebugLog.debugPrint("CommandTestFragment", "send " + msg + " " + success);
                // The log line is already recorded, so it will still show the next time the output
                // is refreshed. The UI is skipped if the fragment has been detached.
                if (!isAdded()) {
                    return;
                }
                if (!success) {
                    SmartLinkApplication.current().showToast("send " + msg + " " + success);
                } else {
                    // Only a successful send refreshes the view. isAdded is checked again inside
                    // the posted runnable, because the fragment can be detached between posting
                    // and running.
                    output.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            synchronized (log) {
                                output.setText(log.toString());
                            }
                        }
                    });
                }
            }
        }).start();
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
        args.putString("extra_className", CommandTestFragment.class.getName());
        args.putString("Intents:extra_title", "测试指令");
        FragmentHostActivity.launch(context, args);
    }

    /**
     * 重连TCP服务器
     */
    protected void startTcpClient() {
        // Takes the client at call time, so the new thread opens that client even if the field is
        // replaced before the thread runs.
        final TcpClient client = tcpClient;
        if (client != null) {
            DebugLog.debugPrint("CommandTestFragment", "tryConnectTcpServer()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debugPrint("CommandTestFragment", "tryConnectTcpServer() open()");
                    client.open();
                }
            }).start();
        }
    }

    /**
     * 断开TCP服务器
     */
    protected void stopTcpClient() {
        // Takes the client at call time and closes it on a new thread. connectTo calls this and
        // then creates a new client right away, so the old close can finish after the new client
        // has started opening.
        final TcpClient client = tcpClient;
        if (client != null) {
            DebugLog.debugPrint("CommandTestFragment", "tryDisconnectTcpServer()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debugPrint("CommandTestFragment", "tryDisconnectTcpServer() close()");
                    client.close();
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        String text;
        switch (v.getId()) {
            // Sends the text field's content as hex.
            case R.id.btn_send:
                text = textInput.getText().toString().trim();
                sendText(text);
                break;
            case R.id.btn_send_2:
                text = ipInput.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The address is saved before connectTo checks the port, so an address with a
                    // bad port is still stored and tried again on the next launch.
                    prefs.edit().putString("key_command_test_lan_ip", text).commit();
                    connectTo(text);
                }
                break;
            case R.id.btn_send_command:
                text = commandInput.getText().toString().trim();

                // Only three of the four radio buttons are counted. radioEncoded takes effect only
                // when none of the other three is checked, because it is tested last in the chain
                // below.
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
                        sendBytes(b, "");
                    } else if (radioAscii.isChecked()) {
                        byte[] b = StatusCommandBuilder.encodeString(text);
                        sendBytes(b, "");
                    } else if (radioFramed.isChecked()) {
                        //帧头 55 FF 46 + 数据 + 校验和
                        byte[] b = BaseFrameBuilder.encodeWithCrc(text);
                        // For example, 4 encoded bytes give a 7-byte array after the header, then
                        // an 8-byte array whose last byte is the low 8 bits of the checksum over
                        // the header and the data.
                        byte[] bb = new byte[b.length + 3];
                        bb[0] = (byte) 0x55;
                        bb[1] = (byte) 0xFF;
                        bb[2] = (byte) 0x46;
                        System.arraycopy(b, 0, bb, 3, b.length);
                        int sum = StatusCommandBuilder.checksumByte(bb);
                        byte[] bbb = new byte[bb.length + 1];
                        System.arraycopy(bb, 0, bbb, 0, bb.length);
                        bbb[bb.length] = (byte) sum;
                        sendBytes(bbb, "");
                    } else if (radioEncoded.isChecked()) {
                        byte[] bytes = PacketCommandBuilder.encodeFrame(2, BaseFrameBuilder.encodeWithCrc(text));
                        sendBytes(bytes, "");
                    } else {
                        // With no radio button checked, the command field is sent as raw hex.
                        sendText(text);
                    }
                }
                break;
            // Each preset button's tag holds a hex value; for example, tag 1A is parsed as 26 and
            // passed to the command builder together with a fixed protocol-41 device. A null
            // command sends nothing, and pendingRequest is only set when sendBytes accepted the
            // bytes.
            case R.id.da01:
                DeviceControllerObject deviceInfo = new DeviceControllerObject();
                deviceInfo.protocol = 41;
                deviceInfo.rfAddress = "f47d";
                CommandList.Command newStateCommand = ProtocolFactory.buildRF433SetCommand(deviceInfo, R.id.do_debug_status, Integer.parseInt(v.getTag().toString(), 16));
                if (newStateCommand != null) {
                    byte[] b = newStateCommand.rawBytes;
                    if (sendBytes(b, ByteUtils.bytesToHex(b, ""))) {
                        pendingRequest = newStateCommand;
                    }
                }
                break;
            // Same as da01, with this button's tag as the value.
            case R.id.da02:
                deviceInfo = new DeviceControllerObject();
                deviceInfo.protocol = 41;
                deviceInfo.rfAddress = "f47d";
                newStateCommand = ProtocolFactory.buildRF433SetCommand(deviceInfo, R.id.do_debug_status, Integer.parseInt(v.getTag().toString(), 16));
                if (newStateCommand != null) {
                    byte[] b = newStateCommand.rawBytes;
                    if (sendBytes(b, ByteUtils.bytesToHex(b, ""))) {
                        pendingRequest = newStateCommand;
                    }
                }
                break;
            // Same as da01, with this button's tag as the value.
            case R.id.da03:
                deviceInfo = new DeviceControllerObject();
                deviceInfo.protocol = 41;
                deviceInfo.rfAddress = "f47d";
                newStateCommand = ProtocolFactory.buildRF433SetCommand(deviceInfo, R.id.do_debug_status, Integer.parseInt(v.getTag().toString(), 16));
                if (newStateCommand != null) {
                    byte[] b = newStateCommand.rawBytes;
                    if (sendBytes(b, ByteUtils.bytesToHex(b, ""))) {
                        pendingRequest = newStateCommand;
                    }
                }
                break;
            // Same as da01, with this button's tag as the value.
            case R.id.da04:
                deviceInfo = new DeviceControllerObject();
                deviceInfo.protocol = 41;
                deviceInfo.rfAddress = "f47d";
                newStateCommand = ProtocolFactory.buildRF433SetCommand(deviceInfo, R.id.do_debug_status, Integer.parseInt(v.getTag().toString(), 16));
                if (newStateCommand != null) {
                    byte[] b = newStateCommand.rawBytes;
                    if (sendBytes(b, ByteUtils.bytesToHex(b, ""))) {
                        pendingRequest = newStateCommand;
                    }
                }
                break;
        }
    }

    /**
     * Connects to the saved LAN address on a background thread; on first use the saved value is
     * empty, so connectTo returns without doing anything. protocolHandler is needed by the reply
     * handler for preset requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        log = new StringBuilder();

        prefs = PreferenceHelper.getInstance().defaultPrefs;
        final String savedIp = prefs.getString("key_command_test_lan_ip", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectTo(savedIp);
            }
        }).start();
        protocolHandler = ProtocolFactory.findBuilderByType(41);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, R.id.menu_convert, 0, R.string.sysconvert_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_command_test, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes the current client on a background thread; nothing else is torn down here.
        super.onDestroy();
        stopTcpClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_convert) {
            if (convertDialog == null) {
                convertDialog = SysConvertDialogFragment.newInstance3(null, -1);
            }
            convertDialog.show(getChildFragmentManager(), "CommandTestFragment:SysConvertDialogFragment");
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
                        // Cleared under the log's lock, because a sender thread may be appending
                        // to it at the same time.
                        synchronized (log) {
                            log.setLength(0);
                        }
                        output.setText("");
                    }
                });
            }
        });
        textInput = view.findViewById(R.id.input_text);

        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.btn_send_2).setOnClickListener(this);
        view.findViewById(R.id.btn_send_command).setOnClickListener(this);
        view.findViewById(R.id.da01).setOnClickListener(this);
        view.findViewById(R.id.da02).setOnClickListener(this);
        view.findViewById(R.id.da03).setOnClickListener(this);
        view.findViewById(R.id.da04).setOnClickListener(this);
        radioBytes = view.findViewById(R.id.rb_command_bytes);
        radioBytes.setOnClickListener(this);
        radioAscii = view.findViewById(R.id.rb_command_ascii);
        radioFramed = view.findViewById(R.id.rb_command_raw);
        radioAscii.setOnClickListener(this);
        radioEncoded = view.findViewById(R.id.rb_command_encoded);
        // Fills the address field with the last saved LAN address, or leaves it empty if none has
        // been saved.
        String savedIp = prefs.getString("key_command_test_lan_ip", "");
        ipInput.setText(savedIp);
    }
}

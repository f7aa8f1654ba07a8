/*
 * Test screen that connects over TCP to a sender at a user-entered IP on port 9999 and sends
 * either a HXD code or a study code. The code comes from a row of the hxd table looked up by id,
 * or is typed in directly. The connect button runs connectAndSend on a worker thread, and
 * TcpClient.open then runs on another thread. The send buttons fill the shared request KeyValue
 * and call sendRequest, which stores pendingRequest, arms a 6-second timeout and writes the bytes.
 * onReceive takes and clears pendingRequest, cancels the timeout, decodes the reply and logs
 * success when its first byte is 1. pendingRequest is read and written only while synchronized on
 * the fragment.
 */
package com.jalrolor.app.smartlink.hxd.developmentkit;

import com.jalrolor.app.smartlink.R;

import app.util.ByteUtils;

import socket.SocketCallback;

import app.device.command.CommandList;

import app.device.command.DeviceKey;

import app.transport.TcpClient;

import app.common.toast.SmartLinkApplication;

import app.command.CommandFactory;

import app.heatpump.DeviceRegistry;

import app.heatpump.DeviceState;

import ir.prinorix.BaseKey;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * hxd和学习码测试
 */
public class HxdStudyCodeTestFragment extends HxdDevelopKitBaseFragment implements View.OnClickListener {
    /**
     * Replaced on every connect attempt; onDestroy closes the last one.
     */
    private TcpClient client;

    private EditText ipInput;
    private RadioGroup modeGroup;
    private EditText indexInput;
    private EditText codeInput;
    private Button connectButton;

    /**
     * Holds the checked radio button's view id, not an index, because onClick compares it with
     * R.id values.
     */
    private int selectedMode = 0;
    /**
     * Notified from onConnect after every connect attempt, whether it succeeded or failed.
     */
    private Object responseLock = new Object();

    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private TextView statusText;
    private static final Object SHARED_LOCK = new Object();

    private static final Pattern pattern = BaseKey.PATTERN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hxd_study_code_test, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ScrollView) view.findViewById(R.id.studycode_log_scrollview);
        connectButton = (Button) view.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(this);
        logView = (TextView) view.findViewById(R.id.studycode_log);
        ipInput = (EditText)view.findViewById(R.id.ip_input);

        modeGroup = (RadioGroup)view.findViewById(R.id.mode_group);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectedMode = i;
            }
        });
        // Checking a button fires the listener, so selectedMode becomes the HXD-code id rather
        // than staying 0.
        modeGroup.check(R.id.mode_hxd_code);

        view.findViewById(R.id.send_by_index_button).setOnClickListener(this);
        view.findViewById(R.id.send_by_code_button).setOnClickListener(this);
        progressContainer = (FrameLayout) view.findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        statusText = (TextView) view.findViewById(R.id.info);

        scrollView = (ScrollView) view.findViewById(R.id.studycode_log_scrollview);
        logView = (TextView) view.findViewById(R.id.studycode_log);
        indexInput = (EditText) view.findViewById(R.id.index_input);
        codeInput = (EditText) view.findViewById(R.id.code_input);
    }

    private void connectAndSend() {

        appendLog(">尝试连接发送端...");
        // The old client's listener is cleared before close so its callbacks stop logging or
        // touching fields.
        if (client != null) {
            client.setListener(null);
            client.close();
        }
        client = new TcpClient(ipInput.getText().toString().trim(), 9999);
        client.setLogTag("Send");
        // Both timeouts are 60,000 ms, one minute.
        client.receiveTimeout = 60 * 1000;
        client.sendTimeout = 60 * 1000;

        client.setListener(new SocketCallback() {
            @Override
            public void onReceive(byte[] bytes, int length) {
                CommandList.Command matched;
                // Reads and clears pendingRequest under the lock sendRequest uses, so a reply
                // matches only the outstanding request and a second reply for it is ignored.
                synchronized (HxdStudyCodeTestFragment.this) {
                    matched = pendingRequest;
                    pendingRequest = null;
                    if (matched != null) {
                        SmartLinkApplication.current().removeCallbacks(timeoutTask);
                    }
                }
                if (matched != null) {
                    String hexString = ByteUtils.bytesToHex(bytes, "");
                    DeviceState state = responseDecoder.createResponseFor(hexString, matched);
                    // Replies that do not decode to a DeviceRegistry log nothing.
                    if (state instanceof DeviceRegistry) {
                        byte resultBytes[] = ((DeviceRegistry)state).rawBytes;
                        // A first byte equal to 1 is logged as success; any other value is logged
                        // as failure.
                        if (resultBytes[0] == 1) {
                            appendLog(">执行成功");
                        } else {
                            appendLog(">执行失败");
                        }
                    }
                }
            }

            @Override
            public void onConnect(boolean connected) {
                if (connected) {
                    appendLog(">发送端连接成功");
                } else {
                    appendLog(">发送端连接失败");
                    // On failure the listener is removed and the connect button and IP field are
                    // re-enabled through a posted runnable, allowing another attempt.
                    client.setListener(null);
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            connectButton.setVisibility(View.VISIBLE);
                            ipInput.setFocusable(true);
                            ipInput.setFocusableInTouchMode(true);
                        }
                    });

                }
                synchronized (responseLock) {
                    responseLock.notify();
                }
            }
        });

        // open runs on its own thread; results arrive through the listener's onConnect.
        new Thread(client::open).start();

    }

    private boolean isConnected() {
        return client != null && client.isConnected();
    }

    private CommandList.Command pendingRequest;


    private void sendRequest(DeviceKey.KeyValue keyValue) {
        // An empty value sends nothing and logs nothing.
        if (TextUtils.isEmpty(keyValue.value)) {
            return;
        }
        CommandList.Command request = CommandFactory.buildKeyCommand(keyValue);

        // After the factory builds the command, protocol is overwritten with 64 and subDevice is
        // set to the raw value.
        request.protocol = 64;
        request.subDevice = keyValue.value;
        // The pending request is stored and the timeout armed before sending, so a fast reply
        // always finds it.
        synchronized (this) {
            this.pendingRequest = request;
            // The timeout only logs; it does not clear pendingRequest, so a reply arriving later
            // is still matched and logged.
            SmartLinkApplication.current().postDelayed(timeoutTask, 6000);
        }
        if (client.sendBytes(request.rawBytes)) {
            appendLog(">开始执行:" + keyValue.value);
        } else {
            // On a failed send the timeout is cancelled, but pendingRequest stays set until a
            // reply arrives.
            SmartLinkApplication.current().removeCallbacks(timeoutTask);
            appendLog(">执行失败[未发送]");
        }

    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded())
                appendLog(">执行失败[超时]");
        }
    };

    @Override
    public void onClick(View view) {
        // Every button, including connect, requires the database to have opened.
        if (sqLiteDatabase == null) {
            SmartLinkApplication.current().showToast("打开SD卡hxd/hxd2study.db文件失败");
            return;
        }
        switch (view.getId()) {
            case R.id.connect_button:
                if (TextUtils.isEmpty(ipInput.getText().toString().trim())) {
                    SmartLinkApplication.current().showToast("请输入发送端IP地址");
                } else {
                    // The IP field is locked and the button hidden while connecting; onConnect
                    // restores them on failure.
                    ipInput.setFocusable(false);
                    ipInput.setFocusableInTouchMode(false);
                    connectButton.setVisibility(View.INVISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connectAndSend();
                        }
                    }).start();
                }
                break;
            case R.id.send_by_index_button:
                if (!isConnected()) {
                    appendLog(">ERROR, 请先连接发送端");
                    return;
                }
                String indexString = indexInput.getText().toString().trim();
                if (TextUtils.isEmpty(indexString)) {
                    appendLog(">ERROR, 请输入码索引");
                } else {
                    // Looks up the row whose _id equals the typed index, bound as a query
                    // argument.
                    Cursor cursor = sqLiteDatabase.query("hxd", columns, idSelection, new String[]{indexString}, null, null, null);
                    if (cursor !=  null) {
                        if (cursor.moveToFirst()) {
                            StudyCodeRecord studyCodeRecord = StudyCodeRecord.fromCursor(cursor);
                            switch (selectedMode) {
                                case R.id.mode_hxd_code:
                                    if (TextUtils.isEmpty(studyCodeRecord.code)) {
                                        appendLog(">ERROR,索引对应的hxd码是空的");
                                    } else {
                                        request.type = DeviceKey.TYPE_HXD_CODE;
                                        request.protocol = DeviceKey.PROTOCOL_HXD;
                                        // 按"0X"拆分后重新排列各段的顺序
                                        String[] strings = studyCodeRecord.code.substring(2).split("0X");
                                        studyCodeRecord.code = strings[0] + strings[5] + strings[6] + strings[1] + strings[2] + strings[3] + strings[4];
                                        request.value = "3000" + studyCodeRecord.code;
                                        sendRequest(request);
                                    }
                                    break;
                                case R.id.mode_study_code:
                                    // Requires either study code; studyCode1 is used and
                                    // studyCode2 is the fallback when it is empty.
                                    if (TextUtils.isEmpty(studyCodeRecord.studyCode1) && TextUtils.isEmpty(studyCodeRecord.studyCode2)) {
                                        appendLog(">ERROR, 索引对应的学习码是空的");
                                    } else {
                                        request.type = DeviceKey.TYPE_STUDY_CODE;
                                        request.protocol = DeviceKey.PROTOCOL_HXD;
                                        request.value = studyCodeRecord.studyCode1;
                                        if (TextUtils.isEmpty(request.value)) {
                                            request.value = studyCodeRecord.studyCode2;
                                        }
                                        sendRequest(request);
                                    }
                                    break;
                            }
                        } else {
                            appendLog(">ERROR, 索引无效，没有找到码");
                        }
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                }
                break;
            case R.id.send_by_code_button:
                if (!isConnected()) {
                    appendLog(">ERROR, 请先连接发送端");
                    return;
                }
                switch (selectedMode) {
                    case R.id.mode_hxd_code:
                        String codeString = codeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(codeString)) {
                            appendLog(">ERROR, 请输入HXD码值(7B)");
                        } else {
                            request.type = DeviceKey.TYPE_HXD_CODE;
                            request.protocol = DeviceKey.PROTOCOL_HXD;
                            // Spaces are stripped from the typed code before the "3000" prefix is
                            // added.
                            request.value = "3000" + codeString.replaceAll(" ", "");
                            sendRequest(request);
                        }
                        break;
                    case R.id.mode_study_code:
                        String studycodeString = codeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(studycodeString)) {
                            appendLog(">ERROR, 请输入学习码");
                            return;
                        }
                        request.type = DeviceKey.TYPE_STUDY_CODE;
                        request.protocol = DeviceKey.PROTOCOL_HXD;
                        request.value = studycodeString;
                        sendRequest(request);
                        break;
                }
                break;
        }

    }

    /**
     * A single KeyValue reused by every send; type, protocol and value are overwritten before each
     * sendRequest.
     */
    DeviceKey.KeyValue request;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new DeviceKey.KeyValue();
        request.type = DeviceKey.TYPE_HXD_CODE;
        request.protocol = DeviceKey.PROTOCOL_HXD;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout, then closes the client on a separate thread.
        SmartLinkApplication.current().removeCallbacks(timeoutTask);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.close();
                }
            }
        }).start();

    }
}

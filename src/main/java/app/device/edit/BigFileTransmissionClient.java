/*
 * Sends a file to a device as checksummed 0x55 0xFF frames, each hex-encoded inside a JSON
 * envelope carrying the account credentials and the device session, and waits for the device's
 * reply after every frame. transferFile sends a request-head frame (0x0C) until
 * receiveResponseCode returns 1, then reads the channel in chunks of up to 1017 bytes and sends
 * each as a 0x0D data frame, trying each frame at most five times. Replies are read on the calling
 * thread, since startReceiveThread does nothing. setSession must precede any send. Progress and
 * one final result code go to the PanelCallback.
 */
package app.device.edit;

import account.AccountInfo;
import account.AccountManager;
import app.command.ServiceResult;
import app.device.command.DeviceControllerObject;
import app.device.command2.StatusCommandBuilder;
import app.transport.RuleSpec;
import app.util.ApiResponse;
import app.util.ByteUtils;
import app.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过UDP分包发送文件，每包等待设备应答
 */
public class BigFileTransmissionClient extends RuleSpec implements BigFileTransmitter {

    private static String TAG = "BigFileTransmissionUDPClient";
    /**
     * When appName equals this value, sendBytes sends sid -1 and omits the app field; any other
     * value sends both the app name and the session id.
     */
    public static String NO_APP = "IGNORE";

    private PanelCallback listener;
    /**
     * Monitor used only for the 100 ms pause after a request-head reply times out.
     */
    private Object lock = new Object();
    /**
     * Checked before every head send and every data frame; once true the transfer stops with
     * result code 3.
     */
    private boolean cancelled = false;
    private String appName = "";
    /**
     * Scratch space shared by sendRequestHead and writeDataPacket; each resets it first so a frame
     * never carries bytes from the previous one. A full data frame is 1024 bytes, so the initial
     * 2048 is enough.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(2048);


    /**
     * Supplies the mac and id put in every envelope; null until setSession is called.
     */
    private DeviceControllerObject session;

    public BigFileTransmissionClient(String remoteHost, int remotePort) {
        super(remoteHost, remotePort);
        setTag(TAG);
        // soTimeout comes from the base class; transferFile treats a SocketTimeoutException from
        // receiveResponseCode as a missed reply and resends.
        soTimeout = 5000;
    }


    /**
     * Opens through the base class, then reports the resulting state to the listener, if one is
     * set, so a failed open is reported too.
     */
    @Override
    public synchronized boolean open() {
        super.open();
        boolean connected = isConnected();
        if (listener != null) {
            listener.onConnectionChanged(connected);
        }
        return connected;
    }

    @Override
    public void setListener(PanelCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs the whole transfer synchronously on the calling thread; nothing is returned, and the
     * outcome reaches the listener through onTransferFinished.
     */
    @Override
    public void sendFile(int cmd, String fileName, long fileSize, InputStream stream) {
        transferFile(cmd, fileName, fileSize, Channels.newChannel(stream));
    }

    /**
     * 发送设备指令
     */
    @Override
    public synchronized boolean sendBytes(byte[] buffer) {
        // Wraps the raw frame as a hex string in a JSON object with the account name, uid, pwd,
        // the session mac and commandType 0, then sends its UTF-8 bytes through the base class.
        // Returns false when building the JSON or encoding fails, and the frame is then not sent.
        // A 1024-byte data frame becomes a 2048-character command string.
        boolean ret = false;
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject object = new JSONObject();
            object.put("username", accountInfo.name);
            object.put("uid", accountInfo.uid);
            object.put("pwd", accountInfo.pwd);
            object.put("mac", session.mac);
            object.put("command", ByteUtils.bytesToHex(buffer, ""));
            object.put("commandType", 0);
            if (NO_APP.equals(this.appName)) {
                object.put("sid", -1);
            } else {
                object.put("app", this.appName);
                object.put("sid", session.id);
            }
            String data = object.toString();
            DebugLog.debugPrint(TAG, "send " + object.optString("command"));
            ret = super.sendBytes(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Left empty so no background reader takes the replies; receiveResponseCode reads them
     * directly after each send.
     */
    @Override
    protected void startReceiveThread() {

    }


    /**
     * Blocks for one datagram and turns it into a status: byte 4 of a valid 0x0C or 0x0D reply
     * frame (1 means acknowledged), 0 on checksum mismatch, -6 for a frame under six bytes, -7
     * when the service reports code -2, -8 for any other service failure, and -2 for an empty
     * packet or a frame matching neither pattern. A SocketTimeoutException propagates to the
     * caller.
     */
    public byte receiveResponseCode() throws IOException {

        //阻塞接收UDP报文
        socket.receive(receivePacket);

        if (receivePacket.getLength() > 0) {
            byte[] data = receivePacket.getData();
            // Only the first getLength() bytes belong to this datagram; the rest of the receive
            // buffer may still hold an older, longer packet.
            String datas = new String(data, 0, receivePacket.getLength());
            ApiResponse response = ServiceResult.parse(datas);
            DebugLog.debugPrint(TAG, "getResponseCode " + response.message);
            if (response.isSuccess()) {
                String bodyHex = response.body;
                // Spaces are stripped so a spaced body like "55 FF 0D ..." decodes as contiguous
                // hex.
                bodyHex = bodyHex.replaceAll(" ", "");
                byte[] reply = ByteUtils.hexToBytes(bodyHex);
                int head1 = reply[0] & 0xFF;
                int head2 = reply[1] & 0xFF;
                // The masks make the bytes compare as unsigned, so 0xFF matches 255 rather than
                // -1.
                if (head1 == 0x55 && head2 == 0xff) {
                    int cmd = reply[2] & 0xFF;
                    if (cmd == 0x0c) {
                        // reply[3] is not masked; for a 0x0C reply only a zero byte is accepted,
                        // and any other value falls through to -2.
                        int length = reply[3];
                        if (length == 0x00) {
                            byte[] fragment = reply;
                            if (fragment.length < 6) {
                                return -6;
                            }
                            // Byte 5 must equal the checksum of bytes 0 to 4; for example, a reply
                            // 55 FF 0C 00 01 xx counts as an acknowledgement only if xx matches
                            // StatusCommandBuilder.checksumByte of its first five bytes.
                            int sum = fragment[5] & 0xFF;
                            byte[] checkedBytes = new byte[5];
                            System.arraycopy(fragment, 0, checkedBytes, 0, 5);
                            int expectedSum = StatusCommandBuilder.checksumByte(checkedBytes);
                            if (sum != expectedSum) {
                                DebugLog.debugPrint(TAG, "getResponseCode try 55ff 超级转发器 protocol 期待 computeCrc=" + expectedSum + ", 实际是 " + sum);
                                // A corrupt reply yields 0, which transferFile treats like a
                                // non-ack and resends.
                                return 0;
                            }
                            byte result = fragment[4];
                            // Every case returns byte 4 unchanged, so the device's result code
                            // passes straight through.
                            switch (result) {
                                case 0:
                                    return 0;
                                case 1:
                                    return 1;
                                case 4:
                                    return 4;
                                case 8:
                                    return 8;
                                case 9:
                                    return 9;
                                default:
                                    return result;
                            }
                        }
                    } else if (cmd == 0x0d && reply[3] >= 0) {
                        // Data-frame reply. Because reply[3] is a signed byte, the >= 0 test
                        // admits only 0x00 to 0x7F; for 0x80 to 0xFF the method falls through to
                        // -2. The checks below mirror the 0x0C branch.
                        byte[] fragment = reply;
                        if (fragment.length < 6) {
                            return -6;
                        }
                        int sum = fragment[5] & 0xFF;
                        byte[] checkedBytes = new byte[5];
                        System.arraycopy(fragment, 0, checkedBytes, 0, 5);
                        int expectedSum = StatusCommandBuilder.checksumByte(checkedBytes);
                        if (sum != expectedSum) {
                            DebugLog.debugPrint(TAG, "getResponseCode try 55ff 超级转发器 protocol 期待 computeCrc=" + expectedSum + ", 实际是 " + sum);
                            return 0;
                        }
                        byte result = fragment[4];
                        switch (result) {
                            case 0:
                                return 0;
                            case 1:
                                return 1;
                            case 4:
                                return 4;
                            case 8:
                                return 8;
                            case 9:
                                return 9;
                            default:
                                return result;
                        }
                    }
                }
            } else {
                // Service-level failure: -2 maps to -7 and anything else to -8, which transferFile
                // turns into error codes 12 and 13.
                int code = response.code;
                if (code == -2) {
                    DebugLog.logError(TAG, "getResponseCode fail 设备离线");
                    return -7;
                } else if (code == -3) {
                    DebugLog.logError(TAG, "getResponseCode fail 设备已删除");
                    return -8;
                } else {
                    return -8;
                }
            }

        }
        // An empty datagram, or a frame without the expected header and command, counts as no
        // usable reply, and transferFile resends.
        return -2;
    }

    /**
     * Must be called before sending, because sendBytes dereferences session. Passing NO_APP as
     * reqAppName sends sid -1 without an app field.
     */
    public void setSession(String reqAppName, DeviceControllerObject session) {
        this.appName = reqAppName;
        this.session = session;
    }

    /**
     * Codes passed to onTransferFinished: 0 finished, 1 head unacknowledged after five sends, 2 a
     * data frame unacknowledged after five sends, 3 cancelled, 5 disconnected, 6 a socket timeout
     * escaping the loops, 10 and 11 device limits, 12 and 13 service failures, 100 any other
     * exception, such as NumberFormatException from a non-numeric tag in sendRequestHead.
     */
    protected void transferFile(int cmd, String tag, long fileSize, ReadableByteChannel channel) {
        boolean requestHeadSuccess = false;
        // trySendCount starts at 1 and is incremented after each send, so the <= 5 test allows
        // exactly five sends.
        int trySendCount = 1;
        boolean sendNextPkg = false;
        try {
            do {
                while (!requestHeadSuccess && trySendCount <= 5) {
                    sendRequestHead(cmd, tag, fileSize);
                    trySendCount++;
                    // Cancellation and connection are checked after the send and before blocking
                    // on the reply.
                    if (cancelled)
                        throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                    if (!isConnected()) {
                        throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                    }
                    //////////检查返回的运行状态///////////
                    byte status;
                    try {
                        status = receiveResponseCode();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        DebugLog.debugPrint(TAG, e.getMessage());
                        // The timed-out attempt still counts toward the five; the 100 ms wait
                        // spaces out the resends.
                        synchronized (lock) {
                            lock.wait(100L);
                        }
                        continue;
                    }
                    // Status 4 and 9 abort at once and 1 acknowledges the head; any other value,
                    // including 0 from a bad checksum or -2 and -6 from an unusable frame, leads
                    // to another send.
                    if (status == 4) {
                        int error_code = 10;
                        String error_description = "ERROR_FILE_TRANSFER_MAX_LIMIT_ERROR!";
                        throw new ErrorCodeException(error_description, error_code);
                    } else if (status == 9) {
                        int error_code = 11;
                        String error_description = "ERROR_FILE_TRANSFER_MAX_BYTES_LIMIT_ERROR!";
                        throw new ErrorCodeException(error_description, error_code);
                    } else if (status == -7) {
                        int error_code = 12;
                        String error_description = "ERROR_FILE_TRANSFER_OVERTIME_ERROR!";
                        throw new ErrorCodeException(error_description, error_code);
                    } else if (status == -8) {
                        int error_code = 13;
                        String error_description = "ERROR_FILE_TRANSFER_OVERTIME_ERROR!";
                        throw new ErrorCodeException(error_description, error_code);
                    } else if (status == 1) {
                        requestHeadSuccess = true;
                    } else {
                        requestHeadSuccess = false;
                    }
                    //////////检查返回的运行状态///////////
                }
                if (!requestHeadSuccess) {
                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_FILE_INFO_PKG_NOT_ACK!", 1);
                } else {
                    sendNextPkg = true;
                }
                //开始写入文件数据数据
                if (sendNextPkg && requestHeadSuccess) {
                    int size = 0;
                    byte currentCmdSerial = 0;//递增的序号
                    // Chunks of 1017 bytes keep a full data frame at 6 header bytes + 1017 + 1
                    // checksum = 1024 bytes.
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1017);
                    while (true) {
                        // Any count of zero or less, including -1 at end of stream, takes the else
                        // branch and ends the transfer as finished.
                        int bytesWritten = channel.read(byteBuffer);
                        if (bytesWritten > 0) {
                            if (cancelled)
                                throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                            if (!isConnected()) {
                                throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                            }
                            // flip, copying out the read bytes and compact leave the buffer empty
                            // at position 0, so each read fills a fresh chunk.
                            byteBuffer.flip();
                            byte[] segment = new byte[bytesWritten];
                            byteBuffer.get(segment, 0, bytesWritten);
                            byteBuffer.position(bytesWritten);
                            byteBuffer.compact();
                            //写入数据数据
                            boolean ack = false;
                            // Each chunk gets its own five attempts, all with the same sequence
                            // number.
                            trySendCount = 1;
                            while (!ack && trySendCount <= 5) {
                                if (cancelled)
                                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                                if (!isConnected()) {
                                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                                }
                                writeDataPacket(currentCmdSerial, segment);
                                trySendCount++;

                                //////////检查返回的运行状态///////////
                                byte status;
                                // Unlike the head loop, a timed-out data reply resends at once
                                // without the 100 ms pause.
                                try {
                                    status = receiveResponseCode();
                                } catch (SocketTimeoutException e) {
                                    e.printStackTrace();
                                    DebugLog.debugPrint(TAG, e.getMessage());
                                    continue;
                                }
                                // Only service failures abort here; device status 4 or 9 is not
                                // special for data frames and just causes a resend.
                                if (status == -7) {
                                    int error_code = 12;
                                    String error_description = "ERROR_FILE_TRANSFER_OVERTIME_ERROR!";
                                    throw new ErrorCodeException(error_description, error_code);
                                } else if (status == -8) {
                                    int error_code = 13;
                                    String error_description = "ERROR_FILE_TRANSFER_OVERTIME_ERROR!";
                                    throw new ErrorCodeException(error_description, error_code);
                                } else if (status == 1) {
                                    ack = true;
                                } else {
                                    ack = false;
                                }
                                //////////检查返回的运行状态///////////
                            }
                            //连续发送五次后。还是没有返回正确的运行状态。则抛异常
                            if (!ack) {
                                throw new ErrorCodeException("ERROR_FILE_TRANSFER_FILE_DATA_PKG_NOT_ACK!", 2);
                            }
                            size += bytesWritten;


                            // Example: with fileSize 3000, after a first full chunk size is 1017
                            // and progress is (int)(101700 / 3000.0) = 33.
                            if (listener != null)
                                listener.onProgressChanged((int) (size * 100.0d / fileSize));

                            // currentCmdSerial is a byte, so after 127 it becomes -128;
                            // writeDataPacket casts it back to a byte, so the value sent runs 0x00
                            // to 0xFF and then wraps to 0x00.
                            currentCmdSerial++;
                            currentCmdSerial %= 256;

                        } else {
                            // Progress is set to 100 even if fewer than fileSize bytes were read.
                            if (listener != null)
                                listener.onProgressChanged(100);
                            DebugLog.debugPrint(TAG, "writeData FILE_TRANSFER_FINISH");
                            if (listener != null)
                                listener.onTransferFinished(0);

                            return;
                        }
                    }
                }
            } while (false);
        } catch (SocketTimeoutException e) {
            // The per-frame receives catch their own timeouts, so one arriving here comes from
            // elsewhere in the try, such as the channel read.
            if (listener != null)
                listener.onTransferFinished(6);
            e.printStackTrace();
            DebugLog.debugPrint(TAG, e.getMessage());
        } catch (ErrorCodeException e) {
            if (listener != null)
                listener.onTransferFinished(e.errorCode);
            e.printStackTrace();
            DebugLog.debugPrint(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onTransferFinished(100);
            DebugLog.debugPrint(TAG, e.getMessage());
        }
    }


    /**
     * Builds 55 FF 0D, the sequence byte, the two-byte segment length, the segment and a trailing
     * checksum over all preceding bytes, then sends it through sendBytes. A 1017-byte segment
     * gives a 1024-byte frame.
     */
    protected void writeDataPacket(int sequence, byte[] segment) {
        DebugLog.debugPrint(TAG, "writeDataPkg " + sequence + ",data size = " + segment.length);
        buffer.reset();
        buffer.write(0X55);
        buffer.write(0XFF);
        buffer.write(0X0D);
        buffer.write((byte) sequence);
        byte[] lenBytes = ByteUtils.shortToBytes(segment.length);
        buffer.write(lenBytes, 0, 2);
        buffer.write(segment, 0, segment.length);
        byte[] data = buffer.toByteArray();
        byte[] content = new byte[data.length + 1];
        System.arraycopy(data, 0, content, 0, data.length);
        int crc = StatusCommandBuilder.checksumByte(data);
        content[data.length] = (byte) crc;
        DebugLog.debugPrint(TAG, "writeDataPkg length " + content.length + " data=" + ByteUtils.bytesToHex(content, ""));
        sendBytes(content);
    }


    /**
     * Builds 55 FF 0C and the cmd byte, adds a body chosen by cmd, and appends a checksum over all
     * preceding bytes. cmd 3 carries only the two-byte size (7 bytes in total); cmds 1, 2, 4 and 5
     * put filePath, parsed as a decimal long, into six bytes before the size (13 bytes); any other
     * cmd sends just the four header bytes plus the checksum.
     */
    protected void sendRequestHead(int cmd, String filePath, long fileSize) {
        buffer.reset();
        buffer.write(0X55);
        buffer.write(0XFF);
        buffer.write(0X0C);
        buffer.write((byte) cmd);
        if (cmd == 0X03) {
            // fileSize is cast to int before shortToBytes, and only the two bytes it produces are
            // written.
            byte[] sizeBytes = ByteUtils.shortToBytes((int) fileSize);
            buffer.write(sizeBytes, 0, 2);
        } else if (cmd == 0X01) {
            byte[] defaultHouseNo = ByteUtils.toBytes6(Long.valueOf(filePath));

            buffer.write(defaultHouseNo, 0, defaultHouseNo.length);
            byte[] sizeBytes = ByteUtils.shortToBytes((int) fileSize);
            buffer.write(sizeBytes, 0, 2);
        } else if (cmd == 0X02) {
            byte[] eeprom = ByteUtils.toBytes6(Long.valueOf(filePath));
            buffer.write(eeprom, 0, eeprom.length);
            byte[] sizeBytes = ByteUtils.shortToBytes((int) fileSize);
            buffer.write(sizeBytes, 0, 2);
        } else if (cmd == 0X04) {
            byte[] eeprom = ByteUtils.toBytes6(Long.valueOf(filePath));
            buffer.write(eeprom, 0, eeprom.length);
            byte[] sizeBytes = ByteUtils.shortToBytes((int) fileSize);
            buffer.write(sizeBytes, 0, 2);

        } else if (cmd == 0X05) {
            byte[] eeprom = ByteUtils.toBytes6(Long.valueOf(filePath));
            buffer.write(eeprom, 0, eeprom.length);
            byte[] sizeBytes = ByteUtils.shortToBytes((int) fileSize);
            buffer.write(sizeBytes, 0, 2);
        }
        byte[] data = buffer.toByteArray();
        int crc = StatusCommandBuilder.checksumByte(data);
        byte[] content = new byte[data.length + 1];
        System.arraycopy(data, 0, content, 0, data.length);
        content[data.length] = (byte) crc;
        DebugLog.debugPrint(TAG, "writeRequestHead " + ByteUtils.bytesToHex(content, ""));
        sendBytes(content);
    }


}

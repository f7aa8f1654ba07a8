/*
 * Sends a file to a device over a TCP connection as a series of checksummed frames and reports the
 * result through a PanelCallback. sendFile wraps the input stream in a channel and hands it to
 * transferFile, which runs entirely on the calling thread. It sends one file info frame, then cuts
 * the data into frames of at most bufferSize bytes, and after each send it polls readResponse
 * until a matching reply arrives or the retry budget runs out. readResponse parses six-byte
 * replies out of replyBuffer, which keeps unparsed bytes between calls, while writeFileInfo and
 * writeDataPacket both build their frames in the shared requestBuffer. The listener should be set
 * before open and sendFile, because connection state, progress and the final result are delivered
 * only when it is non-null.
 */
package app.device.edit;

import app.transport.TcpClient;
import app.util.DebugLog;
import app.util.ByteUtils;

import app.device.command2.StatusCommandBuilder;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class BigFileTransmissionTCPClient extends TcpClient implements BigFileTransmitter {

    /**
     * Receives connection, progress and result callbacks; every call site checks it for null, so a
     * transfer also runs without one.
     */
    private PanelCallback listener;
    /**
     * Monitor used only for the timed pauses after a read timeout in transferFile; nothing in this
     * class notifies it, so each wait lasts its full time.
     */
    private Object waitLock = new Object();
    /**
     * Checked before each read of file info replies and before each data send; once true,
     * transferFile stops with error code 3.
     */
    private boolean cancelled = false;
    /**
     * Payload bytes per data frame: writeDataPacket adds 7 bytes (0x55, 0xFF, code, seq, two
     * length bytes and a checksum), so 1017 payload bytes make a 1024-byte frame.
     */
    private int bufferSize = 1024-7;
    /**
     * Holds reply bytes across readResponse calls and is left in write mode after each call, so a
     * partial or trailing reply is completed by the next read; position is the count of stored
     * bytes.
     */
    protected java.nio.ByteBuffer replyBuffer = java.nio.ByteBuffer.allocateDirect(1024);
    /**
     * Scratch buffer shared by writeFileInfo and writeDataPacket; each resets it first, so frames
     * must be built one at a time. Its 2048-byte start capacity (2 << 10) holds a full 1024-byte
     * data frame.
     */
    ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream(2 << 10);

    public BigFileTransmissionTCPClient(String address, int port) {
        super(address, port);
        setLogTag("BigFileTransmissionTCPClient");
        // Overrides the inherited readTimeoutMs once super has run; in transferFile a read that
        // times out counts as one failed attempt.
        readTimeoutMs = 100;
    }


    /**
     * Forwards the connection state to the listener through onConnectionChanged, as well as returning
     * it.
     */
    @Override
    public synchronized boolean open() {
        // The return value of super.open is not used; isConnected afterwards decides both the
        // callback value and the result.
        super.open();
        boolean connected = isConnected();
        if (listener != null) listener.onConnectionChanged(connected);
        return connected;
    }

    @Override
    public void setListener(PanelCallback listener) {
        this.listener = listener;
    }

    @Override
    public void sendFile(int fileTransmitMode, String name, long size, InputStream data) {
        // Neither this method nor transferFile closes data or the channel around it, so closing
        // stays with the caller.
        DebugLog.logMessage("BigFileTransmissionTCPClient", "sendBigFileSync "+name);
        ReadableByteChannel readableByteChannel = Channels.newChannel(data);
        // Blocks until the whole transfer ends; the outcome arrives through onTransferFinished,
        // not as a return value or exception.
        transferFile(fileTransmitMode, name, size, readableByteChannel);
    }
    @Override
    protected void startReceiveThread() {
    }
    // Returns the status byte of a checked reply packet (0x55 0xFF header), or -2 for any other data
    public byte readResponse() throws IOException {
        // A reply frame is six bytes: 0x55, 0xFF, code, type, status and a checksum over the first
        // five. The buffer may already hold bytes left from an earlier call.
        java.nio.ByteBuffer inBuffer = this.replyBuffer;

        int len = 0;

        // Reads from the channel only while fewer than 6 bytes are stored; with 6 or more, len is
        // the stored count and parsing resumes without blocking. A SocketTimeoutException from the
        // read is not caught here and passes to the caller.
        while((len = inBuffer.position() >= 6 ? inBuffer.position() : this.inputChannel.read(inBuffer)) > 0 && len != -1) {
            int flip = inBuffer.limit();
            int pos = inBuffer.position();
            ((Buffer) inBuffer).flip();
            // Fewer than 6 bytes: restoring position and limit undoes the flip, so the next read
            // appends after them.
            if (inBuffer.remaining() < 6) {
                ((Buffer) inBuffer).position(pos);
                ((Buffer) inBuffer).limit(flip);
            } else {
                int head1 = inBuffer.get(0) & 255;
                int head2 = inBuffer.get(1) & 255;
                // Under a matching header, code 12 or 13 with a valid checksum returns a status,
                // and any other code ends the loop. A bad checksum, or code 12 with a type other
                // than 0, falls through to the one-byte discard below.
                if (head1 == 0x55&& head2 == 0xff) {
                    int code = inBuffer.get(2) & 255;
                    // type is signed, so for code 13 only the values 0 to 127 pass the check
                    // below.
                    int type = inBuffer.get(3);
                    // reply to a file info packet
                    if (code == 12) {
                        if (type == 0) {
                            if (inBuffer.remaining() < 6) {
                                ((Buffer) inBuffer).position(pos);
                                ((Buffer) inBuffer).limit(flip);
                            } else {
                                int checkSum = inBuffer.get(5) & 255;
                                byte[] tmpData = new byte[5];
                                ((Buffer) inBuffer).mark();
                                inBuffer.get(tmpData, 0, 5);
                                ((Buffer) inBuffer).reset();
                                if (checkSum == StatusCommandBuilder.checksumByte(tmpData)) {
                                    byte[] responseA = new byte[6];
                                    inBuffer.get(responseA, 0, 6);
                                    ((Buffer) inBuffer).position(6);
                                    // position(6) then compact drops exactly this reply and moves
                                    // any following bytes to the front for the next call.
                                    inBuffer.compact();
                                    DebugLog.logMessage("BigFileTransmissionTCPClient", "getResponse "+ByteUtils.bytesToHex(responseA,""));
                                    // Status is byte 4; every case of this switch returns the
                                    // status unchanged, and transferFile reads 1 as an ack and 4,
                                    // 8 and 9 as errors.
                                    short status = responseA[4];
                                    short result = -1;
                                    switch(status) {
                                        case 0:
                                            result =  0;
                                            break;
                                        case 1:
                                            result =  1;
                                            break;
                                        case 4:
                                            result =  4;
                                            break;
                                        case 8:
                                            result = 8;
                                            break;
                                        case 9:
                                            result = 9;
                                            break;
                                        default:
                                            result = status;
                                    }
                                    return (byte) result;
                                }
                            }
                        }
                    // reply to a data packet; 10 and 11 report the final verification
                    } else if(code == 13) {
                        if(type >= 0) {
                            if (inBuffer.remaining() < 6) {
                                ((Buffer) inBuffer).position(pos);
                                ((Buffer) inBuffer).limit(flip);
                            } else {
                                int checkSum = inBuffer.get(5) & 255;
                                byte[] tmpData = new byte[5];
                                ((Buffer) inBuffer).mark();
                                inBuffer.get(tmpData, 0, 5);
                                ((Buffer) inBuffer).reset();
                                if (checkSum == StatusCommandBuilder.checksumByte(tmpData)) {
                                    byte[] responseA = new byte[6];
                                    inBuffer.get(responseA, 0, 6);
                                    ((Buffer) inBuffer).position(6);
                                    inBuffer.compact();
                                    DebugLog.logMessage("BigFileTransmissionTCPClient", "getResponse "+ByteUtils.bytesToHex(responseA,""));
                                    // Unlike the code 12 switch, statuses 10 and 11 become -5 and
                                    // -4, the values transferFile waits for after the last data
                                    // frame; 1 (ack) and 8 pass through unchanged.
                                    short status = responseA[4];
                                    short result = -1;
                                    switch(status) {
                                        case 0:
                                            result = 0;
                                            break;
                                        case 1:
                                            result = 1;
                                            break;
                                        case 8:
                                            result = 8;
                                            break;
                                        case 10:
                                            result = -5;
                                            break;
                                        case 11:
                                            result = -4;
                                            break;
                                        default:
                                            result = status;
                                    }
                                    return (byte) result;
                                }
                            }
                        }
                    }else {
                        // Parsing stops here; the code after the loop logs and removes bytes from
                        // the front of the buffer and returns -2.
                        break;
                    }
                }
                ((Buffer) inBuffer).position(1);
                inBuffer.compact();
            }
        }
        // A read of -1 means the peer closed the stream; transferFile maps this exception to code
        // 5.
        if (len == -1) throw new EOFException("ERROR_FILE_TRANSFER_DISCONNECT!");
        byte[] responseB = new byte[len];
        inBuffer.get(responseB, 0, len);
        ((Buffer) inBuffer).position(len);
        inBuffer.compact();
        DebugLog.logMessage("BigFileTransmissionTCPClient", "getResponse other "+ByteUtils.bytesToHex(responseB,""));
        // -2 matches none of the statuses transferFile acts on, so it only uses up one attempt
        // there.
        return -2;
    }
    /**
     * Sends the file info packet, then the data in packets of at most bufferSize bytes, then waits
     * for the final check unless mode is 3. The outcome goes to onTransferFinished: 0 on success, the
     * ErrorCodeException code, 5 when the peer ends the stream, 6 for an uncaught socket timeout,
     * 100 for any other exception.
     */
    protected void transferFile(int fileTransmitMode, String name, long size, ReadableByteChannel readableByteChannel) {
        try{
            boolean fileInfoAck = false;
            // num counts sends; it starts at 1 and is checked before each send, so at most 5 file
            // info frames go out.
            byte num = 1;

            // send the file info packet up to 5 times until the device acknowledges it
            while (!fileInfoAck && num <= 5) {
                this.writeFileInfo(fileTransmitMode, name, size);
                ++num;
                int numOfTry = 0;
                boolean stop = false;
                // stop is never set, so this loop ends only through a break or an exception.
                do {
                    if (fileInfoAck) break;
                    try {
                        if (cancelled) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                        }
                        if (!isConnected()) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                        }

                        // Statuses 4, 9 and 8 abort at once with codes 10, 11 and 9; 1 is the ack;
                        // any other value, including 0 and -2, uses up one of the 20 reads.
                        byte response = this.readResponse();
                        if (response == 4) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_MAX_LIMIT_ERROR!", 10);
                        }

                        if (response == 9) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_MAX_BYTES_LIMIT_ERROR!", 11);
                        }

                        if (response == 8) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_OVERTIME_ERROR!", 9);
                        }

                        fileInfoAck = (response == 1);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
                        synchronized (waitLock) {
                            waitLock.wait(100);
                        }
                    }
                    if (!fileInfoAck&& ++numOfTry >= 20) break;
                } while (!stop);
            }
            if (!fileInfoAck) throw new ErrorCodeException("ERROR_FILE_TRANSFER_FILE_INFO_PKG_NOT_ACK!", 1);

            // A fresh buffer of bufferSize bytes, so one read yields a payload of at most 1017
            // bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSize);
            byte seq = 0;
            int totalSent = 0;
            int currentPacketSize;

            // Each read becomes one frame, so a short read gives a short frame; a 2500-byte stream
            // read in full chunks goes out as 1017, 1017 and 466 bytes. The loop ends when read
            // returns -1 at end of stream, or 0.
            while((currentPacketSize = readableByteChannel.read(byteBuffer)) > 0) {
                if (cancelled) {
                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                }
                if (!isConnected()) {
                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                }

                ((Buffer) byteBuffer).flip();

                byte[] dataByte = new byte[currentPacketSize];
                byteBuffer.get(dataByte, 0, currentPacketSize);
                ((Buffer) byteBuffer).position(currentPacketSize);
                byteBuffer.compact();


                boolean ack = false;
                num = 1;

                // send each data packet up to 5 times until it is acknowledged
                while (!ack && num <= 5) {
                    if (cancelled) {
                        throw new ErrorCodeException("ERROR_FILE_TRANSFER_CANCEL!", 3);
                    }
                    if (!isConnected()) {
                        throw new ErrorCodeException("ERROR_FILE_TRANSFER_DISCONNECT!", 5);
                    }
                    this.writeDataPacket(seq, dataByte);
                    ++num;
                    int numOfTry = 0;
                    while (!ack) {
                        try {
                            byte ackStatus = this.readResponse();
                            if (ackStatus == 8) {
                                throw new ErrorCodeException("ERROR_FILE_TRANSFER_OVERTIME_ERROR!", 9);
                            }
                            ack = (ackStatus == 1);
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
                        }
                        if (ack) break;
                        ++numOfTry;
                        if (numOfTry >= 20) break;
                    }
                    // Progress is acknowledged bytes over the declared size: with size 3051, the
                    // first 1017-byte ack reports (int) 33.33 = 33.
                    if (ack) {
                        totalSent += currentPacketSize;
                        if (listener != null) listener.onProgressChanged((int) (totalSent * 100.0 / size));
                    }
                }
                if (!ack) throw new ErrorCodeException("ERROR_FILE_TRANSFER_FILE_DATA_PKG_NOT_ACK!", 2);
                // seq + 1 is taken mod 256 and cast back, so after 127 the byte becomes -128
                // (0x80) and after -1 (0xFF) it wraps to 0; writeDataPacket writes its low 8 bits.
                seq = (byte) ((seq + 1) % 256);
            }
            // Sent once the stream is exhausted, whatever the declared size was.
            if (listener != null) listener.onProgressChanged(100);

            // Mode 3 skips the final check and reports success right after the last data ack.
            if (fileTransmitMode != 3) {
                boolean fileTransFinish = false;
                int numOfTry = 0;

                // wait for the device to confirm the whole file, at most 40 reads
                while (!fileTransFinish) {
                    try {
                        byte b = this.readResponse();
                        if (b == -4) {
                            throw new ErrorCodeException("ERROR_FILE_TRANSFER_FINISH_VERIFY!", 8);
                        }

                        fileTransFinish = (b == -5);

                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
                        if (fileTransmitMode == 3) {
                            synchronized(waitLock) {
                                waitLock.wait(1000);
                            }
                        } else {
                            synchronized(waitLock) {
                                waitLock.wait(500);
                            }
                        }
                    }
                    // numOfTry is incremented before the test, so the 40th unfinished read throws
                    // code 7.
                    if (fileTransFinish || ++numOfTry < 40) continue;
                    throw new ErrorCodeException("ERROR_FILE_TRANSFER_FINISH_NOT_ACK!", 7);
                }
            }

            DebugLog.logMessage("BigFileTransmissionTCPClient", "writeData FILE_TRANSFER_FINISH");
            if (listener != null) listener.onTransferFinished(0);
        } catch (ErrorCodeException e) {
            if (listener != null) listener.onTransferFinished(e.errorCode);
            e.printStackTrace();
            DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
        } catch (EOFException e) {
            if (listener != null) listener.onTransferFinished(5);
            e.printStackTrace();
            DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
        } catch (SocketTimeoutException e) {
            if (listener != null) listener.onTransferFinished(6);
            e.printStackTrace();
            DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onTransferFinished(100);
            DebugLog.logMessage("BigFileTransmissionTCPClient", e.getMessage());
        }
    }
    /**
     * Builds 0x55, 0xFF, 13, the sequence byte, a two-byte payload length and the payload, then
     * appends a checksum over all of those bytes and sends the frame. With 1017 payload bytes the
     * frame is 1024 bytes.
     */
    protected void writeDataPacket(int seq, byte[] data) {
        DebugLog.logMessage("BigFileTransmissionTCPClient", "writeDataPkg " + seq + ",data size = " + data.length );
        this.requestBuffer.reset();
        this.requestBuffer.write(85);
        this.requestBuffer.write(255);
        this.requestBuffer.write(13);
        this.requestBuffer.write((byte)seq);
        this.requestBuffer.write(ByteUtils.shortToBytes(data.length), 0, 2);
        this.requestBuffer.write(data, 0, data.length);
        // toByteArray returns a copy, so the checksum covers exactly the frame bytes and the new
        // array gets one extra slot for it.
        byte[] dataA = this.requestBuffer.toByteArray();
        int length = dataA.length;
        byte[] checkedData = new byte[length + 1];
        System.arraycopy(dataA, 0, checkedData, 0, length);
        checkedData[length] = (byte) StatusCommandBuilder.checksumByte(dataA);
        DebugLog.logMessage("BigFileTransmissionTCPClient", "writeDataPkg length "+checkedData.length+" data=" + ByteUtils.bytesToHex(checkedData,""));
        this.sendBytes(checkedData);
    }

    /**
     * Builds a code 12 frame: 0x55, 0xFF, 12 and the mode byte, then fields that depend on the
     * mode, then a checksum over everything before it. Mode 3 carries only two size bytes, making
     * a 7-byte frame; modes 1, 2, 4, 5, 6 and 7 first add the name bytes from ByteUtils.toBytes6;
     * any other mode sends just the four header bytes and the checksum.
     */
    protected void writeFileInfo(int fileTransmitMode, String fileName, long fileSize) {
        this.requestBuffer.reset();
        this.requestBuffer.write(85);
        this.requestBuffer.write(255);
        this.requestBuffer.write(12);
        this.requestBuffer.write((byte)fileTransmitMode);
        if (fileTransmitMode == 3) {
            // The size is cast to int and only the two bytes from shortToBytes are written, so the
            // size field is two bytes wide whatever fileSize holds.
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        } else if (fileTransmitMode == 1) {
            // Long.valueOf throws NumberFormatException for a non-numeric name; transferFile
            // reports that as code 100.
            byte[] nameBytes = ByteUtils.toBytes6(Long.valueOf(fileName));
            this.requestBuffer.write(nameBytes, 0, nameBytes.length);
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        } else if (fileTransmitMode == 2) {
            byte[] nameBytes = ByteUtils.toBytes6(Long.valueOf(fileName));
            this.requestBuffer.write(nameBytes, 0, nameBytes.length);
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        } else if (fileTransmitMode == 4) {
            byte[] nameBytes = ByteUtils.toBytes6(Long.valueOf(fileName));
            this.requestBuffer.write(nameBytes, 0, nameBytes.length);
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        } else if (fileTransmitMode == 5) {
            byte[] nameBytes = ByteUtils.toBytes6(Long.valueOf(fileName));
            this.requestBuffer.write(nameBytes, 0, nameBytes.length);
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        } else if (fileTransmitMode == 7 || fileTransmitMode == 6) {
            byte[] nameBytes = ByteUtils.toBytes6(Long.valueOf(fileName));
            this.requestBuffer.write(nameBytes, 0, nameBytes.length);
            this.requestBuffer.write(ByteUtils.shortToBytes((int)fileSize), 0, 2);
        }

        byte[] infoByte = this.requestBuffer.toByteArray();
        int length = infoByte.length;
        byte[] checkedData = new byte[length + 1];
        System.arraycopy(infoByte, 0, checkedData, 0, length);
        // Same checksumByte rule that readResponse applies to the first five bytes of each reply.
        checkedData[length] = (byte) StatusCommandBuilder.checksumByte(infoByte);
        DebugLog.logMessage("BigFileTransmissionTCPClient", "writeRequestHead "+ByteUtils.bytesToHex(checkedData,""));
        this.sendBytes(checkedData);
    }

}

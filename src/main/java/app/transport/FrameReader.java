/*
 * Splits bytes read from a channel into single protocol frames. On the WAN path each read is
 * handed back whole. On the LAN path the caller's ByteBuffer stays in write mode between calls and
 * holds any bytes left after the last frame returned, so it carries the state from one call to the
 * next. Each pass flips the buffer, reads the first five bytes and runs a fixed chain of header
 * checks; the first check that settles on a length wins. A check that needs more bytes puts the
 * buffer back in write mode and reads again. A found frame is copied out and the rest is compacted
 * to the front, a frame judged to be noise empties the whole buffer, and bytes that match no check
 * are returned together as one frame.
 */
package app.transport;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceKey;

import app.device.command2.ChecksumHelper;
import app.device.command2.StatusCommandBuilder;
import app.device.command2.BaseFrameBuilder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Has only static members. Callers use readFrame directly and must pass the same ByteBuffer on
 * every call for a stream, because bytes that trail a returned frame wait in that buffer for the
 * next call.
 */
public class FrameReader extends NullTcpConnection {
    /**
     * When true, turns on the debugPrint trace lines and any logMessage lines wrapped in a DEBUG
     * check. The logMessage calls outside such a check, such as the short-data notices, run
     * whatever this flag holds. The field is static, so one setting applies to every caller.
     */
    public static boolean DEBUG;

    /**
     * Returns the bytes of one frame, or null when no frame can be handed out yet. On the LAN path
     * the buffer must be in write mode on entry and is left in write mode on exit: position equals
     * the count of held bytes and limit equals capacity. Null comes back when a read yields
     * nothing and nothing was pending, or when a matched frame is marked for discarding. A null
     * result does not mean the buffer is empty, because a partial frame may still be waiting in
     * it. IOException from channel.read is passed on to the caller.
     */
    public static byte[] readFrame(boolean isWan, ReadableByteChannel channel, ByteBuffer readBuffer) throws IOException {
        // WAN mode does no framing: whatever a single read delivers is returned as it stands, and
        // frame boundaries are left to the caller.
        if (isWan) {
            // The read appends at the buffer's current position. For example, 12 new bytes land at
            // indices 0 to 11 of an empty buffer and count is 12.
            int count = channel.read(readBuffer);
            if (count > 0) {
                // After the flip, position is 0 and limit is where the read stopped. The copy
                // takes count bytes from index 0, so it matches the new data only when the buffer
                // was empty on entry; clear leaves it empty for the next call.
                readBuffer.flip();
                byte[] result = new byte[count];
                // 把刚读取到的数据放进result
                readBuffer.get(result, 0, count);
                // 继续清理缓存区
                readBuffer.clear();
                // 将该完整的数据包返回
                if (DEBUG) {
                    DebugLog.debugPrint("NIOTcpClient", "WanClient readImpl return " + ByteUtils.bytesToHex(result, ""));
                }
                // This copy is fresh, so the caller may keep it while the buffer is reused.
                return result;
            }
            // Both 0 (nothing available) and -1 (end of stream) end up here, so the caller gets
            // null either way and cannot tell them apart.
            return null;
        }
        // Bytes kept from the last read may already hold a whole frame; they are cut before
        // reading again, since the read waits for new data.
        boolean pending = readBuffer.position() > 0;
        // Each pass is one parse attempt over everything held so far. The loop leaves only through
        // a return, and every 'continue' below means the parse was short of bytes and should read
        // more first.
        while (true) {
            // On the first pass with pending bytes, no read is made and readCount stays 0. The
            // bytes already held get parsed first, so a complete frame in them is returned without
            // waiting on the channel.
            int readCount = pending ? 0 : channel.read(readBuffer);
            // Nothing new and nothing pending: return null but keep the buffered bytes in place.
            // On the next call position is still above 0, so pending is true and those bytes are
            // parsed again before any read.
            if (!pending && readCount <= 0) {
                return null;
            }
            // Cleared here so that a retry reached through 'continue' does read from the channel.
            // Without this, a short buffer would be parsed over and over without ever getting new
            // data.
            pending = false;
            if (DEBUG) {
                DebugLog.debugPrint("NIOTcpClient", "LanClient readImpl readCount=" + readCount);
            }
            if (readCount == -1) {
                return null;
            }
            // The write-mode limit and position are saved before the flip. Every "wait for more
            // data" path puts them back. For example, with capacity 1024 and 3 held bytes, the
            // state is position 3 and limit 1024; flip gives 0 and 3; restoring 3 and 1024 lets
            // the next read append after byte 3 and not overwrite the start.
            int limitIndex = readBuffer.limit();
            int flipBegin = readBuffer.position();
            if (DEBUG) {
                DebugLog.debugPrint("NIOTcpClient", "readImpl position=" + flipBegin + ", limit=" + limitIndex);
            }
            // From here on the buffer is in read mode, so remaining is the number of held bytes
            // and the frame always starts at index 0.
            readBuffer.flip();
            int remaining = readBuffer.remaining();
            // The header checks read absolute indices 0 to 4, so fewer than five bytes cannot be
            // judged. The else branch is skipped, write mode is restored, and the loop body ends,
            // which leads to another read just as a 'continue' would.
            if (remaining < 5) {
                DebugLog.logMessage("NIOTcpClient", "readImpl remaining=" + remaining + ", date is not enough length");
                readBuffer.position(flipBegin);
                readBuffer.limit(limitIndex);
            } else {
                // Each header byte is masked to 0..255 so it can be compared with unsigned values
                // such as 170 and 255. Java bytes are signed, so without the mask 0xAA would read
                // as -86 and never equal 170.
                int head1 = readBuffer.get(0) & 0xff;
                int head2 = readBuffer.get(1) & 0xff;
                if (DEBUG) {
                    DebugLog.debugPrint("NIOTcpClient", "readImpl unit " + Integer.toString(head1, 16));
                }
                if (DEBUG) {
                    DebugLog.debugPrint("NIOTcpClient", "readImpl function " + Integer.toString(head2, 16));
                }
                int head3 = readBuffer.get(2) & 0xff;
                int head4 = readBuffer.get(3) & 0xff;
                int head5 = readBuffer.get(4) & 0xff;
                // Shared result of all the detectors: -1 means no length found yet, -2 means a
                // valid frame that must be thrown away, and a positive value is the frame length.
                // Every later detector runs only while this is -1, so the order of the blocks
                // below is their priority.
                int fullLength = -1;
                int commandType;
                // Header bytes 2 and 6 lead to the first check. A frame here has byte 3 equal to 0
                // and is exactly 8 bytes long.
                if (head1 == 2 && head2 == 6) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl maybe 37 protocol head, try 37 protocol");
                    }
                    // Six bytes are enough to look at; once byte 3 is 0, the full 8 bytes are
                    // needed before the checksum can be tested. For example, with 7 bytes and byte
                    // 3 equal to 0 the parse waits; with 7 bytes and byte 3 nonzero it carries on
                    // and fails the check below.
                    if (readBuffer.remaining() < 6 || ((readBuffer.get(3) & 0xff) == 0 && readBuffer.remaining() < 8)) {
                        DebugLog.logMessage("NIOTcpClient", "readImpl try 37 protocol remaining=" + readBuffer.remaining() + ", date is not enough length");
                        readBuffer.position(flipBegin);
                        readBuffer.limit(limitIndex);
                        continue;
                    } else {
                        int head4_ = readBuffer.get(3) & 0xff;
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 37 protocol commandNo=" + head4_ + ", need 0x00");
                        }
                        if (head4_ == 0) {
                            // The check covers bytes 0 to 6, and the stored value is byte 7.
                            byte[] crcData = new byte[7];
                            // A relative get moves position forward. The mark and reset put it
                            // back to 0, which the later absolute reads and the final copy from
                            // index 0 depend on. The same mark, get and reset pattern is used by
                            // each checksum test below.
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, 7);
                            readBuffer.reset();
                            int computeCrc = ChecksumHelper.computeCrc(crcData);
                            int dataCrc = readBuffer.get(7) & 0xff;
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 37 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (computeCrc == dataCrc) {
                                fullLength = 8;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 37 protocol and success");
                                }
                            }
                        }
                        // A failure here is not final. A 2, 6 header still reaches the modbus-485
                        // branch further down, where function 6 takes a fixed 8-byte frame without
                        // any checksum, given that 8 bytes are held.
                        if (fullLength == -1 && DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 37 protocol and fail, try others");
                        }
                    }
                }
                // Header 85, 255 (0x55 0xFF) opens a family of frames whose byte 2 picks the
                // expected layout. In most layouts the last byte is the value checksumByte gives
                // for all the bytes before it.
                if (fullLength == -1 && head1 == 85 && head2 == 255) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl maybe 55ff protocol head");
                    }
                    commandType = readBuffer.get(2) & 0xff;
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl maybe 55ff 超级转发器 protocol commandType=" + commandType);
                    }
                    // Command 3 tries a 6-byte frame first. If that fails, it tries an 8-byte
                    // frame: bytes 0 to 6 checked against byte 7.
                    if (commandType == 3) {
                        remaining = readBuffer.remaining();
                        if (remaining < 6) {
                            DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            // In the 6-byte form, bytes 0 to 4 are the checksummed part and byte 5
                            // holds the expected value.
                            int dataCrc = readBuffer.get(5) & 0xff;
                            byte[] crcData = new byte[3 + 2];
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, 5);
                            readBuffer.reset();
                            int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (dataCrc == computeCrc) {
                                fullLength = 6;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 query protocol and success");
                                }
                            }
                            // The short form failed, so the longer 8-byte form is tried. With 6 or
                            // 7 bytes held, the parse waits for more and the 6-byte test runs
                            // again on the next pass.
                            if (fullLength == -1) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query remaining=" + readBuffer.remaining() + ", need dataLength=8");
                                int dataLength = 8;
                                if (readBuffer.remaining() < dataLength) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query data is not enough length, wait more data and retry");
                                    readBuffer.position(flipBegin);
                                    readBuffer.limit(limitIndex);
                                    continue;
                                } else {
                                    dataCrc = readBuffer.get(7) & 0xff;
                                    byte[] crcData2 = new byte[dataLength - 1];
                                    readBuffer.mark();
                                    readBuffer.get(crcData2, 0, dataLength - 1);
                                    readBuffer.reset();
                                    computeCrc = StatusCommandBuilder.checksumByte(crcData2);
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                    }
                                    if (dataCrc == computeCrc) {
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query and success");
                                        }
                                        fullLength = 8;
                                    }
                                }
                            }
                        }
                    } else if (commandType == 11) {
                        // Command 11 follows the same two-step pattern as command 3, but its
                        // longer form is 7 bytes: bytes 0 to 5 checked against byte 6.
                        remaining = readBuffer.remaining();
                        if (remaining < 6) {
                            DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            int dataCrc = readBuffer.get(5) & 0xff;
                            byte[] crcData = new byte[3 + 2];
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, 5);
                            readBuffer.reset();
                            int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (dataCrc == computeCrc) {
                                fullLength = 6;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                }
                            }
                            if (fullLength == -1) {
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + readBuffer.remaining() + ", need dataLength=7");
                                }
                                int dataLength = 7;
                                if (readBuffer.remaining() < dataLength) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                    readBuffer.position(flipBegin);
                                    readBuffer.limit(limitIndex);
                                    continue;
                                } else {
                                    // Byte 6 holds the expected checksum for the 7-byte form.
                                    dataCrc = readBuffer.get(6) & 0xff;
                                    byte[] crcData2 = new byte[dataLength - 1];
                                    readBuffer.mark();
                                    readBuffer.get(crcData2, 0, dataLength - 1);
                                    readBuffer.reset();
                                    computeCrc = StatusCommandBuilder.checksumByte(crcData2);
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                    }
                                    if (dataCrc == computeCrc) {
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                        }
                                        fullLength = dataLength;
                                    }
                                }
                            }
                        }
                    } else if (commandType == 1 || commandType == 2 || commandType == 7 || commandType == 9) {
                        // Commands 1, 2, 7 and 9 are taken only when byte 3 is 0. Any other byte 3
                        // leaves fullLength at -1 and the frame goes on to the later checks.
                        if (readBuffer.get(3) == 0) {
                            remaining = readBuffer.remaining();
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=6");
                            }
                            int dataLength = 6;
                            if (remaining < dataLength) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[dataLength - 1];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, dataLength - 1);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                    fullLength = dataLength;
                                }
                            }
                        }
                    } else if (commandType == 4) {
                        // The comparison uses the signed byte, so only byte 3 values 0 to 127
                        // pass. Values 0x80 to 0xFF skip this branch and leave fullLength at -1.
                        if (readBuffer.get(3) >= 0) {
                            remaining = readBuffer.remaining();
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=6");
                            }
                            int dataLength = 6;
                            if (remaining < dataLength) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[dataLength - 1];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, dataLength - 1);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                    fullLength = dataLength;
                                }
                            }
                        }
                    } else if (commandType == 14) {
                        // Command 14 has one fixed 10-byte form: bytes 0 to 8 checked against byte
                        // 9. There is no shorter form to try first.
                        remaining = readBuffer.remaining();
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=10");
                        }
                        int dataLength = 10;
                        if (remaining < dataLength) {
                            DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            int dataCrc = readBuffer.get(9) & 0xff;
                            byte[] crcData = new byte[dataLength - 1];
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, dataLength - 1);
                            readBuffer.reset();
                            int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (dataCrc == computeCrc) {
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                }
                                // 合法的数据包,数据长度= 10
                                fullLength = dataLength;
                            }
                        }
                    } else if (commandType == 6) {
                        // Command 6 takes its 6-byte form only when the checksum matches and byte
                        // 3 also equals one of the three DeviceKey codes. Otherwise it reads a
                        // length from byte 3.
                        remaining = readBuffer.remaining();
                        if (remaining < 6) {
                            DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            int dataCrc = readBuffer.get(5) & 0xff;
                            byte[] crcData = new byte[3 + 2];
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, 5);
                            readBuffer.reset();
                            int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (dataCrc == computeCrc) {
                                // Byte 3 is compared with the DeviceKey constants as an unsigned
                                // value.
                                int keyByte = readBuffer.get(3) & 0xff;
                                if (keyByte == DeviceKey.PRIMARY_KEY_CODE || keyByte == DeviceKey.SECONDARY_KEY_CODE || keyByte == DeviceKey.TERTIARY_KEY_CODE) {
                                    fullLength = 6;
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                }
                            }
                            if (fullLength == -1) {
                                // In the variable form, byte 3 gives the frame length minus 5, and
                                // byte 4 must be one of the DeviceKey codes. For example, byte 3 =
                                // 3 gives an 8-byte frame whose checksum is at index 7 and covers
                                // indices 0 to 6.
                                int dataLength = (readBuffer.get(3) & 0xff) + 5;
                                int head_ = readBuffer.get(4) & 0xff;
                                if (dataLength > 1 && (head_ == DeviceKey.PRIMARY_KEY_CODE || head_ == DeviceKey.SECONDARY_KEY_CODE || head_ == DeviceKey.TERTIARY_KEY_CODE)) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + readBuffer.remaining() + ", need dataLength=" + dataLength);
                                    }
                                    if (readBuffer.remaining() < dataLength) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                        readBuffer.position(flipBegin);
                                        readBuffer.limit(limitIndex);
                                        continue;
                                    } else {
                                        // The last byte of the frame, at dataLength - 1, holds the
                                        // checksum.
                                        dataCrc = readBuffer.get(dataLength - 1) & 0xff;
                                        byte[] crcData2 = new byte[dataLength - 1];
                                        readBuffer.mark();
                                        readBuffer.get(crcData2, 0, dataLength - 1);
                                        readBuffer.reset();
                                        computeCrc = StatusCommandBuilder.checksumByte(crcData2);
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                        }
                                        if (dataCrc == computeCrc) {
                                            if (DEBUG) {
                                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                            }
                                            fullLength = dataLength;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (commandType == 12) {
                        // Command 12 with byte 3 equal to 0 and a valid 6-byte checksum is
                        // recognised only so that it can be discarded. It sets -2, not 6.
                        if (readBuffer.get(3) == 0) {
                            remaining = readBuffer.remaining();
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=6");
                            }
                            int dataLength = 6;
                            if (remaining < dataLength) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[dataLength - 1];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, 5);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                    // -2 makes the code below drop every buffered byte, including
                                    // any that follow this 6-byte frame, and return null.
                                    fullLength = -2;
                                }
                            }
                        }
                    } else if (commandType != 13) {
                        // This block covers every command type except 13 and those already handled
                        // above. Types that match none of its inner cases leave fullLength at -1.
                        if (commandType == 79) {
                            // Command 79 tries a checksummed 6-byte frame, then a length-prefixed
                            // frame.
                            remaining = readBuffer.remaining();
                            if (remaining < 6) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[3 + 2];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, 5);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    fullLength = 6;
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                } else {
                                    // 继续
                                    fullLength = -1;
                                }
                            }
                            if (fullLength == -1) {
                                // In the long form, bytes 3 and 4 are read as a 16-bit length
                                // using the buffer's byte order, which is big-endian unless the
                                // caller changed it. Six is added for the bytes around the
                                // payload. For example, bytes 0x00 0x0A give 10 + 6 = 16 bytes.
                                // This long form has no checksum test.
                                fullLength = readBuffer.getShort(3) & 0xffff;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl 55ff 超级转发器 protocol read byteCount=" + fullLength);
                                }
                                fullLength += 6;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl 55ff 超级转发器 protocol query remaining=" + readBuffer.remaining() + ", need " + fullLength);
                                }
                                int dataLength = fullLength;
                                // A length above the buffer's capacity could never be fully held,
                                // so waiting would not help. fullLength goes back to -1 and the
                                // later checks or the catch-all take over.
                                if (!fitsInBuffer(readBuffer, dataLength)) {
                                    fullLength = -1;
                                } else if (readBuffer.remaining() < dataLength) {
                                    if (DEBUG) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query date is not enough length, wait more data and retry");
                                    }
                                    readBuffer.position(flipBegin);
                                    readBuffer.limit(limitIndex);
                                    continue;
                                } else if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol query and success");
                                }
                            }
                        } else if (commandType == 65) {
                            // Command 65: byte 3 plus 5 is the frame length, with no checksum
                            // test. For example, byte 3 = 7 gives a 12-byte frame.
                            fullLength = (readBuffer.get(3) & 0xff) + 5;
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl 55ff Gateway_075 protocol query remaining=" + readBuffer.remaining() + ", need " + fullLength);
                            }
                            int dataLength = fullLength;
                            if (readBuffer.remaining() < dataLength) {
                                if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol query date is not enough length, wait more data and retry");
                                }
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol query and success");
                                }
                            }
                        } else if (commandType == 71 || commandType == 73 || commandType == 75) {
                            // Commands 71, 73 and 75 have a 6-byte form only when bytes 3 and 4
                            // are 0 and 6 and the checksum matches. Every other case, including
                            // fewer than 6 bytes held, uses the long form.
                            boolean isNeedUseCompleteQuery = false;
                            if (readBuffer.remaining() >= 6) {
                                int secondByte = readBuffer.get(3) & 0xff;
                                int thirdByte = readBuffer.get(4) & 0xff;
                                if (secondByte == 0 && thirdByte == 6) {
                                    int dataCrc = readBuffer.get(5) & 0xff;
                                    byte[] crcData = new byte[3 + 2];
                                    readBuffer.mark();
                                    readBuffer.get(crcData, 0, 5);
                                    readBuffer.reset();
                                    int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                    }
                                    if (dataCrc == computeCrc) {
                                        isNeedUseCompleteQuery = false;
                                        fullLength = 6;
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol and success，不支持指令" + Integer.toHexString(commandType));
                                        }
                                    } else {
                                        isNeedUseCompleteQuery = true;
                                    }
                                } else {
                                    isNeedUseCompleteQuery = true;
                                }
                            } else {
                                isNeedUseCompleteQuery = true;
                            }
                            if (isNeedUseCompleteQuery) {
                                // The long form reads the 16-bit length at bytes 3 and 4 and adds
                                // 6, as for command 79. Five bytes are always held at this point,
                                // so indices 3 and 4 can be read.
                                fullLength = readBuffer.getShort(3) & 0xffff;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl 55ff Gateway_075 protocol read byteCount=" + fullLength);
                                }
                                fullLength += 6;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl 55ff Gateway_075 protocol query remaining=" + readBuffer.remaining() + ", need " + fullLength);
                                }
                                if (!fitsInBuffer(readBuffer, fullLength)) {
                                    fullLength = -1;
                                } else if (readBuffer.remaining() < fullLength) {
                                    if (DEBUG) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol query date is not enough length, wait more data and retry");
                                    }
                                    readBuffer.position(flipBegin);
                                    readBuffer.limit(limitIndex);
                                    continue;
                                } else if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol query and success");
                                }
                            }
                        } else if (commandType == 64 || commandType == 66 || commandType == 67 || commandType == 68 || commandType == 72 || commandType == 69 || commandType == 80 || commandType == 85) {
                            // These eight command types use only a fixed 6-byte form: bytes 0 to 4
                            // checked against byte 5.
                            remaining = readBuffer.remaining();
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol remaining=" + remaining + ", need dataLength=6");
                            }
                            int dataLength = 6;
                            if (remaining < dataLength) {
                                if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol data is not enough length, wait more data and retry");
                                }
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[dataLength - 1];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, dataLength - 1);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol and success");
                                    }
                                    fullLength = dataLength;
                                }
                            }
                        } else if (commandType == 74) {
                            // Command 74 uses one fixed 7-byte form: bytes 0 to 5 checked against
                            // byte 6.
                            remaining = readBuffer.remaining();
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol remaining=" + remaining + ", need dataLength=7");
                            }
                            int dataLength = 7;
                            if (remaining < dataLength) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(6) & 0xff;
                                byte[] crcData = new byte[dataLength - 1];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, dataLength - 1);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff Gateway_075 protocol and success");
                                    }
                                    fullLength = dataLength;
                                }
                            }
                        } else if (commandType == 78) {
                            // Command 78 tries the 6-byte form, then a fixed 12-byte form: bytes 0
                            // to 10 checked against byte 11.
                            remaining = readBuffer.remaining();
                            if (remaining < 6) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[3 + 2];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, 5);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                    }
                                    fullLength = 6;
                                }
                                if (fullLength == -1) {
                                    remaining = readBuffer.remaining();
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=12");
                                    }
                                    int dataLength = 12;
                                    if (remaining < dataLength) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                        readBuffer.position(flipBegin);
                                        readBuffer.limit(limitIndex);
                                        continue;
                                    } else {
                                        dataCrc = readBuffer.get(11) & 0xff;
                                        crcData = new byte[dataLength - 1];
                                        readBuffer.mark();
                                        readBuffer.get(crcData, 0, dataLength - 1);
                                        readBuffer.reset();
                                        computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                        }
                                        if (dataCrc == computeCrc) {
                                            if (DEBUG) {
                                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                            }
                                            fullLength = dataLength;
                                        }
                                    }
                                }
                            }
                        } else if (commandType == 132) {
                            // Command 132 takes a 6-byte frame when the checksum matches and byte
                            // 4, called errorCode, is below 15. Otherwise it reads a
                            // length-prefixed frame.
                            remaining = readBuffer.remaining();
                            if (remaining < 6) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int dataCrc = readBuffer.get(5) & 0xff;
                                byte[] crcData = new byte[3 + 2];
                                readBuffer.mark();
                                readBuffer.get(crcData, 0, 5);
                                readBuffer.reset();
                                int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (dataCrc == computeCrc) {
                                    int errorCode = readBuffer.get(4) & 0xff;
                                    if (errorCode < 15) {
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success find error " + errorCode);
                                        }
                                        fullLength = 6;
                                    }
                                }
                                if (fullLength == -1) {
                                    // The long form is the 16-bit length at bytes 3 and 4 plus 6,
                                    // and unlike command 79 it must also pass a checksum over all
                                    // but its last byte. For example, length 4 gives a 10-byte
                                    // frame checked against index 9.
                                    fullLength = readBuffer.getShort(3) & 0xffff;
                                    fullLength += 6;
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + readBuffer.remaining() + ", need dataLength=" + fullLength);
                                    }
                                    int dataLength = fullLength;
                                    if (!fitsInBuffer(readBuffer, dataLength)) {
                                        fullLength = -1;
                                    } else if (readBuffer.remaining() < dataLength) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                                        readBuffer.position(flipBegin);
                                        readBuffer.limit(limitIndex);
                                        continue;
                                    } else {
                                        // A mismatch in this test sets fullLength back to -1, so
                                        // the frame is not returned here and goes on to the later
                                        // checks.
                                        dataCrc = readBuffer.get(fullLength - 1) & 0xff;
                                        crcData = new byte[dataLength - 1];
                                        readBuffer.mark();
                                        readBuffer.get(crcData, 0, dataLength - 1);
                                        readBuffer.reset();
                                        computeCrc = StatusCommandBuilder.checksumByte(crcData);
                                        if (DEBUG) {
                                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                        }
                                        if (dataCrc == computeCrc) {
                                            if (DEBUG) {
                                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                            }
                                        } else {
                                            // 放弃了
                                            fullLength = -1;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (readBuffer.get(4) >= 0) {
                        // Reached only for command 13. When byte 4 is 0 to 127 (signed compare)
                        // and the 6-byte checksum matches, the frame is marked -2 and discarded
                        // like command 12.
                        remaining = readBuffer.remaining();
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol remaining=" + remaining + ", need dataLength=6");
                        }
                        int dataLength = 6;
                        if (remaining < dataLength) {
                            DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol data is not enough length, wait more data and retry");
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            int dataCrc = readBuffer.get(5) & 0xff;
                            byte[] crcData = new byte[dataLength - 1];
                            readBuffer.mark();
                            readBuffer.get(crcData, 0, dataLength - 1);
                            readBuffer.reset();
                            int computeCrc = StatusCommandBuilder.checksumByte(crcData);
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                            }
                            if (dataCrc == computeCrc) {
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and success");
                                }
                                fullLength = -2;
                            }
                        }
                    }
                    // No layout above matched. Command types 0 and 17 then get one more chance as
                    // a frame whose length is taken from bytes 10 and 11.
                    if (fullLength == -1) {
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 超级转发器 protocol and end fail");
                        }
                        commandType = readBuffer.get(2) & 0xff;
                        if (commandType == 0 || commandType == 17) {
                            // Twelve bytes are needed before byte 9 and the 16-bit field at bytes
                            // 10 and 11 can be read.
                            if (readBuffer.remaining() < 12) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff protocol remaining=" + readBuffer.remaining() + ", need 至少 12");
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            }
                            int frameType = readBuffer.get(9) & 0xff;
                            // Only byte 9 values 160, 161 and 255 (0xA0, 0xA1, 0xFF) take this
                            // length rule.
                            if (frameType == 160 || frameType == 161 || frameType == 255) {
                                // The length field plus 14 gives the whole frame. For example,
                                // 0x0010 (16) gives a 30-byte frame. No checksum is tested here.
                                fullLength = (readBuffer.getShort(10) & 0xffff) + 14;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff protocol fullLength=" + readBuffer.remaining() + ", need " + fullLength);
                                }
                                if (!fitsInBuffer(readBuffer, fullLength)) {
                                    fullLength = -1;
                                } else {
                                    if (readBuffer.remaining() < fullLength) {
                                        DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff protocol data is not enough length, wait more data and retry");
                                        readBuffer.position(flipBegin);
                                        readBuffer.limit(limitIndex);
                                        continue;
                                    }
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff protocol and success");
                                    }
                                }
                            }
                            if (fullLength == -1 && DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff protocol and end fail");
                            }
                        }
                    }
                }
                // A 85, 170 (0x55 0xAA) header is tried first against the frame type the log calls
                // 078-WaterQuality, and then, if that fails, against the rf433 check below.
                if (fullLength == -1 && head1 == 85 && head2 == 170) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA 078-WaterQuality protocol");
                    }
                    // Bytes 2, 3 and 4 being 255 or 0, then 85 and 170, mean a 3-byte reply sits
                    // in front of a new 0x55 0xAA header. Eleven bytes must be held before the
                    // 3-byte reply is dropped.
                    if ((head3 == 255 || head3 == 0) && (head4 == 85 && head5 == 170)) {
                        remaining = readBuffer.remaining();
                        // 丢弃掉服务器回应
                        if (remaining < 11) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 55ff 078-WaterQuality protocol 读到ACK/NACK+55AA data, remaining=" + remaining + ", need 至少 11");
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        }
                        // The 3-byte reply is dropped for good here, whether or not the frame
                        // after it passes the checks below.
                        byte[] replyData = new byte[3];
                        readBuffer.get(replyData, 0, 3);
                        readBuffer.position(3);
                        // compact moves the remaining bytes to index 0 and returns to write mode,
                        // so the buffer has to be flipped again before parsing goes on.
                        readBuffer.compact();
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA 078-WaterQuality protocol ACK或者是NACK应答, 丢弃" + ByteUtils.bytesToHex(replyData, ""));
                        }
                        // The saved write-mode state must be taken again after the compact, so
                        // that a later wait restores the shortened buffer and not the old one.
                        limitIndex = readBuffer.limit();
                        flipBegin = readBuffer.position();
                        readBuffer.flip();
                        // The header values are re-read so that this check and every later check
                        // judge the frame that followed the dropped reply.
                        head1 = readBuffer.get(0) & 0xff;
                        head2 = readBuffer.get(1) & 0xff;
                        head3 = readBuffer.get(2) & 0xff;
                        head4 = readBuffer.get(3) & 0xff;
                        head5 = readBuffer.get(4) & 0xff;
                    }
                    // Byte 3 gives the whole frame length, and the buffer must hold exactly that
                    // many bytes, with 255 as the last one. One extra byte after the frame makes
                    // this test fail. The checksum is at index head4 - 2 and covers the bytes
                    // before it.
                    if (head3 == 81 && head4 > 0 && readBuffer.remaining() == head4 && (readBuffer.get(head4 - 1) & 0xff) == 255) {
                        int dataCrc = readBuffer.get(head4 - 2) & 0xff;
                        byte[] crcData = new byte[head4 - 2];
                        readBuffer.mark();
                        readBuffer.get(crcData, 0, head4 - 2);
                        readBuffer.reset();
                        // crc8 is worked out over bytes 0 to head4 - 3. For example, with head4 =
                        // 10, bytes 0 to 7 are checked against byte 8, and byte 9 must be 255.
                        int computeCrc = BaseFrameBuilder.crc8(crcData);
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 078-WaterQuality protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                        }
                        if (dataCrc == computeCrc) {
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55ff 078-WaterQuality protocol and success");
                            }
                            fullLength = head4;
                        }
                    } else if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA 078-WaterQuality protocol and end fail, 帧特征不符合");
                    }
                }
                // rf433 check for a 0x55 0xAA header: byte 2 gives the length of what follows it
                // and must be above 0.
                if (fullLength == -1 && head1 == 85 && head2 == 170 && head3 > 0) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA rf433 protocol");
                    }
                    // 无线传输
                    if (!((head4 >= 1 && head4 <= 5) || head5 == 2 || head5 == 4 || head5 == 6)) {
                        // The frame is taken only if byte 3 is 1 to 5 or byte 4 is 2, 4 or 6.
                        // Otherwise this check ends with fullLength still -1.
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA rf433 protocol and end fail, 帧类型不否或是设备类型不符合");
                        }
                        fullLength = -1;
                    } else {
                        // The frame is byte 2 plus the 3 leading bytes. For example, byte 2 = 12
                        // gives a 15-byte frame. No checksum or end byte is tested.
                        fullLength = head3 + 3;
                        if (readBuffer.remaining() < fullLength) {
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA rf433 protocol remaining=" + readBuffer.remaining() + ", need " + fullLength);
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 55AA rf433 protocol and end success, 帧类型和设备类型都符合");
                            }
                        }
                    }
                }
                // Frames that begin with 0xAA, or with 0x00 then 0xAA, must end with 0x66 (102).
                // The two cases differ only in where the length byte sits.
                if (fullLength == -1 && (head1 == 170 || (head1 == 0 && head2 == 170))) {
                    if (head1 == 0 && head2 == 170) {
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl maybe 00AA..66 protocol head, try 00AA..66 protocol");
                        }
                        // In the 0x00 0xAA form, byte 3 plus 4 gives the frame length. For
                        // example, byte 3 = 5 gives a 9-byte frame.
                        commandType = readBuffer.get(3) & 0xff;
                        fullLength = commandType + 4;
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try 00AA..66 protocol remaining=" + readBuffer.remaining() + ", need " + fullLength);
                        }
                        if (readBuffer.remaining() < fullLength) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 00AA..66 protocol date is not enough length, wait more data and retry");
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            // The index dataLength - 4 equals commandType + 3, which is fullLength
                            // - 1, so this checks the frame's last byte. In the example above that
                            // is index 8.
                            int dataLength = commandType + 7;
                            int end = readBuffer.get(dataLength - 4) & 0xff;
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 00AA..66 protocol end=" + Integer.toHexString(end) + ", need 0x66");
                            }
                            if (end != 102) {
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 00AA..66 protocol and fail");
                                }
                                fullLength = -1;
                            } else if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try 00AA..66 protocol and success");
                            }
                        }
                    } else {
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl maybe AA..66 protocol head, try AA..66 protocol");
                        }
                        // In the plain 0xAA form, byte 2 = n gives an (n + 3)-byte frame laid out
                        // as the header, n body bytes at indices 1 to n, a checksum at n + 1, and
                        // 0x66 at n + 2.
                        commandType = readBuffer.get(2) & 0xff;
                        fullLength = commandType + 3;
                        if (readBuffer.remaining() < fullLength) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl AA..66 protocol remaining=" + readBuffer.remaining() + ", need " + fullLength);
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            int end = readBuffer.get(fullLength - 1) & 0xff;
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try AA..66 protocol end=" + Integer.toHexString(end) + ", need 0x66");
                            }
                            if (end != 102) {
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try AA..66 protocol and end fail");
                                }
                                fullLength = -1;
                            } else {
                                // 校验范围: 从下标1开始的commandType个字节
                                byte[] body = new byte[commandType];
                                // The position is moved to 1 to read the body, and reset returns
                                // it to the mark at 0, so the copy at the end still starts at the
                                // header.
                                readBuffer.mark();
                                readBuffer.position(1);
                                readBuffer.get(body, 0, commandType);
                                readBuffer.reset();
                                int computeCrc = ChecksumHelper.sumChecksum(body);
                                // After the increment, commandType is n + 1, the checksum's index.
                                // For example, n = 4 checks the sum of indices 1 to 4 against
                                // index 5.
                                commandType++;
                                int dataCrc = readBuffer.get(commandType) & 0xff;
                                if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try AA..66 protocol computeCrc=" + computeCrc + ", dataCrc=" + dataCrc);
                                }
                                if (computeCrc != dataCrc) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try AA..66 protocol and crc fail");
                                    }
                                    fullLength = -1;
                                } else if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try AA..66 protocol and success");
                                }
                            }
                        }
                    }
                }
                // Four leading 254 (0xFE) bytes followed by byte 4 equal to 104 open a frame whose
                // length byte is at index 13 and whose last byte must be 22.
                if (fullLength == -1 && head1 == 254 && head2 == 254 && head3 == 254 && head4 == 254) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl maybe 62 protocol head, try 62 protocol");
                    }
                    remaining = readBuffer.remaining();
                    // With six bytes or fewer held, or a different byte 4, the check is skipped
                    // without waiting, so a frame that arrives in small pieces is first judged on
                    // only five or six bytes.
                    if (remaining > 6 && head5 == 104) {
                        remaining = readBuffer.remaining();
                        if (remaining < 14) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try 62 protocol readImpl remaining=" + remaining + ", date is not enough length");
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            // The frame is byte 13 plus 16. For example, byte 13 = 4 gives 20
                            // bytes, and index 19 must be 22.
                            int dataLength = readBuffer.get(13) & 0xff;
                            fullLength = dataLength + 16;
                            if (readBuffer.remaining() < fullLength) {
                                if (DEBUG) {
                                    DebugLog.logMessage("NIOTcpClient", "readImpl 62 protocol remaining=" + readBuffer.remaining() + ", need " + fullLength);
                                }
                                readBuffer.position(flipBegin);
                                readBuffer.limit(limitIndex);
                                continue;
                            } else {
                                int end = readBuffer.get(fullLength - 1) & 0xff;
                                if (end != 22) {
                                    if (DEBUG) {
                                        DebugLog.debugPrint("NIOTcpClient", "readImpl try 62 protocol and end fail");
                                    }
                                    fullLength = -1;
                                } else if (DEBUG) {
                                    DebugLog.debugPrint("NIOTcpClient", "readImpl try 62 protocol and success");
                                }
                            }
                        }
                    }
                }
                // Any first byte above 0 that nothing else has claimed is tried as modbus-485,
                // with byte 1 as the function. A 0x55 0xFF frame that failed reaches here but
                // matches no function listed, so it goes on to the catch-all.
                if (fullLength == -1 && head1 > 0) {
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl maybe modbus-485 protocol head, try modbus-485 protocol, function=" + Integer.toHexString(head2));
                    }
                    if (head2 == 3 || head2 == 2 || head2 == 1 || head2 == 4) {
                        // For functions 1 to 4, byte 2 is a count and the frame is that count plus
                        // 5. For example, a count of 4 gives 9 bytes. No checksum is tested.
                        fullLength = (readBuffer.get(2) & 0xff) + 5;
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl modbus-485 protocol query remaining=" + readBuffer.remaining() + ", need " + fullLength);
                        }
                        if (readBuffer.remaining() < fullLength) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try modbus-485 protocol date is not enough length, wait more data and retry");
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl try modbus-485 protocol and success");
                        }
                    } else if (head2 == 5 || head2 == 6 || head2 == 21 || head2 == 22) {
                        // Functions 5, 6, 21 and 22 always take a fixed 8-byte frame.
                        if (DEBUG) {
                            DebugLog.debugPrint("NIOTcpClient", "readImpl modbus-485 protocol set remaining=" + readBuffer.remaining() + ", need 8");
                        }
                        // 协议写寄存器, 长度为8
                        int dataLength = 8;
                        if (readBuffer.remaining() < dataLength) {
                            if (DEBUG) {
                                DebugLog.logMessage("NIOTcpClient", "readImpl try modbus-485 protocol date is not enough length, wait more data and retry");
                            }
                            readBuffer.position(flipBegin);
                            readBuffer.limit(limitIndex);
                            continue;
                        } else {
                            if (DEBUG) {
                                DebugLog.debugPrint("NIOTcpClient", "readImpl try modbus-485 protocol and success");
                            }
                            fullLength = dataLength;
                        }
                    } else if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl try modbus-485 protocol and failed");
                    }
                }
                // Nothing matched, so every held byte is returned as one frame. Unrecognised data
                // leaves the buffer this way and is not kept waiting in it.
                if (fullLength == -1) {
                    if (DEBUG) {
                        DebugLog.logMessage("NIOTcpClient", "readImpl unknown protocol remaining=" + readBuffer.remaining());
                    }
                    fullLength = readBuffer.remaining();
                } else if (fullLength == -2) {
                    // A frame marked -2 clears the whole buffer: all held bytes, including any
                    // that follow the discarded frame, are read past and compacted away, which
                    // leaves position 0. The call then returns null.
                    int dataLength = readBuffer.remaining();
                    byte[] temp = new byte[dataLength];
                    readBuffer.get(temp, 0, temp.length);
                    readBuffer.position(temp.length);
                    readBuffer.compact();
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl return useless data and ignore them, fullLength=" + dataLength + ", data=" + ByteUtils.bytesToHex(temp, ""));
                    }
                    return null;
                } else if (DEBUG) {
                    DebugLog.debugPrint("NIOTcpClient", "readImpl correctly return fullLength=" + fullLength);
                }
                if (fullLength == -1) {
                    continue;
                } else {
                    // Read mode is still in place with position 0, so this copies exactly the
                    // frame's bytes from the start of the buffer.
                    byte[] result = new byte[fullLength];
                    // 把刚读取到的数据放进result
                    readBuffer.get(result, 0, result.length);
                    // Moving to the frame's end means compact keeps only the bytes after the
                    // frame. For example, with 20 bytes held and an 8-byte frame, the buffer ends
                    // in write mode holding 12 bytes at position 12, and the next call starts with
                    // pending true.
                    readBuffer.position(fullLength);
                    // 继续清理缓存区
                    readBuffer.compact();
                    // 将该完整的数据包返回
                    if (DEBUG) {
                        DebugLog.debugPrint("NIOTcpClient", "readImpl return " + ByteUtils.bytesToHex(result, ""));
                    }
                    return result;
                }
            }
        }
    }

    /**
     * Accepts a length only when it is positive and no larger than the capacity. A zero or
     * negative result, or a declared length that could never fit, makes the caller fall back to
     * the later checks and not wait for data that cannot come.
     */
    private static boolean fitsInBuffer(ByteBuffer buffer, int length) {
        return length > 0 && length <= buffer.capacity();
    }
}

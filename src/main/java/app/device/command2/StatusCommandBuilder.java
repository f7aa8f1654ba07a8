/*
 * Keeps three fixed four-byte frames as shared static arrays. Two of them are wrapped in paused
 * Commands that are not set commands, and encodeString appends a one-byte sum checksum to bytes
 * parsed from hex text. The Commands hand out the static arrays themselves, so writing into a
 * command's rawBytes changes the shared frame.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.util.ByteUtils;

public abstract class StatusCommandBuilder extends BaseCommandBuilder {
    public static byte[] statusFrame = new byte[]{(byte)0x55, (byte)0xFF, (byte)0x05, (byte)0x59};
    public static byte[] resetFrame = new byte[]{(byte)0x55, (byte)0xFF, (byte)0x0B, (byte)0x5F};
    public static byte[] queryFrame = new byte[]{(byte)0x55, (byte)0xFF, (byte)0x77, (byte)0xCB};
    public StatusCommandBuilder() {
        super();
    }

    public static byte[] encodeString(String str) {
        byte[] buffer = ByteUtils.hexToBytes(str);
        byte check = (byte) checksumByte(buffer);
        // One extra slot holds the checksum of all the bytes before it: bytes {0x01, 0x02} become
        // {0x01, 0x02, 0x03}.
        byte[] result = new byte[buffer.length + 1];
        System.arraycopy(buffer, 0, result, 0, buffer.length);
        result[result.length-1] = check;
        return result;
    }

    public static CommandList.Command createDisplayCommand() {
        CommandList.Command result = new CommandList.Command();
        result.rawBytes = resetFrame;
        result.commandId = R.id.display;
        result.paused = true;
        result.isSetCommand = false;
        // retryLimit holds the frame's third byte, 0x0B; the query command below does the same
        // with 0x77, and both use R.id.display as commandId.
        result.retryLimit = (int)0x0b;
        return result;
    }

    public static CommandList.Command createQueryCommand() {
        CommandList.Command result = new CommandList.Command();
        result.rawBytes = queryFrame;
        result.commandId = R.id.display;
        result.paused = true;
        result.isSetCommand = false;
        result.retryLimit = (int)0x77;
        return result;
    }

    /**
     * Reads the hub's preference list: the query "55 FF 77" (queryFrame), answered "55 FF 77 len16 count
     * (id len value)... sum", which the parser's TYPE_DEVICE_PREFERENCE_LIST_QUERY_77 keeps as hexText.
     */
    public static CommandList.Command buildDevicePreferenceListQueryCommand() {
        return createQueryCommand();
    }

    /**
     * 帧头校验计算
     */
    public static int checksumByte(byte[] data) {


        int sum = 0;
        int length = data.length;
        int index = 0;
        while(index < length) {
            // Bytes are summed as signed values, so 0x80 adds -128 before one byte of the total is
            // kept.
            sum += data[index];
            ++index;
        }
        return (int)(ByteUtils.shortToBytes(sum)[1] & 0xFF);
    }

}

package app.controller;

/**
 * A command a device could not carry out: code 2 = the device is offline (no answer), 4 = the command
 * failed (error reply, bad data, transport error).
 */
public class CommandException extends Exception {
    public static final int DEVICE_OFFLINE = 2;
    public static final int COMMAND_FAILED = 4;

    private final int errorCode;

    public CommandException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

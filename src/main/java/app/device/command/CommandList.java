/*
 * Keeps a queue of device commands, where each Command carries its routing (protocol, address,
 * channel, home and device ids), its payload and its send state. Producers add at the tail with
 * pushCommand, or at the front with pushCommandHead or pushCommandsHead, and every push stamps
 * addedTime. A consumer takes from the head with pollCommand. The queue methods synchronize on the
 * list itself, and serial numbers come from the list's counter through assignSerial.
 * Command.updateFrom copies a device's settings into a command and its parent chain, and
 * CommandEvent posts a command on the default EventBus.
 */
package app.device.command;

import android.content.Context;
import android.text.TextUtils;

import app.bluetooth.BleDeviceInfo;
import app.heatpump.DeviceState;
import app.modbus.parser.ParserFactory;
import app.transport.RuleSpec;
import app.transport.TcpClient;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.jalrolor.app.smartlink.R;

public class CommandList extends ArrayList<CommandList.Command> {

    /**
     * Last serial handed out; nextSerial advances it before use, so starting from 0 the first
     * command gets 1.
     */
    public int serial;

    /**
     * A null command is logged and skipped. Otherwise the device's values go through
     * Command.updateFrom, which also reaches every parentCommand above the command.
     */
    public static void setCommandValue(Command command, DeviceControllerObject toSetDevice) {
        if (command == null) {
            DebugLog.logMessage("CommandList", "setCommandValue command == null, ignore");
            return;
        }
        command.updateFrom(toSetDevice);

    }

    public synchronized void clearCommands() {
        // The size is read before clearing so the log can show how many commands were dropped.
        int size = size();
        clear();
        DebugLog.debugPrint("CommandList", "clearCommand size=" + size);
    }

    /**
     * Returns the live list itself, not a copy. Callers that iterate it should hold the list's
     * lock, as the methods here do.
     */
    public synchronized List<Command> getCommands() {
        return this;
    }

    /**
     * Peeks at or takes the head. With isRemoveCommand false, the same command comes back on the
     * next call. An empty list gives null.
     */
    public synchronized Command pollCommand(boolean isRemoveCommand) {
        if (size() == 0) {
            return null;
        }
        Command c = get(0);
        if (isRemoveCommand) {
            remove(0);
            DebugLog.debugPrint("CommandList", "remove command " + c);
        }
        return c;
    }

    /**
     * Keeps the counter from reaching Integer.MAX_VALUE. Starting from 0, the values run 1, 2, and
     * so on up to 2147483646, and the next increment hits MAX_VALUE and becomes 1 again.
     */
    public void nextSerial() {
        serial++;
        if (serial == Integer.MAX_VALUE) {
            serial = 1;
        }
    }

    /**
     * Gives the command the next serial and sets slot back to -1, the value a new Command starts
     * with.
     */
    public void assignSerial(Command command) {
        nextSerial();
        command.serialNo = serial;
        command.slot = -1;
    }

    /**
     * addedTime is overwritten with the current time in milliseconds, so a command that was queued
     * before gets a fresh timestamp.
     */
    public synchronized void pushCommand(Command command) {
        DebugLog.debugPrint("CommandList", "pushCommand command=" + command);
        command.addedTime = new Date().getTime();
        add(command);
    }

    /**
     * Predicate over queued commands that returns true for those that match.
     */
    public interface Filter {
        boolean matches(CommandList.Command command);
    }

    /**
     * Inserted before everything already queued, so this command is the next one pollCommand
     * returns.
     */
    public synchronized void pushCommandHead(Command command) {
        DebugLog.debugPrint("pushCommandHead", " command=" + command);
        command.addedTime = new Date().getTime();
        add(0, command);
    }

    /**
     * All the commands get one shared timestamp and keep their given order at the head. For
     * example, pushing [A, B] onto [C] gives [A, B, C].
     */
    public synchronized void pushCommandsHead(List<Command> newCommandList) {
        DebugLog.debugPrint("CommandList", "pushCommandHead newCommandList.size() " + newCommandList.size());
        long currentTime = new Date().getTime();
        for (Command cmd : newCommandList) {
            cmd.addedTime = currentTime;
        }
        addAll(0, newCommandList);
    }

    /**
     * Drops only query commands (isSetCommand false) for the given device id, so set commands for
     * that device stay queued. Each match goes through markOld first. Matches are collected and
     * removed afterwards, because removing while iterating this list would throw
     * ConcurrentModificationException. Returns whether anything was removed.
     */
    public synchronized boolean removeQueryCommands(long targetSid) {
        DebugLog.debugPrint("CommandList", "removeQueryCommands sid=" + targetSid);
        List<Command> toRemoved = new ArrayList<Command>();
        for (Command cmd : this) {
            if (!cmd.isSetCommand && cmd.sid == targetSid) {
                cmd.markOld();
                toRemoved.add(cmd);
            }
        }
        if (toRemoved.size() > 0) {
            DebugLog.debugPrint("CommandList", "removeQueryCommands sid=" + targetSid + ", toRemoved " + toRemoved.size());
            this.removeAll(toRemoved);
            return true;
        }
        return false;
    }

    /**
     * Wraps a command for the default EventBus; eventType starts as the post-command event id.
     */
    public static class CommandEvent {
        public Command command;
        public int eventType = R.id.event_post_command;

        /**
         * Each call creates a new event and posts it to the default EventBus instance.
         */
        public static void send(Command command) {
            CommandEvent ce = new CommandEvent();
            ce.command = command;
            org.greenrobot.eventbus.EventBus.getDefault().post(ce);
        }
    }

    /**
     * One request to a device. Its fields cover routing (protocol, category, modbusAddress,
     * channel, sid, homeId, tag), content (sendString, ctrlString, payload, rawBytes) and send
     * bookkeeping (serialNo, addedTime, comErrorCount, running, slot). As the constructor shows,
     * -1 marks many numeric fields as unset.
     */
    public static class Command {
        public boolean isSetCommand = false;
        public int protocol; // 协议
        public int category; // 分类
        public Object payload;
        public TcpClient protocolData;
        public RuleSpec protocolRule;
        public int commandId;
        public String sendString;
        /**
         * When non-empty, getDisplayText returns this in place of sendString.
         */
        public String ctrlString;
        public Object extraPayload;
        public String extraString;
        public DeviceState commandSpec;
        /**
         * Set by CommandList.assignSerial from the list's counter.
         */
        public int serialNo;
        public long tagId;
        public String homeId;
        public String tag;
        public String deviceMac;
        public int pendingCount;
        public int sendState;
        public int modbusFlag;
        public long createTime;
        public boolean urgent;
        public int modbusAddress;
        public Command linkedCommand;
        public Object result;
        public float progress;
        public int resultCode;
        public long timeout;
        public boolean isBroadcast;
        public int channel;
        public int deviceType;
        @Deprecated
        public boolean legacyFlag;
        public boolean forceSend;
        public byte[] rawBytes;
        public int retryLimit;
        public int retryDelay;
        /**
         * updateFrom recurses into this, so every command up the parent chain receives the same
         * device settings.
         */
        public Command parentCommand;
        /**
         * The device id copied from DeviceControllerObject.id; removeQueryCommands matches on it.
         */
        public long sid;
        public int iconResId;
        public boolean needsAck;
        public boolean expectsReply;
        public boolean silent;
        public ParserFactory listener;
        public boolean enabled;
        public BleDeviceInfo cipher;
        public String extraText;
        public String subDevice;
        public boolean paused;
        public long expiryOffset;
        public long dedupKey;
        public long dedupValue;
        public String displayText;
        public boolean running;
        public boolean protocol1;
        public long delayMs;
        public long markedOldAt;
        /**
         * -1 means not stamped. Pushes set it to the current time, and markOld and resetAddedTime
         * put it back to -1.
         */
        public long addedTime;
        public boolean optionFlag;
        /**
         * -1 when unassigned; both the constructor and assignSerial set it to -1.
         */
        public int slot;
        public boolean flagZ;
        /** The command comes from a restore template (backup restore screens). */
        public boolean isTemplateCommand;
        /** The answer is parsed by this command's listener instead of the protocol's parser. */
        public boolean useCustomParser;
        public String commandName;
        public boolean isJsonCommand;
        public int flags;
        public int id;
        public boolean retryCounter;
        /**
         * Reset by markOld; toString prints it only when it is above zero.
         */
        public int comErrorCount;
        public int batchIndex;
        public boolean extraFlag;
        public boolean flagNew;

        /**
         * Sets the unset markers (-1 for ids, addresses, channel, retry delay and times, -2 for
         * expiryOffset) and stamps createTime with the current time. enabled starts true and the
         * text fields start empty.
         */
        public Command() {
            modbusAddress = -1;
            channel = -1;
            deviceType = -1;
            extraString = "";
            displayText = "";
            sid = -1L;
            tagId = -1L;
            iconResId = R.id.command_type_default;
            needsAck = false;
            expectsReply = false;
            silent = false;
            createTime = new Date().getTime();
            urgent = false;
            retryDelay = -1;
            tag = "";
            extraText = "";
            markedOldAt = -1L;
            addedTime = -1L;
            expiryOffset = -2L;
            paused = false;
            dedupKey = -1L;
            dedupValue = -1L;
            optionFlag = false;
            protocol1 = false;
            slot = -1;
            retryCounter = false;
            comErrorCount = 0;
            batchIndex = 0;
            enabled = true;
            extraFlag = false;
            delayMs = -1L;
            running = false;
            listener = null;
        }

        /**
         * Maps a result code to a localized message. Codes without a case, such as 0 and 5, return
         * an empty string, so check for empty before showing the result.
         */
        public static String errorMessage(Context context, int errorCode) {
            String result = "";
            switch (errorCode) {
                case -3:
                    result = context.getString(R.string.command_error_device_deleted);
                    break;
                case -2:
                    result = context.getString(R.string.command_error_code_minus_2);
                    break;
                case 1:
                    result = context.getString(R.string.command_error_cloud_offline);
                    break;
                case 2:
                    result = context.getString(R.string.command_error_device_offline);
                    break;
                case 3:
                    result = context.getString(R.string.command_error_set_timeout);
                    break;
                case 4:
                    result = context.getString(R.string.command_error_failed);
                    break;
                case 6:
                    result = context.getString(R.string.command_error_code_6);
                    break;
                case 7:
                    result = context.getString(R.string.command_error_code_7);
                    break;
                case 8:
                    result = context.getString(R.string.command_error_unreadable_reply);
                    break;
                case 9:
                    result = context.getString(R.string.command_error_code_9);
                    break;
                case 10:
                    result = context.getString(R.string.command_error_code_10);
                    break;
                case 11:
                    result = context.getString(R.string.command_error_code_11);
                    break;
                case 12:
                    result = context.getString(R.string.command_error_unit_silent_query);
                    break;
                case 13:
                    result = context.getString(R.string.command_error_unit_silent_set);
                    break;
                case 14:
                    result = context.getString(R.string.command_error_code_14);
                    break;
                case 15:
                    result = context.getString(R.string.command_error_code_15);
                    break;
            }
            return result;
        }

        /**
         * Null and zero-length text count as blank; whitespace-only text does not.
         */
        public static boolean isBlank(CharSequence str) {
            return str == null || str.length() == 0;
        }

        /**
         * Builds a new Command and copies the fields assigned below one by one; any other field
         * keeps the constructor's value. Object fields such as payload, rawBytes, parentCommand
         * and listener are shared, not copied, so changing the array contents through the clone
         * changes the source too. createTime and addedTime come from the source, replacing the
         * fresh time the constructor set.
         */
        @Override
        public Command clone() {
            Command close = new Command();

            close.protocol = this.protocol;
            close.category = this.category;
            close.commandId = this.commandId;
            close.payload = this.payload;
            close.protocolData = this.protocolData;
            close.protocolRule = this.protocolRule;
            close.commandSpec = this.commandSpec;
            close.isSetCommand = this.isSetCommand;
            close.legacyFlag = this.legacyFlag;
            close.forceSend = this.forceSend;
            close.rawBytes = this.rawBytes;
            close.sendString = this.sendString;
            close.serialNo = this.serialNo;
            close.modbusAddress = this.modbusAddress;
            close.channel = this.channel;
            close.deviceType = this.deviceType;
            close.retryLimit = this.retryLimit;
            close.extraString = this.extraString;
            close.progress = this.progress;
            close.resultCode = this.resultCode;
            close.timeout = this.timeout;
            close.subDevice = this.subDevice;
            close.isBroadcast = this.isBroadcast;
            close.sid = this.sid;
            close.tagId = this.tagId;
            close.deviceMac = this.deviceMac;
            close.iconResId = this.iconResId;
            close.needsAck = this.needsAck;
            close.expectsReply = this.expectsReply;
            close.silent = this.silent;
            close.createTime = this.createTime;
            close.urgent = this.urgent;
            close.parentCommand = this.parentCommand;
            close.retryDelay = this.retryDelay;
            close.tag = this.tag;
            close.pendingCount = this.pendingCount;
            close.sendState = this.sendState;
            close.modbusFlag = this.modbusFlag;
            close.markedOldAt = this.markedOldAt;
            close.addedTime = this.addedTime;
            close.homeId = this.homeId;
            close.cipher = this.cipher;
            close.extraText = this.extraText;
            close.paused = this.paused;
            close.expiryOffset = this.expiryOffset;
            close.extraTag = this.extraTag;
            close.dedupKey = this.dedupKey;
            close.dedupValue = this.dedupValue;
            close.optionFlag = this.optionFlag;
            close.protocol1 = this.protocol1;
            close.slot = this.slot;
            close.retryCounter = this.retryCounter;
            close.displayText = this.displayText;
            close.comErrorCount = this.comErrorCount;
            close.result = this.result;
            close.batchIndex = this.batchIndex;
            close.enabled = this.enabled;
            close.extraFlag = this.extraFlag;
            close.listener = this.listener;
            close.delayMs = this.delayMs;
            close.extraPayload = this.extraPayload;
            close.running = this.running;

            return close;
        }

        /**
         * Returns ctrlString when it is non-empty and otherwise sendString, which may be null. It
         * does not read the displayText field.
         */
        public String getDisplayText() {
            if (!TextUtils.isEmpty(this.ctrlString)) {
                return this.ctrlString;
            }

            return this.sendString;
        }

        public String extraTag;

        /**
         * running is guarded by the command's own lock, which is separate from the lock of the
         * list holding it.
         */
        public synchronized boolean isRunning() {
            return running;
        }

        /**
         * Resets markedOldAt and addedTime to -1 and comErrorCount to 0. removeQueryCommands calls
         * this on each command it drops.
         */
        public void markOld() {
            markedOldAt = -1;
            addedTime = -1;
            comErrorCount = 0;
            DebugLog.debugPrint("CommandList", "markOld() comOptimizationPlan1 " + this);
        }

        /**
         * Clears only addedTime, leaving markedOldAt and comErrorCount as they are. The next push
         * stamps it again.
         */
        public void resetAddedTime() {
            addedTime = -1;
            DebugLog.debugPrint("CommandList", "resetTimeAddQueue() comOptimizationPlan1 comOptimizationPlan2 " + this);
        }

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Copies routing from the device. modbusAddress depends on protocol: 39 and 88 force 1 and
         * 62 forces -1. Any other protocol parses the device's modbusAddress string as hex when it
         * is present and otherwise keeps the previous value.
         */
        public void updateFrom(DeviceControllerObject toSetDevice) {
            category = toSetDevice.protocolCategory;
            protocol = toSetDevice.protocol;
            deviceMac = toSetDevice.mac;
            
            if (protocol == 39) {
                modbusAddress = 1;
            } else if (protocol == 62) {
            	modbusAddress = -1;
            } else if (protocol == 88) {
            	modbusAddress = 1;
        		// For protocol 88 the machine number, when set, replaces displayText; otherwise
        		// displayText keeps its earlier value.
        		if (!TextUtils.isEmpty(toSetDevice.modbusMachineNo)) {
    				displayText = toSetDevice.modbusMachineNo;
    			}
            } else {
            	// hex address; values above 1000 are stored with an offset of 1000
            	if( !TextUtils.isEmpty(toSetDevice.modbusAddress) ){
            		// Integer.valueOf throws NumberFormatException on text that is not hex, and
            		// this method does not catch it. For example, "3F2" is 1010, which is above
            		// 1000, so 10 is stored, while "0A" stays 10.
            		modbusAddress = Integer.valueOf(toSetDevice.modbusAddress, 16);
	                if (modbusAddress > 1000) {
	    				modbusAddress = modbusAddress - 1000;
	    			}
            	}
            }
            // Protocol 80 sets paused; other protocols leave paused unchanged.
            if (protocol == 80) {
            	paused = true;
			}
            if (!TextUtils.isEmpty(toSetDevice.rfAddress)) {
                // Parsed as hex, so "1A" gives channel 26. Text that is not hex throws
                // NumberFormatException.
                channel = Integer.parseInt(toSetDevice.rfAddress, 16);
            }

            // Of protocols 97 to 101, only 97 changes anything here: an address of 0 or less,
            // including the -1 default, becomes 64. This runs after the hex parse, so it only
            // replaces a non-positive result.
            if (protocol == 97 || protocol == 98
                    || protocol == 99 || protocol == 100
                    || protocol == 101) {
                if(protocol == 97 ) {
                    if (modbusAddress <= 0) {
                        modbusAddress = 64;
                    }
                }
            }
            extraText = toSetDevice.uartPort;
            sid = toSetDevice.id;
            homeId = toSetDevice.homeId;

            // tag groups commands by home and device name
            tag = homeId;
            // The tag is homeId alone, or homeId + "__" + the display name. For example, home "h1"
            // and name "Pump" give "h1__Pump". With a null homeId, the tag is null, or
            // "null__Pump" when a name exists.
            String deviceName = toSetDevice.getDisplayName();
            if (!TextUtils.isEmpty(deviceName)) {
                tag = tag + "__" + deviceName;
            }

            // Each parent in the chain gets the same settings and in turn updates its own parent.
            if (parentCommand != null) {
                parentCommand.updateFrom(toSetDevice);
            }
        }

        /**
         * homeid appears only when it is non-blank, and comErrorCount only when it is above zero.
         * This is the text the queue's debug logs print.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Command[");
            sb.append("device_protocol_category:").append(this.category);
            sb.append(";device_protocol:").append(this.protocol);
            sb.append(";sendStringData:").append(this.sendString);
            sb.append(";tag:").append(this.tag);
            sb.append(";modbusAddress:").append(this.modbusAddress);
            sb.append(";device_mac:").append(this.deviceMac);
            sb.append(";commandId:").append(this.commandId);
            sb.append(";isSetCommand:").append(this.isSetCommand);
            sb.append(";commandSerialNo:").append(this.serialNo);
            sb.append(";sid:").append(this.sid);
            if (!isBlank(this.homeId)) {
                sb.append(";homeid:").append(this.homeId);
            }
            if (this.comErrorCount > 0) {
                sb.append(";comErrorCount:").append(this.comErrorCount);
            }
            sb.append("]");
            return sb.toString();
        }
    }
}

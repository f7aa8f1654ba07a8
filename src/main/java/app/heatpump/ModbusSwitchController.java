/*
 * Switch state for a Modbus device that turns incoming values into a selected value, a command
 * code and the low byte of a status word. Type id 108 uses the drive command path; 83 and every
 * other id use the direct path.
 */
package app.heatpump;

import app.util.ByteUtils;
import app.util.DebugLog;

public class ModbusSwitchController extends RangeDevice implements ValueListener {

    public int statusWord;
    public int commandCode;
    public boolean useDriveCom;

    public ModbusSwitchController() {
        this(83);
    }

    public ModbusSwitchController(int typeId) {
        super(typeId);
        this.statusWord = -1;
        this.commandCode = 0;
        this.useDriveCom = false;
        this.selectedValue = 0;
        if (typeId == 83) {
            this.useDriveCom = false;
        } else if (typeId == 108) {
            this.useDriveCom = true;
        }
    }

    @Override
    public void onValueChanged(int code, int value) {
        // On the direct path, selectedValue always takes the value, but commandCode changes only
        // for 0 and 1.
        if (!this.useDriveCom) {
            this.selectedValue = value;
            if (value == 1) {
                this.commandCode = 1;
            } else if (value == 0) {
                this.commandCode = 0;
            }
            DebugLog.debugPrint("Modbus485_083_Controller", "updateSystemSwitchValue " + Integer.toHexString(value) + ", CMD=" + Integer.toHexString(this.commandCode));
            return;
        }
        this.commandCode = value;
        DebugLog.debugPrint("Modbus485_083_Controller", "updateSystemSwitchValue useDriveCom CMD=" + Integer.toHexString(value));
        // Masking with -256 keeps every bit above the low byte. From the initial statusWord of -1,
        // command 6 leaves selectedValue as is, since 255 is not below 49, and yields -207, which
        // is still negative.
        if (this.commandCode == 6) {
            int i = this.statusWord;
            if ((i & 255) < 49) {
                this.selectedValue = 1;
            }
            this.statusWord = (i & -256) | 49;
        } else if (this.commandCode == 7) {
            this.selectedValue = 1;
            this.statusWord = (this.statusWord & -256) | 51;
        } else if (this.commandCode == 23) {
            // Stored as command 7 but with selectedValue 0. Commands not listed here change only
            // commandCode.
            this.commandCode = 7;
            this.selectedValue = 0;
            this.statusWord = (this.statusWord & -256) | 51;
        } else if (this.commandCode == 15) {
            this.selectedValue = 1;
            this.statusWord = (this.statusWord & -256) | 55;
        }
    }

    public String getDisplayValue() {
        // A status code takes precedence over the bit test below.
        if (hasStatusCode()) {
            return getEmptyText();
        }
        if (hasDisplayContent()) {
            return DeviceState.getNoValueText();
        }
        return "";
    }

    public boolean hasDisplayContent() {
        if (hasStatusCode()) {
            return true;
        }
        // A negative word, including the initial -1, never shows content. Otherwise bit 3 decides.
        if (this.statusWord < 0 || ByteUtils.extractBit(this.statusWord, 3) != 1) {
            return false;
        }
        return true;
    }
}

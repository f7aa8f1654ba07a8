/*
 * Holds one decoded status record, passing 14 to the SensorReading constructor, and turns its raw
 * fields into display text. The two low bits of faultBits each add a localized error message to
 * the display value. fanSpeed chooses which string table faultLevel is looked up in, and only
 * levels valid for that table produce text. As a ValueListener, each change notification
 * overwrites statusCode2 and flagState. The text getters delegate to inherited formatters.
 */
package app.heatpump;

import app.R;
import app.common.toast.SmartLinkApplication;
import app.util.ByteUtils;

public class FaultStatus extends SensorReading implements ValueListener  {

    public int statusCode2 = 0;
    public int faultBits = 0;
    public int modeCode = 0;
    public int flagState = 0;
    public int pendingCode = 0;
    /**
     * Integer.MIN_VALUE and Float.MIN_VALUE in these fields mean "not set yet"; getFaultText
     * returns "" while fanSpeed still holds it.
     */
    public int faultLevel = Integer.MIN_VALUE;
    public int fanSpeed = Integer.MIN_VALUE;
    /** Readings of the detailed check row, filled by Modbus485Parser014 from the same frame bytes. */
    public float flowRate = Float.MIN_VALUE;
    public float pressure = Float.MIN_VALUE;
    public float maxSetTemp = Float.MIN_VALUE;
    public float roomTemp = Float.MIN_VALUE;
    public float waterTemp = Float.MIN_VALUE;

    public FaultStatus() {
        super(14);
    }

    /**
     * Maps type 3 to 1, 1 to 2 and 2 to 3; any other input gives -1. getModeLevel applies the same
     * mapping to modeCode.
     */
    public static int toLevelCode(int faultType) {
        if (faultType == 3) {
            return 1;
        }
        if (faultType == 1) {
            return 2;
        }
        if (faultType == 2) {
            return 3;
        }
        return -1;
    }

    /**
     * Returns faultLevel only when it is in range for the current fanSpeed: 1 to 3 when fanSpeed
     * is 3, and 1 to 4 when it is 4. For example, fanSpeed 3 with faultLevel 4 yields
     * Integer.MIN_VALUE.
     */
    public int getFaultLevel() {
        // 根据 modelType 映射 faultLevel
        if (this.fanSpeed == 3) {
            if (this.faultLevel == 1) {
                return 1;
            }
            if (this.faultLevel == 2) {
                return 2;
            }
            if (this.faultLevel == 3) {
                return 3;
            }
        }
        else if (this.fanSpeed == 4) {
            if (this.faultLevel == 1) {
                return 1;
            }
            if (this.faultLevel == 2) {
                return 2;
            }
            if (this.faultLevel == 3) {
                return 3;
            }
            if (this.faultLevel == 4) {
                return 4;
            }
        }
        return Integer.MIN_VALUE;
    }

    public String getFaultText() {
        if (this.fanSpeed == Integer.MIN_VALUE) {
            return "";
        }
        int lvl = getFaultLevel();
        // getFaultLevel returns either a level of at least 1 or Integer.MIN_VALUE, so this test
        // only catches the unmapped case.
        if (lvl <= 0) {
            return "";
        }
        // The level indexes the fan-speed strings when fanSpeed is 3 and the swing strings when it
        // is 4.
        if (this.fanSpeed == 3) {
            return SmartLinkApplication.current().getString(ControllerHelper.getFanSpeedStringId(lvl));
        }
        if (this.fanSpeed == 4) {
            return SmartLinkApplication.current().getString(ControllerHelper.getSwingStringId(lvl));
        }

        return "";
    }


    public int getModeLevel() {
        if (modeCode == 3) {
            return 1;
        }
        if (modeCode == 1) {
            return 2;
        }
        if (modeCode == 2) {
            return 3;
        }
        return -1;
    }

    public int getModeCode() {
        return modeCode;
    }


    @Override
    public String getDisplayValue() {
        if (hasDisplayContent()) {
            StringBuilder sb = new StringBuilder();

            final int bit0 = ByteUtils.extractBit(faultBits, 0);
            if (bit0 == 1) {
                sb.append(DeviceState.getString2(R.string.switch_invalid_error));
            }

            final int bit1 = ByteUtils.extractBit(faultBits, 1);
            if (bit1 == 1) {
                // The comma goes in only if the bit 0 message is already there, so faultBits 3
                // gives "message0,message1".
                if (sb.length() > 0) sb.append(",");
                sb.append(DeviceState.getString2(R.string.temperature_probe_error));
            }

            return sb.toString();
        }
        return "";
    }

    @Override
    public boolean hasDisplayContent() {
        // The mask tests only bits 0 and 1, so faultBits 4 gives false and no text. This
        // guarantees getDisplayValue builds a non-empty string.
        return (this.faultBits & 0b00000011) > 0;
    }

    @Override
    public void onValueChanged(int byteIndex, int value) {
        // byteIndex is ignored, so every notification overwrites both fields. flagState is bit 7
        // of the value, so 0x80 gives 1.
        this.statusCode2 = value;
        this.flagState = ByteUtils.extractBit(value, 7);
    }

    /** The current dial's reading (the TVOC byte of the frame). */
    public float getCurrentValue() {
        return tvocConcentration;
    }

    /**
     * getFlowText and formatQuinary both use formatPm10, and getEnergyText and formatQuaternary
     * both use formatCo2, so each pair returns identical text.
     */
    public String getFlowText(boolean withUnit) {
        return formatPm10(withUnit);
    }

    public String getPressureText(boolean withUnit) {
        return formatFormaldehyde(withUnit);
    }

    public String getCurrentText(boolean withUnit) {
        return formatTvoc(withUnit);
    }

    public String getEnergyText(boolean withUnit) {
        return formatCo2(withUnit);
    }

    public String getRoomTempText(boolean withUnit) {
        return formatAmbientTemperature(withUnit);
    }

    public String getWaterTempText(boolean withUnit) {
        return formatDewTemperature(withUnit);
    }

    public String formatQuaternary(boolean withUnit) {
        return formatCo2(withUnit);
    }

    public String formatQuinary(boolean withUnit) {
        return formatPm10(withUnit);
    }
}

/*
 * Models an indoor unit with a fixed setpoint range of 15 to 30, starting at 15. It maps raw
 * work-mode, fan-speed and mode codes, and getDisplayValue builds a fault label from faultIndex. A
 * part-B group (keyName and indoor temperature) is serialized and parsed only when partBRead is
 * true, and copyFrom copies that group with enabled.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ByteUtils;

public class InnerUnitStatus extends HeatPumpBase {
    public int innerCode = -1;
    public boolean partBRead = false;
    public String keyName = "";
    /**
     * -1 means no fault value has been stored, and the display text is then empty.
     */
    public int faultIndex = -1;

    public InnerUnitStatus() {
        super(39);
        this.maxSetTemp = 30.0F;
        this.minSetTemp = 15.0F;
        this.setTemp = 15.0F;
    }

    @Override
    public int mapWorkMode(int mode) {
        // Raw 2 gives work mode 1; raw 1 and anything else give 0.
        switch (mode) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int mapFanSpeedCode(int fanSpeed) {
        // Raw fan codes are single bits: 1 gives 1, 2 gives 2, 4 gives 3 and 8 gives 0; any other
        // value, such as 3, gives -1.
        switch (fanSpeed) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 8:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public int mapModeIndexFor(int mode) {
        // Only 1, 2, 4, 8, 9, 10 and 16 map to an index, for example 10 to 14 and 16 to 8; the
        // listed codes 3, 5 to 7 and 11 to 15 fall through to -1 with every other value.
        switch (mode) {
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            default:
                return -1;
            case 4:
                return 3;
            case 8:
                return 4;
            case 9:
                return 6;
            case 10:
                return 14;
            case 16:
                return 8;
        }
    }

    /**
     * Copies the part-B group plus enabled, which fromJson sets to true whenever part B is read.
     */
    public void copyFrom(InnerUnitStatus other) {
        this.partBRead = other.partBRead;
        this.keyName = other.keyName;
        this.enabled = other.enabled;
        this.indoorTemp = other.indoorTemp;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("part_b_status_read", this.partBRead);
        if (this.partBRead) {
            object.put("keyName", this.keyName);
            // Stored as a string; fromJson parses it back with Float.valueOf.
            object.put("indoorTemp", String.valueOf(this.indoorTemp));
        }

        return object;
    }

    @Override
    public String getDisplayValue() {
        if (this.faultIndex != -1) {
            // The label needs bytes[1] equal to 1 and takes its number from bytes[0], zero-padded
            // to two digits: 5 gives "[E05]" and 12 gives "[E12]"; any other bytes[1] gives empty
            // text.
            byte[] bytes = ByteUtils.shortToBytes(this.faultIndex);
            StringBuilder builder = new StringBuilder();
            if (bytes[1] == 1) {
                if (bytes[0] > 9) {
                    builder.append("[E" + bytes[0] + "]");
                } else {
                    builder.append("[E0" + bytes[0] + "]");
                }

                builder.append("内机故障");
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        this.partBRead = object.optBoolean("part_b_status_read", false);
        if (this.partBRead) {
            this.keyName = object.optString("keyName", "");
            this.enabled = true;
            // A missing or empty value falls back to the default temperature; a non-numeric string
            // makes Float.valueOf throw NumberFormatException.
            String indoorText = object.optString("indoorTemp", "");
            if (!TextUtils.isEmpty(indoorText)) {
                this.indoorTemp = Float.valueOf(indoorText);
            } else {
                this.indoorTemp = ResourceMapper.defaultTemperature;
            }
        }

    }
}

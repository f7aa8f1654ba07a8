/*
 * Models a temperature probe status, passing 16 to HeatPumpBase, from two raw status bytes, state1
 * and state2, where -1 means the byte has not been read. Bit 7 of state1 decides isSupported, bit
 * 0 decides isFault, and bits 4 to 6 give the error code. Bits 0 and 1 of state2 produce the
 * display text. toJson and fromJson round-trip both bytes, their hex strings and the indoor
 * temperature under the same fixed keys.
 */
package app.heatpump;

import android.text.TextUtils;

import app.util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温度探头故障状态
 */
public class TempProbeStatus extends HeatPumpBase {
    public float extraTemp5 = Float.MIN_VALUE;

    /**
     * The hasState flags record whether each byte was read. The bit getters return 0 while state1
     * is still -1.
     */
    public boolean hasState1 = false;
    public int state1 = -1;
    public String state1Hex = "";

    public boolean hasState2 = false;
    public int state2 = -1;
    public String state2Hex = "";

    public float tempStep = 5;
    public int unusedCount;

    public TempProbeStatus() {
        super(16);
        modelType = 1;
        fanSetting = 3;
        maxSetTemp = 35.0f;
        minSetTemp = 5.0f;
    }

    @Override
    public int getFanSpeed() {
        // The default fanSetting of 3 maps to 0.
        return mapFanSpeedCode(fanSetting);
    }

    @Override
    public int mapFanSpeedCode(int fsCode) {
        // The scale is reversed: 0 to 3, 1 to 2, 2 to 1 and 3 to 0. Unknown codes give -1.
        switch (fsCode) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 0;
        }
        return -1;
    }

    @Override
    public int getModeIndex() {
        // The mode index comes from modelType rather than from a separate mode field, so the
        // default modelType 1 gives 1.
        return mapModeIndexFor(modelType);
    }

    @Override
    public int mapModeIndexFor(int modelType) {
        switch (modelType) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 3:
                return 3;
        }
        return -1;
    }

    @Override
    public boolean isSupported() {
        // An unread state1 gives bit 0, so the probe counts as unsupported until that byte arrives
        // with bit 7 set.
        return getState1Bit7() == 1;
    }

    public int getState1Bit7() {
        return state1 != -1 ? ByteUtils.extractBit(state1, 7) : 0;
    }

    public int getState1Bit0() {
        return state1 != -1 ? ByteUtils.extractBit(state1, 0) : 0;
    }

    public boolean isFault() {
        return getState1Bit0() == 1;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject object = super.toJson();
        // The read flag is always written, but the value and hex string only when the byte was
        // read. fromJson relies on this and checks the flag before reading them.
        object.put("result01H_status_read", hasState1);
        if (hasState1) {
            object.put("result01H_fullStateByteHexString", state1Hex);
            object.put("result01H", state1);
        }

        object.put("result02H_status_read", hasState2);
        if (hasState2) {
            object.put("result02H_fullStateByteHexString", state2Hex);
            object.put("result02H", state2);
        }

        object.put("hasIndoorTemp", enabled);
        if (enabled) {
            // The temperature is stored as a string, and fromJson parses it back with
            // Float.valueOf.
            object.put("indoorTemp", String.valueOf(indoorTemp));
        }
        return object;
    }

    @Override
    public String getDisplayValue() {
        if (hasDisplayContent() && state2 != -1) {
            // Runs only when there is display content and state2 has been read.
            final int bit0 = ByteUtils.extractBit(state2, 0);
            final int bit1 = ByteUtils.extractBit(state2, 1);
            StringBuilder sb = new StringBuilder();
            // Bit 0 adds the short-circuit message and bit 1 the open-circuit message. When both
            // are set, they are joined with a comma.
            if (bit0 == 1) {
                sb.append("温度探头短路故障");
            }
            if (bit1 == 1) {
                if (sb.length() > 0) sb.append(",");
                sb.append("温度探头开路故障");
            }
            return sb.toString();
        }
        return "";
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        this.hasState1 = object.optBoolean("result01H_status_read", false);
        if (hasState1) {
            // If the flag is true but the value key is missing, state1 becomes 0, not -1, so the
            // bit getters then treat it as read with all bits clear.
            this.state1 = object.optInt("result01H", 0);
            this.state1Hex = object.optString("result01H_fullStateByteHexString", "");
        }

        this.hasState2 = object.optBoolean("result02H_status_read", false);
        if (hasState2) {
            this.state2 = object.optInt("result02H", 0);
            this.state2Hex = object.optString("result02H_fullStateByteHexString", "");
        }

        this.enabled = object.optBoolean("hasIndoorTemp", false);
        if (enabled) {
            final String sValue = object.optString("indoorTemp", "");
            // An empty or missing string falls back to ResourceMapper.defaultTemperature. A
            // non-numeric string makes Float.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(sValue)) {
                this.indoorTemp = Float.valueOf(sValue);
            } else {
                this.indoorTemp = ResourceMapper.defaultTemperature;
            }
        }
    }

    @Override
    public int getErrorCode() {
        if (state1 != -1) {
            final int jaoValue = ByteUtils.extractBit(state1, 4);
            final int luoValue = ByteUtils.extractBit(state1, 5);
            final int yaValue = ByteUtils.extractBit(state1, 6);
            // Bit 4 takes priority over bit 5, and bit 5 over bit 6. For example, state1 0x30,
            // with bits 4 and 5 set, returns 3. If none of these bits is set, or state1 is unread,
            // the result is 0.
            if (jaoValue == 1) {
                return 3;
            }
            if (luoValue == 1) {
                return 2;
            }
            if (yaValue == 1) {
                return 1;
            }
        }
        return 0;
    }
}

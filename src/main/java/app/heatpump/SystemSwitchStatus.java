/*
 * Extends electrical readings with a part-B value, serialized only when its flag is true and its
 * hex is non-empty, and a systemSwitchStatus that is always serialized. copyFrom merges only the
 * part-B group from another instance.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSwitchStatus extends ElectricalReadings {
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative, so these start just
     * above zero.
     */
    public float value1 = Float.MIN_VALUE;
    public float value2 = Float.MIN_VALUE;
    public float value3 = Float.MIN_VALUE;
    public float value4 = Float.MIN_VALUE;
    public float value5 = Float.MIN_VALUE;
    public float value6 = Float.MIN_VALUE;
    public float value7 = Float.MIN_VALUE;
    public boolean partBRead = false;
    public String partBStateHex = "";
    public int partBValue = 0;
    public int systemSwitchStatus = 0;

    public SystemSwitchStatus() {
        super(62);
    }

    /**
     * systemSwitchStatus is not copied and keeps its own value.
     */
    public void copyFrom(SystemSwitchStatus other) {
        this.partBRead = other.partBRead;
        this.partBStateHex = other.partBStateHex;
        this.partBValue = other.partBValue;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("part_b_status_read", this.partBRead);
        object.put("part_b_fullStateByteHexString", this.partBStateHex);
        if (this.partBRead && !TextUtils.isEmpty(this.partBStateHex)) {
            object.put("part_b_stuction", this.partBValue);
        }

        object.put("systemSwitchStatus", this.systemSwitchStatus);
        return object;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        this.partBRead = object.optBoolean("part_b_status_read", false);
        this.partBStateHex = object.optString("part_b_fullStateByteHexString", "");
        if (this.partBRead && !TextUtils.isEmpty(this.partBStateHex)) {
            // A missing key in a present block gives -1; a skipped block keeps the earlier value.
            this.partBValue = object.optInt("part_b_stuction", -1);
        }

        // Read on every call, defaulting to 0 when absent.
        this.systemSwitchStatus = object.optInt("systemSwitchStatus", 0);
    }
}

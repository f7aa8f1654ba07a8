/*
 * Adds one read block to a power-meter state: a read flag, a hex dump and phaseType, serialized
 * under result0000H_ keys and botelv. phaseType is written and read only when the flag is true and
 * the hex is non-empty, and copyFrom copies exactly these three fields.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusReadResult extends PowerMeterState {
    public boolean resultRead = false;
    public String fullStateHex = "";

    public StatusReadResult() {
        super(35);
    }

    public void copyFrom(StatusReadResult other) {
        this.resultRead = other.resultRead;
        this.fullStateHex = other.fullStateHex;
        this.phaseType = other.phaseType;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // Builds the key result0000H_status_read; fromJson builds the same text.
        object.put(new String("result") + "0000H_status_read", this.resultRead);
        object.put(new String("result") + "0000H_fullStateByteHexString", this.fullStateHex);
        if (this.resultRead && !TextUtils.isEmpty(this.fullStateHex)) {
            object.put("botelv", this.phaseType);
        }

        return object;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        this.resultRead = object.optBoolean(new String("result") + "0000H_status_read", false);
        this.fullStateHex = object.optString(new String("result") + "0000H_fullStateByteHexString", "");
        if (this.resultRead && !TextUtils.isEmpty(this.fullStateHex)) {
            // A missing key gives -1; when the block is skipped, phaseType keeps its earlier
            // value.
            this.phaseType = object.optInt("botelv", -1);
        }

    }
}

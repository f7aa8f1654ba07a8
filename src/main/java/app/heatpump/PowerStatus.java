/*
 * Extends a power-meter state with two separately read blocks. The result block holds active,
 * reactive and apparent power and power factor. The part-B block holds phase currents and
 * voltages, base frequency and line voltages. Each block has its own read flag and hex dump.
 * toJson and fromJson handle a block's values only when its flag is true and its hex is non-empty,
 * and copyResultRead and copyPartB each merge one block from another instance without touching the
 * other.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerStatus extends PowerMeterState {
    public boolean resultRead = false;
    public String fullStateHex = "";
    public boolean partBRead = false;
    public String partBStateHex = "";

    public PowerStatus(int type) {
        super(type);
    }

    /**
     * Copies only the result block with its flag and hex; part-B fields stay unchanged.
     */
    public void copyResultRead(PowerStatus other) {
        this.resultRead = other.resultRead;
        this.fullStateHex = other.fullStateHex;
        this.activePower = other.activePower;
        this.powerFactor = other.powerFactor;
        this.powerAux = other.powerAux;
        this.voltageAux = other.voltageAux;
    }

    /**
     * Copies only the part-B block with its flag and hex; result-block fields stay unchanged.
     */
    public void copyPartB(PowerStatus other) {
        this.partBRead = other.partBRead;
        this.partBStateHex = other.partBStateHex;
        this.currentA = other.currentA;
        this.currentB = other.currentB;
        this.currentC = other.currentC;
        this.voltageA = other.voltageA;
        this.voltageB = other.voltageB;
        this.voltageC = other.voltageC;
        this.currentAux = other.currentAux;
        this.voltageAB = other.voltageAB;
        this.voltageCB = other.voltageCB;
        this.voltageAC = other.voltageAC;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // Builds the key result0164H_status_read; fromJson must build the same text for the round
        // trip to work.
        object.put(new String("result") + "0164H_status_read", this.resultRead);
        object.put(new String("result") + "0164H_fullStateByteHexString", this.fullStateHex);
        if (this.resultRead && !TextUtils.isEmpty(this.fullStateHex)) {
            // JSON keys differ from field names: reactive_power carries powerFactor,
            // apparent_power carries powerAux, and power_factor carries voltageAux.
            object.put("active_power", this.activePower);
            object.put("reactive_power", this.powerFactor);
            object.put("apparent_power", this.powerAux);
            object.put("power_factor", this.voltageAux);
        }

        object.put("part_b_status_read", this.partBRead);
        object.put("part_b_fullStateByteHexString", this.partBStateHex);
        if (this.partBRead && !TextUtils.isEmpty(this.partBStateHex)) {
            // dianliuA to C carry currentA to C, dianyaA to C carry voltageA to C, and
            // base_frequency carries currentAux.
            object.put("dianliuA", this.currentA);
            object.put("dianliuB", this.currentB);
            object.put("dianliuC", this.currentC);
            object.put("dianyaA", this.voltageA);
            object.put("dianyaB", this.voltageB);
            object.put("dianyaC", this.voltageC);
            object.put("base_frequency", this.currentAux);
            object.put("dianyaA_B", this.voltageAB);
            object.put("dianyaC_B", this.voltageCB);
            object.put("dianyaA_C", this.voltageAC);
        }

        return object;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        // The flag and hex are overwritten on every call, but a block's value fields keep their
        // earlier values when the block is skipped.
        this.resultRead = object.optBoolean(new String("result") + "0164H_status_read", false);
        this.fullStateHex = object.optString(new String("result") + "0164H_fullStateByteHexString", "");
        if (this.resultRead && !TextUtils.isEmpty(this.fullStateHex)) {
            // A missing key in a present block becomes -1.
            this.activePower = (float)object.optDouble("active_power", -1.0);
            this.powerFactor = (float)object.optDouble("reactive_power", -1.0);
            this.powerAux = (float)object.optDouble("apparent_power", -1.0);
            this.voltageAux = (float)object.optDouble("power_factor", -1.0);
        }

        this.partBRead = object.optBoolean("part_b_status_read", false);
        this.partBStateHex = object.optString("part_b_fullStateByteHexString", "");
        if (this.partBRead && !TextUtils.isEmpty(this.partBStateHex)) {
            this.currentA = (float)object.optDouble("dianliuA", -1.0);
            this.currentB = (float)object.optDouble("dianliuB", -1.0);
            this.currentC = (float)object.optDouble("dianliuC", -1.0);
            this.voltageA = (float)object.optDouble("dianyaA", -1.0);
            this.voltageB = (float)object.optDouble("dianyaB", -1.0);
            this.voltageC = (float)object.optDouble("dianyaC", -1.0);
            this.currentAux = (float)object.optDouble("base_frequency", -1.0);
            this.voltageAB = (float)object.optDouble("dianyaA_B", -1.0);
            this.voltageCB = (float)object.optDouble("dianyaC_B", -1.0);
            this.voltageAC = (float)object.optDouble("dianyaA_C", -1.0);
        }

    }
}

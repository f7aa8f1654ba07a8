package app.device.command;

import app.address.DeviceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest control-center sync record of a device (cloud "app.controlcenter.data.sync.download.latest"):
 * the energy counted up to timeEnd (ms), from which the reader adds the hourly values after it.
 */
public class DeviceRecord extends DeviceBase {
    public String totalDianLiang = "0";
    public long timeEnd = 0;

    public DeviceRecord() {
        typeName = "DeviceRecord";
    }

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        totalDianLiang = json.optString("total_dianliang", "0");
        timeEnd = json.optLong("time_end", 0);
        recordId = json.optLong("record_id", -1);
    }
}

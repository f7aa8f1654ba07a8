/*
 * Extends the device controller object with banner, version and record id text read from JSON.
 */
package app.device.command;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 extends DeviceControllerObject {
	public String bannerLog = "";

	public String deviceVersion = "";

	public String recordId = "";

	public String extraInfo = "";

	public DeviceInfo2() {
	}
	
	@Override
    public void readFromJson(JSONObject jsonobject)
        throws JSONException
    {
        super.readFromJson(jsonobject);
        bannerLog = jsonobject.optString("banner_log", "").trim();
        deviceVersion  = jsonobject.optString("device_version", "");
        recordId  = jsonobject.optString("record_id", "");
        // This runs after super's parse, so id is always -1 whatever the JSON holds; the record id
        // is kept only in the string recordId.
        id = -1L;
    }
}

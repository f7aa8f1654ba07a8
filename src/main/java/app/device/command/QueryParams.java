/*
 * Bundles the options of a picker query (room, mode, category filters, which kinds of item to
 * include, a target device) and converts them to and from a flat JSON object. fromJson and toJson
 * use the same keys, so a round trip keeps every instance field. The defaults differ, though: a
 * new instance includes devices, scenes and power-help entries and supports the 2.4g scene
 * conversion, while fromJson treats any missing flag as false and a missing mode as 2 instead of
 * 1.
 */
package app.device.command;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParams {
    /** bParam selectors of the key pickers: keep only / leave out the keys whose kind is in extraJson's bParamList. */
    public static int unsetIntMin = Integer.MIN_VALUE;
    /**
     * One above unsetIntMin, so the two compare unequal and neither one equals -1, the bParam
     * default.
     */
    public static int unsetIntMinPlusOne = Integer.MIN_VALUE + 1;
    public int chooseMode = 1;
    public boolean includeDevice = true;
    public boolean includeScene = true;
    public boolean includeBleDevice = false; // 包含蓝牙设备
    public boolean includeRoomOnly = false;
    public boolean includeDeviceLink = false;
    public boolean includeDeviceMacro = false;
    public boolean includeDeviceCWP = false;
    public String room = "";
    /**
     * -1 is the default for dalei, bParam, from and deviceSid alike, both as the field's initial
     * value and in fromJson.
     */
    public int dalei = -1;
    public String daleiList = "";
    public int bParam = -1;
    /**
     * Stays null unless fromJson finds "extraJSONParam"; toJson leaves the key out while it is
     * null.
     */
    public JSONObject extraJson = null;
    public String deviceMac = "";
    public int from = -1;
    public long deviceSid = -1;
    public boolean includeDeviceMultifunction = false;
    public boolean includeDevicePowerHelp = true;
    public boolean includeStudyCodeOnly = false;
    public String protocolTypeList = "";
    public boolean supportScene24gConvert = true;
    public boolean supportBlePowerOn = false;

    public QueryParams() {
    }

    /**
     * Text that does not parse returns the instance with its field defaults. If "extraJSONParam"
     * is present but is not an object, getJSONObject throws, but every other field has already
     * been read by then.
     */
    public static QueryParams fromJson(String source) {
        QueryParams qp = new QueryParams();
        try {
            JSONObject object = new JSONObject(source);
            qp.room = object.optString("roomParam", "");
            qp.chooseMode = object.optInt("chooseModeParam", 2);
            qp.dalei = object.optInt("daleiParam", -1);
            qp.bParam = object.optInt("bParam", -1);
            qp.includeDevice = object.optBoolean("includeDevice", false);
            qp.includeBleDevice = object.optBoolean("includeBleDevice", false);
            qp.from = object.optInt("from", -1);
            qp.daleiList = object.optString("daleiListParam", "");
            qp.deviceMac = object.optString("device_mac", "");
            qp.includeScene = object.optBoolean("includeScene", false);
            qp.includeRoomOnly = object.optBoolean("includeRoomOnly", false);
            qp.includeDeviceLink = object.optBoolean("includeDeviceLink", false);
            qp.includeDeviceMacro = object.optBoolean("includeDeviceMacro", false);
            qp.includeDeviceCWP = object.optBoolean("includeDeviceCWP", false);
            qp.deviceSid = object.optLong("deviceSid", -1);
            qp.includeDeviceMultifunction = object.optBoolean("includeDeviceMultifunction", false);
            qp.includeDevicePowerHelp = object.optBoolean("includeDevicePowerHelp", false);
            qp.includeStudyCodeOnly = object.optBoolean("includeStudyCodeOnly", false);
            qp.protocolTypeList = object.optString("device_protocol_type_isList", "");
            // The JSON key spells this "supportScene2_4gConvert" while the field name drops the
            // underscore; toJson writes the same key.
            qp.supportScene24gConvert = object.optBoolean("supportScene2_4gConvert", false);
            qp.supportBlePowerOn = object.optBoolean("supportBlePowerOn", false);
            if (object.has("extraJSONParam")) {
                qp.extraJson = object.getJSONObject("extraJSONParam");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qp;
    }

    /**
     * Writes every field except a null extraJson, so output from a fresh instance carries the
     * constructor defaults, and fromJson reads them back unchanged.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("roomParam", this.room);
        result.put("chooseModeParam", this.chooseMode);
        result.put("daleiParam", this.dalei);
        result.put("bParam", this.bParam);
        result.put("includeScene", this.includeScene);
        result.put("from", this.from);
        result.put("daleiListParam", this.daleiList);
        result.put("device_mac", this.deviceMac);
        result.put("includeDevice", this.includeDevice);
        result.put("includeBleDevice", this.includeBleDevice);
        result.put("includeRoomOnly", this.includeRoomOnly);
        result.put("includeDeviceLink", this.includeDeviceLink);
        result.put("includeDeviceMacro", this.includeDeviceMacro);
        result.put("includeDeviceCWP", this.includeDeviceCWP);
        result.put("deviceSid", this.deviceSid);
        result.put("includeDeviceMultifunction", this.includeDeviceMultifunction);
        result.put("includeDevicePowerHelp", this.includeDevicePowerHelp);
        result.put("includeStudyCodeOnly", this.includeStudyCodeOnly);
        result.put("device_protocol_type_isList", this.protocolTypeList);
        result.put("supportScene2_4gConvert", this.supportScene24gConvert);
        result.put("supportBlePowerOn", this.supportBlePowerOn);
        if (this.extraJson != null) {
            result.put("extraJSONParam", this.extraJson);
        }
        return result;
    }

}

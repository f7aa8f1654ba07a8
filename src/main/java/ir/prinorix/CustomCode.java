/*
 * Wraps a JSON key's "one" text as a single custom key, whose code is also what both display
 * methods return.
 */
package ir.prinorix;

import app.device.command.DeviceKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomCode extends BaseKey {
    public String code;
    public int protocolType = DeviceKey.DEFAULT_PROTOCOL_TYPE;

    public static List<CustomCode> parseList(JSONObject keyObject) {
        List<CustomCode> list = new ArrayList(39);
        String oneStr = keyObject.optString("one");
        // The prefix 所有码: is four characters, so substring(4) removes exactly it; other text is
        // kept whole, and a missing "one" gives an empty code.
        if (oneStr.startsWith("所有码:")) {
            oneStr = oneStr.substring(4);
        }
        CustomCode key = new CustomCode();
        key.code = oneStr;
        key.type = 1;
        key.index = 1;
        key.secondaryText = "";
        list.add(key);
        return list;
    }

    @Override // ir.prinorix.BaseKey
    public String getSecondaryDisplay() {
        return this.code;
    }

    @Override // ir.prinorix.BaseKey
    public String getDisplayName() {
        return this.code;
    }
}

/*
 * Holds the devices of one registry keyed by a "protocol_seq" string, together with a read range
 * and lookups for error texts. putDevice and findDevice build the key the same way and fold
 * sequence numbers above 1000 down by 1000, so both methods reach the same entry. Every method
 * here that touches the map synchronizes on the instance. The min and max fields start at
 * Float.MIN_VALUE, which rangeText turns into either an empty string or the default text.
 */
package app.heatpump;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.device.command.BusCwpRule;
import com.jalrolor.app.smartlink.R;

/**
 * Registry of devices keyed by protocol type and sequence number.
 */

public class DeviceRegistry extends SensorReading {
    /**
     * Float.MIN_VALUE is the unset marker that rangeText compares against exactly; any real
     * reading replaces it.
     */
    public float maxTemp = Float.MIN_VALUE;
    public float minTemp = Float.MIN_VALUE;

	public float temperature = -1;

	public float humidity = -1;

	// Map: <"protocolType_seq", Device>
	public HashMap<String,BusCwpRule.ProtocolQuery> devices = new HashMap<>();
	
    /** The lower end of the read range, one decimal in the default locale ("" when unset and blankWhenUnset). */
    public String getFirstText(boolean blankWhenUnset) {
        return rangeText(minTemp, blankWhenUnset);
    }

    /** The upper end of the read range, like getFirstText. */
    public String getSecondText(boolean blankWhenUnset) {
        return rangeText(maxTemp, blankWhenUnset);
    }

    private static String rangeText(float value, boolean blankWhenUnset) {
        if (value == Float.MIN_VALUE) {
            return blankWhenUnset ? "" : getDefaultText();
        }
        // The format follows the default locale, so 21.0f prints as "21.0" under an English
        // locale.
        return String.format("%.1f", value);
    }

	public DeviceRegistry(int protocolType) {
		super(protocolType);
	}

    /**
     * Devices are written in HashMap key order, not insertion order. A JSONException ends the
     * loop, and the array keeps only the devices written before it.
     */
    public synchronized void writeAllToJson(JSONArray jsonArray) {
        try {
            Set<String> set = devices.keySet();
            for (String key : set) {
                BusCwpRule.ProtocolQuery device = devices.get(key);
                jsonArray.put(device.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is new, so callers can change it without touching the map, but the device objects
     * in it are the ones the map holds.
     */
    public synchronized List<BusCwpRule.ProtocolQuery> getAllDevices() {
        List<BusCwpRule.ProtocolQuery> result = new ArrayList<>(devices.size());
        Set<String> set = devices.keySet();
        for (String key : set) {
            BusCwpRule.ProtocolQuery device = devices.get(key);
            result.add(device);
        }
        return result;
    }

    public synchronized BusCwpRule.ProtocolQuery findDevice(Integer protocol, Integer seq) {
		// 转换重复的序号
        if (seq > 1000) {
            seq -= 1000;
        }
        // Example: protocol 98 with seq 1003 becomes key "98_3", the same entry as seq 3.
        String key = protocol + "_" + seq;
        return devices.get(key);
    }

    public synchronized boolean hasDevices() {
        return devices.size() > 0;
    }

    public synchronized void putDevice(Integer protocol, Integer seq, BusCwpRule.ProtocolQuery controller) {
        if (seq > 1000) {
            seq -= 1000;
        }
        String key = protocol + "_" + seq;
        devices.put(key, controller);
    }

	/**
	 * Indexed directly by error code 0..9 in getErrorText.
	 */
	public static final int ERROR_CODES[] = new int[] { 
		R.string.super_repeater_error_00,
		R.string.super_repeater_error_01,
		R.string.super_repeater_error_02,
		R.string.super_repeater_error_03,
		R.string.super_repeater_error_04,
		R.string.super_repeater_error_05,
		R.string.super_repeater_error_06,
		R.string.super_repeater_error_07,
		R.string.super_repeater_error_08,
		R.string.super_repeater_error_09};
	public static String getErrorText(Context context, int errCode) {
		// Code 1 gets the success message instead of ERROR_CODES[1]. Codes up to 9 use the table
		// and codes above 9 use the unknown text, both formatted with the number, so code 5 gives
		// error_05's text with 5.
		if (errCode == 1) {
			return context.getString(R.string.msg_op_successed);
		} else if (errCode <= 9) {
			final String error = context.getString(ERROR_CODES[errCode]);
			return context.getString(R.string.format_super_repeater_error_code, error, errCode);
		} else {
            return context.getString(R.string.format_super_repeater_error_code,
                    context.getString(R.string.super_repeater_error_unknown), errCode);
		}
	}
}

package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.res.Resources;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.toast.SmartLinkApplication;

/**
 * A class representing the state of a device.
 */
public class DeviceState {
	
	/**
	 * JSON text this state was read from.
	 */
	public String jsonText = "";
	/**
	 * This field affects state validation.
	 */
	public boolean stateValid = false;
	/**
	 * This field affects state validation. 全信状态的最后时间
	 */
	public long lastUpdateTime = -1;
	
	
	
	public int deviceProtocol;
	/**
	 * Raw state bytes.
	 */
	public byte[] rawBytes;
	/**
	 * State payload, usually an object.
	 */
	public Object payload;
	/**
	 * Heximal text of the state bytes.
	 */
	public String hexText;
	/**
	 * 全信报文的Hex字符串
	 */
	public String fullStateHexString = "";
	
	/**
	 * 第二个全信报文的Hex字符串
	 */
	public String fullState2HexString = "";
	
	/**
	 * 是否含有全信报文
	 */
	public boolean fullStated = false;
	
	
	
	
	/**
	 * 最后刷新时间
	 */
	public long lastRefreshTime = -1;
	/**
	 * The device is currently connected or not.
	 */
	public boolean connected = false;
	/**
	 * Addtional information.
	 */
	public String extraInfo = "";
	
	/**
	 * Corresponding parent state, sometimes not available.
	 */
	public DeviceState parent = null;
	/**
	 * The session ID of a device.
	 */
	public long sessionId = -1;
	/**
	 * 状态码，大于0时表示有状态码
	 */
	public int statusCode = -1;
	
	
	/**
	 * {@link Integer#MIN_VALUE} means unavailable; Otherwise, it is available
	 */
	public int rawValue = Integer.MIN_VALUE;

	public boolean dirty = false;
	
	/**
	 * 转为json，只保存了4个字段
	 */
	public JSONObject toJson() throws JSONException{
		// Only these four fields are saved. Every other field is back at its default after a round
		// trip.
		JSONObject states = new JSONObject();
		states.put("device_protocol", this.deviceProtocol);
		states.put("fullStateByteHexString", this.fullStateHexString);
		states.put("lastTimeForFullStated", this.lastUpdateTime);
		states.put("sid", this.sessionId);

		return states;
	}
	
	/**
	 * 从json读取字段的值
	 */
	public void fromJson(JSONObject jsonState){
		// Missing keys read as "" or -1, so an empty object gives protocol -1 and lastUpdateTime
		// -1.
		this.jsonText = jsonState.toString();
		this.fullStateHexString = jsonState.optString("fullStateByteHexString","");
		this.lastUpdateTime = jsonState.optLong("lastTimeForFullStated", -1);
		this.deviceProtocol = jsonState.optInt("device_protocol", -1);
		this.sessionId = jsonState.optLong("sid", -1);
		
	}

	/**
	 * 构造函数，根据deviceType设定设备类型
	 * @param deviceType 设备类型
	 */
	public DeviceState(int deviceType) {
		
		this.deviceProtocol = deviceType;

	}
	
	public String getEmptyText() {
		return getString2(R.string.thermo_empty_hint);
	}
	public static String getNoValueText() {
		return getString2(R.string.no_value_hint);
	}
	public static String getDefaultText() {
		return getString2(R.string.thermo_default_hint);
	}
	
	/**
	 * 显示原始值的字符串
	 */
	public String getRawValueText() {
		String resultStr = "";
		if (hasRawValue()) {
			resultStr = String.valueOf(rawValue);
		} 
		return resultStr;
	}
	/**
	 * 此时应显示的字符串
	 */
	public String getDisplayValue() {
		// A positive status code hides the raw value. With neither a status code nor a raw value,
		// the result is "".
		if (hasStatusCode()) {
			return getEmptyText();
		} 
		else {
			return getRawValueText();
		}
		
	}
	/**
	 * 是否有状态码
	 */
	public boolean hasStatusCode() {
		return statusCode > 0;
	}
	/**
	 * 原始值是否不是Integer.MIN_VALUE
	 */
	public boolean hasRawValue() {
		return rawValue != Integer.MIN_VALUE;
	}
	/**
	 * 是否有可显示的内容（非空且不是默认文字）
	 */
	public boolean hasDisplayContent() {
		// Without a status code or raw value, this class's getDisplayValue returns "", giving
		// false. Only subclass overrides of getDisplayValue can make this true.
		if (hasStatusCode()) {
			return true;
		}
		if (hasRawValue()) {
			return true;
		}
		String displayText = getDisplayValue();
		return (displayText.length() > 0 && !displayText.equals(getDefaultText()));
		
	}

	/**
	 * 状态有效且全信时间在30分钟以内
	 */
	public boolean isFresh() {
		// 1800000 ms is 30 minutes. With lastUpdateTime -1, the difference exceeds the limit, so
		// the state is never fresh.
		return stateValid && new Date().getTime() - lastUpdateTime <= 1800000L;
	}

	public static String formatTemperature(float temperature) {
		return (temperature == Float.MIN_VALUE?"--°C":String.format("%.1f°C" , temperature));
	}
	
	/**
	 * 返回保留一位小数后的小数位数字
	 */
	public static float getDecimalDigit(float f1) {
		// Rounds to one decimal first, so 3.46 becomes "3.5" and returns 5.
		String pointStr = String.format(Locale.US, "%.1f", f1);
		String name = pointStr.substring(pointStr.indexOf(".") + 1,
				pointStr.length());
		return Integer.valueOf(name);
	}
	
	/**
	 * 右移index位后取最低位
	 * @param sumByte 检查的数值
	 * @param index 待检查的位 ，0为最低
	 * @return 待检查的位结果 值，为 1 或者 0
	 */
	public static byte extractBit(int sumByte, int index) {
    	// Example: extractBit(0b1010, 1) returns 1.
    	return (byte)((sumByte>>index)&0x01);
    }
	
	/**
	 * 右移index位后取最低两位
	 * @param sumByte 检查的数值
	 * @param index 待检查的两位中的低位 ，0为最低
	 * @return 待检查的两位结果值，为 0 到 3
	 */
	public static byte extractBits(int sumByte, int index) {
    	// Example: extractBits(0b1100, 2) returns 3.
    	return (byte)((sumByte>>index)&0x03);
    }
	
	public static String getString2(int resId) {
		// Non-positive ids return "" without touching the application instance.
		if (resId > 0) {
			return SmartLinkApplication.current().getString(resId);
		} else {
			return "";
		}
	}
	
	public static String[] getStringArray2(int resId) {
		// Non-positive ids return null, so callers must handle null.
		if (resId > 0) {
            return SmartLinkApplication.current().getResources().getStringArray(resId);
        } else {
            return null;
        }
     }

	/**
	 * 返回应用的Resources
	 */
	protected Resources getResources2() {
		return SmartLinkApplication.current().getResources();
	}

}

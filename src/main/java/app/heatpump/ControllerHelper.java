/*
 * Static helpers that turn heat-pump readings into display levels, map level and setting codes to
 * string resources, and set connection, switch and digit icons. Float.MIN_VALUE is the shared
 * unknown marker: the six-band level helpers return Integer.MIN_VALUE for it, formatValue prints
 * "--", and updateDigitIcons blanks its tens and units digits. getRoomTempLevel and
 * getWaterTempLevel pick their comfort band from the current calendar month. They return codes
 * (100-102 for room, 102/104/105 for water) that getCoolingModeStringId and getHeatingModeStringId
 * turn into text.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.widget.ImageView;

import java.util.Calendar;
import java.util.Locale;

import app.util.DebugLog;

public class ControllerHelper {
	
	/**
	 * Digit images indexed by digit value 0-9. updateDigitIcons looks up the tens, units and first
	 * decimal digit here, so the array must keep exactly ten entries in digit order.
	 */
	public final static int[] iconResIds = new int[] {
		R.drawable.cc_001, 	R.drawable.cc_002, R.drawable.cc_003,
		R.drawable.cc_004, R.drawable.cc_005,
		R.drawable.cc_006, R.drawable.cc_007,
		R.drawable.cc_008, R.drawable.cc_009, R.drawable.cc_010 };
	
	
	/**
	 * 根据“当前温度一段”求当前档位
	 * @param indoorTemperature 为Float.MIN_VALUE时表示未知
	 */
	public static int getRoomTempLevel(float indoorTemperature) {
		// An unknown reading (Float.MIN_VALUE) is replaced by -2147483648, so it falls below every
		// band and takes the below-range branch, returning 100.
		indoorTemperature = indoorTemperature==Float.MIN_VALUE?-2147483648:indoorTemperature;
		int mLevel = 0;
		// Calendar.MONTH is zero-based and is compared with Calendar constants, so no offset is
		// needed. The month comes from a calendar in the default time zone.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);//0-11
		// June to August use the 22-28 band, both ends inclusive: 25.0 gives 102, 21.9 gives 100
		// and 28.1 gives 101.
		if((currentMonth == Calendar.JUNE)
				||(currentMonth == Calendar.JULY)
				||(currentMonth == Calendar.AUGUST)){
			//热季
			if(indoorTemperature <=28f&&indoorTemperature >= 22f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 22f){
				mLevel = 100;//冷
			}else{
				mLevel = 101;//热
			}
		}else if((currentMonth == Calendar.DECEMBER)
				||(currentMonth == Calendar.JANUARY)
				||(currentMonth == Calendar.FEBRUARY)){
			//冷季
			if(indoorTemperature <=24f&&indoorTemperature >= 16f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 16f){
				mLevel = 100;//冷
			}else{
				mLevel = 101;//热
			}
		}else{
			//在其它月份
			if(indoorTemperature <=28f&&indoorTemperature >= 20f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 20f){
				mLevel = 100;//冷
			}else{
				mLevel = 101;//热
			}

		}
		return mLevel;
	}
	
	
	
	/**
	 * 根据“当前水温一段”求当前档位
	 * @param indoorTemperature 为Float.MIN_VALUE时表示未知
	 */
	public static int getWaterTempLevel(float indoorTemperature) {
		// Uses the same unknown handling and month selection as getRoomTempLevel, but the below
		// and above codes are 104 and 105. getHeatingModeStringId maps these, while
		// getCoolingModeStringId treats them as unknown.
		indoorTemperature = indoorTemperature==Float.MIN_VALUE?-2147483648:indoorTemperature;
		int mLevel = 0;
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);//0-11
		if((currentMonth == Calendar.JUNE)
				||(currentMonth == Calendar.JULY)
				||(currentMonth == Calendar.AUGUST)){
			//热季
			if(indoorTemperature <=80f&&indoorTemperature >= 40f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 40f){
				mLevel = 104;//冷
			}else{
				mLevel = 105;//热
			}
		}else if((currentMonth == Calendar.DECEMBER)
				||(currentMonth == Calendar.JANUARY)
				||(currentMonth == Calendar.FEBRUARY)){
			//冷季
			if(indoorTemperature <=60f&&indoorTemperature >= 30f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 30f){
				mLevel = 104;//冷
			}else{
				mLevel = 105;//热
			}
		}else{
			//在其它月份
			if(indoorTemperature <=60f&&indoorTemperature >= 40f){
				mLevel = 102;//舒适
			}else if(indoorTemperature < 40f){
				mLevel = 104;//冷
			}else{
				mLevel = 105;//热
			}
			
		}
		return mLevel;
	}
	/**
	 * 压力档位
	 * @param pressure
	 */
	public static int getPressureLevel(float pressure) {
		int level = 0;
		// Unknown returns Integer.MIN_VALUE before any band test. Six bands follow, with inclusive
		// upper bounds at 0.08, 0.12, 0.2, 0.3 and 0.4: 0.15 gives 3. NaN fails every comparison,
		// so it lands in level 6. getHchoLevel reuses these limits.
		if (pressure==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
			
		}
		if(pressure <=0.08){
			level = 1; 
		}else if(pressure<=0.12){
			level = 2;
		}else if(pressure<=0.2){
			level = 3;
		}else if(pressure<=0.3){
			level = 4;
		}else if(pressure<=0.4){
			level = 5;
		}else{
			level = 6;
		}
		return level;
	}
	
	/**电流
	 *  
	 */
	public static int getCurrentLevel(float current) {
		int level = 0;
		// Bands end at 0.05, 0.1, 0.5, 1 and 4: 2.5 gives 5. getTvocLevel reuses these limits, so
		// changing them changes TVOC levels too.
		if (current==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
		}
		if(current<=0.05){
			level = 1;
		}else if(current<=0.1){
			level = 2;
		}else if(current<=0.5){
			level = 3;
		}else if(current<=1){
			level = 4;
		}else if(current<=4){
			level = 5;
		}else{
			level = 6;
		}
		return level;
	}
	
	/**
	 * 瞬时功率kW
	 */
	public static int getPowerLevel(float power){
		int level = 0;
		// Bands end at 40, 45, 50, 55 and 60: 47 gives 3, 60 gives 5 and 60.1 gives 6.
		if (power==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
		}
		if (power <= 40) {
			level = 1;
		} else if (power <= 45) {
			level = 2;
		} else if (power <= 50) {
			level = 3;
		} else if (power <= 55) {
			level = 4;
		} else if (power <= 60) {
			level = 5;
		} else {
			level = 6;
		}
		return level;
	}
	/**日能耗 kWh
	 *
	 *  */
	public static int getEnergyLevel(float energy){
		int level = 0;
		// Bands end at 50, 150, 250, 350 and 420: 150 gives 2 and 150.5 gives 3.
		if (energy==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
		}
		if(energy<=50){
			level = 1;
		}else if(energy<=150){
			level = 2;
		}else if(energy<=250){
			level = 3;
		}else if(energy<=350){
			level = 4;
		}else if(energy<=420){
			level = 5;
		}else{
			level = 6;
		}
		return level;
	}
	/**
	 * 流量
	 */
	public static int getFlowRateLevel(float flowRate){
		int level = 0;
		// Bands end at 35, 75, 115, 150 and 250. getPm2_5Level reuses them, so changing these
		// limits changes PM2.5 levels too.
		if (flowRate==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
		}
		if(flowRate<=35){
			level = 1;
		}else if(flowRate<=75){
			level = 2;
		}else if(flowRate<=115){
			level = 3;
		}else if(flowRate<=150){
			level = 4;
		}else if(flowRate<=250){
			level = 5;
		}else{
			level = 6;
		}
		return level;
	}
	
	/** PM2.5 (ug/m3) level: the 35/75/115/150/250 bands of getFlowRateLevel. */
	public static int getPm2_5Level(float pm25) {
		return getFlowRateLevel(pm25);
	}

	/** TVOC (mg/m3) level: the 0.05/0.1/0.5/1/4 bands of getCurrentLevel. */
	public static int getTvocLevel(float tvoc) {
		return getCurrentLevel(tvoc);
	}

	/** Formaldehyde (mg/m3) level: the 0.08/0.12/0.2/0.3/0.4 bands of getPressureLevel. */
	public static int getHchoLevel(float hcho) {
		return getPressureLevel(hcho);
	}

	/** Level of the noise reading (dB) the noise report passes: 50/55/60/65/70 dB bands, 1-6. */
	public static int getVoltageLevel(float db) {
		if (db == Float.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		if (db <= 50) {
			return 1;
		} else if (db <= 55) {
			return 2;
		} else if (db <= 60) {
			return 3;
		} else if (db <= 65) {
			return 4;
		} else if (db <= 70) {
			return 5;
		}
		return 6;
	}

	/**
	 * 功率因数
	 */
	public static int getPowerFactorLevel(float powerFactor){
		int level = 0;
		// Bands go in steps of 0.1 from 0.5 to 0.9: 0.85 gives 5, and anything above 0.9 gives 6.
		if (powerFactor==Float.MIN_VALUE) {
			return  Integer.MIN_VALUE;
		}
		if(powerFactor<=0.5){
			level = 1;
		}else if(powerFactor<=0.6){
			level = 2;
		}else if(powerFactor<=0.7){
			level = 3;
		}else if(powerFactor<=0.8){
			level = 4;
		}else if(powerFactor<=0.9){
			level = 5;
		}else{
			level = 6;
		}
		return level;
	}
	
	
	/**
	 * 格式化decimal型的数为String。<br>
	 * （1）显示温度， format为“°C”；（2）显示气压、电流等等，format为""；
	 * @param value 待转化值
	 * @param setTT 是否添加温度符号
	 */
	public static String formatValue(float value, boolean setTT) {
		// Unknown prints "--" with no unit. Otherwise the value is rounded to one decimal in the
		// default locale, so 23.46 becomes "23.5°C" and the separator may be a comma in some
		// locales.
		return (value == Float.MIN_VALUE ? "--"
				: setTT ? String.format("%.1f°C", value) : String.format("%.1f", value));
	}
	
	/**
	 * 水温档位（102、103、104、105）对应的文字资源
	 */
	public static int getHeatingModeStringId(int work_mode) {
		// Covers the codes getWaterTempLevel returns (102, 104, 105) plus 103. Any other value,
		// including Integer.MIN_VALUE or the room codes 100 and 101, yields the unknown-level
		// text.
		int ret = R.string.heatpump_level_unknown;
		switch (work_mode) {
		case 102:
			ret = R.string.heatpump_temp_comfortable;
			break;
		case 104:
			ret = R.string.heatpump_water_cold;
			break;
		case 105:
			ret = R.string.heatpump_water_hot;
			break;
		case 103:
			ret = R.string.heatpump_temp_level_103;
			break;
		}
		return ret;
	}
	
	/**
	 * 室温档位（100到103）对应的文字资源
	 */
	public static int getCoolingModeStringId(int workMods) {
		// Counterpart for the getRoomTempLevel codes 100-102 plus 103. The water codes 104 and 105
		// and anything else fall back to the unknown text.
		int ret = R.string.heatpump_level_unknown;
		switch (workMods) {
		case 102:
			ret = R.string.heatpump_temp_comfortable;
			break;
		case 100:
			ret = R.string.heatpump_room_cold;
			break;
		case 101:
			ret = R.string.heatpump_room_hot;
			break;
		case 103:
			ret = R.string.heatpump_temp_level_103;
			break;
		}
		return ret;
	}
	
	/**
	 * 1-3 map to low, medium and high; 0, negatives and values above 3 give the unknown text.
	 */
	public static int getFanSpeedStringId(int fanSpeed) {
		int ret = R.string.heatpump_level_unknown;
		switch (fanSpeed) {
		case 1:
			ret = R.string.heatpump_level_low;
			break;
		case 2:
			ret = R.string.heatpump_level_medium;
			break;
		case 3:
			ret = R.string.heatpump_level_high;
			break;
		}
		return ret;
	}

	/**
	 * Four steps, with medium-low at 2, so index 3 here means medium, while in getFanSpeedStringId
	 * 3 means high.
	 */
	public static int getSwingStringId(int swingIndex) {
		int ret = R.string.heatpump_level_unknown;
		switch (swingIndex) {
		case 1:
			ret = R.string.heatpump_level_low;
			break;
		case 2:
			ret = R.string.heatpump_level_medium_low;
			break;
		case 3:
			ret = R.string.heatpump_level_medium;
			break;
		case 4:
			ret = R.string.heatpump_level_high;
			break;
		}
		return ret;
	}
	
	/**
	 * Indexes 1-6 map to the six grade strings; anything else gives the unknown text.
	 */
	public static int getTimerStringId(int timerIndex) {
		int ret = R.string.heatpump_level_unknown;
		switch (timerIndex) {
		case 1:
			ret = R.string.heatpump_grade_1;
			break;
		case 2:
			ret = R.string.heatpump_grade_2;
			break;
		case 3:
			ret = R.string.heatpump_grade_3;
			break;
		case 4:
			ret = R.string.heatpump_grade_4;
			break;
		case 5:
			ret = R.string.heatpump_grade_5;
			break;
		case 6:
			ret = R.string.heatpump_grade_6;
			break;
		}
		return ret;
	}
	
	
	/**
	 * 更新连接状态icon
	 */
	public static void updateConnectionIcon(ImageView indicatorView,
			int connectedStatus) {
		// A null view is logged and ignored instead of throwing.
		if (indicatorView == null) {
			DebugLog.debugPrint("ControllerHelper",
					"updateConnectionImageView indicatorView is null");
			return;
		}
		DebugLog.debugPrint("ControllerHelper",
				"updateConnectionImageView connectedStatus=" + connectedStatus);
		// Codes 2 and 4 share one icon. Any other code, such as 3, leaves the current image in
		// place.
		if (connectedStatus == 1) {
			indicatorView.setImageResource(R.drawable.ic_connected);
		}else if (connectedStatus == 2) {
			indicatorView.setImageResource(R.drawable.ic_connect_dismatch);
		}else if (connectedStatus == 0) {
			indicatorView.setImageResource(R.drawable.ic_disconnect);
		}else if (connectedStatus == 4) {
			indicatorView.setImageResource(R.drawable.ic_connect_dismatch);
		}
	}
	
	/**
	 * 跟新数码管的ICON
	 */
	public static void updateDigitIcons(ImageView shiImageView,
			ImageView geImageView, ImageView digitShowView, float digitValue) {
		// An unknown value blanks the tens and units images and returns early, leaving
		// digitShowView as it was.
		if (digitValue == Float.MIN_VALUE) {
			if (shiImageView != null) {
				shiImageView.setImageResource(R.drawable.cc_null);
			}
			if (geImageView != null) {
				geImageView.setImageResource(R.drawable.cc_null);
			}
			return;
		}
		// Only the magnitude is shown: -7.2 is drawn as 7.2.
		if(digitValue < 0f){
			digitValue = Math.abs(digitValue);
		}
		// Capping keeps shi within 0-9, so it always indexes inside iconResIds.
		if(digitValue > 99f){ //超过两位以99代替
			digitValue = 99f;
		}
		// Truncation, not rounding, picks the whole part: 23.47 gives shi 2 and ge 3.
		int zs = (int) digitValue;
		int shi = zs / 10;
		int ge = zs % 10;
		if (shiImageView != null) {
			shiImageView.setImageResource(iconResIds[shi]);
		}
		if (geImageView != null) {
			geImageView.setImageResource(iconResIds[ge]);
		}
		if (digitShowView != null) {
			// Locale.US guarantees a '.' separator for indexOf to find. 23.47 formats as "23.5",
			// so the decimal image shows 5.
			String pointStr = String.format(Locale.US, "%.1f", digitValue);
			int index = Integer.valueOf(pointStr.substring(pointStr.indexOf(".") + 1, pointStr.length()));
			digitShowView.setImageResource(iconResIds[index]);
		}
	}
	
		
	/**
	 * Shows the on or off switch icon according to statusStopUp; a null view is logged and
	 * skipped.
	 */
	public static void updateSwitchIcon(ImageView indicatorView, boolean statusStopUp) {
		if (indicatorView == null) {
			DebugLog.debugPrint("ControllerHelper",
					"updatePanelSwitchImageView indicatorView is null");
			return;
		}
		if (statusStopUp) {
			indicatorView.setImageResource(R.drawable.ic_switc_on_stopup);
		} else {
			indicatorView.setImageResource(R.drawable.ic_switc_off_stopup);
		}

	}
}

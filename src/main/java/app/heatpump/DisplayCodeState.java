/*
 * Heat-pump state whose display text is a two-character fault code, built from firstCode and
 * secondCode through displayCodeMap and optionally followed by defrost and hardware-alarm text. It
 * also supplies this model's mappings from raw mode and fan-speed codes, and fixes the
 * set-temperature range at 16-30. getDisplayValue relies on its own hasDisplayContent, which only
 * checks whether either code half is above zero.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.text.TextUtils;

import java.util.HashMap;

public class DisplayCodeState extends HeatPumpBase {

	/**
	 * Keys take the form "half_code": "1_n" entries give the first character and "2_n" entries the
	 * second. The same symbol sits under different numbers in each half; for example, "1_10" and
	 * "2_1" are both A.
	 */
	public static final HashMap<String, String> displayCodeMap = new HashMap<String, String>();

	static {
		displayCodeMap.put("2_1", "A");
		displayCodeMap.put("2_2", "C");
		displayCodeMap.put("2_3", "E");
		displayCodeMap.put("2_4", "H");
		displayCodeMap.put("2_5", "F");
		displayCodeMap.put("2_6", "J");
		displayCodeMap.put("2_7", "L");
		displayCodeMap.put("2_8", "P");
		displayCodeMap.put("2_9", "U");
		displayCodeMap.put("2_10", "9");
		displayCodeMap.put("2_11", "8");
		displayCodeMap.put("2_12", "7");
		displayCodeMap.put("2_13", "6");
		displayCodeMap.put("2_14", "5");
		displayCodeMap.put("2_15", "4");
		displayCodeMap.put("2_16", "3");
		displayCodeMap.put("2_17", "2");
		displayCodeMap.put("2_18", "1");
		displayCodeMap.put("2_19", "G");
		displayCodeMap.put("1_1", "1");
		displayCodeMap.put("1_2", "2");
		displayCodeMap.put("1_3", "3");
		displayCodeMap.put("1_4", "4");
		displayCodeMap.put("1_5", "5");
		displayCodeMap.put("1_6", "6");
		displayCodeMap.put("1_7", "7");
		displayCodeMap.put("1_8", "8");
		displayCodeMap.put("1_9", "9");
		displayCodeMap.put("1_10", "A");
		displayCodeMap.put("1_11", "H");
		displayCodeMap.put("1_12", "C");
		displayCodeMap.put("1_13", "J");
		displayCodeMap.put("1_14", "E");
		displayCodeMap.put("1_15", "F");
	}
    //运行模式代码，值为42时表示正在除霜
	public int modeCode;
	//故障代码的前半码
	public int firstCode;
	//故障代码的后半码
	public int secondCode;
	//报警标志，值为1的时候，要在故障码后面添加硬件故障
	public int alarmFlag;
	
	
	/**
	 * Defaults the device type to 93.
	 */
	public DisplayCodeState(){
		this(93);
	}
	public DisplayCodeState(int type) {
		super(type);
		this.modelType = 2;
		this.minSetTemp = 16.0F;
		this.maxSetTemp = 30.0F;
		this.modeCode = 0;
		this.firstCode = 0;
		this.secondCode = 0;
		this.alarmFlag = 0;
	}
	
	@Override
	public int mapModeIndexFor(int workingMode) {
		// Raw 2 gives index 1, 1 gives 4, 7 gives 7 and 0 gives 3; any other code falls back to 1.
		byte result = 1;
		if (workingMode == 2) {
            result = 1;
		} else if (workingMode == 1) {
            result = 4;
		}else if (workingMode == 0x07) {
            result = 7;
		}else if (workingMode == 0x00) {
            result = 3;
		}
		return result;
	}

	@Override
	public int mapFanSpeedCode(int fanSpeedCode) {
		// Codes 0x20, 0x30 and 0x40 give 1-3, 0x10 gives 4 and 0x50 gives 5; unlisted codes return
		// -1.
		byte result;
		if (fanSpeedCode == 0x10) {
            result = 4;
		} else if (fanSpeedCode == 0x40) {
            result = 3;
		}else if (fanSpeedCode == 0x30) {
            result = 2;
		}else if (fanSpeedCode == 0x20) {
            result = 1;
		}else if (fanSpeedCode == 0x50) {
            result = 5;
		}else  {
            result = -1;
		}
		return result;
	}

	@Override
	public int mapWorkMode(int workingMode) {
		// 2 maps to 0 and 1 maps to 1; any other value maps to 0.
		byte result = 0;
		if (workingMode == 2) {
            result = 0;
		} else if (workingMode == 1) {
            result = 1;
		}
		return result;
	}

    /**
     * modeCode为0x2A，代表正在除霜
     * @return 代码是否为 42
     */
    public boolean isModeCode42(){
    	return this.modeCode == 42;
    }
    
    /**
     * 故障报警标志
     */
    public boolean isAlarmFlagSet(){
    	return this.alarmFlag == 0x01;//1故障报警
    }
    
    @Override
    public String getDisplayValue() {
    	StringBuilder failInfo = new StringBuilder();

        if (hasDisplayContent()) {//firstCode  >0 || secondCode >0
        	// Both halves must be mapped. firstCode 3 with secondCode 5 gives "3F", but firstCode
        	// 16 has no entry, so nothing is appended.
        	String preStr = displayCodeMap.get("1_" + this.firstCode);
        	String postStr = displayCodeMap.get("2_" + this.secondCode);
        	if (!TextUtils.isEmpty(preStr) && !TextUtils.isEmpty(postStr)) {
        		failInfo.append(preStr);
        		failInfo.append(postStr);
        	}
        }

        // Defrost and alarm text are only added after a fault code, so modeCode 42 alone adds
        // nothing. With the fault above, the result is "3F" plus the defrost text, then a comma
        // and the alarm text if alarmFlag is 1.
        if (isModeCode42()) {
        	if (failInfo.length()>0) {
        		failInfo.append(getString2(R.string.defrosting)); //"除霜"
        	}
		}
        
        if (isAlarmFlagSet()) {
        	if (failInfo.length()>0) {
        		failInfo.append(",").append(getString2(R.string.hardware_alarm));//"硬件故障";
        	}
		}
        // When no fault code was built, the text comes from the inherited getDisplayValue.
        return failInfo.length() > 0 ? failInfo.toString() : super.getDisplayValue();
    }
    
    @Override
    public boolean hasDisplayContent() {
        return this.firstCode >0 || this.secondCode >0;
    }
}

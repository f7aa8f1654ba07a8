/*
 * Modbus 485 controller device that records the last command value it receives and picks hint text
 * from its status code and a bit of registerIndex.
 */
package app.heatpump;

import app.util.ByteUtils;
import app.util.DebugLog;

/**
 * Modbus 485 控制器。
 */
public class Modbus485Controller extends RangeDevice implements ValueListener {

	public int slaveAddress = -1;
	public int registerIndex = -1;
	public int lastCommand = 0;
	
	
	public Modbus485Controller() {
		this(92);
	}
	public Modbus485Controller(int type) {
		super(type);
		this.selectedValue = 0;
	}
	
	@Override
	public void onValueChanged(int index, int value) {
		// index is ignored. Only the value 1151 (logged as 47f) sets selectedValue to 1; every
		// other command resets it to 0.
		this.lastCommand = value; 
		if (lastCommand == 1151 ) {
			this.selectedValue = 1; //开机的系统开关
		} else {
			this.selectedValue = 0; 
		}
		
		DebugLog.debugPrint("Modbus485_092_Controller", "CMD " + Integer.toHexString(lastCommand) + ", systemSwitchStatus=" + Integer.toHexString(selectedValue));
	}
	
	@Override
	public String getDisplayValue() {
		if (hasStatusCode()) {
            return getEmptyText();
        } else if (hasDisplayContent()) {
            return DeviceState.getNoValueText();
        }else{
        	return "";
        }
	}
	
	@Override
	public boolean hasDisplayContent() {
		if (hasStatusCode()) {
			return true;
        } else if (registerIndex >= 0) {
        	int result = ByteUtils.extractBit(registerIndex, 3);
        	return result == 1;
        }
		return false;
	}

}
